/*
 * Shows a full-screen, transparent popup that lists ActionItems in a ListView placed just below an
 * anchor view. Tapping a row passes the item and its index to an OnActionClickListener from the
 * exview ActionPopupWindow, which is a different class from the one of the same name in this
 * package, and then dismisses the popup. Touches reaching the content area or the blank top strip
 * also dismiss it. The list is shared by reference with the inner adapter, which reads it each
 * time the ListView asks for its count or rows.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.ActionPopupWindow;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.List;

/**
 * 弹出windos可以根据设置list条目来展示
 */
public class TopicLablePopMenu extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * A reused buffer that receives the anchor's on-screen x and y in showAtView.
     */
    private final int[] location = new int[2];
    private Rect anchorRect = new Rect();
    private List<ActionItem> items;
    private ActionPopupWindow.OnActionClickListener listener;

    public TopicLablePopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content view is inflated through MiscUtils rather than from the passed context. Only
     * this constructor sets up the list and items.
     */
    public TopicLablePopMenu(Context dayimaActivity, int headHeight, List<ActionItem> items) {
        View view = MiscUtils.inflateView(R.layout.topic_lable_menu_pop);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();
        // Colour 0 is fully transparent, so the window gets a background, needed for outside
        // touches and back to dismiss it, without drawing anything.
        setBackgroundDrawable(new ColorDrawable(0));
        // The list is kept by reference, and the adapter reads it through this field.
        this.items = items;
        ListView list = (ListView) view.findViewById(R.id.title_list);
        list.setAdapter(new ItemAdapter());

        list.setOnItemClickListener(this);
        // Returning false leaves the touch unconsumed after dismissing.
        view.findViewById(R.id.popContent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        view.findViewById(R.id.topBlank).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional, but the popup is dismissed after every row tap either way.
        if (listener != null) {
            listener.onActionClick(items.get(position), position);
        }

        dismiss();
    }

    public void showAtView(View v) {

        // The popup's top is placed at the anchor's bottom edge in screen coordinates. For
        // example, an anchor at y = 200 px that is 100 px tall puts it at 300 px, with x = 0 at
        // the top gravity.
        v.getLocationOnScreen(location);
        anchorRect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        showAtLocation(v, Gravity.TOP, 0, anchorRect.bottom);
    }

    public void setActionClickListener(ActionPopupWindow.OnActionClickListener listener) {
        this.listener = listener;
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the ListView gets no stable ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ActionItem item = items.get(position);
            ItemHolder holder = null;
            // A new row is inflated and its views are cached in a holder stored as the tag. A
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = MiscUtils.inflateView(R.layout.topic_lable_pop_action_item);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.actionIcon);
                holder.title = (TextView) convertView.findViewById(R.id.actionTitle);
                holder.root = convertView.findViewById(R.id.itemRoot);
                holder.divider = convertView.findViewById(R.id.title_divider);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // An iconRes of 0 skips setting the icon.
            if (item.iconRes != 0) {
                holder.icon.setBackgroundResource(item.iconRes);
            }
            holder.title.setText(item.title);

            // Skin colours are applied on every bind, so rows pick up the current forum skin
            // whenever they are drawn again.
            SkinResolver.applyTextColor(holder.title, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_text");
            SkinResolver.applyBackgroundColor(holder.root, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
            SkinResolver.applyBackgroundColor(holder.divider, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");

            return convertView;
        }

    }

    private class ItemHolder {
        ImageView icon;
        TextView title;
        View root;
        View divider;
    }
}
