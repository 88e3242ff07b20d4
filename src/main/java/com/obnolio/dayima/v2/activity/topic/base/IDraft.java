/*
 * Declares JSON conversion, a storage key, and save and clear operations for drafts.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import org.json.JSONObject;

/**
 * 发帖数据暂存草稿箱
 */

public interface IDraft {
    String toJson();

    JSONObject fromJson();

    String getKey();

    void saveDraft();

    void clearDraft();
}
