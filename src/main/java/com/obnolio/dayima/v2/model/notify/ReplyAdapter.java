/*
 * Builds reply list rows from a list of NoticeItem, filling the reply_item_info layout for each
 * position; a null list becomes an empty one. Each row shows or hides the icon, colors fixed
 * leading parts of the title and reply content, and sets the title, reply content, content and
 * plain time text.
 */
package com.obnolio.dayima.v2.model.notify;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.text.SpanUtil;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	private List<NoticeItem> itemsInfo;

	public ReplyAdapter(List<NoticeItem> itemsInfo) {
		if (itemsInfo != null) {
			this.itemsInfo = itemsInfo;
		} else {
			this.itemsInfo = new ArrayList<NoticeItem>();
		}
	}

	@Override
	public int getCount() {
		return itemsInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsInfo.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = MiscUtils.inflateView(R.layout.reply_item_info);
		}
		NoticeItem noticeItem = itemsInfo.get(position);
		View left_icon = convertView.findViewById(R.id.left_icon);
		if (noticeItem.getShowIcon()) {
			left_icon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's layout space.
			left_icon.setVisibility(View.INVISIBLE);
		}
		
		SpannableString sTitle = new SpannableString(noticeItem.getTitle());
		SpannableString sReplyContent = new SpannableString(noticeItem.getReplyContent());
		SpannableString sContent = new SpannableString(noticeItem.getContent());
		
		TextView Title = (TextView) convertView.findViewById(R.id.title_txt);
		TextView ReplyContenst = ((TextView) convertView.findViewById(R.id.replyContent));
		TextView Content = ((TextView) convertView.findViewById(R.id.content_txt));
		
		
		// Offsets are fixed: the title's first 2 characters get other_10 and the rest black, and
		// the reply content's first 5 get other_10 and the rest black. An 8-character title gets
		// spans 0–2 and 2–8. An exception ends this block early; the text is still set below.
		try {
			SpanUtil.addForeColorSpan(sTitle,
					Base.getAppContext().getResources()
							.getColor(R.color.other_10), 0, 2);
			SpanUtil.addForeColorSpan(sTitle,
					Base.getAppContext().getResources()
							.getColor(R.color.black), 2, sTitle.length());
			
			SpanUtil.addForeColorSpan(sReplyContent,
					Base.getAppContext().getResources()
							.getColor(R.color.other_10), 0, 5);
			SpanUtil.addForeColorSpan(sReplyContent,
					Base.getAppContext().getResources()
							.getColor(R.color.black), 5, sReplyContent.length());
		} catch (Exception e) {

		}
		ReplyContenst.setText(sReplyContent);
		Content.setText(sContent);
		Title.setText(sTitle);

		((TextView) convertView.findViewById(R.id.messageTime))
				.setText(noticeItem.getMessageTime());

		return convertView;
	}
	
}
