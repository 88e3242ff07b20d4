/*
 * Holds one row of a ranking list: rank icon and text, user avatar, nick and id, day counts, score
 * and step text, all kept as display-ready values. It always reports state type 0 and returns
 * whatever provider class is stored in providerView, which is null until a caller sets it.
 */
package com.obnolio.ubaby.model.chat;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;

public class HealthRankItem implements ViewStateProvider {
	public int rankIconResId;
	public String rank;
	public String avatar_path;
	public String nick;
	public String days;
	public String recordDays;
	
	public String score;
	
	public String uid;
	
	public String step_info;
	
	public Class<? extends ItemProvider> providerView =null;//显示控件的provider
	
	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return providerView;
	}

}
