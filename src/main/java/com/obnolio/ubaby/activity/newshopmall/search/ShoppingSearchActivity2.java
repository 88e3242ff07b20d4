/*
 * Drives a search screen: the user types a keyword and either submits it from the keyboard or taps
 * one of three category tabs. Each search records the keyword in an in-memory history and replaces
 * the fragment in the fl_search container with a new SearchTabsFragment. The history is read from
 * preferences when the screen is created and shown as clickable rows; at most five entries are
 * written back when the screen finishes. searchType tells doSearch which entry point started the
 * search, and doSearch uses it to choose the fragment's starting tab.
 */
package com.obnolio.ubaby.activity.newshopmall.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingSearchActivity2 extends Main implements View.OnClickListener {

    private static final int imageWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(20);
    private View initLayout, titleBar, noResultView;
    private LinearLayout historyContainer;
    private TextView cleanHistoryButton;
    private View backButton, cancelButton;
    private EditText inputEdit;
    private ImageView deleteButton;
    private View toolView, knowledgeView, topicView;
    private FrameLayout searchContainer;
    /**
     * The most recent keyword comes first; doSearch keeps the list free of duplicates, and finish
     * persists only the first five entries.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    // -1：输入框搜索  0：知识  1：工具  2：话题
    private int searchType = -1;
    private FragmentManager fragmentManager;
    private String currentKeyword;
    private int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(20);
    private ImageRequestOptions imageRequest;
    public SearchTabsFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: bindListeners uses initLayout, cleanHistoryButton and
        // deleteButton found there, and restoreHistory toggles initLayout and historyContainer.
        initViews();
        bindListeners();
        restoreHistory();
    }


    private void initViews() {
        initLayout = findViewById(R.id.init);
        titleBar = findViewById(R.id.shop_titlebar);
        noResultView = findViewById(R.id.tv_no_result);
        historyContainer = (LinearLayout) findViewById(R.id.shopping_history_container);
        // The clear button is looked up inside historyContainer; restoreHistory later inserts
        // history rows before that container's last child.
        cleanHistoryButton = (TextView) historyContainer.findViewById(R.id.shop_clean_history);
        backButton = titleBar.findViewById(R.id.arrow_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        cancelButton = titleBar.findViewById(R.id.cancle);
        cancelButton.setOnClickListener(this);
        inputEdit = (EditText) titleBar.findViewById(R.id.input_word);
        searchContainer = (FrameLayout) findViewById(R.id.fl_search);
        deleteButton = (ImageView) findViewById(R.id.delete);
        searchContainer.setVisibility(View.GONE);

        imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .error(R.drawable.comm_icon_pic_groupbanner).build();
    }

    private void bindListeners() {
        knowledgeView = initLayout.findViewById(R.id.tv_knowledge);
        toolView = initLayout.findViewById(R.id.tv_tool);
        topicView = initLayout.findViewById(R.id.tv_topic);
        knowledgeView.setOnClickListener(this);
        toolView.setOnClickListener(this);
        topicView.setOnClickListener(this);
        cleanHistoryButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The delete button is visible only while the input holds text.
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyboard search or done action resets searchType to -1, so doSearch keeps the
                // previous fragment's current tab instead of a category chosen earlier. Returning
                // false also leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    String keyword = inputEdit.getText().toString();
                    searchType = -1;
                    doSearch(keyword);
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.delete:// 清空输入框
                inputEdit.setText("");
                break;
            // Each tab click stores its category in searchType and the current input in
            // currentKeyword before searching. An empty input still reaches doSearch, which then
            // opens that tab with an empty keyword.
            case R.id.tv_tool:// 搜索工具
                searchType = 1;
                currentKeyword = inputEdit.getText().toString();
                hideKeyboard(toolView);
                doSearch(currentKeyword);
                break;
            case R.id.tv_knowledge:// 搜索知识
                searchType = 0;
                currentKeyword = inputEdit.getText().toString();
                hideKeyboard(knowledgeView);
                doSearch(currentKeyword);
                break;
            case R.id.tv_topic:// 搜索话题
                searchType = 2;
                currentKeyword = inputEdit.getText().toString();
                hideKeyboard(topicView);
                doSearch(currentKeyword);
                break;
            case R.id.cancle:
                finish();
                break;
            // Clears only the in-memory list and hides the container without removing its rows.
            // Preferences change when finish writes the now-empty list, which removes the stored
            // key.
            case R.id.shop_clean_history:
                this.historyList.clear();
                historyContainer.setVisibility(View.GONE);
                initLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    private void hideKeyboard(View v) {
        // The keyboard is hidden only when a keyword is present, so tapping a tab with an empty
        // input leaves it open.
        if (!TextUtils.isEmpty(currentKeyword)) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void restoreHistory() {
        // The stored value is a JSON object keyed "0" to "4", in the form that finish writes.
        String old = PrefsHelper.getString("shopping_search_history");
        if (TextUtils.isEmpty(old)) {
            initLayout.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.GONE);
        } else {
            initLayout.setVisibility(View.GONE);
            historyContainer.setVisibility(View.VISIBLE);
            // 搜索记录只保存5个
            try {
                JSONObject historyJson = new JSONObject(old);
                // getString throws when a key is missing, which ends the loop through the catch
                // below. Entries that are empty strings, which finish writes as padding, are
                // skipped.
                for (int i = 0; i < 5; i++) {
                    final String word = historyJson.getString(i + "");
                    if (!TextUtils.isEmpty(word)) {
                        View v = MiscUtils.inflateView(R.layout.search_history_item);
                        // Restored words are appended in stored order, so historyList keeps the
                        // most recent first.
                        historyList.add(word);
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Searches with whatever searchType is current, then puts the word
                                // into the input and hides both the history and the keyboard.
                                doSearch(word);
                                inputEdit.setText(word);
                                historyContainer.setVisibility(View.GONE);
                                InputMethodManager imm = (InputMethodManager) historyContainer.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(historyContainer.getWindowToken(), 0);
                            }
                        });
                        TextView tv = ((TextView) v.findViewById(R.id.content));
                        tv.setText(word);
                        // Inserting at childCount - 1 places each row just before the container's
                        // last child, so rows keep their stored order above it. With one existing
                        // child, the first row goes to index 0 and the second to index 1.
                        historyContainer.addView(v, historyContainer.getChildCount() - 1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void doSearch(String word) {
        // A non-empty word moves to the front of the history: searching "b" with history [a, b, c]
        // gives [b, a, c].
        if (!TextUtils.isEmpty(word)) {
            historyContainer.setVisibility(View.GONE);
            //预防重复搜索添加不同排序中出现
            if (historyList.contains(word)) {
                historyList.remove(word);
            }
            historyList.add(0, word);
            currentKeyword = word;
        }
        // There are three cases. An empty keyboard search (searchType -1 and an empty word) only
        // logs a message. A tab search (searchType 0, 1 or 2) opens a fragment at that tab, even
        // for an empty word. A non-empty keyboard search reuses the previous fragment's current
        // tab index, or 0 when there is no previous fragment.
        if (TextUtils.isEmpty(word) || searchType >= 0) {
            if (searchType == -1) {
                MiscUtils.logObjectDetail("搜索的内容不能为空呦");
                return;
            }
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            searchFragment = SearchTabsFragment.newInstance(word, searchType);
        } else {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            if (searchFragment != null) {
                searchFragment = SearchTabsFragment.newInstance(word, searchFragment.getCurrentIndex());
            } else {
                searchFragment = SearchTabsFragment.newInstance(word, 0);
            }
        }
        searchContainer.setVisibility(View.VISIBLE);
        // replace removes any fragment already in fl_search, so only the latest search is shown.
        fragmentManager.beginTransaction().replace(R.id.fl_search, searchFragment).commit();
    }


    @Override
    public void finish() {
        // Writes the first five history entries under keys "0" to "4" and pads missing ones with
        // empty strings; history [a, b] is stored as {"0":"a","1":"b","2":"","3":"","4":""}. An
        // empty history removes the key instead, so the next launch shows initLayout rather than
        // history rows.
        int historyListSize = historyList.size();
        JSONObject result = new JSONObject();
        // 搜索记录只保存5个
        for (int i = 0; i < 5; i++) {
            try {
                if (i < historyListSize) {
                    result.put(i + "", historyList.get(i));
                } else {
                    result.put(i + "", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        if (historyListSize == 0) {
            PrefsHelper.remove("shopping_search_history");
        } else {
            PrefsHelper.putString("shopping_search_history", result.toString());
        }
        // The keyboard is hidden before super.finish closes the screen.
        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        super.finish();
    }
}
