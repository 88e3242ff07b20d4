/*
 * Lets the user pick a photo-album label from tabbed categories and either hand that label
 * straight back to the caller or create an album with it. onCreate reads the intent extras, builds
 * the views, then requests the tag categories. renderTags turns each category into a
 * LabelCategoryFragment page. Label picks arrive as AlbumLabel events in onEventMenuItemSelected.
 * In create mode, the picked label is held in selectedLabel until the create button posts it
 * through createAlbum.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumFragmentPagerAdapter;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel;
import com.obnolio.ubaby.activity.baby.albums.adapter.LabelGridAdapter;
import com.obnolio.ubaby.activity.baby.albums.fragment.LabelCategoryFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包名 com.obnolio.ubaby.activity.baby.albums
 * 描述 ：创建相册
 */
public class CreateAlbumActivity extends Main implements View.OnClickListener {

    /**
     * babyId, babyBirthday and startTime come from the intent and are sent, when non-empty, with
     * both the tag query and the album creation.
     */
    private String babyId;
    private String babyBirthday;
    private String startTime;
    //已选中的标签id
    private String tagIds;
    private ViewPager viewPager;
    private PagerSlidTabStrip tabStrip;
    private AlbumFragmentPagerAdapter pagerAdapter;
    private GridView historyGrid;
    LabelGridAdapter historyAdapter;
    /**
     * Chosen by the caller; only 0 and 1 get their own layout setup, and any value other than 0
     * follows the create-album path when a label is picked.
     */
    private int labelSource = 0;//0:选中标签后直接返回，1:选中标签后创建相册
    List<AlbumLabel> historyLabels = new ArrayList<>();
    //历史标签
    private View historyLabelView;
    //创建标签
    private View createView;
    private TextView createHintView;//提示文本
    private View createLabelView;//要显示的选中的文本
    private TextView createLabelText;//要显示的选中的文本内容
    private TextView createButton;
    /**
     * Non-null only between a pick and a reset in create mode; while set, further picks are
     * ignored.
     */
    private AlbumLabel selectedLabel;//当前选中的文本
    /**
     * Tab position of the last picked label, reused to build the reset event string in onClick.
     */
    private int themeId = 0;
    public List<LabelCategoryFragment> tabFragments = new ArrayList<>();
    private ArrayList<String> tabNames = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setupTitleBar(true, "\u9009\u62e9\u76f8\u518c\u6807\u7b7e");
        babyId = getIntent().getStringExtra("babyId");
        startTime = getIntent().getStringExtra("startTime");
        babyBirthday = getIntent().getStringExtra("babyBirthDay");
        //已选中的标签id
        tagIds = getIntent().getStringExtra("tagIds");

        labelSource = getIntent().getIntExtra("labelSource", 0);
        // Views must exist before loadTags, because renderTags writes into viewPager and tabStrip.
        initViews();
        loadTags();
    }

    private void loadTags() {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", PostUtil.getUbabyMode());
        if (!TextUtils.isEmpty(babyId)) {
            params.put("babyId", babyId);
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(babyBirthday)) {
            params.put("babyBirthday", babyBirthday);
        }

        // Sends the mode as text, so the server receives "0" or "1".
        params.put("showHisFlag", String.valueOf(labelSource));
        ApiClient.getInstance().requestAsync("user@babyPhotos", "queryPhotoTags", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, 
	    	
	    	InstantiationException, IllegalAccessException, InvocationTargetException {
                // A successful call with no body leaves the tabs empty.
                if (data != null) {
                    renderTags(data);
                }
            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {
                // Failures are only logged; the screen stays with no tabs.
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    MiscUtils.logMessage(error.message);
                }
            }
        });
    }

    private void renderTags(JSONObject data) {
        try {
            JSONArray dataList = data.optJSONArray("tagInfoList");
            if (null != dataList) {
                tabFragments.clear();
                // Each entry becomes one page, for example two entries give pages at positions 0
                // and 1, each told its own position, the mode and the preselected tag ids.
                for (int i = 0, l = dataList.length(); i < l; i++) {
                    JSONObject obj = dataList.optJSONObject(i);
                    tabNames.add(obj.optString("typeName"));
                    LabelCategoryFragment fragment = LabelCategoryFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabposition", i);
                    bundle.putInt("labelSource", labelSource);
                    bundle.putString("tagIds", tagIds);
                    // optString passes the tagList array on as its JSON text, for the fragment to
                    // parse.
                    bundle.putString("label_data", obj.optString("tagList"));
                    fragment.setArguments(bundle);
                    tabFragments.add(fragment);
                }
                pagerAdapter = new AlbumFragmentPagerAdapter(getSupportFragmentManager(), tabFragments, tabNames);
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);
                // A limit equal to the tab count keeps every category page alive while swiping,
                // e.g. with 3 tabs no page is torn down.
                viewPager.setOffscreenPageLimit(tabNames.size());
                viewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.goodsviewPager);
        tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_tabs);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(30);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(0xFFFAFAF0);
        tabStrip.setIndicatorColor(0xFF40D9DF);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setTextSizeForSP(MiscUtils.spToPx(15.0f));
        // This second call replaces the divider colour set a few lines earlier, leaving it 0.
        tabStrip.setDividerColor(0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //历史标签初始化

        historyLabelView = findViewById(R.id.history_label_id);
        historyGrid = (GridView) findViewById(R.id.history_grid_view);
        historyAdapter = new LabelGridAdapter(historyLabels, getActivityContext());
        historyGrid.setVerticalSpacing(MiscUtils.dpToPx(15.0f));
        historyGrid.setAdapter(historyAdapter);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //历史标签点击事件

            }
        });

        createView = findViewById(R.id.create_view_id);
        createHintView = (TextView) findViewById(R.id.create_hint_id);
        createLabelText = (TextView) findViewById(R.id.create_label_id);
        createButton = (TextView) findViewById(R.id.create_btn_id);
        createLabelView = findViewById(R.id.create_label_view);
        createLabelView.setOnClickListener(this);
        createButton.setOnClickListener(this);

        createButton.setSelected(false);
        // The button stays disabled until a label is picked, so createAlbum is only reached with
        // selectedLabel set.
        createButton.setEnabled(false);


        // The history section is hidden for both modes; the create bar shows only in mode 1.
        if (labelSource == 0) {
            //选中标签后直接返回
            historyLabelView.setVisibility(View.GONE);
            createView.setVisibility(View.GONE);
        } else if (labelSource == 1) {
            //创建相册，显示选中的标签和创建按钮
            historyLabelView.setVisibility(View.GONE);
            createView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * POSTING runs this on whatever thread posted the AlbumLabel event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel albumLabel) {
        //选取标签事件
        if (albumLabel != null) {
            // Mode 0 returns the label at once with result code 128; putExtra needs AlbumLabel to
            // be Parcelable or Serializable.
            if (labelSource == 0) {
                //选中并返回标签
                Intent intent = new Intent();
                intent.putExtra("selectedLabel", albumLabel);
                setResult(128, intent);
                finish();
            } else {
                // Only the first pick is taken; later picks do nothing until the user taps the
                // shown label to reset.
                if (selectedLabel == null) {
                    //不是重复点击
                    selectedLabel = albumLabel;
                    createHintView.setVisibility(View.GONE);
                    createLabelView.setVisibility(View.VISIBLE);
                    createLabelText.setText(albumLabel.name);
                    createButton.setSelected(true);
                    createButton.setEnabled(true);
                    themeId = albumLabel.tabPosition;
                    // Posts a string keyed by tab position, e.g. a label from tab 2 posts
                    // "ThemeLabelFragment2checked".
                    EventBus.getDefault().post("ThemeLabelFragment" + themeId + "checked");
                }
            }
        }
    }

    /**
     * Requires a non-null selectedLabel, which the disabled-button rule in initViews guarantees
     * for clicks.
     */
    private void createAlbum() {
        //创建标签
        HashMap<String, String> params = new HashMap<>();
        params.put("module", PostUtil.getUbabyMode());
        if (!TextUtils.isEmpty(babyId)) {
            params.put("babyId", babyId);
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(babyBirthday)) {
            params.put("babyBirthday", babyBirthday);
        }
        // Captures the label in a final local, so the callback still has it even if a reset nulls
        // selectedLabel while the request is pending.
        final AlbumLabel label = selectedLabel;
        params.put("tagId", label.id);
        ApiClient.getInstance().requestAsync("user@babyPhotos", "addPhotoTag", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, 
	    	
	    	InstantiationException, IllegalAccessException, InvocationTargetException {
                MiscUtils.logObjectDetail(label.name + "\u76f8\u518c\u521b\u5efa\u6210\u529f");
                // Result code 102 tells the caller an album was created; on error the activity
                // stays open and the user can retry.
                setResult(102);
                finish();
            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    MiscUtils.logMessage(error.message);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected boolean useEventBus() {
        // onEventMenuItemSelected only receives label events because this override returns true.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the shown label undoes the pick: the hint comes back and the button is disabled
        // again.
        if (id == R.id.create_label_view) {
            createHintView.setVisibility(View.VISIBLE);
            createLabelView.setVisibility(View.GONE);
            createButton.setSelected(false);
            createButton.setEnabled(false);
            //重置选择器
            EventBus.getDefault().post("ThemeLabelFragment" + themeId);
            // Cleared last, so the next pick is accepted again.
            selectedLabel = null;
        } else if (id == R.id.create_btn_id) {
            createAlbum();

        }
    }
}
