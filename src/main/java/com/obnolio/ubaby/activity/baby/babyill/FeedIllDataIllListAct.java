/*
 * Shows one baby's discomfort records as a paged list grouped by day, with a top bar that picks
 * which baby to show and a popup for switching between babies. initTopBar settles babyId from the
 * intent extras, or else from the first stored baby after sorting. requestList then sends bid,
 * lastRecordDate and pageSize, and parseResponse appends a date title row plus one row per record
 * into dataList. The TopicListAdapter renders dataList through the registered provider classes.
 * Each response's lastRecordDate is the cursor for the next pull-up page. reload clears the cursor
 * and the rows when an edit screen reports a change or another baby is chosen.
 */
package com.obnolio.ubaby.activity.baby.babyill;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.detail.adapter.FeedIllAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.baby.ill.FeedIllDetailListItemDataModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedIllDataIllListAct extends Main implements View.OnClickListener {
	// 喂养异常头部
	private TextView leftText;
	private TextView centerText;
	private TextView rightText;
	// 异常空白
	private View emptyView;
	private PullToRefreshListView listView;

	private List<Class<? extends ItemProvider>> viewProviders = null;
	private TopicListAdapter adapter = null;
	private List<ViewStateProvider> dataList = new ArrayList<ViewStateProvider>();

	/**
	 * Paging cursor taken from the last response; while empty, buildParams leaves it out, so the
	 * server is asked for the first page.
	 */
	private String lastRecordDate = "";
	private String pageSize = "10";
	/**
	 * Stays true until the first empty page arrives, so that first empty page is silent and only
	 * later empty pages log the no-more message.
	 */
	private boolean noMoreTipPending = true;
	private boolean edited = false;

	private LoadingDialog loadingDialog;
	protected long babyBirthday = 0;
	private PopupWindow babyPopup;
	private View popupLayout;
	private RecyclerView recyclerView;
	private BabyInfoAdapter babyListAdapter;
	private int babyId;
	private String babyName;
	private View popupContainer;
	private ArrayList<BabyInfoModel> babyList;
	private ImageView titleIcon;
	private TextView titleText;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Order matters: initTopBar sets babyId before loadInitialData sends it, and
		// initHeaderTexts finds listView before initList attaches the adapter to it.
		initTopBar();
		initHeaderTexts();
		initList();
        loadInitialData();
        initExtras();
    }

	private void initTopBar() {
		enableDefaultTitleBar(false);

        titleText = (TextView) findViewById(R.id.title_text);
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.left_btn).setOnClickListener(this);

        int babyCount = 0;
        // queryBabyInfos may yield null, in which case babyCount stays 0, babyId keeps its default
        // 0 and no baby-specific title is set.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        if(babyList != null) {
            babyCount = babyList.size();
        }

        if (babyCount > 0) {
            // A missing or unparsable baby_id extra becomes 0 through parseIntOr, which selects
            // the fallback branch below.
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            if (babyId == 0) {
                //为0时，没有带过来值，直接拿第一个baby
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyBirthday = babyList.get(0).babyBirthday;
                babyId = babyList.get(0).bid;
                babyName = babyList.get(0).babyName;
            }else{
                //带过来值，直接拿传过来的值
                babyName = getIntent().getStringExtra("baby_nick");
                babyBirthday = getIntent().getLongExtra("baby_birthday",0);
            }
        }

        // The popup is built and the title made clickable only with two or more babies; onClick's
        // title branch relies on babyPopup existing, which holds only here.
        if (babyCount > 1) {
            if (!TextUtils.isEmpty(babyName)) {
                titleText.setText(babyName);
            }
            titleText.setOnClickListener(this);
            titleIcon.setOnClickListener(this);

            //初始化宝宝列表
            initBabyPopup();
        } else {
            titleIcon.setVisibility(View.GONE);
            titleText.setText("不舒服");
        }

	}

	private void initHeaderTexts() {
		leftText = (TextView) findViewById(R.id.leftTxt);
		centerText = (TextView) findViewById(R.id.cenTxt);
		rightText = (TextView) findViewById(R.id.rightTxt);
		leftText.setText("时间");
		centerText.setText("症状");
		rightText.setText("详情");

		emptyView = findViewById(R.id.emptyTxt);
		((TextView) emptyView).setText(MiscUtils
				.getStringResource(R.string.list_no_data_tip_14));
		listView = (PullToRefreshListView) findViewById(R.id.recordDetailList);
		// Opaque light grey in ARGB form behind the list rows.
		listView.getRefreshableView().setBackgroundColor(0xFFF6F6F6);
		listView.setIsDark(false);
		listView.setEmptyView(emptyView);
	}

	/** 初始化数据列表 */
	private void initList() {
		// Shown before the first request; both callbacks of requestList dismiss it.
		showLoadingDialog();
		viewProviders = new ArrayList<Class<? extends ItemProvider>>();
		viewProviders.add(DividerViewProvider.class);
		viewProviders.add(TitleItemRenderer.class);
		viewProviders.add(FeedIllAdapter.class);

		adapter = new TopicListAdapter(getContext(), 
				dataList, viewProviders);
		listView.setAdapter(adapter);

		// Only pulling up from the end triggers a load, so the pull-down handler is left empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// requestList is asynchronous, so the refresh indicator below is cleared straight
				// away rather than when the page arrives.
				requestList(false);
				listView.onRefreshComplete();
			}
		});
	}

	private void updateEmptyView() {
		if (dataList == null || dataList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/** 加载初始化数据 */
	private void loadInitialData() {
		requestList(true);
	}

	private void initExtras() {

	}

	/**
	 * Holds the parameters of the most recent request; each requestList call replaces it.
	 */
	List<BasicNameValuePair> requestParams;

	/** 请求数据 */
	private void requestList(final boolean needShowEmptyTip) {
		// For example, babyId 12 on the first load gives bid=12 and pageSize=10, with no
		// lastRecordDate entry because the cursor is still empty.
		requestParams = buildParams(String.valueOf(babyId), lastRecordDate, pageSize);

		ApiClient.getInstance().requestAsync("user@uncomfortable", "list",
				requestParams, new JsonCallback() {
			@Override
			public void onSuccess(JSONObject data)
					throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException,
					InvocationTargetException {
				if (data != null) {
					// A JSONException from parsing escapes onSuccess before the loading dialog is
					// dismissed below.
					parseResponse(data);
				}
				// Only the initial load updates the empty view; pull-up pages and reload pass
				// false and leave it as it was.
				if (needShowEmptyTip) {
					updateEmptyView();
				}
				dismissLoadingDialog();
			}

			@Override
			public void onError(JSONObject data, ErrorInfo e) {
				if (data != null) {
					try {
						// errdesc is only logged; if the key is absent, getString throws and the
						// exception is caught here.
						MiscUtils.logObjectDetail(data.getString("errdesc"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				dismissLoadingDialog();
			}

		});
	}

	/** 构建接口参数列表 */
	public static List<BasicNameValuePair> buildParams(String... params) {
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		//bid,lastRecordDate,pageSize
		if (!TextUtils.isEmpty(params[0])) {
			requestParams.add(new BasicNameValuePair("bid",params[0]));
		}
		if (!TextUtils.isEmpty(params[1])) {
			requestParams.add(new BasicNameValuePair("lastRecordDate",params[1]));
		}
		if (!TextUtils.isEmpty(params[2])) {
			requestParams.add(new BasicNameValuePair("pageSize",params[2]));
		}
		return requestParams;
	}

	/**
	 * 解析返回的接口数据
	 * @param data
	 * @throws JSONException
	 */
	private void parseResponse(JSONObject data) throws JSONException {
		// Drops the trailing separator that the previous page appended, so the new day groups
		// follow the last record directly. This relies on the last item always being that
		// separator.
		if (dataList.size() > 0) {
			dataList.remove(dataList.size() - 1);
		}
		// The response's cursor replaces the old one; if the key is missing, JSONException
		// propagates to onSuccess.
		lastRecordDate = data.getString("lastRecordDate");
		JSONArray result = (JSONArray)data.get("uncomfortableList");
		for(int i = 0 ; i < result.length() ; i++){
			JSONObject recordObject = (JSONObject)result.get(i);
			// recordDate 形如 yyyyMMdd
			long recordDateTimeStamp = recordObject.getLong("recordDate");

			// recordDate is a YYYYMMDD number: dividing by 10000 gives the year, the remainder
			// divided by 100 gives the month, and the last two digits give the day. Month and day
			// are then zero-padded by %02d into a YYYY-MM-DD title.
			int tempTime = (int) (recordDateTimeStamp/10000);
			int mouth = (int) (recordDateTimeStamp%10000/100);
			int day = (int) (recordDateTimeStamp%10000%100);
			UserCenterItem center = new UserCenterItem();

			center.viewProvider = TitleItemRenderer.class;

			//第一个日期标题不选中，其余选中
			if(i==0){
				center.setChecked(false);
			}else{
				center.setChecked(true);
			}
			center.setTitle(tempTime+"-"+ String.format("%02d", mouth)+"-"+String.format("%02d", day));
			dataList.add(center);

			// 接下来是每条记录本身
			JSONArray dayRecordArray = (JSONArray)recordObject.get("recordList");
			for(int j = 0 ; j < dayRecordArray.length() ; j++){
				JSONObject dayRecord = (JSONObject)dayRecordArray.get(j);

				// datelineTime is read as epoch milliseconds and shown as zero-padded HH:mm in the
				// device's default time zone.
				long datelineTime = dayRecord.getLong("datelineTime");
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(datelineTime);
				String time = String.format("%02d", c.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", c.get(Calendar.MINUTE));
				String result2 = dayRecord.getString("symptomName");
				String id = dayRecord.getString("id");

				FeedIllDetailListItemDataModel item = new FeedIllDetailListItemDataModel();
				item.illID=id;
				item.dateStr = time;
				item.feedResult = result2;
				item.viewProvider = FeedIllAdapter.class;
				dataList.add(item);
			}
		}

		//末尾追加一个分割项
		if(dataList.size()!=0){
			UserCenterItem center = new UserCenterItem();
			center.setChecked(true);
			center.viewProvider = TitleItemRenderer.class;
			dataList.add(center);
		}

		adapter.notifyDataSetChanged();
		// An empty uncomfortableList array marks the end of the data.
		if (result.length() == 0) {
			if (!noMoreTipPending) {
				MiscUtils.logMessage("没有更多内容了~~");
			}
			noMoreTipPending = false;
		}
	}


	/**
	 * 从编辑页返回且数据有改动时重新加载列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For code 100, a missing result intent counts as edited; otherwise the isEdited extra
		// decides.
		if (requestCode == 100
				&& resultCode == 100) {
			edited = true;
			if (data != null) {
				edited = data.getBooleanExtra("isEdited", false);
			}
			if (edited) {
				reload();
			}
		}
		// For code 300, a missing intent leaves edited at its previous value, so an earlier true
		// still triggers a reload.
		if(requestCode == 300
				&& resultCode == 300){
			if (data != null) {
				edited = data.getBooleanExtra("is_edit_success", false);
			}
			if (edited) {
				reload();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 重载 */
	private void reload() {
		// Clearing the cursor and the rows makes the next request fetch the first page again;
		// empty view and loading dialog are not touched.
		lastRecordDate = "";
		dataList.clear();
		adapter.notifyDataSetChanged();
		requestList(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Callers always receive result code 400, whichever way the screen is closed.
		setResult(400);
		super.finish();
	}

	public void showLoadingDialog() {
		// Posted to the UI thread, and the dialog is not shown once the activity is finishing. The
		// dialog is created with the activity context.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Created once and reused on later calls.
				if(loadingDialog == null){
					loadingDialog = new LoadingDialog(FeedIllDataIllListAct.this);
				}
				if(loadingDialog != null){
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setCancelable(true);
					loadingDialog.setMessage("正在加载数据");
					if(!isFinishing()){
						loadingDialog.show();
					}
				}
			}
		});
	}
	
	protected void dismissLoadingDialog() {
		// isShowing is checked on the calling thread before the dismissal is posted to the UI
		// thread.
		if(loadingDialog != null && loadingDialog.isShowing()){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loadingDialog.dismiss();
				}
			});
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.title_text:
                // Toggles the picker: a second title tap closes an open popup.
                if(babyPopup.isShowing()){
                    babyPopup.dismiss();
                }else{
                    showPopup();
                }
                break;
        }
    }

    /**
     * 初始化宝宝列表
     */
    private void initBabyPopup() {
        // The popup and its adapter are built once; later calls only refresh the adapter's items.
        if(babyListAdapter == null) {
            popupLayout = findViewById(R.id.fl_popup_fc);
            View popupView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            popupContainer = popupView.findViewById(R.id.containerView);

            babyListAdapter = new BabyInfoAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(babyListAdapter);

            babyPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, including outside touches and item clicks, fades out the
                    // overlay and turns the arrow back.
                    hidePopup();
                }
            });
            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });

            babyListAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // position indexes babyList, the same list handed to the adapter through
                    // setItems.
                    final int caseBabyId = babyList.get(position).bid;
                    babyPopup.dismiss();
                    // Choosing the baby already shown only closes the popup, so no request is
                    // sent.
                    if(babyId == caseBabyId){
                        //选中的宝宝与当前宝宝相同时不重新加载
                        return;
                    }
                    babyId = caseBabyId;
                    babyName = babyList.get(position).babyName;
                    if(!TextUtils.isEmpty(babyName)){
                        titleText.setText(babyName);
                    }
                    // reload clears the rows and cursor and fetches the new baby's first page.
                    reload();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Only reached if babyList was null when the top bar was set up.
        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyListAdapter.setItems(babyList);
    }

    /**
     * 隐藏宝宝列表
     */
    private void hidePopup() {
        // 300 ms fade from opaque to transparent; the overlay becomes GONE only once the fade
        // ends.
        AlphaAnimation hideAnim = AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupLayout.startAnimation(hideAnim);

        rotateArrow(false);
    }

    /**
     * 显示宝宝列表
     */
    private void showPopup() {
        // Marks exactly the current baby as selected before the adapter redraws.
        for (BabyInfoModel babyInfo : babyList) {
            if (babyInfo.bid == babyId) {
                babyInfo.isSelected = true;
            } else {
                babyInfo.isSelected = false;
            }
        }
        babyListAdapter.notifyDataSetChanged();
        rotateArrow(true);

        babyPopup.setAnimationStyle(R.style.popup_animation);
        // Drops down anchored below the left button, with no offset.
        babyPopup.showAsDropDown(findViewById(R.id.left_btn), 0, 0);

        // The overlay is made visible first so that the 500 ms fade-in below can play on it.
        popupLayout.setVisibility(View.VISIBLE);//显示弹窗的遮罩层

        AlphaAnimation showAnim = AnimationFactory.getInstance().createAlphaAnimation(0f, 1f, 500, false, 0);
        popupLayout.startAnimation(showAnim);
    }

    /**
     * 是否旋转导航条上的箭头
     * @param isShow
     */
    private void rotateArrow(boolean isShow) {
        // Show turns the arrow 0 to 180 degrees and hide turns it 180 to 360, so a full open-close
        // cycle ends at the starting orientation.
        if (isShow) {
            RotateAnimation rotateUp = AnimationFactory.getInstance().createRotateAnimation(
                    0.0f, 180.0f, 300, true, 0);
            titleIcon.startAnimation(rotateUp);
        } else {
            RotateAnimation rotateDown = AnimationFactory.getInstance().createRotateAnimation(
                    180.0f, 360.0f, 300, true, 0);
            titleIcon.startAnimation(rotateDown);
        }
    }
}
