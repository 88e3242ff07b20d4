/*
 * Shows the knowledge categories of one type as an expandable list, where each group is a category
 * and its children are articles. onCreate parses the type and level ids from string extras, with a
 * fallback of 0. setupViews then requests the category tree and attaches the click handlers. The
 * success callback builds the parallel lists categories and subCategories, creates the adapter and
 * expands the group whose id equals levelId. A child click opens KnowledgeActivity with that
 * article's link, share and favourite data.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.knowledge.views.KnowledgeCategoryAdapter2;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeListActivity extends Main {

    /**
     * Public extra keys shared with callers; the title, type id and level id are all read back as
     * strings.
     */
    public static String titleExtra = "knowledge_title";// 页面名称
    public static String levelIdExtra = "level_id";// 页面层级
    public static String typeIdExtra = "type_id";// 类型Id
    public static String fromKnowledgeListExtra = "from_knowledge_list";// 来自知识列表

    private ExpandableListView expandableListView;
    private KnowledgeCategoryAdapter2 categoryAdapter;
    /**
     * Parallel to categories: subCategories[i] holds the children of categories[i]. Every group
     * adds exactly one list, even an empty one, so groupPosition indexes both lists.
     */
    private List<KnowledgeCategoryModel> categories = new ArrayList<KnowledgeCategoryModel>();
    private List<List<KnowledgeCategoryModel>> subCategories = new ArrayList<List<KnowledgeCategoryModel>>();
    
    /**
     * Group expanded after loading; it stays 0 when no category id equals levelId.
     */
    private int selectedIndex = 0;
	private int typeId;// 类型Id
	private int levelId;
	private RelativeLayout emptyContainer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	typeId = MiscUtils.parseIntOr(intent.getStringExtra(typeIdExtra), 0);
    	levelId = MiscUtils.parseIntOr(intent.getStringExtra(levelIdExtra), 0);
        setTopBarTitle(true, intent.getStringExtra(titleExtra));
        setTopBarRightButton(R.drawable.topbar_search, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeListActivity.this, KnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});
		setupViews();
    }
    
    public void setupViews() {
    	showLoading();
    	emptyContainer = (RelativeLayout)findViewById(R.id.relative);
    	expandableListView = (ExpandableListView)findViewById(R.id.knowledge_listview);
    	loadCategories();
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				KnowledgeCategoryModel categoryModel = categories.get(groupPosition);
				// canOpen is set to the state the group will have after this click: a group that
				// is expanded now is about to collapse, so it gets false.
				categoryModel.isPressed = true;
				if(expandableListView.isGroupExpanded(groupPosition)){
					PageTracker.getInstance().logEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), TrackEvent.Tools_Knowledge_ThirdCategoryCollapse.toKey()});
					categoryModel.canOpen = false;
				}else{
					PageTracker.getInstance().logEvent(new String[]{getCurrentActivity().getClass().getSimpleName(), TrackEvent.Tools_Knowledge_ThirdCategory.toKey()});
					categoryModel.canOpen = true;
				}
				// Returning false lets ExpandableListView carry out its default expand or
				// collapse.
				return false;
			}
		});
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
        		Intent intent = new Intent(KnowledgeListActivity.this, KnowledgeActivity.class);
        		KnowledgeCategoryModel categoryModel = subCategories.get(groupPosition).get(childPosition);
        		// The child id is sent as a string under "knowledgeId", together with the link,
        		// share and favourite fields parsed from "klist".
        		intent.putExtra("knowledgeId", categoryModel.categoryId + "");
        		intent.putExtra("linkUrl", categoryModel.linkUrl);
        		intent.putExtra("shareUrl", categoryModel.shareUrl);
        		intent.putExtra("isfav", categoryModel.isfav);
        		intent.putExtra("shareContent", categoryModel.shareContent);
        		intent.putExtra("title", categoryModel.categoryName);
        		// The extra's value is its own key, which serves only as a marker that the page
        		// was opened from this list.
        		intent.putExtra(fromKnowledgeListExtra, fromKnowledgeListExtra);
        		startActivity(intent);
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	public void loadCategories() {
    	ArrayList<BasicNameValuePair> requestParam = new ArrayList<BasicNameValuePair>();
    	requestParam.add(new BasicNameValuePair("type_id",typeId+""));

		ApiClient.getInstance().requestAsync("wiki@knowledgeNew", "knowledgeList", requestParam, new NetConfig.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				JSONObject tempObject;
				// getJSONArray throws JSONException when "data" is missing; an empty array skips
				// building the list and only hides the loading view.
				JSONArray knowledgeList = json.getJSONArray("data");
				if(knowledgeList != null && knowledgeList.length() > 0){
					KnowledgeCategoryModel categoryModel;
					for (int i = 0; i < knowledgeList.length(); i++) {
						categoryModel = new KnowledgeCategoryModel();
						tempObject=knowledgeList.getJSONObject(i);
						categoryModel.categoryName = tempObject.getString("tname");
						categoryModel.categoryId = MiscUtils.parseIntOr(tempObject.getString("typeId"), 0);
						// For example, with levelId 5 and a third group whose typeId is 5,
						// selectedIndex becomes 2 and that group starts open. If several groups
						// match, the last one wins.
						if(categoryModel.categoryId == levelId){
							selectedIndex = i;
							categoryModel.canOpen = true;
						}
						categories.add(categoryModel);
						JSONArray children = tempObject.getJSONArray("klist");
						if(children != null && children.length() > 0){
							List<KnowledgeCategoryModel> tempCategories = new ArrayList<KnowledgeCategoryModel>();
							for (int j = 0; j < children.length(); j++) {
								KnowledgeCategoryModel categoryModel2 = new KnowledgeCategoryModel();
								tempObject = children.getJSONObject(j);
								categoryModel2.categoryName = tempObject.getString("title");
								categoryModel2.categoryId = MiscUtils.parseIntOr(tempObject.getString("id"), 0);
								categoryModel2.linkUrl = tempObject.getString("linkUrl");
								categoryModel2.shareUrl = tempObject.getString("shareUrl");
								categoryModel2.shareContent = tempObject.getString("shareContent");
								categoryModel2.isfav = tempObject.getString("isfav");
								tempCategories.add(categoryModel2);
							}
							subCategories.add(tempCategories);
						}else{
							// An empty list keeps subCategories aligned with categories for groups
							// without children.
							subCategories.add(new ArrayList<KnowledgeCategoryModel>());
						}
					}
					// When no group matched, or the first one did, group 0 is marked openable and
					// expanded.
					if(selectedIndex == 0){
						categories.get(0).canOpen = true;
					}
					categoryAdapter = new KnowledgeCategoryAdapter2(categories, subCategories, KnowledgeListActivity.this);
					expandableListView.setAdapter(categoryAdapter);
					expandableListView.expandGroup(selectedIndex);
					// Removes ExpandableListView's built-in expand arrow.
					expandableListView.setGroupIndicator(null);
				}
				hideLoading();
			}
			@Override
			public void onError(JSONObject json, ErrorInfo errorInfo) {
				// A null json is logged as no network. Either way, a centred placeholder text that
				// fills emptyContainer is added.
				if(json == null){
					MiscUtils.logMessage("没有网络");
				}
				TextView emptyTv = new TextView(KnowledgeListActivity.this);
				RelativeLayout.LayoutParams emptyTvParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				emptyTv.setText(R.string.setubaby_70);
				emptyTv.setLayoutParams(emptyTvParams);
				emptyTv.setGravity(Gravity.CENTER);
				emptyContainer.addView(emptyTv);
				hideLoading();
			}
		});
	}
}
