/*
 * Binds each AlbumInfo to a recycler row showing a picture grid, the date and the description. The
 * row also shows either a grid of the album's labels or, when it has none, a click handler on
 * selectedLabelBtn. Taps are not handled here. Each one is posted as a LabelClickEvent on the
 * default EventBus with the row position and label index, so a subscriber elsewhere acts on it.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.CommonAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.ubaby.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumItemAdapter extends CommonAdapter<AlbumInfo> {
    /**
     * Context passed to each PictureAdapter created in convert.
     */
    Context context2 = null;

    public AlbumItemAdapter(Context context, int layoutId, List<AlbumInfo> list) {
        super(context, layoutId, list);
        context2 = context;
    }

    @Override
    protected void convert(final RecyclerViewHolder holder, final AlbumInfo item, final int position) {
        ((PicListGridView) holder.getView(R.id.nineGrid)).setMaxSize(30);
        ((PicListGridView) holder.getView(R.id.nineGrid)).setAdapter(new PictureAdapter(context2, item.pictures), false, 1.0f);
        ((TextView) holder.getView(R.id.albumDateTxt)).setText(item.date);
        ((TextView) holder.getView(R.id.albumDescTxt)).setText(item.description);
        // Tag grid visibility is set in both branches, so a recycled row never keeps the other
        // branch's state.
        if (item.labels.size() > 0) {
            ((GridView) holder.getView(R.id.imgTagGridView)).setVisibility(View.VISIBLE);
            ((GridView) holder.getView(R.id.imgTagGridView)).setAdapter(new AlbumLabelAdapter(item.labels));
            ((GridView) holder.getView(R.id.imgTagGridView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    AlbumLabel label = item.labels.get(index);
                    // Labels with spanType 10012 post no event, so a tap on them does nothing.
                    if (label.spanType != 10012) {
                        LabelClickEvent event = new LabelClickEvent();
                        // The flag sent is the label's state before the tap. position picks the
                        // album row, and index picks the label within item.labels.
                        event.selected = label.selected;
                        event.position = position;
                        event.index = index;
                        EventBus.getDefault().post(event);
                    }
                }
            });
        } else {
            ((GridView) holder.getView(R.id.imgTagGridView)).setVisibility(View.GONE);
            holder.getView(R.id.selectedLabelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LabelClickEvent event = new LabelClickEvent();
                    event.selected = false;
                    event.position = position;
                    // An index of -1 marks a tap that carries no label, which sets it apart from a
                    // label tap, whose index is 0 or more.
                    event.index = -1;
                    EventBus.getDefault().post(event);
                }
            });
            // Setting any listener makes labelRootView clickable, so taps on it are consumed with
            // no action instead of reaching the row.
            holder.getView(R.id.labelRootView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
