/*
 * Reads baby-test categories, questions and options from local database tables into beans, turns
 * the user's checked options into a positional JSON array, stores that array per test, and sends
 * all stored arrays to the server. Every database read and the save hold DatabaseHelper.dbLock
 * while a DatabaseHelper on one named table is open, and close it in finally. buildSubmitData
 * builds the array that saveAnswer reads back by index, and the copy kept in the data column is
 * what uploadAnswers later posts. Read methods print and swallow exceptions, returning whatever
 * was built before the failure.
 */
package com.obnolio.ubaby.utils;

import android.util.Pair;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.model.test.AnswerBean;
import com.obnolio.ubaby.model.test.OptionBean;
import com.obnolio.ubaby.model.test.ScoreAnalyseBean;
import com.obnolio.ubaby.model.test.TestBean;
import com.obnolio.ubaby.model.test.TestCategoryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝测试管理器
 */
public class TestManager {

	/**
	 * Shared instance, created by the first getInstance call and reused after that.
	 */
	public static TestManager instance;

	public static TestManager getInstance() {
		if (instance == null) {
			instance = new TestManager();
		}
		return instance;
	}

	/**
	 * 根据id查询所有的子类
	 */
	public ArrayList<TestCategoryBean> getCategories(String id) {
		// Rows from the test table whose categorystr equals the given id; an unparsable number
		// stops the loop and leaves the rows read so far.
		ArrayList<TestCategoryBean> beans = new ArrayList<TestCategoryBean>();
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("test");

				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(
						"categorystr=?", new ArrayList<String>());
				where.second.add(id);

				ArrayList<HashMap<String, String>> result = dbHelper
						.queryAll(where);
				if (result != null) {
					int size = result.size();
					for (int i = 0; i < size; i++) {
						HashMap<String, String> temp = result.get(i);
						TestCategoryBean bean = new TestCategoryBean();
						// Integer.parseInt throws on a null or non-numeric column, which the catch
						// below swallows.
						bean.setCategoryId(Integer.parseInt(temp
								.get("category")));
						bean.setId(Integer.parseInt(temp
								.get("id")));
						bean.setParentId(Integer.parseInt(temp
								.get("parentid")));
						bean.setCategoryStr(temp
								.get("categorystr"));
						bean.setTitle(temp.get("title"));
						bean.setExit_answer(Integer.parseInt(temp.get("exist_answer")));
						bean.setScoreAnalyse(temp.get("score_analyse"));
						beans.add(bean);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return beans;
	}

	/**
	 * 查询一个分类
	 */
	public TestCategoryBean getCategory(int id) {
		// Returns an empty bean rather than null when no row has this id.
		TestCategoryBean bean = new TestCategoryBean();
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("test");

				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(
						"id=?", new ArrayList<String>());
				where.second.add("" + id);

				HashMap<String, String> temp = dbHelper.queryOne(where);
				if (temp != null) {
					bean.setCategoryId(Integer.parseInt(temp
							.get("category")));
					bean.setId(Integer.parseInt(temp.get("id")));
					bean.setParentId(Integer.parseInt(temp
							.get("parentid")));
					bean.setCategoryStr(temp
							.get("categorystr"));
					bean.setTitle(temp.get("title"));
					bean.setExit_answer(Integer.parseInt(temp.get("exist_answer")));
					bean.setScoreAnalyse(temp.get("score_analyse"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return bean;
	}

	/**
	 * 根据分类id查询下面指定页数的15条问题
	 */
	public ArrayList<TestBean> getQuestions(int id, int page) {
		// Always produces exactly 15 beans for a non-empty table, taking row indexes page*15 to
		// page*15+14 modulo the row count; for example, with 20 rows, page 1 reads rows 15 to 19
		// and then 0 to 9.
		ArrayList<TestBean> beans = new ArrayList<TestBean>();
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("question");

				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(
						"parentid=?", new ArrayList<String>());
				where.second.add("" + id);

				// When the query returns an empty list, i%size divides by zero, the catch swallows
				// it and the method returns an empty list.
				ArrayList<HashMap<String, String>> result = dbHelper
						.queryAll(where);
				if (result != null) {
					int size = result.size();
					// 超出总数时从头循环取题
					for (int i = page * 15; i < 15*(page+1); i++) {
						HashMap<String, String> temp = result.get(i%size);
						TestBean bean = new TestBean();
						bean.setParentId(Integer.parseInt(temp
								.get("parentid")));
						bean.setId(Integer.parseInt(temp
								.get("id")));
						bean.setTilte(temp.get("title"));
						bean.setRightId(Integer.parseInt(temp
								.get("right")));
						bean.setQuestion_type(Integer.parseInt(temp
								.get("question_type")));
						// Runs while this method still holds dbLock; Java monitors are reentrant,
						// so getOptions can take the same lock again and opens its own helper on
						// the option table.
						ArrayList<OptionBean> options = getOptions(temp
								.get("id"));
						bean.setOptionList(options);
						beans.add(bean);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return beans;
	}

	/**
	 * 根据问题id查询下面的选项
	 */
	public ArrayList<OptionBean> getOptions(String id) {
		// Every option starts unchecked, so a fresh question list carries no earlier selection.
		ArrayList<OptionBean> beans = new ArrayList<OptionBean>();
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("option");

				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(
						"parentid=?", new ArrayList<String>());
				where.second.add(id);

				ArrayList<HashMap<String, String>> result = dbHelper
						.queryAll(where);
				if (result != null) {
					int size = result.size();
					for (int i = 0; i < size; i++) {
						HashMap<String, String> temp = result.get(i);
						OptionBean bean = new OptionBean();
						bean.setTestId(Integer.parseInt(temp
								.get("parentid")));
						bean.setId(Integer.parseInt(temp
								.get("id")));
						bean.setContent(temp.get("title"));
						bean.setChecked(false);
						bean.setScore(Integer.parseInt(temp
								.get("score")));
						bean.setTips(temp.get("tips"));
						beans.add(bean);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return beans;
	}

	/**
	 * 根据用户选择构建提交的数据
	 */
	public JSONArray buildSubmitData(ArrayList<TestBean> dataList, int time) {
		// The result is positional: [0, parentId of the last question, total score, alldata JSON
		// string, Unix seconds as a string], and saveAnswer reads slots 1 to 4 by these positions.
		JSONArray resultArray = new JSONArray();
		resultArray.put(0);
		// Sum of the scores of all checked options across every question.
		int score = 0;
		JSONObject selectData = new JSONObject();
		JSONObject alldata = new JSONObject();
		for (int i = 0; i < dataList.size(); i++) {
			// Comma-joined ids of the checked options for one question, e.g. checked options 5 and
			// 7 give "5,7"; a question with none checked maps to "".
			String selectId = "";
			TestBean bean = dataList.get(i);
			ArrayList<OptionBean> options = bean.getOptionList();
			for (int j = 0; j < options.size(); j++) {
				OptionBean option = options.get(j);
				if (option.isChecked()) {
					score += option.getScore();
					if ("".equals(selectId)) {
						selectId += option.getId();
					}else {
						selectId += ","+option.getId();
					}
				}
			}
			// Only the last question's parent id is written, so an empty dataList writes no parent
			// id and every later entry moves down one slot.
			if (i == dataList.size()-1) {
				resultArray.put(bean.getParentId());
			}
			try {
				// Keyed by question id as a string, so duplicate question ids keep only the last
				// selection.
				selectData.put(bean.getId()+"", selectId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			alldata.put("time", time);
			alldata.put("select", selectData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A total of zero is sent as 1.
		resultArray.put(score==0?1:score);
		resultArray.put(alldata.toString());
		// Seconds since the epoch, written as a string; saveAnswer stores it as dateline.
		resultArray.put((System.currentTimeMillis() / 1000) + "");
		return resultArray;
	}

	/**
	 * 获取一个测试的结果
	 */
	public AnswerBean getAnswer(int testId) {
		// Returns null when no row matches testId; if parsing throws partway, the partly filled
		// bean is returned instead.
		AnswerBean bean = new AnswerBean();
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("useranswer");

				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(
						"testid=?", new ArrayList<String>());
				where.second.add("" + testId);
				HashMap<String, String> result = dbHelper
						.queryOne(where);
				if (result != null && result.size() > 0) {
					bean.setData(result.get("selectdata"));
					bean.setId(Integer.parseInt(result.get("id")));
					bean.setScore(Integer.parseInt(result.get("score")));
					bean.setTestId(Integer.parseInt(result.get("testid")));
					bean.setTime(Integer.parseInt(result.get("time")));
					bean.setAlldata(result.get("data"));
				} else {
					bean = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return bean;
	}
	
	/**
	 * 获取所有的结果
	 */
	public ArrayList<AnswerBean> getAllAnswers() {
		ArrayList<AnswerBean> beans = new ArrayList<AnswerBean>();
		synchronized (DatabaseHelper.dbLock) {
			DatabaseHelper dbHelper = null;
			try {
				dbHelper = new DatabaseHelper("useranswer");

				// The always-true condition with no arguments selects every row of the table.
				Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>(
						"1=1", new ArrayList<String>());
				ArrayList<HashMap<String, String>> results = dbHelper
						.queryAll(where);
				if (results != null && results.size() > 0) {
					int size = results.size();
					for (int i = 0; i < size; i++) {
						AnswerBean bean = new AnswerBean();
						HashMap<String, String> result = results.get(i);
						bean.setData(result.get("selectdata"));
						bean.setId(Integer.parseInt(result.get("id")));
						bean.setScore(Integer.parseInt(result.get("score")));
						bean.setTestId(Integer.parseInt(result.get("testid")));
						bean.setTime(Integer.parseInt(result.get("time")));
						bean.setAlldata(result.get("data"));
						beans.add(bean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return beans;
	}

	/**
	 * 保存生成的结果
	 */
	public boolean saveAnswer(JSONArray dataArray) {
		DatabaseHelper dbHelper = null;
		try {
			// Indexes follow the layout written by buildSubmitData: 1 test id, 2 score, 3 alldata
			// string, 4 timestamp string.
			int testid = dataArray.getInt(1);
			int score = dataArray.getInt(2);
			JSONObject alldata = new JSONObject(dataArray.getString(3));
			int time = alldata.getInt("time");
			// getString on a nested object returns its JSON text, so selectdata stores the whole
			// question-to-selection map.
			String select = alldata.getString("select");

			String dateline = dataArray.getString(4);

			HashMap<String, String> map = new HashMap<String, String>();
			
			synchronized (DatabaseHelper.dbLock) {
				dbHelper = new DatabaseHelper("useranswer");
				
				// Deleting before inserting replaces any earlier row for this testid.
				Pair<String, ArrayList<String>> whereD = new Pair<String, ArrayList<String>>(
						"testid=?", new ArrayList<String>());
				whereD.second.add("" + testid);
				dbHelper.delete(whereD);
				
				map.put("testid", "" + testid);
				map.put("time", "" + time);
				// Repeats the zero-to-one rule so that a stored score is never 0.
				map.put("score", "" + (score==0?1:score));
				map.put("selectdata", select);
				// The full submit array is kept here; uploadAnswers sends this column back to the
				// server as is.
				map.put("data", dataArray.toString());
				map.put("dateline", dateline);

				dbHelper.insert(map);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return true;
	}
	
	/**
	 * 解析得分分析
	 */
	public ArrayList<ScoreAnalyseBean> parseScoreAnalyse(String json) {
		// Expects an array of [low, high, text] triples, e.g. [[0,10,"..."]]; bad input returns
		// the entries parsed before the error.
		ArrayList<ScoreAnalyseBean> beans = new ArrayList<ScoreAnalyseBean>();
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONArray subArray = array.getJSONArray(i);
				ScoreAnalyseBean bean = new ScoreAnalyseBean();
				bean.setLow(subArray.getInt(0));
				bean.setHigh(subArray.getInt(1));
				bean.setAnalyse(subArray.getString(2));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}
	
	/**
	 * 上传生成的测试结果
	 */
	public boolean uploadAnswers() {
		// True means a request was issued, not that the server accepted it; the response handlers
		// do nothing and local rows are not removed.
		boolean hasOne = false;
		ArrayList<AnswerBean> answers = getAllAnswers();
		int size = answers.size();
		if (size != 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < size; i++) {
				AnswerBean bean = answers.get(i);
				try {
					// Rows whose data column is not a valid JSON array are skipped, so the batch
					// holds only those that parse.
					array.put(new JSONArray(bean.getAlldata()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			ArrayList<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
			// All stored arrays go as one parameter named data, a JSON array of submit arrays.
			arrayList.add(new BasicNameValuePair("data", array.toString()));
			ApiClient.getInstance().requestAsync("test", "updateresult",
					arrayList, new NetConfig.JsonCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject)
								throws JSONException, SecurityException,
								IllegalArgumentException, NoSuchMethodException,
								InstantiationException, IllegalAccessException,
								InvocationTargetException {

						}

						@Override
						public void onError(JSONObject jsonObject,
								ErrorInfo errorInfo) {

						}

					});
			hasOne = true;
		}
		return hasOne;
	}
}
