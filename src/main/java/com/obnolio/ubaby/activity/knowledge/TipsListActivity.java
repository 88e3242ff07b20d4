/*
 * Lists knowledge tips for a category and an optional keyword, 30 per page, from TipRepository.
 * The first page loads in onCreate. Pulling up from the end appends the next page to the same list
 * the adapter holds, and page always names the next page to request. Tapping an item opens
 * TipActivity with the tip's id as a string.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.model.knowledge.TipsAdapter;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.ArrayList;

/** 
* @see 类描述: 知识列表
*
*/
public class TipsListActivity extends Main{
	Intent intent;
	String keyword;
	PullToRefreshListView listView;
	ArrayList<Tip> tips;
	TipsAdapter adapter;
	TipRepository tipLogic;
	/**
	 * Next page number to fetch; starts at 1 and goes up by one after each load.
	 */
	int page = 1;                 // 请求页码
	int type = 0;                 // 分类
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_tip_title));
		intent  = getIntent();
		keyword = intent.getStringExtra("knowledge_keyword");
		type    = intent.getIntExtra("knowledge_type", 0);
		listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		listView.setIsDark(false);
		tipLogic = new TipRepository();
		// Loaded synchronously before the adapter is built. The adapter keeps this same list, so
		// tips added later appear after notifyDataSetChanged.
		tips = tipLogic.getTipsByCategoryPage(type, keyword, page, 30, false);
		page++;
		adapter = new TipsAdapter(tips, TipsListActivity.this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions are one ahead of tips indices, so position 1 maps to tips.get(0).
				Tip tip = tips.get(position-1);
				Intent intent = new Intent(TipsListActivity.this, TipActivity.class);
				intent.putExtra("tip_title", tip.getTitle());
				intent.putExtra("tip_content", tip.getTextContent());
				intent.putExtra("tip_id", tip.getId() + "");
				// TipActivity parses "tip_id" as an int, so the id is sent as its decimal string.
				MiscUtils.startNewTask(intent);
			}
		});
		
		//加载数据
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A short earlier page means the end was reached. Example: the first page returned
				// 25 tips, so page is 2 and 25 < 30, and nothing is fetched. With 30 tips, page 2
				// is requested and page becomes 3; the next check compares against 60.
				if(tips.size() < (page - 1) * 30){
					MiscUtils.logObjectDetail("没有更多内容");
				}else{
					ArrayList<Tip> temp = new ArrayList<Tip>();
					temp = tipLogic.getTipsByCategoryPage(type, keyword, page, 30, false);
					// A null or empty result adds nothing, but page still advances.
					if(temp != null && temp.size() > 0){
						for (int i = 0, j = temp.size(); i < j; i++) {
							tips.add(temp.get(i));
						}
					}
					adapter.notifyDataSetChanged();
					page++;
				}
				// Called on both paths so the pull indicator always stops.
				listView.onRefreshComplete();
			}
		});
	}
}
