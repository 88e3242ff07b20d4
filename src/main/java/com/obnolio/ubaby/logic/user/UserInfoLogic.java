/*
 * Keeps one user-profile record per pair of active and inactive dates in the local
 * "extenduserinfo" table, with the baby, pregnancy and childbirth details each stored as a JSON
 * string column, and mirrors a loaded record in a static map keyed by activeDate+"@"+inactiveDate.
 * queryUserInfo fills that map from the database only when the map is empty, so most writers clear
 * it first and then query to load the current row for their pair. The saveUserInfo forms insert a
 * new row and delete the previous one, the saveUserInfo2 and update methods rewrite the stored row
 * by merging non-empty new values over stored ones, and the insert methods add a row holding one
 * section and then reload the cache. Writers store updatetime "0" unless saveUserInfo2 is handed
 * an item carrying its own updateTime, and uploadInfo and uploadAnsy post the newest row with
 * updatetime 0 to the "user@user" modifyAll API. Every database access holds DB.muti_thread_lock
 * and opens and closes its own DB handle.
 */
package com.obnolio.ubaby.logic.user;

import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;
import com.obnolio.async.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息逻辑层
 */
public class UserInfoLogic {
    
    /**
     * Plain holder for one table row plus its three decoded JSON sections; the String defaults
     * below are what a new item carries until a reader or caller fills it, and the three section
     * objects start null.
     */
    public static class UserItem {
        /**
         * Row id as text, filled from the "id" column by the readers; the saveUserInfo forms pass
         * the cached item's id to deleteOneById, and the Filed-based saveUserInfo2 uses it in its
         * update condition.
         */
        public String id = "";
        /**
         * Together with inactiveDate this forms the cache key and the column pair most queries
         * match on; for example "100" and "200" give the key "100@200". Left at "0" and "0", an
         * item matches exactly the pair that delNegativeData(0L, 0L) deletes after every
         * saveUserInfo call.
         */
        public String  activeDate = "0";
        public String  inactiveDate = "0";
        /**
         * Default "2" is the same value the Filed-based writers store when model is empty.
         */
        public String model = "2";
        /**
         * Default "0" is the same value the Filed-based writers store when birthday is empty.
         */
        public String birthday = "0";
        public PregnantFiled pregnantFiled;
        public BabyFiled babyFiled;
        public ChildBirthFiled childBirthFiled;
        /**
         * Writers store System.currentTimeMillis() as text here, and every reader orders by
         * dateline descending, so the latest write for a pair is the one that gets loaded.
         */
        public String dateline = "0";
        /**
         * "0" marks a row still waiting for upload; uploadAnsy sets this to the current millis
         * after the server accepts the row and stores it through saveUserInfo2, which keeps a
         * non-empty updateTime.
         */
        public String updateTime = "0";
        
        /**
         * Pregnancy section, stored in the "pregnantinfo" column under the keys fertilizationMode,
         * abortion, weight and height.
         */
        public static class PregnantFiled {
            /**
             * An int, so an unset height is 0 rather than empty; getPregnantFiledValue and the
             * first saveUserInfo store it as a JSON number, mergePregnantData stores it as text,
             * and queryUserInfo reads either form back with getInt.
             */
            public int height;
            public String weight;
            public String fertilizationMode;
            public String abortion;//是否流产过
            @Override
            public String toString() {
                // Text for logging only; storage in this class always goes through JSONObject
                // instead.
                return "height="+height+",weight="+weight+",fertilizationMode="+fertilizationMode+",abortion="+abortion;
            }
        }
        
        /**
         * Childbirth section, stored in the "childbirth" column under the keys cesarean,
         * breastMilk, comp and deliverBeginDate.
         */
        public static class ChildBirthFiled {
            public String cesarean;//剖腹产
            public String breastMilk;//是否母乳
            public String comp; // 会阴侧切
            public String deliverBeginDate;//宫口开到两指
            @Override
            public String toString() {
                return "cesarean="+cesarean+",breastMilk="+breastMilk+",comp="+comp+",deliverBeginDate="+deliverBeginDate;
            }
        }
        
        /**
         * Baby section, stored in the "babydata" column; readers in this class fill the name,
         * birthday, height, sex, term and weight fields from it.
         */
        public static class BabyFiled {
            public int    babyId;
            public String babyExpectedBirthday;// 宝宝预产期
            public String babyBirthday;//宝宝出生
            public String babySex;//宝宝性别
            public String babyTerm;//生产足月
            public String babyHeadCircle;//宝宝头围
            public String babyWeight;//宝宝体重
            public String babyHeight;//宝宝身高
            public String babyName;//宝宝名字
            @Override
            public String toString() {
                return "babyName="+babyName+",babySex="+babySex+",babyTerm="+babyTerm+",babyBirthday="+babyBirthday+",babyWeight="+babyWeight+",babyHeight="+babyHeight+",babyExpectedBirthday="+babyExpectedBirthday;
            }
        }
    }
    
    //缓存读取出来的数据
    private static HashMap<String,UserItem> cacheData = new HashMap<String,UserItem>();
    
    /**
     * 清空缓存数据
     */
    public static void clearCache(){
        // Emptying the map forces the next queryUserInfo to go to the database, since that method
        // skips the query whenever any entry is present.
        cacheData.clear();
    }
    
    /**保存用户信息数据
     * @param item
     */
    public static void saveUserInfo(UserItem item){
        // A null item writes nothing and leaves the cache untouched.
        if(item == null){
            return;
        }
        // With both dates present, clearing and then querying loads the newest stored row for this
        // pair into the cache; that row is the one deleted after the insert below, so the pair
        // ends with the new row only.
        if ( !TextUtils.isEmpty(item.activeDate) && !TextUtils.isEmpty(item.inactiveDate)) {
            clearCache();
            queryUserInfo(item.activeDate,item.inactiveDate);//查询
        }
        // Maps column name to text value; the JSON keys written inside each section are the ones
        // queryUserInfo looks for with has().
        HashMap<String, String> insertData = new HashMap<String, String>();
        try {
            //合并宝宝数据
            JSONObject babyJson = new JSONObject();
            // Each section object is dereferenced directly, so a null babyFiled, pregnantFiled or
            // childBirthFiled throws here; the empty catch then leaves insertData holding only the
            // keys put before the throw, and that partial map is still inserted below.
            babyJson.put("babyName", item.babyFiled.babyName);
            babyJson.put("babySex", item.babyFiled.babySex);
            babyJson.put("babyTerm", item.babyFiled.babyTerm);
            babyJson.put("babyBirthday", item.babyFiled.babyBirthday);
            babyJson.put("babyWeight", item.babyFiled.babyWeight);
            babyJson.put("babyHeight", item.babyFiled.babyHeight);
            babyJson.put("babyExpectedBirthday", item.babyFiled.babyExpectedBirthday);
            //合并怀孕数据
            JSONObject pregnantJson = new JSONObject();
            pregnantJson.put("fertilizationMode", item.pregnantFiled.fertilizationMode);
            pregnantJson.put("abortion", item.pregnantFiled.abortion);
            pregnantJson.put("weight", item.pregnantFiled.weight);
            // Put as an int, so the stored JSON holds a number, which queryUserInfo reads back
            // with getInt.
            pregnantJson.put("height", item.pregnantFiled.height);
            //合并分娩数据
            JSONObject childbirthJson = new JSONObject();
            childbirthJson.put("cesarean", item.childBirthFiled.cesarean);
            childbirthJson.put("breastMilk", item.childBirthFiled.breastMilk);
            childbirthJson.put("comp", item.childBirthFiled.comp);
            childbirthJson.put("deliverBeginDate", item.childBirthFiled.deliverBeginDate);
            insertData.put("babydata", babyJson.toString());
            insertData.put("pregnantinfo", pregnantJson.toString());
            insertData.put("childbirth", childbirthJson.toString());
            insertData.put("birthday", item.birthday);
            insertData.put("model", item.model);
            insertData.put("activedate", item.activeDate);
            insertData.put("inactivedate", item.inactiveDate);
            // Current millis as text; because readers sort by dateline descending, this row
            // becomes the one loaded for its pair.
            insertData.put("dateline", "" + System.currentTimeMillis());
            // uploadInfo and uploadAnsy select rows whose updatetime is 0, so this value queues
            // the row for the next upload.
            insertData.put("updatetime", "0");//0 默认不更新
        }catch (Exception e) {
        }
        // Holding the shared lock keeps this insert from interleaving with any other table access
        // made through this class on another thread.
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                db.insert(insertData,true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // db is still null when the constructor throws, so only a handle that was actually
                // opened gets its transaction ended and is closed.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        
        // After the load above, a non-empty cache holds the previous newest row for this pair, and
        // deleting it by id keeps one current row per pair.
        if(cacheData!=null&&cacheData.size()>0){
            deleteOneById(cacheData.get(item.activeDate+"@"+item.inactiveDate).id);//删除已经的缓存数据
        }
        cacheData.clear();//清空缓存
        // The item is cached as passed in, so its id is whatever the caller set rather than the id
        // the database gave the new row.
        cacheData.put(item.activeDate+"@"+item.inactiveDate, item);
        //保存时删除多余的数据
        delNegativeData(0L, 0L);
    }
    
    /**保存用户信息数据
     * @param item
     * @param babyJson
     * @param pregnantJson
     * @param childbirthJson
     */
    public static void saveUserInfo(UserItem item,JSONObject babyJson,JSONObject pregnantJson,JSONObject childbirthJson){
        // A null item writes nothing and leaves the cache untouched.
        if(item == null){
            return;
        }
        // Loads the newest stored row for the pair so it can be deleted after the insert; with
        // either date empty the cache is not reloaded.
        if (!TextUtils.isEmpty(item.activeDate) && !TextUtils.isEmpty(item.inactiveDate)) {
            clearCache();
            queryUserInfo(item.activeDate,item.inactiveDate);//查询
        }
        HashMap<String, String> insertData = new HashMap<String, String>();
        try {
            //合并宝宝数据
            if(babyJson!=null&&babyJson.length()>0){
                JSONObject babyinfo = new JSONObject();
                babyinfo.put("babyName", babyJson.get("baby_name"));//宝宝姓名
                babyinfo.put("babySex", babyJson.get("baby_sex"));
                babyinfo.put("babyTerm", babyJson.get("baby_term"));
                babyinfo.put("babyBirthday",babyJson.get("baby_birthday"));
                babyinfo.put("babyWeight", babyJson.get("baby_weight"));//体重
                babyinfo.put("babyHeight", babyJson.get("baby_height"));//身高
                insertData.put("babydata", babyinfo.toString());
            }

            // Same rule as the baby section: a null or empty object leaves "pregnantinfo" out, and
            // a missing key such as is_abortion ends the filling of the map.
            if(pregnantJson!=null&&pregnantJson.length()>0){
                //合并怀孕数据
                JSONObject pregnantinfo = new JSONObject();
                pregnantinfo.put("fertilizationMode", pregnantJson.get("fertilization_mode"));//受孕方式
                pregnantinfo.put("abortion", pregnantJson.get("is_abortion"));//流产
                pregnantinfo.put("weight", pregnantJson.get("weight"));//体重
                pregnantinfo.put("height", pregnantJson.get("height"));//身高
                insertData.put("pregnantinfo", pregnantinfo.toString());
            }
            
            if(childbirthJson!=null&&childbirthJson.length()>0){
                //合并分娩数据
                JSONObject childbirthinfo = new JSONObject();
                // getString returns the value as text even when the JSON holds a number or
                // boolean, so the stored childbirth fields are always strings.
                childbirthinfo.put("cesarean", childbirthJson.getString("is_cesarean"));//剖腹产
                childbirthinfo.put("breastMilk", childbirthJson.getString("is_breast_milk"));//母乳
                childbirthinfo.put("comp", childbirthJson.getString("is_comp"));//是否会阴侧切
                childbirthinfo.put("deliverBeginDate", childbirthJson.getString("deliver_begin_date"));//宫口刚开始能放下两指的时间
                insertData.put("childbirth", childbirthinfo.toString());
            }
            
            // Scalar columns come from the item as they are, with no fallback for empty values,
            // unlike the Filed-based form.
            insertData.put("birthday", item.birthday);
            insertData.put("model", item.model);
            insertData.put("activedate", item.activeDate);
            insertData.put("inactivedate", item.inactiveDate);
            insertData.put("dateline", "" + System.currentTimeMillis());
            insertData.put("updatetime", "0");//0 默认不更新
        }catch (Exception e) {
        }
        // Insert under the shared lock; failures are printed and do not stop the cache handling
        // below.
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                db.insert(insertData,true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        
        // A non-empty cache here holds the previous row for this pair, which is deleted so only
        // the new insert remains.
        if(cacheData!=null&&cacheData.size()>0){
            deleteOneById(cacheData.get(item.activeDate+"@"+item.inactiveDate).id);//删除已经的缓存数据
        }
        // Unlike the first form nothing is put back, so the next read reloads the row from the
        // database.
        cacheData.clear();//清空缓存
        //保存时删除多余的数据
        delNegativeData(0L, 0L);
    }
    
    
    /**保存用户信息数据
     * @param item
     * @param babyfiled
     * @param pregnantFiled
     * @param childBirthFiled
     */
    public static void saveUserInfo(UserItem item,UserItem.BabyFiled babyfiled,UserItem.PregnantFiled pregnantFiled,UserItem.ChildBirthFiled childBirthFiled){
        // A null item writes nothing.
        if(item == null){
            return;
        }
        // Loads the newest stored row for the pair; it is deleted after the new row is inserted.
        if (!TextUtils.isEmpty(item.activeDate) && !TextUtils.isEmpty(item.inactiveDate)) {
            clearCache();
            queryUserInfo(item.activeDate,item.inactiveDate);//查询
        }
        HashMap<String, String> insertData = new HashMap<String, String>();
        try {
            //合并宝宝数据
            if(babyfiled!=null){
                // With no old item, mergeBabyData keeps only the non-empty fields, so blank fields
                // are left out of the stored JSON.
                insertData.put("babydata", mergeBabyData(babyfiled, null));
            }else{
                insertData.put("babydata", "");
            }
            
            //合并怀孕数据
            if(pregnantFiled!=null){
                // With no old item, mergePregnantData keeps only non-empty text fields, but height
                // is always written because an int never turns into empty text.
                insertData.put("pregnantinfo", mergePregnantData(pregnantFiled,null));
            }else{
                insertData.put("pregnantinfo", "");
            }
            
            //合并分娩数据
            if(childBirthFiled!=null){
                insertData.put("childbirth", mergeChildBirthData(childBirthFiled,null));
            }else{
                insertData.put("childbirth", "");
            }
            
            // An empty birthday becomes "0" and an empty model "2", the same values a new UserItem
            // starts with.
            if(!TextUtils.isEmpty(item.birthday)){
                insertData.put("birthday", item.birthday);
            }else{
                insertData.put("birthday", "0");
            }
            
            if(!TextUtils.isEmpty(item.model)){
                insertData.put("model", item.model);
            }else{
                insertData.put("model", "2");
            }
            
            // The dates are stored as given; empty dates skipped the load above, so no previous
            // row is deleted for them.
            insertData.put("activedate", item.activeDate);
            insertData.put("inactivedate", item.inactiveDate);
            insertData.put("dateline", "" + System.currentTimeMillis());
            insertData.put("updatetime", "0");//0 默认不更新
        }catch (Exception e) {
        }
        // Insert under the shared lock; failures are printed and the cache handling still runs.
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                db.insert(insertData,true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        
        // A non-empty cache holds the previous row for this pair, deleted so the new insert
        // replaces it.
        if(cacheData!=null&&cacheData.size()>0){
            deleteOneById(cacheData.get(item.activeDate+"@"+item.inactiveDate).id);//删除已经的缓存数据
        }
        // Cache is left empty; the next read reloads from the database.
        cacheData.clear();//清空缓存
        //保存时删除多余的数据
        delNegativeData(0L, 0L);
    }
    
    /**
     * 更新用户数据
     * @param item
     * @param babyJson
     * @param pregnantJson
     * @param childbirthJson
     */
    public static void saveUserInfo2(UserItem item,JSONObject babyJson,JSONObject pregnantJson,JSONObject childbirthJson){
        // A null item writes nothing.
        if(item == null){
            return;
        }
        
        // Both dates are needed; with either one empty the method returns without writing or
        // falling back to an insert.
        if (!TextUtils.isEmpty(item.activeDate) && !TextUtils.isEmpty(item.inactiveDate)) {
            clearCache();
            queryUserInfo(item.activeDate,item.inactiveDate);//查询
            // After the clear and query, the cache holds at most this pair's newest row, so a
            // non-empty cache means that row exists and olditem is it.
            if(cacheData!=null&&cacheData.size()>0){
                try{
                    HashMap<String, String> insertData = new HashMap<String, String>();
                    // Previous stored values used as the fallback for every field the input leaves
                    // empty.
                    UserItem olditem = cacheData.get(item.activeDate+"@"+item.inactiveDate);
                    
                    //合并宝宝数据
                    UserItem.BabyFiled babyfiled =  new UserItem.BabyFiled();
                    // getString throws when a key is missing, and the outer catch then skips the
                    // whole update without writing anything.
                    if(babyJson!=null&&babyJson.length()>0){
                        babyfiled.babyName = babyJson.getString("baby_name");//宝宝姓名
                        babyfiled.babySex = babyJson.getString("baby_sex");
                        babyfiled.babyTerm = babyJson.getString("baby_term");
                        babyfiled.babyBirthday = babyJson.getString("baby_birthday");
                        babyfiled.babyWeight = babyJson.getString("baby_weight");//体重
                        babyfiled.babyHeight = babyJson.getString("baby_height");//身高
                    }
                    
                    //合并怀孕数据
                    UserItem.PregnantFiled pregnantfiled = new UserItem.PregnantFiled();
                            
                    if(pregnantJson!=null&&pregnantJson.length()>0){
                        pregnantfiled.fertilizationMode = pregnantJson.getString("fertilization_mode");//受孕方式
                        pregnantfiled.abortion = pregnantJson.getString("is_abortion");//流产
                        pregnantfiled.weight = pregnantJson.getString("weight");//体重
                        // getInt takes a number or numeric text; anything else throws and, as
                        // above, drops the whole update.
                        pregnantfiled.height = pregnantJson.getInt("height");//身高
                    }
                    
                    //合并分娩数据
                    UserItem.ChildBirthFiled childbirthfiled = new UserItem.ChildBirthFiled();
                    
                    if(childbirthJson!=null&&childbirthJson.length()>0){
                        childbirthfiled.cesarean = childbirthJson.getString("is_cesarean");//剖腹产
                        childbirthfiled.breastMilk = childbirthJson.getString("is_breast_milk");//母乳
                        childbirthfiled.comp = childbirthJson.getString("is_comp");//是否会阴侧切
                        childbirthfiled.deliverBeginDate = childbirthJson.getString("deliver_begin_date");//宫口刚开始能放下两指的时间
                    }
                    
                    // Each section merges non-empty new fields over olditem's; an empty input
                    // object leaves a section with null fields, so its stored values all come from
                    // olditem. Height is the exception: an empty pregnantJson leaves height 0,
                    // which mergePregnantData never treats as empty, so an old height of 160 is
                    // stored as "0".
                    insertData.put("babydata", mergeBabyData(babyfiled,olditem));
                    insertData.put("pregnantinfo",mergePregnantData(pregnantfiled,olditem));
                    insertData.put("childbirth",mergeChildBirthData(childbirthfiled,olditem));

                    insertData.put("birthday", item.birthday);
                    insertData.put("model", item.model);
                    insertData.put("activedate", item.activeDate);
                    insertData.put("inactivedate", item.inactiveDate);
                    insertData.put("dateline", "" + System.currentTimeMillis());
                    // A caller-supplied updateTime is stored as is, so a row can be marked as
                    // uploaded through this path; otherwise "0" queues it for upload.
                    if(TextUtils.isEmpty(item.updateTime)){
                        insertData.put("updatetime", "0");//0 默认不更新
                    }else{
                        insertData.put("updatetime", item.updateTime);
                    }

                    // Matches every row with this date pair, not only the newest one that olditem
                    // came from.
                    Where where = new Where(" activedate  ='" + item.activeDate + "' and inactivedate = '" + item.inactiveDate+"'", null);
                    Row row = new Row(insertData);
                    // Update under the shared lock inside a transaction; failures are printed and
                    // the method returns normally.
                    synchronized (DB.muti_thread_lock) {
                        DB db = null;
                        try {
                            db = new DB("extenduserinfo", DB.WRITABLE);
                            db.beginTransaction();
                            db.update(row,where);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.endTransaction();
                                db.close();
                            }
                        }
                    }
                }catch (Exception e) {
                }
            }else{//若在此期间突然之前没有数据，则进行保存
                // No stored row for the pair, so the data is inserted through the JSON-based
                // saveUserInfo instead.
                saveUserInfo(item, babyJson, pregnantJson, childbirthJson);
            }
        }
    }
    
    /**
     * 更新用户数据
     * @param item
     * @param babyfiled
     * @param pregnantFiled
     * @param childBirthFiled
     */
    public static void saveUserInfo2(UserItem item,UserItem.BabyFiled babyfiled,UserItem.PregnantFiled pregnantFiled,UserItem.ChildBirthFiled childBirthFiled){
        // A null item writes nothing.
        if(item == null){
            return;
        }
        
        // Both dates are needed; with either one empty nothing is written and no insert is
        // attempted.
        if (!TextUtils.isEmpty(item.activeDate) && !TextUtils.isEmpty(item.inactiveDate)) {
            clearCache();
            queryUserInfo(item.activeDate,item.inactiveDate);//查询
            // After the clear and query, a non-empty cache holds just this pair's newest row.
            if(cacheData!=null&&cacheData.size()>0){
                try{
                    HashMap<String, String> insertData = new HashMap<String, String>();
                    UserItem olditem = cacheData.get(item.activeDate+"@"+item.inactiveDate);
                    
                    //合并宝宝数据
                    if(babyfiled!=null){
                        insertData.put("babydata", mergeBabyData(babyfiled,olditem));
                    }else if(olditem!=null){
                        insertData.put("babydata", getBabyFiledValue(olditem.babyFiled));
                    }else{
                        insertData.put("babydata", "");
                    }
                    
                    //合并怀孕数据
                    if(pregnantFiled!=null){
                        insertData.put("pregnantinfo", mergePregnantData(pregnantFiled,olditem));
                    }else if(olditem!=null){
                        insertData.put("pregnantinfo", getPregnantFiledValue(olditem.pregnantFiled));
                    }else{
                        insertData.put("pregnantinfo", "");
                    }
                    
                    //合并分娩数据
                    if(childBirthFiled!=null){
                        insertData.put("childbirth", mergeChildBirthData(childBirthFiled,olditem));
                    }else if(olditem!=null){
                        insertData.put("childbirth", getChildBirthFiledValue(olditem.childBirthFiled));
                    }else{
                        insertData.put("childbirth", "");
                    }
                    

                    // Empty birthday and model fall back to "0" and "2", not to olditem's values.
                    if(!TextUtils.isEmpty(item.birthday)){
                        insertData.put("birthday", item.birthday);
                    }else{
                        insertData.put("birthday", "0");
                    }
                    
                    if(!TextUtils.isEmpty(item.model)){
                        insertData.put("model", item.model);
                    }else{
                        insertData.put("model", "2");
                    }
                    
                    insertData.put("activedate", item.activeDate);
                    insertData.put("inactivedate", item.inactiveDate);
                    insertData.put("dateline", "" + System.currentTimeMillis());
                    // A non-empty updateTime is kept; uploadAnsy relies on this to store the
                    // upload time and take the row out of the pending set.
                    if(!TextUtils.isEmpty(item.updateTime)){
                        insertData.put("updatetime", item.updateTime);
                    }else{
                        insertData.put("updatetime", "0");//0 默认不更新
                    }

                    // Targets only the newest row for the pair by its id, unlike the JSON form,
                    // which matches every row with the pair.
                    Where where = new Where("id = "+olditem.id, null);
                    Row row = new Row(insertData);
                    // This update runs under the shared lock but without a transaction.
                    synchronized (DB.muti_thread_lock) {
                        DB db = null;
                        try {
                            db = new DB("extenduserinfo", DB.WRITABLE);
                            db.update(row,where);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                    }
                }catch (Exception e) {
                }
            }else{//若在此期间突然之前没有缓存，则进行保存
                // No stored row for the pair, so the data is inserted through the Filed-based
                // saveUserInfo, with its defaults for empty fields.
                saveUserInfo(item, babyfiled, pregnantFiled, childBirthFiled);
            }
        }
    }
    
    /**宝宝信息
     * @param babyfiled
     * @param startTime
     * @param endTime
     */
    public static void insertBabyData(UserItem.BabyFiled babyfiled,String startTime,String endTime){
        // Builds a whole new row carrying only the baby section; the pregnancy and childbirth
        // sections are written with their keys set to empty text. babyfiled must be non-null:
        // otherwise the first put throws, the empty catch swallows it, and an empty map is
        // inserted.
        HashMap<String, String> insertData = new HashMap<String, String>();
        try {
            //合并宝宝数据
            JSONObject babyJson = new JSONObject();
            babyJson.put("babyName", babyfiled.babyName);
            babyJson.put("babySex", babyfiled.babySex);
            babyJson.put("babyTerm", babyfiled.babyTerm);
            babyJson.put("babyBirthday", babyfiled.babyBirthday);
            babyJson.put("babyWeight", babyfiled.babyWeight);
            babyJson.put("babyHeight", babyfiled.babyHeight);
            
            //合并怀孕数据
            JSONObject pregnantJson = new JSONObject();
            pregnantJson.put("fertilizationMode", "");
            pregnantJson.put("abortion", "");
            
            JSONObject childbirthJson = new JSONObject();
            childbirthJson.put("cesarean", "");
            childbirthJson.put("breastMilk", "");
            childbirthJson.put("comp", "");
            childbirthJson.put("deliverBeginDate", "");
            insertData.put("babydata", babyJson.toString());
            insertData.put("pregnantinfo", pregnantJson.toString());
            insertData.put("childbirth", childbirthJson.toString());
            insertData.put("birthday", "0");//没有生日
            // Also sets "weight" and "height" columns to empty text, which the other writers in
            // this class do not set.
            insertData.put("weight", "");
            insertData.put("height", "");
            // Stores model "2" and birthday "0", whereas insertChildBirthData and
            // insertPregnantData store empty text for both.
            insertData.put("model", "2");
            // startTime and endTime become the row's date pair and are also used to reload the
            // cache below.
            insertData.put("activedate", startTime);
            insertData.put("inactivedate", endTime);
            insertData.put("dateline", "" + System.currentTimeMillis());
            insertData.put("updatetime", "0");//0 默认不更新
        }catch (Exception e) {
        }
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                db.insert(insertData,true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            // Still inside the lock; queryUserInfo takes the same monitor again, which Java allows
            // for the thread that already holds it. After the clear, the query loads the newest
            // row for the pair, normally the one just inserted since its dateline is the latest.
            cacheData.clear();//清空缓存
            queryUserInfo(startTime,endTime);
        }
    }
    
    /**插入分娩数据
     * @param childBirthFiled
     * @param startTime
     * @param endTime
     */
    public static void insertChildBirthData(UserItem.ChildBirthFiled childBirthFiled,String startTime,String endTime){
        // Builds a new row carrying only the childbirth section, with empty baby and pregnancy
        // values; childBirthFiled must be non-null or an empty map is inserted after the swallowed
        // exception.
        HashMap<String, String> insertData = new HashMap<String, String>();
        try {
            //合并宝宝数据
            JSONObject babyJson = new JSONObject();
            babyJson.put("babyName", "");
            babyJson.put("babySex", "");
            babyJson.put("babyTerm", "");
            babyJson.put("babyBirthday", "");
            babyJson.put("babyWeight", "");
            babyJson.put("babyHeight", "");
            
            //合并怀孕数据
            JSONObject pregnantJson = new JSONObject();
            pregnantJson.put("fertilizationMode", "");
            pregnantJson.put("abortion", "");
            
            JSONObject childbirthJson = new JSONObject();
            childbirthJson.put("cesarean", childBirthFiled.cesarean);
            childbirthJson.put("breastMilk", childBirthFiled.breastMilk);
            childbirthJson.put("comp", childBirthFiled.comp);
            childbirthJson.put("deliverBeginDate", childBirthFiled.deliverBeginDate);
            insertData.put("babydata", babyJson.toString());
            insertData.put("pregnantinfo", pregnantJson.toString());
            insertData.put("childbirth", childbirthJson.toString());
            // birthday and model are stored as empty text here rather than the "0" and "2"
            // defaults.
            insertData.put("birthday", "");
            insertData.put("weight", "");
            insertData.put("height", "");
            insertData.put("model", "");
            insertData.put("activedate", startTime);
            insertData.put("inactivedate", endTime);
            insertData.put("dateline", "" + System.currentTimeMillis());
            insertData.put("updatetime", "0");//0 默认不更新
        }catch (Exception e) {
        }
        // Insert, then clear and reload the cache for the pair, all under the shared lock.
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                db.insert(insertData,true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            cacheData.clear();//清空缓存
            queryUserInfo(startTime,endTime);
        }
    }
    
    /**怀孕信息
     * @param pregnantFiled
     * @param startTime
     * @param endTime
     */
    public static void insertPregnantData(UserItem.PregnantFiled pregnantFiled,String startTime,String endTime){
        // Builds a new row carrying only the pregnancy section, with empty baby and childbirth
        // values; pregnantFiled must be non-null or an empty map is inserted after the swallowed
        // exception.
        HashMap<String, String> insertData = new HashMap<String, String>();
        try {
            //合并宝宝数据
            JSONObject babyJson = new JSONObject();
            babyJson.put("babyName", "");
            babyJson.put("babySex", "");
            babyJson.put("babyTerm", "");
            babyJson.put("babyBirthday", "");
            babyJson.put("babyWeight", "");
            babyJson.put("babyHeight", "");
            
            //合并怀孕数据
            JSONObject pregnantJson = new JSONObject();
            pregnantJson.put("fertilizationMode", pregnantFiled.fertilizationMode);
            pregnantJson.put("abortion", pregnantFiled.abortion);
            pregnantJson.put("weight", pregnantFiled.weight);
            // Put as an int, so the stored JSON holds a number.
            pregnantJson.put("height", pregnantFiled.height);
            
            JSONObject childbirthJson = new JSONObject();
            childbirthJson.put("cesarean", "");
            childbirthJson.put("breastMilk", "");
            childbirthJson.put("comp", "");
            childbirthJson.put("deliverBeginDate", "");
            insertData.put("babydata", babyJson.toString());
            insertData.put("pregnantinfo", pregnantJson.toString());
            insertData.put("childbirth", childbirthJson.toString());
            insertData.put("birthday", "");
            insertData.put("weight", "");
            insertData.put("height", "");
            insertData.put("model", "");
            insertData.put("activedate", startTime);
            insertData.put("inactivedate", endTime);
            insertData.put("dateline", "" + System.currentTimeMillis());
            insertData.put("updatetime", "0");//0 默认不更新
        }catch (Exception e) {
        }
        // Insert, then clear and reload the cache for the pair, all under the shared lock.
        synchronized (DB.muti_thread_lock) {
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                db.insert(insertData,true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
            cacheData.clear();//清空缓存
            queryUserInfo(startTime,endTime);
        }
    }
    
    /**
     * 插入数据
     * @param item
     * @param startTime
     * @param endTime
     */
    public static void insertUserInfoData(UserItem item,String startTime,String endTime){
        // A null item writes nothing and leaves the cache alone.
        if(item != null){
            HashMap<String, String> insertData = new HashMap<String, String>();
            try {
                //合并宝宝数据
                insertData.put("babydata", getBabyFiledValue(item.babyFiled));
                
                //合并怀孕数据
                insertData.put("pregnantinfo", getPregnantFiledValue(item.pregnantFiled));
                
                //合并分娩数据
                insertData.put("childbirth", getChildBirthFiledValue(item.childBirthFiled));

                insertData.put("birthday", item.birthday);
                insertData.put("model", item.model);
                // The row takes the item's own dates, while startTime and endTime are used only
                // for the reload below.
                insertData.put("activedate", item.activeDate);
                insertData.put("inactivedate", item.inactiveDate);
                insertData.put("dateline", "" + System.currentTimeMillis());
                insertData.put("updatetime", "0");//0 默认不更新
            }catch (Exception e) {
            }
            // Insert, then clear and reload the cache for startTime/endTime, under the shared
            // lock.
            synchronized (DB.muti_thread_lock) {
                DB db = null;
                try {
                    db = new DB("extenduserinfo", DB.WRITABLE);
                    db.beginTransaction();
                    db.insert(insertData,true);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                }
                cacheData.clear();//清空缓存
                queryUserInfo(startTime,endTime);
            }
        }
    }
    
    /**
     * Returns JSON text for the baby section; for each of six fields a non-empty new value wins,
     * otherwise the old item's value is used when an old item is given, otherwise the key is left
     * out. For example, new name "A" with empty sex over an old sex "1" yields babyName "A" and
     * babySex "1". Returns null when babyfiled is null or when building throws, such as for an old
     * item whose babyFiled is null.
     */
    private static String mergeBabyData(UserItem.BabyFiled babyfiled,UserItem oldUserItem){
        String babyValue = null;
        if(babyfiled!=null){
            UserItem item = oldUserItem;

            try {
                //合并宝宝数据
                JSONObject babyJson = new JSONObject();
                if(!TextUtils.isEmpty(babyfiled.babyName)){
                    babyJson.put("babyName", babyfiled.babyName);
                }else if(item!=null){
                    babyJson.put("babyName", item.babyFiled.babyName);
                }
                
                if(!TextUtils.isEmpty(babyfiled.babySex)){
                    babyJson.put("babySex", babyfiled.babySex);
                }else if(item!=null){
                    babyJson.put("babySex", item.babyFiled.babySex);
                }
                
                if(!TextUtils.isEmpty(babyfiled.babyTerm)){
                    babyJson.put("babyTerm", babyfiled.babyTerm);
                }else if(item!=null){
                    babyJson.put("babyTerm", item.babyFiled.babyTerm);
                }
                
                if(!TextUtils.isEmpty(babyfiled.babyBirthday)){
                    babyJson.put("babyBirthday", babyfiled.babyBirthday);
                }else if(item!=null){
                    babyJson.put("babyBirthday", item.babyFiled.babyBirthday);
                }
                
                if(!TextUtils.isEmpty(babyfiled.babyWeight)){
                    babyJson.put("babyWeight", babyfiled.babyWeight);
                }else if(item!=null){
                    babyJson.put("babyWeight", item.babyFiled.babyWeight);
                }
                
                if(!TextUtils.isEmpty(babyfiled.babyHeight)){
                    babyJson.put("babyHeight", babyfiled.babyHeight);
                }else if(item!=null){
                    babyJson.put("babyHeight", item.babyFiled.babyHeight);
                }
                
                babyValue = babyJson.toString();
            }catch(Exception ex){
            }
        }
        return babyValue;
    }
    
    /**宝宝信息
     * @param babyfiled
     * @param startTime
     * @param endTime
     */
    public static boolean updateBabyData(UserItem.BabyFiled babyfiled,String startTime,String endTime){
        // result is never changed, so this method always returns true.
        boolean result = true;
        boolean isCanUpdate = true;
        //获取联合主键，更新
        if(cacheData.size()<1||cacheData.get(startTime+"@"+endTime)==null){
            cacheData.clear();
            HashMap<String,UserItem> result1 = queryUserInfo(startTime,endTime);
            if(result1==null){
                isCanUpdate = false;
            }
        }
        if(isCanUpdate){//可更新
            UserItem item = cacheData.get(startTime+"@"+endTime);
            // saveUserInfo2 reloads the cache itself, using the cached item's dates, and merges
            // only the baby section while keeping the stored pregnancy and childbirth sections.
            saveUserInfo2(item, babyfiled,null,null);
        }else{//插入
            // Parsing the stored row failed, so a fresh row holding only the baby section is
            // inserted.
            insertBabyData(babyfiled, startTime, endTime);
        }
        return result;
    }
    
    /**
     * Returns JSON text for the childbirth section, field by field: a non-empty new value wins,
     * otherwise the old item's value when one is given, otherwise the key is left out. Returns
     * null for a null section or when building throws.
     */
    private static String mergeChildBirthData(UserItem.ChildBirthFiled childbirthfiled,UserItem oldUserItem){
        String childBirthValue = null;
        if(childbirthfiled!=null){
            UserItem item = oldUserItem;
            try{
                JSONObject childbirthJson = new JSONObject();
                if(!TextUtils.isEmpty(childbirthfiled.cesarean)){
                    childbirthJson.put("cesarean", childbirthfiled.cesarean);
                }else if(item!=null){
                    childbirthJson.put("cesarean", item.childBirthFiled.cesarean);
                }
                
                if(!TextUtils.isEmpty(childbirthfiled.breastMilk)){
                    childbirthJson.put("breastMilk", childbirthfiled.breastMilk);
                }else if(item!=null){
                    childbirthJson.put("breastMilk", item.childBirthFiled.breastMilk);
                }
                
                if(!TextUtils.isEmpty(childbirthfiled.comp)){
                    childbirthJson.put("comp", childbirthfiled.comp);
                }else if(item!=null){
                    childbirthJson.put("comp", item.childBirthFiled.comp);
                }
                
                if(!TextUtils.isEmpty(childbirthfiled.deliverBeginDate)){
                    childbirthJson.put("deliverBeginDate", childbirthfiled.deliverBeginDate);
                }else if(item!=null){
                    childbirthJson.put("deliverBeginDate", item.childBirthFiled.deliverBeginDate);
                }
                childBirthValue = childbirthJson.toString();
            }catch(Exception ex){}
        }
        return childBirthValue;
    }
    
    /**分娩信息
     * @param childbirthfiled
     * @param startTime
     * @param endTime
     */
    public static boolean updateChildBirthData(UserItem.ChildBirthFiled childbirthfiled,String startTime,String endTime){
        // result is never changed, so this method always returns true.
        boolean result = true;
        boolean isCanUpdate = true;
        //获取联合主键，更新
        if(cacheData.size()<1||cacheData.get(startTime+"@"+endTime)==null){
            cacheData.clear();
            HashMap<String,UserItem> result1 = queryUserInfo(startTime,endTime);
            if(result1==null){
                isCanUpdate = false;
            }
        }
        if(isCanUpdate){//可更新
            UserItem item = cacheData.get(startTime+"@"+endTime);
            // Only the childbirth section is merged; the other two sections are kept from the
            // stored row.
            saveUserInfo2(item,null,null,childbirthfiled);
        }else{//插入
            insertChildBirthData(childbirthfiled, startTime, endTime);
        }
        return result;
    }
    
    /**
     * Returns JSON text for the pregnancy section using the same merge rule as the baby section,
     * or null for a null section or when building throws.
     */
    private static String mergePregnantData(UserItem.PregnantFiled pregnantfiled,UserItem oldUserItem){
        String pregnantValue = null;
        if(pregnantfiled!=null){
            try {
                UserItem item = oldUserItem;
                //合并怀孕数据
                JSONObject pregnantJson = new JSONObject();
                if(!TextUtils.isEmpty(pregnantfiled.fertilizationMode)){
                    pregnantJson.put("fertilizationMode", pregnantfiled.fertilizationMode);
                }else if(item!=null){
                    pregnantJson.put("fertilizationMode", item.pregnantFiled.fertilizationMode);
                }
                
                if(!TextUtils.isEmpty(pregnantfiled.abortion)){
                    pregnantJson.put("abortion", pregnantfiled.abortion);
                }else if(item!=null){
                    pregnantJson.put("abortion", item.pregnantFiled.abortion);
                }
                
                if(!TextUtils.isEmpty(pregnantfiled.weight)){
                    pregnantJson.put("weight", pregnantfiled.weight);
                }else if(item!=null){
                    pregnantJson.put("weight", item.pregnantFiled.weight);
                }
                
                // height is an int, so height+"" is never empty and the new value always wins; an
                // unset height of 0 is written as "0" over any stored height.
                if(!TextUtils.isEmpty(pregnantfiled.height+"")){
                    pregnantJson.put("height", pregnantfiled.height+"");
                }else if(item!=null){
                    pregnantJson.put("height", item.pregnantFiled.height+"");
                }
                pregnantValue =  pregnantJson.toString();
            }catch(Exception ex){}
        }
        return pregnantValue;
    }
    
    /**
     * 更新怀孕信息
     * @param pregnantfiled
     * @param startTime
     * @param endTime
     */
    public static boolean updatePregnantData(UserItem.PregnantFiled pregnantfiled,String startTime,String endTime){
        // result is never changed, so this method always returns true.
        boolean result = true;
        boolean isCanUpdate = true;
        //获取联合主键，更新
        if(cacheData.size()<1||cacheData.get(startTime+"@"+endTime)==null){
            cacheData.clear();
            HashMap<String,UserItem> result1 = queryUserInfo(startTime,endTime);
            if(result1==null){
                isCanUpdate = false;
            }
        }
        
        if(isCanUpdate){//可更新
            UserItem item = cacheData.get(startTime+"@"+endTime);
            // Only the pregnancy section is merged; the other two sections are kept from the
            // stored row.
            saveUserInfo2(item,null,pregnantfiled,null);
        }else{//插入
            insertPregnantData(pregnantfiled, startTime, endTime);
        }
        return result;
    }
    /**
     * 更新数据
     * @param item
     * @param startTime
     * @param endTime
     */
    public static boolean updateUserInfoData(UserItem item,String startTime,String endTime){
        // Returns false only when building the row throws; database errors inside the inner try
        // are printed and the method still returns true.
        boolean result = true;
        boolean isCanUpdate = true;
        //获取联合主键，更新
        if(cacheData.size()<1||cacheData.get(startTime+"@"+endTime)==null){
            cacheData.clear();
            HashMap<String,UserItem> result1 = queryUserInfo(startTime,endTime);
            if(result1==null){
                isCanUpdate = false;
            }
        }
        
        if(isCanUpdate){//可更新
            UserItem olditem = cacheData.get(startTime+"@"+endTime);
            HashMap<String, String> insertData = new HashMap<String, String>();
            try{
                //合并宝宝数据
                if(item.babyFiled!=null){
                    insertData.put("babydata", mergeBabyData(item.babyFiled,olditem));
                }else if(olditem!=null){
                    insertData.put("babydata", getBabyFiledValue(olditem.babyFiled));
                }else{
                    insertData.put("babydata", "");
                }
                
                //合并怀孕数据
                if(item.pregnantFiled!=null){
                    insertData.put("pregnantinfo", mergePregnantData(item.pregnantFiled,olditem));
                }else if(olditem!=null){
                    insertData.put("pregnantinfo", getPregnantFiledValue(olditem.pregnantFiled));
                }else{
                    insertData.put("pregnantinfo", "");
                }
                
                //合并分娩数据
                if(item.childBirthFiled!=null){
                    insertData.put("childbirth", mergeChildBirthData(item.childBirthFiled,olditem));
                }else if(olditem!=null){
                    insertData.put("childbirth", getChildBirthFiledValue(olditem.childBirthFiled));
                }else{
                    insertData.put("childbirth", "");
                }
                
                // Scalar fields fall back to olditem's values; with no stored row olditem is null,
                // the fallback throws, and the catch returns false.
                if(!TextUtils.isEmpty(item.birthday)){
                    insertData.put("birthday", item.birthday);
                }else{
                    insertData.put("birthday", olditem.birthday);
                }
                
                if(!TextUtils.isEmpty(item.model)){
                    insertData.put("model", item.model);
                }else{
                    insertData.put("model", olditem.model);
                }
                
                // Non-empty dates on the item replace the stored ones, so an item with different
                // dates moves the matched row to a new pair, because the condition below still
                // uses startTime and endTime.
                if(!TextUtils.isEmpty(item.activeDate)){
                    insertData.put("activedate", item.activeDate);
                }else{
                    insertData.put("activedate", olditem.activeDate);
                }
                
                if(!TextUtils.isEmpty(item.inactiveDate)){
                    insertData.put("inactivedate", item.inactiveDate);
                }else{
                    insertData.put("inactivedate", olditem.inactiveDate);
                }
                
                insertData.put("dateline", "" + System.currentTimeMillis());
                // Always "0", so any rewrite here queues the row for upload again, even one marked
                // as uploaded earlier.
                insertData.put("updatetime", "0");//0 默认不更新

                // Matches every row with the startTime/endTime pair, not only the newest.
                Where where = new Where(" activedate  ='"+startTime+"' and inactivedate = '"+endTime+"'",null);
                Row row = new Row(insertData);
                synchronized(DB.muti_thread_lock){
                    DB db = null;
                    try {
                        db = new DB("extenduserinfo",DB.WRITABLE);
                        db.beginTransaction();
                        db.update(row, where);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null) {
                            db.endTransaction();
                            db.close();
                        }
                    }
                }
            }catch(Exception e){
                result = false;
            }
        }else{//插入
            // The insert uses the item's own dates both for the row and for the cache reload.
            insertUserInfoData(item, item.activeDate, item.inactiveDate);
        }
        return result;
    }
    
    /**
     * 根据时间查询用户信息
     * @param startTime
     * @param endTime
     */
    public static HashMap<String,UserItem> queryUserInfo(String startTime,String endTime){
        //添加缓存支持，如果已经有几个缓存就会直接从缓存里面读取
        if(cacheData==null||cacheData.size()<1){
            // Reached only when the cache is empty; otherwise the existing map is returned
            // unchanged, whichever pair it holds.
            Where where = new Where(" activedate  ='"+startTime+"' and inactivedate = '"+endTime+"'",null);
            HashMap<String, String> row = null;
            synchronized(DB.muti_thread_lock){
                DB db = null;
                try {
                    // Opened without the WRITABLE flag, since this path only reads.
                    db = new DB("extenduserinfo");
                    // Newest row for the pair by dateline, so older rows with the same dates are
                    // ignored.
                    row = db.findOne(where, " dateline desc ");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }  
            }
            // With no row found, the empty map is returned rather than null.
            if(row!=null){
                try {
                    UserItem item = new UserItem();
                    item.id = row.get("id");
                    item.activeDate = row.get("activedate");
                    item.inactiveDate = row.get("inactivedate");
                    item.dateline = row.get("dateline");
                    item.updateTime = row.get("updatetime");

                    item.model = row.get("model");
                    item.birthday = row.get("birthday");
                    //宝宝数据 
                    UserItem.BabyFiled babyfiled = new UserItem.BabyFiled();
                    item.babyFiled = babyfiled;
                    // An empty column leaves the section with all fields null, and the has()
                    // checks let missing keys stay null instead of throwing.
                    if(!TextUtils.isEmpty(row.get("babydata"))){
                        JSONObject babyJson = new JSONObject(row.get("babydata"));
                        if(babyJson.has("babyName")){
                            babyfiled.babyName = babyJson.getString("babyName");
                        }
                        if(babyJson.has("babyBirthday")){
                            babyfiled.babyBirthday = babyJson.getString("babyBirthday");
                        }
                        if(babyJson.has("babyHeight")){
                            babyfiled.babyHeight = babyJson.getString("babyHeight");
                        }
                        if(babyJson.has("babySex")){
                            babyfiled.babySex = babyJson.getString("babySex");
                        }
                        if(babyJson.has("babyTerm")){
                            babyfiled.babyTerm = babyJson.getString("babyTerm");
                        }
                        if(babyJson.has("babyWeight")){
                            babyfiled.babyWeight = babyJson.getString("babyWeight");
                        }
                    }
                    
                    //分娩数据 
                    UserItem.ChildBirthFiled childbirthfiled = new UserItem.ChildBirthFiled();
                    item.childBirthFiled = childbirthfiled;
                    // Same rule for the childbirth section: empty column or missing keys leave
                    // fields null.
                    if(!TextUtils.isEmpty(row.get("childbirth"))){
                        JSONObject childbirthJson = new JSONObject(row.get("childbirth"));
                        if(childbirthJson.has("cesarean")){
                            childbirthfiled.cesarean = childbirthJson.getString("cesarean");
                        }
                        if(childbirthJson.has("breastMilk")){
                            childbirthfiled.breastMilk = childbirthJson.getString("breastMilk");
                        }
                        if(childbirthJson.has("comp")){
                            childbirthfiled.comp = childbirthJson.getString("comp");
                        }
                        if(childbirthJson.has("deliverBeginDate")){
                            childbirthfiled.deliverBeginDate = childbirthJson.getString("deliverBeginDate");
                        }
                    }
                    
                    //怀孕数据 
                    UserItem.PregnantFiled pregnantfiled = new UserItem.PregnantFiled();
                    item.pregnantFiled = pregnantfiled;
                    // Same rule for the pregnancy section; height stays 0 when absent.
                    if(!TextUtils.isEmpty(row.get("pregnantinfo"))){
                        JSONObject pregnantJson = new JSONObject(row.get("pregnantinfo"));
                        if(pregnantJson.has("fertilizationMode")){
                            pregnantfiled.fertilizationMode = pregnantJson.getString("fertilizationMode");
                        }
                        if(pregnantJson.has("abortion")){
                            pregnantfiled.abortion = pregnantJson.getString("abortion");
                        }
                        if(pregnantJson.has("weight")){
                            pregnantfiled.weight = pregnantJson.getString("weight");
                        }
                        if(pregnantJson.has("height")){
                            // getInt accepts both the number written by getPregnantFiledValue and
                            // numeric text such as "160" written by mergePregnantData; non-numeric
                            // text throws and ends the parse.
                            pregnantfiled.height = pregnantJson.getInt("height");
                        }
                    }
                    
                    // The cache was empty on entry, so after this put it holds exactly this one
                    // entry.
                    cacheData.put(item.activeDate+"@"+item.inactiveDate, item);//保存到缓存数据中
                }catch(Exception e){
                    // Any parse failure returns null and leaves the cache empty; the update
                    // methods read null as the signal to insert instead.
                    return null;
                }
            }
        }
        return cacheData;
    }
    
    /**获取宝宝数据信息
     * @param startTime
     * @param endTime
     * @return
     */
    public static UserItem.BabyFiled getBabyInfo(String startTime,String endTime){
        // Loads only when the cache is empty; if it already holds a different pair, no reload
        // happens and null is returned.
        if(cacheData==null||cacheData.size()<1){
            queryUserInfo(startTime,endTime);
        }
        UserItem tmp;
        // Returns the cached instance itself, so changes made to it by the caller also change the
        // cached item.
        if(cacheData!=null&&cacheData.size()>0&&(tmp=cacheData.get(startTime+"@"+endTime))!=null){
            return tmp.babyFiled;
        }
        return null;
    }
    
    /**
     * 获取分娩数据
     * @param startTime
     * @param endTime
     * @return
     */
    public static UserItem.ChildBirthFiled getChildBirthInfo(String startTime,String endTime){
        // Loads only when the cache is empty; a cache holding another pair yields null without a
        // reload.
        if(cacheData==null||cacheData.size()<1){
            queryUserInfo(startTime,endTime);
        }
        UserItem tmp;
        // Returns the cached instance, not a copy.
        if(cacheData!=null&&cacheData.size()>0&&(tmp=cacheData.get(startTime+"@"+endTime))!=null){
            return tmp.childBirthFiled;
        }
        return null;
    }
    
    /**获取怀孕数据
     * @param startTime
     * @param endTime
     * @return
     */
    public static UserItem.PregnantFiled getPregnantInfo(String startTime,String endTime){
        // Loads only when the cache is empty; a cache holding another pair yields null without a
        // reload.
        if(cacheData==null||cacheData.size()<1){
            queryUserInfo(startTime,endTime);
        }
        UserItem tmp;
        // Returns the cached instance, not a copy.
        if(cacheData!=null&&cacheData.size()>0&&(tmp=cacheData.get(startTime+"@"+endTime))!=null){
            return tmp.pregnantFiled;
        }
        return null;
    }
    
    /**
     * Serializes all six baby fields with no merging; null input gives "", null fields are dropped
     * by put, and a JSONException also gives "".
     */
    private static String getBabyFiledValue(UserItem.BabyFiled babyfiled){
        if(babyfiled==null)
            return "";
        String babyValue = "";
        JSONObject babyJson = new JSONObject();
        try {
            //合并宝宝数据
            babyJson.put("babyName", babyfiled.babyName);
            babyJson.put("babySex", babyfiled.babySex);
            babyJson.put("babyTerm", babyfiled.babyTerm);
            babyJson.put("babyBirthday", babyfiled.babyBirthday);
            babyJson.put("babyWeight", babyfiled.babyWeight);
            babyJson.put("babyHeight", babyfiled.babyHeight);
            babyValue = babyJson.toString();
        }catch(JSONException ex){}
        return babyValue;
    }
    
    /**
     * Serializes all four pregnancy fields, height as a number; null input or a JSONException
     * gives "".
     */
    private static String getPregnantFiledValue(UserItem.PregnantFiled pregnantFiled){
        if(pregnantFiled==null){
            return "";
        }
        String pregnantValue = "";
        try {
            //合并怀孕数据
            JSONObject pregnantJson = new JSONObject();
            pregnantJson.put("fertilizationMode", pregnantFiled.fertilizationMode);
            pregnantJson.put("abortion", pregnantFiled.abortion);
            pregnantJson.put("weight", pregnantFiled.weight);
            pregnantJson.put("height", pregnantFiled.height);
            pregnantValue = pregnantJson.toString();
        }catch(JSONException ex){}
        return pregnantValue;
    }
    
    /**
     * Serializes all four childbirth fields; null input or a JSONException gives "".
     */
    private static String getChildBirthFiledValue(UserItem.ChildBirthFiled childBirthFiled){
        if(childBirthFiled==null){
            return "";
        }
        String childBirthValue = "";
        try {
            //合并分娩数据
            JSONObject childbirthJson = new JSONObject();
            childbirthJson.put("cesarean", childBirthFiled.cesarean);
            childbirthJson.put("breastMilk", childBirthFiled.breastMilk);
            childbirthJson.put("comp", childBirthFiled.comp);
            childbirthJson.put("deliverBeginDate", childBirthFiled.deliverBeginDate);
            childBirthValue = childbirthJson.toString();
        }catch(JSONException ex){}
        return childBirthValue;
    }
    
    /**
     * 根据主键删除某些数据
     * @param id
     */
    private static void deleteOneById(String id){
        // Deletes a single row by id under the shared lock in a transaction; failures are printed
        // and not reported to the caller.
        synchronized(DB.muti_thread_lock){
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                ArrayList<String> second = new ArrayList<String>();
                second.add(id);
                // The id is bound through the "?" placeholder rather than joined into the
                // condition text.
                Where where = new Where("id = ? ", second);
                db.delete(where);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }     
    }
    
    /**
     * 删除负数据
     * @param startTime
     * @param endTime
     */
    public static void delNegativeData(long startTime,long endTime){
        // Deletes every row with the given date pair under the shared lock; failures are printed
        // only.
        synchronized(DB.muti_thread_lock){
            DB db = null;
            try {
                db = new DB("extenduserinfo", DB.WRITABLE);
                db.beginTransaction();
                // The longs are joined into quoted text, so delNegativeData(0L, 0L) matches rows
                // whose dates are stored as "0".
                Where where = new Where(" activedate  ='"+startTime+"' and inactivedate = '"+endTime+"'",null);
                db.delete(where);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }  
    }
    
    /**
     * 异步上传最新一条未更新的数据
     */
    public static void uploadInfo() {
        // 取最新的一条数据
        HashMap<String, String> row = null;
        // Rows with updatetime 0 are the ones not yet uploaded; the newest of them by dateline is
        // chosen, whatever its date pair.
        Where where = new Where(" updatetime  =  0 ",null);
        synchronized(DB.muti_thread_lock){
            DB db = null;
            try {
                db = new DB("extenduserinfo");
                row = db.findOne(where, " dateline desc ");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        if (row != null) {
            try {
                // Declared final so the anonymous Runnable below can capture it.
                final UserItem item = new UserItem();
                item.id = row.get("id");
                item.activeDate = row.get("activedate");
                item.inactiveDate = row.get("inactivedate");
                item.dateline = row.get("dateline");
                item.updateTime = row.get("updatetime");
                
                item.model = row.get("model");
                item.birthday = row.get("birthday");
                //宝宝数据 
                UserItem.BabyFiled babyfiled = new UserItem.BabyFiled();
                item.babyFiled = babyfiled;
                // getString throws when a key is absent, for instance in a baby section written by
                // mergeBabyData without an old row, which leaves blank fields out; the outer catch
                // then drops the upload without notice.
                if(!TextUtils.isEmpty(row.get("babydata"))){
                    JSONObject babyJson = new JSONObject(row.get("babydata"));
                    babyfiled.babyName = babyJson.getString("babyName");
                    babyfiled.babyBirthday = babyJson.getString("babyBirthday");
                    babyfiled.babyHeight = babyJson.getString("babyHeight");
                    babyfiled.babySex = babyJson.getString("babySex");
                    babyfiled.babyTerm = babyJson.getString("babyTerm");
                    babyfiled.babyWeight = babyJson.getString("babyWeight");
                }
                
                //分娩数据 
                UserItem.ChildBirthFiled childbirthfiled = new UserItem.ChildBirthFiled();
                item.childBirthFiled = childbirthfiled;
                // Same strict reading for the childbirth section: every key must be present or the
                // upload is dropped.
                if(!TextUtils.isEmpty(row.get("childbirth"))){
                    JSONObject childbirthJson = new JSONObject(row.get("childbirth"));
                    childbirthfiled.cesarean = childbirthJson.getString("cesarean");
                    childbirthfiled.breastMilk = childbirthJson.getString("breastMilk");
                    childbirthfiled.comp = childbirthJson.getString("comp");
                    childbirthfiled.deliverBeginDate = childbirthJson.getString("deliverBeginDate");
                }
                
                //怀孕数据 
                UserItem.PregnantFiled pregnantfiled = new UserItem.PregnantFiled();
                item.pregnantFiled = pregnantfiled;
                if(!TextUtils.isEmpty(row.get(""))){
                    JSONObject pregnantJson = new JSONObject(row.get("pregnantinfo"));
                    pregnantfiled.fertilizationMode = pregnantJson.getString("fertilizationMode");
                    pregnantfiled.abortion = pregnantJson.getString("abortion");
                    pregnantfiled.weight = pregnantJson.getString("weight");
                    pregnantfiled.height = pregnantJson.getInt("height");
                }
                
                //子线程中执行
                TaskExecutor.startAllowingLoss(new Runnable(){
                    @Override
                    public void run() {
                        ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
                        // Local section names are mapped back to the server's snake_case parameter
                        // names, the reverse of the JSON-based save methods.
                        post.add(new BasicNameValuePair("birthday", item.birthday));

                        // Concatenating with "" turns a null mode into the text "null"; the other
                        // values are passed as they are, nulls included.
                        post.add(new BasicNameValuePair("fertilization_mode", ""+item.pregnantFiled.fertilizationMode));
                        post.add(new BasicNameValuePair("weight", item.pregnantFiled.weight));
                        post.add(new BasicNameValuePair("height", ""+Misc.parseInt(""+item.pregnantFiled.height, 0)));
                        post.add(new BasicNameValuePair("is_abortion", item.pregnantFiled.abortion));
                        
                        post.add(new BasicNameValuePair("is_breast_milk", item.childBirthFiled.breastMilk));
                        post.add(new BasicNameValuePair("is_cesarean", item.childBirthFiled.cesarean));
                        post.add(new BasicNameValuePair("is_comp", item.childBirthFiled.comp));
                        post.add(new BasicNameValuePair("deliver_begin_date", item.childBirthFiled.deliverBeginDate));

                        post.add(new BasicNameValuePair("baby_term", item.babyFiled.babyTerm));
                        post.add(new BasicNameValuePair("baby_birthday", item.babyFiled.babyBirthday));
                        post.add(new BasicNameValuePair("baby_height", item.babyFiled.babyHeight));
                        post.add(new BasicNameValuePair("baby_name", item.babyFiled.babyName));
                        post.add(new BasicNameValuePair("baby_weight", item.babyFiled.babyWeight));
                        post.add(new BasicNameValuePair("baby_sex", item.babyFiled.babySex));
                        
                        post.add(new BasicNameValuePair("active_date", ""+item.activeDate));
                        post.add(new BasicNameValuePair(" inactive_date", ""+item.inactiveDate));
                        post.add(new BasicNameValuePair(" module", item.model));
                        // cur_client_date also carries activeDate.
                        post.add(new BasicNameValuePair("cur_client_date", item.activeDate));
                        // Both callbacks are empty, so the row's updatetime stays 0 and the same
                        // row is picked again on the next call.
                        PeriodAPI.getInstance().apiAsync("user@user", "modifyAll", post, new BasicNetWork.JsonCallBack() {
                            @Override
                            public void onSuccess(JSONObject pushJson) throws JSONException, SecurityException, IllegalArgumentException, 
                                NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                            }

                            @Override
                            public void onError(JSONObject json, ApiModel err) {
                            }
                        });
                    }
                });
            }catch(Exception e){}
        }
    }
    
    /**
     * Synchronous form of the upload: returns true when no pending row exists or the server
     * answers errno 0, and false when there is no response, the errno is non-zero, or any step
     * throws.
     */
    public static boolean uploadAnsy(){
        boolean result = false;
        // 取最新的一条数据
        HashMap<String, String> row = null;
        // Same choice as uploadInfo: the newest row with updatetime 0 by dateline.
        Where where = new Where(" updatetime  =  0 ",null);
        synchronized(DB.muti_thread_lock){
            DB db = null;
            try {
                db = new DB("extenduserinfo");
                row = db.findOne(where, " dateline desc ");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        if (row != null) {
            try {
                UserItem item = new UserItem();
                item.id = row.get("id");
                item.activeDate = row.get("activedate");
                item.inactiveDate = row.get("inactivedate");
                item.dateline = row.get("dateline");
                item.updateTime = row.get("updatetime");
                item.model = row.get("model");
                item.birthday = row.get("birthday");
                //宝宝数据 
                UserItem.BabyFiled babyfiled = new UserItem.BabyFiled();
                item.babyFiled = babyfiled;
                // getString throws on any missing key, and the catch then returns false without
                // uploading.
                if(!TextUtils.isEmpty(row.get("babydata"))){
                    JSONObject babyJson = new JSONObject(row.get("babydata"));
                    babyfiled.babyName = babyJson.getString("babyName");
                    babyfiled.babyBirthday = babyJson.getString("babyBirthday");
                    babyfiled.babyHeight = babyJson.getString("babyHeight");
                    babyfiled.babySex = babyJson.getString("babySex");
                    babyfiled.babyTerm = babyJson.getString("babyTerm");
                    babyfiled.babyWeight = babyJson.getString("babyWeight");
                }
                
                //分娩数据 
                UserItem.ChildBirthFiled childbirthfiled = new UserItem.ChildBirthFiled();
                item.childBirthFiled = childbirthfiled;
                if(!TextUtils.isEmpty(row.get("childbirth"))){
                    JSONObject childbirthJson = new JSONObject(row.get("childbirth"));
                    childbirthfiled.cesarean = childbirthJson.getString("cesarean");
                    childbirthfiled.breastMilk = childbirthJson.getString("breastMilk");
                    childbirthfiled.comp = childbirthJson.getString("comp");
                    childbirthfiled.deliverBeginDate = childbirthJson.getString("deliverBeginDate");
                }
                
                //怀孕数据 
                UserItem.PregnantFiled pregnantfiled = new UserItem.PregnantFiled();
                item.pregnantFiled = pregnantfiled;
                if(!TextUtils.isEmpty(row.get(""))){
                    JSONObject pregnantJson = new JSONObject(row.get("pregnantinfo"));
                    pregnantfiled.fertilizationMode = pregnantJson.getString("fertilizationMode");
                    pregnantfiled.abortion = pregnantJson.getString("abortion");
                    pregnantfiled.weight = pregnantJson.getString("weight");
                    pregnantfiled.height = pregnantJson.getInt("height");
                }
                
                // Parameters match uploadInfo's, so both paths send the same request.
                ArrayList<BasicNameValuePair> post = new ArrayList<BasicNameValuePair>();
                post.add(new BasicNameValuePair("birthday", item.birthday));

                post.add(new BasicNameValuePair("fertilization_mode", ""+item.pregnantFiled.fertilizationMode));
                post.add(new BasicNameValuePair("weight", item.pregnantFiled.weight));
                post.add(new BasicNameValuePair("height", ""+Misc.parseInt(""+item.pregnantFiled.height, 0)));
                post.add(new BasicNameValuePair("is_abortion", item.pregnantFiled.abortion));
                
                post.add(new BasicNameValuePair("is_breast_milk", item.childBirthFiled.breastMilk));
                post.add(new BasicNameValuePair("is_cesarean", item.childBirthFiled.cesarean));
                post.add(new BasicNameValuePair("is_comp", item.childBirthFiled.comp));
                post.add(new BasicNameValuePair("deliver_begin_date", item.childBirthFiled.deliverBeginDate));

                post.add(new BasicNameValuePair("baby_term", item.babyFiled.babyTerm));
                post.add(new BasicNameValuePair("baby_birthday", item.babyFiled.babyBirthday));
                post.add(new BasicNameValuePair("baby_height", item.babyFiled.babyHeight));
                post.add(new BasicNameValuePair("baby_name", item.babyFiled.babyName));
                post.add(new BasicNameValuePair("baby_weight", item.babyFiled.babyWeight));
                post.add(new BasicNameValuePair("baby_sex", item.babyFiled.babySex));
                
                post.add(new BasicNameValuePair("active_date", ""+item.activeDate));
                post.add(new BasicNameValuePair(" inactive_date", ""+item.inactiveDate));
                post.add(new BasicNameValuePair(" module", item.model));
                post.add(new BasicNameValuePair("cur_client_date", item.activeDate));
                // api returns the response directly, so this method waits for it before deciding
                // the result.
                JSONObject pushJson = PeriodAPI.getInstance().api("user@user", "modifyAll", post);
                if(pushJson!=null){
                    // A response without "errno" throws and ends in the catch with false.
                    if (pushJson.getInt("errno") == 0) {
                        result = true;
                        // Storing the current millis as updateTime and writing it through
                        // saveUserInfo2 gives the row a non-zero updatetime, so it no longer
                        // matches the updatetime = 0 filter; saveUserInfo2 updates the newest row
                        // for the item's pair by id.
                        item.updateTime = ""+System.currentTimeMillis();
                        saveUserInfo2(item, item.babyFiled, item.pregnantFiled, item.childBirthFiled);
                    }
                }
            }catch(Exception e){
                result = false;
            }
        }else{
            // No pending row counts as success.
            result = true;
        }
        return result;
    }
}
