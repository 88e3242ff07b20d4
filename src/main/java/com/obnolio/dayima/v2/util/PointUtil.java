/*
 * Turns a user level into two digit images and loads the user's point summary. loadPoint calls the
 * "points@points" API with "token/query" while the static needload flag is true. On success it
 * stores level, rank, experience points and pregnancy points in Settings, clears the flag and
 * notifies the listener. Later calls answer from Settings until setReloadPoint sets the flag
 * again. On error the stored values are used, and if none exist the listener is never called.
 */
package com.obnolio.dayima.v2.util;

import android.widget.ImageView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class PointUtil {

	private static PointUtil instance;
	private static boolean needload = true;
	
	
	/**
	 * Not synchronized. Creating the instance also sets needload, so the first use always queries
	 * the server.
	 */
	public static PointUtil getInstance(){
		if(instance == null){
			instance = new PointUtil();
			needload = true;
		}
		return instance;
	}
	
	/**设置等级图片
	 * @param left  		高位
	 * @param right  		低位
	 * @param level		等级
	 */
	public void setLevelImg( ImageView left , ImageView right , int level ){
		// Accepts 0 to 98 and splits it into tens and units. Example: 47 shows 4 on the left view
		// and 7 on the right; 99, 120 or -1 show 00.
		if(level < 99 && level >= 0){
			int l = level / 10;
			int r = level % 10;
			switch (l) {
			case 0:
				left.setImageResource(R.drawable.num_0);
				break;
			case 1:
				left.setImageResource(R.drawable.num_1);
				break;
			case 2:
				left.setImageResource(R.drawable.num_2);
				break;
			case 3:
				left.setImageResource(R.drawable.num_3);
				break;
			case 4:
				left.setImageResource(R.drawable.num_4);
				break;
			case 5:
				left.setImageResource(R.drawable.num_5);
				break;
			case 6:
				left.setImageResource(R.drawable.num_6);
				break;
			case 7:
				left.setImageResource(R.drawable.num_7);
				break;
			case 8:
				left.setImageResource(R.drawable.num_8);
				break;
			case 9:
				left.setImageResource(R.drawable.num_9);
				break;
			}
			
			switch (r) {
			case 0:
				right.setImageResource(R.drawable.num_0);
				break;
			case 1:
				right.setImageResource(R.drawable.num_1);
				break;
			case 2:
				right.setImageResource(R.drawable.num_2);
				break;
			case 3:
				right.setImageResource(R.drawable.num_3);
				break;
			case 4:
				right.setImageResource(R.drawable.num_4);
				break;
			case 5:
				right.setImageResource(R.drawable.num_5);
				break;
			case 6:
				right.setImageResource(R.drawable.num_6);
				break;
			case 7:
				right.setImageResource(R.drawable.num_7);
				break;
			case 8:
				right.setImageResource(R.drawable.num_8);
				break;
			case 9:
				right.setImageResource(R.drawable.num_9);
				break;
			}
			
			
			
		}else{
			left.setImageResource(R.drawable.num_0);
			right.setImageResource(R.drawable.num_0);
		}
	}

	/**刷新积分接口回调
	 * @param listener
	 */
	public void loadPoint(final onPointLoadListener listener){
		if(needload){
			PeriodAPI.getInstance().apiAsync("points@points", "token/query", new BasicNetWork.JsonCallBack() {
				@Override
				public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
					// A nonzero errno leaves needload true and does not call the listener. Fields
					// missing from data become 0 through optInt.
					if(json.getInt("errno") == 0 ){
						JSONObject object = json.getJSONObject("data");
						int level = object.optInt("level");
						int pregPoint = object.optInt("pregnantPoint");
						int rank = object.optInt("rank");
						int point = object.optInt("empiricalPoint");
						Settings.set("user_level", level); 
						Settings.set("user_point", point); 
						Settings.set("user_pregnant_point", pregPoint); 
						Settings.set("user_rank", rank); 
						
						needload = false;
						listener.onfinished(level,rank,point,pregPoint);
					}
				}
				
				@Override
				public void onError(JSONObject json,ApiModel err) {
					// Only the presence of user_level is checked, so the defaults of 1, and 9999
					// for rank, apply only to keys that are missing on their own.
					if(!Settings.isNull("user_level")){
						int level = Settings.getInt("user_level", 1);
						int pregPoint = Settings.getInt("user_pregnant_point", 1);
						int rank = Settings.getInt("user_rank", 9999);
						int point = Settings.getInt("user_point", 1);
						listener.onfinished(level,rank,point,pregPoint);
					}
				}
			});
		}else{
			// After a successful load the listener is called synchronously with stored values,
			// without a network call.
			if(!Settings.isNull("user_level")){
				int level = Settings.getInt("user_level", 1);
				int pregPoint = Settings.getInt("user_pregnant_point", 1);
				int rank = Settings.getInt("user_rank", 9999);
				int point = Settings.getInt("user_point", 1);
				listener.onfinished(level,rank,point,pregPoint);
			}
		}
	}
	/**
	 * 下次重新加载
	 */
	public void setReloadPoint(){
		// Makes the next loadPoint call query the server again; the stored values remain as the
		// fallback.
		needload = true;
	}
	
	/**
	 * Arguments come in the order level, rank, point, pregnantPoint, where point is the
	 * empiricalPoint field from the response.
	 */
	public interface onPointLoadListener{
		void onfinished(int level, int rank, int point, int pregnantPoint);
	}
}
