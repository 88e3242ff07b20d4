/*
 * Builds the header of a topic detail page from one TopicPost. After inflation, onFinishInflate
 * caches the child views in a holder and applies the forum skin; bindTopic then fills the source
 * line, title, body text and pictures, the author row, related content, vote options and a product
 * card. The bound topic is stored in a field that the click listeners read later, and the like and
 * follow requests update both the views and that topic when they succeed. applySkin can run again
 * after a skin change, and it uses darkSkin and hasCustomAvatar to reload the avatar only when the
 * fallback image has to change.
 */
package com.obnolio.dayima.v2.activity.topic.views;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.a.DataCallback;
import com.obnolio.controller.apinew.httpresult.user.RelationResult;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinStyle;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.activity.topic.model.TopicPost;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.view.txtview.MixtureTextView;
import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情页头部布局
 *
 */
public class TopicOfDetailInfo extends RelativeLayout {

	/**
	 * Status bar height, subtracted from the window Y of a tapped picture before it is passed on.
	 * Only the one-argument constructor sets it; with the two-argument constructor it stays 0.
	 */
	private int offsetY = 0;

	public TopicOfDetailInfo(Context context) {
		this(context, null);
		// The chained constructor has already run here, so this only adds the status bar offset.
		offsetY = MiscUtils.getStatusBarHeight(context);
	}

	public TopicOfDetailInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views must be looked up before applySkin runs, because applySkin reads the views holder.
		initViews();
		applySkin();
	}

	/**
	 * Filled once by initViews and read by every bind and skin method; calling those before
	 * inflation finishes would dereference null.
	 */
	private TopicDetailViews views;
	private TextView groupTopicFromView;
	/**
	 * Width available to a picture: the screen width minus 18.666… dp, or 301.333… dp if that
	 * difference is negative. For example, if the screen is 1080 px and the margin converts to 56
	 * px, the width is 1024 px.
	 */
	private int contentWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(Double.valueOf(18.666666667)) < 0 ? MiscUtils.dpToPx(Double.valueOf(301.333333333)) : (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(Double.valueOf(18.666666667)));
	/**
	 * Kept so that applySkin can restyle the product card that bindProduct created most recently.
	 */
	ProductInfoView productInfoView;

	private TopicPost topic = null;
	/**
	 * True when the avatar URL counts as a custom image; applySkin skips reloading the avatar in
	 * that case.
	 */
	private boolean hasCustomAvatar = false;
	/**
	 * Skin style at construction time. applySkin compares it with the current style to decide
	 * whether to reload the avatar with the other fallback image.
	 */
	private boolean darkSkin = SkinResolver.getForumSkinStyle().equals(SkinStyle.DARK.getStyleName());
	/**
	 * Read once at construction, so the follow check in setUserInfo uses this snapshot and not
	 * later changes to the stored id.
	 */
	private final String currentUserId = PrefsHelper.getString("user_id");


	/**
	 * A null topic leaves every view unchanged. Otherwise each section is rebound, and picArea is
	 * cleared first so that rebinding does not stack old pictures.
	 */
	public void bindTopic(TopicPost topicData) {
		topic = topicData;
		if (topic != null) {

			// Passes false, so honorText is left alone here; setUserInfo sets its visibility
			// later.
			setTopicFrom(false, topic.body, topic.source); // 圈子名称

			setTitle(topic.userNickname);

			boolean isVoted = topic.isVoted;
			int picSize = topic.thumbnails.size();
			views.picArea.removeAllViews(); // 去掉旧图
			// When isVoted is set and thumbnails exist, text and pictures from the thumbnails are
			// interleaved and contentText is not set. Otherwise forumTitle goes into contentText
			// and only the pictures list is shown.
			if (isVoted && picSize > 0) {
				addPicAndTextItems(topic.thumbnails, views.picArea, topic, picSize);
			} else {
				setContent(topic.forumTitle);
				int size = topic.pictures.size();
				addPicItems(topic.pictures, views.picArea, size);
			}

			setUserInfo(); // 用户信息(头像、昵称等)
			bindRelatedKnowledge(); //相关内容
            bindProduct();//绑定商品信息
			// The vote view is filled only when createTime is exactly the string "11".
			if ("11".equals(topic.createTime)) {
				views.voteView.setVoteInfo(topic.voteInfo);
			}
		}
	}

	public void setTitle(String title) {
		views.titleText.setText(title);
	}

	public void setContent(String content) {
		setRichText(null, topic.isAnonymous, content);
	}

	/**
	 * Rebuilds only the picture area from the stored topic, and only in the interleaved case. The
	 * argument is not read, and in the other case the area is just cleared.
	 */
	public void setPicAndTxt(TopicPost topicData) {
		boolean isVoted = topic.isVoted;
		int picSize = topic.thumbnails.size();
		views.picArea.removeAllViews(); // 去掉旧图
		if (isVoted && picSize > 0) {
			addPicAndTextItems(topic.thumbnails, views.picArea, topic, picSize);
		}
	}

	/**
	 * Safe to call again after a skin change. Resources are looked up by skin key for the forum
	 * skin.
	 */
	public void applySkin() {
        if (productInfoView!=null){
            productInfoView.setSkinChanged();
        }
		SkinResolver.applyImageResource((ImageView) findViewById(R.id.topic_arrow), SkinTarget.FORUM_SKIN, "forum_btn_next_normal");
		SkinResolver.applyBackgroundColor(findViewById(R.id.top_layout), SkinTarget.FORUM_SKIN, "forum_reply_btn_rl_bg");
		SkinResolver.applyBackgroundColor(findViewById(R.id.top_line), SkinTarget.FORUM_SKIN, "forum_divider_gray");
		SkinResolver.applyTextColor((TextView) findViewById(R.id.group_topic_from), SkinTarget.FORUM_SKIN, "forum_topic_from_text");
		SkinResolver.applyImageResource((ImageView) findViewById(R.id.iv_topic_avatarBackgroud), SkinTarget.FORUM_SKIN, "forum_btn_head1_normal");

		if (null != views) {

			SkinResolver.applyBackgroundResource(views.headerContainer, SkinTarget.FORUM_SKIN, "forum_contents_txt");
			SkinResolver.applyTextColor(views.titleText, SkinTarget.FORUM_SKIN, "forum_topic_header_text");
			SkinResolver.applyTextColor(views.contentText, SkinTarget.FORUM_SKIN, "forum_topic_header_content");
			SkinResolver.applyTextColor(views.timeText, SkinTarget.FORUM_SKIN, "forum_topic_header_time");
			SkinResolver.applyTextColor(views.nickText, SkinTarget.FORUM_SKIN, "forum_topic_header_nick");

			SkinResolver.applyBackgroundColor(views.divider2, SkinTarget.FORUM_SKIN, "forum_divider_gray");
			SkinResolver.applyBackgroundColor(views.divider3, SkinTarget.FORUM_SKIN, "forum_divider_gray");

			// The article title and first divider get fixed colors chosen by skin style instead of
			// skin keys.
			if (SkinResolver.getForumSkinStyle().equals(SkinStyle.DARK.getStyleName())) { // 黑色主题
				views.articleTitle.setTextColor(0xFFFFFFFF);
				views.articleTitle.setNoMoreColor(0xff2d2d2d);
				views.divider1.setBackgroundColor(0xff2d2d2d);
			} else {
				views.articleTitle.setTextColor(0xff333333);
				views.articleTitle.setNoMoreColor(0xffffffff);
				views.divider1.setBackgroundColor(0xfff1f1f1);
			}
		}
		// The avatar is reloaded only when it shows a fallback image and the style differs from
		// the one last used, so that the error drawable matches the new skin. darkSkin is updated
		// first, so a second call with the same style does nothing.
		if (!hasCustomAvatar && topic != null) {
			boolean isDarkSkin = SkinResolver.getForumSkinStyle().equals(SkinStyle.DARK.getStyleName());
			if (isDarkSkin != darkSkin) {
				darkSkin = isDarkSkin;
				if (isDarkSkin) {
					Glide.with(getContext()).load(topic.lastReplier).transform(new CircleCrop(getContext())).error(R.drawable.dark_forum_acquiesce_head)
							.into(views.avatar);
				} else {
					Glide.with(getContext()).load(topic.lastReplier).transform(new CircleCrop(getContext())).error(R.drawable.forum_acquiesce_head)
							.into(views.avatar);
				}
			}
		}
		if (null != views.voteView)
			views.voteView.applySkin();
	}

	/**
	 * A null text is shown as an empty string. The honor label is changed only when is_mine is
	 * true, and it is then visible only for source "GL".
	 */
	public void setTopicFrom(boolean is_mine, String text, String source) {

		if (text == null) {
			text = "";
		}
		groupTopicFromView.setText(text);
		if (is_mine) {
			if ("GL".equals(source)) {
				views.honorText.setVisibility(View.VISIBLE);
			} else {
				views.honorText.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Requires a bound topic whose userId and source are not null, because both are dereferenced
	 * without a check.
	 */
	public void setUserInfo() {

		// A blank userId after trimming is treated as anonymous: only the fixed anonymous nickname
		// shows, and the step info and verified icon are hidden.
		if (TextUtils.isEmpty(topic.userId.trim())) { // 匿名
			views.anonNickText.setVisibility(View.VISIBLE);
			views.nickText.setVisibility(View.GONE);
			views.stepInfoText.setVisibility(View.GONE);
			views.anonNickText.setText("匿名用户");
			views.verifiedIcon.setVisibility(GONE);
		} else {
			// When isLiked is set, the verified icon shows and the nickname gets 130 dp instead of
			// 148 dp. Tapping the icon opens login if the nickname is empty, otherwise it starts
			// the member-center activity in a new task.
			if (topic.isLiked) {

				views.nickText.setText(topic.userId);
				views.verifiedIcon.setVisibility(VISIBLE);
				views.nickText.setMaxWidth(MiscUtils.dpToPx(130));
				views.nickText.setVisibility(VISIBLE);

				views.verifiedIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PostUtil.isNickEmpty()) {
							LoginLauncher.openLogin();
						} else {
							Intent intent = new Intent();
							intent.setAction("com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MiscUtils.startNewTask(intent);
						}

					}
				});
			} else {
				views.nickText.setText(topic.userId);
				views.verifiedIcon.setVisibility(GONE);
				views.nickText.setMaxWidth(MiscUtils.dpToPx(148));
				views.nickText.setVisibility(VISIBLE);
			}
			views.anonNickText.setVisibility(View.GONE);
			views.stepInfoText.setVisibility(View.VISIBLE);
			// The step line shows authorAvatar when authorName is "1", and forumName otherwise.
			if ("1".equals(topic.authorName)) {
				views.stepInfoText.setText(topic.authorAvatar);
			} else {
				views.stepInfoText.setText(topic.forumName);
			}


			// The avatar frame is shown and loaded only when avatarFrameUrl is non-empty.
			if (TextUtils.isEmpty(topic.avatarFrameUrl)) {
				views.iconFrameView.setVisibility(GONE);
			} else {
				views.iconFrameView.setVisibility(VISIBLE);
				GlideImageLoader.load(views.levelFrameIcon, topic.avatarFrameUrl, null, null);
			}


		}
		views.timeText.setText(topic.pageUrl); // 发表时间

		String custom = topic.lastReplier;
		// The avatar counts as custom when the URL is non-empty and "默认" occurs in it a number of
		// times other than exactly once. Zero or two occurrences both count as custom.
		if (!TextUtils.isEmpty(custom) && StringUtils.countOccurrences(custom, "默认") != 1) {
			hasCustomAvatar = true;
		} else {
			hasCustomAvatar = false;
		}


		// Glide shows the skin-matched default head if the load fails, which also covers an empty
		// URL.
		if (darkSkin) {
			Glide.with(getContext()).load(custom).transform(new CircleCrop(getContext())).error(R.drawable.dark_forum_acquiesce_head).into(views.avatar);
		} else {
			Glide.with(getContext()).load(custom).transform(new CircleCrop(getContext())).error(R.drawable.forum_acquiesce_head).into(views.avatar);
		}

		if (topic.source.equals("GL")) {
			views.honorText.setVisibility(View.VISIBLE);
		} else {
			views.honorText.setVisibility(View.GONE);
		}

		// Only sets the liked look; nothing here resets it to the unliked look, so a rebound view
		// that was liked keeps that background.
		if (topic.isEssence) {
			views.zanIcon.setBackgroundResource(R.drawable.community_post_zan_button_sel);
		}
		views.zanLayout.setOnClickListener(getZanListener());

		// summary is parsed as the like count, with 0 when it does not parse. A negative value
		// leaves the previous count text in place.
		int zanTimes = MiscUtils.parseIntOr(topic.summary, 0);
		if (zanTimes > -1) {
			views.supportCountText.setText(zanTimes + "");
		}
		// The follow button is hidden for the current user's own post (topicId equals the stored
		// user id) and when likeCount is 1. Otherwise replyCount 1 shows the followed state with
		// no click listener, and any other value shows the follow action.
		if (!StringUtils.equalsSafe(currentUserId, topic.topicId) && topic.likeCount != 1) {
			if (1 == topic.replyCount) {
				views.followButton.setText("已关注");
				views.followButton.setSelected(false);
			} else {
				views.followButton.setText("加关注");
				views.followButton.setSelected(true);
				views.followButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PostUtil.isNickEmpty()) {
							LoginLauncher.openLogin();
						} else {
							followUser();
						}
					}
				});
			}
		} else {
			views.followButton.setVisibility(GONE);
		}

		// The level icon shows only when commentCount is 1 and likeCount is not 1.
		if (topic.commentCount == 1 && topic.likeCount != 1) {
			views.levelIcon.setVisibility(VISIBLE);
		} else {
			views.levelIcon.setVisibility(GONE);
		}
	}

	public void setHeaderViewLongClickListener(OnLongClickListener listener) {
		views.headerContainer.setOnLongClickListener(listener);
	}

	/**
	 * 赞事件监听
	 */
	private OnClickListener getZanListener() {

		// Reads topic at click time, so it always acts on the most recently bound topic.
		return new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An already-liked topic only shows a message, so repeated taps send no second
				// request.
				if (topic.isEssence) {

					MiscUtils.logResource(R.string.on_zan);
				} else {

					// subject is sent as both topicId and objId, with object type "T".
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("topicId", topic.subject));
					params.add(new BasicNameValuePair("objType", "T"));
					params.add(new BasicNameValuePair("objId", topic.subject));
					ApiClient.getInstance().requestAsync("topic@topicLike", "addlike", params,
							new NetConfig.JsonCallback() {

								@Override
								public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
										NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

									// On success the count is taken from summary again and
									// incremented, then written back with isEssence. For example,
									// summary "7" becomes "8", and the next tap takes the
									// already-liked branch.
									views.zanIcon.setBackgroundResource(R.drawable.community_post_zan_button_sel);
									int zanCount = MiscUtils.parseIntOr(topic.summary, 0);
									zanCount++;
									views.supportCountText.setText("" + zanCount);
									topic.summary = zanCount + "";
									topic.isEssence = true;
								}

								@Override
								public void onError(JSONObject json, ErrorInfo error) {
									// Failures are reported only when the error carries a
									// non-empty message; otherwise nothing is shown.
									if (null != error && StringUtils.isNotEmpty2(error.message)) { // 点赞失败
										MiscUtils.logMessage(error.message);
									}
								}
							});
				}
			}
		};
	}

	/**
	 * 富文本的填充
	 *
	 * @param content
	 */
	protected void setRichText(TextView textView, boolean isRichText, String content) {

		// A null target means the main content view. addTextItem passes its own inflated view.
		if (null == textView) {
			textView = views.contentText;
		}

		// Empty content hides the target view instead of showing a blank line.
		if (StringUtils.isNotEmpty2(content)) {
			textView.setVisibility(View.VISIBLE);
			// Callers pass topic.isAnonymous as this flag. When it is true the content is parsed
			// as HTML, made link-clickable, and then replaced by SpanHelper's rewritten spans if
			// it returns any; touch-mode focus is turned off in that case.
			if (isRichText) {
				Spanned spanned = Html.fromHtml(content);
				textView.setText(spanned);
				textView.setMovementMethod(LinkMovementMethod.getInstance());

				SpannableStringBuilder ssb = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
				if (null != ssb) {
					textView.setText(ssb);
					textView.setFocusableInTouchMode(false);
				}

			} else {
				textView.setText(content);
			}
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * <span>各个小区域的初始化</span><br/>
	 *
	 */
	protected void addPicAndTextItems(ArrayList<PictureItem> srcItems, LinearLayout picArea, TopicPost topic, int length) {

		// 图片索引
		int picIndex = 0;

		// Walks the first length thumbnails. Each one may add a text view for its memo and then a
		// picture, so one entry can produce zero, one or two children.
		for (int i = 0; i < length; i++) {

			// Reads from topic.thumbnails while the memo comes from srcItems; bindTopic passes the
			// same list for both.
			PictureItem item = topic.thumbnails.get(i);

			if (!TextUtils.isEmpty(srcItems.get(i).memo)) {
				// 富文本
				addTextItem(picArea, srcItems.get(i).memo, topic);
			}
			if (!TextUtils.isEmpty(item.originalPic)) {
				// 图片
				addPicItem(picArea, item, picIndex);

				// Counts only entries that added a picture, so picture tags run 0, 1, 2… without
				// gaps when some entries are text only.
				picIndex++;
			}
		}

		// Hides the whole area when no entry produced text or a picture.
		if (picArea.getChildCount() == 0) {
			picArea.setVisibility(View.GONE);
		} else {
			picArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * <span>各个小区域的初始化</span><br/>
	 *
	 */
	protected void addPicItems(ArrayList<PictureItem> srcItems, LinearLayout picArea, int length) {

		for (int i = 0; i < length; i++) {

			PictureItem item = srcItems.get(i);

			// Entries without originalPic are skipped, but the tag still uses the list position i,
			// so tags keep matching indexes into the pictures list.
			if (!TextUtils.isEmpty(item.originalPic)) {
				// 图片
				addPicItem(picArea, item, i);
			}
		}
	}

	/**
	 * 向LinearLayout中 加入文字
	 *
	 */
	protected void addTextItem(LinearLayout parent, String text, TopicPost topic) {
		int topic_header_txt_item = R.layout.forum_topic_header_txt_item;
		// Only the TextView is added to the parent, not the inflated root around it.
		View content = MiscUtils.inflateView(topic_header_txt_item);
		TextView tv = (TextView) content.findViewById(R.id.topic_content_txt);
		setRichText(tv, topic.isAnonymous, text);
		SkinResolver.applyTextColor(tv, SkinTarget.FORUM_SKIN, "forum_topic_header_content");
		tv.setTextSize(16);
		parent.addView(tv);
	}

	protected void addPicItem(LinearLayout parent, PictureItem item, int index) {
		int topic_pic_area = R.layout.topic_pic_area;
		RelativeLayout content = (RelativeLayout) MiscUtils.inflateView(topic_pic_area);
		String src_url = item.originalPic;
		String des_url = "";
		LinearLayout.LayoutParams layoutParams;

		// Wide images are scaled to contentWidth, and their height is capped at five times that
		// width. With contentWidth 1024, a 2048 x 4096 image becomes 1024 x 2048. A 2048 x 12288
		// image gives scaleHeight 6144, which exceeds 5120, so the width becomes
		// (int)(1024*1024*5/6144f) = 853 and the box is 853 x 5120.
		if (item.width > contentWidth) {//宽度超出可用宽度，按比例缩小
			int scaleHeight = (int) (contentWidth * (item.height / item.width));
			if (scaleHeight > contentWidth * 5) {//按比例算下来图片过高，高度限制为宽度的5倍
				int scaleWidth = (int) (contentWidth * contentWidth * 5 / (float) scaleHeight);
				layoutParams = new LinearLayout.LayoutParams(scaleWidth, contentWidth * 5);
				des_url = LinkBuilder.buildImageUrlWithTail(src_url, scaleWidth, contentWidth * 5, true);
			} else {
				scaleHeight = (int) (contentWidth * (item.height / item.width));
				des_url = LinkBuilder.buildImageUrlWithTail(src_url, contentWidth, scaleHeight, true);
				layoutParams = new LinearLayout.LayoutParams(contentWidth, scaleHeight);
			}
		} else {//按原尺寸显示
			// Images no wider than contentWidth keep their own pixel size, and the URL asks for
			// that same size.
			des_url = LinkBuilder.buildImageUrlWithTail(src_url, (int) item.width, (int) item.height, true);
			layoutParams = new LinearLayout.LayoutParams((int) item.width, (int) item.height);
		}


		layoutParams.setMargins(0, 4, 0, 4);
		content.setLayoutParams(layoutParams);
		parent.addView(content);
		// The tag is the index that picClickListener reads to find the matching picture.
		content.setTag(index);
		loadPicInto(des_url, content, picClickListener);
	}

	protected void loadPicInto(String des_url, RelativeLayout content, OnClickListener listener) {
		RecyclingImageView imageView = (RecyclingImageView) content.findViewById(R.id.pic_area_img);
		// The same background drawable is shown while loading and on failure.
		Glide.with(getContext()).load(des_url).placeholder(R.drawable.comm_bottom_popupbox_bg).error(R.drawable.comm_bottom_popupbox_bg).into(imageView);
		content.setOnClickListener(listener);
	}

	/**
	 * Shared by all picture views. It reads the index from the view tag and looks it up in
	 * topic.pictures.
	 */
	final OnClickListener picClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				int index = Integer.parseInt(view.getTag().toString());
				// A picture with a linkUrl opens that URL in the web activity instead of the image
				// viewer.
				String tag = topic.pictures.get(index).linkUrl;
				if (!TextUtils.isEmpty(tag)) {
					Intent intent = new Intent();
					intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("banner_id", "-1");
					intent.putExtra("tag_url", tag);
					intent.putExtra("com.obnolio.dayima.action.from_type", "");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MiscUtils.startNewTask(intent);
				} else {

					Intent intent = new Intent();
					intent.setClass(ApplicationManager.getContext(), DisplayImageActivity.class);
					// The viewer receives the whole pictures list plus the tapped index.
					intent.putExtra("image_url_array", topic.pictures);

					// Only an Integer tag, as set by addPicItem, supplies the start index and
					// on-screen position. The position is written into the picture item itself,
					// with Y made relative to the area below the status bar.
					if (view.getTag() != null && view.getTag() instanceof Integer) {

						int img_index = (Integer) view.getTag();
						int[] location = new int[2];
						view.getLocationInWindow(location);

						topic.pictures.get(img_index).imageViewX = location[0];
						topic.pictures.get(img_index).imageViewY = location[1] - offsetY;

						intent.putExtra("image_list_index", img_index);

					}
					MiscUtils.startNewTask(intent);

				}
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * 将所有ui控制器包装在一起
	 *
	 */
	protected class TopicDetailViews {
		TextView nickText;
		TextView anonNickText;
		TextView titleText;
		TextView contentText;
		TextView timeText;
		RecyclingImageView avatar;
		ImageView verifiedIcon;
		TextView stepInfoText;
		TextView supportCountText;
		ImageView zanIcon;
		TextView honorText;
		TextView followButton;

		LinearLayout picArea;
		LinearLayout headerContainer;

		LinearLayout knowledgeLayout;
		LinearLayout knowledgeAddLayout;
		MixtureTextView articleTitle;
		LinearLayout articleLayout;
		View zanLayout;
		View levelIcon;
		TopicVoteDetailView voteView;
		LinearLayout productLayout;
		ImageView levelFrameIcon;
		View iconFrameView;


		View divider1, divider2, divider3;

	}


	/**
	 * 相关内容和投票
	 */
	protected void bindRelatedKnowledge() {

		// The local copy is captured by the click listeners created below.
		final TopicDetailViews views = this.views;

		// Only the first related topic is shown, and showing it records a tracking event.
		if (topic.relatedTopics != null && topic.relatedTopics.size() > 0) {//显示相关内容
			views.articleLayout.setVisibility(View.VISIBLE);
			views.articleTitle.setFakeBoldText(true);
			views.articleTitle.setTextSize(MiscUtils.dpToPx(20));
			views.articleTitle.setText("" + topic.relatedTopics.get(0).title);

			PageTracker.getInstance().trackEvent(new String[]{getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Topic_RelatedContent.toKey()});

		} else {
			views.articleLayout.setVisibility(View.GONE);
		}
		// The listener is set even when there are no related topics; the layout is hidden in that
		// case, so it is only reached when the list is non-empty.
		views.articleTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tagUrl = "ubaby://knowledge_id/new?knowledge_id=" + topic.relatedTopics.get(0).id;
				Intent intent = new Intent();
				intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("banner_id", "-1");
				intent.putExtra("tag_url", tagUrl);
				intent.putExtra("com.obnolio.dayima.action.from_type", "");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MiscUtils.startNewTask(intent);
			}
		});
		//判断视图投票选项
		if (topic.voteOptions != null && topic.voteOptions.size() > 0) {
			views.knowledgeLayout.setVisibility(VISIBLE);
			views.knowledgeAddLayout.removeAllViews();
			final ArrayList<VoteItem> voteItems = topic.voteOptions;
			View contentView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.topic_detail_knowledge_point, null);
			MultiLineVoteViewGroup multiLineVoteView = (MultiLineVoteViewGroup) contentView.findViewById(R.id.viewGroup);
			multiLineVoteView.setData(voteItems);
			views.knowledgeAddLayout.addView(contentView);
			multiLineVoteView.setOnItemClickListener(new MultiLineVoteViewGroup.OnItemClickListener() {
				@Override
				public void onItemClick(int i) {
					VoteItem item = voteItems.get(i);

					PageTracker.getInstance().trackEvent(new String[]{getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Topic_Knowledge.toKey()});

					String tagUrl = "ubaby://knowledgeCategory/new?categoryId=" + item.content + "&typeName=" + item.title + "&tabPosition=" + topic.createTime;
					Intent intent = new Intent();
					intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("banner_id", "-1");
					intent.putExtra("tag_url", tagUrl);
					intent.putExtra("com.obnolio.dayima.action.from_type", "");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MiscUtils.startNewTask(intent);
				}

				@Override
				public void onItemRemove(int i) {
				}
			});


		} else {
			views.knowledgeLayout.setVisibility(GONE);
		}
	}


	/**
	 * 添加关注
	 *
	 */
	private void followUser() {
		// Asks the relation API to follow the author whose id is topicId; opt "1" is the value
		// sent for this action.
		HashMap<String, String> map = new HashMap<>();
		map.put("target_openid", topic.topicId);
		map.put("opt", "1");
		DataCallback<RelationResult> callback = new DataCallback<RelationResult>() {
			@Override
			public void onData(RelationResult data) {
				// A null result is ignored. With errno "0", relation 1 or 2 marks the button
				// followed and disables it, 5 and 4 show an explanatory dialog, and any other
				// relation shows the upgrade prompt. A non-zero errno shows errdesc when it is
				// non-empty.
				if (null != data) {
					if (StringUtils.equalsSafe("0", data.errno)) {
						if ((1 == data.relation) || (2 == data.relation)) {
							views.followButton.setText("已关注");
							views.followButton.setSelected(false);
							views.followButton.setClickable(false);
							MiscUtils.logMessage("添加关注成功~~");
						} else if (5 == data.relation) {
							showTipDialog("由于对方设置，您不能添加对方为关注人\n\n");
						} else if (4 == data.relation) {
							showTipDialog("对方在您的黑名单中~~");
						} else {
							showUnsupportedDialog();
						}
					} else {
						if (!StringUtils.isEmpty(data.errdesc)) {
							MiscUtils.logMessage(data.errdesc);
						}
					}
				}
			}

			@Override
			public void onError(String error) {
				// A network failure shows the generic refresh error, and the button stays
				// unchanged.
				MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
			}
		};
		ForumApi.getInstance().getRelation(callback, map);
	}

	private void showUnsupportedDialog() {
		new HtmlDialog(getContext(), "温馨提示", "暂不支持,需要升级").show();
	}

	private void showTipDialog(String data) {
		new HtmlDialog(getContext(), "\n温馨提示", data).show();
	}

	private void initViews(){
		// The source label lives under top_layout; the other views are looked up under
		// ll_topic_container.
		groupTopicFromView = (TextView) findViewById(R.id.top_layout).findViewById(R.id.group_topic_from_content);
		views = new TopicDetailViews();
		View view = findViewById(R.id.ll_topic_container);
		views.nickText = (TextView) view.findViewById(R.id.tv_topic_nick);
		views.anonNickText = (TextView) view.findViewById(R.id.tv_topic_nick2);
		views.stepInfoText = (TextView) view.findViewById(R.id.tv_user_stepinfo);
		views.verifiedIcon = (ImageView) view.findViewById(R.id.nick_v_icon);
		views.titleText = (TextView) view.findViewById(R.id.tv_topic_title);
		views.timeText = (TextView) view.findViewById(R.id.tv_topic_time);
		views.contentText = (TextView) view.findViewById(R.id.tv_topic_content);
		views.picArea = (LinearLayout) view.findViewById(R.id.ll_topic_imgArea);
		views.headerContainer = (LinearLayout) view.findViewById(R.id.ll_topic_container);
		views.avatar = (RecyclingImageView) view.findViewById(R.id.custom_topic_avatar);
		views.supportCountText = (TextView) view.findViewById(R.id.tv_user_support);
		views.followButton = (TextView) view.findViewById(R.id.attention_btn);
		views.zanIcon = (ImageView) view.findViewById(R.id.iv_user_zan);
		views.honorText = (TextView) view.findViewById(R.id.tv_topic_honor);
		views.articleTitle = (MixtureTextView) view.findViewById(R.id.article_title);
		views.knowledgeLayout = (LinearLayout) view.findViewById(R.id.knowledge_linear);
		views.articleLayout = (LinearLayout) view.findViewById(R.id.article_linear);
		views.knowledgeAddLayout = (LinearLayout) view.findViewById(R.id.knowledgeAdd_Linear);
		views.zanLayout = view.findViewById(R.id.user_zan_ll);
		views.levelIcon = view.findViewById(R.id.iv_levelIcon);
		views.voteView = (TopicVoteDetailView) view.findViewById(R.id.topic_vote_ll);
		views.productLayout = (LinearLayout) view.findViewById(R.id.productLinear);
		views.divider1 = view.findViewById(R.id.topic_r_line);
		views.divider2 = view.findViewById(R.id.topic_r_line1);
		views.divider3 = view.findViewById(R.id.topic_r_line2);
		views.levelFrameIcon = (ImageView) view.findViewById(R.id.iv_levelFrameIcon);
		views.iconFrameView = view.findViewById(R.id.iconFrameView);


		views.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the author's zone only when likeCount is 0. The current user id is read
				// fresh here, and the target user extras are added only when that id differs from
				// topicId.
				if (null != topic && 0 == topic.likeCount) {
					String self = PrefsHelper.getString("user_id");
					PageTracker.getInstance().trackEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Topic_UserName.toKey()});
					Intent intent = new Intent();
					intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					if (topic == null || (topic != null && !self.equals(topic.topicId))) {
						intent.putExtra("im_receiver_uid", topic.topicId);
						intent.putExtra("user_nick", topic.userId);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					MiscUtils.startNewTask(intent);
				}
			}
		});


		groupTopicFromView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any topic is bound, a tap only shows a message. Afterwards it opens the
				// group list with the topic's category, body and content as group id, name and
				// identity.
				if (topic == null) {
					MiscUtils.logResource(R.string.forum_topic_2);
				} else {
					PageTracker.getInstance().trackEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Post_FromGroup.toKey()});
					Intent intent = new Intent();
					intent.setClass(getContext(), TabFactoryGroupicListActivity.class);
					intent.putExtra("mainpage_sister_toforum", "true");
					intent.putExtra("interest_group_groupid", topic.category);
					intent.putExtra("interest_group_groupname", topic.body);
					intent.putExtra("interest_group_identity", topic.content);
					MiscUtils.startNewTask(intent);
				}

			}
		});
	}

	/**
	 * 商品
	 */
	public void bindProduct() {
		TopicDetailViews views = this.views;

		// Removes the previous card so that rebinding shows at most one product card.
		if (views.productLayout.getChildCount() > 0) {
			views.productLayout.removeAllViews();
		}

		ProductModel productModel = topic.product;

		if (productModel != null) {
			//显示了
			views.productLayout.setVisibility(VISIBLE);
			// The new card replaces productInfoView and is skinned at once, so applySkin later
			// restyles this card.
			productInfoView = new ProductInfoView(ApplicationManager.getContext(), null, productModel);
			views.productLayout.addView(productInfoView);
			productInfoView.setSkinChanged();

		} else {
			views.productLayout.setVisibility(GONE);
		}
	}


}
