/*
 * Loads a product's detail JSON and turns it into the rows, banners and bottom bar of the detail
 * screen that serves as this presenter's view. loadProduct clears the row lists and fires an async
 * request whose success callback calls bindDetail. bindDetail reads the wish state, banner
 * pictures, share data, tags and recommender, and hands product info and banners to the view. It
 * then collects rows in a fixed order: purchase channels, professional reviews, user reviews,
 * guides, liked products and a trailing divider. initBottomView builds the bottom bar, whose buy
 * button opens a single channel or a channel dialog and whose wish button calls updateWish; share
 * uses the shareTopic filled during binding.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.model.AlibcProductBean;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.model.mall.ProductListData;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.HomeGuideViewProvider;
import com.obnolio.ubaby.activity.providers.shopmall.product.ProductListProvider;
import com.obnolio.ubaby.activity.shopmall.utils.refreash.ProductBottomView;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailPresenter extends SmartPresenter<ProductNewDetailActivity> {
	private String productId;
	/**
	 * 0 means the product is not on the wish list; set from "mywish" and flipped between 0 and 1
	 * by each successful updateWish.
	 */
	private int wishStatus = 0;
	/**
	 * Created once by initBottomView and kept across reloads, so binding again does not add a
	 * second bar.
	 */
	private ProductBottomView bottomView;

	/**
	 * Carries the product id and name into the add-review flow; rebuilt on every bindDetail.
	 */
	public TopicBean wishTopic;
	/**
	 * Only created when a response contains shareUrl; share does nothing while it is null.
	 */
	public TopicBean shareTopic;
	public MessageDialog payTypeDialog;
	private Advert[] banners;

	private int screenWidth = MiscUtils.getScreenWidth();

	/**
	 * Rows collected during bindDetail and handed to the view in one appendItems call at the end.
	 */
	private ArrayList<ViewStateProvider> items = new ArrayList<>();
	/**
	 * The purchase-channel rows alone, used by the buy button and the multi-channel dialog.
	 */
	public ArrayList<ProductDetailItem> payChannels = new ArrayList<>();
	// 图片宽度
	private int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(50.0F)) / 3;

	/**
	 * Server timestamp copied onto every review topic built by addEvaluateSection.
	 */
	String timestamp;

	public void loadProduct(String productId) {
		// Both lists are emptied before the request, so a reload starts from no rows instead of
		// appending to the previous product's.
		items.clear();
		payChannels.clear();

		this.productId = productId;
		ArrayList<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", productId));
		ApiClient.getInstance().requestAsync("business@product", "getProductNew", params, new NetConfig.JsonCallback() {
			@Override
			public void onError(JSONObject json, ErrorInfo err) {
				// The view can be detached while the request runs, so each callback checks getView
				// before touching it.
				if (getView() != null) {
					getView().hideLoading();
					getView().dataListView.onRefreshComplete();
				}
				if (err != null && StringUtils.isNotEmpty2(err.message)) {
					MiscUtils.logObjectDetail(err.message);
				}
			}

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// Clears the view's rows first so the appended items replace the old ones;
				// bindDetail still runs without a view and updates state before it stops.
				if (getView() != null) {
					getView().dataListView.onRefreshComplete();
					getView().items.clear();
					getView().hideLoading();
				}
				bindDetail(json);
			}
		});
	}


	/**
	 * A JSONException from any required key aborts the rest of binding, and the rows collected so
	 * far are then never appended to the view.
	 */
	public void bindDetail(JSONObject json) {
		try {

			if (json.has("mywish")) {
				// A value that does not parse as an int falls back to 0, meaning not wished.
				wishStatus = MiscUtils.parseIntOr(json.getString("mywish"), 0);
			}

			timestamp = json.getString("timestamp");
			JSONArray pics = json.getJSONArray("pic");
			String shareImage = null, shareImage2 = null;
			// Each picture becomes a banner sized to the screen width; the first picture also
			// supplies the share image (raw path plus a 200x200 sized URL) and carries the
			// product's video URL.
			if (pics != null && pics.length() > 0) {
				int len = pics.length();
				String videoUrl = json.optString("videoUrl");
				banners = new Advert[len];
				for (int i = 0; i < len; i++) {
					JSONObject o = pics.getJSONObject(i);
					String picPath = LinkBuilder.buildImageUrl(o.getString("path"), screenWidth, screenWidth, true);
					if (i == 0) {
						shareImage2 = o.getString("path");
						shareImage = LinkBuilder.buildSizedUrl(shareImage2, 200, 200, 100, 1, 1);
					}
					Advert ad = Advert.obtain(picPath);
					ad.setLinkurl(o.optString("linkUrl"));
					if (i == 0) {
						ad.videoUrl = videoUrl;
					}
					banners[i] = ad;
				}
			}
			wishTopic = new TopicBean();
			wishTopic.id = productId;
			wishTopic.title = json.getString("name");

			//分享topic
			if (json.has("shareUrl")) {
				if (shareTopic == null) {
					shareTopic = new TopicBean();
				}
				shareTopic.shareUrl = json.getString("shareUrl");
				shareTopic.title = json.getString("name");
				// Icon, raw image path and description are set only when a first picture existed.
				if (!TextUtils.isEmpty(shareImage)) {
					shareTopic.icon = shareImage;
					shareTopic.groupTitle = shareImage2;
					shareTopic.content = json.getString("description");
				}
			}

			List<FeedFoodItemModel> modes = null;
			JSONArray tagList = json.optJSONArray("wikiTagList");
			// A leading label item (index 0, unchecked) is followed by one checked item per tag,
			// so n tags give n + 1 models.
			if (tagList != null && tagList.length() > 0) {
				int len = tagList.length();
				modes = new ArrayList<>();
				FeedFoodItemModel tag = buildTagItem(0, "标签", null, 0);
				modes.add(tag);
				for (int i = 0; i < len; i++) {
					JSONObject o = tagList.getJSONObject(i);
					tag = buildTagItem(o.getInt("id"), o.getString("tagName"), o.optString("linkUrl"), i + 1);
					modes.add(tag);
				}
			}

			ChatUserInfo userInfo = null;
			// Recommender info is built only for a non-empty recommendNick; isAuth becomes 1 for
			// any non-empty recommendAuth.
			if (!TextUtils.isEmpty(json.getString("recommendNick"))) {
				userInfo = new ChatUserInfo();
				userInfo.userNick = json.getString("recommendNick");
				userInfo.userUid = json.getString("recommendUid");
				userInfo.userAvatar = LinkBuilder.stripQuery(json.getString("recommendIcon"));
				userInfo.isAuth = TextUtils.isEmpty(json.getString("recommendAuth")) ? 0 : 1;
			}
			// Wish state, banners and topics above are already updated when this returns early.
			if (getView() == null) {
				return;
			}
			getView().showProductInfo(json.getString("name"), json.getString("price"), json.getString("description"), json.getString("recommendDesc"), modes, userInfo);
			getView().showBanners(banners);

			//设置支付渠道信息
			JSONArray payChanelJson = json.getJSONArray("channelList");
			int payChannelLen = payChanelJson.length();
			// The channel block is a divider, a title row without arrow, then one row per channel;
			// the last channel row hides its divider.
			if (payChannelLen > 0) {
				UserCenterItem item = new UserCenterItem();
				item.viewProvider = EmptyDividerViewProvider.class;
				items.add(item);
				item = new UserCenterItem();
				item.viewProvider = ProductChannelTitleProvider.class;
				item.setTitle("推荐购买渠道");
				item.isShowArrow = false;
				items.add(item);
				for (int i = 0; i < payChannelLen; i++) {
					JSONObject o = payChanelJson.getJSONObject(i);
					ProductDetailItem payItem = new ProductDetailItem();
					payItem.tag = o.getString("cid");
					payItem.viewProvider = PayChannelProvider.class;
					payItem.title = o.optString("cname");
					payItem.extra = o.getString("linkUrl");
					payItem.imageUrl = o.getString("cattr");//产品介绍
					if (o.has("cicon")) {
						payItem.subTitle = o.getString("cicon");//渠道ICON
					}
					if (o.has("price")) {
						// PayChannelProvider shows detailUrl as the price text, so the yuan sign
						// is prefixed here.
						payItem.detailUrl = "￥" + o.getString("price");//价格
					}
					if (i == payChannelLen - 1) {
						payItem.showDivider = false;
					}
					items.add(payItem);
					payChannels.add(payItem);
				}
			}
			// Runs after payChannels is filled, because the bar's buy label depends on whether any
			// channel exists.
			initBottomView();

			//专业评测信息
			JSONArray pingceJson = json.getJSONArray("mainEvaluateList");
			int pingceLen = pingceJson.length();
			if (pingceLen > 0) {
				// Types 1 and 2 give the section title ids 50 and 100 respectively.
				addEvaluateSection("专业评测", pingceJson, 1);
			}
			//使用评测信息
			JSONArray shiyongPingceJson = json.getJSONArray("evaluateList");
			int spLen = shiyongPingceJson.length();
			if (spLen > 0) {
				addEvaluateSection("使用评测", shiyongPingceJson, 2);
			}

			//攻略信息
			JSONArray guessLikeJson = json.optJSONArray("likeSubList");
			// optJSONArray returns null for a missing key, and the section builder then adds
			// nothing.
			addGuideSection(guessLikeJson, json.optString("likeSubMoreUrl"));

			//喜欢产品信息
			JSONArray guessLikeProd = json.optJSONArray("likeProdList");
			addLikeProductSection(guessLikeProd, json.optString("likeProdMoreUrl"));

			UserCenterItem item = new UserCenterItem();
			item.viewProvider = EmptyDividerViewProvider.class;
			items.add(item);
			// Every section reaches the view through this single call.
			getView().appendItems(items);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tag_product", "e = " + e);

		}

	}

	private void addEvaluateSection(String title, JSONArray items, int type) {
		int len = items.length();
		UserCenterItem item = new UserCenterItem();
		item.viewProvider = EmptyDividerViewProvider.class;
		this.items.add(item);
		item = new UserCenterItem();
		item.viewProvider = ProductChannelTitleProvider.class;
		item.setTitle(title);
		item.setSubTitle("更多笔记");
		if (type == 1) {
			item.setId(50);//1和2处理方式不同
		} else if (type == 2) {
			item.setId(100);
		}
		this.items.add(item);

		// Each review is parsed in its own try, so one malformed entry is skipped while the others
		// are still added.
		for (int i = 0; i < len; i++) {
			try {
				JSONObject o = items.getJSONObject(i);
				TopicBean topic = new TopicBean();
				topic.title = o.getString("title");
				topic.content = o.getString("content");
				topic.nick = o.getString("nick");
				topic.dateline = o.getString("createDate");
				topic.id = o.getString("id");
				topic.timestamp = timestamp;
				topic.showDivid = true;
				topic.viewProvider = GroupTopicItemProvider.class;
				topic.settop = "1";
				JSONArray imgs = o.getJSONArray("picList");
				int length = imgs.length();
				if (length > 0) {
					for (int j = 0; j < length; j++) {
						JSONObject img = imgs.getJSONObject(j);
						PictureItem pic = new PictureItem();
						pic.originalPic = img.getString("ori_pic");
						pic.thumbnail = img.getString("path");
						topic.pictures.add(pic);
					}
				}

				this.items.add(topic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void addGuideSection(JSONArray items, String moreUrl) throws JSONException {
		// A null or empty list adds no divider, title or rows.
		int len = items == null ? 0 : items.length();
		if (len < 1) {
			return;
		}
		UserCenterItem item = new UserCenterItem();
		item.viewProvider = EmptyDividerViewProvider.class;
		this.items.add(item);
		item = new UserCenterItem();
		item.viewProvider = ProductChannelTitleProvider.class;
		item.setTitle("你可能喜欢的攻略");
		// With fewer than 4 guides, all of them are shown under a title without arrow; with 4 or
		// more, only 3 are shown and the title gets a "more" subtitle and moreUrl, e.g. 5 guides
		// give 3 rows plus a link.
		if (len < 4) {
			item.isShowArrow = false;
			item.setId(400);
		} else {
			len = 3;
			item.setSubTitle("更多攻略");
			item.setId(160);
			item.linkUrl = moreUrl;
		}
		this.items.add(item);
		for (int i = 0; i < len; i++) {
			JSONObject o = items.getJSONObject(i);
			HomeGuideListBean guide = new HomeGuideListBean();
			guide.viewProvider = HomeGuideViewProvider.class;
			guide.title = o.getString("title");
			guide.pic = o.getString("image_path");
			if (o.has("subtitle")) {
				guide.subTitle = o.getString("subtitle");
			}
			guide.author = o.getString("nick");
			guide.id = o.getString("id");
			if (o.has("linkUrl")) {
				guide.link_url = o.getString("linkUrl");
			}

			this.items.add(guide);
		}
	}

	private void addLikeProductSection(JSONArray items, String moreUrl) throws JSONException {
		int len = items == null ? 0 : items.length();
		if (len < 1) {
			return;
		}
		UserCenterItem item = new UserCenterItem();
		item.viewProvider = EmptyDividerViewProvider.class;
		this.items.add(item);
		item = new UserCenterItem();
		item.viewProvider = ProductChannelTitleProvider.class;
		item.setTitle("你可能还感兴趣");
		if (len < 4) {
			item.isShowArrow = false;
			item.setId(400);
		} else {
			len = 3;
			item.setSubTitle("更多");
			item.setId(161);
			item.linkUrl = moreUrl;
		}
		this.items.add(item);
		// All liked products go into one row rendered by ProductListProvider rather than one row
		// each.
		ProductListData productListData = new ProductListData();
		productListData.viewProvider = ProductListProvider.class;
		ArrayList<ProductModel> productModels = new ArrayList<>();
		String longestNameItem = "";

		for (int i = 0; i < len; i++) {
			JSONObject o = items.getJSONObject(i);
			ProductModel p = new ProductModel();
			p.title = o.getString("name");
			PictureModel mPictureModel = new PictureModel();

			mPictureModel.originalPic = LinkBuilder.buildImageUrl(o.getString("imagePath"), imageSize, imageSize, true);
			p.mPictureModel = mPictureModel;
			p.isFreeshipping = o.optInt("isFreeshipping");
			p.id = o.getString("id");
			p.productPrice = "￥" + o.getString("price");
			// A title longer than every earlier one moves to the front, others are appended:
			// titles of lengths 4, 6, 5 end up ordered 6, 4, 5.
			if (p.title.length() > longestNameItem.length()) {
				longestNameItem = p.title;
				productModels.add(0, p);
			} else {
				productModels.add(p);
			}
		}
		productListData.productModels = productModels;
		this.items.add(productListData);
	}

	/**
	 * 构建标签Item，index 为 0 时生成未选中的“标签:”标题项
	 */
	private FeedFoodItemModel buildTagItem(int ID, String name, String recipeSum, int index) {
		// ID fills both recipeID and recipeRelID, and recipeSum carries the tag's link URL; isUsed
		// and isEditor are set on every item.
		FeedFoodItemModel foodItemModel = new FeedFoodItemModel();
		foodItemModel.recipeID = ID;
		foodItemModel.recipeRelID = ID;
		foodItemModel.isUsed = true;
		foodItemModel.isEditor = true;
		foodItemModel.recipeSum = recipeSum;
		if (index == 0) {
			foodItemModel.recipeName = "标签:";
			foodItemModel.isChecked = false;
		} else {
			foodItemModel.recipeName = name;
			foodItemModel.isChecked = true;
		}
		return foodItemModel;
	}


	private void initBottomView() {
		// Guarded so the bar is created once per presenter even when bindDetail runs again.
		if (bottomView == null) {
			if (payChannels.size() > 0) {
				// A buy action is only configured when at least one channel exists.
				bottomView = new ProductBottomView(getView().getContext(), null, "url", "去购买");
			} else {
				bottomView = new ProductBottomView(getView().getContext(), null, null, null);
			}
			bottomView.setProductStatus(wishStatus);
			getView().addBottomView(bottomView);
			bottomView.refreshWishIcon();
			bottomView.setListener(new ProductBottomView.Listener() {
				@Override
				public void onReplyClick() {
					HashMap<String, Object> map = new HashMap<>();
					map.put("element_name", "商品详情页面-去购买");
					SensorsTracker.getInstance().track(map, "ClickButton");
					AdManager.getInstance().submitUserStatistic(productId, "CK", "prodBuyButton");

					PageTracker.getInstance().trackEvent(new String[]{getView().getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_Buy.toKey()});
					// A single channel opens its link directly; otherwise the channel dialog is
					// used.
					if (payChannels.size() == 1) {
						//转到唯一的来源渠道购买页面
						ProductDetailItem item = payChannels.get(0);
						//渠道 tag 为 5 或 13 时通过阿里百川 SDK 打开商品详情
						if (TextUtils.equals(item.tag, "5") || TextUtils.equals(item.tag, "13")) {
							// When the SDK is not ready a message is shown and initialisation
							// starts, but the open call below still runs immediately.
							if (!ApplicationManager.isSuccess) {
								MiscUtils.logMessage("正在初始化,请稍后重试");
								ApplicationManager.initAlibcTradeSdk(ApplicationManager.getHymApplication());
							}
							AlibcProductBean.getInstance().openProductDetailByUrl(ApplicationManager.getActivity(), item.extra);
						} else if (TextUtils.equals(item.tag, "4")) {// tag = 4 时通过京东开普勒打开
							try {
								KeplerApiManager.getWebViewService().openJDUrlWebViewPage(item.extra, "Mall_ProductDetail_JDKepler_PID");
							} catch (KeplerBufferOverflowException keplerBufferOverflowException) {
							}

						} else {
							// Any other tag opens the link in the in-app web page through an
							// implicit action.
							Intent intent = new Intent();
							intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
							intent.putExtra("tag_url", item.extra);
							MiscUtils.startNewTask(intent);
						}
					} else {
						// The dialog is built once and reused on later clicks; with no channels it
						// is never built, so nothing is shown.
						if (payTypeDialog == null && payChannels.size() > 1) {
							//展示多渠道列表
							final ProductPayTypeView v = new ProductPayTypeView(getView().getContext(), null, payChannels);
							payTypeDialog = new MessageDialog(getView(), new DialogListener() {
								@Override
								public void onDismiss() {
								}

								@Override
								public void onConfirm() {
								}

								@Override
								public void onCancel() {
								}

								@Override
								public View getContentView() {
									return v;
								}
							}, 0, true);
							// Links the content view to the dialog that hosts it.
							v.setDialogWarn(payTypeDialog);
						}
						if (payTypeDialog != null) {
							payTypeDialog.show();
						}
					}
				}

				@Override
				public void onFavoriteClick() {
					if (wishTopic == null) {
						MiscUtils.logMessage("商品不见了,是不是下线了捏~~");
					} else {
						PageTracker.getInstance().trackEvent(new String[]{getView().getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_AddTopic.toKey()});
						// Users without a nickname go to login and registration instead of the
						// review editor.
						if (PostUtil.isNickEmpty()) {
							MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
						} else {
							Intent intent = new Intent(getView().getContext(), KnowledgeAddTopicAct.class);
							intent.putExtra("k_g_type", "7");
							intent.putExtra("product_id", wishTopic.id);
							intent.putExtra("related_title", wishTopic.title);
							intent.putExtra("isEvaluating", "1");
							MiscUtils.startNewTask(intent);
						}
					}
				}

				@Override
				public void onLightsOffClick() {
					PageTracker.getInstance().trackEvent(new String[]{getView().getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_add.toKey()});
					// Sends "add" or "del" from the current state; wishStatus itself changes only
					// when the request succeeds.
					if (wishStatus == 0) {
						updateWish("add");
						HashMap<String, Object> map = new HashMap<>();
						map.put("element_name", "商品详情页面-加入心愿单");
						SensorsTracker.getInstance().track(map, "ClickButton");
					} else {
						updateWish("del");
					}
				}
			});
		}
	}

	private void updateWish(final String state) {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("operation", String.valueOf(state)));
		params.add(new BasicNameValuePair("productId", String.valueOf(productId)));
		ApiClient.getInstance().requestAsync("topic@subject", "mywishOperation", params, new NetConfig.JsonCallback() {
			@Override
			public void onError(JSONObject json, ErrorInfo err) {
				// The network error message appears only when no JSON came back.
				if (json == null) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
			}

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (wishStatus == 0) {
					if (getView() != null) {
						PageTracker.getInstance().trackEvent(new String[]{productId, getView().getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_ProductDetail_AddWishlist.toKey()});
					}
					wishStatus = 1;
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.product_wish_list_add));
				} else {
					wishStatus = 0;
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.product_wish_list_remove));
				}
				// bottomView exists here, because the request is only started from a click on that
				// bar.
				bottomView.setProductStatus(wishStatus);
				bottomView.refreshWishIcon();
			}
		});
	}

	public void share() {
		// Does nothing until a response containing shareUrl has been bound.
		if (shareTopic != null) {
			ShareIntent shareIntent = new ShareIntent(getView());
			String shareMessage = shareTopic.content;
			String shareNum = shareTopic.shareUrl;
			// Falls back to a fixed default URL when shareUrl is empty.
			if (TextUtils.isEmpty(shareNum)) {
				shareNum = "http://share.example/";
			}
			shareIntent.setImgPath("");
			// Content is passed through StringUtils.truncate with a limit of 100, the title below
			// with 30.
			shareIntent.setContent(StringUtils.truncate(shareMessage, 100));
			shareIntent.setAddNumFlag("isAddNum");
			shareIntent.setShareUrl(shareNum);
			shareIntent.setWbTitle(shareTopic.title);
			shareIntent.setWbUrl(shareNum);
			shareIntent.setWbImgPath(shareTopic.icon);
			if (TextUtils.isEmpty(shareTopic.title)) {
				shareIntent.setShareTitle("示例应用");
			} else {
				shareIntent.setShareTitle(StringUtils.truncate(shareTopic.title, 30));// 设置分享title
			}
			shareIntent.setSource("pubweb");
			getView().startActivityForResult(shareIntent, 0);
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.share_prepared_tip));
			// After the share screen starts, MenuState gets mode 5 and the product id parsed as a
			// long, or 0 when the id is not numeric.
			MenuState.mode = 5;
			MenuState.timeMillis = MiscUtils.parseLongOr(productId, 0L);
		}
	}
}
