/*
 * Supplies a blank header spacer row with view type 3. The height of its inner layout is set only
 * when the view is first inflated. A PlaceHeaderHolder passed as data can set that height, and
 * otherwise a height derived from the screen width is used.
 */
package com.obnolio.ubaby.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.PlaceHeaderHolder;

public class PlaceHeaderItem implements ItemProvider {
	@Override
	public int getViewType() {
		return 3;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {
			convertView = MiscUtils.inflateView(R.layout.view_header_placeholder2);
			View mLayout = convertView.findViewById(R.id.default_linear);
			// Integer maths: for a screen 1080 px wide, 1080 * 18 / 48 = 405 px, plus 83 dp
			// converted to pixels.
			int mH = MiscUtils.getScreenWidth() * 18 / 48 + MiscUtils.dpToPx(83);
			// A positive height from the holder replaces the default. This runs only on inflation,
			// so a recycled view keeps the height it was first given.
			if (data != null) {
				PlaceHeaderHolder mHolder = (PlaceHeaderHolder) data;
				if (mHolder != null && mHolder.height > 0) {
					mH = mHolder.height;
				}
			}
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mH);
			mLayout.setLayoutParams(mParams);
		}
		return convertView;
	}
}
