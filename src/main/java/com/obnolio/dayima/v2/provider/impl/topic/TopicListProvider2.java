/*
 * Fetches a page of topics for one group from the "groupTopic" endpoint and turns the JSON into
 * TopicBeans for the list adapter. The constructor reads group id, type id, last id and page size
 * from the initial params. execute() guards against overlapping requests and runs runTask() on a
 * worker thread. Each successful response stores its "lastid" in both the field and pageModel, and
 * refresh() sends that lastId to page forward. reset() requests the first page with lastid "-1".
 */
package com.obnolio.dayima.v2.provider.impl.topic;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemViewProvider;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.util.markup.MarkupUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组或微话题列表
 */
public class TopicListProvider2 extends BaseProvider<TopicBean> {
	protected ResultCallback<List<ViewStateProvider>> callback = null;

	private Thread worker = null;

	private volatile int fetching = 0;

	private String topicGroupId;
	private String topicTypeId;
	/**
	 * Paging cursor. It is seeded from params, overwritten by every successful parseTopics(), and
	 * sent by refresh().
	 */
	private String lastId;
	private String pageSize;
	/**
	 * "0" means all topic types. In that case each item keeps its topicTypeId so the view can show
	 * the category.
	 */
	private String typeFilter = "0";

	public TopicListProvider2(List<BasicNameValuePair> params,
			ResultCallback<List<ViewStateProvider>> callback) {
		this.params = params;
		this.callback = callback;

		parseParams(params);
	}

	private void parseParams(List<BasicNameValuePair> params) {
		// If a name occurs more than once, the last value wins.
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair p = params.get(i);
			if ("topic_group_id".equals(p.getName())) {
				topicGroupId = p.getValue();
			} else if ("topic_type_id".equals(p.getName())) {
				topicTypeId = p.getValue();
				if (TextUtils.isEmpty(topicTypeId))
					this.typeFilter = "0";// 全部
				else
					this.typeFilter = topicTypeId;

			} else if ("lastid".equals(p.getName())) {
				lastId = p.getValue();
			} else if ("pageSize".equals(p.getName())) {
				pageSize = p.getValue();
			}
		}
	}

	@Override
	public void execute() {
		// Calls made while a request is pending are dropped, not queued.
		if (fetching == 0) {
			fetching = 1;

			if (worker != null) {
				worker.interrupt();
			}

			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					runTask();
				}
			});

			worker.start();
		}
	}

	@Override
	protected void runTask() {
		// Captured before the request so the log below can report network time and parse time
		// separately.
		final long startTime = System.currentTimeMillis();

		ApiClient.getInstance().requestAsync("", "groupTopic", params, new NetConfig.JsonCallback() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				long parseStart = System.currentTimeMillis();
				// Only the lastid is stored here. The list itself is parsed in the callback
				// argument below, after fetching is cleared.
				saveLastId(json);
				long endTime = System.currentTimeMillis();
				Log.e("tag_times", "" + (parseStart - startTime) + "  数据解析时间:"
						+ (endTime - parseStart));

				fetching = 0;
				if (callback != null) {
					callback.onResult(parseTopics(json), null, 1001);
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				fetching = 0;
				if (callback != null) {
					// Unlike the success path, the error path passes the raw JSON as the second
					// argument.
					callback.onResult(null, json, 1004);
				}
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<ViewStateProvider> parseTopics(JSONObject object) throws JSONException {

		List list = new ArrayList();

		// Required key: a response without "lastid" throws JSONException and nothing is delivered.
		lastId = object.getString("lastid");
		String timestamp = object.getString("timestamp");

		if (object.has("toplist")) {// 置顶帖数据
			JSONArray toplist = object.getJSONArray("toplist");
			int size = toplist.length();

			if (size > 0) {
				for (int i = 0; i < size; i++) {
					JSONObject aobj = toplist.getJSONObject(i);
					TopicBean bb = new TopicBean();
					bb.id = aobj.getString("");
					bb.nick = aobj.getString("nickName");
					bb.title = aobj.getString("title");
					bb.isessence = aobj.getInt("isessence") == 1 ? true : false;
					bb.isevent = aobj.getInt("isevent") == 1 ? true : false;
					bb.ismedical = aobj.getInt("ismedical") == 1 ? true : false;
					bb.viewProvider = TopicItemViewProvider.class;
					if (aobj.has("topicTypeId"))
						bb.topicCategoryId = aobj.getString("topicTypeId");
					// Only the first pinned topic is marked isTop, and only the last is marked
					// isGroup, which ends the pinned block.
					if (i == 0)
						bb.isTop = true;
					else
						bb.isTop = false;
					// 最后一项 设置isGroup=true
					if ((size - 1) == i)
						bb.isGroup = true;

					list.add(bb);
				}
			}
		}

		// "list" is required even when only pinned topics exist.
		JSONArray jtemp = object.getJSONArray("list");
		int size = jtemp.length();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				JSONObject aobj = jtemp.getJSONObject(i);
				// An entry whose flag is present and non-zero is skipped entirely. Missing or 0
				// keeps it.
				if (aobj.has("")) {
					int m = aobj.getInt("");
					boolean forbidview = m == 0 ? false : true;
					if (forbidview)
						continue;// 跳过
				}
				TopicBean bb = new TopicBean();
				// "piclist" must be present, and getJSONArray throws if it is missing, so the null
				// check never takes effect.
				JSONArray plist = aobj.getJSONArray("piclist");
				if (plist != null && plist.length() > 0) {
					for (int j = 0; j < plist.length(); j++) {
						JSONObject pobj = plist.getJSONObject(j);
						PictureItem p = new PictureItem();
						p.originalPic = pobj.getString("");// 原图
						p.thumbnail = pobj.getString("path");// 展示图
						bb.pictures.add(p);
					}
				}
				bb.id = aobj.getString("");
				bb.title = aobj.getString("title");
				bb.nick = aobj.getString("nickName");
				bb.lastreply = aobj.getString("lastAnswerTime");
				bb.settop = aobj.getString("isalltop");
				// 增加创建时间
				bb.createtime = aobj.getLong("createDate") / 1000 + "";// 秒
				bb.content = aobj.getString("content");
				if (aobj.has("is_on_whitelist"))
					bb.isOnWhitelist = aobj.getInt("is_on_whitelist") == 0 ? false : true;
				// Only whitelisted posts get their content converted by MarkupUtils.toHtml; others
				// keep the raw text.
				if (bb.isOnWhitelist) {
					bb.content = MarkupUtils.toHtml(bb.content);
				}

				bb.dateline = aobj.getString("dateline");
				bb.timestamp = timestamp;
				bb.isessence = aobj.getInt("isessence") == 1 ? true : false;
				bb.isevent = aobj.getInt("isevent") == 1 ? true : false;
				bb.ismedical = aobj.getInt("ismedical") == 1 ? true : false;
				bb.viewProvider = TopicItemProvider2.class;
				bb.isGroup = true;
				// The category id is only set when all types are listed, since a filtered list
				// shares one type.
				if ("0".equals(typeFilter) && aobj.has("topicTypeId"))
					bb.topicCategoryId = aobj.getString("topicTypeId");

				list.add(bb);
			}
		}

		return list.size() < 1 ? null : list;
	}

	public static List<BasicNameValuePair> buildParams(String... objects) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// Needs at least four arguments in order: group id, type id, last id and page size. Empty
		// values are omitted from the request.
		if (!TextUtils.isEmpty(objects[0]))
			params.add(new BasicNameValuePair("topic_group_id", objects[0]));

		if (!TextUtils.isEmpty(objects[1]))
			params.add(new BasicNameValuePair("topic_type_id", objects[1]));

		if (!TextUtils.isEmpty(objects[2]))
			params.add(new BasicNameValuePair("lastid", objects[2]));

		if (!TextUtils.isEmpty(objects[3]))
			params.add(new BasicNameValuePair("pageSize", objects[3]));// 一页几条

		return params;
	}

	@Override
	public void setParams(List<BasicNameValuePair> params) {

	}
	
	@Override
	public void updateParams(List<BasicNameValuePair> params) {
	    // A null list leaves the current params in place.
	    if(params != null){
            this.params = params;
        }
    }
	
	@Override
	public void reset() {
		// "-1" as lastid asks for the first page. Group, type and page size come from the values
		// parsed in the constructor.
		params = buildPageParams(this.topicGroupId, this.topicTypeId, "-1", this.pageSize);// 第一页
		execute();
	}

	@Override
	public void refresh() {
		// Without a page model, the previous params are reused, so the same page is fetched again.
		if (pageModel != null) {
			params = buildPageParams(this.topicGroupId, this.topicTypeId, lastId, this.pageSize);
		}
		execute();
	}

	/**
	 * 
	 * @param params
	 *            group_id topic_type_id lastid pageSize
	 * @return
	 */
	private List<BasicNameValuePair> buildPageParams(String... params) {
		List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(params[0])) {
			params1.add(new BasicNameValuePair("topic_group_id", params[0]));
		}
		if (!TextUtils.isEmpty(params[1])) {
			params1.add(new BasicNameValuePair("topic_type_id", params[1]));
		}
		if (!TextUtils.isEmpty(params[2])) {
			params1.add(new BasicNameValuePair("lastid", params[2]));
		}
		if (!TextUtils.isEmpty(params[3])) {
			params1.add(new BasicNameValuePair("pageSize", params[3]));
		}
		return params1;
	}

	public void setPage(PageModel current) {
		this.pageModel = current;
		// The page model can switch the type filter, which decides whether items keep their
		// topicTypeId.
		if (this.pageModel != null)
			typeFilter = pageModel.getTmp_last_id();
	}

	public PageModel getPage() {
		return pageModel;
	}

	/**
	 * 保存 lastId
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void saveLastId(JSONObject jsonObject) throws JSONException {
		if (pageModel == null)
			pageModel = new PageModel();
		// A lastid of "0" is not stored, so pageModel keeps the previous non-zero cursor.
		if (jsonObject.has("lastid") && jsonObject.getString("lastid") != null
				&& !jsonObject.getString("lastid").equals("0")) {
			pageModel.setMin_last_id(jsonObject.getString("lastid"));
		}
	}
}
