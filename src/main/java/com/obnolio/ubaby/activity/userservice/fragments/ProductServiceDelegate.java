/*
 * Binds the guarantee-service row for items whose state type is 29, read as a ToolListModel. It
 * fills a GridView with one cell per ToolBean through the inner ServiceGridAdapter. A tap on a
 * cell looks the tool up in the delegate's tools field. If the tool's URL is non-empty and
 * StringUtils counts no occurrence of the checked host string in it, the URL opens in a WebIntent
 * started as a new task. onCreateView installs a click listener, and bindService replaces it with
 * an equivalent one on each bind.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.ToolListModel;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.ToolBean;

import java.util.List;

/**
 * 保障服务
 */
public class ProductServiceDelegate implements ItemDelegate {

    /**
     * A single field shared by all rows this delegate binds. Each bindService call overwrites it,
     * and both click listeners read it only when a tap happens.
     */
    private List<ToolBean> tools;

    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindService(holder, (ViewStateProvider) item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesServiceType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_service_layout;
    }

    public boolean matchesServiceType(ViewStateProvider item, int position) {
        return item.getStateType() == 29;
    }

    public void bindService(RecyclerViewHolder holder, ViewStateProvider item, int position) {
        // A null item leaves the grid with whatever adapter and listener it already had.
        if (item != null) {
            ToolListModel model = (ToolListModel) item;
            tools = model.tools;
            GridView mGridView = (GridView) holder.getView(R.id.item_gridview);
            // A new adapter is built on every bind. It holds the same model.tools list that the
            // tools field now refers to.
            mGridView.setAdapter(new ServiceGridAdapter(model.tools));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Before the list is read, this guard rules out a null list, a position past
                    // its end and an empty URL. In any of those cases the tap does nothing.
                    if (tools != null && position < tools.size() && !TextUtils.isEmpty(tools.get(position).getUrl())) {
                        String url = tools.get(position).getUrl();
                        // A URL in which the host string occurs is ignored, and nothing is opened
                        // for it.
                        if (StringUtils.countOccurrences(url, "youzan.com") <= 0) {
                            WebIntent intent = new WebIntent(view.getContext());
                            intent.setTagUrl(url);
                            MiscUtils.startNewTask(intent);
                        }

                    }
                }
            });
        }
    }

    /**
     * If a tap comes before any bind has set tools, the field is still null and the guard makes
     * the tap do nothing.
     */
    @Override
    public void onCreateView(RecyclerViewHolder holder) {
        ((GridView) holder.getView(R.id.item_gridview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tools != null && position < tools.size() && !TextUtils.isEmpty(tools.get(position).getUrl())) {
                    String url = tools.get(position).getUrl();
                    if (StringUtils.countMatches((CharSequence) url, (CharSequence) "youzan.com") <= 0) {
                        WebIntent intent = new WebIntent(view.getContext());
                        intent.setTagUrl(url);
                        MiscUtils.startNewTask(intent);
                    }

                }
            }
        });
    }

    /**
     * The list passed in must be non-null, since getCount calls size() on it. getItem returns null
     * and getItemId returns 0, so tap handling works from the position alone.
     */
    public class ServiceGridAdapter extends BaseAdapter {
        private List<ToolBean> tools;

        public ServiceGridAdapter(List<ToolBean> tools) {
            this.tools = tools;
        }

        @Override
        public int getCount() {
            return tools.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceItemHolder holder;
            // A new cell is inflated and its two text views are cached in a ServiceItemHolder
            // stored as the view's tag. A recycled cell reads that holder back and skips
            // findViewById.
            if (convertView == null) {
                convertView = MiscUtils.inflateView(R.layout.member_product_service_item_layout);
                holder = new ServiceItemHolder();
                holder.unicodeTxt = (TextView) convertView.findViewById(R.id.unicodeTxt);
                holder.contentTxt = (TextView) convertView.findViewById(R.id.contentTxt);
                convertView.setTag(holder);
            } else {
                holder = (ServiceItemHolder) convertView.getTag();
            }
            // Every cell gets the same fixed HTML entity, rendered through Html.fromHtml.
            holder.unicodeTxt.setText(Html.fromHtml("&#9670"));
            holder.contentTxt.setText(tools.get(position).getTname());
            return convertView;
        }
    }

    private class ServiceItemHolder {
        TextView unicodeTxt, contentTxt;
    }

}
