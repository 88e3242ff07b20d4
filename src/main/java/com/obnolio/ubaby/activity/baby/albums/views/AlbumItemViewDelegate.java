/*
 * Binds album rows of itemType 55 to a read-only preview with a picture grid capped at three
 * pictures. A tap on the grid is passed on to the row view. The row also shows the date, the stage
 * text, an optional description and the upload date, and the vertical line is aligned between the
 * content and the date title.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumItem;
import com.obnolio.ubaby.activity.baby.albums.adapter.ImageListAdapter;

/**
 * 描述：宝宝相册列表item
 */
public class AlbumItemViewDelegate implements IRecycleItemView<AlbumItem> {


    @Override
    public int getItemViewLayoutId() {
        return R.layout.babyalbum_index_list_item_layout;
    }

    @Override
    public boolean isForViewType(AlbumItem item, int position) {
        // 55 picks this delegate; type 65 rows go to AlbumImgItemViewDelegate.
        return item.itemType == 55;
    }

    @Override
    public void convert(final RecycleViewHolder holder, AlbumItem albumItem, int position) {
        ((PicListGridView) holder.getView(R.id.nineGrid)).setMaxSize(3);
        ((PicListGridView) holder.getView(R.id.nineGrid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap runs the row's own click handling, so the grid does not swallow a tap
                // meant for the row.
                holder.getConvertView().performClick();
            }
        });
        ((PicListGridView) holder.getView(R.id.nineGrid)).setAdapter(new ImageListAdapter(holder.getConvertView().getContext(), albumItem.pictures, true));
        // The date is always set; the stage text is cleared when empty so a recycled row does not
        // keep old text.
        if (TextUtils.isEmpty(albumItem.lintTxt)) {
            ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumItem.dateTimeStr);
            ((TextView) holder.getView(R.id.babyStepTxt)).setText("");
        }else {
            ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumItem.dateTimeStr);
            ((TextView) holder.getView(R.id.babyStepTxt)).setText(albumItem.lintTxt);
        }

        // The description is hidden when empty and shown again otherwise, which resets recycled
        // rows.
        if (TextUtils.isEmpty(albumItem.descTxt)) {
            ((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.albumDescTxt)).setText(albumItem.descTxt);
        }
        ((TextView) holder.getView(R.id.postDateTxt)).setText(String.format("上传于%s", albumItem.createDate));
        // The line is aligned from the top of the content to the bottom of the date title on every
        // bind.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (holder.getView(R.id.vLine)).getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_date_title);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

}
