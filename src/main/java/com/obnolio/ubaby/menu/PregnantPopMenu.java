/*
 * Builds a three-item pop-up menu (edit, delete, cancel) for one pregnancy record. The record's
 * list position, start and end times and current-pregnancy flag arrive as intent extras. Edit is
 * refused for the current pregnancy; for other records it stores the start and end times as
 * pregnancy events and opens EditorPregnantInfo with request code 24. Delete asks for confirmation
 * and then reports the position to the static DeleteListener, so that listener must be registered
 * before the user confirms.
 */
package com.obnolio.ubaby.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.more.EditorPregnantInfo;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

public class PregnantPopMenu extends PopMenuBase {

	/**
	 * List position handed to the listener on delete; it stays 0 when the "position" extra is
	 * absent.
	 */
	private int position; 
	private String startTime;
	private String endTime;
	private boolean pregnant = false;
	/**
	 * Static, so one listener serves every instance and is kept until setDeleteListener replaces
	 * it; when it is null, a confirmed delete only dismisses the menu.
	 */
	private static DeleteListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initMenu();
	}

	private void initMenu(){
		Intent intent = getIntent();
		// With no launching intent an empty one is used, so every hasExtra check fails and the
		// fields keep their defaults.
		if(intent == null){
			intent = new Intent();
		}
		
		if(intent.hasExtra("position")){
			position = intent.getIntExtra("position",-1);
		}
		if(intent.hasExtra("startTime")){
			startTime = intent.getStringExtra("startTime");
		}
		if(intent.hasExtra("endTime")){
			endTime = intent.getStringExtra("endTime");
		}
		if(intent.hasExtra("isPregnant")){
			pregnant = intent.getBooleanExtra("isPregnant", false);
		}
		
		// 编辑
		PopItem editeItem = new PopItem("编辑", PopItemStyle.NORAML, new ItemClickListener() {
			@Override
			public void onClick() {
				// For the current pregnancy the warning string is only passed to
				// MiscUtils.logObjectDetail; no event is written, no editor opens and the menu
				// stays open.
				if(pregnant){
					MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.editor_pregnant_warning_1));
				}else{
					PageTracker.getInstance().track(new String[]{PregnantPopMenu.this.getClass().getSimpleName(), TrackEvent.ME_HISTORYPREGNANT_EDITHISTORYPREGNANT.toKey()});
					// Missing or unparsable times become 0 and are skipped by the checks below,
					// e.g. startTime "abc" with a positive endTime inserts only the end event.
					long startTimeL = MiscUtils.parseLongOr(startTime, 0L);
					long endTimeL = MiscUtils.parseLongOr(endTime, 0L);
					if(startTimeL > 0){
						PregnancyEvents.insertEvent(PeriodType.PREGNANT_ST.getId(), 0+"", startTimeL);
					}
					if(endTimeL > 0){
						PregnancyEvents.insertEvent(PeriodType.PREGNANT_END.getId(), 0+"", endTimeL);
					}
					
					// The editor receives the original strings, not the parsed longs, so an
					// unparsable time still reaches it unchanged.
					Intent intent = new Intent(PregnantPopMenu.this, EditorPregnantInfo.class);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					MiscUtils.startActivityForResultSafe(intent, 24);
					PregnantPopMenu.this.dismissMenu();
				}
			}
		});
		this.addItem(editeItem);
		
		// 删除
		PopItem deleteItem = new PopItem("删除", PopItemStyle.NORAML, new ItemClickListener() {

			@Override
			public void onClick() {
				PageTracker.getInstance().track(new String[]{PregnantPopMenu.this.getClass().getSimpleName(), TrackEvent.ME_HISTORYPREGNANT_DELETEHISTORYPREGNANT.toKey()});
				showDeleteConfirm();
			}
		});
		this.addItem(deleteItem);

		// 取消
		PopItem cancelItem = new PopItem("取消", PopItemStyle.RED, new ItemClickListener() {

			@Override
			public void onClick() {
				PregnantPopMenu.this.dismissMenu();
			}
		});
		this.addItem(cancelItem);
	}

	private void showDeleteConfirm() {
		ConfirmDialog confirmDialog = new ConfirmDialog("确定删除吗？", "确定", "取消", "删除记录", true, this);
		confirmDialog.show();
		confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The static listener is read when the button is pressed, so one registered after
				// the dialog opened is still used.
				if(listener != null){
					listener.onDelete(position);
				}
				PregnantPopMenu.this.dismissMenu();
			}
		});
		confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PregnantPopMenu.this.dismissMenu();
			}
		});
	}

	public interface DeleteListener {
		void onDelete(int pos);
	}

	public static void setDeleteListener(DeleteListener listener_) {
		listener = listener_;
	}
	
}
