/*
 * Shows either a grouped grid of tool entries or one grid of wiki search hits, depending on the
 * keyword passed in the fragment arguments. With an empty keyword, fetchToolGroups asks the server
 * for grouped tools, or skips the request when localOnly is set. Its result or fallback goes
 * through the handler as message 100 (server groups) or -100 (build the hard-coded groups). With a
 * keyword, searchWiki fills toolGroups with a single group directly in its success callback. Every
 * successful path ends in renderToolGroups, which rebuilds rootLayout from the shared toolGroups
 * list. A tap on a cell records a statistics call and then opens the tool's URL with user query
 * parameters, or starts a native screen when the URL is empty.
 */
package com.obnolio.ubaby.activity.knowledge.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.view.selfview.LazyGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.SearchResultFloatView;
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideHomeAct;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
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
 * 说明:babytool工具
 */

public class SearchToolsFragment extends Fragment {

    /**
     * Sent as the "qtype" request parameter when fetching the server tool list.
     */
    private final String toolType = "ubabyTools";

    private LinearLayout rootLayout;
    private StatusView statusView;
    private SearchResultFloatView searchFloatView;
    /**
     * Outer list order is the on-screen section order and each inner list becomes one grid. The
     * list is refilled by buildToolGroups and searchWiki, and replaced wholesale by the handler on
     * message 100.
     */
    private List<List<ToolBean>> toolGroups = new ArrayList<>();

    /** 只抓取本地数据.不抓取服务端数据 */
    private boolean localOnly = false;
    /**
     * Stays null when the fragment has no arguments. loadContent only treats the exact empty
     * string as "no search", so a null keyword takes the search path.
     */
    private String searchKeyword;
    /**
     * Read once when the instance is created, with 0 when unset, and appended as a raw number by
     * appendUserParams.
     */
    private long babyBirthday = PrefsHelper.getLong("user_baby_birthday", 0L);


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Messages posted from the network callback are therefore handled
     * there before any views are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Empties the old list, then swaps in the freshly parsed list carried in msg.obj.
                toolGroups.clear();
                toolGroups = (List<List<ToolBean>>) msg.obj;
                renderToolGroups();
            } else if (msg.what == -100) {
                // Covers both the local-only mode and an empty or failed server response by
                // building the fixed groups.
                buildToolGroups();
            }
        }
    };

    /**
     * Packs the position and keyword into the arguments bundle; onCreate reads the keyword back
     * under the same "contentstring" key.
     */
    public static SearchToolsFragment newInstance(int position, String content) {
        SearchToolsFragment tabFragment = new SearchToolsFragment();
        Bundle args = new Bundle();
        args.putInt("positionstring", position);
        args.putString("contentstring", content);
        tabFragment.setArguments(args);
        return tabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKeyword = bundle.getString("contentstring");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.searchtoolsdatafragment, container, false);

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        statusView = (StatusView) view.findViewById(R.id.status_view);
        searchFloatView = (SearchResultFloatView) view.findViewById(R.id.searchBottomView);
        statusView.setEmptyViewMsg("没有找到相关内容，换个关键词重新搜索吧");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs here rather than in onCreate because both load paths need statusView and
        // rootLayout, which are only bound in onCreateView.
        loadContent();
    }

    private void loadContent() {
        // Example: newInstance(0, "") loads the tool list, while newInstance(0, "fever") shows the
        // loading state and searches the wiki.
        if ("".equals(searchKeyword)) {
            fetchToolGroups();
        } else {
            // The loading state is hidden again in both searchWiki callbacks.
            statusView.showState(1);
            searchWiki(searchKeyword);
        }
    }

    /**
     * Builds three fixed groups whose entries carry drawable ids rather than icon URLs. Their
     * section order depends on the stored mode, and they are rendered immediately.
     */
    public void buildToolGroups() {
        List<ToolBean> infantTools = new ArrayList<>();
        ToolBean yzjzTool = new ToolBean();
        yzjzTool.id = 4;
        yzjzTool.setTname("育儿工具");
        yzjzTool.setTitle("宝宝疫苗");
        yzjzTool.setSorder(60);
        yzjzTool.setImgId(com.obnolio.ubaby.R.drawable.tool_vaccine);
        yzjzTool.setUrl("ubaby://webTools/new?type=babyVaccine");
        yzjzTool.setIsNew(0);
        ToolBean fyTool = new ToolBean();
        fyTool.id = 5;
        fyTool.setTname("育儿工具");
        fyTool.setTitle("宝宝发育");
        fyTool.setSorder(60);
        fyTool.setImgId(com.obnolio.ubaby.R.drawable.tool_growth);
        fyTool.setUrl("ubaby://webTools/new?type=babyGrowth");
        fyTool.setIsNew(0);
        ToolBean ywTool = new ToolBean();
        ywTool.id = 6;
        ywTool.setTname("育儿工具");
        ywTool.setTitle("宝宝喂养");
        ywTool.setSorder(50);
        ywTool.setImgId(com.obnolio.ubaby.R.drawable.tool_feed);
        ywTool.setUrl("ubaby://webTools/new?type=babyFeed");
        ywTool.setIsNew(0);
        // Insertion order is not the display order, because renderToolGroups sorts each group with
        // Collections.sort before showing it.
        infantTools.add(fyTool);
        infantTools.add(ywTool);
        infantTools.add(yzjzTool);

        List<ToolBean> commTools = new ArrayList<>();
        ToolBean knowledgeTool = new ToolBean();
        knowledgeTool.id = 1;
        knowledgeTool.setTname("通用工具");
        knowledgeTool.setTitle("知识库");
        knowledgeTool.setSorder(50);
        knowledgeTool.setImgId(com.obnolio.ubaby.R.drawable.tool_knowledge);
        knowledgeTool.setUrl("ubaby://webTools/new?type=knowledge");
        knowledgeTool.setIsNew(0);
        ToolBean tixing = new ToolBean();
        tixing.id = 3;
        tixing.setTname("通用工具");
        tixing.setTitle("定制提醒");
        tixing.setSorder(50);
        tixing.setImgId(com.obnolio.ubaby.R.drawable.tool_remind);
        tixing.setUrl("ubaby://webTools/new?type=remind");
        tixing.setIsNew(0);
        ToolBean hyTool = new ToolBean();
        hyTool.id = 7;
        hyTool.setTname("通用工具");
        hyTool.setTitle("好孕日记");
        hyTool.setSorder(50);
        hyTool.setImgId(com.obnolio.ubaby.R.drawable.tool_diary);
        hyTool.setUrl("ubaby://webTools/new?type=userDiary");
        hyTool.setIsNew(0);
        ToolBean csdpTool = new ToolBean();
        csdpTool.id = 16;
        csdpTool.setTname("通用工具");
        csdpTool.setTitle("囤货小助手");
        csdpTool.setSorder(50);
        csdpTool.setImgId(com.obnolio.ubaby.R.drawable.tool_store);
        csdpTool.setUrl("ubaby://buyEntrance/new?toolsId=16");
        csdpTool.setIsNew(0);
        commTools.add(csdpTool);
        commTools.add(tixing);
        commTools.add(knowledgeTool);
        commTools.add(hyTool);
        // 添加专家工具
        ToolBean specBean = new ToolBean();
        specBean.setId(17);
        specBean.setTname("通用工具");
        specBean.setTitle("专家来了");
        specBean.setSorder(50);
        specBean.setImgId(com.obnolio.ubaby.R.drawable.tool_specialist);
        specBean.setUrl("ubaby://expertVideo/new?toolsId=17");
        specBean.setIsNew(0);
        commTools.add(specBean);


        List<ToolBean> yunQiTools = new ArrayList<>();
        ToolBean sbdTool = new ToolBean();
        sbdTool.id = 2;
        sbdTool.setTname("孕育工具");
        sbdTool.setTitle("数胎动");
        sbdTool.setSorder(60);
        sbdTool.setImgId(com.obnolio.ubaby.R.drawable.tool_move);
        sbdTool.setUrl("ubaby://webTools/new?type=babyMove");
        sbdTool.setIsNew(0);
        yunQiTools.add(sbdTool);

        // Cleared first so a fallback after earlier content does not stack duplicate sections.
        toolGroups.clear();
        // "chanhou" puts the infant group first. "huaiyun" and every other value, including an
        // unset one, put the single-tool group first. The common group is always last.
        String ubaby_mode = PrefsHelper.getString("ubaby_info_mode");
        if ("huaiyun".equals(ubaby_mode)) {
            toolGroups.add(yunQiTools);
            toolGroups.add(infantTools);
            toolGroups.add(commTools);
        } else if ("chanhou".equals(ubaby_mode)) {
            toolGroups.add(infantTools);
            toolGroups.add(yunQiTools);
            toolGroups.add(commTools);
        } else {
            toolGroups.add(yunQiTools);
            toolGroups.add(infantTools);
            toolGroups.add(commTools);
        }
        // Called directly, so callers must already be on the thread that owns the views; the
        // handler path satisfies this.
        renderToolGroups();
    }


    /**
     * 获取当前工具列表
     */
    private void fetchToolGroups() {
        // In local-only mode no request is made, and the -100 message goes through the handler
        // just like a server fallback.
        if (localOnly) {
            Message msg = Message.obtain();
            msg.what = -100;
            handler.sendMessage(msg);
        } else {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("qtype", toolType));
            String baby_mode = PostUtil.getUbabyMode();
            params.add(new BasicNameValuePair("module", baby_mode));
            // The parsed list is not rendered inside the callback but sent to the handler, so the
            // view work happens on the handler's looper.
            ApiClient.getInstance().requestAsync("user@h5", "getUrlByType", params, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                        InstantiationException, IllegalAccessException, InvocationTargetException {
                    // Expected shape:
                    // {"list":[{"name":..,"ulist":[{"title","icon","sorder","url","hcode","isNew"}]}]}.
                    // All of these keys are read with the throwing getters, so a missing key
                    // raises JSONException.
                    JSONArray groups = result.getJSONArray("list");
                    Message msg = Message.obtain();
                    List<List<ToolBean>> dataList = new ArrayList<>();
                    // An empty "list" array falls back to the hard-coded groups instead of showing
                    // an empty screen.
                    if (groups.length() > 0) {
                        for (int i = 0; i < groups.length(); i++) {
                            // The group name is copied onto every item because renderToolGroups
                            // reads the section title from the first item of each group.
                            String tname = (String) groups.getJSONObject(i).get("name");
                            JSONArray infoList = groups.getJSONObject(i).getJSONArray("ulist");
                            List<ToolBean> itemList = new ArrayList<>();
                            for (int j = 0; j < infoList.length(); j++) {
                                ToolBean info = new ToolBean();
                                JSONObject item = infoList.getJSONObject(j);
                                info.setTname(tname);
                                info.setTitle(item.getString("title"));
                                // The icon URL is rebuilt to request a 54dp-square image in pixels
                                // for this screen's density, in png form.
                                int iconSize = MiscUtils.dpToPx(54.0F);
                                String iconUrl = LinkBuilder.buildPageUrlWithSuffix(item.getString("icon"), iconSize, iconSize, 100, "png");
                                info.setIcon(iconUrl);
                                info.setSorder(item.getInt("sorder"));
                                info.setUrl(item.getString("url"));
                                info.setHcode(item.getString("hcode"));
                                info.setIsNew(item.getInt("isNew"));
                                itemList.add(info);
                            }
                            dataList.add(itemList);
                        }
                        msg.what = 100;
                        msg.obj = dataList;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = -100;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(JSONObject errMsg, ErrorInfo errType) {
                    // A null errMsg only logs the generic network error string. In every error
                    // case the screen still falls back to the local groups.
                    if (errMsg == null) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                    Message msg = Message.obtain();
                    msg.what = -100;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Type "5" is sent with the keyword. Hits become one group with no tname, so renderToolGroups
     * hides that section's title.
     */
    private void searchWiki(String key) {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("content", key));
        params.add(new BasicNameValuePair("type", "5"));
        ApiClient.getInstance().requestAsync("search@search", "wiki", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                    InstantiationException, IllegalAccessException, InvocationTargetException {
                // Unlike the tool list, "isNew" and a group name are not read here, and only
                // "list" and "askDoctorUrl" are taken from the response.
                JSONArray groups = result.getJSONArray("list");
                List<ToolBean> dataList = new ArrayList<>();
                int length = groups.length();
                for (int i = 0; i < length; i++) {
                    ToolBean info = new ToolBean();
                    JSONObject item = groups.getJSONObject(i);
                    info.setTitle(item.getString("title"));
                    int iconSize = MiscUtils.dpToPx(54.0F);
                    String iconUrl = LinkBuilder.buildPageUrlWithSuffix(item.getString("icon"), iconSize, iconSize, 100, "png");
                    info.setIcon(iconUrl);
                    info.setSorder(item.getInt("sorder"));
                    info.setUrl(item.getString("url"));
                    info.setHcode(item.getString("hcode"));
                    dataList.add(info);
                }
                // Updates views directly inside the callback, without the handler used by
                // fetchToolGroups.
                statusView.hide();
                // Replaces any previous content with exactly one group holding the hits.
                toolGroups.clear();
                toolGroups.add(dataList);
                // The float view is shown and given its link only the first time, so later
                // searches keep the first askDoctorUrl.
                if (searchFloatView.getVisibility() == View.GONE) {
                    searchFloatView.setVisibility(View.VISIBLE);
                    searchFloatView.setAskLinkUrl(result.getString("askDoctorUrl"));
                }
                renderToolGroups();
            }

            @Override
            public void onError(JSONObject errMsg, ErrorInfo errType) {
                // On failure only the loading state is hidden; toolGroups and the current layout
                // stay as they were.
                statusView.hide();
                if (errType != null && StringUtils.isNotEmpty2((CharSequence) errType.message)) {
                    MiscUtils.logObjectDetail(errType.message);
                }
            }
        });
    }

    /**
     * Rebuilds one grid section per group. With an empty outer list the old views are left in
     * place and only the status view changes. An empty inner group also triggers the status view,
     * but the loop still renders the remaining groups.
     */
    private void renderToolGroups() {
        if (toolGroups.size() > 0) {
            rootLayout.removeAllViews();
            for (int i = 0; i < toolGroups.size(); i++) {
                final List<ToolBean> group = toolGroups.get(i);
                // Sorts the shared list in place, so the adapter and the click listener both index
                // the same sorted order.
                Collections.sort(group);
                if (group.size() > 0) {
                    View convertView = View.inflate(getContext(), R.layout.treasure_box_gridview, null);

                    // Only the first section drops its top divider, so there is no line above the
                    // first grid.
                    if (i == 0) {
                        convertView.findViewById(R.id.top_divid_ll).setVisibility(View.GONE);
                    }
                    TextView groupTitle = (TextView) convertView.findViewById(R.id.gv_title);
                    LazyGridView gridView = (LazyGridView) convertView.findViewById(R.id.gridview);
                    // Safe because the size check above guarantees at least one item. A null or
                    // empty tname hides the title row, which happens for search hits.
                    String tname = group.get(0).getTname();
                    if (TextUtils.isEmpty(tname)) {
                        convertView.findViewById(R.id.title).setVisibility(View.GONE);
                    } else {
                        convertView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        groupTitle.setText(tname);
                    }
                    gridView.setSelector(android.R.color.transparent);
                    ToolGridAdapter adapter = new ToolGridAdapter(getContext(), group);
                    gridView.setAdapter(adapter);
                    // Captures the same group list given to the adapter, so position maps straight
                    // to the tapped item.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ToolBean info = group.get(position);
                            // Despite its name, this local holds the tool URL, not the sort order.
                            String sorder = info.getUrl();
                            if (!TextUtils.isEmpty(sorder)) {
                                // Fire-and-forget statistics call keyed by hcode and title. Both
                                // callbacks are empty, so its result never blocks navigation.
                                List<BasicNameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("itemKey", info.getHcode()));
                                params.add(new BasicNameValuePair("itemName", info.getTitle()));
                                ApiClient.getInstance().requestAsync("user@userStatistics", "addUserStatistics", params, new NetConfig.JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject json)
                                            throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                                            InstantiationException, IllegalAccessException, InvocationTargetException {

                                    }

                                    @Override
                                    public void onError(JSONObject errMsg, ErrorInfo errType) {
                                    }
                                });

                                Intent it = new Intent(getContext(), PubWebActivity.class);
                                String url = appendUserParams(null);
                                it.putExtra("tag_url", sorder);
                                if (sorder.contains("?")) {
                                    it.putExtra("extra_url", StringUtils.replaceAll(url, "?", "&"));
                                } else {
                                    it.putExtra("extra_url", url);
                                }
                                MiscUtils.startNewTask(it);
                            } else {
                                // With no URL, only a sort order of 50 sets a target activity (the
                                // shopping guide home). Any other value starts an Intent with no
                                // component set.
                                Intent intent = new Intent();
                                if (info.getSorder() == 50) {
                                    intent.setClass(getContext(), ShoppingGuideHomeAct.class);
                                }
                                MiscUtils.startNewTask(intent);
                            }
                        }
                    });
                    rootLayout.addView(convertView);
                } else {
                    statusView.showState(2);
                }
            }
        } else {
            statusView.showState(2);
        }

    }


    /**
     * Binds one group to a grid. It keeps a reference to the caller's list rather than a copy, and
     * the context argument is not stored.
     */
    public class ToolGridAdapter extends BaseAdapter {

        private List<ToolBean> tools = new ArrayList<>();

        public ToolGridAdapter(Context context, List<ToolBean> tools) {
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

        /**
         * Uses the view-holder pattern: a new cell is inflated and tagged once, and recycled cells
         * reuse the tagged holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ToolViewHolder holder = null;
            if (null == convertView) {
                convertView = MiscUtils.inflateView(R.layout.treature_box_item);
                holder = new ToolViewHolder();
                holder.icon = (RecyclingImageView) convertView.findViewById(R.id.iv_img);
                holder.title = (TextView) convertView.findViewById(R.id.tv_text);
                holder.newBadge = (ImageView) convertView.findViewById(R.id.iv_toolnew);
                convertView.setTag(holder);
            } else {
                holder = (ToolViewHolder) convertView.getTag();
            }
            // Entries from buildToolGroups never call setIcon, so they use their drawable id as a
            // background. Server and search entries are loaded from their URL with the default
            // image as placeholder and on error.
            if (tools.get(position).getIcon() == null) {
                holder.icon.setBackgroundResource(tools.get(position).getImgId());
            } else {
                ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .placeholder(Integer.valueOf(R.drawable.home_default_image))
                        .error(Integer.valueOf(R.drawable.home_default_image))
                        .build();
                GlideImageLoader.load(ApplicationManager.getContext(), holder.icon,tools.get(position).getIcon() , options,null);
            }
            holder.title.setText(tools.get(position).getTitle());
            if (tools.get(position).getIsNew() == 1)
                holder.newBadge.setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Cached in each cell's tag by getView so recycled cells skip findViewById.
     */
    private class ToolViewHolder {
        RecyclingImageView icon;
        TextView title;
        ImageView newBadge;
    }

    /**
     * 添加用户参数
     */
    private String appendUserParams(String url) {
        // Builds a query string from the stored uid, URL-encoded token, platform, channel
        // meta-data, app version and birthday. If either uid or token is empty, the input url is
        // returned unchanged.
        String uid = PrefsHelper.getString("user_id");
        String token = PrefsHelper.getString("user_access_token");
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {

            try {
                // Only the token is URL-encoded. The uid and the other values are appended as they
                // are.
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException unen) {

            }
            StringBuilder sb = new StringBuilder();
            // An empty or null url yields a bare query starting with "?uid=". Otherwise the
            // separator is "&" when the url already has a query and "?" when it does not. Example:
            // "a?b=1" becomes "a?b=1&uid=…".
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

            sb.append(uid);
            sb.append("&token=");
            sb.append(token);
            sb.append("&platform=android");
            sb.append("&channel=");
            // The channel comes from the application's manifest meta-data under this key.
            sb.append(MiscUtils.getMetaDataString(getContext(), "UMENG_CHANNEL"));
            sb.append("&ver=");
            sb.append(MiscUtils.getStringResource(R.string.appver));
            sb.append("&babyBirthday=");
            sb.append(babyBirthday);
            url = sb.toString();
        }
        return url;
    }
}
