/*
 * Shows one recorded illness entry, fetched from the server by the id in the launching intent, and
 * lets the entry's owner edit or delete it. onCreate finds the views, attaches the delete and edit
 * handlers, reads the intent, starts the detail request and then shows the loading state. The
 * success callback fills the shared content bean and calls bindViews to render the text, the date
 * title and the pictures. Picture boxes are sized from the no-image-browsing preference, the Wi-Fi
 * state and two widths computed from the screen when the screen object is built. Both a completed
 * delete and a successful edit, which is reported back through onActivityResult, end the screen
 * with result code 100 and isEdited set to true.
 */
package com.obnolio.ubaby.activity.baby.babyill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.baby.ill.FeedIllContentBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝疾病详情界面展示
 */

public class FeedBabyIllContentShow extends SampleBase {

	// 内容
	private TextView contentView;
	// 疾病类型
	private TextView typeView;
	// 图片区
	private LinearLayout imageArea;
	// 最近编辑发送时间
	private TextView sendTimeView;
	// 权限设置
	private TextView authorityView;
	// 底部删除按钮
	private TextView deleteView;
	// 编辑按钮
	private TextView editView;
	// 删除对话框
	protected MessageDialog deleteDialog;
	// 整个疾病内容id
	private String illId;
	/**
	 * The detail request and the delete request share this field, and each one rebuilds it from
	 * illId just before it is sent.
	 */
	private List<BasicNameValuePair> requestParams;



	/**
	 * Built in requestDetail as month + "月" + day + "日  周" + weekday label, and used as the title
	 * bar text.
	 */
	private String dateText;
	
	/**
	 * Holds the delete and edit buttons, and is shown only when isSelfLook is true.
	 */
	private RelativeLayout bottomGroup;
	// 月
	private int month;
	// 日
	private int day;
	// 星期几
	private int weekDay;
	// 限制图片最宽显示
	private int imageMaxWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(Double.valueOf(18.666666667)) < 0 ? MiscUtils.dpToPx(Double
			.valueOf(301.333333333)) : MiscUtils.getScreenWidth() - MiscUtils.dpToPx(Double.valueOf(18.666666667));
	// 图片等比缩略模式，一行显示三张
	private int imageThumbSize = MiscUtils.getScreenWidth() / 3 > 0 ? MiscUtils.getScreenWidth() / 3 : MiscUtils.dpToPx(Double.valueOf(106.666666667));

	/**
	 * Filled once by requestDetail and then read by bindViews and picClickListener; the picture
	 * indices stored as view tags point into content.pictures.
	 */
	private FeedIllContentBean content = new FeedIllContentBean();
	
	// 是不是用户自己查看该日记
	private boolean isSelfLook = false;
	// 判断详情页是不是执行了编辑或者删除动作
	private boolean isEdited = false;
	// 判断该日记是不是从list界面传递过来的
	private boolean isFromList = false;
	
	//编辑成功
	private boolean isEditSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		addListener();
		initData();
		// showLoading runs after the request has been started; hideLoading in the callbacks closes
		// it.
		showLoading();
	}

	private void initView() {
		contentView = (TextView) findViewById(R.id.tv_ill_content);
		typeView = (TextView) findViewById(R.id.tv_ill_type);
		imageArea = (LinearLayout) findViewById(R.id.ll_ill_imgArea);
		sendTimeView = (TextView) findViewById(R.id.tv_send_time);
		authorityView = (TextView) findViewById(R.id.tv_authority);
		deleteView = (TextView) findViewById(R.id.tv_del);
		editView = (TextView) findViewById(R.id.tv_edit);
		bottomGroup = (RelativeLayout) findViewById(R.id.ll_bottom_group);
	}


	private void addListener() {
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap and kept in a field, so that its own
				// callbacks can dismiss it.
				deleteDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), "是否删除不舒服",
						new DialogListener() {
							@Override
							public void onNegativeClick() {
								deleteDialog.dismiss();
							}

							@Override
							public View getDialogView() {
								return null;
							}

							@Override
							public void onNeutralClick() {

							}

							@Override
							public void onPositiveClick() {
								requestParams = buildIdParams(illId);
								ApiClient.getInstance().requestAsync("user@uncomfortable", "delete", requestParams, new NetConfig.JsonCallback() {

									@Override
									public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException,
											NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
										MiscUtils.logObjectDetail("删除成功了");
										// 表示在详情页面进行了编辑或者删除动作
										isEdited = true;
										Intent intent = new Intent();
										intent.putExtra("isEdited", isEdited);
										// Result code 100 with isEdited true tells the caller that
										// the entry changed; onActivityResult sends the same
										// result after a successful edit.
										setResult(100, intent);
										finish();
									}

									@Override
									public void onError(JSONObject object, ErrorInfo e) {
										// A failed delete is only logged, and the screen stays
										// open.
										MiscUtils.logObjectDetail("你的网络好像罢工了，不舒服删除失败");
									}
								});
								// The dialog closes as soon as the request is sent, without
								// waiting for the server's reply.
								deleteDialog.dismiss();
							}

						}, 2);
				deleteDialog.show();
			}
		});

		editView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mydiary_DiaryDetail_Edit.toKey() });
				Intent intent = new Intent(getContext(), FeedBabyIllAddAct.class);
				intent.putExtra("ill_id", illId);
				intent.putExtra("isFromList", isFromList);
				// onActivityResult checks for request code 300 to recognise the return from the
				// edit screen.
				startActivityForResult(intent, 300);
			}
		});

	}

	
	private void initData() {
		readIntentExtras();
		// requestDetail builds its parameters from illId, so the intent must be read first.
		requestDetail();
	}

	private void readIntentExtras() {
		illId = getIntent().getStringExtra("illContent_id");
		isSelfLook = getIntent().getBooleanExtra("IsSelfLook", false);
		isFromList = getIntent().getBooleanExtra("isFromList", false);
	}

	private void requestDetail() {
		requestParams = buildIdParams(illId);
		ApiClient.getInstance().requestAsync("user@uncomfortable", "detail", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// The payload is processed when errno is absent or has any value other than 1.
				if (!data.has("errno") || data.getInt("errno") != 1) {
					if (data != null) {

						String timestamp = data.getString("timestamp");
						JSONObject diet = data.getJSONObject("uncomfortable");
						if (diet != null) {
							content.textContent = "症状描述：" + diet.getString("symptomDesc");
							content.illType = "症状：" + diet.getString("symptomName");
							// The open flag is set to false here, so bindViews shows the 不允许其他人查看
							// label.
							content.isOpen = false;

							String lastEditTime = diet.getString("lastEditDatelineTime");
							content.lastSendTime = "最后编辑于:" + BaseProvider.formatTimeAgo(lastEditTime, timestamp);

							String dateTime = diet.getString("datelineTime");
							Calendar calendar = Calendar.getInstance();
							// datelineTime is read as epoch milliseconds.
							calendar.setTimeInMillis(Long.parseLong(dateTime));
							// Calendar.MONTH is zero-based, so a raw value of 0 is shown as month
							// 1.
							month = calendar.get(Calendar.MONTH) + 1;
							day = calendar.get(Calendar.DAY_OF_MONTH);
							// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is passed to
							// getLabel unchanged.
							weekDay = calendar.get(Calendar.DAY_OF_WEEK);
							String weekDayName = MiscUtils.getLabel(weekDay);
							dateText = month + "月" + day + "日 " + " 周" + weekDayName;

							JSONArray imgs = diet.getJSONArray("imageList");
							if (imgs != null && imgs.length() > 0) {
								for (int i = 0; i < imgs.length(); i++) {
									JSONObject item = imgs.getJSONObject(i);
									PictureItem pi = new PictureItem();
									pi.id = item.getInt("id");
									// The same path serves as both the thumbnail and the full
									// image.
									pi.thumbnail = item.getString("imagePath");
									pi.originalPic = item.getString("imagePath");
									// An empty size string leaves width or height at the bean's
									// default value.
									if (!TextUtils.isEmpty(item.getString("imageWidth"))) {
										pi.width = Float.parseFloat(item.getString("imageWidth").toString());
									}
									if (!TextUtils.isEmpty(item.getString("imageHeight"))) {
										pi.height = Float.parseFloat(item.getString("imageHeight").toString());
									}
									content.pictures.add(pi);
								}
							}

						}

						bindViews();
					}

					hideLoading();
				}

			}

			@Override
			public void onError(JSONObject object, ErrorInfo e) {
				if (object == null) {
					// A network-error resource is logged only when no error payload came back.
					MiscUtils.logResource(R.string.public_refresh_net_err);
				}

				hideLoading();
			}
		});

	}

	/**
	 * 规范网络请求请求参数
	 * 
	 * @return List<BasicNameValuePair>
	 */
	public static List<BasicNameValuePair> buildIdParams(String... arrs) {
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		// Only the first argument is read; a null or empty id gives an empty list, so the request
		// is sent without an id.
		if (!TextUtils.isEmpty(arrs[0])) {
			requestParams.add(new BasicNameValuePair("id", arrs[0]));
		}
		return requestParams;
	}


	private void bindViews() {

		setTitleBar(true, dateText);
		setTextOrHide(contentView, content.textContent);
		// The type label is always shown, while the content text is hidden when it is empty.
		typeView.setText(content.illType);

		// 本地化图片信息添加
		addPictures(content.pictures, imageArea, content.pictures.size());
		sendTimeView.setText(content.lastSendTime);
		if(content.isOpen){
			authorityView.setText("允许其他人查看");
		}else{
			authorityView.setText("不允许其他人查看");
		}
		
		if(isSelfLook){
			bottomGroup.setVisibility(View.VISIBLE);
			authorityView.setVisibility(View.VISIBLE);
		}else{
			bottomGroup.setVisibility(View.GONE);
			authorityView.setVisibility(View.GONE);
		}

	}

	private void setTextOrHide(TextView editView, String text) {
		if (!TextUtils.isEmpty(text)) {
			editView.setVisibility(View.VISIBLE);
			editView.setText(text);
		} else {
			editView.setVisibility(View.GONE);
		}
	}

	// 添加图片
	private void addPictures(final ArrayList<PictureItem> pictures, final LinearLayout imageArea, int count) {
		// Entries with an empty originalPic are skipped, but i still advances, so every tag stays
		// equal to its picture's position in the list.
		for (int i = 0; i < count; i++) {
			PictureItem pi = pictures.get(i);
			if (!TextUtils.isEmpty(pi.originalPic)) {
				RelativeLayout relativeLayout = (RelativeLayout) MiscUtils.inflateView(R.layout.topic_pic_area);
				LinearLayout.LayoutParams params;

				// In no-image mode, meaning the preference is on and Wi-Fi is off, each picture
				// gets a square box one third of the screen wide, or 106.67dp if that width came
				// out as zero.
				if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(ApplicationManager.getContext())) {
					params = new LinearLayout.LayoutParams(imageThumbSize, imageThumbSize);
				} else {
					// 超出最大尺寸按照比例缩放
					if (pi.width > imageMaxWidth) {
						int tempHeight = (int) (imageMaxWidth * (pi.height / pi.width));

						// For example, with imageMaxWidth 1000 and a 2000×12000 picture,
						// tempHeight is 6000, which exceeds 5000. The box becomes 833×5000
						// (1000*5000/6000), and the image URL is rebuilt for that size.
						if (tempHeight > (5 * imageMaxWidth)) {
							// 如果比例超过1：5，则需要做切图处理
							int tempWidth = (int) ((float) (imageMaxWidth * (5 * imageMaxWidth)) / tempHeight);
							params = new LinearLayout.LayoutParams(tempWidth, (5 * imageMaxWidth));
							pi.originalPic = LinkBuilder.buildPageUrl(pi.originalPic, tempWidth, 5 * imageMaxWidth, 100);
						} else {
							// For example, a 2000×1000 picture with imageMaxWidth 1000 gets a
							// 1000×500 box.
							params = new LinearLayout.LayoutParams(imageMaxWidth, (int) (imageMaxWidth * (pi.height / pi.width)));
						}

					} else {
						// Pictures no wider than the limit keep their reported width and height,
						// used as pixels.
						params = new LinearLayout.LayoutParams((int) pi.width, (int) pi.height);
					}
				}

				params.setMargins(0, 4, 0, 4);
				relativeLayout.setLayoutParams(params);
				imageArea.addView(relativeLayout);
				// The Integer tag is the index that picClickListener uses to look the picture up
				// in content.pictures.
				relativeLayout.setTag(i);
				bindPicture(pi.originalPic, relativeLayout, picClickListener);
			}
		}
		// The area is hidden when every picture was skipped or the list was empty.
		if (imageArea.getChildCount() == 0) {
			imageArea.setVisibility(View.GONE);
		} else {
			imageArea.setVisibility(View.VISIBLE);
		}

	}

	public void bindPicture(final String picUrl, RelativeLayout picAreaContainer, View.OnClickListener listener) {
		// 是否允许显示图片
		if (PrefsHelper.getBoolean("key_group_without_map_browse_mode") && !NetworkUtils.isWifiConnected(ApplicationManager.getContext())) {
			RecyclingImageView img = (RecyclingImageView) picAreaContainer.findViewById(R.id.pic_area_img);
			// In no-image mode only a placeholder drawable is set, and nothing is downloaded.
			img.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
		} else {
			loadImage(picUrl, picAreaContainer);
		}
		// The click listener is attached in both modes.
		picAreaContainer.setOnClickListener(listener);
	}

	private void loadImage(final String picUrl, RelativeLayout picAreaContainer) {
		RecyclingImageView img = (RecyclingImageView) picAreaContainer.findViewById(R.id.pic_area_img);

		// Hiding this label means later taps on the picture take the viewer branch of
		// picClickListener.
		picAreaContainer.findViewById(R.id.topic_pic_area_txt_click).setVisibility(View.GONE);

		SpanHelper.setViewSize(img, -1, -1);
		img.getLayoutParams();

		IconEffect effect = (IconEffect) IconEffect.TopicListImgEffect;
		effect.resetState();
		if (!TextUtils.isEmpty(picUrl)) {

			ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.placeholder(Integer.valueOf(R.drawable.comm_icon_pic_party)).error(Integer.valueOf(R.drawable.comm_icon_pic_party)).build();
			GlideImageLoader.load(ApplicationManager.getContext(), img, picUrl, options, null);
		} else {
			img.setBackgroundDrawable(ApplicationManager.getContext().getResources().getDrawable(R.drawable.comm_icon_pic_party));
		}
	}

	View.OnClickListener picClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// A visible label marks a picture that has not been loaded yet, and a tap on it
				// loads the picture into its box.
				if (v.findViewById(R.id.topic_pic_area_txt_click).getVisibility() == View.VISIBLE) {
					// 加载原图
					int p = Integer.parseInt(v.getTag().toString());
					((TextView) v.findViewById(R.id.topic_pic_area_txt_click)).setClickable(false);
					((TextView) v.findViewById(R.id.topic_pic_area_txt_click)).setText("努力加载中...");
					PictureItem pi = null;
						pi = content.pictures.get(p);

					// 超出最大尺寸按照比例缩放
					LinearLayout.LayoutParams params;
					if (pi.width > imageMaxWidth) {
						// This uses the same width scaling as addPictures, but without the 1:5
						// crop.
						params = new LinearLayout.LayoutParams(imageMaxWidth, (int) (imageMaxWidth * (pi.height / pi.width)));
					} else {
						params = new LinearLayout.LayoutParams((int) pi.width, (int) pi.height);
					}

					v.setLayoutParams(params);
					loadImage(pi.originalPic, (RelativeLayout) v);
				} else {
					
					int p = Integer.parseInt(v.getTag().toString());
						String linkUrl = content.pictures.get(p).linkUrl;
					// A picture with a link opens that page; otherwise the image viewer opens with
					// the whole list and the tapped picture's index.
					if (!TextUtils.isEmpty(linkUrl)) {
						WebIntent intent = new WebIntent(FeedBabyIllContentShow.this);
                 		intent.setBannerId("-1");
						intent.setTagUrl(linkUrl);
						intent.setFromType("");
						startActivity(intent);
					} else {
						Intent i = new Intent();
						i.setClass(ApplicationManager.getContext(), DisplayImageActivity.class);
						i.putExtra("image_url_array", content.pictures);
						// addPictures stores the tag through setTag(i) as an Integer, so the check
						// passes and the index is passed on.
						if (null != v.getTag() && v.getTag() instanceof Integer) {
							i.putExtra("image_list_index", ((Integer) v.getTag()).intValue());
						}
						MiscUtils.startNewTask(i);
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit screen is expected to answer with result code 300 and the "is_edit_success"
		// flag; any other code, or a false flag, leaves this screen open.
		if (requestCode == 300 && resultCode == 300) {
			if (data != null) {
				isEditSuccess = data.getBooleanExtra("is_edit_success", false);
				if(isEditSuccess){
					isEdited = true;
					Intent intent = new Intent();
					intent.putExtra("isEdited", isEdited);
					setResult(100, intent);
					finish();
				}
			}

		}
		// The superclass is called for every request code, including 300.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
