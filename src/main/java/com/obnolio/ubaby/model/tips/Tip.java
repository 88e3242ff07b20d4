/*
 * Serializable tip record whose data lives in public fields, with the string fields other than
 * title, keyword and the head, button and share fields starting as empty strings rather than null.
 * Most accessor-style methods here return fixed defaults: getCategory returns 0, the keyword,
 * view, category string, raw and styled content methods return null, and setView does nothing.
 * Only getTextContent, getId and the title accessors read real fields, so callers relying on the
 * others depend on a subclass to fill them in.
 */
package com.obnolio.ubaby.model.tips;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import java.io.Serializable;
import java.util.Set;

public class Tip implements Serializable {
    /**
     * Fixed so serialized tips stay readable after fields are added or removed.
     */
    private static final long serialVersionUID = -4301130296310817322L;
    public long id;
    public String title;
    public int topicid = 0;
    public String categorystr = "";
    public String content = "";
    public String link = "";
    public int category;
    public String label = "";
    public String pkg = "";
    public String like = "";
    public boolean isPregnant = false;
    public boolean isFeedBack = false;
    public boolean isFavorite = false;
    public String exname = "";
    public String exurl = "";
    public String extype = "";// 补充类型
    public int dateline;
    public boolean isFav = false;// 收藏
    public boolean isFeedBack2 = false;// 反馈

    public String keyword;// 匹配的关键字

    public String headImage;
    public int hid;
    public String userType;
    public String buttonList;
    public int titleIconResId;
    public String shareContent;
    public String shareUrl;
    public int actionId;

    public int getCategory() {
        return 0;
    }

    public Set<String> getKeywords() {
        return null;
    }

    public View getView(Context context) {
        return null;
    }

    public View inflate(Context context) {
        return null;
    }

    /**
     * 子类可override 此方法以根据自身需要展现相应的内容
     */

    public void setView(Context context, View view) {

    }

    /**
     * Returns content as stored, an empty string unless reassigned.
     */
    public String getTextContent() {
        return content;
    }

    public String getCategoryStr() {
        return null;
    }

    public long getId() {
        return id;
    }

    /**
     * The int argument widens into the long id, so ids set here are limited to the int range.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRawContent() {
        return null;
    }

    public Spannable getStyledContent() {
        return null;
    }

}
