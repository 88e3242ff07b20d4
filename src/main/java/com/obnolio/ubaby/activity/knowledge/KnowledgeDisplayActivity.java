/*
 * Shows one knowledge category as a list that loads more pages when pulled up, with up to two
 * related tips in a list header. onCreate reads the category, title and type from the intent and
 * starts the first loadKnowledge request. It then wires the adapter, header and click handlers.
 * Each successful response appends items to the shared knowledgeList and advances nowPage. Read
 * state is kept as a "#"-delimited id string in preferences, reloaded on every request and
 * extended on item click. Tapping an item opens KnowledgeActivity for a result, and
 * onActivityResult applies the returned favourite change to the item remembered in
 * selectedPosition.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.Mode;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.model.knowledge.KnowledgeAdapter;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;
import com.obnolio.ubaby.model.tips.Tip;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库响应的显示页面
 * */
public class KnowledgeDisplayActivity extends Main implements View.OnClickListener{

	/**
	 * Used when the intent has no "category_id" extra; title and knowledgeType are also read only
	 * when that extra is present.
	 */
	private String categoryId="1";
	private ArrayList<KnowledgeModel> knowledgeList;
	private PullToRefreshListView listView;
	private KnowledgeAdapter knowledgeAdapter;
	/**
	 * Zero-based page index sent with each request; it advances only after a non-empty page
	 * arrives and is reset to 0 on pull-down.
	 */
	private int nowPage=0;
	/**
	 * Index into knowledgeList of the item last opened for a result; while it is -1,
	 * onActivityResult changes nothing.
	 */
	private int selectedPosition=-1;
	private View headerView;
	private String title="";
	private int knowledgeType = 0;
	
	/**
	 * Format: starts as "#" and each id is followed by "#", e.g. "#12#34#", so an id can be
	 * matched as "#id#" without 1 matching 12.
	 */
	private String readIds;//已经读过的知识的id

	@SuppressLint("CutPasteId")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading();
        knowledgeList=new ArrayList<KnowledgeModel>();
        Intent intent=getIntent();
        if(intent !=null && intent.hasExtra("category_id")){
        	categoryId=intent.getStringExtra("category_id");
        	title=intent.getStringExtra("title");
        	knowledgeType = intent.getIntExtra("knowledge_type", 0);
        	if(!TextUtils.isEmpty(title)){
        		setTopBarTitle(true, title);
        	}
        }
        setTopBarRightButton(R.drawable.topbar_search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeDisplayActivity.this,KnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});
        loadKnowledge();//获取知识列表
		knowledgeAdapter=new KnowledgeAdapter(knowledgeList, this);
        listView=(PullToRefreshListView)findViewById(R.id.listView);
        listView.setIsDark(false);
        headerView = MiscUtils.inflateView(R.layout.knowledge_display_head);
        listView.getRefreshableView().addHeaderView(headerView);
        // With PULL_FROM_END, further pages are requested by pulling up at the end of the list,
        // which calls onPullUpToRefresh.
        listView.setMode(Mode.PULL_FROM_END);
        listView.setAdapter(knowledgeAdapter);

        TipRepository tipRepository = new TipRepository();
        ArrayList<Tip> tips = new ArrayList<Tip>();
        // showTips fills the header from the first two tips returned and hides the slots that have
        // no tip.
        tips = tipRepository.searchTips(knowledgeType, title, 3, false);
        showTips(tips);
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The first two list positions are treated as header rows (the tip header added
				// above is one of them), so the item index is position-2: position 2 opens
				// knowledgeList[0].
				if(position>1){
					// An item is marked only the first time. Its id plus "#" is appended so
					// readIds keeps the "#id#id#" shape, and the string is stored at once.
					if (knowledgeList.size() > position - 2 && !knowledgeList.get(position-2).isRead()) {
						knowledgeList.get(position - 2).setRead(true);
						readIds+=knowledgeList.get(position-2).getId()+"#";
						PrefsHelper.putValue("KNOWLEDGE_READ_IDS", readIds);
					}
				}
				Intent intent=new Intent(KnowledgeDisplayActivity.this,KnowledgeActivity.class);
				// The size check keeps clicks beyond the loaded items from indexing past the list.
				if(position>1 && knowledgeList.size()>position-2){
					KnowledgeModel model=knowledgeList.get(position-2);
					intent.putExtra("url", model.getUrl());
					intent.putExtra("isfav", model.getIs_fav());
					intent.putExtra("title", model.getTitle());
					intent.putExtra("knowledge_id",knowledgeList.get(position-2).getId()+"");
					// Remembered so onActivityResult can update this same row's favourite state;
					// the request code is 100.
					selectedPosition=position-2;
					MiscUtils.startActivityForResultSafe(intent, 100);
				}	
			}
		});
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts paging from page 0; loadKnowledge appends whatever it
				// receives to knowledgeList.
				nowPage=0;
				loadKnowledge();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests nowPage, which the last non-empty response has already advanced.
				loadKnowledge();
			}
		});
	}

	/**
	 * 加载具体知识
	 * */
	private void loadKnowledge(){
		// Re-read on every load so ids saved by item clicks are picked up; "#" is the default when
		// nothing is stored.
		readIds = PrefsHelper.getString("KNOWLEDGE_READ_IDS", "#");
    	ArrayList<BasicNameValuePair> requestParam = new ArrayList<BasicNameValuePair>();
    	requestParam.add(new BasicNameValuePair("knowledge_type_id",categoryId+""));
    	requestParam.add(new BasicNameValuePair("nowPage",nowPage+""));
		ApiClient.getInstance().requestAsync("wiki@knowledge", "find_knowledge", requestParam, new NetConfig.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// A response without "knowledgelist" leaves the list and page unchanged. Each
				// getInt/getString below throws JSONException if a field is missing, which
				// onSuccess declares.
				if(json!=null && json.has("knowledgelist")){
					JSONArray array = json.getJSONArray("knowledgelist");
					int size=array.length();
					JSONObject tempObject;
					KnowledgeModel model;
					for(int i=0;i<size;i++){
						tempObject=array.getJSONObject(i);
						model=new KnowledgeModel();
						model.setId(tempObject.getInt("id"));
						model.setCategory_id(tempObject.getInt("knowledge_type_id"));
						model.setTitle(tempObject.getString("title"));
						model.setContent(tempObject.getString("des"));
						model.setIs_fav(tempObject.getInt("isFav"));
						model.setFav_num(tempObject.getInt("fav_num"));
						model.setUrl(tempObject.getString("link_url"));
						model.setUpdate_time(tempObject.getLong("update_time"));
						knowledgeList.add(model);
					}

					// Read state is reapplied to the whole list, not just the new page, by looking
					// for "#id#". For example, id 12 against "#112#" is not matched, because
					// "#12#" does not occur.
					for(int i=0;i<knowledgeList.size();i++){
						if(readIds.contains("#"+knowledgeList.get(i).getId()+"#")){
							knowledgeList.get(i).setRead(true);
						}else{
						    knowledgeList.get(i).setRead(false);
						}
					}
					// Only a non-empty page advances nowPage, so after an empty response the next
					// pull asks for the same page again. If items are already shown, a resource
					// message is logged; an empty first page logs nothing.
					if(size>0){
						knowledgeAdapter.notifyDataSetChanged();
						nowPage+=1;
					}else{
						if(knowledgeList.size()>0){
							MiscUtils.logResource(R.string.setubaby_49);
						}
					}
				}
				// Reached whether or not the list key was present, so the pull indicator and the
				// loading overlay are closed after a parsed response.
				listView.onRefreshComplete();
				hideLoading();
			}
			
			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				if(errorInfo!=null && StringUtils.isNotEmpty2(errorInfo.message)){
					MiscUtils.logObjectDetail(errorInfo.message);
				}
				listView.onRefreshComplete();
				hideLoading();
			}
		});
		
	}
	
		//tips
		private void showTips(ArrayList<Tip> tips) {
			headerView.setVisibility(View.VISIBLE);
			View tip_layout_1 = headerView.findViewById(R.id.tip_1);
			tip_layout_1.setOnClickListener(this);
			View tip_layout_2 = headerView.findViewById(R.id.tip_2);
			tip_layout_2.setOnClickListener(this);
			View tip_more_check = headerView.findViewById(R.id.check_more);
			tip_more_check.setOnClickListener(this);
			
			TextView tip_title_1 = (TextView)headerView.findViewById(R.id.tip_1_title);
			TextView tip_title_2 = (TextView)headerView.findViewById(R.id.tip_2_title);
			TextView tip_content_1 = (TextView)headerView.findViewById(R.id.tip_1_content);
			TextView tip_content_2 = (TextView)headerView.findViewById(R.id.tip_2_content);

			int count = tips.size();
			// Slots by tip count. With 0 tips the whole container is hidden. With 1 tip, slot one
			// is filled and slot two, the "more" link and the divider are hidden. Case 2 hides
			// "more" and falls through to default. With 3 or more tips, both slots are filled and
			// "more" stays visible.
			switch(count){
				case 0:
					headerView.findViewById(R.id.container).setVisibility(View.GONE);
					break;
				case 1:
					tip_layout_2.setVisibility(View.GONE);
					Tip tip1 = ((Tip)tips.get(0));
					tip_title_1.setText(tip1.getTitle());
					tip_content_1.setText(tip1.getTextContent());
					// The tip is stored as the view tag so onClick can read it back.
					tip_layout_1.setTag(tip1);
					tip_more_check.setVisibility(View.GONE);
					headerView.findViewById(R.id.line_1).setVisibility(View.GONE);
					break;
				case 2:
					tip_more_check.setVisibility(View.GONE);
				// Case 2 reaches this point through the fall-through, so two or more tips fill
				// both slots the same way.
				default:
					Tip tip2 = ((Tip)tips.get(0));
					tip_title_1.setText(tip2.getTitle());
					tip_content_1.setText(tip2.getTextContent());
					tip_layout_1.setTag(tip2);
					Tip tip3 = ((Tip)tips.get(1));
					tip_title_2.setText(tip3.getTitle());
					tip_content_2.setText(tip3.getTextContent());
					tip_layout_2.setTag(tip3);
					break;
			}
	    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tip_1:
				// Reads back the Tip that showTips stored on this slot.
				Tip tip1 = (Tip) v.getTag();
				Intent intent = new Intent(this, TipActivity.class);
				intent.putExtra("tip_title", tip1.getTitle());
				intent.putExtra("tip_content", tip1.getTextContent());
				intent.putExtra("tip_id", tip1.getId() + "");
				MiscUtils.startNewTask(intent);
				break;
			case R.id.tip_2:
				Tip tip2 = (Tip) v.getTag();
				Intent intent1 = new Intent(this, TipActivity.class);
				intent1.putExtra("tip_title", tip2.getTitle());
				intent1.putExtra("tip_content", tip2.getTextContent());
				intent1.putExtra("tip_id", tip2.getId() + "");
				MiscUtils.startNewTask(intent1);
				break;
			case R.id.check_more://查看更多
				// Opens the full tips list, filtered by the same title and knowledge type passed
				// to searchTips.
				Intent intent3 = new Intent(this, TipsListActivity.class);
				// 传keyword常见问题
				intent3.putExtra("knowledge_keyword", title);
				intent3.putExtra("knowledge_type", knowledgeType);
				MiscUtils.startNewTask(intent3);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; any result that arrives after an item was opened applies to
		// the item at selectedPosition.
		if(selectedPosition>-1){
			// Result 100 clears is_fav and decrements fav_num, 101 sets is_fav and increments
			// fav_num, and 102 only redraws the row.
			if(100==resultCode){
				KnowledgeModel model=knowledgeList.get(selectedPosition);
				model.setIs_fav(0);
				model.setFav_num(model.getFav_num()-1);
				knowledgeList.set(selectedPosition, model);
				knowledgeAdapter.notifyDataSetChanged();
			}else if(101 == resultCode){
				KnowledgeModel model=knowledgeList.get(selectedPosition);
				model.setIs_fav(1);
				model.setFav_num(model.getFav_num()+1);
				knowledgeList.set(selectedPosition, model);
				knowledgeAdapter.notifyDataSetChanged();
			}else if(102 == resultCode){
				KnowledgeModel model=knowledgeList.get(selectedPosition);
				knowledgeList.set(selectedPosition, model);
				knowledgeAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
