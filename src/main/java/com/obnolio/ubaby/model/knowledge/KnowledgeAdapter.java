/*
 * Backs a list of parenting knowledge articles held as KnowledgeModel objects. Each row shows a
 * title, content, favorite count, creation time and a favorite icon. getView reuses row views
 * through a Holder stored in the view tag, and shows already-read articles in lighter gray.
 * Tapping the icon calls the wiki fav_add or fav_del API asynchronously. On success, the callback
 * updates that list entry's is_fav and fav_num and calls notifyDataSetChanged; on error it only
 * enables the icon again and logs.
 */
package com.obnolio.ubaby.model.knowledge;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.TimeUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 育儿知识列表的adapter
 */
public class KnowledgeAdapter extends BaseAdapter {

    /**
     * Held by reference, so the favorite changes made in the callbacks are visible to whoever
     * passed the list in.
     */
    ArrayList<KnowledgeModel> list;

    public KnowledgeAdapter(ArrayList<KnowledgeModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must not be null; there is no guard here, unlike in KnowledgeCategoryAdapter.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's own id rather than the position.
        return this.list.get(position).getId();
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a freshly inflated row gets a new Holder; a recycled view already carries one in
        // its tag.
        if (view == null) {
            view = MiscUtils.inflateView(R.layout.knowledge_item);
            Holder holder = new Holder();
            holder.tvTitle = (TextView) view.findViewById(R.id.title);
            holder.tvContent = (TextView) view.findViewById(R.id.content);
            holder.tvFavNum = (TextView) view.findViewById(R.id.tv_collect);
            holder.imgCollect = (ImageView) view.findViewById(R.id.img_collect);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(holder);
        }
        final Holder holder = (Holder) view.getTag();
        final KnowledgeModel model = (KnowledgeModel) getItem(index);
        // is_fav == 1 means favorited, so the icon shows the cancel selector; any other value
        // shows the add selector.
        if (1 == model.is_fav) {
            holder.imgCollect.setImageResource(R.drawable.home_collect_cancel_btn_selector);
        } else {
            holder.imgCollect.setImageResource(R.drawable.home_collection_btn_selector);
        }

        // Read articles get gray_2 and gray_3 text; unread ones get the darker selectblack and
        // gray_2.
        if (model.isRead()) {
            holder.tvTitle.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_2));
            holder.tvContent.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_3));
        } else {
            holder.tvTitle.setTextColor(MiscUtils.getResources2().getColor(R.color.selectblack));
            holder.tvContent.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_2));
        }

        holder.tvTitle.setText(model.getTitle());
        holder.tvContent.setText(model.getContent());
        holder.tvFavNum.setText(model.getFav_num() + "");
        // createTime holds epoch milliseconds as a string; text that cannot be parsed falls back
        // to 0. INVISIBLE rather than GONE keeps the row layout stable.
        if (!TextUtils.isEmpty(model.createTime)) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(TimeUtils.formatMillisWithPattern(MiscUtils.parseLongOr(model.createTime, 0L), "yyyy-MM-dd  hh:mm"));
        } else {
            holder.tvTime.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind. It replaces the one from the recycled row, so a tap
        // acts on this index and model.
        holder.imgCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks further taps until one of the callbacks makes the icon clickable again.
                holder.imgCollect.setClickable(false);
                ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
                data.add(new BasicNameValuePair("kid", "" + model.getId()));
                data.add(new BasicNameValuePair("ktype", "knowledge"));
                // 如果已经被收藏 则刷新显示为取消 收藏
                if (1 == KnowledgeAdapter.this.list.get(index).getIs_fav()) {
                    // Chooses delete or add from the list entry at index. At bind time that is the
                    // same object as model.
                    ApiClient.getInstance().requestAsync("wiki", "fav_del", data, new NetConfig.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                            holder.imgCollect.setClickable(true);
                            KnowledgeAdapter.this.list.get(index).setIs_fav(0);
                            // The count never goes below zero. Example: 3 becomes 2, while 0 stays
                            // 0.
                            if (model.getFav_num() > 0) {
                                KnowledgeAdapter.this.list.get(index).setFav_num(model.getFav_num() - 1);
                            }
                            // Rebinds all visible rows from the list; the line below also updates
                            // this holder's icon right away.
                            notifyDataSetChanged();
                            MiscUtils.logObjectDetail("取消收藏成功！");
                            holder.imgCollect.setImageResource(R.drawable.home_collection_btn_selector);
                        }

                        @Override
                        public void onError(JSONObject errorMsg, ErrorInfo errorInfo) {
                            holder.imgCollect.setClickable(true);
                            MiscUtils.logObjectDetail("网络出错了，取消收藏失败！");
                        }
                    });
                } else {
                    ApiClient.getInstance().requestAsync("wiki", "fav_add", data, new NetConfig.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                            holder.imgCollect.setClickable(true);
                            // Marks the entry favorited and raises the count by one, e.g. 4
                            // becomes 5.
                            KnowledgeAdapter.this.list.get(index).setIs_fav(1);

                            KnowledgeAdapter.this.list.get(index).setFav_num(model.getFav_num() + 1);

                            notifyDataSetChanged();
                            MiscUtils.logObjectDetail("收藏成功！");
                            holder.imgCollect.setImageResource(R.drawable.home_collect_cancel_btn_selector);
                        }

                        @Override
                        public void onError(JSONObject errorMsg, ErrorInfo errorInfo) {
                            holder.imgCollect.setClickable(true);
                            MiscUtils.logObjectDetail("网络出错了，收藏失败！");
                        }
                    });
                }

            }

        });

        return view;
    }

    /**
     * Caches a row's child views, so findViewById runs only when a row is inflated.
     */
    class Holder {
        //标题，内容，收藏数量
        TextView tvTitle, tvContent, tvFavNum;
        // 收藏图标
        ImageView imgCollect;
        // 添加时间
        TextView tvTime;
    }

    // 上下文
    Context context;
}
