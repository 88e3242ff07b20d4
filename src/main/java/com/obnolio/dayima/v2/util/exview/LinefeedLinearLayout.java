/*
 * Lays out a list of strings as tag items that wrap onto new rows, inside a vertical LinearLayout
 * of horizontal row layouts. The row width comes from a global layout listener, because the width
 * is zero until the view has been laid out. setTextList and that listener both call layoutItems
 * once a width and a list are known. createItemView inflates each item with a text and a delete
 * icon tagged with its position, and onClick maps taps back to positions in items for the
 * ItemClickListener.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.MiscUtils;

import java.util.List;

public class LinefeedLinearLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Width in pixels used for wrapping rows; it stays 0 until a global layout reports a positive
     * width.
     */
    private int containerWidth;
    /**
     * onClick reads the string at a tag position from this list, not from the view, so its order
     * must match the laid out items.
     */
    List<String> items;
    /**
     * Extra width added to each measured text, used both for the item's own width and for the row
     * accounting.
     */
    private int itemGap = MiscUtils.dpToPx(33.7);
    /**
     * Applied to the delete icons of items created later; View.GONE means they start hidden.
     */
    private int deleteButtonVisibility = View.GONE;
    private ItemClickListener itemClickListener;
    
    public LinefeedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps firing until a positive width is seen, then unregisters itself. If a list was already
     * set, that same callback performs the first layout.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int width = LinefeedLinearLayout.this.getWidth();
            if (width > 0) {
                // 在onCreate中得到的view的width,height都是0，必须得用这种方法才能得到正确的高宽
                containerWidth = LinefeedLinearLayout.this.getWidth();
                getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }

            // 容器显示了并且容器的宽高已经加载正确之后就进行flowlayout
            // 显示
            if (items != null && containerWidth > 0) {
                layoutItems();
            }
        }
    };
    
    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setDeleteButtonVisibility(int visibility){
        this.deleteButtonVisibility = visibility;
        int childCount = getChildCount();
        for(int i = 0;i < childCount; i++){
            View child = this.getChildAt(i);
            if(child != null && child.findViewById(R.id.item_delete) != null){
                child.findViewById(R.id.item_delete).setVisibility(visibility);
            }
        }
    }
    
    public List<String> getItems(){
        return this.items;
    }
    
    public LinefeedLinearLayout(Context context) {
        this(context, null);
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    private void addChild(ViewGroup parent,View view){
        parent.addView(view);
    }
    /**
     * Before a width is known this only stores the list and leaves the layout to the global layout
     * listener; after that it replaces all rows at once.
     */
    public void setTextList(List<String> textList) {
        items = textList;
        if (containerWidth > 0) {
            removeAllViews();
            layoutItems();
        }
    }

    /**
     * Greedy wrap: each item takes its text width plus itemGap from the remaining row width, and a
     * new row opens when the item no longer fits. With a 600 px row and item widths 250, 250 and
     * 200, the row drops to 350, then 100; 200 doesn't fit, so a second row starts and drops to
     * 400. The first item of a row is added even if it is wider than the row, which leaves a
     * negative remainder.
     */
    private void layoutItems() {
        boolean isNewLine = true;
        int lineWidth = containerWidth;
        LinearLayout ll = null;
        FrameLayout childLayout = null;

        int length = items.size();
        for (int i = 0; i < length; i++) {
            String str = items.get(i);

            if (isNewLine) {
                // 开启新的一行
                ll = new LinearLayout(getContext());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams llparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                llparams.leftMargin = 0;
                llparams.topMargin = 0;
                llparams.rightMargin = 0;
                llparams.bottomMargin = 0;
                ll.setLayoutParams(llparams);
                ll.setPadding(0, 0, 0, 0);
                lineWidth = containerWidth;
                addChild(this, ll);
                // 向新开的一行中添加第一个元素
                childLayout = createItemView(i, str);
                addChild(ll, childLayout);
                TextView view = (TextView) childLayout.findViewById(R.id.item_text);
                Paint paint = view.getPaint();
                float textWidth = paint.measureText(str) + itemGap;
                // 减去添加元素的宽度之后剩余的宽度
                lineWidth = (int) (lineWidth - (textWidth));
                isNewLine = false;
            } else {
                childLayout = createItemView(i, str);
                TextView view = (TextView) childLayout.findViewById(R.id.item_text);
                // 计算该元素所占的宽度
                Paint paint = view.getPaint();
                float textWidth = paint.measureText(str) + itemGap;
                if (lineWidth >= textWidth) {
                    // 如果当前行还可以容纳此控件
                    addChild(ll,childLayout);
                    lineWidth = (int) (lineWidth - (textWidth));
                } else {
                    // 当前行已放不下，需要另起一行
                    ll = new LinearLayout(getContext());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    LayoutParams llparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    llparams.leftMargin = 0;
                    llparams.topMargin = 0;
                    llparams.rightMargin = 0;
                    llparams.bottomMargin = 0;
                    ll.setLayoutParams(llparams);
                    ll.setPadding(0, 0, 0, 0);
                    lineWidth = containerWidth;
                    addChild(this, ll);
                    addChild(ll,childLayout);
                    lineWidth = (int) (lineWidth - (textWidth));
                }
            }
        }
    }

    /**
     * 初始化一个标签项
     */
    private FrameLayout createItemView(int position,String text) {
        FrameLayout layout = null;
        // The dark skin uses its own item layout; any other skin name uses the default one.
        if(SkinResolver.SkinStyle.DARK.getStyleName().equals(SkinResolver.getForumSkinStyle())){
            layout = (FrameLayout)MiscUtils.inflateView(R.layout.linefeed_ll_item2_layout);
        }else{
            layout = (FrameLayout)MiscUtils.inflateView(R.layout.linefeed_ll_item_layout);
        }
        TextView textView = (TextView) layout.findViewById(R.id.item_text);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setOnClickListener(this);
        // The tag carries the list position that onClick reads, and setId reapplies the id that
        // onClick dispatches on.
        textView.setTag(position);
        textView.setId(R.id.item_text);
        Paint paint = textView.getPaint();
        // Same width formula as layoutItems, so the item takes exactly the width its row deducts
        // for it. The height is the text height plus a fixed dp padding.
        float textWidth = paint.measureText(text) + itemGap;
        LayoutParams params = new LayoutParams((int)textWidth,measureTextHeight(textView)+MiscUtils.dpToPx(12.5));
        layout.setLayoutParams(params);
        ImageView imageView = (ImageView)layout.findViewById(R.id.item_delete);
        imageView.setBackgroundResource(R.drawable.delete_tag);
        imageView.setId(R.id.item_delete);
        imageView.setOnClickListener(this);
        imageView.setTag(position);
        imageView.setVisibility(deleteButtonVisibility);
        return layout;
    }
    
    /**
     * The font top is negative, so descent - top is the full line height. For example top -20.3
     * and descent 5.1 give ceil(25.4) = 26, plus the compound top and bottom padding.
     */
    private int measureTextHeight(TextView textView){
        int h = 0;
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        h = (int)Math.ceil(fm.descent - fm.top);
        h += textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return h;
    }
    @Override
    public void onClick(View view) {
        // The text and the delete icon share one handler, and the view id picks the callback. A
        // callback runs only when a listener is set and the tag is an Integer.
        int id = view.getId();
        if (id == R.id.item_delete) {
            if(itemClickListener != null && view.getTag() != null && view.getTag() instanceof Integer){
                int position = (Integer)view.getTag();
                itemClickListener.onItemDelete(position,items.get(position));
            }
        } else if (id == R.id.item_text) {
            if(itemClickListener != null && view.getTag() != null && view.getTag() instanceof Integer){
                int position = (Integer)view.getTag();
                itemClickListener.onItemClick(position,items.get(position));
            }
        }
    }
    
    public interface ItemClickListener{
        void onItemDelete(int position,String content);
        void onItemClick(int position,String content);
    }

}
