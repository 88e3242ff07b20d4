/*
 * Holds one skin cell: it inflates the layout, sizes the preview image and shows the item's name,
 * download icon and selection icon. Taps on the image become ImageDownloadManager calls chosen by
 * the item's downloadState. setItem binds an item fully, including the image load. refresh, which
 * TopPicAdapter calls after state changes, only redraws the text and icons. Both keep the previous
 * item when passed null.
 */
package com.obnolio.ubaby.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.bitmap.BitmapUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

public class TopPicViewHolder implements View.OnClickListener {
    private Context context;
    private View view;
    private RecyclingImageView image;
    private ImageView selectIcon, downloadIcon;
    private TextView descText;
    private IndexPicItem item;
    private LayoutInflater inflater;
    
    public TopPicViewHolder(LayoutInflater inflater, Context context) {
        this.context = context;
        this.inflater = inflater;
        initView();
    }
    
    public void initView() {
        view = inflater.inflate(R.layout.settoppic_item, null);
        image = (RecyclingImageView)view.findViewById(R.id.toppic);
        selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
        downloadIcon = (ImageView) view.findViewById(R.id.downloadIcon);
        descText = (TextView) view.findViewById(R.id.downloadDesc);
        
        // Three columns share the screen width less 60dp, and the height is 4/3 of the width. At
        // 1080px, with 60dp as 180px, the width is 300 and the height 400.
        int itemWidth = (ScreenMetrics.widthPixels - MiscUtils.dpToPx(60.0F)) / 3;
        int itemHeight = itemWidth * 240 / 180;
        image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
    }
    
    /**
     * INVISIBLE keeps the icon's space, so the cell does not shift when the selection changes.
     */
    public void hideSelectIcon() {
        selectIcon.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Needs a non-null item. The same drawable serves as placeholder and error image.
     */
    public void bindItem() {
         ImageRequestOptions builder = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
                 placeholder(R.drawable.comm_icon_pic_groupbanner).
                 error(R.drawable.comm_icon_pic_groupbanner).
                 build();
        GlideImageLoader.load(ApplicationManager.getContext(), image, item.previewUrl, builder, null);
        
        image.setOnClickListener(this);
        bindDescription();
        updateState();
        
        if (item.isSelected) {
            showSelectIcon();
        } else {
            hideSelectIcon();
        }
    }
    
    public void bindDescription() {
        descText.setText(item.name);
    }
    
    /**
     * Only state 4 changes the download icon, and nothing here makes it VISIBLE again. Once hidden
     * in this view, it stays hidden for items bound later.
     */
    public void updateState() {
        image.setClickable(true);
        switch (item.downloadState) {
            case 4:
                // 下载完成
                downloadIcon.setVisibility(View.GONE);
            	break;
            default:
                break;
        }
    }
    
    public void showSelectIcon() {
        selectIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * A null argument keeps the current item but still rebinds. The first call must therefore pass
     * an item, or bindItem throws NullPointerException on the empty field.
     */
    public void setItem(IndexPicItem item) {
        if (item != null) {
            this.item = item;
        }
        bindItem();
    }
    
    public void refresh(IndexPicItem item) {
        if (item != null) {
            this.item = item;
        }
        bindDescription();
        updateState();
        if (this.item.isSelected) {
            showSelectIcon();
        } else {
            hideSelectIcon();
        }
    }
    
    public IndexPicItem getItem() {
        return item;
    }
    
    public View getView() {
        return view;
    }
    
    @Override
    public void onClick(View v) {
        // States 0 and 5 enqueue, and state 1 cancels. State 2 only sets the field to 3 and
        // redraws, without telling the manager. State 3 enqueues again once both storage checks
        // pass, and state 4 asks the manager to mark the item selected.
        if (v.getId() == R.id.toppic) {
            switch (item.downloadState) {
                case 0://初始化状态
                    ImageDownloadManager.getInstance(context).enqueue(item);
                    break;
                    
                case 1://等待下载
                    ImageDownloadManager.getInstance(context).cancel(item);
                    break;
                    
                case 2://下载中
                    item.downloadState = 3;
                    updateState();
                    break;
                    
                case 3://暂停状态
                    // If either check fails, the message is logged and the method returns, leaving
                    // the state at 3.
                    if (!MiscUtils.isExternalStorageMounted()) {  
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.MEDIA_REMOVED));
                        return;
                    }
                    if (!BitmapUtils.isExternalStorageMounted()) {  
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.MEDIA_UNMOUNTABLE));
                        return;
                    }
                    ImageDownloadManager.getInstance(context).enqueue(item);
                    break;
                    
                case 4://下载完成
                    ImageDownloadManager.getInstance(context).markSelected(item);
                    break;
                    
                case 5://下载失败
                    ImageDownloadManager.getInstance(context).enqueue(item);
                    break;
                default:
                    break;
            }
        }
    }
}
