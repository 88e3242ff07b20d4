/*
 * Renders one reply row of a topic's reply list. getView inflates a row or reuses a recycled one,
 * keeps the row's child views in a ReplyViewHolder stored as the view's tag, and then binds every
 * ReplyBean field to those views. The click listeners it binds capture the current bean and
 * holder. They launch other screens through intents, open the answer-adoption dialog, or send a
 * like request; a successful like updates both the row and the bean. Picture boxes are sized
 * against static limits derived from the screen. Skin colours are reapplied only when the forum
 * skin style differs from the one the holder last used.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.a.ErrorResultCallback;
import com.obnolio.controller.apinew.httpresult.ApiResult;
import com.obnolio.controller.apinew.httpresult.ApiSubscriber;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.utils.animations.FloatingText;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.menu.TopicDetailMoreMenu;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiMap;
import com.obnolio.dayima.v2.view.forum.VerticalImageSpan;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item provider for reply rows. When the adapter passes a non-null data object it must be a
 * ReplyBean, and a reused convertView must carry a ReplyViewHolder tag.
 */
public class ReplyItemRenderer implements ItemProvider {

	/**
	 * Widest a reply picture may be drawn: two thirds of the screen width that remains after
	 * subtracting dpToPx(67.2), or dpToPx(240) if that remainder is negative. For example, a 1080
	 * px screen with a 201 px inset gives (1080 - 201) * 2 / 3 = 586 px. It is computed once, when
	 * the class loads.
	 */
	private static final int imageMaxWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(67.2) < 0 ? MiscUtils.dpToPx(240f) : (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(67.2)) * 2 / 3;
	/**
	 * Screen height in pixels, falling back to dpToPx(600) when the reported height is negative.
	 */
	private static final int screenMaxHeight = MiscUtils.getScreenHeight() < 0 ? MiscUtils.dpToPx(600f) : MiscUtils.getScreenHeight();
	/**
	 * Both option sets share the same placeholder and error drawable and differ only in their
	 * centerCrop flag.
	 */
	static final ImageRequestOptions avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.forum_icon_dayima).centerCrop(false).build();
	static final ImageRequestOptions circleAvatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.forum_icon_dayima).centerCrop(true).build();

	/**
	 * Loader for avatars and emoji images. It is built on the application context, so one instance
	 * serves every row this renderer binds.
	 */
	private ImageLoader imageCache;
	/**
	 * Default picture box edge in pixels, dpToPx(108). It is used for both width and height when a
	 * picture reports a width below 1.
	 */
	private int avatarSize;
	/**
	 * Decides whether the floating +1 text runs after a successful like. It is fixed in the
	 * constructor from BuildUtils.hasHoneycomb().
	 */
	private boolean zanAnimationEnabled;
	/**
	 * Adoption result handler. It is created on the first confirmed adoption and shared by every
	 * later request from this renderer.
	 */
	private ErrorResultCallback<ApiResult> adoptionCallback;

	public ReplyItemRenderer() {
		this.imageCache = new ImageLoader(ApplicationManager.getContext());
		this.avatarSize = MiscUtils.dpToPx(108.0f);
		this.zanAnimationEnabled = BuildUtils.hasHoneycomb();
	}

	@Override
	public int getViewType() {
		// Constant view type id for reply rows.
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, final int position, Object data) {
		// 回帖界面布局初始化
		if (convertView == null) {
			// The row is inflated without a parent using the application context. The findViewById
			// calls below run only for a freshly inflated view, and the holder stored as the tag
			// is what reused views depend on.
			convertView = View.inflate(ApplicationManager.getContext(), R.layout.topic_reply_item, null);
			ReplyViewHolder holder = new ReplyViewHolder();
			holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_avatar);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_reply_content);
			holder.nickText = (TextView) convertView.findViewById(R.id.tv_reply_nick);
			holder.hostText = (TextView) convertView.findViewById(R.id.tv_reply_host);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.nick_v_icon);
			holder.floorText = (TextView) convertView.findViewById(R.id.tv_reply_floor);
			holder.otherContentText = (TextView) convertView.findViewById(R.id.tv_reply_content_other);
			holder.extraContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply_extraContent);
			holder.pictureView = (ImageView) convertView.findViewById(R.id.custom_reply_img);
			holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_reply_more);
			holder.showMoreText = (TextView) convertView.findViewById(R.id.tv_reply_showMore);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_reply_time);
			holder.stepInfoText = (TextView) convertView.findViewById(R.id.tv_user_stepinfo);
			holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.ll_reply_container);
			holder.gifView = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_gif);
			holder.endlineText = (TextView) convertView.findViewById(R.id.tv_reply_endline);
			holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic_container);
			holder.zanButton = (ImageView) convertView.findViewById(R.id.iv_user_zan);
			holder.zanCountText = (TextView) convertView.findViewById(R.id.zan_count);
			holder.honorText = (TextView) convertView.findViewById(R.id.tv_reply_honor);
			holder.levelIcon = convertView.findViewById(R.id.iv_levelIcon);
			holder.adoptView = convertView.findViewById(R.id.rela_adopt);
			holder.contentLayout = convertView.findViewById(R.id.ll_reply_content);
			holder.levelFrameIcon = (ImageView) convertView.findViewById(R.id.iv_levelFrameIcon);
			holder.iconFrameView = convertView.findViewById(R.id.iconFrameView);
			convertView.setTag(holder);
		}

		if (data != null) {
			// A recycled convertView still carries the holder created in the inflation branch, so
			// it is read back here instead of looking the views up again.
			final ReplyViewHolder holder = (ReplyViewHolder) convertView.getTag();
			final ReplyBean reply = (ReplyBean) data;

			// Owner replies show the host badge and never the adopt button. Other replies show the
			// adopt button only while hasGoodAnswer is false.
			if ("1".equals(reply.is_owner)) {
				holder.hostText.setVisibility(View.VISIBLE);
				// 楼主的回复 隐藏采纳按钮
				holder.adoptView.setVisibility(View.GONE);
			} else {
				holder.hostText.setVisibility(View.GONE);
				// 被采纳过最佳答案后 隐藏
				if (reply.hasGoodAnswer) {
					holder.adoptView.setVisibility(View.GONE);
				} else {
					// 显示采纳为最佳答案按钮
					holder.adoptView.setVisibility(View.VISIBLE);
					// The listener is rebound on every bind so that it captures this reply's topic
					// and reply ids, not the ids of the bean the recycled row showed before.
					holder.adoptView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 采纳最佳答案
							adoptReply(reply.topic_id, reply.id);
						}
					});
				}
			}

			// Anonymous replies get a blank line. Otherwise auth_info wins over stepInfo only when
			// is_show_auth is 1 and auth_info is non-empty.
			if (1 != reply.isanonymous) {
				if (1 == reply.is_show_auth && !TextUtils.isEmpty(reply.auth_info)) {
					holder.stepInfoText.setText(reply.auth_info);
				} else {
					holder.stepInfoText.setText(reply.stepInfo);
				}
			} else {
				holder.stepInfoText.setText("");
			}

			// Collects the quoted reply text. It is final so the show-more listener can later
			// display the full builder, spans included.
			final SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

			// The quote block is shown only when extraNick is set. Its text is the nick, a colon
			// and the quoted content, followed by an emotion marker or a picture marker.
			if (TextUtils.isEmpty(reply.extraNick)) {
				holder.extraContentLayout.setVisibility(View.GONE);
			} else {
				contentBuilder.append(reply.extraNick + ": " + reply.contentExtra);

				if (!TextUtils.isEmpty(reply.replied_emotion)) {
					// Appends an opening bracket plus the text after the last colon of
					// replied_emotion; for example, "p:q" appends "[q". An emotion takes
					// precedence over pictures, and replied_pic must be non-null when no emotion
					// is present.
					contentBuilder.append("[" + reply.replied_emotion.substring(reply.replied_emotion.lastIndexOf(":") + 1, reply.replied_emotion.length()));
				} else if (reply.replied_pic.size() != 0) {
					contentBuilder.append(" [图片]");
					// The normal picture icon is chosen only for the NORMAL skin style; every
					// other style gets the dark icon.
					String s = SkinResolver.getForumSkinStyle();
					int resourceId;

					if (s.equals(SkinResolver.SkinStyle.NORMAL.getStyleName())) {
						resourceId = R.drawable.forum_icon_picture_normal;
					} else {
						resourceId = R.drawable.dark_forum_icon_picture_normal;
					}
					// The icon span covers exactly the trailing "[图片]" characters, so the image is
					// drawn in place of that bracketed text.
					contentBuilder.setSpan(new VerticalImageSpan(convertView.getContext(), resourceId, 0, 32f / 12f), contentBuilder.length() - "[图片]".length(), contentBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				holder.extraContentLayout.setVisibility(View.VISIBLE);

				// 过长的回复内容截取显示
				Spanned content;

				// Quotes longer than 100 characters are cut to their first 100 characters plus
				// "..." and the show-more control appears. A 130-character quote, for example,
				// shows 100 characters and the ellipsis until tapped. Both branches convert
				// through toString and HTML, so spans such as the picture icon appear only in the
				// full builder shown after show-more.
				if (contentBuilder.length() > 100) {
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					ssb.append(contentBuilder.subSequence(0, 100) + "...");
					content = Html.fromHtml(MarkupUtils.toHtml(ssb.toString()));
					holder.showMoreText.setVisibility(View.VISIBLE);

					holder.showMoreText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Shows the full span-bearing builder and hides the control. This
							// replaces whatever text the URL rewrite below had set.
							holder.otherContentText.setText(contentBuilder);
							holder.showMoreText.setVisibility(View.GONE);
						}
					});
				} else {
					content = Html.fromHtml(MarkupUtils.toHtml(contentBuilder.toString()));
					holder.showMoreText.setVisibility(View.GONE);
				}

				holder.otherContentText.setText(content);

				// LinkMovementMethod makes the link spans produced by the HTML conversion respond
				// to taps.
				holder.otherContentText.setMovementMethod(LinkMovementMethod.getInstance());

				// When SpanHelper returns a rewritten copy, that copy replaces the text and the
				// view stops taking focus in touch mode. A null result leaves the plain HTML text
				// in place.
				SpannableStringBuilder ssb = SpanHelper.replaceUrlSpans(content, ApplicationManager.getContext());

				if (ssb != null) {
					holder.otherContentText.setText(ssb);
					holder.otherContentText.setFocusableInTouchMode(false);
				}
			}

			// Attaches the current reply bean to the content layout view.
			holder.contentLayout.setTag(reply);

			String bbcode = reply.bbcode;
			int replyType = reply.replyType;

			// Anonymous replies hide the VIP icon and fall back to a placeholder nick when none is
			// given. Named replies cap the nick at 130 dp when the VIP icon is shown, and at 148
			// dp otherwise.
			if (1 == reply.isanonymous) {
				holder.vipIcon.setVisibility(View.GONE);

				if (TextUtils.isEmpty(reply.nick)) {
					holder.nickText.setText("匿名用户");
				} else {
					holder.nickText.setText(reply.nick);
				}
			} else {
				holder.nickText.setText(reply.nick);

				if (reply.isVip) {
					holder.nickText.setMaxWidth(MiscUtils.dpToPx(130.0f));
					holder.vipIcon.setVisibility(View.VISIBLE);
					holder.vipIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// When PostUtil.isNickEmpty() is true, the login screen opens instead
							// of the member centre.
							if (PostUtil.isNickEmpty()) {
								LoginLauncher.openLogin();
							} else {
								// 跳转到会员中心
								Intent intent = new Intent();
								// The target is resolved by action string rather than by class,
								// with NEW_TASK set before it is handed to MiscUtils.startNewTask.
								String action = "com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity";
								intent.setAction(action);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MiscUtils.startNewTask(intent);
							}
						}
					});
				} else {
					holder.nickText.setMaxWidth(MiscUtils.dpToPx(148.0f));
					holder.vipIcon.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(reply.content)) {
				holder.contentText.setVisibility(View.VISIBLE);
				Spanned content;
				boolean scaleImageFlag = true;

				// A bbcode value of "1" converts the content from markup to HTML and adds link
				// handling. It also clears scaleImageFlag, which in this method only decides
				// whether tapping the reply opens the reply screen.
				if ("1".equals(bbcode)) {
					scaleImageFlag = false;
					content = Html.fromHtml(MarkupUtils.toHtml(reply.content));
					holder.contentText.setText(content);
					holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

					SpannableStringBuilder ssb = SpanHelper.replaceUrlSpans(content, ApplicationManager.getContext());

					if (ssb != null) {
						holder.contentText.setText(ssb);
						holder.contentText.setFocusableInTouchMode(false);
					}
				} else {
					holder.contentText.setText(reply.content);
				}

				// Tap-to-reply is removed for replyType 2 and for markup content. Otherwise both
				// the text and its layout open the reply screen. When there is no text at all, the
				// layout always gets the reply listener.
				if (replyType == 2 || !scaleImageFlag) {
					holder.contentText.setOnClickListener(null);
					holder.contentLayout.setOnClickListener(null);
				} else {
					setReplyClickListener(holder.contentText, reply);
					setReplyClickListener(holder.contentLayout, reply);
				}

			} else {
				holder.contentText.setVisibility(View.GONE);
				setReplyClickListener(holder.contentLayout, reply);
			}

			holder.timeText.setText(reply.dateline);
			// The floor label is the floor string followed by the localized suffix, or empty text
			// when floor is empty.
			String floor = TextUtils.isEmpty(reply.floor) ? "" : reply.floor + MiscUtils.getStringResource(R.string.topic_floor);
			holder.floorText.setText(floor);

			// The more button and its menu listener exist only when isShowMore is set. Hidden
			// buttons also lose the listener a recycled row may still hold.
			if (reply.isShowMore) {
				holder.moreButton.setVisibility(View.VISIBLE);
				setupMoreMenu(holder.moreButton, reply);
			} else {
				holder.moreButton.setVisibility(View.GONE);
				holder.moreButton.setOnClickListener(null);
			}

			// Records this row's adapter position on the avatar view.
			holder.avatarView.setTag(position);

			// With no icon URL, the default bitmap from ReplyUserIconEffect is set directly, so a
			// recycled row does not keep the previous user's avatar.
			if (!TextUtils.isEmpty(reply.icon)) {
				imageCache.displayImage(reply.icon, holder.avatarView, IconEffect.ReplyUserIconEffect);
			} else {
				holder.avatarView.setImageDrawable(new BitmapDrawable(IconEffect.ReplyUserIconEffect.getBitmap()));
			}

			// The authentication badge shows only for replies that are authenticated and not
			// anonymous.
			if (reply.isAuthenticate == 1 && reply.isanonymous != 1) {
				holder.levelIcon.setVisibility(View.VISIBLE);
			} else {
				holder.levelIcon.setVisibility(View.GONE);
			}

			// Opens the space screen only when isanonymous is 0. The uid and nick extras are added
			// only for a non-empty uid that differs from the stored user_id. The current user's
			// own reply opens the screen without extras.
			holder.avatarView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (null != reply && reply.isanonymous == 0) {
						String cuid = PrefsHelper.getString("user_id");

						Intent intent = new Intent();
						String action = "com.obnolio.ubaby.activity.chat.SelfZoneTabActivity";
						intent.setAction(action);
						intent.addCategory(Intent.CATEGORY_DEFAULT);

						if (StringUtils.isNotEmpty(reply.uid) && !StringUtils.equalsSafe(reply.uid, cuid)) {
							// 跳转到其他人空间
							intent.putExtra("im_receiver_uid", reply.uid);
							intent.putExtra("user_nick", reply.nick);
						}

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MiscUtils.startNewTask(intent);
					}
				}
			});

			// Same navigation as the avatar tap, bound separately to the nick text.
			holder.nickText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (null != reply && reply.isanonymous == 0) {
						String cuid = PrefsHelper.getString("user_id");

						Intent intent = new Intent();
						String action = "com.obnolio.ubaby.activity.chat.SelfZoneTabActivity";
						intent.setAction(action);
						intent.addCategory(Intent.CATEGORY_DEFAULT);

						if (StringUtils.isNotEmpty(reply.uid) && !StringUtils.equalsSafe(reply.uid, cuid)) {
							// 跳转到其他人空间
							intent.putExtra("im_receiver_uid", reply.uid);
							intent.putExtra("user_nick", reply.nick);
						}

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MiscUtils.startNewTask(intent);
					}
				}
			});

			// The frame view is shown, and its image loaded, only when userFrameIconUrl is set.
			if (TextUtils.isEmpty(reply.userFrameIconUrl)) {
				holder.iconFrameView.setVisibility(View.GONE);
			} else {
				holder.iconFrameView.setVisibility(View.VISIBLE);
				GlideImageLoader.load(holder.levelFrameIcon, reply.userFrameIconUrl, null, null);
			}

			// Only the first picture is drawn inline. The whole list is handed to the viewer on
			// tap.
			if (reply.pictures.size() != 0) {
				holder.picContainer.setVisibility(View.VISIBLE);
				PictureItem pic = reply.pictures.get(0);
				RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) holder.pictureView.getLayoutParams();
				// Starts at the default box size. These values stay in place when the width is
				// below 1 and are then used to build the image URL.
				int calculatedWidth = avatarSize;
				int calculatedHeight = avatarSize;

				// A width below 1 is treated as an unknown size, so a square default box is used.
				if (pic.width < 1) {
					imageViewLayoutParams.width = avatarSize;
					imageViewLayoutParams.height = avatarSize;
					holder.pictureView.setLayoutParams(imageViewLayoutParams);
				} else if (pic.isGif) {
					// A GIF is scaled by 1.5, clamped to imageMaxWidth, and given a height that
					// keeps its aspect ratio. For example, 200x100 becomes 300x150 when 300 fits
					// under the limit.
					int gifWidth = (int) (pic.width * 3.0f / 2.0f);

					if (gifWidth > imageMaxWidth) {
						gifWidth = imageMaxWidth;
					}

					int gifHeight = (int) (gifWidth * pic.height / pic.width);
					imageViewLayoutParams.width = gifWidth;
					imageViewLayoutParams.height = gifHeight;
					holder.pictureView.setLayoutParams(imageViewLayoutParams);
				} else {

					// Still images are only ever shrunk, never enlarged. For example, 1200x900
					// against a 586 px limit becomes 586 wide and 586*900/1200 = 439 high.
					if (pic.width > imageMaxWidth) {
						calculatedWidth = imageMaxWidth;
					} else {
						calculatedWidth = (int) pic.width;
					}

					calculatedHeight = (int) (calculatedWidth * pic.height / pic.width);

					imageViewLayoutParams.width = calculatedWidth;
					imageViewLayoutParams.height = calculatedHeight;
					holder.pictureView.setLayoutParams(imageViewLayoutParams);
					holder.pictureView.setMaxWidth(calculatedWidth);
					holder.pictureView.setMaxHeight(calculatedHeight);
				}

				// GIFs load the original URL as an animation with SOURCE disk caching. Still
				// images request a URL sized to the computed box through
				// LinkBuilder.buildImageUrl.
				if (pic.isGif) {
					Glide.with(ApplicationManager.getContext()).load(pic.originalPic).asGif().placeholder(R.drawable.comm_icon_pic_party).error(R.drawable.comm_icon_pic_party).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.pictureView);
				} else {
					String imgurl = LinkBuilder.buildImageUrl(pic.originalPic, calculatedWidth, calculatedHeight, true);

					RelativeLayout.LayoutParams ivlp= (RelativeLayout.LayoutParams)holder.pictureView.getLayoutParams();
					Log.e("tag_rt", "floor" + reply.floor+":   imageview width  = " + ivlp.width + " imageview heigin =" + ivlp.height);
					Glide.with(ApplicationManager.getContext()).load(imgurl).placeholder(R.drawable.comm_icon_pic_party).error(R.drawable.comm_icon_pic_party).crossFade().into(holder.pictureView);
				}

				// Tagging the container with the list lets the click listener read the pictures of
				// whatever row the view currently shows.
				holder.picContainer.setTag(reply.pictures);

				holder.picContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast relies on reply.pictures being an ArrayList. The viewer always
						// opens at index 0.
						ArrayList<PictureItem> list = (ArrayList<PictureItem>) v.getTag();
						final Intent intent = new Intent(ApplicationManager.getInstance(), DisplayImageActivity.class);
						intent.putExtra("image_url_array", list);
						intent.putExtra("image_list_index", 0);
						MiscUtils.startNewTask(intent);
					}
				});
			} else {
				holder.picContainer.setOnClickListener(null);
				holder.picContainer.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(reply.emotion)) {
				holder.gifView.setVisibility(View.VISIBLE);
				// The emotion key is the text after the last colon with its final character
				// dropped; for example, "p:q]" gives "q". EmojiMap maps the key to a face file,
				// and an empty result shows the prompt drawable instead.
				String resId = EmojiMap.getFaceFile(reply.emotion.substring(reply.emotion.lastIndexOf(":") + 1, reply.emotion.length() - 1));

				if (!TextUtils.isEmpty(resId)) {

					imageCache.displayImage(resId, holder.gifView, IconEffect.PhotoIconEffect);
				} else {
					holder.gifView.setImageResource(R.drawable.forum_topic_reply_prompt);
				}
			} else {
				holder.gifView.setVisibility(View.GONE);
			}

			// The quote block gets a top gap only when a picture or an emotion sits above it. This
			// check must run after both of those have set their visibility.
			if (holder.extraContentLayout.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.extraContentLayout.getLayoutParams();

				if (holder.picContainer.getVisibility() == View.VISIBLE || holder.gifView.getVisibility() == View.VISIBLE) {
					lp.topMargin = MiscUtils.dpToPx(9.333333333);
				} else {
					lp.topMargin = 0;
				}

				holder.extraContentLayout.setLayoutParams(lp);
			}

			// The divider gap grows when any of the picture, emotion or quote is visible, and
			// stays at 4 dp otherwise.
			RelativeLayout.LayoutParams paramsEndLine = (RelativeLayout.LayoutParams) holder.endlineText.getLayoutParams();

			if (holder.picContainer.getVisibility() == View.VISIBLE || holder.gifView.getVisibility() == View.VISIBLE || holder.extraContentLayout.getVisibility() == View.VISIBLE) {
				paramsEndLine.topMargin = MiscUtils.dpToPx(13.333333333);
			} else {
				paramsEndLine.topMargin = MiscUtils.dpToPx(4.0f);
			}

			holder.endlineText.setLayoutParams(paramsEndLine);

			// Skin styling is reapplied only when the current style name differs from the holder's
			// skinKey, which keeps rebinding cheap while the skin is unchanged.
			if (!SkinResolver.getForumSkinStyle().equals(holder.skinKey)) {
				holder.skinKey = SkinResolver.getForumSkinStyle();
				applySkin(holder, convertView);
			}

			// replyType 2 rows get an empty listener, which makes the content layout clickable but
			// inert, plus a fixed background. Rows marked isOtherReplied get a highlight colour,
			// and all others use the selector.
			if (reply.replyType == 2) {
				holder.contentLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				SkinResolver.applyBackgroundColor(holder.containerLayout, SkinResolver.SkinTarget.FORUM_SKIN, "topic_table_title_f5ffff");
			} else if (reply.isOtherReplied) {
				SkinResolver.applyBackgroundColor(holder.containerLayout, SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_target_bg");
			} else {
				SkinResolver.applyBackgroundResource(holder.containerLayout, SkinResolver.SkinTarget.FORUM_SKIN, "forum_item_selector");
			}

			// Rebinds the like listener. The background and count below are read from the bean,
			// which a successful like also updates, so a recycled row shows the liked state.
			setupZanButton(convertView, reply, holder);

			if (reply.islike) {
				holder.zanButton.setBackgroundResource(R.drawable.community_zan_button_hig);
			} else {
				holder.zanButton.setBackgroundResource(R.drawable.community_zan_button_nor);
			}

			// A missing or non-numeric count becomes 0, and 0 is shown as empty text.
			int zanCount = MiscUtils.parseIntOr(reply.likecount, 0);

			if (zanCount > 0) {
				holder.zanCountText.setText("" + zanCount);
			} else {
				holder.zanCountText.setText("");
			}

			// The honor label is visible only for the exact value "GL".
			if (reply.userHonor.equals("GL")) {
				holder.honorText.setVisibility(View.VISIBLE);
			} else {
				holder.honorText.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Opens the reply composer for this reply unless replyType is 2, passing the topic, group,
	 * nick and reply ids. The floor extra is added only when floor is non-null and non-empty.
	 */
	private void setReplyClickListener(View v, final ReplyBean reply) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (2 != reply.replyType) {
					Intent intent = new Intent(Base.getAppContext(), ReplyTopicActivity.class);
					intent.putExtra("topic_id", reply.topic_id);
					intent.putExtra("group_id", reply.group_id);

					if (reply.floor != null && !reply.floor.equals("")) {
						intent.putExtra("forum_reply_floor", reply.floor);
					}

					intent.putExtra("reply_who", reply.nick);
					intent.putExtra("reply_id", reply.id);
					intent.putExtra("is_in_group", true);
					MiscUtils.startNewTask(intent);
				}
			}
		});
	}

	/**
	 * Shows a confirmation dialog. On the positive button it records a tracking event and calls
	 * setGoodAnswer. A successful result posts a refreshTopic TopicTag on the default EventBus,
	 * while a failed result only logs errdesc, and transport errors are ignored.
	 */
	private void adoptReply(String postId, String replyId) {
		HtmlDialog dialog = new HtmlDialog(Base.getAppContext(), "温馨提示", "是否采纳为最佳答案?", true, true);
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (adoptionCallback == null) {
					adoptionCallback = new ErrorResultCallback<ApiResult>() {

						@Override
						public void onError(int code, String msg) {
						}

						@Override
						public void onSuccess(ApiResult data) {
							if (data != null) {
								if (data.isSuccess()) {
									EventBus.getDefault().post(new TopicTag("refreshTopic"));
								} else {
									if (StringUtils.isNotEmpty(data.errdesc)) {
										MiscUtils.logObjectDetail(data.errdesc);
									}
								}
							}
						}
					};
				}

				// A fresh subscriber wraps the shared callback for each request.
				ApiSubscriber<ApiResult> subscriber = new ApiSubscriber<ApiResult>(adoptionCallback);
				//采纳回答埋点
				String[] keys = new String[]{"TopicDetailActivity", PageTracker.TrackEvent.Topic_Topic_Adoption.toKey()};
				PageTracker.getInstance().track(keys);
				KnowledgeService.getInstance().setGoodAnswer(subscriber, postId, replyId);
			}
		});
		dialog.show();

	}

	/**
	 * Builds the +1 floating text over the top activity and shows it; the caller then places it
	 * with showAt.
	 */
	private FloatingText createZanAnimation() {
		FloatingText zanAnimation = new FloatingText.Builder(Base.getTopActivity()).setTextColor(-12790821).setTextSize(100).setText("+1").build();
		zanAnimation.show();
		return zanAnimation;
	}

	/**
	 * Tapping an already-liked reply only shows the on_zan message. Otherwise the tap sends
	 * topicId, objType R and objId to addlike. The button, count text and bean change only on
	 * success; for example, likecount "4" becomes "5" and islike becomes true, so a second tap
	 * does not send the request again. Errors only log their message.
	 */
	public void setupZanButton(View v, final ReplyBean reply, final ReplyViewHolder holder) {

		if (reply.islike) {
		}

		holder.zanButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reply.islike) {
					MiscUtils.logResource(R.string.on_zan);
				} else {
					List<BasicNameValuePair> postDatas = new ArrayList<BasicNameValuePair>();
					postDatas.add(new BasicNameValuePair("topicId", reply.topic_id));
					postDatas.add(new BasicNameValuePair("objType", "R"));
					postDatas.add(new BasicNameValuePair("objId", reply.id));
					ApiClient.getInstance().requestAsync("topic@topicLike", "addlike", postDatas, new NetConfig.JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
							if (zanAnimationEnabled) {
								// Inside this callback, v is the tapped like button, so the
								// animation is placed over it.
								createZanAnimation().showAt(v);
							}

							holder.zanButton.setBackgroundResource(R.drawable.community_zan_button_hig);
							int likecount = MiscUtils.parseIntOr(reply.likecount, 0);
							likecount++;
							holder.zanCountText.setText("" + likecount);
							reply.likecount = "" + likecount;
							reply.islike = true;
						}

						@Override
						public void onError(JSONObject json, ErrorInfo error) {
							if (error != null) {

								if (StringUtils.isNotEmpty(error.message)) {
									MiscUtils.logMessage(error.message);
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Applies forum-skin text colours and drawables to the row's static parts. It also resets the
	 * quote block padding to 9.33 dp on the left, top and right and 2.67 dp at the bottom.
	 */
	private void applySkin(ReplyViewHolder holder, View convertView) {

		if (holder != null) {
			SkinResolver.applyTextColor(holder.contentText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_content");
			SkinResolver.applyTextColor(holder.timeText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_time"); // 回复的时间
			SkinResolver.applyTextColor(holder.nickText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_text"); // 回复的人名
			SkinResolver.applyBackgroundDrawable(holder.extraContentLayout, SkinResolver.SkinTarget.FORUM_SKIN, "forum_list_dialog_normal"); // 引用的框
			int ploat = MiscUtils.dpToPx(9.333333333);
			holder.extraContentLayout.setPadding(ploat, ploat, ploat, MiscUtils.dpToPx(2.666666667));
			// The avatar background and host badge are looked up by id here rather than taken from
			// the holder.
			SkinResolver.applyImageResource((ImageView) convertView.findViewById(R.id.iv_reply_avatarBackgroud), SkinResolver.SkinTarget.FORUM_SKIN, "forum_btn_head3_normal"); // 头像的框
			SkinResolver.applyBackgroundDrawable(convertView.findViewById(R.id.tv_reply_host), SkinResolver.SkinTarget.FORUM_SKIN, "forum_tblock_landlord_normal"); // 楼主
			SkinResolver.applyBackgroundDrawable(holder.moreButton, SkinResolver.SkinTarget.FORUM_SKIN, "forum_btn_more1_normal"); // 更多按钮
			SkinResolver.applyBackgroundColor(holder.endlineText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray"); // 灰色分割线
			SkinResolver.applyTextColor(holder.titleText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_content");
			SkinResolver.applyTextColor(holder.titleText, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_content");
		}
	}

	/**
	 * Opens the more-menu activity with the reply's ids, nick, ban flag, floor and group details.
	 * It also passes the button's on-screen x and y as strings.
	 */
	private void setupMoreMenu(View moreButton, final ReplyBean reply) {

		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				int[] viewLocations = new int[2];
				view.getLocationOnScreen(viewLocations);

				Intent intent = new Intent(ApplicationManager.getContext(), TopicDetailMoreMenu.class);
				intent.putExtra("reply_id", reply.id);
				intent.putExtra("topic_id", reply.topic_id);
				intent.putExtra("group_id", reply.group_id);
				intent.putExtra("reply_tag_id", 1);
				intent.putExtra("nick", reply.nick);
				intent.putExtra("is_from_reply", true);
				intent.putExtra("is_ban", reply.isBan);
				intent.putExtra("reply_floor", reply.floor);
				// ------- 回复添加群身份标识和已加入群标识
				intent.putExtra("interest_group_identity", reply.groupIdentity);
				intent.putExtra("group_type", reply.groupType);

				intent.putExtra("nick_uid", reply.uid);

				String replyUID = reply.user_id;
				String userUID = PrefsHelper.getString("user_id");
				// original_poster is true only when the reply's user_id is non-empty and equals
				// the stored user_id; nick_uid, by contrast, is taken from uid.
				intent.putExtra("original_poster", !TextUtils.isEmpty(replyUID) ? replyUID.equals(userUID) : false);
				intent.putExtra("locationX", viewLocations[0] + "");
				intent.putExtra("locationY", viewLocations[1] + "");

				MiscUtils.startNewTask(intent);
			}

		});
	}

	/**
	 * Per-row cache of child views plus the last applied skin style. It is kept as the convertView
	 * tag so rebinding skips the findViewById lookups.
	 */
	public class ReplyViewHolder {
		RecyclingImageView avatarView;
		TextView contentText, nickText, hostText, floorText, otherContentText, timeText, stepInfoText, endlineText;
		RelativeLayout extraContentLayout, containerLayout;
		ImageView pictureView, moreButton, vipIcon;
		RelativeLayout picContainer;
		TextView showMoreText, titleText;
		RecyclingImageView gifView;
		/**
		 * Name of the skin style last applied to this row. getView compares it with the current
		 * style to decide whether to restyle.
		 */
		String skinKey = "";
		ImageView zanButton;
		TextView zanCountText, honorText;
		View levelIcon, adoptView,contentLayout;
		ImageView levelFrameIcon;
		View iconFrameView;
	}

}
