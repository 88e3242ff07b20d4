/*
 * Shows user search results for a keyword in a pull-to-refresh list. Each row offers follow,
 * unfollow and blacklist actions. Text changes in the keyword field drive the search: they are
 * debounced, filtered, sent to the user-search endpoint, parsed into MessageItem rows and merged
 * into the shared items list that ResultAdapter renders. The fields keyword, lastId and refreshing
 * are shared between the pipeline, the pull-up handler and parseMessages, and together they decide
 * whether a result replaces or extends the list. onCreate must read the keyword before
 * onCreateView builds the views, and the first search starts in onViewCreated.
 */
package com.obnolio.ubaby.activity.knowledge.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import rx.Observable;

import com.bumptech.glide.Glide;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.endpoints.user.SearchApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.controller.views.BaseSlideView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.chat.MessageItem;
import com.obnolio.ubaby.views.components.SlideView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment also serves as the item click listener for the list and as the slide listener for
 * every row view, which lets it keep at most one row open.
 */
public class SearchResultFragment2 extends Fragment implements AdapterView.OnItemClickListener, BaseSlideView.OnSlideListener {
    /**
     * Read from the "contentstring" argument. The filter replaces it when the user types a
     * different keyword, and it stays null if no arguments were given.
     */
    private String keyword;
    /**
     * Backing list for ResultAdapter. It is cleared when a refresh result arrives and appended to
     * when the next page loads.
     */
    private List<MessageItem> items = new ArrayList<MessageItem>();
    private PullToRefreshListView listView;
    private StatusView statusView;
    private TextView keywordText;
    private ResultAdapter adapter;
    /**
     * The row that last reported status 2 in onSlide, kept so that sliding another row can shrink
     * it.
     */
    private SlideView openedSlide;
    /**
     * True makes the next result replace the list and show the loading state. False appends a
     * page. It starts true so the first load replaces the empty list.
     */
    private boolean refreshing = true;
    /**
     * Paging cursor sent as "lastid", where "0" asks for the first page. parseMessages advances it
     * from each non-empty response.
     */
    private String lastId = "0";
    /**
     * Created lazily and reused. showUnfollowDialog replaces its positive listener on every call
     * so it acts on the latest row.
     */
    private ConfirmDialog confirmDialog = null;
    /**
     * Kept so that a repeated loadSearchResults can drop the previous pipeline before building a
     * new one.
     */
    private rx.Subscription searchSubscription;

    /**
     * The index goes under "positionstring" and the keyword under "contentstring". Only the
     * keyword is read back, in onCreate.
     */
    public static SearchResultFragment2 newInstance(int index, String keyword) {
        SearchResultFragment2 f = new SearchResultFragment2();
        Bundle args = new Bundle();
        args.putInt("positionstring", index);
        args.putString("contentstring", keyword);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("contentstring");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view lookups must finish before initViews, which configures listView.
        View view = inflater.inflate(R.layout.globalsearchdatafragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.prlv_search);
        statusView = (StatusView) view.findViewById(R.id.status_view);
        keywordText = (TextView) view.findViewById(R.id.et_keyword);
        this.initViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Starts the first search once the view tree exists, because loadSearchResults writes to
        // keywordText and statusView.
        loadSearchResults();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Refresh mode and the pull listener are set before the adapter is attached, and the list
        // is emptied so the first bind shows no stale rows.
        this.setupRefresh();
        this.clearItems();

        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setIsDark(false);
    }

    private void loadSearchResults() {
        // RxTextView.textChanges emits the current text on subscription, so setting it here makes
        // the new pipeline's first value the current keyword, which triggers a search once the
        // debounce passes.
        keywordText.setText(keyword);

        // Only a refresh shows the status view. Loading more relies on the list's own pull footer.
        if (refreshing) {
            statusView.showState(1);
        }
        // The captured params are used by every request of this pipeline. The filter rewrites
        // their "lastid" when the keyword changes. A later lastId change reaches the request only
        // when loadSearchResults runs again and builds new params.
        Map<String, String> params = ForumApi.getInstance().getCommonParams();
        params.put("lastid", lastId);

        SearchApi searchApi = RetrofitFactory.getInstance().createService(SearchApi.class, ApiConfig.getInstance().getApiHost());

        // 监听关键词输入，防抖后发起用户搜索
        if (searchSubscription != null) {
            // Dropping the old chain cancels its pending debounce and in-flight request, so a
            // response built from old params cannot arrive after this one.
            searchSubscription.unsubscribe();
        }
        // Each text change restarts a 600 ms wait, so only text left unchanged for 600 ms passes.
        // Typing "a" and then "ab" 300 ms later emits just "ab".
        searchSubscription = com.jakewharton.rxbinding.widget.RxTextView.textChanges(keywordText).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .debounce(600L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new rx.functions.Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        String key = charSequence.toString();
                        // A new keyword resets paging: lastId goes back to "0" in both the field
                        // and the captured params, and refreshing is set so the result replaces
                        // the list.
                        if (!key.equals(keyword)) {
                            keyword = key;
                            lastId = "0";
                            refreshing = true;
                            params.put("lastid", lastId);
                        }
                        // Empty text sends no request and leaves the current list on screen. The
                        // keyword is still updated to the empty string above.
                        return charSequence.length() > 0;
                    }
                }).observeOn(rx.schedulers.Schedulers.io())
                .switchMap(new rx.functions.Func1<CharSequence, Observable<String>>() {
                    @Override
                    public Observable<String> call(CharSequence key) {
                        return searchApi.searchUser(params, key.toString())
                                .onErrorResumeNext(new rx.functions.Func1<Throwable, Observable<? extends String>>() {
                                    @Override
                                    public Observable<? extends String> call(Throwable throwable) {
                                        // The error is replaced by a string that is not JSON. The
                                        // map below then returns null, the subscriber treats that
                                        // as zero results, and the stream is not terminated by the
                                        // error.
                                        return Observable.just("error result");
                                    }
                                });
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<String, ArrayList<MessageItem>>() {
                    @Override
                    public ArrayList<MessageItem> call(String resultStr) {
                        try {
                            JSONObject result = new JSONObject(resultStr);
                            // parseMessages also advances lastId as a side effect before the rows
                            // reach the subscriber.
                            return parseMessages(result);
                        } catch (JSONException e) {
                            // A parse failure, including a missing required field in any entry,
                            // turns the whole page into null, which the subscriber counts as size
                            // 0.
                            return null;
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ArrayList<MessageItem>>() {
            @Override
            public void call(ArrayList<MessageItem> messageItems) {
                // Runs for every result, empty or not, so the loading state and the list footer
                // are always reset.
                statusView.hide();
                listView.notifyAllOk();

                // A refresh replaces the rows; a pull-up page is appended to them.
                if (refreshing) {
                    items.clear();
                }
                int size = messageItems == null ? 0 : messageItems.size();
                if (size > 0) {
                    items.addAll(messageItems);
                    // The parsed list is emptied after its elements are copied into items, so
                    // items is the only list holding them.
                    messageItems.clear();
                }
                // With no rows at all the empty-list message is shown. When rows exist but this
                // page added none, a "load finished" toast is shown and the list is still redrawn.
                if (items.size() == 0) {
                    listView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                } else {
                    if (size == 0) {
                        MiscUtils.logResource(R.string.public_load_finish);
                    }
                    adapter.notifyDataSetChanged();
                }
                if (items.size() == 0) {
                    listView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                }
                // Ends the pull indicator whether or not rows were added.
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * 清楚adapter中的数据
     */
    private void clearItems() {
        // Empties the backing list only. Callers notify the adapter themselves.
        items.clear();
    }

    private void setupRefresh() {
        // Only pulling up from the bottom end of the list triggers onPullUpToRefresh, which loads
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getRefreshableView().setFastScrollEnabled(false);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setIsDark(false);
        // 去除listview的分隔线。
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the cursor and switches to replace mode. It starts no request by itself.
                lastId = "0";
                refreshing = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                // Rebuilds the pipeline with the current lastId. Because the emitted text equals
                // the keyword, the filter keeps that cursor. For example, after the first page
                // sets lastId to "20", the next request is sent with lastid "20" once 600 ms have
                // passed.
                loadSearchResults();
            }
        });
    }

    /**
     * 用户搜索结果适配器
     */
    private class ResultAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ResultAdapter() {
            this.inflater = LayoutInflater.from(SearchResultFragment2.this.getContext());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as its id.
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are the SlideViews built below, so the cast holds and the ViewHolder
            // is read back from the tag.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;

            if (slideView == null) {
                View itemView = inflater.inflate(R.layout.chat_item_listview_delete, null);
                // The inflated row is wrapped in a SlideView so that swiping reveals its buttons.
                // Each new row reports its slides to this fragment.
                slideView = new SlideView(SearchResultFragment2.this.getContext(), 1);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(SearchResultFragment2.this);
                slideView.setTag(holder);

                // The label is set only when a view is created, and recycled views keep it.
                slideView.setButtonText("取消\n关注");
            } else {
                holder = (ViewHolder) slideView.getTag();
            }

            MessageItem item = items.get(position);
            // The item keeps a reference to its current row view. Calling shrink closes any slide
            // left over from the view's previous row.
            item.slideView = slideView;
            item.slideView.shrink();

            // The avatar URL is requested at 50 dp square and then drawn circular, with the
            // default head image used when loading fails.
            String imageUrl = LinkBuilder.buildSizedUrl(item.userAvatar, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 90, 1, 1);
            Glide.with(SearchResultFragment2.this.getContext()).load(imageUrl)
                    .transform(new CircleCrop(SearchResultFragment2.this.getContext()))
                    .error(R.drawable.forum_acquiesce_head)
                    .into(holder.avatar);
            // The title may carry markup, which is converted to HTML and then to styled text.
            Spanned tmp = Html.fromHtml(MarkupUtils.toHtml(item.title));
            holder.titleText.setText(tmp);


            // Auth info and the level icon appear only when isShowAuth is 1 and authInfo is
            // non-empty. Otherwise the step text is shown and the icon is hidden.
            if (item.isShowAuth == 1 && !TextUtils.isEmpty(item.authInfo)) {
                holder.msgText.setText(item.authInfo);
                holder.levelIcon.setVisibility(View.VISIBLE);
            } else {
                holder.msgText.setText(item.stepInfo);
                holder.levelIcon.setVisibility(View.GONE);
            }

            // The button is set to GONE for every row. The branches below choose only its
            // background and click action, keyed on the label set by parseMessages or
            // changeRelation.
            holder.relationButton.setVisibility(View.GONE);
            if ("相互关注".equals(item.relationValue)) {
                holder.relationButton.setBackgroundResource(R.drawable.fans_attention_mutual_2);
                holder.relationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnfollowDialog(position);
                    }
                });
            } else if ("已关注".equals(item.relationValue)) {
                holder.relationButton.setBackgroundResource(R.drawable.fans_attention_2);
                holder.relationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnfollowDialog(position);
                    }
                });
            } else if ("加关注".equals(item.relationValue) || "逆向黑名单".equals(item.relationValue)) {
                holder.relationButton.setBackgroundResource(R.drawable.fans_attention_add_2);
                holder.relationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty nick sends the user to login first. Relation "5" shows the
                        // limit tip. Any other relation sends opt "1".
                        if (PostUtil.isNickEmpty()) {
                            MiscUtils.startNewTask(new Intent(SearchResultFragment2.this.getContext(), LoginAndReg.class));
                        } else {
                            // Position is captured at bind time, but the item is read again at
                            // click time so that it reflects the latest relation.
                            MessageItem item = items.get(position);
                            if ("5".equals(item.relation)) {
                                showFollowLimitTip(item.title);
                            } else {
                                changeRelation("1", item.userUid, position);
                            }
                        }
                    }
                });
            } else if ("升级".equals(item.relationValue)) {
                holder.relationButton.setBackgroundResource(R.drawable.ranking_help);
                holder.relationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpgradeTip();
                    }
                });
            } else if ("黑名单".equals(item.relationValue)) {
                holder.relationButton.setBackgroundResource(R.drawable.fans_attention_add_blacklist);
                holder.relationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageItem item = items.get(position);
                        // The blacklist branch sends opt "4" for this row's user.
                        changeRelation("4", item.userUid, position);
                    }
                });
            } else if ("本尊".equals(item.relationValue)) {
                // The "本尊" label gets no background and no new click action.
                holder.relationButton.setBackgroundResource(0);
            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The swipe-revealed delete button always opens the unfollow confirmation for
                    // this row.
                    showUnfollowDialog(position);
                }

            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The edit button only redraws the list.
                    adapter.notifyDataSetChanged();
                }
            });

            return slideView;
        }

    }

    /**
     * 删除控件持有
     */
    private static class ViewHolder {
        public TextView titleText;

        public TextView msgText;

        public TextView editButton;

        public TextView deleteButton;

        public TextView relationButton;

        public RecyclingImageView avatar;

        public ImageView levelIcon;

        /**
         * Looks up the child views once when a row is created, and getView reuses them through the
         * tag.
         */
        ViewHolder(View view) {
            avatar = (RecyclingImageView) view.findViewById(R.id.icon);
            titleText = (TextView) view.findViewById(R.id.title);
            msgText = (TextView) view.findViewById(R.id.msg);
            relationButton = (TextView) view.findViewById(R.id.relationTxt);
            deleteButton = (TextView) view.findViewById(R.id.delete);
            editButton = (TextView) view.findViewById(R.id.edit);
            levelIcon = (ImageView) view.findViewById(R.id.iv_levelIcon);
        }
    }

    /**
     * 侧滑状态回调：关闭其他已展开的项
     */
    @Override
    public void onSlide(View view, int status) {
        // Every slide event shrinks a different row that was left open, so at most one row stays
        // open. Only status 2 records the sliding row as the open one.
        if (openedSlide != null && openedSlide != view) {
            openedSlide.shrink();
        }

        if (status == 2) {
            openedSlide = (SlideView) view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's positions include its header views, so the header count is subtracted to
        // index items. With one header, a click at position 1 maps to items[0].
        MessageItem message = (MessageItem) adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
        // Tapping your own entry, matched against the stored "user_id", shows a message instead of
        // opening the profile.
        if (message.userUid.equals(PrefsHelper.getString("user_id"))) {
            MiscUtils.logMessage("亲,这是你自己哦~");
        } else {
            // Passes the uid and the nick with markup removed to the profile screen.
            Intent intent = new Intent(SearchResultFragment2.this.getContext(), SelfZoneTabActivity.class);
            intent.putExtra("im_receiver_uid", message.userUid);
            intent.putExtra("user_nick", MarkupUtils.stripMarkup(message.title));
            startActivity(intent);
        }
    }

    /**
     * 解析用户列表
     */
    private ArrayList<MessageItem> parseMessages(JSONObject json) throws JSONException {
        // Returns an empty list when there is no "list" key or the list is empty. In that case
        // lastId keeps its value.
        ArrayList<MessageItem> userItems = new ArrayList<>();
        if (json != null && json.has("list")) {
            JSONArray friendlist = json.getJSONArray("list");
            int size = friendlist.length();
            if (size > 0) {
                // The cursor advances only for a non-empty page. A missing "lastid" throws, and
                // the map turns the page into null.
                lastId = json.getString("lastid");

                for (int i = 0; i < size; i++) {
                    JSONObject information = friendlist.getJSONObject(i);
                    MessageItem userItem = new MessageItem();
                    // nick, uid, icon and step are read with getString and must be present, while
                    // the other fields fall back through opt* defaults.
                    userItem.title = information.getString("nick");
                    userItem.userUid = information.getString("uid");
                    userItem.userAvatar = information.getString("icon");
                    userItem.isShowAuth = (information.optInt("isShowAuth"));
                    userItem.authInfo = information.optString("authInfo");
                    userItem.stepInfo = information.getString("step");
                    // The relation code comes only from isFollowing: 0 maps to "4" and any other
                    // value maps to "1". The chain below therefore yields either "加关注" or "已关注"
                    // for search rows.
                    userItem.relation = information.optInt("isFollowing") == 0 ? "4" : "1";

                    if ("1".equals(userItem.relation)) {
                        userItem.relationValue = "已关注";
                        userItem.canSlide = false;
                    } else if ("2".equals(userItem.relation)) {
                        userItem.relationValue = "相互关注";
                        userItem.canSlide = false;
                    } else if ("-1".equals(userItem.relation)) {
                        userItem.relationValue = "加关注";
                        userItem.canSlide = false;
                    } else if ("3".equals(userItem.relation)) {
                        userItem.relationValue = "黑名单";
                        userItem.canSlide = false;
                    } else if ("0".equals(userItem.relation)) {
                        userItem.relationValue = "本尊";
                        userItem.canSlide = false;
                    } else if ("4".equals(userItem.relation)) {
                        userItem.relationValue = "加关注";
                        userItem.canSlide = false;
                    } else if ("5".equals(userItem.relation)) {
                        userItem.relationValue = "加关注";
                        userItem.canSlide = false;
                    } else {
                        userItem.relationValue = "升级";
                        userItem.canSlide = false;
                    }
                    userItems.add(userItem);
                }
            }
        }
        return userItems;
    }

    /**
     * 改变关系
     */
    private void changeRelation(String opt, final String targetOpenId, final int position) {
        // The form carries the target uid and an opt code. This file sends "1" from the add-follow
        // branch, "2" from the unfollow confirmation and "4" from the blacklist branch.
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("target_openid", targetOpenId));
        params.add(new BasicNameValuePair("opt", opt));

        final String finalOpt = opt;
        ApiClient.getInstance().requestAsync("user@im", "relation", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                // Only errno "0" changes the row. Every other code leaves the list as it is.
                String errno = json.getString("errno");
                if ("0".equals(errno)) {
                    // The position captured when the request started selects the row that gets
                    // updated.
                    MessageItem info = items.get(position);
                    // An owner row is removed outright on opt "2" instead of being relabelled.
                    if (info.isOwner && "2".equals(finalOpt)) {
                        items.remove(position);
                    } else {
                        // The returned relation code is mapped back to a label. This mirrors
                        // parseMessages except that "5" becomes "逆向黑名单", which the add-follow
                        // branch also handles. A response without "relation" leaves the row
                        // unchanged.
                        if (json.has("relation")) {
                            info.relation = json.getString("relation");

                            if ("1".equals(info.relation)) {
                                info.relationValue = "已关注";
                                info.canSlide = false;
                            } else if ("2".equals(info.relation)) {
                                info.relationValue = "相互关注";
                                info.canSlide = false;
                            } else if ("-1".equals(info.relation)) {
                                info.relationValue = "加关注";
                                info.canSlide = false;
                            } else if ("3".equals(info.relation)) {
                                info.relationValue = "黑名单";
                                info.canSlide = false;
                            } else if ("0".equals(info.relation)) {
                                info.relationValue = "本尊";
                                info.canSlide = false;
                            } else if ("4".equals(info.relation)) {
                                info.relationValue = "加关注";
                                info.canSlide = false;
                            } else if ("5".equals(info.relation)) {
                                info.relationValue = "逆向黑名单";
                                info.canSlide = false;
                            } else {
                                info.relationValue = "升级";
                                info.canSlide = false;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();

                } else if ("2001".equals(errno)) {

                } else if ("2002".equals(errno)) {

                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // A toast is shown only when no JSON body came back. Server-side errors that carry
                // JSON are silent.
                if (json == null) {
                    MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
                }
            }
        });
    }

    private void showUnfollowDialog(int position) {
        // An empty nick sends the user to login, and no dialog opens.
        if (PostUtil.isNickEmpty()) {
            MiscUtils.startNewTask(new Intent(getContext(), LoginAndReg.class));
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this.getContext(), "确定取消关注吗?", MiscUtils.getStringResource(R.string.btn_ok), MiscUtils.getStringResource(R.string.btn_cancle), "取消关注", true);
        }
        // A negative position shows no dialog. Otherwise the listener is rebound, so the reused
        // dialog acts on this row's user.
        if (position > -1) {
            MessageItem item = items.get(position);
            confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming sends opt "2" for the user captured when the dialog was opened.
                    changeRelation("2", item.userUid, position);
                }
            });
            confirmDialog.show();
        }
    }

    private void showUpgradeTip() {
        // Shown for rows labelled "升级".
        new HtmlDialog(this.getContext(), "温馨提示", "暂不支持,需要升级").show();
    }

    private void showFollowLimitTip(String username) {
        // Shows a fixed notice that the other user's settings do not allow them to be followed.
        new HtmlDialog(this.getContext(), "\n" + "温馨提示", "由于对方设置，您不能添加" + "对方为关注人" + "\n\n").show();
    }

}
