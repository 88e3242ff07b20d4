/*
 * Shows a banner ad row above pinned topics. getItemView reuses or creates a holder, dealHolder
 * requests an ad only for pinned topics, and loadAdData fetches one through PeriodAPI. The
 * callback turns the response into CooperateADBean objects with parseADFromJson. It loads the
 * first ad's image at screen width and sets a click that tries the ad's deeplink before opening a
 * web page. Each holder stores the identity of its latest request, so callbacks for a row that has
 * since been rebound or hidden do nothing. The ImageLoader and the dataItem field are shared by
 * every row this provider renders.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.ad.AdLinkLogic;
import com.obnolio.dayima.v2.ad.CooperateADBean;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoofTopicAdViewProvider implements IViewProvider {
	/**
	 * Holds the first ad of the most recent successful response. Each row's click listener keeps
	 * the ad that its own response showed.
	 */
	private CooperateADBean dataItem;
	/**
	 * adRequest is the token of the newest request started for this row, or null while the banner
	 * is hidden.
	 */
	private class TopicHolder{
		LinearLayout topAd;
		RecyclingImageView topAdIv ;
		Object adRequest;
	}
	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView,LayoutInflater inflater, int position, Object data) {
		TopicHolder holder = null;
		if(convertView ==null){
			ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.group_topic_settop_ad_item, null);
			holder = new TopicHolder();
			holder.topAd = (LinearLayout)vg.findViewById(R.id.top_ad);
			holder.topAdIv = (RecyclingImageView)vg.findViewById(R.id.top_ad_iv);
			vg.setTag(holder);
			convertView = vg;
		}
		
		// Read from the tag in both cases, so a freshly inflated row and a recycled one go through
		// the same path.
		holder = (TopicHolder)convertView.getTag();
		
		TopicBean topic = null;
		if(data != null){
			topic = (TopicBean)data;
		}
		dealHolder(holder,topic);
		
		return convertView;
	}
	private void dealHolder(TopicHolder holder,TopicBean topic) {

		// Only a non-null topic with isTop triggers a request, keyed by its groupId. Anything else
		// hides the banner.
		if(topic != null && topic.isTop){
			loadAdData(holder, topic.groupId, true);
		} else {
			loadAdData(holder, null, false);
		}
	}
	/**
	 * Created lazily from the first row's context, then reused for all later rows.
	 */
	private ImageLoader imageLoader;

	private void loadAdData(final TopicHolder topicHolder,String id,boolean isLoad) {
		if(!isLoad){
			// Clearing the token makes any request still in flight return early, so a late reply
			// cannot show the banner on a row that now hides it.
			topicHolder.adRequest = null;
			topicHolder.topAd.setVisibility(View.GONE);
			topicHolder.topAdIv.setVisibility(View.GONE);
		} else {
			// A fresh object serves only as a token compared by reference. Rebinding the row
			// replaces it and invalidates older callbacks.
			final Object request = new Object();
			topicHolder.adRequest = request;
			if (imageLoader == null) {
				imageLoader = new ImageLoader(topicHolder.topAd.getContext());
			}
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("adspace","group_ad"));
            pairs.add(new BasicNameValuePair("groups",id));
            pairs.add(new BasicNameValuePair("module",ForumUtil.getUserStatus()));
			PeriodAPI.getInstance().apiAsync("ad@ubabyAD","getAD", pairs, new BasicNetWork.JsonCallBack() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                	// Example: a row is bound for group A, then reused for group B before A
                	// answers. adRequest now holds B's token, so A's reply returns here without
                	// touching the views.
                	if (topicHolder.adRequest != request) {
                		return;
                	}
                	// Both views are shown before parsing. If "list" is absent or empty, the
                	// banner stays visible with whatever image and click listener it already had.
                	topicHolder.topAd.setVisibility(View.VISIBLE);
                	topicHolder.topAdIv.setVisibility(View.VISIBLE);
                    List<CooperateADBean> adBeans = parseADFromJson(json.optJSONArray("list"));
                    if(adBeans != null && !adBeans.isEmpty()){
                    	// Only the first ad is used. The listener captures this local bean rather
                    	// than the shared field.
                    	final CooperateADBean dataItem = adBeans.get(0);
                    	RoofTopicAdViewProvider.this.dataItem = dataItem;
                    	String picPath = dataItem.picPath;
                		int realWidth = Misc.getScreenWidth();        		
                		// Thumbnail height keeps a 592:88 ratio with integer division. For a
                		// 1080-pixel screen, 1080 * 88 / 592 = 160.
                		picPath = PICOSSUtils.getThumbUrl(picPath, realWidth, realWidth * 88 / 592);
                		imageLoader.loadImage(picPath, topicHolder.topAdIv, BitmapEffects.IndexAdvertIconEffect);
                		topicHolder.topAd.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// openUrl runs only when a deeplink exists, because ||
								// short-circuits. The web page opens when there is no deeplink or
								// when openUrl returns false.
								if (TextUtils.isEmpty(dataItem.deeplink) || !AdLinkLogic.openUrl(dataItem, v.getContext())){		
									Intent intent = new Intent();
	                                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
							        intent.addCategory(Intent.CATEGORY_DEFAULT);  
							        intent.putExtra("tag_url", dataItem.linkUrl);
							        Misc.startActivity(intent);
								}	
							}
						});
                    }
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {
                    // On error only topAd is hidden. topAdIv keeps its current visibility.
                    if (topicHolder.adRequest != request) {
                        return;
                    }
                    //在这里处理错误逻辑,网络不通或者服务器返回了错误代码...
                    topicHolder.topAd.setVisibility(View.GONE);
                }
            });
		}
	}
	
	/**
	 * Returns null for a null array; otherwise one bean per element, in array order. A missing id,
	 * title or linkUrl, or an element that is not an object, throws JSONException and stops the
	 * whole parse.
	 */
	public List<CooperateADBean> parseADFromJson(JSONArray listArray) throws JSONException{
    	List<CooperateADBean>  dataList = null;
		if(listArray != null){

		int arrayLen = listArray.length();
		dataList = new ArrayList<CooperateADBean>();
		CooperateADBean bean = null;
		long curT = System.currentTimeMillis();
		for(int i=0;i<arrayLen;i++){
			JSONObject item = listArray.getJSONObject(i);
			bean = new CooperateADBean();
			bean.id = item.getString("id");
            if (item.has("picPath")) {
                bean.picPath = item.getString("picPath");
            }
            bean.id = item.getString("id");
			bean.content = item.getString("title");
			bean.linkUrl = item.getString("linkUrl");
			// link and linkUrl start equal. Only linkUrl may later be replaced by clkurl, which is
			// the URL the click fallback opens.
			bean.link = item.getString("linkUrl");
			bean.isManyTimes = item.optString("isManyTimes");
			// A missing or empty isManyTimes becomes "1", because optInt returns the default 1
			// when no number can be read.
			if (TextUtils.isEmpty(bean.isManyTimes)) {
				bean.isManyTimes = String.valueOf(item.optInt("isManyTimes", 1));
			}
			bean.adType = item.optString("saleType");
			bean.thirdAdId = item.optString("thirdAdId");
    		// Each tracker entry is turned into text with String.valueOf, so non-string entries
    		// keep their JSON text form.
    		if(item.has("click_trackers")){
    			JSONArray typeArr = item.getJSONArray("click_trackers");
        		int typeLen = typeArr.length();
        		bean.click_trackers = new ArrayList<String>();
        		for(int j=0;j<typeLen;j++){
        			bean.click_trackers.add(String.valueOf(typeArr.get(j)));
        		}
    		}
    		if(item.has("imp_trackers")){
    			JSONArray typeArr = item.getJSONArray("imp_trackers");
        		int typeLen = typeArr.length();
        		bean.imp_trackers = new ArrayList<String>();
        		for(int j=0;j<typeLen;j++){
        			bean.imp_trackers.add(String.valueOf(typeArr.get(j)));
        		}
    		}
    		
    		if(item.has("monitorLink")){
    			bean.monitorLink = item.getString("monitorLink");
    		}
    		
    		JSONObject deeplinkObj = item.optJSONObject("deeplinkObj");
    		// Deeplink fields are filled only when deeplinkObj exists and has deeplinkurl. A
    		// missing adtype gives dpAdType 0.
    		if(deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
    			bean.deeplink = deeplinkObj.optString("deeplinkurl");
    			bean.dpAdType = deeplinkObj.optInt("adtype");
    			bean.packageName = deeplinkObj.optString("packagename");
    			if(deeplinkObj.has("dptrackers")){
        			JSONArray typeArr = deeplinkObj.optJSONArray("dptrackers");
            		int typeLen = typeArr.length();
            		bean.dp_trackers = new ArrayList<String>();
            		for(int h=0;h<typeLen;h++){
            			bean.dp_trackers.add(String.valueOf(typeArr.opt(h)));
            		}
        		}
    			// A non-empty clkurl replaces linkUrl.
    			if(!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))){
    				bean.linkUrl = deeplinkObj.optString("clkurl");
    			}
    		}
            dataList.add(bean);
		}
		}
    return dataList;
    }
}
