/*
 * Describes one row of a settings list and binds it to a view. The item type picks the layout in
 * getLayoutId, getView inflates that layout, and setView fills it for the types that carry
 * content. setView also keeps the bound view so the setTitle overloads can update the row in place
 * afterward. onClick flips the stored switch state for switch rows, and avatars for icon rows come
 * from a given URL, a stored preference or a local file, loaded through GlideImageLoader.
 */
package com.obnolio.ubaby.model.setting;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.io.File;

public class SettingItem {
    /**
     * Last view passed to setView; while it is null, the setTitle overloads change only the
     * fields.
     */
    View view;

    /**
     * Drawable resource used as the background of title_img, applied only for type 1 rows and only
     * when greater than 0; it stays 0 with constructors that don't take it.
     */
    int resid;
    // 0:标题，1：一行数据，2：短线，3：长线，4：开关选项，5：退出登录按钮，6：带头像图标的一行，7：带图片的一行
    int itemType;
    int id;
    String title;
    String rightContent = "";
    /**
     * Image resource for type 7 rows; -1 until a constructor or setImg_src sets it.
     */
    int img_src = -1;
    /**
     * Switch state for type 4 rows; setView reads it to check the switch and onClick rewrites it.
     */
    boolean isEnable = true;
    boolean isHtml = false;// 标题是否按HTML解析
    /**
     * Avatar source for type 6 rows: an http(s) URL, one of the keys "baby0" or "baby1", or a
     * local file path; when it is empty, setView falls back to a stored preference.
     */
    public String iocnUrl;
    /**
     * Options for the "baby0" avatar key: one drawable serves as both placeholder and error image,
     * on top of centre-cropped defaults. Each instance builds its own in the field initializer.
     */
    ImageRequestOptions boyconfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true)
            .placeholder(R.drawable.add_icon_boy)
            .error(R.drawable.add_icon_boy)
            .build();
    /**
     * Counterpart of boyconfig for the "baby1" key.
     */
    ImageRequestOptions girlconfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true)
            .placeholder(R.drawable.add_icon_girl)
            .error(R.drawable.add_icon_girl)
            .build();
    public int getImg_src() {
        return img_src;
    }

    public void setImg_src(int img_src) {
        this.img_src = img_src;
    }

    /**
     * Used for type 6 rows, which need iocnUrl; rightContent stays empty and img_src stays -1.
     */
    public SettingItem(String title, int id, int itemType, String iocnUrl){
        this.title = title;
        this.id = id;
        this.itemType = itemType;
        this.iocnUrl = iocnUrl;
    }

    /**
     * 创建基本项配置对象
     *
     * @param title
     * @param id
     * @param itemType
     */
    public SettingItem(String title, int id, int itemType) {
        this.title = title;
        this.id = id;
        this.itemType = itemType;
    }

    /**
     * 创建基本项配置对象
     *
     * @param title
     * @param id
     * @param itemType
     */
    public SettingItem(String title, String rightContent, int id, int itemType) {
        this.title = title;
        this.id = id;
        this.rightContent = rightContent;
        this.itemType = itemType;
    }

    /**
     * 创建基本项配置对象
     *
     * @param title
     * @param id
     * @param itemType
     */
    public SettingItem(String title, int id, int img_src, int itemType) {
        // Here img_src comes third and itemType fourth, unlike the (String, int, int) overload
        // where the third int is itemType.
        this.title = title;
        this.id = id;
        this.itemType = itemType;
        this.img_src = img_src;
    }

    /**
     * 创建基本项配置对象
     *
     * @param resid
     * @param title
     * @param id
     * @param img_src
     * @param itemType
     */
    public SettingItem(int resid, String title, int id, int img_src, int itemType) {
        this.title = title;
        this.id = id;
        this.itemType = itemType;
        this.img_src = img_src;
        this.resid = resid;
    }

    /**
     * 创建基本项配置对象
     *
     * @param resid
     * @param title
     * @param id
     * @param itemType
     */
    public SettingItem(int resid, String title, int id, int itemType) {
        this.title = title;
        this.id = id;
        this.itemType = itemType;
        this.resid = resid;
    }

    /**
     * 创建基本项配置对象
     *
     * @param resid
     * @param title
     * @param id
     * @param itemType
     * @param isHtml
     */
    public SettingItem(int resid, String title, int id, int itemType, boolean isHtml) {
        this.title = title;
        this.id = id;
        this.itemType = itemType;
        this.isHtml = isHtml;
        this.resid = resid;
    }

    /**
     * 创建基本项配置对象
     *
     * @param title
     * @param id
     * @param itemType
     * @param isHtml
     */
    public SettingItem(String title, int id, int itemType, boolean isHtml) {
        this.title = title;
        this.id = id;
        this.itemType = itemType;
        this.isHtml = isHtml;
    }

    /**
     * 创建基本项配置对象
     *
     * @param resid
     * @param title
     * @param rightContent
     * @param id
     * @param itemType
     */
    public SettingItem(int resid, String title, String rightContent, int id, int itemType) {
        this.title = title;
        this.id = id;
        this.rightContent = rightContent;
        this.itemType = itemType;
        this.resid = resid;
    }

    protected boolean isEnable() {
        return isEnable;
    }

    /*
     * 设置开关
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * Only type 4 rows react. The switch is first reset to the stored isEnable, then toggled, and
     * the result is stored back, so the stored value decides the outcome whatever state the reused
     * view showed. For example, true becomes checked, toggles to unchecked, and isEnable ends
     * false.
     */
    public void onClick(View convertView) {
        // 如果是开关选项
        if (4 == getItemType()) {
            CheckedTextView cktv = (CheckedTextView) convertView.findViewById(R.id.setting_switch);
            cktv.setChecked(isEnable());
            cktv.toggle();
            // 获取checked的状态
            setEnable(cktv.isChecked());
        }
    }

    public int getItemType() {
        return itemType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRightContent() {
        return rightContent;
    }

    /**
     * Returns a fresh, unfilled view for this item's layout; setView must follow to fill it.
     */
    public View getView(Context context) {
        return inflate(context);
    }

    /**
     * Fills v according to itemType and remembers it for setTitle. Types 2 and 3, and any type
     * without a branch here, are left as inflated.
     */
    public void setView(Context context, View v) {
        view = v;
        if (0 == getItemType() || 5 == getItemType()) {
            TextView title11 = (TextView) v.findViewById(R.id.title11);
            // With isHtml, Html.fromHtml renders the title's markup as styled text; otherwise the
            // raw string is shown, tags included.
            if (isHtml) {
                title11.setText(Html.fromHtml(getTitle()));
            } else {
                title11.setText(getTitle());
            }
        } else if (1 == getItemType()) {
            TextView title11 = (TextView) v.findViewById(R.id.title11);
            TextView title12 = (TextView) v.findViewById(R.id.title12);
            if (resid > 0) {
                ImageView view = (ImageView) v.findViewById(R.id.title_img);
                // The layout may lack title_img, so a missing view is skipped.
                if (view != null) {
                    view.setBackgroundResource(resid);
                }

            }
            if (isHtml) {
                title11.setText(Html.fromHtml(getTitle()));
            } else {
                title11.setText(getTitle());
            }
            // rightContent defaults to an empty string, so rows built without it show an empty
            // right column.
            title12.setText(getRightContent());
        } else if (4 == getItemType()) {
            TextView title11 = (TextView) v.findViewById(R.id.title11);
            // Type 4 rows show the plain title regardless of isHtml.
            title11.setText(getTitle());
            CheckedTextView cktv = (CheckedTextView) v.findViewById(R.id.setting_switch);
            // Shows the stored state; onClick changes it later.
            cktv.setChecked(isEnable());
        } else if (6 == getItemType()) {
            TextView title11 = (TextView) v.findViewById(R.id.title11);
            title11.setText(getTitle());
            String iconUrl = iocnUrl;
            RecyclingImageView icon = (RecyclingImageView) v.findViewById(R.id.icon);
            // Layouts without an icon view skip avatar loading entirely, including the preference
            // fallback.
            if (icon != null) {
                if (TextUtils.isEmpty(iconUrl)) {
                    // Fallback when no URL was given; the stored value may itself be empty.
                    iconUrl = PrefsHelper.getString("other_account_head_icon");
                }
                // Default avatar drawable as the error image, used for every case except the two
                // baby keys.
                ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true).error(R.drawable.user_default_avatar).build();
                // An empty source is still passed to the loader with these options rather than
                // skipped.
                if (TextUtils.isEmpty(iconUrl)) {
                    GlideImageLoader.load(icon, iconUrl, options, null);
                } else if (isHttp(iconUrl)) {
                    GlideImageLoader.load(icon, iconUrl, options, null);
                } else if (TextUtils.equals("baby1", iconUrl)) {
                    GlideImageLoader.load(icon, iconUrl, girlconfig, null);
                } else if (TextUtils.equals("baby0", iconUrl)) {
                    GlideImageLoader.load(icon, iconUrl, boyconfig, null);
                } else {
                    // Anything else is treated as a local file path, for example an absolute path
                    // such as /sdcard/head.jpg.
                    GlideImageLoader.load(icon, new File(iconUrl), options, null);
                }
            }
        } else if (7 == getItemType()) {
            // Type 7 rows put the title into title12, not title11.
            TextView title12 = (TextView) v.findViewById(R.id.title12);
            ImageView img_icon = (ImageView) v.findViewById(R.id.img_icon);
            if (-1 != getId()) {
                img_icon.setImageResource(getImg_src());
            }
            title12.setText(getTitle());
        }
    }

    public boolean isHttp(String url) {
        String lowerUrl = url.toLowerCase();
        return lowerUrl.startsWith("http://")
                || lowerUrl.startsWith("https://");
    }

    /**
     * 修改右边的标题
     *
     * @param rightContent
     */
    public void setRightContent(String rightContent) {
        this.rightContent = rightContent;
    }

    /**
     * Stores the title and, once a view is bound, writes it to title11 as plain text, even for
     * rows built with isHtml.
     */
    public void setTitle(String title) {
        this.title = title;
        if (view != null) {
            TextView title11 = (TextView) view.findViewById(R.id.title11);
            title11.setText(getTitle());
        }
    }

    /**
     * Writes to both title11 and title12 of the bound view, so it suits layouts that have both,
     * such as the type 1 row.
     */
    public void setTitle(String title, String rightContent) {
        this.title = title;
        if (view != null) {
            TextView title11 = (TextView) view.findViewById(R.id.title11);
            title11.setText(getTitle());
            TextView title12 = (TextView) view.findViewById(R.id.title12);
            this.rightContent = rightContent;
            title12.setText(rightContent);
        }
    }

    public View inflate(Context context) {
        return MiscUtils.inflateView(getLayoutId());
    }

    /**
     * Maps itemType to a layout; unknown types fall back to setubaby_item, the same layout as type
     * 1.
     */
    public int getLayoutId() {
        int id = R.layout.setubaby_item;
        switch (getItemType()) {
            case 0:
                id = R.layout.setubaby_item_title;
                break;
            case 1:
                id = R.layout.setubaby_item;
                break;
            case 2:
                id = R.layout.setubaby_item_short_line;
                break;
            case 3:
                id = R.layout.setubaby_item_long_line;
                break;
            case 4:
                id = R.layout.setubaby_item_switch;
                break;
            case 5:
                id = R.layout.setubaby_item_exit;
                break;
            case 6:
                id = R.layout.setubaby_item_icon;
                break;
            case 7:
                id = R.layout.setubaby_item_image;
                break;
        }
        return id;
    }
}
