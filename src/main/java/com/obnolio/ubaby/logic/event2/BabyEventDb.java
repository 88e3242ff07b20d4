/*
 * Builds SQL filter strings for baby event records and runs them, mostly against the babynewevents
 * table, through UserInfoDatabase. Most query methods start from a baby filter (data not empty,
 * data not "{}" after trim, relationid equal to the given baby id or else the user_babyid
 * preference or 0), then append event and dateline conditions. Three private runners do the work:
 * queryRowsPage returns lists, queryRowFirst returns one row map, and queryRowsOrdered adds
 * distinct and grouping. Each runner opens a new UserInfoDatabase while holding
 * UserInfoDatabase.lock and closes it in finally; on an exception it prints the trace and returns
 * null. Row maps become UserEvent objects through UserEvent.fromDb, and the nested EventType enum
 * maps numeric codes to labels.
 */
package com.obnolio.ubaby.logic.event2;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 事件记录基类
 * 
 */
public abstract class BabyEventDb {
	

	/**
	 * Cache from event code to EventType; it stays null until the first getEventMap call fills it.
	 */
	static HashMap<Long, EventType> eventsById = null;
	

	/**
	 * Fills the map once from EventType.values(); each constant has its own code (0, 100 to 107),
	 * so no entry overwrites another.
	 */
	static HashMap<Long, EventType> getEventMap(){
		if (null == eventsById) {
			eventsById = new HashMap<Long, EventType>();
			
			for (EventType item : EventType.values()) {
				eventsById.put(item.getCode(), item);
			}
		}
		return eventsById;
	}
	
	/**
	 * An unknown code, for example 999, yields EVENT_NULL instead of null, so callers need no null
	 * check.
	 */
	public static EventType findEventType(long code){
		EventType result =	getEventMap().get(code);
		return (null==result) ? EventType.EVENT_NULL : result;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 查询指定事件在指定时间点的记录
	 * @param eventCode 事件ID
	 * @param dateline 时间点
	 * @param babyId 为空时使用默认宝宝
	 * @return
	 */
	protected HashMap<String, String> queryEventAtTime(long eventCode, long dateline, String babyId){
		// Exact match on both values; for example, code 101 and dateline 5000 add " AND event=101
		// AND dateline=5000" after the baby filter.
		String where = buildBabyFilter(babyId)+" AND event="+eventCode+" AND dateline="+dateline;
		return queryRow(where, null);
	}
	
	
	/**
	 * Returns the first matching row, or null if the query failed; see the dateline rules below.
	 */
	protected HashMap<String, String> queryEventRange(long eventCode, long minTimeline, long maxTimeLine, boolean descend, String babyId){
		String where = buildBabyFilter(babyId);
		// Zero or a negative code adds no event condition, so rows of every event type match.
		if (eventCode>0) {
			where += " AND event="+eventCode;
		}
		// Three cases: max > 0 with min == 0 gives an exact "dateline=max"; min > 0 gives
		// "dateline >min", plus "dateline <max" when max > 0 (for example, 10 and 20 give the open
		// range 11 to 19); any other pair adds no dateline condition.
		if (maxTimeLine>0 && 0==minTimeline) {
			//只有一个时间点
			where += " AND dateline="+maxTimeLine;
		}
		else if (minTimeline>0) {
			where += " AND dateline >"+minTimeline;
			
			if (maxTimeLine>0) {
				where += " AND dateline <"+maxTimeLine;
			}
		}
		// "dateline desc" makes the single returned row the latest match; without it, the database
		// decides which matching row comes first.
		return descend ? queryRowFirst("babynewevents", where, null, "dateline desc") : queryRowFirst("babynewevents", where, null, null);
	}

	
	/**
	 * 查询babyId宝宝指定事件在此时间点的记录
	 * @param eventCode
	 * @param timeline
	 * @param after true=时间递减
	 */
	protected HashMap<String, String> queryEventsSince(long eventCode, long timeline, boolean after, String babyId){
		// Passing min 0 turns timeline into an exact dateline match when it is positive; after
		// only chooses the descending sort.
		return queryEventRange(eventCode, 0, timeline, after, babyId); 
	}
	
	
	
	/**
	 * @param eventCode 查询的事件ID
	 * @param pageStart 查询第几页
	 * @param pageSize 每页几条
	 * @param orderBy 
	 * @param minTimeline >0,大于数据库记录时间
	 * @param maxTimeline >0,小于数据库记录时间 		minTimeline为0时查询指定timeline
	 * @return
	 */
	protected ArrayList<UserEvent> queryUserEvents(long eventCode, int pageStart, int pageSize, String orderBy, long minTimeline, long maxTimeLine, String babyId){
		// Unlike queryEventRange, the event condition is added here even when eventCode is 0.
		String where = buildBabyFilter(babyId)+" AND event="+eventCode;
		if (maxTimeLine>0 && 0==minTimeline) {
			//只有一个时间点
			where += " AND dateline="+maxTimeLine;
		}
		else if (minTimeline>0) {
			where += " AND dateline >"+minTimeline;
			
			if (maxTimeLine>0) {
				where += " AND dateline <"+maxTimeLine;
			}
		}
		// pageStart counts from 1; loadEventPage turns page 3 of size 20 into offset 40.
		return loadEventPage(where, null, pageStart, pageSize, orderBy);
	}
	
	/**
	 * 根据事件Key和日期查询记录
	 * @param eventKeys
	 * @param datelines
	 * @return
	 */
	protected ArrayList<UserEvent> queryEventsByIds(ArrayList<Integer> eventKeys, ArrayList<Long> datelines, String orderBy, String babyid){
		// A null or empty babyid falls back to the default baby from preferences.
		String where = buildBabyFilter(babyid);
		
		//添加KEY查询条件，可根据多个KEY查询
		if (!(null==eventKeys || eventKeys.size()<=0)) {
			where += " AND " + MiscUtils.concatValues(" event in ", "(", MiscUtils.joinComma(eventKeys.toArray()), ")");
		}
				
		// A null or empty list adds no condition; otherwise it adds a "dateline in (...)"
		// condition built from the comma-joined values.
		if (!(null==datelines || datelines.size()<=0)) {
			where += " AND "+ MiscUtils.concatValues(" dateline in ", "(", MiscUtils.joinComma(datelines.toArray()), ")");
		}
		
		
		// A limit of -1 is below 1, so queryRowsPage raises it to 10000 rows starting at offset 0.
		ArrayList<UserEvent> result = loadEvents(where, null, orderBy, -1);
		return result;
	}
	
	
	
	/*************** 分页 查询 事件*********************/
	/**
	 * 查询指定事件分页 
	 * @param eventKeys  根据日期和事件分页查询  查看全部记录
	 * @param minTimeline
	 * @param maxTimeline
	 * @param pageNo 第几页
	 * @param count 每页条数
	 * @param orderBy
	 * @param distinct
	 * @return
	 */
	protected ArrayList<HashMap<String, String>> queryEventPage(ArrayList<Integer> eventKeys, long minTimeline, long maxTimeline, int pageNo, int count, String orderBy, boolean distinct, String babyId){
		
		//查询记录
		String where = buildBabyFilter(babyId);
		
		//添加KEY查询条件，可根据多个KEY查询
		if (!(null==eventKeys || eventKeys.size()<=0)) {
			where += " AND " +MiscUtils.concatValues(" event in ", "(", MiscUtils.joinComma(eventKeys.toArray()), ")");
		}
		
		
		
		// The tests here use != 0 instead of > 0, so a negative minTimeline such as -5 still adds
		// "dateline > -5".
		if (0==minTimeline && 0!=maxTimeline) {
			where += " AND dateline="+maxTimeline;
		}
		else if (0!=minTimeline){
			where += " AND dateline > "+minTimeline;
			
			if (maxTimeline>0) {
				where += " AND dateline <"+maxTimeline;
			}
		}
		// When distinct is true, no distinct column or grouping is passed; when false, the rows
		// are made distinct and grouped on dateline.
		ArrayList<HashMap<String, String>> queryResult = null;
		if (distinct) {
			// pageNo counts from 1: pageNo 3 with count 20 skips 40 rows.
			queryResult = queryRawRows(where, null, null, null, orderBy, count, (pageNo-1)*count);
		}
		else {
			//去重查询
			queryResult = queryRawRows(where, null, "dateline", "dateline", orderBy, count, (pageNo-1)*count);
		}
		return queryResult;
	}
	
	
	/**
	 * 查询指定表的一行记录
	 * @param tableName
	 * @param strWhere
	 * @return
	 */
	protected HashMap<String, String> queryOneRow(String tableName, String strWhere){
		// No ordering is given, so the row returned is whichever the database yields first.
		return queryRowFirst(tableName, strWhere, null, null);
	}
	
	
	/**
	 * Returns events keyed by dateline, up to 1000 of them, read from offset 0.
	 */
	protected SparseArray<UserEvent> querySparseEvents(String babyid, long eventCode, String orderBy, long minTimeline, long maxTimeline){
		// Both bounds are always added and both exclude their end values; for example, 0 and 100
		// match datelines 1 to 99.
		String where = buildBabyFilter(babyid) +" AND event ="+eventCode+" AND dateline >"+minTimeline+" AND dateline <"+maxTimeline;
		return loadEventMap(where, orderBy, 0, 1000);
	}
	
	
	/**
	 * relationId always becomes the baby filter, because String.valueOf never returns an empty
	 * string, so the default baby is not used here.
	 */
	protected ArrayList<HashMap<String, String>> queryEventPageByDate(ArrayList<Integer> eventKeys, String endDate, int pageNo, int count, int relationId, String orderBy, boolean distinct){
		
		//查询记录
		String where = buildBabyFilter(String.valueOf(relationId));		
		
		//添加KEY查询条件，可根据多个KEY查询
		if (!(null==eventKeys || eventKeys.size()<=0)) {
			where += " AND " + MiscUtils.concatValues(" event in ", "(", MiscUtils.joinComma(eventKeys.toArray()), ")");
		}			
		
		// A null endDate adds no date filter; otherwise the string is placed after "dateline="
		// exactly as given.
		if (null!=endDate) {			
			where += " AND dateline=" + endDate;
		}
		
		ArrayList<HashMap<String, String>> queryResult = null;
		if (distinct) {
			queryResult = queryRawRows(where, null, null, null, orderBy, count, (pageNo-1)*count);
		}
		else {
			//去重查询
			queryResult = queryRawRows(where, null, "dateline", "dateline", orderBy, count, (pageNo-1)*count);
		}
		return queryResult;
	}
	
	
	
	/**
	 * 分页查询事件
	 * @param whereExtra 查询条件
	 * @param whereParams 查询参数
	 * @param pageStart 查询第几页
	 * @param pageSize 每页几条
	 * @param orderBy 
	 * @return
	 */
	protected ArrayList<UserEvent> loadEventPage(String whereExtra, String[] whereParams, int pageStart, int pageSize, String orderBy){
		//创建请求参数
		Where params = new Where(whereExtra, new ArrayList<String>());
		params.second.addAll(MiscUtils.toList(whereParams));
		//返回分页查询 构造的结果
		return loadEventsPage(whereExtra, whereParams, orderBy, (pageStart-1)*pageSize, pageSize);
	}
	
	/**
	 * 返回查询 构造的结果
	 * @param where sql查询条件
	 * @param whereParams 查询参数
	 * @param orderBy sql排序条件
	 * @param limit sql LIMIT条件 小于1时为10000
	 * @return UserEvent 列表
	 */
	protected ArrayList<UserEvent> loadEvents(String where, String[] whereParams, String orderBy, int limit){
		// Offset 0; a limit below 1 becomes 10000 further down, in queryRowsPage.
		return loadEventsPage(where, whereParams, orderBy, 0, limit);
	}
	
	/**
	 * 返回分页查询 构造的结果
	 * @param where sql查询条件
	 * @param whereParams 查询参数
	 * @param orderBy sql排序条件
	 * @param offset 偏移
	 * @param limit sql LIMIT条件 小于1时为10000
	 * @return UserEvent 列表
	 */
	private ArrayList<UserEvent> loadEventsPage(String where, String[] whereParams, String orderBy, int offset, int limit){
		// The result is never null: a failed query or an empty table gives an empty list.
		ArrayList<UserEvent> result = new ArrayList<UserEvent>();
		ArrayList<HashMap<String, String>> events = queryRowsPage("babynewevents", where, whereParams, orderBy, offset, limit);
		// queryRowsPage returns null when the database call threw.
		if (null != events) {
			int count = events.size();
			HashMap<String, String> item = null;
			UserEvent event= null;
			for (int i = 0; i < count; i++) {
				item = events.get(i);
				// Each row map is wrapped in a Row and read by UserEvent.fromDb.
				event = toUserEvent(item);
				if (null!=event) {
					result.add(event);
				}
			}
		}
		return result;
	}
	
	/**
	 * 返回分页查询 构造的结果
	 * @param where sql查询条件
	 * @param orderBy sql排序条件
	 * @param offset 偏移
	 * @param limit sql LIMIT条件 小于1时为10000
	 * @return 以dateline为键的 UserEvent
	 */
	private SparseArray<UserEvent> loadEventMap(String where, String orderBy, int offset, int limit){
		// SparseArray keys are ints, so each dateline is narrowed to int when it becomes a key.
		SparseArray<UserEvent> result = new SparseArray<UserEvent>();
		ArrayList<HashMap<String, String>> events = queryRowsPage("babynewevents", where, null, orderBy, offset, limit);
		if (null != events) {
			int count = events.size();
			HashMap<String, String> item = null;
			UserEvent event= null;
			for (int i = 0; i < count; i++) {
				item = events.get(i);
				event = toUserEvent(item);
				if (null!=event) {
					// SparseArray.append falls back to put for keys that are not increasing, so
					// when two events share a dateline, the one read later replaces the earlier
					// one.
					result.append((int)event.getDateline(), event);
				}
			}
		}
		return result;
	}
		
		
	
	/**
	 * 数据查询接口
	 * @param argWhere 查询条件  null 不查询条件
	 * @param argWhereParams 查询条件参数 可为NULL
	 * @param distinct 去重查询时 去重复列名
	 * @param groupBy 统计时 分组字段
	 * @param orderBy 排序字段 null 不排序
	 * @param rowCount 查询条数
	 * @param startIndex 偏移
	 * @return 查询结果集
	 * 	实际调用原型方法
	 */
	protected ArrayList<HashMap<String, String>> queryRawRows(String argWhere, String[] argWhereParams, String distinct, String groupBy, String orderBy, int rowCount, int startIndex){
		// Every call through here targets babynewevents, whatever the caller filters on.
		return queryRowsOrdered("babynewevents", argWhere, argWhereParams, distinct, groupBy, orderBy, rowCount, startIndex);
	}
	
	/**
	 * 查询事件表中的一条记录，如果有多个，则只会返回第一个结果
	 * @param strWhere  查询条件
	 * @param whereParams 查询参数
	 * @return 查询结果map
	 */
	protected HashMap<String, String> queryRow(String strWhere, String[] whereParams){		
		// With no ordering, "first" means the first row the database returns.
		return queryRowFirst("babynewevents", strWhere, whereParams, null);
	}
	
	/**
	 * 查询一个表中的所有记录    默认查询1000条
	 * @param tableName 查询的表名
	 * @param strWhere  查询条件
	 * @return 多条查询结果List
	 */
	protected ArrayList<HashMap<String, String>> queryRows(String tableName, String strWhere, String[] whereParams){
		// Reads at most 1000 rows from offset 0, unordered, from any table name given.
		return queryRowsOrdered(tableName, strWhere, whereParams, null, null, null, 1000, 0);
	}
	
	/** 
	 * 分页查询一个表中的记录
	 * @param tableName
	 * @param strWhere
	 * @param whereParams
	 * @param orderBy
	 * @param offset 偏移
	 * @param minimum 查询条数 小于1时为10000
	 */
	private ArrayList<HashMap<String, String>> queryRowsPage(String tableName, String strWhere, String[] whereParams, String orderBy, int offset, int minimum) {
		
		ArrayList<HashMap<String, String>> resultList = null;
		{
			Pair<String, ArrayList<String>> tmpWhereParams = null;
			// A null or empty filter becomes " 1=1 ", which matches every row, so the query always
			// has a WHERE text.
			if (null==strWhere || strWhere.length()<1) {
				strWhere = " 1=1 ";
			}
			
			// strWhere is never null at this point, so the parameter list is always a new empty
			// list.
			tmpWhereParams = new Pair<String, ArrayList<String>>(strWhere, (null!=strWhere) ? new ArrayList<String>() : null);
			
			//填充查询参数
			if (null!=strWhere && null!=whereParams) {
				// Parameters are copied in their given order into the list sent with the filter.
				for (int i = 0; i < whereParams.length; i++) {
					tmpWhereParams.second.add(whereParams[i]);
				}
			}
			
			// Any limit below 1, such as the 0 passed by queryEventsBetween, becomes 10000.
			if (minimum < 1) {
				minimum = 10000;
			}
			
			UserInfoDatabase userInfoDatabase = null;
			// The lock keeps these opens and closes from running at the same time as other code
			// that holds UserInfoDatabase.lock; the instance is closed in finally even when the
			// query throws.
			synchronized (UserInfoDatabase.lock) {
				try {
					userInfoDatabase = new UserInfoDatabase(tableName);
					resultList = userInfoDatabase.queryList(tmpWhereParams, orderBy, offset, minimum);
				} catch (Exception e) {
					// The error is only printed; resultList stays null and is returned as null.
					e.printStackTrace();
				} finally {
					if (userInfoDatabase != null) {
						userInfoDatabase.close();
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * 条件查询 获取一行记录
	 * @param tableName
	 * @param strWhere
	 * @param whereParams
	 * @param orderBy
	 * @return
	 */
	private HashMap<String, String> queryRowFirst(
			String tableName, String strWhere, String[] whereParams, String orderBy) {
		
		
		HashMap<String, String> resultList = null;
		{
			
			Pair<String, ArrayList<String>> tmpWhereParams = null;
			if (null==strWhere || strWhere.length()<1) {
				strWhere = " 1=1 ";
			}
			
			// As in queryRowsPage, the filter is never null here, so the list always exists.
			tmpWhereParams = new Pair<String, ArrayList<String>>(strWhere, (null!=strWhere) ? new ArrayList<String>() : null);
			
			//填充查询参数
			if (null!=strWhere && null!=whereParams) {
				for (int i = 0; i < whereParams.length; i++) {
					tmpWhereParams.second.add(whereParams[i]);
				}
			}
			
			UserInfoDatabase userInfoDatabase = null;
			synchronized (UserInfoDatabase.lock) {
				try {
					userInfoDatabase = new UserInfoDatabase(tableName);
					// queryMap returns a single row map for the filter, sorted by orderBy when one
					// is given.
					resultList = userInfoDatabase.queryMap(tmpWhereParams, orderBy);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (userInfoDatabase != null) {
						userInfoDatabase.close();
					}
				}
			}
		}
		return resultList;
	}
	
	/** 
	 * 查询一个表中的记录  可指定去重和分组
	 * @param tableName
	 * @param strWhere
	 * @param whereParams
	 * @param argDistinct 去重列名
	 * @param groupBy
	 * @param orderBy
	 * @param minimum 查询条数 小于1时为10000
	 * @param offset 偏移
	 */
	private ArrayList<HashMap<String, String>> queryRowsOrdered(
			String tableName, String strWhere, String[] whereParams, String argDistinct, String groupBy, String orderBy, int minimum, int offset) {
		
		ArrayList<HashMap<String, String>> resultList = null;
		{
			
			Pair<String, ArrayList<String>> tmpWhereParams = null;
			if (null==strWhere || strWhere.length()<1) {
				strWhere = " 1=1 ";
			}
			
			tmpWhereParams = new Pair<String, ArrayList<String>>(strWhere, (null!=strWhere) ? new ArrayList<String>() : null);
			
			//填充查询参数
			if (null!=strWhere && null!=whereParams) {
				for (int i = 0; i < whereParams.length; i++) {
					tmpWhereParams.second.add(whereParams[i]);
				}
			}
			
			// As in queryRowsPage, a limit below 1 becomes 10000.
			if (minimum < 1) {
				minimum = 10000;
			}
			
			UserInfoDatabase userInfoDatabase = null;
			synchronized (UserInfoDatabase.lock) {
				try {
					userInfoDatabase = new UserInfoDatabase(tableName);
					
					// 有排序字段时把排序拼接在分组之后
					String ordered = TextUtils.isEmpty(orderBy) ? groupBy : ((TextUtils.isEmpty(groupBy)) ? "dateline " : groupBy) + "  order by " + orderBy;	
					
					
						// The table name gets "_" and the open database's suffix appended. The
						// grouping text comes from the ordered value built above: with no orderBy
						// it is groupBy alone; otherwise it is groupBy, or "dateline " when
						// groupBy is empty, followed by "  order by " and orderBy. For example,
						// groupBy "dateline" with orderBy "dateline desc" gives "dateline  order
						// by dateline desc".
						resultList = userInfoDatabase.queryTable(tableName+"_"+userInfoDatabase.getSuffix() , tmpWhereParams, argDistinct, ordered, minimum, offset);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (userInfoDatabase != null) {
						userInfoDatabase.close();
					}
				}
			}
		}
		return resultList;
	}
	

		
	/**
	 * 事件信息查询  组装数据库查询参数
	 * @param eventCode >0 时按事件过滤
	 * @param minTimeline 时间起点，表示大于此时间点之后的记录
	 * @param maxTimeLine 大于0，表示小于此时间点；minTimeline为0时查询此时间点
	 * @param descend true=时间递减， 时间轴
	 * @return
	 */
	protected HashMap<String, String> queryEventsInRange(long eventCode, long minTimeline, long maxTimeLine, boolean descend){
		// Same rules as queryEventRange, but always for the default baby from preferences.
		String where = defaultBabyFilter();
		if (eventCode>0) {
			where += " AND event="+eventCode;
		}
		
		if (maxTimeLine>0 && 0==minTimeline) {
			//只有一个时间点
			where += " AND dateline="+maxTimeLine;
		}
		else if (minTimeline>0) {
			where += " AND dateline >"+minTimeline;
			
			if (maxTimeLine>0) {
				where += " AND dateline <"+maxTimeLine;
			}
		}
		return descend ? queryRowFirst("babynewevents", where, null, "dateline desc") : queryRowFirst("babynewevents", where, null, null);
	}
	
	/**
	 * 查询 from-until 之间的所有事件
	 * @param from
	 * @param until
	 * @return
	 */
	protected ArrayList<HashMap<String, String>> queryEventsBetween(long from, long until){
		
		// Both bounds exclude their end values and are always added.
		String dateFilter = " AND dateline >"+from+" AND dateline <"+until;		
		// The limit 0 becomes 10000 in queryRowsPage, and there is no ordering.
		ArrayList<HashMap<String, String>> eventsMap = queryRowsPage("babynewevents", defaultBabyFilter()+dateFilter, null, null, 0, 0);
		return eventsMap;
	}
	
	/**
	 * 查询指定日期的所有事件
	 * @param dateTime 零点时间戳 格式化后
	 * @return
	 */
	protected ArrayList<HashMap<String, String>> queryEventsOnDate(long dateTime){
		// Matches one stored dateline value exactly.
		String dateFilter = " AND dateline =" + dateTime;
		ArrayList<HashMap<String, String>> events = queryRowsPage("babynewevents", defaultBabyFilter()+dateFilter, null, null, 0, 0);
		return events;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	private UserEvent toUserEvent(HashMap<String, String> row){
		// Always returns a new object, even when the row map is empty.
		UserEvent result = new UserEvent();
		result.fromDb(new Row(row));
		return result;
	}
	
	private String defaultBabyFilter(){
		String userBabyOpt = PrefsHelper.getString("user_babyid");
		// When the preference is missing or empty, relationid 0 is used. In SQL, a NULL data
		// column fails data!='', so such rows are also left out.
		return " data!='' AND trim(data)!='{}' AND relationid = " + (TextUtils.isEmpty(userBabyOpt)?"0":userBabyOpt);
	}
	
	
	private String buildBabyFilter(String babyid){	
		String defaulbabyid = PrefsHelper.getString("user_babyid");
		// Same text as defaultBabyFilter when babyid is empty; otherwise the given id is inserted
		// as is.
		String filter = TextUtils.isEmpty(babyid) ? " data!='' AND trim(data)!='{}' AND relationid = " + (TextUtils.isEmpty(defaulbabyid)?"0":defaulbabyid)	
			: " data!='' AND trim(data)!='{}' AND relationid = " + babyid;
		return filter;
	}
	
	/**
	 * 获取默认宝宝 出生日期
	 * @return 0:无 其他:DT
	 */
	public long getBabyBirthday(){
		// Stays 0 when no birthday can be found.
		long result = 0;
		
		// Asks the BabyStandards singleton for a BabyInfoModel; its birthday value is used as is.
		BabyInfoModel model = BabyStandards.getInstance().defaultBabyFilter();
		if(null!=model){
			result = model.babyBirthday;
		}
		else {
			//兼容孕期
			String mode = PrefsHelper.getString("ubaby_info_mode");
			// Only in the "huaiyun" mode does the info_yuchan preference stand in for the
			// birthday.
			if ("huaiyun".equals(mode)) {
				String strBirth = PrefsHelper.getString("info_yuchan");
				// Text that is not a number parses to 0.
				result = MiscUtils.parseLongOr(strBirth, 0);
				// Values below 1, and the exact string "19700101", are reported as 0, meaning no
				// date.
				result = ((result < 1) || "19700101".equals(strBirth)) ? 0 : result;
			}
		}
		return result;
	}
	
	
	
	/**
	 * Codes 0 and 100 to 107; findEventType maps any other code to EVENT_NULL.
	 */
	public enum EventType{
		EVENT_NULL(0),
		EVENT_HEIGHT(100, "身高"),
		EVENT_WEIGHT(101, "体重"),
		
		EVENT_HS(102, "头围"),
		EVENT_MUCID(103, "臭臭"),
		
		EVENT_SUCKLE(104, "喂奶"),
		EVENT_SLEEP(105, "睡眠"),
		EVENT_MEMO(106, "备注"),
		EVENT_HUSH(107, "嘘嘘");

		/**
		 * @param msgId Event 编码
		 */
		private EventType(long msgId) {
			// Only the code is set; label stays "" and flags stays 0 from the field initializers.
			this.code = msgId;
		}
		
		/**
		 * @param msgId Event 编码
		 * @param label 界面显示用的文字
		 */
		private EventType(long msgId, String label) {
			// Delegates with flags 0.
			this(msgId, label, 0);
		}
		
		/**
		 * @param msgId Event 编码
		 * @param label 界面显示用的文字
		 * @param flags 暂时没用到
		 */
		private EventType(long msgId, String label, int flags) {
			this.code = msgId;
			this.label = label;
			this.flags = flags;
		}
		
		long code;
		String label = "";
		int flags = 0;
		
		/**
		 * Event 编码
		 * @return
		 */
		public long getCode(){
			return this.code;
		}
	}



}
