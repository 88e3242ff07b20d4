/*
 * Makes a tap on a picture in the grid open the full-screen image viewer, passing the whole
 * picture list and the tapped index. The viewer is started for a result only from the two album
 * activities, each with its own request code.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.content.Intent;

import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureGridViewAdapter;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.ubaby.activity.baby.albums.BabyAlbumIndexActivity;
import com.obnolio.ubaby.activity.baby.albums.ShowImageListActivity;
import com.obnolio.ubaby.activity.baby.albums.ThemeAlbumDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class RecyclerImgGridViewAdapter extends PictureGridViewAdapter {

    public RecyclerImgGridViewAdapter(Context context, ArrayList<PictureItem> imgUrlArry) {
        super(context, imgUrlArry);
    }

    public RecyclerImgGridViewAdapter(Context context, ArrayList<PictureItem> imgUrlArry, boolean isShowBigImg) {
        super(context, imgUrlArry, isShowBigImg);
    }

    @Override
    protected void onImageItemClick(Context context, PicListGridView gridview, int index, List<PictureItem> imgList) {
        // Does nothing when large-image viewing was turned off at construction or the list is
        // null.
        if (isShowBigImg&&imgList!=null) {
            Intent mintent = new Intent(context, ShowImageListActivity.class);
            // The items are copied into an ArrayList because putExtra accepts an ArrayList as a
            // Serializable but not a plain List.
            ArrayList<PictureItem> pictureItems = new ArrayList<>();
            for (PictureItem pictureItem : imgList) {
                pictureItems.add(pictureItem);

            }
            mintent.putExtra("image_url_array", pictureItems);
            mintent.putExtra("image_list_index", index);
            // Request code 54 is used from the index activity and 56 from the theme detail
            // activity; from any other context nothing is started.
            if (context instanceof BabyAlbumIndexActivity) {
                ((BabyAlbumIndexActivity) context).startActivityForResult(mintent, 54);
            } else if (context instanceof ThemeAlbumDetailActivity) {
                ((ThemeAlbumDetailActivity) context).startActivityForResult(mintent, 56);
            }

        }
    }
}
