/*
 * Lets the user search knowledge-point tags by keyword and sends the chosen tags back to the
 * calling activity. initView joins the ids of the tags passed in under "addPointList" into one
 * "#"-separated string. Pressing the keyboard search key clears the shared tagList and calls
 * searchPoints, whose subscriber passes the JSON reply to showSearchResult. That method refills
 * tagList, which the adapter reads directly, pre-checks results whose ids appear in the joined
 * string and records them in resultTagIds. The title bar's 确定 button returns the adapter's
 * selected items and resultTagIds with RESULT_OK and closes the screen.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.adapter.VoteKnowledgeAdapter;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKnowledgePointActivity extends Base implements View.OnClickListener{
    private EditText inputEdit;
    private ImageView deleteView;
    private PullToRefreshListView pointListView;
    private VoteKnowledgeAdapter pointAdapter;

    /**
     * Backing list handed to the adapter in initView; it is cleared and refilled in place, so
     * every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<VoteItem> tagList = new ArrayList<VoteItem>();
    private ArrayList<VoteItem> selectedTags = new ArrayList<VoteItem>();
    /**
     * Ids of the passed-in tags, each prefixed with "#"; only showSearchResult's membership test
     * reads it.
     */
    private String selectedTagIds;
    /**
     * Ids of search results that matched a passed-in tag, each prefixed with "#" and kept free of
     * duplicates; stays null until the first match.
     */
    private String resultTagIds;
    private int selectedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleBarVisible(true);
        this.setTitle("添加标签");
        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // resultTagIds is only changed while results load, so taps in the list after that
                // are reflected here but not in that string.
                mIntent.putExtra("addPointList", pointAdapter.getSelectedItems());
                mIntent.putExtra("strId", resultTagIds);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
        this.setRightTextColor(R.color.forum_color_3cd3db);
        initView();
    }

    public void initView() {
        // The count of passed-in tags is handed to the adapter below, so this must run before the
        // adapter is built.
        selectedTags = (ArrayList<VoteItem>) getIntent().getSerializableExtra("addPointList");
        if (selectedTags != null && selectedTags.size() > 0) {
            selectedCount = selectedTags.size();
            for (int i = 0; i < selectedCount; i++) {
                // Builds the id string one entry at a time, e.g. ids 12 and 34 append "#12" and
                // then "#34".
                selectedTagIds = selectedTagIds + "#" + selectedTags.get(i).content;
            }
        }

        pointListView = (PullToRefreshListView)findViewById(R.id.pointList);
        pointListView.setIsDark(true);
        pointListView.setMode(PullToRefreshBase.Mode.DISABLED);
        inputEdit = (EditText)findViewById(R.id.input_word);
        deleteView = (ImageView)findViewById(R.id.delete);
        pointAdapter = new VoteKnowledgeAdapter(tagList, this, selectedCount);
        pointListView.setAdapter(pointAdapter);
        deleteView.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restores the hint whenever the field becomes empty.
                if (TextUtils.isEmpty(s.toString())) {
                    inputEdit.setHint(R.string.search_knowledge_point_hint);
                }
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  //判断是否是“搜索”键
                    // Old results are cleared before the request, so a new search never shows
                    // entries from the previous one.
                    tagList.clear();
                    pointAdapter.notifyDataSetChanged();
                    searchPoints(inputEdit.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    public void searchPoints(String keyword) {
        // An empty keyword only logs a message; no request is sent and no loading indicator is
        // shown.
        if(TextUtils.isEmpty(keyword)){
            MiscUtils.logMessage("搜索内容不能为空");
        }else{
            showLoading();
            // Each callback hides the loading indicator, so it is dismissed on success, error or
            // completion.
            Subscriber listenerProxy = new Subscriber() {
                @Override
                public void onCompleted() {
                    hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                }

                @Override
                public void onNext(Object obj) {
                    // The cast assumes the service emits JSONObject values.
                    handleResult((JSONObject) obj);
                }

                public void handleResult(JSONObject jsonObject) {
                    hideLoading();
                    showSearchResult(jsonObject);
                }
            };
            KnowledgeService.getInstance().queryKnowledgePoints(listenerProxy, keyword);
        }
    }

    public void showSearchResult(JSONObject jsonObject) {
        JSONArray tagArray = null;
        try {
            tagArray = jsonObject.getJSONArray("topicTagList");
            pointListView.notifyAllOk();
            // When results exist, a blank-title item goes first as a header row, so tagList ends
            // up with one entry more than the array length.
            if (tagArray != null && tagArray.length() > 0) {
                VoteItem itemHeader = new VoteItem();
                itemHeader.title = "";
                tagList.add(itemHeader);

                for (int i = 0; i < tagArray.length(); i++) {
                    VoteItem item = new VoteItem();
                    JSONObject obj = (JSONObject) tagArray.get(i);
                    item.content = obj.getString("tagId");
                    item.title = obj.getString("tagName");
                    // Whole ids are matched between "#" separators in the joined string.
                    if (!TextUtils.isEmpty(selectedTagIds) && (selectedTagIds + "#").contains("#" + item.content + "#")) {
                        // Appending "#" closes the last entry, so a joined value ending "#12#34"
                        // becomes "...#12#34#": id 34 finds "#34#", but id 3 finds no "#3#".
                        item.checked = true;
                        if (resultTagIds == null) {
                            resultTagIds = "";
                        }
                        // The same whole-id test on the result string stops an id from being added
                        // twice when it shows up again in a later search.
                        if (!(resultTagIds + "#").contains("#" + item.content + "#")) {
                            resultTagIds = resultTagIds + "#" + item.content;
                        }
                    }
                    tagList.add(item);
                }
            }
        } catch (JSONException e) {
            // On a parse failure, any items already added stay in tagList and are still displayed
            // below.
            e.printStackTrace();
        }
        // Zero entries here means the array was missing or empty, or parsing failed before any
        // item was added.
        if (tagList.size() == 0) {
            pointListView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.search_empty_default_txt));
        } else {
            pointAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                inputEdit.setText("");
                inputEdit.setHint(R.string.search_knowledge_point_hint);
                break;
        }
    }

    @Override
    protected void refreshSkin() {
        super.refreshSkin();
        // Backgrounds take their colours from the forum skin, so the search bar, its container and
        // the divider follow skin changes.
        SkinResolver.applyBackgroundColor(findViewById(R.id.search_foot_bg), SkinTarget.FORUM_SKIN, "forum_reply_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.search_relative), SkinTarget.FORUM_SKIN, "forum_reply_bg");

        SkinResolver.applyBackgroundColor(findViewById(R.id.line_divider), SkinTarget.FORUM_SKIN, "forum_divider_gray");
    }
}
