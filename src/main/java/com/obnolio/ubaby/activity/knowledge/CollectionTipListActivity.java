/*
 * Lists the user's favourite tips from TipRepository in pages of 30, fetched synchronously on the
 * main thread. onCreate loads page 1 and advances page, so page always names the next page to
 * fetch. A pull-up appends the next page unless the rows so far fall short of full pages, and then
 * it only shows a "no more content" message. Tapping a row opens KnowledgeActivity with the tip's
 * title, text and id.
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
 * @brief 收藏的TIP列表
 */
public class CollectionTipListActivity extends Main {
	ArrayList<Tip> tips;
	PullToRefreshListView tipListView;
	TipsAdapter tipsAdapter;
	TipRepository tipProvider;
	/**
	 * Next page number to request; it starts at 1 and increases after each fetch.
	 */
	int page =1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true,MiscUtils.getStringResource(R.string.activity_collection_tip_list_title));
		tipListView = (PullToRefreshListView) findViewById(R.id.listView);
		tipListView.setIsDark(false);
		tipProvider = new TipRepository();
		tips = tipProvider.getFavoriteTips(page, 30);
		page++;
		tipsAdapter = new TipsAdapter(tips, this);
		tipListView.setAdapter(tipsAdapter);
		tipListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one before indexing tips, so tips[0] sits at list position 1.
				Tip tip = (Tip) tips.get(position-1);
				Intent intent = new Intent(CollectionTipListActivity.this,KnowledgeActivity.class);
				intent.putExtra("tip_title", tip.getTitle());
				intent.putExtra("tip_content", tip.getTextContent());
				intent.putExtra("knowledge_id",tip.getId()+"" );
				// Launched through MiscUtils.startNewTask rather than for a result, so favourite
				// changes are not reflected back in this list.
				MiscUtils.startNewTask(intent);
			}
			
		});
		tipListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After two fetches page is 3, so full pages would give 60 rows; holding 45 means
				// the last page came back short, so nothing more is requested.
				if(tips.size() < (page - 1)*30){
					MiscUtils.logObjectDetail("没有更多内容");
				}else{
					tips.addAll(tipProvider.getFavoriteTips(page, 30));
					page++;
					tipsAdapter.notifyDataSetChanged();
				}	
				// Called on both branches so the pull indicator always closes.
				tipListView.onRefreshComplete();
			}
			
		});
		
	}
}
