/*
 * Shows a knowledge card with a title and a grid of category names, visible only for liveDays 1.
 * bind asks TipLogic for categories, turns the last one into the title, lists the rest in the grid
 * and then sets visibility. Tapping a category opens KnowledgeListActivity with its id and name.
 * The check-more link logs an event, then opens KnowledgeCategoryActivity.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.EventTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeCategoryActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeDisplayActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeListActivity;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePortal extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * CategoryAdapter reads this field directly; bindCategories replaces the reference and then
     * notifies the adapter.
     */
    private List<KnowledgeCategoryModel> categories = new ArrayList<KnowledgeCategoryModel>();
    private CategoryAdapter categoryAdapter;
    private TextView titleView;
    private GridView gridView;
    TextView checkMoreView;
    private TipLogic knowledgeLogic;
	/**
	 * Default title, kept while category lists come back empty; after a non-empty bind, the last
	 * computed title stays until another non-empty bind.
	 */
	private String currentTitle = "知识库";

    public KnowledgePortal(Context context) {
        this(context, null);
    }

    public KnowledgePortal(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.index_knowledgeportal_widget, this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // The top padding of 10 is in pixels.
        setPadding(0,10,0,0);
        getViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void updateVisibility(int liveDays) {
        if (liveDays == 1) {
            showPortal();
        } else {
            hidePortal();
        }
    }

    /**
     * Categories are bound before visibility is set, so the title and grid are refreshed even when
     * the portal ends up hidden.
     */
    public void bind(int liveDays, int milestoneDays, long targetDateline, int babyBirthTime) {
        bindCategories(milestoneDays, targetDateline, babyBirthTime);
        updateVisibility(liveDays);

    }

    private void bindCategories(int milestoneDays, long currentDateline, int babyBirthTime) {
        knowledgeLogic = TipLogic.getInstance();
        categories = knowledgeLogic.getCategories(milestoneDays, currentDateline, babyBirthTime);
        // A null result becomes an empty list, so getCount and getItem still have a list to read.
        if(null == categories) {
        	categories = new ArrayList<KnowledgeCategoryModel>();
        }
        // The last category is taken off the list and used only for the title: [A, B, C] shows A
        // and B in the grid under the title C的知识手册.
        if(categories.size() > 0) {
        	KnowledgeCategoryModel current = categories.get(categories.size() - 1);
        	categories.remove(categories.size() - 1);
        	currentTitle = current.categoryName + "的知识手册";
        }
        titleView.setText(currentTitle);
        categoryAdapter.notifyDataSetChanged();
    }

    private void hidePortal() {
        // Skips setVisibility when the view is already in the target state.
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    private void showPortal() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    private void getViews() {
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setVerticalScrollBarEnabled(false);
        checkMoreView = (TextView) findViewById(R.id.check_more);
        titleView = (TextView) findViewById(R.id.widgetTitle);
        categoryAdapter = new CategoryAdapter();
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(this);
        checkMoreView.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The intent is started only for the check_more id, after its class is switched to
		// KnowledgeCategoryActivity; clicks on any other view start nothing.
		Intent intent = new Intent(getContext(),KnowledgeDisplayActivity.class);
		if(id == R.id.check_more) {
			EventTracker.getInstance().trackEvent(new String[] {getContext().getClass().getSimpleName(),EventTracker.TrackEvent.MainPage_Knowledge_More.toKey()});
			intent.setClass(getContext(), KnowledgeCategoryActivity.class);
			MiscUtils.startNewTask(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(getContext(), KnowledgeListActivity.class);
		intent.putExtra(KnowledgeListActivity.typeIdExtra, "" + categories.get(position).categoryId);
		intent.putExtra(KnowledgeListActivity.titleExtra, categories.get(position).categoryName);
		MiscUtils.startNewTask(intent);
	}

    class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder viewHolder;

            // Reuses convertView and its tagged holder when given; otherwise inflates a row with
            // the application context and no parent.
            if(convertView == null){
                viewHolder = new CategoryViewHolder();
                convertView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.knowledge_categray_item,null);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }
            KnowledgeCategoryModel category = categories.get(position);
            // The string concatenation shows a null categoryName as the text null rather than
            // leaving the row empty.
            viewHolder.titleView.setText(""+category.categoryName);
            return convertView;
        }
    }

    class CategoryViewHolder {
        TextView titleView;
    }
}
