/*
 * Shows a numbered list of tips from the local "tipknowledge" database and marks the entry for the
 * current pregnancy week. refreshView binds the adapter to periodList first, then loadWeekData
 * computes the week from EventManager's pregnancy start and today. It loads tips whose keyword
 * contains "wOd", appends one bean per tip, and the adapter is notified and the list scrolled
 * toward the current week.
 */
package com.obnolio.ubaby.activity;

import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;

import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.PeriodDetailAdapter;
import com.obnolio.ubaby.database.TipKnowledgeDbHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.model.period.PeriodBean;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PregnantDetailActivity extends Main {
	private ListView listView;
	private List<PeriodBean> periodList = new ArrayList<PeriodBean>();
	private PeriodDetailAdapter adapter;
	private int currentWeek = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_pregnant_detail_title));
		refreshView();
	}
	
	private void refreshView() {
		initListView();
		loadWeekData();
		// The adapter was created over periodList before loadWeekData filled it, so it must be
		// told the data changed.
		adapter.notifyDataSetChanged();
		// Uses the week as a 0-based row index: week 12 puts row 9 at the top, leaving the rows
		// just before the current one visible.
		if(currentWeek>4){
			listView.setSelectionFromTop(currentWeek-3, 0);
		}
	}
	
	private void loadWeekData(){
		Pair angelPair = new EventManager().getPregnantPeriod();
		if(angelPair!=null){
			Set<String> keySet = new HashSet<String>();
			long today = CalendarLogic20.getTodayDateline();
			// Week is days since the pregnancy start divided by 7, plus one. For example 30 days
			// gives 30/7 = 4, so week 5, and day 0 gives week 1. A start date after today gives
			// week 0, which matches no keyword.
			int currentWeek = (int) CalendarLogic20.daysBetween(((Long) angelPair.first).longValue(), today);
			currentWeek = currentWeek < 0 ? 0 :(currentWeek/7)+1;
			this.currentWeek = currentWeek;
			// The single search term; queryTips matches it anywhere inside the keyword column.
			keySet.add("wOd");
			List<Tip> tipList = loadTips(keySet);
			if(tipList!=null && !tipList.isEmpty()){
				// Titles are the 1-based position. Only the tip whose keyword equals the week plus
				// "wOd" (e.g. "5wOd") gets the bookmark drawable; all others get 0 for both
				// resource ids.
				for (int i = 1; i < tipList.size()+1; i++) {//编号
					PeriodBean bean = new PeriodBean();
					bean.title = ""+i;
					bean.content = tipList.get(i-1).content;
					bean.keyWord = tipList.get(i-1).keyword;
					if((currentWeek+"wOd").equals(bean.keyWord)){
						bean.bgResId = R.drawable.home_icon_bookmark_current;
					} else {
						bean.bgResId = 0;
						bean.colorResId = 0;
					}
					periodList.add(bean);
				}
			}
		}
	}
	
	private List<Tip> loadTips(Set<String> categoryList) {  
        // A null result (query failure) becomes an empty list, so callers only need to check for
        // emptiness.
        ArrayList<HashMap<String, String>> result = queryTips("tipknowledge", categoryList);  
        ArrayList<Tip> tipList = new ArrayList<Tip>();   
        if(result!=null){
        	for(HashMap<String, String> map:result){
        		tipList.add(parseTip(map));
        	}
        }
        return tipList; 
    }
	
	private ArrayList<HashMap<String, String>> queryTips(String dbName, Set<String> categoryList) {  
        String tableName = null;
        ArrayList<HashMap<String, String>> result = null;
        TipKnowledgeDbHelper tipDb = null;
        ArrayList<String> tempList = new ArrayList<String>();//存放查询条件  
        
        ArrayList<String> params = new ArrayList<String>();
        for(String key: categoryList){ 
        	if(key!=null && key.length()>0){
        		// Each non-empty key adds one OR-ed LIKE clause with one bound parameter, the key
        		// wrapped in % on both sides.
        		tempList.add(" ','||keyword||',' like ? ");
        		params.add(MiscUtils.wrap(key, "%", "%"));
        	}
        }  
        String whereClause = MiscUtils.joinWith(tempList.toArray(), " or ");  
        if (MiscUtils.isEmpty(whereClause)) {  
            // A condition that is always false, so an empty key set yields zero rows instead of an
            // unfiltered query.
            whereClause = " 1 =2 "; //分类为空时，返回空结果集  
        }  
          
        Where requestParams = new Where(whereClause, params);  
          
        // The lock is held across open, query and close. Any exception is printed and result stays
        // null, and the finally block still closes the helper.
        synchronized (TipKnowledgeDbHelper.syncLock) {
            try {   
	            tipDb = new TipKnowledgeDbHelper(dbName,TipKnowledgeDbHelper.WRITABLE);
	            // The table name is "tipknowledge_" plus the helper's suffix.
	            tableName = "tipknowledge_" + tipDb.getTableSuffix();  
	            result =  tipDb.query(tableName, requestParams, null, 0, 1000); //限制1000，不分页  
            }catch(Exception e){ 
            	e.printStackTrace();
            } finally {   
            	if(tipDb!=null){
            		tipDb.closeDatabase();
            	}
            }  
        }
          
        return result;  
    }  
	
	/** 
     * 封装小技巧实例 
     *  
     * @param hashMap 
     * @return Tip 
     */  
    private Tip parseTip(HashMap<String, String> hashMap) {  
        Tip tip = new Tip();  
  
        // Integer.parseInt throws NumberFormatException if "id" or "category" is missing or not
        // numeric, and loadTips does not catch it.
        tip.id = Integer.parseInt(hashMap.get("id"));  
        tip.title = hashMap.get("title");  
        tip.content = hashMap.get("content");  
        tip.category = Integer.parseInt(hashMap.get("category"));  
        tip.keyword = hashMap.get("keyword");
  
        return tip;  
    }  
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.cycleListView);
		adapter = new PeriodDetailAdapter(getActivityContext(), periodList);
		listView.setAdapter(adapter);
	}
}
