/*
 * Shows one shopping-guide subject as a pull-to-refresh list with a header for the cover image or
 * video, the author row, and favourite and share buttons in the title bar. onCreate reads the
 * subject id, builds the title-bar buttons and the list, then calls loadSubject, which fetches the
 * subject and fills the header through bindHeader. loadSubject then turns each entry of the
 * response's typeList/modelList into list rows through addModule and the add* helpers, all of
 * which append to the shared items list. Products are also collected into productList for the
 * separate product-list screen. The favourite state in favStatus and the share data in shareTopic
 * come from the same response and are read later by toggleFav and share.
 */
package com.obnolio.ubaby.activity.shopmall.special;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.menu.MenuState;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.newshopmall.NProductListActivity;
import com.obnolio.ubaby.activity.newshopmall.ProductViewProvider;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideListAdapter;
import com.obnolio.ubaby.activity.shopmall.adapter.DividDetailProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.FeedFoodKnowledgeProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.PictureMemoTitle2Provider;
import com.obnolio.ubaby.activity.shopmall.adapter.PictureMemoTitleProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.PictureViewProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.ProductKnowledgeData;
import com.obnolio.ubaby.activity.shopmall.adapter.ProductTextProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.RecommendArticleItem;
import com.obnolio.ubaby.activity.shopmall.adapter.SpecialDetailHeaderItem;
import com.obnolio.ubaby.activity.shopmall.adapter.SpecialRecommendItem;
import com.obnolio.ubaby.activity.shopmall.adapter.TopicListProvider;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSubjectActivity extends Main implements View.OnClickListener {
	private TextView productListText;
	private RelativeLayout productListRoot;
	LinearLayout rightBtnContainer;
	private HomeGuideListAdapter.FavourChangeListener wishStatusListener;
	/**
	 * Holds the header's views once bindHeader has run; while it is null, onBackPressed and
	 * onPause skip the video player calls.
	 */
	private ShowSubjectActivity.SubjectHeaderViews headerViews;
	private View headerView;
	private PullToRefreshListView listView;
	private String subjectId;
	private String videoTag;
	private List<String> typeNames = new ArrayList<String>();
	/**
	 * Set when the launching intent has no subjectId; no request is made, and the list shows the
	 * empty state instead.
	 */
	private boolean noSubjectId = false;
	/**
	 * Favourite flag from the server: 1 means favourited, 0 means not; it drives the selected
	 * state of the left title-bar button.
	 */
	private int favStatus = 0;
	/**
	 * Clones of every product row, tagged for ProductViewProvider; onClick sends this list to the
	 * product list screen.
	 */
	private ArrayList<ViewStateProvider> productList = new ArrayList<ViewStateProvider>();
	/**
	 * Reused for every subject request; loadSubject clears it before adding the parameters.
	 */
	private List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
	/**
	 * Filled from the subject response and reused across reloads; share does nothing while it is
	 * still null.
	 */
	private TopicBean shareTopic = null;
	private TopicListAdapter adapter = null;
	private List<Class<? extends ItemProvider>> viewProviders = null;
	/**
	 * Backing list of the adapter: every add* helper appends here, and
	 * adapter.notifyDataSetChanged shows the result.
	 */
	private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "囤货攻略");
		Intent intent = this.getIntent();
		// An empty or missing extra counts as no subject, so TextUtils.isEmpty covers both null
		// and "".
		String subjectId = intent.getStringExtra("subjectId");
		if (TextUtils.isEmpty(subjectId)) {
			noSubjectId = true;
		} else {
			this.subjectId = subjectId;
			// parseLongOr falls back to 0 when the id is not a number, so tracking still gets a
			// numeric id.
			com.obnolio.controller.analytics.PageTracker.getInstance().track(MiscUtils.parseLongOr(this.subjectId, 0L), new String[] { "ShowSubjectActivity",
					PageTracker.TrackEvent.ShoppingGuide_SpecialTopic_Show.toKey() });
		}
		setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header video is released before finishing, so playback does not go on after
				// the title-bar back button closes the screen.
				SpecialDetailHeaderItem.releaseVideo();
				finish();
			}

		});
		initViews();

	}

	/**
	 * Must build the list (setupList) before loadSubject runs, because the request callbacks use
	 * listView and adapter.
	 */
	private void initViews() {
		productListText = (TextView) findViewById(R.id.proListTxt);
		productListRoot = (RelativeLayout) findViewById(R.id.proListRoot);
		productListText.setOnClickListener(this);
		rightBtnContainer = (LinearLayout) findViewById(R.id.title_right_btn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MiscUtils.dpToPx(43.0F));
		View view = MiscUtils.inflateView(R.layout.right_btn_view);
		// The title bar's right container is emptied and refilled with the two-button view at a
		// fixed 43dp height; the left button toggles favourite and the right one shares.
		rightBtnContainer.removeAllViews();
		rightBtnContainer.addView(view, params);
		TextView title = (TextView) findViewById(R.id.title_text);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(lp);
		((ImageView) findViewById(R.id.right_left_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { ShowSubjectActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_Topic_FavTopic.toKey() });
				// favStatus is passed as it is now; toggleFav asks for the opposite state.
				toggleFav(favStatus);
			}
		});
		((ImageView) findViewById(R.id.right_right_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PageTracker.getInstance().track(new String[] { ShowSubjectActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_Topic_Share.toKey() });
				share();
			}
		});
		setupList();
		if (!noSubjectId) {
			showLoading();
			loadSubject();
		} else {
			listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.public_load_empty));
		}
	}

	/**
	 * Sends the opposite of favType: a current value of 1 sends isfav=0, any other value sends
	 * isfav=1. On success, favStatus and the button change only after the server answers, so a
	 * failed request leaves the button as it was. On error, a null body picks a network message
	 * that depends on the direction, and otherwise the server's errdesc is shown.
	 */
	private void toggleFav(final int favType) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		final int fav = (favType == 1) ? 0 : 1;
		params.add(new BasicNameValuePair("subject_id", subjectId));
		params.add(new BasicNameValuePair("isfav", "" + fav));
		ApiClient.getInstance().requestAsync("topic@subject", "fav", params, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject rootNode) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				// favType is the state from before the request, so 1 here means the favourite was
				// just removed.
				if (favType == 1) {
					favStatus = 0;
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_remove));
				} else {
					PageTracker.getInstance().track(MiscUtils.parseLongOr(subjectId, 0L),
							new String[] { ShowSubjectActivity.this.getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_SpecialDetails_FavSpecial.toKey() });
					favStatus = 1;
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_list_add));
				}
				updateFavButton(favStatus);
			}

			@Override
			public void onError(JSONObject rootNode, ErrorInfo err) {
				if (rootNode == null) {
					if (favType == 1) {
						MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_cancle_net_err));
					} else {
						MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_selected_net_err));
					}
				} else {
					try {
						MiscUtils.logObjectDetail(rootNode.getString("errdesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void updateFavButton(int status) {
		((ImageView) findViewById(R.id.right_left_btn)).setSelected(status != 0);
	}

	/**
	 * Requests the subject with pageType 0. On success, it sets the favourite button, fills
	 * shareTopic, binds the header and appends one group of rows per module. Success and error
	 * both end the refresh, notify the adapter and hide the loading view, so the spinner never
	 * stays up. Rows are only appended here; callers that reload must clear items first.
	 */
	private void loadSubject() {
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("subjectId", subjectId));
		requestParams.add(new BasicNameValuePair("pageType", "0"));
		ApiClient.getInstance().requestAsync("topic@subject", "getSubjectById", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject rootNode) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				rootNode.getString("timestamp");
				JSONObject subject = rootNode.getJSONObject("subject");
				// getJSONObject throws if "subject" is missing, so the body below runs only when
				// it is present.
				favStatus = subject.getInt("isFav");
				updateFavButton(favStatus);
				if (subject != null) {
					if (shareTopic == null) {
						shareTopic = new TopicBean();
					}
					shareTopic.id = subjectId;
					// shareUrl comes from the response root, not from the subject object.
					shareTopic.shareUrl = rootNode.getString("shareUrl");
					shareTopic.title = subject.getString("title");
					// Share text falls back to the title when the subject has no shareContent.
					if (subject.has("shareContent")) {
						shareTopic.content = subject.getString("shareContent");
					} else {
						shareTopic.content = subject.getString("title");
					}
					shareTopic.icon = LinkBuilder.buildSizedUrl(subject.getString("imagePath"), 200, 200, 100, 1, 1);
					ChatUserInfo user = null;
					Piclist pic = new Piclist();
					pic.oriPic = subject.getString("imagePath");
					// The author row is built only when the nick is non-empty; otherwise user
					// stays null and bindHeader hides the row.
					if (StringUtils.isNotEmpty2(subject.getString("nick"))) {
						user = new ChatUserInfo();
						user.userNick = subject.getString("nick");
						user.userLabelTitle = subject.getString("authInfo");
						user.userLabel = MiscUtils.formatDateWith(subject.getLong("createDate"), "yyyy-MM-dd");
						user.userAvatar = subject.getString("icon");
						user.userUid = subject.getString("createUid");
					}
					// Arguments are passed by position: the image link URL goes into bindHeader's
					// price parameter and the video URL into showVideoUrl.
					bindHeader(subject.getString("title"), subject.getString("viewNum"), subject.getString("favNum"), user, pic, subject.getString("imageLinkUrl"), subject.getString("videoUrl"));
				}
				typeNames.clear();
				JSONArray typeList = rootNode.getJSONArray("typeList");
				// Module rows are built only when typeList has entries; an empty typeList adds no
				// body rows.
				if (typeList != null && typeList.length() > 0) {
					int length = typeList.length();
					for (int i = 0; i < length; i++) {
						typeNames.add(typeList.getString(i));
					}
					JSONArray modelList = rootNode.getJSONArray("modelList");
					length = modelList.length();
					for (int i = 0; i < length; i++) {
						JSONObject model = modelList.getJSONObject(i);
						// Models are paired by position with typeList: the i-th model is handled
						// as the i-th type name.
						addModule(typeNames.get(i), model);
					}
				}
				listView.onRefreshComplete();
				if (noSubjectId) {
					listView.notifyDataListEmpty();
				}
				adapter.notifyDataSetChanged();
				hideLoading();
			}

			@Override
			public void onError(JSONObject rootNode, ErrorInfo err) {
				if (rootNode == null) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				} else if (err != null) {
					MiscUtils.logMessage(err.message);
				}
				listView.onRefreshComplete();
				if (noSubjectId) {
					listView.notifyDataListEmpty();
				}
				adapter.notifyDataSetChanged();
				hideLoading();
			}
		});
	}

	/**
	 * Turns one module into rows by its type name; any type not matched here adds nothing. Each
	 * case appends to items in display order, so the order of modules in the response is the order
	 * on screen.
	 */
	private void addModule(String type, JSONObject rootNode) throws JSONException {
		switch (type) {
			case "title":
				rootNode.getString("style");
				addTitle(rootNode.getString("title"), true);
				break;
			case "recommend":
				// Adds a header row built from the fixed prompt; addKnowledge ignores the null
				// list when a title is given.
				addKnowledge("育儿小天使为您推荐:", (List<FeedFoodItemModel>) null);
				JSONArray linkArray = rootNode.getJSONArray("recomendList");
				if (linkArray != null && linkArray.length() > 0) {
					int llength = linkArray.length();
					for (int i = 0; i < llength; i++) {
						JSONObject link = linkArray.getJSONObject(i);
						addRecommendLink(link.getString("title"), link.getString("urlPath"), link.getString("type"));
					}
					// The closing divider is added only when at least one link was added.
					addDivider(1);
				}
				break;
			case "relevant":
				JSONArray relevantArray = rootNode.getJSONArray("relevantList");
				if (relevantArray != null && relevantArray.length() > 0) {
					ArrayList<TopicBean> recommendTopics = new ArrayList<TopicBean>();
					int llength = relevantArray.length();
					for (int i = 0; i < llength; i++) {
						JSONObject relevant = relevantArray.getJSONObject(i);
						// subTitle is optional; optString gives an empty string when it is absent.
						recommendTopics.add(createTopic(relevant.getString("id"), relevant.getString("title"), relevant.getString("imagePath"), relevant.optString("subTitle")));
					}
					// All related topics become one grouped row, not one row per topic.
					addRelevantTopics(recommendTopics);
				}
				break;
			case "product":
				addProduct(rootNode.getString("id"), rootNode.getString("name"), rootNode.getString("price"), rootNode.getString("imagePath"), rootNode.optString("link_url"),
						rootNode.getString("explain"), rootNode.getString("productNum"), rootNode.getInt("isWish"), rootNode.getString("favCount"), rootNode.getString("brand"));
				addDivider(1);
				// The "all products" entry stays hidden until at least one product module is seen.
				productListRoot.setVisibility(View.VISIBLE);
				break;
			case "knowledge":
				JSONArray knowledgeArray = rootNode.getJSONArray("knowledgeList");
				if (knowledgeArray != null && knowledgeArray.length() > 0) {
					int length = knowledgeArray.length();
					List<FeedFoodItemModel> items = new ArrayList<FeedFoodItemModel>();
					// Index 0 makes this the label row; createKnowledgeItem ignores the name
					// passed with it.
					items.add(createKnowledgeItem(0, "知识点", null, 0));
					for (int i = 0; i < length; i++) {
						JSONObject knowledge = knowledgeArray.getJSONObject(i);
						// Indexes start at 1 so that only the label row uses index 0.
						items.add(createKnowledgeItem(knowledge.getInt("id"), knowledge.getString("title"), knowledge.getString("url"), i + 1));
					}
					addKnowledge(null, items);
				}
				break;
			case "empty":
				// An "empty" module is a pair of dividers, type 0 followed by type 1.
				addDivider(0);
				addDivider(1);
				break;
			case "content":
				JSONArray contentArray = rootNode.getJSONArray("content");
				if (contentArray != null && contentArray.length() > 0) {
					int length = contentArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject content = contentArray.getJSONObject(i);
						String text = content.getString("content");
						// A block can have images only; empty text adds no text row.
						if (!TextUtils.isEmpty(text)) {
							addTextContent(text);
						}
						JSONArray imageArray = content.getJSONArray("imageList");
						if (imageArray == null || imageArray.length() <= 0) {
							continue;
						}
						int ilength = imageArray.length();
						for (int j = 0; j < ilength; j++) {
							JSONObject imageObj = imageArray.getJSONObject(j);
							String path = imageObj.getString("path");
							double height = imageObj.getDouble("height");
							double width = imageObj.getDouble("width");
							// The aspect ratio is height/width, e.g. 600 high by 800 wide gives
							// 0.75. j restarts at 0 for each content block.
							addImage(path, height, width, height / width, j);
						}
					}
				}
				break;
		}
	}

	/**
	 * Packs the header data into a SpecialItem and reuses its fields as carriers: subtitle holds
	 * the title, title the view count, imageUrl the favourite count, price the image link,
	 * shareUrl the video URL, and selected whether a video exists. It then either sets up the
	 * video player or loads the cover image, fills the texts, and shows or hides the author row.
	 */
	private void bindHeader(String title, String browseNum, String collectNum, ChatUserInfo user, Piclist pic, final String price, String showVideoUrl) {
		SpecialItem mSpecialItem = new SpecialItem();
		mSpecialItem.subtitle = title;
		mSpecialItem.title = browseNum;
		mSpecialItem.imageUrl = collectNum;
		mSpecialItem.user = user;
		mSpecialItem.picList = pic;
		mSpecialItem.price = price;
		mSpecialItem.selected = !TextUtils.isEmpty(showVideoUrl);
		mSpecialItem.shareUrl = showVideoUrl;
		mSpecialItem.tag = "";
		if (pic != null) {
			mSpecialItem.detailUrl = pic.oriPic;
		}
		// A fresh holder is built on each bind and replaces headerViews, which marks the header as
		// bound.
		ShowSubjectActivity.SubjectHeaderViews views = new ShowSubjectActivity.SubjectHeaderViews();
		views.title = (TextView) headerView.findViewById(R.id.headerTitleTxt);
		views.picArea = (ImageView) headerView.findViewById(R.id.pic_area_img);
		views.browseTxt = (TextView) headerView.findViewById(R.id.subject_details_browse_txt);
		views.collectTxt = (TextView) headerView.findViewById(R.id.subject_details_collect_txt);
		views.nickTxt = (TextView) headerView.findViewById(R.id.tv_topic_nick);
		views.stepInfoTxt = (TextView) headerView.findViewById(R.id.tv_user_stepinfo);
		views.rightTxt = (TextView) headerView.findViewById(R.id.userinfo_right_txt);
		views.avatar = (ImageView) headerView.findViewById(R.id.custom_topic_avatar);
		views.userInfoLayout = headerView.findViewById(R.id.subjectUserInfo);
		views.userInfoDivider = headerView.findViewById(R.id.userinfoTopDivid);

		views.videoPlayer = (YMVideoPlayerStandard) headerView.findViewById(R.id.video_fullscreen_id);

		headerViews = views;
		if (mSpecialItem.selected) { // 视频地址非空则显示视频播放区域，否则显示普通图片
			String urlStr = mSpecialItem.shareUrl;
			views.picArea.setVisibility(View.GONE);
			// The cover picture is the video's thumbnail, because detailUrl was set from
			// pic.oriPic above.
			views.videoPlayer.setThumbImage(mSpecialItem.detailUrl);
			views.videoPlayer.setUp(mSpecialItem.shareUrl, 0, mSpecialItem.tag);
			views.videoPlayer.setVisibility(View.VISIBLE);
		} else {
			// The cover is screen-wide and half as tall, e.g. 1080 wide gives 540 high, for both
			// the view's layout height and the requested image size.
			int width = MiscUtils.getScreenWidth();
			views.videoPlayer.setVisibility(View.GONE);
			ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(new ImageRequestOptions.ImageSize(width, width / 2))
					.placeholder(Integer.valueOf(R.drawable.comm_icon_pic_party)).error(Integer.valueOf(R.drawable.comm_icon_pic_party)).build();
			Piclist oriPic = mSpecialItem.picList;
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) views.picArea.getLayoutParams();
			layoutParams.height = (width) / 2;
			views.picArea.setLayoutParams(layoutParams);
			GlideImageLoader.load(ApplicationManager.getContext(), views.picArea, LinkBuilder.buildImageUrl(oriPic.oriPic, width, width / 2, true), options, null);
			// The cover opens a web page only when an image link was supplied; otherwise it has no
			// click handler.
			if (!TextUtils.isEmpty(price)) {
				views.picArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebIntent intent = new WebIntent(v.getContext());
						intent.setTagUrl(price);
						MiscUtils.startNewTask(intent);
					}
				});
			}
		}
		views.title.setText(mSpecialItem.subtitle);
		views.browseTxt.setText(mSpecialItem.title);
		views.collectTxt.setText(mSpecialItem.imageUrl);
		if (mSpecialItem.user == null) {
			views.userInfoLayout.setVisibility(View.GONE);
		} else {
			views.userInfoDivider.setVisibility(View.VISIBLE);
			// The avatar is requested at 50dp square, cropped to a circle, and falls back to the
			// default head image on error.
			String originalPic = LinkBuilder.buildPageUrl(user.userAvatar, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 100);
			Glide.with(ApplicationManager.getContext()).load(originalPic)
					.transform(new BitmapTransformation[] { new CircleCrop(ApplicationManager.getContext()) })
					.error(R.drawable.forum_acquiesce_head).into(views.avatar);
			views.nickTxt.setText(user.userNick);
			views.stepInfoTxt.setText(user.userLabelTitle);
			views.rightTxt.setText(user.userLabel);

		}
		// The listener is always attached but only acts when an author exists; it opens that
		// user's zone with their uid and nick.
		views.userInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null) {
					com.obnolio.controller.analytics.PageTracker.getInstance().track(
							new String[] { "ShowSubjectActivity", PageTracker.TrackEvent.Tools_ShoppingGuide_Username.toKey() });
					Intent intent = new Intent(getActivity(), SelfZoneTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("im_receiver_uid", user.userUid);
					intent.putExtra("user_nick", user.userNick);
					MiscUtils.startNewTask(intent);
				}
			}
		});
	}

	/**
	 * Wraps a whole list of related topics in one PictureModel row that TopicListProvider draws.
	 */
	private void addRelevantTopics(ArrayList<TopicBean> topics) {
		PictureModel model = new PictureModel();
		model.viewProvider = TopicListProvider.class;
		model.topics = topics;
		items.add(model);
	}

	private TopicBean createTopic(String id, String title, String icon, String link) {
		TopicBean model = new TopicBean();
		model.icon = icon;
		model.title = title;
		model.id = id;
		// The subtitle is stored in groupTitle2.
		model.groupTitle2 = link;
		return model;
	}

	/**
	 * Appends a divider row; the callers use type 0 and type 1.
	 */
	private void addDivider(int type) {
		DividBean model = new DividBean();
		model.type = type;
		model.viewProvider = DividDetailProvider.class;
		items.add(model);
	}

	private void addImage(String path, double height, double width, double rate, int position) {
		PictureModel model = new PictureModel();
		model.originalPic = path;
		// proportion is set only for a positive ratio, so a non-positive or NaN ratio keeps the
		// model's default.
		if (rate > 0) {
			model.proportion = (float) rate;
		}
		model.position = position;
		model.width = (float) width;
		model.height = (float) height;
		model.viewProvider = PictureViewProvider.class;
		items.add(model);
	}

	private void addTextContent(String txt) {
		ProductModel model = new ProductModel();
		model.content = txt;
		// Opaque grey text in ARGB form.
		model.txtColor = 0xff999999;
		model.viewProvider = ProductTextProvider.class;
		items.add(model);
	}

	/**
	 * istitle picks the provider: true uses PictureMemoTitle2Provider, false uses
	 * PictureMemoTitleProvider. The calls in this class always pass true.
	 */
	private void addTitle(String txt, boolean istitle) {
		PictureModel model = new PictureModel();
		model.memo = txt;
		model.isTitle = istitle;
		if (istitle) {
			model.viewProvider = PictureMemoTitle2Provider.class;
		} else {
			model.viewProvider = PictureMemoTitleProvider.class;
		}
		items.add(model);
	}

	/**
	 * Appends a product row for this screen and puts a clone tagged for ProductViewProvider into
	 * productList. The row's position is its own index in items, which the shared favour listener
	 * uses to find the row again.
	 */
	private void addProduct(String proId, String name, String price, String pic, String linkUrl, String explain, String num, int wish, String favCount, String brand) {
		ProductModel model = new ProductModel();
		ProductModel pModel = new ProductModel();
		PictureModel pic2 = new PictureModel();
		pic2.originalPic = pic;
		model.content = explain;
		model.title = name;
		model.mPictureModel = pic2;
		model.recommendTitle = num;
		model.id = proId;
		model.linkUrl = linkUrl;
		model.productPrice = price;
		model.wishStatus = wish;
		model.saveNum = favCount;
		model.productBand = brand;

		model.viewProvider = SpecialRecommendItem.class;
		// Read before add, so this is the index the model is about to take, e.g. 5 when items
		// already holds 5 rows.
		model.position = items.size();
		items.add(model);

		pModel = model.clone();
		pModel.viewProvider = ProductViewProvider.class;
		productList.add(pModel);

		// One listener is created lazily and registered again through the static
		// SpecialRecommendItem.setFavourListener on each product.
		if (wishStatusListener == null) {
			wishStatusListener = new HomeGuideListAdapter.FavourChangeListener() {
				@Override
				public void onFavourChanged(int lastSelected, String wisherCount) {
					try {
						// lastSelected is an index into items. A bad index, a row that is not a
						// product, or any other exception is swallowed, so the update is just
						// skipped.
						ProductModel model = (ProductModel) items.get(lastSelected);
						// The reported count is stored as the wish status, and text that does not
						// parse becomes 0.
						model.wishStatus = MiscUtils.parseIntOr(wisherCount, 0);
					} catch (Exception e) {
					}
				}
			};
		}
		SpecialRecommendItem.setFavourListener(wishStatusListener);
	}

	private void addRecommendLink(final String title, String linkurl, String type) {
		TopicBean model = new TopicBean();
		model.title = title;
		// The link type is stored in topicCategoryId for RecommendArticleItem.
		model.topicCategoryId = type;
		model.viewProvider = RecommendArticleItem.class;
		model.linkurl = linkurl;
		items.add(model);
	}

	/**
	 * The parameter items shadows the field, and this.items is the adapter list. A non-empty title
	 * replaces the given list with a single header entry that has ids -1. With no title, the given
	 * list is used as it is.
	 */
	private void addKnowledge(String title, List<FeedFoodItemModel> items) {
		ProductKnowledgeData provider = new ProductKnowledgeData();
		if (!TextUtils.isEmpty(title)) {
			items = new ArrayList<FeedFoodItemModel>();
			FeedFoodItemModel tmp = new FeedFoodItemModel();
			tmp.recipeID = -1;
			tmp.recipeRelID = -1;
			tmp.isUsed = true;
			tmp.recipeName = title;
			tmp.isEditor = true;
			items.add(tmp);
		}
		provider.items = items;
		provider.providerClass = FeedFoodKnowledgeProvider.class;
		this.items.add(provider);
	}

	/**
	 * Index 0 builds the unchecked label row with a fixed name and ignores name. Any other index
	 * uses name and is checked. id fills both recipe id fields, and url is kept in recipeSum.
	 */
	private FeedFoodItemModel createKnowledgeItem(int id, String name, String url, int index) {
		FeedFoodItemModel foodName = new FeedFoodItemModel();
		foodName.recipeID = id;
		foodName.recipeRelID = id;
		foodName.isUsed = true;
		foodName.isEditor = true;
		foodName.recipeSum = url;
		if (index == 0) {
			foodName.recipeName = "知识点:";
			foodName.isChecked = false;
		} else {
			foodName.recipeName = name;
			foodName.isChecked = true;
		}
		return foodName;
	}

	/**
	 * Does nothing until a load has filled shareTopic. The link is shareUrl plus subjectId and the
	 * user's uid as shareSeq, e.g. a shareUrl S with id 12 and uid 34 gives
	 * S?subjectId=12&shareSeq=34. An empty shareUrl uses a fixed address instead.
	 */
	private void share() {
		if (this.shareTopic != null) {
			PageTracker.getInstance().track(MiscUtils.parseLongOr(this.subjectId, 0L),
					new String[] { getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_SpecialDetails_ShareSpecial.toKey() });
			ShareIntent intent = new ShareIntent(this);
			String title = this.shareTopic.content;
			if (TextUtils.isEmpty(this.shareTopic.shareUrl)) {
				title = "http://app.example/";
			} else {
				title = shareTopic.shareUrl + "?" + "subjectId=" + shareTopic.id + "&shareSeq=" + User.getUid();
			}
			// Share text is limited to 100 characters and the title to 30 by StringUtils.truncate;
			// an empty title uses a fixed app title.
			intent.setContent(StringUtils.truncate(this.shareTopic.content, 100));
			intent.setAddNumFlag("isAddNum");
			intent.setShareUrl(title);
			intent.setWbTitle(this.shareTopic.title);
			intent.setWbUrl(title);
			intent.setWbImgPath(this.shareTopic.icon);
			if (TextUtils.isEmpty(this.shareTopic.title)) {
				intent.setShareTitle("育儿助手");
			} else {
				intent.setShareTitle(StringUtils.truncate(this.shareTopic.title, 30));
			}
			intent.setSource("pubweb");
			launchActivity(intent, 0);
			MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.share_prepared_tip));
			// MenuState is set after launching the share screen: mode 4, with the subject id
			// parsed as a long (0 if it is not a number) in timeMillis.
			MenuState.mode = 4;
			MenuState.timeMillis = MiscUtils.parseLongOr(this.subjectId, 0L);
		}
	}

	private void setupList() {
		listView = (PullToRefreshListView) findViewById(R.id.datalistview);
		// Lists every provider class that a row in items can carry; the adapter is built with this
		// list, so a new row type needs its provider added here.
		viewProviders = new ArrayList<Class<? extends ItemProvider>>();
		viewProviders.add(TopicListProvider.class);
		viewProviders.add(SpecialDetailHeaderItem.class);
		viewProviders.add(DividDetailProvider.class);
		viewProviders.add(SpecialRecommendItem.class);
		viewProviders.add(PictureMemoTitleProvider.class);
		viewProviders.add(PictureMemoTitle2Provider.class);
		viewProviders.add(PictureViewProvider.class);
		viewProviders.add(ProductTextProvider.class);
		viewProviders.add(FeedFoodKnowledgeProvider.class);
		viewProviders.add(RecommendArticleItem.class);

		// The adapter holds the same items list, so changes to items show after
		// notifyDataSetChanged.
		adapter = new TopicListAdapter(this, items, viewProviders);
		this.listView.setIsDark(false);
		this.listView.setSkinBackGroud();
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				// loadSubject only appends, so existing rows are cleared and the adapter notified
				// first; otherwise a reload would show every row twice.
				if (items != null && items.size() >= 1) {

					items.clear();
					adapter.notifyDataSetChanged();
					loadSubject();
				} else {
					loadSubject();
				}
				// productList is emptied too, so its clones are not duplicated when the products
				// are added again.
				productList.clear();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
			}
		});
		// The header is inflated without a parent and added before setAdapter, the order ListView
		// has long required for header views.
		headerView = LayoutInflater.from(this).inflate(R.layout.shop_mall_special_detail_header_item_layout, null);
		this.listView.getRefreshableView().addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.proListTxt:
				PageTracker.getInstance().track(new String[] { getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_Topic_AllProduct.toKey() });
				Intent intent = new Intent(this, NProductListActivity.class);
				// productList holds the clones made in addProduct, and it is passed as an intent
				// extra.
				intent.putExtra("productList", productList);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (headerViews != null) {
			// If the video player handles the back press, the activity stays open.
			if (YMVideoPlayerStandard.backPress())
				return;

		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		if (headerViews != null) {
			// All videos are released whenever the screen leaves the foreground after the header
			// has been bound.
			YMVideoPlayerStandard.releaseAllVideos();
		}
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Clears saved playback progress for the key held in videoTag.
		DurationFormatter.clearSavedProgress(getActivity(), videoTag);
		super.onDestroy();

	}

	/**
	 * Holds the header's subviews found in bindHeader; the videoPlayer is used again by the
	 * lifecycle methods through headerViews.
	 */
	private class SubjectHeaderViews {
		TextView title;
		ImageView picArea;
		TextView browseTxt;
		TextView collectTxt;
		View userInfoLayout;
		View userInfoDivider;
		ImageView avatar;
		TextView nickTxt;
		TextView stepInfoTxt;
		TextView rightTxt;
		YMVideoPlayerStandard videoPlayer;
	}
}
