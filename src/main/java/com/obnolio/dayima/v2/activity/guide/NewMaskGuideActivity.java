/*
 * Shows guide overlay screens chosen by int extras, one extra per screen area. It records which
 * steps were shown in a SharedPreferences file whose name includes appVersion, the same file
 * GuideIntent checks. onCreate reads each extra and the matching stored bits. For a known value it
 * calls showGuide or showGuideWithAction, which set the layout, OR the step value into the stored
 * bits, commit at once and make a tap finish the activity. Any exception in onCreate closes the
 * activity.
 */
package com.obnolio.dayima.v2.activity.guide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.MiscUtils;

public class NewMaskGuideActivity extends Base {
    /**
     * This is evaluated once when the class loads; a different value names a separate preferences
     * file, so stored guide bits do not carry over.
     */
    public static final int appVersion=MiscUtils.getVersionCode();
    private SharedPreferences.Editor prefsEditor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        try{
        	SharedPreferences prefs=getSharedPreferences("newmaskguide"+appVersion, 0);
        	prefsEditor=prefs.edit();
        	int home=getIntent().getIntExtra("home_mask_flag_v12",0); //首页
        	int forum=getIntent().getIntExtra("topic_mask_flag_v12",0); //论坛
        	int shopping=getIntent().getIntExtra("shopping_mask_flag_v12",0); //商城
        	int attention=getIntent().getIntExtra("attention_mask_flag_v12",0); //关注
        	int personal=getIntent().getIntExtra("personal_mask_flag_v12",0); //我的
        	// All stored bits are read before any switch runs, and each showGuide call ORs its
        	// step into the value read here.
        	int homeFlag=prefs.getInt("home_mask_flag_v12",0);
        	int forumFlag=prefs.getInt("topic_mask_flag_v12",0);
        	int shoppingFlag=prefs.getInt("shopping_mask_flag_v12",0);
        	int attentionFlag=prefs.getInt("attention_mask_flag_v12",0);
        	int personalFlag=prefs.getInt("personal_mask_flag_v12",0);
        	//首页
        	switch(home){
        	case 1:
        		showGuideWithAction(R.layout.guide_home_1,homeFlag,"home_mask_flag_v12",1, new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				NewMaskGuideActivity.this.finish();
        				
        			}
        		});
        		break;
        	}
        	//论坛
        	switch(forum){
        	case 1:
        		showGuide(R.layout.guide_forum_1,forumFlag,"topic_mask_flag_v12",1);
        		break;
			case 2:
				showGuide(R.layout.guide_forum_2,forumFlag,"topic_mask_flag_v12",2);
				break;
        	}
        	//商城
        	switch(shopping){
        	case 1:
        		showGuide(R.layout.guide_attention_1,shoppingFlag,"shopping_mask_flag_v12",1);
        		break;
        	}
        	//关注
        	switch(attention){
        	case 1:
        		showGuide(R.layout.guide_attention_1,attentionFlag,"attention_mask_flag_v12",1);
        		break;
        	}
        	//我的
        	switch(personal){
        	case 1:
        		showGuideWithAction(R.layout.guide_mine_1,personalFlag,"personal_mask_flag_v12",1, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NewMaskGuideActivity.this.finish();
						
					}
				});
        		break;
        	}
        }catch(Exception e){
        	finish();
        }
        
    }
    /*
     * 设置引导
     */
    private void showGuide(int layoutid,int flag,String key,int val){
    	setContentView(layoutid);
		final RelativeLayout rl_guide=(RelativeLayout) findViewById(R.id.rl_guide);
		// Example: stored 1 for topic_mask_flag_v12 with val 2 commits 3, which keeps the earlier
		// step's bit.
		prefsEditor.putInt(key,flag|val);
		prefsEditor.commit();
		rl_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewMaskGuideActivity.this.finish();
				
			}
		});
    }
    private void showGuideWithAction(int layoutid,int flag,String key,int val,View.OnClickListener listener){
    	setContentView(layoutid);
		final RelativeLayout rl_guide=(RelativeLayout) findViewById(R.id.rl_guide);
		// Layouts passed here need both rl_guide and iv_guid_attention; if either is missing, the
		// exception reaches onCreate's catch and the activity finishes.
		final View view=findViewById(R.id.iv_guid_attention);
		prefsEditor.putInt(key,flag|val);
		prefsEditor.commit();
		rl_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewMaskGuideActivity.this.finish();
				
			}
		});
		view.setOnClickListener(listener);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = true;
        // Back closes the guide directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    
}
