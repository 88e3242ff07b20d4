/*
 * Serializable holder of a picture, its URL and title, plus a share flag defaulting to false.
 */
package com.obnolio.ubaby.activity.web;

import com.obnolio.dayima.v2.model.PictureItem;

import java.io.Serializable;

public class PicturePageInfo implements Serializable {
	public PictureItem picture;
	public String url;
	public String title;
	public boolean needShare=false;
}
