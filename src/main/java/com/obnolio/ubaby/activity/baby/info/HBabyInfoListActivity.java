/*
 * Screen that toggles a drop-down popup holding a horizontal list of baby entries taken from
 * BabyStandards. onCreate calls initPage, then bindViews wires the page container and the arrow,
 * then setupPopup builds the popup, RecyclerView and BabyInfoAdapter and loads the list. Tapping
 * the arrow shows or dismisses the popup, and the arrow is rotated forward on showing and back on
 * dismissal. popupWindow, adapter and arrowView are shared by these methods, so bindViews and
 * setupPopup must run before any click is handled.
 */
package com.obnolio.ubaby.activity.baby.info;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.util.ArrayList;

public class HBabyInfoListActivity extends Main implements View.OnClickListener {
    private RecyclerView recyclerView;
    private BabyInfoAdapter adapter;
    private View popupContainer;
    private PopupWindow popupWindow;
    /**
     * Filled by setupPopup and handed to the adapter; it stays null until that call.
     */
    ArrayList<BabyInfoModel> babyInfoList=null;
    private ImageView arrowView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPage(true);
        bindViews();
        setupPopup();

    }

    private void bindViews() {
        findViewById(R.id.containerView).setOnClickListener(this);
        findViewById(R.id.iv_add_pupwindow).setOnClickListener(this);
        // Serves both as the drop-down anchor in showPopup and as the view rotateArrow animates.
        arrowView=(ImageView) findViewById(R.id.iv_add_pupwindow);

    }
    private void setupPopup() {
        // The null check makes the popup and its list view be built only once. Later calls only
        // reload the list below.
        if (adapter == null) {
            View popupView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            popupContainer = popupView.findViewById(R.id.containerView);

            adapter = new BabyInfoAdapter();

            LinearLayoutManager manager = new LinearLayoutManager(getActivityContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);

            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);

            // The popup spans the full width and wraps its content height. Making it focusable and
            // giving it a background lets a touch outside or Back dismiss it, which reaches
            // onPopupDismissed.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onPopupDismissed();
                }
            });

            // A tap on the popup's own container also dismisses it and runs the same dismiss
            // listener.
            popupContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            adapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {

                }
            });

        }
        // The query is made with a null argument. If it returns null, the adapter simply shows no
        // items.
        babyInfoList= BabyStandards.getInstance().queryBabyInfos(null);
        adapter.setItems(babyInfoList);
    }
    private void onPopupDismissed() {

        AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Passes the backward angle pair, undoing the forward turn made in showPopup.
        rotateArrow(false);

    }

    private void showPopup() {
        // Refreshes the items before showing, because setItems does not notify the RecyclerView.
        adapter.notifyDataSetChanged();
        rotateArrow(true);
        // The animation style is set before showAsDropDown so that it applies to this showing.
        popupWindow.setAnimationStyle(R.style.popup_animation);
        popupWindow.showAsDropDown(arrowView,0,0);
    }


    private void rotateArrow(boolean isForward) {
        if (isForward) {
            // The forward pair runs 0 to 180 and the backward pair 180 to 360, so one open
            // followed by one close leaves the arrow looking as it started.
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0f, 180f, 300, true, 0);
            arrowView.startAnimation(rotateAnimation);
        } else {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180f, 360f, 300, true, 0);
            arrowView.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the page container ends the activity. The arrow toggles the popup according to
        // whether it is showing.
        if (id == R.id.containerView) {
            finish();
        } else if (R.id.iv_add_pupwindow==id) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showPopup();
            }
        }
    }
}
