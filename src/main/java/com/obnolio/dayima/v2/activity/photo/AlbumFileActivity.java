/*
 * Shows the image folders from AlbumFileAdapter in a grid and passes one result back to the screen
 * that opened it.
 */
package com.obnolio.dayima.v2.activity.photo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.photo.AlbumFileAdapter;
import com.obnolio.libcore.util.Misc;

public class AlbumFileActivity extends Base{

	AlbumFileAdapter adapter;
	private GridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置标题
		setTitle(Misc.getString(R.string.image_dir));
		setupAdapter();
	}
	
	/**
	 * 初始化适配器
	 */
	private void setupAdapter(){
		bindViews();

		adapter = new AlbumFileAdapter(this);
		gridView.setAdapter(adapter);
		
	}

	private void bindViews() {
		gridView = (GridView)findViewById(R.id.fileGridView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// When the screen started with request code 24 returns 25, this screen returns 33 and
		// closes; PictureAlbumActivity opens this screen with request 32 and finishes on 33, so
		// both screens close.
		if(requestCode == 24 && resultCode == 25){
			setResult(33);
			this.finish();
		}
	}
}
