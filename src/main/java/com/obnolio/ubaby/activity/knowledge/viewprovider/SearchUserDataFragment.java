/*
 * Shows a paged list of users who match a search keyword, and lets the user open a profile or
 * change follow state from a row. The keyword from the arguments is written into a text view whose
 * debounced changes drive a Retrofit search call. Each response is parsed into MessageItem rows,
 * which are added to the shared list that the inner adapter draws. The paging state (isFirstPage
 * and refreshtime) is shared by the pull-up listener, the search filter, the parser and the result
 * callback. Relation changes go through dealRelation, which edits that same list and redraws it.
 */
package com.obnolio.ubaby.activity.knowledge.viewprovider;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.apinew.netservices.user.ISearchService;
import com.obnolio.controller.apinew.utils.RetrofitUtils;
import com.obnolio.controller.mydialog.DialogTips;
import com.obnolio.controller.mydialog.DialogWarn;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.bitmap.GlideCircleTransform;
import com.obnolio.controller.views.BaseSlideView;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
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

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own slide listener, so only one row stays swiped open, and as its own row click
 * listener, which opens the tapped user's profile.
 */
public class SearchUserDataFragment extends Fragment implements BaseSlideView.OnSlideListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView tListView;
    /**
     * The single backing list for the adapter. Search results, relation updates and row removals
     * all change it in place on the main thread.
     */
    private List<MessageItem> mMessageItems = new ArrayList<>();

    /**
     * When true, the next result replaces the list instead of being appended to it. A pull-up sets
     * it to false, and a new keyword or a pull-down sets it back to true.
     */
    private boolean isFirstPage = true;
    /**
     * The paging cursor sent as "lastid". "0" asks for the first page, and parseUserList replaces
     * it with the server's lastid whenever a page contains rows.
     */
    private String refreshtime = "0";
    private SlideAdapter adapter;
    /**
     * The one row currently swiped open, remembered so onSlide can close it when another row
     * opens.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Created on first use in unFollow and reused after that. Only its confirm listener is
     * replaced on each use.
     */
    private DialogTips alterdialog = null;
    private StatusView statusView;
    private TextView et_keyword;
    /**
     * Kept so that each search() call can cancel the previous text-change pipeline before it
     * builds a new one.
     */
    private Subscription searchSubscription;

    /**
     * The keyword of the current result set. The search filter compares new text against it to
     * decide whether paging must restart.
     */
    private String content;
    public static final String POSITION_STR = "positionstring";
    public static final String CONTENT_STR = "contentstring";

    /**
     * Packs the index and keyword into the argument bundle, so they are restored with the
     * fragment. Only the keyword is read back in onCreate.
     */
    public static SearchUserDataFragment getFragment(int index, String content) {
        SearchUserDataFragment fragment = new SearchUserDataFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_STR, index);
        bundle.putString(CONTENT_STR, content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments lack this key, content stays null, and search() then writes null
            // into the keyword view.
            content = bundle.getString(CONTENT_STR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All three views must be found here before initPage runs, because initViews configures
        // tListView and search() later writes to et_keyword.
        View view = inflater.inflate(R.layout.globalsearchdatafragment, container, false);
        tListView = (PullToRefreshListView) view.findViewById(R.id.prlv_search);
        statusView = (StatusView) view.findViewById(R.id.status_view);
        et_keyword = (TextView) view.findViewById(R.id.et_keyword);
        initPage();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first search runs only after the view exists, because the pipeline observes
        // et_keyword, which is set in onCreateView.
        search();
    }

    private void initPage() {
        //初始化必备类
        initViews();
        //构建数据
        buildData();

        // The adapter reads mMessageItems directly, so buildData must have cleared it before the
        // adapter is attached.
        adapter = new SlideAdapter();
        tListView.setAdapter(adapter);

        //注册必要的监听
        tListView.setOnItemClickListener(this);
        tListView.setIsDark(false);

    }

    /**
     * 搜索
     */
    private void search() {
        // Without this, an earlier pipeline would stay subscribed to the same text view and
        // deliver a second, duplicate result for every change.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // Writing the keyword here is what supplies the first query, since the pipeline reads it
        // back from the view rather than from content.
        et_keyword.setText(content);
        if (isFirstPage) {
            // The loading state appears only for a first page. A pull-up page relies on the list's
            // own footer indicator instead.
            statusView.showState(1);
        }

        final Map<String, String> publicParams = UserAPIManager.getInstance().getPublicParams();
        // The map is filled once per search() call, so this subscription sends the lastid that was
        // current when it was built, or "0" once a new keyword resets it. Later pages' refreshtime
        // only reaches a subscription made by a later search() call.
        publicParams.put("lastid", refreshtime);

        final ISearchService mservice = RetrofitUtils.getInstance().getAPIService(ISearchService.class, ClientAPI.getInstance().getSearchEndPoint());
        // Each call replaces the previous subscription with a new one. RxTextView emits the view's
        // current text on subscribe, so the keyword set just above becomes the first query once the
        // 600 ms debounce passes with no further change.
        searchSubscription = RxTextView.textChanges(et_keyword)
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        String key = charSequence.toString();
                        // A changed keyword restarts paging. Suppose the keyword goes from "ab" to
                        // "abc": refreshtime becomes "0", isFirstPage becomes true, and the map
                        // entry is updated so this very request asks for the first page.
                        if (!key.equals(content)) {
                            content = key;
                            refreshtime = "0";
                            isFirstPage = true;
                            publicParams.put("lastid", refreshtime);
                        }
                        // Empty text is dropped here, so clearing the field sends no request and
                        // leaves the current list on screen.
                        return charSequence.length() > 0;
                    }
                })
                .observeOn(Schedulers.io())
                .switchMap(new Func1<CharSequence, Observable<String>>() {
                    @Override
                    public Observable<String> call(CharSequence charSequence) {
                        Observable<String> result = mservice.searchUserByKeyword(publicParams, charSequence.toString());
                        // A network failure is turned into a string that is not JSON. The map step
                        // below then fails to parse it and yields null, which the subscriber
                        // treats as zero items, so the pipeline stays alive for later input.
                        return result.onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
                            @Override
                            public Observable<? extends String> call(Throwable throwable) {
                                return Observable.just("error result");
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<MessageItem>>() {
                    @Override
                    public ArrayList<MessageItem> call(String s) {
                        ArrayList<MessageItem> mItems=null;
                        try {
                            // parseUserList also writes refreshtime as a side effect, off the main
                            // thread. If any required field is missing, the whole page is lost and
                            // null comes through.
                            mItems = parseUserList(new JSONObject(s));
                        } catch (JSONException e) {
                        }
                        return mItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MessageItem>>() {
                    @Override
                    public void call(ArrayList<MessageItem> messageItems) {
                        // Runs on the main thread, so it can safely change mMessageItems and the
                        // views.
                        statusView.hide();
                        tListView.notifyAllOk();
                        if (isFirstPage) {
                            mMessageItems.clear();
                        }
                        // A null list, coming from a parse or network failure, counts as 0 items,
                        // just like an empty page.
                        int jarray = (messageItems == null) ? 0 : messageItems.size();
                        if (jarray > 0) {
                            mMessageItems.addAll(messageItems);
                            // The parsed list is emptied once its items have been copied into the
                            // shared list.
                            messageItems.clear();
                        }

                        if (mMessageItems.size() == 0) {
                            //没有数据
                            tListView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                        } else {
                            // If the list already holds rows but this page added none, that means
                            // the last page was reached. A load-finished message is logged and the
                            // existing rows stay on screen.
                            if (jarray == 0) {
                                Misc.logResource(R.string.public_load_finish);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        if (mMessageItems.size() == 0) {
                            //没有数据
                            tListView.notifyDataListEmpty("没有找到相关内容，换个关键词重新搜索吧");
                        }
                        // Ends the pull-up indicator whether or not the page contained any rows.
                        tListView.onRefreshComplete();
                    }
                });
    }

    private void buildData() {
        mMessageItems.clear();
    }

    /**
     * 搜索用户结果
     */
    private ArrayList<MessageItem> parseUserList(JSONObject json) throws JSONException {
        // Builds a new list, separate from the field of the same name. The caller decides whether
        // to add it to the displayed rows or to replace them.
        ArrayList<MessageItem> mMessageItems = new ArrayList<>();

        // A response without "list" gives an empty result, and refreshtime is left unchanged.
        if (null != json && json.has("list")) {
            JSONArray list = json.getJSONArray("list");
            int len = list.length();
            if (len > 0) {
                // The cursor advances only when the page has rows, so an empty final page keeps
                // the last good lastid. getString throws if "lastid" is missing, and that discards
                // the page.
                refreshtime = json.getString("lastid");
                for (int i = 0; i < len; i++) {
                    JSONObject data = list.getJSONObject(i);
                    MessageItem messageItem = new MessageItem();

                    // nick, uid, icon and step are required: getString throws if any is missing.
                    // isShowAuth, authInfo and isFollowing fall back to 0 or an empty string.
                    messageItem.title = data.getString("nick");
                    messageItem.userUid = data.getString("uid");
                    messageItem.userAvatar = data.getString("icon");
                    messageItem.isShowAuth = data.optInt("isShowAuth");
                    messageItem.authInfo = data.optString("authInfo");
                    messageItem.stepInfo = data.getString("step");
                    // Follow state is reduced to two codes. Any nonzero isFollowing gives "1", and
                    // 0 gives "4", so of the branches below only those two labels are produced by
                    // this parser.
                    messageItem.relation = data.optInt("isFollowing") == 0 ? "4" : "1";
                    // Maps the relation code to the label that the adapter uses to choose the
                    // button. Every branch disables sliding.
                    if ("1".equals(messageItem.relation)) {
                        messageItem.relationValue = "已关注";
                        messageItem.canSlide = false;
                    } else if ("2".equals(messageItem.relation)) {
                        messageItem.relationValue = "相互关注";
                        messageItem.canSlide = false;
                    } else if ("-1".equals(messageItem.relation)) {
                        messageItem.relationValue = "加关注";
                        messageItem.canSlide = false;
                    } else if ("3".equals(messageItem.relation)) {
                        messageItem.relationValue = "黑名单";
                        messageItem.canSlide = false;
                    } else if ("0".equals(messageItem.relation)) {
                        messageItem.relationValue = "本尊";
                        messageItem.canSlide = false;
                    } else if ("4".equals(messageItem.relation)) {
                        messageItem.relationValue = "加关注";
                        messageItem.canSlide = false;
                    } else if ("5".equals(messageItem.relation)) {
                        messageItem.relationValue = "加关注";
                        messageItem.canSlide = false;
                    } else {
                        messageItem.relationValue = "升级";
                        messageItem.canSlide = false;
                    }

                    mMessageItems.add(messageItem);
                }
            }
        }
        return mMessageItems;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    private static class ViewHolder {
        public RecyclingImageView icon;
        public TextView title;
        public TextView msg;
        public TextView relationTxt;
        public TextView deleteHolder;
        public TextView edit;
        public ImageView iv_levelIcon;

        ViewHolder(View view) {
            icon = (RecyclingImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            msg = (TextView) view.findViewById(R.id.msg);
            relationTxt = (TextView) view.findViewById(R.id.relationTxt);
            deleteHolder = (TextView) view.findViewById(R.id.delete);
            edit = (TextView) view.findViewById(R.id.edit);
            iv_levelIcon = (ImageView) view.findViewById(R.id.iv_levelIcon);
        }
    }


    /**
     * 关系处理
     */
    private void dealRelation(final String opt, String target_openid, final int position) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("target_openid", target_openid));
        params.add(new BasicNameValuePair("opt", opt));
        PeriodAPI.getInstance().apiAsync("user@im", "relation", params,
                new BasicNetWork.JsonCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                            NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {

                        String state = json.getString("errno");
                        if ("0".equals(state)) {
                            // The row is looked up by the position captured when the request was
                            // sent, so the list must still hold that row at the same index.
                            MessageItem item = mMessageItems.get(position);
                            // When the item is flagged isOwner and the action is unfollow ("2"),
                            // the row is removed entirely. In every other case, the server's new
                            // relation code is applied in place.
                            if (item.isOwner && "2".equals(opt)) {
                                mMessageItems.remove(position);
                            } else {
                                if (json.has("relation")) {

                                    // Unlike parseUserList, this reads the server's full relation
                                    // code, so codes such as "2", "3" and "5" can reach their
                                    // labels here.
                                    item.relation = json.getString("relation");
                                    if ("1".equals(item.relation)) {
                                        item.relationValue = "已关注";
                                        item.canSlide = false;
                                    } else if ("2".equals(item.relation)) {
                                        item.relationValue = "相互关注";
                                        item.canSlide = false;
                                    } else if ("-1".equals(item.relation)) {
                                        item.relationValue = "加关注";
                                        item.canSlide = false;
                                    } else if ("3".equals(item.relation)) {
                                        item.relationValue = "黑名单";
                                        item.canSlide = false;
                                    } else if ("0".equals(item.relation)) {
                                        item.relationValue = "本尊";
                                        item.canSlide = false;
                                    } else if ("4".equals(item.relation)) {
                                        item.relationValue = "加关注";
                                        item.canSlide = false;
                                    } else if ("5".equals(item.relation)) {
                                        item.relationValue = "逆向黑名单";
                                        item.canSlide = false;
                                    } else {
                                        item.relationValue = "升级";
                                        item.canSlide = false;
                                    }
                                }
                            }
                            // A redraw rebinds every visible row, which picks up the new label or
                            // the removed row.
                            adapter.notifyDataSetChanged();
                        } else if ("2001".equals(state)) {
                        } else if ("2002".equals(state)) {
                        }
                    }

                    @Override
                    public void onError(JSONObject json, ApiModel Error) {
                        // A network error message is shown only when no JSON body came back. A
                        // server-side error response passes silently.
                        if (json == null) {
                            Misc.alertCenter(R.string.public_refresh_net_err);
                        }
                    }
                });
    }

    /**
     * Draws mMessageItems into SlideView rows, and wires each row's buttons to the relation
     * actions using the row's position.
     */
    private class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SlideAdapter() {
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the list position as the id, so ids are not stable across removals.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;
            if (slideView == null) {

                // Inflated with no parent because the row is wrapped in a SlideView before the
                // list sees it.
                View itemView = mInflater.inflate(R.layout.chat_item_listview_delete, null);

                slideView = new SlideView(getContext(), 1);
                slideView.setContentView(itemView);

                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(SearchUserDataFragment.this);
                slideView.setTag(holder);
                // Sets the text of the swipe-revealed button. Its click handler, set below, asks
                // for unfollow confirmation.
                slideView.setButtonText("取消\n关注");

            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            MessageItem item = mMessageItems.get(position);
            // Each item keeps a reference to the row currently drawing it. A recycled row is
            // shrunk, so it never shows another item's swiped-open state.
            item.slideView = slideView;
            item.slideView.shrink();
            // Asks for a 50 dp square thumbnail, sized in pixels for the current density, and
            // falls back to the default head drawable if loading fails.
            String avatarStr = PICOSSUtils.getThumbUrl(item.userAvatar, Misc.dip2px(50), Misc.dip2px(50), 90, 1, 1);
            Glide.with(getContext()).load(avatarStr).transform(new GlideCircleTransform(getContext())).error(R.drawable.forum_acquiesce_head).into(holder.icon);
            // The nick is converted from BBCode to HTML and then into styled text, so markup in
            // the name renders and is not shown raw.
            CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(item.title));
            holder.title.setText(cSequence);
            // A non-empty certification text replaces the step text and shows the level icon.
            // Otherwise the step text is shown and the icon is removed.
            if (item.isShowAuth == 1 && !TextUtils.isEmpty(item.authInfo)) {
                holder.msg.setText(item.authInfo);
                holder.iv_levelIcon.setVisibility(View.VISIBLE);
            } else {
                holder.msg.setText(item.stepInfo);
                holder.iv_levelIcon.setVisibility(View.GONE);
            }
            // The relation button is hidden here. The chain below still sets its background and
            // click action according to the label.
            holder.relationTxt.setVisibility(View.GONE);
            if ("相互关注".equals(item.relationValue)) {
                holder.relationTxt.setBackgroundResource(R.drawable.fans_attention_mutual_2);
                holder.relationTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        unFollow(position);
                    }
                });
            } else if ("已关注".equals(item.relationValue)) {
                holder.relationTxt.setBackgroundResource(R.drawable.fans_attention_2);
                holder.relationTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        unFollow(position);
                    }
                });
            } else if ("加关注".equals(item.relationValue) || "逆向黑名单".equals(item.relationValue)) {
                holder.relationTxt.setBackgroundResource(R.drawable.fans_attention_add_2);
                holder.relationTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // An anonymous user is sent to login instead of following. The same check
                        // guards unFollow.
                        if (ForumUtil.isAnonymouse()) {
                            Intent intent = new Intent(getContext(), LoginAndReg.class);
                            Misc.startActivity(intent);
                            return;
                        }

                        MessageItem item = mMessageItems.get(position);
                        // Relation "5" shows a notice instead of calling the server.
                        if ("5".equals(item.relation)) {
                            warnTip(item.title);
                        } else {
                            dealRelation("1", item.userUid, position);
                        }
                    }

                });
            } else if ("升级".equals(item.relationValue)) {
                holder.relationTxt.setBackgroundResource(R.drawable.ranking_help);
                holder.relationTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        needUpgrade();
                    }
                });
            } else if ("黑名单".equals(item.relationValue)) {
                holder.relationTxt.setBackgroundResource(R.drawable.fans_attention_add_blacklist);
                holder.relationTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MessageItem item = mMessageItems.get(position);
                        dealRelation("4", item.userUid, position);
                    }
                });
            } else if ("本尊".equals(item.relationValue)) {
                // The label for relation "0" clears the background and sets no click handler of
                // its own.
                holder.relationTxt.setBackgroundResource(0);
            }
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    unFollow(position);
                }
            });
            // The redraw rebinds every visible row, and getView shrinks each one, which closes any
            // open swipe.
            holder.edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adapter.notifyDataSetChanged();
                }
            });

            return slideView;
        }

    }

    /**
     * 取消关注
     */
    private void unFollow(final int position) {
        if (ForumUtil.isAnonymouse()) {
            Intent intent = new Intent(getContext(), LoginAndReg.class);
            Misc.startActivity(intent);
            return;
        }

        // The dialog is built only once. Because its confirm listener is replaced on every call,
        // confirming always acts on the most recent row.
        if (alterdialog == null)
            alterdialog = new DialogTips(getContext(), "确定取消关注吗?", Misc.getStrValue(R.string.btn_ok),
                    Misc.getStrValue(R.string.btn_cancle), "取消关注", true);
        // A negative position leaves the listener unset and shows no dialog.
        if (position > -1) {
            final MessageItem item = mMessageItems.get(position);
            alterdialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消关注
                    dealRelation("2", item.userUid, position);
                }
            });
            alterdialog.show();
        }
    }

    @Override
    public void onSlide(View view, int status) {
        // Any earlier open row other than this one is closed before anything else, so at most one
        // row is open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // Only status 2 records the view as the open one. Other statuses close the previous row
        // but leave it still recorded.
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Pulling from the end only means that only the pull-up path below is triggered by the
        // user, and it loads the next page.
        tListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tListView.getRefreshableView().setFastScrollEnabled(false);
        tListView.getRefreshableView().setSelector(android.R.color.transparent);
        tListView.setIsDark(false);
        tListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        tListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging without starting a request. The next search() call will ask for
                // the first page again.
                refreshtime = "0";
                isFirstPage = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFirstPage = false;
                // search() builds a new pipeline that sends the current refreshtime. Suppose the
                // last page ended at lastid "120": this request asks for rows after "120", and the
                // results are added to the existing list.
                search();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // List positions include header views, so the header count is subtracted to get the
        // adapter index. With one header, tapping list position 3 opens item 2.
        MessageItem item = (MessageItem) adapter.getItem(position - tListView.getRefreshableView().getHeaderViewsCount());
        // The stored user_id is compared to the row's uid. Tapping your own row shows a notice
        // instead of opening your profile.
        if (item.userUid.equals(Settings.get("user_id"))) {
            Misc.alert("亲,这是你自己哦~");
        } else {
            Intent intent = new Intent(getContext(), SelfZoneTabActivity.class);
            intent.putExtra("im_receiver_uid", item.userUid);
            // The nick is passed on without BBCode markup, so the next screen gets plain text.
            intent.putExtra("user_nick", BBCodeUtil.unbbcode(item.title));
            startActivity(intent);
        }

    }

    private void needUpgrade() {
        // Shown when the row's label is the fallback used for unknown relation codes.
        DialogWarn tip = new DialogWarn(getContext(), "温馨提示", "暂不支持,需要升级");
        tip.show();
    }

    private void warnTip(String nick) {
        // Shown when adding a follow is refused for a relation "5" row.
        DialogWarn tip = new DialogWarn(getContext(), "\n温馨提示", "由于对方设置，您不能添加对方为关注人" + "\n\n");
        tip.show();
    }
}
