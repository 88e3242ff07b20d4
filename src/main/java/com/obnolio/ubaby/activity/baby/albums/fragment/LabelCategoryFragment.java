/*
 * Shows one tab's grid of album labels, parsed from a JSON string in the fragment arguments, and
 * lets the user pick at most one of them. Tapping an available label stores its index and posts
 * that AlbumLabel on the default EventBus. Later string events named after this tab either release
 * that pick or mark the label taken. The fragment is registered on the bus from onCreate to
 * onDestroy. Parsing runs once, either when tab 0 builds its view or on the first refresh().
 */
package com.obnolio.ubaby.activity.baby.albums.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel;
import com.obnolio.ubaby.activity.baby.albums.adapter.LabelGridAdapter;
import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:标签类别
 */

public class LabelCategoryFragment extends BaseFragment {
    String labelData;
    String tagIds;
    GridView gridView;
    LabelGridAdapter adapter;
    private int tabPosition;
    private int labelSource;
    /**
     * The list given to the adapter in initGrid; loadData adds to this same instance and then
     * notifies the adapter.
     */
    List<AlbumLabel> labels = new ArrayList<>();
    /**
     * Index into labels of the pending pick, or -1 when there is none; the click handler and
     * onEventMenuItemSelected both read it.
     */
    private int selectedIndex = -1;

    public static LabelCategoryFragment newInstance() {
        return new LabelCategoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.album_label_category_view, container, false);
        rootView = root;
        initGrid(root);
        if (getArguments() != null) {
            labelSource = getArguments().getInt("labelSource");
            tabPosition = getArguments().getInt("tabposition");
            labelData = getArguments().getString("label_data");
            tagIds = getArguments().getString("tagIds");
        }
        // Only the first tab parses while building its view; other tabs stay empty until refresh()
        // is called.
        if (tabPosition == 0) {
            loadData(0L);
        }
        return root;
    }


    private void initGrid(View parent) {
        gridView = (GridView) parent.findViewById(R.id.grid_view);
        adapter = new LabelGridAdapter(labels, getContext());
        gridView.setVerticalSpacing(MiscUtils.dpToPx(15.0F));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here checked marks a label that can still be picked. It is taken only when no
                // pick is pending, so a second tap just logs a message until
                // onEventMenuItemSelected clears selectedIndex.
                if (labels.get(position).checked) {
                    if (selectedIndex == -1) {
                        selectedIndex = position;
                        EventBus.getDefault().post(labels.get(position));
                    } else {
                        Object object = "相册标签已经选择!";
                        MiscUtils.logObjectDetail(object);
                    }

                } else {
                    MiscUtils.logObjectDetail("相册已经创建!");
                }
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        loadData(0L);
    }

    @Override
    public void loadData(long timestamp) {
        // The size check makes parsing happen once, so a later refresh does nothing; an empty or
        // null labelData leaves the grid empty.
        if (!TextUtils.isEmpty(labelData) && labels.size() == 0) {
            try {
                JSONArray jSONArray = new JSONArray(labelData);
                int len = jSONArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = jSONArray.optJSONObject(i);
                    AlbumLabel albumLabel = new AlbumLabel();
                    albumLabel.name = item.optString("tagName");
                    albumLabel.id = item.optString("tagId");
                    albumLabel.iconUrl = item.optString("icon");
                    albumLabel.tabPosition = tabPosition;
                    // With labelSource 1, the server's showFlag decides and any non-zero value
                    // means checked; other sources only clear checked for ids already listed in
                    // tagIds.
                    if (1 == labelSource) {
                        int showFlag = item.optInt("showFlag");
                        albumLabel.checked = showFlag == 0 ? false : true;

                    } else {
                        // Commas on both sides make only whole ids match: tagIds "3,17," becomes
                        // ",3,17,", which contains ",17," but not ",7,".
                        if (StringUtils.countOccurrences("," + tagIds, "," + albumLabel.id + ",") > 0) {
                            albumLabel.checked = false;
                        }
                    }
                    labels.add(albumLabel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This also runs after a JSONException, so labels added before the bad entry still
            // show.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(String name) {
        // The plain tab name releases the pick and makes the label selectable again. The name plus
        // "checked" marks it taken but keeps selectedIndex set, so further picks on this tab stay
        // blocked.
        if (TextUtils.equals(name, "ThemeLabelFragment" + tabPosition)) {
            if (selectedIndex > -1) {
                labels.get(selectedIndex).checked = true;
                adapter.notifyDataSetChanged();
                selectedIndex = -1;
            }

        } else if (TextUtils.equals(name, "ThemeLabelFragment" + tabPosition + "checked")) {
            if (selectedIndex > -1) {
                labels.get(selectedIndex).checked = false;
                adapter.notifyDataSetChanged();
            }
        }

    }
}
