/*
 * Binds each album entry to a recycler row: a picture grid capped at 30 images, a date, a
 * description and a tag grid. Taps on tags, and on the add-label button, are not handled here.
 * They are posted on the default EventBus as AddEventItem objects that carry the row position, so
 * whoever subscribes performs the change.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.CommonAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.ubaby.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PostAlbumRecyclerAdapter extends CommonAdapter<AlbumItem> {
    Context mContext;

    public PostAlbumRecyclerAdapter(Context context, int layoutId, List<AlbumItem> dataList) {
        super(context, layoutId, dataList);
        mContext = context;
    }

    /**
     * Runs on every bind. The listeners set here capture this row's position and item, so a
     * recycled holder gets fresh listeners each time.
     */
    @Override
    protected void convert(RecyclerViewHolder holder, AlbumItem albumItem, int position) {
        //设置图片
        ((PicListGridView) holder.getView(R.id.nineGrid)).setMaxSize(30);
        ((PicListGridView) holder.getView(R.id.nineGrid)).setAdapter(new PictureAdapter(mContext, albumItem.pictures), false, 1.0f);
        ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumItem.dateTimeStr);
        //描述文字
        ((TextView) holder.getView(R.id.albumDescTxt)).setText(albumItem.descTxt);
        // Rows with tags show the tag grid; rows without tags hide it and wire the add-label
        // button instead.
        if (albumItem.imgTags.size() > 0) {
            ((GridView) holder.getView(R.id.imgTagGridView)).setVisibility(View.VISIBLE);
            ((GridView) holder.getView(R.id.imgTagGridView)).setAdapter(new ImgTagItemAdapter(albumItem.imgTags));
            ((GridView) holder.getView(R.id.imgTagGridView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int tagIndex, long id) {
                    ThemeLabelItem mItem = albumItem.imgTags.get(tagIndex);
                    // Tags whose resId is 10012 post no event, so tapping them does nothing.
                    if (mItem.resId != 10012) {
                        AddEventItem addEventItem = new AddEventItem();
                        addEventItem.isChecked = mItem.isChecked;
                        // position is the album row index; resId carries the index of the tapped
                        // tag within that row's imgTags.
                        addEventItem.position = position;
                        addEventItem.resId = tagIndex;
                        EventBus.getDefault().post(addEventItem);
                    }

                }
            });
        } else {
            ((GridView) holder.getView(R.id.imgTagGridView)).setVisibility(View.GONE);
            holder.getView(R.id.selectedLabelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddEventItem addEventItem = new AddEventItem();
                    addEventItem.isChecked = false;
                    addEventItem.position = position;
                    // A resId of -1 tells subscribers the add button was tapped rather than an
                    // existing tag.
                    addEventItem.resId = -1;
                    EventBus.getDefault().post(addEventItem);
                }
            });

            //阻止点击
            holder.getView(R.id.labelRootView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }
}
