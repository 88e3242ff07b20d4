/*
 * Compound view that shows a question's text and an optional picture grid, inflated from a layout
 * into itself. When toggleable, tapping the root row flips expanded, shows or hides the content
 * block and turns the arrow with one of two prebuilt 300 ms half-turn rotations. When not
 * toggleable, the arrow is hidden and the content is always shown.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class QuestionContentView extends LinearLayout implements View.OnClickListener {
    public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
    /**
     * Starts true and is flipped by each tap on a toggleable view.
     */
    public boolean expanded = true;
    public boolean toggleable = false;
    public ImageView arrowImage;
    public RelativeLayout rootLayout;
    public LinearLayout linearRoot;
    public RelativeLayout contentLayout;
    public TextView contentText;
    public PicListGridView picGrid;
    public PictureAdapter picAdapter;

	/**
	 * Built once per view in the constructor. The collapse rotation holds its -180 end angle
	 * through fill-after, and the expand rotation runs from -180 back to 0.
	 */
	RotateAnimation expandAnimation;
    RotateAnimation collapseAnimation;
    public QuestionContentView(Context context, AttributeSet attributeSet, ArrayList<PictureItem> pictures, String content, boolean toggleable) {
        super(context, attributeSet);
        // The passed list replaces the default empty one and must not be null, since its size is
        // read below.
        this.pictures = pictures;
        this.toggleable = toggleable;
        // Attaching with true makes the inflated views children of this layout, so lookups on the
        // returned view find them.
        View view = LayoutInflater.from(context).inflate(R.layout.question_content_view, this, true);
        arrowImage = (ImageView)view.findViewById(R.id.image);
        rootLayout = (RelativeLayout)view.findViewById(R.id.relative_root);
        linearRoot = (LinearLayout)view.findViewById(R.id.linear_root);
        contentLayout = (RelativeLayout)view.findViewById(R.id.linerContent);
        contentText = (TextView)view.findViewById(R.id.txtContent);
        contentText.setText(content);
        picGrid = (PicListGridView)view.findViewById(R.id.picListGridView);
        // If there are pictures, the grid is sized to exactly their count; if there are none, the
        // grid is hidden.
        if(this.pictures.size()>0){
            picGrid.setVisibility(View.VISIBLE);
            picAdapter = new PictureAdapter(context, this.pictures, true);

            picGrid.setMaxSize(this.pictures.size());
            picGrid.setAdapter(picAdapter, false, 1.0f);
        }else{
            picGrid.setVisibility(View.GONE);
        }
        rootLayout.setOnClickListener(this);
        // A non-toggleable view hides the arrow and keeps the content visible; taps still reach
        // onClick but change nothing.
        if(!toggleable){
            arrowImage.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        if(expandAnimation==null){
            expandAnimation = AnimationFactory.getInstance().createRotateAnimation(-180,0,300,false,0);
        }
        if(collapseAnimation==null){
            collapseAnimation = AnimationFactory.getInstance().createRotateAnimation(0,-180,300,true,0);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.relative_root){
            if(toggleable){
                // While expanded is true, a tap shows the content, turns the arrow to -180, marks
                // it selected and clears expanded. The next tap hides the content, rotates the
                // arrow from -180 back to 0, clears selected and sets expanded again.
                if(expanded){
                    contentLayout.setVisibility(View.VISIBLE);
                    arrowImage.startAnimation(collapseAnimation);
                    arrowImage.setSelected(true);
                    expanded=false;
                }else{
                    contentLayout.setVisibility(View.GONE);
                    arrowImage.startAnimation(expandAnimation);
                    arrowImage.setSelected(false);
                    expanded=true;
                }
            }
        }
    }
}
