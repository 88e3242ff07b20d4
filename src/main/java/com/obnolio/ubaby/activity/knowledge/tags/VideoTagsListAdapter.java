/*
 * Shows a list of TagBean titles in a RecyclerView, one row per tag inflated from the tag item
 * layout. Each bound row writes its title into the holder's text view and forwards clicks on the
 * row root to an optional listener, passing the row position. The list is kept by reference, so
 * setDataList only swaps which list is read.
 */
package com.obnolio.ubaby.activity.knowledge.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.bean.TagBean;

import java.util.List;

public class VideoTagsListAdapter extends RecyclerView.Adapter<VideoTagsViewHolder> {
    private List<TagBean> dataList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }



    /**
     * A null argument leaves dataList null, which getItemCount reports as zero rows.
     */
    public VideoTagsListAdapter(List<TagBean> datas) {
        if (datas != null) {
            dataList = datas;
        }
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Unlike the constructor, this also accepts null, which makes getItemCount report zero rows.
     */
    public void setDataList(List<TagBean> datas) {
        this.dataList = datas;
    }


    @Override
    public VideoTagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Misc.inflate(R.layout.knowledge_video_tags_item, parent);
        return new VideoTagsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoTagsViewHolder holder, final  int position) {
        if(dataList != null){
            holder.titleTxt.setText(dataList.get(position).title);
            // The handler captures the position given at bind time, and reports that index into
            // dataList to the listener.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored.
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v,position);
                    }
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

}
