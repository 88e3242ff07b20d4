/*
 * Shows vote items as checkable tags, giving each tag one of four background drawables in turn.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

/**
 * @category 个人空间内的标签
 */
public class MultiLineSelfKeyGroup extends MultiLineVoteViewGroup{

    /**
     * Backgrounds are cycled by item position.
     */
    int keyBackgrounds[] = new int[]{R.drawable.key_shape01, R.drawable.key_shape02, R.drawable.key_shape03, R.drawable.key_shape04};
    
    public MultiLineSelfKeyGroup(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    @Override
    public void setData(ArrayList<VoteItem> options){
        super.setData(options);
        if(null != itemViews){
            for(int i = 0;i < itemViews.size();i++){
                CheckBox check = (CheckBox)itemViews.get(i);
                // i%4 repeats the four shapes, so the fifth tag (index 4) gets key_shape01 again.
                check.setBackgroundResource(keyBackgrounds[i%4]);
            }
        }
    }

}
