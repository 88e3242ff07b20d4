/*
 * Feeds a ListView of chat messages from a list the caller owns, inflating one of four row layouts
 * by message type and direction and caching the row's subviews in a ViewHolder kept as the row
 * tag. getView binds the parts shared by all rows: the status-icon and avatar clicks, the
 * timestamp separators and the avatar image. It then hands the content to bindImage or bindText. A
 * sent row whose status is none of SUCCESS, FAIL or INPROGRESS is sent from inside the binder,
 * text through sendMessage and images through resendMessage. Both first set the model to
 * INPROGRESS, so binding the row again does not send it a second time. Menus and dialogs are
 * started for result on the hosting activity with request codes 3, 5 and 7, and that activity
 * decides what follows.
 */
package com.obnolio.ubaby.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.BaseChatActivity;
import com.obnolio.ubaby.activity.chat.ChatAlertDialog;
import com.obnolio.ubaby.activity.chat.ChatMsgMenuAct;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.chat.ShowBigImageAct;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageBody;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.model.chat.EMMessageModel.ChatType;
import com.obnolio.ubaby.model.chat.EMMessageModel.Direct;
import com.obnolio.ubaby.utils.TimeUtils;
import com.obnolio.ubaby.utils.imageutil.SmileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Replaced in the constructor by the caller's list, which is kept by reference and not copied,
	 * so changes the caller makes appear after refresh.
	 */
	private ArrayList<EMMessageModel> messages = new ArrayList<EMMessageModel>();
	private Activity activity;
	/**
	 * Scratch list reused on every picture tap: it is cleared and refilled with the one item
	 * handed to the image viewer.
	 */
	private ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	private ImageLoader imageLoader;
	private String placeholder = null;
	/**
	 * Widest an inline picture in a text bubble may be: screen width minus 85 dp, taken once at
	 * construction. Example: a 1080 px screen at density 3 gives 1080 − 255 = 825 px.
	 */
	private int contentWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(85);
	private BaseChatActivity.ReloadListener chatListener;
	 /**
	  * Shared request options for chat pictures: a 200 × 200 dp request, with the same drawable as
	  * placeholder and error image, matching the 200 dp size set on the picture view.
	  */
	 ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .setSize(new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(200), MiscUtils.dpToPx(200))).placeholder(Integer.valueOf(R.drawable.forum_icon_dayima))
            .error(Integer.valueOf(R.drawable.forum_icon_dayima))
            .build();
	 
	@Override
	public Object getItem(int i) {
		return getMessage(i);
	}

	/**
	 * ctx must be an Activity, because the cast below throws otherwise; that activity starts every
	 * menu and dialog and runs the UI-thread updates.
	 */
	public ChatMessageAdapter(Context ctx, ArrayList<EMMessageModel> messos ,BaseChatActivity.ReloadListener mReloadListener) {
		super();
		this.messages = messos;
		imageLoader = new ImageLoader(ctx);
		this.activity = (Activity) ctx;
		this.chatListener = mReloadListener;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	public EMMessageModel getMessage(int postion) {
		return this.messages.get(postion);
	}

	/**
	 * Synchronized on the adapter instance; it only triggers notifyDataSetChanged.
	 */
	public synchronized void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Text maps to 0 when received and 1 when sent; image maps to 3 when received and 2 when sent.
	 * These are the four types counted by getViewTypeCount, so a recycled convertView always has
	 * the layout its holder was built for. Every other message type yields -1.
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessageModel emMessage = this.messages.get(position);
		if (emMessage.mType == EMMessageModel.Type.TXT) {
			return emMessage.mDirect == EMMessageModel.Direct.RECEIVE ? 0 : 1;
		} else if (emMessage.mType == EMMessageModel.Type.IMAGE) {
			return emMessage.mDirect == EMMessageModel.Direct.RECEIVE ? 3 : 2;
		}
		return -1;// invalid
	}

	@Override
	public int getViewTypeCount() {
		return 4;

	}

	/**
	 * Any type other than IMAGE or TXT, the unread marker included, gets the unread-item layout.
	 */
	private View createRowView(EMMessageModel model, int pos) {
		View row = null;
		switch (model.mType) {
			case IMAGE:
				row = model.mDirect == EMMessageModel.Direct.RECEIVE ? MiscUtils.inflateView(R.layout.row_received_picture)
						: MiscUtils.inflateView(R.layout.row_sent_picture);
				break;
			case TXT:
				row = model.mDirect == EMMessageModel.Direct.RECEIVE ? MiscUtils.inflateView(R.layout.row_received_message) : MiscUtils
						.inflateView(R.layout.row_sent_message);
				break;
			default:
				row = MiscUtils.inflateView(R.layout.im_message_unread_view_item);
				break;
		}
		return row;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final EMMessageModel model = getMessage(position);
		EMMessageModel.ChatType mChatType = model.mChatType;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRowView(model, position);
			if (model.mType == EMMessageModel.Type.IMAGE) {
				try {
					holder.picture = (RecyclingImageView) convertView.findViewById(R.id.iv_sendPicture);
					holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.percentage);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
					// The picture is fixed at a 200 dp square whatever the image's own size.
					holder.picture.getLayoutParams().width = MiscUtils.dpToPx(200);
					holder.picture.getLayoutParams().height = MiscUtils.dpToPx(200);
				} catch (Exception e) {
				}

			} else if (model.mType == EMMessageModel.Type.TXT) {
				try {
					holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead);
					holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.chatIcon = (RecyclingImageView) convertView.findViewById(R.id.iv_chaticon);
					holder.body = (RelativeLayout) convertView.findViewById(R.id.relative_chatbody);
				} catch (Exception e) {
				}

			}

			// The holder is filled only on inflation; a recycled row reuses these lookups, which
			// relies on the view type keeping the same layout.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// UNREAD rows are shown as inflated, with no binding at all.
		if (model.mDirect != Direct.UNREAD) {
			// ack
			if (model.mDirect == EMMessageModel.Direct.SEND && mChatType != ChatType.GroupChat) {
				holder.ackText = (TextView) convertView.findViewById(R.id.tv_ack);
				if (null != holder.ackText) {
					if (!model.isAcked) {
						holder.ackText.setVisibility(View.INVISIBLE);
					}
				}
			} else if ((model.mType == EMMessageModel.Type.TXT || model.mType == EMMessageModel.Type.LOCATION) && !model.isAcked
					&& mChatType != ChatType.GroupChat) {
				// Received text or location messages in one-to-one chats are only marked acked in
				// the model here; nothing is sent.
				try {
					model.isAcked = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			switch (model.mType) {
				case IMAGE:

					bindImage(model, holder, position, convertView);
					break;
				case TXT:
					bindText(model, holder, position);
					break;
				default:
					// Other message types return early and skip the listeners, the timestamp and
					// the avatar below.
					return convertView;
			}

			if (model.mDirect == EMMessageModel.Direct.SEND) {
				// A tap on the status icon opens ChatAlertDialog with the row position. Request
				// code 7 marks an image and 5 marks text, so the activity's result handler can
				// tell the kinds apart.
				convertView.findViewById(R.id.msg_status).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(activity, ChatAlertDialog.class);
						intent.putExtra("position", position);
						if (model.mType == EMMessageModel.Type.IMAGE) {
							activity.startActivityForResult(intent, 7);

						} else if (model.mType == EMMessageModel.Type.TXT) {
							activity.startActivityForResult(intent, 5);

						}
					}
				});
			} else {
				// A tap on the sender's avatar opens the profile screen. The uid and nick are
				// added only when the uid is non-empty and differs from the stored user_id;
				// otherwise the screen opens without them.
				holder.avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String myUserId = PrefsHelper.getString("user_id");
						Intent intent = new Intent(activity, SelfZoneTabActivity.class);
						if(StringUtils.isNotEmpty2(model.userUid) && !StringUtils.equalsSafe(model.userUid, myUserId)){
							intent.putExtra("im_receiver_uid", model.userUid);
							intent.putExtra("user_nick", model.userNick);
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MiscUtils.startNewTask(intent);
					}
				});
			}

			final TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// The first row always shows its time. A later row shows it only when
			// TimeUtils.isWithinTenMinutes returns false for its time against the previous
			// message, and hides it otherwise.
			if (position == 0) {
				timestamp.setText(TimeUtils.formatFriendlyTime(new Date(model.msgTime)));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				// Show timestamp if interval is too high
				if (!TimeUtils.isWithinTenMinutes(model.msgTime, messages.get(position - 1).msgTime)) {
					timestamp.setText(TimeUtils.formatFriendlyTime(new Date(model.msgTime)));
					timestamp.setVisibility(View.VISIBLE);
				} else {
					timestamp.setVisibility(View.GONE);
				}
			}
			
			// Avatar options are rebuilt on each bind: a circular crop with the default avatar as
			// placeholder and error image.
			final ImageRequestOptions mOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
	                .placeholder(Integer.valueOf(R.drawable.im_user_avatar_icon)).circleCrop(true)
	                .error(Integer.valueOf(R.drawable.im_user_avatar_icon))
	                .build();
	        
			// A received one-to-one message from chatFrom "kefu" gets a fixed drawable. Every
			// other row loads userAvatar through a URL sized to 50 dp.
			if (model.mDirect == Direct.RECEIVE && mChatType != ChatType.GroupChat) {
				if("kefu".equals(model.chatFrom)){
					holder.avatar.setImageResource(R.drawable.user_default_avatar);
				}else{
					GlideImageLoader.load(holder.avatar, LinkBuilder.buildSizedUrl(model.userAvatar, MiscUtils.dpToPx(50), MiscUtils.dpToPx(50), 80, 1 ,1), mOptions, null);
				}
			} else {
				GlideImageLoader.load(holder.avatar, LinkBuilder.buildSizedUrl(model.userAvatar, MiscUtils.dpToPx(50), MiscUtils.dpToPx(50), 80, 1 ,1), mOptions, null);
			}
		}
		return convertView;
	}

	private void bindImage(final EMMessageModel model, final ViewHolder holder, final int position, final View convertView) {
		// Cancels the poll a recycled holder may still run for an earlier message, so that poll
		// stops writing into these views.
		if (holder.timer != null) holder.timer.cancel();
		holder.progress.setTag(position);
		// A long press opens the message menu as type 2 (text uses 1) with request code 3, passing
		// the remote URL as content.
		holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(activity, ChatMsgMenuAct.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 2);
				intent.putExtra("toChatUid", model.userUid);
				intent.putExtra("canReport", model.permissions);
				intent.putExtra("contentMsg", model.messageBody.remoteUrl);
				activity.startActivityForResult(intent, 3);
				return true;
			}
		});

		// A tap opens the viewer with a one-item list. It prefers the remote URL and falls back to
		// the local path when the remote one is empty, puts messageId in memo, and passes the
		// tapped view's window position.
		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApplicationManager.getContext(), ShowBigImageAct.class);
				pictures.clear();
				PictureItem item = new PictureItem();
				if (TextUtils.isEmpty(model.messageBody.remoteUrl)) {
					item.originalPic = model.messageBody.localUrl;
				} else {
					item.originalPic = model.messageBody.remoteUrl;
				}

				item.memo = model.messageBody.messageId + "";
				pictures.add(item);
				intent.putExtra("image_url_array", pictures);
				intent.putExtra("showDownload", false);
				int[] location = new int[2];
				v.getLocationInWindow(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				MiscUtils.startNewTask(intent);
			}
		});

		// For received images: while INPROGRESS only the placeholder is shown. Otherwise the
		// progress is hidden and the image loads from the local thumbnail path when localUrl is
		// set, else from the remote thumbnail when remoteUrl is non-empty.
		if (model.mDirect == EMMessageModel.Direct.RECEIVE) {
			if (model.status == EMMessageModel.ChatStatus.INPROGRESS) {
				holder.picture.setImageResource(R.drawable.me_head);
				onInProgress(model, holder);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.picture.setImageResource(R.drawable.me_head);
				final EMMessageBody body = model.messageBody;
				if (body.localUrl != null) {
					String filePath = body.localUrl;
					String thumbPath = body.thumbnailImagePath;
					loadImage(thumbPath, holder.picture, filePath, body.thumbnailUrl, model);

				} else if (StringUtils.isNotEmpty2(body.remoteUrl)) {
					loadThumbnail(body.thumbnailUrl, holder);
				}
			}

			// Returning here keeps received images out of the send-status handling below.
			return;
		}

		final EMMessageBody body = model.messageBody;
		// A sent image shows its local file only when that file still exists on disk; otherwise it
		// falls back to the thumbnail URL.
		if (body.localUrl != null && new File(body.localUrl).exists()) {
			loadImage(body.localUrl, holder.picture, body.thumbnailUrl, null, model);

		} else {
			loadThumbnail(body.thumbnailUrl, holder);
		}
		switch (model.status) {
			case SUCCESS:
				holder.progress.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.progress.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				// Polls every 500 ms, starting at once, on the UI thread. The timer stops when the
				// status becomes SUCCESS or FAIL, when the row is bound again or when the activity
				// finishes.
				final Timer timer = new Timer();
				// Kept on the holder so the next bind of this row can cancel it.
				holder.timer = timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (activity.isFinishing()) {
							timer.cancel();
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.progress.setVisibility(View.VISIBLE);
								holder.content.setVisibility(View.VISIBLE);
								// model.progress is read on every tick, so updates made on the
								// model while it uploads show up here.
								holder.content.setText(model.progress + "%");
								if (model.status == EMMessageModel.ChatStatus.SUCCESS) {
									holder.progress.setVisibility(View.GONE);
									holder.content.setVisibility(View.GONE);
									timer.cancel();
								} else if (model.status == EMMessageModel.ChatStatus.FAIL) {
									holder.progress.setVisibility(View.GONE);
									holder.content.setVisibility(View.GONE);
									holder.statusIcon.setVisibility(View.VISIBLE);
									MiscUtils.logMessage("连接不到服务器，请稍后重试");
									timer.cancel();
								}
							}
						});
					}
				}, 0, 500);
				break;
			default:
				// Any other status starts the upload.
				resendMessage(model, holder);
		}
	}

	private void bindText(final EMMessageModel model, final ViewHolder holder, final int position) {
		final EMMessageBody body = model.messageBody;
		if (body != null && StringUtils.isNotEmpty2(body.messageContent)) {
			holder.content.setVisibility(View.VISIBLE);
			// Whitelisted content is parsed as HTML with clickable links, and its URL spans are
			// swapped for SpanHelper's version when that returns non-null. Other content only has
			// smileys turned into spans.
			if (body.is_white_list) {
				Spanned span = Html.fromHtml(body.messageContent);
				holder.content.setText(span);
				holder.content.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder webLinkText = SpanHelper.replaceUrlSpans(span, ApplicationManager.getContext());
				if (null != webLinkText) {
					holder.content.setText(webLinkText);
					holder.content.setFocusableInTouchMode(false);
				}
			} else {
				Spannable span = SmileUtils.parseSmiles(Base.getAppContext(), body.messageContent);
				holder.content.setText(span, BufferType.SPANNABLE);
			}
		} else {
			holder.content.setVisibility(View.GONE);
		}

		// Sizes the inline picture from picContent, given in dp, which must be non-null when
		// thumbnailUrl is set. Example at density 3 with contentWidth 825: 200 × 100 gives 600 ×
		// 300 px; 400 × 300 gives 1200 px, which is too wide, so it becomes 825 × (int)(825 ×
		// 0.75) = 618.
		if (body != null && !TextUtils.isEmpty(body.thumbnailUrl)) {
			holder.chatIcon.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.chatIcon.getLayoutParams();
			int imageWidth = MiscUtils.dpToPx(body.picContent.width);
			float ratio = (float) body.picContent.height / (body.picContent.width * 1.0f);

			if (imageWidth < contentWidth) {
				params.width = imageWidth;
				params.height = MiscUtils.dpToPx(body.picContent.height);
			} else {
				params.width = contentWidth;
				params.height = (int) (contentWidth * ratio);
			}
			imageLoader.displayImage(body.thumbnailUrl, holder.chatIcon, IconEffect.TopicListImgEffect);
		} else {
			// Resetting to wrap_content stops a recycled holder from keeping the previous
			// picture's size.
			holder.chatIcon.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = holder.chatIcon.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.chatIcon.setLayoutParams(params);
		}
		// A tap on the bubble opens remoteUrl in the web activity, and only when that URL is
		// non-empty.
		holder.body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (body != null && !TextUtils.isEmpty(body.remoteUrl)) {
					Intent intent = new Intent(activity, PubWebActivity.class);
					intent.putExtra("tag_url", body.remoteUrl);
					MiscUtils.startNewTask(intent);
				}

			}
		});
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(activity, ChatMsgMenuAct.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				intent.putExtra("canReport", model.permissions);
				intent.putExtra("toChatUid", model.userUid);
				intent.putExtra("contentMsg", model.messageBody.messageContent);
				activity.startActivityForResult(intent, 3);
				return true;
			}
		});

		// Only sent text has status views. The default case covers a status not yet set, so
		// binding the row sends the message.
		if (model.mDirect == EMMessageModel.Direct.SEND) {
			switch (model.status) {
				case SUCCESS:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.progress.setVisibility(View.VISIBLE);
					break;
				default:
					sendMessage(model, holder);
			}

		}
	}

	/**
	 * The view resets to 0% and the model is set to INPROGRESS before ChatSender gets the
	 * progress, text and status views to update. If an exception is thrown it is only printed, and
	 * the status stays INPROGRESS.
	 */
	private void resendMessage(final EMMessageModel model, final ViewHolder holder) {
		try {
			holder.statusIcon.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText("0%");
			model.status = EMMessageModel.ChatStatus.INPROGRESS;
			ChatSender.getInstance().sendImageMessage(model, holder.progress, holder.content, holder.statusIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the status to INPROGRESS before sending makes a rebind in the meantime take the
	 * INPROGRESS branch instead of sending again.
	 */
	public void sendMessage(final EMMessageModel model, final ViewHolder holder) {

		holder.statusIcon.setVisibility(android.view.View.GONE);
		holder.progress.setVisibility(android.view.View.VISIBLE);
		model.status = EMMessageModel.ChatStatus.INPROGRESS;

		ChatSender.getInstance().sendTextMessage(model, new ChatSender.SendCallback() {

			@Override
			public void onSuccess2() {
				model.status = EMMessageModel.ChatStatus.SUCCESS;
				updateSendState(model, holder);
			}

			@Override
			public void onFailure(int code, String reason) {
				model.status = EMMessageModel.ChatStatus.FAIL;
				// Code 2002 shows a fixed message; 2001 and 2003 show the reason given; any other
				// code only updates the status views.
				if (code == 2002) {
					MiscUtils.logMessage("发送失败");
				}
				if (code == 2003 || 2001 == code) {
					MiscUtils.logMessage(reason);
				}
				updateSendState(model, holder);
			}
		});
	}

	private void onInProgress(EMMessageModel model, ViewHolder holder) {
	}

	private void loadThumbnail(String remoteDir, ViewHolder holder) {
		GlideImageLoader.load(holder.picture, remoteDir, imageOptions, null);
	}

	private boolean loadImage(String thumbernailPath, RecyclingImageView iv, String localFullSizePath, String remoteDir, final EMMessageModel parentMessage) {
		GlideImageLoader.load(iv, thumbernailPath, imageOptions, null);
		return false;
	}

	/**
	 * Runs on the UI thread, whatever thread the callback came from. The reload listener is called
	 * first unless conversationValue is "0", and then the progress and status icon follow the
	 * model's status.
	 */
	private void updateSendState(final EMMessageModel model, final ViewHolder holder) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatListener != null && !"0".equals(model.conversationValue))
					chatListener.onReload(null, 0);
				if (model.status == EMMessageModel.ChatStatus.SUCCESS) {
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.GONE);
				} else if (model.status == EMMessageModel.ChatStatus.FAIL) {
					holder.progress.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Which fields are set depends on the layout: image rows leave chatIcon and body null, text
	 * rows leave picture null, ackText is filled during binding, and timer is set only while a
	 * sent image uploads.
	 */
	public static class ViewHolder {
		RecyclingImageView picture;
		ProgressBar progress;
		TextView content;
		ImageView statusIcon;
		RecyclingImageView avatar;
		TextView userId;
		TextView ackText;
		RecyclingImageView chatIcon;
		RelativeLayout body;
		Timer timer;
	}
}
