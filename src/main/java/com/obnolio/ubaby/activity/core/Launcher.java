/*
 * Splash screen that gates app start-up behind a device check, a one-time privacy consent and a
 * runtime request for phone-state and storage permissions, then routes the user to the next
 * screen. onCreate shows a closing warning on an emulator or rooted device; otherwise it asks for
 * consent if none is stored and calls requestPermissions. Once both permissions are held,
 * startDelayedLaunch waits on a worker thread, optionally picks a launch ad, and calls
 * launchNextPage, which chooses the target activity from the guide flag and userStatus. The flags
 * permissionsGranted, launchStarted and returnedFromSettings coordinate the permission callbacks
 * with onResume so that the launch sequence starts once per resume.
 */
package com.obnolio.ubaby.activity.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.GaAnalytics;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.PermissionUtils;
import com.obnolio.controller.user.UserSession;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.DeviceUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.GuidePageActivity;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.SetUserPostnatalInfo;
import com.obnolio.ubaby.activity.user.SetUserPregnantInfo;
import com.obnolio.ubaby.activity.user.SetUserPreparedInfo;
import com.obnolio.ubaby.cooperation.AdCacheManager;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.utils.guide.GuideUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 应用启动的时候第一个显示的页面。
 *
 */
public class Launcher extends Main {
    /**
     * Set only for the three info-setup targets (statuses -1, -2, -3); it makes launchNextPage add
     * the extra "from"="launcher".
     */
    private boolean fromLauncher = false;
	/**
	 * Static, so a value set by an earlier instance in the same process stays until it is
	 * overwritten; launchNextPage navigates only when this is non-null.
	 */
	private static Class<?> launchTarget = null;
	private String pushUrl;
	/**
	 * 999 means syncInfoMode was never called; in that case launchNextPage skips its switch and
	 * uses whatever launchTarget already holds.
	 */
	private int userStatus = 999;

    /**
     * Filled by collectMissingPermissions and then read by requestPermissions to build the system
     * request.
     */
    private ArrayList<String> pendingPermissions = new ArrayList<>();
    /**
     * Becomes true once both permissions are held; onResume needs it to start the launch, and
     * requestAdAndSaveImei checks it.
     */
    private boolean permissionsGranted = false;
    private boolean returnedFromSettings = false;
    /**
     * Guards against starting the delayed launch twice between pauses; onPause clears it.
     */
    private boolean launchStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only marks the activity to close, so the rest of onCreate still runs in that
		// case.
		if (!isTaskRoot()) {
			this.finish();
		}

		Base.init(this);   //初始化基类
		setContentView(R.layout.splash);

		// On API 23+ this draws the status bar with dark icons and hides the navigation bar in
		// sticky immersive mode.
		if (Build.VERSION.SDK_INT >= 23) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		// On an emulator or rooted device only the warning dialog is shown, and its button closes
		// the activity; consent, permissions, analytics and ad setup are all skipped.
		if (DeviceUtil.isEmulator(this)) {
			//模拟器
			showWarningDialog("检测到您在模拟器中使用好孕妈，为了数据安全需要在真机使用，软件将会退出！");
		} else if (DeviceUtil.isRooted()) {
			//获取超级权限
			showWarningDialog("检测到当前手机已经获取超级权限，为了数据安全软件将会退出！");
		} else {
			// Kept so launchNextPage can forward it to the next activity under the same key.
			pushUrl = getIntent().getStringExtra("pushOpenUrl");

			//权限检测
			if (TextUtils.isEmpty(PrefsHelper.getString("user_privacy_key"))) {
				//首次安装检测到没有隐私协议同意
				View view = MiscUtils.inflateView(R.layout.user_register_privacy_item);
				final CustomViewDialog dialog = new CustomViewDialog(this, view, "同意", "退出", "用户隐私政策概要", false);
				dialog.setNegativeListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Launcher.this.finish();
					}
				});
				dialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//保存同意结果
						PrefsHelper.put("user_privacy_key", "yes");

						//获取手机设备状态和SD卡的权限
						ArrayList<String> permissionList = new ArrayList<>();
						permissionList.add("android.permission.READ_PHONE_STATE");
						permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
						// Passing true makes an already-granted result start the launch directly
						// from this click, because onResume has already run.
						requestPermissions(permissionList, 3300, true);
					}
				});
				dialog.show();

				// Tapping the policy text opens UserProtocol on top of the dialog, leaving it in
				// place.
				View tv = view.findViewById(R.id.privacyTxt);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Launcher.this, UserProtocol.class);
						intent.putExtra("source", "privacy");
						startActivity(intent);
					}
				});
			} else {
				ArrayList<String> permissionList = new ArrayList<>();
				permissionList.add("android.permission.READ_PHONE_STATE");
				permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
				// Passing false leaves an already-granted launch to onResume, which runs after
				// onCreate and finds permissionsGranted already true.
				requestPermissions(permissionList, 3300, false);
			}

			//umeng数据统计
			MobclickAgent.openActivityDurationTrack(false); //禁止MobClickAgent默认的Activity页面统计方式，手工统计页面
			MobclickAgent.updateOnlineConfig(this);
			// 1000 * 60 * 3 = 180000 ms, so a return after three minutes in the background counts
			// as a new session.
			MobclickAgent.setSessionContinueMillis(1000 * 60 * 3);//设置多长时间算一次新的启动

			//广告和IMEI
			requestAdAndSaveImei();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clearing this lets the launch sequence run again on the next resume if the activity is
		// still showing.
		launchStarted = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);

        GaAnalytics.initTracker();

		// Covers the case where permissions were already held at start-up; after a grant in the
		// system dialog, startDelayedLaunch has already set launchStarted, so this is skipped.
		if (permissionsGranted && !launchStarted) {
			startDelayedLaunch();
		}

		// Checks again in case the user granted the permissions in system settings.
		if (returnedFromSettings) {
			//从设置中返回可能这次是同意了权限
			ArrayList<String> permissionList = new ArrayList<>();
			permissionList.add("android.permission.READ_PHONE_STATE");
			permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
			requestPermissions(permissionList, 3300, false);
		}
	}

    /**
     * Written on the worker thread by prepareLaunchAd and read by launchNextPage for the
     * "hasAdByLaunch" extra and the "getAdSuccessTime" timestamp.
     */
    private AdInfo launchAd;

	/**
	 * Runs on onResume once permissions are granted, unless already started since the last pause,
	 * and after a grant in a dialog callback.
	 * The wait happens on a worker thread, and launchNextPage is then called from that thread.
	 */
	private void startDelayedLaunch() {
		launchStarted = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 unless prepareLaunchAd picks an ad and returns 0; the value is passed
				// through trackLaunch to launchNextPage.
				int adResult = -1;
				try {
					// The base wait is 1500 ms; statuses 1 and 2 wait 2000 ms after ad
					// preparation, so the total pause is the preparation time plus the sleep.
					long delain = 1500;
					// With info mode already set, the target is LoginAndReg and userStatus stays
					// 999, so launchNextPage skips its status switch.
					if (BabyInfoLogic.isInfoModeSet()) {
						launchTarget = LoginAndReg.class;
					} else {
						userStatus = BabyInfoLogic.syncInfoMode();
						if (userStatus == 1 || userStatus == 2) {
							delain = 2000;
							adResult = prepareLaunchAd();
						}
					}
					Thread.sleep(delain);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				trackLaunch(adResult);
			}
		}).start();

		// Runs immediately on the calling thread, without waiting for the worker's delay.
		ChatSender.getInstance().loginIm();
	}

	/**
	 * Returns 0 when a launch ad was chosen into launchAd and -1 otherwise; it runs only for a
	 * logged-in user whose ad cache says a refresh is due.
	 */
	private int prepareLaunchAd() {
		if (StringUtils.isNotEmpty(UserSession.getUserId()) && AdCacheManager.getInstance().shouldRefreshAd(false)) {
			try {
				AdManager.AdStatEntry adStat = AdCacheManager.getInstance().readAdRecord();
				// A time of 0 means ads were never fetched: a record dated 30 minutes ago is saved
				// and no ad is used this time. Example: at now = T the stored time is T - 1800000
				// ms.
				if (adStat.time == 0) {	    // 从来没有拉取过
					adStat = new AdManager.AdStatEntry();
					adStat.time = System.currentTimeMillis() - 30 * 60 * 1000;
					AdCacheManager.getInstance().saveAdRecord(adStat);
				} else {
					// The fetch runs synchronously, which is fine because the method is called
					// from the worker thread.
					JSONArray arr = AdManager.getInstance().fetchAds();
					List<AdInfo> adlist = AdCacheManager.getInstance().parseAdList(arr);
					if (null != adlist) {
						// Only the first ad in the parsed list is considered.
						launchAd = adlist.get(0);
						if (launchAd != null) {
							//如果广告不能进行多次显示，并且正好已经显示过了，那么就跳过
							if ("0".equals(launchAd.isManyTimes) && StringUtils.equalsSafe(launchAd.id, adStat.id) && adStat.count > 0) {
								launchAd = null;
							} else {
								return 0;
							}
						}
					}
				}
			} catch (Exception e) {}
		}
		return -1;
	}

	private void trackLaunch(int adStat) {
		PageTracker.getInstance().track(new String[]{
				getClass().getSimpleName(),
				PageTracker.TrackEvent.LAUNCH_LAUNCHER_LAUNCHNORMAL.toKey()});
		launchNextPage(adStat);
	}

	private void launchNextPage(int adStat) {
		// If the guide for this key has not been shown, the else branch opens the guide page
		// instead of any user screen.
		if (GuideUtil.isGuideShown(this, "ubaby.guide.v56")) {
			if (launchAd != null) {
				PrefsHelper.put("getAdSuccessTime", System.currentTimeMillis());
			}
			if (999 != userStatus) {
				// Negative statuses lead to the matching info-setup screen, 0 and unknown values
				// lead to role selection, and 1 and 2 lead to the home page.
				switch (userStatus) {
					case -1: //播种期
						launchTarget = SetUserPreparedInfo.class;
						fromLauncher = true;
						break;
					case -2: //孕期
						launchTarget = SetUserPregnantInfo.class;
						fromLauncher = true;
						break;
					case -3: //产后期
						launchTarget = SetUserPostnatalInfo.class;
						fromLauncher = true;
						break;
					case 0:
						launchTarget = SelectedRole.class;
						break;
					// Statuses 1 and 2 run the same steps: local and remote sync, sync scheduling,
					// the home page as target, and rescheduling all alarms.
					case 1:
						SyncManager.getInstance().syncLocal();
						SyncManager.getInstance().syncRemote();
						SyncManager2.getInstance().scheduleSync(true);
						SyncManager2.getInstance().scheduleKnowledgeSync(true);
						launchTarget = HomePageActivity.class;
						AlarmWarningLogic.getInstance().rescheduleAll();
						break;
					case 2:
						SyncManager.getInstance().syncLocal();
						SyncManager.getInstance().syncRemote();
						SyncManager2.getInstance().scheduleSync(true);
						SyncManager2.getInstance().scheduleKnowledgeSync(true);
						launchTarget = HomePageActivity.class;
						AlarmWarningLogic.getInstance().rescheduleAll();
						break;
					default:
						launchTarget = SelectedRole.class;
						break;
				}
			}

			// When no target was chosen, no activity is started and this screen stays open.
			if (launchTarget != null) { // start new activity
				Intent intent = new Intent(Launcher.this, launchTarget);
                // Every target receives this source tag; the other extras are added only when
                // their conditions hold.
                intent.putExtra("login_page_source", "launcher");
				if (fromLauncher) {
					intent.putExtra("from", "launcher");
				}
				if(launchAd != null){
					intent.putExtra("hasAdByLaunch", true);
				}
				if (!TextUtils.isEmpty(pushUrl)) {
					intent.putExtra("pushOpenUrl", pushUrl);
				}

				startActivity(intent);
				finish();
			}
		} else {
			Intent inte = new Intent(Launcher.this, GuidePageActivity.class);
			startActivity(inte);
			// Sync is scheduled only for a logged-in user, since the uid decides whether there is
			// anything to sync.
			if (StringUtils.isNotEmpty(UserSession.getUserId())) {
				SyncManager2.getInstance().scheduleSync(true);
			}
			finish();
		}
	}

    /**
     * Does nothing unless permissions are granted and a uid exists. The ad request runs
     * asynchronously and stores the response JSON under "index_ad_data", removing it on a null
     * response or an error. The IMEI is then sent together with the uid.
     */
    private void requestAdAndSaveImei() {
	    //广告
		String uid = UserSession.getUserId();
		if (permissionsGranted && StringUtils.isNotEmpty(uid)) {
			List<BasicNameValuePair> listAdValue = new ArrayList<>();
			listAdValue.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
			listAdValue.add(new BasicNameValuePair("adspace", "main"));
			listAdValue.add(new BasicNameValuePair("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(ApplicationManager.getContext()))));
			listAdValue.add(new BasicNameValuePair("screenHeight ", String.valueOf(DeviceUtil.getScreenHeight(ApplicationManager.getContext()))));
			ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", listAdValue, new NetConfig.JsonCallback() {
				@Override
				public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
					if (response != null) {
						PrefsHelper.put("index_ad_data", response.toString());
					} else {
						PrefsHelper.remove("index_ad_data");
					}
				}

				@Override
				public void onError(JSONObject response, ErrorInfo errInfo) {
					PrefsHelper.remove("index_ad_data");
				}
			});

			// If getImei throws, imei stays null and is still sent as the parameter value.
			String imei = null;
			try {
				imei = DeviceUtil.getImei(Launcher.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("imei", imei));
			// The IMEI upload is blocking, so it runs on the task executor instead of the UI
			// thread.
			TaskExecutor.executeAsync(new Runnable() {
				@Override
				public void run() {
					try {
						ApiClient.getInstance().requestSync("adminapi@user", "saveImei", params);
					} catch (CacheException e) {
						e.printStackTrace();
					}

				}
			});
		}
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from leaving the splash screen before it routes
		// onward.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 3300, the one used throughout this class, is handled.
        switch (requestCode) {
            case 3300:
                boolean isStorage = true;
                boolean isPhoneState = true;
                // permissions and grantResults are parallel arrays; each denied entry is matched
                // against the two expected permission strings.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (TextUtils.equals(PermissionManager.TPermission.READ_PHONE_STATE.stringValue(), permissions[i])) {
                            isPhoneState = false;
                        } else if (TextUtils.equals(PermissionManager.TPermission.STORAGE.stringValue(), permissions[i])) {
                            isStorage = false;
                        }
                    }
                }

	            // Exactly one permission denied logs a message and closes the app; both denied
	            // shows the settings dialog; neither denied starts the launch. Example: storage
	            // denied and phone granted gives isStorage false and isPhoneState true, so the
	            // first branch finishes.
	            if(!isStorage && isPhoneState) {
		            //存储空间权限
				    MiscUtils.logWithFlag("好孕妈需要使用SD卡的权限,请在权限管理中开启",true);
		            this.finish();
		        } else if(!isPhoneState && isStorage) {
		            //手机状态
				    MiscUtils.logWithFlag("好孕妈需要获取手机设备的权限，请在权限管理中开启",true);
		            this.finish();
		        } else if(!isPhoneState && !isStorage) {
		            //二者均无
		            showPermissionDialog(true, "好孕妈需要使用到以下权限:\n1.读取/写入外置存储器\n2.手机设备信息\n请在权限管理中开启");
		        } else {
		            permissionsGranted = true;
		            // This callback arrives before onResume, so launchStarted is already true when
		            // onResume checks it, and the launch starts only once.
		            startDelayedLaunch();
		        }
                break;
        }
    }

    /**
     * 检测权限设置
     * @param permissionsList 权限列表
     * @return 是否具备该权限
     */
    public boolean hasAllPermissions(ArrayList<String> permissionsList) {
        // Below API 23 permissions are granted at install, so this returns true without touching
        // pendingPermissions.
        if (isMarshmallowOrLater()) {
            return collectMissingPermissions(permissionsList);
        } else {
            return true;
        }
    }

    /**
     * Returns true when nothing is missing; as a side effect it resets and refills
     * pendingPermissions with the ungranted entries.
     */
    private boolean collectMissingPermissions(ArrayList<String> requestedPermissions) {
        pendingPermissions.clear();
        for (String permission : requestedPermissions) {
            boolean hasPermission = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                pendingPermissions.add(permission);
            }
        }

        return pendingPermissions.size() == 0;
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * If everything is held, it marks permissionsGranted and starts the launch only when
     * requestAfterDenied is true; otherwise onResume takes over.
     */
    private void requestPermissions(ArrayList<String> requested, int requestCode, boolean requestAfterDenied) {
        if (hasAllPermissions(requested)) {
            permissionsGranted = true;
            if (requestAfterDenied) {
                startDelayedLaunch();
            }
            return;
        }
        // We'll have at least one permission here.
        permissionsGranted = false;
        String[] missing = pendingPermissions.toArray(new String[pendingPermissions.size()]);
        // With denied set to true, the result holds only the missing permissions for which the
        // system advises showing a rationale.
        List<String> needRequests = filterPermissions(this, missing, true);
        // When every missing permission needs a rationale, the settings dialog is shown instead of
        // a system prompt. Example: both missing and both needing a rationale gives 2 == 2, so the
        // dialog appears; on a fresh install neither needs one, so the list is empty and the
        // system prompt is shown.
        if (needRequests != null && needRequests.size() == pendingPermissions.size()) {
            // 权限被拒绝
            showPermissionDialog(true, "好孕妈需要使用到以下权限:\n1.读取/写入外置存储器\n2.手机设备信息\n请在权限管理中开启");
        } else {
            missing = pendingPermissions.toArray(new String[pendingPermissions.size()]);
            // Ask for permissions straight away.
            ActivityCompat.requestPermissions(Launcher.this, missing, requestCode);
        }
    }

    /**
     * Every call in this class passes isDenied as true, so the positive button leads to system
     * settings; false would retry the request in place.
     */
    private void showPermissionDialog(final boolean isDenied, String msg) {
        View contentView = MiscUtils.inflateView(R.layout.user_register_privacy_item);
        final CustomViewDialog dialog = new CustomViewDialog(this, contentView, "去设置", "取消", "温馨提示", false);
        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(msg);
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Launcher.this.finish();
            }
        });
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (isDenied) {
                    // The result is stored before finish(), so onResume only uses it if this
                    // instance resumes again.
                    returnedFromSettings = PermissionUtils.gotoPermissionSetting();
                    Launcher.this.finish();
                } else {
                    ArrayList<String> permissionList = new ArrayList<>();
                    permissionList.add("android.permission.READ_PHONE_STATE");
                    permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    requestPermissions(permissionList, 3300, true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();

        // The reused privacy layout still contains the policy link, so it is wired to UserProtocol
        // here as well.
        View tv = contentView.findViewById(R.id.privacyTxt);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Launcher.this, UserProtocol.class);
                intent.putExtra("source", "privacy");
                startActivity(intent);
            }
        });
    }

    /**
     * Filters the permissions list to contain only ungranted permissions.
     * @param activity the activity used for checking permissions.
     * @param permissions the list of permissions to be filtered.
     * @param denied if true, the result will contain permissions for which a rationale should be shown.
     *     if false, the result will contain permissions for which no rationale should be shown.
     * @return returns the ungranted permissions, or null if there has been a problem.
     */
    public ArrayList<String> filterPermissions(Activity activity, String[] permissions, boolean denied) {
        // Returns null if checkSelfPermission throws a RuntimeException, dropping any entries
        // collected so far.
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            int permissionResult;
            try {
                permissionResult = ActivityCompat.checkSelfPermission(activity, perm);
            } catch (RuntimeException e) {
                return null;
            }
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                // Granted permissions are always left out; denied picks those with a rationale,
                // and false picks those without one.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    if (denied) {
                        result.add(perm);
                    }
                } else {
                    if (!denied) {
                        result.add(perm);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Used for the emulator and root warnings; its only button closes the activity.
     */
    private void showWarningDialog(String message) {
        HtmlDialog dialog = new HtmlDialog(this, "温馨提示", message, true);
        dialog.setTopLayoutVisible(true);
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Launcher.this.finish();
            }
        });
        dialog.show();
    }
}
