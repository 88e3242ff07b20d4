/*
 * Shows one interest group's topics in four paged tabs (all, ask-help, share, discuss) and adjusts
 * the header to the current user's standing in the group. onCreate first reads the group extras
 * and forwards them to TabFactoryGroupicListActivity, then builds the header, the pager pages and
 * the tab strip, and only then asks the server for the user's identity. The tab strip and the
 * pager keep each other in sync through selectTab, which loads each tab's list once, the first
 * time that tab is shown. The identity reply sets the shared identity field, which decides the
 * title drop-down menu (exit group) and whether the right header button posts a topic or joins the
 * group.
 */
package com.obnolio.dayima.v2.activity.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.user.UserSession;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.CheckTopicLabelAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider2;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.view.forum.AskHelpTopicListTab;
import com.obnolio.dayima.v2.view.forum.DiscussTopicListTab;
import com.obnolio.dayima.v2.view.forum.GroupAllTopicListTab;
import com.obnolio.dayima.v2.view.forum.ShareTopicListTab;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView.OnTabSelectedListener;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTopicListActivity extends Base {

	TextView titleText, rightText;
	ImageView backButton, rightImage;

	private ScrollableTabView tabView;
	private TextTabProvider tabAdapter;
	private OnTabSelectedListener tabCallback;

	/**
	 * Each tab widget is looked up inside its own inflated page in initTabs, so these stay null
	 * until that method has run.
	 */
	private GroupAllTopicListTab allTopicTab;
	private AskHelpTopicListTab askHelpTab;
	private ShareTopicListTab shareTab;
	private DiscussTopicListTab dissusTab;

	private TitlePopup titlePopup;
	private NoScrollViewPager viewPager;
	private View.OnClickListener rightActionListener;

	/**
	 * Set to true once a tab has been given its request parameters and told to load; later
	 * selections skip the first load and only refresh when selectTab is asked to.
	 */
	private boolean firstLoadAllTopicTab = false;
	private boolean firstLoadAskHelpTab = false;
	private boolean firstLoadShareTab = false;
	private boolean firstLoadDissusTab = false;

	/**
	 * Membership state: 0 and 1 get the post button and the exit menu, -1 and -3 get the join
	 * action, -2 gets a message-only action. It is overwritten from the intent (-1 when the extra
	 * is missing) and then by the server check.
	 */
	int identity = 0;
	String groupId = "";
	private String groupName = "";
	/**
	 * When this equals "1", joining opens a dialog asking for a reason; any other value joins at
	 * once.
	 */
	String needApplyReason = "0";
	/**
	 * True while a direct join request is in flight, or after a join with a reason has succeeded;
	 * while true, the join button shows a message instead of sending another request.
	 */
	boolean isJoin = false;

	private boolean isReflush = false;
	boolean isFromSister = false;

	/**
	 * The four inflated pages, indexed the same way as the tab titles and the selectTab cases;
	 * they are kept here so a page keeps its state when the pager removes and re-adds it.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	private int posType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: updateActionBarColor must fill groupName and groupId before initViews
		// sets the title and initTabs builds tab 0's request from groupId, and initTabBar uses the
		// header views that initViews looks up.
		super.onCreate(savedInstanceState);
		updateActionBarColor();
		initViews();
		initTabs();
		initTabBar();
		// onCreate runs on the UI thread, and runOnUiThread runs the Runnable at once in that
		// case, so the identity request starts right after the views are ready.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadGroupIdentity();
			}
		});
	}

	/**
	 * Reads the group extras into fields; when the intent is null the fields keep their defaults.
	 * Only the presence of the sister key is tested, not its value.
	 */
	private void updateActionBarColor() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("mainpage_sister_toforum")) {
				isFromSister = true;
			}
			identity = intent.getIntExtra("interest_group_identity", -1);
			groupId = intent.getStringExtra("interest_group_groupid");
			groupName = intent.getStringExtra("interest_group_groupname");
			needApplyReason = intent.getStringExtra("interest_group_type");

		}

		// Starts TabFactoryGroupicListActivity with the same four values, plus the sister flag
		// when it was present.
		Intent tabIntent = new Intent(this, TabFactoryGroupicListActivity.class);
		if (isFromSister) {
			tabIntent.putExtra("mainpage_sister_toforum", "fromsister");
		}
		tabIntent.putExtra("interest_group_identity", identity);
		tabIntent.putExtra("interest_group_groupid", groupId);
		tabIntent.putExtra("interest_group_groupname", groupName);
		tabIntent.putExtra("interest_group_type", needApplyReason);
		startActivity(tabIntent);

	}

	/**
	 * Hides the base class title bar, since this screen draws its own header. The title falls back
	 * to a string resource when groupName is null or empty.
	 */
	private void initViews() {
		this.setTitleBarVisible(false);
		titleText = (TextView) findViewById(R.id.forum_group_title_text);
		rightText = (TextView) findViewById(R.id.group_topic_right_text);
		backButton = (ImageView) findViewById(R.id.groupLeftButton);
		rightImage = (ImageView) findViewById(R.id.group_topic_right_img);

		viewPager = (NoScrollViewPager) findViewById(R.id.tabpager);
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		tabView = (ScrollableTabView) this.findViewById(R.id.scrollTabview);

		if (TextUtils.isEmpty(groupName)) {
			setTitle2(getString(R.string.activity_title_group));
		} else {
			setTitle2(groupName);
		}
	}

	/**
	 * Re-applies the forum skin to each tab (null-checked, since they come from findViewById) and
	 * then to the header, tab strip, content frame and title icons.
	 */
	@Override
	protected void refreshSkin(){
		if (allTopicTab != null) {
			allTopicTab.refreshSkin();
		}
		if (askHelpTab != null) {
			askHelpTab.refreshViews();
		}
		if (shareTab != null) {
			shareTab.refreshSkin();
		}
		if(dissusTab != null){
			dissusTab.refreshView();
		}
		
		SkinResolver.applyBackgroundColor(findViewById(R.id.head_content), SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
		SkinResolver.applyBackgroundColor(findViewById(R.id.scrollTabview), SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
		SkinResolver.applyBackgroundColor(findViewById(R.id.mainFrame), SkinTarget.FORUM_SKIN, "forum_contents_txt");
		//标题部分
		SkinResolver.applyBackgroundResource(findViewById(R.id.group_title_root), SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
		SkinResolver.applyBackgroundResource(findViewById(R.id.groupLeftButton), SkinTarget.FORUM_SKIN, "common_back");
		
		SkinResolver.applyTextColor(titleText, SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
		
		SkinResolver.applyTextColor(rightText, SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
		
		SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinTarget.FORUM_SKIN, "community_back");
		
		SkinResolver.applyBackgroundResource(findViewById(R.id.group_topic_right_img), SkinTarget.FORUM_SKIN, "community_post_btn");
		
	}
	
	
	
	/**
	 * Inflates one layout per tab and serves them through a PagerAdapter whose item key is the
	 * view itself, so isViewFromObject only compares references.
	 */
	private void initTabs() {
		LayoutInflater lf = LayoutInflater.from(this.getContext());
		View index = lf.inflate(R.layout.topiclist_tab1, null);
		View index1 = lf.inflate(R.layout.topiclist_tab2, null);
		View index2 = lf.inflate(R.layout.topiclist_tab3, null);
		View index3 = lf.inflate(R.layout.topiclist_tab4, null);
		views.add(index);
		views.add(index1);
		views.add(index2);
		views.add(index3);

		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Removes the same cached view that instantiateItem added, which lets the pager add it
			// back later with its content intact.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// The tabs are found only after the adapter is set; selectTabQuiet(0) then starts loading
		// the all-topics list without animation.
		allTopicTab = (GroupAllTopicListTab) index.findViewById(R.id.groupAllListTab);

		askHelpTab = (AskHelpTopicListTab) index1.findViewById(R.id.groupAskHelpListTab);

		shareTab = (ShareTopicListTab) index2.findViewById(R.id.groupShareListTab);

		dissusTab = (DiscussTopicListTab) index3.findViewById(R.id.groupDiscussListTab);

		selectTabQuiet(0, false);

	}

	/**
	 * Four titles whose order must match the pager positions and the cases in selectTab.
	 */
	private void initTabBar() {

		String[] titles = new String[] { "全部", "问答帖", "经验帖", "普通帖" };
		tabAdapter = new TextTabProvider(titles, R.layout.tabs_dark);
		tabView.setAdapter(tabAdapter, titles.length);
		tabView.setViewPage(0);
		// A tap on the strip moves the pager; the pager's page change then also calls
		// selectTabQuiet, and the firstLoad flags stop that second call from loading again.
		tabCallback = new OnTabSelectedListener() {
			@Override
			public void onTabSelected(int newIndex) {
				selectTabQuiet(newIndex, false);
			}
		};
		tabView.setTabCallBack(tabCallback);
		
		SkinResolver.applyBackgroundResource(findViewById(R.id.group_title_root), SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
		SkinResolver.applyBackgroundResource(findViewById(R.id.groupLeftButton), SkinTarget.FORUM_SKIN, "common_back");
		SkinResolver.applyTextColor(titleText, SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
		SkinResolver.applyTextColor(rightText, SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
		// 0 is Activity.RESULT_CANCELED, so the caller gets a cancelled result when the user goes
		// back.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				GroupTopicListActivity.this.finish();
			}
		});
	

	}

	/**
	 * Moves the pager and, the first time a tab is shown, gives it request parameters built from
	 * groupId and a category and starts its load. Example: the first call with 1 builds (groupId,
	 * "6", "-1", null) for the ask-help tab and sets its flag; a later call with isRefreshing true
	 * only calls startRefreshing. The categories "6", "7" and "8" match the posType values handled
	 * in onActivityResult.
	 */
	private void selectTab(int num, boolean needAnimation, boolean isRefreshing) {
		switch (num) {
		case 0:
			viewPager.setCurrentItem(0, needAnimation);
			if (allTopicTab != null && !firstLoadAllTopicTab) {
				allTopicTab.setRequestParamPairs(TopicListProvider2.buildParams(
						groupId, null, "-1", null));
				allTopicTab.setTopicListLoadData(true);
				firstLoadAllTopicTab = true;
			} else if (isRefreshing) {
				allTopicTab.showRefreshing();
			}
			break;
		case 1:
			viewPager.setCurrentItem(1, needAnimation);
			if (askHelpTab != null && !firstLoadAskHelpTab) {
				askHelpTab.setRequestParamPairs(TopicListProvider2.buildParams(
						groupId, "6", "-1", null));
				askHelpTab.setTopicListLoadData(true);
				firstLoadAskHelpTab = true;
			} else if (isRefreshing) {
				askHelpTab.startRefreshing();
			}
			break;
		case 2:
			viewPager.setCurrentItem(2, needAnimation);
			if (shareTab != null && !firstLoadShareTab) {
				shareTab.setRequestParamPairs(TopicListProvider2.buildParams(
						groupId, "7", "-1", null));
				shareTab.setTopicListLoadData(true);
				firstLoadShareTab = true;
			} else if (isRefreshing) {
				shareTab.showRefreshing();
			}
			break;
		case 3:
			viewPager.setCurrentItem(3, needAnimation);
			if (dissusTab != null && !firstLoadDissusTab) {
				dissusTab.setRequestParamPairs(TopicListProvider2.buildParams(
						groupId, "8", "-1", null));
				dissusTab.setTopicListLoadData(true);
				firstLoadDissusTab = true;
			} else if (isRefreshing) {
				dissusTab.showRefreshing();
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Same as selectTab but never refreshes a tab that has already loaded.
	 */
	private void selectTabQuiet(int num, boolean needAnimation) {
		selectTab(num, needAnimation, false);
	}

	/**
	 * Keeps the tab strip in step with the pager whether the page changes by swipe or by code, and
	 * lazy-loads the page that was shown.
	 */
	public class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			tabView.selectTab(position);
			selectTabQuiet(position, true);
		}
	}

	private void setTitle2(String t) {
		titleText.setText(t);
	}

	/**
	 * Chooses between the text button and the image button by comparing the title with two string
	 * resources: other_10000 shows the text, other_1009 shows the image. Any other title leaves
	 * both unchanged.
	 */
	private void setRightButton(String title, View.OnClickListener l, int action) {
		if (getString(R.string.other_10000).equals(title)) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(title);
			rightImage.setVisibility(View.GONE);
			rightText.setOnClickListener(l);
		} else if (getString(R.string.other_1009).equals(title)) {
			rightText.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setOnClickListener(l);
		}
	}

	/**
	 * For identity 0 or 1, shows the drop-down arrow and lets both the arrow and the title button
	 * open titlePopup, so initGroupMenu must have run first. Otherwise the arrow is hidden but
	 * keeps its space, and setClickable(false) stops any listener set earlier from firing.
	 */
	protected void updateStatusBarColor() {
		View dragBar = findViewById(R.id.title_group_drag);
		View dragBtn = findViewById(R.id.forum_group_title_btn);
		if (identity == 0 || 1 == identity) {
			dragBar.setVisibility(View.VISIBLE);

			dragBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Switches the arrow to its open image while the popup shows; the dismiss
					// listener in initGroupMenu switches it back.
					SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinTarget.FORUM_SKIN, "community_open");

					titlePopup.showAligned(titleText, true);
				}

			});

			dragBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinTarget.FORUM_SKIN, "community_open");

					titlePopup.showAligned(titleText, true);
				}

			});

		} else {
			dragBar.setVisibility(View.INVISIBLE);
			dragBar.setClickable(false);
			dragBtn.setClickable(false);
		}

	}

	/**
	 * Builds a new 90dp-wide popup on each call, replacing the old one. Only members (identity 0
	 * or 1) get the single exit-group item and its listeners; other users get an empty popup.
	 */
	final void initGroupMenu() {
		titlePopup = new TitlePopup(ApplicationManager.getContext(),
				MiscUtils.dpToPx(90.0F), WindowManager.LayoutParams.WRAP_CONTENT);
		if (identity == 0 || 1 == identity) {

			titlePopup.addItem(new ActionItem(ApplicationManager.getContext(),
					MiscUtils.getStringResource(R.string.exit_group)));

			titlePopup
					.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
						@Override
						public void onItemSelected(ActionItem item, int position) {
							titlePopup.setSelectedIndex(position);
							// Position 0 is the only item the menu can hold, the exit-group entry.
							if (position == 0) {

								ConfirmDialog mDialogBuidler = new ConfirmDialog(
										GroupTopicListActivity.this,
										getString(R.string.forum_add_txt_11),
										"退出", "不退了", "请选择", true);
								mDialogBuidler
										.setPositiveListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Sends the exitGroup request. On success the menu
												// is cleared, identity is checked again (its reply
												// rebuilds the menu and the header), and the menu is
												// also rebuilt at once.
												List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
												params.add(new BasicNameValuePair(
														"group_id", groupId));
												ApiClient
														.getInstance()
														.requestAsync(
																"topic@topicGroup",
																"exitGroup",
																params,
																new NetConfig.JsonCallback() {
																	@Override
																	public void onSuccess(
																			JSONObject json)
																			throws JSONException,
																			SecurityException,
																			IllegalArgumentException,
																			NoSuchMethodException,
																			InstantiationException,
																			IllegalAccessException,
																			InvocationTargetException {
																		titlePopup
																				.clearItems();
																		loadGroupIdentity();
																		initGroupMenu();
																		MiscUtils
																				.logResource(R.string.exit_ok);
																	}

																	@Override
																	public void onError(
																			JSONObject json,
																			ErrorInfo error) {
																		MiscUtils
																				.logResource(R.string.exit_error);
																	}
																});
												// The dialog closes as soon as the request is
												// queued, without waiting for the server's reply.
												dialog.dismiss();

											}
										});
								mDialogBuidler.show();

							}
						}

					});

			titlePopup.setSelectedIndex(0);

			titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					View dragBar = findViewById(R.id.title_group_drag);

					SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinTarget.FORUM_SKIN, "community_back");

				}

			});
		}
	}

	/**
	 * Builds the right button's listener for an action code: -2 only shows a message, 1 opens post
	 * creation, and 2 joins the group. Any other code leaves rightActionListener as it was. Case 2
	 * falls through into default, which only breaks.
	 */
	private void setRightAction(int action) {
		switch (action) {
		case -2:
			rightActionListener = new View.OnClickListener() {
				public void onClick(View v) {
					MiscUtils.logMessage(MiscUtils
							.getStringResource(R.string.forum_add_txt_9));
				}
			};
			break;
		case 1:
			rightActionListener = new View.OnClickListener() {
				public void onClick(View v) {
					// Users with no nickname are sent to login; everyone else is tracked and sent
					// to CheckTopicLabelAct, whose result onActivityResult reads.
					if (PostUtil.isNickEmpty()) {
						LoginLauncher.openLogin();
					} else {
						PageTracker
								.getInstance()
								.recordEvent(
										new String[] {
												GroupTopicListActivity.this
														.getContext()
														.getClass()
														.getSimpleName(),
												PageTracker.TrackEvent.Topic_Group_Post
														.toKey() });
						Intent intent = new Intent();
						intent.putExtra("interest_group_groupid", groupId);
						intent.setClass(GroupTopicListActivity.this,
								CheckTopicLabelAct.class);

						startActivityForResult(intent, 34438);
					}
				}
			};
			break;
		case 2:
			rightActionListener = new View.OnClickListener() {
				// Kept in the listener so the dialog callbacks below can dismiss the dialog they
				// belong to.
				MessageDialog dialog;

				public void onClick(View v) {

					// Checks run in order: network, then nickname (login), then whether a join is
					// already pending or done.
					if (!NetworkUtils.isActiveNetworkAvailable()) {
						MiscUtils
								.logResource(R.string.public_refresh_net_err);
					} else {
						if (PostUtil.isNickEmpty()) {
							LoginLauncher.openLogin();
						} else {
							if (!isJoin) {
								if ("1".equals(needApplyReason)) {

									dialog = new MessageDialog(2);
									dialog.setCallback(new DialogListener() {
										EditText viewReason;

										@Override
										public View createView() {
											View view = MiscUtils
													.inflateView(R.layout.apply_reason);
											viewReason = (EditText) view
													.findViewById(R.id.et_apply_reason);
											return view;
										}

										@Override
										public void onShow() {

										}

										// 这里的确定按钮是申请加入群
										@Override
										public void onConfirm() {
											if (isFromSister) {

											}
											// Joins with the typed reason. On success it shows a
											// message, checks identity again and marks isJoin; on
											// failure it only closes the dialog.
											List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
											params.add(new BasicNameValuePair(
													"group_id", groupId));
											params.add(new BasicNameValuePair(
													"reason", viewReason
															.getText()
															.toString()));
											ApiClient
													.getInstance()
													.requestAsync(
															"topic@topicGroup",
															"joinGroup",
															params,
															new NetConfig.JsonCallback() {
																@Override
																public void onSuccess(
																		JSONObject json)
																		throws JSONException,
																		SecurityException,
																		IllegalArgumentException,
																		NoSuchMethodException,
																		InstantiationException,
																		IllegalAccessException,
																		InvocationTargetException {
																	MiscUtils
																			.logMessage(MiscUtils
																					.getStringResource(R.string.forum_add_txt_9));
																	loadGroupIdentity();
																	dialog.dismiss();
																	isJoin = true;
																}

																@Override
																public void onError(
																		JSONObject json,
																		ErrorInfo error) {
																	dialog.dismiss();
																}

															});

										}

										@Override
										public void onCancel() {
											dialog.dismiss();
										}
									});
									dialog.setTitle(R.string.other_1056);
									// Sizes the dialog from half the screen height, minus 100.
									dialog.setStyle(getHalfScreenHeight((Activity) getContext()));
									dialog.show();
								} else {
									// isJoin is set before the request so taps during the call
									// only show a message; both callbacks reset it to false.
									List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
									params.add(new BasicNameValuePair(
											"group_id", groupId));
									isJoin = true;
									if (isFromSister) {

									}
									ApiClient
											.getInstance()
											.requestAsync(
													"topic@topicGroup",
													"joinGroup",
													params,
													new NetConfig.JsonCallback() {
														@Override
														public void onSuccess(
																JSONObject json)
																throws JSONException,
																SecurityException,
																IllegalArgumentException,
																NoSuchMethodException,
																InstantiationException,
																IllegalAccessException,
																InvocationTargetException {
															MiscUtils
																	.logObjectDetail(MiscUtils
																			.getStringResource(R.string.forum_add_txt_10));
															// Sets member status locally and rebuilds the menu
															// before the server check confirms it, so the exit
															// item appears at once.
															identity = 0;

															initGroupMenu();
															loadGroupIdentity();
															isJoin = false;
														}

														@Override
														public void onError(
																JSONObject json,
																ErrorInfo error) {
															isJoin = false;
															// Shows the server's errdesc when there is one; a
															// parse failure is silently ignored.
															if (json != null
																	&& json.has("errdesc")) {
																try {
																	String desc = json
																			.getString("errdesc");
																	MiscUtils
																			.logObjectDetail(desc);
																} catch (JSONException e) {
																}
															}
														}
													});
								}
							} else {
								MiscUtils.logMessage(MiscUtils
										.getStringResource(R.string.forum_add_txt_9));
							}
						}
					}
				}
			};

		default:
			break;
		}
	}

	/**
	 * Sends group_id and uid to the check call and maps data.current_user_indentify to identity. A
	 * string that matches none of the branches leaves identity unchanged. Example: "-1" gives
	 * identity -1, which chooses setRightAction(2) and the text button with the join listener.
	 * Errors are ignored, so the header keeps its previous state.
	 */
	final void loadGroupIdentity() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("group_id", groupId));
		params.add(new BasicNameValuePair("uid", UserSession.getUserId()));
		ApiClient.getInstance().requestAsync("topic@topicGroup", "check",
				params, new NetConfig.JsonCallback() {
					@Override
					public void onSuccess(JSONObject json) throws JSONException,
							SecurityException, IllegalArgumentException,
							NoSuchMethodException, InstantiationException,
							IllegalAccessException, InvocationTargetException {
						JSONObject obj = json.getJSONObject("data");
						String s = obj.getString("current_user_indentify");
						if (s.equals("0")) {
							identity = 0;
						} else if (s.equals("1")) {
							identity = 1;
						} else if (s.equals("-1")) {
							identity = -1;
						} else if (s.equals("-2")) {
							identity = -2;
						} else if (s.endsWith("-3")) {
							identity = -3;
						}
						// initGroupMenu must come before updateStatusBarColor, whose listeners
						// open titlePopup. In each case below, setRightAction must come before
						// setRightButton, which reads rightActionListener.
						initGroupMenu();
						updateStatusBarColor();
						switch (identity) {
						case 1:
							setRightAction(1);
							setRightButton(
									getString(R.string.other_1009),
									rightActionListener, 0);
							break;
						case 0:
							setRightAction(1);
							setRightButton(
									getString(R.string.other_1009),
									rightActionListener, 0);
							break;
						case -1:
							setRightAction(2);
							setRightButton(
									getString(R.string.other_10000),
									rightActionListener, 0);
							break;
						case -2:
							setRightAction(-2);
							setRightButton(
									getString(R.string.other_10000),
									rightActionListener, 0);
							break;
						case -3:
							setRightAction(2);
							setRightButton(
									getString(R.string.other_10000),
									rightActionListener, 0);
							break;
						default:
							break;
						}
					}

					@Override
					public void onError(JSONObject json, ErrorInfo error) {
					}
				});
	}

	/**
	 * Example: a display 1920 pixels tall gives 1920 / 2 - 100 = 860.
	 */
	public int getHalfScreenHeight(Activity activity) {
		int screenHeight = activity.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		return (screenHeight / 2 - 100);
	}

	// 界面回馈，用于更新是否发帖
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 5) {
			posType = data.getIntExtra("posType", 0);
			if (posType != 0) {
				switch (posType) {
				case 6:
					selectTab(1, false, true);
					break;
				case 7:
					selectTab(2, false, true);
					break;
				case 8:
					selectTab(3, false, true);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (allTopicTab != null) {
			allTopicTab.checkUserNickChange();
		}
		if (!isReflush) {
		}
	}

}
