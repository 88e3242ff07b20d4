/*
 * Builds and binds one row of a topic's reply list from a ReplyBean. getItemView inflates
 * topic_reply_item only when no recycled view is passed, caches its child lookups in a ViewHolder
 * stored as the view's tag, and on each call with data sets visibility, text, layout and listeners
 * from the reply. Because rows are recycled, most branches set both the shown and the hidden
 * state. Click handlers open other screens through intents: the reply page, the user zone, the
 * image viewer and the more menu. Handlers also adopt a best answer after a confirmation dialog,
 * or send a like whose success updates both the row and the bean.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.callback.SubscriberOnNextListener;
import com.obnolio.controller.apinew.httpresult.HttpResponse;
import com.obnolio.controller.apinew.httpresult.ProgressSubscriber;
import com.obnolio.controller.apinew.manager.TopicApiWrapManager;
import com.obnolio.controller.mydialog.DialogWarn;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.utils.animations.FloatingText;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.TransitionLogic;
import com.obnolio.dayima.v2.activity.menu.TopicDetailMoreMenu;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.dayima.v2.activity.topic.domain.TopicDetailEvent;
import com.obnolio.dayima.v2.activity.topic.logic.TopicLogic;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.util.exview.emoji.Expressions;
import com.obnolio.dayima.v2.view.forum.VerticalImageSpan;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * <p>
 * 回复的界面构建
 * </p>
 * 
 */
public class ReplyViewProvider implements IViewProvider {
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
	/**
	 * Computed once when the class loads. If the screen width minus dip2px(67.2) is negative, it
	 * falls back to dip2px(240f); otherwise it takes two thirds of that remainder with integer
	 * division, e.g. 1080 - 202 = 878, and 878 * 2 / 3 = 585.
	 */
	private static final int picMaxWidth = Misc.getScreenWidth() - Misc.dip2px(67.2)< 0 ?Misc.dip2px(240f):(Misc.getScreenWidth() - Misc.dip2px(67.2))*2/3;
	/**
	 * Uses the screen height, or dip2px(600f) when the reported height is negative.
	 */
	private static final int picMaxHeight = Misc.getScreenHeight() < 0 ? Misc.dip2px(600f) : Misc.getScreenHeight();
	/**
	 * Side of the square box used when a picture reports no usable width. It is also the starting
	 * thumbnail bound before any sizing branch runs.
	 */
	private int defaultImgWidth = Misc.dip2px(108);
	
	/**
	 * Glide configs built from GlideUtils.defConfig with the same placeholder and error drawable;
	 * the two differ only in setAsGif.
	 */
	static final GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
			.setPlaceHolderResId(R.drawable.forum_icon_dayima)
			.setErrorResId(R.drawable.forum_icon_dayima)
			.setAsGif(false)
			.build();
	static final GlideLoadConfig gifconfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
			.setPlaceHolderResId(R.drawable.forum_icon_dayima)
			.setErrorResId(R.drawable.forum_icon_dayima)
			.setAsGif(true)
			.build();
	/**
	 * Read once per provider instance; it decides whether a successful like also shows the
	 * floating "+1" text.
	 */
	private boolean isFloat = BuildUtils.hasJellyBeanMR1();
	
	
	@Override
	public int getStateType() {
		// Every row this provider builds reports the fixed state type 2.
		return 2;
	}
	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		// Lookups run only for a freshly inflated view; later binds read the holder back through
		// getTag, so each id here must exist in topic_reply_item.
		if (convertView == null) {
			convertView = View.inflate(ApplicationManager.getContext(), R.layout.topic_reply_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.avatar = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_avatar);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_reply_content);
			viewHolder.nick = (TextView) convertView.findViewById(R.id.tv_reply_nick);
			viewHolder.host = (TextView) convertView.findViewById(R.id.tv_reply_host);
			viewHolder.nick_v_icon = (ImageView) convertView.findViewById(R.id.nick_v_icon);
			viewHolder.floor = (TextView) convertView.findViewById(R.id.tv_reply_floor);
			viewHolder.contentOther = (TextView) convertView.findViewById(R.id.tv_reply_content_other);
			viewHolder.extra = (RelativeLayout) convertView.findViewById(R.id.rl_reply_extraContent);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.custom_reply_img);
			viewHolder.more = (ImageView) convertView.findViewById(R.id.iv_reply_more);
			viewHolder.showMore = (TextView) convertView.findViewById(R.id.tv_reply_showMore);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_reply_time);
			viewHolder.stepInfo = (TextView) convertView.findViewById(R.id.tv_user_stepinfo);
			viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.ll_reply_container);
			viewHolder.gif = (RecyclingImageView) convertView.findViewById(R.id.custom_reply_gif);
			viewHolder.divider = (TextView) convertView.findViewById(R.id.tv_reply_endline);
			viewHolder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic_container);
			viewHolder.iv_pressZan = (ImageView) convertView.findViewById(R.id.iv_user_zan);
			viewHolder.tv_zanCount = (TextView) convertView.findViewById(R.id.zan_count);
			viewHolder.userHonor = (TextView) convertView.findViewById(R.id.tv_reply_honor);
			viewHolder.iv_levelIcon = convertView.findViewById(R.id.iv_levelIcon);
			viewHolder.adoptView = convertView.findViewById(R.id.rela_adopt);
			viewHolder.replyContentView = convertView.findViewById(R.id.ll_reply_content);
			viewHolder.iv_levelFrameIcon = (ImageView) convertView.findViewById(R.id.iv_levelFrameIcon);
			viewHolder.iconFrameView =  convertView.findViewById(R.id.iconFrameView);
			
			convertView.setTag(viewHolder);
		}
		// With null data the view is returned as inflated or as recycled, with no fields changed.
		if(data!=null) {

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final ReplyBean reply = (ReplyBean)data;
			
			// is_owner is compared as the string "1". An owner's reply shows the host label and
			// never the adopt button. Other replies show adopt only while the topic has no best
			// answer, and tapping it passes the topic id and this reply's id to setGoodAnswer.
			if ("1".equals(reply.is_owner)) {
				holder.host.setVisibility(View.VISIBLE);
				holder.adoptView.setVisibility(View.GONE);
			} else {
				holder.host.setVisibility(View.GONE);

				if (reply.hasGoodAnswer) {//已经有了最佳答案
					holder.adoptView.setVisibility(View.GONE);
				} else {
					holder.adoptView.setVisibility(View.VISIBLE);
					holder.adoptView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setGoodAnswer(reply.topic_id,reply.id);
						}
					});
				}
			}
			// Anonymous replies get empty step info. Otherwise auth_info wins only when
			// is_show_auth is 1 and auth_info is non-empty; every other case falls back to
			// stepInfo.
			if(1 != reply.isanonymous){
			    if ((1l == reply.is_show_auth) && !TextUtils.isEmpty(reply.auth_info)) {
			        holder.stepInfo.setText(reply.auth_info);
			    } else {
			        holder.stepInfo.setText(reply.stepInfo);
			    }
			}else{ 
				holder.stepInfo.setText("");
			}
			// Collects the quoted reply's text. It is final because the show-more listener later
			// puts the full builder into contentOther.
			final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			// An empty extraNick means there is no quoted reply, so the whole quote box is hidden.
			if(TextUtils.isEmpty(reply.extraNick)) {
				holder.extra.setVisibility(View.GONE);
			} else {
				spanBuilder.append(reply.extraNick + ": " + reply.contentExtra);
				
				if(!TextUtils.isEmpty(reply.replied_emotion)){
					// Appends "[" plus everything after the last ':'. For "x:smile]" that gives
					// "[smile]"; with no colon, lastIndexOf gives -1, so the whole string is used.
					spanBuilder.append("[" + reply.replied_emotion.substring(reply.replied_emotion.lastIndexOf(":") + 1, reply.replied_emotion.length()));
				} else if (reply.replied_pic.size() != 0) {
					spanBuilder.append(" [图片]");
					int pic_drawable;
					if (SkinManager.getForumStyle().equals(SkinManager.SKIN_STYLE.NORMAL.getStyle())) {
						pic_drawable = R.drawable.forum_icon_picture_normal;
					} else {
						pic_drawable = R.drawable.dark_forum_icon_picture_normal;
					}
					// The span covers the last "[图片]".length() characters, i.e. the bracketed
					// label without the leading space, and draws the skin-matching picture icon in
					// its place.
					final VerticalImageSpan image = new VerticalImageSpan(convertView.getContext(), pic_drawable, 0, 2.6666667f);
					spanBuilder.setSpan(image, spanBuilder.length()-"[图片]".length(), spanBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				holder.extra.setVisibility(View.VISIBLE);
				CharSequence cSequence;
				// A quote longer than 100 characters shows its first 100 characters plus "...",
				// e.g. a 130-character quote becomes 103 characters before BBCode conversion. Show
				// more then sets the untransformed spanBuilder, which keeps the icon span but is
				// not passed through BBCodeUtil.
				if(spanBuilder.length() > 100){
					SpannableStringBuilder spanMore = new SpannableStringBuilder();
					spanMore.append(spanBuilder.subSequence(0, 100) + "...");
					cSequence = Html.fromHtml(BBCodeUtil.bbcode(spanMore.toString()));
					holder.showMore.setVisibility(View.VISIBLE);
					holder.showMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.contentOther.setText(spanBuilder);
							holder.showMore.setVisibility(View.GONE);
						}
					});
				}else{
					cSequence = Html.fromHtml(BBCodeUtil.bbcode(spanBuilder.toString()));
					// Short quotes hide show more here, so a recycled row does not keep the button
					// from a longer quote.
					holder.showMore.setVisibility(View.GONE);
				}
				holder.contentOther.setText(cSequence);
				holder.contentOther.setMovementMethod(LinkMovementMethod.getInstance());
				// A non-null result replaces the converted text, and touch-mode focus is turned
				// off on the view.
				SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,ApplicationManager.getContext());
				if (style != null) {
					holder.contentOther.setText(style);
					holder.contentOther.setFocusableInTouchMode(false);
				}
			}

			// The row's content area carries its reply as a tag.
			holder.replyContentView.setTag(reply);
			String bbcode = reply.bbcode;
			int replyType = reply.replyType;
			// Anonymous replies never show the V icon. They use the given nick, or the fixed
			// anonymous label when the nick is empty.
			if(1==reply.isanonymous) {//如果是匿名的
				holder.nick_v_icon.setVisibility(View.GONE);
				if(TextUtils.isEmpty(reply.nick)) {
					holder.nick.setText("匿名用户");
				} else {
					holder.nick.setText(reply.nick);
				}
				
			} else {
				holder.nick.setText(reply.nick);
				// VIP nicks are capped at 130 dp while the V icon is shown; others are capped at
				// 148 dp. Tapping the icon sends a logged-out user to login, and otherwise
				// launches the member-center action as an implicit intent.
				if(reply.isVip) {
					holder.nick.setMaxWidth(Misc.dip2px(130));
					holder.nick_v_icon.setVisibility(View.VISIBLE);
					holder.nick_v_icon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(ForumUtil.isAnonymouse()) {
								TransitionLogic.openLoginAndRegPage();
							} else {
								Intent intent = new Intent();
								intent.setAction("com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Misc.startActivity(intent);
							}
						}
					});
				} else {
					holder.nick.setMaxWidth(Misc.dip2px(148));
					holder.nick_v_icon.setVisibility(View.GONE);
				}
			}
			// Replies flagged with bbcode "1", and replyType 2 replies, get no reply-page listener
			// on the content text or area. Both listeners are cleared so a recycled row cannot
			// keep an old one. Plain-text replies open the reply page from either view.
			boolean canSetClick = true;
			if (!TextUtils.isEmpty(reply.content)) {
				holder.content.setVisibility(View.VISIBLE);
				if ("1".equals(bbcode)) {
					canSetClick = false;
					CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(reply.content));
					holder.content.setText(cSequence);
					holder.content.setMovementMethod(LinkMovementMethod.getInstance());
					SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence,ApplicationManager.getContext());
					if (style != null) {
						holder.content.setText(style);
						holder.content.setFocusableInTouchMode(false);
					}
				} else {
					holder.content.setText(reply.content);
				}
				if(!(2 == replyType) && canSetClick) {//点击评论跳转到回复页面
					goToReplyTopicPage(holder.content, reply);
					goToReplyTopicPage(holder.replyContentView, reply);
				} else {
					holder.content.setOnClickListener(null);
					holder.replyContentView.setOnClickListener(null);
				}
			}else {
				// Without text, the content view is hidden, but the area still gets the reply-page
				// listener; that listener itself ignores replyType 2 at click time.
				holder.content.setVisibility(View.GONE);
				goToReplyTopicPage(holder.replyContentView, reply);
			}
			
			holder.time.setText(reply.dateline);
			String floorString;
			// The floor label is the floor value followed by the topic_floor string, or empty text
			// when the floor is empty.
			if(TextUtils.isEmpty(reply.floor)) {
				floorString = "";
			} else {
				floorString = reply.floor + Misc.getStrValue(R.string.topic_floor);
			}
			holder.floor.setText(floorString);
			
			// The more button and its listener exist only when isShowMore is set; otherwise both
			// are removed.
			if (!reply.isShowMore) {
				holder.more.setVisibility(View.GONE);
				holder.more.setOnClickListener(null);
			} else {
				holder.more.setVisibility(View.VISIBLE);
				this.setViewClickListener(holder.more, reply);
			}

			// The avatar is tagged with its list position. The icon loads through imageLoader with
			// ReplyUserIconEffect, or falls back to that effect's default bitmap when the reply
			// has no icon URL.
			holder.avatar.setTag(Integer.valueOf(position));
			if(!TextUtils.isEmpty(reply.icon)) {
				imageLoader.loadImage(reply.icon, holder.avatar, BitmapEffects.ReplyUserIconEffect);
			} else {
				holder.avatar.setImageDrawable(new BitmapDrawable(BitmapEffects.ReplyUserIconEffect.getDefault()));
			}
			// The level badge needs isAuthenticate == 1 and a non-anonymous reply; anonymity hides
			// it even for authenticated users.
			if(reply.isAuthenticate == 1 && reply.isanonymous != 1) {
				holder.iv_levelIcon.setVisibility(View.VISIBLE);
			} else {
				holder.iv_levelIcon.setVisibility(View.GONE);
			}
			
			// Only replies with isanonymous == 0 open the user zone. The receiver uid and nick
			// extras are added only when the reply's uid is non-empty and differs from the stored
			// user_id, so tapping one's own avatar opens the zone without them.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(reply !=null){
						if (reply.isanonymous == 0) {
							String uid = Settings.get("user_id");
							Intent intent = new Intent();
							intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							if (StringsUtils.isNotEmpty(reply.uid) && (!StringsUtils.equals(reply.uid, uid))) {
							    intent.putExtra("im_receiver_uid", reply.uid);
							    intent.putExtra("user_nick", reply.nick);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Misc.startActivity(intent);
						}
					}
				}
			});
			// Same behaviour as the avatar tap, so the nick and the avatar lead to the same zone.
			holder.nick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(reply !=null){
						if (reply.isanonymous == 0) {
							String uid = Settings.get("user_id");
							Intent intent = new Intent();
							intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							if (StringsUtils.isNotEmpty(reply.uid)
									&& (!StringsUtils.equals(reply.uid, uid))) {
							    intent.putExtra("im_receiver_uid", reply.uid);
							    intent.putExtra("user_nick", reply.nick);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Misc.startActivity(intent);
						}
					}
					
				}
			});
			
			// The frame overlay shows only when a frame icon URL exists, and it loads through
			// GlideUtils.
			if(TextUtils.isEmpty(reply.userFrameIconUrl)){
				holder.iconFrameView.setVisibility(View.GONE);
			}else{
				holder.iconFrameView.setVisibility(View.VISIBLE);
				GlideUtils.loadStringRes(holder.iv_levelFrameIcon,reply.userFrameIconUrl,null,null);
			}
			
			
			// Only the first picture is displayed, though the whole list goes to the viewer. Width
			// below 1 means the size is unknown and a square box is used. A GIF is widened by 3/2
			// and capped at picMaxWidth, so 200x100 becomes 300x150. A still image is only capped,
			// so 1000x500 with a cap of 585 becomes 585x292.
			if (reply.pictures.size() != 0) {

				holder.picContainer.setVisibility(View.VISIBLE);
				final PictureItem item = reply.pictures.get(0);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.img.getLayoutParams();
				int maxwidth = defaultImgWidth;
				int maxheight = defaultImgWidth;
				if(item.width<1){
					lp.width = defaultImgWidth;
					lp.height = defaultImgWidth;
					holder.img.setLayoutParams(lp);
				}else{
					if(item.isGif){
						int width = (int) (item.width*3/2);
						if(width>picMaxWidth) width = picMaxWidth;
						int height = (int) (width*item.height/item.width);
						lp.width = width;
						lp.height = height;
						holder.img.setLayoutParams(lp);

					}else{
						maxwidth = item.width>picMaxWidth ? picMaxWidth : (int)item.width;
						maxheight = (int) (maxwidth*item.height/item.width);

						lp.width =maxwidth;
						lp.height = maxheight;
						holder.img.setLayoutParams(lp);
						holder.img.setMaxWidth(maxwidth);
						holder.img.setMaxHeight(maxheight);
					}
				}
				// GIFs load the original URL as an animated GIF and cache the source data. Still
				// images request a thumbnail sized to maxwidth and maxheight, which stay at
				// defaultImgWidth when the width is unknown.
				if (item.isGif) {
					Glide.with(ApplicationManager.getContext())
					.load(item.originalPic)
					.asGif()
					.placeholder(R.drawable.comm_icon_pic_party)
					.error(R.drawable.comm_icon_pic_party)
					.dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(holder.img);
				} else {
					String picUrl = PICOSSUtils.getThumbUrl(item.originalPic,maxwidth,maxheight,true);
					RelativeLayout.LayoutParams lplp = (RelativeLayout.LayoutParams)holder.img.getLayoutParams();
					Log.e("tag_rt","floor"+reply.floor + ":   imageview width  = "+lplp.width+" imageview heigin ="+lplp.height);
					Glide.with(ApplicationManager.getContext())
					.load(picUrl).placeholder(R.drawable.comm_icon_pic_party).error(R.drawable.comm_icon_pic_party).dontAnimate()
					.into(holder.img);
				}
				// The click handler reads the list back from the tag and casts it to ArrayList, so
				// reply.pictures must be an ArrayList. The viewer always opens at index 0.
				holder.picContainer.setTag(reply.pictures);
				holder.picContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ApplicationManager.getInstance(), DisplayImageActivity.class);
						intent.putExtra("image_url_array", (ArrayList)arg0.getTag());
						intent.putExtra("image_list_index", 0);
						Misc.startActivity(intent);
					}
				});
			} else {
				holder.picContainer.setOnClickListener(null);
				holder.picContainer.setVisibility(View.GONE);
			}
			
			// The gif name is the text between the last ':' and the final character, e.g.
			// "x:smile]" gives "smile". An empty name from Expressions.nameToGif shows the reply
			// prompt drawable instead.
			if (!TextUtils.isEmpty(reply.emotion)) {
				holder.gif.setVisibility(View.VISIBLE);
				String gifName = Expressions.nameToGif(reply.emotion.substring(reply.emotion.
						lastIndexOf(":") + 1, reply.emotion.length() - 1));
				if (!TextUtils.isEmpty(gifName)) {
					imageLoader.loadImage(gifName, holder.gif,
							BitmapEffects.PhotoIconEffect);
				} else {
					holder.gif.setImageResource(R.drawable.forum_topic_reply_prompt);
				}
			} else {
				holder.gif.setVisibility(View.GONE);
			}
			// This must run after the picture and gif visibilities are set above. The quote box
			// gets a top margin of dip2px(9.333333333) only when media sits above it, and 0
			// otherwise.
			if (holder.extra.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.extra.getLayoutParams();
				if (holder.picContainer.getVisibility() == View.VISIBLE || holder.gif.getVisibility() == View.VISIBLE) {
					lp.topMargin = Misc.dip2px(9.333333333);
				} else {
					lp.topMargin = 0;
				}
				holder.extra.setLayoutParams(lp);
			}
			// The divider sits dip2px(13.333333333) below any picture, gif or quote, and dip2px(4)
			// below plain text.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
			if (holder.picContainer.getVisibility() == View.VISIBLE || holder.gif.getVisibility() == View.VISIBLE || holder.extra.getVisibility() == View.VISIBLE) {
				lp.topMargin = Misc.dip2px(13.333333333);
			} else {
				lp.topMargin = Misc.dip2px(4);
			}
			holder.divider.setLayoutParams(lp);
			// The holder starts with an empty style, so a fresh row is styled on its first bind.
			// After that the skin is reapplied only when the forum style differs from the one
			// recorded.
			if (!SkinManager.getForumStyle().equals(holder.currendtStyle)) {
				holder.currendtStyle = SkinManager.getForumStyle();
				changeSkinStyle(holder, convertView);
			}
			// The empty listener replaces the reply-page listener set earlier, so taps on a
			// replyType 2 reply are absorbed. Each branch sets the container background, so a
			// recycled row loses its old colour.
			if (reply.replyType == 2) {
				holder.replyContentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				SkinManager.setSkinColor(holder.container, SkinManager.SKIN_TYPE.FORUM_SKIN, "topic_table_title_f5ffff");//绿色通道回复，有背景颜色
			} else if(reply.isOtherReplied){
	            SkinManager.setSkinColor(holder.container, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_reply_target_bg");
	        } else {
				SkinManager.setSkinResource(holder.container, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_selector");
			}

			// The like listener is replaced on every bind. The count comes from likecount with a
			// default of 0, and zero or unparseable values show no number.
			pressZan(convertView,reply,holder);
			if(reply.islike){
				holder.iv_pressZan.setBackgroundResource(R.drawable.community_zan_button_hig);
			} else {
				holder.iv_pressZan.setBackgroundResource(R.drawable.community_zan_button_nor);
			}
			int num = Misc.parseInt(reply.likecount, 0);
			if(num > 0) {
				holder.tv_zanCount.setText(num+"");
			} else {
				holder.tv_zanCount.setText("");
			}
			
			// userHonor must be non-null here; only the exact value "GL" shows the honor label.
			if(reply.userHonor.equals("GL")){
				holder.userHonor.setVisibility(View.VISIBLE);
			}else {
				holder.userHonor.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * The listener captures the reply and checks replyType again at click time. The floor extra is
	 * added only when the floor is non-null and non-empty, and is_in_group is always true.
	 */
	private void goToReplyTopicPage(View view, final ReplyBean reply){
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!(2 == reply.replyType)) {
					Intent intent = new Intent(Base.getAppContext(), ReplyTopicActivity.class);
					intent.putExtra("topic_id", reply.topic_id);
					intent.putExtra("group_id", reply.group_id);
					if(reply.floor != null && !reply.floor.equals("")) {
						intent.putExtra("forum_reply_floor", reply.floor);
					}
					intent.putExtra("reply_who", reply.nick);
					intent.putExtra("reply_id", ((ReplyBean)reply).id);
					intent.putExtra("is_in_group", true);
					Misc.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Created lazily on the first confirmed adoption and reused for every later one from this
	 * provider. A successful response posts a refresh event; a failed one shows errdesc only when
	 * it is present. onFail does nothing.
	 */
	private SubscriberOnNextListener mSubscriberOnNextListener;
	/**
	 * 发布者采纳最佳答案
	 */
	private void setGoodAnswer(final String topicId, final String answerId) {
		// Nothing is sent until the user confirms. The analytics event is recorded before the
		// adoption request starts.
		DialogWarn warn = new DialogWarn(Base.getAppContext(), "温馨提示", "是否采纳为最佳答案?", true, true);
		warn.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mSubscriberOnNextListener == null) {
					mSubscriberOnNextListener = new SubscriberOnNextListener<HttpResponse>() {
						@Override
						public void onNext(HttpResponse httpResponse) {
							if (httpResponse != null) {
								if (httpResponse.isSuccess()) {
									// 刷新
									EventBus.getDefault().post(new TopicDetailEvent("refreshTopic"));

								} else {
									if (StringsUtils.isNotEmpty(httpResponse.errdesc)) {
										Misc.alertCenter(httpResponse.errdesc);
									}
								}
							}
						}

						@Override
						public void onFail(int errCode, String errMsg) {
						}
					};
				}
				Subscriber<HttpResponse> subscriber = new ProgressSubscriber<HttpResponse>(mSubscriberOnNextListener);
				UbabyAnalystics.getInstance().sendEvent(new String[] { "TopicDetailActivity", UbabyAnalystics.KEY_EVENT.Topic_Topic_Adoption.getTotalEvent() });
				TopicApiWrapManager.getInstance().adpotTheBestAnswer(subscriber, topicId, answerId);

			}
		});
		warn.show();
	}

    /**
     * Each call attaches a new floating "+1" to the window of Base.getTopActivity().
     */
    private FloatingText getFloatingAnimation(){
        FloatingText floatingText = new FloatingText.Builder(Base.getTopActivity())
                .setTextColor(0xff3cd3db)
                .setTextSize(100)
                .setText("+1")
                .build();
        // The text is shown before it is returned, so the caller only has to position it with
        // showAt.
        floatingText.show();
        return floatingText;
    }

	/**
	 * Bound on every getItemView call, with the holder and the bean of the current reply.
	 */
	public void pressZan(View convertView, final ReplyBean reply,final  ViewHolder holder){
		if(reply.islike){
		}
		holder.iv_pressZan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// islike is read at click time. An already-liked reply only calls Misc.logResource
				// with on_zan. Otherwise an addlike request is sent with the topic id, object type
				// "R" and the reply id.
				if(!reply.islike){
				    List<BasicNameValuePair> basicpairs = new ArrayList<BasicNameValuePair>();
					basicpairs.add(new BasicNameValuePair("topicId",reply.topic_id));
					basicpairs.add(new BasicNameValuePair("objType","R"));
					basicpairs.add(new BasicNameValuePair("objId",((ReplyBean)reply).id));
				    PeriodAPI.getInstance().apiAsync("topic@topicLike", "addlike", basicpairs, new BasicNetWork.JsonCallBack(){
						@Override
						public void onSuccess(JSONObject json)
								throws JSONException, SecurityException,
								IllegalArgumentException, NoSuchMethodException,
								InstantiationException, IllegalAccessException,
								InvocationTargetException {
							// The floating text is anchored to the tapped like view, and only when
							// isFloat is set.
							if(isFloat){
								getFloatingAnimation().showAt(v);
							}
							holder.iv_pressZan.setBackgroundResource(R.drawable.community_zan_button_hig);
							// The bean is updated as well as the views, so a later rebind keeps
							// the liked state. For example, likecount "4" becomes "5", and an
							// unparseable value becomes "1".
							int num = Misc.parseInt(reply.likecount, 0)+1;
							holder.tv_zanCount.setText(num+"");
							reply.likecount = num+"";
							reply.islike = true;
						}
						@Override
						public void onError(JSONObject json, ApiModel err) {
                            // An error shows errdesc only when both the error model and its
                            // description are present; the row stays unchanged.
                            if(err!=null && StringsUtils.isNotEmpty(err.errdesc)){
                                Misc.alert(err.errdesc);
                            }
						}
					});
				}
				else {
					Misc.logResource(R.string.on_zan);
				}
			}
		});
	}

	/**
	 * Applies the forum skin's colours and drawables to the row. Two views are looked up again
	 * from convertView rather than from the holder.
	 */
	private void changeSkinStyle(ViewHolder holder, View convertView) {
		if (holder != null) {
			SkinManager.setSkinTextColor(holder.content, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_content");
			SkinManager.setSkinTextColor(holder.time, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_time");
			SkinManager.setSkinTextColor(holder.nick, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_text");
			SkinManager.setSkinDrawable(holder.extra, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_list_dialog_normal");
			// The padding is set after the skin drawable call, so these values are the last
			// padding applied to the quote box.
			int padding = Misc.dip2px(9.333333333);
			holder.extra.setPadding(padding, padding, padding, Misc.dip2px(2.666666667));
			SkinManager.setSkinResource((ImageView) convertView.findViewById(R.id.iv_reply_avatarBackgroud), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_btn_head3_normal");
			SkinManager.setSkinDrawable(convertView.findViewById(R.id.tv_reply_host), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_tblock_landlord_normal");
			SkinManager.setSkinDrawable(holder.more, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_btn_more1_normal");
			SkinManager.setSkinColor(holder.divider, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
			SkinManager.setSkinTextColor(holder.picClickText, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_content");
			SkinManager.setSkinTextColor(holder.picClickText, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_content");
		}
	}
	
	/**
	 * Opens TopicDetailMoreMenu with the reply's identifiers and the tapped view's on-screen
	 * position, passed as strings.
	 */
	private void setViewClickListener(View view, final ReplyBean reply) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Intent intent = new Intent(ApplicationManager.getContext(), TopicDetailMoreMenu.class);
				intent.putExtra("reply_id", ((ReplyBean)reply).id);
				intent.putExtra("topic_id",reply.topic_id);
				intent.putExtra("group_id", reply.group_id);
				intent.putExtra("reply_tag_id", 1);
				intent.putExtra("nick", reply.nick);
				intent.putExtra("is_from_reply", true);
				intent.putExtra("is_ban", reply.isBan);
				intent.putExtra("reply_floor", reply.floor);
				intent.putExtra("interest_group_identity", reply.groupIdentity);
				intent.putExtra("group_type", reply.groupType);
				intent.putExtra("nick_uid", reply.uid);
				String poster = reply.user_id;
				String user = Settings.get("user_id");
				// original_poster is true only when the reply's user_id is non-empty and equals
				// the stored user_id.
				intent.putExtra("original_poster", TextUtils.isEmpty(poster) ? false : poster.equals(user));
				intent.putExtra("locationX", location[0] + "");
				intent.putExtra("locationY", location[1] + "");
				Misc.startActivity(intent);
			}
		});
	}
	
	/**
	 * Holds the row's child views so that recycled rows avoid repeated findViewById calls.
	 */
	public class ViewHolder {
		RecyclingImageView avatar;
		TextView host;
		ImageView img;
		TextView floor;
		TextView nick;
		ImageView more;
		TextView time;
		TextView stepInfo;
		TextView content;
		TextView contentOther;
		TextView showMore;
		RelativeLayout extra;
		TextView divider;
		RecyclingImageView gif;
		RelativeLayout container;
		View replyContentView;
		RelativeLayout picContainer;
		TextView picClickText;
		ImageView iv_pressZan;
		TextView tv_zanCount;
		ImageView nick_v_icon;
		TextView userHonor;
		View iv_levelIcon;
		/**
		 * The forum style last applied to this row; it is compared on each bind to decide whether
		 * to restyle.
		 */
		String currendtStyle = "";
		View adoptView;
		
		ImageView iv_levelFrameIcon;
		View iconFrameView;
	}
	
	private ReplyBean createNewReply() {
		return new ReplyBean();
	}
	/**
	 * Returns true only for the identity strings "1" and "0"; null or any other value gives false.
	 */
	private boolean checkLoginAndInGroup(final String groupIdentity) {
		if ("1".equals(groupIdentity) || "0".equals(groupIdentity)) {
			return true;
		} else {
			return false;
		}
	}


}
