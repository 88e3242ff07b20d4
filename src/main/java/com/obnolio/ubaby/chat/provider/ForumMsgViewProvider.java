/*
 * Binds a MsgConversationItem's notice data to a reply-notice row: avatar, relative time, a flag
 * icon, title, reply text and content. Row views are inflated once and cached in a Holder tag.
 * Times are formatted against one reference timestamp taken when the provider is built, so every
 * row from one provider shares the same "now". Tapping the avatar opens SelfZoneTabActivity for
 * the notice's user unless that user's uid matches the one stored in Settings.
 */
package com.obnolio.ubaby.chat.provider;

import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.util.text.SpanUtil;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.utils.DateUtils;

import java.util.Date;

public class ForumMsgViewProvider implements IViewProvider{
    /**
     * Reference time in seconds, set once in the constructor. It does not advance while the
     * provider lives, so a long-lived provider formats every row against the moment it was built.
     */
    private long timestamp;

	public ForumMsgViewProvider() {

		this.timestamp = getCurrentTime();
	}
	
	@Override
	public int getStateType() {
		// Returns type code 0, while the other providers here return 2 or 4.
		return 0;
	}

	@Override
	public View getItemView(View rootView, LayoutInflater mInflater, int position, Object data) {
        if(rootView == null){
        	rootView = mInflater.inflate(R.layout.reply_item_info, null);
        	Holder mViewHolder = new Holder();
        	mViewHolder.iconView = rootView.findViewById(R.id.left_icon);
        	mViewHolder.dateTxt = (TextView)rootView.findViewById(R.id.messageTime);
        	mViewHolder.msgContentTxt = (TextView)rootView.findViewById(R.id.content_txt);
        	mViewHolder.replyContent=(TextView)rootView.findViewById(R.id.replyContent);
        	mViewHolder.titleTxt = (TextView)rootView.findViewById(R.id.title_txt);
        	mViewHolder.noticeTime=(TextView)rootView.findViewById(R.id.noticeTime);
        	mViewHolder.headIcon=(RecyclingImageView)rootView.findViewById(R.id.head_icon);
        	rootView.setTag(mViewHolder);
        }
        Holder hodView = (Holder) rootView.getTag();
        if (data != null) {
			MsgConversationItem item = (MsgConversationItem) data;
			final NoticeItem noticeItem=item.mNoticeData;
			// When the item has no notice data, the row is returned without being updated.
			if(noticeItem!=null){
				// A new listener replaces any listener left on a reused row. It captures this
				// row's notice item, which is why noticeItem is final.
				hodView.headIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(noticeItem.userInfo!=null){
							// A uid equal to the value Settings holds under user_id does nothing.
							// Any other uid opens the profile with that uid and the nickname as
							// extras.
							if(!noticeItem.userInfo.userUid.equals(Settings.get("user_id"))){
								Intent intent=new Intent(Base.getInstance(),SelfZoneTabActivity.class);
								intent.putExtra("im_receiver_uid", noticeItem.userInfo.userUid);
								intent.putExtra("user_nick", noticeItem.userInfo.userNick);
								Misc.startActivity(intent);
							}
						}
					}
				});
				// Thumbnail at Misc.dip2px(50) in each dimension, loaded circle-cropped with the
				// default avatar as both placeholder and error image.
				final String iconUrl= PICOSSUtils.getThumbUrl(noticeItem.userHeadIcon, Misc.dip2px(50),Misc.dip2px(50),90,1,1);
				GlideLoadConfig	config= GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setPlaceHolderResId(R.drawable.im_user_avatar_icon).setErrorResId(R.drawable.im_user_avatar_icon).build();
				GlideUtils.loadStringRes(ApplicationManager.getContext(), hodView.headIcon, iconUrl, config,null);
				// Formats the notice datetime relative to the provider's fixed timestamp, not the
				// current clock.
				hodView.noticeTime.setText(DateUtils.timeFormatConversion(noticeItem.getDatetime(),this.timestamp));
				if(noticeItem.getShowIcon()){
					hodView.iconView.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the icon's space, so the rest of the row
					// does not shift between rows with and without it.
					hodView.iconView.setVisibility(View.INVISIBLE);
				}
				SpannableString titleContent =new SpannableString(StringsUtils.delete(noticeItem.getTitle(), Misc.getStrValue(R.string.message_title_9)));
				SpannableString replyContent =new SpannableString(noticeItem.getReplyContent());
				SpannableString mycontent =new SpannableString(noticeItem.getContent());
				// Colors the first 2 chars of the title and the first 5 of the reply with
				// other_10, and the rest black. For a reply "ab: hello", "ab: h" gets other_10 and
				// "ello" gets black. Any exception from these calls is caught and ignored, so the
				// texts below are still set.
				try {
					SpanUtil.addForeColorSpan(titleContent, Base.getInstance().getResources().getColor(R.color.other_10), 0, 2);
					SpanUtil.addForeColorSpan(titleContent, Base.getInstance().getResources().getColor(R.color.black), 2, titleContent.length());
					SpanUtil.addForeColorSpan(replyContent, Base.getInstance().getResources().getColor(R.color.other_10), 0, 5);
					SpanUtil.addForeColorSpan(replyContent, Base.getInstance().getResources().getColor(R.color.black), 5, replyContent.length());
				} catch (Exception e) {}
				hodView.replyContent.setText(replyContent);
				hodView.msgContentTxt.setText(mycontent);
				hodView.titleTxt.setText(StringsUtils.delete(noticeItem.getTitle(), Misc.getStrValue(R.string.message_title_9)));
			}
        }
		return rootView;
	}
	
	/**
	 * Child views of one row, stored as the row's tag.
	 */
	class Holder {
		View iconView;
    	TextView dateTxt;
    	TextView msgContentTxt;
    	TextView titleTxt;
    	TextView noticeTime;
		RecyclingImageView headIcon;
		TextView replyContent;
    }
	/**
	 * Current time in whole seconds: the millisecond value is divided by 1000 and truncated, so
	 * 5,999 ms gives 5.
	 */
	private long getCurrentTime() {
		Date curDate = new Date(System.currentTimeMillis());
		return curDate.getTime() / 1000;
	}
}
