/*
 * Shows the user's babies in a horizontal list inside a dropdown popup below the title. The
 * initial baby id, nickname and mode come from the intent. The popup opens the first time the
 * window gains focus. Picking a baby posts a HomeTabThridBean carrying its id on the EventBus.
 * Every way of closing the popup fades out the backdrop frame and then finishes the activity.
 */
package com.obnolio.ubaby.activity.user.baby;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.HomeTabThridBean;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class SelectedBabyActivity extends Main {

	private String currentModel;

	private BabyInfoAdapter adapter;

	private View titleView;

	private View popupFrame;

	private PopupWindow popupWindow;

	private RecyclerView recyclerView;

	private View containerView;

	ArrayList<BabyInfoModel> babyList;

	/**
	 * Defaults to 0 when the intent has no baby_id, which also matches the placeholder entry's
	 * bid. An item click updates it, and showPopup uses it to mark the selected entry.
	 */
	private int babyId;

	private String babyNick;

	/**
	 * Ensures that only the first focus gain opens the popup, so later focus changes do not show
	 * it again.
	 */
	private boolean popupShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		babyId = getIntent().getIntExtra("baby_id", 0);
		babyNick = getIntent().getStringExtra("baby_nick");
		currentModel = getIntent().getStringExtra("currentModel");
		initPopup();
	}

	private void initPopup() {
		// The views, adapter and popup are built only once, but the baby list below is reloaded on
		// every call.
		if (adapter == null) {
			titleView = findViewById(R.id.topTitleTv);
			popupFrame = findViewById(R.id.fl_popup_fc);
			View myView = MiscUtils.inflateView(R.layout.babylist_home_popup_window);
			recyclerView = (RecyclerView) myView.findViewById(R.id.recycler_view);
			containerView = myView.findViewById(R.id.containerView);
			adapter = new BabyInfoAdapter();
			LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
			linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(linearLayoutManager1);
			recyclerView.setAdapter(adapter);
			popupWindow = new PopupWindow(myView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// A non-null background lets touches outside the popup and the back key dismiss it on
			// older Android versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// All dismissals, whether from an outside touch, the back key, a container tap or a
			// selection, go through dismissPopup and so close the activity.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					dismissPopup();
				}
			});
			containerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			adapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View itemView, int position) {
					// The position indexes babyList, which is the same sorted list handed to the
					// adapter, so rows and entries line up.
					babyId = babyList.get(position).bid;
					babyNick = babyList.get(position).babyName;
					HomeTabThridBean homeTabThridBean = new HomeTabThridBean("home");
					homeTabThridBean.id = babyId;
					EventBus.getDefault().post(homeTabThridBean);
					popupWindow.dismiss();
				}

			});
		}
		babyList = BabyStandards.getInstance().queryBabyInfos(null);
		if (TextUtils.equals("", currentModel)) {
			// Appends a placeholder entry with bid 0, an empty name, a zero birthday and a fixed
			// icon.
			BabyInfoModel pregnancyInfoModel = new BabyInfoModel();
			pregnancyInfoModel.bid = 0;
			pregnancyInfoModel.babyName = "";
			pregnancyInfoModel.babyBirthday = 0L;
			pregnancyInfoModel.babyIconRes = R.drawable.home_icon_ready;
			babyList.add(pregnancyInfoModel);
		} else if (TextUtils.equals("", currentModel)) {
			BabyInfoModel pregnancyInfoModel = new BabyInfoModel();
			pregnancyInfoModel.bid = 0;
			pregnancyInfoModel.babyName = "";
			pregnancyInfoModel.babyBirthday = 0L;
			pregnancyInfoModel.babyIconRes = R.drawable.home_icon_pregnancy;
			babyList.add(pregnancyInfoModel);
		}
		// Sorting runs after any placeholder is appended, so the comparator orders it along with
		// the real babies.
		Collections.sort(babyList, new BabyBirthdayComparator());
		adapter.setItems(babyList);
	}

	private void dismissPopup() {
		// Fades the backdrop from opaque to clear over 300 ms, and finishing waits for
		// onAnimationEnd so the fade completes first.
		AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1.0F, 0.0F, 300L, false, 0);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popupFrame.setVisibility(View.GONE);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		popupFrame.startAnimation(animation);
	}

	private void showPopup() {
		// The selection flags are recomputed on each show, so exactly the entries whose bid equals
		// babyId are marked.
		for (BabyInfoModel babyInfoModel : babyList) {
			if (babyInfoModel.bid == babyId) {
				babyInfoModel.isSelected = true;
			} else {
				babyInfoModel.isSelected = false;
			}
		}
		adapter.notifyDataSetChanged();
		popupWindow.setAnimationStyle(R.style.popup_animation);
		// showAsDropDown needs the title view attached to a window, which is why this runs from
		// onWindowFocusChanged and not from onCreate.
		popupWindow.showAsDropDown(titleView, 0, 0);
		popupFrame.setVisibility(View.VISIBLE);
		// The backdrop fades in over 500 ms while the popup slides in with its own animation
		// style.
		AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(0.0F, 1.0F, 500L, false, 0);
		popupFrame.startAnimation(animation);
		popupShown = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !popupShown) {
			showPopup();
		}
	}
}
