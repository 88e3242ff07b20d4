/*
 * Serves growth standard lookups and event queries from a single shared instance. Standard values
 * come from three tables (height, weight, head circumference), chosen by type code 1, 2 or 3 and
 * filtered by sex and age in months through the inherited queryOneRow and queryRows helpers.
 * getStandardValue turns a date into an age in months with BabyDateUtils and reads that month's
 * "median" column. The event methods pass through to querySparseEvents, with a null baby id
 * selecting the default baby.
 */
package com.obnolio.ubaby.logic.event2;

import android.util.SparseArray;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 宝贝默认的标准数据
 * 
 */
public class BabyStandards extends BabyInfoLoader {	

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private BabyStandards() {
	}
	
	//SharedInstanceHolder
	private static class StandardsHolder {
		/**
		 * Created when StandardsHolder is first used, that is, on the first getInstance call;
		 * class initialization makes sure only one instance is built.
		 */
		private static final BabyStandards INSTANCE = new BabyStandards();
	}

	public static final BabyStandards getInstance() {
		return StandardsHolder.INSTANCE;
	}
	
	private final String heightTable = "height_standards";
	private final String weightTable = "weight_standards";
	private final String headCircumTable = "headcircum_standards";
	
	
	

	/**
	 * 获得标准值得属性值
	 * @param age
	 * @param sex
	 * @param eventType
	 *            1-StatureWeightRecord.TYPE_HEIGHT , 身高
	 *            2-StatureWeightRecord.TYPE_WEIGHT , 体重
	 *            3-BabyLogic.TYPE_HEAD_CIRCUM , 头围
	 * @return
	 */
	public HashMap<String, String> queryStandard(String age, int sex, int eventType) {
		//查询条件
		String where = " months ='" + age + "' and type ='" + sex + "'";
		// Any type other than 1, 2 or 3 returns null; for example, age "6" and sex 1 give the
		// filter " months ='6' and type ='1'".
		if (eventType == 1) {
			//身高
			return queryOneRow(heightTable, where);
		} else if (eventType == 2) {
			//体重
			return queryOneRow(weightTable, where);
		} else if (eventType == 3) {
			return queryOneRow(headCircumTable, where);
		}
		
		return null;
	}

	/**
	 * 根据不同的type和不同的坐标系获得坐标系中标准数据
	 * @param sex
	 *            1-女，0-男，-1 使用当前宝宝性别
	 * @param boundType  
	 * 		1-StatureWeightRecord.TYPE_HEIGHT , 身高
	 *      2-StatureWeightRecord.TYPE_WEIGHT , 体重
	 *           3-BabyLogic.TYPE_HEAD_CIRCUM , 头围
	 * @return
	 */
	public ArrayList<HashMap<String, String>> queryStandards(int sex, int boundType) {
		
		// -1 means "use the user_babysex preference"; a missing or non-numeric value leaves -1,
		// and the method returns null.
		if (-1==sex) {
			sex = MiscUtils.parseIntOr(PrefsHelper.getString("user_babysex"), -1);
		}
		
		if (-1!=sex) {
			String where = "  type =" + sex;
			if (boundType == 1) {
				// queryRows reads at most 1000 rows from the chosen table.
				return queryRows(heightTable, where, null);
			} else if (boundType == 2) {
				return queryRows(weightTable, where, null);
			} else if (boundType == 3) {
				return queryRows(headCircumTable, where, null);
			}
		}
		return null;
	}
	
	
	/**
	 * 根据年龄和性别获取身高、体重或者头围的标准值
	 * @param standardType	1-StatureWeightRecord.TYPE_HEIGHT , 身高
	 *      				2-StatureWeightRecord.TYPE_WEIGHT , 体重
	 *                      3-BabyLogic.TYPE_HEAD_CIRCUM , 头围
	 * @return
	 */
	public float getStandardValue(int standardType, long current) {
		float value = 0;

		// Without a readable sex preference, the result stays 0.
		int sex = MiscUtils.parseIntOr(PrefsHelper.getString("user_babysex"), -1);
		// The given date is used as the birthday, and age is measured from it to today.
		long birthday  = current;
		if(birthday>0 && sex!=-1) {
			long now = CalendarLogic20.getTodayDateline();
			Map<String,Integer> age = BabyDateUtils.calcAgeBreakdown(now, birthday);
			if(null!=age){
				int months = 0;
				
				// Example: 1 year, 2 months and 20 days give 12 + 2, plus 1 because the days
				// exceed 15, so 15 months.
				int years = age.get("yearOfAge");
				months +=(years>0)? years*12:0;
				months += age.get("monthOfAge");
				int days = age.get("dayOfAge");
				months += (days>15)?1:0;
				
				// Only ages from 1 to 60 months are looked up; other ages return 0.
				if (months>0 && months<61) {
					queryStandards(sex, 1);
					// The month count is passed as text to match the months column.
					HashMap<String, String> data = queryStandard(""+months, sex, standardType);
					if(null!=data){
						
						// A missing or unparsable median gives 0.
						value = MiscUtils.parseFloatOr(data.get("median"),0);
					}
				}
			}
		}
		return value;
	}
	
	public SparseArray<UserEvent> queryEventsWithin(long eventkey, long begin, long until){
		// A null baby id makes the filter use the default baby from preferences.
		return querySparseEvents(null, eventkey, null, begin, until);
	}
	
	public SparseArray<UserEvent> queryEventsByKey(String babyid, long eventkey, long begin, long until){
		return querySparseEvents(babyid, eventkey, null, begin, until);
	}
		
	/**
	 * 事件实体列表查询
	 * @param p
	 * @return
	 */
	public ArrayList<BabyInfoModel> queryBabyInfos(Class<? extends ItemProvider> p){
		return loadBabyList(p);
	}
	
	public LinkedHashMap<Integer, BabyInfoModel> queryBabyInfoMap(){
		return getBabyMap(true);
	}

	public ArrayList<BabyInfoModel> getBabyList(Class<? extends ItemProvider> p){
		return queryBabyInfos(p);
	}

	public SparseArray<UserEvent> queryEventsForKey(String babyid, long eventkey, long begin, long until){
		return queryEventsByKey(babyid, eventkey, begin, until);
	}
}
