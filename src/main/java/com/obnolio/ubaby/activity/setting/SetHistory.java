/*
 * Shows the version-history screen. HistoryBuilder assembles one styled text: the version title at
 * 22dip, then the plain release notes, then a newline. The finished text is set on the
 * MultiLineTextView.
 */
package com.obnolio.ubaby.activity.setting;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.components.MultiLineTextView;

/***
 * 版本历史界面
 */
public class SetHistory extends Main {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleBar(true, MiscUtils.getStringResource(R.string.activity_title_sethistory));

		initHistoryContent();
	}
	
	/**
	 * 初始化历史版本内容
	 */
	private void initHistoryContent(){
		// Parts are appended in order (title, body, trailing newline), so the title sits directly
		// above the body.
		HistoryBuilder builder = new HistoryBuilder();
		builder.appendTitle(getResources().getString(R.string.sethistory_1_0_1_title));
		SpannableStringBuilder content = new SpannableStringBuilder();
		content.append(getResources().getString(R.string.sethistory_1_0_1_tip));
		builder.appendText(content);
		builder.appendText("\n");
		MultiLineTextView textView = (MultiLineTextView) findViewById(R.id.historyContent);
		textView.setText(builder.getContent());
	}
	
	/**
	 * Accumulates every appended part in one SpannableStringBuilder. getContent returns that
	 * builder itself, so any later append would change text already handed out.
	 */
	class HistoryBuilder{
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		private void appendRaw(CharSequence str){
			builder.append(str);
		}
		
		public CharSequence getContent(){
			return builder;
		}
		/**
		 * 新的一个版本，插入的版本预发布说明 的标题
		 */
		public void appendTitle(CharSequence title){
			SpannableStringBuilder span = new SpannableStringBuilder(title);
			// The true flag makes 22 a dip size. The span covers the whole title, and
			// EXCLUSIVE_EXCLUSIVE keeps text appended after it from taking that size.
			span.setSpan(new AbsoluteSizeSpan(22, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			appendRaw(span);
		}
		
		/**
		 * 发布说明的内容
		 */
		public void appendText(CharSequence content){
			// Wraps the content in a new builder, so body text is added without any title styling.
			appendRaw(new SpannableStringBuilder(content));
		}
	}
}
