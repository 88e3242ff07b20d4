/*
 * Confirms and pays for a mall order. The order is either a new single-product purchase described
 * by intent extras, or an existing order reopened for payment. On create, the page fills the
 * product and address views, from the extras plus the user's default address or from a queried
 * order, then loads the enabled pay channels into a single-choice list. The pay button checks the
 * input, submits a new order if there is no orderId yet, then requests pay parameters and starts
 * either the Alipay task or the ccb payment. Results arrive through payHandler, the ccb callback
 * or onResume's order re-query, and the fields orderId, selectedPayType, payParams and payButton's
 * clickability carry state between these steps.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.AESUtil;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.order.PayResult;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.AddressItem;
import com.obnolio.ubaby.model.ToolBean;
import com.obnolio.ubaby.model.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueRenOrderActivity extends Main implements View.OnClickListener {
	private AddressItem selectedAddress;
	private TextView payButton;

	private boolean userVip = false;//用户身份是否为vip
	/**
	 * Prices are whole hundredths of the currency unit, so the display divides by 100.0. A value
	 * of -1 means the extra was absent, which onCreate treats as a load failure unless an order id
	 * was passed.
	 */
	private int productPrice; //商品原价
	private int productVipPrice;//商品的vip价格
	private String productTitle;//商品标题
	private String productIcon;//商品图标
	/**
	 * Defaults to 0 when the extra is missing. In order mode it is replaced by the order's counts.
	 */
	private int buyNum;//购买的商品数量
	private String productId;
	private String skuId;//sku的id
	private String skuValue;//sku属性值

	/**
	 * Chooses what a successful payment does: setResult(68) when true, otherwise open
	 * MallOrderListActivity. Either way the page then finishes.
	 */
	private boolean fromOrderDetail = false;//是否是从我的订单传过来的

	PullToRefreshRecycleView payListView;
	ToolListAdapter payAdapter;
	List<ToolBean> payTools = new ArrayList<ToolBean>();
	private View errorPayView;

	/**
	 * -1 means nothing is chosen and blocks checkPayInput. useDefaultPayType sets 0 and the ccb
	 * channel sets 2, and a list tap stores the tapped item's id. requestPayParams launches a
	 * payment only for 0 or 2.
	 */
	private int selectedPayType = -1;//选择的支付方式
	/**
	 * These three are final and initialised with constants, so they are compile-time constants and
	 * can serve as case labels in payHandler's switch.
	 */
	public final String resultSuccessCode = "9000";//成功的返回码
	public final String resultFailCode = "4000";//失败的返回码
	public final String resultCancelCode = "6001";//用户取消支付的返回码

	/**
	 * Written by requestPayParams and read later by the worker thread in startAliPay.
	 */
	private String payParams; //支付的参数，获取订单支付信息
	private String payMode; //支付方式
	/**
	 * Comes from the intent when an order is reopened, or is set by requestPayParams after a new
	 * order is submitted. When it is non-empty, onClick skips submitOrder and the address can no
	 * longer be changed.
	 */
	private String orderId;//订单id
	private String notifyUrl2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "确认订单");
		Intent intent = getIntent();
		productIcon = intent.getStringExtra("productThumbIcon");
		buyNum = intent.getIntExtra("buyProductNum", 0);
		productId = intent.getStringExtra("productId");
		productPrice = intent.getIntExtra("productPrice", -1);
		productVipPrice = intent.getIntExtra("productVipPrice", -1);
		skuId = intent.getStringExtra("skuId");
		orderId = intent.getStringExtra("mOrderId");
		// The page fails only when the product is unusable and there is also no order id. finish()
		// just schedules closing, so the rest of onCreate still runs.
		if ((TextUtils.isEmpty(productId) || productPrice == -1)
			&& TextUtils.isEmpty(orderId)) {
			MiscUtils.showMessage("对不起，商品获取失败，请咨询客服。");
			finish();
		}
		userVip = intent.getBooleanExtra("userVip", false);
		productTitle = intent.getStringExtra("productTitle");
		skuValue = intent.getStringExtra("skuValue");
		String source = intent.getStringExtra("source");
		// With no source extra the page shows a new purchase from the extras. With a source it
		// switches to order mode, and payButton and its click listener are set only once
		// queryOrder's reply reaches showProductInfo.
		if (TextUtils.isEmpty(source)) {
			findViewById(R.id.addressView).setOnClickListener(this);
			showProductInfo();
			//加载默认的收货地址
			loadDefaultAddress();
		} else {
			//代表从我的订单传过来的
			fromOrderDetail = true;
			findViewById(R.id.icon2).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_order)).setText("立即支付");
			queryOrder(true);
		}
		//初始化支付列表相关的事情
		initPayList();
		//加载支持的支付方式
		loadPayChannels(true);
	}

	/**
	 * 显示需要购买的项目信息
	 */
	private void showProductInfo() {
		ImageView productIconView = (ImageView) findViewById(R.id.product_small_icon);
		TextView productTitleTxt = (TextView) findViewById(R.id.productTitleTxt);
		TextView productSkuTxt = (TextView) findViewById(R.id.productSkuTxt);
		TextView productVipPriceTxt = (TextView) findViewById(R.id.productVipPriceTxt);
		TextView productKuanTxt = (TextView) findViewById(R.id.text_kuan);
		TextView buyNumTxt = (TextView) findViewById(R.id.buyProductNumberTxt);
		TextView totalPriceTxt = (TextView) findViewById(R.id.productPriceText);
		payButton = (TextView) findViewById(R.id.text_order);
		payButton.setOnClickListener(this);

		String productIconStr = productIcon;
		String productTitleStr = productTitle;
		String productSkuStr = skuValue;
		int buyNumInt = buyNum;

		// VIP users see and pay the VIP unit price in place of the list price.
		int productPriceInt = productPrice;// 原价
		if (userVip) {
			// 显示VIP价格
			productPriceInt = productVipPrice;
		}
		// Example: unit 1990, buyNum 3 gives 5970 / 100.0 = 59.7, shown as "￥59.70" total and
		// "￥19.90" per unit. The %1s pattern behaves like a plain %s.
		DecimalFormat df = new DecimalFormat("######0.00");
		// 订单需要支付的价格
		String productPriceStr = String.format("\uffe5%1s", df
			.format(productPriceInt * buyNumInt / 100.0));
		String productVipPriceStr = String.format("\uffe5%1s", df
			.format(productPriceInt / 100.0));
		// The same total as productPriceStr but without the currency sign.
		String productKuanStr = String.format("%1s", df
			.format(productPriceInt * buyNumInt / 100.0));
		totalPriceTxt.setText(productPriceStr);
		productVipPriceTxt.setText(productVipPriceStr);
		productKuanTxt.setText(productKuanStr);

		// 显示商品的图片
		DividerConfig div = new DividerConfig();
		div.color = 0xffeaeaea;
		// The icon loads with no retries, a rounded 5-radius corner, a light grey border
		// decoration and a placeholder drawable.
		GlideImageLoader.load(productIconView, productIconStr, ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setRetryLimit(0).setDecoration(div).setRoundedCorners(true).setCornerRadius(5).placeholder(Integer.valueOf(R.drawable.comm_icon_pic_party)).build(), null);
		productTitleTxt.setText(productTitleStr);
		// A null or empty sku shows blank text.
		if (TextUtils.isEmpty(productSkuStr)) {
			productSkuTxt.setText("");
		} else {
			productSkuTxt.setText(productSkuStr);
		}
		buyNumTxt.setText(String.format("X%1s", this.buyNum));
	}

	/**
	 * 获取支持的支付渠道
	 */
	private void loadPayChannels(boolean isInit) {
		// When isInit is false (the errorPayView retry), no request is made and only the default
		// Alipay entry is added.
		if (isInit) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("param_code", "pay_type");
			// Asks for the system parameter "pay_type". The reply's "data" field holds a JSON
			// string, which is parsed a second time below.
			ApiClient.getInstance().requestAsync("openapi@system", "getSysParam", params, new NetConfig.JsonCallback() {

				@Override
				public void onSuccess(JSONObject jsonArray) throws JSONException,
					SecurityException,
					IllegalArgumentException,
					NoSuchMethodException,
					InstantiationException,
					IllegalAccessException,
					InvocationTargetException {

					if (null != jsonArray) {
						payTools.clear();//清除数据资源
						JSONObject jsonObject = new JSONObject(jsonArray.optString("data"));
						JSONObject aliObj = jsonObject.optJSONObject("ali");
						//判断支付宝是否可用
						if (null != aliObj) {
							String isOpenStr = aliObj.optString("isOpen");
							// A channel is offered only when its isOpen value is exactly "Y". Its
							// server "type" becomes the id that a list tap copies into
							// selectedPayType.
							if (TextUtils.equals("Y", isOpenStr)) {
								ToolBean bean = new ToolBean();
								bean.setId(aliObj.optInt("type"));
								bean.setImgId(R.drawable.doctor_alipay_icon);
								bean.setTitle("支付宝");
								payTools.add(bean);
							}
						}
						JSONObject ccbObj = jsonObject.optJSONObject("ccb");
						if (null != ccbObj) {
							String isOpenStr = ccbObj.optString("isOpen");
							if (TextUtils.equals("Y", isOpenStr)) {
								ToolBean bean = new ToolBean();
								bean.setId(ccbObj.optInt("type"));
								bean.setImgId(R.drawable.doctor_jhpay_icon);
								bean.setTitle("建行龙支付");
								// The ccb entry is pre-checked and selectedPayType is set to 2
								// whatever type the server sent, while Alipay is listed unchecked.
								bean.isChecked = true;
								payTools.add(bean);
								selectedPayType = 2;
							}
						}
						// If neither channel is open, the page falls back to the default Alipay
						// entry, as it also does on a null reply or a request error.
						if (payTools.size() > 0) {
							payAdapter.clearItems();
							payAdapter.addItems(payTools);
							payAdapter.notifyDataSetChanged();

						} else {
							useDefaultPayType();
						}

					} else {
						useDefaultPayType();
					}
				}

				@Override
				public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
					useDefaultPayType();
				}
			});
		} else {
			useDefaultPayType();
		}
	}

	/**
	 * 使用默认的支付方式（支付宝）
	 */
	private void useDefaultPayType() {
		// The default entry has id 0 and is checked, matching selectedPayType 0, so tapping it
		// changes nothing. It is appended to payTools without clearing it first.
		ToolBean bean = new ToolBean();
		bean.setId(0);
		bean.setImgId(R.drawable.doctor_alipay_icon);
		bean.setTitle("支付宝");
		bean.isChecked = true;
		payTools.add(bean);
		payAdapter.clearItems();
		payAdapter.addItems(payTools);
		payAdapter.notifyDataSetChanged();
		selectedPayType = 0;
	}

	/**
	 * 初始化支付列表相关的数据
	 */
	private void initPayList() {
		errorPayView = findViewById(R.id.errorPayView);
		errorPayView.setOnClickListener(this);
		payListView = (PullToRefreshRecycleView) findViewById(R.id.payListView);
		// Item animations are off, so the full notifyDataSetChanged after each selection redraws
		// without change animations.
		payListView.get().setItemAnimator(null);
		payListView.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration.Builder(getContext())
			.setColor(0xffeaeaea).setHeight(MiscUtils.dip2px(1f)).build();
		payListView.addItemDecoration(itemDecoration);
		payAdapter = new ToolListAdapter(this, R.layout.mallporder_pay_item, payTools);
		payListView.setAdapterWithLoading(payAdapter);
		payAdapter.setOnItemClickListener(new ItemClickListener() {

			@Override
			public boolean onItemLongClick(View arg0, RecyclerView.ViewHolder arg1, Object arg2, int arg3) {
				return false;
			}

			@Override
			public void onItemClick(View arg0, RecyclerView.ViewHolder arg1, Object arg2, int arg3) {
				if (null != arg2 && arg2 instanceof ToolBean) {
					ToolBean toolBean = (ToolBean) arg2;
					List<ToolBean> temp = payAdapter.getItems();
					int len = temp.size();
					for (int i = 0; i < len; i++) {
						if (i == arg3) {
							temp.get(i).isChecked = true;
						} else {
							temp.get(i).isChecked = false;
						}
					}
					int checkSorce = temp.get(arg3).getId();
					// The button is re-enabled only when a different pay type is picked than the
					// one already stored.
					if (checkSorce != selectedPayType) {
						selectedPayType = checkSorce;
						QueRenOrderActivity.this.payButton.setClickable(true);
					}

					payAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void onOrderLoadFailed() {
		MiscUtils.showMessage("获取订单失败！");
		finish();
	}

	/**
	 * 查询订单
	 */
	private void queryOrder(final boolean isInit) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				onOrderLoadFailed();
			}

			@Override
			public void onNext(JSONObject jsonObject) {
				// A reply lacking either "data" or "sign" is ignored without any message.
				if (jsonObject != null && jsonObject.has("data") && jsonObject.has("sign")) {
					String sign = jsonObject.optString("sign");
					// The AES key is 16 characters of sign starting at uid % 36. For example, uid
					// 100 gives index 28 and characters 28 to 43, so sign needs at least 52
					// characters for the largest index, 35.
					int keyIndex = (int) (User.getUid() % 36);
					String key = sign.substring(keyIndex, keyIndex + 16);
					key = AESUtil.decrypt(jsonObject.optString("data"), key);
					// An empty result closes the page only on the first load. On a status check it
					// reaches new JSONObject(""), which throws a JSONException that is only
					// printed.
					if (TextUtils.isEmpty(key) && isInit) {
						onOrderLoadFailed();
					} else {
						try {
							JSONObject jsonObject2 = new JSONObject(key);
							JSONObject orderObject = jsonObject2.optJSONObject("order");
							if (isInit) {
								applyOrderDetail(orderObject);
							} else {
								String status = orderObject.optString("statusCode");
								// "DFK" is handled as a failed payment and re-enables the button.
								// Any other status counts as paid.
								if (TextUtils.equals(status, "DFK")) {
									MiscUtils.showToast("支付失败");
									QueRenOrderActivity.this.payButton.setClickable(true);
								} else {
									//代表支付成功
									if (fromOrderDetail) {
										QueRenOrderActivity.this.setResult(68);
									} else {
										Intent intent = new Intent(QueRenOrderActivity.this,
											MallOrderListActivity.class);
										startActivity(intent);
									}
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		ForumApi.getInstance().loadMessages(subscriber, params);
	}

	/**
	 * 应用订单的详情返回给页面显示
	 *
	 * @param result
	 */
	private void applyOrderDetail(JSONObject result) {
		//收货地址
		JSONObject addressObject = result.optJSONObject("addrInfo");
		String phone = addressObject.optString("linkPhone");
		String name = addressObject.optString("linkName");
		String addressStr = addressObject.optString("fullAddress");
		AddressItem item = new AddressItem();
		item.detailAddress = addressStr;
		item.phone = phone;
		item.userName = name;
		// The address built here has no province, city or area ids. That is fine because
		// submitOrder, which needs them, is skipped once orderId is set.
		selectedAddress = item;
		refreshAddressView();
		//商品的信息
		JSONArray skuList = result.optJSONArray("skuList");
		// Only the first sku is shown, and its saleAmount replaces productPrice. productVipPrice
		// keeps its intent value.
		if (skuList != null && skuList.length() > 0) {
			//只使用第一个sku
			JSONObject productObject = skuList.optJSONObject(0);
			productTitle = productObject.optString("prodName");
			skuValue = productObject.optString("skuInfo");
			//原价
			productPrice = productObject.optInt("saleAmount");
			//图标
			productIcon = productObject.optString("skuImg");
		}
		buyNum = result.optInt("counts");
		//刷新商品的信息
		showProductInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 134 is started by the addressView click, and 104 is the picker's result code.
		// Any other pair is passed straight to super.
		if (requestCode == 134 && resultCode == 104) {
			if (data != null) {
				AddressItem item = (AddressItem) data.getSerializableExtra("addressItem");
				if (item != null) {
					selectedAddress = item;
					// Joins province, city, county name and detail with no separators. A null part
					// prints as "null".
					selectedAddress.detailAddress =
						String.format("%1s%2s%3s%4s",
							item.provinceName, item.cityName, item.countryName, item.detailAddress);
					refreshAddressView();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新地址的相关信息
	 */
	private void refreshAddressView() {
		// Does nothing when no address is set, so the add-address layout stays as it is.
		if (selectedAddress != null) {
			AddressItem item = selectedAddress;
			View addressDetailView = findViewById(R.id.addressDetailView);//存在地址的详情layout
			View noAddressView = findViewById(R.id.noAddressView);//添加地址的layout
			noAddressView.setVisibility(View.GONE);
			addressDetailView.setVisibility(View.VISIBLE);
			TextView userNameTxt = (TextView) findViewById(R.id.userNameTxt);
			TextView userPhoneTxt = (TextView) findViewById(R.id.userPhoneTxt);
			TextView userAddressDetailTxt = (TextView) findViewById(R.id.userAddressDetailTxt);
			userNameTxt.setText(item.userName);
			userPhoneTxt.setText(item.phone);
			userAddressDetailTxt.setText(item.detailAddress);
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The dialog is cancelled on every error path here, or handed to requestPayParams, which
		// cancels it.
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.setMessage("订单正在提交...");
		dialog.show();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("busiCode", "prod");//业务类型
			jsonObject.put("expressAmount", "0"); //物流费用，默认为0
			// Example: price 1990, VIP 1590, buyNum 2, VIP user. totalAmount is 3980 and
			// discountAmount holds the payable 3180, so the discount sent is 800 and actualAmount
			// is 3180.
			int totalPrice = productPrice * buyNum; //总价，以分为单位
			jsonObject.put("totalAmount", totalPrice);
			int discountAmount;
			if (userVip) {
				discountAmount = productVipPrice * buyNum;
			} else {
				discountAmount = productPrice * buyNum;
			}
			jsonObject.put("discountAmount", totalPrice - discountAmount);//折扣金额
			jsonObject.put("actualAmount", discountAmount); //实际支付的金额
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("prodId", productId);
			jsonObject1.put("prodNum", buyNum);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("prodName", productTitle);
			jsonObject2.put("prodDesc", "");
			JSONArray jsonArray1 = new JSONArray();
			jsonArray1.put(productIcon);
			jsonObject2.put("imgList", jsonArray1);
			jsonObject1.put("prodAttr", jsonObject2);
			// The skus block is sent only when a sku id was passed in.
			if (!TextUtils.isEmpty(skuId)) {
				JSONObject jsonObject3 = new JSONObject();
				jsonObject3.put("prodId", productId);
				jsonObject3.put("skuId", skuId);
				jsonObject3.put("skuInfo", TextUtils.isEmpty(skuValue) ? "" : skuValue);
				jsonObject3.put("skuImg", productIcon);
				jsonObject3.put("saleType", 1);
				jsonObject3.put("counts", buyNum);
				// The per-unit discount uses integer division, 800 / 2 = 400 in the example. A
				// buyNum of 0 throws ArithmeticException, which the generic catch below reports.
				jsonObject3.put("discountAmount", ((totalPrice - discountAmount) / buyNum));
				jsonObject3.put("skuAmount", productPrice);
				jsonObject3.put("saleAmount", userVip ? productVipPrice : productPrice);

				JSONArray skuArray = new JSONArray();
				skuArray.put(jsonObject3);
				jsonObject1.put("skus", skuArray);
			}
			jsonArray.put(jsonObject1);
			jsonObject.put("prodInfoList", jsonArray);
			//地址相关数据
			JSONObject addressObject = new JSONObject();
			// selectedAddress is non-null here because checkPayInput runs before submitOrder.
			addressObject.put("provinceId", selectedAddress.province);
			addressObject.put("cityId", selectedAddress.city);
			addressObject.put("areaId", selectedAddress.area);
			addressObject.put("fullAddress", selectedAddress.detailAddress);
			addressObject.put("linkName", selectedAddress.userName);
			addressObject.put("linkPhone", selectedAddress.phone);
			jsonObject.put("addrInfo", addressObject);
			//优惠券相关信息的数据
			JSONArray discountArray = new JSONArray();
			JSONObject discountObject = new JSONObject();
			discountObject.put("discountType", "VIP");
			discountObject.put("couponId", "0");
			discountObject.put("discountId", "0");
			discountObject.put("discountDesc", "");
			discountArray.put(discountObject);
			jsonObject.put("discountList", discountArray);
			//ts
			String ts = String.valueOf((System.currentTimeMillis() / 1000) - 2);
			jsonObject.put("ts", ts);
			HashMap<String, String> params = new HashMap<String, String>();
			// This makes a 66-character alphanumeric key from SecureRandom. The 16 characters at
			// uid % 36 (at most up to index 50) encrypt the body, and the whole key is sent as
			// sign1.
			String key = RandomStringUtils.random(66, 0, 0, true, true, null, new SecureRandom());
			//报文加密密码
			String getKey = key;
			int index = (int) (User.getUid() % 36);
			String encryKey2 = getKey.substring(index, index + 16);
			String jsonObjectNeedEncry = AESUtil.encrypt(jsonObject.toString(), encryKey2);
			params.put("body", jsonObjectNeedEncry);
			// The sign covers the payable amount, the timestamp and the access token, concatenated
			// in that order.
			StringBuilder sb = new StringBuilder();
			sb.append(discountAmount);
			sb.append(ts);
			sb.append(ApiClient.getInstance().getAccessToken());
			String encrySetting = Crypt.encrypt_data(0, sb.toString(), sb.length());
			params.put("sign", encrySetting);
			params.put("sign1", key);

			Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					if (dialog != null) {
						dialog.cancel();
					}
					String errorMessage = e.getMessage();
					QueRenOrderActivity.this.payButton.setClickable(true);
					if (!TextUtils.isEmpty(errorMessage)) {
						MiscUtils.showMessage(errorMessage);
					} else {
						MiscUtils.showMessage("订单提交错误，请重新提交！");
					}
				}

				@Override
				public void onNext(JSONObject jsonObject) {
					// The dialog stays open while the new order id goes on to request the pay
					// parameters.
					String orderIdStr = jsonObject.optString("orderId");
					requestPayParams(orderIdStr, dialog);
				}
			};
			ForumApi.getInstance().loadFollowing(subscriber, params);
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.cancel();
			MiscUtils.showMessage("订单提交异常");
			payButton.setClickable(true);
		} catch (Exception e) {
			e.printStackTrace();
			dialog.cancel();
			MiscUtils.showMessage("订单提交异常");
			payButton.setClickable(true);
		}
	}

	/**
	 * 请求支付的参数
	 */
	private void requestPayParams(final String orderIdStr, final LoadingDialog dialog) {
		// Storing the id makes later taps pay this order instead of submitting a new one, and lets
		// onResume query it.
		this.orderId = orderIdStr;
		//参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderIdStr);
		// The chosen channel id is sent as a decimal string.
		params.put("payType", String.valueOf(selectedPayType));
		params.put("payPlatform", "hym");
		Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				if (dialog != null) {
					dialog.cancel();
				}
				QueRenOrderActivity.this.payButton.setClickable(true);
				String errorMessage = e.getMessage();
				String defaultMessage = "订单提交错误，请联系客服!";
				if (!TextUtils.isEmpty(errorMessage)) {
					MiscUtils.showMessage(errorMessage);
				} else {
					MiscUtils.showMessage(defaultMessage);
				}
			}

			@Override
			public void onNext(JSONObject jsonObject) {
				if (dialog != null) {
					dialog.cancel();
				}
				//保存支付参数
				payParams = jsonObject.optString("pay_params");
				notifyUrl2 = jsonObject.optString("notify_url");
				// A notify URL without a query gets "?order_id=", and one that already has a query
				// gets "&order_id=".
				if(notifyUrl2.contains("?")){
					notifyUrl2 = notifyUrl2 + "&order_id=" + orderIdStr;
				}else{
					notifyUrl2 = notifyUrl2 + "?order_id=" + orderIdStr;
				}
				payMode = jsonObject.optString("pay_type");

				// Empty pay parameters close the page instead of starting a payment.
				if (TextUtils.isEmpty(payParams)) {
					MiscUtils.showToast("服务器异常～");
					finish();
				} else {
					// Only types 2 and 0 start a payment. Any other value launches nothing here.
					if (selectedPayType == 2) {//选择建行的支付方式
						startCcbPay(payParams);
					} else if (selectedPayType == 0) {//选择的是支付宝的支付方式
						startAliPay();
					}
				}
			}
		};
		ForumApi.getInstance().loadSettings(subscriber, params);
	}

	/**
	 * 调用支付宝支付。
	 */
	public void startAliPay() {
		// PayTask.pay blocks, so it runs on a new thread. The result is posted to payHandler,
		// which was created on the main thread with the activity, so UI work happens there.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask aliPay = new PayTask(QueRenOrderActivity.this);
				String result = String.valueOf(aliPay.pay(payParams, true));
				Message msg = new Message();
				msg.obj = result;
				QueRenOrderActivity.this.payHandler.sendMessage(msg);
			}

		};
		new Thread(payRunnable).start();
	}

	/**
	 * Marks a ccb payment as outstanding. If the user comes back before the callback clears it,
	 * onResume re-queries the order to learn the outcome.
	 */
	private boolean ccbPaying = false;

	/**
	 * 调用建行龙支付
	 *
	 * @param payParams
	 */
	private void startCcbPay(String payParams) {
		ccbPaying = true;
		new com.ccb.ccbnetpay.c.b_2.a_2()
			.a(this)
			.a(new com.ccb.ccbnetpay.b.a_2() {

				@Override
				public void a(Map<String, String> map) {
					// Clearing the flag first stops onResume from also querying the order.
					ccbPaying = false;
					if (null == map) {
						MiscUtils.showToast("支付失败!");
						payButton.setClickable(true);
					} else {
						// In the test environment, every returned entry is logged and shown to the
						// user.
						if (ApiClient.isTestEnv()) {
							for (Map.Entry<String, String> entry : map.entrySet()) {
								Log.e("ccbbpay", "key:" + entry.getKey() + "   value:" + entry.getValue());
								MiscUtils.showMessage("   value:" + entry.getValue());
							}
						}
						// Success is accepted only when SUCCESS is "Y", "true" or "TRUE". Any
						// other value, including a missing key, counts as failure.
						String successStr = map.get("SUCCESS");
						if (TextUtils.equals("Y", successStr) || TextUtils
							.equals("true", successStr) || TextUtils
							.equals("TRUE", successStr)) {
							if (fromOrderDetail) {
								QueRenOrderActivity.this.setResult(68);
							} else {
								Intent intent = new Intent(QueRenOrderActivity.this, MallOrderListActivity.class);
								startActivity(intent);
							}
							finish();
						} else {
							MiscUtils.showToast("支付失败!");
							payButton.setClickable(true);
						}
					}
				}

				@Override
				public void a(String errStr) {
					ccbPaying = false;
					MiscUtils.showToast("支付失败!");
					payButton.setClickable(true);
				}

			})
			.a(payParams)
			.a(com.ccb.ccbnetpay.c.c_2.a_2.APP_OR_H5_PAY)
			.a().a();
	}

	/**
	 * 用于异步线程向主线程发送数据
	 */
	Handler payHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// PayResult reduces the raw result string to its status code, which is then compared
			// with the three code fields.
			String resultStatus = new PayResult(String.valueOf(msg.obj)).getResultStatus();
			switch (resultStatus) {
				case resultSuccessCode:
					MiscUtils.showToast("支付成功");
					break;
				case resultCancelCode:
					MiscUtils.showToast("支付取消");
					payButton.setClickable(true);
					break;
				case resultFailCode:
					MiscUtils.showToast("支付失败");
					payButton.setClickable(true);
					break;
				// Unknown codes are treated like a failure.
				default:
					MiscUtils.showToast("支付失败");
					payButton.setClickable(true);
					break;
			}
			// Success goes the same way as the other channels: result 68 in order mode, otherwise
			// the order list, then finish.
			if (TextUtils.equals(resultStatus, resultSuccessCode)) {
				if (fromOrderDetail) {
					QueRenOrderActivity.this.setResult(68);
				} else {
					Intent intent = new Intent(QueRenOrderActivity.this, MallOrderListActivity.class);
					startActivity(intent);
				}
				finish();
			} else {
				// On failure the button is relabelled for paying the existing order again.
				if (!TextUtils.isEmpty(orderId)) {
					((TextView) findViewById(R.id.text_order)).setText("立即支付");
				}
				// This shows a second "支付失败" toast after the one from the switch, even when the
				// user cancelled.
				MiscUtils.showToast("支付失败");
				// Asks the server about the order, and the reply is ignored.
				KnowledgeService.getInstance().fetchOrder(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(JSONObject jsonObject) {

					}
				}, orderId);
			}
			return false;
		}
	});

	/**
	 * 判断用户的填写项目是否满足
	 */
	private boolean checkPayInput() {
		// An address must come before a pay type. Each check shows its own message and stops at
		// the first failure.
		if (selectedAddress == null) {
			MiscUtils.showMessage("请填写收件人地址！");
			return false;
		}
		if (selectedPayType == -1) {
			MiscUtils.showMessage("请选择支付方式！");
			return false;
		}
		return true;
	}

	/**
	 * 加载默认的收货地址
	 */
	private void loadDefaultAddress() {
		// These views are captured for the callbacks. Both callbacks start by showing the
		// add-address layout.
		final View noAddressView = findViewById(R.id.noAddressView);//添加地址的layout
		final View addressDetailView = findViewById(R.id.addressDetailView);//存在地址的详情layout
		//参数
		HashMap<String, String> params = new HashMap<String, String>();
		// The query asks for the user's order-address (type 2) default (isDefault 1) entry. Here
		// ts is in milliseconds, unlike the seconds used in submitOrder.
		params.put("uid", User.getNewUid());
		params.put("addressType", "2");//下单的地址
		params.put("isDefault", "1");//默认的地址
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				addressDetailView.setVisibility(View.INVISIBLE);
				noAddressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNext(JSONObject jsonObject) {
				addressDetailView.setVisibility(View.INVISIBLE);
				noAddressView.setVisibility(View.VISIBLE);
				JSONArray alist = jsonObject.optJSONArray("addressInfoList");
				// Only a non-empty addressInfoList swaps in the address details, and only its
				// first entry is used after Gson maps it to AddressItem.
				if (alist != null && alist.length() > 0) {
					Type type = new TypeToken<ArrayList<AddressItem>>() {
					}.getType();
					ArrayList<AddressItem> list = new Gson().fromJson(alist.toString(), type);
					AddressItem item = list.get(0);
					selectedAddress = item;
					selectedAddress.detailAddress =
						String.format("%1s%2s%3s%4s",
							item.provinceName, item.cityName, item.countryName, item.detailAddress);
					View addressDetailView = findViewById(R.id.addressDetailView);//存在地址的详情layout
					View noAddressView = findViewById(R.id.noAddressView);//添加地址的layout
					noAddressView.setVisibility(View.GONE);
					addressDetailView.setVisibility(View.VISIBLE);
					TextView userNameTxt = (TextView) findViewById(R.id.userNameTxt);
					TextView userPhoneTxt = (TextView) findViewById(R.id.userPhoneTxt);
					TextView userAddressDetailTxt = (TextView) findViewById(R.id.userAddressDetailTxt);
					// The user name is shortened with truncateByWidth at 20. The full name stays
					// in selectedAddress.
					userNameTxt.setText(StringUtils.truncateByWidth(item.userName, 20));//限制显示长度
					userPhoneTxt.setText(item.phone);
					userAddressDetailTxt.setText(selectedAddress.detailAddress);
				}
			}
		};
		ForumApi.getInstance().loadFeedList(subscriber, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.errorPayView://加载支持的支持渠道
				// A retry tap adds the default Alipay entry without asking the server again.
				loadPayChannels(false);
				break;
			case R.id.text_order:
				if (checkPayInput()) {
					// The button is disabled to block a second submit while requests run. The
					// failure paths above re-enable it.
					payButton.setClickable(false);
					// Without an order id a new order is submitted. Otherwise the existing order
					// is paid directly, with its own loading dialog.
					if (TextUtils.isEmpty(orderId)) {
						submitOrder();
					} else {
						LoadingDialog dialog = new LoadingDialog(this);
						dialog.setMessage("订单正在提交...");
						dialog.show();
						requestPayParams(orderId, dialog);
					}
				}
				break;
			case R.id.addressView:
				// The address can be changed only before an order exists.
				if (TextUtils.isEmpty(orderId)) {
					Intent intent = new Intent(QueRenOrderActivity.this, AddressManagerActivity.class);
					startActivityForResult(intent, 134);
				}
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the user returns from the ccb flow and no callback has cleared ccbPaying, the
		// order's server status decides success or failure.
		if (selectedPayType == 2 && !TextUtils.isEmpty(orderId) && ccbPaying) {
			ccbPaying = false;
			queryOrder(false);
		}
	}
}
