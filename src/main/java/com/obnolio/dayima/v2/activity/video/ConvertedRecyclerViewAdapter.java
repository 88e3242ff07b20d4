/*
 * Shows a list of ImageInfo entries as thumbnails, loading each imagePath with Glide and mirroring
 * each entry's isSelected flag on a check button. Taps on an item are forwarded to an optional
 * OnItemClickListener set by the caller.
 */
package com.obnolio.dayima.v2.activity.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class ConvertedRecyclerViewAdapter extends RecyclerView.Adapter<ConvertedRecyclerViewAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<ImageInfo> mVideoDetails;
    /**
     * Computed once when the class loads, with integer division; for example, a 1080px-wide screen
     * where dip2px(45) returns 135 gives (1080 - 135) / 4 = 236px.
     */
    static final int height = (Misc.getScreenWidth() - Misc.dip2px(45)) / 4;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View itemViewRoot;
        ImageView converted_image;
        ImageButton imageButton;

        public MyViewHolder(View view) {
            super(view);
            itemViewRoot = view.findViewById(R.id.itemViewRoot);
            converted_image = (ImageView) view.findViewById(R.id.converted_image);
            imageButton = (ImageButton) view.findViewById(R.id.convert_check);
        }
    }


    public ConvertedRecyclerViewAdapter(Context context, ArrayList<ImageInfo> mVideoDetails) {
        mContext = context;
        this.mVideoDetails = mVideoDetails;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false lets the item take the parent's layout
        // params while RecyclerView does the attaching.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_converted, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ImageInfo videoDetail = mVideoDetails.get(position);
        String iconPath = videoDetail.imagePath;
        ViewGroup.LayoutParams layoutParmam = holder.converted_image.getLayoutParams();
        // Only the height is forced, so every thumbnail gets the same height, and the width comes
        // from the item layout.
        layoutParmam.height = height;
        Glide.with(mContext).load(iconPath).into(holder.converted_image);
        holder.imageButton.setSelected(videoDetail.isSelected);
        holder.itemViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // No item data is passed, and the position is the one captured when this
                    // holder was bound.
                    mOnItemClickListener.onItemClick(v, holder, null, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return (mVideoDetails != null) ? mVideoDetails.size() : 0;
    }

    protected OnItemClickListener<ImageInfo> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


}
