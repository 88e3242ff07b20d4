/*
 * Describes one symptom by title, keyword, test title and score. fromTitle looks an entry up by
 * title in PeriodData's symptom map.
 */
package com.obnolio.ubaby.model.event;

import com.obnolio.ubaby.logic.event.PeriodData;

public class Sym {
    public String title;
    public String keyword;
    public String testTitle;
    public int score = 0;

    public Sym(String title, String keyword, String testTitle, int score) {
        this.title = title;
        this.keyword = keyword;
        this.testTitle = testTitle;
        this.score = score;
    }

    /**
     * Returns whatever getSymMap().get yields for this exact title string.
     */
    public static Sym fromTitle(String title) {
        return PeriodData.getSymMap().get(title);
    }
}
