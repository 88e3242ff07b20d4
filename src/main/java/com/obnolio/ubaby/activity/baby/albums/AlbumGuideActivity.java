/*
 * Shows a growth-album intro screen whose single button marks the guide as seen and opens the
 * album index. During onCreate the screen closes with a notice when there is no baby data and the
 * user status is "1". Otherwise, each onResume sends an anonymous user to the login screen and
 * closes this one.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.logic.user.GrowthReferenceLogic;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.util.ArrayList;

public class AlbumGuideActivity extends Main implements View.OnClickListener{
	
	/**
	 * This is set only when onCreate has already closed the screen, so that onResume does not also
	 * show the login prompt and open the login screen.
	 */
	boolean finishedInCreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowTitleBar(true, "成长相册");
		this.findViewById(R.id.postDataBtn).setOnClickListener(this);
		ArrayList<BabyInfoModel> babydatalist = GrowthReferenceLogic.getInstance().getBabyListData(null);
		
		//当宝宝列表为空且用户状态为"1"时，提示后直接finish
		if ((babydatalist==null||babydatalist.size()==0) && TextUtils.equals(ForumUtil.getUserStatus(), "1")){
			finishedInCreate = true;
			Misc.alertCenter("别着急，怀孕之后再来记录TA的成长数据吧！");
			this.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.postDataBtn){
			// The flag is stored before the index screen opens, and finish() then takes this guide
			// off the back stack.
			Settings.set("baby_album_guide", "1");
			Intent intent = new Intent(AlbumGuideActivity.this,BabyAlbumIndexActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!finishedInCreate&&ForumUtil.isAnonymouse()){
			Misc.alertCenter("宝宝相册需要登录后才能使用");
			
			Intent intent = new Intent(this,LoginAndReg.class);
			startActivity(intent);
			finish();
		}
	}
	
}
