/*
 * Shows a grid of background pictures for the home tab and tracks which one the user picks.
 * onCreate records screen size, sizes the default-picture tile, binds the item list to the grid
 * and requests the picture list, sending a period value chosen from the saved mode. A successful
 * response is parsed and cached in prefs, and on network error the cached copy is parsed instead.
 * Items whose file already exists in backgroundDir are marked downloaded, and one is marked
 * selected when its id matches the id inside the current skin path. The static selectedSkinId
 * holds the choice and is compared with the starting path in finish.
 */
package com.obnolio.ubaby.activity.setting;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.download.StorageHelper;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.skin.IndexPicItem;
import com.obnolio.ubaby.skin.LazyGridView;
import com.obnolio.ubaby.skin.SkinManager;
import com.obnolio.ubaby.skin.SkinSetting;
import com.obnolio.ubaby.skin.TopPicAdapter;
import com.obnolio.ubaby.skin.ImageDownloadManager;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换首页背景
 */
public class SetTabIndexSkin extends Main implements View.OnClickListener, ImageDownloadManager.DownloadListener2
{
    private LazyGridView gridView;
    private TopPicAdapter adapter;
    private List<IndexPicItem> items = new ArrayList<IndexPicItem>();
    private ImageView defaultPicView;
    /**
     * Shared between instances; empty means the default picture, and finish sets it to null after
     * use.
     */
    public static String selectedSkinId = "";
    private RelativeLayout picRootView;
    private ImageView selectIconView;// 选择图标
    /**
     * Static, so the most recent assignment in setupAdapter is seen by every instance;
     * parseResponse builds local file paths from it.
     */
    private static String backgroundDir;
    /**
     * Skin path in use when the screen opened; stays empty when the mode is neither of the two
     * handled values.
     */
    private String currentSkinPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "更换背景");
        initScreenMetrics();
        setupAdapter();
    }

    /**
     * findViews must run first, because the grid view passed to the adapter is looked up there.
     */
    private void setupAdapter() {
        findViews();
        backgroundDir = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/important/imgs/background/";

        adapter = new TopPicAdapter(this, items);
        adapter.setGridView(gridView);
        gridView.setAdapter(adapter);

        requestPicList();
    }

    /**
     * Maps the saved mode to the request's period: "beiyun" gives 0, "huaiyun" gives 2, and any
     * other mode keeps 1 with no skin path.
     */
    private void requestPicList() {
        // 背景图片列表
        String period = "1";
        SkinSetting skin = null;
        String bb_mode = PrefsHelper.getString("ubaby_info_mode");
        if (bb_mode.equals("beiyun")) {
            // 备孕模式
            skin = new SkinSetting("prepared", "", 1);
            period = "0";
        } else if (bb_mode.equals("huaiyun")) {
            // 孕期模式
            skin = new SkinSetting("pregnant", "", 1);
            period = "2";
        }
        // Starting selection equals the current path, so finish sees no change unless the user
        // picks something else.
        if (skin != null) {
            currentSkinPath = skin.getSkinPath();
            selectedSkinId = currentSkinPath;
        }

        // 页面数据展示
        if (false) {
            MiscUtils.recycleBackground(defaultPicView);
            defaultPicView.setBackgroundDrawable(null);
        }
        // An empty current path means the default picture is in use, so its check icon is shown.
        setSelectIconVisible(TextUtils.isEmpty(currentSkinPath));

        List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
        values.add(new BasicNameValuePair("period", period));
        // The adapter is refreshed only after parsing, on both paths, so the grid draws the newly
        // added items.
        ApiClient.getInstance().requestAsync("app", "ubaby_headpic_list", values, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject resp) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseResponse(resp, true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject resp, ErrorInfo info) {
                MiscUtils.showToast(MiscUtils.getString(R.string.public_refresh_net_err));
                // Falls back to the last response cached by a successful network parse, if one
                // exists.
                String local = PrefsHelper.getString("key_cache_figure_data");
                if (!TextUtils.isEmpty(local)) {
                    // 本地有缓存
                    try {
                        parseResponse(new JSONObject(local), false);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * currentSelectedId stays -1 when there is no current path or its id text does not parse, so
     * no item is marked selected.
     */
    private void parseResponse(JSONObject resp, boolean isFromNet) {
        int currentSelectedId = -1;
        if (null != resp && !resp.isNull("list")) {
            try {
                JSONArray array = resp.getJSONArray("list");
                int len = array.length();
                String path = currentSkinPath;
                if (!TextUtils.isEmpty(path)) {
                    // Takes the text between the last underscore and the first dot; for a path
                    // ending in bg_index_tab_first_12.jpg with no earlier dot, that is "12".
                    int startIndex = path.lastIndexOf("_") + 1;
                    int endIndex = path.indexOf(".");
                    String idStr = path.substring(startIndex, endIndex);
                    currentSelectedId = MiscUtils.parseInt(idStr, -1);
                }

                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (!obj.isNull("pic")) {
                        IndexPicItem item = new IndexPicItem();
                        item.picUrl = obj.getString("pic");
                        // Suffix runs from the last dot to the end, for example ".png" for a
                        // picture URL ending in a.png, and is reused in the local file name.
                        String suffix = item.picUrl.substring(item.picUrl.lastIndexOf("."), item.picUrl.length());
                        if (!obj.isNull("id")) {
                            item.id = obj.getInt("id");
                            item.numericId = obj.getInt("id");
                        }
                        if (!obj.isNull("preview")) {
                            item.previewUrl = obj.getString("preview");
                        }
                        if (!obj.isNull("name")) {
                            item.name = obj.getString("name");
                        }
                        if (!obj.isNull("period")) {
                            item.period = obj.getString("period");
                        }
                        item.skinType = 1;// 都是动态皮肤
                        item.suffix = suffix;

                        // For id 12 and suffix ".jpg", this checks backgroundDir +
                        // "bg_index_tab_first_12.jpg"; only a picture already on disk can start
                        // out selected.
                        File file = new File(backgroundDir + "bg_index_tab_first_" + item.id + suffix);
                        if (StorageHelper.getInstance().fileExists(file)) {
                            item.isDownloaded = true;
                            item.downloadState = 4;
                            if (currentSelectedId == item.numericId) {
                                item.isSelected = true;
                            }
                        }
                        items.add(item);
                    }
                }
                // Only network data is cached, so parsing the cached copy does not write it back.
                if (isFromNet) {
                    PrefsHelper.put("key_cache_figure_data", resp.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stores the server's last-update value whether or not a list was present.
        if (!resp.isNull("lastupdate")) {
            try {
                PrefsHelper.put("KEY_TOPBG_UPDATETIME", resp.get("lastupdate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only ever shows the icon, never hides it; hiding happens in onItemSelected. The change is
     * posted to the UI thread.
     */
    public void setSelectIconVisible(boolean visible) {
        if (visible) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    selectIconView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void findViews() {
        gridView = (LazyGridView) findViewById(R.id.bglistView);
        defaultPicView = (ImageView) findViewById(R.id.defaultPicIV);
        picRootView = (RelativeLayout) findViewById(R.id.picRootView);
        selectIconView = (ImageView) findViewById(R.id.selectIcon);

        // 图片宽度
        int widthPic = (ScreenMetrics.widthPixels - MiscUtils.dip2px(60.0F)) / 3;
        // Three tiles share the width left after 60dp of spacing, with a 180:240 aspect ratio. If
        // dip2px(60) gives 180 on a 1080-pixel screen, the width is 300 and the height 300*240/180
        // = 400.
        int heightPic = widthPic * 240 / 180;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPic, heightPic);
        params.leftMargin = MiscUtils.dip2px(18.0F);
        picRootView.setLayoutParams(params);

        defaultPicView.setOnClickListener(this);
    }

    private void initScreenMetrics() {
        // Density is set only once, while the pixel size is refreshed on every call.
        if (ScreenMetrics.density == 0f) {
            ScreenMetrics.density = getResources().getDisplayMetrics().density;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ScreenMetrics.heightPixels = metrics.heightPixels;
        ScreenMetrics.widthPixels = metrics.widthPixels;
    }

    /**
     * Unmarks every item; the caller must notify the adapter so the grid redraws.
     */
    private void clearSelection() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                IndexPicItem pic = items.get(i);
                pic.isSelected = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 监听图片下载/更新状态
        ImageDownloadManager.getInstance(this).addListener((ImageDownloadManager.DownloadListener2) this);
        // The adapter is registered for download updates alongside the activity, and invalidated
        // so it can redraw with current state on return.
        if (null != adapter) {
            ImageDownloadManager.getInstance(this).addListener(adapter);
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners added in onResume.
        ImageDownloadManager.getInstance(this).removeListener(adapter);
        ImageDownloadManager.getInstance(this).removeListener(this);
    }

    @Override
    public void finish() {
        // Reports a change when a non-empty choice differs from the starting path, or when a skin
        // was in use and the default was chosen. A choice of "" with an empty starting path
        // reports nothing.
        if (!TextUtils.isEmpty(selectedSkinId) && !selectedSkinId.equals(currentSkinPath) ||
                !TextUtils.isEmpty(currentSkinPath) && TextUtils.isEmpty(selectedSkinId)) {
            SkinManager.getInstance().notifySkinChanged(selectedSkinId);
            MiscUtils.logObject("更换成功");
        }
        // Clears the shared static so a stale choice does not carry into the next screen.
        selectedSkinId = null;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Choosing the default picture empties the selection, shows its icon and unmarks every
        // grid item.
        if (v.getId() == R.id.defaultPicIV) {
            selectIconView.setVisibility(View.VISIBLE);
            selectedSkinId = "";
            clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChanged(IndexPicItem item) {

    }

    @Override
    public void onItemSelected(IndexPicItem item) {
        // A grid picture was chosen, so the default picture's check icon is hidden.
        selectIconView.setVisibility(View.GONE);
    }

}
