/*
 * Shows the knowledge categories of one group as a grid and opens the list screen for a tapped
 * category. The constructor inflates the layout, stores groupId and then calls setupViews.
 * setupViews asks TipLogic for the group's categories, hands that same list to a
 * KnowledgeCategoryAdapter and wires the click listener. The listener indexes into the same
 * categories field, so grid positions and list indices must stay in step.
 */
package com.obnolio.ubaby.knowledge.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeListActivity;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;

import java.util.List;

public class KnowLedgeBaseView extends LinearLayout{
    GridView gridView;
    KnowledgeCategoryAdapter adapter;
    TipLogic logic;
    List<KnowledgeCategoryModel> categories;
    int groupId;
    
    /**
     * groupId must be assigned before setupViews runs, because setupViews reads it to fetch the
     * categories.
     */
    public KnowLedgeBaseView(Context context, AttributeSet attrs, int groupId ) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.knowledge_category_view, this,true);
        this.groupId = groupId;
        setupViews();
    }
    
    public void setupViews(){
        logic = new TipLogic();
        
        gridView =(GridView)findViewById(R.id.grid_view);
        categories =logic.getCategories(groupId);
        adapter = new KnowledgeCategoryAdapter(categories, getContext());
        gridView.setVerticalSpacing(MiscUtils.dpToPx(20.0F));
        // The adapter holds the same list object as the categories field, so a click position maps
        // straight to a list index.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Logs an analytics event keyed by the host context's simple class name and the
                // second-category key before navigating.
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),PageTracker.TrackEvent.Tools_Knowledge_SecondCategory.toKey()});
                Intent Intent=new Intent(getContext(), KnowledgeListActivity.class);
                // The category id is turned into a String by concatenation and sent with the
                // category name, both read from the list at the clicked position.
                Intent.putExtra(KnowledgeListActivity.typeIdExtra, categories.get(position).categoryId+"");
                Intent.putExtra(KnowledgeListActivity.titleExtra, categories.get(position).categoryName);
                MiscUtils.startNewTask(Intent);
            }
        });
    }
    
}
