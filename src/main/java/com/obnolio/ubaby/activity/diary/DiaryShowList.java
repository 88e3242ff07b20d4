/*
 * Shows a paged, pull-to-refresh list of diary entries, either the user's own or another user's
 * when the intent carries a receiver uid, filtered by one of three diary types chosen from a title
 * popup. onCreate reads the intent extras, derives the filter and type parameters, and builds a
 * DiaryListProvider that is handed the one shared DiaryDataCallback; it then wires the views,
 * listeners and adapter over diaryItems. For the user's own diaries with a nickname set, a
 * sync-status query runs before the first load and may show a sync dialog instead.
 * DiaryDataCallback.onResult replaces or appends rows according to isRefresh, dataChanged and
 * typeChanged, and stores the loader's page model for the next pull-up. A loading dialog covers
 * each load, and a delayed handler message hides it after two minutes if it is still flagged as
 * shown.
 */
package com.obnolio.ubaby.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.diary.DiaryListBean;
import com.obnolio.ubaby.views.adapters.DiaryContentItem;
import com.obnolio.ubaby.views.adapters.DiaryDateItem;
import com.obnolio.ubaby.views.adapters.DiaryListProvider;
import com.obnolio.ubaby.views.adapters.YearHeaderProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日记列表展示页面
 * 
 */
public class DiaryShowList extends Main {
	// 日记拉取
	private DiaryListProvider diaryLoader = null;
	// 布局文件
	private List<Class<? extends ItemProvider>> viewClasses = null;
	// 数据来源和数据添加
	private DiaryDataCallback dataCallback = null;
	/**
	 * Passed once to TopicListAdapter in setupAdapter; onResult clears and appends to this same
	 * list and then notifies the adapter, so it is never reassigned.
	 */
	private List<ViewStateProvider> diaryItems = new ArrayList<ViewStateProvider>();
	// 数据适配器
	private TopicListAdapter listAdapter = null;
	// view
	private PullToRefreshListView listView;
	private TextView titleView;
	private TitlePopup popupMenu;
	private ImageView leftButton;
	private ImageView rightButton;
	private View emptyView;
	private TextView emptyTextView;
	private View dragView;
	private LoadingDialog loadingDialog;
	private MessageDialog syncDialog;
	// 分页控制
	private int pageNum = 0;
	/**
	 * Taken from the loader after each successful load, with tmp_last_id set to "0" and the
	 * current page set to pageNum, then handed back to the loader before every pull.
	 */
	private PageModel pageModel;
	// 列表显示
	private int showType = 0;
	private String typeParam = "";
	private String fromUserId = "";
	/**
	 * Empty for the user's own diaries and "1" for another user's; it is set once and reused by
	 * every buildParams call.
	 */
	private String viewFilter = "";
	/**
	 * Cleared before each request and set on status 1001; setupAdapter only builds the adapter
	 * while it is false.
	 */
	private boolean dataLoaded = false;
	/**
	 * True means the next successful result replaces the list (pull-down); false means it is
	 * appended (pull-up).
	 */
	private boolean isRefresh = true;
	/**
	 * The timeout message only cancels the dialog while this flag is still set.
	 */
	private boolean loadingShown = false;
	private boolean isBabyFeed = false;
	private boolean isSelfLook = false; //from user id 是否为空 默认为自己看
	/**
	 * Defaults to true, so a sync response without an "isSync" field loads the list directly.
	 */
	private boolean isSynced = true;
	/**
	 * Forces the next successful result to replace the list instead of appending, even during a
	 * pull-up.
	 */
	private boolean dataChanged = false;
	/**
	 * Set by switchShowType; onResult converts it into dataChanged, so the first page of the new
	 * type replaces the old rows.
	 */
	private boolean typeChanged = false;
	private List<BasicNameValuePair> requestParams;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init variables from intent
		Intent in = getIntent();
		fromUserId = in.getStringExtra(UserInfoKeys.receiverUidKey);
		isBabyFeed = in.getBooleanExtra("isBbabyFeed", false);
		showType = in.getIntExtra("diaryShowType", 3);

		// A missing or empty receiver uid means the user is viewing their own diaries.
		if (TextUtils.isEmpty(fromUserId)) {
			isSelfLook = true;
		} else {
			isSelfLook = false;
		}
		// The order matters: initShowType needs isSelfLook, initLoader reads typeParam and
		// viewFilter, and initTitle, setupListView and bindListeners all use the views found in
		// initViews.
		initShowType();
		initLoader();
		initViews();
		initTitle();
		setupListView();
		bindListeners();
		initAdapter();

		// The user's own list waits for checkSyncStatus and loads nothing here if the nickname is
		// empty; another user's list loads at once, with the title popup disabled and its arrow
		// hidden.
		if (isSelfLook) {
			if (!PostUtil.isNickEmpty()) {
				checkSyncStatus();
			}
			titleView.setEnabled(true);
			dragView.setVisibility(View.VISIBLE);
		} else {
			showLoading();
			diaryLoader.reset();
			titleView.setEnabled(false);
			dragView.setVisibility(View.GONE);
		}

		// 刷新超时处理
		handler.sendEmptyMessageDelayed(10086, 120000);
	}

	/**
	 * Stores userId for a later syncDiary call. A success response either loads the list or shows
	 * the sync dialog. An error with a body logs errdesc and loads anyway as a replacing load,
	 * while an error without a body only logs a message.
	 */
	private void checkSyncStatus() {
		userId = PrefsHelper.getString("user_id");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("userID", userId));
		ApiClient.getInstance().requestAsync("user@diary", "querySyncDiary", pairs, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (json.has("isSync")) {
					int res = json.getInt("isSync");
					// For example, isSync 0 sets isSynced to false, which leads to showSyncDialog
					// instead of a load.
					isSynced = (res == 1) ? true : false;
				}
				if (isSynced) {
					showLoading();
					diaryLoader.reset();
				} else {
					showSyncDialog();
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				if (json == null) {
					MiscUtils.logResourceDetail(R.string.other_1061);
				} else {
					try {
						String errmsg = json.getString("errdesc");
						MiscUtils.logObjectDetail(errmsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showLoading();
					dataChanged = true;
					diaryLoader.reset();
				}
			}
		});
	}

	/**
	 * 同步日记
	 */
	private void syncDiary() {
		// Reuses the userId saved by checkSyncStatus. It is reached only from the sync dialog that
		// checkSyncStatus opens.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("userID", userId));
		pairs.add(new BasicNameValuePair("isSync", "1"));
		ApiClient.getInstance().requestAsync("user@diary", "syncDiary", pairs, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// After a successful sync, dataChanged makes the reloaded first page replace any
				// rows already shown.
				MiscUtils.logMessage("同步成功");
				showLoading();
				dataChanged = true;
				diaryLoader.reset();
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				if (json == null) {
					MiscUtils.logResourceDetail(R.string.other_1061);
				} else {
					try {
						String errmsg = json.getString("errdesc");
						MiscUtils.logObjectDetail(errmsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An error that carries a body still reloads the list, the same as a success.
					showLoading();
					dataChanged = true;
					diaryLoader.reset();
				}
			}
		});
	}

	/**
	 * A showType outside 1 to 3 leaves typeParam at its previous value.
	 */
	private void initShowType() {
		if (isSelfLook) {
			viewFilter = "";
		} else {
			viewFilter = "1";
		}
		switch (showType) {
			case 1:
				typeParam = "user";
				break;
			case 2:
				typeParam = "baby_cc";
				break;
			case 3:
				typeParam = "";
				break;
		}
	}

	private void initLoader() {
		ensureCallback();

		requestParams = DiaryListProvider.buildParams(typeParam, viewFilter, fromUserId, "-1");

		diaryLoader = new DiaryListProvider(requestParams, dataCallback);

		// These are the row view providers that TopicListAdapter is built with.
		viewClasses = new ArrayList<Class<? extends ItemProvider>>();
		viewClasses.add(YearHeaderProvider.class);
		viewClasses.add(DiaryDateItem.class);
		viewClasses.add(DiaryContentItem.class);
	}

	/**
	 * Only one callback instance is ever created, and every loader made later in switchShowType
	 * shares it.
	 */
	private void ensureCallback() {
		if (dataCallback == null) {
			dataCallback = new DiaryDataCallback();
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
		titleView = (TextView) findViewById(R.id.forum_group_title_text);
		leftButton = (ImageView) findViewById(R.id.groupLeftButton);
		rightButton = (ImageView) findViewById(R.id.group_topic_right_img);
		dragView = findViewById(R.id.title_group_drag);
		emptyView = findViewById(R.id.rl_cont_none);
		emptyTextView = (TextView) findViewById(R.id.tv_empty_alert);
		// Uses the same showType mapping as initShowType and initTitle.
		switch (showType) {
			case 1:
				emptyTextView.setText(R.string.diary_list_empty_diary);
				break;
			case 2:
				emptyTextView.setText(R.string.diary_list_empty_baby);
				break;
			case 3:
				emptyTextView.setText(R.string.diary_list_empty_all);
				break;
		}
	}

	private void setupListView() {
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
		listView.getRefreshableView().setBackgroundColor(AppResources.getResources().getColor(R.color.other_4));
		// BOTH enables pull-down to reload and pull-up to fetch the next page, both handled in
		// bindListeners.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setIsDark(false);
	}

	private void bindListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets the page count, and the successful result then replaces the
				// list because isRefresh is true.
				pageNum = 0;
				diaryLoader.setPageModel(pageModel);
				isRefresh = true;
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends rows. The loader receives the saved pageModel (tmp_last_id "0",
				// current page number) before refresh() asks for the next page.
				isRefresh = false;
				diaryLoader.setPageModel(pageModel);
				dataLoaded = false;
				diaryLoader.refresh();
			}
		});

		listView.setOnItemClickListener(itemClickListener);

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user without a nickname is sent to login. Otherwise AddDiaryActivity opens,
				// and onActivityResult handles the result by resultCode rather than requestCode.
				if (PostUtil.isNickEmpty()) {
					MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
				} else {
					PageTracker.getInstance().track(
							new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Me_MyDiary_Add.toKey() });

					Intent in = new Intent(getContext(), AddDiaryActivity.class);
					in.putExtra("isBbabyFeed", isBabyFeed);
					in.putExtra("isFromList", true);
					startActivityForResult(in, 100);
				}
			}
		});

		dragView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow switches to its open image here, and the popup's dismiss listener
				// restores it.
				dragView.setBackgroundResource(R.drawable.community_open);
				popupMenu.showAligned(titleView, true);
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dragView.setBackgroundResource(R.drawable.community_open);
				popupMenu.showAligned(titleView, true);
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The position counts the list's header views, so they are subtracted; with one
				// header, position 3 gives index 2. A row that is not a DiaryListBean or an index
				// out of range throws, and the catch block turns that into no action.
				int index = position - listView.getRefreshableView().getHeaderViewsCount();
				DiaryListBean d = (DiaryListBean) diaryItems.get(index);
				// Only rows whose state type is 0 open the detail page.
				if (d.getStateType() == 0) {
					PageTracker.getInstance().track(
							new String[] { getContext().getClass().getSimpleName(),
									PageTracker.TrackEvent.Me_Mydiary_DiaryDetail.toKey() });
					Intent intent = new Intent(getContext(), DiaryContentShow.class);
					intent.putExtra("dairy_id", d.listId);
					intent.putExtra("isBbabyFeed", isBabyFeed);
					// Uses the same empty-uid rule as isSelfLook.
					if (TextUtils.isEmpty(fromUserId)) {
						intent.putExtra("IsSelfLook", true);
					} else {
						intent.putExtra("IsSelfLook", false);
					}
					intent.putExtra("isFromList", true);
					startActivityForResult(intent, 100);
				}
			} catch (Exception e) {
			}
		}
	};

	private void initAdapter() {
		setupAdapter();
	}

	public void setupAdapter() {
		// The adapter is created at most once, and later calls do nothing once listAdapter exists.
		if (!dataLoaded && listAdapter == null) {
			listAdapter = new TopicListAdapter(getContext(), diaryItems, viewClasses);
			listView.setAdapter(listAdapter);
		}
	}

	private void refreshData() {
		// Without a network the spinner stops and the loader is left untouched; otherwise the
		// spinner stops immediately and reset() requests the first page again.
		if (!NetworkUtils.isNetworkAvailable()) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			listView.onRefreshComplete();
		} else {
			listView.onRefreshComplete();
			dataLoaded = false;
			diaryLoader.reset();
		}
	}

	@Override
	public void finish() {
		// Every finish, including the left button, returns result code 300 to the caller.
		setResult(300);
		super.finish();
	}

	public void initTitle() {
		switch (showType) {
			case 1:
				titleView.setText("好孕日记");
				break;
			case 2:
				titleView.setText("喂养日记");
				break;
			case 3:
				titleView.setText("全部日记");
				break;
		}
		if (isSelfLook) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		initPopup();
	}

	/**
	 * Popup positions 0, 1 and 2 go to switchShowType, in the same order as showType 1, 2 and 3.
	 */
	private void initPopup() {
		popupMenu = new TitlePopup(ApplicationManager.getContext(), MiscUtils.dpToPx(90), LayoutParams.WRAP_CONTENT);
		popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), "好孕日记"));
		popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), "喂养日记"));
		popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), "全部日记"));

		popupMenu.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
			@Override
			public void onItemSelected(ActionItem item, int position) {
				switchShowType(position);
			}
		});
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				dragView.setBackgroundResource(R.drawable.community_back);
			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 100 and 200 differ only in which edit flag they read. A returned
        // "isBbabyFeed" of true switches to the feeding type (position 1), and anything else
        // switches to position 0, so each such return rebuilds the loader and reloads.
        switch (resultCode) {
            case 100:
                if (data != null) {
                    dataChanged = data.getBooleanExtra("isEdited", false);
                    isBabyFeed = data.getBooleanExtra("isBbabyFeed", false);
                    if (isBabyFeed) {
                        switchShowType(1);
                    } else {
                        switchShowType(0);
                    }
                }
                break;
            case 200:
                if (data != null) {
                    dataChanged = data.getBooleanExtra("isEditSuccess", false);
                    isBabyFeed = data.getBooleanExtra("isBbabyFeed", false);
                    if (isBabyFeed) {
                        switchShowType(1);
                    } else {
                        switchShowType(0);
                    }
                }
                break;
        }
    }

/*---------------------------------------------  Inner classes  ----------------------------------------------*/

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only message 10086 is acted on, and it hides the dialog only if it is still flagged
			// as shown; returning true marks every message handled.
			if (msg != null) {
				if (msg.what == 10086) {
					if (loadingShown) {
						hideLoading();
					}
				}
			}
			return true;
		}
	});

	public class DiaryDataCallback implements ResultCallback<List<ViewStateProvider>> {

		@SuppressWarnings("unchecked")
		@Override
		public void onResult(List<ViewStateProvider> result, Object extra, int statusCode) {
			// The loading dialog is hidden for every status, before the status is checked.
			hideLoading();
			// A type switch turns the next result into a replacing load and logs the new type's
			// title.
			if (typeChanged) {
				dataChanged = true;
				switch (showType) {
					case 1:
						MiscUtils.logObjectDetail("好孕日记");
						break;
					case 2:
						MiscUtils.logObjectDetail("喂养日记");
						break;
					case 3:
						MiscUtils.logObjectDetail("全部日记");
						break;
				}
				typeChanged = false;
			}
			// Only status 1001 changes the list or the page model; any other status just ends the
			// refresh animation.
			if (statusCode == 1001) {
				dataLoaded = true;
				if (result != null) {
					// For example, a pull-down sets pageNum to 1, clears the list and adds the
					// result. A pull-up from page 1 makes pageNum 2, drops the current last row
					// and then appends the new rows.
					if (isRefresh || dataChanged) {
						pageNum = 1;
						diaryItems.clear();
						dataChanged = false;
					} else {
						pageNum++;
					}
					if (pageNum > 1) {
						diaryItems.remove(diaryItems.size() - 1);
					}
					diaryItems.addAll(result);
					listAdapter.notifyDataSetChanged();
				} else {
					// A null result empties the list on a refresh; on a pull-up the existing rows
					// stay and a load-finished message is shown.
					if (isRefresh) {
						pageNum = 0;
						diaryItems.clear();
						listAdapter.notifyDataSetChanged();
					} else {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
					}
				}
				// For example, after a second pull-up the stored model has current page 3 and
				// tmp_last_id "0".
				pageModel = diaryLoader.getPageModel();
				if (pageModel != null) {
					pageModel.setTmp_last_id("0");
					pageModel.setCurrent_page_num(pageNum);
				}
				// With no rows, the empty view is registered with the list and shown; with rows,
				// it is hidden only if it is visible.
				if (diaryItems.size() < 1) {
					diaryItems.clear();
					listView.setEmptyView(emptyView);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					if (emptyView.getVisibility() == View.VISIBLE) {
						emptyView.setVisibility(View.GONE);
					}
				}
			}
			listView.onRefreshComplete();
		}
	}

	/**
	 * Posts to the UI thread so it can be called from the request callback. The dialog is built
	 * once and reused; only confirming does anything, by starting syncDiary and dismissing the
	 * dialog.
	 */
	protected void showSyncDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (syncDialog == null) {
					syncDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), MiscUtils
							.getStringResource(R.string.diary_list_syndialog_title), new DialogListener() {

						@Override
						public View getCustomView() {
							return null;
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							Message.obtain();
							syncDiary();
							syncDialog.dismiss();
						}
					}, 1);
				}

				syncDialog.show();
			}
		});
	}

	/**
	 * Each case rebuilds the params and creates a new loader with the shared callback, which drops
	 * the old loader's paging state, and typeChanged makes its first result replace the list. A
	 * position outside 0 to 2 does nothing.
	 */
	private void switchShowType(int position) {
		switch (position) {
			case 0:
				showLoading();
				typeChanged = true;
				showType = 1;
				isBabyFeed = false;
				titleView.setText("好孕日记");
				emptyTextView.setText(R.string.diary_list_empty_diary);
				typeParam = "user";
				requestParams = DiaryListProvider.buildParams(typeParam, viewFilter, fromUserId, "-1");
				diaryLoader = new DiaryListProvider(requestParams, dataCallback);
				diaryLoader.reset();
				break;
			case 1:
				showLoading();
				typeChanged = true;
				showType = 2;
				isBabyFeed = true;
				titleView.setText("喂养日记");
				emptyTextView.setText(R.string.diary_list_empty_baby);
				typeParam = "baby_cc";
				requestParams = DiaryListProvider.buildParams(typeParam, viewFilter, fromUserId, "-1");
				diaryLoader = new DiaryListProvider(requestParams, dataCallback);
				diaryLoader.reset();
				break;
			case 2:
				showLoading();
				typeChanged = true;
				showType = 3;
				isBabyFeed = false;
				titleView.setText("全部日记");
				emptyTextView.setText(R.string.diary_list_empty_all);
				typeParam = "";
				requestParams = DiaryListProvider.buildParams(typeParam, viewFilter, fromUserId, "-1");
				diaryLoader = new DiaryListProvider(requestParams, dataCallback);
				diaryLoader.reset();
				break;
		}
	}

	/**
	 * The flag is set even when the dialog is already showing, which keeps the timeout and
	 * onResult able to hide it.
	 */
	public void showLoading() {
		loadingShown = true;
		if (!getLoadingDialog().isShowing()) {
			getLoadingDialog().show();
		}
	}

	public void hideLoading() {
		loadingShown = false;
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().cancel();
		}
	}

	/**
	 * The dialog is created lazily once and shared by showLoading and hideLoading.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
		}
		return loadingDialog;
	}
}
