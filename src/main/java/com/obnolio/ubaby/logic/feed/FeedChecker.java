/*
 * Reports which feed entries are marked by rebuilding the set on every call from the
 * comma-separated feed_checked preference. The holder class creates the single instance the first
 * time getInstance is called.
 */
package com.obnolio.ubaby.logic.feed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;

/**
 * Feed校验器
 */
public class FeedChecker {
    /**
     * 私有构造
     */
    private FeedChecker() {
    }

    private static class InstanceHolder {
        private static final FeedChecker INSTANCE = new FeedChecker();
    }

    public static final FeedChecker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 被标记的Feed
     */
    public SparseArray<String> getCheckedFeeds(){
        // An empty or missing preference yields the default marks 1 through 7, each stored under
        // its own number.
        SparseArray<String> checkedFeeds = new SparseArray<>();
        String data = PrefsHelper.getString("feed_checked");

        if(TextUtils.isEmpty(data)){
            checkedFeeds.append(1,"1");
            checkedFeeds.append(2,"2");
            checkedFeeds.append(3,"3");
            checkedFeeds.append(4,"4");
            checkedFeeds.append(5,"5");
            checkedFeeds.append(6,"6");
            checkedFeeds.append(7,"7");
        }else{
            String[] keys = data.split(",");
            for (String key:keys){
                // Each key becomes an index that holds its own text, so '2,5' gives 2→'2' and
                // 5→'5'. A key that is not a number is stored under 0, so later such keys replace
                // earlier ones at that index.
                checkedFeeds.append(MiscUtils.parseIntOr(key,0),key);
            }
        }
        return checkedFeeds;
    }
}
