/*
 * Binds a list of shopping-guide subject beans into list rows, each with a banner image, title,
 * "new" badge, optional top divider and a favourite checkbox with its count. getView reuses rows
 * through a Holder kept in the view's tag and then sets every view from the bean at that position.
 * Tapping the checkbox sends its new checked state to the "topic@subject"/"fav" API. On success,
 * the registered listener gets the row position and the returned fav_num, and the adapter asks for
 * a redraw. On error, the checkbox is flipped back and a message is shown.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGuideAdater extends BaseAdapter{
    /** 图片的宽度*/
    private int imagWidth = Misc.getScreenWidth() -Misc.dip2px(20);
    /**
     * 数据源
     */
    ArrayList<HomeGuideListBean> guideList = new ArrayList<HomeGuideListBean>();
    Context context;
    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * after notifyDataSetChanged.
     */
    public HomeGuideAdater(Context context , ArrayList<HomeGuideListBean> guideList){
        this.guideList = guideList;
        this.context = context;
    }
    /**
     * Stays null unless set. A successful favourite call still triggers a redraw without it.
     */
    public onFavourClickListener mListener= null;
    
    public void setOnFavourClickListener(onFavourClickListener listener) {  
        mListener = listener;  
    }  
    
    @Override
    public int getCount() {
        
        return guideList.size();
    }

    @Override
    public Object getItem(int position) {
        
        return guideList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row is inflated only when no recycled view is offered. Because recycled rows keep
        // their old state, every view below is set on each bind.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_guide_home_subject_item, null);
            holder.ivContent = (RecyclingImageView) convertView.findViewById(R.id.iv_image);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvNew = (TextView) convertView.findViewById(R.id.tv_New);
            holder.cbFavour = (CheckBox) convertView.findViewById(R.id.cb_favour);
            holder.tvFavourCount = (TextView) convertView.findViewById(R.id.tv_favour_count);
            holder.relative_contain = (RelativeLayout) convertView.findViewById(R.id.relative_contain);
            holder.topView = convertView.findViewById(R.id.topLine);
            convertView.setTag(holder);
        }else{
            holder =(Holder) convertView.getTag();
        }
        final HomeGuideListBean bean = guideList.get(position);
        /* 最近更新标识的显示*/
        if (bean.isNew) {
            holder.tvNew.setVisibility(View.VISIBLE);
        }else {
            holder.tvNew.setVisibility(View.GONE);
        }
        /*topLine控制top位置分割线*/
        if (bean.position == -1) {
            holder.topView.setVisibility(View.VISIBLE);
        }else {
            holder.topView.setVisibility(View.GONE);
        }
        
        /* 首页是否已点赞，作搜藏之用途*/
        if (bean.isClickFavour) {
            holder.cbFavour.setChecked(true);
        }else {
            holder.cbFavour.setChecked(false);
        }
        holder.tvFavourCount.setText(bean.favourCount+"");

        holder.tvTitle.setText(bean.title);
        //加载图片，为:首页原图url+列表要求的尺寸
        String pic_url = PICOSSUtils.getThumbUrl(bean.picture.originalPic, imagWidth, imagWidth/2, true);
        Glide.with(convertView.getContext()).load(pic_url).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).into(holder.ivContent);
        // A fixed container height keeps row height steady while the image is still loading or has
        // failed.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, imagWidth/2);
        holder.relative_contain.setLayoutParams(layoutParams);
        // The listener is replaced on every bind so that the captured bean, position and holder
        // match the row currently shown.
        holder.cbFavour.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String id = bean.id;
                // The checkbox toggles itself before onClick runs, so this is the new state. isfav
                // 1 asks to favourite and 0 asks to unfavourite.
                final boolean isFav = holder.cbFavour.isChecked();
                ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                int favourPam = isFav ? 1:0;
                pairs.add(new BasicNameValuePair("subject_id",id));
                pairs.add(new BasicNameValuePair("isfav",""+favourPam));
                PeriodAPI.getInstance().apiAsync("topic@subject", "fav", pairs, new BasicNetWork.JsonCallBack() {
                    
                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        if (mListener != null) {
                            // fav_num is read as a string; a missing key throws JSONException out
                            // of onSuccess.
                            mListener.onFavourClick(position,json.getString("fav_num"));
                        }
                        notifyDataSetChanged();
                    }
                    
                    @Override
                    public void onError(JSONObject json, ApiModel err) {
                        //出错时，反转状态
                        holder.cbFavour.setChecked(!holder.cbFavour.isChecked());
                        
                        // A null body means no server reply. The message is chosen from the state
                        // the user tried to set.
                        if (json == null) {
                            //点击后为选中状态时提示取消失败，否则提示点亮失败
                            if (isFav) {
                                Misc.alertCenter(Misc.getStrValue(R.string.product_fav_cancle_net_err));
                            }else {
                                Misc.alertCenter(Misc.getStrValue(R.string.product_fav_selected_net_err));
                            }
                            
                        } else {
                            try {
                                // Shows the server's error description; a missing key is only
                                // logged.
                                Misc.alertCenter(json.getString("errdesc"));
                            } catch (JSONException e) {
                                
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        return convertView;
    }
    
   class Holder{
       /**整个商品的原图*/
       RecyclingImageView ivContent;
       /**标题*/
       TextView tvTitle;
       /**是否是最近更新的*/
       TextView tvNew;
        /**是否已点赞*/
       CheckBox cbFavour;
        /**点赞数*/
       TextView tvFavourCount;
       /**控制图片固定高度的RelativeLayout*/
       RelativeLayout relative_contain;
       View topView;
   }
   
   public interface onFavourClickListener{
       
       /**
        * Receives the row position and the favourite count string returned by the server.
        */
       public void onFavourClick(int position,String favNum);
       
   }
}
