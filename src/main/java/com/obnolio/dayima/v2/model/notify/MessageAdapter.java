/*
 * Builds notice list rows from a list of NoticeItem, filling the notice_item_info layout for the
 * item at each position. For each row it sets the arrow and icon, then picks a prefix, middle text
 * and optional suffix from string resources by message type. It colors those pieces with spans and
 * joins them around the item's title to form the title text, while content and time go to their
 * own views. Type 100 skips the pieces and shows the item's title as HTML built from its markup.
 * The generalType flag carries the type-100 decision from the switch to the later steps of the
 * same getView call.
 */
package com.obnolio.dayima.v2.model.notify;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.text.SpanUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<NoticeItem> itemsInfo;
	/**
	 * Set on every getView call and true only while rendering a type-100 item; later steps in that
	 * same call read it to skip coloring and composition.
	 */
	private boolean generalType = false;
	/**
	 * A null list becomes an empty list, so getCount returns 0 and getView is never asked for a
	 * row.
	 */
	public MessageAdapter(List<NoticeItem> itemsInfo){
		if(itemsInfo!=null){
			this.itemsInfo = itemsInfo;
		}else{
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
		// The position doubles as the id, so ids follow list order, not item identity.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The field outlives the call, so without this reset a type-100 row would make the next
		// row skip its coloring too.
		generalType = false;
		if (null == convertView) {
			convertView = MiscUtils.inflateView(R.layout.notice_item_info);
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.title_txt);
		NoticeItem noticeItem = itemsInfo.get(position);
		// The arrow is shown when requested; otherwise a supplied drawable becomes its background
		// without changing visibility, and with no drawable it is removed (GONE).
		if (noticeItem.getShowArrow()) {
			((ImageView) convertView.findViewById(R.id.right_arrow))
					.setVisibility(View.VISIBLE);
		} else {
			if (noticeItem.getArrowDrawable() != null) {
				((ImageView) convertView.findViewById(R.id.right_arrow))
						.setBackgroundDrawable(noticeItem.getArrowDrawable());
			} else {
				((ImageView) convertView.findViewById(R.id.right_arrow))
						.setVisibility(View.GONE);
			}
		}

		if (noticeItem.getShowIcon()) {
			((ImageView) convertView.findViewById(R.id.left_icon))
					.setVisibility(View.VISIBLE);
		} else {
			// Same rule as the arrow, except that with no drawable the icon is INVISIBLE and keeps
			// its layout space.
			if (noticeItem.getIconDrawable() != null) {
				((ImageView) convertView.findViewById(R.id.left_icon))
						.setBackgroundDrawable(noticeItem
								.getIconDrawable());
			} else {
				((ImageView) convertView.findViewById(R.id.left_icon))
						.setVisibility(View.INVISIBLE);
			}
		}
		
		SpannableString sTitle = new SpannableString(noticeItem.getTitle());
		
		String sContent = noticeItem.getContent();
		String s_my_title = "";
		String s_my_content = "";
		String sEndTitle = "";
		String sEndTitleColor = "";
		String sEndContent = "";
		title.setSingleLine(false);
		// Types not listed leave every piece empty, so the title is just the item's title in
		// black. For example, type 11 gives message_title_3, then the title, then
		// message_content_5, and marks message_title_8 as the content's leading part.
		switch (noticeItem.getMessageType()) {
		case 11:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_3);
			sEndContent = MiscUtils.getStringResource(R.string.message_title_8);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_5);
			break;
		case 12:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_4);
			sEndTitle = "";
			s_my_content = MiscUtils.getStringResource(R.string.message_content_7);
			break;
		case 13:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_7);
			sEndContent = MiscUtils.getStringResource(R.string.message_title_8);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_9);
			break;
		case 14:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_6);
			break;
		case 15:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_6);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_8);
			break;
		case 16:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			title.setSingleLine(false);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_11);
			break;
		case 17:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			title.setSingleLine(false);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_10);
			// the content moves into the title; the content area stays empty
			sEndTitleColor = sContent;
			sContent = "";
			break;
		case 18:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_13);
			break;
		case 19:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_6);
			title.setSingleLine(false);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_14);
			sEndTitle = MiscUtils.getStringResource(R.string.message_title_5);
			// the content moves into the title; the content area stays empty
			sEndTitleColor = sContent;
			sContent = "";
			break;
		case 20:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_12);
			break;
		case 21:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_15);
			break;
		case 22:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_16);
			break;
		case 23:
			s_my_title = MiscUtils.getStringResource(R.string.message_title_5);
			s_my_content = MiscUtils.getStringResource(R.string.message_content_17);
			break;
		// Only type 100 sets generalType; it picks no resource strings.
		case 100:
			title.setSingleLine(false);
			generalType = true;
			break;
		}
		SpannableString sMy_Title = new SpannableString(s_my_title);
		SpannableString sEndTitleColors = new SpannableString(sEndTitleColor);
		SpannableString sMy_Content = new SpannableString(s_my_content);
		SpannableString sEndTitles = new SpannableString(sEndTitle) ;

		// Colors: prefix, middle text and suffix use other_10, while the item title and moved
		// content use black. An exception ends this block early, but the text is still shown.
		if(!generalType)
		try {
			

			SpanUtil.addForeColorSpan(sMy_Title,
					Base.getAppContext().getResources()
							.getColor(R.color.other_10), 0,
					s_my_title.length());

			

			SpanUtil.addForeColorSpan(sTitle,
					Base.getAppContext().getResources()
							.getColor(R.color.black), 0, sTitle.length());
			SpanUtil.addForeColorSpan(sMy_Content,
					Base.getAppContext().getResources()
							.getColor(R.color.other_10), 0,
					s_my_content.length());

			
			if(!"".equals(sEndTitleColor)){
				SpanUtil.addForeColorSpan(sEndTitleColors,
						Base.getAppContext().getResources()
								.getColor(R.color.black), 0,
								sEndTitleColor.length());
			}
			
			if(!"".equals(sEndTitle)){
				SpanUtil.addForeColorSpan(sEndTitles,
						Base.getAppContext().getResources()
								.getColor(R.color.other_10), 0,
						sEndTitle.length());
			}
		}catch(Exception e){
			
		}

		// A single-line item hides both the reply and content areas, so only the title and time
		// remain.
		if (noticeItem.getSingleLine()) {
			((LinearLayout) convertView.findViewById(R.id.reply_ll))
					.setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.content_ll))
					.setVisibility(View.GONE);
		} else {
			((LinearLayout) convertView.findViewById(R.id.content_ll))
					.setVisibility(View.VISIBLE);
			// Null or empty content, including types 17 and 19 after their content moved into the
			// title, leaves the content text empty.
			if (sContent != null && !"".equals(sContent)) {

				// sEndContent is not added to the text; only its length is used. For types 11 and
				// 13 the first sEndContent.length() characters get other_10 and the rest black,
				// e.g. with a 4-character sEndContent and 10-character content, 0–4 and 4–10.
				// Other types have an empty sEndContent, so all content is black.
				SpannableString sContents = new SpannableString(sContent) ;
				try {
				if(!generalType){
					SpanUtil.addForeColorSpan(sContents,
							Base.getAppContext().getResources()
									.getColor(R.color.other_10), 0,
							sEndContent.length());
					
					SpanUtil.addForeColorSpan(sContents,
							Base.getAppContext().getResources()
									.getColor(R.color.black), sEndContent.length(),
							sContent.length());
				}
				} catch (Exception e) {
				}
				((LinearLayout) convertView.findViewById(R.id.reply_ll))
						.setVisibility(View.GONE);
				TextView content_txt = ((TextView) convertView
						.findViewById(R.id.content_txt));
				content_txt.setSingleLine(false);
				content_txt
						.setText(sContents);

			} else {
				((TextView) convertView.findViewById(R.id.content_txt)).setText("");
			}

		}
		// The title is assembled as prefix, item title, middle text, moved content, then suffix.
		// For example, type 19 gives message_title_6, title, message_content_14, the original
		// content, then message_title_5.
		if(!generalType) {
		SpannableStringBuilder builderTitle = new SpannableStringBuilder();  
		builderTitle.append(sMy_Title);
		builderTitle.append(sTitle);
		builderTitle.append(sMy_Content);
		if(sEndTitleColor != null && sEndTitleColor.length() > 0)
		{
			builderTitle.append(sEndTitleColors);
		}
		if(sEndTitle != null && sEndTitle.length() > 0)
		{
			builderTitle.append(sEndTitles);
		}
		
		((TextView) convertView.findViewById(R.id.title_txt)).setText(builderTitle);
		} else {
			((TextView) convertView.findViewById(R.id.title_txt)).setText(Html.fromHtml(MarkupUtils.toHtml(noticeItem.getTitle())));
		}

		// The time is colored other_10 over its whole length.
		SpannableString sTime = new SpannableString(noticeItem.getMessageTime());
		try {
		SpanUtil.addForeColorSpan(sTime, Base.getAppContext().getResources().getColor(R.color.other_10),
				0, sTime.length());
		} catch (Exception e) {
			
		}
		((TextView) convertView.findViewById(R.id.messageTime)).setText(sTime);
		return convertView;
	}
	
	
}
