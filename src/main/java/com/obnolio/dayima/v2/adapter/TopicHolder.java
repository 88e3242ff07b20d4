/*
 * Holds view references for one topic list row, with package access so adapters in this package
 * can fill them. SubjectAdapter declares its own nested TopicHolder, which hides this class inside
 * that file.
 */
package com.obnolio.dayima.v2.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;

class TopicHolder {

	String currendtStyle = "";

	View bottomRoot;

	// 头像
	RecyclingImageView head_icon;

	// 帖子标题
	TextView title;

	// 帖子正文
	TextView content;

	// sender
	TextView sender;

	TextView auth_info;

	TextView group_title;

	View line;
	
	View line2;
	
	View line3;

	// 回复数
	TextView replies;

	// 点击数
	TextView firstbrowse;

	// post时间
	TextView posttime;

	// 分隔小图标
	TextView divid_square;

	// 图片
	AddImgGridView imgGrid;

	TextView iv_ac_topic;

	TextView iv_doc_topic;
	// 精华置顶
	TextView iv_ess_topic;

	// 推荐置顶
	TextView iv_promote_topic;

	RelativeLayout topic_icon_root;

	RelativeLayout re_topic_info_list;

	TextView subTitle;

}
