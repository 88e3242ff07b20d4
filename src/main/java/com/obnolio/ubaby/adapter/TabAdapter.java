/*
 * Drives the bottom tab bar of a RadioGroup: it tracks which child button is checked, passes each
 * change with its index to an optional extra listener, and skins five buttons with images named by
 * a server response. Construction starts the tab image request. A successful response builds
 * tabImgList as off/on pairs in button order, starts their downloads and loads each file through
 * Glide into BitmapCacheManager. Each finished load bumps completeNum, and when it equals
 * totalNum, message 200 on mHandler applies the cached bitmaps as state drawables. A failed
 * request, or a list with fewer than ten entries, falls back to the bundled drawables.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obnolio.controller.apinew.callback.HttpResultCallBack;
import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.skin.IndexPicItem;
import com.obnolio.ubaby.skin.SkinDownLoadManager;
import com.obnolio.ubaby.stat.tools.BitmapCacheManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页底部Tab适配器
 */
public class TabAdapter implements RadioGroup.OnCheckedChangeListener {
    /**
     * Children 0 to 4 of this group are skinned in the order main, forum, buy, discovery, more, so
     * the background methods need at least five children.
     */
    private RadioGroup rgs;
    /**
     * Updated only by onCheckedChanged, so it stays at its default 0 for the constructor's first
     * click, which happens before the listener is attached.
     */
    private int currentTab;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
    /**
     * Directory the downloaded tab images are read from; it ends in a slash so an item name can be
     * appended directly.
     */
    private final String filePath = Environment.getExternalStorageDirectory() +
            "/obnolio/ubaby/important/imgs/background/";   //存放目录
    /**
     * Filled in the order main, forum, buy, discovery, more, two items per tab with the off image
     * first, so indices 2k and 2k+1 belong to child k when every tab contributes a pair.
     */
    private List<IndexPicItem> tabImgList;  //图片的例表集合

    /**
     * Counts bitmaps Glide has delivered; it is compared with totalNum after each delivery.
     */
    private int completeNum = 0;
    /**
     * Expected number of bitmap loads: 8 until a non-null response recomputes it as 2 per tab key
     * present, e.g. all five keys give 10.
     */
    private int totalNum = 8;
    /**
     * Set by setBottomTabBg, so a message other than 200 reapplies backgrounds only before the
     * first application.
     */
    private boolean isInit = false;

    public TabAdapter() {
    }

    /**
     * Order matters here: the request starts first, then child 0 is clicked before the listener is
     * attached, so that first check reaches neither onCheckedChanged nor the extra listener.
     */
    public TabAdapter(RadioGroup rgs) {
        this.rgs = rgs;
        getTabBgImgSource();

        // Field initializers run before this body, so mHandler already holds the Handler built
        // with mCallback and this branch does not replace it.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (rgs != null) {
            rgs.getChildAt(0).performClick();
            rgs.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked view id back to its child position; the index passed on is that
        // position, not the id.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                showTab(i);
                if (onRgsExtraCheckedChangedListener != null) {
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, i);
                }
            }
        }
    }

    private void showTab(int idx) {
        currentTab = idx;
    }

    /**
     * performClick on a RadioButton that is already checked leaves it checked, so no change
     * callback fires then; index must be a valid child position.
     */
    public void switchTab(int index) {
        rgs.getChildAt(index).performClick();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * A plain class with an empty method rather than an interface, so callers subclass it and
     * override only the callback.
     */
    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {

        }

    }

    //从服务器获取底部Tab图片资源
    private void getTabBgImgSource() {
        // On success, the keys present set totalNum. A missing key gets two placeholder items
        // named after the key, so later tabs keep their list positions.
        UserAPIManager.getInstance().getHomePageTabImg(new HttpResultCallBack() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (result != null) {
                    // Reset before counting so the default of 8 is replaced; e.g. a response
                    // holding only maintab and moretab gives 4.
                    totalNum = 0;
                    tabImgList = new ArrayList<>();
                    if (result.has("maintab")) {
                        totalNum += 2;
                    }

                    if (result.has("forumtab")) {
                        totalNum += 2;
                    }

                    if (result.has("discoverytab")) {
                        totalNum += 2;
                    }

                    if (result.has("moretab")) {
                        totalNum += 2;
                    }

                    if (result.has("buytab")) {
                        totalNum += 2;
                    }

                    // A present key whose array does not have exactly two entries adds no items,
                    // which leaves tabImgList below ten entries and makes setBottomTabBg use the
                    // defaults.
                    if (result.has("maintab")) {
                        JSONArray mainJsArray = result.getJSONArray("maintab");
                        if (mainJsArray != null && mainJsArray.length() == 2) {
                            // Element 0 of each pair is taken as the off image and element 1 as
                            // the on image, matching how addStateDrawable reads even and odd
                            // indices.
                            IndexPicItem dis_tab = getIndexPicItem(mainJsArray.getJSONObject(0), 0);
                            IndexPicItem ena_tab = getIndexPicItem(mainJsArray.getJSONObject(1), 1);
                            SkinDownLoadManager.getInstance(null).download(dis_tab);
                            SkinDownLoadManager.getInstance(null).download(ena_tab);
                            tabImgList.add(dis_tab);
                            tabImgList.add(ena_tab);
                            // The cache key is the file name, which is also the name
                            // setBottomTabBg later looks up through tabImgList.
                            getBitmap(filePath + dis_tab.name, dis_tab.name);
                            getBitmap(filePath + ena_tab.name, ena_tab.name);

                        }
                    } else {
                        // Placeholders carry only the key as their name; addStateDrawable finds a
                        // bitmap for them only if one is cached under that name, otherwise it uses
                        // the built-in drawables.
                        IndexPicItem dis_tab = new IndexPicItem();
                        dis_tab.name = "maintab";
                        IndexPicItem ena_tab = new IndexPicItem();
                        ena_tab.name = "maintab";
                        tabImgList.add(dis_tab);
                        tabImgList.add(ena_tab);
                    }

                    if (result.has("forumtab")) {
                        JSONArray forumJsArray = result.getJSONArray("forumtab");
                        if (forumJsArray != null && forumJsArray.length() == 2) {
                            IndexPicItem dis_tab = getIndexPicItem(forumJsArray.getJSONObject(0), 2);
                            IndexPicItem ena_tab = getIndexPicItem(forumJsArray.getJSONObject(1), 3);
                            SkinDownLoadManager.getInstance(null).download(dis_tab);
                            SkinDownLoadManager.getInstance(null).download(ena_tab);
                            tabImgList.add(dis_tab);
                            tabImgList.add(ena_tab);
                            getBitmap(filePath + dis_tab.name, dis_tab.name);
                            getBitmap(filePath + ena_tab.name, ena_tab.name);
                        }

                    } else {
                        IndexPicItem dis_tab = new IndexPicItem();
                        dis_tab.name = "forumtab";
                        IndexPicItem ena_tab = new IndexPicItem();
                        ena_tab.name = "forumtab";
                        tabImgList.add(dis_tab);
                        tabImgList.add(ena_tab);
                    }

                    // The buy tab is added third here although it is counted last above; only this
                    // insertion order decides list positions, and it matches child 2 in
                    // setBottomTabBg.
                    if (result.has("buytab")) {
                        JSONArray buyArray = result.getJSONArray("buytab");
                        if (buyArray != null && buyArray.length() == 2) {
                            IndexPicItem dis_tab = getIndexPicItem(buyArray.getJSONObject(0), 4);
                            IndexPicItem ena_tab = getIndexPicItem(buyArray.getJSONObject(1), 5);
                            SkinDownLoadManager.getInstance(null).download(dis_tab);
                            SkinDownLoadManager.getInstance(null).download(ena_tab);
                            tabImgList.add(dis_tab);
                            tabImgList.add(ena_tab);
                            getBitmap(filePath + dis_tab.name, dis_tab.name);
                            getBitmap(filePath + ena_tab.name, ena_tab.name);
                        }
                    } else {
                        IndexPicItem dis_tab = new IndexPicItem();
                        dis_tab.name = "buytab";
                        IndexPicItem ena_tab = new IndexPicItem();
                        ena_tab.name = "buytab";
                        tabImgList.add(dis_tab);
                        tabImgList.add(ena_tab);
                    }

                    if (result.has("discoverytab")) {
                        JSONArray disJsArray = result.getJSONArray("discoverytab");
                        if (disJsArray != null && disJsArray.length() == 2) {
                            IndexPicItem dis_tab = getIndexPicItem(disJsArray.getJSONObject(0), 6);
                            IndexPicItem ena_tab = getIndexPicItem(disJsArray.getJSONObject(1), 7);
                            SkinDownLoadManager.getInstance(null).download(dis_tab);
                            SkinDownLoadManager.getInstance(null).download(ena_tab);
                            tabImgList.add(dis_tab);
                            tabImgList.add(ena_tab);
                            getBitmap(filePath + dis_tab.name, dis_tab.name);
                            getBitmap(filePath + ena_tab.name, ena_tab.name);
                        }
                    } else {
                        IndexPicItem dis_tab = new IndexPicItem();
                        dis_tab.name = "discoverytab";
                        IndexPicItem ena_tab = new IndexPicItem();
                        ena_tab.name = "discoverytab";
                        tabImgList.add(dis_tab);
                        tabImgList.add(ena_tab);
                    }

                    if (result.has("moretab")) {
                        JSONArray moreJsArray = result.getJSONArray("moretab");
                        if (moreJsArray != null && moreJsArray.length() == 2) {
                            IndexPicItem dis_tab = getIndexPicItem(moreJsArray.getJSONObject(0), 8);
                            IndexPicItem ena_tab = getIndexPicItem(moreJsArray.getJSONObject(1), 9);
                            SkinDownLoadManager.getInstance(null).download(dis_tab);
                            SkinDownLoadManager.getInstance(null).download(ena_tab);
                            tabImgList.add(dis_tab);
                            tabImgList.add(ena_tab);
                            getBitmap(filePath + dis_tab.name, dis_tab.name);
                            getBitmap(filePath + ena_tab.name, ena_tab.name);
                        }
                    } else {
                        IndexPicItem dis_tab = new IndexPicItem();
                        dis_tab.name = "moretab";
                        IndexPicItem ena_tab = new IndexPicItem();
                        ena_tab.name = "moretab";
                        tabImgList.add(dis_tab);
                        tabImgList.add(ena_tab);
                    }
                }
            }

            @Override
            public void onError(JSONObject errMsg) {
                // A failed request applies the bundled drawables directly, without waiting for any
                // handler message.
                setDefaultTabBg();
                Log.e("tag_tab", "onError = " + errMsg);
            }
        });
    }

    /**
     * Requires "imagePath" as a string and "id" as an int; a missing key throws JSONException out
     * of onSuccess and stops the remaining tabs from being processed.
     */
    private IndexPicItem getIndexPicItem(JSONObject jsonObject, int position) throws JSONException {
        String picUrl = jsonObject.getString("imagePath");
        IndexPicItem indexPicItem = new IndexPicItem();
        indexPicItem.appSize = 100;
        indexPicItem.currentSize = 0;
        indexPicItem.origin = picUrl;
        indexPicItem.id = jsonObject.getInt("id");

        // ".png" or ".jpg" is looked for at or after index 24, and ".png" wins when both are
        // found. The name runs from after the last '/' through the extension, or to the end of
        // the URL when neither is found. With the last '/' at 27 and ".png" at 35,
        // substring(28, 39) gives an 11-character name such as "home_on.png".
        int pos_p = picUrl.indexOf(".png", 24);
        int post_j = picUrl.indexOf(".jpg", 24);
        int end = pos_p > 0 ? pos_p : post_j;
        int start = picUrl.lastIndexOf("/");
        String name = picUrl.substring(start + 1, end > 0 ? end + 4 : picUrl.length());

        indexPicItem.name = name;
        // ".jpg" is chosen whenever ".png" is not found, including URLs with neither extension.
        indexPicItem.suffix = pos_p > 0 ? ".png" : ".jpg";

        return indexPicItem;
    }

    /**
     * picurl is a local file path; key is the name the bitmap is cached under and later looked up
     * by.
     */
    private void getBitmap(String picurl, final String key) {
        final File downing_file = new File(picurl);
        // Glide decodes the file to a square of dip2px(26.666666f) pixels, the same size
        // setBottomTabBg gives the drawables' bounds.
        Glide.with(Base.getInstance()).load(downing_file)
                .asBitmap().into(new SimpleTarget<Bitmap>(Misc.dip2px(26.666666f), Misc.dip2px(26.666666f)) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A load that fails never reaches this point, so completeNum stays below totalNum
                // and message 200 is not sent for that batch.
                BitmapCacheManager.getInstance().addCacheBitmap(resource, key);
                completeNum += 1;
                // Equality is reached once, on the last expected bitmap; e.g. with totalNum 10,
                // the tenth delivery sends the message.
                if (completeNum == totalNum) {
                    mHandler.sendEmptyMessage(200);
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap myBitmap = Glide.with(Base.getInstance()).load(downing_file)
                            .asBitmap()
                            .centerCrop()
                            .into(Misc.dip2px(26.666666f), Misc.dip2px(26.666666f))
                            .get();
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                } catch (final ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the Looper of the thread that built mHandler during construction. Returning false
     * also lets Handler.handleMessage run, which does nothing in a plain Handler.
     */
    private Handler.Callback mCallback = new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    setBottomTabBg();
                    break;

                default:
                    // Other message codes apply backgrounds only while nothing has been applied
                    // yet.
                    if (!isInit) {
                        setBottomTabBg();
                    }
                    break;
            }
            return false;
        }
    };
    private Handler mHandler = new Handler(mCallback);

    //设置底部Tab的背景图片
    private void setBottomTabBg() {
        // Set before the size check, so a fallback to the defaults also counts as initialized.
        isInit = true;
        // Ten entries are needed because the five buttons read indices 0 through 9; a tab whose
        // array had one element leaves the list short, so the defaults are used.
        if (tabImgList != null && tabImgList.size() >= 10) {
            Context context = Base.getInstance();
            int mDrawableWith = Misc.dip2px(26.666666f);
            int mDrawableHeight = Misc.dip2px(26.666666f);
            // Each button gets a top drawable built from its off/on pair: child 0 reads indices 0
            // and 1, child 1 reads 2 and 3, and so on up to child 4 with 8 and 9.
            RadioButton main_rb = (RadioButton) rgs.getChildAt(0);
            main_rb.setCompoundDrawables(null, addStateDrawable(context, tabImgList.get(0).name,
                    tabImgList.get(1).name, R.drawable.teb_home_off, R.drawable.teb_home_on,
                    mDrawableWith, mDrawableHeight), null, null);

            RadioButton forum_rb = (RadioButton) rgs.getChildAt(1);
            forum_rb.setCompoundDrawables(null, addStateDrawable(context, tabImgList.get(2).name,
                    tabImgList.get(3).name, R.drawable.teb_exchange_off, R.drawable.teb_exchange_on,
                    mDrawableWith, mDrawableHeight), null, null);

            RadioButton buy_rb = (RadioButton) rgs.getChildAt(2);
            buy_rb.setCompoundDrawables(null, addStateDrawable(context, tabImgList.get(4).name,
                    tabImgList.get(5).name, R.drawable.tabbar_mall_button_nor, R.drawable.tabbar_mall_button_sel,
                    mDrawableWith, mDrawableHeight), null, null);

            RadioButton discovery_rb = (RadioButton) rgs.getChildAt(3);
            discovery_rb.setCompoundDrawables(null, addStateDrawable(context, tabImgList.get(6).name,
                    tabImgList.get(7).name, R.drawable.teb_explore_off, R.drawable.teb_explore_on,
                    mDrawableWith, mDrawableHeight), null, null);

            RadioButton more_rb = (RadioButton) rgs.getChildAt(4);
            more_rb.setCompoundDrawables(null, addStateDrawable(context, tabImgList.get(8).name,
                    tabImgList.get(9).name, R.drawable.teb_me_off, R.drawable.teb_me_on,
                    mDrawableWith, mDrawableHeight), null, null);

        } else {
            setDefaultTabBg();
        }

    }

    /**
     * The first name becomes the normal image and the second the checked and pressed images; each
     * one separately falls back to its resource id when the cache has no bitmap under that name.
     */
    private StateListDrawable addStateDrawable(Context context, String main_key1, String main_key2, int idNormal, int idPressed, int mDrawableWith, int mDrawableHeight) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normal;
        Drawable checked;
        Drawable pressed;
        Bitmap main_normal = BitmapCacheManager.getInstance().getBitmap(main_key1);
        Bitmap main_pressed = BitmapCacheManager.getInstance().getBitmap(main_key2);
        if (main_normal == null) {
            normal = context.getResources().getDrawable(idNormal);
        } else {
            normal = new BitmapDrawable(main_normal);
        }

        if (main_pressed == null) {
            checked = context.getResources().getDrawable(idPressed);
        } else {
            checked = new BitmapDrawable(main_pressed);
        }

        if (main_pressed == null) {
            pressed = context.getResources().getDrawable(idPressed);
        } else {
            pressed = new BitmapDrawable(main_pressed);
        }

        // With checked first, a checked button keeps the on image even while it is pressed.
        sd.addState(new int[]{android.R.attr.state_checked}, checked);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{}, normal);//注意addState的顺序，写在前面的状态优先级更高。
        // setCompoundDrawables needs drawables that already have bounds, so the size is set here
        // rather than by the caller.
        sd.setBounds(0, 0, mDrawableWith, mDrawableHeight);
        return sd;
    }

    /**
     * Uses the resource-only overload, with the on resource for both the pressed and checked
     * states; rgs must have at least five children.
     */
    private void setDefaultTabBg() {
        RadioButton main_rb = (RadioButton) rgs.getChildAt(0);
        main_rb.setCompoundDrawables(null, addStateDrawable(Base.getInstance(),
                R.drawable.teb_home_off, R.drawable.teb_home_on,
                R.drawable.teb_home_on, Misc.dip2px(26.666666f), Misc.dip2px(26.666666f)), null, null);

        RadioButton forum_rb = (RadioButton) rgs.getChildAt(1);
        forum_rb.setCompoundDrawables(null, addStateDrawable(Base.getInstance(),
                R.drawable.teb_exchange_off, R.drawable.teb_exchange_on,
                R.drawable.teb_exchange_on, Misc.dip2px(26.666666f), Misc.dip2px(26.666666f)), null, null);

        RadioButton buy_rb = (RadioButton) rgs.getChildAt(2);
        buy_rb.setCompoundDrawables(null, addStateDrawable(Base.getInstance(),
                R.drawable.tabbar_mall_button_nor, R.drawable.tabbar_mall_button_sel,
                R.drawable.tabbar_mall_button_sel, Misc.dip2px(26.666666f), Misc.dip2px(26.666666f)), null, null);

        RadioButton discovery_rb = (RadioButton) rgs.getChildAt(3);
        discovery_rb.setCompoundDrawables(null, addStateDrawable(Base.getInstance(),
                R.drawable.teb_explore_off, R.drawable.teb_explore_on,
                R.drawable.teb_explore_on, Misc.dip2px(26.666666f), Misc.dip2px(26.666666f)), null, null);

        RadioButton more_rb = (RadioButton) rgs.getChildAt(4);
        more_rb.setCompoundDrawables(null, addStateDrawable(Base.getInstance(),
                R.drawable.teb_me_off, R.drawable.teb_me_on,
                R.drawable.teb_me_on, Misc.dip2px(26.666666f), Misc.dip2px(26.666666f)), null, null);

    }

    /**
     * -1 stands for no drawable in that state; the callers in this file always pass real resource
     * ids.
     */
    private StateListDrawable addStateDrawable(Context context, int idNormal, int idPressed, int idChecked, int mDrawableWith, int mDrawableHeight) {
        StateListDrawable sd = new StateListDrawable();
        // getDrawable throws Resources.NotFoundException for an id with no resource behind it.
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(idPressed);
        Drawable checked = idChecked == -1 ? null : context.getResources().getDrawable(idChecked);
        sd.addState(new int[]{android.R.attr.state_checked}, checked);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        sd.addState(new int[]{}, normal);//注意addState的顺序，写在前面的状态优先级更高。
        sd.setBounds(0, 0, mDrawableWith, mDrawableHeight);
        return sd;
    }


}
