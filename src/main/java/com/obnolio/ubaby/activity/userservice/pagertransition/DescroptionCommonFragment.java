/*
 * Builds the page for one membership-rights description from a RightsDescBean passed in its
 * arguments. onCreateView inflates the layout and looks up the header, title, description and
 * image views. It then picks a header background, a title colour and the image state from the
 * bean's position. Finally it fills the header and both description texts from the bean. Only
 * position 0 makes the image clickable, and a tap there opens MembersMallActivity.
 */
package com.obnolio.ubaby.activity.userservice.pagertransition;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.MembersMallActivity;
import com.obnolio.ubaby.activity.userservice.beans.RightsDescBean;

public class DescroptionCommonFragment extends Fragment implements DragLayout.GotoDetailListener {

    /**
     * These view references are assigned in onCreateView and are null until it runs.
     */
    private TextView userTitleTxt;
    private TextView userDescriptionTxt;
    private TextView equityTitleTxt;
    private TextView equityDescriptionTxt;
    private TextView dTitleTxt;
    private ImageView userVipForDisplay;
    private RelativeLayout topTitleBgView;

    @Override
    public void gotoDetail() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.usermember_fragment_rightdescription_nornal_layput, null);

        topTitleBgView = (RelativeLayout) view.findViewById(R.id.topTitleBgView);
        dTitleTxt = (TextView) view.findViewById(R.id.dTitleTxt);

        userDescriptionTxt = (TextView) view.findViewById(R.id.userDescriptionTxt);
        equityDescriptionTxt = (TextView) view.findViewById(R.id.equityDescriptionTxt);

        equityTitleTxt = (TextView) view.findViewById(R.id.equityTitleTxt);
        userTitleTxt = (TextView) view.findViewById(R.id.userTitleTxt);

        userVipForDisplay = (ImageView) view.findViewById(R.id.userVipForDisplay);


        // The fragment must be created with an arguments Bundle. A missing "descriptionData" entry
        // gives null here, which skips all binding and leaves the layout's default content.
        RightsDescBean description = (RightsDescBean) getArguments().get("descriptionData");
        if (description != null) {

            // Positions 0, 1 and 2 each set their own header background, title colour and image
            // state. Any other value keeps what the layout defines.
            if (description.position == 0) {
                dTitleTxt.setText("超值兑换");
                topTitleBgView.setBackgroundResource(R.drawable.member_dialog_rect_2);
                // Fully opaque ARGB colour, and both section titles get the same value.
                userTitleTxt.setTextColor(0xffffb658);
                equityTitleTxt.setTextColor(0xffffb658);
                userVipForDisplay.setVisibility(View.VISIBLE);
                userVipForDisplay.setBackgroundResource(R.drawable.me_img_commoditybg);
                // Each call to onCreateView installs a new listener, which starts the mall
                // activity from the clicked view's context.
                userVipForDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentshop = new Intent(v.getContext(), MembersMallActivity.class);
                        Misc.startActivity(intentshop);
                    }
                });
            } else if (description.position == 1) {
                userVipForDisplay.setVisibility(View.VISIBLE);
                dTitleTxt.setText("社区装扮");
                topTitleBgView.setBackgroundResource(R.drawable.member_dialog_rect_1);
                userTitleTxt.setTextColor(0xffff8b8a);
                equityTitleTxt.setTextColor(0xffff8b8a);
                userVipForDisplay.setBackgroundResource(R.drawable.me_img_mebg);
                // Clears any listener, so the image shown for position 1 does nothing when tapped.
                userVipForDisplay.setOnClickListener(null);
            } else if (description.position == 2) {
                dTitleTxt.setText("服务型权益");
                topTitleBgView.setBackgroundResource(R.drawable.member_dialog_rect_3);
                userTitleTxt.setTextColor(0xff3cd3db);
                equityTitleTxt.setTextColor(0xff3cd3db);
                // INVISIBLE rather than GONE, so the image still takes up its space in the layout.
                userVipForDisplay.setVisibility(View.INVISIBLE);
            }

            // This runs for every position after the branch, so the header always ends up with the
            // bean's title, whatever text the branch set.
            dTitleTxt.setText(description.title);

            userDescriptionTxt.setText(description.serviceUser);
            equityDescriptionTxt.setText(description.serviceDescription);

        }
        return view;
    }

}
