/*
 * Fetches the diary list page by page from the queryDiaryList API and turns each response into
 * list rows. Each page gets a date header bean whenever the diary date changes, one content bean
 * per entry, and a closing bean with no date at the end. Rows go to the result callback with code
 * 1001 on success, or null with code 1004 on failure. Request parameters are rebuilt from filter
 * values captured in the constructor: onRefresh restarts with lastId -1 and clears the grouping
 * state, while onLoadMore continues from the lastId of the previous response. lastDate carries
 * across pages, so a page that continues the previous page's last day adds no new header.
 */
package com.obnolio.ubaby.views.diary;

import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取日记列表
 */
public class DiaryListViewDataProvider extends BaseDataProvider<DiaryListBean> {

	/**
	 * Receives each page's rows; when it is null, results are dropped.
	 */
	protected IResultCallBack<List<ViewStateProvider>> resultcallback = null;
	JSONObject json = null;
	private int curDate_y = 0, lastDate_y = 0, curDate_d = 0, lastDate_d = 0;
	/**
	 * Diary date, as a yyyyMMdd int, of the last header emitted; 0 means none has been emitted
	 * yet.
	 */
	private int lastDate = 0;
	/**
	 * Filter values copied from the constructor's pairs so that later requests can be rebuilt;
	 * lastId is then updated from each response.
	 */
	private String diaryType, isOpenDiary, diaryUid, lastId;

	public DiaryListViewDataProvider(List<BasicNameValuePair> pairs, IResultCallBack<List<ViewStateProvider>> callback) {
		currentParams = pairs;
		resultcallback = callback;
		setPairParams(pairs);
	}

	@Override
	protected void request() {
		PeriodAPI.getInstance().apiAsync("user@diary", "queryDiaryList", currentParams, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// The page model is updated before rows are parsed. If parseDetailJson throws, the
				// JSONException leaves onSuccess and the callback is never called.
				parsePageModelJson(json);
				state = 0;
				if (null != resultcallback)
					resultcallback.onResult(parseDetailJson(json), null, 1001);
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				state = 0;
				if (null != resultcallback)
					resultcallback.onResult(null, null, 1004);
				// Besides the null result, a network error message is shown as an alert.
				Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
			}
		});
	}

	/**
	 * 解析json数据
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private List<ViewStateProvider> parseDetailJson(JSONObject json) throws JSONException {
		List<ViewStateProvider> resultList = new ArrayList<ViewStateProvider>();

		// getString throws JSONException when lastId is missing, so every successful response must
		// carry it; it becomes the cursor for onLoadMore.
		lastId = json.getString("lastId");
		if (json.has("diaryList")) {
			int index = 0;
			JSONArray topData = json.getJSONArray("diaryList");
			int tlen = topData.length();

			if (tlen > 0) {
				for (index = 0; index < tlen; index++) {
					JSONObject object = topData.getJSONObject(index);
					// 根据时间确定分组
					int date = object.getInt("diaryDate");
					// diaryDate is an int of the form yyyyMMdd: dividing by 10000 gives the year,
					// and modulo 100 gives the day.
					curDate_y = date / 10000;
					curDate_d = date % 100;
					// A header is added whenever this date differs from the previous entry's date,
					// including a date kept from an earlier page, so only consecutive entries with
					// equal dates share a header.
					if (lastDate == 0 || lastDate != date) {
						DiaryListBean topic = new DiaryListBean();
						topic.type_id = 2;
						int month = date % 10000 / 100;
						// There is no zero padding: month 4 and day 5 give year-4-5.
						topic.date = curDate_y + "-" + month + "-" + curDate_d;
						topic.viewProvider = DiaryListDateProvider.class;

						lastDate_d = curDate_d;
						lastDate = date;
						int currentPos = resultList.size();
						// isFirst is set only when the header is the first row of this page's
						// list.
						if (currentPos == 0) {
							topic.isFirst = true;
						}
						resultList.add(topic);
					}
					// 时间
					DiaryListBean topic = new DiaryListBean();
					long creTimeStamp = object.getLong("changeDate");
					Date creDate = new Date(creTimeStamp);
					// changeDate is read as epoch milliseconds and shown as hours and minutes in
					// the device's default time zone.
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					topic.time = formatter.format(creDate);
					topic.listId = object.getInt("id");
					topic.type_id = 0;
					int isOpen = object.getInt("isOpen");
					// Any non-zero isOpen counts as open.
					topic.isOpen = isOpen == 0 ? false : true;
					// 文字
					topic.textContent = object.getString("content");
					// 图片图片
					JSONArray picJsonArray = object.getJSONArray("imageList");
					if (null != picJsonArray && picJsonArray.length() > 0) {
						for (int i = 0; i < picJsonArray.length(); i++) {
							JSONObject pic = picJsonArray.getJSONObject(i);
							PictureItem pictureItem = new PictureItem();
							pictureItem.id = pic.getInt("id");
							pictureItem.width = pic.getInt("imageWidth");
							pictureItem.height = pic.getInt("imageHeight");
							pictureItem.thumbnail = pic.getString("imagePath");
							topic.pictures.add(pictureItem);
						}
					}

					topic.viewProvider = DiaryListContentProvider.class;
					resultList.add(topic);
				}
			}

			// The closing bean has no date, which DiaryListDateProvider draws as the end row; it
			// is added only when the page produced rows.
			if (resultList.size() > 0) {
				DiaryListBean topic = new DiaryListBean();
				topic.viewProvider = DiaryListDateProvider.class;
				resultList.add(topic);
			}
		}

		// An empty page is reported as null, still with the success code 1001.
		if (resultList.size() < 1) {
			resultList = null;
		}
		return resultList;
	}

	/**
	 * 创建请求参数
	 * 
	 * @param params
	 * @return
	 */
	public static List<BasicNameValuePair> creatParams(String... params) {
		// Callers must pass at least four values, in the order diaryType, isOpen, diaryUid,
		// lastId. The first three are always sent, empty when blank, while lastId is left out when
		// blank.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(params[0])) {
			pairs.add(new BasicNameValuePair("diaryType", params[0]));
		} else {
			pairs.add(new BasicNameValuePair("diaryType", ""));
		}
		if (!TextUtils.isEmpty(params[1])) {
			pairs.add(new BasicNameValuePair("isOpen", params[1]));
		} else {
			pairs.add(new BasicNameValuePair("isOpen", ""));
		}
		if (!TextUtils.isEmpty(params[2])) {
			pairs.add(new BasicNameValuePair("diaryUid", params[2]));
		} else {
			pairs.add(new BasicNameValuePair("diaryUid", ""));
		}

		if (!TextUtils.isEmpty(params[3])) {
			pairs.add(new BasicNameValuePair("lastId", params[3]));
		}
		return pairs;
	}

	private void setPairParams(List<BasicNameValuePair> pairs) {
		// Names that are not recognized are ignored, and a later duplicate name overwrites an
		// earlier one.
		for (int i = 0; i < pairs.size(); i++) {
			BasicNameValuePair pair = pairs.get(i);
			if ("diaryType".equals(pair.getName())) {
				this.diaryType = pair.getValue();
			} else if ("isOpen".equals(pair.getName())) {
				this.isOpenDiary = pair.getValue();
			} else if ("diaryUid".equals(pair.getName())) {
				this.diaryUid = pair.getValue();
			} else if ("lastId".equals(pair.getName())) {
				this.lastId = pair.getValue();
			}

		}
	}

	@Override
	public void onRefresh() {
		// A refresh sends lastId -1 and clears the grouping state, so the new list starts with a
		// header.
		currentParams = creatParams(diaryType, isOpenDiary, diaryUid, "-1");
		curDate_y = 0;
		lastDate_y = 0;
		curDate_d = 0;
		lastDate_d = 0;
		lastDate = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Uses the lastId from the latest response, or from the constructor's pairs before any
		// response; when it is blank, creatParams leaves it out.
		currentParams = creatParams(diaryType, isOpenDiary, diaryUid, lastId);
		loadData();
	}

	public void setPageModel(PageModel mPageModel) {
		pageModel = mPageModel;
	}

	public PageModel getPageModel() {
		return pageModel;
	}

	private void parsePageModelJson(JSONObject json) throws JSONException {
		// The page model is created lazily. Only a present lastId other than "0" updates
		// min_last_id, so a "0" leaves the previous value in place.
		if (null == pageModel) {
			pageModel = new PageModel();
		}
		if (!(json.has("lastId") && null != json.getString("lastId") && !json.getString("lastId").equals("0"))) {
			return;
		}
		pageModel.setMin_last_id(json.getString("lastId"));
	}

}
