/*
 * Turns one day's per-item record strings, held in a SparseArray under integer keys, into scores
 * and display rows, and checks whether the events table has recent entries. The three score
 * methods add 0.5 or 1 for each filled item, based on marker substrings and length limits, then
 * divide by the item count and store the results as strings in a HashMap. The two builders turn
 * the same keys into sentences with <b> tags as PlaceholderItem rows, put a RecordItem2 header in
 * front of each non-empty group, and set expanded to false on each group's last row. Every method
 * is static and the class has no fields; hasRecentEvents synchronizes on DatabaseHelper.dbLock.
 */
package com.obnolio.ubaby.utils.health;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.views.index2.RecordOfToday;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 保健记录相关的组装
 */

public class HealthRecordHelper {

    /**
     * Maps record strings to a small status code. Key 3 is read first, and key 19 is read only
     * when key 3 is empty. The result is one of -2, -1, 0, 1, 2 or 3.
     */
    public static int periodStatus(SparseArray<String> itemIds) {

        // 处理经期状态
        String tmp = itemIds.get(3);
        // An empty key 3 sends control to key 19. When both are empty the result is 0.
        if (TextUtils.isEmpty(tmp)) {

            tmp = itemIds.get(19);
            if (TextUtils.isEmpty(tmp)) {
                return 0;
            }

            // The three checks run in this order, so a key 19 value that holds both the
            // text_concat_33 and text_concat_31 strings returns 3. Any value that holds the
            // text_concat_34 string fails all three checks and ends at 0.
            if (!tmp.contains(MiscUtils.getStringResource(R.string.text_concat_34)) && tmp.contains(MiscUtils.getStringResource(R.string.text_concat_33))) {
                return 3;
            }

            if (!tmp.contains(MiscUtils.getStringResource(R.string.text_concat_34)) && tmp.contains(MiscUtils.getStringResource(R.string.text_concat_31))) {
                return 1;
            }
            if (!tmp.contains(MiscUtils.getStringResource(R.string.text_concat_34)) && tmp.contains(MiscUtils.getStringResource(R.string.text_concat_32))) {
                return 2;
            }

        } else if (tmp.contains("invalid_period_begin")) {
            // A non-empty key 3 gives -1 or -2 only through these two markers. Any other non-empty
            // key 3 returns 0 without looking at key 19.
            return -1;
        } else if (tmp.contains("invalid_period_end")) {
            return -2;
        }

        return 0;
    }

    /**
     * 组装综合评分值
     */
    public static HashMap<String, String> preparationScores(SparseArray<String> itemIds) {
        // A null array returns null, not an empty map, so callers must check for null.
        if (itemIds == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        // Maximum raw points are 3 for score_phy (keys 11, 2 and 26), 1 for score_psy (key 31) and
        // 2 for score_check (keys 20 and 13). An empty or missing item adds nothing.
        float score_phy = 0;
        float score_psy = 0;
        float score_check = 0;
        //生理评分
        String tmp = itemIds.get(11);
        if (!TextUtils.isEmpty(tmp)) {
            // Only a value that lacks "痛经无" and is at most 5 chars earns 0.5. "痛经无" itself earns
            // 1, and "痛经轻度" (4 chars) earns 0.5.
            if (!tmp.contains("痛经无") && tmp.length() <= 5) {
                score_phy += 0.5;
            } else {
                score_phy += 1;
            }
        }
        tmp = itemIds.get(2);
        if (!TextUtils.isEmpty(tmp)) {
            score_phy += 1;
        }
        tmp = itemIds.get(26);
        if (!TextUtils.isEmpty(tmp)) {
            // "备孕常见不适有" alone (7 chars) leaves nothing after the delete and earns 0.5. Adding two
            // more chars (9 total) earns 1. Any value over 9 chars, or one that holds "备孕常见不适无",
            // earns 1 through the else branch.
            if (!tmp.contains("备孕常见不适无") && tmp.length() <= 9) {
                if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "备孕常见不适有")))) {
                    score_phy += 1;
                } else {
                    score_phy += 0.5;
                }
            } else {
                score_phy += 1;
            }
        }
        //心理评分
        tmp = itemIds.get(31);
        if (!TextUtils.isEmpty(tmp)) {
            // The "无" marker earns full marks, and so does "有" followed by at least one named
            // feeling. A bare "情绪不适有" earns only 0.5.
            if (tmp.contains("情绪不适无")) {
                score_psy += 1;
            } else if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "情绪不适有")))) {
                score_psy += 1;
            } else {
                score_psy += 0.5;
            }
        }
        //互检评分
        tmp = itemIds.get(20);
        if (!TextUtils.isEmpty(tmp)) {
            score_check += 1;
        }
        tmp = itemIds.get(13);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("白带无") && tmp.length() <= 5) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }

        // Divides by 6, the sum of the three maxima 3 + 1 + 2. Example: phy 2.5, psy 1, check 1.5
        // gives total 5/6 ≈ 0.8333, stored phy 2.5/3 ≈ 0.8333 and stored check 0.75.
        float total = (score_phy + score_psy + score_check) / 6;
        score_phy = score_phy / 3;//满分为1
        score_check = score_check / 2;//满分为1
        // Dividing by 1 leaves the value unchanged. Float concatenation gives text such as
        // "0.8333333" or "1.0", so callers get decimal strings in the range 0 to 1.
        result.put("score_phy", score_phy / 1 + "");
        result.put("score_psy", score_psy + "");
        result.put("score_check", score_check + "");
        result.put("score_total", total + "");

        return result;
    }

    /**
     * 组装综合评分值
     */
    public static HashMap<String, String> pregnancyScores(SparseArray<String> itemIds, int trimester) {
        // A null array returns null.
        if (itemIds == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        // Only key 25 feeds score_phy, so its maximum is 1. score_check gets up to 5 points from
        // keys 32, 6, 33, 13 and 41, before any trimester-specific item.
        float score_total = 0;
        float score_phy = 0;
        float score_psy = 0;
        float score_check = 0;
        // Holds score_check divided by its maximum for the trimester. score_check itself stays raw
        // so it can feed score_total.
        float score_check_total = 0;
        //生理评分
        String tmp = itemIds.get(25);
        if (!TextUtils.isEmpty(tmp)) {
            // "孕常见不适有" is 6 chars, so a value of 7 chars with one trailing char earns 1 and the
            // bare marker earns 0.5. Longer values, or ones that hold "孕常见不适无", earn 1.
            if (!tmp.contains("孕常见不适无") && tmp.length() <= 7) {
                if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "孕常见不适有")))) {
                    score_phy += 1;
                } else {
                    score_phy += 0.5;
                }
            } else {
                score_phy += 1;
            }
        }
        //互检评分
        tmp = itemIds.get(32);
        if (!TextUtils.isEmpty(tmp)) {
            score_check += 1;
        }
        tmp = itemIds.get(6);
        // Key 6 scores only when its text holds "同房". Any other non-empty value adds nothing,
        // unlike the other check keys.
        if (!TextUtils.isEmpty(tmp) && tmp.contains("同房")) {
            score_check += 1;
        }
        tmp = itemIds.get(33);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("阴道出血无") && tmp.length() <= 6) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(13);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("白带无") && tmp.length() <= 5) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(41);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("孕异常不适无") && tmp.length() <= 7) {
                if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "孕异常不适有")))) {
                    score_check += 1;
                } else {
                    score_check += 0.5;
                }
            } else {
                score_check += 1;
            }
        }

        //孕期不同阶段
        if (trimester == 1) {
            // Trimester 1 adds key 20, which raises the check maximum to 6 and the total maximum
            // to 1 + 6 = 7. Example: phy 1 and check 4.5 give check 0.75 and total 5.5/7 ≈ 0.7857.
            tmp = itemIds.get(20);
            if (!TextUtils.isEmpty(tmp)) {
                score_check += 1;
            }
            score_check_total = score_check / 6;
            score_total = (score_phy + score_psy + score_check) / 7;
        } else if (trimester == 2) {
            // Trimester 2 has no extra item, so the total divides by 1 + 5 = 6. The check value is
            // divided by its maximum of 5.
            score_total = (score_phy + score_psy + score_check) / 6;
            score_check_total = score_check / 5;
        } else if (trimester == 3) {
            // Trimester 3 adds key 34 in place of key 20. "宫缩无", or any value over 4 chars, earns
            // 1, and a shorter value such as "宫缩有" earns 0.5.
            tmp = itemIds.get(34);
            if (!TextUtils.isEmpty(tmp)) {
                if (!tmp.contains("宫缩无") && tmp.length() <= 4) {
                    score_check += 0.5;
                } else {
                    score_check += 1;
                }
            }
            score_check_total = score_check / 6;
            score_total = (score_phy + score_psy + score_check) / 7;
        } else {
            // Any other trimester value stores the raw check points without dividing, and
            // score_total stays 0.
            score_check_total = score_check;
        }
        score_phy = score_phy / 1; //满分为1
        result.put("score_phy", score_phy + "");
        // score_psy is never raised in this method, so "score_psy" is always stored as "0.0".
        result.put("score_psy", score_psy + "");
        result.put("score_check", score_check_total + "");
        result.put("score_total", score_total + "");
        return result;
    }


    /**
     * 组装综合评分值
     */
    public static HashMap<String, String> postpartumScores(SparseArray<String> itemIds, int placenta_type) {
        // A null array returns null.
        if (itemIds == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        // Maximum raw points are 1 for score_phy (key 27), 1 for score_psy (key 31) and 10 for
        // score_check, one point each from keys 35, 36, 37, 38, 28, 33, 39, 13, 6 and 42.
        float score_total = 0;
        float score_phy = 0;
        float score_psy = 0;
        float score_check_total = 0;
        float score_check = 0;
        //生理评分
        String tmp = itemIds.get(27);
        if (!TextUtils.isEmpty(tmp)) {
            if (tmp.contains("产后常见不适无")) {
                score_phy += 1;
            } else if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "产后常见不适有")))) {
                score_phy += 1;
            } else {
                score_phy += 0.5;
            }
        }
        //心理评分
        tmp = itemIds.get(31);
        if (!TextUtils.isEmpty(tmp)) {
            if (tmp.contains("情绪不适无")) {
                score_psy += 1;
            } else if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "情绪不适有")))) {
                score_psy += 1;
            } else {
                score_psy += 0.5;
            }
        }
        //互检评分
        tmp = itemIds.get(35);
        if (!TextUtils.isEmpty(tmp)) {
            score_check += 1;
        }
        tmp = itemIds.get(36);
        // Key 36 earns a point only for "月子餐无" or for text over 6 chars. A shorter value without
        // that marker adds nothing, and there is no half point here.
        if (!TextUtils.isEmpty(tmp) && (tmp.contains("月子餐无") || tmp.length() > 6)) {
            score_check += 1;
        }
        tmp = itemIds.get(37);
        if (!TextUtils.isEmpty(tmp)) {
            score_check += 1;
        }
        tmp = itemIds.get(38);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("乳房不适无") && tmp.length() <= 7) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(28);
        if (!TextUtils.isEmpty(tmp)) {
            score_check += 1;
        }
        tmp = itemIds.get(33);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("阴道出血无") && tmp.length() <= 6) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(39);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("恶露无") && tmp.length() <= 5) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(13);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("白带无") && tmp.length() <= 5) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(6);
        if (!TextUtils.isEmpty(tmp)) {
            if (!tmp.contains("同房无") && tmp.length() <= 5) {
                score_check += 0.5;
            } else {
                score_check += 1;
            }
        }
        tmp = itemIds.get(42);
        if (!TextUtils.isEmpty(tmp)) {
            if (tmp.contains("产后异常不适无")) {
                score_check += 1;
            } else if (StringUtils.isNotEmpty(StringUtils.trimToNull(StringUtils.delete(tmp, "产后异常不适有")))) {
                score_check += 1;
            } else {
                score_check += 0.5;
            }
        }
        // Divides by 12, the sum of the maxima 1 + 1 + 10. Example: phy 1, psy 0.5 and check 8.5
        // give total 10/12 ≈ 0.8333 and check 0.85.
        score_total = (score_phy + score_psy + score_check) / 12;
        score_check_total = score_check / 10;
        score_phy = score_phy / 1; //满分为1
        result.put("score_phy", score_phy + "");
        result.put("score_psy", score_psy + "");
        result.put("score_check", score_check_total + "");
        result.put("score_total", score_total + "");
        return result;
    }

    // 准备记录
    public static List<ViewStateProvider> buildPregnancyRecords(SparseArray<String> itemList, int trimester, boolean showPeriod) {
        // A null array returns null rather than an empty list.
        if (itemList == null) {
            return null;
        }
        // The list holds up to three groups in this order: physiology, mood and self-check. Each
        // group's RecordItem2 header is inserted in front of its rows once the group is known to
        // be non-empty.
        List<ViewStateProvider> records = new ArrayList<>();
        // Remembers the list length where the next group starts, so that group's header can be
        // inserted at that index later.
        int size;

        // 处理体重
        String tmp = itemList.get(2);
        // Any non-empty key 2 value is shown as is, followed by "kg".
        if (!TextUtils.isEmpty(tmp)) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我的体重是<b>" + tmp + "kg</b>";
            records.add(item);
        }
        StringBuilder tmpBuilder = new StringBuilder();

        // 处理运动
        tmp = itemList.get(9);
        // Values of 5 chars or fewer are skipped. The first matching marker picks the minute
        // range. If none matches, the title ends after the opening <b>.
        if (!TextUtils.isEmpty(tmp) && tmp.length() > 5) {
            tmpBuilder.append("我运动了<b>");
            if (tmp.contains("运动轻量")) {
                tmpBuilder.append("15-30分钟</b>");
            } else if (tmp.contains("运动适中")) {
                tmpBuilder.append("30-60分钟</b>");
            } else if (tmp.contains("运动充分")) {
                tmpBuilder.append("1小时以上</b>");
            }
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = tmpBuilder.toString();
            records.add(item);
            // The builder is shared by all rows, so it is cleared after each row it produces.
            tmpBuilder.setLength(0);
        }

        // 喝水
        tmp = itemList.get(29);
        // The same length rule as exercise applies. Each of the four markers maps to a cup range,
        // and "水" is always appended.
        if (!TextUtils.isEmpty(tmp) && tmp.length() > 5) {
            tmpBuilder.append("我喝了<b>");
            if (tmp.contains("喝水少量")) {
                tmpBuilder.append("1-3杯</b>");
            } else if (tmp.contains("喝水中量")) {
                tmpBuilder.append("3-5杯</b>");
            } else if (tmp.contains("喝水正常")) {
                tmpBuilder.append("6-8杯</b>");
            } else if (tmp.contains("喝水充足")) {
                tmpBuilder.append("8+杯</b>");
            }
            tmpBuilder.append("水");
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = tmpBuilder.toString();
            records.add(item);
            tmpBuilder.setLength(0);
        }

        // 睡眠
        tmp = itemList.get(10);
        if (!TextUtils.isEmpty(tmp)) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我睡了<b>" + tmp + "</b>小时";
            records.add(item);
        }

        // 喝酒
        tmp = itemList.get(30);
        // Any non-empty value without "无" produces the fixed sentence. The value's content is not
        // shown.
        if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我饮酒了";
            records.add(item);
        }

        // 吸烟
        tmp = itemList.get(40);
        if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我吸烟了";
            records.add(item);
        }

        // 症状
        tmp = itemList.get(25);
        // The value must be longer than the 6-char marker plus one char. Example: "孕常见不适有头晕,恶心"
        // becomes "我有<b>头晕,</b><b>恶心,</b>的症状". Empty pieces from doubled commas are skipped.
        if (!TextUtils.isEmpty(tmp) && tmp.length() > 7) {
            tmp = tmp.replace("孕常见不适有", "");
            String[] sp = tmp.split(",");
            tmpBuilder.append("我有");
            for (String cur : sp) {
                if (TextUtils.isEmpty(cur)) {
                    continue;
                }
                tmpBuilder.append("<b>");
                tmpBuilder.append(cur);
                tmpBuilder.append(",");
                tmpBuilder.append("</b>");
            }
            tmpBuilder.append("的症状");
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = tmpBuilder.toString();
            records.add(item);
            tmpBuilder.setLength(0);
        }

        // The header goes in only when at least one physiology row was added, so an empty day gets
        // no header.
        if (records.size() > 0) {
            RecordOfToday.RecordItem2 item2 = new RecordOfToday.RecordItem2();
            item2.title = "生理";
            item2.count = R.drawable.home_icon_physiology;
            records.add(0, item2);
        }

        // When the list is non-empty its last element is a row, because the header sits at index
        // 0, so the cast holds. size now marks where the mood group begins.
        if ((size = records.size()) > 0) {
            RecordOfToday.PlaceholderItem itemz = (RecordOfToday.PlaceholderItem) records.get(size - 1);
            itemz.expanded = false;
        }

        // 心情
        tmp = itemList.get(31);
        if (!TextUtils.isEmpty(tmp)) {
            // Both mood markers are stripped, and only the remaining feelings are joined, without
            // commas. Example: "情绪不适有焦虑" becomes "我感觉<b>焦虑</b>".
            tmp = StringUtils.delete(StringUtils.delete(tmp, "情绪不适有"), "情绪不适无");
            if (!TextUtils.isEmpty(tmp)) {
                String[] sp = tmp.split(",");
                tmpBuilder.append("我感觉");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append("</b>");
                }
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                item.expanded = false;
                records.add(item);
                tmpBuilder.setLength(0);

                RecordOfToday.RecordItem2 item2 = new RecordOfToday.RecordItem2();
                item2.title = "心理";
                item2.count = R.drawable.home_icon_mentality;
                // Inserting at size puts the "心理" header just before the mood row that was
                // appended after the physiology group.
                records.add(size, item2);
            }
        }

        // Marks the start of the self-check group so its header can be inserted in front only if
        // rows follow.
        size = records.size();
        // 服用营养素
        tmp = itemList.get(32);
        if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我服用了孕期维生素";
            records.add(item);
        }
        // Key 20 (folic acid) is shown only in trimester 1. Key 33 (bleeding) is shown in
        // trimesters 1 and 2, and key 34 (contractions) only in trimester 3.
        if (trimester == 1) {
            tmp = itemList.get(20);
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = "我服用了叶酸";
                records.add(item);
            }
            tmp = itemList.get(33);
            // A value must avoid "无" and exceed 7 chars. Its amount marker then picks the small or
            // large wording.
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无") && tmp.length() > 7) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                if (tmp.contains("阴道出血少量")) {
                    item.title = "我有<b>少量 </b>阴道出血情况";
                } else if (tmp.contains("阴道出血大量")) {
                    item.title = "我有<b>大量 </b>阴道出血情况";
                }
                records.add(item);
            }
        } else if (trimester == 2) {
            tmp = itemList.get(33);
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无") && tmp.length() > 7) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                if (tmp.contains("阴道出血少量")) {
                    item.title = "我有<b>少量 </b>阴道出血情况";
                } else if (tmp.contains("阴道出血大量")) {
                    item.title = "我有<b>大量 </b>阴道出血情况";
                }
                records.add(item);
            }
        } else if (trimester == 3) {
            tmpBuilder.setLength(0);
            tmpBuilder.setLength(0);
            tmp = itemList.get(34);
            // Needs "宫缩有" and more than 7 chars. The frequency marker picks "fewer than" or "more
            // than" 10 per hour.
            if (!TextUtils.isEmpty(tmp) && tmp.contains("宫缩有") && tmp.length() > 7) {
                tmpBuilder.append("我每小时宫缩<b>");
                if (tmp.contains("宫缩间歇")) {
                    tmpBuilder.append("小于10次</b>");
                } else if (tmp.contains("宫缩频繁")) {
                    tmpBuilder.append("大于10次</b>");
                }
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                records.add(item);
            }
        }

        // Clears whatever the trimester 3 branch left in the builder before the key 41 row is
        // built.
        tmpBuilder.setLength(0);
        tmp = itemList.get(41);
        // Key 41 is read for every trimester value and builds its sentence the same way as key 25,
        // with "孕异常不适有" stripped.
        if (!TextUtils.isEmpty(tmp) && tmp.length() > 7) {
            tmp = tmp.replace("孕异常不适有", "");
            String[] sp = tmp.split(",");
            tmpBuilder.append("我有");
            for (String cur : sp) {
                if (TextUtils.isEmpty(cur)) {
                    continue;
                }
                tmpBuilder.append("<b>");
                tmpBuilder.append(cur);
                tmpBuilder.append(",");
                tmpBuilder.append("</b>");
            }
            tmpBuilder.append("的症状");
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = tmpBuilder.toString();
            records.add(item);
            tmpBuilder.setLength(0);
        }

        // The self-check header is added only if this group added at least one row. It is inserted
        // at the group's start index.
        if (records.size() > size) {
            RecordOfToday.RecordItem2 item2 = new RecordOfToday.RecordItem2();
            item2.title = "孕期自查";
            item2.count = R.drawable.home_icon_self_inspection;
            records.add(size, item2);
        }

        // Collapses the final row of the whole list, whichever group it belongs to.
        if (records.size() > 0) {
            RecordOfToday.PlaceholderItem itemz = (RecordOfToday.PlaceholderItem) records.get(records.size() - 1);
            itemz.expanded = false;
        }
        return records;
    }

    // 准备记录
    public static List<ViewStateProvider> buildRecords(SparseArray<String> itemList, boolean readyPregnant, boolean showPeriod) {
        // A null array returns null.
        if (itemList == null) {
            return null;
        }
        List<ViewStateProvider> records = new ArrayList<>();
        int size;
        // Dysmenorrhea (key 11) and temperature (key 4) rows appear only when readyPregnant is
        // true. They open the physiology group.
        if (readyPregnant) {
            String tmp = itemList.get(11);
            // Needs more than 5 chars. A level marker swaps the value for its short label, and if
            // no marker matches, the raw value is shown between the tags.
            if (!TextUtils.isEmpty(tmp) && tmp.length() > 5) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                if (tmp.contains("痛经轻度")) {
                    tmp = "轻度";
                } else if (tmp.contains("痛经中度")) {
                    tmp = "中度";
                } else if (tmp.contains("痛经重度")) {
                    tmp = "重度";
                }

                item.title = "我有<b>" + tmp + "</b>痛经";
                records.add(item);
            }

            tmp = itemList.get(4);
            if (!TextUtils.isEmpty(tmp)) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = "我的体温是<b>" + tmp + "</b>℃";
                records.add(item);
            }
        }


        StringBuilder tmpBuilder = new StringBuilder();
        // These six rows are shared by both modes. Here exercise comes before weight, which is the
        // reverse of the pregnancy builder's order.
        String tmp = itemList.get(9);
        if (!TextUtils.isEmpty(tmp) && tmp.length() > 5) {
            tmpBuilder.append("我运动了<b>");
            if (tmp.contains("运动轻量")) {
                tmpBuilder.append("15-30分钟</b>");
            } else if (tmp.contains("运动适中")) {
                tmpBuilder.append("30-60分钟</b>");
            } else if (tmp.contains("运动充分")) {
                tmpBuilder.append("1小时以上</b>");
            }
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = tmpBuilder.toString();
            records.add(item);
            tmpBuilder.setLength(0);
        }

        tmp = itemList.get(2);
        if (!TextUtils.isEmpty(tmp)) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我的体重是<b>" + tmp + "kg</b>";
            records.add(item);
        }

        tmp = itemList.get(29);
        if (!TextUtils.isEmpty(tmp) && tmp.length() > 5) {
            tmpBuilder.append("我喝了<b>");
            if (tmp.contains("喝水少量")) {
                tmpBuilder.append("1-3杯</b>");
            } else if (tmp.contains("喝水中量")) {
                tmpBuilder.append("3-5杯</b>");
            } else if (tmp.contains("喝水正常")) {
                tmpBuilder.append("6-8杯</b>");
            } else if (tmp.contains("喝水充足")) {
                tmpBuilder.append("8+杯</b>");
            }
            tmpBuilder.append("水");
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = tmpBuilder.toString();
            records.add(item);
            tmpBuilder.setLength(0);
        }

        tmp = itemList.get(10);
        if (!TextUtils.isEmpty(tmp)) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我睡了<b>" + tmp + "</b>小时";
            records.add(item);
        }

        tmp = itemList.get(30);
        if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我饮酒了";
            records.add(item);
        }

        tmp = itemList.get(40);
        if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
            RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
            item.title = "我吸烟了";
            records.add(item);
        }

        if (readyPregnant) {
            tmp = itemList.get(26);
            // Symptom rows need more than 9 chars, which means the 7-char marker plus at least
            // three more chars.
            if (!TextUtils.isEmpty(tmp) && tmp.length() > 9) {
                tmp = tmp.replace("备孕常见不适有", "");
                String[] sp = tmp.split(",");
                tmpBuilder.append("我有");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append(",");
                    tmpBuilder.append("</b>");
                }
                tmpBuilder.append("的症状");
                // Turns the first comma in the built sentence into a space. Example:
                // "我有<b>头痛,</b><b>乏力,</b>的症状" becomes "我有<b>头痛 </b><b>乏力,</b>的症状".
                tmpBuilder.setCharAt(tmpBuilder.toString().indexOf(","), ' ');
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                records.add(item);
                tmpBuilder.setLength(0);
            }
        } else {
            // When readyPregnant is false, key 27 supplies the symptom row, with its "产后常见不适有"
            // marker stripped and no comma replacement.
            tmp = itemList.get(27);
            if (!TextUtils.isEmpty(tmp) && tmp.length() > 9) {
                tmp = tmp.replace("产后常见不适有", "");
                String[] sp = tmp.split(",");
                tmpBuilder.append("我有");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append(",");
                    tmpBuilder.append("</b>");
                }
                tmpBuilder.append("的症状");
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                records.add(item);
                tmpBuilder.setLength(0);
            }
        }
        // As in the pregnancy builder, the physiology header goes to index 0 only when the group
        // is non-empty.
        if (records.size() > 0) {
            RecordOfToday.RecordItem2 item2 = new RecordOfToday.RecordItem2();
            item2.title = "生理";
            item2.count = R.drawable.home_icon_physiology;
            records.add(0, item2);
        }
        // Collapses the physiology group's last row and records where the mood group starts.
        if ((size = records.size()) > 0) {
            RecordOfToday.PlaceholderItem itemz = (RecordOfToday.PlaceholderItem) records.get(size - 1);
            itemz.expanded = false;
        }

        tmp = itemList.get(31);
        if (!TextUtils.isEmpty(tmp)) {
            tmp = StringUtils.delete(StringUtils.delete(tmp, "情绪不适有"), "情绪不适无");
            // Unlike the pregnancy builder, a remainder that is only whitespace is also treated as
            // empty here, through trimToNull.
            if (StringUtils.isNotEmpty(StringUtils.trimToNull(tmp))) {
                String[] sp = tmp.split(",");
                tmpBuilder.append("我感觉");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append("</b>");
                }
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                item.expanded = false;
                records.add(item);
                tmpBuilder.setLength(0);

                RecordOfToday.RecordItem2 item2 = new RecordOfToday.RecordItem2();
                item2.title = "心理";
                item2.count = R.drawable.home_icon_mentality;
                records.add(size, item2);
            }
        }

        // Resets the start index so the self-check header lands after the mood group.
        size = records.size();
        // The ready-to-conceive self-check shows only folic acid from key 20.
        if (readyPregnant) {
            tmp = itemList.get(20);
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = "我服用了叶酸";
                records.add(item);
            }
        } else {
            // The postpartum self-check runs through keys 35, 36, 38, 37, 28, 33, 39 and 42 in
            // that order. Each adds at most one row.
            tmp = itemList.get(35);
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = "我补充了DHA";
                records.add(item);
            }

            tmp = itemList.get(36);
            // Strips "月子餐有" first and then any leftover "月子餐", lists the remaining items with
            // commas, and collapses this row.
            if (!TextUtils.isEmpty(tmp) && tmp.length() > 6) {
                tmp = tmp.replace("月子餐有", "");
                tmp = tmp.replace("月子餐", "");
                String[] sp = tmp.split(",");
                tmpBuilder.append("我服用了");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append(",");
                    tmpBuilder.append("</b>");
                }
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                item.expanded = false;
                records.add(item);
            }
            // This block does not clear the builder itself, so the clear here keeps the next
            // sentence from starting with leftover text.
            tmpBuilder.setLength(0);
            tmp = itemList.get(38);
            // Needs more than 7 chars after the "乳房不适有" marker check. Each named issue is bolded
            // with a trailing comma.
            if (!TextUtils.isEmpty(tmp) && tmp.length() > 7) {
                tmp = tmp.replace("乳房不适有", "");
                String[] sp = tmp.split(",");
                tmpBuilder.append("我有");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append(",");
                    tmpBuilder.append("</b>");
                }
                tmpBuilder.append("的症状");
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                records.add(item);
            }

            tmpBuilder.setLength(0);
            tmp = itemList.get(37);
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = "我今天给宝宝为了母乳";
                records.add(item);
            }

            tmpBuilder.setLength(0);
            tmp = itemList.get(28);
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无")) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = "我做了凯格尔运动";
                records.add(item);
            }

            tmpBuilder.setLength(0);
            tmp = itemList.get(33);
            // The same bleeding rule as in the pregnancy builder: no "无", more than 7 chars, and
            // the amount marker picks the wording.
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无") && tmp.length() > 7) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                if (tmp.contains("阴道出血少量")) {
                    item.title = "我有<b>少量 </b>阴道出血情况";
                } else if (tmp.contains("阴道出血大量")) {
                    item.title = "我有<b>大量 </b>阴道出血情况";
                }
                records.add(item);
            }

            tmpBuilder.setLength(0);
            tmp = itemList.get(39);
            // Each of three colour markers maps to a label. A value over 5 chars with no "无" but
            // no colour marker is still added.
            if (!TextUtils.isEmpty(tmp) && !tmp.contains("无") && tmp.length() > 5) {
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                if (tmp.contains("恶露红色")) {
                    item.title = "恶露呈<b>红色 </b>";
                } else if (tmp.contains("恶露粉色")) {
                    item.title = "恶露呈<b>粉色 </b>";
                } else if (tmp.contains("恶露白色")) {
                    item.title = "恶露呈<b>白色</b>";
                }
                records.add(item);
            }

            tmp = itemList.get(42);
            // Needs more than 9 chars. After "产后异常不适有" is stripped, the issues are listed like the
            // other symptom rows.
            if (!TextUtils.isEmpty(tmp) && tmp.length() > 9) {
                tmp = tmp.replace("产后异常不适有", "");
                String[] sp = tmp.split(",");
                tmpBuilder.append("我有");
                for (String cur : sp) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    tmpBuilder.append("<b>");
                    tmpBuilder.append(cur);
                    tmpBuilder.append(",");
                    tmpBuilder.append("</b>");
                }
                tmpBuilder.append("的症状");
                RecordOfToday.PlaceholderItem item = new RecordOfToday.PlaceholderItem();
                item.title = tmpBuilder.toString();
                records.add(item);
                tmpBuilder.setLength(0);
            }
        }


        // Only this header depends on the mode for its title. It is inserted at the self-check
        // start index when rows were added.
        if (records.size() > size) {
            RecordOfToday.RecordItem2 item2 = new RecordOfToday.RecordItem2();
            item2.count = R.drawable.home_icon_self_inspection;
            if (readyPregnant) {
                item2.title = "备孕自查";
            } else {
                item2.title = "产后自查";
            }
            records.add(size, item2);
        }
        // The note comes from the key 0 value, looked up with the PERIOD_INFO type id turned into
        // a string.
        if (showPeriod) {
            final String eventType = "" + PeriodData.PeriodType.PERIOD_INFO.getId();
            String note = PeriodData.getEventData(itemList.get(0), eventType);
            if (!TextUtils.isEmpty(note)) {
                RecordOfToday.RecordItem2 noteHeader = new RecordOfToday.RecordItem2();
                noteHeader.title = "备注";
                // The note header and its row are appended at the end, after the self-check group,
                // so the final collapse below applies to the note row.
                records.add(noteHeader);

                RecordOfToday.PlaceholderItem noteItem = new RecordOfToday.PlaceholderItem();
                noteItem.title = note;
                records.add(noteItem);
            }
        }

        // Collapses the last row, which is the note row if one was added, or otherwise the last
        // row of the latest non-empty group.
        if (records.size() > 0) {
            RecordOfToday.PlaceholderItem itemz = (RecordOfToday.PlaceholderItem) records.get(records.size() - 1);
            itemz.expanded = false;
        }
        return records;
    }


    /**
     * 查询近七天录入的事件
     *
     * @return 查询结果是否为 null
     */
    public static boolean hasRecentEvents() {
        // 查询近期事件
        long today = CalendarLogic20.getTodayDateline();
        // Going back 6 days from today gives a 7-day window that includes both ends, for example
        // days 1 to 7 when today is day 7.
        long begin = CalendarLogic20.addDays(today, -6L);

        // Rows must fall in the date window and must not be one of the five excluded event types.
        // The data column must not be empty, "{}" after trimming, or "0".
        Where params = new Where("dateline >= ? and dateline <= ? and event not in (?, ?, ?, ?, ?) and data!='' AND trim(data)!='{}' AND data!='0'", new ArrayList<String>());
        // Bind values go into second in the same order as the ? placeholders: start, end, then the
        // five excluded ids.
        params.second.add(begin + "");
        params.second.add(today + "");

        // 排除经期和孕期起止事件
        params.second.add(PeriodData.PeriodType.PERIOD_ST.getId() + "");
        params.second.add(PeriodData.PeriodType.PERIOD_END.getId() + "");
        params.second.add(PeriodData.PeriodType.PERIOD_EGG.getId() + "");
        params.second.add(PeriodData.PeriodType.PREGNANT_ST.getId() + "");
        params.second.add(PeriodData.PeriodType.PREGNANT_END.getId() + "");

        ArrayList<HashMap<String, String>> result = null;
        // The helper is opened, queried and closed while holding DatabaseHelper.dbLock, so these
        // steps do not overlap with other code that locks on it.
        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper helper = null;
            try {
                helper = new DatabaseHelper("events");
                // Sorts by dateline ascending and passes 10000 as the third argument.
                result = helper.query(params, "dateline asc", 10000);
            } catch (Exception e) {
                // Any exception is printed and leaves result as null. The finally block still
                // closes the helper if it was created.
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
        }
        // Returns true only when result is null, for example after an exception. A non-null list
        // gives false whatever its size.
        return result == null;
    }
}
