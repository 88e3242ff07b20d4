/*
 * Abstract base that gives each feed record an id, title and description.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public abstract class BaseFeedModel implements ViewStateProvider {

	public int id;
	public String title;
	public String desc;

}
