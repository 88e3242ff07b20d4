/*
 * Builds or recycles the list row for an AdBean advert. It loads the ad picture, shows the ad
 * badge when needed, applies forum skin colours, and attaches a click handler. On click, a
 * deeplink is tried first through AdLinkLogic. If the bean has no deeplink, or openUrl returns
 * false, a click statistic is sent asynchronously and a web page activity is started with the ad's
 * link URL. The ViewHolder remembers the last forum style it applied, so skin colours are
 * reapplied only when that style changes.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.ad.AdLinkLogic;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AdViewProvider implements IViewProvider{
    private ImageLoader imageLoader;
    public AdViewProvider(){
        // One loader, built on the application context, is created per provider and reused for
        // every row it binds.
        imageLoader = new ImageLoader(ApplicationManager.getContext());
    }
    public int getStateType() {
        return 4;
    }

    public View getItemView(View convertView, LayoutInflater inflater,
            int position, Object obj) {
        View row = null;
        ViewHolder holder = null;
        // The cast assumes obj is an AdBean; a null obj fails at bean.pic below. The variable is
        // final so the click listener can capture it.
        final AdBean bean = (AdBean)obj;
        if(convertView == null){
            // Inflates through View.inflate with the application context and no parent, not
            // through the supplied inflater.
            row = View.inflate(ApplicationManager.getContext(), R.layout.topic_ad_big_item, null);
            holder = new ViewHolder();
            holder.image = (RecyclingImageView)row.findViewById(R.id.custom_ad_img);
            holder.advertTxt = row.findViewById(R.id.advertTxt);
            row.setTag(holder);
        }else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // Runs on every bind, since a recycled row still shows the previous ad's image.
        imageLoader.loadImage(bean.pic, holder.image, BitmapEffects.IndexAdvertIconEffect);
        // A new listener replaces the old one on each bind, so a recycled row opens the ad it
        // currently shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //优先唤起dp跳转
                if(!TextUtils.isEmpty(bean.deeplink)){
                    // openUrl takes an Advert, so the bean's deeplink fields are copied into one.
                    // Only a true result ends the click; otherwise control falls through to the
                    // web page path.
                    Advert advert = Advert.obtain("");
                    advert.setLinkurl(bean.linkUrl);
                    advert.deeplink = bean.deeplink;
                    advert.dp_trackers = bean.dp_trackers;
                    advert.dpAdType =bean.dpAdType;
                    advert.packageName = bean.packageName;

                    if(AdLinkLogic.openUrl(advert,v.getContext())){
                        return;
                    }
                }


                Intent intent = new Intent();
                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("banner_id", "-1");
                intent.putExtra("tag_url", bean.linkUrl);
                intent.putExtra("com.obnolio.dayima.action.from_type", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                List<BasicNameValuePair> bvps = new ArrayList<>();
                bvps.add(new BasicNameValuePair("adId",String.valueOf(bean.id)));
                bvps.add(new BasicNameValuePair("stsType","CK"));
                // The statistic is sent with a null callback, so its result is ignored. It is sent
                // only on the web page path, not when the deeplink opens.
                PeriodAPI.getInstance().apiAsync("ad@ubabyAD", "statistc", bvps, null);
                Misc.startActivity(intent);
            }
        });

        // The style is compared with the one last applied to this holder, so recycled rows skip
        // the skin work when the style has not changed.
        if(!SkinManager.getForumStyle().equals(holder.currendtStyle)){
            holder.currendtStyle = SkinManager.getForumStyle();
            setSkin(row,holder);
        }

        // Only adType 2 shows the badge. Both branches set visibility, so a recycled row never
        // keeps a stale badge.
        if(bean.adType == 2){
            holder.advertTxt.setVisibility(View.VISIBLE);
        }else {
            holder.advertTxt.setVisibility(View.GONE);
        }

        return row;
    }
    private void setSkin(View itemView,ViewHolder holder){
        // A null holder skips skinning entirely.
        if(holder != null){
            SkinManager.setSkinColor(itemView.findViewById(R.id.tv_ad_divider), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
            SkinManager.setSkinColor(itemView, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_ad_bg");
        }
    }
    public class ViewHolder {
        RecyclingImageView image;
        View advertTxt;
        String currendtStyle = "";
    }


}
