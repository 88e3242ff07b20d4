/*
 * Loads a baby's vaccine schedule from the queryBabyVaccines API and turns it into a flat list of
 * rows. The request parameters live in queryParams, which is filled from the constructor's pairs
 * and updated by updateParams. request sends them asynchronously, and the callback receives the
 * parsed list with code 1001, or null with code 1002 on error. For each stage, parsing emits one
 * header bean (dataType 2, VaccineListDateProvider) followed by that stage's vaccine beans
 * (dataType 0, VaccineListContentProvider).
 */
package com.obnolio.ubaby.views.vaccine;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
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

public class VaccineListViewDataProvider extends BaseDataProvider<VaccineListBean> {
	protected IResultCallBack<List<ViewStateProvider>> resultcallback = null;
	/**
	 * Used by parseDetailJson to decide whether vaccine rows show their right-hand block; it is
	 * set from a babyId pair or by updateParams.
	 */
	private String curBabyId;
	public HashMap<String,String> queryParams = new HashMap<String,String>();

	JSONObject json = null;

	/**
	 * 构造方法
	 * 
	 * @param pairs
	 * @param callback
	 */
	public VaccineListViewDataProvider(List<BasicNameValuePair> pairs,
			IResultCallBack<List<ViewStateProvider>> callback) {
		currentParams = pairs;
		resultcallback = callback;
		setPairParams(pairs);
	}

	/**
	 * 更新请求的接口参数
	 * 
	 * @param babyBirthday
	 * @param babyId
	 */
	public void updateParams(String babyBirthday, String babyId) {
		// Only these two keys change; babyStage and querySource stay as they were, and the new
		// values take effect on the next request.
		curBabyId = babyId;
		queryParams.remove("babyBirthday");
		queryParams.remove("babyId");
		queryParams.put("babyBirthday",babyBirthday);
		queryParams.put("babyId",babyId);
	}


	/**
	 *  为此Provider设置参数
	 *  @param pairs
	 */
	private void setPairParams(List<BasicNameValuePair> pairs){
		for (int i = 0; i < pairs.size(); i++) {
			BasicNameValuePair pair = pairs.get(i);
			// Every pair is copied, and when names repeat, the later pair wins.
			if("babyId".equals(pair.getName())){
				curBabyId = pair.getValue();
			}
			queryParams.put(pair.getName(), pair.getValue());
		}
	}

	@Override
	protected void request() {
		Log.e("tag_vv","babyid = "+ queryParams.get("babyId"));
		PeriodAPI.getInstance().apiAsync("user@babyVaccine", "queryBabyVaccines",
				queryParams, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException,
			IllegalArgumentException, NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
				// state records the outcome, 0 here and 2 on error; parseDetailJson can return
				// null, and the callback then gets null with the success code.
				state = 0;
				if (resultcallback != null) {
					resultcallback.onResult(parseDetailJson(json), null,
							1001);
				}
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				state = 2;
				if (resultcallback != null) {
					resultcallback.onResult(null, null,
							1002);
				}
				Misc.alert("你的网络好像罢工了，请检查连接");
			}
		});
	}

	/**
	 * 解析拉回的json数据
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private List<ViewStateProvider> parseDetailJson(JSONObject json) throws JSONException {
		List<ViewStateProvider> resultList = new ArrayList<ViewStateProvider>();
		boolean isShow;
		// Without a baby id, vaccine rows start hidden, but the flag is not reset for each stage:
		// once a dated stage sets it, the rows of every later stage show too.
		if(Misc.parseInt(curBabyId,0) == 0){//如果没有宝宝，isshow=false
			isShow = false;
		}else{
			isShow = true;
		}
		if(json.has("vaccineStageList")){
			JSONArray topData = json.getJSONArray("vaccineStageList");
			int tlen = topData.length();
			if(tlen > 0){//如果数组大于零，证明有数据
				for (int index = 0; index < tlen; index++) {
					JSONObject object = topData.getJSONObject(index);
					VaccineListBean topic = new VaccineListBean();
					//如果不为空，表示本条有日期的数据
					String dateStr = object.getString("vaccineDateFormat");
					if(!TextUtils.isEmpty(dateStr)){
						// The value is read as yyyymmdd; for example, 10203 gives year 1, month 2,
						// day 3 and the text 1-2-3, with no zero padding.
						int Vacdate = Integer.parseInt(dateStr);
						int year = (int)(Vacdate / 10000);
						int month = (Vacdate % 10000) / 100;
						int day = Vacdate % 100;
						topic.vaccineTime = year + "-" + month + "-" + day;
						topic.vacInjectTime = Vacdate;
						Calendar calender = Calendar.getInstance();
						calender.set(Calendar.YEAR, year);
						// Calendar months are zero-based, hence month-1; DAY_OF_WEEK then yields 1
						// for Sunday through 7 for Saturday.
						calender.set(Calendar.MONTH, month-1);
						calender.set(Calendar.DAY_OF_MONTH, day);
						int week = calender.get(Calendar.DAY_OF_WEEK);
						topic.vaccineWeek =  "周" +  Misc.getFriendlyWeekStr(week);
						isShow = true;
					}
					// A missing key makes getString or getJSONArray throw JSONException, which
					// ends the whole parse.
					topic.vaccineUseDate = object.getString("sname");//应接种的日期或时期
					topic.dataType = 2;
					topic.viewProvider = VaccineListDateProvider.class;
					resultList.add(topic);
					JSONArray vacData = object.getJSONArray("babyVaccineList");
					int vacLen = vacData.length();
					if(vacLen > 0){
						for (int i = 0; i < vacLen; i++) {
							VaccineListBean vacTopic = new VaccineListBean();
							JSONObject vacObject = vacData.getJSONObject(i);
							vacTopic.isShow = isShow;
							vacTopic.knowledgeId = vacObject.getString("knowledgeId");
							vacTopic.isnecessary = (vacObject.getInt("isMust") != 0)?true:false;
							vacTopic.vaccineName = vacObject.getString("vname");
							vacTopic.vaccinefunction = vacObject.getString("vdesc");
							vacTopic.vaccineNum = vacObject.getString("vdetail");
							vacTopic.isFree = (vacObject.getInt("isGratis") != 0)?true:false;
							vacTopic.isUsed = (vacObject.getInt("inoculate") != 0)?true:false;
							vacTopic.vacID = vacObject.getInt("id");
							vacTopic.dataType = 0;
							vacTopic.viewProvider = VaccineListContentProvider.class;
							resultList.add(vacTopic);
						}
					}
				}
			}
		}
		// An empty result is handed on as null, not as an empty list.
		if (resultList.size() < 1) {
			resultList = null;
		}
		return resultList;
	}

	/**
	 * Needs at least three arguments: birthday, stage and query source, in that order. A null or
	 * empty birthday is sent as an empty string, and no babyId pair is added.
	 */
	public static List<BasicNameValuePair> creatParams(String... params) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if(!TextUtils.isEmpty(params[0])){
			pairs.add(new BasicNameValuePair("babyBirthday", params[0]));
		}else{
			pairs.add(new BasicNameValuePair("babyBirthday", ""));
		}
		pairs.add(new BasicNameValuePair("babyStage", params[1]));
		pairs.add(new BasicNameValuePair("querySource", params[2]));
		return pairs;
	}

	@Override
	public void onRefresh() {
		// Refresh and load more both reload the full list through the inherited loadData.
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
}
