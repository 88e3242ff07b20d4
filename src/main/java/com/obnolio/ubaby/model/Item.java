/*
 * Base for tree-structured records that move between JSON, Java fields and SQLite rows by
 * reflection. Each subclass registers public int or String fields with setFieldName, which records
 * a JSON key and a column name per field. fromJson and fromDbRow read through those maps, while
 * prepareToDb copies them into the cValues map that toDb writes. The fixed columns status,
 * dateline, displayorder and parentid are handled outside the maps. Table names are the
 * lower-cased simple class name, and every database access holds DatabaseHelper.dbLock and closes
 * its helper in finally.
 */
package com.obnolio.ubaby.model;

import android.util.Pair;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.data.TreeNode;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public abstract class Item<Parent extends Item, Son extends Item> extends TreeNode<Parent, Son> {
	/**
	 * 数据库字段抽象模型
	 */
	public static final String TRUE_STR = "1";
	/**
	 * Text and numeric forms of true and false for flag values.
	 */
	public static final String FALSE_STR = "0";
	public static final int TRUE_INT = 1;
	public static final int FALSE_INT = 0;

	/**
	 * 父级对应的ID
	 */
	public int parentId = 0;
	/**
	 * id
	 */
	public int id;
	/**
	 * 标题
	 */
	public String title;

	/**
	 * 排序字段
	 */
	public int displayorder;
	/**
	 * 状态
	 */
	public int status;
	public boolean _hot = false;
	/**
	 * 最后更新时间
	 */
	public long dateline = 0;
	/**
	 * 当前所属的所有子类
	 */
	public ArrayList<Son> sons = new ArrayList<Son>();
	/**
	 * json字段与该类字段的映射关系
	 */
	HashMap<Field, String> jsonHashMap = new HashMap<Field, String>();
	/**
	 * 数据库字段类字段的映射关系
	 */
	HashMap<Field, String> dbHashMap = new HashMap<Field, String>();

	/**
	 * Set once prepareToDb has run; toDb then skips preparing, so later field changes reach
	 * cValues only through saveToDb or another prepareToDb call.
	 */
	boolean isPrepared = false;

	/**
	 * Cached lazily by getTableName().
	 */
	private String tableName = null;

	/**
	 * 构建时初始化辅助类
	 */
	public Item() {
		// getField finds only public fields, inherited ones included, so id and title are
		// registered under their own names as both JSON key and column.
		try {
			setFieldName(getClass().getField("id"), null, null);
			setFieldName(getClass().getField("title"), null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public int getStatus() {
		return status;
	}

	public long getDateline() {
		return dateline;
	}

	public ArrayList<Son> getSons() {
		return sons;
	}

	/**
	 * 保存字段名与json数据中的key的映射关系,以及数据库中Columnname
	 * 
	 * @param _field
	 *            该类的field
	 * @param _jsonFieldName
	 *            该字段对应的json数据中的key
	 * @param _dbFieldName
	 *            该字段对应的数据库字段名
	 */
	protected void setFieldName(Field _field, String _jsonFieldName, String _dbFieldName) {
		// Fields that are neither int (per MiscUtils.isIntField) nor String are ignored. Names
		// default down the chain: (f, "name", null) maps f to JSON key "name" and column "name",
		// and (f, null, null) uses the field's own name for both. Registering a field again
		// replaces its earlier names.
		if ((MiscUtils.isIntField(_field) || _field.getType().equals(String.class))) {
			if (MiscUtils.isEmpty(_jsonFieldName)) {
				_jsonFieldName = _field.getName();
			}
			if (MiscUtils.isEmpty(_dbFieldName)) {
				_dbFieldName = _jsonFieldName;
			}
			jsonHashMap.put(_field, _jsonFieldName);
			dbHashMap.put(_field, _dbFieldName);
		}
	}

	/**
	 * After removal the field is no longer read from JSON or rows, written to the database or
	 * printed by toString.
	 */
	protected void removeFieldName(Field _field) {
		jsonHashMap.remove(_field);
		dbHashMap.remove(_field);
	}

	/**
	 * 获取json数据中该字段的key
	 * 
	 * @param field
	 * @return
	 */
	protected String getJsonFieldName(Field field) {
		return jsonHashMap.get(field);
	}

	/**
	 * 获取该字段对应的数据库字段名
	 * 
	 * @param field
	 * @return
	 */
	protected String getdbFieldName(Field field) {
		return dbHashMap.get(field);
	}

	/**
	 * 按照id从数据库获取数据并填充
	 * 
	 * @param _id
	 * @param _forSon
	 *            是否同时读取子类
	 */
	protected void fromDbById(int _id, boolean _forSon) {
		// An empty or missing row leaves every field untouched; sons are loaded only after a row
		// was found.
		HashMap<String, String> hashMap = getDbRowById(_id);
		if (hashMap != null && hashMap.size() > 0) {
			fromDbRow(hashMap);
			if (_forSon) {
				// 读取子类
				sons = getSonsFromDB(_id);
			}
		}
	}

	/**
	 * 获取最后一次的更新时间
	 * 
	 * @param _table
	 * @return
	 */
	public static long getLastSyncDateLine(String _table) {
		HashMap<String, String> tmp = null;
		// The "dateline desc" ordering makes the first row the one with the newest dateline.
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(_table);
				tmp = dbHelper.getFirstRow(null, "dateline desc");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		// Stays 0 when the table is empty, the query fails or dateline does not parse.
		long lastSync = 0;
		if (tmp != null) {
			lastSync = MiscUtils.parseLongOr(tmp.get("dateline"), 0L);
			// Only the events table converts its stored value through
			// CalendarLogic20.toOldDateline.
			if (_table.equals("events")) {
				// 只针对事件进行特殊处理
				lastSync = CalendarLogic20.toOldDateline(lastSync);
			}
		}
		return lastSync;
	}

	/**
	 * Hook run after fields are set from JSON and before sons are parsed; empty here.
	 */
	protected void afterFromJSON(JSONObject _data) {
	}

	/**
	 * Hook run at the end of fromDbRow with the raw row; empty here.
	 */
	protected void afterFromDB(HashMap<String, String> _map) {
	}

	/**
	 * Hook run last in prepareToDb with cValues, so overrides can add or change columns before the
	 * write; empty here.
	 */
	protected void beforeToDB(HashMap<String, String> _map) {
	}

	/**
	 * 从数据库中单行数据填充该类的数据
	 * 
	 * @param hashMap
	 * @return
	 */
	protected boolean fromDbRow(HashMap<String, String> hashMap) {
		boolean isOk = (hashMap != null && hashMap.size() > 0);
		if (isOk) {
			// Missing or unparsable fixed columns become 0.
			parentId = MiscUtils.parseIntOr((Object) hashMap.get("parentid"), 0);
			dateline = MiscUtils.parseLongOr((Object) hashMap.get("dateline"), 0L);
			displayorder = MiscUtils.parseIntOr((Object) hashMap.get("displayorder"), 0);
			status = MiscUtils.parseIntOr((Object) hashMap.get("status"), 0);
			for (Field f : dbHashMap.keySet()) {
				// Int fields default to 0 when their column is missing or unparsable; String
				// fields become null when their column is missing.
				if (MiscUtils.isIntField(f)) {
					set(f, MiscUtils.parseIntOr(hashMap.get(dbHashMap.get(f)), 0));
				} else {
					set(f, hashMap.get(dbHashMap.get(f)));
				}
			}
			afterFromDB(hashMap);
		}
		return isOk;
	}

	/**
	 * 按照parentId取出它的所有的子类
	 * 
	 * @param _parentId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Son> getSonsFromDB(int _parentId) {
		ArrayList<HashMap<String, String>> rows = null;
		ArrayList<Son> tmpSons = new ArrayList<Son>();
		// When the son type is Item itself no query runs and an empty list is returned.
		if (isInitSafe(getSonType())) {
			String tableName = getTableName(getSonType());
			synchronized (DatabaseHelper.dbLock) {
				DatabaseHelper dbHelper = null;
				try {
					dbHelper = new DatabaseHelper(tableName);
					Pair<String, ArrayList<String>> whereArgs = new Pair<String, ArrayList<String>>("parentid = ?",
							new ArrayList<String>());
					whereArgs.second.add(MiscUtils.toStringSafe(Integer.valueOf(_parentId)));
					rows = dbHelper.getRows(whereArgs, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dbHelper != null) {
						dbHelper.close();
					}
				}
			}
			if (rows != null) {
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					// 新建一个子类
					Son son = (Son) creatSon(MiscUtils.parseIntOr(rows.get(i).get("id"), 0));
					// Each son is built from its id alone through creatSon; a row whose id does
					// not parse passes 0, and null results are dropped.
					if (son != null) {
						tmpSons.add(son);
					}
				}
			}
		}
		return tmpSons;
	}

	@SuppressWarnings("unchecked")
	<T extends Item> boolean isInitSafe(Class<T> sonType) {
		// 子类类型为Item本身时跳过
		return !sonType.equals(Item.class);
	}

	/**
	 * 通过数据库id获取该表中的一行数据
	 * 
	 * @param _sonId
	 * @return
	 */
	public HashMap<String, String> getDbRowById(int _sonId) {
		// Returns null when the query throws.
		HashMap<String, String> result=null;
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper(getTableName());
				Pair<String, ArrayList<String>> whereArgs = new Pair<String, ArrayList<String>>("id=?",
						new ArrayList<String>());
				whereArgs.second.add("" + _sonId);
				result=dbHelper.getRow(whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return result;
	}

	protected void fromJson(JSONObject _data) {
		fromJson(_data, null);
	}

	/**
	 * 在递归设置完json中本身的数据后,在解析子类
	 * 
	 * @param _data
	 * @param _nodeName
	 *            子类名称
	 */
	@SuppressWarnings("unchecked")
	protected void fromJson(JSONObject _data, String _nodeName) {
		try {
			if (_data.has("status")) {
				status = _data.getInt("status");
			}
			long ldateline = 0;
			// dateline becomes the larger of dateline and lastupdate, each 0 when absent:
			// {"dateline":100,"lastupdate":250} gives 250, and with neither key present any
			// earlier dateline is overwritten with 0.
			long lastupdate = _data.has("lastupdate") ? _data.getLong("lastupdate") : 0;
			if (_data.has("dateline")) {
				ldateline = _data.getLong("dateline");
			}
			dateline = Math.max(ldateline, lastupdate);
			String value;
			for (Field field : jsonHashMap.keySet()) {
				value = jsonHashMap.get(field);
				if (_data.has(value)) {
					// A mapped key whose value is not numeric makes getInt throw JSONException,
					// which the outer catch swallows, so the remaining fields, the hook and the
					// sons are skipped.
					if (MiscUtils.isIntField(field)) {
						set(field, _data.getInt(value));
					} else {
						set(field, _data.getString(value));
					}
				}
			}
			afterFromJSON(_data);
			// 执行子类的解析
			if (_nodeName != null && _data.has(_nodeName)) {
				Object nodes = _data.get(_nodeName);
				// An object node yields one son per value and an array one per element; any other
				// node type is ignored. In the object branch a value that is not an object aborts
				// the rest of the parse, while in the array branch a bad element is only skipped.
				if (nodes.getClass().equals(JSONObject.class)) {
					JSONObject nodesObject = (JSONObject) nodes;
					Iterator<String> keys = nodesObject.keys();
					while (keys.hasNext()) {
						// 新建一个子类
						Son son = (Son) creatSon(nodesObject.getJSONObject(keys.next()));
						if (son != null) {
							// Sons take this item's id as parentId, which the field loop above has
							// already set when "id" is present in the JSON.
							son.parentId = id;
							son.parent = this;
							sons.add(son);
						}
					}
				} else if (nodes.getClass().equals(JSONArray.class)) {
					JSONArray nodesArray = (JSONArray) nodes;
					int len = nodesArray.length();
					for (int i = 0; i < len; i++) {
						try {
							Son son = (Son) creatSon(nodesArray.getJSONObject(i));
							if (son != null) {
								son.parentId = getId();
								son.parent = this;
								sons.add(son);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return toString(true);
	}

	public void toDb() {
		toDb(false);
	}

	/**
	 * Reflection errors are printed and null returned instead of throwing.
	 */
	private Object get(Field field) {
		try {
			return field.get(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 0 on reflection errors or when the value does not parse.
	 */
	private Integer getInt(Field field) {
		try {
			return MiscUtils.parseIntOr(field.get(this), 0);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Any failure, such as a type mismatch, is printed and leaves the field unchanged.
	 */
	private void set(Field field, Object value) {
		try {
			field.set(this, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column values for the next write. The map lives as long as the item and is never cleared, so
	 * keys from an earlier prepare remain unless a later one overwrites or removes them.
	 */
	HashMap<String, String> cValues = new HashMap<String, String>();

	protected void addCV(String key, String value) {
		cValues.put(key, value);
	}

	protected HashMap<String, String> getCV() {
		return cValues;
	}

	protected void prepareToDb() {
		// Fixed columns first; a mapped field whose column has the same name overwrites them.
		addCV("displayorder", displayorder + "");
		addCV("status", status + "");
		addCV("dateline", dateline + "");
		for (Field field : dbHashMap.keySet()) {
			// Only boxed Integer fields take this path; primitive int fields such as id go through
			// get() and are written via the boxed value's toString.
			if (field.getType().equals(Integer.class)) {
				addCV(dbHashMap.get(field), getInt(field) + "");
			} else {
				Object obj = get(field);
				String key = dbHashMap.get(field);
				if (obj != null && key != null) {
					addCV(key, obj.toString());
				} else if (key != null) {
					cValues.remove(key);
				}
			}
		}
		// parentid comes from the parent object's id, not from the parentId field, and is left as
		// it was when there is no parent.
		if (parent != null) {
			addCV("parentid", ((Item) parent).id + "");
		}
		beforeToDB(cValues);
		isPrepared = true;
	}

	public void saveToDb() {
		// Unlike toDb, saveToDb always re-prepares, so current field values are written.
		prepareToDb();
		toDb(false);
	}

	public void fromDb() {
		// Ids of 0 or below are treated as unsaved and nothing is read; sons are never loaded
		// here.
		if (id > 0) {
			fromDbById(id, false);
		}
	}

	public void saveToDb(boolean isForSon) {
		prepareToDb();
		toDb(isForSon);
	}

	@SuppressWarnings("unchecked")
	public void toDb(boolean isForSon) {
		if (!isPrepared) {
			prepareToDb();
		}
		// 直接构建base的内容
		if (isForSon) {
			if (sons != null) {
				// Sons, together with their own sons, are written before this item's row.
				for (Son son : sons) {
					if (son != null) {
						son.toDb(true);
					}
				}
			}
		}
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				// The row goes to this class's table through a writable helper; failures are
				// printed and swallowed.
				dbHelper = new DatabaseHelper(getTableName(), DatabaseHelper.WRITABLE);
				dbHelper.save(cValues, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * 格式化该data的内容,类似与json格式;作为默认内容
	 * 
	 * @param isFromParent
	 *            是否包含子类
	 */
	public String toString(boolean isFromParent) {
		StringBuilder result = new StringBuilder();
		result.append("\n");
		// super
		result.append("id:");
		result.append(id);
		result.append("|");
		result.append("title:");
		result.append(title);
		result.append("|");
		// others
		for (Field field : dbHashMap.keySet()) {
			// id and title are registered fields, so they appear again here in HashMap order; an
			// item with no other fields prints "\nid:5|title:Tea|" followed by id:5| and
			// title:Tea| in either order.
			Object obj = get(field);
			result.append(field.getName());
			result.append(":");
			if (obj != null) {
				result.append(obj.toString());
			} else {
				result.append("null");
			}
			result.append("|");
		}
		// sons
		if (isFromParent) {
			// ArrayList.toString calls each son's toString(), which is toString(true), so the
			// whole subtree is printed.
			result.append(sons.toString());
		}
		return result.toString();
	}

	/**
	 * 获取集合item中所有元素的id
	 * 
	 * @param items
	 *            数据对象集合
	 * @return id集合
	 */
	public static <T extends Item> ArrayList<Integer> getIds(List<T> items) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Result order follows the list; a null list or null element throws NullPointerException.
		for (T item : items) {
			ids.add(item.getId());
		}
		return ids;
	}

	/**
	 * 获取一种Item类型实现类的表名
	 * 
	 * @param sonType
	 * @return
	 */
	public static <T extends Item> String getTableName(Class<T> sonType) {
		// Locale.US keeps the lower-casing independent of the device locale; a class named Note
		// maps to table "note".
		return sonType.getSimpleName().toLowerCase(Locale.US);
	}

	public synchronized String getTableName() {
		// Computed once per instance and cached; synchronized so concurrent first calls see one
		// value.
		if (tableName == null) {
			tableName = getClass().getSimpleName().toLowerCase(Locale.US);
		}
		return tableName;
	}

	public int getParentId() {
		return parentId;
	}
}
