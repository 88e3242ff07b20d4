/*
 * Shows a grid of tools grouped into titled sections, or a single untitled grid of search results,
 * depending on the content argument. With empty content it asks the server for tool groups and
 * hands the parsed groups or a fallback signal to a Handler, which either renders them or builds a
 * built-in tool list. With other content it runs a search and renders the matches directly from
 * the network callback. Every path writes the shared tooleanList and then calls initValues, which
 * rebuilds ll_root from it. A tap on a tool reports a statistic and opens a web page whose URL
 * gets user parameters from joinUrl.
 */
package com.obnolio.ubaby.activity.knowledge.viewprovider;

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

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.view.selfview.LazyGridView;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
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
 * Must be created with arguments from getFragment so that content is set before onViewCreated
 * calls loadData.
 */
public class ToolsDataSearchFragment extends Fragment {

    private LinearLayout ll_root;
    /**
     * Outer list holds the groups and each inner list holds the tools of one group; initValues
     * turns each group into one grid section.
     */
    private List<List<ToolBean>> tooleanList = new ArrayList<>();
    /**
     * Query type sent to getUrlByType when the tool groups are fetched from the server.
     */
    private final String qtype = "ubabyTools";
    /**
     * Argument keys written by getFragment; onCreate reads back only the content entry.
     */
    public static final String POSITION_STR = "positionstring";
    public static final String CONTENT_STR = "contentstring";
    //从缓存中取出的，无需联网。
    private boolean isLocal = false;
    private String content;
    private StatusView statusView;
    /**
     * Read once when the instance is constructed, with 0 when the setting is absent, and appended
     * to every tool URL by joinUrl.
     */
    private long babyBirthday = Settings.getLong("user_baby_birthday", 0);
    private SearchResultFloatView mSearchResultFloatView;

    public ToolsDataSearchFragment() {
    }

    public static ToolsDataSearchFragment getFragment(int position, String content) {
         ToolsDataSearchFragment fragment = new ToolsDataSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_STR, position);
        bundle.putString(CONTENT_STR,content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments content stays null, and loadData then takes the search branch because
        // only an exact empty string selects the tool listing.
        Bundle  bundle = getArguments();
        if(bundle != null) {
            this.content = bundle.getString(CONTENT_STR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v  =  inflater.inflate(R.layout.searchtoolsdatafragment,container,false);
        ll_root = (LinearLayout) v.findViewById(R.id.ll_root);
        statusView = (StatusView)v.findViewById(R.id.status_view);
        mSearchResultFloatView = (SearchResultFloatView)v.findViewById(R.id.searchBottomView);
        // This message is shown when initValues puts the status view into state 2.
        statusView.setEmptyViewMsg("没有找到相关内容，换个关键词重新搜索吧");
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loading starts here, not in onCreate, because every result path writes into ll_root or
        // statusView, which exist only after onCreateView.
        loadData();
    }

    private void loadData(){
        // Only an exact empty string lists the tools; any other value, null included, is sent to
        // the server as a search term.
        if("".equals(content)){
            loadToolsData();
        }else{
            // State 1 stays up while the search runs; both search callbacks hide it again.
            statusView.showState(1);
            loadSearchData(content);
        }
    }


    /**
     * 加载本地数据
     */
    public void initNativeValues() {

        List<ToolBean> beanList1 = new ArrayList<>();
        ToolBean tb4 = new ToolBean();
        tb4.setId(4);
        tb4.setTname("育儿工具");
        tb4.setTitle("宝宝疫苗");
        // sorder takes part in the Collections.sort call in initValues. On a tap, a sorder of 50
        // together with an empty url would open the shopping guide.
        tb4.setSorder(60);
        tb4.setImgId(R.drawable.tool_vaccine);
        tb4.setUrl("ubaby://webTools/new?type=babyVaccine");
        tb4.setIsNew(0);

        ToolBean tb6 = new ToolBean();
        tb6.setId(5);
        tb6.setTname("育儿工具");
        tb6.setTitle("宝宝发育");
        tb6.setSorder(60);
        tb6.setImgId(R.drawable.tool_growth);
        tb6.setUrl("ubaby://webTools/new?type=babyGrowth");
        tb6.setIsNew(0);

        ToolBean tb5 = new ToolBean();
        tb5.setId(6);
        tb5.setTname("育儿工具");
        tb5.setTitle("宝宝喂养");
        tb5.setSorder(50);
        tb5.setImgId(R.drawable.tool_feed);
        tb5.setUrl("ubaby://webTools/new?type=babyFeed");
        tb5.setIsNew(0);

        // Insertion order here is not the order shown, because initValues sorts each group in
        // place.
        beanList1.add(tb6);
        beanList1.add(tb5);
        beanList1.add(tb4);

        List<ToolBean> beanList2 = new ArrayList<>();
        ToolBean tb1 = new ToolBean();
        tb1.setId(1);
        tb1.setTname("通用工具");
        tb1.setTitle("知识库");
        tb1.setSorder(50);
        tb1.setImgId(R.drawable.tool_knowledge);
        tb1.setUrl("ubaby://webTools/new?type=knowledge");
        tb1.setIsNew(0);

        ToolBean tb3 = new ToolBean();
        tb3.setId(3);
        tb3.setTname("通用工具");
        tb3.setTitle("定制提醒");
        tb3.setSorder(50);
        tb3.setImgId(R.drawable.tool_remind);
        tb3.setUrl("ubaby://webTools/new?type=remind");
        tb3.setIsNew(0);

        ToolBean tb7 = new ToolBean();
        tb7.setId(7);
        tb7.setTname("通用工具");
        tb7.setTitle("好孕日记");
        tb7.setSorder(50);
        tb7.setImgId(R.drawable.tool_diary);
        tb7.setUrl("ubaby://webTools/new?type=userDiary");
        tb7.setIsNew(0);

        ToolBean tb10 = new ToolBean();
        // The id here is 16, not 10, and it matches the toolsId in this tool's URL.
        tb10.setId(16);
        tb10.setTname("通用工具");
        tb10.setTitle("囤货小助手");
        tb10.setSorder(50);
        tb10.setImgId(R.drawable.tool_store);
        tb10.setUrl("ubaby://buyEntrance/new?toolsId=16");
        tb10.setIsNew(0);

        beanList2.add(tb10);
        beanList2.add(tb3);
        beanList2.add(tb1);
        beanList2.add(tb7);

        //专家来了
        ToolBean tb11 = new ToolBean();
        tb11.setId(17);
        tb11.setTname("通用工具");
        tb11.setTitle("专家来了");
        tb11.setSorder(50);
        tb11.setImgId(R.drawable.tool_specialist);
        tb11.setUrl("ubaby://expertVideo/new?toolsId=17");
        tb11.setIsNew(0);
        beanList2.add(tb11);

        List<ToolBean> beanList3 = new ArrayList<>();
        ToolBean tb2 = new ToolBean();
        tb2.setId(2);
        tb2.setTname("孕育工具");
        tb2.setTitle("数胎动");
        tb2.setSorder(60);
        tb2.setImgId(R.drawable.tool_move);
        tb2.setUrl("ubaby://webTools/new?type=babyMove");
        tb2.setIsNew(0);

        beanList3.add(tb2);

        // Cleared first so a second call replaces the groups instead of adding to them. Module
        // "chanhou" puts beanList1 first. Module "huaiyun" and any other value, null included,
        // give the order beanList3, beanList1, beanList2.
        tooleanList.clear();
        String module = Settings.get("ubaby_info_mode");
        if ("huaiyun".equals(module)) {
            tooleanList.add(beanList3);
            tooleanList.add(beanList1);
            tooleanList.add(beanList2);
        } else if ("chanhou".equals(module)) {
            tooleanList.add(beanList1);
            tooleanList.add(beanList3);
            tooleanList.add(beanList2);
        } else {
            tooleanList.add(beanList3);
            tooleanList.add(beanList1);
            tooleanList.add(beanList2);
        }
        initValues();
    }

    private void loadToolsData(){
        if(isLocal){
            // The message carries no object; what = -100 alone makes the handler build the
            // built-in list.
            Message msg = Message.obtain();;
            msg.what = -100;
            handler.sendMessage(msg);
        }else{
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("qtype", qtype));
            // Passes the user's current status so the server can pick which tool groups to return.
            pairs.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
            PeriodAPI.getInstance().apiAsync("user@h5", "getUrlByType", pairs, new BasicNetWork.JsonCallBack() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    // getJSONArray throws JSONException when "list" is missing, so no message is
                    // sent and the view is left as it is.
                    JSONArray jsonArray = json.getJSONArray("list");
                    Message msg = Message.obtain();
                    List<List<ToolBean>> toollist = new ArrayList<>();
                    // Each entry of list becomes one group. Every tool in it gets the entry's name
                    // as tname, which initValues shows as the section title.
                    if(jsonArray.length()>0){
                        for(int i=0;i<jsonArray.length();i++){
                            String tname = (String)jsonArray.getJSONObject(i).get("name");
                            JSONArray ulist = jsonArray.getJSONObject(i).getJSONArray("ulist");
                            List<ToolBean> beanList= new ArrayList<>();
                            for(int j=0;j<ulist.length();j++){
                                ToolBean toolbean = new ToolBean();
                                JSONObject ulistObject = ulist.getJSONObject(j);
                                toolbean.setTname(tname);
                                toolbean.setTitle(ulistObject.getString("title"));
                                // Asks for a thumbnail URL sized to 54dp on each side in png, so
                                // the downloaded image fits the grid cell.
                                String icon = PICOSSUtils.getThumbUrl(ulistObject.getString("icon"), Misc.dip2px(54), Misc.dip2px(54), 100, "png");
                                toolbean.setIcon(icon);
                                toolbean.setSorder(ulistObject.getInt("sorder"));
                                toolbean.setUrl(ulistObject.getString("url"));
                                toolbean.setHcode(ulistObject.getString("hcode"));
                                // getString and getInt throw when a key is missing, so one
                                // malformed tool stops the parse for the whole response.
                                toolbean.setIsNew(ulistObject.getInt("isNew"));
                                beanList.add(toolbean);
                            }
                            toollist.add(beanList);
                        }
                        msg.what=100;
                        msg.obj =toollist;
                        // Rendering goes through the handler, which runs handleMessage on the
                        // looper of the thread that created the fragment, and not in this
                        // callback.
                        handler.sendMessage(msg);
                    }else {
                        // An empty list from the server also ends in the built-in tools, by the
                        // same message as a failed request.
                        msg.what=-100;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {
                    // A null json means no usable response arrived, so a network error is shown.
                    // Both cases then fall back to the built-in tools.
                    if (json == null) {
                        Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
                    }

                    Message msg = Message.obtain();
                    msg.what=-100;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    private void loadSearchData(String SearchContent){
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("content", SearchContent));
        // Passes type 5 to the wiki search so that tool entries are returned.
        pairs.add(new BasicNameValuePair("type", "5"));
        PeriodAPI.getInstance().apiAsync("search@search", "wiki", pairs, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject jsonArray) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray toolArray = jsonArray.getJSONArray("list");
                ArrayList<ToolBean> toolList = new ArrayList<>();
                int toollength = toolArray.length();
                for (int j = 0; j < toollength; j++) {
                    ToolBean toolbean = new ToolBean();
                    JSONObject ulistObject = toolArray.getJSONObject(j);
                    toolbean.setTitle(ulistObject.getString("title"));
                    String icon = PICOSSUtils.getThumbUrl(ulistObject.getString("icon"), Misc.dip2px(54), Misc.dip2px(54), 100, "png");
                    toolbean.setIcon(icon);
                    toolbean.setSorder(ulistObject.getInt("sorder"));
                    toolbean.setUrl(ulistObject.getString("url"));
                    toolbean.setHcode(ulistObject.getString("hcode"));
                    toolList.add(toolbean);
                }
                // The response can arrive after the view is destroyed; parsing has already
                // happened, but no view is touched once getView() returns null.
                if (getView() == null) {
                    return;
                }
                statusView.hide();
                // Search results replace any earlier groups. They carry no tname, so the group
                // title row is hidden.
                tooleanList.clear();
                tooleanList.add(toolList);
                // The ask link is set only when the float view goes from GONE to visible, so later
                // searches keep the first askDoctorUrl.
                if(mSearchResultFloatView.getVisibility()==View.GONE){
                    mSearchResultFloatView.setVisibility(View.VISIBLE);
                    mSearchResultFloatView.setAskLinkUrl(jsonArray.getString("askDoctorUrl"));
                }
                // With zero matches the single group is empty, and initValues switches the status
                // view to state 2 with the empty message.
                initValues();
            }

            @Override
            public void onError(JSONObject jsonObject, ApiModel err) {
                if (getView() == null) {
                    return;
                }
                statusView.hide();
                // The error is shown only when err has a non-empty description; the grid keeps
                // whatever it showed before.
                if(err!=null&&StringsUtils.isNotEmpty(err.errdesc)){
                    Misc.alertCenter(err.errdesc);
                }
            }
        });
    }

    /**
     * Rebuilds every section from tooleanList. Callers must set tooleanList first, and
     * onCreateView must have run so that ll_root and statusView exist.
     */
    private void initValues() {
        // With no groups at all, ll_root is not cleared and only the empty state is shown.
        if(tooleanList.size()>0) {
            ll_root.removeAllViews();
            for (int i = 0; i < tooleanList.size(); i++) {
                final List<ToolBean> tbeanList = tooleanList.get(i);
                // Sorting in place also reorders the list held by the click listener below, so
                // adapter positions and list indexes stay in step.
                Collections.sort(tbeanList);
                if(tbeanList.size()>0) {
                    View view = View.inflate(getContext(), R.layout.treasure_box_gridview, null);
                    // The first section hides its top divider, so no divider is drawn above the
                    // first grid.
                    if (i == 0) {
                        view.findViewById(R.id.top_divid_ll).setVisibility(View.GONE);
                    }
                    TextView gv_title = (TextView) view.findViewById(R.id.gv_title);
                    LazyGridView lazyGridView = (LazyGridView) view.findViewById(R.id.gridview);
                    // The title comes from the first tool's tname; search results leave it unset,
                    // so the title row is hidden for them.
                    String title = tbeanList.get(0).getTname();
                    if (TextUtils.isEmpty(title)) {
                        view.findViewById(R.id.title).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        gv_title.setText(title);
                    }
                    lazyGridView.setSelector(android.R.color.transparent);
                    lazyGridView.setAdapter(new MyGridViewAdapter(getContext(), tbeanList));
                    lazyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes the same sorted list that the adapter shows, so no
                            // getItem lookup is needed.
                            ToolBean toolBean = tbeanList.get(position);
                            String url = toolBean.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                ArrayList<BasicNameValuePair> param = new ArrayList<>();
                                param.add(new BasicNameValuePair("itemKey", toolBean.getHcode()));
                                param.add(new BasicNameValuePair("itemName", toolBean.getTitle()));
                                // The statistics call runs in the background and its callbacks are
                                // empty, so a failure has no effect on opening the tool.
                                PeriodAPI.getInstance().apiAsync("user@userStatistics", "addUserStatistics", param, new BasicNetWork.JsonCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

                                    }

                                    @Override
                                    public void onError(JSONObject json, ApiModel err) {

                                    }
                                });
                                //普通跳转
                                Intent intent = new Intent(getContext(), PubWebActivity.class);
                                // joinUrl(null) gives a string starting with "?uid=", or null when
                                // the user id or token is missing.
                                String extra_url = joinUrl(null);
                                intent.putExtra("tag_url", url);
                                if (url.contains("?")) {
                                    String newextra_url = StringsUtils.replace(extra_url, "?", "&");//刚才拼接的是?，这里变成&
                                    intent.putExtra("extra_url", newextra_url);
                                } else {
                                    intent.putExtra("extra_url", extra_url);
                                }
                                Misc.startActivity(intent);
                            } else {
                                Intent mIntent = new Intent();
                               // With an empty url, only a sorder of 50 gives the intent a target
                               // class; otherwise it is started with no component set.
                               if(toolBean.getSorder()==50){
                                   mIntent.setClass(getContext(),ShoppingGuideHomeAct.class);
                               }
                                Misc.startActivity(mIntent);
                            }
                        }
                    });
                    ll_root.addView(view);
                }else{
                    statusView.showState(2);
                }
            }
        }else{
            statusView.showState(2);
        }
    }

    /**
     * 拼接带用户信息参数的跳转url
     */
    private String joinUrl(String oldurl) {
        String user_uid = Settings.get("user_id");
        String user_token = Settings.get("user_access_token");
        // If either value is empty, oldurl is returned unchanged, which is null on the click path.
        if (!TextUtils.isEmpty(user_uid) && !TextUtils.isEmpty(user_token)) {
            try {
                // Only the token is URL-encoded. UTF-8 is always supported, so the catch leaves
                // the raw token only in theory.
                user_token = URLEncoder.encode(user_token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            StringBuilder url_sb = new StringBuilder();
            if (!TextUtils.isEmpty(oldurl)) {
                url_sb.append(oldurl);
                if (oldurl.contains("?")){
                    url_sb.append("&uid=");
                }else {
                    url_sb.append("?uid=");
                }
            } else {
                url_sb.append("?uid=");
            }

            url_sb.append(user_uid);
            url_sb.append("&token=");
            url_sb.append(user_token);
            url_sb.append("&platform=android");
            url_sb.append("&channel=");
            url_sb.append(Misc.getAppMeta(getContext(), "UMENG_CHANNEL"));
            url_sb.append("&ver=");
            url_sb.append(Misc.getStrValue(R.string.appver));
            url_sb.append("&babyBirthday=");
            url_sb.append(babyBirthday);
            oldurl = url_sb.toString();
        }
        return oldurl;
    }

    /**
     * Message 100 carries the parsed groups in obj and renders them; -100 carries nothing and
     * builds the built-in list. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // The old list is cleared before the field is pointed at the new one from msg.obj.
                tooleanList.clear();
                tooleanList = (List<List<ToolBean>>)msg.obj;
                initValues();
            }else if(msg.what==-100) {
                initNativeValues();
            }
        }
    };

    /**
     * Binds one group's tools to one grid. The click listener in initValues reads the list
     * directly, so getItem and getItemId are not relied on.
     */
    public class MyGridViewAdapter extends BaseAdapter {
        private List<ToolBean> tbeanList;

        public MyGridViewAdapter(Context context, List<ToolBean> tbeanList) {
            this.tbeanList = tbeanList;
        }

        @Override
        public int getCount() {
            return tbeanList.size();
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
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is given; the holder stored in its
            // tag saves repeated findViewById calls.
            if (contentView == null) {
                contentView = Misc.inflate(R.layout.treature_box_item);
                holder = new ViewHolder();
                holder.icon = (RecyclingImageView) contentView.findViewById(R.id.iv_img);
                holder.title = (TextView) contentView.findViewById(R.id.tv_text);
                holder.toolNew = (ImageView) contentView.findViewById(R.id.iv_toolnew);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // Built-in tools have no icon URL and use their drawable as the background. Server
            // tools load their URL, with the default image shown while loading and on error.
            if (tbeanList.get(position).getIcon() == null) {
                holder.icon.setBackgroundResource(tbeanList.get(position).getImgId());
            } else {
                GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setErrorResId(R.drawable.home_default_image)
                        .setPlaceHolderResId(R.drawable.home_default_image)
                        .build();
                GlideUtils.loadStringRes(ApplicationManager.getContext(),holder.icon, tbeanList.get(position).getIcon(),config,null);
            }
            holder.title.setText(tbeanList.get(position).getTitle());
            // The new badge is shown only for tools whose isNew is exactly 1.
            if (tbeanList.get(position).getIsNew() == 1) {
                holder.toolNew.setVisibility(View.VISIBLE);
            }
            return contentView;
        }
    }
    /**
     * Holds the three child views of one grid cell, stored in the cell's tag for reuse.
     */
    private class ViewHolder {
        RecyclingImageView icon;
        TextView title;
        ImageView toolNew;
    }
}
