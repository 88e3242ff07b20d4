/*
 * Renders one subject card in a shopping-guide list, with a banner image sized to the content
 * width, a new badge, title, favourite count and a favourite checkbox. Tapping the checkbox sends
 * an asynchronous favourite request whose action comes from the bean's stored state. On success
 * the bean flag and count are updated and the static listener, shared by all instances, gets the
 * row position and new count; on error the checkbox is flipped back and a message is shown.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideAdater;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListItemViewProvider implements IViewProvider{
    /**
     * Content width is the screen width minus 32 dp of horizontal padding, with 480 dp used if
     * that would be negative; on a 1080-pixel screen at density 3 this gives 1080 - 96 = 984
     * pixels and a banner height of 492.
     */
    private int screenWidth = Misc.getScreenWidth() - Misc.dip2px(32) < 0 ? Misc.dip2px(480) : Misc.getScreenWidth() - Misc.dip2px(32);
    /**
     * Static, so the latest registration replaces any earlier one for every provider instance;
     * null means no one is notified.
     */
    private static HomeGuideAdater.onFavourClickListener mListener = null;
    public static void setOnFavourClickListener(HomeGuideAdater.onFavourClickListener listener){
        mListener = listener;
    }
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View v, LayoutInflater vi, final int position, Object data) {
        Holder holder;
        if (v == null) {
            holder = new Holder();
            v = vi.inflate(R.layout.shopping_guide_home_subject_item, null);
            holder.ivContent = (RecyclingImageView) v.findViewById(R.id.iv_image);
            holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
            holder.tvNew = (TextView) v.findViewById(R.id.tv_New);
            holder.cbFavour = (CheckBox) v.findViewById(R.id.cb_favour);
            holder.tvFavourCount = (TextView) v.findViewById(R.id.tv_favour_count);
            holder.relative_contain = (RelativeLayout)v.findViewById(R.id.relative_contain);
            v.setTag(holder);
        } else
            holder = (Holder) v.getTag();
        // recycled views must report the current position
        holder.cbFavour.setTag(position);
        final HomeGuideListBean bean = (HomeGuideListBean) data;
        if (bean.isNew) {
            holder.tvNew.setVisibility(View.VISIBLE);
        } else {
            holder.tvNew.setVisibility(View.GONE);
        }

        // The checkbox is set from the bean on each bind because a recycled view would otherwise
        // still show the previous row's state.
        if (bean.isClickFavour) {
            holder.cbFavour.setChecked(true);
        } else {
            holder.cbFavour.setChecked(false);
        }
        // The thumbnail is requested at the content width by half of it, matching the container
        // height set below.
        String pic_url  = PICOSSUtils.getThumbUrl(bean.picture.originalPic, screenWidth,  screenWidth / 2, true);
        Glide.with(v.getContext()).load(pic_url)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .error(R.drawable.comm_icon_pic_groupbanner)
                .into(holder.ivContent);
        holder.relative_contain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 2));
        holder.tvFavourCount.setText(bean.favourCount);
        holder.tvTitle.setText(bean.title);
        // The position is read back from the tag set above and captured in the listener, so the
        // later network callback reports the row that was bound at the time of the tap.
        final int favPosition = (Integer) holder.cbFavour.getTag();
        holder.cbFavour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = bean.id;
                // The value sent is based on the bean, not the checkbox. 0 removes the favourite
                // and 1 adds it. bean.isClickFavour is updated once the request succeeds.
                final boolean isFav = bean.isClickFavour;
                ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                int favourPam ;
                if(isFav){
                    favourPam = 0;
                }else {
                    favourPam = 1;
                }
                pairs.add(new BasicNameValuePair("subject_id",id));
                pairs.add(new BasicNameValuePair("isfav", ""+favourPam));
               // Runs asynchronously under the topic@subject module with the fav method; both
               // callbacks write to the bean and holder captured at bind time.
               PeriodAPI.getInstance().apiAsync("topic@subject", "fav", pairs, new BasicNetWork.JsonCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        // The bean is flipped only here, so a failed request leaves it unchanged
                        // and the next tap sends the same action again.
                        bean.isClickFavour = !isFav;
                        if(mListener != null){
                            mListener.onFavourClick(favPosition, json.getString("fav_num"));
                        }
                        // The count shown comes from the server's fav_num rather than from local
                        // arithmetic.
                        holder.tvFavourCount.setText(json.getString("fav_num"));

                    }

                    @Override
                    public void onError(JSONObject json, ApiModel err) {
                        // The CheckBox has already toggled itself on the tap, so inverting it
                        // restores the state it had before the tap.
                        holder.cbFavour.setChecked(!holder.cbFavour.isChecked());
                        // A null json is treated as a network failure and picks the message for
                        // the attempted action; otherwise the server's errdesc is shown, and a
                        // missing errdesc is only logged.
                        if(json == null){
                            if (isFav) {
                                Misc.alertCenter(Misc.getStrValue(R.string.product_fav_cancle_net_err));
                            } else {
                                Misc.alertCenter(Misc.getStrValue(R.string.product_fav_selected_net_err));
                            }
                        }else {
                            try {
                                Misc.alertCenter(json.getString("errdesc"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        });
        return v;
    }
    class Holder {
        TextView tvTitle;
        TextView tvNew;
        CheckBox cbFavour;
        TextView tvFavourCount;
        RecyclingImageView ivContent;
        RelativeLayout relative_contain;
    }
}
