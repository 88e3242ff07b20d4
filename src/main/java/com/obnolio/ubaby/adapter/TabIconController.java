/*
 * Drives the icons and selection of a bottom tab bar built on a RadioGroup whose first five
 * children are RadioButtons. On construction it asks ForumApi for the tab image config. It turns
 * each tab's pair of image entries into IndexPicItem records, queues them with
 * ImageDownloadManager and preloads the local files through Glide into BitmapCache. Each finished
 * preload bumps a counter; when the counter reaches the expected total, a handler message makes
 * updateTabIcons build StateListDrawables from the cached bitmaps, with bundled drawables as
 * fallback. Checked changes are mapped back to a child position and passed to an optional
 * OnTabSelectedListener.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obnolio.controller.apinew.a.JsonResultCallback;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.skin.ImageDownloadManager;
import com.obnolio.ubaby.skin.IndexPicItem;
import com.obnolio.ubaby.stat.cache.BitmapCache;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabIconController implements RadioGroup.OnCheckedChangeListener{
	/**
	 * The handler is created in a field initializer, so it is bound to the Looper of the thread
	 * that constructs this object. Message 200 always rebuilds the icons; any other code rebuilds
	 * them only if they have not been applied yet. Returning false lets the Handler's own
	 * handleMessage run after this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(msg.what == 200){
				updateTabIcons();
			}else{
				if(!iconsShown){
					updateTabIcons();
				}	
			}
			
			return false;
		}
	});
	/**
	 * Position of the checked child within tabGroup, counted from 0.
	 */
	private int selectedIndex;
	/**
	 * Filled in pairs (normal, checked) in this order: main 0-1, forum 2-3, buy 4-5, discovery
	 * 6-7, more 8-9; updateTabIcons reads it by these fixed positions.
	 */
	private List<IndexPicItem> items;
	/**
	 * Local folder that preloadImage reads from, joined with each item's fileName.
	 */
	private final String imageDir = Environment.getExternalStorageDirectory()+"/obnolio/ubaby/important/imgs/background/";
	
	/**
	 * Counts preloaded bitmaps; when it equals tabCount, message 200 is sent.
	 */
	private int loadedCount = 0;
	/**
	 * Expected number of preloads. A successful config response resets it to 0 and adds 2 for each
	 * tab key present, so all five keys give 10.
	 */
	private int tabCount = 8;//默认暂时分配为底部显示8个参数
	
	private OnTabSelectedListener listener;
	/**
	 * A class rather than an interface, so callers subclass it and override only onTabSelected;
	 * the default body does nothing.
	 */
	public static class OnTabSelectedListener{
		public void onTabSelected(RadioGroup group, int checkedId ,int newIndex){};
	}
	
	/**
	 * Set by updateTabIcons; lets non-200 messages skip a second rebuild.
	 */
	private boolean iconsShown = false;
	
	private RadioGroup tabGroup;
	
	 
	public TabIconController() {
		
	}
	
	/**
	 * 使用tabGroup构造此对象
	 * @param tabGroup 
	 */
	public TabIconController(RadioGroup tabGroup) {
		this.tabGroup = tabGroup;
		
		// Starts the async config request before any icons exist; the icons are set later from the
		// callback or the handler.
		loadTabConfig();
		
		// The field initializer has already assigned handler, so this branch only matters if that
		// initializer changes.
		if(handler == null){
			handler = new Handler();
		}
		
		// tabGroup must have at least one child here, or getChildAt(0) returns null and
		// performClick throws.
		if(tabGroup!=null){
			/*
			 * 如果在 tabGroup 创建前，调用了 setLiestener() 的话， 此处尝试调用第一个 Tab 被选中的事件。
			 */
			tabGroup.getChildAt(0).performClick();
			// Registered after the initial click, so onCheckedChanged does not see that click and
			// selectedIndex keeps its default of 0.
			tabGroup.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Scans every child and compares view ids to find the checked one. The reported index is the
	 * child's position, which counts any non-RadioButton children too.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for(int i=0;i<tabGroup.getChildCount();i++){
			View button = tabGroup.getChildAt(i);
			if(button.getId() == checkedId){
				setSelectedIndex(i);
				if(listener!=null){
					listener.onTabSelected(group, checkedId, i);
				}
			}
		}
	}
	
	private void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
	
	/**
	 * 手动切换当前选中的tab
	 * @param index  从0开始
	 */
	public void selectTab(int index){
		// index must be a valid child position. Once the constructor has registered this object,
		// the click reaches onCheckedChanged and the listener.
		tabGroup.getChildAt(index).performClick();
	}
	
	public void setListener(OnTabSelectedListener listener){
		this.listener=listener;
	}
	
	private void loadTabConfig(){
		ForumApi.getInstance().loadTabImages(new JsonResultCallback() {
		
			@Override
			public void onSuccess(JSONObject json) throws JSONException,
					SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
					// A null json leaves items null and tabCount at 8, so a later updateTabIcons
					// call falls back to the default icons.
					if(json!=null){
						
						tabCount = 0;
						items = new ArrayList<IndexPicItem>();
						if(json.has("maintab")){
							tabCount=tabCount+2;
						}
						if(json.has("forumtab")){
							tabCount=tabCount+2;
						}
						if(json.has("discoverytab")){
							tabCount=tabCount+2;
						}
						if(json.has("moretab")){
							tabCount=tabCount+2;
						}
						if(json.has("buytab")){
							tabCount=tabCount+2;
						}
						// Each tab key is handled the same way. If the key holds exactly two
						// entries, both are parsed, queued for download, added to items and
						// preloaded. If the key is present with any other length, nothing is
						// added, items ends with fewer than 10 entries, and updateTabIcons uses
						// the defaults.
						if(json.has("maintab")){
							JSONArray maintabA = json.getJSONArray("maintab");
							if(maintabA!=null && maintabA.length()==2){
								IndexPicItem item1 = createPicItem(maintabA.getJSONObject(0), 0);
								IndexPicItem item2 = createPicItem(maintabA.getJSONObject(1), 1);
								ImageDownloadManager.getInstance(null).enqueue(item1);
								ImageDownloadManager.getInstance(null).enqueue(item2);
								items.add(item1);
								items.add(item2);
								preloadImage(imageDir+ item1.fileName, item1.fileName);
								preloadImage(imageDir+ item2.fileName, item2.fileName);
							}
						}else{
							// For an absent key, two placeholders named after the key keep items
							// aligned to the fixed pair positions. Their names serve as
							// BitmapCache keys, so a bundled drawable is used unless a bitmap is
							// cached under that name.
							IndexPicItem item1 = new IndexPicItem();
							item1.fileName = "maintab";
							IndexPicItem item2 = new IndexPicItem();
							item2.fileName = "maintab";
							items.add(item1);
							items.add(item2);
						}
						
						if(json.has("forumtab")){
							JSONArray forumtabA = json.getJSONArray("forumtab");
							if(forumtabA!=null && forumtabA.length()==2){
								IndexPicItem item1 = createPicItem(forumtabA.getJSONObject(0), 2);
								IndexPicItem item2 = createPicItem(forumtabA.getJSONObject(1), 3);
								ImageDownloadManager.getInstance(null).enqueue(item1);
								ImageDownloadManager.getInstance(null).enqueue(item2);
								items.add(item1);
								items.add(item2);
								preloadImage(imageDir+ item1.fileName, item1.fileName);
								preloadImage(imageDir+ item2.fileName, item2.fileName);
							}
						}else{
							IndexPicItem item1 = new IndexPicItem();
							item1.fileName = "forumtab";
							IndexPicItem item2 = new IndexPicItem();
							item2.fileName = "forumtab";
							items.add(item1);
							items.add(item2);
						}
						
						// The buy pair is added before the discovery pair, matching positions 4-5
						// and 6-7 in updateTabIcons, even though the tab counting above checks the
						// keys in another order.
						if(json.has("buytab")){
							JSONArray buytabA = json.getJSONArray("buytab");
							if(buytabA!=null && buytabA.length()==2){
								IndexPicItem item1 = createPicItem(buytabA.getJSONObject(0), 4);
								IndexPicItem item2 = createPicItem(buytabA.getJSONObject(1), 5);
								ImageDownloadManager.getInstance(null).enqueue(item1);
								ImageDownloadManager.getInstance(null).enqueue(item2);
								items.add(item1);
								items.add(item2);
								preloadImage(imageDir+ item1.fileName, item1.fileName);
								preloadImage(imageDir+ item2.fileName, item2.fileName);
							}
						}else{
							IndexPicItem item1 = new IndexPicItem();
							item1.fileName = "buytab";
							IndexPicItem item2 = new IndexPicItem();
							item2.fileName = "buytab";
							items.add(item1);
							items.add(item2);
						}
						
						if(json.has("discoverytab")){
							JSONArray discoverytabA = json.getJSONArray("discoverytab");
							if(discoverytabA!=null && discoverytabA.length()==2){
								IndexPicItem item1 = createPicItem(discoverytabA.getJSONObject(0), 6);
								IndexPicItem item2 = createPicItem(discoverytabA.getJSONObject(1), 7);
								ImageDownloadManager.getInstance(null).enqueue(item1);
								ImageDownloadManager.getInstance(null).enqueue(item2);
								items.add(item1);
								items.add(item2);
								preloadImage(imageDir+ item1.fileName, item1.fileName);
								preloadImage(imageDir+ item2.fileName, item2.fileName);
							}
						}else{
							IndexPicItem item1 = new IndexPicItem();
							item1.fileName = "discoverytab";
							IndexPicItem item2 = new IndexPicItem();
							item2.fileName = "discoverytab";
							items.add(item1);
							items.add(item2);
						}
						
						if(json.has("moretab")){
							JSONArray moretabA = json.getJSONArray("moretab");
							if(moretabA!=null && moretabA.length()==2){
								IndexPicItem item1 = createPicItem(moretabA.getJSONObject(0), 8);
								IndexPicItem item2 = createPicItem(moretabA.getJSONObject(1), 9);
								ImageDownloadManager.getInstance(null).enqueue(item1);
								ImageDownloadManager.getInstance(null).enqueue(item2);
								items.add(item1);
								items.add(item2);
								preloadImage(imageDir+ item1.fileName, item1.fileName);
								preloadImage(imageDir+ item2.fileName, item2.fileName);
							}
						}else{
							IndexPicItem item1 = new IndexPicItem();
							item1.fileName = "moretab";
							IndexPicItem item2 = new IndexPicItem();
							item2.fileName = "moretab";
							items.add(item1);
							items.add(item2);
						}
					}
					
			}

			@Override
			public void onResponse(JSONObject json) {
				setDefaultIcons();
				Log.e("tag_tab", "onError = "+json);
			}
		});
	}

	/**
	 * Requires "imagePath" and "id" in json; getString and getInt throw JSONException if either is
	 * missing, and that aborts the rest of onSuccess.
	 */
	private IndexPicItem createPicItem(JSONObject json, int index) throws JSONException {
		String imagePath = json.getString("imagePath");
		IndexPicItem pic = new IndexPicItem();
		pic.maxProgress = 100 ;
		pic.progress = 0;
		pic.imageUrl = imagePath;
		int id = json.getInt("id");
		pic.id = id;
		
		// The extensions are searched only from index 24 onward, and .png wins if both occur. If
		// neither is found, the name runs to the end of the path.
		int png_idx = imagePath.indexOf(".png", 24);
		int jpg_idx = imagePath.indexOf(".jpg", 24);
		
		// Example: for a path whose last "/" is at 20 and whose ".png" starts at 30, fileName is
		// the substring from 21 to 34, so it keeps the extension. Because the search starts at 24,
		// a hit is always greater than 0.
		int maxLastIdx = png_idx>0 ? png_idx : jpg_idx;
		pic.fileName = imagePath.substring(imagePath.lastIndexOf("/")+1, maxLastIdx>0 ? maxLastIdx+4 : imagePath.length());
		
		// Any path without a ".png" found from index 24 on is tagged ".jpg", even if ".jpg" was
		// not found either.
		if(png_idx>0){
			pic.extension = ".png";
		}else{
			pic.extension = ".jpg";
		}
		
		return pic;
	}
	
	/**
	 * 如果有本地路径的话，直接load图片。
	 * @param imageFilePath
	 * @param keyId
	 */
	private void preloadImage(final String imageFilePath,final String keyId){
		// The file name also serves as keyId, the same key that createTabDrawable later looks up
		// in BitmapCache.
		final File file = new File(imageFilePath);
		//预先加载图片
		Glide.with(Base.getAppContext())
		.load(file)
		.asBitmap()
		.into(new SimpleTarget<Bitmap>(MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f)) {
			@Override
			public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
				// Only successful loads reach this method, so a missing or unreadable file never
				// counts toward loadedCount.
				BitmapCache.getInstance().putBitmap(resource, keyId);
				
				// 如果已经预先加载了所有的图片.则更新图标
				loadedCount++;
				// Equality is tested rather than >=, so the message goes out once, when the last
				// expected preload lands. Example: five keys give tabCount 10, and the tenth ready
				// bitmap sends 200.
				if(loadedCount == tabCount){
					handler.sendEmptyMessage(200);
				}
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unused")
					Bitmap bitmap = Glide.with(Base.getAppContext())
							.load(file)
							.asBitmap()
							.centerCrop()
							.into(MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f))
							.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Marks the icons as applied before the size check, so the fallback path also blocks later
	 * non-200 rebuilds.
	 */
	private void updateTabIcons(){
		iconsShown = true;
		// Fewer than 10 items means at least one tab pair could not be parsed; every tab then gets
		// the bundled icons.
		if(items==null || items.size()<10){
			setDefaultIcons();
			return;
		}
		
		Context context = Base.getAppContext();
		int iconWidth = MiscUtils.dpToPx(26.666666f);
		int iconHeight = MiscUtils.dpToPx(26.666666f);
		//首页
		RadioButton button1 = (RadioButton)tabGroup.getChildAt(0);
		// Each pair gives the normal icon (even position) and the checked icon (odd position);
		// each resource id is the fallback for a cache miss on that key.
		StateListDrawable draw1 = createTabDrawable(context, items.get(0).fileName, items.get(1).fileName, R.drawable.teb_home_off, R.drawable.teb_home_on, iconWidth, iconHeight);
		button1.setCompoundDrawables(null, draw1, null, null);
		//论坛
		RadioButton button2 = (RadioButton)tabGroup.getChildAt(1);
		StateListDrawable draw2 = createTabDrawable(context, items.get(2).fileName, items.get(3).fileName, R.drawable.teb_exchange_off, R.drawable.teb_exchange_on, iconWidth, iconHeight);
		button2.setCompoundDrawables(null, draw2, null, null);
		//购物
		RadioButton button3 = (RadioButton)tabGroup.getChildAt(2);
		StateListDrawable draw3 = createTabDrawable(context, items.get(4).fileName, items.get(5).fileName, R.drawable.tabbar_mall_button_nor, R.drawable.tabbar_mall_button_sel, iconWidth, iconHeight);
		button3.setCompoundDrawables(null, draw3, null, null);
		//发现
		RadioButton button4 = (RadioButton)tabGroup.getChildAt(3);
		StateListDrawable draw4 = createTabDrawable(context, items.get(6).fileName, items.get(7).fileName, R.drawable.teb_explore_off, R.drawable.teb_explore_on, iconWidth, iconHeight);
		button4.setCompoundDrawables(null, draw4, null, null);
		//我
		RadioButton button5 = (RadioButton)tabGroup.getChildAt(4);
		StateListDrawable draw5 = createTabDrawable(context, items.get(8).fileName, items.get(9).fileName, R.drawable.teb_me_off, R.drawable.teb_me_on, iconWidth, iconHeight);
		button5.setCompoundDrawables(null, draw5, null, null);
		
	}
	
	/**
	 * key1 and resId1 give the normal state, key2 and resId2 the checked and pressed states. Each
	 * state falls back to its resource on its own, so a tab can mix a cached bitmap with a bundled
	 * drawable.
	 */
	private StateListDrawable createTabDrawable(Context context, String key1,String key2, int resId1, int resId2, int w, int h){
		StateListDrawable sd = new StateListDrawable();
		
		// 正常时候的图标
		Bitmap bitmap1 = BitmapCache.getInstance().getCachedBitmap(key1);
		// 选中的图标
		Bitmap bitmap2 = BitmapCache.getInstance().getCachedBitmap(key2);
		
		Drawable drawable1 = null;
		Drawable drawable2 = null;
		// Separate Drawable instances are made for the checked and pressed states even when they
		// come from the same bitmap or resource.
		Drawable drawable3 = null;
		
		if(bitmap1 == null){
			drawable1 = context.getResources().getDrawable(resId1);	
		}else{
			drawable1 = new BitmapDrawable(bitmap1);
		}
		
		if(bitmap2 == null){
			drawable2 = context.getResources().getDrawable(resId2);
		}else{
			drawable2 = new BitmapDrawable(bitmap2);
		}
		if(bitmap2 == null){
			drawable3 = context.getResources().getDrawable(resId2);
		}else{
			drawable3 = new BitmapDrawable(bitmap2);
		}
		
		// StateListDrawable picks the first state set that matches, so checked wins over pressed,
		// and the empty set must come last as the catch-all.
		sd.addState(new int[] { android.R.attr.state_checked }, drawable2);
		sd.addState(new int[] { android.R.attr.state_pressed }, drawable3);
	    sd.addState(new int[] {}, drawable1);
	    
	    // setCompoundDrawables draws with the drawable's own bounds, so the size must be set here.
	    sd.setBounds(0, 0, w, h);
	    return sd;
	}
	
	/**
	 * Requires tabGroup to hold RadioButtons at positions 0 to 4; the cast fails for any other
	 * view type.
	 */
	private void setDefaultIcons(){
		//首页
		RadioButton button1 = (RadioButton)tabGroup.getChildAt(0);
		StateListDrawable draw1 = createDefaultDrawable(Base.getAppContext(), R.drawable.teb_home_off, R.drawable.teb_home_on, R.drawable.teb_home_on, MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f));
		button1.setCompoundDrawables(null, draw1, null, null);
		//论坛
		RadioButton button2 = (RadioButton)tabGroup.getChildAt(1);
		StateListDrawable draw2 = createDefaultDrawable(Base.getAppContext(), R.drawable.teb_exchange_off, R.drawable.teb_exchange_on, R.drawable.teb_exchange_on, MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f));
		button2.setCompoundDrawables(null, draw2, null, null);
		//购物
		RadioButton button3 = (RadioButton)tabGroup.getChildAt(2);
		StateListDrawable draw3 = createDefaultDrawable(Base.getAppContext(), R.drawable.tabbar_mall_button_nor, R.drawable.tabbar_mall_button_sel, R.drawable.tabbar_mall_button_sel, MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f));
		button3.setCompoundDrawables(null, draw3, null, null);
		//发现
		RadioButton button4 = (RadioButton)tabGroup.getChildAt(3);
		StateListDrawable draw4 = createDefaultDrawable(Base.getAppContext(), R.drawable.teb_explore_off, R.drawable.teb_explore_on, R.drawable.teb_explore_on, MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f));
		button4.setCompoundDrawables(null, draw4, null, null);
		//我
		RadioButton button5 = (RadioButton)tabGroup.getChildAt(4);
		StateListDrawable draw5 = createDefaultDrawable(Base.getAppContext(), R.drawable.teb_me_off, R.drawable.teb_me_on, R.drawable.teb_me_on, MiscUtils.dpToPx(26.666666f), MiscUtils.dpToPx(26.666666f));
		button5.setCompoundDrawables(null, draw5, null, null);
	}
	
	/**
	 * A resource id of -1 leaves that state without a drawable. In this method resId3 fills the
	 * checked state and resId2 the pressed state, the reverse of the argument order in
	 * createTabDrawable.
	 */
	private StateListDrawable createDefaultDrawable(Context context, int resId1, int resId2, int resId3, int w, int h){
		StateListDrawable sd = new StateListDrawable();
		Drawable drawable1 = resId1==-1 ? null : context.getResources().getDrawable(resId1);
		Drawable drawable2 = resId2==-1 ? null : context.getResources().getDrawable(resId2);
		Drawable drawable3 = resId3==-1 ? null : context.getResources().getDrawable(resId3);
		
		sd.addState(new int[] { android.R.attr.state_checked }, drawable3);
		sd.addState(new int[] { android.R.attr.state_pressed }, drawable2);
	    sd.addState(new int[] {}, drawable1);
	    sd.setBounds(0, 0, w, h);
	    return sd;
	}
}
