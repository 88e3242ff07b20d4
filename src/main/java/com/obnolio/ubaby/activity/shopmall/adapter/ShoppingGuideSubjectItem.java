/*
 * Renders shopping-guide subject rows with a banner image, a title, a "new" badge and a favourite
 * checkbox with its count, and sends favourite toggles to the server. The constructor fixes one
 * content width, which sets both the image request size and the container height, so the banner
 * keeps a 2:1 frame. A favourite click posts subject_id and isfav to the topic@subject fav
 * endpoint. On success the static listener is told the row position and the new count; on failure
 * the checkbox is flipped back. Because the listener is static, one registration serves every
 * instance.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideListAdapter;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingGuideSubjectItem implements ItemProvider {
    /**
     * 监听设置
     */
    private static HomeGuideListAdapter.FavourChangeListener shoppingGuideListener = null;
    private int contentWidth = 0;
    public ShoppingGuideSubjectItem() {
        super();
        // The width is the screen width minus 32dp of margin, and if that comes out negative,
        // 480dp is used instead. For example, a 1080px screen at density 3 gives 1080 - 96 =
        // 984px, so images are requested at 984x492.
        contentWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(32.0F) < 0 ? MiscUtils.dpToPx(480.0F) : MiscUtils.getScreenWidth() - MiscUtils.dpToPx(32.0F);
    }

    /**
     * Replaces the single listener shared by all instances. Passing null stops the notifications.
     */
    public static void setFavourListener(HomeGuideListAdapter.FavourChangeListener l) {
        shoppingGuideListener = l;
    }

    /**
     * Caches the row's views and is stored as the view tag.
     */
    class ShoppingGuideSubjectHolder {
        RecyclingImageView image;
        TextView titleText;
        TextView newLabel;
        CheckBox favourCheck;
        TextView favourCountText;
        RelativeLayout containerLayout;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater parent, final int position, Object itemObject) {
        ShoppingGuideSubjectHolder holder = null;

        if (null == convertView) {
            holder = new ShoppingGuideSubjectHolder();
            convertView = parent.inflate(R.layout.shopping_guide_home_subject_item, null);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.iv_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.newLabel = (TextView) convertView.findViewById(R.id.tv_New);
            holder.favourCheck = (CheckBox) convertView.findViewById(R.id.cb_favour);
            holder.favourCountText = (TextView) convertView.findViewById(R.id.tv_favour_count);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relative_contain);
            // 记录条目位置，收藏成功后回传给监听器
            holder.favourCheck.setTag(position);
            convertView.setTag(holder);
        }

        // The holder is read from the tag on both paths. The position tag is refreshed on every
        // bind so that a recycled checkbox carries the row it now shows.
        holder = (ShoppingGuideSubjectHolder) convertView.getTag();
        holder.favourCheck.setTag(position);

        final HomeGuideListBean bean = (HomeGuideListBean) itemObject;

        if(bean.isNew){
            holder.newLabel.setVisibility(View.VISIBLE);
        }else{
            holder.newLabel.setVisibility(View.GONE);
        }

        // The checkbox follows the bean state on each bind, overwriting any state left from a
        // recycled row.
        if (bean.isClickFavour) {
            holder.favourCheck.setChecked(true);
        } else {
            holder.favourCheck.setChecked(false);
        }

        // The image is requested at contentWidth by half of that width, and the container is given
        // the same half-width height, which keeps a 2:1 frame.
        String picUrl = LinkBuilder.buildImageUrl(bean.picture.originalPic, contentWidth, contentWidth / 2, true);
        Glide.with(convertView.getContext()).load(picUrl).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).into(holder.image);
        holder.containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentWidth / 2));

        holder.favourCountText.setText(bean.favourCount);
        holder.titleText.setText(bean.title);

        final ShoppingGuideSubjectHolder holder2 = holder;
        // Read back from the tag at bind time, this equals position and is the value the listener
        // receives once the request returns.
        final int position2 = (int) holder.favourCheck.getTag();
        holder.favourCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = bean.id;
                boolean isClickFavour = bean.isClickFavour;
                List<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
                int isFavour;
                // isfav asks for the opposite of the bean's current state. An already-favoured
                // subject sends 0 to remove the favourite, and any other subject sends 1 to add
                // it.
                if (isClickFavour) {
                    isFavour = 0;
                } else {
                    isFavour = 1;
                }
                paras.add(new BasicNameValuePair("subject_id", id));
                paras.add(new BasicNameValuePair("isfav", "" + isFavour));
                ApiClient.getInstance().requestAsync("topic@subject", "fav", paras, new NetConfig.JsonCallback() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        if (null != shoppingGuideListener) {
                            shoppingGuideListener.onFavourChanged(position2, json.getString("fav_num"));
                        }
                        // The server's fav_num is both forwarded to the listener and shown in the
                        // count text. The bean itself is not changed here.
                        holder2.favourCountText.setText(json.getString("fav_num"));
                    }

                    @Override
                    public void onError(JSONObject json, ErrorInfo error) {
                        // A CheckBox toggles itself before its click listener runs, so inverting
                        // it here undoes the user's tap after a failed request.
                        holder2.favourCheck.setChecked(!holder2.favourCheck.isChecked());
                        // With no JSON body, the network error text is chosen by the attempted
                        // action, cancel or add. With a body, its errdesc is shown, and a missing
                        // errdesc only prints a stack trace.
                        if (json == null) {
                            if (isClickFavour) {
                                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_cancle_net_err));
                            } else {
                                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_fav_selected_net_err));
                            }
                        } else {
                            try {
                                MiscUtils.logObjectDetail(json.getString("errdesc"));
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
}
