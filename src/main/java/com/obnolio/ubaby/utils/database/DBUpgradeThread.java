/*
 * Thread whose run only calls Thread.run. The private helper getIsUpdateDB returns true only when
 * Misc.getVersion() is at least 7 and the tip table check isContainsValue("link", "testadmin")
 * succeeds under DB.muti_thread_lock inside a transaction. Any exception makes it return false.
 */
package com.obnolio.ubaby.utils.database;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.database.DB;

/**
 * 
 * 升级数据库数据
 * 
 *
 */
public class DBUpgradeThread extends Thread {

	@Override
	public void run() {
		super.run();
		
	}
	
	private boolean getIsUpdateDB(){
		boolean isUpdate = false;
		if(Misc.getVersion() >= 0x7){
			synchronized (DB.muti_thread_lock) {
				DB db = null;
				try {
					db = new DB("tip");
					db.beginTransaction();
					isUpdate = db.isContainsValue("link","testadmin");
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (db != null) {
						db.endTransaction();
						db.close();
					}
				}
			}
		}
		return isUpdate;
	}

}
