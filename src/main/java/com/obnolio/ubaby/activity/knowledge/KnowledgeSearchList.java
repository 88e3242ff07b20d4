/*
 * Shows a paged list of search results for one keyword and category, taken from the
 * "search_content" and "category" extras. loadResults sends content, type and page to the
 * search@search wiki endpoint and appends each returned entry to the shared results list, which
 * ResultAdapter renders. page advances only after a non-empty reply, so pulling up at the end
 * fetches the next page. A new keyword typed in the title bar clears the list and starts again
 * from page 0. Tapping a row opens its link in PubWebActivity, and the cancel view returns result
 * 102 before closing.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchList extends Main implements OnClickListener {

	private PullToRefreshListView listView;
	private ArrayList<KnowledgeModel> results;
	private View noResultView;
	private ResultAdapter resultAdapter;
	/**
	 * Next page to request, counted from 0. It is reset to 0 for a new keyword and increased in
	 * loadResults only when a reply holds entries.
	 */
	private int page = 0;
	private int category;// 搜索类型分类
	private String searchContent;
	private View titleBar;
	private View backArrow;
	private EditText searchInput;
	private View deleteView;
	private View cancelView;
	private RelativeLayout searchLayout;
	private TextView titleView;

	private SearchResultFloatView bottomView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		category = intent.getIntExtra("category", 1);
		String keyword = intent.getStringExtra("search_content");
		titleView = (TextView) findViewById(R.id.title);
		titleView.setBackgroundColor(Color.WHITE);
		// Extras 1 and 2 both search type 4 and differ only in title, and 3 keeps type 3. Any
		// other value is sent unchanged and the title is left as laid out; for example, category 2
		// sends type "4" with its own title.
		switch (category) {
		case 1:
			category = 4;
			titleView.setText("更多知识文章");
			break;
		case 2:
			category = 4;
			titleView.setText("相关小贴士");
			break;
		case 3:
			titleView.setText("更多帖子文章");
			break;
		}
		noResultView = findViewById(R.id.tv_no_result);

		titleBar = findViewById(R.id.titlebar);
		titleBar.setFocusable(true);
		titleBar.setFocusableInTouchMode(true);
		backArrow = titleBar.findViewById(R.id.arrow_back);
		backArrow.setOnClickListener(this);
		searchLayout = (RelativeLayout) titleBar.findViewById(R.id.search_rl);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
		lp.leftMargin = 0;
		searchLayout.setLayoutParams(lp);

		searchInput = (EditText) titleBar.findViewById(R.id.input_word);
		// Focus moves to the focusable title bar so the input is not focused when the screen
		// opens.
		searchInput.clearFocus();
		titleBar.requestFocus();
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					final String keyword = searchInput.getText().toString();

					if (TextUtils.isEmpty(keyword)) {
						MiscUtils.logObjectDetail("搜索的内容不能为空哦");

					} else {
						// Clearing results and resetting page before loading makes the new keyword
						// start from its first page instead of adding to the old results.
						searchContent = keyword;
						results.clear();
						page = 0;// 请求页数
						resultAdapter.notifyDataSetChanged();
						showLoading();
						loadResults(searchContent);

					}
				}
				return false;
			}

		});

		deleteView = titleBar.findViewById(R.id.delete);
		deleteView.setOnClickListener(this);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					deleteView.setVisibility(View.GONE);
				} else {
					deleteView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		cancelView = titleBar.findViewById(R.id.cancle);
		cancelView.setOnClickListener(this);

		bottomView = (SearchResultFloatView) findViewById(R.id.searchBottomView);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only a pull up from the end triggers a load, so the pull-down callback below stays
		// empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setIsDark(false);

		results = new ArrayList<KnowledgeModel>();
		resultAdapter = new ResultAdapter(results);
		listView.setAdapter(resultAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(KnowledgeSearchList.this, PubWebActivity.class);
				// Row positions are one past the result index, so position 0 is ignored and
				// position n opens results[n - 1].
				if (results.size() > position - 1 && position > 0) {
					intent.putExtra("tag_url", results.get(position - 1).getUrl());
					startActivity(intent);
				}
			}

		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadResults(searchContent);
			}
		});

		// With no keyword extra, nothing loads until the user searches.
		if (!TextUtils.isEmpty(keyword)) {
			searchContent = keyword;
			loadResults(searchContent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	class ViewHolder {
		TextView titleView;
		TextView contentView;
	}

	/**
	 * Holds the same list object as results, so entries added by loadResults appear after
	 * notifyDataSetChanged.
	 */
	class ResultAdapter extends BaseAdapter {

		ArrayList<KnowledgeModel> items;

		public ResultAdapter(ArrayList<KnowledgeModel> items) {
			this.items = items;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout once and cache their two text views in a ViewHolder tag,
			// which recycled rows reuse.
			if (convertView == null) {
				convertView = MiscUtils.inflateView(R.layout.knowledge_comm_item);
				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			KnowledgeModel model = (KnowledgeModel) getItem(position);
			// Type 1 shows up to two content lines, type 2 one line and type 3 three; other types
			// do not touch the content view.
			if (model.getCategory_id() == 1) {
				holder.contentView.setMaxLines(2);
				holder.contentView.setText(model.getContent());
			} else if (model.getCategory_id() == 2) {
				holder.contentView.setMaxLines(1);
				holder.contentView.setText(model.getContent());
			} else if (model.getCategory_id() == 3) {
				holder.contentView.setMaxLines(3);
				holder.contentView.setText(model.getContent());
			}
			holder.titleView.setText(model.getTitle());
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			searchInput.setText("");
			break;
		case R.id.arrow_back:
			finish();
			break;
		case R.id.cancle:
			// Result 102 makes KnowledgeSearchActivity.onActivityResult close as well, while the
			// back arrow closes only this screen.
			setResult(102);
			finish();
			break;
		}

	}

	/**
	 * Sends the keyword as content, the category as type and the current page as nowPage. After a
	 * first reply of ten entries, page is 1, so the next pull-up asks for nowPage 1. The obj_id,
	 * title, content, link_url and obj_type of each entry fill one KnowledgeModel.
	 */
	private void loadResults(String search_content) {

		showLoading();
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("content", search_content));
		param.add(new BasicNameValuePair("type", category + ""));
		param.add(new BasicNameValuePair("nowPage", page + ""));
		listView.notifyAllOk();
		ApiClient.getInstance().requestAsync("search@search", "wiki", param, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject jsonObj) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (jsonObj != null) {
					// A reply without "list" changes neither the results nor the empty view.
					if (jsonObj.has("list")) {
						noResultView.setVisibility(View.GONE);
						JSONArray dataList = jsonObj.getJSONArray("list");
						int len = dataList.length();

						if (len > 0) {
							page++;
							for (int i = 0; i < len; i++) {
								JSONObject obj = dataList.getJSONObject(i);
								KnowledgeModel score = new KnowledgeModel();
								score.setId(obj.getInt("obj_id"));
								score.setTitle(obj.get("title").toString());
								score.setContent((obj.get("content").toString()));
								score.setUrl(obj.get("link_url").toString());
								score.setCategory_id(obj.getInt("obj_type"));
								results.add(score);
							}
						} else {
							// An empty page after earlier results means the end was reached. page
							// stays the same, so another pull-up asks for that page again; with no
							// results at all, the empty view is shown instead.
							if (results.size() > 0) {
								MiscUtils.logMessage("没有更多内容哦");
							} else {
								noResultView.setVisibility(View.VISIBLE);
							}

						}

						resultAdapter.notifyDataSetChanged();
					}
				}
				// The refresh indicator and loading view are cleared whether or not entries
				// arrived, and the ask link is read from askDoctorUrl on every successful reply.
				listView.onRefreshComplete();
				hideLoading();

				bottomView.setVisibility(View.VISIBLE);
				bottomView.setAskLinkUrl(jsonObj.getString("askDoctorUrl"));

			}

			@Override
			public void onError(JSONObject jsonObj, ErrorInfo error) {
				// Only a failure without a JSON body shows the network message.
				listView.onRefreshComplete();
				hideLoading();
				if (jsonObj == null) {
					MiscUtils.logResource(R.string.network_4);
				}
			}
		});
	}

}
