/*
 * Builds a single pull-to-refresh page of doctors for one busiType, loaded page by page from the
 * "getDoctorList" API. loadDoctors sends clinicId along with pageNo, busiType and sortType when
 * they are non-empty. parseDoctorList either replaces or extends the shared doctors list depending
 * on isRefresh, and stores the server's pageNo for the next pull-up. Each DoctorInfo's
 * viewProviderClass decides both how its row is drawn and what a tap does. Quick-ask rows claim a
 * free question and open the matching screen, while other rows open doctor detail for a result.
 * refreshDoctors and changeSortType reset paging before they reload.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseDoctorViewBean extends LinearLayout {

	/**
	 * These are the two row types given to the adapter; each DoctorInfo selects one through
	 * viewProviderClass.
	 */
	private ArrayList<Class<? extends ItemProvider>> providerClasses = new ArrayList<Class<? extends ItemProvider>>();
	private List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();
	/**
	 * When true, the next parsed response replaces the list; when false, it is appended.
	 */
	private boolean isRefresh = true;
	/**
	 * An empty or null value means the first page, because the parameter is then left out of the
	 * request.
	 */
	private String pageNo;
	private String questionId;
	private String clinicId;
	private DoctorInfo selectedDoctor;
	private TopicListAdapter adapter;

	private PullToRefreshListView listView;

	private String sortType = "";

	private String busiType;

	/**
	 * Same value as ChooseDoctorActivity.REQUEST_CODE, which that activity checks in
	 * onActivityResult.
	 */
	public static int REQUEST_CODE = 18;

	public ChooseDoctorViewBean(Context context, AttributeSet attrs,
			String questionId, String clinicId, String busiType) {
		super(context, attrs);
		this.questionId = questionId;
		this.clinicId = clinicId;
		this.busiType = busiType;

		LayoutInflater inflater = LayoutInflater.from(context);

		// Passing true attaches the inflated layout directly to this LinearLayout.
		View view = inflater.inflate(R.layout.choose_doctor_view_bean, this,
				true);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshView);

		providerClasses.add(QuickAskItemProvider.class);// 快速咨询
		providerClasses.add(DoctorChooseType2ViewBinder.class);// 自选

		// The adapter is built on the same doctors list that parseDoctorList changes, so a
		// notifyDataSetChanged call is enough to redraw it.
		adapter = new TopicListAdapter(context, doctors, providerClasses);
		setupListView();

	}

	/**
	 * This does not reload; the caller follows it with refreshDoctors.
	 */
	public void setStringType(String sortType) {
		this.sortType = sortType;
	}

	public void setupListView() {
		listView.setIsDark(false);
		ListView tempListView = listView.getRefreshableView();
		tempListView.setSelector(android.R.color.transparent);
		tempListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));

		// BOTH turns on pull-down refresh and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				isRefresh = true;
				// Clearing pageNo makes the request ask for the first page.
				pageNo = "";

				loadDoctors();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// This keeps the pageNo from the last response, so the next page is requested.
				isRefresh = false;
				loadDoctors();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerViewsCount = listView.getRefreshableView()
						.getHeaderViewsCount();
				// The click position counts header views. For example, with one header, position 1
				// maps to doctors index 0.
				int tempPosition = position - headerViewsCount;
				selectedDoctor = doctors.get(tempPosition);
				Class<? extends ItemProvider> providerClass = null;
				try {
					providerClass = selectedDoctor.getViewProviderClass();
					// A provider instance is created only to test its type. Any failure, including
					// an out-of-range index, is caught and printed.
					ItemProvider itemProvider = providerClass.newInstance();
					if (itemProvider instanceof QuickAskItemProvider) {
						chooseFreeDoctor(questionId);
					} else if (itemProvider instanceof DoctorChooseType2ViewBinder) {
						PageTracker.getInstance().track(new String[] {
								selectedDoctor.doctorId,
								getContext().getClass()
										.getSimpleName(),
								PageTracker.TrackEvent.AskDoctor_Dialogue_ServiceIntroduction.toKey() });
						Intent intent = new Intent();
						intent.setAction("android.intent.action.DoctorInfoDetailActivity");
						intent.putExtra("doctorInfobean", selectedDoctor);
						intent.putExtra("doctorId", selectedDoctor.doctorId);
						intent.putExtra("mQuestionId", questionId);
						intent.putExtra("isChooseDoctor", true);
						MiscUtils.startActivityForResultSafe(intent,
								REQUEST_CODE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadDoctors();
	}

	private void loadDoctors() {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("clinic_id", clinicId));
		if (!TextUtils.isEmpty(pageNo))
			params.add(new BasicNameValuePair("pageNo", pageNo));
		if (!TextUtils.isEmpty(busiType))
			params.add(new BasicNameValuePair("busiType", busiType));
		if (!TextUtils.isEmpty(sortType))
			params.add(new BasicNameValuePair("sortType", sortType));

		ApiClient.getInstance().requestAsync("openapi@askDoctor", "getDoctorList", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				listView.onRefreshComplete();
				listView.notifyAllOk();

				parseDoctorList(data);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				listView.notifyAllOk();
				listView.onRefreshComplete();
				if (error != null && StringUtils.isNotEmpty2(error.message)) {
					MiscUtils.showToast(error.message);
				}

			}
		});
	}

	private void parseDoctorList(JSONObject data) {

		if (data != null) {
			if (isRefresh) {
				doctors.clear();
			}

			// optString gives "" when the key is missing, so the next pull-up would again omit
			// pageNo.
			pageNo = data.optString("pageNo");

			JSONObject clinicInfo = data.optJSONObject("clinicInfo");
			// The clinic fields are read once per response and copied onto every doctor. This
			// local clinicId hides the field of the same name.
			String clinicId = clinicInfo.optString("id");
			String clinicName = clinicInfo.optString("clinic_name");
			String clinicCreateDate = clinicInfo.optString("create_date");

			JSONArray doctorInfoList = data.optJSONArray("doctorInfoList");

			// An empty array shows "load finished" if rows already exist, and otherwise shows the
			// empty-list message. On a refresh the list was already cleared, so an empty page
			// always shows the empty message.
			if (doctorInfoList.length() > 0) {

				for (int i = 0; i < doctorInfoList.length(); i++) {
					DoctorInfo bean = new DoctorInfo();

					bean.clinicId = clinicId;
					bean.clinicName = clinicName;
					bean.createDate = clinicCreateDate;

					JSONObject optJSONObject = doctorInfoList
							.optJSONObject(i);

					bean.doctorId = optJSONObject.optString("doctorId");
					bean.questionNature = optJSONObject
							.optString("questionNature");
					bean.doctorImg = optJSONObject.optString("doctorImg");
					bean.questionId = questionId;
					bean.doctorName = optJSONObject.optString("doctorName");
					bean.doctorTitle = optJSONObject
							.optString("doctorTitle");
					bean.hymClinicName = optJSONObject
							.optString("hymClinicName");
					bean.hospitalName = optJSONObject
							.optString("hospitalName");
					bean.hospitalLevel = optJSONObject
							.optString("hospitalLevel");
					bean.goodAt = optJSONObject.optString("goodAt");
					bean.purchaseNum = optJSONObject
							.optString("purchaseNum");
					bean.frequency = optJSONObject.optString("frequency");

					JSONArray priceList = optJSONObject
							.optJSONArray("priceList");
					// Each price entry overwrites the same fields, so the bean keeps the last
					// entry. For example, with two entries, the second one's questionType is the
					// one kept.
					if (priceList.length() > 0) {
						for (int j = 0; j < priceList.length(); j++) {
							JSONObject priceLists = priceList
									.optJSONObject(j);
							bean.questionType = priceLists
									.optString("questionType");
							bean.questionName = priceLists
									.optString("questionName");
							bean.priceInfo = priceLists
									.optString("priceInfo");
							bean.prompt = priceLists.optString("prompt");
						}
					}

					// Only questionNature "1" gives a quick-ask row; any other value, including
					// "", gives the doctor-choice row.
					if ("1".equals(bean.questionNature)) {
                        bean.viewProviderClass = QuickAskItemProvider.class;
					} else {
						bean.viewProviderClass = DoctorChooseType2ViewBinder.class;
					}

					doctors.add(bean);
				}

			} else if (doctors.size() > 0) {
				MiscUtils.showToast(MiscUtils.getStringResource(R.string.public_load_finish));
			} else {
				listView.notifyDataListEmpty("暂无数据！");
			}

		}

	}

	/**
	 * 领取免费咨询次数
	 */
	public void chooseFreeDoctor(final String questionId) {

		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		// The server is told which question takes the free consultation. The matching screen opens
		// only after that call succeeds.
		valuePairs.add(new BasicNameValuePair("questionId", questionId));

		ApiClient.getInstance().requestAsync("openapi@askDoctor", "updateFreeQuestion", valuePairs, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

				PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.AskDoctor_SelectDoctor_FreeAdvisory.toKey() });
				Intent intent = new Intent(
						ApplicationManager.getContext(),
						MatchDoctorActivity.class);
				intent.putExtra("questionId", questionId);
				// Posting TextValue closes the doctor-choice screen once the matching screen has
				// been started.
				MiscUtils.startNewTask(intent);
				//结束选择医生页面
				EventBus.getDefault().post(new TextValue(""));
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				// The toast shows only when the error carries a non-empty message; otherwise the
				// tap has no visible effect.
				if (error != null && StringUtils.isNotEmpty2(error.message)) {
					MiscUtils.showToast(error.message);
				}
			}
		});
	}

	/**
	 * This always starts again from the first page and replaces the list.
	 */
	public void refreshDoctors(){
		isRefresh = true;
		pageNo = "";
		loadDoctors();
	}

	public void changeSortType(String sortType){
		// The list reloads only when the sort actually changes, so switching back to a tab with
		// the same sort keeps its loaded rows.
		if (!TextUtils.equals(this.sortType, sortType)) {
			this.sortType = sortType;
			isRefresh = true;
			pageNo = "";
			loadDoctors();
		}
	}

}
