/*
 * Static helpers that read one day's records, held in a SparseArray of strings keyed by record
 * number, and turn them into scores, display rows, a period-status code and a has-data flag. Each
 * value is classified by substring tests against fixed Chinese phrases and by length thresholds,
 * so a bare prefix, a "无" answer and a detailed answer score or display differently. The scoring
 * methods return string maps with the same four keys. The two getTodayRecordDetails overloads
 * build a flat list in which RecordDataItem2 header rows are inserted in front of the
 * RecordDataItem rows of their section. The class keeps no state of its own; only the last method
 * queries the events table, and one overload reads events through EventLogic.
 */
package com.obnolio.ubaby.utils.calendar;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.views.index2.RecordOfToday.RecordDataItem;
import com.obnolio.ubaby.views.index2.RecordOfToday.RecordDataItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 记录数据的评分与展示工具类
 *
 */
public class RecordExpandUtil {

    /**
     * 计算孕期的三项评分值
     * @param oneDayList 传入的记录数据集
     * @param startTime 时期：1孕初，2孕中，3孕晚
     * @return 各项评分，传入为空时返回null
     */
    public static HashMap<String,String> getScoreOfpregnant(SparseArray<String> oneDayList, int startTime) {
        // A null input yields null rather than an empty map, so callers must null-check before
        // reading any score key.
        if (null == oneDayList) {
            return null;
        }
        // Every value is stored as float-to-string text, so 1 is written as "1.0" and a half point
        // as "0.5".
        HashMap<String,String> scoreMap=new HashMap<String, String>();
        // score_psy is not changed anywhere below in this method, so it is always written as "0.0"
        // and adds nothing to the total.
        float score_phy=0;
        float score_psy=0;
        float score_check=0;
        float score_total=0;
        //生理
        String symptom=oneDayList.get(25);//孕期症状
        // The symptom item scores 1 when it holds the "无" phrase or is longer than seven
        // characters. Otherwise the "有" prefix is removed: leftover text scores 1 and nothing left
        // scores 0.5. Example: "孕常见不适有" is six characters, so it trims to empty and gives 0.5.
        if(!TextUtils.isEmpty(symptom)){
            if(symptom.contains("孕常见不适无") || symptom.length() > 7){
                score_phy+=1;
            }else{
                String symptrim=StringsUtils.trim(StringsUtils.delete(symptom, "孕常见不适有"));
                if(StringsUtils.isNotEmpty(symptrim)){
                    score_phy+=1;
                }else{
                    score_phy+=0.5;
                }
            }
        }
        //custom score
        float diyCheckSum=0;
        // diyCheckSum collects the check items shared by every stage. The stage branch below may
        // add one more item and then picks the divisors. Key 32 earns a full point for any
        // non-empty value.
        String leukorrhea=oneDayList.get(32);//孕期维生素
        if(!TextUtils.isEmpty(leukorrhea)){
            diyCheckSum+=1;
        }

        String sex=oneDayList.get(6);//同房
        // Key 6 scores only when its text contains "同房"; any other non-empty value adds nothing
        // here.
        if(!TextUtils.isEmpty(sex) && sex.contains("同房")){
            diyCheckSum+=1;
        }
        String bleeding=oneDayList.get(33);//阴道出血
        // A full point for the "无" phrase or text longer than six characters; a shorter value
        // without it earns half. Example: "阴道出血有" has five characters, so it gets 0.5.
        if(!TextUtils.isEmpty(bleeding)){
            if(bleeding.contains("阴道出血无") || bleeding.length() > 6){
                diyCheckSum+=1;
            }else{
                diyCheckSum+=0.5;
            }
        }
        String pigmentation =oneDayList.get(13);//白带
        if(!TextUtils.isEmpty(pigmentation)){
            // This is the same rule as the bleeding item, with a five-character threshold instead
            // of six.
            if(pigmentation.contains("白带无") || pigmentation.length() > 5){
                diyCheckSum+=1;
            }else{
                diyCheckSum+=0.5;
            }
        }
        String earlyAbnormal=oneDayList.get(41);//早孕不适
        if(!TextUtils.isEmpty(earlyAbnormal)){
            // This uses the same three-way rule as the symptom item: the "无" phrase or length
            // above seven gives 1, a stripped remainder gives 1, and a bare prefix gives 0.5.
            if(earlyAbnormal.contains("孕异常不适无") || earlyAbnormal.length() > 7){
                diyCheckSum+=1;
            }else{
                String earlyAbnormal_trim=StringsUtils.trim(StringsUtils.delete(earlyAbnormal, "孕异常不适有"));
                if(StringsUtils.isNotEmpty(earlyAbnormal_trim)){
                    diyCheckSum+=1;
                }else{
                    diyCheckSum+=0.5;
                }
            }
        }

        // startTime picks the stage. Each branch divides the check sum by its number of check
        // items. It divides the total by that count plus one, for the single physiology item.
        // Example for stage 2, with everything at full: check is 5/5 = 1 and total is (1+0+5)/6 =
        // 1.
        if(startTime == 1){
            //孕初
            String vitamin=oneDayList.get(20);//叶酸
            if(!TextUtils.isEmpty(vitamin)){
                diyCheckSum+=1;
            }
            // Stage 1 adds key 20, which makes six check items; the total is over seven. Example:
            // physiology 0.5 and check sum 4 give check 4/6 ≈ 0.67 and total 4.5/7 ≈ 0.64.
            score_check=diyCheckSum/6;
            score_total=(score_phy+score_psy+diyCheckSum)/7;
        } else if(startTime == 2){
            //孕中
            score_check= diyCheckSum/5;
            // The stage 2 total divides by six: five check items plus one physiology item.
            score_total=(score_phy+score_psy+diyCheckSum)/6;
        } else if(startTime == 3){
            //孕晚
            //宫缩
            String fetal=oneDayList.get(34);
            // This is the contraction item, with a four-character threshold. The "无" phrase or a
            // longer text gives 1; a shorter value gives 0.5.
            if(!TextUtils.isEmpty(fetal)){
                if(fetal.contains("宫缩无") || fetal.length() > 4){
                    diyCheckSum+=1;
                }else{
                    diyCheckSum+=0.5;
                }
            }
            // Phase 3 adds key 34, so six check items count and dividing by 6 gives 0–1.
            score_check= diyCheckSum/6;
            score_total=(score_phy+score_psy+diyCheckSum)/7;
        } else {
            // For any startTime other than 1, 2 or 3, the raw sum is reported unscaled and
            // score_total stays 0.
            score_check=diyCheckSum;
        }
        // Dividing by 1 leaves score_phy as it is. Physiology has only the symptom item here, so
        // the value is already 0, 0.5 or 1.
        score_phy/=1;
        scoreMap.put("score_phy", score_phy+"");
        scoreMap.put("score_psy", score_psy+"");
        scoreMap.put("score_check", score_check+"");
        scoreMap.put("score_total",score_total+"");
        return scoreMap;
    }
    /**
     * Scores a postpartum day with one physiology item (key 27), one psychology item (key 31) and
     * ten check items, each worth 0, 0.5 or 1. The total is taken over all twelve before scaling.
     * The startTime parameter is not read.
     */
    public static HashMap<String,String> getScoreOfpostpartum(SparseArray<String> oneDayList ,int startTime){
        if (null == oneDayList) {
            return null;
        }
        HashMap<String,String> scoreMap=new HashMap<String, String>();
        float score_phy=0;
        float score_psy=0;
        float score_check=0;
        //生理
        String symptom=oneDayList.get(27);//产后症状
        if(!TextUtils.isEmpty(symptom)){
            // Unlike the pregnancy version, there is no length shortcut. Only the "无" phrase
            // scores 1 directly; otherwise the "有" prefix is removed, leftover text scores 1 and a
            // bare prefix scores 0.5.
            if(symptom.contains("产后常见不适无")){
                score_phy+=1;
            }else{
                String symptom_trim=StringsUtils.trim(StringsUtils.delete(symptom, "产后常见不适有"));
                if(StringsUtils.isNotEmpty(symptom_trim)){
                    score_phy+=1;
                }else{
                    score_phy+=0.5;
                }
            }
        }
        //心理
        String moods=oneDayList.get(31);//情绪
        // The mood item follows the same prefix rule and is the only source of score_psy.
        if(!TextUtils.isEmpty(moods)){
            if(moods.contains("情绪不适无") ){
                score_psy+=1;
            }else{
                String moods_trim=StringsUtils.trim(StringsUtils.delete(moods, "情绪不适有"));
                if(StringsUtils.isNotEmpty(moods_trim)){
                    score_psy+=1;
                }else{
                    score_psy+=0.5;
                }
            }
        }
        //custom score
        //自测 10项
        String leukorrhea=oneDayList.get(35);//DHA
        if(!TextUtils.isEmpty(leukorrhea)){
            score_check+=1;
        }
        // Key 36 earns 1 for the "无" phrase or more than six characters. A shorter value without
        // that phrase adds 0, not a half point.
        String milk =oneDayList.get(36);//月子餐
        if(!TextUtils.isEmpty(milk)){
            if(milk.contains("月子餐无") || milk.length()>6){
                score_check+=1;
            }
        }
        String dry =oneDayList.get(37);//母乳
        if(!TextUtils.isEmpty(dry)){
            score_check+=1;
        }
        // The breast item uses a seven-character threshold, with half a point below it.
        String breast =oneDayList.get(38);//乳房
        if(!TextUtils.isEmpty(breast)){
            if(breast.contains("乳房不适无") || breast.length()>7){
                score_check+=1;
            }else{
                score_check+=0.5;
            }
        }

        // Key 28, like keys 35 and 37 above, counts for a full point whenever any value is
        // present.
        String kegel =oneDayList.get(28);//运动
        if(!TextUtils.isEmpty(kegel)){
            score_check+=1;
        }

        String bleeding =oneDayList.get(33);//阴道出血
        if(!TextUtils.isEmpty(bleeding)){
            if(bleeding.contains("阴道出血无") || bleeding.length()>6){
                score_check+=1;
            }else{
                score_check+=0.5;
            }
        }
        String rash =oneDayList.get(39);//恶露
        if(!TextUtils.isEmpty(rash)){
            if(rash.contains("恶露无") || rash.length()>5){
                score_check+=1;
            }else{
                score_check+=0.5;
            }
        }
        String pigmentation =oneDayList.get(13);//白带
        if(!TextUtils.isEmpty(pigmentation)){
            if(pigmentation.contains("白带无") || pigmentation.length()>5){
                score_check+=1;
            }else{
                score_check+=0.5;
            }
        }
        String sex =oneDayList.get(6);//同房
        if(!TextUtils.isEmpty(sex)){
            // Here key 6 is scored by the "无" phrase or a length above five, with half a point
            // otherwise. This differs from the "同房" substring test used for pregnancy.
            if(sex.contains("同房无") || sex.length()>5){
                score_check+=1;
            }else{
                score_check+=0.5;
            }
        }
        String postpartumAbnormal=oneDayList.get(42);
        if(!TextUtils.isEmpty(postpartumAbnormal)){
            // This uses the same prefix rule as the symptom item: the "无" phrase or a stripped
            // remainder gives 1, and a bare prefix gives 0.5.
            if(postpartumAbnormal.contains("产后异常不适无")){
                score_check+=1;
            }else{
                String trim=StringsUtils.trim(StringsUtils.delete(postpartumAbnormal, "产后异常不适有"));
                if(StringsUtils.isNotEmpty(trim)){
                    score_check+=1;
                }else{
                    score_check+=0.5;
                }
            }
        }
        // The total is computed before score_check is scaled, so it divides the raw sums over
        // twelve items. Example: physiology 1, psychology 0.5 and check sum 8 give a total of
        // 9.5/12 ≈ 0.79; then check becomes 0.8. Moving this line below the division would shrink
        // the check share.
        float score_total=(score_phy+score_psy+score_check)/12;
        score_check/=10;
        score_phy/=1; //本项只有一项记录，直接取用0/0.5/1个记录
        scoreMap.put("score_phy", score_phy+"");
        scoreMap.put("score_psy", score_psy+"");
        scoreMap.put("score_check", score_check+"");
        scoreMap.put("score_total", score_total+"");
        return scoreMap;
    }
    /**
     * Scores a pre-pregnancy day with three physiology items (keys 11, 2, 26), one psychology item
     * (key 31) and two check items (keys 20, 13). Null input yields null.
     */
    public static HashMap<String,String> getScoreOfprepared(SparseArray<String> oneDayList){
        if (null == oneDayList) {
            return null;
        }
        HashMap<String,String> scoreMap=new HashMap<String, String>();
        float score_phy=0;
        float score_psy=0;
        float score_check=0;
        float score_total=0;
        //生理
        //病生理
        String pathological_period=oneDayList.get(11);//病理期
        if(!TextUtils.isEmpty(pathological_period)){
            // The test is inverted compared with the other items. Half a point goes only to text
            // lacking the "痛经无" phrase and at most five characters long; the "无" phrase or longer
            // text gives a full point.
            if(!pathological_period.contains("痛经无") && pathological_period.length()<=5){
                score_phy+=0.5;
            }else{
                score_phy+=1;
            }
        }
        //体重
        String BBT=oneDayList.get(2);
        // Key 2 earns a full point for any non-empty value.
        if(!TextUtils.isEmpty(BBT)){
            score_phy+=1;
        }
        String symptom=oneDayList.get(26);//备孕症状
        if(!TextUtils.isEmpty(symptom)){
            // The threshold here is nine characters. At or below it, and without the "无" phrase,
            // prefix stripping decides between 1 and 0.5. Example: "备孕常见不适有" is seven characters
            // and strips to empty, giving 0.5.
            if(!symptom.contains("备孕常见不适无") && symptom.length() <= 9){
                String symptrim=StringsUtils.trim(StringsUtils.delete(symptom, "备孕常见不适有"));
                if(StringsUtils.isNotEmpty(symptrim)){
                    score_phy+=1;
                }else{
                    score_phy+=0.5;
                }
            }else{
                score_phy+=1;
            }
        }
        //心理
        String moods=oneDayList.get(31);//情绪
        if(!TextUtils.isEmpty(moods)){
            if(moods.contains("情绪不适无") ){
                score_psy+=1;
            }else{
                String moods_trim=StringsUtils.trim(StringsUtils.delete(moods, "情绪不适有"));
                if(StringsUtils.isNotEmpty(moods_trim)){
                    score_psy+=1;
                }else{
                    score_psy+=0.5;
                }
            }
        }

        //custom score
        String vitamin=oneDayList.get(20);//叶酸
        if(!TextUtils.isEmpty(vitamin)){
            score_check+=1;
        }
        String pigmentation =oneDayList.get(13);//白带
        if(!TextUtils.isEmpty(pigmentation)){
            if(pigmentation.contains("白带无") || pigmentation.length()>5){
                score_check+=1;
            }else{
                score_check+=0.5;
            }
        }


        // The total uses the unscaled sums over six items and must run before the divisions below.
        // Example: physiology 2.5, psychology 1 and check 1.5 give a total of 5/6 ≈ 0.83, then
        // check 0.75 and physiology ≈ 0.83.
        score_total=(score_phy+score_psy+score_check)/6;
        score_check /= 2;
        score_phy /=3;
        scoreMap.put("score_phy", score_phy+"");
        scoreMap.put("score_psy", score_psy+"");
        scoreMap.put("score_check", score_check+"");
        scoreMap.put("score_total",score_total+"");
        return scoreMap;
    }
    /**
     * 获取某天的记录分类项目
     * return 项目List 包含 RecordDataItem 类和 RecordDataItem2 类
     */
    public static List<IBaseBean> getTodayRecordDetails(SparseArray<String> oneDayList,int code,boolean newlivingrecord) {
        // A null input yields null, not an empty list.
        if (null == oneDayList) {
            return null;
        }
        // Rows are appended in display order. Header rows are inserted afterwards at remembered
        // indices (0, size1, size2), so each header sits directly before the rows of its section.
        List<IBaseBean> recordDetailLists = new ArrayList<IBaseBean>();
        //生理
        //体重
        String weight=oneDayList.get(2);
        // The stored value is placed between bold tags with a "kg" suffix. recordContent carries
        // this markup for the view to render.
        if(!TextUtils.isEmpty(weight)){
            RecordDataItem item=new RecordDataItem();
            item.recordContent = "我的体重是<b>" + weight + "kg</b>";
            recordDetailLists.add(item);
        }
        //运动
        String sport=oneDayList.get(9);
        // One StringBuilder is shared by every text-building block. Each block that appends must
        // call setLength(0) afterwards, or its text would carry into the next row.
        StringBuilder sb=new StringBuilder();
        // Values of five characters or fewer are skipped. The three level phrases are tested in
        // order, and the first match picks the duration text.
        if(!TextUtils.isEmpty(sport) && sport.length() > 5){
            sb.append("我运动了<b>");
            if(sport.contains("运动轻量")){
                sb.append("15-30分钟</b>");
            }else if(sport.contains("运动适中")){
                sb.append("30-60分钟</b>");
            }else if(sport.contains("运动充分")){
                sb.append("1小时以上</b>");
            }

            RecordDataItem item=new RecordDataItem();
            item.recordContent=sb.toString();

            recordDetailLists.add(item);
            sb.setLength(0);
        }
        //饮水
        String drinkingWater=oneDayList.get(29);
        // Values of five characters or fewer are skipped. The four amount phrases are tested in
        // order, and "水" is appended after whichever one matched.
        if(!TextUtils.isEmpty(drinkingWater) && drinkingWater.length() > 5){
            sb.append("我喝了<b>");
            if(drinkingWater.contains("喝水少量")){
                sb.append("1-3杯</b>");
            }else if(drinkingWater.contains("喝水中量")){
                sb.append("3-5杯</b>");
            }else if(drinkingWater.contains("喝水正常")){
                sb.append("6-8杯</b>");
            }else if(drinkingWater.contains("喝水充足")){
                sb.append("8+杯</b>");
            }
            sb.append("水");

            RecordDataItem item=new RecordDataItem();
            item.recordContent=sb.toString();

            recordDetailLists.add(item);
            sb.setLength(0);
        }
        //睡眠
        String sleep=oneDayList.get(10);
        if(!TextUtils.isEmpty(sleep)){
            RecordDataItem item=new RecordDataItem();
            item.recordContent= "我睡了<b>" + sleep + "</b>小时";

            recordDetailLists.add(item);
        }
        //饮酒
        String drinking=oneDayList.get(30);
        // Any value containing "无" hides the row; any other non-empty value shows a fixed
        // sentence. Smoking (key 40) follows the same rule.
        if(!TextUtils.isEmpty(drinking) && !drinking.contains("无")){
            RecordDataItem item=new RecordDataItem();
            item.recordContent="我饮酒了";

            recordDetailLists.add(item);
        }
        //吸烟
        String smoking=oneDayList.get(40);
        if(!TextUtils.isEmpty(smoking) && !smoking.contains("无")){
            RecordDataItem item=new RecordDataItem();
            item.recordContent="我吸烟了";

            recordDetailLists.add(item);
        }
        //孕期症状
        String symptom=oneDayList.get(25);
        // The prefix is removed and the rest is split on commas. Each non-empty piece is bolded
        // with its comma inside the tags. Example: "孕常见不适有头晕,乏力" becomes
        // "我有<b>头晕,</b><b>乏力,</b>的症状".
        if(!TextUtils.isEmpty(symptom) && symptom.length()>7){
            String symptrim=symptom.replace("孕常见不适有", "");
            String[] array=symptrim.split(",");
            sb.append("我有");
            for(String item:array){
                if(!TextUtils.isEmpty(item)){
                    sb.append("<b>");
                    sb.append(item);
                    sb.append(",");
                    sb.append("</b>");
                }
            }
            sb.append("的症状");

            RecordDataItem item=new RecordDataItem();
            item.recordContent=sb.toString();

            recordDetailLists.add(item);
            sb.setLength(0);
        }

        // The physiology header is inserted at index 0 only when at least one physiology row
        // exists, so a day without such rows gets no header.
        if(recordDetailLists.size()>0){
            RecordDataItem2 items = new RecordDataItem2();
            items.categoryIcon=R.drawable.home_icon_physiology;
            items.categoryTitle = "生理";
            recordDetailLists.add(0, items);
        }

        // size1 marks the end of the physiology section and the insertion point for the psychology
        // header. If the list is non-empty, its last element is a row, because the header went to
        // the front, so the cast holds and that row's divider is hidden.
        int size1=recordDetailLists.size();
        if(size1>0){
            RecordDataItem item1=(RecordDataItem) recordDetailLists.get(size1-1);
            item1.showLine=false;
        }

        //心理
        String mood=oneDayList.get(31);
        // Both mood prefixes are removed. An empty remainder creates no psychology section. Pieces
        // are joined without separators, each in its own bold tags.
        if(!TextUtils.isEmpty(mood)){
            mood=StringsUtils.delete(mood, "情绪不适有");
            mood=StringsUtils.delete(mood, "情绪不适无");
            if(!TextUtils.isEmpty(mood)){
                String[] array=mood.split(",");
                sb.append("我感觉");
                for(String item:array){
                    if(!TextUtils.isEmpty(item)){
                        sb.append("<b>");
                        sb.append(item);
                        sb.append("</b>");
                    }
                }

                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();
                item.showLine=false;

                recordDetailLists.add(item);
                sb.setLength(0);

                RecordDataItem2 items = new RecordDataItem2();
                items.categoryIcon=R.drawable.home_icon_mentality;
                items.categoryTitle = "心理";
                // The header is inserted at size1, which is the index the mood row was just
                // appended at. The row moves one place later, and the header ends up directly
                // before it.
                recordDetailLists.add(size1, items);
            }
        }
        //保健
        int size2=recordDetailLists.size();
        // size2 is read after the psychology section, so the check-section header can later be
        // inserted ahead of everything appended from here on. Key 32 is shown for every stage
        // code.
        String prenatal=oneDayList.get(32);
        if(!TextUtils.isEmpty(prenatal) && !prenatal.contains("无")){
            RecordDataItem item=new RecordDataItem();
            item.recordContent="我服用了孕期维生素";

            recordDetailLists.add(item);
        }
        // code selects the stage rows. Code 1 adds key 20 and bleeding, code 2 adds bleeding only,
        // and code 3 adds the contraction row; any other code adds none here.
        if(code==1){
            String leaf=oneDayList.get(20);
            if(!TextUtils.isEmpty(leaf) && !leaf.contains("无")){
                RecordDataItem item=new RecordDataItem();
                item.recordContent="我服用了叶酸";

                recordDetailLists.add(item);
            }

            String bleeding =oneDayList.get(33);//阴道出血
            // A bleeding row needs text without "无" and longer than seven characters. The small or
            // large amount phrase then picks the sentence.
            if(!TextUtils.isEmpty(bleeding)&& !bleeding.contains("无") && bleeding.length() > 7){
                RecordDataItem item=new RecordDataItem();
                if(bleeding.contains("阴道出血少量")){
                    item.recordContent="我有<b>少量 </b>阴道出血情况";
                }else if(bleeding.contains("阴道出血大量")){
                    item.recordContent="我有<b>大量 </b>阴道出血情况";
                }

                recordDetailLists.add(item);

            }

        } else if(code==2){
            String bleeding =oneDayList.get(33);//阴道出血
            if(!TextUtils.isEmpty(bleeding) && !bleeding.contains("无") && bleeding.length() > 7){
                RecordDataItem item = new RecordDataItem();
                if(bleeding.contains("阴道出血少量")){
                    item.recordContent="我有<b>少量 </b>阴道出血情况";
                }else if(bleeding.contains("阴道出血大量")){
                    item.recordContent="我有<b>大量 </b>阴道出血情况";
                }
                recordDetailLists.add(item);
            }

        } else if (code==3) {
            // Every earlier block has already cleared the builder, so these resets leave it empty
            // before the contraction text is built.
            sb.setLength(0);
            sb.setLength(0);
            String mianq=oneDayList.get(34);
            // The contraction row requires the "宫缩有" phrase and more than seven characters. The
            // interval or frequent phrase then picks the count text.
            if(!TextUtils.isEmpty(mianq) && mianq.contains("宫缩有") && mianq.length() > 7){
                sb.append("我每小时宫缩<b>");
                if(mianq.contains("宫缩间歇")){
                    sb.append("小于10次</b>");
                }else if(mianq.contains("宫缩频繁")){
                    sb.append("大于10次</b>");
                }

                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();

                recordDetailLists.add(item);
            }
            sb.setLength(0);
        }


        //早孕不适
        String earlyPregnantAbnormal=oneDayList.get(41);
        // Key 41 is shown for every stage code, using the same split-and-bold format as the
        // pregnancy symptoms.
        if(!TextUtils.isEmpty(earlyPregnantAbnormal) && earlyPregnantAbnormal.length() > 7){
            String symptrim=earlyPregnantAbnormal.replace("孕异常不适有", "");
            String[] array=symptrim.split(",");
            sb.append("我有");
            for(String item:array){
                if(!TextUtils.isEmpty(item)){
                    sb.append("<b>");
                    sb.append(item);
                    sb.append(",");
                    sb.append("</b>");
                }
            }
            sb.append("的症状");

            RecordDataItem item=new RecordDataItem();
            item.recordContent=sb.toString();

            recordDetailLists.add(item);
            sb.setLength(0);
        }

        // The check header is added only when rows were appended after size2. It is inserted at
        // size2, ahead of those rows.
        if(recordDetailLists.size()>size2){
            RecordDataItem2 items = new RecordDataItem2();
            items.categoryIcon=R.drawable.home_icon_self_inspection;
            items.categoryTitle = "孕期自查";
            recordDetailLists.add(size2, items);
        }
        // The divider is hidden on the final row of the whole list. When the check section exists,
        // its header sits at size2 and rows follow, so the last element is a row.
        int size3=recordDetailLists.size();
        if(size3>0){
            RecordDataItem item = (RecordDataItem) recordDetailLists.get(size3-1);
            item.showLine=false;
        }

        return recordDetailLists;
    }
    /**
     * 获取某天的记录分类项目
     * return 项目List 包含 RecordDataItem 类和 RecordDataItem2 类
     */

    public static List<IBaseBean> getTodayRecordDetails(SparseArray<String> oneDayList,boolean preparedPregnant,boolean newlivingrecordlist) {
        // Builds the same section layout as the stage-code overload, for pre-pregnancy when
        // preparedPregnant is true and postpartum otherwise. A notes section from stored events is
        // appended when newlivingrecordlist is true. Null input yields null.
        if (null == oneDayList) {
            return null;
        }
        List<IBaseBean> recordDetailLists = new ArrayList<IBaseBean>();

        //备孕期生理
        if(preparedPregnant){
            //病生理
            String pathological_period=oneDayList.get(11);
            // When one of the three pain phrases matches, the stored text is replaced by the level
            // word. Otherwise the whole stored text is shown between the tags.
            if(!TextUtils.isEmpty(pathological_period) && pathological_period.length() > 5){
                RecordDataItem item=new RecordDataItem();
                if(pathological_period.contains("痛经轻度")){
                    pathological_period="轻度";
                }else if(pathological_period.contains("痛经中度")){
                    pathological_period="中度";
                }else if(pathological_period.contains("痛经重度")){
                    pathological_period="重度";
                }
                item.recordContent="我有<b>"+pathological_period+"</b>痛经";

                recordDetailLists.add(item);
            }
            //基础体温
            String BBT=oneDayList.get(4);
            // Key 4 is shown in pre-pregnancy mode only, with "℃" appended after the bold value.
            if(!TextUtils.isEmpty(BBT)){
                RecordDataItem item=new RecordDataItem();
                item.recordContent="我的体温是<b>"+BBT+ "</b>℃";

                recordDetailLists.add(item);
            }
        }

        //运动
        String sport=oneDayList.get(9);
        // This builder is reused by every later block, each of which must clear it after use.
        StringBuilder sb=new StringBuilder();
        if(!TextUtils.isEmpty(sport) && sport.length() > 5){
            sb.append("我运动了<b>");
            if(sport.contains("运动轻量")){
                sb.append("15-30分钟</b>");
            }else if(sport.contains("运动适中")){
                sb.append("30-60分钟</b>");
            }else if(sport.contains("运动充分")){
                sb.append("1小时以上</b>");
            }

            RecordDataItem item=new RecordDataItem();
            item.recordContent=sb.toString();

            recordDetailLists.add(item);
            sb.setLength(0);
        }

        //体重
        String weight=oneDayList.get(2);
        if(!TextUtils.isEmpty(weight)){
            RecordDataItem item=new RecordDataItem();
            item.recordContent="我的体重是<b>"+weight+"kg</b>";

            recordDetailLists.add(item);
        }

        //饮水
        String drinkingWater=oneDayList.get(29);
        if(!TextUtils.isEmpty(drinkingWater) && drinkingWater.length() > 5){
            sb.append("我喝了<b>");
            if(drinkingWater.contains("喝水少量")){
                sb.append("1-3杯</b>");
            }else if(drinkingWater.contains("喝水中量")){
                sb.append("3-5杯</b>");
            }else if(drinkingWater.contains("喝水正常")){
                sb.append("6-8杯</b>");
            }else if(drinkingWater.contains("喝水充足")){
                sb.append("8+杯</b>");
            }
            sb.append("水");

            RecordDataItem item=new RecordDataItem();
            item.recordContent=sb.toString();

            recordDetailLists.add(item);
            sb.setLength(0);
        }

        //睡眠
        String sleep=oneDayList.get(10);
        if(!TextUtils.isEmpty(sleep)){
            RecordDataItem item=new RecordDataItem();
            item.recordContent="我睡了<b>"+sleep+"</b>小时";

            recordDetailLists.add(item);
        }
        //饮酒
        String drinking=oneDayList.get(30);
        if(!TextUtils.isEmpty(drinking) && !drinking.contains("无")){
            RecordDataItem item = new RecordDataItem();
            item.recordContent="我饮酒了";

            recordDetailLists.add(item);
        }
        //吸烟
        String smoking=oneDayList.get(40);
        if(!TextUtils.isEmpty(smoking) && !smoking.contains("无")){
            RecordDataItem item = new RecordDataItem();
            item.recordContent="我吸烟了";

            recordDetailLists.add(item);
        }
        //备孕
        if(preparedPregnant){
            //备孕症状
            String symptom=oneDayList.get(26);//备孕症状
            // Pre-pregnancy symptoms need more than nine characters, which is more than the
            // seven-character prefix alone. They are split on commas and bolded like the other
            // symptom rows.
            if(!TextUtils.isEmpty(symptom) && symptom.length() > 9){
                String symptrim=symptom.replace("备孕常见不适有", "");
                String[] array=symptrim.split(",");
                sb.append("我有");
                for(String item:array){
                    if(!TextUtils.isEmpty(item)){
                        sb.append("<b>");
                        sb.append(item);
                        sb.append(",");
                        sb.append("</b>");
                    }
                }
                sb.append("的症状");
                // Only the first comma in the built text is replaced with a space; it follows the
                // first symptom. Example: "我有<b>A,</b><b>B,</b>的症状" becomes "我有<b>A
                // </b><b>B,</b>的症状".
                sb.setCharAt(sb.toString().indexOf(","), ' ');

                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();

                recordDetailLists.add(item);
                sb.setLength(0);
            }

        } else { //产后症状
            // Postpartum symptoms use the same nine-character threshold and split, without the
            // comma replacement done in the pre-pregnancy branch.
            String symptom=oneDayList.get(27);
            if(!TextUtils.isEmpty(symptom) && symptom.length() > 9){
                String symptrim=symptom.replace("产后常见不适有", "");
                String[] array=symptrim.split(",");
                sb.append("我有");
                for(String item:array){
                    if(!TextUtils.isEmpty(item)){
                        sb.append("<b>");
                        sb.append(item);
                        sb.append(",");
                        sb.append("</b>");
                    }
                }
                sb.append("的症状");

                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();

                recordDetailLists.add(item);
                sb.setLength(0);
            }

        }

        // The physiology header goes to index 0 only when some physiology row was added.
        if(recordDetailLists.size()>0){
            RecordDataItem2 items = new RecordDataItem2();
            items.categoryIcon=R.drawable.home_icon_physiology;
            items.categoryTitle = "生理";
            recordDetailLists.add(0, items);
        }

        // The divider is hidden on the last physiology row. size1 also becomes the insertion point
        // for the psychology header.
        int size1=recordDetailLists.size();
        if(size1>0){
            RecordDataItem item1=(RecordDataItem) recordDetailLists.get(size1-1);
            item1.showLine=false;
        }


        //心理
        String mood=oneDayList.get(31);//情绪
        if(!TextUtils.isEmpty(mood)){
            mood=StringsUtils.delete(mood, "情绪不适有");
            mood=StringsUtils.delete(mood, "情绪不适无");
            // The remainder is trimmed before the emptiness test, so a mood value that is only
            // spaces after prefix removal produces no psychology section.
            if(StringsUtils.isNotEmpty(StringsUtils.trim(mood))){
                String[] array=mood.split(",");
                RecordDataItem item=new RecordDataItem();
                sb.append("我感觉");
                for(String item1:array){
                    if(!TextUtils.isEmpty(item1)){
                        sb.append("<b>");
                        sb.append(item1);
                        sb.append("</b>");
                    }
                }
                item.recordContent=sb.toString();
                item.showLine=false;

                recordDetailLists.add(item);
                sb.setLength(0);

                RecordDataItem2 items = new RecordDataItem2();
                items.categoryIcon=R.drawable.home_icon_mentality;
                items.categoryTitle = "心理";
                recordDetailLists.add(size1, items);
            }
        }



        //保健
        int size2=recordDetailLists.size();
        // Pre-pregnancy mode adds only the key 20 row; postpartum mode adds up to seven rows
        // below. size2, taken just above, marks where the check header will go.
        if(preparedPregnant){
            //备孕
            String prenatal=oneDayList.get(20);
            if(!TextUtils.isEmpty(prenatal) && !prenatal.contains("无")){
                RecordDataItem item=new RecordDataItem();
                item.recordContent="我服用了叶酸";

                recordDetailLists.add(item);
            }
        } else {
            //产后
            String calcium=oneDayList.get(35);
            // Key 35 shows a fixed sentence for any value without "无".
            if(!TextUtils.isEmpty(calcium) && !calcium.contains("无")){
                RecordDataItem item=new RecordDataItem();
                item.recordContent="我补充了DHA";

                recordDetailLists.add(item);
            }
            String meal=oneDayList.get(36);
            // "月子餐有" is removed, then any remaining "月子餐", and the rest is split on commas. This
            // row has no "的症状" suffix, and its divider is hidden.
            if(!TextUtils.isEmpty(meal) && meal.length() > 6){
                String symptrim=meal.replace("月子餐有", "");
                symptrim=symptrim.replace("月子餐", "");
                String[] array=symptrim.split(",");
                sb.append("我服用了");
                for(String item:array){
                    if(!TextUtils.isEmpty(item)){
                        sb.append("<b>");
                        sb.append(item);
                        sb.append(",");
                        sb.append("</b>");
                    }
                }
                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();
                item.showLine=false;
                recordDetailLists.add(item);
            }
            // The meal block does not clear the builder itself. This reset keeps its text out of
            // the breast row.
            sb.setLength(0);
            String breast=oneDayList.get(38);
            if(!TextUtils.isEmpty(breast) && breast.length() > 7){
                String symptrim=breast.replace("乳房不适有", "");
                String[] array=symptrim.split(",");
                sb.append("我有");
                for(String item:array){
                    if(!TextUtils.isEmpty(item)){
                        sb.append("<b>");
                        sb.append(item);
                        sb.append(",");
                        sb.append("</b>");
                    }
                }
                sb.append("的症状");

                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();

                recordDetailLists.add(item);
            }
            sb.setLength(0);
            String ability=oneDayList.get(37);
            // Keys 37 and 28 each show a fixed sentence for any non-empty value that lacks "无".
            if(!TextUtils.isEmpty(ability) && !ability.contains("无")){
                RecordDataItem item=new RecordDataItem();
                item.recordContent="我今天给宝宝为了母乳";

                recordDetailLists.add(item);
            }
            sb.setLength(0);
            String kegel=oneDayList.get(28);
            if(!TextUtils.isEmpty(kegel) && !kegel.contains("无")){
                RecordDataItem item=new RecordDataItem();
                item.recordContent="我做了凯格尔运动";

                recordDetailLists.add(item);
            }
            sb.setLength(0);
            String bleeding =oneDayList.get(33);//阴道出血
            if(!TextUtils.isEmpty(bleeding)&& !bleeding.contains("无") && bleeding.length() > 7){
                RecordDataItem item=new RecordDataItem();
                if(bleeding.contains("阴道出血少量")){
                    item.recordContent="我有<b>少量 </b>阴道出血情况";
                }else if(bleeding.contains("阴道出血大量")){
                    item.recordContent="我有<b>大量 </b>阴道出血情况";
                }

                recordDetailLists.add(item);
            }

            sb.setLength(0);
            String rash=oneDayList.get(39);
            // A lochia row needs text without "无" and longer than five characters. The first
            // matching colour phrase, checked red, then pink, then white, picks the sentence.
            if(!TextUtils.isEmpty(rash) && !rash.contains("无") && rash.length()>5){
                RecordDataItem item=new RecordDataItem();
                if(rash.contains("恶露红色")){
                    item.recordContent="恶露呈<b>红色 </b>";
                }else if(rash.contains("恶露粉色")){
                    item.recordContent="恶露呈<b>粉色 </b>";
                }else if(rash.contains("恶露白色")){
                    item.recordContent="恶露呈<b>白色</b>";
                }

                recordDetailLists.add(item);
            }

            String postpartumAbnormal=oneDayList.get(42);
            // Postpartum abnormal symptoms need more than nine characters. Like the meal block,
            // this one resets the builder after use.
            if(!TextUtils.isEmpty(postpartumAbnormal) && postpartumAbnormal.length() > 9){
                String symptrim=postpartumAbnormal.replace("产后异常不适有", "");
                String[] array=symptrim.split(",");
                sb.append("我有");
                for(String item:array){
                    if(!TextUtils.isEmpty(item)){
                        sb.append("<b>");
                        sb.append(item);
                        sb.append(",");
                        sb.append("</b>");
                    }
                }
                sb.append("的症状");

                RecordDataItem item=new RecordDataItem();
                item.recordContent=sb.toString();

                recordDetailLists.add(item);
                sb.setLength(0);
            }

        }
        // The check header is inserted at size2 only if rows were added after it. Its title
        // depends on the mode.
        if(recordDetailLists.size()>size2){
            RecordDataItem2 items = new RecordDataItem2();
            items.categoryIcon=R.drawable.home_icon_self_inspection;
            if(preparedPregnant){
                items.categoryTitle = "备孕自查";
            } else {
                items.categoryTitle="产后自查";
            }
            recordDetailLists.add(size2, items);
        }

        //备注
        if (newlivingrecordlist) {
            // The dateline from key 0 and the PERIOD_INFO type id (as a string) are passed to
            // EventLogic.getOnedayOfEvents. A non-empty result appends a "备注" header, with no icon
            // set, and one row holding that text after every other section.
            String data = String.valueOf(EventLogic.TYPE.PERIOD_INFO.getId());
            String dateline = oneDayList.get(0);
            String s = EventLogic.getOnedayOfEvents(dateline, data);
            if (!TextUtils.isEmpty(s)) {
                RecordDataItem2 items_biezhu = new RecordDataItem2();
                items_biezhu.categoryTitle = "备注";
                recordDetailLists.add(items_biezhu);
                RecordDataItem recordDataItem = new RecordDataItem();
                recordDataItem.recordContent = s;
                recordDetailLists.add(recordDataItem);
            }
        }

        // The divider is hidden on the last row. That row is the notes row when notes were
        // appended; otherwise it is the last row of the check or earlier section.
        int counts=recordDetailLists.size();

        if(counts>0){
            RecordDataItem item2=(RecordDataItem) recordDetailLists.get(counts-1);
            item2.showLine=false;
        }

        return recordDetailLists;

    }
    /**
     * 获取周期无效日期标记
     * return invalid_period_begin为-1，invalid_period_end为-2，否则按周期状态返回3、1或2，都不符合时为0
     */
    public static int getInvalidPeriod(SparseArray<String> oneDayList){
        // oneDayList is not null-checked here, so a null argument throws. Key 3 is read first.
        String period_state=oneDayList.get(3);
        int status=0;
        // The resource-string tests run only when key 3 is empty and key 19 has text. When key 3
        // has text, only the two marker words are tested.
        if(TextUtils.isEmpty(period_state)){
        	period_state=oneDayList.get(19);
            if (!TextUtils.isEmpty(period_state)) {
                // Every branch requires the text_concat_34 string to be absent. Branches are tried
                // in the order 33, 31, 32, so text containing both the 33 and 31 strings yields 3.
                if(!period_state.contains(Misc.getStrValue(R.string.text_concat_34)) && period_state.contains(Misc.getStrValue(R.string.text_concat_33))){
                    status=3;
                }else if(!period_state.contains(Misc.getStrValue(R.string.text_concat_34)) && period_state.contains(Misc.getStrValue(R.string.text_concat_31))){
                    status=1;
                }else if(!period_state.contains(Misc.getStrValue(R.string.text_concat_34)) && period_state.contains(Misc.getStrValue(R.string.text_concat_32))){
                    status=2;
                }
            } 
        }else if(period_state.contains("invalid_period_begin")){
            // "invalid_period_begin" is tested before "invalid_period_end". Key 3 text containing
            // neither marker leaves status at 0.
            status=-1;
        }else if(period_state.contains("invalid_period_end")){
            status=-2;
        }
        return status;
    }
    /**
     * Returns true as soon as any key that matters for the given flag, or any common key, holds
     * non-empty text. Null input returns false.
     */
    public static boolean hasRealRecord(SparseArray<String> oneDayList,int flag){
        boolean isHash=false;
        if(null==oneDayList){
            return false;
        }
        // Flag 0 first applies the same resource-string tests as getInvalidPeriod. Unlike there,
        // the tests run on key 3 when it has text and fall back to key 19 only when key 3 is
        // empty.
        if(flag==0){
            int[] pregno = {4, 23, 11, 26, 20};
            String period_state=oneDayList.get(3);
            if(TextUtils.isEmpty(period_state)){
                period_state=oneDayList.get(19);
            }
            if (!TextUtils.isEmpty(period_state)) {
                if(!period_state.contains(Misc.getStrValue(R.string.text_concat_34)) && period_state.contains(Misc.getStrValue(R.string.text_concat_33))){
                    return true;
                }else if(!period_state.contains(Misc.getStrValue(R.string.text_concat_34)) && period_state.contains(Misc.getStrValue(R.string.text_concat_31))){
                    return true;
                }else if(!period_state.contains(Misc.getStrValue(R.string.text_concat_34)) && period_state.contains(Misc.getStrValue(R.string.text_concat_32))){
                    return true;
                }
            }
            // When the period text matches no branch, the flag 0 key group is checked next.
            for(int i:pregno){
                String state=oneDayList.get(i);
                if(!TextUtils.isEmpty(state)){
                    return true;
                }
            }
        } else if(flag==4){
            // Keys may appear in several groups, such as 20 in a flag group and in the common
            // group; a repeated key only repeats one lookup.
            int[] postpartum = {27, 35, 36, 37, 38, 39, 42, 28};
            for(int i:postpartum){
                String state=oneDayList.get(i);
                if(!TextUtils.isEmpty(state)){
                    return true;
                }
            }
        } else if(flag==1){
            int[] prenatal = {20, 41, 25, 32};
            for(int i:prenatal){
                String state=oneDayList.get(i);
                if(!TextUtils.isEmpty(state)){
                    return true;
                }
            }
        } else if(flag==2){
            int[] prenatalCheckup = {41, 25, 32};
            for(int i:prenatalCheckup){
                String state=oneDayList.get(i);
                if(!TextUtils.isEmpty(state)){
                    return true;
                }
            }
        } else if(flag==3){
            int[] birth = {41, 25, 34, 32};
            for(int i:birth){
                String state=oneDayList.get(i);
                if(!TextUtils.isEmpty(state)){
                    return true;
                }
            }
        } else if(flag==5){
            int[] oldpost = {20, 41, 25, 32, 34};
            for(int i:oldpost){
                String state=oneDayList.get(i);
                if(!TextUtils.isEmpty(state)){
                    return true;
                }
            }
        }

        // This common group is checked for every flag, including values not handled above, so an
        // unknown flag still tests these eleven keys.
        int[] common = {10, 2, 6, 9, 29, 30, 40, 31, 20, 33, 13};
        for(int i:common){
            String state=oneDayList.get(i);
            if(!TextUtils.isEmpty(state)){
                return true;
            }
        }
        // isHash is never changed from false, so reaching this line means no checked key had text.
        return isHash;

    }
    /**
     * Returns true unless the events lookup for the recent window produces a non-null list.
     */
    public static boolean hasNotEffectRecordOfLast7Days(){
        boolean is=true;
        Where where = null;
        // Both bounds are inclusive, so an offset of -6 together with today gives seven dates in
        // the range.
        long currentTimes = CalendarLogic20.getTodayDateline();
        long dieline3_days = CalendarLogic20.date_add(currentTimes, -6);
        // The placeholders are bound in the order of the adds below: the two dateline bounds, then
        // five excluded event type ids. Rows whose data is empty, is "{}" after trimming, or is
        // "0" are excluded. Editing the condition requires keeping that add order.
        String condition = "dateline >= ? and dateline <= ? and event not in (?, ?, ?, ?, ?) and data!='' AND trim(data)!='{}' AND data!='0'";
        where = new Where(condition, new ArrayList());
    	where.second.add(dieline3_days + "");
        where.second.add(currentTimes + "");
        where.second.add(EventLogic.TYPE.PERIOD_ST.getId() + "");
        where.second.add(EventLogic.TYPE.PERIOD_END.getId() + "");
        where.second.add(EventLogic.TYPE.PERIOD_EGG.getId() + "");
        where.second.add(EventLogic.TYPE.PREGNANT_ST.getId() +"");
        where.second.add(EventLogic.TYPE.PREGNANT_END.getId() +"");
        
		// The open, query and close sequence runs inside the shared DB lock, so it cannot
		// interleave with other code synchronized on the same object.
		ArrayList<HashMap<String, String>> allEvents = null;
		// finally closes the database even when findAll throws.
		synchronized (DB.muti_thread_lock) {
		    DB db = null;
		    try {
		        db = new DB("events");
		        // Rows come back in ascending dateline order, capped at 10000.
		        allEvents = db.findAll(where , "dateline asc", 10000);
		    } catch (Exception e) {
		    	// The exception is printed and not rethrown. allEvents stays null, so the method
		    	// then returns true.
		    	e.printStackTrace();
		    } finally {
		        if (null != db) {
		            db.close();
		        }
		    }
		}
		// The decision uses only whether the result is non-null, not its size. Whether a query
		// with no matches returns null or an empty list is up to DB.findAll.
		if(null != allEvents) {
			is=false;
		}
		return is;
    
    }
}
