/*
 * Stores a background name for each page id in Settings under the key pic_tabindex_page_<id>. save
 * writes bg_name, and getBgName reads the stored value back.
 */
package com.obnolio.ubaby.skin;

import com.obnolio.libcore.database.child.Settings;

public class SkinConfig {

	String period="";
	String bg_name= "";
	int id;

	public SkinConfig() {
		
	}
	
	public SkinConfig(String period, int id) {
		this.period = period;
		this.id = id;
	}
	public SkinConfig(String period, String bg_name, int id) {
		this.period = period;
		this.bg_name = bg_name;
		this.id = id;
	}
	
	public void save() {
		Settings.set("pic_tabindex_page_"+id,bg_name);
	}
	
	public String getBgName() {
		return Settings.get("pic_tabindex_page_"+id);
	}
}
