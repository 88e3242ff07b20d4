/*
 * Holds one article's texts, display resource ids and timing values, orders articles by their
 * insertion time, and pulls a single keyword out of a delimited string. Sorting relies on
 * compareTo over the boxed dateline, so every bean in a sorted collection needs that field set.
 */
package com.obnolio.ubaby.model.period;

public class PeriodBean implements Comparable<PeriodBean> {

    // id
    public String id;
    // 标题
    public String title;
    // 内容
    public String content;
    //摘要
    public String brief;

    //背景图
    public int bgResId;

    public String startTime;
    public String endTime;

    public int resId;

    public int colorResId;
    //文章插入时间,即显示时间
    public Long dateline;
    //文章更新时间
    public long updatedateline;
    //文章开始显示的时间
    public long startdateline;
    //文章停止显示的时间
    public long enddateline;
    //播报帖子需要匹配的关键字
    public String keyWord = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    /**
     * 创建关键字
     */
    public void setKeyWord(String k) {
        // A null or empty argument leaves keyWord unchanged.
        if (k == null || "".equals(k)) {
            return;
        }

        // Commas are folded into the double pipe form so both act as separators in a single split.
        // Example: "a,bwOdc||d" becomes "a||bwOdc||d" and splits into a, bwOdc and d.
        k = k.replace(",", "||");

        String[] s = k.split("\\|\\|");

        for (int i = 0; i < s.length; i++) {
            // Only the first segment containing wOd is kept, so the example gives bwOdc. If no
            // segment contains it, keyWord keeps its earlier value.
            if (s[i].contains("wOd")) {
                keyWord = s[i];
                break;
            } else {
                continue;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Period[ ");
        sb.append("id = ").append(id).append(", ");
        sb.append("title = ").append(title).append(", ");
        // Only id, title and content are printed; the timing fields and keyWord are left out.
        sb.append("content = ").append(content).append(" ,]");
        return sb.toString();
    }

    @Override
    public int compareTo(PeriodBean o) {
        // Both beans need a non-null dateline, because the call dereferences each boxed Long. The
        // smaller dateline sorts first.
        return dateline.compareTo(o.dateline);
    }

}
