/*
 * Renders a large image advert row in a list adapter and handles taps on it. getView reuses the
 * view holder cached in the row's tag, loads the advert picture and rebinds the click listener on
 * every call, so the listener captures the current AdBean. A tap first offers the deep link to
 * AdLauncher. If there is no deep link, or AdLauncher does not handle it, the tap opens the
 * advert's link in the web page activity and sends a click statistic. Skin colours are reapplied
 * only when the forum skin style differs from the one the holder last painted.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AdBigViewProvider implements ItemProvider {

    /**
     * One loader per provider instance, built from the application context and used for every row
     * this provider renders.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());

    @Override
    public int getViewType() {
        // Row type id the adapter uses for this provider; here it is 4.
        return 4;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        // data must be an AdBean; any other type fails on this cast with a ClassCastException.
        final AdBean ad = (AdBean) data;
        AdViewHolder holder;
        // On first use the row is inflated and its children are looked up once, then stored in the
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(ApplicationManager.getContext(),
                    R.layout.topic_ad_big_item, null);
            holder = new AdViewHolder();
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.custom_ad_img);
            holder.adText = convertView.findViewById(R.id.advertTxt);
            convertView.setTag(holder);
        } else {
            holder = (AdViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(ad.pic, holder.image, IconEffect.IndexAdvertIconEffect);
        // The listener is set on every bind, not only on inflate, so a recycled row opens its
        // current advert rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deep-link path: the link fields are copied into an Advert for AdLauncher, and a
                // true result means the click was handled, so the web fallback is skipped.
                if (!TextUtils.isEmpty(ad.deeplink)) {
                    Advert param = Advert.obtain("");
                    param.setLinkurl(ad.linkUrl);
                    param.deeplink = ad.deeplink;
                    param.dp_trackers = ad.dp_trackers;
                    param.dpAdType = ad.dpAdType;
                    param.packageName = ad.packageName;
                    if (AdLauncher.handleAdClick(param, v.getContext())) {
                        return;
                    }
                }
                // Fallback: the web page activity is started by action name with the advert's link
                // url, and banner_id is fixed to "-1".
                Intent intent = new Intent();
                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("banner_id", "-1");
                intent.putExtra("tag_url", ad.linkUrl);
                intent.putExtra("com.obnolio.dayima.action.from_type", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A "CK" statistic with the advert id is sent with a null callback, so its result
                // is ignored. It is sent only on this fallback path.
                List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
                postData.add(new BasicNameValuePair("adId", String.valueOf(ad.id)));
                postData.add(new BasicNameValuePair("stsType", "CK"));
                ApiClient.getInstance().requestAsync("ad@ubabyAD", "statistc", postData, (JsonCallback) null);
                MiscUtils.startNewTask(intent);
            }
        });
        // Comparing against the style cached in the holder skips repainting rows that already show
        // the current forum skin.
        if (!SkinResolver.getForumSkinStyle().equals(holder.skinName)) {
            holder.skinName = SkinResolver.getForumSkinStyle();
            applySkin(convertView, holder);
        }
        // Only adType 2 shows the advert label; any other value hides it, which also clears the
        // label on recycled rows.
        if (ad.adType == 2) {
            holder.adText.setVisibility(View.VISIBLE);
        } else {
            holder.adText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Paints the divider and the whole row background with forum-skin colour keys; a null holder
     * leaves the row unstyled.
     */
    private void applySkin(View convertView, AdViewHolder holder) {
        if (holder != null) {
            SkinResolver.applyBackgroundColor(convertView.findViewById(R.id.tv_ad_divider),
                    SkinTarget.FORUM_SKIN,
                    "forum_divider_gray");

            SkinResolver.applyBackgroundColor(convertView,
                    SkinTarget.FORUM_SKIN,
                    "forum_topic_ad_bg");
        }
    }

    /**
     * Per-row cache kept in the row's tag; skinName records the skin style the row was last
     * painted with.
     */
    public class AdViewHolder {
        RecyclingImageView image;
        View adText;
        String skinName = "";
    }
}
