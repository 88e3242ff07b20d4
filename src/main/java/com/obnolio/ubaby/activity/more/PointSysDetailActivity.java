/*
 * Builds a table of levels and their score ranges: a header row, then one row per level 1 to
 * maxLevel with level maxLevel+i beside it, all shown through a RangeDetailAdapter on the list
 * view.
 */
package com.obnolio.ubaby.activity.more;

import android.os.Bundle;
import android.widget.ListView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.setting.RangeDetailAdapter;
import com.obnolio.ubaby.model.setting.RangeDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级详情 
 *
 */
public class PointSysDetailActivity extends Main {

    List<RangeDetailBean> rangeList = new ArrayList<RangeDetailBean>();
    ListView listView;
    /**等级*/
    static int maxLevel = 20;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_86));
        listView = (ListView) findViewById(R.id.listview);
        
        RangeDetailBean topic = new RangeDetailBean();
        topic.setTxt1("等级");
        topic.setTxt2("对应分数");
        topic.setTxt3("等级");
        topic.setTxt4("对应分数");
        topic.setType(RangeDetailBean.TOPIC);
        rangeList.add(topic);
        
        for(int i=1;i<=maxLevel;i++) {
            RangeDetailBean bean = new RangeDetailBean();
            bean.setTxt1(i+"级");
            // Level i covers scores from 50·(i−1)·i up to 50·i·(i+1)−1. For example, level 3 gives
            // 300~599, and level 4 starts at 600, so each range ends one below the next level's
            // start.
            bean.setTxt2((i-1)*i*50+"~"+((i+1)*i*50-1));
            bean.setTxt4(maxLevel+i+"级");
            // Right column, using the same formula for level maxLevel+i. With i=1 this is level
            // 21: 20·21·50=21000 up to 22·21·50−1=23099.
            bean.setTxt5((maxLevel-1+i)*(maxLevel+i)*50+"~"+((maxLevel+1+i)*(maxLevel+i)*50-1));
            bean.setType(RangeDetailBean.NORMAL);
            rangeList.add(bean);
        }
        listView.setAdapter(new RangeDetailAdapter(rangeList));
    }
}
