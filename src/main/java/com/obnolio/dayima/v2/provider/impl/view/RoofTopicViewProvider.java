/*
 * Renders a pinned-topic list row from a TopicBean. The row has a pinned marker, a divider for
 * group topics, badges for flagged topics, a title and a subtitle chosen by category. getItemView
 * reuses or creates the holder and reapplies skin colours only when the forum style differs from
 * the one the holder last used. It sets the title colour for dark or light style on every bind,
 * then hands the bean to setGloableTopicLayout. loadAdData can fetch a banner ad through PeriodAPI
 * and fill the holder's ad views.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.txtview.MixtureTextView;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RoofTopicViewProvider implements IViewProvider{
	/**
	 * Views looked up once per inflated row and kept in the row's tag for reuse.
	 */
	private class TopicHolder{
		View line;
		View line2;
		LinearLayout topAd;
		
		/** 导读帖标签**/
		TextView iv_doc_topic;
		/** 精华贴标签**/
		TextView iv_ess_topic;
		/**活动贴标签**/
		TextView iv_ac_topic;

		TextView subTitle;
		RecyclingImageView topAdIv ;
		MixtureTextView topicTitle;
		ImageView topImg;
		View line3;
		/** Forum skin style last applied to this item */
		String currendtStyle = "";
	}

	/**
	 * 设置置顶标签
	 * */
	private void setGloableTopicLayout(TopicHolder topicHolder, TopicBean mtopic) {
		// A null holder leaves the row untouched.
		if (topicHolder != null) {
			synchronized (mtopic) {
				if (mtopic != null) {
					// Every flag sets both the shown and hidden state, so a recycled row never
					// keeps the previous topic's markers. The top image becomes INVISIBLE rather
					// than GONE, so its space is kept.
					if (mtopic.isTop) {
						topicHolder.line3.setVisibility(View.VISIBLE);
						topicHolder.topImg.setVisibility(View.VISIBLE);
					} else {
						topicHolder.topImg.setVisibility(View.INVISIBLE);
						topicHolder.line3.setVisibility(View.GONE);
					}
					if(mtopic.isGroup){
						topicHolder.line2.setVisibility(View.VISIBLE);
					}else{
						topicHolder.line2.setVisibility(View.GONE);
					}
					if(mtopic.ismedical){
						topicHolder.iv_doc_topic.setVisibility(View.VISIBLE);
					}else{
						topicHolder.iv_doc_topic.setVisibility(View.GONE);
					}
					if(mtopic.isessence){
						topicHolder.iv_ess_topic.setVisibility(View.VISIBLE);
					}else{
						topicHolder.iv_ess_topic.setVisibility(View.GONE);
					}
					if(mtopic.isevent){
						topicHolder.iv_ac_topic.setVisibility(View.VISIBLE);
					}else{
						topicHolder.iv_ac_topic.setVisibility(View.GONE);
					}
					topicHolder.topicTitle.setTextSize(Misc.dip2px(17));
					topicHolder.topicTitle.setText(mtopic.title);
					// Example: a category id of "6" shows the ask label. The value 0, passed as
					// the fallback, and 8 both clear the subtitle.
					int topicCategoryId = Misc.parseInt(mtopic.topicCategoryId,0);
					switch (topicCategoryId) {
						case 0:
						case 8:
							topicHolder.subTitle.setText("");
							break;
						case 6:
							topicHolder.subTitle.setText(R.string.topic_label_type_ask);
							break;
						case 7:
							topicHolder.subTitle.setText(R.string.topic_label_type_experience);
							break;
						case 11:
							topicHolder.subTitle.setText(R.string.topic_vote_type);
							break;
						// Any other category id clears the subtitle.
						default:
							topicHolder.subTitle.setText("");
							break;
					}
				} 
				
			}
		}
	}
	/**
	 * Colours the row background and all three divider lines, and sets the selector drawable on
	 * ll_root. getItemView calls this only when the forum style has changed for this holder.
	 */
	private void setSkin(View convertView, TopicHolder topicHolder) {
		SkinManager.setSkinColor(convertView, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_contents_txt");
		SkinManager.setSkinColor(topicHolder.line, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(topicHolder.line2, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinColor(topicHolder.line3, SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_divider_gray");
		SkinManager.setSkinDrawable(convertView.findViewById(R.id.ll_root), SkinManager.SKIN_TYPE.FORUM_SKIN,
				"forum_item_selector");
	}
	
	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView,LayoutInflater inflater, int position, Object data) {
		TopicHolder topicHolder = null;
		if (convertView == null ) {
			ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.group_topic_settop_item, null);
			topicHolder = new TopicHolder();
			topicHolder.topAd = (LinearLayout)vg.findViewById(R.id.top_ad);
			topicHolder.topAdIv = (RecyclingImageView)vg.findViewById(R.id.top_ad_iv);
			topicHolder.topImg = (ImageView)vg.findViewById(R.id.iv_top_topic);
			topicHolder.iv_doc_topic = (TextView)vg.findViewById(R.id.iv_doc_topic);
			topicHolder.iv_ess_topic = (TextView)vg.findViewById(R.id.iv_ess_topic);
			topicHolder.iv_ac_topic = (TextView)vg.findViewById(R.id.iv_ac_topic);
			topicHolder.subTitle = (TextView)vg.findViewById(R.id.iv_label_topic);
			topicHolder.line = vg.findViewById(R.id.item_line);
			topicHolder.line2 = vg.findViewById(R.id.item_line2);
			topicHolder.line3 = vg.findViewById(R.id.itemline);
			topicHolder.topicTitle = (MixtureTextView)vg.findViewById(R.id.group_topic_topic_title);
			vg.setTag(topicHolder);
			convertView = vg;
		} else {
			topicHolder = (TopicHolder)convertView.getTag();
		}
		// currendtStyle starts empty, so the first bind of each row always applies the skin. Later
		// binds skip it until getForumStyle returns a different value.
		if(!SkinManager.getForumStyle().equals(topicHolder.currendtStyle)){
			setSkin(convertView, topicHolder);
			topicHolder.currendtStyle = SkinManager.getForumStyle();
		}
		// Title colour sits outside the cached skin step and is set on every bind: one fixed
		// opaque colour for the dark style, another for every other style.
		if(SkinManager.getForumStyle().equals(SkinManager.SKIN_STYLE.DARK.getStyle())){
			topicHolder.topicTitle.setTextColor(0xfff5f5f5);
		}else{
			topicHolder.topicTitle.setTextColor(0xff333333);
		}
		
		// With null data the title, subtitle and markers keep their values from the row's previous
		// use.
		if(data != null){
			TopicBean topic = (TopicBean)data;
			setGloableTopicLayout(topicHolder, topic);
		}

		return convertView;
	}
	/**
	 * Created lazily from the first holder's context that needs it, then reused.
	 */
	private ImageLoader imageLoader;

	private void loadAdData(final TopicHolder topicHolder,boolean isLoad) {
		// With isLoad false both ad views are hidden. Otherwise an ad is requested for the
		// group_ad space without a group id.
		if(!isLoad)
		{
			topicHolder.topAd.setVisibility(View.GONE);
			topicHolder.topAdIv.setVisibility(View.GONE);
		}
		else
		{
			//添加加载广告的接口
			if (imageLoader == null) {
				imageLoader = new ImageLoader(topicHolder.topAd.getContext());
			}
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("adspace","group_ad"));
            pairs.add(new BasicNameValuePair("module",ForumUtil.getUserStatus()));
				PeriodAPI.getInstance().apiAsync("ad@ubabyAD","getAD", pairs, new BasicNetWork.JsonCallBack() {

	                @Override
	                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
	                	// Both views are shown before the reply is parsed. The org.json reply is
	                	// re-read as text with fastjson to get the "list" array.
	                	topicHolder.topAd.setVisibility(View.VISIBLE);
	                	topicHolder.topAdIv.setVisibility(View.VISIBLE);
	                    //在这里处理正确返回的结果
	                	JSONArray  atcList =	JSON.parseObject(json.toString()).getJSONArray("list");
	                    if(atcList.size()>=1){
	                        // obtain correct result here
	                    	com.alibaba.fastjson.JSONObject adJson = atcList.getJSONObject(0);
	                        String image = adJson.getString("picPath");
	                        String linkUrl = adJson.getString("linkUrl");
                    		int realWidth = Misc.getScreenWidth();        		
                    		// Same 592:88 thumbnail ratio as the width; for example, a 720-pixel
                    		// screen gives 720 * 88 / 592 = 107.
                    		image = PICOSSUtils.getThumbUrl(image, realWidth, realWidth * 88 / 592);
                    		imageLoader.loadImage(image, topicHolder.topAdIv, BitmapEffects.IndexAdvertIconEffect);
                    		// The click always opens the web page with the captured linkUrl under
                    		// "tag_url".
                    		topicHolder.topAd.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
					                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
							        intent.addCategory(Intent.CATEGORY_DEFAULT);  
							        intent.putExtra("tag_url", linkUrl);
							        Misc.startActivity(intent);
									
								}
							});
	                    }
	                }

	                @Override
	                public void onError(JSONObject json, ApiModel err) {
	                    //在这里处理错误逻辑,网络不通或者服务器返回了错误代码...
	                    topicHolder.topAd.setVisibility(View.GONE);
	                }
	            });
		}
	}
}
