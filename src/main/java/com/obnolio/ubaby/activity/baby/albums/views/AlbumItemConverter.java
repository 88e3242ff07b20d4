/*
 * Binds one album row of a recycler list, and claims only AlbumInfo items whose viewType is 0x41.
 * Each bind fills the row's picture grid, date, subtitle and description. Tapping a picture posts
 * a SelectionState that describes the wanted toggle on the default EventBus and leaves the picture
 * unchanged, so a subscriber has to apply it.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumImageAdapter;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumInfo;
import com.obnolio.ubaby.activity.baby.albums.adapter.SelectionState;
import com.obnolio.ubaby.skin.LazyGridView;

import org.greenrobot.eventbus.EventBus;

public class AlbumItemConverter implements ItemDelegate {

    public static final int VIEW_TYPE = 0X41;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.babyalbum_index_img_list_item_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Because of the cast, every item offered to this delegate must be an AlbumInfo; any other
        // type throws ClassCastException before the view type is compared.
        return isForAlbumItem((AlbumInfo) item, position);
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        fillItem(holder, (AlbumInfo) item, position);
    }


    public boolean isForAlbumItem(AlbumInfo item, int position) {

        return item.viewType == VIEW_TYPE;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {
    }

    /**
     * A new picture adapter and click listener are set on every bind because rows are recycled and
     * the listener captures this row's albumInfo and position.
     */
    public void fillItem(final RecyclerViewHolder holder, final AlbumInfo albumInfo, final int position) {

        ((LazyGridView) holder.getView(R.id.nineGrid)).setAdapter(new AlbumImageAdapter(albumInfo.pictures));

        ((LazyGridView) holder.getView(R.id.nineGrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // 10012 marks the "add picture" placeholder, which is not selectable
                if (albumInfo.pictures.get(index).id != 10012) {
                    boolean checked = albumInfo.pictures.get(index).isChecked;
                    SelectionState selectionState = new SelectionState();
                    selectionState.selectedIndex = index;
                    selectionState.selectedPosition = position;
                    selectionState.value = albumInfo.pictures.get(index).picId;
                    // checked is the requested new state, the inverse of the current one.
                    // selectedPosition is the row's adapter position and selectedIndex is the
                    // picture's index within the row, so a subscriber needs both to find the
                    // picture.
                    selectionState.checked = !checked;
                    EventBus.getDefault().post(selectionState);
                }


            }
        });

        holder.getView(R.id.postDateTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The subtitle is reset to an empty string when it is absent, so a recycled row does not
        // keep the previous album's subtitle.
        if (TextUtils.isEmpty(albumInfo.subtitle)) {
            ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumInfo.date);
            ((TextView) holder.getView(R.id.babyStepTxt)).setText("");
        } else {
            ((TextView) holder.getView(R.id.albumDateTxt)).setText(albumInfo.date);
            ((TextView) holder.getView(R.id.babyStepTxt)).setText(albumInfo.subtitle);
        }

        // Visibility is set in both branches so a recycled row does not keep the previous album's
        // description state.
        if (TextUtils.isEmpty(albumInfo.description)) {
            ((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.albumDescTxt)).setText(albumInfo.description);

        }
        ((TextView) holder.getView(R.id.postDateTxt)).setText(String.format("", albumInfo.ownerName));

        // The vertical line's existing layout params are edited in place, so it spans from the top
        // of content to the bottom of txt_date_title.
        RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) holder.getView(R.id.vLine).getLayoutParams();
        rel_btn.addRule(RelativeLayout.ALIGN_TOP, R.id.content);
        rel_btn.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_date_title);
    }


}
