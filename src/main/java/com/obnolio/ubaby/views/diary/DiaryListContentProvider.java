/*
 * Builds the list row for one diary entry, showing its time, its text and, when it has pictures, a
 * thumbnail of the first picture with a label for the total count. getItemView inflates a row only
 * once and keeps its child views in a holder stored as the view's tag, so a recycled row is only
 * rebound through setViewValue. setViewValue sizes the thumbnail with fixPicSize, which fits the
 * first picture to the screen width, a height cap and a square minimum. It then loads the image
 * with Glide.
 */
package com.obnolio.ubaby.views.diary;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.util.HashMap;
import java.util.Map;

public class DiaryListContentProvider implements IViewProvider {

    @Override
    public int getStateType() {
        return 0;
    }

    /**
     * Width and height from the latest fixPicSize call, stored under the keys picWidth and
     * picHeight; each bound row with pictures overwrites them.
     */
    private Map<String, Integer> map;

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        // A recycled row already carries its holder in its tag, so inflation and view lookups
        // happen only for new rows.
        if (convertView == null) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.diary_item_content, null);
            YearHeadHolder holder = new YearHeadHolder();
            holder.content = (TextView) item.findViewById(R.id.tv_txt_cont);
            holder.img = (RecyclingImageView) item.findViewById(R.id.tv_img);
            holder.imgSumpop = (TextView) item.findViewById(R.id.tv_img_sumpop);
            holder.image_cont = (RelativeLayout) item.findViewById(R.id.rl_image_cont);
            holder.time = (TextView) item.findViewById(R.id.tv_time);
            item.setTag(holder);
            convertView = item;
        }
        YearHeadHolder holder = (YearHeadHolder) convertView.getTag();

        // With null data the row keeps whatever values the recycled view held before.
        if (null != data) {
            DiaryListBean topic = (DiaryListBean) data;
            setViewValue(holder, topic);
        }

        return convertView;
    }

    private void setViewValue(YearHeadHolder holder, DiaryListBean topic) {
        holder.time.setText(topic.time);
        // Text is shown at a fixed 300dp width; empty text hides the view, so only the time and
        // pictures remain.
        if (!TextUtils.isEmpty(topic.textContent) && topic.textContent != null) {
            holder.content.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
            int width = Misc.dip2px(300);
            lp.width = width;
            holder.content.setLayoutParams(lp);
            holder.content.setText(topic.textContent);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // When pictures is null, the image container is hidden.
        if (null != topic.pictures) {
            int size = topic.pictures.size();

            // Each branch sets the image container's visibility explicitly, because a recycled row
            // may still show the previous entry's picture.
            if (size > 0) {
                holder.image_cont.setVisibility(View.VISIBLE);
                String count = new String();
                // The label shows the total picture count, while only the first picture is drawn.
                count = "共" + size + "张";
                holder.imgSumpop.setText(count);
                int MaxHeight = Misc.dip2px(230);
                int MinHeight = Misc.dip2px(47);
                int Internal = Misc.dip2px(45);
                // Sizing uses the first picture's reported width and height, truncated to int; the
                // result is kept in the map field.
                this.map = fixPicSize((int) topic.pictures.get(0).width, (int) topic.pictures.get(0).height, MaxHeight, MinHeight, Internal);

                int width = this.map.get("picWidth");
                int height = this.map.get("picHeight");
                // The thumbnail URL is built for the pixel size computed above.
                String pic_url = PICOSSUtils.getThumbUrl(topic.pictures.get(0).thumbnail, width, height);
                boolean isSmall = false;
                // This test uses the original dimensions, not the scaled ones: when either
                // original side is under the 47dp minimum, the picture is shown as a minimum-size
                // square whatever fixPicSize returned.
                if ((int) topic.pictures.get(0).width < MinHeight || (int) topic.pictures.get(0).height < MinHeight) {
                    isSmall = true;
                }

                ViewGroup.LayoutParams lp = holder.img.getLayoutParams();

                if (isSmall) {
                    lp.height = MinHeight;
                    lp.width = MinHeight;
                    holder.img.setLayoutParams(lp);
                } else {
                    lp.height = height;
                    lp.width = width;
                    holder.img.setLayoutParams(lp);
                }
                // The placeholder and error drawables are the same, so a failed load looks the
                // same as a load still in progress.
                GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner).setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
                GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.img, pic_url, config, null);
            } else {
                // An empty picture list hides the container and sets the text back to the same
                // 300dp width used above.
                holder.image_cont.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
                int width = Misc.dip2px(300);
                lp.width = width;
                holder.content.setLayoutParams(lp);
            }
        } else {
            holder.image_cont.setVisibility(View.GONE);
        }
    }

    /**
     * Scales in up to three steps, each working on the previous result. First it fits the width to
     * the screen width minus Interal, then it caps the height at maxHeight, keeping the aspect
     * ratio both times. Last, it turns the result into a minHeight square if either side is below
     * minHeight. Example in pixels with maxWidth 960 and maxHeight 690: 1920x1080 scales by 0.5 to
     * 960x540, which passes the cap; 400x1380 keeps its width, then scales by 0.5 to 200x690.
     */
    private Map<String, Integer> fixPicSize(int orgPicWidth, int orgPicHeight, int maxHeight, int minHeight, int Interal) {
        int finPicWidth = orgPicWidth;
        int finPicHeight = orgPicHeight;
        Map<String, Integer> map = new HashMap<String, Integer>();
        int maxWidth = Misc.getScreenWidth() - Interal; // 最大允许宽度

        // 缩放图片
        if (orgPicWidth > maxWidth) {
            float ratio = 1;// 缩放比
            ratio = (float) maxWidth / orgPicWidth;
            finPicWidth = maxWidth;
            // The cast truncates, so the scaled side can come out one pixel short.
            finPicHeight = (int) (orgPicHeight * ratio);
        }
        if (finPicHeight > maxHeight) {
            float ratio = 1;// 缩放比
            ratio = (float) maxHeight / finPicHeight;
            finPicWidth = (int) (finPicWidth * ratio);
            finPicHeight = maxHeight;
        }
        // Example with minHeight 141: 100x2760 is capped by 0.25 to 25x690, then becomes 141x141
        // because its width is too small.
        if (finPicWidth < minHeight || finPicHeight < minHeight) {
            finPicWidth = minHeight;
            finPicHeight = minHeight;
        }
        map.put("picWidth", finPicWidth);
        map.put("picHeight", finPicHeight);

        return map;
    }

    /**
     * Child views of one row, looked up once and stored as the row's tag.
     */
    private class YearHeadHolder {
        TextView content;
        TextView imgSumpop;
        RecyclingImageView img;
        RelativeLayout image_cont;
        TextView time;
    }

}
