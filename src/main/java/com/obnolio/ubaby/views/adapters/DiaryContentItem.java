/*
 * Builds diary list rows of view type 0 from DiaryListBean. Each row shows the time, optional text
 * at a fixed 300dp width, and, when pictures exist, the first picture's thumbnail with a count
 * label. computePicSize fits that picture to the screen width minus padding, caps its height and
 * enforces a minimum square. Its result sizes the thumbnail URL and, unless the original is small,
 * the image view. The view holder is created on inflation and read back from the tag on every
 * call.
 */
package com.obnolio.ubaby.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 日记内容展示
 */
public class DiaryContentItem implements ItemProvider {


    /**
     * Holds only the most recent computed size; each bind overwrites it, so it keeps no per-row
     * state.
     */
    private Map<String,Integer> picSize;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
        if(convertView == null){
            convertView = (ViewGroup)inflater.inflate(R.layout.diary_item_content,null);
            DiaryContentViewHolder holder = new DiaryContentViewHolder();
            holder.textContent = (TextView)convertView.findViewById(R.id.tv_txt_cont);
            holder.picture = (RecyclingImageView)convertView.findViewById(R.id.tv_img);
            holder.picCount = (TextView)convertView.findViewById(R.id.tv_img_sumpop);
            holder.picContainer = (RelativeLayout)convertView.findViewById(R.id.rl_image_cont);
            holder.time = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }
        // Read from the tag for both fresh and recycled rows, so the row must have been inflated
        // by this provider.
        DiaryContentViewHolder holder = (DiaryContentViewHolder) convertView.getTag();

        if(item !=null ){
            DiaryListBean bean = (DiaryListBean) item;
            bindContent(holder,bean);

        }
        return convertView;
    }


    private class DiaryContentViewHolder{
        TextView textContent;
        RecyclingImageView picture;
        TextView picCount;
        RelativeLayout picContainer;
        TextView time;

    }

    private void bindContent(DiaryContentViewHolder holder, DiaryListBean bean){
        holder.time.setText(bean.time);
        // Null or empty text hides the text view completely.
        if(TextUtils.isEmpty(bean.textContent) || bean.textContent == null){
            holder.textContent.setVisibility(View.GONE);
        }else {
            holder.textContent.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.textContent.getLayoutParams();
            // Whenever text is shown, its width is fixed at 300dp.
            params.width = MiscUtils.dpToPx(300);
            holder.textContent.setLayoutParams(params);
            holder.textContent.setText(bean.textContent);
        }
        // Null pictures hide the picture container, as an empty list does.
        if(null != bean.pictures){
            int picCount = bean.pictures.size();
            if(picCount > 0){
                holder.picContainer.setVisibility(View.VISIBLE);
                String countStr = new String();
                // Counts all pictures, e.g. 3 gives 共3张, although only the first is displayed.
                countStr = "共" + picCount + "张";
                holder.picCount.setText(countStr);

                // Passed to computePicSize by position: 230dp fills its maxWidth slot, which caps
                // the height; 47dp fills maxHeight, which acts as the minimum side; 45dp is
                // subtracted from the screen width.
                int picMinWith = MiscUtils.dpToPx(230);
                int picMinHeight = MiscUtils.dpToPx(47);
                int picTxtPaddings=MiscUtils.dpToPx(45);
                //pic实际图片尺寸和容器进行比例放大缩小
                picSize = computePicSize((int)bean.pictures.get(0).width,(int)bean.pictures.get(0).height,picMinWith,picMinHeight,picTxtPaddings);
                int picWidth = picSize.get("picWidth").intValue();
                int picHeight = picSize.get("picHeight").intValue();
                String thumbNailUrl = LinkBuilder.buildImageUrl(bean.pictures.get(0).thumbnail, picWidth, picHeight);

                // Tests the first picture's original pixel size, not the computed one, against
                // 47dp; if either side is smaller, the view becomes a 47dp square.
                boolean isSmallPic = false;
                //当图片宽或高小于最小值时，按最小尺寸显示
                if ((int)bean.pictures.get(0).width < picMinHeight || (int)bean.pictures.get(0).height < picMinHeight ){
                    isSmallPic = true;
                }

                ViewGroup.LayoutParams picParams = holder.picture.getLayoutParams();
                if(isSmallPic){
                    picParams.height = picMinHeight;
                    picParams.width = picMinHeight;
                    holder.picture.setLayoutParams(picParams);
                }else{
                    // Otherwise the view takes the computed size, the same size requested in the
                    // thumbnail URL.
                    picParams.height = picHeight;
                    picParams.width = picWidth;
                    holder.picture.setLayoutParams(picParams);
                }

                ImageRequestOptions options = ImageRequestOptions
                        .toBuilder(GlideImageLoader.defaultOptions)
                        .placeholder(R.drawable.comm_icon_pic_groupbanner)
                        .error(R.drawable.comm_icon_pic_groupbanner)
                        .build();

                // The placeholder and error images are the same drawable, and no load listener is
                // attached.
                GlideImageLoader.load(ApplicationManager.getContext(), holder.picture, thumbNailUrl, options, null);
            }else {
                holder.picContainer.setVisibility(View.GONE);
                // An empty list hides the container the same way and re-applies the 300dp text
                // width.
                ViewGroup.LayoutParams params = holder.textContent.getLayoutParams();
                params.width = MiscUtils.dpToPx(300);
                holder.textContent.setLayoutParams(params);
            }
        }else {
            holder.picContainer.setVisibility(View.GONE);
        }

    }

    /**
     * 按比例缩放图片，使其不超过屏幕可用宽度和最大高度，且不小于最小尺寸
     */
    private Map<String, Integer> computePicSize(int width,int height,int maxWidth,int maxHeight,int numPadding){
        // Worked example on a 1080px screen at density 3: 45dp of padding is 135px, leaving 945. A
        // 2000x1000 picture becomes 945 wide and 945 / 2000 * 1000 = 472 tall.
        Map<String,Integer> size = new HashMap<>();
        //需要空间的尺寸,否则无法显示全尺寸图片
        int needSpaceWidth = 0;
        // A picture wider than this space is scaled down to it, keeping its aspect ratio.
        needSpaceWidth = MiscUtils.getScreenWidth()- numPadding;
        int picWidth = 0;
        int picHeight = 0;
        if(width > needSpaceWidth){
            picWidth = needSpaceWidth;
            picHeight = (int)((float)picWidth/width * height);
        }else{
            picWidth = width;
            picHeight = height;
        }

        // A height above the cap (230dp = 690px at density 3) is clamped, and the width is scaled
        // by the same ratio: 600x1500 becomes 276 by 690.
        if(picHeight > maxWidth){
            picWidth = (int)((float)maxWidth/picHeight * picWidth);
            picHeight = maxWidth;
        }
        //小图大小显示
        if(picWidth < maxHeight || picHeight < maxHeight){
            // If either side ends below the floor (47dp = 141px at density 3), both sides become
            // the floor, so a very thin picture is shown as a square.
            picWidth = maxHeight;
            picHeight = maxHeight;
        }

        size.put("picWidth",picWidth);
        size.put("picHeight",picHeight);
        return size;
    }
}
