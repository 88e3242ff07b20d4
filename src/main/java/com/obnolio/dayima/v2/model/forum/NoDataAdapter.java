/*
 * Shows a single "no data" row in a list, with a text label and a skinned icon. The no-argument
 * constructor picks the text from string resources by the type set through setType; the title
 * constructor always shows the given title. The last inflated row is cached so onLightChanged can
 * reapply the icon background after a skin change.
 */
package com.obnolio.dayima.v2.model.forum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;

public class NoDataAdapter extends BaseAdapter {

    public static final int NEW = 0;
    public static final int PIC = 1;
    public static final int HOT = 2;

    /**
     * Holds the row inflated most recently, so onLightChanged can restyle it without a fresh
     * getView call. It stays null until the first getView.
     */
    View cache = null;

    /**
     * True for the no-argument constructor, which chooses text by type; false when a fixed title
     * was given.
     */
    boolean hasManyTitles;
    String title;
    int type = 0;

    public NoDataAdapter() {
	hasManyTitles = true;
    }

    public NoDataAdapter(String title) {
	this.title = title;
	hasManyTitles = false;
    }

    @Override
    public int getCount() {
	// Always exactly one row, whatever the data state.
	return 1;
    }

    @Override
    public Object getItem(int position) {
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data, parent, false);
	    cache = convertView;
	}
	TextView no_data_tv = (TextView) convertView.findViewById(R.id.list_empty_text);

	if (hasManyTitles) {
	    // NEW, HOT and any unknown type share one message, and only PIC gets its own. For example,
	    // setType(5) shows the same text as NEW.
	    switch (type) {
	    case NEW:
	    case HOT:
		no_data_tv.setText(parent.getContext().getString(R.string.other_1076));
		break;
	    case PIC:
		no_data_tv.setText(parent.getContext().getString(R.string.other_1077));
		break;
	    default:
		no_data_tv.setText(parent.getContext().getString(R.string.other_1076));
		break;
	    }
	} else {
	    no_data_tv.setText(title);
	}
	View image_loading = convertView.findViewById(R.id.list_empty_icon);
	SkinResolver.applyBackgroundResource(image_loading, SkinResolver.SkinTarget.FORUM_SKIN, "lib_core_ui_forum_arrow1");
	return convertView;
    }

    public void onLightChanged() {
	// Does nothing before the first getView, since there is no row to restyle yet.
	if (cache != null) {
	    View image_loading = cache.findViewById(R.id.list_empty_icon);
	    SkinResolver.applyBackgroundResource(image_loading, SkinResolver.SkinTarget.FORUM_SKIN, "lib_core_ui_forum_arrow1");

	}
    }

    public void setType(int type) {
	this.type = type;
    }

}
