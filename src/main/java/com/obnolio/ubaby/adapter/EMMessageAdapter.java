/*
 * Binds a list of chat messages to list rows, with separate layouts for received and sent text and
 * image messages, and shows send status, timestamps, avatars and tap actions. getView builds or
 * reuses a row and its ViewHolder, then hands the row to handleImageMessage or handleTextMessage
 * according to the message type. A sent message whose status matches none of the known cases is
 * sent while its row is bound. Text sends report back through a callback that updates the row on
 * the UI thread, and image uploads are watched by a Timer kept in the holder. Taps start other
 * screens with the row position and request codes 3, 5 or 7 for the host activity to handle.
 */
package com.obnolio.ubaby.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.logic.TopicLogic;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.BaseChatActivity;
import com.obnolio.ubaby.activity.chat.ChatAlertDialog;
import com.obnolio.ubaby.activity.chat.ChatMsgMenuAct;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.chat.ShowBigImageAct;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.chat.EMChatManager;
import com.obnolio.ubaby.model.chat.EMMessageBody;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.utils.DateUtils;
import com.obnolio.ubaby.utils.imageutil.SmileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EMMessageAdapter extends BaseAdapter {
	public static final String IMAGE_DIR = "chat/image/";
	/**
	 * Values 0 to 3 identify the four recycled row kinds, matching the count returned by
	 * getViewTypeCount.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
	private static final int MESSAGE_INVALID_CODE = -1;
	private ArrayList<EMMessageModel> conversationList = new ArrayList<EMMessageModel>();
	/**
	 * Reused on each image tap and cleared first, so the picture viewer always receives a one-item
	 * list.
	 */
	private ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	private Activity activity;
	private ImageLoader imageLoader;
	private int picWidth;
	private String userName = null;
	private BaseChatActivity.ReloadListener dataCallBack;
	/**
	 * Widest a picture inside a text message may be drawn: screen width minus 85dp. For example, a
	 * 1080px screen at density 3 gives 1080 - 255 = 825px.
	 */
	private int defaultWidth = Misc.getScreenWidth() - Misc.dip2px(85);//图片默认最大宽度
	/**
	 * Shared by image-message thumbnails: a 200dp square override that matches the size forced on
	 * the image view when the row is created, with the same drawable for placeholder and error.
	 */
	GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setSize(new GlideLoadConfig.OverrideSize(
			Misc.dip2px(200), Misc.dip2px(200))).setPlaceHolderResId(R.drawable.forum_icon_dayima).setErrorResId(
					R.drawable.forum_icon_dayima).build();
	/**
	 * The context is cast to Activity because rows call startActivityForResult and runOnUiThread
	 * on it. The list reference is stored, not copied, so the caller's later edits show after
	 * refresh.
	 */
	public EMMessageAdapter(Context context, ArrayList<EMMessageModel> dataList, BaseChatActivity.ReloadListener callback) {
		conversationList = dataList;
		imageLoader = new ImageLoader(context);
		activity = (Activity) context;
		dataCallBack = callback;
	}

	/**
	 * Leaves activity and dataCallBack unset, and the image loader uses the application context.
	 */
	public EMMessageAdapter(ArrayList<EMMessageModel> dataList) {
		conversationList = dataList;
		imageLoader = new ImageLoader(Base.getAppContext());
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public EMMessageModel getItem(int position) {
		return conversationList.get(position);
	}

	/**
	 * Synchronized on the adapter. It only tells the attached list to re-read the shared data.
	 */
	public synchronized void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type and direction pick the constant; for example, an IMAGE with direction RECEIVE gives
		// 3.
		EMMessageModel message = conversationList.get(position);
		if (message.mType == EMMessageModel.Type.TXT) {
			return message.mDirect == EMMessageModel.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		}
		if (message.mType == EMMessageModel.Type.IMAGE) {
			return message.mDirect == EMMessageModel.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
		}
		return MESSAGE_INVALID_CODE;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	private View createViewByMessage(EMMessageModel message, int position) {
		// The position argument has no effect here. Any type other than IMAGE or TXT gets the
		// unread-divider layout.
		switch (message.mType) {
		case IMAGE:
			return message.mDirect == EMMessageModel.Direct.RECEIVE ? Misc.inflate(R.layout.row_received_picture) : Misc
					.inflate(R.layout.row_sent_picture);
		case TXT:
			return message.mDirect == EMMessageModel.Direct.RECEIVE ? Misc.inflate(R.layout.row_received_message) : Misc
					.inflate(R.layout.row_sent_message);
		default:
			return Misc.inflate(R.layout.im_message_unread_view_item);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessageModel message = getItem(position);
		EMMessageModel.ChatType chatType = message.mChatType;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(message, position);
			if (message.mType == EMMessageModel.Type.IMAGE) {
				// Exceptions from the casts or the layout-param change are swallowed, so any field
				// not yet assigned stays null.
				try {
					holder.iv = (RecyclingImageView) convertView.findViewById(R.id.iv_sendPicture);
					holder.head_iv = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.percentage);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
					// Forces a 200dp square so the image size matches the override in config.
					holder.iv.getLayoutParams().width = Misc.dip2px(200);
					holder.iv.getLayoutParams().height = Misc.dip2px(200);
				} catch (Exception e) {
				}
			} else if (message.mType == EMMessageModel.Type.TXT) {
				try {
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.head_iv = (RecyclingImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.iv_chatIcon = (RecyclingImageView) convertView.findViewById(R.id.iv_chaticon);
					holder.relative_chatbody = (RelativeLayout) convertView.findViewById(R.id.relative_chatbody);
				} catch (Exception e) {
				}
			}
			convertView.setTag(holder);
		} else {
			// A recycled view comes from the same view type, so its layout and cached holder fit
			// this message's type and direction.
			holder = (ViewHolder) convertView.getTag();
		}

		// UNREAD rows are divider items: they are returned with no binding at all.
		if (message.mDirect == EMMessageModel.Direct.UNREAD) {

			return convertView;
		}

		if (message.mDirect == EMMessageModel.Direct.SEND && chatType != EMMessageModel.ChatType.GroupChat) {
			// tv_ack is looked up on every bind, not cached at creation. It is hidden for
			// one-to-one sent messages that are not yet acknowledged.
			if ((holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack)) != null && !message.isAcked) {
				holder.tv_ack.setVisibility(View.INVISIBLE);
			}
		} else if ((message.mType == EMMessageModel.Type.TXT || message.mType == EMMessageModel.Type.LOCATION) && !message.isAcked && chatType != EMMessageModel.ChatType.GroupChat) {
			try {
				// Received text or location messages in one-to-one chats are marked acknowledged
				// locally as soon as they are displayed.
				message.isAcked = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (message.mType) {
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			break;
		case TXT:
			handleTextMessage(message, holder, position);
			break;
		// Types other than IMAGE and TXT return here, so they get no status, timestamp or avatar
		// binding.
		default:
			return convertView;
		}
		// For sent rows the status icon opens ChatAlertDialog with the position; the host tells
		// image and text apart by request code 7 or 5.
		if (message.mDirect == EMMessageModel.Direct.SEND) {
			View statusView = convertView.findViewById(R.id.msg_status);
			// 重发按钮
			statusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, ChatAlertDialog.class);
					intent.putExtra("position", position);
					if (message.mType == EMMessageModel.Type.IMAGE) {
						activity.startActivityForResult(intent, 7);
					} else if (message.mType == EMMessageModel.Type.TXT) {
						activity.startActivityForResult(intent, 5);
					}
				}
			});
		} else {
			//对方头像链接
			holder.head_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Profile extras are added only when the sender uid is non-empty and differs
					// from the logged-in user's; otherwise the profile screen opens without them.
					String uid = Settings.get("user_id");
					Intent intent = new Intent(activity, SelfZoneTabActivity.class);
					if (StringsUtils.isNotEmpty(message.userUid) && !StringsUtils.equals(message.userUid, uid)) {
						intent.putExtra("im_receiver_uid", message.userUid);
						intent.putExtra("user_nick", message.userNick);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Misc.startActivity(intent);
				}
			});
		}

		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		// 显示时间
		if (position == 0) {
			// The first row always shows its time. Later rows show it only when
			// DateUtils.isCloseEnough says the gap from the previous message is large enough.
			timestamp.setText(DateUtils.getTimestampString(new Date(message.msgTime)));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if (DateUtils.isCloseEnough(message.msgTime, conversationList.get(position - 1).msgTime)) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.msgTime)));
				timestamp.setVisibility(View.VISIBLE);
			}
		}
		// This local config shadows the field of the same name: avatars get a circular crop and an
		// avatar placeholder, while the field config is used for message pictures.
		GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
				.setPlaceHolderResId(R.drawable.im_user_avatar_icon)
				.setCropCircle(true).setErrorResId(R.drawable.im_user_avatar_icon).build();
		if ((message.mDirect == EMMessageModel.Direct.RECEIVE) && chatType != EMMessageModel.ChatType.GroupChat) {
			// In one-to-one chats, received messages from "kefu" get a bundled avatar. Every other
			// case loads a 50dp-square thumbnail URL built from userAvatar.
			if ("kefu".equals(message.chatFrom)) {
				holder.head_iv.setImageResource(R.drawable.user_default_avatar);
			} else {
				GlideUtils.loadStringRes(holder.head_iv, PICOSSUtils.getThumbUrl(message.userAvatar, Misc.dip2px(50), Misc.dip2px(50), 80, 1, 1), config, null);
			}
		} else {
			GlideUtils.loadStringRes(holder.head_iv, PICOSSUtils.getThumbUrl(message.userAvatar, Misc.dip2px(50), Misc.dip2px(50), 80, 1, 1), config, null);
		}
		return convertView;
	}

	private void handleImageMessage(final EMMessageModel message, final ViewHolder holder, final int position, View convertView) {
		// A recycled row may still have the upload timer from its previous message. Cancelling it
		// stops that old poll from writing into this row.
		if (holder.timer != null) {
			holder.timer.cancel();
			holder.timer = null;
		}
		holder.pb.setTag(position);
		// A long press opens the message menu as type 2 with the remote URL as content. It uses
		// request code 3, the same code as text messages, which use type 1.
		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(activity, ChatMsgMenuAct.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 2);
				intent.putExtra("toChatUid", message.userUid);
				intent.putExtra("canReport", message.permissions);
				intent.putExtra("contentMsg", message.messageBody.remoteUrl);
				activity.startActivityForResult(intent, 3);
				return true;
			}
		});
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(ApplicationManager.getContext(), ShowBigImageAct.class);
				pictures.clear();
				PictureItem pic = new PictureItem();
				// Uses the remote URL when present and falls back to the local path. The memo
				// carries the message id as a string.
				if (TextUtils.isEmpty(message.messageBody.remoteUrl)) {
					pic.originalPic = message.messageBody.localUrl;
				} else {
					pic.originalPic = message.messageBody.remoteUrl;
				}
				pic.memo = "" + message.messageBody.messageId;
				pictures.add(pic);
				intent.putExtra("image_url_array", pictures);
				intent.putExtra("showDownload", false);
				// The image's on-screen window position is passed to the viewer as locationX and
				// locationY.
				int[] location = new int[2];
				v.getLocationInWindow(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				Misc.startActivity(intent);
			}
		});

		// Received images never reach the send-status switch below. While the message is in
		// progress only a placeholder is shown. Otherwise the local thumbnail path is used when a
		// local file is recorded, and the remote thumbnail is used when only a remote URL exists.
		if (message.mDirect == EMMessageModel.Direct.RECEIVE) {
			if (message.status == EMMessageModel.ChatStatus.INPROGRESS) {
				holder.iv.setImageResource(R.drawable.me_head);
				showDownloadImageProgress(message, holder);
			} else {
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.iv.setImageResource(R.drawable.me_head);
				EMMessageBody imgBody = message.messageBody;
				if (imgBody.localUrl != null) {
					String filePath = imgBody.localUrl;
					String thumbnailPath = imgBody.thumbnailImagePath;
					showImageView(thumbnailPath, holder.iv, filePath, imgBody.thumbnailUrl, message);
				} else {
					if (StringsUtils.isNotEmpty(imgBody.remoteUrl)) {
						showDownloadImage(imgBody.thumbnailUrl, holder);
					}
				}
			}
			return;
		}
		EMMessageBody imgBody = message.messageBody;
		final String filePath = imgBody.localUrl;
		// A sent image shows its local file when it still exists on disk, and otherwise falls back
		// to the remote thumbnail.
		if (filePath != null && new File(filePath).exists()) {
			showImageView(filePath, holder.iv, imgBody.thumbnailUrl, null, message);
		} else {
			showDownloadImage(imgBody.thumbnailUrl, holder);
		}
		// A status that is not SUCCESS, FAIL or INPROGRESS means the upload has not started, so
		// binding starts it through sendPictureMessage.
		switch (message.status) {
		case SUCCESS:
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			// While the send is in progress, a timer polls message.status every 500 ms and updates
			// the row on the UI thread. It cancels itself once the status becomes SUCCESS or
			// FAIL or the activity finishes, and a new bind of the row cancels the previous timer.
			final Timer timer = new Timer();
			// The holder keeps a reference to this timer before it is scheduled, so both the
			// rebind cancel and the identity check in the UI runnable can find it.
			holder.timer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread and stops polling once the activity is closing,
					// before anything is posted to the UI.
					if (activity.isFinishing()) {
						timer.cancel();
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// If the row has been rebound since this tick was posted, this stale
							// timer's update is dropped.
							if (holder.timer != timer) {
								return;
							}
							holder.pb.setVisibility(View.VISIBLE);
							holder.tv.setVisibility(View.VISIBLE);
							// Shows the message's current progress; for example, 42 becomes "42%".
							// The polling keeps going until the status becomes SUCCESS or FAIL.
							holder.tv.setText(message.progress + "%");
							if (message.status == EMMessageModel.ChatStatus.SUCCESS) {
								holder.pb.setVisibility(View.GONE);
								holder.tv.setVisibility(View.GONE);
								timer.cancel();
							} else if (message.status == EMMessageModel.ChatStatus.FAIL) {
								holder.pb.setVisibility(View.GONE);
								holder.tv.setVisibility(View.GONE);
								holder.staus_iv.setVisibility(View.VISIBLE);
								Misc.alert("连接不到服务器，请稍后重试");
								timer.cancel();
							}
						}
					});
				}
			}, 0, 500);
			break;
		default:
			sendPictureMessage(message, holder);
		}
	}

	/**
	 * Sets the text, an optional attached picture, link and long-press actions, and the send
	 * status for sent text rows.
	 */
	private void handleTextMessage(final EMMessageModel message, final ViewHolder holder, final int position) {
		// 显示消息文本
		final EMMessageBody txtBody = message.messageBody;
		if (txtBody != null && StringsUtils.isNotEmpty(txtBody.messageContent)) {
			holder.tv.setVisibility(View.VISIBLE);
			// White-listed content is parsed as HTML with clickable links. TopicLogic may then
			// replace it with its own link spans. Any other content is rendered with smiley spans.
			if (txtBody.is_white_list) {
				CharSequence cSequence = Html.fromHtml(txtBody.messageContent);
				holder.tv.setText(cSequence);
				holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence, ApplicationManager.getContext());
				if (style != null) {
					holder.tv.setText(style);
					holder.tv.setFocusableInTouchMode(false);
				}
			} else {
				Spannable span = SmileUtils.getSmiledText(Base.getAppContext(), (txtBody.messageContent));
				// 设置内容
				holder.tv.setText(span, TextView.BufferType.SPANNABLE);
			}
		} else {
			holder.tv.setVisibility(View.GONE);
		}
		//显示图片
		if (null != txtBody && !TextUtils.isEmpty(txtBody.thumbnailUrl)) {
			holder.iv_chatIcon.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.iv_chatIcon.getLayoutParams();
			// Needs picContent whenever thumbnailUrl is set. Example at density 3 with a 825px
			// limit: a 200x100 picture gives 600px, which fits, so 600x300. A 400x200 picture
			// gives 1200px, which is too wide, so 825 by 825*0.5 = 412.
			int dip2px = Misc.dip2px(txtBody.picContent.width.intValue());
			float heiwid = (float) txtBody.picContent.height.intValue() / (txtBody.picContent.width.intValue() * 1.0F);
			if (dip2px < defaultWidth) {
				params.width = dip2px;
				params.height = Misc.dip2px(txtBody.picContent.height.intValue());
			} else {
				params.width = defaultWidth;
				params.height = (int) (defaultWidth * heiwid);
			}
			imageLoader.loadImage(txtBody.thumbnailUrl, holder.iv_chatIcon, BitmapEffects.TopicListImgEffect);
		} else {
			// Goes back to wrap content so a recycled row does not keep the previous picture's
			// size.
			holder.iv_chatIcon.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = holder.iv_chatIcon.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.iv_chatIcon.setLayoutParams(layoutParams);
		}
		holder.relative_chatbody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the bubble opens the web page only when the body has a remote URL.
				if (!TextUtils.isEmpty(txtBody.remoteUrl)) {
					Intent intent = new Intent(activity, PubWebActivity.class);
					intent.putExtra("tag_url", txtBody.remoteUrl);
					Misc.startActivity(intent);
				}
			}
		});

		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(activity, ChatMsgMenuAct.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				intent.putExtra("canReport", message.permissions);
				intent.putExtra("toChatUid", message.userUid);
				intent.putExtra("contentMsg", message.messageBody.messageContent);
				activity.startActivityForResult(intent, 3);
				return true;
			}
		});
		// Only sent messages show status, and an unknown status starts the send.
		if (message.mDirect == EMMessageModel.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.pb.setVisibility(View.VISIBLE);
				break;
			default:
				// 发送消息
				sendMsgInBackground(message, holder);
			}
		}
	}

	/**
	 * 发送图片消息
	 */
	private void sendPictureMessage(final EMMessageModel message, final ViewHolder holder) {
		// Resets the row to 0% and marks the message INPROGRESS before handing the views to
		// EMChatManager, so a later bind takes the polling branch instead of uploading again. Any
		// exception is printed.
		try {
			holder.staus_iv.setVisibility(View.GONE);
			holder.pb.setVisibility(View.VISIBLE);
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setText("0%");
			message.status = EMMessageModel.ChatStatus.INPROGRESS;
			EMChatManager.getInstance().sendPicMessage(message, holder.pb, holder.tv, holder.staus_iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 */
	public void sendMsgInBackground(final EMMessageModel message, final ViewHolder holder) {
		// Marking the message INPROGRESS before sending makes a rebind before the callback show
		// the spinner rather than send a second time.
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		message.status = EMMessageModel.ChatStatus.INPROGRESS;
		EMChatManager.getInstance().sendMessage(message, new EMChatManager.EMCallBack() {

			@Override
			public void onSuccess() {
				message.status = EMMessageModel.ChatStatus.SUCCESS;
				updateSendedView(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				message.status = EMMessageModel.ChatStatus.FAIL;
				// Code 2002 shows a fixed failure text, and codes 2001 and 2003 show the error
				// string from the callback. Every error still updates the row.
				if (code == 2002) {
					Misc.alert("发送失败");
				}
				if (code == 2003 || 2001 == code) {
					Misc.alert(error);
				}
				updateSendedView(message, holder);
			}

			// Progress is ignored for text messages.
			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void showDownloadImageProgress(final EMMessageModel message, final ViewHolder holder) {
	}

	/**
	 * Loads the first argument into the view with the shared picture config and always returns
	 * false.
	 */
	private boolean showImageView(String thumbernailPath, final RecyclingImageView iv, String localFullSizePath, String remoteDir, final EMMessageModel message) {
		GlideUtils.loadStringRes(iv, thumbernailPath, config, null);
		return false;
	}

	/**
	 * Loads the remote thumbnail into the image view of the row.
	 */
	private void showDownloadImage(String thumbnailUrl, final ViewHolder holder) {
		GlideUtils.loadStringRes(holder.iv, thumbnailUrl, config, null);
	}

	/**
	 * 更新ui上消息发送状态
	 * 
	 * @param message
	 * @param holder
	 */
	private void updateSendedView(final EMMessageModel message, final ViewHolder holder) {
		// Posts to the UI thread. Unless the conversationValue is "0", it asks the host to reload,
		// then sets the spinner and the retry icon from the final status.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dataCallBack != null && !"0".equals(message.conversationValue)) {
					dataCallBack.onReload(null, 0);
				}
				if (message.status == EMMessageModel.ChatStatus.SUCCESS) {
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
				} else if (message.status == EMMessageModel.ChatStatus.FAIL) {
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Per-row cache of views plus the upload timer for an image. Text rows fill pb, staus_iv,
	 * head_iv, tv, tv_userId, iv_chatIcon and relative_chatbody. Image rows fill iv, head_iv, tv,
	 * pb, staus_iv and tv_userId.
	 */
	public static class ViewHolder {
		/**
		 * Set only while a sent image is uploading, and cancelled or replaced on each image
		 * rebind.
		 */
		Timer timer;
		RecyclingImageView head_iv;
		RecyclingImageView iv;
		TextView tv;
		TextView tv_userId;
		ProgressBar pb;
		ImageView staus_iv;
		RecyclingImageView iv_chatIcon;
		ImageView playBtn;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView iv_read_status;
		ImageView iv_img;
		// 显示已读回执状态
		TextView tv_ack;
		TextView tv_file_download_state;
		RelativeLayout relative_chatbody;
		// 显示item名称
		TextView tv_file_name;
		// 显示文件大小
		TextView tv_file_size;
		ImageView file_pic;
	}

	/**
	 * 设置对方昵称
	 * 
	 * @param nick
	 */
	public void setToUserNick(String nick) {
		userName = nick;
	}
}
