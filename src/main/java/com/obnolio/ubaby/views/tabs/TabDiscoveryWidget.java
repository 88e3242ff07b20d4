/*
 * Builds a discovery tab that shows titled grids of tools, where each grid is one group of
 * ToolBean entries. The first refresh() call binds the views, shows a loading dialog and calls
 * fetchTools(), which requests the tool groups from the server. The callback does no view work
 * itself: it posts a message to the handler. On code 100 the handler renders the server groups and
 * disables pull-to-refresh. On code -100 it builds a fixed local set through loadTools() and
 * enables pull-to-refresh so the user can retry. Tapping a grid item records a statistic and opens
 * that tool's target.
 */
package com.obnolio.ubaby.views.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.view.selfview.LazyGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.card.CardActivity;
import com.obnolio.ubaby.activity.doctor.AskAboutDoctorActivity;
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideHomeAct;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.ToolBean;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现
 */
public class TabDiscoveryWidget extends LinearLayout implements View.OnClickListener {
    /**
     * Sent as the qtype parameter when asking the server for the tool groups.
     */
    private final String toolsType = "ubabyTools";
    SwipeRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private TextView cardManager;
    private LinearLayout toolContainer;
    /**
     * Each inner list becomes one grid section, and the section title is taken from the first
     * item's tname after sorting.
     */
    private List<List<ToolBean>> tabs = new ArrayList<>();
    /**
     * Set by the first refresh() so that view binding and the loading dialog happen only once.
     */
    private boolean loaded = false;
    /**
     * Read from preferences with a default of 0 and appended as babyBirthday to the user
     * parameters passed to web pages.
     */
    private long babyBirthday = 0;
    /**
     * Uses message code 100, whose obj is the parsed List<List<ToolBean>>, and code -100, which
     * means use the local fallback. The handler is bound to the looper of the thread that
     * constructs the widget, so all view updates happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                tabs.clear();
                tabs = (List<List<ToolBean>>) msg.obj;
                renderTabs();
                // Once server data is shown, pull-to-refresh is disabled and its listener is
                // removed, so no further swipes refetch.
                refreshLayout.setEnabled(false);
                refreshLayout.setOnRefreshListener(null);
            } else if (msg.what == -100) {
                refreshLayout.setEnabled(true);
                loadTools();
                // Each failed fetch re-arms this listener, so a swipe retries fetchTools(), which
                // can again end in either code.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchTools();
                    }
                });
            }
            // Runs for both codes, so the spinner and the dialog opened by showLoading() close
            // whichever way the fetch ended.
            refreshLayout.setRefreshing(false);
            if (TabDiscoveryWidget.this.loading) {
                hideLoading();
            }
        }
    };
    /**
     * When true, fetchTools() skips the network and posts -100 straight away, which leads to the
     * local tool set.
     */
    private boolean offline = false;
    private boolean loading = false;
    private boolean initialized = false;
    /**
     * Snapshot of the info mode; refresh() compares it with the stored preference to decide
     * whether to refetch.
     */
    private String infoMode;
    private String nickName;

    /**
     * Cached on each grid cell through setTag, so recycled cells skip findViewById.
     */
    private class ViewHolder {
        RecyclingImageView icon;
        TextView title;
        ImageView newBadge;
    }

    /**
     * Builds three hard-coded groups: beans (ids 4, 5, 6 plus a second id-4 entry), beans1 (two
     * entries with id 2) and beans2 (seven entries). These entries set a drawable imgId and no
     * icon URL. They replace tabs and are rendered at once, so bindViews() must already have set
     * toolContainer.
     */
    public void loadTools() {
        List<ToolBean> beans = new ArrayList<>();
        ToolBean tempBean = null;

        ToolBean tempBean1 = new ToolBean();
        tempBean1.id = 4;
        tempBean1.setTname("\u80b2\u513f\u5de5\u5177");
        tempBean1.setTitle("\u5b9d\u5b9d\u75ab\u82d7");
        tempBean1.setSorder(60);
        tempBean1.setImgId(R.drawable.tool_vaccine);
        tempBean1.setUrl("ubaby://webTools/new?type=babyVaccine");
        tempBean1.setIsNew(0);

        tempBean = new ToolBean();
        tempBean.id = 4;
        tempBean.setTname("\u80b2\u513f\u5de5\u5177");
        tempBean.setTitle("\u5b9d\u5b9d\u75ab\u82d7");
        tempBean.setSorder(60);
        tempBean.setImgId(R.drawable.tool_vaccine);
        tempBean.setUrl("ubaby://webTools/new?type=babyVaccine");
        tempBean.setIsNew(0);

        ToolBean tempBean2 = new ToolBean();
        tempBean2.id = 5;
        tempBean2.setTname("\u80b2\u513f\u5de5\u5177");
        tempBean2.setTitle("\u5b9d\u5b9d\u53d1\u80b2");
        tempBean2.setSorder(60);
        tempBean2.setImgId(R.drawable.tool_growth);
        tempBean2.setUrl("ubaby://webTools/new?type=babyGrowth");
        tempBean2.setIsNew(0);

        ToolBean tempBean3 = new ToolBean();
        tempBean3.id = 6;
        tempBean3.setTname("\u80b2\u513f\u5de5\u5177");
        tempBean3.setTitle("\u5b9d\u5b9d\u5582\u517b");
        tempBean3.setSorder(50);
        tempBean3.setImgId(R.drawable.tool_feed);
        tempBean3.setUrl("ubaby://webTools/new?type=babyFeed");
        tempBean3.setIsNew(0);

        beans.add(tempBean1);
        beans.add(tempBean2);
        beans.add(tempBean3);
        beans.add(tempBean);

        List<ToolBean> beans2 = new ArrayList<>();
        ToolBean tempBean4 = new ToolBean();
        tempBean4.id = 1;
        tempBean4.setTname("\u901a\u7528\u5de5\u5177");
        tempBean4.setTitle("\u77e5\u8bc6\u5e93");
        tempBean4.setSorder(50);
        tempBean4.setImgId(R.drawable.tool_knowledge);
        tempBean4.setUrl("ubaby://webTools/new?type=knowledge");
        tempBean4.setIsNew(0);

        ToolBean tempBean5 = new ToolBean();
        tempBean5.id = 3;
        tempBean5.setTname("\u901a\u7528\u5de5\u5177");
        tempBean5.setTitle("\u5b9a\u5236\u63d0\u9192");
        tempBean5.setSorder(50);
        tempBean5.setImgId(R.drawable.tool_remind);
        tempBean5.setUrl("ubaby://webTools/new?type=remind");
        tempBean5.setIsNew(0);

        ToolBean tempBean6 = new ToolBean();
        tempBean6.id = 7;
        tempBean6.setTname("\u901a\u7528\u5de5\u5177");
        tempBean6.setTitle("\u597d\u5b55\u65e5\u8bb0");
        tempBean6.setSorder(50);
        tempBean6.setImgId(R.drawable.tool_diary);
        tempBean6.setUrl("ubaby://webTools/new?type=userDiary");
        tempBean6.setIsNew(0);

        ToolBean tempBean7 = new ToolBean();
        tempBean7.setId(17);
        tempBean7.setTname("\u901a\u7528\u5de5\u5177");
        tempBean7.setTitle("\u4e13\u5bb6\u6765\u4e86");
        tempBean7.setSorder(50);
        tempBean7.setImgId(R.drawable.tool_specialist);
        tempBean7.setUrl("ubaby://expertVideo/new?toolsId=17");
        tempBean7.setIsNew(0);

        ToolBean tempBean71 = new ToolBean();
        tempBean71.setId(19);
        tempBean71.setTname("\u901a\u7528\u5de5\u5177");
        tempBean71.setTitle("\u4e13\u5bb6\u5728\u7ebf");
        tempBean71.setSorder(50);
        tempBean71.setImgId(R.drawable.tool_expert_online);
        tempBean71.setUrl("ubaby://expertPageList/new?toolsId=18");
        tempBean71.setIsNew(0);


        ToolBean tempBean8 = new ToolBean();
        tempBean8.setId(23);
        tempBean8.setTname("\u901a\u7528\u5de5\u5177");
        tempBean8.setTitle("\u95ee\u533b\u751f");
        tempBean8.setSorder(50);
        tempBean8.setImgId(R.drawable.tool_medical);
        tempBean8.setUrl("ubaby://webTools/new?type=hospitalClinic");
        tempBean8.setIsNew(0);

        ToolBean tempBean9 = new ToolBean();
        tempBean9.setId(25);
        tempBean9.setTname("\u901a\u7528\u5de5\u5177");
        tempBean9.setTitle("\u5b9d\u5b9d\u542c");
        tempBean9.setSorder(50);
        tempBean9.setImgId(R.drawable.tool_listen);
        tempBean9.setUrl("ubaby://VoiceBring/v410");
        tempBean9.setIsNew(0);

        beans2.add(tempBean5);
        beans2.add(tempBean4);
        beans2.add(tempBean71);
        beans2.add(tempBean6);
        beans2.add(tempBean7);
        beans2.add(tempBean8);
        beans2.add(tempBean9);

        List<ToolBean> beans1 = new ArrayList<>();
        ToolBean tempBeanD = new ToolBean();
        tempBeanD.id = 2;
        tempBeanD.setTname("\u5b55\u80b2\u5de5\u5177");
        tempBeanD.setTitle("\u6570\u80ce\u52a8");
        tempBeanD.setSorder(60);
        tempBeanD.setImgId(R.drawable.tool_move);
        tempBeanD.setUrl("ubaby://webTools/new?type=babyMove");
        tempBeanD.setIsNew(0);

        ToolBean tempBeanT = new ToolBean();
        tempBeanT.id = 2;
        tempBeanT.setTname("\u5b55\u80b2\u5de5\u5177");
        tempBeanT.setTitle("\u6570\u5bab\u7f29");
        tempBeanT.setSorder(80);
        tempBeanT.setImgId(R.drawable.tool_contraction);
        tempBeanT.setUrl("ubaby://webTools/new?type=contraction");
        tempBeanT.setIsNew(0);

        beans1.add(tempBeanD);
        beans1.add(tempBeanT);

        // With mode "chanhou" the order is beans, beans1, beans2. With any other mode, including
        // "huaiyun" or no stored value, the order is beans1, beans, beans2. beans2 is always last.
        tabs.clear();
        String infoMode = PrefsHelper.getString("ubaby_info_mode");
        if (!"huaiyun".equals(infoMode)) {
            if ("chanhou".equals(infoMode)) {
                tabs.add(beans);
                tabs.add(beans1);
            } else {
                tabs.add(beans1);
                tabs.add(beans);
            }
            tabs.add(beans2);
        } else {
            tabs.add(beans1);
            tabs.add(beans);
            tabs.add(beans2);
        }
		
		renderTabs();
    }

	/**
	 * Rebuilds the container from tabs, adding one inflated grid section per non-empty row. If
	 * tabs is empty, the existing sections are left in place.
	 */
	private void renderTabs() {
		if (tabs.size() > 0) {
            toolContainer.removeAllViews();
            for (int i = 0; i < tabs.size(); i++) {
                final List<ToolBean> row = tabs.get(i);
                // Sorts in place with ToolBean's own ordering. The same list object backs the
                // adapter and the click listener, so the position of a tap maps to the bean that
                // was drawn there.
                Collections.sort(row);
                if (row.size() > 0) {
                    final View v = View.inflate(getContext(), R.layout.treasure_box_gridview, null);
                    // The top divider is hidden only for index 0. If row 0 is empty, the next
                    // section that is shown keeps its divider.
                    if (i == 0) {
                        v.findViewById(R.id.top_divid_ll).setVisibility(View.GONE);
                    }
                    TextView title = (TextView) v.findViewById(R.id.gv_title);
                    LazyGridView gridView = (LazyGridView) v.findViewById(R.id.gridview);
                    title.setText(row.get(0).getTname());
                    gridView.setSelector(android.R.color.transparent);
                    gridView.setAdapter(new ToolAdapter(getContext(), row));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // pos indexes the sorted row captured for this section.
                            ToolBean tb = row.get(pos);
                            // 添加点击统计
                            String url = tb.getUrl();
                            // Three paths: a non-empty URL records a statistic and opens the web
                            // page; tag 1 opens the ask-doctor screen; otherwise sorder 50 opens
                            // the shopping guide, and any other sorder passes an Intent with no
                            // class set.
                            if (!TextUtils.isEmpty(url)) {
                                List<BasicNameValuePair> pairList = new ArrayList<BasicNameValuePair>();
                                pairList.add(new BasicNameValuePair("itemKey", tb.getHcode()));
                                pairList.add(new BasicNameValuePair("itemName", tb.getTitle()));
                                // Fire-and-forget: both callbacks are empty, so a failed
                                // statistics call does not block navigation.
                                ApiClient.getInstance().requestAsync("user@userStatistics", "addUserStatistics", pairList, new NetConfig.JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                    }

                                    @Override
                                    public void onError(JSONObject json, ErrorInfo errorInfo) {

                                    }
                                });
                                // 打开对应的网址
                                Intent intent = new Intent(getContext(), PubWebActivity.class);
                                // With a null argument, appendUserParams() returns either null or
                                // a string starting with "?uid=". For example, uid 12 and token "a
                                // b" give
                                // "?uid=12&token=a+b&platform=android&channel=…&ver=…&babyBirthday=0".
                                String rUrl = appendUserParams(null);
                                intent.putExtra("tag_url", url);
                                // If the tool URL already has a query, every "?" in the user
                                // parameters becomes "&". For example, "?uid=12&token=…" turns
                                // into "&uid=12&token=…", which can be appended after the existing
                                // query.
                                if (url.contains("?")) {
                                    intent.putExtra("extra_url", StringUtils.replaceAll(rUrl, "?", "&"));
                                } else {
                                    intent.putExtra("extra_url", rUrl);
                                }
                                MiscUtils.startNewTask(intent);
                            } else if (1 == tb.getTag()) { // 问医生
                                MiscUtils.logMessage("问医生");
                                Intent dr = new Intent(getContext(), AskAboutDoctorActivity.class);
                                MiscUtils.startNewTask(dr);
                            } else {
                                Intent intent = new Intent();
                                switch (tb.getSorder()) {
                                    case 50: // 小店
                                        intent.setClass(getContext(), ShoppingGuideHomeAct.class);
                                        break;
                                    default:
                                        break;
                                }
                                MiscUtils.startNewTask(intent);
                            }
                        }
                    });
                    // 添加
                    toolContainer.addView(v);
                }
            }
		}
	}

    /**
     * Inflates the tab layout into this view. On API 23 and up it adds top padding equal to the
     * status bar height. It snapshots info mode, nickname and birthday for refresh()'s change
     * checks.
     */
    public TabDiscoveryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.tab_discovery_msg_view, this, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        }

        infoMode = PrefsHelper.getString("ubaby_info_mode");
        nickName = PrefsHelper.getString("user_nick");
        babyBirthday = PrefsHelper.getLong("user_baby_birthday", 0L);
    }

    /**
     * 此时视图早已初始化完毕。
     */
    @Override
    protected void onFinishInflate() {
        // Runs after the child views exist. refreshLayout is captured here so the handler can use
        // it. The spinner moves from 35dp to 60dp while pulled.
        super.onFinishInflate();
        this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(0xFF3CD3DB);
        refreshLayout.setProgressViewOffset(false, MiscUtils.dpToPx(35.0F), MiscUtils.dpToPx(60.0F));
    }

    /**
     * Called lazily from the first refresh() rather than from the constructor. toolContainer must
     * be set before any renderTabs() call.
     */
    private void bindViews() {
        toolContainer = (LinearLayout) this.findViewById(R.id.ll_root);
        cardManager = (TextView) findViewById(R.id.card_manager);
        cardManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Tools_Customize.toKey()});
                // Request code 401 is returned to the hosting activity when the card screen
                // finishes.
                MiscUtils.startActivityForResultSafe(new Intent(getContext(), CardActivity.class), 401);
            }
        });
    }

    /**
     * Expects a JSON object with a "list" array. Each element has "name" (the section title) and a
     * "ulist" of items with title, icon, sorder, url and hcode. isNew is optional and defaults to
     * 0. An empty list posts -100, just as an error does. A missing required key makes the JSON
     * getters throw out of onSuccess before any message is posted.
     */
    private void fetchTools() {
        if (this.offline) {
            Message msg = Message.obtain();
            msg.what = -100;
            handler.sendMessage(msg);
        } else {
            List<BasicNameValuePair> pairList = new ArrayList<BasicNameValuePair>();
            pairList.add(new BasicNameValuePair("qtype", toolsType));
            pairList.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
            ApiClient.getInstance().requestAsync("user@h5", "getUrlByType", pairList, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    JSONArray list = json.getJSONArray("list");
                    Message msg = Message.obtain();
                    List<List<ToolBean>> tabList = new ArrayList<>();
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            String type = (String) list.getJSONObject(i).get("name");
                            JSONArray ulist = list.getJSONObject(i).getJSONArray("ulist");
                            List<ToolBean> tbs = new ArrayList<>();
                            for (int j = 0; j < ulist.length(); j++) {
                                ToolBean tb = new ToolBean();
                                JSONObject itemObj = ulist.getJSONObject(j);
                                tb.setTname(type);
                                tb.setTitle(itemObj.getString("title"));
                                // The icon URL is rebuilt for a 54dp by 54dp square, passing 100
                                // and "png" through to LinkBuilder.
                                tb.setIcon(LinkBuilder.buildPageUrlWithSuffix(itemObj.getString("icon"), MiscUtils.dpToPx(54.0F), MiscUtils.dpToPx(54.0F), 100, "png"));
                                tb.setSorder(itemObj.getInt("sorder"));
                                tb.setUrl(itemObj.getString("url"));
                                tb.setHcode(itemObj.getString("hcode"));
                                tb.setIsNew(itemObj.optInt("isNew"));
                                tbs.add(tb);
                            }
                            tabList.add(tbs);
                        }
                        msg.what = 100;
                        msg.obj = tabList;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = -100;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(JSONObject json, ErrorInfo errorInfo) {
                    // The error message is logged only when present and non-empty. The fallback is
                    // posted either way.
                    if (errorInfo != null && StringUtils.isNotEmpty2(errorInfo.message)) {
                        MiscUtils.logMessage(errorInfo.message);
                    }
                    Message msg = Message.obtain();
                    msg.what = -100;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Appends uid, token, platform, channel, app version and babyBirthday to url, but only when
     * both uid and token are stored. Otherwise url comes back unchanged. If the token cannot be
     * encoded, the raw token is kept. A url containing "?" gets "&uid=", any other non-empty url
     * gets "?uid=", and a null or empty url yields a string starting with "?uid=".
     */
    private String appendUserParams(String url) {
        String uid = PrefsHelper.getString("user_id");
        String token = PrefsHelper.getString("user_access_token");
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            try {
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(url)) {
                sb.append(url);
                if (url.contains("?")) {
                    sb.append("&uid=");
                } else {
                    sb.append("?uid=");
                }
            } else {
                sb.append("?uid=");
            }
            sb.append(uid)
                    .append("&token=")
                    .append(token)
                    .append("&platform=android")
                    .append("&channel=").append(MiscUtils.getMetaDataString(getContext(), "UMENG_CHANNEL"))
                    .append("&ver=").append(MiscUtils.getStringResource(R.string.appver))
                    .append("&babyBirthday=").append(babyBirthday);
            url = sb.toString();
        }

        return url;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The first call binds views, shows the loading dialog and fetches. Later calls refetch only
     * when the stored info mode or nickname differs from the snapshot, and they reread the
     * birthday at the same time. The mode check comes first, so a change to both triggers only one
     * fetch.
     */
    public void refresh() {
        if (!loaded) {
            this.bindViews();
            this.showLoading();
            fetchTools();
            loaded = true;
        } else {
            if (!PrefsHelper.getString("ubaby_info_mode").equals(infoMode)) {
                infoMode = PrefsHelper.getString("ubaby_info_mode");
                babyBirthday = PrefsHelper.getLong("user_baby_birthday", 0L);
                fetchTools();
            } else if (!StringUtils.equalsSafe(nickName, PrefsHelper.getString("user_nick"))) {
                nickName = PrefsHelper.getString("user_nick");
                babyBirthday = PrefsHelper.getLong("user_baby_birthday", 0L);
                fetchTools();
            }
        }
    }

    public void onPause() {
    }


    /**
     * Reads from the same list that renderTabs() sorted and that the click listener indexes, so
     * display order and click order match.
     */
    public class ToolAdapter extends BaseAdapter {
        private List<ToolBean> tools;

        public ToolAdapter(Context context, List<ToolBean> tools) {
            this.tools = tools;
        }

        @Override
        public int getCount() {
            return this.tools.size();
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
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view. Otherwise the cached
            // holder is reused.
            if (convertView == null) {
                convertView = MiscUtils.inflateView(R.layout.treature_box_item);
                holder = new ViewHolder();
                holder.icon = (RecyclingImageView) convertView.findViewById(R.id.iv_img);
                holder.title = (TextView) convertView.findViewById(R.id.tv_text);
                holder.newBadge = (ImageView) convertView.findViewById(R.id.iv_toolnew);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Local tools have no icon URL and use their drawable as the background. Server tools
            // load through Glide, with the default home image as both placeholder and error image.
            if (tools.get(position).getIcon() == null) {
                holder.icon.setBackgroundResource(tools.get(position).getImgId());
            } else {
                GlideImageLoader.load(ApplicationManager.getContext(), holder.icon, tools.get(position).getIcon(), ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .placeholder(R.drawable.home_default_image)
                        .error(R.drawable.home_default_image)
                        .build(), null);
            }
            holder.title.setText(tools.get(position).getTitle());
            // The badge is set visible only when isNew equals 1.
            if (tools.get(position).getIsNew() == 1) {
                holder.newBadge.setVisibility(VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Sets loading so that the handler knows to close the dialog. If the dialog is already
     * showing, a string resource is logged instead of opening it again.
     */
    public void showLoading() {
        loading = true;
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        } else {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
        }
    }

    /**
     * Clears the flag before cancelling, so a later handler message does not try to hide the
     * dialog again.
     */
    public void hideLoading() {
        loading = false;
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    /**
     * Created on first use with a fixed message, then reused by showLoading() and hideLoading().
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return loadingDialog;
    }
}
