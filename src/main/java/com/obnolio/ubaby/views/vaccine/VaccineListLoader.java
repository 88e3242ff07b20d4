/*
 * Loads a baby's vaccination schedule and turns it into one flat list of rows for the vaccine
 * screen. The constructor copies the given name-value pairs into requestParams, and setBabyInfo
 * can later replace birthday and babyId. runTask sends requestParams to queryBabyVaccines
 * asynchronously through ApiClient. On success, parseVaccines turns each stage into a
 * VaccineDateItem header followed by its VaccineItem rows, and listCallback gets that list with
 * code 1001; on error it gets null with code 1002. babyId also decides whether vaccine rows show
 * their right-hand block.
 */
package com.obnolio.ubaby.views.vaccine;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaccineListLoader extends BaseProvider<VaccineListBean> {
    /**
     * Receives the parsed rows; when it is null, results are dropped.
     */
    protected ResultCallback<List<ViewStateProvider>> listCallback = null;
    public HashMap<String, String> requestParams = new HashMap<String, String>();
    JSONObject response = null;
    /**
     * Read only by parseVaccines, where a value that parses to a non-zero number turns isShow on.
     */
    private String babyId;

    /**
     * 请求疫苗，设置参数，回调
     */
    public VaccineListLoader(List<BasicNameValuePair> params, ResultCallback<List<ViewStateProvider>> listCallback) {
        super();
        this.params = params;
        this.listCallback = listCallback;
        // Copies every pair into requestParams and picks up babyId. params must be non-null.
        fillParams(params);//设置请求数据
    }

    /**
     * Replaces birthday and babyId in requestParams, plus the babyId that decides isShow. The change
     * takes effect on the next request.
     */
    public void setBabyInfo(String birthday, String babyId) {
        this.babyId = babyId;
        requestParams.remove("babyBirthday");
        requestParams.remove("babyId");
        requestParams.put("babyBirthday", birthday);
        requestParams.put("babyId", babyId);
    }

    /**
     * 从list表中拿出参数设置给params3数据，给后台请求用
     */
    private void fillParams(List<BasicNameValuePair> pairs) {
        for (int i = 0; i < pairs.size(); i++) {
            BasicNameValuePair pair = pairs.get(i);

            // If babyId appears more than once, the last occurrence wins, matching the value left
            // in requestParams.
            if ("babyId".equals(pair.getName())) {
                babyId = pair.getValue();
            }

            requestParams.put(pair.getName(), pair.getValue());
        }
    }

    @Override
    protected void runTask() {
        Log.e("tag_vv", "babyid = " + requestParams.get("babyId"));
        ApiClient.getInstance().requestAsync("user@babyVaccine", "queryBabyVaccines", requestParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // state is set before the callback runs, so the callback already sees it updated.
                state = 0;
                if (listCallback != null) {
                    // If parseVaccines throws JSONException, onResult is not called from here.
                    listCallback.onResult(parseVaccines(obj), null, 1001);
                }
            }

            @Override
            public void onError(JSONObject obj, ErrorInfo error) {
                //错误处理
                state = 2;
                if (listCallback != null) {
                    // Both an empty success and a failure can deliver null, so callers tell them
                    // apart by the code.
                    listCallback.onResult(null, null, 1002);
                }
                MiscUtils.logMessage("你的网络好像罢工了，请检查连接");
            }
        });

    }

    /**
     * 解析数据
     */
    private List<ViewStateProvider> parseVaccines(JSONObject json) throws JSONException {
        List<ViewStateProvider> list = new ArrayList<ViewStateProvider>();

        // isShow starts true when babyId is a non-zero number; otherwise it turns true at the
        // first stage with a non-empty date and stays true for every later stage.
        boolean isShow = false;
        int i = MiscUtils.parseIntOr(babyId, 0);
        if (i != 0) {
            isShow = true;
        }


        if (json.has("vaccineStageList")) {
            JSONArray dateArray = json.getJSONArray("vaccineStageList");
            int dateSize = dateArray.length();
            JSONObject checkObj;
            JSONArray vaccineArray;
            VaccineListBean dateBean, vaccineBean;
            if (dateSize > 0) {
                for (int j = 0; j < dateSize; j++) {
                    checkObj = dateArray.getJSONObject(j);
                    dateBean = new VaccineListBean();
                    // getString throws JSONException when the key is missing, which ends the whole
                    // parse.
                    String time = checkObj.getString("vaccineDateFormat");

                    if (!TextUtils.isEmpty(time)) {
                        // The date must be all digits in yyyymmdd form; for example 1230405 gives
                        // year 123, month 4 (405 / 100) and day 5, shown as 123-4-5 with no zero
                        // padding.
                        int t = Integer.parseInt(time);
                        int year = t / 10000;
                        int month = (t % 10000 / 100);
                        int day = t % 100;
                        dateBean.vaccineTime = year + "-" + month + "-" + day;

                        dateBean.vacInjectTime = t;

                        // Calendar months are zero-based, hence month - 1; other fields keep the
                        // current time, which does not change the weekday.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the text from
                        // getLabel follows the prefix.
                        dateBean.vaccineWeek = "周" + MiscUtils.getLabel(calendar.get(Calendar.DAY_OF_WEEK));

                        isShow = true;
                    }
                    dateBean.vaccineUseDate = checkObj.getString("sname");
                    // Header rows use dataType 2 with VaccineDateItem and vaccine rows use
                    // dataType 0 with VaccineItem, matching the view type each provider returns.
                    dateBean.dataType = 2;
                    dateBean.viewProvider = VaccineDateItem.class;
                    list.add(dateBean);

                    vaccineArray = checkObj.getJSONArray("babyVaccineList");
                    int vSize = vaccineArray.length();
                    JSONObject vObj;
                    if (vSize > 0) {
                        for (int k = 0; k < vSize; k++) {
                            vaccineBean = new VaccineListBean();
                            vObj = vaccineArray.getJSONObject(k);
                            // Takes isShow as it stands for this stage, so rows before the first
                            // dated stage can differ from later ones.
                            vaccineBean.isShow = isShow;
                            vaccineBean.knowledgeId = vObj.getString("knowledgeId");
                            // Each integer flag becomes a boolean: any non-zero value means true.
                            vaccineBean.isnecessary = vObj.getInt("isMust") != 0;
                            vaccineBean.vaccineName = vObj.getString("vname");
                            vaccineBean.vaccinefunction = vObj.getString("vdesc");
                            vaccineBean.vaccineNum = vObj.getString("vdetail");
                            vaccineBean.isFree = vObj.getInt("isGratis") != 0;
                            vaccineBean.isUsed = vObj.getInt("inoculate") != 0;
                            vaccineBean.vacID = vObj.getInt("id");
                            vaccineBean.dataType = 0;
                            vaccineBean.viewProvider = VaccineItem.class;
                            list.add(vaccineBean);
                        }
                    }
                }
            }
        }
        // An empty result is delivered as null rather than as an empty list.
        return list.size() < 1 ? null : list;
    }

    /**
     * 设置请求的参数
     *
     * @param babyDay 依次为宝宝生日、babyStage、querySource
     */
    public static List<BasicNameValuePair> buildParams(String... babyDay) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        // Needs at least three arguments in order: birthday, babyStage, querySource; a null or
        // empty birthday is sent as an empty string.
        if (!TextUtils.isEmpty(babyDay[0])) {
            list.add(new BasicNameValuePair("babyBirthday", babyDay[0]));
        } else {
            list.add(new BasicNameValuePair("babyBirthday", ""));
        }
        list.add(new BasicNameValuePair("babyStage", babyDay[1]));
        list.add(new BasicNameValuePair("querySource", babyDay[2]));
        return list;
    }

    /**
     * 重置
     */
    @Override
    public void reset() {
        // reset and refresh both rerun the request with the current requestParams.
        execute();
    }

    /**
     * Reruns the request with the current requestParams, the same as reset.
     */
    @Override
    public void refresh() {
        execute();
    }

}
