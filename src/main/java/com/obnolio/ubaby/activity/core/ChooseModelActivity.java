/*
 * Lets the user pick one of three states, which the file's comments name as preparing for
 * pregnancy, pregnant and postnatal, stored under the "ubaby_info_mode" preference as "beiyun",
 * "huaiyun" or "chanhou". refreshModeView marks the stored state's row and records whether the
 * pregnant state is active along with its pregnancy start dateline. Tapping a row opens that
 * state's setup screen with request code 51 and "need_init" set to "noinit"; switching away from
 * the pregnant state first needs confirmation and writes a PREGNANT_ST event. A result code of 51
 * clears the "indexTools" preferences, flags the home page to reload and closes this screen.
 * Leaving by the title-bar back button or the back key runs saveModeChange instead.
 */
package com.obnolio.ubaby.activity.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.activity.user.SetUserPregnantInfo;
import com.obnolio.ubaby.activity.user.SetUserPreparedInfo;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

public class ChooseModelActivity extends Main implements View.OnClickListener{
    private TextView preparedTitle;
    private TextView preparedDesc;
    
    private TextView pregnantSubtitle;
    private TextView pregnantTitle;
    
    private TextView birthTitle;
    private TextView birthSubtitle;
    
    private View preparedYes;
    private View pregnantYes;
    private View childbirthYes;
    
    private View leftLine1;
    private View leftLine2;
    private View leftLine3;
    
    /**
     * First value of CalendarLogic20.getPregnancyRange(), set only in pregnant mode; it stays 0
     * otherwise, which saveModeChange treats as nothing to write.
     */
    private long pregnantDateline;
    
    /**
     * Set to true by refreshModeView for "huaiyun" and never reset here; it decides whether
     * tapping item1 asks for confirmation.
     */
    private boolean isPregnantMode = false;
    /**
     * Becomes true only through the confirmation dialog's positive button.
     */
    private boolean modeChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 
      initTitleBar(true, "我的状态");
      setupViews();
    }
    
    private void setupViews(){
        bindViews();
        modeChanged = false;
        // Saves the pending mode change before reporting RESULT_OK, so the caller sees the result
        // after the event has been written.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出新模式界面按钮
                saveModeChange();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    
    private void bindViews(){
        preparedYes = findViewById(R.id.prepared_iv_yes);
        pregnantYes = findViewById(R.id.pregnant_iv_yes);
        childbirthYes = findViewById(R.id.childbirth_iv_yes);
        
        preparedTitle = (TextView) findViewById(R.id.prepared_title);
        preparedDesc = (TextView) findViewById(R.id.prepared_desc);
        
        pregnantTitle = (TextView) findViewById(R.id.pregnant_title);
        pregnantSubtitle = (TextView) findViewById(R.id.pregnant_subtitle);
        
        birthTitle = (TextView) findViewById(R.id.birth_title);
        birthSubtitle = (TextView) findViewById(R.id.birth_subtitle);
        
        leftLine1 = findViewById(R.id.leftLine1);
        leftLine2 = findViewById(R.id.leftLine2);
        leftLine3 = findViewById(R.id.leftLine3);
        
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
        
        refreshModeView();
    }
    
    /**
     * Only sets state for the row matching the stored mode and does not reset the other rows; a
     * missing or unknown mode leaves every row as laid out.
     */
    private void refreshModeView(){
        String mode = PrefsHelper.getString("ubaby_info_mode");
        if("beiyun".equals(mode)){//备孕
            preparedYes.setSelected(true);
            preparedYes.setEnabled(true);
            preparedTitle.setSelected(true);
            preparedDesc.setSelected(true);
            
            // The current state's indicator stops taking clicks; the row item itself keeps its
            // listener.
            preparedYes.setClickable(false);
            
            leftLine1.setVisibility(View.VISIBLE);
            leftLine3.setVisibility(View.INVISIBLE);
            leftLine2.setVisibility(View.INVISIBLE);
        } else if ("huaiyun".equals(mode)){//怀孕
            pregnantYes.setSelected(true);
            pregnantYes.setEnabled(true);
            pregnantTitle.setSelected(true);
            pregnantSubtitle.setSelected(true);
            pregnantYes.setClickable(false);
            
            leftLine2.setVisibility(View.VISIBLE);
            leftLine1.setVisibility(View.INVISIBLE);
            leftLine3.setVisibility(View.INVISIBLE);
            
            isPregnantMode = true;
            
            // A null range leaves pregnantDateline at its previous value.
            Pair pair = CalendarLogic20.getPregnancyRange();
            if(null != pair){
                pregnantDateline = (Long) pair.first;
            } 
        } else if ("chanhou".equals(mode)){//产后
            childbirthYes.setSelected(true);
            childbirthYes.setEnabled(true);
            birthTitle.setSelected(true);
            birthSubtitle.setSelected(true); 
            childbirthYes.setClickable(false);
             
            leftLine3.setVisibility(View.VISIBLE); 
            leftLine1.setVisibility(View.INVISIBLE);
            leftLine2.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Example: the user confirms leaving the pregnant state, the event is written with "0", then
     * they leave the prepared-info screen without result 51 and press back here; modeChanged is
     * true and pregnantDateline is above 0, so the same event is written again with "1".
     */
    private void saveModeChange() {
        if (modeChanged) {
            if (pregnantDateline > 0l) {
                PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(),"1",pregnantDateline);
            }
        }
        // Set on every exit path that calls this method, even when nothing was written.
        HomePageActivity.needReloadIndex = true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 51 is the result code this screen acts on, the same number used as the request code;
        // this path finishes without calling saveModeChange.
        if(resultCode == 51) {
            //更新模式
            SharedPreferences sp=getSharedPreferences("indexTools", Context.MODE_PRIVATE);
            sp.edit().clear().apply();
            HomePageActivity.needReloadIndex = true;
            refreshModeView();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key saves; the event is still passed to super so normal back handling goes
        // ahead.
        if( keyCode==KeyEvent.KEYCODE_BACK ){
            saveModeChange();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item1) {
            // Cancelling the dialog changes nothing, because modeChanged and the event are only
            // touched in the positive listener.
            if (isPregnantMode) {//当前模式为怀孕
                ConfirmDialog d = new ConfirmDialog("切换状态后你的产后信息和上一段怀孕信息将被覆盖，是否确认切换？",
                        MiscUtils.getStringResource(R.string.other_button_ok),
                        MiscUtils.getStringResource(R.string.other_button_cancle),
                        MiscUtils.getStringResource(R.string.pregnant_16), false, this);
                
                d.setPositiveListener(new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modeChanged = true;
                        // Written before the setup screen opens, so it stays recorded even if that
                        // screen is abandoned.
                        PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(),"0",pregnantDateline);
                        Intent it = new Intent(ChooseModelActivity.this, SetUserPreparedInfo.class); 
                        it.putExtra("need_init","noinit");
                        startActivityForResult(it, 51);
                    }
                });
                d.show();
            } else {
                Intent it = new Intent(ChooseModelActivity.this, SetUserPreparedInfo.class); 
                it.putExtra("need_init","noinit");
                startActivityForResult(it, 51);
            }
        } else if (id == R.id.item2) {
            Intent it = new Intent(ChooseModelActivity.this, SetUserPregnantInfo.class); 
            it.putExtra("need_init","noinit");
            startActivityForResult(it, 51);
        } else if (id == R.id.item3) {
            Intent it = new Intent(ChooseModelActivity.this, SetUserPostnatalInfo.class); 
            it.putExtra("need_init","noinit");
            startActivityForResult(it, 51);
        }
    }
}
