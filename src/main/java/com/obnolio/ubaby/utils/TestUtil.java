/*
 * Reads questionnaire data (categories, questions and their options) from the local "test",
 * "question" and "option" tables and turns one completed questionnaire into a compact JSON array.
 * It stores that array as a row of the "useranswer" table and reads such rows back for display or
 * upload. The array built by listToJSONArray is the exact layout that insertUserAnswer,
 * insertAllUserAnswer and testStringToList index into: 0, the category id, the score, a JSON
 * string holding "time" and "select", then a seconds timestamp, with server rows adding an update
 * time at index 5. Every method that opens a DB does so inside DB.muti_thread_lock, so table
 * access from different callers is serialized. Rows whose updatetime is 0 are the ones gathered
 * for posting, while rows saved from server data carry the server's update time.
 */
package com.obnolio.ubaby.utils;

import android.util.Pair;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.ubaby.database.DB;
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

public class TestUtil {

    /**
     * Shared instance handed out by getInstance; the class keeps no other state, so all callers
     * share only the lock and the tables.
     */
    public static TestUtil instance;

    /**
     * Lazily creates the instance on first call and returns the same object afterwards.
     */
    public static TestUtil getInstance() {
        if (instance == null) {
            instance = new TestUtil();
        }
        return instance;
    }

    /**
     * Returns every "test" row whose categorystr equals model, mapped to beans in table order; an
     * empty list means no match or a failure before the first row was added.
     */
    public ArrayList<TestCategoryBean> getTestCategory(String model) {
        ArrayList<TestCategoryBean> result = new ArrayList<TestCategoryBean>();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("test");
                // The where clause is a SQL fragment with ? placeholders plus its arguments in
                // order; here one argument fills categorystr=?.
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("categorystr=?", new ArrayList<String>());
                where.second.add(model);
                ArrayList<HashMap<String, String>> cr = db.findAll(where);
                if (cr != null) {
                    int length = cr.size();
                    for (int i = 0; i < length; i++) {
                        HashMap<String, String> temp = cr.get(i);
                        TestCategoryBean bean = new TestCategoryBean();
                        // Columns arrive as strings, so a missing or non-numeric value makes
                        // parseInt throw; the catch below then ends the loop and the rows built so
                        // far are still returned.
                        bean.setCategoryId(Integer.parseInt(temp.get("category")));
                        bean.setId(Integer.parseInt(temp.get("id")));
                        bean.setParentId(Integer.parseInt(temp.get("parentid")));
                        bean.setCategoryStr(temp.get("categorystr"));
                        bean.setTitle(temp.get("title"));
                        bean.setExit_answer(Integer.parseInt(temp.get("exist_answer")));
                        bean.setScoreAnalyse(temp.get("score_analyse"));
                        result.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * Never returns null: if no row has this id, or reading fails, the caller gets a bean with
     * only its default field values.
     */
    public TestCategoryBean getTestCategoryById(int id) {
        TestCategoryBean bean = new TestCategoryBean();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("test");
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("id=?", new ArrayList<String>());
                where.second.add(id + "");
                HashMap<String, String> temp = db.findOne(where);
                if (temp != null) {
                    bean.setCategoryId(Integer.parseInt(temp.get("category")));
                    bean.setId(Integer.parseInt(temp.get("id")));
                    bean.setParentId(Integer.parseInt(temp.get("parentid")));
                    bean.setCategoryStr(temp.get("categorystr"));
                    bean.setTitle(temp.get("title"));
                    bean.setExit_answer(Integer.parseInt(temp.get("exist_answer")));
                    bean.setScoreAnalyse(temp.get("score_analyse"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return bean;
    }

    /**
     * Returns one page of 15 questions for a category, where number is the zero-based page index.
     */
    public ArrayList<TestBean> getTestList(int categoryId, int number) {
        ArrayList<TestBean> result = new ArrayList<TestBean>();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("question");
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("parentid=?", new ArrayList<String>());
                where.second.add(categoryId + "");
                ArrayList<HashMap<String, String>> cr = db.findAll(where);
                if (cr != null) {
                    int length = cr.size();
                    // Page number covers positions number*15 through number*15+14; for example
                    // number=1 with 20 questions gives positions 15 to 29.
                    for (int i = number * 15; i < (number + 1) * 15; i++) {
                        // Positions wrap with the modulo, so in the example positions 20 to 29 map
                        // back to questions 0 to 9, and a category with fewer than 15 questions
                        // repeats them. With zero questions the modulo throws, the catch below
                        // handles it, and the list comes back empty.
                        int tempNumber = i % length;
                        HashMap<String, String> temp = cr.get(tempNumber);
                        TestBean bean = new TestBean();
                        bean.setParentId(Integer.parseInt(temp.get("parentid")));
                        bean.setId(Integer.parseInt(temp.get("id")));
                        bean.setTilte(temp.get("title"));
                        bean.setRightId(Integer.parseInt(temp.get("right")));
                        bean.setQuestion_type(Integer.parseInt(temp.get("question_type")));
                        // getOptionList takes the same lock while this thread already holds it,
                        // which Java monitors allow, and opens the "option" table while "question"
                        // is still open.
                        bean.setOptionList(getOptionList(temp.get("id")));
                        result.add(bean);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return result;
    }

    /**
     * Loads the options whose parentid is the given question id, each starting unchecked so the
     * screen begins with no selection.
     */
    public ArrayList<OptionBean> getOptionList(String testid) {
        ArrayList<OptionBean> result = new ArrayList<OptionBean>();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("option");
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("parentid=?", new ArrayList<String>());
                where.second.add(testid);
                ArrayList<HashMap<String, String>> cr = db.findAll(where);
                if (cr != null) {
                    int length = cr.size();
                    for (int i = 0; i < length; i++) {
                        HashMap<String, String> temp = cr.get(i);
                        OptionBean bean = new OptionBean();
                        bean.setTestId(Integer.parseInt(temp.get("parentid")));
                        bean.setId(Integer.parseInt(temp.get("id")));
                        bean.setContent(temp.get("title"));
                        bean.setChecked(false);
                        bean.setScore(Integer.parseInt(temp.get("score")));
                        bean.setTips(temp.get("tips"));
                        result.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * Builds the stored and uploaded form of a finished questionnaire from the options the user
     * has checked; time is placed in the JSON object unchanged.
     */
    public JSONArray listToJSONArray(ArrayList<TestBean> list, int time) {
        JSONArray jsonArray = new JSONArray();
        // Index 0 always holds 0; readers of this array start at index 1.
        jsonArray.put(0);
        JSONObject jsonObject = new JSONObject();//{"time":30,"select":{"5":"2","6":"2","7":"1"}}
        JSONObject select = new JSONObject();
        int score = 0;
        int length = list.size();
        for (int i = 0; i < length; i++) {
            TestBean testBean = list.get(i);
            ArrayList<OptionBean> optionList = testBean.getOptionList();
            int size = optionList.size();
            // str collects the checked option ids of one question as a comma list, e.g. options 7
            // and 9 checked give "7,9"; a question with nothing checked maps to "".
            String str = "";
            for (int j = 0; j < size; j++) {
                OptionBean optionBean = optionList.get(j);
                if (optionBean.isChecked()) {
                    // The total score is the sum of the scores of all checked options across every
                    // question.
                    score += optionBean.getScore();
                    if ("".equals(str)) {
                        str += optionBean.getId();
                    } else {
                        str += "," + optionBean.getId();
                    }
                }
            }
            // Only the last question's parent id is added, as index 1, so all questions are
            // expected to share one category. With an empty list nothing is added here and the
            // score falls to index 1 instead.
            if (i == length - 1) {
                jsonArray.put(testBean.getParentId());
            }
            try {
                // Keys of "select" are question ids as strings, matching the shape shown in the
                // comment above.
                select.put("" + testBean.getId(), str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObject.put("time", time);
            jsonObject.put("select", select);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A total of 0 is stored as 1; insertUserAnswer applies the same rule.
        if (score == 0) {
            score = 1;
        }

        // Indexes 2, 3 and 4 become the score, the JSON object as a string (not a nested object),
        // and the current time in whole seconds.
        jsonArray.put(score);
        jsonArray.put(jsonObject.toString());
        jsonArray.put("" + System.currentTimeMillis() / 1000L);
        return jsonArray;
    }

    /**
     * Rebuilds the question list for a stored answer array by reloading questions from the
     * database, not by parsing the saved selections.
     */
    public ArrayList<TestBean> testStringToList(String data) {
        ArrayList<TestBean> list = new ArrayList<TestBean>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            // Index 1 is the category id written by listToJSONArray.
            int id = Integer.parseInt(jsonArray.get(1).toString());
            // The "time" value inside the index-3 string is passed to getTestList as the page
            // number. Only JSONException is caught, so other failures here reach the caller.
            int number = new JSONObject(jsonArray.getString(3)).getInt("time");
            list = getTestList(id, number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when no answer row exists for this testid, but a new, possibly partly filled
     * bean if reading throws.
     */
    public AnswerBean getUserAnswerByTestId(int testid) {
        AnswerBean answerBean = new AnswerBean();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("useranswer");
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("testid=?", new ArrayList<String>());
                where.second.add(testid + "");
                HashMap<String, String> cr = db.findOne(where);
                // findOne may yield null or an empty map when nothing matches; both count as no
                // stored answer.
                if (cr != null && cr.size() > 0) {
                    answerBean.setData(cr.get("selectdata"));
                    answerBean.setId(Integer.parseInt(cr.get("id")));
                    answerBean.setScore(Integer.parseInt(cr.get("score")));
                    answerBean.setTestId(Integer.parseInt(cr.get("testid")));
                    answerBean.setTime(Integer.parseInt(cr.get("time")));
                    answerBean.setAlldata(cr.get("data"));
                } else {
                    answerBean = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return answerBean;
    }

    /**
     * Loads every row of "useranswer"; the list is empty, never null, when there are none or
     * reading fails.
     */
    public ArrayList<AnswerBean> getAllUserAnswer() {
        ArrayList<AnswerBean> list = new ArrayList<AnswerBean>();
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("useranswer");
                // "1=1" with no arguments makes the where clause match every row.
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("1=1", new ArrayList<String>());
                ArrayList<HashMap<String, String>> cr = db.findAll(where);
                if (cr != null && cr.size() > 0) {
                    int size = cr.size();
                    for (int i = 0; i < size; i++) {
                        AnswerBean answerBean = new AnswerBean();
                        HashMap<String, String> temp = cr.get(i);
                        answerBean.setData(temp.get("selectdata"));
                        answerBean.setId(Integer.parseInt(temp.get("id")));
                        answerBean.setScore(Integer.parseInt(temp.get("score")));
                        answerBean.setTestId(Integer.parseInt(temp.get("testid")));
                        answerBean.setTime(Integer.parseInt(temp.get("time")));
                        answerBean.setAlldata(temp.get("data"));
                        list.add(answerBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return list;
    }

    /**
     * Saves one array in the listToJSONArray layout, replacing any earlier answer for the same
     * test id, and returns false only when the array cannot be read.
     */
    public boolean insertUserAnswer(JSONArray jsonArray) {
        boolean result = true;
        DB db = null;
        try {
            // All JSON fields are read before the lock is taken, so a malformed array returns
            // false without touching the table.
            int testId = jsonArray.getInt(1);
            int score = jsonArray.getInt(2);
            JSONObject jsonObject = new JSONObject(jsonArray.getString(3));
            int time = jsonObject.getInt("time");
            String selectdata = jsonObject.getString("select");
            String dateline = jsonArray.getString(4);

            HashMap<String, String> insertData = new HashMap<String, String>();
            synchronized (DB.muti_thread_lock) {
                db = new DB("useranswer");
                Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("testid=?", new ArrayList<String>());
                where.second.add(testId + "");
                // Deleting first keeps at most one row per test id, since the insert that follows
                // does not check for an existing one.
                db.delete(where);
                insertData.put("testid", "" + testId);
                insertData.put("time", "" + time);
                if (score == 0) {
                    score = 1;
                }
                insertData.put("score", "" + score);
                insertData.put("selectdata", selectdata);
                // The whole array is kept in "data" so it can later be resent as is by
                // uploadUserAnswer and getPostJson. No updatetime is written here.
                insertData.put("data", jsonArray.toString());
                insertData.put("dateline", dateline);

                db.insert(insertData);
            }

        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Stores a batch of answer arrays, each also carrying an update time at index 5, all inside
     * one transaction; null or empty input returns false before any DB is opened.
     */
    public boolean insertAllUserAnswer(JSONArray jsonArray) {
        boolean result = true;
        DB db = null;
        try {
            if (jsonArray == null || jsonArray.length() == 0) {
                return false;
            }
            int length = jsonArray.length();
            synchronized (DB.muti_thread_lock) {
                db = new DB("useranswer");
                db.beginTransaction();
                for (int index = 0; index < length; index++) {
                    JSONArray tempJsonArray = jsonArray.getJSONArray(index);
                    int testId = tempJsonArray.getInt(1);
                    int score = tempJsonArray.getInt(2);
                    JSONObject jsonObject = new JSONObject(tempJsonArray.getString(3));
                    int time = jsonObject.getInt("time");
                    String selectdata = jsonObject.getString("select");
                    String dateline = tempJsonArray.getString(4);
                    // Index 5 is the update time; writing it distinguishes these rows from locally
                    // made ones, which getPostUserAnswer finds by updatetime = 0.
                    String updatetime = tempJsonArray.getString(5);

                    HashMap<String, String> insertData = new HashMap<String, String>();

                    Pair<String, ArrayList<String>> where = new Pair<String, ArrayList<String>>("testid=?", new ArrayList<String>());
                    where.second.add(testId + "");
                    // Replaces any existing row per test id, so a batch listing the same test
                    // twice leaves only the later one.
                    db.delete(where);
                    insertData.put("testid", testId + "");
                    insertData.put("time", time + "");
                    if (score == 0) {
                        score = 1;
                    }
                    insertData.put("score", score + "");
                    insertData.put("selectdata", selectdata);
                    insertData.put("data", tempJsonArray.toString());
                    insertData.put("dateline", dateline);
                    insertData.put("updatetime", updatetime);
                    db.insert(insertData);
                }
                // Marked successful only after every entry is inserted; a JSONException part way
                // skips this mark, so endTransaction in the finally block closes the transaction
                // without it.
                db.setTransactionSuccessful();
            }
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Runs whenever a DB was opened, so the transaction begun above is always ended
                // before closing.
                db.endTransaction();
                db.close();
            }
        }

        return result;
    }

    /**
     * Parses score ranges stored as a JSON array of [low, high, text] triples; on a parse error
     * the ranges read so far are returned.
     */
    public ArrayList<ScoreAnalyseBean> getScoreAnalyseBeans(String jsonStr) {
        ArrayList<ScoreAnalyseBean> list = new ArrayList<ScoreAnalyseBean>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONArray temp = jsonArray.getJSONArray(i);
                ScoreAnalyseBean bean = new ScoreAnalyseBean();
                bean.setLow(temp.getInt(0));
                bean.setHigh(temp.getInt(1));
                bean.setAnalyse(temp.getString(2));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends every stored answer array to the server's "test"/"updateresult" call as one "data"
     * parameter.
     */
    public boolean uploadUserAnswer() {
        boolean result = true;
        ArrayList<AnswerBean> list = getAllUserAnswer();
        int size = list.size();
        if (size == 0) {
            result = false;
        } else {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < size; i++) {
                AnswerBean bean = list.get(i);
                try {
                    // Each row's saved array is nested as an element, giving an array of arrays;
                    // rows whose data does not parse are left out.
                    jsonArray.put(new JSONArray(bean.getAlldata()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("data", jsonArray.toString()));
            // The request runs asynchronously and neither callback reads the response, so the
            // stored rows stay unchanged whatever the server replies.
            PeriodAPI.getInstance().apiAsync("test", "updateresult", pairs, new BasicNetWork.JsonCallBack() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

                }

                @Override
                public void onError(JSONObject json, ApiModel err) {

                }
            });
        }
        // True means only that at least one row existed and the request was started.
        return result;
    }

    /**
     * 获取上次更新数据的时间
     */
    public long getMaxUpdatetimeLocal() {
        // The whole method runs under the lock, so the read and the row conversion happen without
        // other DB work in between.
        synchronized (DB.muti_thread_lock) {
            long result;
            DB db = null;
            Row row = null;
            try {
                db = new DB("useranswer");
                Where where = new Where(" 1=1 ", new ArrayList<String>());
                // Sorting by updatetime descending makes findOne return the row with the highest
                // update time.
                row = new Row(db.findOne(where, " updatetime desc"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            // Stays 0 when reading threw before row was set.
            result = 0L;
            if (row != null) {
                result = row.getLong("updatetime");
            }
            return result;
        }
    }

    /**
     * 获取当前需要提交的问卷答案
     */
    public JSONArray getPostJson() {
        // Each row's saved "data" string is parsed back into an array and added as one element, in
        // the same shape uploadUserAnswer sends; unparsable rows are left out.
        ArrayList<AnswerBean> list = getPostUserAnswer();
        int size = list.size();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < size; i++) {
            AnswerBean bean = list.get(i);
            try {
                jsonArray.put(new JSONArray(bean.getAlldata()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * 获取本地库内需要提交的问卷答案
     */
    private ArrayList<AnswerBean> getPostUserAnswer() {
        // Unlike the other readers, the rows are converted after the DB is closed but still inside
        // the lock.
        synchronized (DB.muti_thread_lock) {
            ArrayList<AnswerBean> postUserAnswer = new ArrayList<AnswerBean>();
            DB db = null;
            Rows rows = null;
            try {
                db = new DB("useranswer");
                // Only rows with updatetime 0 are selected; rows saved from server data carry a
                // non-zero update time from insertAllUserAnswer.
                Where where = new Where(" updatetime = 0  ", new ArrayList<String>());
                rows = new Rows(db.findAll(where));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            if (rows != null) {
                for (Row row : rows) {
                    AnswerBean userAnswer = new AnswerBean();
                    // Row is used directly as a HashMap of column name to string value, as the
                    // other readers do with the maps from findAll.
                    HashMap<String, String> temp = row;
                    userAnswer.setData(temp.get("selectdata"));
                    userAnswer.setId(Integer.parseInt(temp.get("id")));
                    userAnswer.setScore(Integer.parseInt(temp.get("score")));
                    userAnswer.setTestId(Integer.parseInt(temp.get("testid")));
                    userAnswer.setTime(Integer.parseInt(temp.get("time")));
                    userAnswer.setAlldata(temp.get("data"));
                    postUserAnswer.add(userAnswer);
                }
            }
            return postUserAnswer;
        }
    }
}
