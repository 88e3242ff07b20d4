/*
 * Feeds a RecyclerView from ViewStateProvider items: header views come first, then one row per
 * item, then footer rows, plus a trailing load-state row while hasMore is true, and emptyMode
 * replaces all of this with a single empty-message row. Each item names an ItemProvider class.
 * getItemViewType creates that class by reflection to get the view type and records it in
 * providerByType. onCreateViewHolder reads that map to build the row and onBindViewHolder reads it
 * to fill the row. getItemViewType also refreshes the position counts that binding reads, so it
 * must run for a position before that position is bound.
 */
package com.obnolio.ubaby.views.userself.MRecycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter {
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    private List<Class<? extends ItemProvider>> providerClasses = new ArrayList<Class<? extends ItemProvider>>();
    private LayoutInflater inflater;
    /**
     * No provider view type may equal one of these values, or typeHeader minus a header position,
     * or its rows are handled as header, footer or empty rows.
     */
    private final int typeFoot = -2;
    private final int typeEmpty = -1;
    /**
     * Header rows get typeHeader minus their index, so header 0 is -1000 and header 2 is -1002,
     * and onCreateViewHolder reverses this to find the view.
     */
    private final int typeHeader = -1000;
    /**
     * Returned for the positions of footerViews entries, which sit between the last item and the
     * load-state row.
     */
    private final int typeLoading = 1000;
    private final int typeUnknown = -1111;
    private TopicClickListener itemClickListener;
    public View headerView;
    public View footerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * headCount, footCount, dataCount and totalCount are recomputed only inside getItemViewType,
     * not when the lists change, so they lag until the next type lookup.
     */
    public int headCount;
    public int footCount;
    public int dataCount;
    /**
     * totalCount leaves out the load-state row, so it equals that row's position.
     */
    public int totalCount;
    /**
     * Key into stateTexts for the load-state row; it starts at stateIdle.
     */
    public int loadState = 0;
    /**
     * When true, getItemCount adds one row at position totalCount for the load-state text; when
     * false, that row is gone.
     */
    public boolean hasMore = true;
    public boolean emptyMode = false;
    public String emptyText = "暂无数据";
    /**
     * Maps a view type to the provider class that first reported it; later classes with the same
     * type are not stored, so the first one builds and fills every row of that type.
     */
    public HashMap<Integer, Class<? extends ItemProvider>> providerByType = new HashMap<Integer, Class<? extends ItemProvider>>();
    public List<View> headerViews = new ArrayList<>();
    public List<View> footerViews = new ArrayList<>();
    /**
     * Footer and empty views each get their own params shaped like this one. Full span is set only
     * when layoutManager was passed to this adapter.
     */
    public StaggeredGridLayoutManager.LayoutParams fullSpanParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Leaves footerVisible true, so the load-state and loading rows are shown.
     */
    public MultiTypeAdapter(List<Class<? extends ItemProvider>> providerClasses, Context context,
                            List<ViewStateProvider> items) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.providerClasses = providerClasses;
        // The caller's list is kept by reference, so changes to it show up once the adapter is
        // notified.
        this.items = items;
    }

    private boolean footerVisible = true;

    /**
     * With visible false, the load-state row and the loading rows stay in the count but are set
     * GONE.
     */
    public MultiTypeAdapter(List<Class<? extends ItemProvider>> providerClasses, Context context,
                            List<ViewStateProvider> items, boolean visible) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.providerClasses = providerClasses;
        this.items = items;
        this.footerVisible = visible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null outside emptyMode when the type matches no branch or when the provider class
        // cannot be instantiated.
        RecyclerView.ViewHolder holder = null;
        // In emptyMode every view type yields the empty view, because getItemViewType returns
        // typeEmpty for the single row.
        if (!emptyMode) {
            if (viewType == typeFoot) {
                final View view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.recycle_view_footview, null);
                if (footerVisible) {
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // StaggeredGridLayoutManager.LayoutParams extends RecyclerView.LayoutParams,
                    // so these params work under any layout manager; setFullSpan makes the footer
                    // cross every column of a staggered grid.
                    StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (null != layoutManager && layoutManager instanceof StaggeredGridLayoutManager) {
                        params.setFullSpan(true);
                    }

                    view.setLayoutParams(params);
                } else {
                    // The footer keeps its position in the count but takes no space.
                    view.setVisibility(View.GONE);
                }

                holder = new FooterViewHolder(view);
            } else if (viewType <= typeHeader && viewType > typeHeader - headerViews.size()) {
                holder = new HeaderViewHolder(headerViews.get(typeHeader - viewType));
            } else if (viewType == typeLoading) {
                if (!footerVisible) {
                    footerView.setVisibility(View.GONE);
                }
                // Wraps the footerView field rather than an entry of footerViews, so that field
                // must be set before any loading row is created.
                holder = new LoadingViewHolder(footerView);
            } else {
                // getItemViewType filled providerByType for this type, so the lookup finds the
                // class that first reported it.
                if (providerByType.containsKey(viewType)) {
                    Class<? extends ItemProvider> clazz = providerByType.get(viewType);
                    try {
                        ItemProvider provider = clazz.newInstance();
                        // Called with a null view, position 0 and null data only to obtain the row
                        // view; the item's data is applied in onBindViewHolder.
                        View view = provider.getView(null, inflater, 0, null);
                        holder = new ItemViewHolder(view);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            View view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.lib_core_ui_list_empty_layout, null);
            view.setVisibility(View.VISIBLE);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            // As with the footer, the final params are wrap-content staggered-grid params,
            // replacing the match-parent params set just above.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (null != layoutManager && layoutManager instanceof StaggeredGridLayoutManager) {
                params.setFullSpan(true);
            }

            view.setLayoutParams(params);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!emptyMode) {
            //有数据的时候才会显示footView
            if (position == totalCount) {
                // stateTexts stays empty until setLoadState first runs, so before that the row
                // shows blank text.
                if (stateTexts.size() == 0) {
                    ((FooterViewHolder) holder).moreText.setText("");
                } else {
                    ((FooterViewHolder) holder).moreText.setText(stateTexts.get(loadState));
                }
            } else if (position < dataCount + headCount && position >= headCount) {
                // The item index is the adapter position minus headCount; with one header,
                // position 3 reads items[2].
                ViewStateProvider topic = items.get(position - headCount);
                int itemType = 0;
                try {
                    // A fresh provider is created only to read the view type again, and 0 is used
                    // if instantiation fails.
                    ItemProvider pro = (ItemProvider) topic.getViewProviderClass().newInstance();
                    itemType = pro.getViewType();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ItemViewHolder baseHolder = (ItemViewHolder) holder;
                // The handler reports the adapter position, headers included, so with one header
                // the first item reports 1; the handler is replaced on every bind.
                baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != itemClickListener) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
                // The stored class for this type can differ from the item's own class when two
                // classes share a type, and the stored one fills the row.
                if (providerByType.containsKey(itemType)) {
                    Class<? extends ItemProvider> clazz = providerByType.get(itemType);
                    try {
                        ItemProvider provider = clazz.newInstance();
                        if (null != provider)
                            provider.getView(baseHolder.itemView, inflater, position, topic);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            ((EmptyViewHolder) holder).emptyText.setText(emptyText);
        }

    }

    @Override
    public int getItemCount() {

        // The empty row counts as the only item, whatever items holds.
        if (emptyMode) {
            return 1;
        } else if (items != null) {
            if (hasMore) {
                // The extra one is the load-state row; for example, 1 header, 3 items and 1 footer
                // view give 6.
                return items.size() + 1 + headerViews.size() + footerViews.size();
            } else {
                return items.size() + headerViews.size() + footerViews.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!emptyMode) {
            // The counts are refreshed here because this runs before each position is bound, and
            // onBindViewHolder reads them.
            headCount = headerViews.size();
            footCount = footerViews.size();
            dataCount = items.size();
            totalCount = headCount + footCount + dataCount;
            if (position < headCount) {
                return typeHeader - position;
            } else if (position < (dataCount + headCount) && position >= headCount) {
                Class<? extends ItemProvider> clazz = items.get(position - headCount).getViewProviderClass();
                int type = 0;
                try {
                    // Each call creates the provider by reflection, and a failure leaves type 0.
                    type = clazz.newInstance().getViewType();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (!providerByType.containsKey(type)) {
                    providerByType.put(type, clazz);
                }
                return type;

            } else if (position == totalCount) {
                // Reachable only while hasMore is true, since otherwise getItemCount ends at
                // totalCount minus 1.
                return typeFoot;
            } else if (position >= (dataCount + headCount) && position < totalCount) {
                // These are the footerViews positions, and each becomes a loading row.
                return typeLoading;
            } else {
                return typeUnknown;
            }
        } else {
            return typeEmpty;
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView emptyText;

        public EmptyViewHolder(View view) {
            super(view);
            // Sets the empty-state image and a gray text color; the message itself is set in
            // onBindViewHolder.
            view.findViewById(R.id.forum_no_result).setBackgroundResource(R.drawable.forum_no_result);
            emptyText = ((TextView) view.findViewById(R.id.forum_no_result_txt));
            emptyText.setTextColor(ApplicationManager.getContext().getResources().getColor(R.color.gray_3));
        }
    }

    // footView
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView moreText;

        public FooterViewHolder(View view) {
            super(view);
            moreText = ((TextView) view.findViewById(R.id.tv_more));
        }
    }

    //底部部分
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    //头部部分
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    //中间列表部分子条目
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View v) {
            super(v);
        }
    }

    public void setOnItemClickListener(TopicClickListener itemClickListener) {
        // The click handler reads this field at click time, so setting it later also applies to
        // rows already bound.
        this.itemClickListener = itemClickListener;
    }

    public void setHasMore(boolean hasMore) {
        // Does not notify the adapter, so the load-state row appears or disappears only after the
        // list is refreshed.
        this.hasMore = hasMore;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Must be set before footer or empty rows are created for those rows to get full span in a
        // staggered grid.
        this.layoutManager = layoutManager;
    }

    public final int stateIdle = 0;
    public final int stateEnd = 1;
    public final int stateError = 2;
    public final int stateLoading = 4;
    /**
     * Filled lazily by setLoadState; a loadState with no entry here makes get return null.
     */
    public HashMap<Integer, String> stateTexts = new HashMap<Integer, String>();

    public void setLoadState(int loadState) {
        if (stateTexts.size() == 0) { //初始化加载文本状态
            stateTexts.put(stateIdle, "");
            stateTexts.put(stateLoading, "正在加载中... ...");
            stateTexts.put(stateEnd, "已经是最后一页了");
            stateTexts.put(stateError, "访问错误");
        }
        // Does not notify; the footer text changes on the next bind of the load-state row.
        this.loadState = loadState;
    }

    public void setEmptyMode(boolean emptyMode, String emptyErrorText) {
        this.emptyMode = emptyMode;
        // A null or empty text keeps the previous message, which starts as the default.
        if (!TextUtils.isEmpty(emptyErrorText))
            emptyText = emptyErrorText;
    }
    public void setEmpty(boolean emptyMode) {
        // Leaves emptyText unchanged and, like setEmptyMode, does not notify the adapter.
        this.emptyMode = emptyMode;
    }


}
