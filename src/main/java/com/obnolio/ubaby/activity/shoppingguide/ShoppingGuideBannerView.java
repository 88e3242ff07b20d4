/*
 * Shows a paging strip of advert banners fetched from the "topic@banner" endpoint, and hides
 * itself when nothing can be shown. The constructor inflates the layout, reads the display
 * position and starts the first load. resumeBanner (at most once per five minutes), reloadBanner
 * and loadBannersIfNeeded start further loads. Each load builds request parameters from the stored
 * info mode and display position, parses the JSON reply into banners and posts showBanners to the
 * UI thread, which sizes the ScrollLayout and reports exposures. A tap opens a topic, a deeplink
 * or a web page and reports the click to several trackers; the static bannerLoaded flag is shared
 * by every instance.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.view.forum.ScrollLayout;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingGuideBannerView extends RelativeLayout{

	
	/**
	 * Static, so one value is shared by all instances. Each load sets it false at start, on error
	 * or when showBanners throws, and sets it true just before showBanners runs;
	 * loadBannersIfNeeded reads it.
	 */
	public static volatile boolean bannerLoaded = false;
	
	private LinearLayout rootLayout;
	private ScrollLayout scrollLayout;
	private ImageLoader imageLoader;
	private ToggleListener viewListener;
	private Context context;
	/**
	 * Millis at which the last load started, written on the loader thread and compared in
	 * resumeBanner against the five-minute interval.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Read from index 0 of the ShoppingGuid styleable. The values 1, 11, 12 and 13 each pick a
	 * "position" request parameter, and 11 also sends a Sensors click event; any other value sends
	 * no position.
	 */
	private int displayPosition = 1;//默认头条下面的位置
	
	private String userNick;
	protected boolean loggedIn;
	
	/**
	 * Set on the loader thread from the stored info mode (1, 2 or 3) and sent as "module";
	 * modelDate is the matching stage value sent as "modelDate".
	 */
	private int moduleType;
	private String modelDate;
	/**
	 * Replaced only on a non-empty reply; empty or failed replies keep it, so banners already
	 * shown stay visible.
	 */
	private Advert[] banners;
	/**
	 * Taken from CalendarLogic20 on each "huaiyun" load; the first value of the last range is the
	 * start from which weeks are counted.
	 */
	private ArrayList<Pair<Long,Long>> dateRanges;
	private Pair<Long,Long> lastDateRange;
	
	public ShoppingGuideBannerView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		
        userNick = PrefsHelper.getString("user_nick");
        loggedIn = TextUtils.isEmpty(userNick) ? false : true;
		// Returning here in the layout editor skips inflation and the network thread that
		// initViews would start; the nick was already read above.
		if(isInEditMode()){
			return;
		}
		
		LayoutInflater.from(context).inflate(R.layout.shopping_guide_home_banner_view, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShoppingGuid);
		// Defaults to 1 when the attribute is absent; the TypedArray is recycled only after
		// initViews has run.
		displayPosition= a.getInteger(0, 1);
		initViews();
		a.recycle();
	}
	
	public ShoppingGuideBannerView(Context context){
		this(context,null);
	}
	
	private void initViews(){
		imageLoader = new ImageLoader(context);
		imageLoader.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
		rootLayout = (LinearLayout)findViewById(R.id.rl_root);
		
		initScrollLayout();
		
		// The thread's constructor calls start(), so creating it is enough to begin a load and no
		// reference is kept.
		new BannerLoadThread();
	}
	
	public void setViewChangedListener(ToggleListener listener){
		viewListener = listener;
	}
	
	/**
	 * 创建 轮转 图片 控件
	 */
	private void initScrollLayout(){
		scrollLayout = new ScrollLayout(getContext());
        scrollLayout.setTag("0.47083333333333");
        rootLayout.addView(scrollLayout);
        
		scrollLayout.setOnSingleTouchListener(new ScrollLayout.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				//发送点击统计 并且跳转到banner 绑定的url地址
				int currentPage = scrollLayout.getMiddleVisibilityPosition();
				Advert advert = (Advert)scrollLayout.getAdapter().getItem(currentPage);
				
				// The click-count request runs on its own thread, in parallel with the navigation
				// below.
				new ClickTrackThread(advert);
				String topicId = advert.getTopic_id();
				// An empty or "0" topic id means the advert is not a topic. The deeplink is tried
				// first, and the web page for linkurl opens only when there is no deeplink or
				// handleAdClick returns false.
				if(TextUtils.isEmpty(topicId) || "0".equals(topicId)){
					boolean isTriggerSuccess = false;
					if(!TextUtils.isEmpty(advert.deeplink)){
						isTriggerSuccess = AdLauncher.handleAdClick(advert, scrollLayout.getContext());
					}
					
					if(!isTriggerSuccess && !TextUtils.isEmpty(advert.getLinkurl())){
						WebIntent intent = new WebIntent(getContext());
						intent.setBannerId(advert.getId());
						intent.setTagUrl(advert.getLinkurl());
						intent.setFromType("forum_banner");
						MiscUtils.startNewTask(intent);
					}
				}else{
					Intent intent = new Intent(getContext(),TopicDetailActivity.class);
					// 表示是圈子跳转过去的专题
					intent.putExtra("is_from_group", true);
					intent.putExtra("topic_id", topicId);
					getContext().startActivity(intent);
				}

                if(displayPosition==11){ // 体验界面-轮播图 每一帧的点击
                    //神策 试用页面-轮播图每一帧的点击 统计
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("element_name", "试用页面-轮播图每一帧的点击");
                    SensorsTracker.getInstance().track2(map,"ClickButton");
                }
				
				if(advert.click_trackers!=null&&advert.click_trackers.size()>0){
					
					for (String url : advert.click_trackers) {
						ForumApi.getInstance().prefetchUrl(url);
					}
				}
				
				// sourceType 1 reports through submitAction and 2 through reportAdDetail with the
				// third-party id and sale type, both with action "CK"; any other value reports
				// neither.
				if(1 == advert.sourceType){
					ForumApi.getInstance().submitAction(advert.getId(), "CK","shoppingBanner");
				}else if(2 == advert.sourceType){
					ForumApi.getInstance().reportAdDetail(advert.getId(), "CK",advert.thirdAdId,advert.saleType);
				}
				
				// The advert id is parsed as a long, giving -1 when it is not numeric, and is
				// tagged with the top activity's simple class name.
				PageTracker.getInstance().track(MiscUtils.parseLongOr(advert.getId(),-1l), new String[]{Base.getTopActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Tools_ShoppingGuide_Slideshow.toKey()});
			}
		});
	}

    /**
     * Needs the view's context to be an Activity, since it is cast to reach the window manager;
     * otherwise the cast throws ClassCastException.
     */
    protected int getScreenWidth(){
    	DisplayMetrics dm = new DisplayMetrics();   
    	((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
    	return dm.widthPixels;
    }
    
    /**
     * banner数据加载完成后显示
     * @param list
     */
    private final void showBanners(final Advert[] list){
		
    	final ScrollLayout layout = scrollLayout;
		layout.setVisibility(VISIBLE);
		rootLayout.setVisibility(VISIBLE);
		if(viewListener != null){
			viewListener.onToggle(true);
		}
        
        
		
		// Height is half the screen width, matching the width/2 image height requested while
		// parsing: a 1080 px screen gives 1080*16/32 = 540 px.
		layout.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),getScreenWidth()*16/32));
		
		layout.invalidate();
		layout.setBanners(list);
		layout.requestLayout();
        
		/*****************************************曝光统计*******************************************/
		layout.setPageChangeListener(new ScrollLayout.OnPageChangeListener() {
			@Override
			public void onPageChanged(int currentPageIndex) {
				
				if(layout.getAdapter() != null && layout.getAdapter().getCount() > currentPageIndex){
					Object obj = layout.getAdapter().getItem(currentPageIndex);
					if(!(obj instanceof Advert)){
						return;
					}
					Advert advert = (Advert)obj;
					PageTracker.getInstance().track(MiscUtils.parseLongOr(advert.getId(), -1l), new String[]{Base.getTopActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Discovery_BUY_SHOWBANNER.toKey()});
					
					if(1 == advert.sourceType){
						ForumApi.getInstance().submitAction(advert.getId(), "AE","shoppingBanner");
					}else if(2 == advert.sourceType){
						ForumApi.getInstance().reportAdDetail(advert.getId(), "AE",advert.thirdAdId,advert.saleType);
					}
					
					if(!TextUtils.isEmpty(advert.monitorLink)){
						ForumApi.getInstance().prefetchUrl(advert.monitorLink);
					}
					
					if(advert.imp_trackers != null && advert.imp_trackers.size() > 0){
						for (String url : advert.imp_trackers) {
							ForumApi.getInstance().prefetchUrl(url);
						}
					}
				}
			}
		});
		
		//展示第一张的时候也需要统计
		if(list != null &&list.length > 0 && layout.getAdapter() != null && layout.getAdapter().getCount() > 0){
			Object obj = layout.getAdapter().getItem(0);
			if(obj instanceof Advert){
				Advert advert = (Advert)obj;
				PageTracker.getInstance().track(MiscUtils.parseLongOr(advert.getId(), -1l), new String[]{Base.getTopActivity().getClass().getSimpleName(),PageTracker.TrackEvent.Discovery_BUY_SHOWBANNER.toKey()});
				//新广告 用上报
				if(1 == advert.sourceType){
					ForumApi.getInstance().submitAction(advert.getId(), "AE","shoppingBanner");
				}else if(2 == advert.sourceType){
					ForumApi.getInstance().reportAdDetail(advert.getId(), "AE",advert.thirdAdId,advert.saleType);
				}
				if(!TextUtils.isEmpty(advert.monitorLink)){
					ForumApi.getInstance().prefetchUrl(advert.monitorLink);
				}
				if(advert.imp_trackers != null && advert.imp_trackers.size() > 0){
					for (String url : advert.imp_trackers) {
						ForumApi.getInstance().prefetchUrl(url);
					}
				}
			}
		}
    }
    
    /**
     * 隐藏 轮转图片
     */
    private void hideBanners(){
    	
		// Both the strip and its container are hidden, and the listener is told false so the host
		// can react.
		scrollLayout.setVisibility(GONE);
		rootLayout.setVisibility(GONE);
		if(viewListener != null){
			viewListener.onToggle(false);
		}
    }
	
	/**
	 * 当活动从后台返回时，播放缩略图轮转
	 */
	public void resumeBanner(){
		// Posted, so the nick and the throttle check run later on the UI thread; autoplay below
		// starts at once either way.
		post(new Runnable() {
			@Override
			public void run() {
				String userNickText = PrefsHelper.getString("user_nick");
				// Either branch recomputes loggedIn from the current nick; a changed nick is also
				// stored.
				if(!userNick.equals(userNickText)){//切换用户
					userNick = userNickText;
					loggedIn = TextUtils.isEmpty(userNick) ? false : true;
				}else{
					loggedIn = TextUtils.isEmpty(userNick) ? false : true;
				}
				//距离上次更新已5分钟  再次更新
				if(System.currentTimeMillis() - getBannerUpdateInterval() > lastUpdateTime){
				    new BannerLoadThread();
				}
			}
		});
		
		if(scrollLayout != null){
			scrollLayout.startAutoPlay();
		}
	}
	
	public void pauseBanner(){
		if(scrollLayout != null){
			scrollLayout.stopAutoPlay();
		}
	}

	/**
	 * 下拉刷新时重新拉取banner
	 */
	public void reloadBanner(){
		new BannerLoadThread();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Autoplay follows window visibility: it starts on VISIBLE and stops on any other value.
		if(visibility == VISIBLE){
			if(scrollLayout != null){
				scrollLayout.startAutoPlay();
			}
		}else if(scrollLayout != null){
			scrollLayout.stopAutoPlay();
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	/**
	 * 防止频繁更新banner信息
	 */
	private long getBannerUpdateInterval(){
		// 1000*60*5 = 300,000 ms, five minutes.
		return 1000*60*5;
	}

	/**
	 * banner尚未加载成功时重新拉取banner
	 */
	public void loadBannersIfNeeded(){
		// Because the flag is static, a successful load by another instance also skips this one.
		if(!bannerLoaded){
			new BannerLoadThread();
		}
	}
	
    /**
     * Each construction starts a new thread. Nothing stops overlapping loads, and each writes the
     * shared fields lastUpdateTime, moduleType, modelDate, dateRanges and banners.
     */
    private final class BannerLoadThread extends Thread{
		
		private BannerLoadThread(){
			start();
		}
		
		@Override
		public void run() {
			//加载网络
			bannerLoaded = false;
			// Stamped when the request starts, not when it succeeds, so a failed load still
			// postpones the next resume-driven reload.
			lastUpdateTime = System.currentTimeMillis();
			final int width = getScreenWidth();
			ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			
			String infoMode = PrefsHelper.getString("ubaby_info_mode");
			Date today = new Date();
			// Today as a yyyyMMdd digit string parsed to a long; this form is passed to
			// CalendarLogic20.daysBetween and calculateAgeInMonths.
			long todayLong = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(today));
			// A mode that matches no case leaves moduleType and modelDate as the previous load set
			// them, or 0 and null on the first load.
			switch (infoMode) {
			case "beiyun":
				moduleType = 1;
				modelDate = "0";
				break;
			case "huaiyun":
				moduleType = 2;
				dateRanges = CalendarLogic20.getDateRanges();
				if(dateRanges!=null&&dateRanges.size()>0){
					int lastIndex = dateRanges.size()-1;
					lastDateRange = dateRanges.get(lastIndex);
					// Integer division gives whole weeks since the range start: 45 days gives 45/7
					// = 6 weeks.
					int days = (int)CalendarLogic20.daysBetween(lastDateRange.first, todayLong);
					int weeks = days / 7;
					modelDate = String.valueOf(weeks);
				}else{
					modelDate = "0";
				}
				break;
			case "chanhou":
				moduleType = 3;
				long birthday = FeedRecordLogic.defaultBabyFilter().getBirthday();
				// The age is counted with isSelectBabyEdit true, so any partial month rounds up;
				// see calculateAgeInMonths.
				int age = calculateAgeInMonths(todayLong, birthday, true);
				modelDate = String.valueOf(age);
				break;
			}
			list.add(new BasicNameValuePair("module", String.valueOf(moduleType)));
			list.add(new BasicNameValuePair("modelDate", modelDate));
			// 区分广告位 增加传参
            if(displayPosition == 1){ // 头条下面的banner
                list.add(new BasicNameValuePair("position","subject"));
            } else if(displayPosition == 11){ // 体验页面
                list.add(new BasicNameValuePair("position","experience_index"));
            } else if (displayPosition == 12) { // 视频列表页面
                list.add(new BasicNameValuePair("position","video_index"));
            } else if (displayPosition == 13) { // 有赞发现页面
                list.add(new BasicNameValuePair("position","youzan_index"));
            }			
			ApiClient.getInstance().requestAsync("topic@banner" ,"getEffectBannerAndAd" ,list ,new NetConfig.JsonCallback() {
				@Override
				public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
					JSONArray ja = data.getJSONArray("data");
					if(ja!=null&&ja.length()>0){
						int len = ja.length();
						
						Advert advert ;
						banners = new Advert[len];
						JSONObject temp = null;
						// Passed to LinkBuilder as the image height bound: half the width, like
						// the banner's laid-out height.
						int max= width/2;
	    				for(int i=0;i<len;i++){
	    					temp = ja.getJSONObject(i);
	    					advert = Advert.obtain(LinkBuilder.buildImageUrl(temp.getString("ad_picture_url"), width, max, true));
							// id, linkurl, position and title are read with getString, which
							// throws JSONException when a key is absent and ends parsing of the
							// reply; the other keys are read only when present.
							advert.setId(temp.getString("id"));
							advert.setLinkurl(temp.getString("linkurl"));
							if(temp.has("cat_id")){
	    						advert.setCat_id(temp.getString("cat_id"));
	    					}
							advert.setPosition(temp.getString("position"));
							if(temp.has("linktype")){
	    						advert.setLinktype(temp.getString("linktype"));
	    					}
							advert.setTitle(temp.getString("title"));
	    					if(temp.has("topic_id")){
	    						advert.setTopic_id(temp.getString("topic_id"));
	    					}
	    					if(temp.has("monitorLink")){
								advert.monitorLink  =  temp.getString("monitorLink");
	    					}
	    					if(temp.has("click_trackers")){
	    						JSONArray jsonArray = temp.getJSONArray("click_trackers");
	    						int length = jsonArray.length();
	    						advert.click_trackers = new ArrayList<String>();
	    						for (int j = 0; j < length; j++) {
	    							advert.click_trackers.add(jsonArray.getString(j));
								}
	    					}
								
	    					if(temp.has("imp_trackers")){
	    						JSONArray jsonArray = temp.getJSONArray("imp_trackers");
	    						int length = jsonArray.length();
	    						advert.imp_trackers = new ArrayList<String>();
	    						for (int j = 0; j < length; j++) {
	    							advert.imp_trackers.add(jsonArray.getString(j));
								}
	    					}

							//老广告返回没有sourceType这个字段
							if(temp.has("sourceType")){
								advert.sourceType = temp.optInt("sourceType",0);
							}
							JSONObject deeplinkObj = temp.optJSONObject("deeplinkObj");
							// A deeplink block needs "deeplinkurl". A non-empty "clkurl" there
							// replaces linkurl, which is the web fallback used on tap.
							if(deeplinkObj != null && deeplinkObj.has("deeplinkurl")){
								advert.deeplink = deeplinkObj.optString("deeplinkurl");
								advert.dpAdType = deeplinkObj.optInt("adtype");
								advert.packageName = deeplinkObj.optString("packagename");
								if(deeplinkObj.has("dptrackers")){
									JSONArray jsonArray = deeplinkObj.optJSONArray("dptrackers");
									int length = jsonArray.length();
									advert.dp_trackers = new ArrayList<String>();
									for (int j = 0; j < length; j++) {
										advert.dp_trackers.add(String.valueOf(jsonArray.opt(j)));
									}
								}
								if(!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))){
									advert.setLinkurl(deeplinkObj.optString("clkurl"));
								}
							}
							advert.saleType = temp.optString("saleType");
							advert.thirdAdId = temp.optString("thirdAdId");
	    					banners[i] = advert;
						}
	    				
                        // getHandler returns null when the view is not attached to a window;
                        // View.post then queues the runnable until it is attached.
                        // postAtFrontOfQueue puts the display ahead of other pending UI messages.
                        Handler handler = getHandler();

                        if(handler != null){
                            handler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // The flag is set before showBanners and reset if it
                                        // throws, so loadBannersIfNeeded will retry after a failed
                                        // display.
                                        bannerLoaded = true;
                                        showBanners(banners);
                                    }catch (Exception e) {
										bannerLoaded = false;

										if(Base.isDebug){
											e.printStackTrace();
										}

                                    }

                                }
                            });
                        }else{
                            post(new Runnable() {
                                @Override
                                public void run() {
                                	try{
                                        bannerLoaded = true;
                                        showBanners(banners);
                                    }catch (Exception e) {
										bannerLoaded = false;

										if(Base.isDebug){
											e.printStackTrace();
										}
                                    }
                                }
                            });
                        }
					}else{
						// An empty list hides the view only when no earlier banners exist, so a
						// good set is not cleared by one empty reply.
						if(banners==null||banners.length<1){
							hideBanners();
						}
					}
				}
				
				@Override
				public void onError(JSONObject data, ErrorInfo error) {
					bannerLoaded = false;
					// An error hides the view only when there is no data payload and no banners
					// were loaded before.
					if(data==null&&(banners==null||banners.length<1)){//加载出错且没有已加载的banner时隐藏布局
						hideBanners();
					}
				}
			});
		}
	}

	/**
	 * Sends a synchronous modifyBannerClickCount request with the banner id on its own thread; any
	 * exception is swallowed and printed only in debug builds.
	 */
	private final class ClickTrackThread extends Thread{

		private Advert advert;
		
		private ClickTrackThread(Advert advert){
			this.advert = advert;
			start();
		}
		
		@Override
		public void run() {
			try {
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("bannerId", advert.getId()));
				JSONObject result = ApiClient.getInstance().requestSync("topic@banner","modifyBannerClickCount", params);
				if(result != null){
					int resultCode = result.getInt("errno");
    				String resultMsg = result.getString("errdesc");
    				// errno 0 shows a success toast only in debug builds. Codes 10000 to 19999
    				// show the server message only in debug builds, and any other code always
    				// shows it.
    				if(resultCode==0){
    					if(Base.isDebug){
    						Base.postToUi("banner "+advert.getId()+" 点击统计成功");
    					}
    				}else if(resultCode>=10000&&resultCode<20000){
    					if(Base.isDebug){Base.postToUi(resultMsg);}
    				}else{
    					Base.postToUi(resultMsg);
    				}
				}
				
			} catch (Exception e) {
				if(Base.isDebug){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sums years*12 and months (negative parts are ignored), then adds one for the started month.
	 * When isSelectBabyEdit is true a day count of zero or more adds it, otherwise only a positive
	 * one does. Example: 1 year, 2 months, 0 days gives 12+2+1 = 15 with the flag and 14 without.
	 * A null breakdown gives 0.
	 */
	protected int calculateAgeInMonths(long curDate , long birthDay,boolean isSelectBabyEdit){
		int months = 0;
		Map<String, Integer> map = BabyDateUtils.calcAgeBreakdown(curDate, birthDay);
		if(map != null){
			int y = map.get("yearOfAge");
			if(y>0){
				months += y*12;
			}
			int m = map.get("monthOfAge");
			if(m>0){
				months += m;
			}
			int d = map.get("dayOfAge");
			if(isSelectBabyEdit){
				if(d >= 0){
					months += 1;
				}
			}else {
				if(d > 0){
					months += 1;
				}
			}
		}
		
		return months;
	}
}
