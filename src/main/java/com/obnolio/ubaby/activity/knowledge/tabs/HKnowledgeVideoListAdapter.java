/*
 * Binds a list of KnowledgeBean items to fixed-width horizontal video cards. Each card is sized
 * from the screen width, shows a title and a duration, and loads its cover through Glide with a
 * shared rounded-corner config. Clicks are passed to an optional listener by adapter position.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.bean.KnowledgeBean;

import java.util.List;

public class HKnowledgeVideoListAdapter extends RecyclerView.Adapter<KVideoItemViewHolder> {
    private List<KnowledgeBean> dataList;
    /**
     * Card width is 43/75 of the screen width, truncated to an int; for example, 750 px gives 430.
     */
    static final int width = (int) (Misc.getScreenWidth() * 43 / 75.0F);
    static final int imgWidth = width;

    //Glide的裁剪大小，特殊处理
    private final GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(Misc.dip2px(imgWidth), Misc.dip2px(imgWidth * 11 / 20));
    /**
     * One config is shared by every load. It starts from the Glide defaults and adds a placeholder
     * and error drawable, rounded corners, and the override size above.
     */
    private final GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
            .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
            .setCornerValue(1)
            .setRoundedCorners(true)
            .setSize(overrideSize)
            .build();
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Only stores the reference; nothing here refreshes the view, so the caller must notify the
     * adapter after changing the data.
     */
    public void setDataList(List<KnowledgeBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public KVideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Misc.inflate(R.layout.index_knowledge_video_model_item, parent);
        return new KVideoItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KVideoItemViewHolder holder, final int position) {
        // With no list, getItemCount returns 0, so binding normally never reaches this point.
        if (dataList != null) {
            KnowledgeBean item = dataList.get(position);

            int padding = Misc.dip2px(15f);
            // Padding, visibility and width are set in both branches because holders are recycled
            // and would otherwise keep an earlier item's layout. In the marked case the card
            // widens by 15dp, for example 430 + 45 = 475 px at density 3.
            if (item.position == 100) {
                holder.root.setPadding(0, 0, padding, 0);
                holder.rightPaddingView.setVisibility(View.VISIBLE);
                holder.itemView.getLayoutParams().width = HKnowledgeVideoListAdapter.width + padding;
            } else {
                holder.root.setPadding(0, 0, 0, 0);
                holder.rightPaddingView.setVisibility(View.GONE);
                holder.itemView.getLayoutParams().width = HKnowledgeVideoListAdapter.width;
            }

            holder.contentRootRl.getLayoutParams().width = imgWidth;
            // Cover height is 11/20 of the width using integer division; for example, a width of
            // 430 gives 236.
            holder.contentRootRl.getLayoutParams().height = imgWidth * 11 / 20;
            holder.coverImgCornerView.getLayoutParams().width = imgWidth;
            holder.coverImgCornerView.getLayoutParams().height = imgWidth * 11 / 20;
            holder.iconIV.getLayoutParams().width = imgWidth;
            holder.iconIV.getLayoutParams().height = imgWidth * 11 / 20;


            holder.titleTxt.setText(item.title);
            // An empty duration hides both contentTxt and playDurationTxt.
            if (TextUtils.isEmpty(item.duration)) {
                holder.contentTxt.setVisibility(View.GONE);
                holder.playDurationTxt.setVisibility(View.GONE);
            } else {
                holder.contentTxt.setVisibility(View.VISIBLE);
                holder.contentTxt.setText(item.duration);
                holder.playDurationTxt.setText(item.duration);
                // Both text views hold the same duration, and exactly one of them is shown, chosen
                // by fileType.
                if (item.fileType == 0) {
                    holder.contentTxt.setVisibility(View.VISIBLE);
                    holder.playDurationTxt.setVisibility(View.GONE);
                } else {
                    holder.contentTxt.setVisibility(View.GONE);
                    holder.playDurationTxt.setVisibility(View.VISIBLE);
                }
            }

            GlideUtils.loadStringRes(holder.iconIV, item.imagePath, config, null);

            // A new listener is created on every bind and captures the bound position. The field
            // is read at click time, so a listener set later still receives clicks.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

    }
}
