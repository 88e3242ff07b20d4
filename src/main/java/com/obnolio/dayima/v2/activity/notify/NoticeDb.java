/*
 * Stores server notifications in a local "notification" table and reads, counts, marks and deletes
 * them. Every method takes ForumDB.forumdb_lock, opens its own ForumDB and closes it in finally,
 * so calls are serialized and no connection is kept between calls. Rows hold type, isread,
 * dateline, content and id as strings; types '1' and '2' form the reply group and other types the
 * notice group, with type '19' left out of unread counts. The insertDB variants write a JSON batch
 * in one transaction, and two of them then report the inserted ids to the server. Errors are
 * printed and swallowed.
 */
package com.obnolio.dayima.v2.activity.notify;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.model.notify.NoticeNotify;
import com.obnolio.dayima.v2.util.database.ForumDB;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDb {

	/**
	 * Values for the isread column, stored as the strings "1" and "0"; every insertDB variant
	 * writes HAS_NOT_READ.
	 */
	public static final int HAS_READ = 1;// 已读标志
	public static final int HAS_NOT_READ = 0;// 未读标志
	public static final int DEL_ONE = 0;
	public static final int DEL_ALL = 1;

	/**
	 * Comma-joined ids of the rows written by the last insertDB(JSONArray) or callback variant;
	 * each of those calls resets it to empty first, so ids 12 and 15 give "12,15,".
	 */
	private String noticeIds = "";

	/**
	 * Returns rows of every type, newest first by dateline, paged by offset and limit, where a
	 * limit of -1 is read as 1000; the table name is built from the database version, and on any
	 * exception the empty list is returned.
	 */
	public ArrayList<HashMap<String, String>> getData(int offset, int limit) {

		if (-1 == limit) {
			limit = 1000;
		}

		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;

			try {
				forumDB = new ForumDB("notification");
				arrayList = forumDB.findAll("notification_" + forumDB.getDBVersion(), null, " dateline desc ", offset, limit);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return arrayList;
	}

	/**
	 * 获取回复的
	 */
	public ArrayList<HashMap<String, String>> getReplyData(int offset, int limit) {

		// Same paging and -1 rule as getData, but only reply rows, types '1' and '2'.
		if (-1 == limit) {
			limit = 1000;
		}

		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;

			try {
				Where cond = new Where("type = '1' or type = '2' ", null);
				forumDB = new ForumDB("notification");
				arrayList = forumDB.findAll("notification_" + forumDB.getDBVersion(), cond, " dateline desc ", offset, limit);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return arrayList;
	}

	/**
	 * Counterpart of getReplyData: only rows whose type is neither '1' nor '2', which includes
	 * type '19'.
	 */
	public ArrayList<HashMap<String, String>> getNoticeData(int offset, int limit) {

		if (-1 == limit) {
			limit = 1000;
		}

		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;

			try {

				Where cond = new Where("type != '1' and type != '2' ", null);
				forumDB = new ForumDB("notification");
				arrayList = forumDB.findAll("notification_" + forumDB.getDBVersion(), cond, " dateline desc ", offset, limit);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return arrayList;
	}

	/**
	 * 上拉刷新用
	 */
	public ArrayList<HashMap<String, String>> getReplyDataByPullUp(int limit, int offset, long time) {

		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;

			try {
				// Selects reply rows strictly older than time, so passing the oldest dateline of
				// the current page loads the next page without repeating rows; time must be in the
				// stored unit, the JSON dateline divided by 1000.
				Where cond = new Where(" dateline < '" + time + "'  and " + " ( type = '1' " + "or type = '2'  )", null);
				forumDB = new ForumDB("notification");
				arrayList = forumDB.findAll2("notification_" + forumDB.getDBVersion(), cond, " dateline desc ", limit, -1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return arrayList;
	}

	/**
	 * 
	 * 非回复消息
	 */

	public ArrayList<HashMap<String, String>> getNoticeDataByPullUp(int limit, int offset, long time) {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				// Like the reply pull-up query but for the notice group, and it also leaves out
				// type 19, which is compared here as a number rather than a quoted string.
				Where cond = new Where(" dateline < '" + time + "'  and " + " ( type != '1' " + "and type != '2' " + "and type !=19 )", null);
				forumDB = new ForumDB("notification");
				arrayList = forumDB.findAll2("notification_" + forumDB.getDBVersion(), cond, " dateline desc ", limit, -1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return arrayList;
	}

	/**
	 * 标记已读
	 * 
	 * @param id
	 */
	public void setHasRead(String id) {
		// Sets isread to "1" on the row whose id matches, passing id as a bound argument; an id
		// with no row changes nothing.
		HashMap<String, String> contentValues = new HashMap<String, String>();
		contentValues.put("isread", "1");
		ArrayList<String> args = new ArrayList<String>();
		args.add(id);
		Where cond = new Where(Misc.concat(" id =?"), args);

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				// Writes open the database with WRITABLE; the read methods use the one-argument
				// constructor.
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.update(contentValues, cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
	}

	/**
	 * Inserts each JSON entry as an unread row in one transaction and, for type "topic_reply",
	 * also parses it into a NoticeNotify stored in linkedHashMap under its id; a repeated id
	 * replaces the value but keeps its first position. This variant sends nothing to the server.
	 */
	public void insertDB(JSONArray jsonArray, LinkedHashMap<Integer, NoticeNotify> linkedHashMap) {
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.beginTransaction();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					// The stored dateline is the JSON value divided by 1000, e.g. 1234567000
					// becomes 1234567, and the pull-up queries compare against this stored value.
					long dateline = jsonArray.getJSONObject(i).getLong("dateline") / 1000L;
					int isread = HAS_NOT_READ;
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, String> contentValues = new HashMap<String, String>();
					String type = jsonObject.getString("type");
					contentValues.put("type", type);
					contentValues.put("isread", isread + "");
					contentValues.put("dateline", dateline + "");
					contentValues.put("content", jsonObject.getString("content"));
					contentValues.put("id", jsonObject.getInt("id") + "");
					if (type.equals("topic_reply")) {
						NoticeNotify noticeNotify = new NoticeNotify();
						noticeNotify.fromJSON(jsonObject);
						linkedHashMap.put(jsonArray.getJSONObject(i).getInt("id"), noticeNotify);
					}
					// A missing key or a failing insert throws, which skips
					// setTransactionSuccessful before endTransaction; entries already put in
					// linkedHashMap stay there.
					forumDB.insert(contentValues);
				}
				forumDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.endTransaction();
					forumDB.close();
				}
			}
		}
	}

	/**
	 * Inserts the batch as unread rows in one transaction, collects their ids and, if at least one
	 * was written, asks the server to drop them through markNoticeHavePullSuccess.
	 */
	public void insertDB(JSONArray jsonArray) {
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.beginTransaction();
				int length = jsonArray.length();
				noticeIds = "";

				for (int i = 0; i < length; i++) {
					long dateline = jsonArray.getJSONObject(i).getLong("dateline") / 1000L;
					int isread = HAS_NOT_READ;
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, String> contentValues = new HashMap<String, String>();

					String type = jsonObject.getString("type");
					String ids = jsonObject.getInt("id") + "";
					contentValues.put("type", type);
					contentValues.put("isread", isread + "");
					contentValues.put("dateline", dateline + "");
					contentValues.put("content", jsonObject.getString("content"));
					contentValues.put("id", ids);
					forumDB.insert(contentValues);
					// Each id is followed by a comma, so the list sent to the server ends with
					// one.
					noticeIds += ids + ",";
				}

				if (noticeIds != null && noticeIds.length() > 0) {
					// The request is only started here, asynchronously, before the transaction is
					// marked successful; its outcome never changes the local insert.
					markNoticeHavePullSuccess(noticeIds);
				}

				forumDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.endTransaction();
					forumDB.close();
				}
			}
		}
	}

	/**
	 * Like insertDB(JSONArray), but stops at the first entry of type "19", leaving it and every
	 * later entry unwritten, and reports to updateCallBack: "update" if at least one row was
	 * written, "pull" if none, "error" when an exception is caught.
	 */
	public void insertDB(JSONArray jsonArray, UpdateCallBack updateCallBack) {
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.beginTransaction();
				int length = jsonArray.length();
				noticeIds = "";
				for (int i = 0; i < length; i++) {
					long dateline = jsonArray.getJSONObject(i).getLong("dateline") / 1000L;
					int isread = HAS_NOT_READ;
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HashMap<String, String> contentValues = new HashMap<String, String>();

					String type = jsonObject.getString("type");
					String ids = jsonObject.getInt("id") + "";
					// 遇到类型 19 即停止写入后续数据
					if ("19".equals(type)) {
						break;
					}
					contentValues.put("type", type);
					contentValues.put("isread", isread + "");
					contentValues.put("dateline", dateline + "");
					contentValues.put("content", jsonObject.getString("content"));
					contentValues.put("id", ids);
					forumDB.insert(contentValues);
					noticeIds += ids + ",";
				}

				if (noticeIds != null && noticeIds.length() > 0) {
					markNoticeHavePullSuccess(noticeIds);
					updateCallBack.onSuccess("update");
				} else {
					updateCallBack.onSuccess("pull");
				}

				forumDB.setTransactionSuccessful();
			} catch (Exception e) {
				// An exception thrown after onSuccess, including one from onSuccess itself, also
				// lands here, so a caller can receive both calls; onError runs before the finally
				// block closes the database.
				updateCallBack.onError("error");
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.endTransaction();
					forumDB.close();
				}
			}
		}
	}

	public static interface ReplyCallBack {
		public void addLoading();
	}

	/**
	 * Counts rows through getCount() with no condition; returns 0 if an exception is caught.
	 */
	public int getReplyCount() {
		int count = 0;
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification");
				count = forumDB.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return count;
	}

	/**
	 * 返回是否有未读
	 */
	public static boolean hasUnread() {
		// Static, so it needs no instance; it counts unread rows other than type '19' with the
		// same condition as unreadCount and reports whether any exist.
		int count = 0;
		Where cond = new Where("isread = 0 and type != '19'", null);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification");
				count = forumDB.getCount(cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return count > 0;
	}

	/**
	 * 返回当前未读数
	 */
	public int unreadCount() {
		int count = 0;
		Where cond = new Where("isread = 0 and type != '19'", null);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification");
				count = forumDB.getCount(cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return count;
	}
	

	/**
	 * 返回回复我后未读
	 */
	public boolean replyHasUnread() {
		int count = 0;
		// The parentheses make the isread test apply to both reply types.
		Where cond = new Where("isread = 0 and ( type = '1' or type = '2' )", null);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification");
				count = forumDB.getCount(cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return count > 0;
	}

	/**
	 * 返回公告/邀请后未读
	 */
	public boolean noticeHasUnread() {
		int count = 0;

		// Unread rows of the notice group, again without type '19'.
		Where cond = new Where("isread = 0 and type != '1' " + "and type != '2' and type!='19'", null);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification");
				count = forumDB.getCount(cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return count > 0;
	}

	/**
	 * 通知已读
	 */
	public void makeAllRead() {
		// Marks every unread row read, whatever its type.
		Where cond = new Where("isread = 0", null);
		HashMap<String, String> contentValues = new HashMap<String, String>();
		contentValues.put("isread", "1");
		Row row=new Row(contentValues);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.update(row, cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
	}

	/**
	 * 回复我的全部已读
	 */
	public void makeReplyAllRead() {
		Where cond = new Where("type = '1' " + "or type = '2' " + "and isread = 0", null);
		HashMap<String, String> contentValues = new HashMap<String, String>();
		contentValues.put("isread", "1");
		Row row = new Row(contentValues);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.update(row, cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}

	}

	/**
	 * 公告或邀请已读
	 */
	public void makeNoticeAllRead() {
		// Marks unread rows of every type except '1' and '2' as read, type '19' included.
		Where cond = new Where("type != '1' " + "and type != '2' " + "and isread = 0", null);
		HashMap<String, String> contentValues = new HashMap<String, String>();
		contentValues.put("isread", "1");
		Row row = new Row(contentValues);
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				forumDB.update(row, cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
	}

	/**
	 * delete one record
	 * 
	 * @param id
	 */
	public int deleteOneRecord(String id) {
		// Deletes rows matching id as a bound argument and returns the count from delete, or 0 if
		// an exception is caught.
		int delete = 0;
		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				ArrayList<String> whereArgs = new ArrayList<String>();
				whereArgs.add(id);
				Where cond = new Where("id = ? ", whereArgs);
				delete = forumDB.delete(cond);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return delete;
	}

	/**
	 * delele all data
	 */
	public int deleteAllRecord() {
		int delete = 0;

		synchronized (ForumDB.forumdb_lock) {
			ForumDB forumDB = null;
			try {
				forumDB = new ForumDB("notification", ForumDB.WRITABLE);
				// Called with no condition at all; returns the delete result, or 0 if an exception
				// is caught.
				delete = forumDB.delete(null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (forumDB != null) {
					forumDB.close();
				}
			}
		}
		return delete;
	}

	/**
	 * 请求后台删除已拉取的公告通知
	 * 
	 * @param ids
	 */
	private void markNoticeHavePullSuccess(final String ids) {
		// ids is the comma-joined list built by insertDB, sent as a single parameter to the
		// notice/delete API.
		ArrayList<BasicNameValuePair> requestData = new ArrayList<BasicNameValuePair>();
		requestData.add(new BasicNameValuePair("ids", ids)); // 多个以","隔开

		// Both callbacks are empty, so a failed request is neither retried nor reported, and the
		// local rows stay as inserted.
		PeriodAPI.getInstance().apiAsync("notice", "delete", requestData, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {

			}

			@Override
			public void onError(JSONObject response, ApiModel apiModel) {

			}
		});
	}

}
