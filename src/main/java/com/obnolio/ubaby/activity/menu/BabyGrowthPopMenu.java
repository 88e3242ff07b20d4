/*
 * Acts as a pop-up menu activity for one baby growth or feeding record, described by string extras
 * read in onCreate. It offers edit, delete and cancel items. Edit opens a record screen chosen by
 * growthType with request code 80. Delete asks through a ConfirmDialog before commitAndFinish
 * rewrites the stored event and finishes with result 34. Results from the edit screen come back
 * through onActivityResult, which passes them on as result 500 or 34 and then finishes. The loaded
 * fields are shared by every step, so initFromIntent must run before any item is clicked.
 */
package com.obnolio.ubaby.activity.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.FeedHushActivity;
import com.obnolio.ubaby.activity.baby.FeedNurseActivity;
import com.obnolio.ubaby.activity.baby.FeedSleepActivity;
import com.obnolio.ubaby.activity.baby.FeedStinkyActivity;
import com.obnolio.ubaby.activity.baby.RecordHeadCircumActivity;
import com.obnolio.ubaby.activity.baby.RecordHeightActivity;
import com.obnolio.ubaby.activity.baby.RecordWeightActivity;
import com.obnolio.ubaby.activity.baby.babyrecipe.FeedBabyRecipe;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyGrowthPopMenu extends PopMenuBase{

	private PopItemStyle menuStyle = PopItemStyle.NORAML;//菜单样式
	/**
	 * Selects both the edit screen and the delete path: 100 to 102 and 110 are literal codes, and
	 * the others are matched against EventType codes.
	 */
	private long growthType = 0;
	private long growthDate = 0;
	private int listPosition;
	/**
	 * Key of the single entry within the day's record that the menu acts on; the save methods look
	 * it up in the loaded map.
	 */
	private long growthDateKey = 0;
	private long timeStamp = 0;
	private String pageTab;
	/**
	 * Raw value from the list item, passed to the edit screen as text; concatenated with "" it
	 * becomes "null" when the extra is absent.
	 */
	private String dataValue;
	private String babyId;
	private String babyNick;
	private ConfirmDialog deleteDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFromIntent();
	}
	
	private void initFromIntent(){
		Intent ii = getIntent();
		// Each number arrives as a string extra and is parsed with 0 as the fallback value, so a
		// missing growth_date yields 0.
		growthType = MiscUtils.parseLongOr(ii.getStringExtra("growth_type"), 0);
		growthDate = MiscUtils.parseLongOr(ii.getStringExtra("growth_date"), 0);
		growthDateKey = MiscUtils.parseLongOr(ii.getStringExtra("growth_date_key"), 0);
		listPosition = MiscUtils.parseIntOr(ii.getStringExtra("record_list_position"), 0);
		timeStamp = MiscUtils.parseLongOr(ii.getStringExtra("time_stamp"), 0);
		pageTab = ii.getStringExtra("page_tab");
		dataValue = ii.getStringExtra("growth_data_value");
		babyId = ii.getStringExtra("growth_bid");
		babyNick = ii.getStringExtra("growth_nick");
		// Without a date no record can be edited or deleted, so the menu is dismissed and no items
		// are added.
		if(growthDate == 0) {
			dismissMenu();
		}else{
			addItem(new PopItem(MiscUtils.getStringResource(R.string.other_10001), menuStyle, new ItemClickListener() {
				@Override
				public void onClick() {
					// Each branch forwards the baby id, nick and date under the key names that
					// screen reads, with request code 80 so the result returns to
					// onActivityResult. A type matching no branch launches nothing, but the menu
					// is still hidden.
					if(growthType == 100) {
                        Intent ii = new Intent(BabyGrowthPopMenu.this,RecordHeightActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_height_date", String.valueOf(growthDate));
                        startActivityForResult(ii,80);
                    }else if(growthType == 101){
                        Intent ii = new Intent(BabyGrowthPopMenu.this,RecordWeightActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_weight_date", String.valueOf(growthDate));
                        startActivityForResult(ii,80);
                    }else if(growthType == 102){
                        Intent ii = new Intent(BabyGrowthPopMenu.this,RecordHeadCircumActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_head_date", String.valueOf(growthDate));
                        startActivityForResult(ii,80);
                    }else if(growthType == EventType.EVENT_SUCKLE.getCode()){
                        Intent ii = new Intent(BabyGrowthPopMenu.this,FeedNurseActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_nurse_date", String.valueOf(growthDate));
                        // The time key picks the entry of the day being edited; pageTab and
                        // dataValue are passed through unchanged as feed_type and feed_result.
                        ii.putExtra("nurse_time", ""+growthDateKey);
                        ii.putExtra("feed_type", pageTab);
                        ii.putExtra("feed_result", ""+dataValue);
                        startActivityForResult(ii,80);
                    }else if(growthType == EventType.EVENT_SLEEP.getCode()){
                        Intent ii = new Intent(BabyGrowthPopMenu.this,FeedSleepActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_sleep_date", String.valueOf(growthDate));
                        ii.putExtra("baby_sleep_timekey", ""+growthDateKey);
                        ii.putExtra("baby_sleep_endtime", ""+dataValue);
                        startActivityForResult(ii,80);
                    }else if(growthType == EventType.EVENT_MUCID.getCode()){
                        Intent ii = new Intent(BabyGrowthPopMenu.this,FeedStinkyActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_sleep_date", String.valueOf(growthDate));
                        ii.putExtra("baby_sleep_timekey", ""+growthDateKey);
                        ii.putExtra("feed_stinkyresult", ""+dataValue);
                        startActivityForResult(ii,80);
                    }else if(growthType == EventType.EVENT_HUSH.getCode()){
                        Intent ii = new Intent(BabyGrowthPopMenu.this,FeedHushActivity.class);
                        ii.putExtra("baby_id", String.valueOf(babyId));
                        ii.putExtra("baby_nick", babyNick);
                        ii.putExtra("record_hush_date", String.valueOf(growthDate));
                        ii.putExtra("hush_time", ""+growthDateKey);
                        ii.putExtra("feed_result", ""+dataValue);
                        startActivityForResult(ii,80);
                    }else if(growthType == 110){
						Intent ii = new Intent(BabyGrowthPopMenu.this,FeedBabyRecipe.class);
						ii.putExtra("baby_id", String.valueOf(babyId));
						ii.putExtra("baby_nick", babyNick);
						ii.putExtra("record_hush_date", String.valueOf(growthDate));
						ii.putExtra("hush_time", ""+growthDateKey);
						// Only the recipe screen also gets timeStamp, and it gets no data value.
						ii.putExtra("time_stamp", ""+timeStamp);
						startActivityForResult(ii,80);
                    }
					hideMenu();
				}
			}));
			addItem(new PopItem(MiscUtils.getStringResource(R.string.delete), menuStyle, new ItemClickListener() {
				@Override
				public void onClick() {
					showDeleteDialog();
				}
			}));
			// The cancel item alone uses the RED style and closes the menu without touching stored
			// data.
			addItem(new PopItem(MiscUtils.getStringResource(R.string.btn_cancle), PopItemStyle.RED, new ItemClickListener() {
				@Override
				public void onClick() {
					dismissMenu();
				}
			}));
		}

	}
	/**
	 * 显示删除记录对话框
	 */
	public void showDeleteDialog(){
			// The dialog is built once and reused, and both listeners are set again on every call.
			// The listener given to setPositiveListener deletes the record. The one given to
			// setNegativeListener closes the menu without deleting.
			if(deleteDialog == null){
				deleteDialog = new ConfirmDialog(this, "确定删除此条记录吗?",
						MiscUtils.getStringResource(R.string.btn_ok),
						MiscUtils.getStringResource(R.string.btn_cancle), "删除记录", true);
			}
			deleteDialog.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commitAndFinish();

				}
			});
			deleteDialog.setNegativeListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
									BabyGrowthPopMenu.this.finish();
				}
			});

			deleteDialog.show();
			// Hides the menu behind the dialog; the activity stays open until a dialog button
			// finishes it.
			hideMenu();

	}

	/**
	 * 奶类数据处理
	 */
	private void saveNurseFeeds(){
		// Loads every nurse entry of growthDate for this baby into a map keyed by time key as a
		// string, which is why growthDateKey is converted with String.valueOf for the lookup.
		HashMap<String,FeedNurseModel> nurList = new LinkedHashMap<String, FeedNurseModel>();
		FeedRecordLogic.defaultBabyFilter().loadNurseFeeds(nurList,growthDate,babyId);
		String jStr = null;
		if(nurList.size() > 0){
			// Deleting does not remove the entry: its nurseType is set to 0, and the whole map is
			// serialized and saved back as the day's event. growthDateKey must be a loaded key,
			// otherwise get returns null and the assignment throws.
			nurList.get(String.valueOf(growthDateKey)).nurseType = 0;
			JSONObject json = new JSONObject();
			for(Map.Entry<String, FeedNurseModel> entry : nurList.entrySet()){

				// An entry whose toJson fails is left out of the saved object, and the rest are
				// still written.
				try {
					json.put(entry.getKey(),entry.getValue().toJson());
				} catch (JSONException e) {
				}
			}
			jStr = json.toString();
		}
		// jStr stays null when nothing was loaded, so an empty day writes nothing.
		if(!TextUtils.isEmpty(jStr)){
			FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SUCKLE.getCode(), jStr, growthDate,babyId);
		}
	}
	/**
	 * 睡眠数据处理
	 */
	private void saveSleepRecords(){
		// Keys are Long here, so get(growthDateKey) works through autoboxing of the long field; as
		// with the nurse map, a missing key makes the marker assignment throw.
		TreeMap<java.lang.Long,FeedSleepModel> sleepList = new TreeMap<Long, FeedSleepModel>();
		FeedRecordLogic.defaultBabyFilter().loadSleepFeeds(sleepList,growthDate,babyId);
		if(sleepList.size() > 0){
			// Writes -1 into startTime instead of removing the entry, then saves the whole day
			// back under EVENT_SLEEP.
			sleepList.get(growthDateKey).startTime = -1;
			JSONObject json = new JSONObject();
			for(Map.Entry<Long, FeedSleepModel> entry : sleepList.entrySet()){

				try {
					json.put(entry.getKey().toString(), entry.getValue().toJson());
				} catch (JSONException e) {
				}
			}
			String str = json.toString();
			if(!TextUtils.isEmpty(str)){
				FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), str, growthDate,babyId);
			}
		}
	}
	/**
	 * 粪尿数据处理
	 */
	private void saveStinkyRecords(){
		TreeMap<java.lang.Long,FeedStinkyModel> stinkyList = new TreeMap<Long, FeedStinkyModel>();
		FeedRecordLogic.defaultBabyFilter().loadStinkyFeeds(stinkyList,growthDate,babyId);
		if(stinkyList.size() > 0){
			// Sets stinkyShape to -1 instead of removing the entry, then saves the whole day under
			// EVENT_MUCID.
			stinkyList.get(growthDateKey).stinkyShape = -1;
			JSONObject json = new JSONObject();
			for(Map.Entry<java.lang.Long, FeedStinkyModel> entry : stinkyList.entrySet()){

				try {
					json.put(entry.getKey().toString(), entry.getValue().toJson());
				} catch (JSONException e) {
				}
			}
			String str = json.toString();
			if(!TextUtils.isEmpty(str)){
				FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_MUCID.getCode(), str, growthDate,babyId);
			}
		}
	}
	/**
	 * 休息数据处理
	 */
	private void saveHushRecords(){
		TreeMap<java.lang.Long,FeedHushModel> hushList = new TreeMap<Long, FeedHushModel>();
		FeedRecordLogic.defaultBabyFilter().loadHushFeeds(hushList,growthDate,babyId);
		if(hushList.size() > 0){
			// Unlike the sleep path, this one sets startTime to 0 rather than -1 before saving the
			// day under EVENT_HUSH.
			hushList.get(growthDateKey).startTime = 0;
			JSONObject json = new JSONObject();
			for(Map.Entry<java.lang.Long, FeedHushModel> entry : hushList.entrySet()){

				try {
					json.put(entry.getKey().toString(), entry.getValue().toJson());
				} catch (JSONException e) {
				}
			}
			String str = json.toString();
			if(!TextUtils.isEmpty(str)){
				FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_HUSH.getCode(), str, growthDate,babyId);
			}
		}
	}

	private void commitAndFinish(){
        // Types below 103, the height, weight and head records 100 to 102 that the edit item
        // routes, are cleared by saving an empty string for the date, with no per-entry map.
        if(growthType < 103){
            FeedRecordLogic.defaultBabyFilter().saveEvent(growthType, "", growthDate,babyId);
            Intent output = new Intent();
            output.putExtra("baby_id", String.valueOf(babyId));
            output.putExtra("baby_nick", babyNick);
            output.putExtra("record_list_position", String.valueOf(listPosition));
            output.putExtra("growth_type", String.valueOf(growthType));
			// Result 34 carries the list position and type back to the caller.
			setResult(34, output);
        }else{
            if(growthType == EventType.EVENT_SUCKLE.getCode()){
                saveNurseFeeds();
                Intent output = new Intent();
				output.putExtra("baby_id", String.valueOf(babyId));
				output.putExtra("baby_nick", babyNick);
                output.putExtra("record_list_position", String.valueOf(listPosition));
                output.putExtra("growth_type", String.valueOf(growthType));
				setResult(34, output);
            }else if(growthType == EventType.EVENT_SLEEP.getCode()){
                saveSleepRecords();
                Intent output = new Intent();
				output.putExtra("baby_id", String.valueOf(babyId));
				output.putExtra("baby_nick", babyNick);
                output.putExtra("record_list_position", String.valueOf(listPosition));
                output.putExtra("growth_type", String.valueOf(growthType));
				setResult(34, output);
            }else if(growthType == EventType.EVENT_MUCID.getCode()){
                saveStinkyRecords();
                Intent output = new Intent();
				output.putExtra("baby_id", String.valueOf(babyId));
				output.putExtra("baby_nick", babyNick);
                output.putExtra("record_list_position", String.valueOf(listPosition));
                output.putExtra("growth_type", String.valueOf(growthType));
				setResult(34, output);
            }else if(growthType == EventType.EVENT_HUSH.getCode()){
                saveHushRecords();
                Intent output = new Intent();
				output.putExtra("baby_id", String.valueOf(babyId));
				output.putExtra("baby_nick", babyNick);
                output.putExtra("record_list_position", String.valueOf(listPosition));
                output.putExtra("growth_type", String.valueOf(growthType));
				setResult(34, output);
            }else if(growthType == 110){
				Intent output = new Intent();
				output.putExtra("baby_id", String.valueOf(babyId));
				output.putExtra("baby_nick", babyNick);
				output.putExtra("record_list_position", String.valueOf(listPosition));
				output.putExtra("growth_type", String.valueOf(growthType));
				setResult(34, output);
			}
        }
		// Runs on every path, so the menu closes whether or not a result was set.
		BabyGrowthPopMenu.this.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 80 with result 500 forwards the is_add_recipe_success flag, defaulting to false,
		// as result 500; with null data no result is set.
		if(requestCode == 80 && resultCode == 500){
			if(data != null){
                boolean is_add_recipe_success = data.getBooleanExtra("is_add_recipe_success",false);
				Intent output = new Intent();
				output.putExtra("baby_id", String.valueOf(babyId));
				output.putExtra("baby_nick", babyNick);
                output.putExtra("is_add_recipe_success",is_add_recipe_success);
				setResult(500, output);
            }
		}else if(data != null){
            Intent output = new Intent();
            output.putExtra("baby_id", String.valueOf(babyId));
            output.putExtra("baby_nick", babyNick);
            output.putExtra("record_list_position",""+listPosition);
            output.putExtra("growth_type",""+growthType);
            output.putExtra("growth_data_value",data.getStringExtra("growth_data_value"));
            setResult(34, output);
        }
		// The menu finishes after every return from a record screen, so it is never shown again
		// once that screen closes.
		BabyGrowthPopMenu.this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
