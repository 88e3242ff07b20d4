/*
 * Supplies each tab as an inflated TextView showing the upper-cased title for that position, using
 * either a default layout or a layout passed in.
 */
package com.obnolio.dayima.v2.view.scrolltab;

import android.view.View;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.MiscUtils;

public class TextTabProvider implements TabProvider {

    private String[] titles;
    /**
     * -1 means no custom layout was given, so getTabView inflates the default tab layout.
     */
    private int tabLayoutRes = -1;
    public TextTabProvider(String[] titles){
        this.titles = titles;
    }

    public TextTabProvider(String[] titles, int tabLayoutRes) {
        this.titles = titles;
        this.tabLayoutRes = tabLayoutRes;
    }

    @Override
    public View getTabView(int position) {
        TextView t;
        if(tabLayoutRes == -1){
            t = (TextView)MiscUtils.inflateView(R.layout.tabs);
        }else{
            t = (TextView)MiscUtils.inflateView(tabLayoutRes);
        }

        // Positions past the end of titles still get a view, just with no text set.
        if(position < titles.length){
            t.setText(titles[position].toUpperCase());
        }
        return t;
    }
}
