/*
 * Renders one wish-item row with a thumbnail, a title and a purchase toggle button, and sends
 * toggles to the server. getView inflates a row or reuses one through a ViewHolder kept in the
 * view tag, binds the bean, and wires the button to loadData with an operation picked from the
 * bean's isComplete. On success, loadData's callback updates the bean and refreshes the button
 * only if the button's tag still holds that bean.
 */
package com.obnolio.ubaby.views.heartorder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.mydialog.DialogTips;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HeartOrderBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartCategoryItemViewProvider implements ItemProvider {
    private HorizontalScrollView scrollView;
    /**
     * One loader is created per provider instance and shared by every row this provider binds.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
    private List<BasicNameValuePair> pairs;
    private DialogTips dialogTips;

    /**
     * Kept in the row's tag so a reused convertView skips the findViewById lookups.
     */
    class ViewHolder {
        HorizontalScrollView scrollView;
        RecyclingImageView imageView;
        TextView content;
        TextView isBuy;
        RelativeLayout relativeLayout;
    }

    @Override
    public int getViewType() {
        // Returns 0, distinct from the 1 and 2 returned by the category and divider providers.
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder viewHolder = null;
        HeartOrderBean clickedOrderBean = null;
        // When data is null the row keeps whatever text and image it already had, though its click
        // listener is still replaced.
        if (data != null) {
            clickedOrderBean = (HeartOrderBean) data;
        }
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.heartcategroyitemprovider, null);
            viewHolder.imageView = (RecyclingImageView) convertView.findViewById(R.id.leftIcon);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.isBuy = (TextView) convertView.findViewById(R.id.buyText);
            viewHolder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollview);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final HeartOrderBean orderBean = clickedOrderBean;
        final ViewHolder holder = viewHolder;
        // The tag records which bean the button currently shows. loadData's callback compares
        // against it because the row may have been recycled for another bean before the response
        // arrives.
        holder.isBuy.setTag(orderBean);
        holder.isBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The operation sent is the opposite of the current state. For example, a
                // completed bean sends "udone", and the success callback treats that as not done,
                // since only "done" yields true.
                if (orderBean.isComplete) {
                    loadData(orderBean, "udone", holder.isBuy);
                } else {
                    loadData(orderBean, "done", holder.isBuy);
                }

            }
        });

        if (clickedOrderBean != null) {
            viewHolder.content.setText("" + clickedOrderBean.title);
            if (clickedOrderBean.isComplete == true) {
                viewHolder.isBuy.setSelected(true);
                viewHolder.isBuy.setText("已买");
            } else {
                viewHolder.isBuy.setText("标为已买");
                viewHolder.isBuy.setSelected(false);
            }
            // Requests a square thumbnail 60dp on each side, converted to pixels, and loads it
            // into the reused image view.
            imageLoader.loadImage(PICOSSUtils.getThumbUrl(clickedOrderBean.imagePath, Misc.dip2px(60.0f), Misc.dip2px(60.0f)), viewHolder.imageView, BitmapEffects.GroupPhotoEffect);
        }
        return convertView;
    }

    /**
     * Nothing on the bean or the button changes until the server reports success, so a failed
     * request leaves the shown state as it was.
     */
    public void loadData(final HeartOrderBean clickedOrderBean, final String op, final TextView textView) {
        pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("productId", clickedOrderBean.id + ""));
        pairs.add(new BasicNameValuePair("operation", op));
        PeriodAPI.getInstance().apiAsync("topic@subject", "mywishOperation", pairs, new BasicNetWork.JsonCallBack() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Sets the bean's isComplete from op, and updates the button only while it still
                // shows this bean.
                boolean done = "done".equals(op);
                clickedOrderBean.isComplete = done;
                if (textView.getTag() == clickedOrderBean) {
                    textView.setSelected(done);
                    textView.setText(done ? "已买" : "标为已买");
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // Only an error body carrying an "error" string is shown to the user. A null body
                // shows nothing, and a missing key is printed through the caught JSONException.
                if (json != null) {
                    try {
                        Misc.alert(json.getString("error"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
