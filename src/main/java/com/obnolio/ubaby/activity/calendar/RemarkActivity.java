/*
 * Edits the text remark of one calendar day and hands it back to the calling screen. onCreate
 * reads the old remark, a dateline and a day object from the intent. Leaving by back keeps changed
 * text only as a draft in preferences. The save button inserts an event row, drops the draft and
 * changes the result code. On opening, a stored draft brings up a dialog that either restores it
 * or discards it.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.database.Row;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.HashMap;

public class RemarkActivity extends Main{
    
	private EditText remarkInput;
	private long dateline;
	private CalendarLogic20.DayInfo calendarDay;
	/**
	 * Starts as -1, the value of Activity.RESULT_OK, and becomes 1001 only when the save button
	 * stores changed text.
	 */
	int resultCode = -1;
	Intent resultIntent = new Intent();
	private ConfirmDialog unpostDialog;
	/**
	 * Last saved text; saveRemark compares the trimmed input with it to decide whether anything
	 * changed.
	 */
	private String remark = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        remarkInput = (EditText) findViewById(R.id.addeventinfoInput);
		initTitleBar(true, MiscUtils.getStringResource(R.string.activity_remark_title));	
		
		remark = getIntent().getStringExtra("oldremark");
		dateline = getIntent().getLongExtra("dateline", System.currentTimeMillis());
		// A missing extra becomes an empty string, so the later equals and length calls never see
		// null.
		if(TextUtils.isEmpty(remark)){
		    remark="";
		}
		
		calendarDay = (CalendarLogic20.DayInfo) getIntent().getSerializableExtra("calendarday");
		
		setupActions();
	}
	
	
	private void setupActions() {
		setBackClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveRemark(false);
				finish();
			};
		});
		setRightButton(getString(R.string.btn_save), -1, new View.OnClickListener() {
            public void onClick(View v) {
                saveRemark(true);
                finish();
            }
        });
        String draft=getDraft();
        // While a draft is pending, the input stays empty until the dialog's choice fills it.
        if(draft!=null && draft.length()>0){
        	getUnpostDialog().show();
        }else{
        	remarkInput.setText(remark);
        	int remarkLength=remark.length();
        	// Puts the cursor after the last character.
        	remarkInput.setSelection(remarkLength);
        }
	}
	
	private void saveRemark(boolean gotoTemporary){
		String content = remarkInput.getText().toString().trim();
		// Trimmed input equal to remark does nothing; for example, remark abc with input abc
		// followed by spaces neither saves nor drafts.
		if(!remark.equals(content)) {
			if(gotoTemporary == false) {
				PrefsHelper.put("lastInfoContent", content);
			} else {
                clearDraft();
                // Only this branch writes to the database and updates remark, so finish then
                // returns the new text.
                saveEvent(PeriodData.PeriodType.PERIOD_INFO.getId(), content, dateline);
                resultCode = 1001;
                remark = content;
			}
		}
	}
	
	public int saveEvent(long id, String data, long dateline){
		// The database lock is held for the whole insert, and both the success path and the
		// exception path return 0.
		synchronized (DatabaseHelper.dbLock) {
			Row record = new Row(new HashMap<String, String>());
			record.put("updatetime", "0");
			record.put("mtime",DateCalendar.now().toUnixString());
			// The dateline is normalized by CalendarLogic20.getDateline before it is stored as
			// text.
			dateline = CalendarLogic20.getDateline(dateline);
			record.put("dateline", dateline + "");
			record.put("event", "" + id);
			record.put("data", data);
			DatabaseHelper helper = null;
			try {
				helper = new DatabaseHelper("events",
				        DatabaseHelper.WRITABLE);
				helper.insert(record, true);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
		}
	}
	
	private ConfirmDialog getUnpostDialog(){
   		// Built on first use and reused afterwards.
   		if(unpostDialog==null){
			unpostDialog=new ConfirmDialog(this,
				MiscUtils.getStringResource(R.string.unpost_content),
				MiscUtils.getStringResource(R.string.other_button_ok),
				MiscUtils.getStringResource(R.string.other_button_cancle),
				MiscUtils.getStringResource(R.string.dialog_title_27), true);
			unpostDialog.setPositiveListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    // Restores the draft into the input; the draft stays in preferences until a
				    // save clears it.
				    setRemarkText(getDraft());
				}
			});
			unpostDialog.setNegativeListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    // Drops the draft and falls back to the remark passed in.
				    clearDraft();
				    remarkInput.setText(remark);
				}
			});
		}
   			return unpostDialog;
	}
	
	/**
	 * 清除草稿
	 */
	public void clearDraft(){
	    PrefsHelper.remove("lastInfoContent");
	}
	
    /**
     * 获取草稿箱保存的至
     */
	private String getDraft() {
        // Uses the same preferences key that saveRemark writes and clearDraft removes.
        return PrefsHelper.getString("lastInfoContent");
    }
	
	public void setRemarkText(String text) {
		remarkInput.setText(text);
		remarkInput.setSelection(text.length());
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Hardware back works like the title bar back button: changed text is kept only as a
        	// draft.
        	saveRemark(false);
        	finish();
        	return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
	}
	
	@Override
	public void finish() {		
		// Every exit path runs this, so the returned extras carry the last saved remark rather
		// than unsaved input.
		resultIntent.putExtra("content", remark);		
		calendarDay.dayData.remark = remark;
		// An empty remark leaves hasRemark as it was.
		if(!TextUtils.isEmpty(remark)){
		    calendarDay.hasRemark=true;
		}		
		resultIntent.putExtra("calendarday", calendarDay);
		setResult(resultCode, resultIntent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
}
