/*
 * Reports the adapter position of a tapped row, which SelfTopicTabView uses to index its topic
 * list.
 */
package com.obnolio.ubaby.views.userself;

/**
 * 话题帖子点击事件
 */

public interface TopicClickListener {
    void onItemClick(int position);
}
