/*
 * Builds an edit/delete/cancel pop-up menu for one test-paper record whose position, title,
 * content and keys arrive as intent extras. Edit removes the record by title through
 * SterilityStrip and opens AddTestPaper with the same data under request code 24. Delete confirms
 * first and then hands the position to the static DeleteListener.
 */
package com.obnolio.ubaby.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.activity.calendar.event.AddTestPaper;
import com.obnolio.ubaby.activity.calendar.event.SterilityStrip;

public class TestPaperPopMenu extends PopMenuBase {

	private int position; 
	private String title;
	private String content;
	private String keys;
	
	/**
	 * Shared by all instances through setDeleteListener; a null listener makes a confirmed delete
	 * just close the menu.
	 */
	private static DeleteListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initMenu();
	}

	private void initMenu(){
		Intent intent = getIntent();
		if(intent == null){
			intent = new Intent();
		}
		
		// Absent extras leave the fields at their defaults: position 0 and the strings null.
		if(intent.hasExtra("position")){
			position = intent.getIntExtra("position",-1);
		}
		if(intent.hasExtra("title")){
			title = intent.getStringExtra("title");
		}
		if(intent.hasExtra("content")){
			content = intent.getStringExtra("content");
		}
		if(intent.hasExtra("keys")){
			keys = intent.getStringExtra("keys");
		}
		
		// 编辑
		PopItem editeItem = new PopItem("编辑", PopItemStyle.NORAML, new ItemClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(TestPaperPopMenu.this, AddTestPaper.class);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// Position is sent as a String, e.g. 3 becomes "3", so the receiving screen must
				// read it as a string extra.
				intent.putExtra("position", position + "");
				intent.putExtra("keys", keys);
				// The removal keyed by title runs before the editor is launched, so it does not
				// depend on the launch succeeding.
				SterilityStrip.removeRecord(title);
				MiscUtils.startActivityForResultSafe(intent, 24);
				TestPaperPopMenu.this.dismissMenu();
				
			}
		});
		this.addItem(editeItem);
		
		// 删除
		PopItem deleteItem = new PopItem("删除", PopItemStyle.NORAML, new ItemClickListener() {

			@Override
			public void onClick() {
				showDeleteConfirm();
			}
		});
		this.addItem(deleteItem);

		// 取消
		PopItem cancelItem = new PopItem("取消", PopItemStyle.RED, new ItemClickListener() {

			@Override
			public void onClick() {
				TestPaperPopMenu.this.dismissMenu();
			}
		});
		this.addItem(cancelItem);
	}

	private void showDeleteConfirm() {
		ConfirmDialog confirmDialog = new ConfirmDialog("确定删除吗？", "确定", "取消", "删除记录", true, this);
		confirmDialog.show();
		// The positive button passes position to the listener and then closes the menu; the
		// negative button only closes it.
		confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null){
					listener.onDelete(position);
				}
				TestPaperPopMenu.this.dismissMenu();
			}
		});
		confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TestPaperPopMenu.this.dismissMenu();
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
