/*
 * Runs a keyword search screen. Typed keywords, tapped hot words and tapped history rows all go
 * through doSearch, which moves the keyword to the front of an in-memory history list and shows a
 * SearchTabFragment for it in the fl_search container. Saved history is read from preferences on
 * creation, and finish writes up to five entries back, so that list is shared by loading,
 * searching, clearing and saving. Hot words are fetched asynchronously from the search@search
 * hotWords endpoint into the grid's backing list. A result code of 102 from a launched activity
 * closes this screen as well.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.model.forum.ChannelItem;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.HotWordsAdapter;
import com.obnolio.ubaby.activity.knowledge.tools.SearchTabFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchActivity extends Main implements OnClickListener {

	private View titleBar;

	private View backArrow;

	private EditText searchInput;

	private View deleteView;

	private View cancelView;

	/**
	 * Starts at -1 and is reset to -1 before each keyboard search; in doSearch a value of 0 or
	 * more lets a search go ahead even with an empty keyword.
	 */
	private int selectedIndex = -1;

	private View cleanHistoryView;

	private LinearLayout historyContainer;

	/**
	 * Most recent keyword first; doSearch moves a repeated keyword to the front instead of adding
	 * it twice. The list may grow past five during a visit, but finish saves only the first five.
	 */
	private ArrayList<String> historyWords;
	/** fragment管理器 */
	private FragmentManager fragmentManager;
	/** fragment容器 */
	private FrameLayout searchFragmentContainer;
	/** fragment 对象 */
	public SearchTabFragment fragment;
	private SearchResultFloatView bottomView;
	private View noResultView;
	private HotWordsAdapter wordsAdapter;
	private GridView wordsGridView;
	/**
	 * Set from the "categoryIndex" extra in onCreate, or -1 when the extra is absent. It is passed
	 * to a new fragment when there is no earlier fragment whose tab can be reused.
	 */
	private int categoryIndex = 0;
	// gridview数据
	ArrayList<ChannelItem> hotWords = new ArrayList<ChannelItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyWords = new ArrayList<String>();
		titleBar = findViewById(R.id.titlebar);

		noResultView = findViewById(R.id.tv_no_result);

		historyContainer = (LinearLayout) findViewById(R.id.history_container);
		cleanHistoryView = historyContainer.findViewById(R.id.clean_history);
		cleanHistoryView.setOnClickListener(this);

		backArrow = titleBar.findViewById(R.id.arrow_back);
		backArrow.setOnClickListener(this);
		backArrow.setVisibility(View.GONE);
		cancelView = titleBar.findViewById(R.id.cancle);
		cancelView.setOnClickListener(this);

		searchInput = (EditText) titleBar.findViewById(R.id.input_word);
		bottomView = (SearchResultFloatView) findViewById(R.id.searchBottomView);

		loadHistory();

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		searchInput.setSingleLine(true);

		categoryIndex = getIntent().getIntExtra("categoryIndex", -1);

		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Both search and done actions start a search; returning false still lets the
				// editor run its default handling of the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					String keyword = searchInput.getText().toString();
					selectedIndex = -1;
					doSearch(keyword);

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

		noResultView.setVisibility(View.GONE);

		searchInput.setFocusableInTouchMode(true);
		searchInput.setFocusable(true);
		searchInput.requestFocus();
		// The keyboard is requested 200 ms later on a Timer thread, after requestFocus above has
		// given the input focus.
		new Timer().schedule(new TimerTask() { // 延迟0.2s弹出键盘

					@Override
					public void run() {

						InputMethodManager inputManager = (InputMethodManager) searchInput.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(searchInput, 0);

					}

				}, 200);
		searchFragmentContainer = (FrameLayout) findViewById(R.id.fl_search);
		searchFragmentContainer.setVisibility(View.GONE);
		// 绑定热门话题
		wordsGridView = (GridView) findViewById(R.id.wordsGridView);

		wordsAdapter = new HotWordsAdapter(getContext(), hotWords);

		wordsGridView.setAdapter(wordsAdapter);
		wordsGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Skips taps made before the hot-word request has filled the list; the text is set
				// first so the input shows the keyword being searched.
				if (hotWords.size() > 0) {

					String keyword = hotWords.get(position).getName();
					searchInput.setText(keyword);
					doSearch(keyword);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			searchInput.setText("");
			break;
		case R.id.cancle:
			finish();
			break;
		case R.id.clean_history:
			// Only the in-memory list and the panel are cleared; with the list empty, finish then
			// removes the saved history from preferences.
			historyWords.clear();
			historyContainer.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Handles three cases. An empty keyword with selectedIndex -1 logs a message and returns
	 * without searching. A selectedIndex of 0 or more records the keyword and opens the fragment
	 * on categoryIndex. Otherwise the keyword is recorded and the fragment opens on the previous
	 * fragment's current tab when there is one. Recording moves the keyword to the front: history
	 * [a, b, c] searched for b becomes [b, a, c].
	 */
	private void doSearch(String keyword) {

		if (TextUtils.isEmpty(keyword) || selectedIndex >= 0) {

			if (selectedIndex != -1) {
				if (historyWords.contains(keyword)) {
					historyWords.remove(keyword);
				}
				historyWords.add(0, keyword);
				if (fragmentManager == null) {
					fragmentManager = getSupportFragmentManager();
				}
				fragment = SearchTabFragment.newInstance(keyword, categoryIndex);

			} else {
				MiscUtils.logObjectDetail("搜索的内容不能为空呦");
				return;
			}
		} else {
			if (historyWords.contains(keyword)) {
				historyWords.remove(keyword);
			}
			historyWords.add(0, keyword);
			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();

			}
			if (fragment != null) {

				// A new fragment replaces the old one on each search, so the old fragment's
				// current tab is carried over to keep the same category shown.
				fragment = SearchTabFragment.newInstance(keyword, fragment.getCurrentTab());
			} else {
				fragment = SearchTabFragment.newInstance(keyword, categoryIndex);
			}

		}

		hideSoftInput(titleBar, keyword);
		searchFragmentContainer.setVisibility(View.VISIBLE);
		// replace swaps out any earlier result fragment in the container rather than stacking
		// them.
		fragmentManager.beginTransaction().replace(R.id.fl_search, fragment).commit();
	}

	private void hideSoftInput(View view, String keyword) {
		// An empty keyword leaves the keyboard open.
		if (!TextUtils.isEmpty(keyword)) {
			InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Saved history is a JSON object with keys "0" to "4", as written by finish. Each non-empty
	 * value becomes a row inserted before the container's last child, so that child stays at the
	 * bottom. A missing key makes getString throw, which ends the loop but keeps the rows already
	 * added.
	 */
	private void loadHistory() {
		String jsHistory = PrefsHelper.getString("search_history");
		if (!TextUtils.isEmpty(jsHistory)) {
			historyContainer.setVisibility(View.VISIBLE);

			try {
				JSONObject object = new JSONObject(jsHistory);

				for (int i = 0; i < 5; i++) {

					final String word = object.getString("" + i);
					if (!TextUtils.isEmpty(word)) {

						View itemView = MiscUtils.inflateView(R.layout.search_history_item);
						historyWords.add(word);
						itemView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Searches first, then fills the input and hides the history panel
								// now that results are shown.
								doSearch(word);
								searchInput.setText(word);
								historyContainer.setVisibility(View.GONE);
							}

						});
						((TextView) itemView.findViewById(R.id.content)).setText(word);
						historyContainer.addView(itemView, historyContainer.getChildCount() - 1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			historyContainer.setVisibility(View.GONE);
		}

		ApiClient.getInstance().requestAsync("search@search", "hotWords", new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject jsonObj) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				JSONArray dataList = jsonObj.getJSONArray("list");
				// isNull(0) is also true for an empty array, so an empty list leaves the grid
				// unchanged.
				if (dataList == null || dataList.isNull(0)) {
				} else {
					int length = dataList.length();
					for (int i = 0; i < length; i++) {

						JSONObject data = dataList.getJSONObject(i);
						ChannelItem word = new ChannelItem();

						word.setName(data.getString("word"));
						hotWords.add(word);
					}
					// The adapter was built on this same hotWords list, so notifying it is enough
					// to show the new words.
					wordsAdapter.notifyDataSetChanged();

				}

			}

			@Override
			public void onError(JSONObject jsonObj, ErrorInfo error) {

			}
		});

	}

	/**
	 * Saves the first five history words under keys "0" to "4" and pads unused keys with empty
	 * strings; [x, y] becomes {"0":"x","1":"y","2":"","3":"","4":""}, and loadHistory skips the
	 * empty values. An empty history removes the preference instead. The keyboard is hidden before
	 * the activity closes.
	 */
	@Override
	public void finish() {

		final int size = historyWords.size();
		JSONObject object = new JSONObject();

		for (int i = 0; i < 5; i++) {
			try {

				if (i < size) {
					object.put("" + i, historyWords.get(i));
				} else {
					object.put("" + i, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		if (size == 0) {
			PrefsHelper.remove("search_history");
		} else {
			PrefsHelper.put("search_history", object.toString());
		}

		InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

		super.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// KnowledgeSearchList sets result 102 when its cancel view is tapped, so cancelling there
		// also closes this screen when that list was started for a result from here.
		if (resultCode == 102) {// 表示finish当前页面
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
