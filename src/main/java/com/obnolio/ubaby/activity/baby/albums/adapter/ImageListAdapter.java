/*
 * Reuses PictureAdapter's picture grid but replaces its preview step. Tapping a picture opens
 * ShowImageListActivity with the whole picture list and the tapped index. The viewer is started
 * for a result, so the host activity can react when it closes.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.content.Intent;

import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.ubaby.activity.baby.albums.BabyAlbumIndexActivity;
import com.obnolio.ubaby.activity.baby.albums.ShowImageListActivity;
import com.obnolio.ubaby.activity.baby.albums.ThemeAlbumDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends PictureAdapter {
    public ImageListAdapter(Context context, ArrayList<PictureItem> list, boolean isReplace) {
        super(context, list, isReplace);
    }

    @Override
    protected void openPreview(Context context, PicListGridView gridView, int position, List<PictureItem> apps) {
        if (previewEnabled && apps != null) {
            Intent intent = new Intent(context, ShowImageListActivity.class);
            // The List is copied into an ArrayList, a type that putExtra accepts; the items are
            // the same objects, not copies.
            ArrayList<PictureItem> pictures = new ArrayList<>();
            for (PictureItem pictureItem:apps){
                pictures.add(pictureItem);
            }
            intent.putExtra("image_url_array", pictures);
            intent.putExtra("image_list_index", position);
            // Only these two hosts start the viewer, with request codes 54 and 56 so each can tell
            // its result apart; any other context opens nothing.
            if (context instanceof BabyAlbumIndexActivity) {
                ((BabyAlbumIndexActivity) context).startActivityForResult(intent, 54);
            } else if (context instanceof ThemeAlbumDetailActivity) {
                ((ThemeAlbumDetailActivity) context).startActivityForResult(intent, 56);
            }
        }
    }

}
