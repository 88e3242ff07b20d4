/*
 * Shows a home-page list of featured topics, fed either from a JSON array cached in preferences or
 * from a network request. loadData and scheduleRefresh both make the same choice. An empty cache,
 * a cache older than two minutes or a changed info mode calls fetchTopics; otherwise the cached
 * array is parsed and rendered once. parseTopics fills the shared topics list, and renderTopics
 * builds one row per topic. hideView collapses the widget and zeroes the cache time, so the next
 * load refetches. A row click logs an analytics event chosen by the row's position, reports the
 * click and opens the topic link.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.async.SimpleTask;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.adapter.TopicListAdapter;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EssenceArticle extends LinearLayout implements View.OnClickListener {

	private LinearLayout container;
	/**
	 * Scratch value used while parsing: reset to 100 for each item, switched to 101 when that
	 * item's picture list is non-empty, then copied into the topic's currentTopic.
	 */
	private int currentType = 0;
	/**
	 * Timestamp from the response or from the cache, stamped onto every parsed topic and passed to
	 * the relative post-time label.
	 */
	private String timestamp;
	private ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
	/**
	 * Info mode seen at the last load; a different stored mode forces a refetch even when the
	 * cache is still fresh.
	 */
	private String infoMode;
	/**
	 * Set for the length of a request; while it is set, both load paths do nothing.
	 */
	private boolean loading = false;
	/**
	 * Set once cached topics have been rendered, so a fresh cache is not parsed again on every
	 * load; fetchTopics clears it.
	 */
	private boolean loaded = false;
	
	public EssenceArticle(Context context) {
		this(context, null);
	}

	public EssenceArticle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true makes the layout's views children of this view, so
		// getViews can find the container straight away.
		LayoutInflater.from(context).inflate(R.layout.index_article_widget, this, true);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setPadding(0, 10, 0, 0);
        // Snapshot of the stored mode; each load compares the current stored mode against it.
        infoMode = PrefsHelper.getString("ubaby_info_mode");
		topics.clear();
		getViews();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Runs the cache-or-fetch choice on a new background task 400 ms later; since that task can't
	 * touch views, results come back through handler messages 101 and 102.
	 */
	public void scheduleRefresh(){
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				getTask().execute();
			}
		}, 400);
	}
	
	/**
	 * Same choice as the background task, but on the caller's thread, rendering directly. Example:
	 * a cache saved 90 s ago with an unchanged mode and loaded false is parsed and rendered; one
	 * saved 150 s ago stores the mode and fetches.
	 */
	private void loadFromCache(){
		String mode = PrefsHelper.getString("ubaby_info_mode");
		if(!loading){
			String content = PrefsHelper.getString("topic_list");
			long lastTime = PrefsHelper.getLong("topic_time", 0);
			
			if(TextUtils.isEmpty(content)){
				fetchTopics();
			}else if(System.currentTimeMillis() - lastTime <= 120000){
				// A null stored mode counts as a match, so the cache is still used.
				if((mode == null || mode.equals(infoMode))){
					if(!loaded){
						try {
							synchronized (topics) {
								timestamp = PrefsHelper.getString("timestamp");
								JSONArray data = new JSONArray(content);
								parseTopics(data);	
							}
							renderTopics();
							loaded = true;
						} catch (Exception e) {
							hideView();
						}
					}
				}else{
					infoMode = mode;
					fetchTopics();
				}
			}else{
				infoMode = mode;
				fetchTopics();
			}
		}
	}
	
	/**
	 * A new task is built on every call; doInBackground returns 0, which the empty onPostExecute
	 * ignores.
	 */
	private SimpleTask<Integer> getTask(){
		return new SimpleTask<Integer>() {
			
			@Override
			protected Integer doInBackground() {
				String mode = PrefsHelper.getString("ubaby_info_mode");
				if(!loading){
					String content = PrefsHelper.getString("topic_list");
					long lastTime = PrefsHelper.getLong("topic_time", 0);
					if(TextUtils.isEmpty(content)){
						fetchTopics();
					}else if(System.currentTimeMillis() - lastTime <= 120000){
						if((mode == null || mode.equals(infoMode))){
							if(!loaded){
								try {
									synchronized (topics) {
										timestamp = PrefsHelper.getString("timestamp");
										JSONArray data = new JSONArray(content);
										parseTopics(data);	
									}
									// Rendering is handed to the handler's thread, the thread that
									// built this view, and message 101 also sets loaded there.
									handler.sendMessage(handler.obtainMessage(101));
								} catch (Exception e) {
									handler.sendMessage(handler.obtainMessage(102));
								}
							}
						}else{
							infoMode = mode;
							fetchTopics();
						}
					}else{
						infoMode = mode;
						fetchTopics();
					}
				}
				return 0;
			}
			
			@Override
			protected void onPreExecute() {}
			
			@Override
			protected void onPostExecute(Integer integer) {}
		};
	}

	/**
	 * Requests today's home topics for the current module. On success the array is parsed, cached
	 * and rendered; both callbacks clear loading.
	 */
	private void fetchTopics() {
		loading = true;
		// Clearing loaded lets a later fresh cache be rendered again after this fetch.
		loaded = false;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String mode = PostUtil.getUbabyMode();
		params.add(new BasicNameValuePair("cur_module", mode));
		
		ApiClient.getInstance().requestAsync("topic@hometopic", "getHomeTopicFoToday", params, new JsonCallback(){

			@Override
			public void onSuccess(JSONObject resp) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				
				loading = false;
				timestamp = resp.optString("timestamp");
				JSONArray data = resp.getJSONArray("data");
				parseTopics(data);	
				// saveTopics stores only a non-empty array; an empty one zeroes the cache time
				// instead.
				saveTopics(data);
				renderTopics();
			}

			@Override
			public void onError(JSONObject resp, ErrorInfo e) {
				loading = false;
				// On failure the widget is hidden unless exactly three topics are already held.
				if(topics == null || topics.size() != 3){
					handler.sendMessage(handler.obtainMessage(102));
				}
			}
		});
	}
	
	// 101：渲染列表，102：隐藏控件
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				renderTopics();
				loaded = true;
				break;
			case 102:
				hideView();
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which this plain
			// Handler leaves empty.
			return false;
		}
	});
	
	/**
	 * Rebuilds the container from scratch with a freshly inflated row per topic, so repeated calls
	 * don't duplicate rows; an empty list hides the widget.
	 */
	private void renderTopics(){
		synchronized (topics) {
			ArrayList<TopicBean> tmpTopics = this.topics;
			if (tmpTopics.size() > 0) {
				showView();
				container.removeAllViews();
				int count = 0;
				for (final TopicBean topic : tmpTopics) {
					// 加入控件
					View v = MiscUtils.inflateView(R.layout.tabindexview_article_text);
					ViewGroup rootGroup = (ViewGroup) v.findViewById(R.id.topic_text_root);
					TextView txtTitle = (TextView) rootGroup.findViewById(R.id.txtTitle);
					TextView txtReplies = (TextView) rootGroup.findViewById(R.id.group_topic_replies);
					TextView txtDesc = (TextView) rootGroup.findViewById(R.id.txtDesc);
					TextView authentication = (TextView) rootGroup.findViewById(R.id.txtAuthent);
					TextView txtNick = (TextView) rootGroup.findViewById(R.id.txtNick);
					final TextView txtPostTime = (TextView) rootGroup.findViewById(R.id.group_topic_post_time);
					TextView txtFirstBrower = (TextView) rootGroup.findViewById(R.id.group_topic_first_browse);
					final RecyclingImageView ivHeadIcon = (RecyclingImageView) rootGroup.findViewById(R.id.readingindexHead);
					AddImgGridView gridView = (AddImgGridView) rootGroup.findViewById(R.id.topic_list_img_grid);
					ImageView medal = (ImageView) rootGroup.findViewById(R.id.iv_levelIcon);
					
					// Every row except the first shows a divider line above it.
					if(count > 0){
						v.findViewById(R.id.itemLine).setVisibility(View.VISIBLE);
					}else{
						v.findViewById(R.id.itemLine).setVisibility(View.GONE);
					}
	                // The row position (0, 1, 2, …) is stored in the topic's pictrues field, and
	                // onClick later uses it to pick the analytics event.
	                topic.pictrues = count;
	                // Anonymous topics show a fixed nickname and the default icon and get no
	                // avatar click, so openSelfZone can't be reached from them.
	                if(1 == topic.isanonymous){
	                    txtNick.setText("匿名用户");
	                    ivHeadIcon.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
	                    ivHeadIcon.setOnClickListener(null);
	                }else{
	                    txtNick.setText(topic.nick);
	                    if(!TextUtils.isEmpty(topic.head)){
	                        // The avatar URL asks for a 50 dp square at quality 90, and the loader
	                        // applies the icon effect.
	                        imageLoader.displayImage(
	                                LinkBuilder.buildPageUrl(
	                                        topic.head,
	                                        MiscUtils.dpToPx(50),
	                                        MiscUtils.dpToPx(50),
	                                        90
	                                        ), ivHeadIcon, IconEffect.EMMessageIconEffect
	                                );
	                    }else{
	                        ivHeadIcon.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
	                    }
	                    ivHeadIcon.setOnClickListener(new OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            openSelfZone(topic);				
	                        }
	                    });
	                    // With auth_info present, "1" in is_show_auth shows that info and any
	                    // other value shows step; without auth_info, step is shown and the medal
	                    // is hidden.
	                    final String medalUrl = topic.auth_info;
	                    if (!TextUtils.isEmpty(medalUrl)) {
	                    	if ("1".equals(topic.is_show_auth)) {
	                    		authentication.setText(topic.auth_info);
							} else {
								authentication.setText(topic.step);
							}
	                    	medal.setVisibility(medalUrl.length() > 0? View.VISIBLE : View.GONE);
						} else {
							authentication.setText(topic.step);
							medal.setVisibility(View.GONE);
						}
	                }
					// createDate is turned into a string here and passed along with the shared
					// timestamp.
					txtPostTime.setText(BaseProvider.formatTimeAgo("" + topic.createDate, topic.timestamp));
				
					txtTitle.setText(topic.title);
					txtFirstBrower.setText(topic.viewnum);
					txtReplies.setText(topic.replynum);
					
					// The tag carries the topic to onClick; this view is the click listener for
					// every row.
					rootGroup.setTag(topic);
					rootGroup.setOnClickListener(this);
					container.addView(v);
		            // 100 shows the text content and 101 shows the picture grid; any other value
		            // leaves both views as the layout set them.
		            if(topic.currentTopic == 100){
		            	txtDesc.setVisibility(View.VISIBLE);
		            	gridView.setVisibility(View.GONE);
		            	txtDesc.setText(topic.content);
		            }else if(topic.currentTopic == 101){
		            	txtDesc.setVisibility(View.GONE);
		            	gridView.setVisibility(View.VISIBLE);
		            	gridView.setAdapter(new TopicListAdapter(topic.pictures));
		            }
					count++;
					}
			} else {
				hideView();
			}
		}
	};
	
	/**
	 * One loader, built from the application context, serves every row's avatar.
	 */
	private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
	
	/**
	 * 打开发帖人的个人空间
	 */
	private void openSelfZone(TopicBean topic) {
		
		// Does nothing for null or anonymous topics. Otherwise it starts the profile screen
		// through an implicit action, with the author's uid and nick and the NEW_TASK flag.
		if(topic != null && 1 != topic.isanonymous){
			Intent intent = new Intent();
			intent.putExtra(UserInfoKeys.receiverUidKey, topic.uid);
			intent.putExtra(UserInfoKeys.userNickKey, topic.nick);
			intent.setAction("com.obnolio.ubaby.activity.chat.SelfZoneTabActivity");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MiscUtils.startNewTask(intent);
		}
	}
	
	/**
	 * Topics are cleared first and replaced only by a non-empty result. An empty array, or a
	 * JSONException on the first item, leaves the list empty, and renderTopics then hides the
	 * widget. A failure part-way keeps the items parsed before it.
	 */
	private void parseTopics(JSONArray data) {
		topics.clear();
		ArrayList<TopicBean> tmpTopics = new ArrayList<TopicBean>();
		if (data.length() > 0) {
			try {
				for (int i = 0; i < data.length(); i++) {
					currentType = 100;
					JSONObject item = data.optJSONObject(i);
					TopicBean topic = new TopicBean();
					topic.timestamp = timestamp;
					// getString throws on any missing key, which ends parsing for this item and
					// every later one.
					topic.id = item.getString("id");
					topic.topicCategoryId = item.getString("order_num");
					topic.title = item.getString("title");
					topic.desc = item.getString("desc");
					topic.lastreply = item.getString("lastreplytime");
					topic.replynum = item.getString("replynum");
					topic.linkurl = item.getString("link");
					topic.viewnum = item.getString("viewnum");
					topic.icon = item.getString("pic");
					topic.head = item.getString("icon");
					topic.step = item.getString("step");
					topic.nick = item.getString("nick");
					topic.is_show_auth = item.getString("is_show_auth");
					topic.auth_info = item.getString("auth_info");
					JSONObject topicBean = item.optJSONObject("topicBean");
                    // Content, author, date, anonymity and pictures come only from the nested
                    // topicBean object.
                    if(topicBean != null && !TextUtils.isEmpty(topicBean.toString())){
                        topic.content = topicBean.optString("content");
                        topic.uid = topicBean.optString("createUid");
                        topic.createDate = topicBean.optLong("createDate"); 
                        topic.isanonymous = topicBean.optInt("isanonymous");
                        JSONArray piclist = topicBean.optJSONArray("piclist");
                        // A non-empty piclist switches the type to 101; a missing width or height
                        // becomes NaN through optDouble.
                        if(piclist != null && !TextUtils.isEmpty(piclist.toString()) && piclist.length() >= 1){
                            ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
                            currentType = 101;
                            for(int index=0;index < piclist.length();index ++){
                                JSONObject piclistObj = piclist.optJSONObject(index);
                                PictureItem p = new PictureItem();
                                p.thumbnail = piclistObj.optString("path");
                                p.width = (float) piclistObj.optDouble("width");
                                p.height = (float) piclistObj.optDouble("height");
                                p.order_num = piclistObj.optInt("order_num");
                                p.originalPic = piclistObj.optString("ori_pic");
                                p.linkUrl = piclistObj.optString("linkUrl");
                                pictures.add(p);
                            }
                            topic.pictures = pictures;
                        }
                        topic.currentTopic = currentType;
                    }
					tmpTopics.add(topic);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The finished list replaces the shared reference under the lock, so renderTopics never
		// walks a half-built list.
		synchronized (topics) {
			if(!tmpTopics.isEmpty()){
				topics = tmpTopics;
			}
		}
	}
	
	private void showView() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	private void hideView() {
		// Zeroing the cache time makes the next load fetch instead of reusing the cache.
		PrefsHelper.put("topic_time", 0);
		if (getVisibility() != View.GONE) {
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * The array, the save time and the timestamp are written together; both load paths read all
	 * three back.
	 */
	protected void saveTopics(JSONArray data) {
		if (data != null && data.length() > 0) {
			PrefsHelper.put("topic_list",
					data.toString());
			PrefsHelper.put("topic_time", System.currentTimeMillis());
			PrefsHelper.put("timestamp", timestamp);
		}else{
			PrefsHelper.put("topic_time", 0);
		}
	}

	private void getViews() {
		container = (LinearLayout) findViewById(R.id.ll_index_reading_widget);
	}

	@Override
	public void onClick(View v) {
		TopicBean topic = (TopicBean) v.getTag();
		if (topic != null && !TextUtils.isEmpty(topic.linkurl)) {
            // pictrues holds the row position, so the first three rows log the First, Second and
            // Third events; later rows log nothing but still open.
            if(topic.pictrues == 0){
                // The info mode is passed through parseLongOr with 2L as the fallback.
                PageTracker.getInstance().logEvent(MiscUtils.parseLongOr(infoMode, 2L), new String[]{
                        getContext().getClass().getSimpleName(),
                        TrackEvent.Mainpage_Article_First.toKey()});
            }else if(topic.pictrues == 1){
                PageTracker.getInstance().logEvent(MiscUtils.parseLongOr(infoMode, 2L), new String[]{
                        getContext().getClass().getSimpleName(),
                        TrackEvent.Mainpage_Article_Second.toKey()});
            }else if(topic.pictrues == 2){
                PageTracker.getInstance().logEvent(MiscUtils.parseLongOr(infoMode, 2L), new String[]{
                        getContext().getClass().getSimpleName(),
                        TrackEvent.Mainpage_Article_Third.toKey()});
            }
            
			// The click is reported with a null callback, so the page opens without waiting for
			// it.
			recordClick(topic.id);
			Intent i = new Intent(getContext(), PubWebActivity.class);
			i.putExtra("tag_url", topic.linkurl);
			i.putExtra("mainpage_sister_toforum","article");
			MiscUtils.startNewTask(i);
		}
	}
	
	private void recordClick(String id) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		ApiClient.getInstance().requestAsync("topic@hometopicclick", "insertHomeTopicClick", params, (JsonCallback) null);
	}

	/**
	 * Public entry point that makes the cache-or-fetch choice on the caller's thread.
	 */
	public void loadData() {
		loadFromCache();
	}

}
