/*
 * Shows a bottom popup where the user picks a province, then a city, then optionally a district.
 * showCityPicker builds the popup once, resets the choice and opens the province tab. Each list
 * click goes to updateProvinceListData with the tab on screen. That method records the index, then
 * either opens the next tab through showTab or calls finishSelect. finishSelect reports the chosen
 * beans and positions and closes the popup. onDismiss reports a cancel only when nothing was
 * chosen. init must run before showCityPicker, and the context must be an Activity.
 */
package com.obnolio.controller.citypickerview.style.cityjd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.citypickerview.Interface.OnCityItemClickListener;
import com.obnolio.controller.citypickerview.bean.CityBean;
import com.obnolio.controller.citypickerview.bean.DistrictBean;
import com.obnolio.controller.citypickerview.bean.ProvinceBean;
import com.obnolio.controller.citypickerview.citywheel.CityParseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿京东的省市区选择：底部弹出，上方是省、市、区三个标签，下方是当前一级的列表
 */
public class JDCityPicker implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private Context context;
    private CityParseHelper parseHelper;
    /**
     * Defaults to PRO_CITY_DIS until setConfig replaces it.
     */
    private JDCityConfig config = new JDCityConfig.Builder().build();
    private OnCityItemClickListener listener;

    private PopupWindow popupWindow;
    /**
     * showTab indexes this array, and the triple of chosen indices, by tab id, so the JDConst tab
     * ids must be 0, 1 and 2 in province, city, area order.
     */
    private final TextView[] tabs = new TextView[3];
    private ArrayAdapter<Object> adapter;

    /**
     * The tab whose list is shown; onItemClick applies clicks to it.
     */
    private int tabIndex = JDConst.INDEX_INVALID;
    /**
     * -1 means not chosen. Choosing a level resets every level below it to -1.
     */
    private int provinceIndex = -1;
    private int cityIndex = -1;
    private int areaIndex = -1;
    /**
     * Set by finishSelect before it dismisses, so onDismiss can tell a completed pick from a
     * cancel.
     */
    private boolean selected;

    public void init(Context context) {
        CityParseHelper helper = new CityParseHelper();
        // Reads and parses the bundled data synchronously on this thread.
        helper.initData(context);
        init(context, helper);
    }

    public void init(Context context, CityParseHelper parseHelper) {
        this.context = context;
        this.parseHelper = parseHelper;
        // Dropping the popup forces it to be rebuilt with the new context on the next show.
        this.popupWindow = null;
    }

    public void setConfig(JDCityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        // Before init this does nothing.
        if (context == null) {
            return;
        }
        if (popupWindow == null) {
            popupWindow = createPopup();
        }
        selected = false;
        // Every show starts a fresh pick; an earlier choice is not pre-selected.
        provinceIndex = cityIndex = areaIndex = -1;
        showTab(JDConst.INDEX_TAB_PROVINCE);
        // Throws ClassCastException if the context given to init is not an Activity.
        View parent = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选中某一级的第 index 项，并转到下一级
     */
    public void updateProvinceListData(int tab, int index) {
        // Ignores positions outside the tab's current list, including any click on a level whose
        // parent is not chosen yet.
        if (index < 0 || index >= currentItems(tab).size()) {
            return;
        }
        switch (tab) {
        case JDConst.INDEX_TAB_PROVINCE:
            provinceIndex = index;
            // A new province makes any earlier city and district choice invalid.
            cityIndex = areaIndex = -1;
            showTab(JDConst.INDEX_TAB_CITY);
            break;
        case JDConst.INDEX_TAB_CITY:
            cityIndex = index;
            areaIndex = -1;
            // The pick ends at the city when the config says PRO_CITY, or when that city has no
            // districts; areaIndex stays -1 and the district reported is null.
            if (config.getShowType() == JDCityConfig.ShowType.PRO_CITY
                    || currentItems(JDConst.INDEX_TAB_AREA).isEmpty()) {
                finishSelect();
            } else {
                showTab(JDConst.INDEX_TAB_AREA);
            }
            break;
        case JDConst.INDEX_TAB_AREA:
            areaIndex = index;
            finishSelect();
            break;
        default:
            break;
        }
    }

    /**
     * Walks down the tree from the chosen indices. E.g. with provinceIndex 2 and cityIndex 0, the
     * area tab gets the districts of the first city of the third province. A level whose parent is
     * not chosen gets a new empty list, and a null helper gives no provinces.
     */
    private List<?> currentItems(int tab) {
        ArrayList<ProvinceBean> provinces = parseHelper == null ? new ArrayList<ProvinceBean>()
                : parseHelper.getProvinceBeanArrayList();
        if (tab == JDConst.INDEX_TAB_PROVINCE) {
            return provinces;
        }
        if (provinceIndex < 0) {
            return new ArrayList<Object>();
        }
        ArrayList<CityBean> cities = provinces.get(provinceIndex).getCityList();
        if (tab == JDConst.INDEX_TAB_CITY) {
            return cities;
        }
        return cityIndex < 0 ? new ArrayList<Object>() : cities.get(cityIndex).getCityList();
    }

    private void showTab(int tab) {
        tabIndex = tab;
        // adapter exists only after createPopup, so this runs only once the popup is built.
        adapter.clear();
        adapter.addAll(currentItems(tab));
        // Positions line up with tab ids: chosen[0] is the province index, chosen[1] the city
        // index and chosen[2] the district index.
        int[] chosen = {provinceIndex, cityIndex, areaIndex};
        for (int i = 0; i < tabs.length; i++) {
            if (i < tab) {
                // Earlier tabs show the chosen item's name. Their index is set, because a tab
                // opens only after its parent level was picked.
                tabs[i].setText(String.valueOf(currentItems(i).get(chosen[i])));
                tabs[i].setVisibility(View.VISIBLE);
            } else if (i == tab) {
                tabs[i].setText("请选择");
                tabs[i].setVisibility(View.VISIBLE);
            } else {
                // Later tabs are hidden, so a tab click can only go back to the current level or
                // an earlier one. Going back keeps the lower indices until a new item is picked.
                tabs[i].setVisibility(View.GONE);
            }
            tabs[i].setTextColor(i == tab ? Color.RED : Color.DKGRAY);
        }
    }

    private void finishSelect() {
        // Set before dismiss, because dismiss runs onDismiss synchronously and must not report a
        // cancel.
        selected = true;
        // Needs provinceIndex and cityIndex to be set, which updateProvinceListData ensures.
        ProvinceBean province = parseHelper.getProvinceBeanArrayList().get(provinceIndex);
        CityBean city = province.getCityList().get(cityIndex);
        DistrictBean district = areaIndex < 0 ? null : city.getCityList().get(areaIndex);
        if (listener != null) {
            listener.onSelected(province, city, district);
            // The beans arrive first, then the positions, with -1 for a missing district.
            listener.onSelectedPosition(provinceIndex, cityIndex, areaIndex);
        }
        popupWindow.dismiss();
    }

    private PopupWindow createPopup() {
        // Sizes are in dp times density; e.g. at density 3 the list is 960 px tall and the tab
        // padding is 36 px by 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("所在地区");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        root.addView(title);

        LinearLayout tabBar = new LinearLayout(context);
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the loop index for the click listener; tapping a visible tab reopens
            // that level.
            final int tab = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
            tabBar.addView(tabs[i]);
        }
        root.addView(tabBar);

        ListView listView = new ListView(context);
        // Rows use simple_list_item_1, which shows each bean's toString, that is its name.
        adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1, new ArrayList<Object>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (320 * density)));

        // The last argument makes the popup focusable, so it takes touches and key events such as
        // back.
        PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A touch outside closes the popup, and so does back, which leads to onDismiss.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
        return popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateProvinceListData(tabIndex, position);
    }

    @Override
    public void onDismiss() {
        // Reached by back or an outside touch; finishSelect has already set selected, so a
        // completed pick reports no cancel.
        if (!selected && listener != null) {
            listener.onCancel();
        }
    }
}
