/*
 * A self-contained text advert view that inflates its layout into itself and shows the advert
 * description. On tap it opens the advert link in the web page activity, then submits a "CK" click
 * statistic through AdManager. setAd swaps the advert and rebinds the same inflated layout.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.libcore.util.MiscUtils;

public class FriendTextAdView extends RelativeLayout {

    public View rootView;
    public AdInfo ad;

    public FriendTextAdView(Context context, AdInfo adInfo) {
        super(context);
        this.ad = adInfo;
        // With attachToRoot true the children are added to this layout and inflate returns this
        // view, so rootView is the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.friendadprovider, this, true);
        bindView(rootView);
    }

    public void setAd(AdInfo ad) {
        this.ad = ad;
        bindView(this.rootView);
    }

    public View bindView(View converView) {
        TextView adText = (TextView) converView.findViewById(R.id.friends_ad);
        RelativeLayout adLayout = (RelativeLayout) converView.findViewById(R.id.linear_Ad);

        if (ad != null) {
            // Concatenating "" turns a null description into the text "null" instead of passing
            // null to setText.
            adText.setText(ad.description + "");
        }
        // The listener reads the ad field when clicked, so after setAd it opens the new advert. A
        // null ad makes the tap do nothing.
        adLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("banner_id", "-1");
                    intent.putExtra("tag_url", ad.linkUrl);
                    intent.putExtra("com.obnolio.dayima.action.from_type", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MiscUtils.startNewTask(intent);
                    // The statistic is submitted after the start call, and only when ad is
                    // non-null.
                    AdManager.getInstance().submitStatistic(ad.id, "CK");
                }
            }
        });
        return converView;
    }
}
