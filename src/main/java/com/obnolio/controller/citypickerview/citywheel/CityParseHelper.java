/*
 * Builds the province → city → district tree from JSON, read either from an asset or from a given
 * string. Parsing fills a fresh local list and then swaps it in, so readers of
 * getProvinceBeanArrayList see either the old list or the new one. A missing asset leaves the
 * current list as it is. A malformed entry keeps only what parsed before it.
 */
package com.obnolio.controller.citypickerview.citywheel;

import android.content.Context;
import android.util.Log;

import com.obnolio.controller.citypickerview.Constant;
import com.obnolio.controller.citypickerview.bean.CityBean;
import com.obnolio.controller.citypickerview.bean.DistrictBean;
import com.obnolio.controller.citypickerview.bean.ProvinceBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 解析省市区数据：[{id, name, cityList:[{id, name, cityList:[{id, name}]}]}]
 */
public class CityParseHelper {
    private static final String TAG = "CityParseHelper";

    /**
     * Empty until initData succeeds; initData replaces this list and does not modify it, so a list
     * a caller got earlier keeps the old data.
     */
    private ArrayList<ProvinceBean> provinceBeanArrayList = new ArrayList<ProvinceBean>();

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ProvinceBean> getProvinceBeanArrayList() {
        return provinceBeanArrayList;
    }

    /**
     * 从 assets 中的 {@link Constant#CITY_DATA} 读取数据
     */
    public void initData(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(Constant.CITY_DATA);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies the asset in 8 KiB chunks until read reports end of stream (-1).
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The whole file is decoded as UTF-8 before parsing.
            initData(context, out.toString("UTF-8"));
        } catch (IOException e) {
            // If the asset cannot be opened or read, nothing is parsed and the previous list
            // stays.
            Log.w(TAG, "no city data in assets", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void initData(Context context, String cityJson) {
        ArrayList<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
        try {
            JSONArray array = new JSONArray(cityJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                // optString yields "" for a missing id or name.
                ProvinceBean province = new ProvinceBean(p.optString("id"), p.optString("name"));
                JSONArray cities = p.optJSONArray("cityList");
                // A province with no "cityList" key is kept with no cities.
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    CityBean city = new CityBean(c.optString("id"), c.optString("name"));
                    // Districts sit under the same "cityList" key one level down.
                    JSONArray districts = c.optJSONArray("cityList");
                    for (int k = 0; districts != null && k < districts.length(); k++) {
                        JSONObject d = districts.getJSONObject(k);
                        city.getCityList().add(new DistrictBean(d.optString("id"), d.optString("name")));
                    }
                    province.getCityList().add(city);
                }
                // A province is appended only after all its cities parsed, so the province being
                // parsed when an error occurs is left out entirely.
                provinces.add(province);
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad city data", e);
        }
        // Assigned even after an error, so bad JSON can leave the list shorter or empty.
        provinceBeanArrayList = provinces;
    }
}
