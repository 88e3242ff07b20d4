/*
 * Shows three doctor-list pages (busiType "all", "pic" and "cell") in a ViewPager under a tab
 * strip, with a sort popup behind the title-bar right button. The sort index chosen in a popup is
 * kept in sortIndex and applied by onItemClick to the page currently shown. On a page switch,
 * onPageSelected applies the same index to the new page through changeSortType. Both the title-bar
 * back button and the system back key show a confirmation dialog whose positive choice sets result
 * 1000 and finishes. The activity also finishes when a TextValue event arrives, and after a
 * successful doctor-detail result it opens a web page built from the chosen doctor.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.ItemPopupWindow;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.chat.UserCenterItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the item listener for both sort popups, so each sort choice arrives in onItemClick.
 */
public class ChooseDoctorActivity extends Main implements
		AdapterView.OnItemClickListener {

	private MessageDialog exitDialog;
	private PagerSlidTabStrip tabStrip;
	private ViewPager viewPager;
	private ChooseDoctorViewBean allDoctorsBean;
	private ChooseDoctorViewBean picDoctorsBean;
	private ChooseDoctorViewBean cellDoctorsBean;
	/**
	 * The order of pages matches tabTitles and the ViewPager positions 0 to 2.
	 */
	private ArrayList<ChooseDoctorViewBean> pages = new ArrayList<ChooseDoctorViewBean>();
	private String questionId;

	private String clinicId;

	private String[] tabTitles = new String[] { "全部咨询", "图文咨询", "电话咨询" };

	/**
	 * Matches ChooseDoctorViewBean.REQUEST_CODE, the code the list pages use to open the doctor
	 * detail screen, and is checked in onActivityResult.
	 */
	public static int REQUEST_CODE = 18;

	ItemPopupWindow firstTabSortPopup;
	ItemPopupWindow otherTabSortPopup;
	/**
	 * Each item's title is the sortType sent to the server. The short list holds the same first
	 * two objects as the full list.
	 */
	public ArrayList<UserCenterItem> allSortItems = new ArrayList<UserCenterItem>();
	public ArrayList<UserCenterItem> shortSortItems = new ArrayList<UserCenterItem>();

	/**
	 * currentPage tracks the visible tab. sortIndex is one index shared by all tabs and always
	 * points into the list of the popup it came from.
	 */
	private int currentPage = 0;
	private int sortIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "选医生");
		// 注册EventBus
		EventBus.getDefault().register(this);
		setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each click, and exitDialog always refers to the latest
				// one.
				exitDialog = new MessageDialog(
						MiscUtils.getStringResource(R.string.setubaby_57),
						MiscUtils
								.getStringResource(R.string.continue_ask_question),
						MiscUtils.getStringResource(R.string.dialog_title_27),
						MiscUtils.getStringResource(R.string.find_question),
						new DialogListener() {

							@Override
							public View getContentView() {

								return null;
							}

							@Override
							public void onShow() {

							}

							@Override
							public void onNegative() {
								exitDialog.dismiss();
							}

							@Override
							public void onPositive() {
								// The result is set before finish so that it reaches the caller.
								setResult(1000);
								finish();
								exitDialog.dismiss();
							}
						}, 2);
				exitDialog.show();
			}
		});

		setupViews();

		// An empty title means no sortType parameter, because loadDoctors skips empty values.
		for (int i = 0; i < 3; i++) {
			UserCenterItem itemModel = new UserCenterItem();

			if (i == 0) {
				itemModel.setTitle("");
				itemModel.setSubTitle("默认排序");
			} else if (i == 1) {
				itemModel.setTitle("1");
				itemModel.setSubTitle("按咨询次数排序");
			} else if (i == 2) {
				itemModel.setTitle("2");
				itemModel.setSubTitle("按价格排序");
			}

			allSortItems.add(itemModel);
			// The third item is left out of the short list, so the first tab's popup offers only
			// two sorts.
			if (i != 2) {
				shortSortItems.add(itemModel);
			}

		}

		setRightButton(R.drawable.buy_commodity_sort,
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each popup is created once, on first use, and reused after that.
				if (currentPage == 0) {
					if (null == firstTabSortPopup) {
						firstTabSortPopup = new ItemPopupWindow(
								ChooseDoctorActivity.this, null,
								shortSortItems,
								ChooseDoctorActivity.this);
					}

					firstTabSortPopup.showBelowView(v);
					// the first tab has no price sort, so fall back to the default
					if (2 == sortIndex) {
						firstTabSortPopup.setSelectedIndex(0);
						firstTabSortPopup.refresh();
					} else {
						firstTabSortPopup.setSelectedIndex(sortIndex);
						firstTabSortPopup.refresh();
					}

				} else {
					if (null == otherTabSortPopup) {
						otherTabSortPopup = new ItemPopupWindow(
								ChooseDoctorActivity.this, null,
								allSortItems,
								ChooseDoctorActivity.this);
					}
					// The selection is set before showing, so the popup opens with the shared
					// sortIndex already marked.
					otherTabSortPopup.setSelectedIndex(sortIndex);
					otherTabSortPopup.refresh();
					otherTabSortPopup.showBelowView(v);
				}

			}
		});
	}


	private void setupViews() {
		Intent intent = getIntent();
		clinicId = intent.getStringExtra("clinic_id");
		questionId = intent.getStringExtra("id");
		// All three pages share questionId and clinicId and differ only in the busiType sent with
		// each request.
		allDoctorsBean = new ChooseDoctorViewBean(this, null, questionId, clinicId, "all");
		picDoctorsBean = new ChooseDoctorViewBean(this, null, questionId, clinicId, "pic");
		cellDoctorsBean = new ChooseDoctorViewBean(this, null, questionId, clinicId, "cell");
		pages.add(allDoctorsBean);
		pages.add(picDoctorsBean);
		pages.add(cellDoctorsBean);

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		viewPager.setAdapter(new DoctorPagerAdapter());

		tabStrip = (PagerSlidTabStrip) this
				.findViewById(R.id.pst_tabs);

		tabStrip.setTextColor(0xff666666);
		tabStrip.setScrollOffset(30);
		tabStrip.setTabPaddingLeftRight(0);
		tabStrip.setDividerPadding(0);
		tabStrip.setDividerWidth(0);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(0xfffafaf0);
		tabStrip.setIndicatorColor(0xff40d9df);

		tabStrip.setIndicatorHeight(4);
		tabStrip.setViewPager(viewPager);
		tabStrip.setDividerColor(0x0);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position != currentPage) {
				}
				// On the first tab, index 2 maps to the default "" sort. For example, if price
				// sort was chosen on tab 2 and the user swipes to tab 0, tab 0 gets
				// changeSortType(""), which reloads only if tab 0 had another sort.
				if (position == 0) {
					if (2 == sortIndex) {
						allDoctorsBean.changeSortType("");
					} else {
						UserCenterItem userCenterItem = shortSortItems
								.get(sortIndex);
						allDoctorsBean.changeSortType(userCenterItem
								.getTitle());
					}
				} else {
					UserCenterItem userCenterItem = allSortItems
							.get(sortIndex);
					switch (position) {
						case 1:
							picDoctorsBean.changeSortType(userCenterItem
									.getTitle());
							break;
						case 2:
							cellDoctorsBean.changeSortType(userCenterItem
									.getTitle());
							break;
						default:
							break;
					}

				}
				// This is updated after the sort is applied, so later popup clicks target the
				// visible page.
				currentPage = position;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * ChooseDoctorViewBean.chooseFreeDoctor posts TextValue after it starts the matching screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TextValue event) {
		finish();
	}

	/**
	 * The page views are the bean objects themselves, so isViewFromObject compares identity.
	 * instantiateItem adds an existing bean instead of inflating one, and destroyItem only
	 * detaches it, so each page keeps its loaded list.
	 */
	class DoctorPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// This index lines up with pages, so each tab title names the bean at the same
			// position.
			return tabTitles[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (resultCode == DoctorInfoDetailActivity.RESULT_CODE_SUCCESS) {
				// The detail screen returns its doctor under the "doctorInfoBeen" key.
				DoctorInfo doctorInfoBean = (DoctorInfo) data
						.getSerializableExtra("doctorInfoBeen");
				// The returned intent is reused: setClass points it at PubWebActivity, it keeps
				// its extras, and it gains "tag_url".
				data.setClass(this, PubWebActivity.class);
				StringBuffer url = new StringBuffer();
				// The base address depends on whether ApiClient reports the test environment.
				if (ApiClient.isTestEnv()) {
					url.append("http://openapi.test.service.example/askDoctor/updateQuestion?");
				} else {
					url.append("https://openapi.service.example/askDoctor/updateQuestion?");
				}
				// With no doctor info, the URL is just the base ending in "?".
				if (doctorInfoBean != null) {
					url.append("doctorId=" + doctorInfoBean.doctorId);
					url.append("&questionType=" + doctorInfoBean.questionType);
					url.append("&questionId=" + questionId);
					url.append("&notparsehtm=1");
				}
				data.putExtra("tag_url", url.toString());
				MiscUtils.startNewTask(data);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key closes the screen only through the
		// dialog's positive choice.
		exitDialog = new MessageDialog(MiscUtils.getStringResource(R.string.setubaby_57), MiscUtils.getStringResource(R.string.continue_ask_question), MiscUtils.getStringResource(R.string.dialog_title_27), MiscUtils.getStringResource(R.string.find_question), new DialogListener() {

			@Override
			public View getContentView() {
				
				return null;
			}

			@Override
			public void onShow() {
				
			}

			@Override
			public void onNegative() {
				exitDialog.dismiss();
			}

			@Override
			public void onPositive() {
				setResult(1000);
				finish();
				exitDialog.dismiss();

			}
		}, 2);
		exitDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved so that later tab switches apply the same sort. The position indexes the list of
		// whichever popup is showing.
		sortIndex = position;

		if (currentPage == 0) {
			firstTabSortPopup.dismiss();

			UserCenterItem userCenterItem = shortSortItems.get(position);
			firstTabSortPopup.setSelectedIndex(position);
			firstTabSortPopup.refresh();

			// Unlike changeSortType, this always reloads, even when the same sort is picked again.
			allDoctorsBean.setStringType(userCenterItem.getTitle());
			allDoctorsBean.refreshDoctors();

		} else {
			otherTabSortPopup.dismiss();

			UserCenterItem userCenterItem = allSortItems.get(position);
			otherTabSortPopup.setSelectedIndex(position);
			otherTabSortPopup.refresh();

			switch (currentPage) {
				case 1:
					picDoctorsBean.setStringType(userCenterItem.getTitle());
					picDoctorsBean.refreshDoctors();
					break;
				case 2:
					cellDoctorsBean.setStringType(userCenterItem.getTitle());
					cellDoctorsBean.refreshDoctors();
					break;
				default:
					break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no event reaches a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
