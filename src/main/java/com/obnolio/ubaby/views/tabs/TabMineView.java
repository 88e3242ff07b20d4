/*
 * Builds a profile tab as a vertical layout whose list shows a user header (nickname, avatar,
 * level, points and post, reply, favourite and diary counts) above a fixed sequence of setting
 * rows. The constructor inflates the layout, wires the list, adds the header and fills the rows.
 * refresh() later reloads the counts and the header, may check for a newer version, and re-renders
 * rows whose titles depend on the stored mode. Header taps go through this view's onClick by view
 * id, while row taps are routed by the list's item listener to each SettingItem's own onClick.
 * Remote results arrive through ApiClient callbacks and an RxJava subscriber and are written back
 * into the header views and the row list held in fields.
 */
package com.obnolio.ubaby.views.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.topic.UserTopicItemView;
import com.obnolio.dayima.v2.activity.topic.UserTopicListAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.util.UserScoreManager;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.baby.albums.AlbumGuideActivity;
import com.obnolio.ubaby.activity.baby.albums.BabyAlbumIndexActivity;
import com.obnolio.ubaby.activity.chat.AnswerRankActivity;
import com.obnolio.ubaby.activity.chat.ChatActivity;
import com.obnolio.ubaby.activity.chat.HealthRankActivity;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.chat.XMPointsRankActivity;
import com.obnolio.ubaby.activity.core.ChooseModelActivity;
import com.obnolio.ubaby.activity.course.CoursePolyAct;
import com.obnolio.ubaby.activity.diary.DiaryShowList;
import com.obnolio.ubaby.activity.knowledge.CollectionActivity;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductReviewActivity;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryListActivity2;
import com.obnolio.ubaby.activity.order.MyOrderActivity;
import com.obnolio.ubaby.activity.self.UserAnswerListAct;
import com.obnolio.ubaby.activity.setting.AfterSetAccountActivity;
import com.obnolio.ubaby.activity.setting.PrepareSetAccountActivity;
import com.obnolio.ubaby.activity.setting.SetAccountActivity;
import com.obnolio.ubaby.activity.setting.SetUbaby;
import com.obnolio.ubaby.activity.updateapk.ApkDownloadLauncher;
import com.obnolio.ubaby.activity.user.BabyListActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.testassistant.SmallLammyActivity;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every header view and the settings text, dispatching on
 * view id; setting rows do not pass through here but through their own SettingItem.onClick.
 */
public class TabMineView extends LinearLayout implements View.OnClickListener {

	/**
	 * Copy of the persisted "lastCheckTime" preference in epoch milliseconds; checkUpdateIfDue
	 * reloads it from preferences on every call, so the field never drifts from the stored value.
	 */
	long lastCheckTime ;
	
	
	/**
	 * Assigned in initList and used by initHeader and buildSettingItems, so initList has to run
	 * before both of them.
	 */
	private ListView listView;
	/**
	 * Stays null until the first initHeader call inflates it; that null check is what stops later
	 * refresh() calls from adding a second header to the list.
	 */
	private View headerView;


	
	// 等级和好孕币
	private int level,points;

	// 头像url
	String headIconUrl = null;
	// 昵称
	private String nick;
	// 更新版本信息
	String updateContent = "";
	/**
	 * Filled only by a non-null checkVersion response and opened by the upgrade dialog's download
	 * button; it stays empty until then.
	 */
	String downloadUrl = "";

	/**
	 * Starts at -1 and is replaced only when a version response is non-null, so a null response
	 * compares the previous value against the installed version code.
	 */
	int remoteVersion = -1;
	/**
	 * Filled from the version response alongside the other update fields.
	 */
	String versionName = "";
	// 发帖、回帖、收藏、日记数
	private TextView topicCountView, replyCountView, favCountView,
			diaryCountView;
	/**
	 * Empty default text value.
	 */
	String emptyText = "";
	// 请求
	private Subscriber<JSONObject> subscriber;
	// 等级和好孕币的监听
	private UserScoreManager.ScoreListener scoreListener;

	// 统计数据缓存
	private String statsCache = null;
	// 统计数据加载时间
	private long lastStatsLoadTime = 0;

	// 设置信息
	private ArrayList<SettingItem> settingItems;
	/**
	 * Wraps settingItems directly, so changing a row in that list and then calling
	 * notifyDataSetChanged is how rows are updated, as with the VIP expiry text and the
	 * mode-dependent titles.
	 */
	private SettingAdapter settingAdapter;

	/**
	 * Cached copy of the "ubaby_info_mode" preference; row setView overrides read it to pick
	 * titles, and refresh() compares it with the stored value to decide whether rows need
	 * redrawing.
	 */
	String infoMode;

	/**
	 * Loading dialog bound to this view's context.
	 */
	LoadingDialog contextHelper;

	/**
	 * Kept so the row handlers, which are anonymous SettingItem subclasses, can build intents
	 * against this view's context.
	 */
	private Context context;
	
	public TabMineView(Context context) {
		// Delegates to the two-argument constructor with no attributes, so both creation paths run
		// the same setup.
		this(context, null);
	}
	
	/**
	 * Setup order matters: the list must exist before the header and rows are added, and the
	 * adapter must exist before rows are bound to it.
	 */
	public TabMineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view as root makes the layout's children direct children here, so
		// findViewById works immediately afterwards.
		LayoutInflater.from(context).inflate(R.layout.tab_mine_more_view, this, true);
		//透明状态栏，增加状态栏高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23 the content is pushed down by the status bar height, which keeps it
			// clear of a transparent status bar.
			setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0);
		}
		// Read before the rows are built so the first setView pass already shows the title for the
		// current mode.
		infoMode = PrefsHelper.getString("ubaby_info_mode");

		this.context = context;

		// Binds listView and its item-click listener; the listener reads settingAdapter only at
		// click time, so creating the adapter on the next lines is early enough.
		initList();
		settingItems = new ArrayList<SettingItem>();
		settingAdapter = new SettingAdapter(settingItems, context);
		contextHelper = new LoadingDialog(context);
		// The header is added before buildSettingItems calls setAdapter; older Android list views
		// reject addHeaderView once an adapter has been set.
		initHeader();
		buildSettingItems();

		// The settings text sits outside the header, so its listener is bound once here rather
		// than in initHeader.
		findViewById(R.id.user_settings_txt).setOnClickListener(this);

		// nick was just loaded from preferences by initHeader; VIP status is requested only when a
		// nickname is stored.
		if (!TextUtils.isEmpty(nick)) {
			loadVipStatus();
		}
	}

	/**
	 * 加载会员状态
	 */
	private void loadVipStatus() {
		// Fetches VIP status asynchronously; on error nothing changes and the VIP row keeps its
		// default right-hand text.
		ApiClient.getInstance().requestAsync("business@vip", "index", new JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				
				JSONObject vipInfo = jsonObject.optJSONObject("userinfo");
				// A non-zero isVip flag replaces the VIP row's right-hand text with the expiry
				// date; a zero flag leaves the default text.
				if (vipInfo.optInt("isVip") != 0) {
					// List position 10 is the VIP row. Counting the additions in
					// buildSettingItems, the leading divider is position 0, the status rows and
					// their separators take 1 to 9, and the row with id 10 is the eleventh item
					// added.
					settingItems.get(10).setRightContent("到期:" + BabyDateUtils.formatDateWithSeparator(vipInfo.optLong("vipEndDate"), "-"));
					settingAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
				
			}
		});
	}

	/**
	 * 每隔 24小时 检测版本更新
	 */
	private void checkUpdateIfDue() {
		// Throttles version checks to one per 24 hours, measured across app runs through the
		// stored timestamp.
		lastCheckTime = PrefsHelper
				.getLong("lastCheckTime");

		long time = System.currentTimeMillis();
		// For example, with a stored time of 1,000,000 and a current time of 87,400,001, the
		// difference is 86,400,001, which exceeds 86,400,000, so the check runs. With no stored
		// value, the stored time is presumably 0 and the first call triggers a check.
		if (time - lastCheckTime > 86400000L) {
			checkVersion();
			// The new time is stored as soon as the request is sent, before any result, so a
			// failed check is not retried until the next 24-hour window.
			lastCheckTime = time;
			PrefsHelper
					.putValue("lastCheckTime", Long.valueOf(lastCheckTime));
		}
	}

	private void checkVersion() {
		// Asks the server for the latest version and picks between two dialogs based on how far
		// ahead the server is.
		ApiClient.getInstance().requestAsync("user@app", "checkVersion", new JsonCallback() {

			@Override
			public void onError(JSONObject response,
					ErrorInfo error) {
				// Network errors only show a short message; no dialog is shown and the stored
				// check time is not rolled back.
				MiscUtils.logObjectDetail("网络出错了:(");

			}

			@Override
			public void onSuccess(JSONObject response)
					throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException,
					InvocationTargetException {

				if (response != null) {
					// getInt and getString throw JSONException if a key is missing, which ends the
					// callback before any dialog is chosen.
					remoteVersion = response.getInt("ver");
					versionName = response.getString("verName");
					downloadUrl = response.getString("download");
					updateContent = response
							.getString("content");

				}
				// 有更新的时候
				int localVersion = MiscUtils.getVersionCode();
				// Dialogs appear only when the server version is strictly greater than the
				// installed version code; an equal version counts as up to date.
				if (remoteVersion > localVersion ) {

					// A gap of more than 5 versions uses the forced download path, while a smaller
					// gap offers an optional dialog. For example, with an installed version of
					// 100, a server version of 107 (gap 7) forces the download, and 103 (gap 3)
					// shows the optional dialog.
					if ((remoteVersion - localVersion) > 5) {

						showUpdateDialog(updateContent);

					}

					else {

						showUpgradeDialog();
					}
				}

				else {
					// Shows the string resource for the no-update case.
					MiscUtils.logResourceDetail(R.string.setubaby_52);
				}
			}
		});

	}

	/**
	 * Optional update dialog whose download button opens downloadUrl in an external app, but only
	 * if the device has a browser.
	 */
	private void showUpgradeDialog() {

		ConfirmDialog dialog = new ConfirmDialog(getContext(), "版本更新",updateContent,"点击下载", true, true);
		dialog.show();
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<ResolveInfo> possibleBrowsers = new ArrayList<ResolveInfo>();
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				// A view intent for a bare http URI with the browsable category serves as a probe:
				// any activity that resolves it is treated as a browser.
				browserIntent.setDataAndType(Uri.parse("http://"), null);
				PackageManager pm = Base.getAppContext().getPackageManager();
				// 获取手机中可以使用的浏览器，以ResovleInfo作为一个数据单元保存下来，放到集合里
				possibleBrowsers = pm.queryIntentActivities(browserIntent, 0);
				// 判断集合大小
				if (possibleBrowsers.size() > 0) {
					// The upgrade event is uploaded only when a browser was found; otherwise a "no
					// browser" message is shown and nothing is launched.
					TokenUploader.uploadToken(TokenUploader.EventType.E_Upgrade);
					MiscUtils.startNewTask(new Intent(
							Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				} else {
					MiscUtils.logObjectDetail("没有浏览器");
				}
			}
		});



	}

	@Override
	public void onClick(View view) {
		// One intent object is shared by the cases; each case sets its own target class before
		// launching.
		Intent intent = new Intent();

		switch (view.getId()) {
		// The points text opens the web page with the "UpregnantPoint" source type.
		case R.id.point:
			PageTracker.getInstance().track(
					getContext().getClass().getSimpleName(),
					PageTracker.TrackEvent.Me_Me_PointsMall.toKey());
			intent.setClass(context, PubWebActivity.class);
			intent.putExtra("com.obnolio.ubaby.action.from_type",
					"UpregnantPoint");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.icon:
		case R.id.nick:
			// Without an active network the avatar and nickname do nothing except show the network
			// error string.
			if (NetworkUtils.isActiveNetworkAvailable()) {
				
				if (User.isAnonymouse()) {
					// 没有登录，进入登录页
					intent.setClass(context, LoginAndReg.class);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startNewTask(intent);
				} else {
					intent.setClass(context, SelfZoneTabActivity.class);
					// points and level come from the latest score listener update and are still 0
					// if no update has arrived yet.
					intent.putExtra(UserInfoKeys.userLevelKey, points + "");
					intent.putExtra(UserInfoKeys.userRankKey, level + "");
					MiscUtils.startNewTask(intent);
				}
			} else {
				MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
			}

			break;
		// Reachable only while logged in, because initHeader makes the level text clickable only
		// for non-anonymous users.
		case R.id.level:
			PageTracker.getInstance().track(
					getContext().getClass().getSimpleName(),
					PageTracker.TrackEvent.Me_Me_Uexperience.toKey());
			intent.setClass(context, PubWebActivity.class);
			intent.putExtra("com.obnolio.ubaby.action.from_type",
					"Uexperience");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.rank:
			intent.setClass(context, HealthRankActivity.class);
			MiscUtils.startNewTask(intent);
			break;
		case R.id.login:
			intent.setClass(context, LoginAndReg.class);
			intent.putExtra("login_page_source", "la");
			intent.putExtra("need_show_back_btn", true);
			MiscUtils.startNewTask(intent);
			break;
		// Same login screen as the login case, plus the need_register extra, which presumably
		// opens it in registration mode.
		case R.id.reg:
			intent.setClass(context, LoginAndReg.class);
			intent.putExtra("login_page_source", "la");
			intent.putExtra("need_register", true);
			intent.putExtra("need_show_back_btn", true);
			MiscUtils.startNewTask(intent);
			break;
		case R.id.user_addtopic_txt:
			// An empty nickname is treated as not logged in here and in several rows, so the login
			// screen opens instead of the topic list.
			if (PostUtil.isNickEmpty()) {
				Intent intentSer = new Intent(ApplicationManager.getContext(),
						LoginAndReg.class);
				MiscUtils.startNewTask(intentSer);
			} else {
				PageTracker.getInstance().track(
						getContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.LOGIN_ABOUT_FEEDBACK.toKey());
				Intent intentCounsel = new Intent(context,
						UserTopicListAct.class);
				// The same topic list screen serves both posted topics and replies; the topicMode
				// extra (TYPE_SEND here, TYPE_REPLY below) chooses between them.
				intentCounsel.putExtra("topicMode", UserTopicItemView.TYPE_SEND);
				MiscUtils.startNewTask(intentCounsel);
			}
			break;
		case R.id.user_replytopic_txt:
			if (PostUtil.isNickEmpty()) {
				Intent intentSer = new Intent(ApplicationManager.getContext(),
						LoginAndReg.class);
				MiscUtils.startNewTask(intentSer);
			} else {
				Intent intentTopic = new Intent(context,
						UserTopicListAct.class);
				intentTopic.putExtra("topicMode", UserTopicItemView.TYPE_REPLY);
				MiscUtils.startNewTask(intentTopic);
			}
			break;
		// Favourites open without the nickname check used by the other three counters.
		case R.id.user_fav_txt:
			PageTracker
					.getInstance()
					.track(getContext().getClass().getSimpleName(),
							PageTracker.TrackEvent.ME_FAV_FAVMY.toKey());
			Intent intentCollection = new Intent(
					ApplicationManager.getContext(), CollectionActivity.class);
			MiscUtils.startNewTask(intentCollection);
			break;
		case R.id.user_dairly_txt:
			if (PostUtil.isNickEmpty()) {
				Intent intentSer = new Intent(ApplicationManager.getContext(),
						LoginAndReg.class);
				MiscUtils.startNewTask(intentSer);
			} else {
				PageTracker
						.getInstance()
						.track(getContext().getClass().getSimpleName(),
								PageTracker.TrackEvent.MainPage_Me_MyDiary
										.toKey());
				Intent intentDiary = new Intent(
						ApplicationManager.getContext(), DiaryShowList.class);
				intentDiary.putExtra("diaryShowType", 3);
				MiscUtils.startNewTask(intentDiary);
			}
			break;
		case R.id.user_settings_txt:
			MiscUtils.startNewTask(new Intent(context, SetUbaby.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Called on each return to this tab: reloads stats (throttled), re-runs the header setup,
	 * possibly checks for an update, and redraws rows if the mode changed.
	 */
	public void refresh(){
		loadUserStats();
		initHeader();
		checkUpdateIfDue();
		//检查状态是否有变动，如有，则刷新adapter
		if (!PrefsHelper.getString("ubaby_info_mode").equals(infoMode)) {
			infoMode = PrefsHelper.getString("ubaby_info_mode");
			settingAdapter.notifyDataSetChanged();
		}
	}
	
	public void onPause() {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the score listener so that the manager does not keep calling into a detached
		// view.
		UserScoreManager.getInstance().removeListener(scoreListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Build setting items; some titles depend on the current pregnancy mode
	 */
	private void buildSettingItems() {
		// 第一条分割线
		settingItems.add(new SettingItem("", 0, 8) {
			
			// Rows whose third argument is 8 override the layout to the divider layout instead of
			// the default row layout.
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});

		// 切换状态
		settingItems.add(new SettingItem("", 1, 3));
		// Status row: the title set in the constructor is only a default, and setView replaces it
		// on every bind based on infoMode.
		settingItems.add(new SettingItem(R.drawable.user_icon_status, "我正在怀孕",
				"切换状态", 2,1) {
			@Override
			public void setView(Context context, View view) {
				// If the mode is none of the three known values, the title keeps whatever it was
				// last set to.
				if("beiyun".equals(infoMode)){
					setTitle("我正在备孕");
				}else if("huaiyun".equals(infoMode)){
					setTitle("我正在怀孕");
				}else if("chanhou".equals(infoMode)){
					setTitle("我是宝妈");
				}
				super.setView(context, view);
			}
			
			@Override
			public void onClick(View view) {
				// Both HomePageActivity flags are set before the mode chooser opens, which
				// presumably makes the home screen reload after a mode change.
				HomePageActivity.needReloadIndex = true;
				HomePageActivity.pendingFlag = true;
				PageTracker.getInstance().track(TabMineView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Mine_SelectedRole.toKey());
				MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), ChooseModelActivity.class));
				
				
				super.onClick(view);
			}
		});
		settingItems.add(new SettingItem("", 3, 2));

		// 个人账户

		settingItems.add(new SettingItem(
				R.drawable.user_icon_information,
				"个人信息<font color=\"#999999\"> ( 修改经期、预产期等信息 ) </font>", 4,
				1,true) {
			// The title is HTML text; beiyun and huaiyun add a grey hint naming what can be
			// edited, while chanhou shows the plain title.
			@Override
			public void setView(Context context, View view) {
				if("beiyun".equals(infoMode)){
					setTitle("个人信息<font color=\"#999999\"> ( 修改经期等信息 ) </font>");
				}else if("huaiyun".equals(infoMode)){
					setTitle("个人信息<font color=\"#999999\"> ( 修改预产期等信息 ) </font>");
				}else if("chanhou".equals(infoMode)){
					setTitle("个人信息");
				}
				super.setView(context, view);
			}
			
			@Override
			public void onClick(View view) {
				PageTracker.getInstance().track(
						TabMineView.this.getContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.Mainpage_Mine_UserAccount.toKey());
				// Reads the mode straight from preferences rather than infoMode, so the choice is
				// right even if refresh() has not run since the mode changed.
				String state = PrefsHelper.getString("ubaby_info_mode");
				if("beiyun".equals(state)){
					// All three account screens start with request code 150. If the stored mode
					// matches none of the three, no screen opens and only super.onClick runs.
					MiscUtils.startActivityForResultSafe(new Intent(TabMineView.this.context, PrepareSetAccountActivity.class), 150);
				}else if("huaiyun".equals(state)){
					MiscUtils.startActivityForResultSafe(new Intent(TabMineView.this.context, SetAccountActivity.class), 150);
				}else if("chanhou".equals(state)){
					MiscUtils.startActivityForResultSafe(new Intent(TabMineView.this.context, AfterSetAccountActivity.class), 150);
				}

				super.onClick(view);
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", 5, 2));

		// BABY

		settingItems.add(new SettingItem(R.drawable.user_icon_baby, "宝宝档案", 6,
				1) {
			@Override
			public void onClick(View view) {
				
				MiscUtils.startNewTask(new Intent(TabMineView.this.context, BabyListActivity.class));
				
				super.onClick(view);
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", 7, 2));

		settingItems.add(new SettingItem(R.drawable.me_icon_photo, "宝宝相册", 8,
				1) {
			@Override
			public void onClick(View view) {
				// The album guide opens until the "baby_album_guide" preference holds a non-empty
				// value; after that the album index opens directly.
				if (TextUtils.isEmpty(PrefsHelper.getString("baby_album_guide"))) {
					MiscUtils.startNewTask(new Intent(TabMineView.this.context, AlbumGuideActivity.class));
				} else {
					MiscUtils.startNewTask(new Intent(TabMineView.this.context, BabyAlbumIndexActivity.class));
				}
				
				super.onClick(view);
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", 9, 2));
		
		// VIP row: its right-hand text starts as a default label and is replaced with an expiry
		// date by loadVipStatus when the account is a VIP.
		settingItems.add(new SettingItem(R.drawable.me_icon_vip, "会员服务", "开通VIP会员", 10, 1){
			@Override
			public void onClick(View view) {
				// Logged-out users, meaning an empty nickname, go to login; everyone else goes to
				// the member centre.
				if (PostUtil.isNickEmpty()) {
					Intent loginIntent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
					MiscUtils.startNewTask(loginIntent);
				} else {
					MiscUtils.startNewTask(new Intent(TabMineView.this.context, UserMemberCenterActivity.class));
				}
				super.onClick(view);
			}
		});
		
		
		// 分割线
		settingItems
				.add(new SettingItem("", 11, 2));
		
		settingItems.add(new SettingItem(R.drawable.me_icon_femaleinsurance, "女性互保", 12, 1){
			@Override
			public void onClick(View view) {
				if (PostUtil.isNickEmpty()) {
					Intent loginIntent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
					MiscUtils.startNewTask(loginIntent);
				} else {
					WebIntent intent = new WebIntent(TabMineView.this.context);
					// The target web address depends on whether the API client runs in its test
					// environment.
					if (ApiClient.isTestEnv()) {
						intent.setTagUrl("http://openapi.test.babyapp.example/third/toThird?app_key=YOUR_APP_KEY&req_source=setting");
					} else {
						intent.setTagUrl("https://openapi.babyapp.example/third/toThird?app_key=YOUR_APP_KEY&req_source=setting");
					}
					MiscUtils.startNewTask(intent);
				
				}
				super.onClick(view);
			}
		});
		
		// 分割线
		settingItems.add(new SettingItem("", 13, 2));
		
		settingItems.add(new SettingItem(R.drawable.me_icon_trail, "试用", 14, 1){
			@Override
			public void onClick(View view) {
				
				MiscUtils.startNewTask(new Intent(TabMineView.this.context, ProductTryListActivity2.class));

				super.onClick(view);
			}
		});
		
		// 分割线
		settingItems.add(new SettingItem("", 15, 2));
		
		settingItems.add(new SettingItem(R.drawable.me_icon_usage, "妈妈经验", 16, 1){
			@Override
			public void onClick(View view) {
				// Marks the review screen as opened with the fromShoppingPage flag set to true.
				Intent intent = new Intent(TabMineView.this.context, ProductReviewActivity.class);
				intent.putExtra("fromShoppingPage",true);
				MiscUtils.startNewTask(intent);
				super.onClick(view);
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", 17, 3));

		// 分割线
		settingItems.add(new SettingItem("", 18, 8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", 19, 3));

		// 专家
		settingItems.add(new SettingItem(R.drawable.user_icon_question, "一大波新手妈妈急需你的帮助", 20,1) {
			// Opens the list of questions waiting for answers and records a tracking event.
			@Override
			public void onClick(View view) {
				PageTracker.getInstance().track(
						TabMineView.this.getContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.Me_Me_Questionlist.toKey());
				MiscUtils.startNewTask(new Intent(TabMineView.this.context, UserAnswerListAct.class));
				super.onClick(view);
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", 21, 2));
		
		settingItems.add(new SettingItem(R.drawable.user_icon_expert, "申请成为达人", 22, 1){
			@Override
			public void onClick(View view) {
				if (PostUtil.isNickEmpty()) {
					Intent intent = new Intent(ApplicationManager.getContext(),
							LoginAndReg.class);
					MiscUtils.startNewTask(intent);
				} else {
					// Logged-in users get a web page with the "popApply" source type, started
					// through the view's own context rather than MiscUtils.startNewTask.
					WebIntent intent = new WebIntent(TabMineView.this.getContext());
					intent.setFromType("popApply");
					TabMineView.this.getContext().startActivity(intent);
				}
			}
			
		});
		
		// 分割线
		settingItems.add(new SettingItem("", 23, 3));
		
		// 分割线
		settingItems.add(new SettingItem("", 24, 8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});
		
		// 之后条目的序号取决于是否加入排行榜条目
		int index = 26;
		// Always added, with id 25. The index variable above holds the id of the next row added
		// after the optional ranking rows.
		settingItems.add(new SettingItem(R.drawable.user_icon_answer, "孕育答人榜", 25, 1){
			@Override
			public void onClick(View view) {
				if (PostUtil.isNickEmpty()) {
					Intent intent = new Intent(ApplicationManager.getContext(),
							LoginAndReg.class);
					MiscUtils.startNewTask(intent);
				} else {
					Intent intent = new Intent(TabMineView.this.context, AnswerRankActivity.class);
					MiscUtils.startNewTask(intent);
				}
				super.onClick(view);
			}
		});
		
		// Today's date value from the calendar logic; it decides whether the extra ranking rows
		// appear.
		long since = CalendarLogic20.getTodayDateline();
		
		// When today's value exceeds this constant, a separator (26) and the growth health ranking
		// row (27) are added and later ids continue from 28. Otherwise index stays 26 and the
		// order row gets id 28 instead of 30.
		if (since > 21191014L) {
			// 分割线
			settingItems.add(new SettingItem("", 26, 2));
			
			settingItems.add(new SettingItem(R.drawable.me_icon_heahty, "成长保障健康榜",27, 1 ){
				@Override
				public void onClick(View view) {
					if (PostUtil.isNickEmpty()) {
						Intent intent = new Intent(ApplicationManager.getContext(),
								LoginAndReg.class);
						MiscUtils.startNewTask(intent);
					} else {
						Intent intent = new Intent(TabMineView.this.context, XMPointsRankActivity.class);
						MiscUtils.startNewTask(intent);
					}
					
					super.onClick(view);
				}
			});
			index = 28;
		} else if (since > 22191014L) {
			// 分割线
			settingItems.add(new SettingItem("", 26, 2));
			index = 28;
			
			settingItems.add(new SettingItem(R.drawable.user_icon_healthy, "健康生活榜",27, 1 ){
				@Override
				public void onClick(View view) {
					super.onClick(view);
					if (PostUtil.isNickEmpty()) {
						Intent intent = new Intent(ApplicationManager.getContext(),
								LoginAndReg.class);
						MiscUtils.startNewTask(intent);
					} else {
						Intent intent = new Intent(TabMineView.this.getContext(), HealthRankActivity.class);
						MiscUtils.startNewTask(intent);
					}
				}
			});
		}
		
		// 分割线
		settingItems.add(new SettingItem("", index++, 3));

		// 分割线
		settingItems.add(new SettingItem("", index++, 8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});

		//我的订单
		settingItems.add(new SettingItem(R.drawable.user_icon_order, "我的订单", index++,1) {
			@Override
			public void onClick(View view) {
				// Unlike most rows, this one calls the base onClick before tracking and launching.
				super.onClick(view);

				PageTracker.getInstance().track(TabMineView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Me_Me_MyOrder.toKey());

				MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), MyOrderActivity.class));
			}
		});

		// 分割线
		settingItems.add(new SettingItem("", index++, 2));

		//统计图表
		settingItems.add(new SettingItem(R.drawable.user_icon_chart,"统计图表", index++,1) {
			@Override
			public void onClick(View view) {
				super.onClick(view);

				PageTracker.getInstance().track(TabMineView.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Mainpage_Chart.toKey());

				MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), CoursePolyAct.class));
			}
		});

		// 分割线
		settingItems.add(new SettingItem("", index++,3));

		// 分割线
		settingItems.add(new SettingItem("", index++,8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});

		// 分割线
		settingItems
				.add(new SettingItem("", index++, 3));

		// 反馈
		settingItems.add(new SettingItem(R.drawable.user_icon_sugestion, "意见反馈",
				index++, 1) {

			@Override
			public void onClick(View view) {
				PageTracker.getInstance().track(
						TabMineView.this.getContext().getClass().getSimpleName(),
						PageTracker.TrackEvent.LOGIN_ABOUT_FEEDBACK.toKey());

				// The feedback info request is sent with an empty parameter list.
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				ApiClient.getInstance().requestAsync("user@app", "getFeedbackInfo", params, new JsonCallback() {

					@Override
					public void onSuccess(JSONObject object) throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
							InvocationTargetException {
						// A null response does nothing, so the tap produces no screen.
						if(object  != null){
							String name = object.getString("feedback_user_name");
							String id = object.getString("feedback_user_id");
							
							Intent intent = new Intent(TabMineView.this.context,ChatActivity.class);

							long uid = PrefsHelper.getLong("user_id");
							// A non-numeric feedback id parses to 0.
							long pid = MiscUtils.parseLongOr(id, 0L);
							String fongetKey = uid + ":" + pid;
							// The conversation key always puts the smaller id first, so both sides
							// derive the same key. For example, uid 500 with pid 20 gives
							// "20:500", and uid 20 with pid 500 also gives "20:500".
							String shortKey  = uid > pid ? pid + ":" + uid : fongetKey;
							intent.putExtra("chat_userid",id);
							intent.putExtra("chat_conversationid",shortKey);
							intent.putExtra("chat_typeid",21);
							if(!TextUtils.isEmpty(name)){
								// The nickname extra is added only when the server returned a
								// non-empty name.
								intent.putExtra(UserInfoKeys.userNickKey,name);
							}
							//是否从设置界面进来
							intent.putExtra("isFromSetUbaby", true);

							// The chat screen opens only after the feedback lookup succeeds, so
							// this tap has a network delay before anything appears.
							MiscUtils.startNewTask(intent);
						}
					}

					@Override
					public void onError(JSONObject object, ErrorInfo errorInfo) {
						// Errors are shown only when the error info carries a non-empty message;
						// otherwise the tap has no visible effect.
						if(errorInfo!=null&&StringUtils.isNotEmpty2(errorInfo.message)){
							MiscUtils.logMessage(errorInfo.message);
						}
					}
				});


				super.onClick(view);
			}
		});

		// 分割线
		settingItems.add(new SettingItem("", index++, 3));

		// 小拉米
		if ("1".equals(MiscUtils.getStringResource(R.string.openAssistant))) {
			// The assistant row is included only when the openAssistant string resource is exactly
			// "1".
			settingItems.add(new SettingItem(R.drawable.user_icon_set, "助理来也",
					index, 1) {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(TabMineView.this.context, SmallLammyActivity.class);

					MiscUtils.startNewTask(intent);
					super.onClick(view);
				}

			});
			// index advances only when the assistant row was added, so the final divider always
			// takes the next free id.
			index++;
		}

		//最后一条
		settingItems.add(new SettingItem("", index, 8) {
			// Closing divider; its id is index without a post-increment because no row follows it.
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});



		// 绑定数据
		listView.setAdapter(settingAdapter);

	}
	
	
	/**
	 * Safe to call repeatedly: inflation and header insertion happen once, while visibility,
	 * texts, avatar and the score listener are refreshed on every call.
	 */
	private void initHeader() {
		if (headerView == null) {
			headerView = MiscUtils.inflateView(R.layout.mine_head);
			listView.addHeaderView(headerView);
			// This listener is bound only on first inflation; rl_level_rank has no case in
			// onClick, so taps on it fall to the default branch.
			headerView.findViewById(R.id.rl_level_rank).setOnClickListener(this);
		}
		
		View rlLevelBadges = headerView.findViewById(R.id.rl_level_rank);
		View rlUser = headerView.findViewById(R.id.rl_user);
		
		final TextView levelView = (TextView)headerView.findViewById(R.id.level);

		// Anonymous users see the login/register block, and the level badge block and level text
		// are hidden. Logged-in users see the reverse, and the level text becomes clickable.
		if (User.isAnonymouse()) {
			rlLevelBadges.setVisibility(View.GONE);
			rlUser.setVisibility(View.VISIBLE);
			levelView.setVisibility(View.GONE);
			levelView.setClickable(false);
		} else {
			rlLevelBadges.setVisibility(View.VISIBLE);
			rlUser.setVisibility(View.GONE);
			levelView.setVisibility(View.VISIBLE);
			levelView.setClickable(true);
		}
		
		View loginView = rlUser.findViewById(R.id.login);
		View regView = rlUser.findViewById(R.id.reg);
		
		// Listeners are rebound on every call; setting the same listener again simply replaces the
		// previous one.
		loginView.setOnClickListener(this);
		regView.setOnClickListener(this);
		
		final TextView nameView = (TextView) headerView.findViewById(R.id.nick);
		nameView.setOnClickListener(this);
		
		final TextView pointView = (TextView) headerView.findViewById(R.id.point);
		final TextView rankView = (TextView) headerView.findViewById(R.id.rank);
		final RecyclingImageView iconView = (RecyclingImageView) headerView.findViewById(R.id.icon);
		
		topicCountView = (TextView)headerView.findViewById(R.id.user_addtopic_txt);
		replyCountView = (TextView)headerView.findViewById(R.id.user_replytopic_txt);
		favCountView = (TextView)headerView.findViewById(R.id.user_fav_txt);
		diaryCountView = (TextView)headerView.findViewById(R.id.user_dairly_txt);
		
		iconView.setOnClickListener(this);
		levelView.setOnClickListener(this);
		pointView.setOnClickListener(this);
		rankView.setOnClickListener(this);
		topicCountView.setOnClickListener(this);
		replyCountView.setOnClickListener(this);
		favCountView.setOnClickListener(this);
		diaryCountView.setOnClickListener(this);

		// 昵称
		nick = PrefsHelper.getString("user_nick");
		// A fallback display name is shown when no nickname is stored; the same empty check
		// decides in the constructor whether VIP status is loaded.
		if (TextUtils.isEmpty(nick)) {
			nameView.setText("宝宝日历-生的漂亮");
		} else
			nameView.setText(nick);

		
		String icon = PrefsHelper.getString("other_account_head_icon");
		// 头像
		/**
		 * 头像URL有变化时重新加载头像
		 * */
		if (headIconUrl == null || !headIconUrl.equals(icon)) {
			// The avatar reloads only when the stored URL differs from the last one shown;
			// headIconUrl starts null, so the first call always loads.
			headIconUrl = icon;
			if (iconView != null) {
				
				// The options set only-retrieve-from-cache and the default avatar as placeholder.
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
						.setOnlyRetrieveFromCache(true).placeholder(Integer.valueOf(R.drawable.group_default_avatar)).build();

				// An empty URL shows the default avatar directly instead of making a load request.
				if (TextUtils.isEmpty(headIconUrl)) {
					iconView.setImageResource(R.drawable.group_default_avatar);
				} else {
					// The URL is resized to 80dp in pixels on both sides.
					String url = LinkBuilder.buildSizedUrl(headIconUrl, MiscUtils.dpToPx(80.0F), MiscUtils.dpToPx(80.0F), 100,
							1, 1);
					GlideImageLoader.load(ApplicationManager.getContext(), iconView, url, options, null);
				}
			}
		}
		
		// Triggers a score refresh; results arrive through the listener registered below.
		UserScoreManager.getInstance().refresh();
		// The previous listener is removed before a new one replaces it, so repeated initHeader
		// calls keep at most one listener from this view registered.
		UserScoreManager.getInstance().removeListener(scoreListener);
		scoreListener = new UserScoreManager.ScoreListener() {

			@Override
			public void onUpdate(int level, int needPoint, int percent, int point) {
				// Besides updating the texts, the listener stores level and points in fields so
				// onClick can pass them to the profile screen.
				levelView.setText("Lv" + level);
				pointView.setText("好孕币:" + point);
				
				TabMineView.this.level = level;
				TabMineView.this.points = point;
				
			}
		};
		UserScoreManager.getInstance().addListener(scoreListener);

	}

	/**
	 * Looks up the list and routes row taps to the matching SettingItem.
	 */
	private void initList() {
		listView = (ListView) findViewById(R.id.contentListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view, which has its own click listeners, so only taps
				// on rows are forwarded.
				if (position > 0) {
					// List positions include the header, so the header count is subtracted to get
					// the adapter index. For example, with one header, list position 3 maps to
					// settingItems index 2.
					settingAdapter.getItem(position - listView.getHeaderViewsCount()).onClick(
							view);
				}
			}
		});
		listView.setVerticalScrollBarEnabled(false);

	}

	// 加载用户数据
	private void loadUserStats() {
		// Reloads the four counters at most once every 10 minutes, unless no successful load has
		// been recorded yet.
		long curTime = System.currentTimeMillis();
		// 600000 ms is 10 minutes. After a successful load at time t, a refresh at t plus 5
		// minutes is skipped, while one at t plus 11 minutes reloads. While statsCache is empty,
		// every refresh reloads.
		if ((curTime - 600000L) > lastStatsLoadTime || TextUtils.isEmpty(statsCache)) {

			lastStatsLoadTime = curTime;

			// A request still in flight is cancelled so that its late result cannot overwrite the
			// newer one.
			if (subscriber != null) {
				subscriber.unsubscribe();
			}

			subscriber = new Subscriber<JSONObject>() {

				@Override
				public void onNext(JSONObject jsonObject) {
					handleResult(jsonObject);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable throwable) {

					// On failure all counters show 0 and statsCache stays empty, so the next
					// refresh tries again without waiting 10 minutes.
					showStats("0", "0", "0", "0");
				}

				public void handleResult(JSONObject jsonObject) {
					if (jsonObject != null) {
						try {
							// statsCache is set only to mark a successful load; its value is never
							// shown, and the empty check in loadUserStats reads it.
							statsCache = "0";
							showStats(jsonObject.getString("topicCount"),
									jsonObject.getString("replyCount"),
									jsonObject.getString("favCount"), jsonObject.getString("diary"));
						} catch (JSONException e) {
							// A missing key shows all zeros, and statsCache has already been set,
							// so the next reload still waits for the 10-minute window.
							showStats("0", "0", "0", "0");
						}
					} else {
						showStats("0", "0", "0", "0");
					}
				}

			};

			// The request is keyed by the stored user id and delivers its result to the subscriber
			// created above.
			ForumApi.getInstance().requestEncoded(subscriber, PrefsHelper.getString("user_id"));
		}
	}

	/**
	 * Each counter shows a bold dark count above a grey label, built as HTML; the views must
	 * already be bound by initHeader.
	 */
	private void showStats(String topicCount, String replyCount, String favCount, String diaryCount) {
		topicCountView.setText(Html.fromHtml("<font color=\"#333333\"><b>" + topicCount
				+ "</b></font><br/><font color=\"#666666\">发帖</font>"));
		replyCountView.setText(Html.fromHtml("<font color=\"#333333\"><b>" + replyCount
				+ "</b></font><br/><font color=\"#666666\">回帖</font>"));
		favCountView.setText(Html.fromHtml("<font color=\"#333333\"><b>" + favCount
				+ "</b></font><br/><font color=\"#666666\">收藏</font>"));
		diaryCountView.setText(Html.fromHtml("<font color=\"#333333\"><b>" + diaryCount
				+ "</b></font><br/><font color=\"#666666\">日记</font>"));
	}

	/**
	 * Forced download path used when the server is more than 5 versions ahead; it uses its own
	 * fixed address rather than downloadUrl and shows the given message as its text.
	 */
	private void showUpdateDialog(String msg) {
		new ApkDownloadLauncher.DownloadApkBuilder(getContext())
				.setUrl("https://adminapi.babyapp.example/update/android")
				.setTitle("版本更新啦").setMessage(msg).setAppName("宝宝日历")
				.setDescription("生得漂亮")
				.setForce(true).build()
				.startDownload();
	}

}
