/*
 * Builds a grid of shortcut tiles for the home screen and opens the matching screen when a tile is
 * tapped. The tool list comes from saved preferences, from the server, or from a bundled default
 * for the current mode. The full list lives in tools. updateCardList derives visibleTools from it
 * by forcing the health-record tile to index 0, keeping at most ten entries and appending an
 * add-tool tile, and ToolsAdapter renders visibleTools. The JSON saved under "indexCardToolsNew"
 * in the "indexTools" preferences is the persisted copy. When the server reports offline hcodes,
 * those entries are stripped from the list and the pruned list is written back.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.CalendarCardWeekActivity;
import com.obnolio.ubaby.activity.calendar.CalendarWeekActivity;
import com.obnolio.ubaby.activity.card.CardItem;
import com.obnolio.ubaby.activity.card.ToolsCardActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.views.components.ScrollGridView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener only for the container layout; taps on grid tiles go through the
 * item listener set in setupGrid.
 */
public class IndexCardView extends LinearLayout implements android.view.View.OnClickListener {
    private ScrollGridView gridView;
    private ToolsAdapter adapter;
    /**
     * Exactly what the grid shows: at most ten entries of tools plus, when tools has fewer than
     * ten, a trailing add-tool tile. It is rebuilt from scratch on every updateCardList call.
     */
    private ArrayList<CardItem> visibleTools = new ArrayList<>();
    /**
     * Full tool list; after updateCardList, index 0 holds the health-record tile. It is passed
     * whole to ToolsCardActivity and written back by saveTools.
     */
    private ArrayList<CardItem> tools = new ArrayList<>();
    private LinearLayout containLayout;//添加工具包裹布局
    private String moduleId;
    private SharedPreferences prefs;
    private String infoMode;
    /**
     * Day used as the date extra when the health-record tile is opened; null falls back to today's
     * dateline.
     */
    public CalendarLogic20.DayInfo calendarInfo;
    /**
     * Holds entries carrying only an hcode, set by parseOfflineTools. It stays null until a
     * response has a non-empty offlineList, and otherwise keeps its last value.
     */
    ArrayList<CardItem>  offlineTools;
    public IndexCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.index_card_view, this, true);
        setPadding(0, 0, 0, 0);
        gridView = (ScrollGridView) view.findViewById(R.id.gridView);
        containLayout = (LinearLayout) view.findViewById(R.id.containLinear);
        containLayout.setOnClickListener(this);

        // setupGrid must run before updateCardList, because updateCardList calls
        // adapter.notifyDataSetChanged and the adapter is created in setupGrid.
        setupGrid();
        moduleId = PostUtil.getUbabyMode();
        // Shows the bundled list for the current mode at once, so the grid is filled before any
        // network reply arrives.
        loadDefaultTools(moduleId);
        updateCardList(false);
        SharedPreferences prefs = getContext().getSharedPreferences("indexTools", Context.MODE_PRIVATE);
        if (prefs != null) {
            String indexCardTools = prefs.getString("indexCardToolsNew", null);
            // A missing, empty or "[]" saved list means nothing is stored, so server defaults are
            // requested. Any other value goes through fetchMoreTools, which learns which tools
            // went offline before loading the saved list.
            if (TextUtils.equals("[]", indexCardTools) || TextUtils.isEmpty(indexCardTools)) {
                moduleId = PostUtil.getUbabyMode();
                fetchDefaultTools();
            }else {
                fetchMoreTools();
            }
        } else {
            moduleId = PostUtil.getUbabyMode();
            fetchDefaultTools();
        }


    }

    public void setupGrid() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                CardItem item = visibleTools.get(position);
                // Index 0 is the health-record tile because updateCardList inserts it there. It
                // opens the week calendar instead of a web page.
                if (position == 0) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("element_name", "主页定制工具--健康记录");
                    SensorsTracker.getInstance().track2(hashMap, "ClickButton");
                    PageTracker.getInstance().trackPage(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_ToolsCard_Record.toKey()});
                    Intent activityIntent = new Intent(getContext(), CalendarCardWeekActivity.class);

                    if (calendarInfo != null) {
                        activityIntent.putExtra(CalendarWeekActivity.extraDateline, calendarInfo.dateline);
                    } else {
                        activityIntent.putExtra(CalendarWeekActivity.extraDateline, CalendarLogic20.getTodayDateline());
                    }
                    // The start and end extras span today's dateline minus and plus 10000,
                    // regardless of which day calendarInfo holds.
                    long xStartTime = CalendarLogic20.getTodayDateline() - 10000;
                    long xEndTime = CalendarLogic20.getTodayDateline() + 10000;
                    activityIntent.putExtra(CalendarWeekActivity.extraEndTime, xEndTime);
                    activityIntent.putExtra(CalendarWeekActivity.extraStartTime, xStartTime);

                    MiscUtils.startActivityForResultSafe(activityIntent, 20);
                }else if (!item.flagged) {
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    String url = item.url;
                    if (!TextUtils.isEmpty(url)){
                        if (url.startsWith("ubaby")){
                            url = url + "&pagesource=2";
                        }
                    }
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("element_name", "主页定制工具--"+item.hcode);
                    SensorsTracker.getInstance().track2(hashMap, "ClickButton");
                    intent.putExtra("tag_url", url);
                    MiscUtils.startNewTask(intent);
                } else {
                    PageTracker.getInstance().trackPage(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_ToolsCard_manage.toKey()});
                    Intent intent = new Intent(getContext(), ToolsCardActivity.class);
                    // The whole tools list, including the health-record tile, is handed to the
                    // management screen, which is started for result with request code 20.
                    intent.putExtra("toolsNativeList", tools);
                    MiscUtils.startActivityForResultSafe(intent, 20);
                }
            }
        });
        adapter = new ToolsAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Reloads the saved list and, when it has content, rebuilds the grid with offline removal
     * enabled. It also refreshes prefs, infoMode and moduleId, so fetchDefaultTools sends the
     * current mode.
     */
    private void loadToolsFromPrefs() {
        prefs = getContext().getSharedPreferences("indexTools", Context.MODE_PRIVATE);
        infoMode = PrefsHelper.getString("ubaby_info_mode");
        moduleId = PostUtil.getUbabyMode();
        Log.e("tag_tools"," setToolsDataByCustom = " + prefs);
        if (prefs != null) {
            String indexCardTools = prefs.getString("indexCardToolsNew", null);
            Log.e("tag_tools"," setToolsDataByCustom indexCardTools = " + indexCardTools);
            // Unlike the constructor, this check treats "[]" as content. parseToolsJson then
            // leaves tools untouched, and updateCardList still runs on the existing list.
            if (!TextUtils.isEmpty(indexCardTools)) {
                parseToolsJson(indexCardTools);
                updateCardList(true);
            } else {
                fetchDefaultTools();
            }
        } else {
            fetchDefaultTools();
        }
    }

    /**
     * Replaces tools with the saved entries and marks each one deletable. An empty array leaves
     * tools as it was. A JSONException part-way keeps only the entries parsed before it, because
     * the list was already cleared.
     */
    public void parseToolsJson(String jsons) {
        try {
            JSONArray array = new JSONArray(jsons);
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    tools.clear();
                    for (int i = 0; i < length; i++) {
                        CardItem item = new CardItem();
                        JSONObject object = array.getJSONObject(i);
                        item.title = object.getString("title");
                        item.icon = object.getString("icon");
                        item.defaultId = object.getInt("defaultId");
                        item.url = object.getString("url");
                        item.hcode = object.getString("hcode");
                        item.deletable = true;
                        tools.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills tools with the bundled defaults for mode "1" (two items), "2" (four) or "3" (four);
     * any other mode leaves tools unchanged. The health-record tile is not added here;
     * updateCardList inserts it.
     */
    public void loadDefaultTools(String moduleId) {
        CardItem item = new CardItem();
        item.title = "问医生";
        item.defaultId = R.drawable.tool_medical;
        item.url = "ubaby://webTools/new?type=hospitalClinic";
        item.deletable = true;
        item.hcode = "askDoctor";

        CardItem item2 = new CardItem();
        item2.title = "知识库";
        item2.defaultId = R.drawable.tool_knowledge;
        item2.url = "ubaby://webTools/new?type=knowledge";
        item2.deletable = true;
        item2.hcode = "Wiki";

        if ("2".equals(moduleId)) {
            tools.clear();
            CardItem item3 = new CardItem();
            item3.defaultId = R.drawable.tool_move;
            item3.title = "数胎动";
            item3.url = "ubaby://webTools/new?type=babyMove";
            item3.deletable = true;
            item3.hcode = "babymove";
            CardItem item4 = new CardItem();
            item4.defaultId = R.drawable.tool_diary;
            item4.title = "好孕日记";
            item4.url = "ubaby://webTools/new?type=userDiary";
            item4.deletable = true;
            item4.hcode = "userDiary";

            // The add order is the grid order after the health-record tile: babymove, askDoctor,
            // Wiki, then userDiary.
            tools.add(item3);
            tools.add(item);
            tools.add(item2);

            tools.add(item4);
        } else if ("3".equals(moduleId)) {
            tools.clear();
            CardItem item5 = new CardItem();
            item5.title = "宝宝发育";
            item5.defaultId = R.drawable.tool_growth;
            item5.url = "ubaby://webTools/new?type=babyGrowth";
            item5.deletable = true;
            item5.hcode = "babyGrowth";
            CardItem item6 = new CardItem();
            item6.defaultId = R.drawable.tool_feed;
            item6.title = "宝宝喂养";
            item6.url = "ubaby://webTools/new?type=babyFeed";
            item6.deletable = true;
            item6.hcode = "babyFeed";
            tools.add(item);
            tools.add(item2);
            tools.add(item5);
            tools.add(item6);
        } else if ("1".equals(moduleId)) {
            tools.clear();
            tools.add(item);
            tools.add(item2);
        }
    }

    /**
     * Requests the mode's default tools using the moduleId field, so callers refresh moduleId
     * first. On success the server list replaces tools; on error the bundled list for the same
     * mode is used. Both paths call updateCardList(false), so nothing is pruned or saved.
     */
    public void fetchDefaultTools() {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("module", moduleId));
        ApiClient.getInstance().requestAsync("user@h5", "selectDefaultTools", pairs, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                tools.clear();
                parseRemoteTools(json);
                updateCardList(false);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                if (error != null) {
                    MiscUtils.logMessage(error.message);
                }
                loadDefaultTools(moduleId);
                updateCardList(false);
            }
        });
    }

    /**
     * Appends each entry of the "data" array to tools without clearing it, so callers clear first.
     * Icons are read from "img_url" rather than "icon", and deletable and defaultId are left
     * unset.
     */
    public void parseRemoteTools(JSONObject json) {
        try {
            JSONArray array = json.getJSONArray("data");
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    CardItem item = new CardItem();
                    JSONObject object = array.getJSONObject(i);
                    item.title = object.getString("title");
                    item.url = object.getString("url");
                    item.icon = object.getString("img_url");
                    item.hcode = object.getString("hcode");
                    tools.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed first tile with an empty url. updateCardList recognises it only by its title "健康记录",
     * and the grid click handler recognises it only by position 0.
     */
    public CardItem getHealthRecord() {
        CardItem item = new CardItem();
        item.title = "健康记录";
        item.url = "";
        item.deletable = false;
        item.showRightIcon = false;
        item.defaultId = R.drawable.tool_healthy;
        return item;
    }

    /**
     * Stores the day for the health-record tile and reloads the saved tools; modeName is not read.
     * When nothing is saved, moduleId is refreshed before the server request.
     */
    public void bindCalendar(String modeName, CalendarLogic20.DayInfo info) {
        this.calendarInfo = info;


        SharedPreferences prefs = getContext().getSharedPreferences("indexTools", Context.MODE_PRIVATE);
        if (prefs != null) {
            String indexCardTools = prefs.getString("indexCardToolsNew", null);
            Log.e("tag_tools"," indexCardTools = " + indexCardTools);
            if (!TextUtils.isEmpty(indexCardTools)) {
                tools.clear();
                parseToolsJson(indexCardTools);
                updateCardList(true);
            } else {
                moduleId = PostUtil.getUbabyMode();
                fetchDefaultTools();
            }
        } else {
            Log.e("tag_tools"," preferences = " + prefs);
            moduleId = PostUtil.getUbabyMode();
            fetchDefaultTools();
        }

    }

    /**
     * Same reload as bindCalendar, but it touches neither calendarInfo nor moduleId. A fetch here
     * sends the moduleId stored most recently.
     */
    public void reloadTools() {
        SharedPreferences preferences = getContext().getSharedPreferences("indexTools", Context.MODE_PRIVATE);
        if (preferences != null) {
            String indexCardTools = preferences.getString("indexCardToolsNew", null);
            if (!TextUtils.isEmpty(indexCardTools)) {
                tools.clear();
                parseToolsJson(indexCardTools);
                updateCardList(true);
            } else {
                fetchDefaultTools();
            }
        } else {
            fetchDefaultTools();
        }
    }

    //更新工具
    public void updateCardList(boolean isKilled) {

        // Starts each rebuild from an empty visible list, so tiles from the previous call never
        // linger.
        if (visibleTools.size() > 0) {
            visibleTools.clear();
        }
        if (offlineTools!=null) {
            // Pruning happens only when isKilled is true. removeTools also saves, so the stored
            // list loses those entries as well.
            if (offlineTools.size() > 0 && isKilled) {

                    removeTools(offlineTools);

            }
        }
        // && binds tighter than ||, so the tile is inserted when tools is empty or its first title
        // differs. A call that finds the tile already first adds no second copy.
        if (tools.size() == 0 || tools.size() > 0 && !TextUtils.equals("健康记录", tools.get(0).title)) {
            tools.add(0, getHealthRecord());
        }
        // The size is read after the health-record insertion. With 9 tools plus the health record,
        // toolsSize is 10: all ten show and there is no add tile. With 8 plus it, nine tiles show
        // followed by the add tile. With 12, only the first ten show.
        int toolsSize = tools.size();
        if (toolsSize > 10) {
            for (int i = 0; i < 10; i++) {
                CardItem item = tools.get(i);
                visibleTools.add(item);
            }
        } else {
            visibleTools.addAll(tools);
        }
        if (toolsSize < 10) {
            CardItem item = new CardItem();
            item.title = "添加工具";
            item.defaultId = R.drawable.home_add;
            // flagged is what the click handler checks to open ToolsCardActivity. A null icon
            // makes the adapter draw defaultId.
            item.flagged = true;
            item.icon = null;
            visibleTools.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The container opens the same management screen, with the same request code, as the
        // add-tool tile.
        if (v.getId() == R.id.containLinear) {
            PageTracker.getInstance().trackPage(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_ToolsCard_manage.toKey()});
            Intent intent = new Intent(getContext(), ToolsCardActivity.class);
            intent.putExtra("toolsNativeList", tools);
            MiscUtils.startActivityForResultSafe(intent, 20);
        }
    }

    public void fetchMoreTools() {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        // Sends the mode read at this moment, not the moduleId field.
        pairs.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        ApiClient.getInstance().requestAsync("user@h5", "selectMoreTools", pairs, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                    InstantiationException, IllegalAccessException, InvocationTargetException {
                Log.e("tag_tools"," json = " + json);
                // offlineTools must be set before loadToolsFromPrefs so that updateCardList(true)
                // can remove them. If "offlineList" is absent, offlineTools keeps its previous
                // value and the saved list is still loaded.
                parseOfflineTools(json);
                loadToolsFromPrefs();

            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // On error the offline list is not refreshed, so whatever offlineTools already
                // held is still applied by updateCardList(true).
                loadToolsFromPrefs();


            }
        });
    }

    /**
     * Replaces offlineTools only when "offlineList" has entries, and each entry carries only its
     * hcode. A missing hcode throws out of onSuccess before loadToolsFromPrefs runs.
     */
    private void parseOfflineTools(JSONObject json) throws JSONException {
        JSONArray optJSONArray = json.optJSONArray("offlineList");
        if (optJSONArray != null && optJSONArray.length()>0){
            offlineTools = new ArrayList<>();

            for (int i = 0; i < optJSONArray.length(); i++) {
                CardItem item = new CardItem();
                JSONObject object = optJSONArray.getJSONObject(i);
                String hcode = object.getString("hcode");

               item.hcode = hcode;
                offlineTools.add(item);
            }
        }

    }

    /**
     * removeAll matches entries through CardItem.equals. The remaining list is then written back,
     * so later loads start without the removed entries.
     */
    public void removeTools(ArrayList<CardItem> removedList){
        if (tools!=null){
            tools.removeAll(removedList);
            saveTools();

        }
    }

    /**
     * Overwrites the saved list with every current entry of tools, in order, each serialised by
     * CardItem.toJson. A failing put is only logged, and apply writes the preference
     * asynchronously.
     */
    private void saveTools(){
        JSONArray array = new JSONArray();
        SharedPreferences.Editor prefs = getContext().getSharedPreferences("indexTools", Context.MODE_PRIVATE).edit();
        int len = tools.size();
        for (int i = 0; i < len; i++) {
            JSONObject object = tools.get(i).toJson();
            try {
                array.put(i, object);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        prefs.putString("indexCardToolsNew", array.toString()).apply();
    }

    class ToolsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return visibleTools.size();
        }

        @Override
        public Object getItem(int i) {
            return visibleTools.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ToolViewHolder holder;
            // Row views are reused through ToolViewHolder, so the findViewById lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ToolViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.index_card_item_view, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ToolViewHolder) convertView.getTag();
            }
            CardItem tem = visibleTools.get(i);
            holder.titleView.setText(tem.title);
            // Without an icon string, the tile draws defaultId, or the default image when
            // defaultId is 0. With one, the URL is loaded with the default image as both
            // placeholder and error image.
            if (TextUtils.isEmpty(tem.icon)) {
                if (tem.defaultId != 0) {
                    holder.iconView.setImageResource(tem.defaultId);
                } else {
                    holder.iconView.setImageResource(R.drawable.home_default_image);
                }

            } else {
                ImageRequestOptions option = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .placeholder(Integer.valueOf(R.drawable.home_default_image))

                        .error(Integer.valueOf(R.drawable.home_default_image))

                        .build();

                GlideImageLoader.load(ApplicationManager.getContext(),holder.iconView,tem.icon,option,null);
            }

            return convertView;
        }
    }

    class ToolViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
