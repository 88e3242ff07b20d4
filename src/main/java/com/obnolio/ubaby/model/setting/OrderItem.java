/*
 * Builds one row of an order detail screen from a type code. The constructor fixes the main text
 * and type, the setters store more text and an id, and getView inflates the layout chosen by
 * getLayoutId and then binds the stored values. Types 1, 5 and 7 fill text into their views, and
 * type 6 only looks up its icon view. Other codes get a layout with nothing bound. The values are
 * read only inside setView, so setters must run before getView.
 */
package com.obnolio.ubaby.model.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.ubaby.R;

/**
 * 自定义的ListItem widget
 */
public class OrderItem implements View.OnClickListener {

    /**
     * Used in two ways, set through setSubColor. In type 1 rows it is a text color for the state
     * view, and in type 5 rows it is a background resource for the title image. A value of 0 skips
     * both.
     */
    private int id;

    private String string = "";
    private String tv_content = "";
    private String tv_sub = "";

    private TextView title, content, subTitle;
    private int itemType = 1;

    private ImageView stateImg, titleImg;
    private RecyclingImageView icon;

    /**
     * 构造方法
     *
     * @param t 该item的文字信息
     * @param type 该item的类型
     */
    public OrderItem(String t, int type) {
        string = t;
        itemType = type;
    }

    /**
     * 设置内容文字
     */
    public void setContent(String tv) {
        tv_content = tv;
    }

    /**
     * 设置子标题
     */
    public void setSubTitle(String tv) {
        tv_sub = tv;
    }

    public void setSubColor(int id) {
        this.id = id;
    }

    public void setView(View view) {
        //单行信息
        if (itemType == 1) {
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            subTitle = (TextView) view.findViewById(R.id.state);
            title.setText(string);
            content.setText(tv_content);
            subTitle.setText(tv_sub);
            if (id != 0) {
                subTitle.setTextColor(id);
            }
        } else if (itemType == 6) {
            icon = (RecyclingImageView) view.findViewById(R.id.icon);
        } else if (itemType == 7) {
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.subTitle);
            content = (TextView) view.findViewById(R.id.content);
            content.setText(tv_content);
            title.setText(string);
            subTitle.setText(tv_sub);
        } else if (itemType == 5) {
            titleImg = (ImageView) view.findViewById(R.id.titleImg);
            stateImg = (ImageView) view.findViewById(R.id.stateImg);
            content = (TextView) view.findViewById(R.id.content);
            if (id != 0) {
                titleImg.setBackgroundResource(id);
            }
            // In type 5 rows the constructor text fills the content view instead of a title.
            content.setText(string);
            stateImg.setOnClickListener(this);
        }
    }

    /**
     * 获取view的方法
     */
    public View getView(Context context, View view) {
        int resID = getLayoutId();
        // A new view is inflated without a parent on every call, so the view passed in is replaced
        // rather than reused.
        view = LayoutInflater.from(context).inflate(resID, null);
        view.setOnClickListener(this);
        setView(view);
        return view;
    }

    /**
     * 根据类型获取不同的layout ID
     */
    public int getLayoutId() {
        // Unlisted codes, including 1 and 4, fall back to the normal item layout.
        int res = R.layout.orderdetail_item_normal;
        switch (itemType) {

            case 2: // 2.短分割线
                res = R.layout.setubaby_item_short_line;
                break;
            case 3: // 3.长分割线
                res = R.layout.setubaby_item_long_line;
                break;
            case 5://5.文字+图标
                res = R.layout.order_detail_pay;
                break;
            case 6: // 6.图标
                res = R.layout.orderdetail_item_icon;
                break;
            case 7: // 7.纯文字信息
                res = R.layout.order_detail_img;
                break;
            case 8: // 8.分割线
                res = R.layout.setubaby_item_divider;
                break;
        }
        return res;
    }

    /**
     * Receives clicks from every row and from the type 5 state image. The body is empty, so these
     * clicks have no effect.
     */
    @Override
    public void onClick(View v) {

    }

}
