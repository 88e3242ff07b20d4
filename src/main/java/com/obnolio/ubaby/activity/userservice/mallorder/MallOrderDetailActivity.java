/*
 * Shows one mall order. onCreate reads the order id from the launching intent, requests the order
 * and wires the back and contact buttons. The response carries an AES-encrypted payload whose key
 * is cut from its sign field. bindOrder spreads the decrypted order over the address, product,
 * price, logistics and status views. For two status codes a CountDownTimer writes the remaining
 * time into statusText, and onDestroy cancels it; long-pressing the order or tracking number
 * copies it, and the contact button fetches feedback account details before opening a chat.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.AESUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.ChatActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.userservice.mallorder.utils.TimeFormat;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.MallOrderItem;
import com.obnolio.ubaby.model.User;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallOrderDetailActivity extends Main implements View.OnClickListener {

	/**
	 * Assigned in bindViews and shared by both long-press copy handlers.
	 */
	private ClipboardManager clipboardManager;
	/**
	 * Holds the latest timer from startCountdown so onDestroy can cancel it; stays null when the
	 * order status needs no countdown.
	 */
	CountDownTimer countDownTimer;

	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		// Sent as the orderId request parameter; getStringExtra gives null when the extra is
		// absent.
		orderId = data.getStringExtra("productOrderId");// 订单Id

		findViewById(R.id.topBarBackBtn).setOnClickListener(this);
		// The request is issued before bindViews; the response handlers use statusView and
		// statusText, which bindViews assigns.
		loadOrder();
		bindViews();
	}

	private String orderId;
	private StatusView statusView;

	private void bindViews() {
		statusView = (StatusView) findViewById(R.id.statusView);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		final TextView logisticsNoView = (TextView) findViewById(R.id.orderLogisticsNoText);
		final TextView orderNoView = (TextView) findViewById(R.id.orderNoText);
		findViewById(R.id.payOrderBtn).setOnClickListener(this);
		statusText = (TextView) findViewById(R.id.tv_user_stepinfo);
		// Copies the displayed text as a plain-text clip; returning true marks the long press as
		// handled.
		logisticsNoView.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				ClipData clip = ClipData.newPlainText(null, logisticsNoView.getText().toString());
				clipboardManager.setPrimaryClip(clip);

				return true;
			}
		});
		orderNoView.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressLint("NewApi")
            public boolean onLongClick(View v) {
				ClipData clip = ClipData.newPlainText(null, orderNoView.getText().toString());
				clipboardManager.setPrimaryClip(clip);
				return true;
			}
		});
		// Logs a fixed message whenever the primary clip changes, giving both copy handlers one
		// shared confirmation.
		clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
			public void onPrimaryClipChanged() {
				MiscUtils.logObjectDetail("已经复制到剪贴板上了");
			}
		});
	}

	/**
	 * Used both when the request fails and when decryption yields nothing: sets the title bar and
	 * shows state 2 of the status view.
	 */
	private void showLoadError() {
		initTitleBar(true, "订单详情");
		statusView.setVisibility(View.VISIBLE);
		statusView.showState(2);
	}

	private void loadOrder() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderId", orderId);
		ForumApi.getInstance().loadMessages(new Subscriber() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				showLoadError();
			}

			@Override
			public void onNext(Object o) {
				handleResponse((JSONObject) o);
			}

			public void handleResponse(JSONObject response) {
				statusView.setVisibility(View.GONE);
				// A response lacking either data or sign only hides the status view and leaves the
				// page unfilled.
				if (response != null && response.has("data") && response.has("sign")) {
					String key = response.optString("sign");
					// the decryption key is a 16-char slice of the sign, offset by the user id
					int sub = User.getUid() % 36;
					// For a uid of 40, sub is 4 and the key is characters 4 to 19 of sign; for
					// non-negative ids sub lies in 0 to 35, so sign must hold at least sub+16
					// characters or substring throws.
					key = key.substring(sub, sub + 16);
					String json = AESUtil.decrypt(response.optString("data"), key);
					// An empty decryption result is treated the same as a failed request.
					if (TextUtils.isEmpty(json)) {
						showLoadError();
					} else {
						JSONObject data;
						try {
							data = new JSONObject(json);
							JSONObject order = data.optJSONObject("order");
							bindOrder(order);
						} catch (JSONException e) {
							// A malformed payload is only logged; the page stays as it was.
							e.printStackTrace();
						}
					}

				}
			}
		}, param);
	}

	/**
	 * Amounts arrive as integer hundredths and are divided by 100 and formatted with two decimals,
	 * so 1999 becomes ¥19.99 and 5 becomes ¥0.05.
	 */
	private void bindOrder(JSONObject order) {
		JSONObject addrInfo = order.optJSONObject("addrInfo");
		String linkPhone = addrInfo.optString("linkPhone");
		String linkName = addrInfo.optString("linkName");
		String fullAddress = addrInfo.optString("fullAddress");
		TextView userNameTxt = (TextView) findViewById(R.id.userNameTxt);
		TextView userPhoneTxt = (TextView) findViewById(R.id.userPhoneTxt);
		TextView userAddressDetailTxt = (TextView) findViewById(R.id.userAddressDetailTxt);
		userNameTxt.setText(StringUtils.truncateByWidth(linkName, 20));
		userPhoneTxt.setText(linkPhone);
		userAddressDetailTxt.setText(fullAddress);
		DecimalFormat format = new DecimalFormat("######0.00");
		MallOrderItem item = new MallOrderItem();
		item.id = order.optString("orderId");
		item.orderStatus = order.optString("statusCode");
		item.statusName = order.optString("statusName");

		JSONArray skuArray = order.optJSONArray("skuList");
		item.counts = order.optString("counts");
		// Only the first SKU supplies name, spec, unit price, image and quantity; with a missing
		// or empty list those item fields are not set here.
		if (skuArray != null && skuArray.length() > 0) {
			JSONObject temp = skuArray.optJSONObject(0);
			item.prodName = temp.optString("prodName");
			item.skuInfo = temp.optString("skuInfo");
			int temPrice = temp.optInt("saleAmount");
			// %1s is a string of minimum width 1, so the formatted number appears unchanged after
			// the currency sign.
			item.saleAmount = String.format("¥%1s", format.format(temPrice / 100d));
			item.skuImg = temp.optString("skuImg");
			item.buyProductNum = temp.optInt("counts");
			item.productPrice = temPrice;
		}
		int payPrice = order.optInt("actualAmount");
		item.actualAmount = String.format("¥%1s", format.format(payPrice / 100d));

		ImageView productIconImg = (ImageView) findViewById(R.id.product_small_icon);
		TextView productTitleTxt = (TextView) findViewById(R.id.productTitleTxt);
		TextView productSkuTxt = (TextView) findViewById(R.id.productSkuTxt);
		TextView productVipPriceTxt = (TextView) findViewById(R.id.productVipPriceTxt);
		TextView buyProductNumberTxt = (TextView) findViewById(R.id.buyProductNumberTxt);
		TextView productAmountTxt = (TextView) findViewById(R.id.productAmountTxt);
		TextView productNumberDescTxt = (TextView) findViewById(R.id.productNumberDescTxt);
		productTitleTxt.setText(item.prodName);
		productSkuTxt.setText(TextUtils.isEmpty(item.skuInfo) ? "" : item.skuInfo);
		productVipPriceTxt.setText(item.saleAmount);
		buyProductNumberTxt.setText(String.format("X%1s", item.buyProductNum));
		productAmountTxt.setText(item.actualAmount);
		productNumberDescTxt.setText(String.format("共%1s件商品，总金额：", item.counts));
		ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
				.setWidth(0)
		        .setDecoration(new DividerConfig(15, MiscUtils.dpToPx(1), 0xffeaeaea, MiscUtils.dpToPx(5))).centerCrop(true)
		        .placeholder(R.drawable.comm_icon_pic_party).build();
		GlideImageLoader.load(productIconImg, item.skuImg, options, null);

		int discountPrice = order.optInt("discountAmount");
		int expressFeePrice = order.optInt("expressAmount");
		int productPrice = order.optInt("totalAmount");
		TextView orderNoText = (TextView) findViewById(R.id.orderNoText);
		TextView orderDateText = (TextView) findViewById(R.id.orderDateText);
		orderNoText.setText(item.id);
		orderDateText.setText(order.optString("createDate"));
		TextView priceNoText = (TextView) findViewById(R.id.priceNoText);
		TextView priceDateText = (TextView) findViewById(R.id.priceDateText);
		TextView priceLogisticsText = (TextView) findViewById(R.id.priceLogisticsText);
		TextView priceLogisticsNoText = (TextView) findViewById(R.id.priceLogisticsNoText);
		// Price breakdown in order: goods total, discount with a minus sign, shipping with a plus
		// sign, then the amount paid.
		priceNoText.setText(String.format("¥%1s", format.format(productPrice / 100d)));
		priceDateText.setText(String.format("-¥%1s", format.format(discountPrice / 100d)));
		priceLogisticsText.setText(String.format("+¥%1s", format.format(expressFeePrice / 100d)));
		priceLogisticsNoText.setText(String.format("¥%1s", format.format(payPrice / 100d)));

		JSONObject expressInfo = order.optJSONObject("expressInfo");
		// Without expressInfo the whole logistics block is hidden, including the tracking number
		// that long-press copies.
		if (expressInfo != null) {
			TextView orderLogisticsText = (TextView) findViewById(R.id.orderLogisticsText);
			TextView orderLogisticsNoText = (TextView) findViewById(R.id.orderLogisticsNoText);
			orderLogisticsText.setText(expressInfo.optString("expressName"));
			orderLogisticsNoText.setText(expressInfo.optString("expressId"));
		} else {
			findViewById(R.id.expressInfoView).setVisibility(View.GONE);
		}
		TextView tv_topic_nick = (TextView) findViewById(R.id.tv_topic_nick);

		tv_topic_nick.setText(order.optString("statusName"));

		// YFH (shipped, per the list tabs) counts down to automatic confirmation from
		// finishLeftTime, and DFK (awaiting payment) counts down to expiry from closeLeftTime.
		// Both values are seconds scaled to milliseconds, so 3600 gives 3,600,000 ms ticking once
		// a second; any other status hides statusText.
		if (TextUtils.equals("YFH", order.optString("statusCode"))) {
			long time = order.optLong("finishLeftTime");
			time = time * 1000;
			String text = "还剩%1s自动确认";
			startCountdown(time, 1000, text);
		} else if (TextUtils.equals("DFK", order.optString("statusCode"))) {
			long time = order.optLong("closeLeftTime");
			time = time * 1000;
			String text = "还剩%1s订单失效";
			startCountdown(time, 1000, text);
		} else {
			statusText.setVisibility(View.GONE);
		}

	}

	/**
	 * Replaces countDownTimer with a new started timer; each tick formats the remaining
	 * milliseconds through TimeFormat into the %1s slot of text, and on finish statusText is
	 * hidden.
	 */
	private void startCountdown(long start, long interval, final String text) {
		countDownTimer = new CountDownTimer(start, interval) {
			public void onTick(long millisUntilFinished) {
				String timeStr = TimeFormat.formatDuration(millisUntilFinished);
				statusText.setText(String.format(text, timeStr));
			}

			public void onFinish() {
				statusText.setVisibility(View.GONE);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.topBarBackBtn) {
			finish();
		} else if (id == R.id.payOrderBtn) {
			// The pay button's id leads to the seller chat, not to a payment flow.
			contactSeller();

		}
	}

	/**
	 * 跳转至联系卖家聊天界面
	 */
	private void contactSeller() {
		// Fetches the feedback account's name and id, then opens ChatActivity with that user in a
		// new task.
		ApiClient.getInstance().requestAsync("user@app", "getFeedbackInfo", new JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (json != null) {
					// getString throws JSONException when either field is absent, ending onSuccess
					// before any intent is started.
					String nick = json.getString("feedback_user_name");
					String id = json.getString("feedback_user_id");

					Intent intent = new Intent(MallOrderDetailActivity.this, com.obnolio.ubaby.activity.chat.ChatActivity.class);
					long from = PrefsHelper.getLong("user_id");
					long to = MiscUtils.parseLongOr(id, 0l);
					// The smaller user id always comes first, so both sides derive the same id:
					// from 88 and to 12 give "12:88"; an unparsable id becomes 0.
					String conversationid = (from + ":" + to);
					if (from > to) {
						conversationid = (to + ":" + from);
					}
					intent.putExtra("chat_userid", id);
					intent.putExtra("chat_conversationid", conversationid);
					intent.putExtra("chat_typeid", 21);
					if (!TextUtils.isEmpty(nick)) {
						intent.putExtra(UserInfoKeys.userNickKey, nick);
					}
					intent.putExtra("isFromSetUbaby", true);
					MiscUtils.startNewTask(intent);
				}

			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				// Failures only log a non-empty message; nothing is shown to the user.
				if (error != null && StringUtils.isNotEmpty2(error.message)) {
					MiscUtils.logMessage(error.message);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so they no longer touch statusText once the activity is destroyed.
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
