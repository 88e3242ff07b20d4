/*
 * Reads growth reference rows for height, weight and head circumference from three standards
 * tables, filtered by month and sex. getStandards uses them to derive the median value for a
 * baby's current age. When no sex is supplied, it comes from the "user_babysex" setting.
 * getStandards first converts the birthday into an age in whole months and then looks up that
 * month's row. The remaining methods delegate baby list, cache, icon and event queries to
 * inherited helpers. The constructor is private, so the only instance is the one returned by
 * getInstance.
 */
package com.obnolio.ubaby.logic.user;

import android.util.SparseArray;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;
import com.obnolio.ubaby.utils.BabyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GrowthReferenceLogic extends BabyBasicInfoLogic{

	private final String heightTableName = "height_standards";
	private final String weightTableName = "weight_standards";
	private final String headTableName = "headcircum_standards";
	
	/**
	 * The holder class is loaded on the first getInstance call, so INSTANCE is created lazily and
	 * exactly once under the JVM's class-initialization guarantees.
	 */
	private static class SingletonHolder {
		private static final GrowthReferenceLogic INSTANCE = new GrowthReferenceLogic();
	}

	private GrowthReferenceLogic() {
	}

	public static final GrowthReferenceLogic getInstance(){
		return SingletonHolder.INSTANCE;
	}
	/**
	 * 按月份，宝宝性别，类型查询标准的某一行数据
	 * @param month
	 * @param sex
	 * @param type 1是身高标准
	 * @return
	 */
	public HashMap<String,String> getOneDataByMonth(String month,int sex,int type){
		String tableName = "";
		// The table's type column is matched against the sex value, and both values are quoted.
		// For example, month "7" and sex 1 give " months ='7' and type ='1'". A type outside 1 to
		// 3 returns null before any query runs.
		String whereCase = " months ='" + month +"' and type ='"+ sex+"'";
		if(type == 1){
			tableName = heightTableName;
		} else if(type == 2){
			tableName = weightTableName;
		} else if(type == 3){
			tableName = headTableName;
		} else {
			return null;
		}
		return queryOneDataFromDB(tableName, whereCase);
	}
	
	/**
	 * 按性别获取身高,体重,头围等数据
	 * @param sex
	 * @param type 1-身高,2-体重,3-头围数据
	 * @return
	 */
	public ArrayList<HashMap<String,String>> getAllDataByMonth(int sex,int type){
		// A sex of -1 means "use the stored baby sex". If the setting still parses to -1, the
		// method returns null.
		if(-1 == sex){
			sex = Misc.parseInt(Settings.get("user_babysex"), -1);
		}
		if(-1 == sex){
			return null;
		}
		ArrayList<HashMap<String,String>> list = null;
		String tableName = "";
		// Here the sex is compared unquoted. An unknown type returns the list, which is still
		// null.
		String whereCase = "  type =" + sex;
		if(type == 1){
			tableName = heightTableName;
		} else if(type == 2){
			tableName = weightTableName;
		} else if(type == 3){
			tableName = headTableName;
		} else {
			return list;
		}
		if(tableName.equals(heightTableName)){
			list = fromDatabase(heightTableName, whereCase, null);
		}else if(tableName.equals(weightTableName)){
			list = fromDatabase(weightTableName, whereCase, null);
		}else if(tableName.equals(headTableName)){
			list = fromDatabase(headTableName, whereCase, null);
		}
		return list;
	}

	
	/**
	 * 获取标准,id=1身高,id=2体重,id=3头围
	 * @param id
	 * @param birthday
	 * @return
	 */
	public float getStandards(int id,long birthday){
		// Returns 0 when the birthday is not positive, the stored sex is -1, no age can be
		// computed, or the age in months falls outside 1 to 60.
		int sex = Misc.parseInt(Settings.get("user_babysex"), -1);
		float value = 0;
		if(birthday<=0 || sex==-1){
			return value;
		}
		
		// 计算宝宝出生到今天的月数
		Map<String, Integer> age = BabyUtil.calAge(CalendarLogic20.getTodayDateline(), birthday);
		if(age==null){
			return value;
		}
		int yearOfAge = age.get("yearOfAge");
		int monthOfAge = age.get("monthOfAge");
		int dayOfAge = age.get("dayOfAge");
		// The age in months rounds up once the extra days exceed 15. For example, 1 year, 2 months
		// and 20 days gives 12 + 2 + 1 = 15. An age of 0 years, 0 months and 10 days gives 0, so
		// the method returns 0.
		int month = 0;
		if(yearOfAge > 0){
			month = yearOfAge * 12;
		}
		month += monthOfAge;
		if(dayOfAge>15){
			month += 1;
		}

		if(month<=0||month>60){
			return value;
		}
		getAllDataByMonth(sex, 1);
		// id selects the table (1 height, 2 weight, 3 head). The row's "median" column is parsed
		// with 0 as the fallback.
		HashMap<String, String> row = getOneDataByMonth(""+month, sex, id);
		if(row != null){
			value = Misc.parseFloat(row.get("median"), 0);
		}
		return value;
	}
	
	public SparseArray<UserEvent> getDataListByFromdateline(long typeId,long from,long to){
		// This overload queries without a baby id, passing null as the bid and as the third
		// argument.
		return queryDataListByFromdateline(null,typeId,null,from,to);
	}
	/**
	 * 查询有时间戳记录的日志
	 * @param bid
	 * @param typeId
	 * @param from
	 * @param to
	 * @return
	 */
	public SparseArray<UserEvent> getDataListByFromdateline(String bid,long typeId,long from,long to){
		return queryDataListByFromdateline(bid,typeId,null,from,to);
	}
	
	/**
	 * 重设混合宝宝内存参数
	 */
	public void setMixBabyCacheData(){
		// Copies the birthday, id and name of the baby returned by queryLastBabyInfo into
		// settings. When no baby is returned, the settings keep their previous values.
		BabyInfoModel result = queryLastBabyInfo();
		if(result!=null){
			Settings.set("user_baby_birthday", result.birthday);
			Settings.set("user_babyid", result.bid);
			Settings.set("user_babyname", result.babyName);
		}
	}
	
	/**
	 * 获取宝宝列表
	 * @return
	 */
	public ArrayList<BabyInfoModel> getBabyListData(Class<? extends IViewProvider> viewProvider){
		return queryBabyInfoList(viewProvider);
	}
	
	public LinkedHashMap<Integer, BabyInfoModel> getBabyListData(){
		return queryBabyInfoList(true);
	}

	/**
	 * 按bid修改宝宝头像
	 * @param bid
	 * @param icon
	 */
	public void modifyBabyIconByBid(String bid,String icon){
		updateBabyIconByBid(bid, icon);
	}
}
