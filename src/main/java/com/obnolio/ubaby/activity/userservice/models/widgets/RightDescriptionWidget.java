/*
 * Compound view that inflates its own layout and shows a horizontal row of tool categories through
 * a CategoryToolAdapter. updateTools feeds it tools and keeps both the full list and the subset
 * that has a non-empty URL. Tapping a category opens MemberBenefitsActivity with that subset and
 * the tapped tool's tag.
 */
package com.obnolio.ubaby.activity.userservice.models.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.PageIndicatorView;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.MemberBenefitsActivity;
import com.obnolio.ubaby.activity.userservice.views.CategoryToolAdapter;
import com.obnolio.ubaby.model.ToolBean;

import java.util.ArrayList;
import java.util.List;

public class RightDescriptionWidget extends LinearLayout {

    private List<ToolBean> tools = new ArrayList<>();
    private ArrayList<ToolBean> linkedTools = new ArrayList<>();
    private List<Object> placeholders = new ArrayList<>();

    private RecyclerView categoryRecycler;
    ViewPager cardPager;
    PageIndicatorView pageIndicator;

    public RightDescriptionWidget(Context context) {
        this(context, null);
    }

    public RightDescriptionWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the findViewById calls below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.usermember_rightdescription_widget_layout, this, true);
        cardPager = (ViewPager) findViewById(R.id.cardviewpager);
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);


        toolAdapter = new CategoryToolAdapter();
        // The tapped position indexes the full tools list, but the intent carries only linkedTools
        // plus the tapped tool's tag under categoryPosition.
        toolAdapter.setItemClickListener(new CategoryToolAdapter.CategoryItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ToolBean tool = tools.get(position);
                //在这里跳转
                Intent intent = new Intent(getContext(), MemberBenefitsActivity.class);
                //将参数传入
                intent.putExtra("MemberBenefitsData", linkedTools);
                intent.putExtra("categoryPosition", tool.getTag());
                getContext().startActivity(intent);


            }
        });

        categoryRecycler = (RecyclerView) findViewById(R.id.categoryRecyclerView2);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager1);
        categoryRecycler.setAdapter(toolAdapter);

    }


    CategoryToolAdapter toolAdapter;

    /**
     * Appends rather than replaces: each call adds to both lists, so calling twice with the same
     * tools lists them twice. A tool counts as linked when getUrl() is non-empty.
     */
    public void updateTools(FragmentManager fm, List<ToolBean> tools) {
        int size = tools.size();
        for (int i = 0; i < size; i++) {
            ToolBean tool = tools.get(i);
            if (!TextUtils.isEmpty(tool.getUrl())) {
                linkedTools.add(tool);
            }
        }

        this.tools.addAll(tools);
        // The adapter receives this widget's own accumulated list, then a full refresh redraws
        // every cell.
        toolAdapter.setToolsAndSize(this.tools, 71, 56);
        toolAdapter.notifyDataSetChanged();
    }


}
