/*
 * Shows an account-settings list whose rows display the nickname, birthday, height, period length
 * and cycle length stored in PrefsHelper; tapping a row opens a dialog built once in initDialogs.
 * onCreate starts a background sync, builds the dialogs and pickers, attaches the adapter, and
 * only then fills the row list. That order matters because the row click handlers read the dialog
 * and picker fields. A confirmed choice is written back to PrefsHelper and the row is redrawn
 * through setView. Period and cycle changes also call EventManager.recalculate and set
 * TabIndexPageView.forceUpdate. The avatar row goes through a Handler message that opens
 * ModifyHeadPopMenu, and finish stops the sync on another thread.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.helper.RequestHelper;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.libcore.libui.rollingwheel.adapter.NumericWheelAdapter;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.logic.event2.AccountLogic;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.tabs.TabIndexPageView;

import java.util.ArrayList;
import java.util.Calendar;

public class PrepareSetAccountActivity extends Main {

	private ListView listView = null;
	private SettingAdapter adapter = null;

	private ArrayList<SettingItem> items = new ArrayList<SettingItem>();

	private ConfirmDialog progressDialog;

	RequestHelper requestHelper;
	private View nickView;
	private CustomViewDialog nickDialog;

	private View birthdayView;

	private CustomViewDialog birthdayDialog;

	private LocalDatePicker birthdayPicker;

	private CustomViewDialog heightDialog;

	private RollingWheelView heightPicker;

	private View heightView;

	private RollingWheelView cyclePicker;

	private CustomViewDialog cycleDialog;

	private CustomViewDialog periodDialog;

	private RollingWheelView periodPicker;

	private View periodDayView;

	private View cycleView;

	/**
	 * Dispatches on msg.arg1, not msg.what. notifyNetworkState sets both fields to the same value,
	 * so either would match for its messages. arg1 values 1, 7, 17 and 18 each take a separate
	 * branch, and any other value is ignored.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				progressDialog.dismiss();
				return true;
			}
			// Sync result branch: it uses the lazily created SyncDialogHelper from getSender to
			// show the result, then closes the progress dialog.
			if (msg.arg1 == 7) {
				SyncDialogHelper help = getSender();
				help.handleResult(MiscUtils.getStringResource(R.string.setubaby_74));
				help.showResult(null);
				progressDialog.dismiss();
				return false;
			}
			// Reached when notifyNetworkState found NetworkUtils reporting -1. It only logs a
			// message and opens nothing.
			if (msg.arg1 == noNetworkWhat) {
				MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
				return false;
			}
			// Opens the avatar menu with request code 1, so its result comes back through this
			// activity's activity-result path.
			if (msg.arg1 == modifyHeadWhat) {
				Intent intent = new Intent();
				intent.setClass(PrepareSetAccountActivity.this, ModifyHeadPopMenu.class);
				startActivityForResultDirect(intent, 1);
				return false;
			}
			return false;
		}
	});

	@Override
	protected void onResume() {
		// Rows re-read PrefsHelper in setView, so refreshing here shows values changed on
		// other screens, such as after a login.
		getAdapter().notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestHelper = new RequestHelper(this);
		progressDialog = new ConfirmDialog("", MiscUtils.getStringResource(R.string.setubaby_1), MiscUtils.getStringResource(R.string.setubaby_2), "",
				true, this);

		setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_3));

		// The sync call runs on a new thread so onCreate does not wait for it. finish later stops
		// the sync the same way.
		new Thread(
				new Runnable() {
					public void run() {
						SyncManager.getInstance().startSync(true, false);
					}
				}
				).start();

		// Must run before any row can be tapped, because the click handlers added in
		// initSettingItems use the dialogs and pickers created here.
		initDialogs();

		initListView();

		initSettingItems();
	}

	private void initDialogs() {
		/**
		 * 昵称dialog
		 */
		nickView = MiscUtils.inflateView(R.layout.dialog_editext);
		nickDialog = new CustomViewDialog(PrepareSetAccountActivity.this.getContext(), nickView, MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2), "修改昵称", false, false);

		/**
		 * 生日dialog
		 */
		birthdayView = MiscUtils.inflateView(R.layout.setuser_info_data_picker_birthday);
		birthdayPicker = (LocalDatePicker) birthdayView.findViewById(R.id.txtBirthdayPeriod);

		birthdayDialog = new CustomViewDialog(PrepareSetAccountActivity.this.getContext(), birthdayView, MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的生日", false, false);

		/**
		 * 身高dialog
		 */
		heightView = MiscUtils.inflateView(R.layout.calendar_event_height);
		heightPicker = (RollingWheelView) heightView.findViewById(R.id.heightPicker);
		heightDialog = new CustomViewDialog(PrepareSetAccountActivity.this.getContext(), heightView, MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的身高", false, false);
		// Height wheel covers 50 to 255, so the wheel index equals height minus 50; for example,
		// 170 cm is index 120. "%03d" zero-pads each label to three digits, so 50 shows as 050.
		heightPicker.setCyclic(true);
		heightPicker.setViewAdapter(new NumericWheelAdapter(PrepareSetAccountActivity.this.getBaseContext(), 50, 255, "%03d"));
		/**
		 * 经期天数dialog
		 */

		periodDayView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
		periodPicker = (RollingWheelView) periodDayView.findViewById(R.id.number_st);
		periodDialog = new CustomViewDialog(PrepareSetAccountActivity.this.getContext(), periodDayView, MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的经期天数", false, false);
		// Period wheel covers 1 to 15 days, so the index equals days minus 1. The starting index 5
		// shows 6 days until onClick resets it from the stored value.
		periodPicker.setCyclic(true);
		periodPicker.setViewAdapter(new NumericWheelAdapter(PrepareSetAccountActivity.this.getBaseContext(), 1, 15, "%d天"));
		periodPicker.setCurrentItem(5);

		/**
		 * 周期dialog
		 */

		cycleView = MiscUtils.inflateView(R.layout.ex_mode_pop_menu_info);
		cyclePicker = (RollingWheelView) cycleView.findViewById(R.id.number_st);
		cycleDialog = new CustomViewDialog(PrepareSetAccountActivity.this.getContext(), cycleView, MiscUtils.getStringResource(R.string.setubaby_1),
				MiscUtils.getStringResource(R.string.setubaby_2), "请选择您的周期", false, false);
		// Cycle wheel covers 15 to 90 days, so the index equals days minus 15. The starting index
		// 13 means 28 days. Unlike the height and period wheels, this one is not set cyclic.
		cyclePicker.setViewAdapter(new NumericWheelAdapter(PrepareSetAccountActivity.this.getBaseContext(), 15, 90, "%d天"));
		cyclePicker.setCurrentItem(13);
	}

	/**
	 * Finds the ListView on first call and caches it, so later calls skip findViewById.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
		}
		return listView;
	}

	/**
	 * Creates the adapter once over the shared items list. onResume and the item-click handler
	 * both rely on getting this same instance.
	 */
	private SettingAdapter getAdapter() {
		if (adapter == null) {
			adapter = new SettingAdapter(items, this);
		}
		return adapter;
	}

	/**
	 * Rows are added in display order with index arguments 0 to 16. Blank-titled entries with
	 * third argument 2 or 3 sit between the content rows, and entries with third argument 0 carry
	 * section titles.
	 */
	private void initSettingItems() {
		items.add(new SettingItem("账户信息", 0, 0));
		items.add(new SettingItem("", 1, 3));
		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_4), 2, 6) {
			@Override
			public void onClick(View v) {

				// Anonymous users go to LoginAndReg as a new task with a back button. Signed-in
				// users go through notifyNetworkState, which reaches the avatar menu only when a
				// network is present.
				if (User.isAnonymouse()) {
					Intent intent = new Intent();
					intent.setClass(
							PrepareSetAccountActivity.this.getContext(),
							LoginAndReg.class
							);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startNewTask(intent);
				} else {
					notifyNetworkState(modifyHeadWhat);
				}

				super.onClick(v);
			}
		});
		items.add(new SettingItem("", 3, 2));

		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_5), "", 4, 1) {
			@Override
			public void setView(Context context, View view) {
				// When the nickname preference is empty the row keeps the empty right text given
				// in the constructor.
				if (!PrefsHelper.isEmpty("user_nick"))
					setRightContent(PrefsHelper.getString("user_nick"));
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				if (User.isAnonymouse()) {
					Intent intent = new Intent();
					intent.setClass(
							PrepareSetAccountActivity.this.getContext(),
							LoginAndReg.class
							);
					intent.putExtra("login_page_source", "la");
					intent.putExtra("need_show_back_btn", true);
					MiscUtils.startNewTask(intent);
				} else {
					// Prefills the edit box with the stored nickname and puts the cursor after its
					// last character.
					final EditText nickEdit = (EditText) nickView.findViewById(R.id.nick);
					nickEdit.setText(PrefsHelper.getString("user_nick"));
					nickEdit.setSelection(PrefsHelper.getString("user_nick").length());
					// The positive listener is replaced on every tap so that it captures this
					// tap's row view. An empty nickname only logs a message and leaves the dialog
					// open.
					nickDialog.setPositiveListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String nick = nickEdit.getText().toString();
							if (TextUtils.isEmpty(nick)) {
								MiscUtils.logObjectDetail("昵称不能为空");
							} else {
								// Compares against the text currently shown on the row, not the
								// preference. An unchanged name just closes the dialog without a
								// request.
								if (getRightContent().equals(nick)) {
									dialog.cancel();
								} else {
									// handleResult toasts any non-empty message and closes the
									// dialog. handleResultDetail shows firstTip as the new row
									// text, redraws the row and closes the dialog.
									AccountLogic accountLogic = new AccountLogic(new AccountLogic.UiView() {
										@Override
										public void showResult(Object msg) {
										}

										@Override
										public boolean handleResult(Object msg) {
											if (msg != null && !msg.equals("")) {
												Base.toastOnUiThread(msg);
											}
											dialog.cancel();
											return false;
										}

										@Override
										public boolean handleResultDetail(Object obj, String firstTip, String secondTip) {
											MiscUtils.logObjectDetail("修改成功");
											setRightContent(firstTip);
											setView(
													PrepareSetAccountActivity.this.getContext(),
													view
													);
											dialog.cancel();
											return true;
										}

										@Override
										public void showMessage(String string) {
										}
									});
									accountLogic.updateNickAsync(nick);
								}
							}
						}
					});
					nickDialog.show();
				}
				super.onClick(view);
			}

		});

		items.add(new SettingItem("", 5, 2));

		items.add(new SettingItem("生日", 6, 1) {
			@Override
			public void setView(Context context, View view) {
				// info_age holds seconds since the epoch as a string. The birthday is shown only
				// when that string parses to a number above 0.
				String age = PrefsHelper.getString("info_age");
				if (!TextUtils.isEmpty(age) && MiscUtils.parseLongOr(age, 0L) > 0)
					setRightContent(MiscUtils.formatDateCompact(PrefsHelper.getLong("info_age")));
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				Calendar calendar = Calendar.getInstance();
				// The stored value is in seconds, so it is multiplied by 1000 for Calendar. The
				// month passed on is Calendar's zero-based month.
				calendar.setTimeInMillis(PrefsHelper.getLong("info_age") * 1000L);
				birthdayPicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
				birthdayDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PrefsHelper.getLong("info_age");
						// Time.set takes day, month and year in that order. toMillis(false)
						// divided by 1000 gives local-midnight seconds to compare with the stored
						// format.
						Time t = new Time();
						t.set(birthdayPicker.getDay(), birthdayPicker.getMonth(), birthdayPicker.getYear());
						long time2 = t.toMillis(false) / 1000;
						// Results below 1 second are dropped and the dialog stays open; for
						// example, any date before 1970 gives a negative value.
						if (time2 >= 1) {
							// A birthday later than the value from getTodayStartTime only gets a
							// message, and the dialog stays open for another choice.
							if (time2 > DateCalendar.getTodayStartTime()) {
								MiscUtils.logMessage("您选择的生日大于今天了哦~");
							} else {
								// Saved as a string so the getString and parse path in setView can
								// read it back.
								PrefsHelper.put("info_age", "" + time2);
								setRightContent(MiscUtils.formatDateCompact(time2));
								setView(
										PrepareSetAccountActivity.this.getContext(),
										view
										);
								dialog.cancel();
							}
						}
					}
				});
				super.onClick(view);
				birthdayDialog.show();
			}

		});
		items.add(new SettingItem("", 7, 2));
		items.add(new SettingItem("身高", 8, 1) {
			@Override
			public void setView(Context context, View view) {
				// Both a missing height preference and an empty stored string show the prompt text
				// instead of a value.
				if (!PrefsHelper.isEmpty("info_height")) {
					if (TextUtils.isEmpty(PrefsHelper.getString("info_height"))) {
						setRightContent("请填写你的身高");
					} else {
						setRightContent(PrefsHelper.getString("info_height") + "cm");
					}
				} else
					setRightContent("请填写你的身高");
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				// The stored height, or 150 when unset, minus 50 gives the wheel index; for
				// example, 150 becomes index 100.
				heightPicker.setCurrentItem(PrefsHelper.getIntOrDefault("info_height", 150) - 50);
				heightDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Converts the wheel index back to centimetres by adding 50, mirroring the
						// offset used when the dialog opened.
						PrefsHelper.put("info_height", Integer.valueOf(heightPicker.getCurrentItem() + 50));
						setView(
								PrepareSetAccountActivity.this.getContext(),
								view
								);
						dialog.cancel();
					}
				});
				super.onClick(view);
				heightDialog.show();
			}

		}
				);
		items.add(new SettingItem("", 9, 2));
		items.add(new SettingItem(MiscUtils.getStringResource(R.string.setonlinecategory_address), "填写收货地址", 10, 1) {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PrepareSetAccountActivity.this, SetReceiveAddress.class);
				PrepareSetAccountActivity.this.startActivity(intent);
				super.onClick(view);
			}
		});
		items.add(new SettingItem("", 11, 3));
		items.add(new SettingItem("经期信息", 12, 0));
		items.add(new SettingItem("经期天数", 13, 1) {
			@Override
			public void setView(Context context, View view) {
				super.setView(context, view);
				if (!PrefsHelper.isEmpty("info_period")) {
					setRightContent(PrefsHelper.getString("info_period") + "天");
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {
				super.onClick(view);
				// Converts stored days to a wheel index by subtracting 1, matching the 1-based
				// range of the period wheel.
				periodPicker.setCurrentItem(PrefsHelper.getInt("info_period") - 1);
				periodDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stores the days, then recalculates events from the new length, then
						// redraws the row. It also flags the home tab to refresh.
						PrefsHelper.put("info_period", Integer.valueOf(periodPicker.getCurrentItem() + 1));
						EventManager.recalculate();
                        setView(
								PrepareSetAccountActivity.this.getContext(),
								view
								);
                        TabIndexPageView.forceUpdate = true;
						periodDialog.cancel();
					}
				});
				periodDialog.show();
			}
		});
		items.add(new SettingItem("", 14, 2));
		items.add(new SettingItem("周期天数", 15, 1) {
			@Override
			public void setView(Context context, View view) {
				if (!PrefsHelper.isEmpty("info_cycle")) {
					setRightContent(PrefsHelper.getString("info_cycle") + "天");
				}
				super.setView(context, view);
			}

			@Override
			public void onClick(View view) {

				// Uses the stored cycle, or 28 when unset, minus 15 as the wheel index; for
				// example, 28 becomes index 13.
				cyclePicker.setCurrentItem(PrefsHelper.getIntOrDefault("info_cycle", 28) - 15);
				cycleDialog.show();
				cycleDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Adds 15 back to the index before storing, so the saved value is in days
						// within 15 to 90.
						PrefsHelper.put("info_cycle", Integer.valueOf(cyclePicker.getCurrentItem() + 15));
	                    TabIndexPageView.forceUpdate = true;

						EventManager.recalculate();
						setView(
								PrepareSetAccountActivity.this.getContext(),
								view
								);

						cycleDialog.cancel();
					}
				});
				super.onClick(view);
			}
		});
		items.add(new SettingItem("", 16, 3));
	}

	private void initListView() {
		getListView().setAdapter(getAdapter());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/*
			 * 菜单的点击事件处理
			 */
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header count so that the list position maps onto the items index.
				// The tapped row's own onClick then handles the click.
				getAdapter().getItem(position - getListView().getHeaderViewsCount()).onClick(view);
			}
		});
	}

	private SyncDialogHelper sender = null;

	/**
	 * Builds the helper on first use and caches it. If construction throws, the exception is
	 * swallowed, null is returned, and the next call tries again.
	 */
	private SyncDialogHelper getSender() {
		if (sender == null) {
			try {
				sender = new SyncDialogHelper(MiscUtils.getStringResource(R.string.setubaby_27), Base.getCurrentActivity());
			} catch (Exception e) {
			}
		}
		return sender;
	}

	/**
	 * A network state of -1 is treated as no connection. The message is queued on the handler, so
	 * the branch runs later rather than inside this call.
	 */
	private void notifyNetworkState(int what) {
		if (NetworkUtils.getNetworkState(getContext()) == -1) {
			Message msg = handler.obtainMessage();
			msg.what = noNetworkWhat;
			msg.arg1 = noNetworkWhat;
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = modifyHeadWhat;
			msg.arg1 = modifyHeadWhat;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Kept distinct from 1 and 7, which handleMessage also tests on arg1.
	 */
	private final int noNetworkWhat = 17;
	private final int modifyHeadWhat = 18;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Stops the sync on a separate thread before calling super.finish, matching the background
		// start in onCreate.
		new Thread(
				new Runnable() {
					public void run() {
						SyncManager.getInstance().stopSync();
					}
				}
				).start();
		super.finish();
	}
}
