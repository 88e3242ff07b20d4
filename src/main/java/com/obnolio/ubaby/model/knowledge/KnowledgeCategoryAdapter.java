/*
 * Shows knowledge categories as a list that mixes title rows with content rows of up to three
 * entries each. A KnowledgeCategoryItem is either a title, bound into the title view, or a content
 * row whose three bean titles fill three text views. A content row hides its bottom line before
 * the next title and at the end of the list. The adapter keeps one title view and one content view
 * in fields, and inflates both again whenever Android passes no view to reuse.
 */
package com.obnolio.ubaby.model.knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

/**
 * 育儿知识专栏adapter
 */
public class KnowledgeCategoryAdapter extends BaseAdapter {
    private ArrayList<KnowledgeCategoryItem> list;
    /**
     * Captured once in the constructor and used by getItem and the last-row check. getCount reads
     * list.size() live instead.
     */
    int size = 0;// list的长度
    private View viewTitle, viewContent;
    private Context context;

    public KnowledgeCategoryAdapter(ArrayList<KnowledgeCategoryItem> tempList, Context context) {
        this.list = tempList;
        this.context = context;
        if (null != list) {
            size = list.size();
        }
    }

    @Override
    public int getCount() {
        return null != list ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position at or past size.
        if (null == list || size <= position) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When a convertView is passed, the title and content views from the last inflation are
        // rebound and returned.
        if (convertView == null) {
            viewTitle = MiscUtils.inflateView(R.layout.knowledge_category_title);
            TitleHolder holderTitle = new TitleHolder();
            holderTitle.title = (TextView) viewTitle.findViewById(R.id.title);
            viewTitle.setTag(holderTitle);

            viewContent = MiscUtils.inflateView(R.layout.knowledge_category_item);
            ContentHolder holderContent = new ContentHolder();
            holderContent.tv1 = (TextView) viewContent.findViewById(R.id.tv_left);
            holderContent.tv2 = (TextView) viewContent.findViewById(R.id.tv_center);
            holderContent.tv3 = (TextView) viewContent.findViewById(R.id.tv_right);
            holderContent.line = (TextView) viewContent.findViewById(R.id.line);
            viewContent.setTag(holderContent);
        }
        // The list must not be null here.
        KnowledgeCategoryItem item = list.get(position);
        if (item.isTitle()) {// 标题
            TitleHolder holder = (TitleHolder) viewTitle.getTag();
            holder.title.setText(item.getTitle());
            return viewTitle;
        }
        // 内容
        ContentHolder holder = (ContentHolder) viewContent.getTag();
        // An empty bean slot leaves its text view showing whatever was set on it last.
        if (item.getBean1() != null) {
            holder.tv1.setText(item.getBean1().getTitle());
            holder.tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (item.getBean2() != null) {
            holder.tv2.setText(item.getBean2().getTitle());
            holder.tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (item.getBean3() != null) {

            holder.tv3.setText(item.getBean3().getTitle());
            holder.tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // The size check runs first, so position + 1 is never read past the end. Example: with
        // size 5, position 4 hides the line, and position 2 followed by a title at 3 also hides
        // it.
        if (position == size - 1 || list.get(position + 1).isTitle()) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return viewContent;
    }

    /**
     * Tag holder for the single title view.
     */
    class TitleHolder {
        TextView title;
    }

    /**
     * Tag holder for the three entry texts and the divider line of a content row.
     */
    class ContentHolder {
        TextView tv1, tv2, tv3, line;
    }

}
