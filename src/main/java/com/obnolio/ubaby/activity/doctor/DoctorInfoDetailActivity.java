/*
 * Shows a doctor's profile screen. On create it shows a loading dialog, reads the doctor id,
 * question id, a serialized DoctorInfo and a choose-doctor flag from the launching Intent, binds
 * the views, then asks the askDoctor open API for that doctor by id. The JSON reply is parsed into
 * DoctorInfo entries in a list, and the first entry fills the header, the paid-service section and
 * the description. Click handlers either start AskAboutDoctorActivity or return the passed-in
 * DoctorInfo to the caller, depending on whether a question id was given. A touch listener on the
 * scroll view turns the title bar white once the info block has scrolled above it.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoDetailActivity extends Main {
	/**
	 * Result code set together with the "doctorInfoBeen" extra when the negative button is pressed
	 * while a question id is present.
	 */
	public static int RESULT_CODE_SUCCESS = 21;

	private ImageView doctorTypeIcon;
	/** 头像 */
	private RecyclingImageView iconView;
	private View divider;
	private LinearLayout titleBarLayout;

	private SlowScrollView scrollView;
	private RelativeLayout infoLayout;
	private TextView titleBarText;
	private TextView doctorNameView;
	private TextView doctorTitleView;
	private TextView doctorRoomView;
	private LinearLayout serverTypeLayout;
	private LinearLayout picTextLayout;
	private TextView picTextView;
	private LinearLayout serviceNumLayout;
	private TextView priceView;
	private TextView serverNumView;
	private TextView serverMoneyView;
	private TextView goodAtView;
	private TextView doctorInfoView;

	private TextView leftButton;

	/**
	 * True from showLoading until hideLoading; the timeout message checks it so it only hides a
	 * dialog the page still treats as loading.
	 */
	private boolean isLoading;

	private LinearLayout serviceInfoLayout;
	private TextView contentText;
	
	/**
	 * Read from the Intent, defaulting to true. Together with an empty questionId it shows the ask
	 * button, and it also gates the paid-service section in showDoctorInfo.
	 */
	private boolean isChooseDoctor;

	private ImageView closeIcon;
	private TextView negativeButton;
	private TextView askDoctorButton;
	private String questionId;
	private String doctorId;

	/**
	 * Bound to the thread that builds the activity. Message 10086 is the loading timeout scheduled
	 * in init 120000 ms (two minutes) ahead. It hides the dialog if loading is still flagged,
	 * which covers the error path, since onError does not hide it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10086:
				if (isLoading) {
					hideLoading();
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	LoadingDialog loadingDialog;

	/**
	 * Set by showDoctorInfo from the fetched list and null until a successful reply arrives.
	 * doctorInfoBean is the object passed in through the Intent and is handed back to the caller
	 * as is.
	 */
	private DoctorInfo doctorInfo;
	private DoctorInfo doctorInfoBean;
	private void init() {
		// The dialog is shown and the timeout scheduled before the request starts, so the timeout
		// fires even if no reply ever comes.
		showLoading();
		handler.sendEmptyMessageDelayed(10086, 120000);
		Intent intent = getIntent();
		doctorId = intent.getStringExtra("doctorId");
		questionId = intent.getStringExtra("mQuestionId");
		doctorInfoBean = (DoctorInfo) intent.getSerializableExtra("doctorInfobean");
		isChooseDoctor = intent.getBooleanExtra("isChooseDoctor", true);
		initViews();
		requestDoctorInfo();
	}

	private void initViews() {
		doctorTypeIcon = (ImageView) findViewById(R.id.doctorType);
		iconView = (RecyclingImageView) findViewById(R.id.icon);

		divider = findViewById(R.id.view);

		scrollView = (SlowScrollView) findViewById(R.id.doctor_scroll_view);

		infoLayout = (RelativeLayout) findViewById(R.id.rl_info);
		titleBarText = (TextView) findViewById(R.id.tv_titlebar);
		titleBarLayout = (LinearLayout) findViewById(R.id.ll_title_bar);
		doctorNameView = (TextView) findViewById(R.id.tv_doctor_name);
		doctorTitleView = (TextView) findViewById(R.id.tv_doctor_title);
		doctorRoomView = (TextView) findViewById(R.id.tv_doctor_room);

		serverTypeLayout = (LinearLayout) findViewById(R.id.ll_server_type);
		picTextLayout = (LinearLayout) findViewById(R.id.ll_pic_text);
		picTextView = (TextView) findViewById(R.id.tv_pic_text);
		serviceNumLayout = (LinearLayout) findViewById(R.id.ll_service_num);
		priceView = (TextView) findViewById(R.id.tv_price);
		serverNumView = (TextView) findViewById(R.id.tv_doctor_server_num);
		serverMoneyView = (TextView) findViewById(R.id.tv_doctor_server_money);

		goodAtView = (TextView) findViewById(R.id.tv_doctor_goodat);
		doctorInfoView = (TextView) findViewById(R.id.tv_doctor_info);

		leftButton = (TextView) findViewById(R.id.left_btn);

		serviceInfoLayout = (LinearLayout) findViewById(R.id.ll_all_service_info);
		contentText = (TextView) findViewById(R.id.tv_content);
		closeIcon = (ImageView) findViewById(R.id.iv_cancle);
		negativeButton = (TextView) findViewById(R.id.btn_dialog_negative);
		askDoctorButton = (TextView) findViewById(R.id.askdoctorBtn);
		
		

		// The close icon only hides the service-info overlay and keeps its text.
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceInfoLayout.setVisibility(View.GONE);
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the service-info overlay with the prompt parsed from the price list. This relies
		// on doctorInfo having been set by showDoctorInfo. An empty prompt leaves whatever text
		// the overlay already had.
		picTextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 埋点 AskDoctor_PhotoAdvisory_DoctorPeofile
				PageTracker.getInstance().onEvent(
						new String[] { v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.AskDoctor_PhotoAdvisory_DoctorPeofile.toKey() });

				serviceInfoLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(doctorInfo.prompt)) {

					DoctorInfoDetailActivity.this.contentText.setText(doctorInfo.prompt);
				}
			}
		});
		// Without a question id, it hides the overlay, starts asking this doctor and sets result
		// 152 without finishing. With a question id, it returns the Intent's DoctorInfo under
		// RESULT_CODE_SUCCESS and closes the page.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (TextUtils.isEmpty(questionId)) {
					serviceInfoLayout.setVisibility(View.GONE);
					intent.setClass(getContext(), AskAboutDoctorActivity.class);
					intent.putExtra("doctorId", doctorInfo.doctorId);
					intent.putExtra("questionType", doctorInfo.questionType);
					intent.putExtra("hymClinicName", doctorInfo.ubabyClinicName);
					startActivity(intent);
					setResult(152);
				} else {
					// 埋点 AskDoctor_Next_PhotoAdvisory
					PageTracker.getInstance().onEvent(
							new String[] { v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.AskDoctor_Next_PhotoAdvisory.toKey() });

					intent.putExtra("doctorInfoBeen", doctorInfoBean);
					setResult(RESULT_CODE_SUCCESS, intent);
					finish();
				}
			}
		});

		// The ask button appears only when no question id was passed and the page is in
		// choose-doctor mode.
		if (TextUtils.isEmpty(questionId) && isChooseDoctor) {
			askDoctorButton.setVisibility(View.VISIBLE);
			askDoctorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Taps before the doctor data has loaded are ignored.
					if (doctorInfo == null) {
						return;
					}
					Intent intent = new Intent(getContext(), AskAboutDoctorActivity.class);
					intent.putExtra("doctorId", doctorInfo.doctorId);
					intent.putExtra("questionType", doctorInfo.questionType);
					intent.putExtra("hymClinicName", doctorInfo.ubabyClinicName);
					startActivity(intent);
					setResult(152);
				}
			});
		}

		// Switches the title bar style while the content is scrolled away from the top. Each edge
		// is taken as window top plus getBottom. For example, with the title bar at 0 + 120 = 120
		// and the info block at -200 + 300 = 100, the difference of 20 is positive, so the bar
		// turns white and shows its title text. Returning false lets the scroll view still handle
		// every event.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			private float currentY;
			private float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (scrollView.getScrollY() > 0) {
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						lastY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						currentY = event.getY();
						float f = currentY - lastY;
						int[] rect = new int[2];
						infoLayout.getLocationInWindow(rect);
						// 医生信息窗口上顶部距离屏幕顶部距离
						int infoLayoutTop = rect[1];
						int[] rect1 = new int[2];
						titleBarLayout.getLocationInWindow(rect1);
						// 头部标题栏上顶部距离屏幕顶部的距离
						int titleBarLayoutTop = rect1[1];
						// 医生信息窗口下顶部距离标题栏下顶部的距离len1
						int len1 = (infoLayoutTop + infoLayout.getBottom()) - (titleBarLayoutTop + titleBarLayout.getBottom());
						if ((titleBarLayoutTop + titleBarLayout.getBottom()) - (infoLayoutTop + infoLayout.getBottom()) > 0) {
							titleBarLayout.setBackgroundColor(Color.WHITE);
							titleBarText.setVisibility(View.VISIBLE);
						} else {
							titleBarLayout.setBackgroundColor(Color.TRANSPARENT);
							titleBarText.setVisibility(View.GONE);
						}
						lastY = currentY;
						break;

					default:
						break;
					}
				}

				return false;
			}
		});

	}

	/**
	 * Parsed entries accumulate here. showDoctorInfo reads only index 0, so the first parsed
	 * doctor is the one displayed.
	 */
	private ArrayList<DoctorInfo> doctorInfoList = new ArrayList<DoctorInfo>();

	private void requestDoctorInfo() {
		List<BasicNameValuePair> mArgs = new ArrayList<BasicNameValuePair>();
		mArgs.add(new BasicNameValuePair("id", doctorId));
		// Only the doctor id is sent. The callback fills the list and then updates the views.
		ApiClient.getInstance().requestAsync("openapi@askDoctor", "getDoctorInfoByDoctorId", mArgs, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {

				// The views are filled only when parsing added an entry. The dialog is hidden on
				// every successful reply, even an empty one.
				parseDoctorInfo(result);
				if (!doctorInfoList.isEmpty()) {
					showDoctorInfo();
				}
				hideLoading();
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				MiscUtils.logMessage("onError");
			}

		});
	}

	/**
	 * Each call appends one entry. A null response, or one without doctorInfo, adds nothing.
	 */
	private void parseDoctorInfo(JSONObject json) {
		if (json != null) {
			JSONObject jsonObject = json.optJSONObject("doctorInfo");
			if (jsonObject == null) {
				return;
			}
			DoctorInfo doctor = new DoctorInfo();
			doctor.doctorId = jsonObject.optString("doctorId");
			doctor.questionNature = jsonObject.optString("questionNature");
			doctor.doctorImg = jsonObject.optString("doctorImg");
			doctor.doctorName = jsonObject.optString("doctorName");
			doctor.doctorTitle = jsonObject.optString("doctorTitle");
			doctor.hymClinicName = jsonObject.optString("hymClinicName");
			doctor.ubabyClinicName = jsonObject.optString("ubabyClinicName");

			doctor.hospitalName = jsonObject.optString("hospitalName");
			doctor.hospitalLevel = jsonObject.optString("hospitalLevel");
			doctor.goodAt = jsonObject.optString("goodAt");
			doctor.purchaseNum = jsonObject.optString("purchaseNum");
			doctor.frequency = jsonObject.optString("frequency");
			doctor.description = jsonObject.optString("description");
			doctor.provider = jsonObject.optString("prvider");
			JSONArray priceJson = jsonObject.optJSONArray("priceList");
			if (priceJson != null && priceJson.length() > 0) {

				// Each priceList element overwrites the same four fields, so the last element
				// wins. For example, entries with questionType "1" then "5" leave "5". Without a
				// priceList these fields stay null.
				for (int i = 0; i < priceJson.length(); i++) {
					JSONObject object = priceJson.optJSONObject(i);
					doctor.questionType = object.optString("questionType");
					doctor.questionName = object.optString("questionName");
					doctor.priceInfo = object.optString("priceInfo");
					doctor.prompt = object.optString("prompt");
				}
			}
			doctorInfoList.add(doctor);
		}
	}


	private void showDoctorInfo() {
		doctorInfo = doctorInfoList.get(0);
		// Both branches use the same circle-cropped options with the default-avatar placeholder.
		ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.group_default_avatar).circleCrop(true).build();
		if (TextUtils.isEmpty(doctorInfo.doctorImg)) {
			GlideImageLoader.load(this.iconView, "", options, null);
		} else {
			GlideImageLoader.load(this.iconView, doctorInfo.doctorImg, options, null);
		}
		// Only types "1" and "5" pick an icon. Any other value leaves the icon's background as the
		// layout set it.
		if (doctorInfo.questionType.equals("1")) {
			doctorTypeIcon.setBackgroundResource(R.drawable.doctor_pic_consult_icon);
		} else if (doctorInfo.questionType.equals("5")) {
			doctorTypeIcon.setBackgroundResource(R.drawable.doctor_pic_telephone_icon);
		}
		doctorNameView.setText(doctorInfo.doctorName);
		doctorTitleView.setText(doctorInfo.doctorTitle);
		doctorRoomView.setText(doctorInfo.hospitalName + "  " + doctorInfo.hymClinicName);
		// The price, purchase count and provider rows are shown only for questionNature "2" in
		// choose-doctor mode. Otherwise all four service views are hidden.
		if ("2".equals(doctorInfo.questionNature) && isChooseDoctor) {
			serverTypeLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			picTextLayout.setVisibility(View.VISIBLE);
			serviceNumLayout.setVisibility(View.VISIBLE);
			picTextView.setText(doctorInfo.questionName);
			priceView.setText(doctorInfo.priceInfo);
			// The span starts at 3 because the prefix is three characters. For example,
			// purchaseNum "128" gives a text of 7 characters, and the span covers indices 3 to 6,
			// colouring only the digits.
			SpannableStringBuilder builder = new SpannableStringBuilder("已服务" + doctorInfo.purchaseNum + "次");
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xff40d9df);
			builder.setSpan(blueSpan, 3, doctorInfo.purchaseNum.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			serverNumView.setText(builder);
			serverMoneyView.setText(doctorInfo.provider);
		} else {
			serverTypeLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			picTextLayout.setVisibility(View.GONE);
			serviceNumLayout.setVisibility(View.GONE);
		}
		goodAtView.setText(doctorInfo.goodAt);

		// An empty description falls back to a fixed line of service text.
		if (!TextUtils.isEmpty(doctorInfo.description)) {
			doctorInfoView.setText(doctorInfo.description);
		} else {
			doctorInfoView.setText("致力于为您提供专业贴心的医疗咨询服务");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The flag is cleared first, so a later timeout message does nothing.
	 */
	public void hideLoading() {
		isLoading = false;
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().cancel();
		}

	}

	/**
	 * The dialog is created lazily on first use and then reused, so showLoading and hideLoading
	 * always act on the same dialog instance.
	 */
	public LoadingDialog getLoadingDialog() {
		if (null == this.loadingDialog) {
			this.loadingDialog = new LoadingDialog(getContext());
			this.loadingDialog.setMessage("正在加载");
		}
		return this.loadingDialog;
	}

	/**
	 * The isShowing check keeps repeated calls from showing the dialog twice.
	 */
	public void showLoading() {
		isLoading = true;
		if (!getLoadingDialog().isShowing()) {
			getLoadingDialog().show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
