/*
 * Renders explanation rows from the list held by BaseListAdapter. Each row shows an optional icon
 * and then either plain text or a MemoTextView, depending on the item's weight. createItemView
 * inflates a layout only for a new row and keeps its lookups in an ExplainViewHolder stored as the
 * view tag.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.exview.MemoTextView;
import com.obnolio.ubaby.model.event.ExplainItem;

import java.util.List;

public class ExplainAdapter extends BaseListAdapter<ExplainItem> {
    public ExplainAdapter(Context context, List<ExplainItem> list) {
        super(context, list);
    }

    public class ExplainViewHolder {
        ImageView icon;
        TextView content;
        MemoTextView memo;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_explain_item, null);
            ExplainViewHolder vh = new ExplainViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.recordIcon);
            vh.content = (TextView) convertView.findViewById(R.id.recordContent);
            vh.memo = (MemoTextView) convertView.findViewById(R.id.memoRecordContent);
            convertView.setTag(vh);
        }
        // Reads the holder back for both new and recycled rows, since a new row's tag is set just
        // above.
        ExplainViewHolder vh = (ExplainViewHolder) convertView.getTag();
        ExplainItem item = getItems().get(position);
        // A null item leaves the row as it was last bound.
        if (item != null && !"".equals(item)) {
            int resId = item.getIconResId();
            // An id of zero or less hides the icon with INVISIBLE, which keeps its space so the
            // text stays aligned.
            if (resId > 0) {
                vh.icon.setVisibility(View.VISIBLE);
                vh.icon.setBackgroundResource(resId);
            } else {
                vh.icon.setVisibility(View.INVISIBLE);
            }
            // Weight 37 shows the value in the memo view and any other weight shows it as plain
            // text. Each branch hides the other view, because a recycled row may have shown
            // either.
            if (item.weight == 37) {
                vh.content.setVisibility(View.GONE);
                vh.memo.setVisibility(View.VISIBLE);
                vh.memo.setDesc(item.getEventValue(), TextView.BufferType.NORMAL);
            } else {
                vh.content.setVisibility(View.VISIBLE);
                vh.memo.setVisibility(View.GONE);
                vh.content.setText(item.getEventValue());
            }
        }

        return convertView;
    }
}
