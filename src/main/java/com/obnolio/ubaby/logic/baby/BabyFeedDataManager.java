/*
 * Keeps one shared instance that reads the saved list of checked feeding items from Settings under
 * FEED_CHECKED_KEY and returns it as a SparseArray keyed by the item number.
 */
package com.obnolio.ubaby.logic.baby;

import android.text.TextUtils;
import android.util.SparseArray;

import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;

/**
 * 宝贝喂养数据manager
 */
public class BabyFeedDataManager {

    /**
     * Public code constant for a change in this manager's data; nothing shown here sends it.
     */
    public static final int BABY_FEED_MANAGER_CHANGED = 0x199;

    public static final String FEED_CHECKED_KEY = "feed_checked";
    /**
     * The holder class creates INSTANCE on the first getInstance call, and the class loader makes
     * that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final BabyFeedDataManager INSTANCE = new BabyFeedDataManager();
    }

    private BabyFeedDataManager() {
    }

    public final static BabyFeedDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public  SparseArray<String> getCheckedList(){
        SparseArray<String> checkedList = new SparseArray<String>();
        String result = Settings.get(FEED_CHECKED_KEY);
        // With no saved value, keys 1 to 7 all count as checked. Otherwise the comma list is
        // split, so "2,5" gives {2:"2", 5:"5"}, with 0 passed as the parse default.
        if(TextUtils.isEmpty(result)){
            checkedList.append(1,"1");
            checkedList.append(2,"2");
            checkedList.append(3,"3");
            checkedList.append(4,"4");
            checkedList.append(5,"5");
            checkedList.append(6,"6");
            checkedList.append(7,"7");
        }else{
            String[] list = result.split(",");
            for(String value : list){
                checkedList.append(Misc.parseInt(value,0),value);
            }
        }
        return checkedList;
    }

}
