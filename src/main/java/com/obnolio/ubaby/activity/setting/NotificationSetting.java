/*
 * Screen listing notification settings as SettingItem rows rendered by a SettingAdapter: one row
 * opens the system notification settings, and four are switches stored in preferences. Taps go
 * from the ListView to the tapped item's own onClick, where each switch records a tracking event,
 * flips its boolean, commits, and asks AlarmWarningLogic to reschedule when the switch ends up on.
 * When system notifications are off for the app, a dialog shown on opening offers to jump to the
 * system settings. initViews builds the adapter over the items list before initItems fills it.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.PageTracker.TrackEvent;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.libcore.config.SettingKeys;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.receiver.NotifyPermissionHelper;

import java.util.ArrayList;

public class NotificationSetting extends Main {

	private ListView listView = null;
	private SettingAdapter adapter = null;
	/**
	 * Shared with the adapter: initViews hands this same list to SettingAdapter while it is still
	 * empty, and initItems fills it afterwards.
	 */
	private ArrayList<SettingItem> items = new ArrayList<SettingItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_setnotification_title));
		initViews();
		// initViews must run first, since initItems ends by calling notifyDataSetChanged on the
		// adapter created there.
		initItems();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SettingAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting the header count maps the list position to an index in items; with
				// no headers, position 3 selects the fourth item added.
				adapter.getItem(position - listView.getHeaderViewsCount()).onClick(view);
			}
		});
		// Checked on every creation, so the prompt reappears each time this screen opens while
		// notifications stay disabled at the system level.
		if (!NotifyPermissionHelper.isNotificationEnabled(this)) {
			showPermissionDialog();
		}
	}

	private void showPermissionDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(NotificationSetting.this, "您可以前往【手机设置】-【通知与状态栏】-【通知管理】-【好孕妈】中，检查【允许通知】开关是否打开。", "去设置", "取消", "要允许\"好孕妈\"发送通知吗？", true);
		dialog.setNegativeListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {

			}
		});
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {
				// Opens the system notification page and then closes the dialog; the negative
				// listener above has an empty body.
				NotifyPermissionHelper.openNotificationSettings(NotificationSetting.this);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void initItems() {
		// The index passed after the title runs from 0 to 11 in the order rows are added; rows
		// whose last argument is 8 swap in the divider layout, and the four rows with 4 are the
		// preference switches.
		items.add(new SettingItem("", 0, 3));
		items.add(new SettingItem(0, "去系统设置通知", 1, 1) {
			@Override
			public void onClick(View view) {
				// Uses the clicked view's context to open the system notification settings, the
				// same target the permission dialog uses.
				NotifyPermissionHelper.openNotificationSettings(view.getContext());
				super.onClick(view);
			}
		});
		items.add(new SettingItem("", 2, 8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});
		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_98), 3, 4) {

			@Override
			protected boolean isEnable() {
				// A key that has never been written reads as true, so every switch starts out on.
				return PrefsHelper.getBoolean("system_msg", true);
			}

			@Override
			public void onClick(View view) {
				PageTracker.getInstance().trackPage(new String[]{getCurrentPage().getClass().getSimpleName(), TrackEvent.Setting_Notification_Reminder.toKey()});
				// super.onClick runs before the stored value flips, so it still sees the old
				// state.
				super.onClick(view);
				// Trace: with the key unset, isEnable gives true, this click stores false and
				// skips rescheduling; the next click stores true, and the check below then calls
				// rescheduleAll.
				PrefsHelper.putBoolean("system_msg", !isEnable());
				PrefsHelper.commit();
				// isEnable reads the preference again after the commit, so this branch sees the
				// new value; turning a switch off never reschedules.
				if (isEnable()) {
					AlarmWarningLogic.getInstance().rescheduleAll();
				}
			}
		});

		items.add(new SettingItem("", 4, 3));
		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_99), 5, 4) {

			@Override
			protected boolean isEnable() {
				return PrefsHelper.getBoolean("im_notice_msg", true);
			}

			@Override
			public void onClick(View view) {
				PageTracker.getInstance().trackPage(new String[]{getCurrentPage().getClass().getSimpleName(), TrackEvent.Setting_Notification_Message.toKey()});
				super.onClick(view);
				// Same flip, commit and re-read as the system message switch, on the
				// "im_notice_msg" key.
				PrefsHelper.putBoolean("im_notice_msg", !isEnable());
				PrefsHelper.commit();
				if (isEnable()) {
					AlarmWarningLogic.getInstance().rescheduleAll();
				}
			}
		});

		items.add(new SettingItem("", 6, 3));
		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_100), 7, 4) {

			@Override
			protected boolean isEnable() {
				return PrefsHelper.getBoolean(SettingKeys.KEY_COMMUNITY_NOTICE, true);
			}

			@Override
			public void onClick(View view) {
				PageTracker.getInstance().trackPage(new String[]{getCurrentPage().getClass().getSimpleName(), TrackEvent.Setting_Notification_Community.toKey()});
				super.onClick(view);
				// Same pattern on the community notice key, which also defaults to true.
				PrefsHelper.putBoolean(SettingKeys.KEY_COMMUNITY_NOTICE, !isEnable());
				PrefsHelper.commit();
				if (isEnable()) {
					AlarmWarningLogic.getInstance().rescheduleAll();
				}
			}
		});

		items.add(new SettingItem("", 8, 3));
		items.add(new SettingItem("", 9, 8) {
			@Override
			public int getLayoutId() {
				return R.layout.setubaby_item_divider;
			}
		});
		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_101), 10, 4) {

			@Override
			protected boolean isEnable() {
				return PrefsHelper.getBoolean(SettingKeys.KEY_DO_NOT_DISTURB, true);
			}

			@Override
			public void onClick(View view) {
				PageTracker.getInstance().trackPage(new String[]{getCurrentPage().getClass().getSimpleName(), TrackEvent.Setting_Notification_DoNotDisturb.toKey()});
				super.onClick(view);
				// Same pattern on the do-not-disturb key; it too reads as true until first
				// written.
				PrefsHelper.putBoolean(SettingKeys.KEY_DO_NOT_DISTURB, !isEnable());
				PrefsHelper.commit();
				if (isEnable()) {
					AlarmWarningLogic.getInstance().rescheduleAll();
				}
			}
		});

		items.add(new SettingItem("", 11, 3));
		// Refreshes the list because the items were added after the adapter was attached to the
		// ListView.
		adapter.notifyDataSetChanged();
	}

}
