/*
 * Edits a list of at most three knowledge-point VoteItems for a topic. The list starts from the
 * "knowledge_data" extra and is shown in pointGroup. Tapping remove on an item drops it, and the
 * add button opens SearchKnowledgePointActivity with request code 293. That result first removes
 * the ids listed in "strId" and then appends "addPointList". After every change, the counter text,
 * add button and empty hint are recomputed from the list size. finish() is overridden so that any
 * way out returns the current list under "knowledge_data" with RESULT_OK.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

public class AddKnowledgePointActivity extends Base {

    private TextView addPointView, defaultTextView, addNumView;

    // 已经添加的知识点
    public MultiLineVoteViewGroup pointGroup;
    /**
     * The one list shown by pointGroup, changed by removals and results, and returned from
     * finish().
     */
    public ArrayList<VoteItem> knowledgePoints = new ArrayList<VoteItem>();
    // 知识点的后缀
    private String countSuffix = "/3)";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleBarVisible(true);
        this.setTitle("修改标签");
        this.setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.setupViews();
    }

    public void setupViews() {
        // 获得传递过来的知识点
        ArrayList<VoteItem> tmpIds =
                (ArrayList<VoteItem>) this.getIntent().getSerializableExtra("knowledge_data");
        // A missing or empty extra leaves the list empty, and the default hint is shown below.
        if (tmpIds != null && tmpIds.size() > 0) {
            knowledgePoints.addAll(tmpIds);
        }

        pointGroup = (MultiLineVoteViewGroup) this.findViewById(R.id.pointGroup);
        addPointView = (TextView) findViewById(R.id.addPoint);
        defaultTextView = (TextView) findViewById(R.id.defaultText);
        addNumView = (TextView) findViewById(R.id.addNum);
        addNumView.setText("(" + knowledgePoints.size() + countSuffix);
        pointGroup.setData(knowledgePoints);
        pointGroup.setOnItemClickListener(new RemoveItemListener());
        // Three is the limit: the add button is hidden here, and its click handler checks the
        // limit again.
        if (knowledgePoints.size() >= 3) {
            addPointView.setVisibility(View.GONE);
        }
        addPointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knowledgePoints.size() < 3) {
                    PageTracker.getInstance().trackEvent(
                            new String[] { AddKnowledgePointActivity.this.getContext().getClass().getSimpleName(),
                                    PageTracker.TrackEvent.Topic_Post_RecommendKnowledge.toKey() });

                    Intent intent = new Intent(AddKnowledgePointActivity.this, SearchKnowledgePointActivity.class);
                    // The current list goes along so the search screen sees what is already added.
                    intent.putExtra("addPointList", knowledgePoints);
                    startActivityForResult(intent, 293);
                } else {
                    MiscUtils.logMessage("已添加3个知识点了");
                }
            }
        });

        if (knowledgePoints.size() == 0) {
            defaultTextView.setVisibility(View.VISIBLE);
        } else {
            defaultTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any non-null result for request 293 is applied.
        if (requestCode == 293 && data != null) {
            // 需移除的知识点id
            String strId = data.getStringExtra("strId");
            // 保留的知识点
            ArrayList<VoteItem> tmpKnowledgePoints = new ArrayList<VoteItem>();
            if (!TextUtils.isEmpty(strId)) {
                // Each id is wrapped in "#" before matching, so an item whose content is "1" is
                // not removed by an id "12".
                for (int i = 0; i < knowledgePoints.size(); i++) {
                    // A point is dropped when its id is one of the "#"-separated ids in strId.
                    if (!(strId + "#").contains("#" + knowledgePoints.get(i).content + "#")) {
                        tmpKnowledgePoints.add(knowledgePoints.get(i));
                    }
                }
                knowledgePoints.clear();
                knowledgePoints.addAll(tmpKnowledgePoints);
            }


            // 新增加的知识点
            ArrayList<VoteItem> tmp =
                    (ArrayList<VoteItem>) data.getSerializableExtra("addPointList");

            // No limit is applied when appending; the size checks below only decide whether the
            // add button shows.
            knowledgePoints.addAll(tmp);

            // 刷新知识点视图
            pointGroup.setData(knowledgePoints);
            addNumView.setText("(" + knowledgePoints.size() + countSuffix);
            // When the list becomes empty, only the hint is shown; the add button keeps whatever
            // visibility it had.
            if (knowledgePoints.size() == 0) {
                defaultTextView.setVisibility(View.VISIBLE);
            } else {
                if (knowledgePoints.size() >= 3) {
                    addPointView.setVisibility(View.GONE);
                } else {
                    addPointView.setVisibility(View.VISIBLE);
                }
                defaultTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加知识点列表中，每一项被点击时的监听事件
     */
    class RemoveItemListener implements MultiLineVoteViewGroup.OnItemClickListener {

        @Override
        public void onItemClick(int position) {

        }

        @Override
        public void onItemRemove(int position) {
            // The position indexes knowledgePoints directly, because pointGroup was given this
            // same list.
            knowledgePoints.remove(position);
            pointGroup.setData(knowledgePoints);
            addNumView.setText("(" + knowledgePoints.size() + countSuffix);
            if (knowledgePoints.size() == 0) {
                defaultTextView.setVisibility(View.VISIBLE);
            } else {
                if (knowledgePoints.size() >= 3) {
                    addPointView.setVisibility(View.GONE);
                } else {
                    addPointView.setVisibility(View.VISIBLE);
                }
                defaultTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void refreshSkin() {
        super.refreshSkin();

        SkinResolver.applyBackgroundColor(findViewById(R.id.addKnowledgePoint), SkinResolver.SkinTarget.FORUM_SKIN,
                "forum_reply_bg");

        SkinResolver.applyBackgroundColor(findViewById(R.id.line_bottom), SkinResolver.SkinTarget.FORUM_SKIN,
                "forum_divider_gray");

        SkinResolver.applyTextColor((TextView) findViewById(R.id.pointDefaultTxt), SkinResolver.SkinTarget.FORUM_SKIN,
                "forum_topic_header_text");
    }


    @Override
    public void finish() {
        Intent intent = new Intent();
        // Every exit, including the title bar's left button, which calls finish(), sends the
        // edited list back as OK.
        intent.putExtra("knowledge_data", knowledgePoints); // 将计算的值回传回去
        this.setResult(Activity.RESULT_OK, intent);
        super.finish();
    }



}
