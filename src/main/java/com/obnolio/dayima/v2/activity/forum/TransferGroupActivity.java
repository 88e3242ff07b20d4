/*
 * Lets the user pick a target group from six category lists and moves a topic into it. onCreate
 * reads the topic id, builds the lists and opens the category named by defaultGroupId. Each list
 * reports checks to groupSelectListener, which keeps a single checked item across all the lists
 * and records the chosen group id and name. The OK button sends these, with the topic id, through
 * TopicService. When the reply carries an identify value, the activity returns result code 120
 * with the group details and closes.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnolio.controller.apinew.a.JsonResultCallback;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.group.TransferGroupListTab;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferGroupActivity extends Base implements View.OnClickListener {
	
	/**
	 * Category id of the first page shown. onCreate sets it to "4", which opens page 0.
	 */
	private String defaultGroupId;
	/**
	 * Id and name of the checked target group, set by groupSelectListener and cleared on uncheck.
	 * OK sends the transfer only when both are non-empty.
	 */
	private String transferGroupId;
	private String transferGroupTitle;
	
	private String topicId;
	
	private NoScrollViewPager pager;
	private RadioGroup tabRadioGroup;
	private RadioButton myAgeRadio, pregnantRadio, postnataRadio,
						preparedRadio, lifeRadio, cityRadio;
	
	private TransferGroupListTab listTabGroup1, listTabGroup2, 
						listTabGroup3, listTabGroup4, listTabGroup9, listTabGroup10;
	
	private TextView titleText;
	private View closeButton;
	private View okButton;
	
	/**
	 * Last tab index from a click. A click on an unhandled view reuses this earlier value.
	 */
	private int selectedTab;
	/**
	 * Per-category flags. The first visit requests data, and later visits only refresh the list so
	 * that check changes made elsewhere are drawn.
	 */
	private boolean group1Loaded = false;
	private boolean group2Loaded = false;
	private boolean group3Loaded = false;
	private boolean group4Loaded = false;
	private boolean group9Loaded = false;
	private boolean group10Loaded = false;
	
	// 上一个和当前选中小组所在的分类
	private int previousGroupId = -1;
	/**
	 * -1 means nothing has been checked yet, so there is no earlier item to uncheck.
	 */
	private int currentGroupId = -1;
	// 上一个和当前选中小组在列表中的位置
	private int previousTab;
	private int currentTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		defaultGroupId = "4";
		topicId = this.getIntent().getStringExtra("transfer_topic_id");
		
		updateStatusBarColor();
	}
	
	/**
	 * Created by field initialization before onCreate. Page order is categories 4, 2, 3, 1, 9, 10,
	 * matching tab indices 0 to 5.
	 */
	final ArrayList<View> pageViews = new ArrayList<View>();
	
	/**
	 * Sends the transfer request. Only the OK branch calls it, after checking that both target
	 * fields are non-empty.
	 */
	private void updateActionBarColor(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("topicId", topicId);
		map.put("transferGroupId", transferGroupId);
		map.put("transferGroupName", transferGroupTitle);
		TopicService.getInstance().transferTopicToGroup(new JsonResultCallback() {
			
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// Without an identify value nothing happens and the screen stays open. With it,
				// the result carries the group id, title, identify, current user identity and
				// honor before the activity finishes.
				if(null != data && data.has("identify")){
					Intent intent = new Intent();
					intent.putExtra("transfer_group_id", transferGroupId);
					intent.putExtra("transfer_group_title", transferGroupTitle);
					intent.putExtra("transfer_group_identify", data.getString("identify"));
					intent.putExtra("current_user_identity", data.getString("current_user_identity"));
					intent.putExtra("userHonor", data.getString("userHonor"));
					TransferGroupActivity.this.setResult(120, intent);
					MiscUtils.logObjectDetail("话题转移成功~~");
					TransferGroupActivity.this.finish();
				}
			}
			
			@Override
			public void onResponse(JSONObject rootData) {
				// Only logs a retry message and does not finish, so OK can be pressed again.
				MiscUtils.logObjectDetail("话题转移失败,请重试~~");
			}
		}, map);
	}
	
	private void updateStatusBarColor() {
		findViews();
		
		// Each list gets its category id string and the shared listener, which reports that id
		// back on checks. groupSelectListener is already set here because field initializers run
		// first.
		listTabGroup1 = new TransferGroupListTab(getContext(),null,groupSelectListener ,"1");
		listTabGroup2 = new TransferGroupListTab(getContext(),null,groupSelectListener,"2");
		listTabGroup3 = new TransferGroupListTab(getContext(),null,groupSelectListener,"3");
		listTabGroup4 = new TransferGroupListTab(getContext(),null,groupSelectListener,"4");
		listTabGroup9 = new TransferGroupListTab(getContext(),null,groupSelectListener,"9");
		listTabGroup10 = new TransferGroupListTab(getContext(),null,groupSelectListener,"10");
		
		pageViews.add(listTabGroup4);
		pageViews.add(listTabGroup2);
		pageViews.add(listTabGroup3);
		pageViews.add(listTabGroup1);
		pageViews.add(listTabGroup9);
		pageViews.add(listTabGroup10);

		PagerAdapter pagerAdapter = new PagerAdapter(){
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {				
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pageViews.get(arg1));
				
				return pageViews.get(arg1);
			}
		};
		
		pager.setAdapter(pagerAdapter);
		pager.setNoScroll(true);
		
		bindClickListeners();
		
		// Always "4" here, so the switch opens page 0 and loads category 4 first. The mapping
		// matches the page order of pageViews.
		int page = Integer.parseInt(defaultGroupId);		
		switch(page){
			case 1:
				selectTab(3, false);
				break;
			case 2:
				selectTab(1, false);
				break;
			case 3:
				selectTab(2, false);
				break;
			case 4:
				selectTab(0, false);
				break;
			case 9:
				selectTab(4, false);
				break;
			case 10:
				selectTab(5, false);
				break;
			default:
				break;
		}		
	}
	
	private void bindClickListeners() {
		myAgeRadio.setOnClickListener(this);
		pregnantRadio.setOnClickListener(this);
		postnataRadio.setOnClickListener(this);
		preparedRadio.setOnClickListener(this);
		lifeRadio.setOnClickListener(this);
		cityRadio.setOnClickListener(this);
		// A tap on the root layout closes the screen, the same as the close button.
		findViewById(R.id.root_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.close_btn_iv || id == R.id.root_rl){
			finish();
		}else if(id == R.id.ok_btn_txt){
			// With no checked group this only logs a prompt, so the request is never sent with an
			// empty id or name.
			if(TextUtils.isEmpty(transferGroupId)||TextUtils.isEmpty(transferGroupTitle)){
				MiscUtils.logObjectDetail("请选择转移目标小组");
			}else{
				updateActionBarColor();
			}
		}else{
			if (id == R.id.myage_group_btn) {
				selectedTab = 0;
			} else if (id == R.id.pregnant_group_btn) {
				selectedTab = 1;
			} else if (id == R.id.postnata_group_btn) {
				selectedTab = 2;
			} else if (id == R.id.prepared_group_btn) {
				selectedTab = 3;
			} else if (id == R.id.life_group_btn) {
				selectedTab = 4;
			}  else if (id == R.id.city_group_btn) {
				selectedTab = 5;
			}

			selectTab(selectedTab, false);
		}
		
	}
	
	/**
	 * Selection follows child order in the RadioGroup, which must hold the six buttons in page
	 * order. Return visits call notifyDataChanged, so an item unchecked from another category's
	 * event is redrawn.
	 */
	private void selectTab(int position, boolean smoothScroll) {
		// 改变RadioButton的状态
		for (int i = 0; i < tabRadioGroup.getChildCount(); i++) {
			if (i == position) {
				tabRadioGroup.getChildAt(i).setSelected(true);
			} else {
				tabRadioGroup.getChildAt(i).setSelected(false);
			}
		}
		
		switch (position) {
		case 0:
			pager.setCurrentItem(position, smoothScroll); // 设置ViewPager的位置
			if (listTabGroup4 != null) {
				if (!group4Loaded) {
					listTabGroup4.requestData();
					group4Loaded = true;
				}else{
					listTabGroup4.notifyDataChanged();
				}
			}
			break;
		case 1:
			pager.setCurrentItem(position, smoothScroll);
			if (listTabGroup2 != null) {
				if (!group2Loaded) {
					listTabGroup2.requestData();
					group2Loaded = true;
				}else{
					listTabGroup2.notifyDataChanged();
				}
			}
			break;
		case 2:
			pager.setCurrentItem(position, smoothScroll);
			if (listTabGroup3 != null) {
				if (!group3Loaded) {
					listTabGroup3.requestData();
					group3Loaded = true;
				}else{
					listTabGroup3.notifyDataChanged();
				}
			}
			break;
		case 3:
			pager.setCurrentItem(position, smoothScroll);
			if (listTabGroup1 != null) {
				if (!group1Loaded) {
					listTabGroup1.requestData();					
					group1Loaded = true;
				}else{
					listTabGroup1.notifyDataChanged();
				}
			}
			break;
		case 4:
			pager.setCurrentItem(position, smoothScroll);
			if (listTabGroup9 != null) {
				if (!group9Loaded) {
					listTabGroup9.requestData();
					group9Loaded = true;
				}else{
					listTabGroup9.notifyDataChanged();
				}
			}
			break;
		case 5:
			pager.setCurrentItem(position, smoothScroll);
			if (listTabGroup10 != null) {
				if (!group10Loaded) {
					listTabGroup10.requestData();
					group10Loaded = true;
				}else{
					listTabGroup10.notifyDataChanged();
				}
			}
			break;
		}
	}
	
	private void findViews(){
		setTitleBarVisible(false);
		
		pager = (NoScrollViewPager) this.findViewById(R.id.group_pager);
		tabRadioGroup = (RadioGroup) this.findViewById(R.id.mradioGroup_tab);
				
		myAgeRadio = (RadioButton) this.findViewById(R.id.myage_group_btn);
		pregnantRadio = (RadioButton) this.findViewById(R.id.pregnant_group_btn);
		postnataRadio = (RadioButton) this.findViewById(R.id.postnata_group_btn);
		preparedRadio = (RadioButton) this.findViewById(R.id.prepared_group_btn);
		lifeRadio = (RadioButton) this.findViewById(R.id.life_group_btn);
		cityRadio = (RadioButton) this.findViewById(R.id.city_group_btn);
		
		titleText = (TextView) findViewById(R.id.act_title_txt);
		
		closeButton = findViewById(R.id.close_btn_iv);
		okButton = findViewById(R.id.ok_btn_txt);
		okButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * Takes a category id, not a page index, and sets the checked state of the item at tab in that
	 * category's list. Any other id does nothing.
	 */
	private void scrollGroupTab(int id , boolean isCheck , int tab){
		switch(id){
		case 1:
			listTabGroup1.setItemChecked(tab, isCheck);
			break;
		case 2:
			listTabGroup2.setItemChecked(tab, isCheck);
			break;
		case 3:
			listTabGroup3.setItemChecked(tab, isCheck);
			break;
		case 4:
			listTabGroup4.setItemChecked(tab, isCheck);
			break;
		case 9:
			listTabGroup9.setItemChecked(tab, isCheck);
			break;
		case 10:
			listTabGroup10.setItemChecked(tab, isCheck);
			break;
		}
	}

	private TransferGroupListTab.OnTransferListener groupSelectListener = new TransferGroupListTab.OnTransferListener() {
		
		@Override
		public void onGroupChecked(String groupId, int tab, boolean isCheck, String id,
				String name) {
			// A missing or non-numeric category id parses to 0, and the event is ignored.
			int isCheckId = MiscUtils.parseIntOr(groupId, 0);
			if(isCheckId > 0){
				if(isCheck){
					transferGroupId = id;
					transferGroupTitle = name;					
					currentTab = tab;
					currentGroupId = isCheckId;
					// Unchecks the earlier item before checking the new one, so only one item
					// stays checked across all six lists. For example, checking item 2 in category
					// 3 and then item 5 in category 1 unchecks (3, 2), checks (1, 5), and makes
					// (1, 5) the previous pair.
					if(previousGroupId > 0){
						scrollGroupTab(previousGroupId, false, previousTab);
					}
					scrollGroupTab(currentGroupId, true, currentTab);	
					previousGroupId = isCheckId;
					previousTab = tab;
				}else{
					// Unchecking clears the target, so OK prompts again. The previous pair is kept
					// and gets unchecked on the next check.
					transferGroupId = null;
					transferGroupTitle = null;
				}
			}			
		}
	};
	
	@Override
	protected void refreshSkin() {
		// Only lists that exist are re-themed. After them, the title text, header, tab column and
		// divider lines follow the forum skin.
		if (listTabGroup1 != null) {
			listTabGroup1.refreshSkin();
		}
		if (listTabGroup2 != null) {
			listTabGroup2.refreshSkin();
		}
		if (listTabGroup3 != null) {
			listTabGroup3.refreshSkin();
		}
		if (listTabGroup4 != null) {
			listTabGroup4.refreshSkin();
		}
		if (listTabGroup9 != null) {
			listTabGroup9.refreshSkin();
		}
		if (listTabGroup10 != null) {
			listTabGroup10.refreshSkin();
		}
		
		SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN,
					"comm_topbar_title_txt");
		SkinResolver.applyBackgroundColor(findViewById(R.id.titleRoot), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");		
		SkinResolver.applyBackgroundColor(findViewById(R.id.head), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");		
		SkinResolver.applyBackgroundColor(findViewById(R.id.mradioGroup_tab),
				SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
		SkinResolver.applyBackgroundColor(findViewById(R.id.viewline), 
				SkinResolver.SkinTarget.FORUM_SKIN,"forum_divider_gray");


		SkinResolver.applyBackgroundColor(findViewById(R.id.item_bottom_line), 
				SkinResolver.SkinTarget.FORUM_SKIN,"forum_divider_gray");
		SkinResolver.applyBackgroundColor(findViewById(R.id.item_top_line),
				SkinResolver.SkinTarget.FORUM_SKIN,"forum_divider_gray");
		
	}
}
