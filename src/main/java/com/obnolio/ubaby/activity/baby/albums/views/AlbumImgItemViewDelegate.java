/*
 * Binds album rows of itemType 65 to a layout whose picture grid can be tapped to toggle
 * selection. A tap posts a SelectedImgItem on EventBus with the grid index, the row position, the
 * photo id and the flipped checked state. The picture's own isChecked flag is not changed here.
 * The row also shows the date, the stage text, an optional description and the upload date, and
 * the vertical line is aligned between the content and the date title.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumItem;
import com.obnolio.ubaby.activity.baby.albums.adapter.SelectedImgItem;
import com.obnolio.ubaby.activity.baby.albums.adapter.SelectedImgListPicAdapter;
import com.obnolio.ubaby.skin.LazyGridView;

import org.greenrobot.eventbus.EventBus;

public class AlbumImgItemViewDelegate implements IRecycleItemView<AlbumItem> {


    @Override
    public int getItemViewLayoutId() {
        return R.layout.babyalbum_index_img_list_item_layout;
    }

    @Override
    public boolean isForViewType(AlbumItem item, int position) {
        // 65 picks this delegate; AlbumItemViewDelegate takes rows of type 55.
        return item.itemType == 65;
    }

    @Override
    public void convert(RecycleViewHolder holder, final AlbumItem albumItem, final int position) {
        ((LazyGridView) holder.getView(R.id.nineGrid)).setAdapter(new SelectedImgListPicAdapter(albumItem.pictures));
        ((LazyGridView) holder.getView(R.id.nineGrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int postion, long id) {
                // 10012 marks a placeholder picture that cannot be selected
                if (albumItem.pictures.get(postion).id != 10012){
                    boolean isChecked = albumItem.pictures.get(postion).isChecked;
                    SelectedImgItem item = new SelectedImgItem();
                    item.index = postion;
                    item.position = position;
                    item.photoId =  albumItem.pictures.get(postion).picId;
                    // The event carries the requested new state, so an unchecked picture is posted
                    // with isChecked true.
                    item.isChecked = !isChecked;
                    EventBus.getDefault().post(item);
                }
            }
        });
        ((TextView) holder.getView(R.id.postDateTxt)).setOnClickListener(new View.OnClickListener() {
            // An empty listener still makes the text clickable, so taps on it are used up here and
            // do not reach the row.
            @Override
            public void onClick(View v) {

            }
        });
        // Both branches set the date; the stage text is cleared when empty so a recycled row does
        // not keep old text.
        if (TextUtils.isEmpty(albumItem.lintTxt)){
            ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumItem.dateTimeStr);
            ((TextView) holder.getView(R.id.babyStepTxt)).setText("");
        }else{
            ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumItem.dateTimeStr);
            ((TextView) holder.getView(R.id.babyStepTxt)).setText(albumItem.lintTxt);
        }

        // Visibility is set in both branches so a recycled row does not keep the previous item's
        // state.
        if (TextUtils.isEmpty(albumItem.descTxt)) {
            ((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.albumDescTxt)).setText(albumItem.descTxt);
        }
        ((TextView) holder.getView(R.id.postDateTxt)).setText(String.format("上传于%s", albumItem.createDate));
        // The line is stretched from the top of the content to the bottom of the date title, and
        // the rules are added again on every bind.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (holder.getView(R.id.vLine)).getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_date_title);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

}
