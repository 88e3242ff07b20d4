/*
 * Shows one knowledge tag in three tabs held by a view flipper. The knowledge view is present from
 * the start; the experience and question views are inflated from ViewStubs the first time they are
 * needed. The tag id from the intent is passed to each view as it is obtained. A tab click, or the
 * knowledge_tab_position extra at start-up, sets the tabs' selected state and calls showTab, which
 * makes sure the target view exists before switching the flipper child.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.extend.SafeViewFlipper;
import com.obnolio.ubaby.knowledge.views.PointExperienceView;
import com.obnolio.ubaby.knowledge.views.PointKnowledgeView;
import com.obnolio.ubaby.knowledge.views.PointQuestionView;

public class KnowledgePointActivity extends Main implements View.OnClickListener{
	
	private String tagId;
	
	private TextView leftTab, centerTab, rightTab;
	private SafeViewFlipper flipper;
	private ViewStub centerStub, rightStub;
	
	private PointKnowledgeView leftView;
	private PointExperienceView experienceView;
	private PointQuestionView questionView;
	
	/**
	 * "7" opens the experience tab (index 1) and "6" opens the question tab (index 2); any other
	 * value, or none, keeps the knowledge tab.
	 */
	public String tabPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarTitle(true, getIntent().getStringExtra("knowledge_tag_name"));
		tagId = getIntent().getStringExtra("knowledge_tag_id");
		tabPosition = getIntent().getStringExtra("knowledge_tab_position");
		setupViews();
	}
	
	public void setupViews(){
		leftView = (PointKnowledgeView)findViewById(R.id.tab_leftview);
		leftView.setTagId(tagId + "");
		
		flipper = (SafeViewFlipper)findViewById(R.id.flipper);
		
		centerStub = (ViewStub) findViewById(R.id.tab_center);
		rightStub = (ViewStub) findViewById(R.id.tab_right);
		leftTab = (TextView)findViewById(R.id.leftTab);
		centerTab = (TextView)findViewById(R.id.centerTab);
		rightTab = (TextView)findViewById(R.id.rightTab);
		leftTab.setOnClickListener(this);
		centerTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		//7 经验  6提问
		if(!TextUtils.isEmpty(tabPosition)){
			if(tabPosition.equals("7")){
				leftTab.setSelected(false);
				centerTab.setSelected(true);
				rightTab.setSelected(false);
				showTab(1);
			}else if(tabPosition.equals("6")){
				leftTab.setSelected(false);
				centerTab.setSelected(false);
				rightTab.setSelected(true);
				showTab(2);
			}else{
				// showTab is not called here, so the flipper stays on the child it starts with.
				leftTab.setSelected(true);
			}
		}else{
			leftTab.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.leftTab:
				leftTab.setSelected(true);
				centerTab.setSelected(false);
				rightTab.setSelected(false);
				showTab(0);
				break;
			case R.id.centerTab:
				leftTab.setSelected(false);
				centerTab.setSelected(true);
				rightTab.setSelected(false);
				showTab(1);
				break;
			case R.id.rightTab:
				leftTab.setSelected(false);
				centerTab.setSelected(false);
				rightTab.setSelected(true);
				showTab(2);
				break;
			default:
				break;
		}
	}
	
	public PointExperienceView getExperienceView(){
		// The stub is inflated only once; setting it to null marks that, so later calls return the
		// cached experienceView.
		if(centerStub != null){
			centerStub.setVisibility(View.VISIBLE);
			experienceView = (PointExperienceView)findViewById(R.id.point_experience);
			experienceView.setTagId(tagId);
			centerStub = null;
		}
		return experienceView;
	}
	
	public PointQuestionView getQuestionView(){
		// Same one-time inflation as getExperienceView, for the question view.
		if(rightStub != null){
			rightStub.setVisibility(View.VISIBLE);
			questionView = (PointQuestionView)findViewById(R.id.point_question);
			questionView.setTagId(tagId);
			rightStub = null;
		}
		return questionView;
	}

	/**
	 * Indexes 0 to 2 map to the flipper children left, centre and right. If the view is null, the
	 * method returns without switching; any other index goes straight to setDisplayedChild.
	 */
	public void showTab(int index){
		switch(index){
		case 0:
			if(leftView == null){
				return;
			}
			break;
		case 1:
			if(getExperienceView() == null){
				return;
			}
			break;
		case 2:
			if(getQuestionView() == null){
				return;
			}
			break;
		default:
			break;
		}
		flipper.setDisplayedChild(index);
	}
}
