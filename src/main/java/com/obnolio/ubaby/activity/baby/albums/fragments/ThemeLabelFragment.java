/*
 * Shows a grid of album tags parsed from a JSON string passed in the arguments, and lets the user
 * hold at most one pick at a time. Arguments are read in onCreateView, and the list is filled by
 * loadData, either right away for tab 0 or when the fragment first becomes visible. A tap on an
 * enabled tag records its index in mposition and posts the ThemeLabelItem on EventBus. String
 * events named after this tab then either cancel the pick, freeing mposition, or confirm it, which
 * disables that tag. The fragment is registered on EventBus from onCreate until onDestroy.
 */
package com.obnolio.ubaby.activity.baby.albums.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.LabelCategoryAdapter;
import com.obnolio.ubaby.activity.baby.albums.adapter.ThemeLabelItem;
import com.obnolio.ubaby.ximalaya.XimaLaYaBaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：相册分类
 */
public class ThemeLabelFragment extends XimaLaYaBaseFragment {
    /**
     * The adapter is built on this same list, so loadData fills it in place and then notifies the
     * adapter.
     */
    List<ThemeLabelItem> dataList = new ArrayList<>();
    LabelCategoryAdapter adapter;

    private int source;//1.热门相册，其他.我的相册
    private int tabPosition;
    String dataValue;
    GridView gridView;
    /**
     * Comma-separated ids of tags already used; each id, including the last, must be followed by a
     * comma to match in loadData.
     */
    String ids;

    public static ThemeLabelFragment getInstance() {
        return new ThemeLabelFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_label_category_view, container, false);
        rootView = view;
        initView(view);
        // Without arguments the fields keep their defaults: source 0 takes the "my albums" rule
        // and tab 0 loads at once.
        if (getArguments() != null){
            source = getArguments().getInt("labelSource");
            tabPosition = getArguments().getInt("tabposition");
            dataValue = getArguments().getString("label_data");
            ids = getArguments().getString("tagIds");
        }
        // Other tabs wait for onFragmentFirstVisible; if tab 0 gets both calls, the empty-list
        // check in loadData stops a second parse.
        if (tabPosition == 0) {
            loadData(0);
        }
        return view;
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.grid_view);
        adapter = new LabelCategoryAdapter(dataList, getContext());
        gridView.setVerticalSpacing(Misc.dip2px(15));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A disabled tag gives the "already created" alert; an enabled tag while another
                // pick is pending gives the "already selected" alert.
                if (dataList.get(position).canClick) {
                    if (mposition == -1) {
                        mposition = position;
                        EventBus.getDefault().post(dataList.get(position));
                    } else {
                        Misc.alertCenter("相册标签已经选择!");
                    }
                } else {
                    Misc.alertCenter("相册已经创建!");
                }
            }
        });
    }


    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        loadData(0);
    }

    @Override
    public void loadData(long id) {
        // Parses only when data is present and the list is still empty, so repeated calls add no
        // duplicate items.
        if (!TextUtils.isEmpty(dataValue) && dataList.size() == 0) {
            JSONArray array = null;
            try {
                array = new JSONArray(dataValue);
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.optJSONObject(i);
                    ThemeLabelItem item = new ThemeLabelItem();
                    item.title = json.optString("tagName");
                    item.id = json.optString("tagId");
                    item.iconPath = json.optString("icon");
                    item.position = tabPosition;
                    if (1 == source){//热门相册
                        // optInt gives 0 when showFlag is missing, so a missing flag disables the
                        // tag just like an explicit 0.
                        item.canClick = json.optInt("showFlag") != 0;
                    }else{//我的相册
                        // Matches the whole id between commas, e.g. ids "5,8," marks tag "8" as
                        // already created.
                        if (StringsUtils.countOccurrencesOf("," + ids,"," + item.id + ",") > 0){//已经创建过的
                            item.canClick = false;
                        }
                    }
                    dataList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Index into dataList of the pending pick, or -1 when there is none.
     */
    private int mposition = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //取消选择或确认选择
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(String changeFragment) {
        // The event names carry the tab index, so only the matching tab reacts; tab 2 reacts to
        // "ThemeLabelFragment2" and "ThemeLabelFragment2checked".
        if (TextUtils.equals(changeFragment, "ThemeLabelFragment" + tabPosition)) {
            if (mposition > -1) {
                // Cancel: the tag is enabled again and mposition is reset, so a new pick is
                // allowed.
                dataList.get(mposition).canClick = true;
                adapter.notifyDataSetChanged();
                mposition = -1;
            }
        }else if (TextUtils.equals(changeFragment, "ThemeLabelFragment" + tabPosition + "checked")) {
            if (mposition > -1) {
                // Confirm: the tag is disabled but mposition stays set, so that tag now shows
                // "already created" and any other tag shows "already selected".
                dataList.get(mposition).canClick = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

}
