/*
 * Shows a BB points ranking screen: a header with one user's rank, score and status above a list
 * filled by XMPointsRankView. onCreate runs initViews and then loadRank. loadRank picks the target
 * user, gives rankView the board type and rankCallback, and starts the fetch. When a page that
 * resets the list arrives, the view passes the response's userRank object to rankCallback, which
 * fills selfItem and redraws the header through updateSelfItem. The intent extra lastWeekRank
 * picks the board (0 current month, 1 last month, 2 total), and openuid picks whose board is
 * shown, falling back to the current user.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.chat.HealthRankItem;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

import org.json.JSONObject;

/**
 * BB值排行榜
 *
 */
public class XMPointsRankActivity extends Main implements View.OnClickListener {

	/**
	 * True when no openuid extra was passed, so the board is the current user's own; it selects
	 * the own-board branches in updateSelfItem.
	 */
	private boolean isSelfRank = false;

	private RelativeLayout lastWeekLayout;

	private RecyclingImageView headIcon;
	private TextView leftIcon;
	private TextView leftText;
	private TextView countPerson;
	private TextView rightText;
	private View headerView;
	private View headView;
	private TextView groupTitle;
	private HealthRankItem selfItem;
	/**
	 * Filled only by rankCallback, so taps on the more text before the first response do nothing.
	 */
	private String taskLink;

	/**
	 * 1:上月榜 2:总榜
	 */
	private int lastWeekRank;

	// 是否是产后模式用户
	private boolean isChanhouMode = false;

	// 状态描述
	private String statusText = null;
	/**
	 * Fetches and lists the ranking; its header view holds the self-rank widgets looked up in
	 * initViews.
	 */
	private XMPointsRankView rankView;

	private ImageRequestOptions avatarOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews must run first, because loadRank and initStatus use rankView, groupTitle and
		// headIcon, which stay null until it has run.
		initViews();
		loadRank();

	}

	public void initViews() {
		// Circle-cropped options with the default group avatar as placeholder, reused for every
		// headIcon load.
		avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.group_default_avatar).build();
		this.headerView = findViewById(R.id.head);
		int width = MiscUtils.getScreenWidth();
		// Header height keeps a fixed ratio to screen width: on a 1080 px screen, 1080 ×
		// 0.47916666 ≈ 517.49, truncated to 517 px.
		headerView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width * 0.47916666f)));
		this.lastWeekLayout = (RelativeLayout) findViewById(R.id.lastWeekRank);
		this.rankView = (XMPointsRankView) findViewById(R.id.rankView);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.rankView.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		// The self-rank widgets sit in the list header inflated by XMPointsRankView, so they are
		// found through headView rather than the activity layout.
		headView = this.rankView.getHeadView();
		countPerson = (TextView) headView.findViewById(R.id.count_person);
		leftIcon = (TextView) headView.findViewById(R.id.left_icon);
		groupTitle = (TextView) headView.findViewById(R.id.group_titile);
		rightText = (TextView) headView.findViewById(R.id.right_text);
		leftText = (TextView) headView.findViewById(R.id.left_text);
		headIcon = (RecyclingImageView) headView.findViewById(R.id.head_icon);
		View rightTextMore = headView.findViewById(R.id.right_more_txt);
		rightTextMore.setVisibility(View.VISIBLE);
		rightTextMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(taskLink)){
						WebIntent wIntent = new WebIntent(XMPointsRankActivity.this);
						wIntent.setTagUrl(taskLink);
						startActivity(wIntent);
				}
			}
		});
		headIcon.setOnClickListener(this);

		findViewById(R.id.lastRankTxt).setOnClickListener(this);
		findViewById(R.id.lastRankTxt2).setOnClickListener(this);
		// 0 (the default when the extra is absent) is the current month, 1 last month and 2 the
		// total board; the same value goes to rankView.setType.
		lastWeekRank = getIntent().getIntExtra("lastWeekRank", 0);

		// Any non-default board hides the links to the other boards, so a board opened from
		// onClick cannot open another in turn.
		if(lastWeekRank > 0){
			lastWeekLayout.setVisibility(View.GONE);
		}
		TextView textView = (TextView) findViewById(R.id.rankTitleTxt);
		// Values other than 0, 1 and 2 keep the title set in the layout.
		if (lastWeekRank == 0) {
			textView.setText("BB值月榜");
		} else if (1 == lastWeekRank) {
			textView.setText("BB值上月榜");
		} else if (2 == lastWeekRank) {
			textView.setText("BB值总榜");
		}
	}

	public void loadRank() {
		String openuid = getIntent().getStringExtra("openuid");

		// Without an openuid the current user's stored id is used, and only then are the local
		// status text and avatar prepared.
		if (TextUtils.isEmpty(openuid)) {
			isSelfRank = true;
			initStatus();
			openuid = PrefsHelper.getString("user_id");
		}

		rankView.setTargetUid(openuid);
		rankView.setType(lastWeekRank);
		rankView.setCallBack(rankCallback);
		rankView.load();

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.rank_help).setOnClickListener(this);

	}

	private void initStatus() {
		// The stored avatar path is loaded into headIcon at the end; the stored info mode decides
		// which status is prepared.
		String mode = PrefsHelper.getString("other_account_head_icon");
		String status = PrefsHelper.getString("ubaby_info_mode");
		if ("beiyun".equals(status)) {
			statusText = "备孕中";
		} else if ("huaiyun".equals(status)) {

			// The first value of the cached range serves as the starting dateline; no status is
			// built when the range is null or PregnancyEvents reports the end as today.
			Pair<Long, Long> totalPair = CalendarRangeCache.refreshRange(true);
			if (totalPair != null && !PregnancyEvents.isPregnancyEndToday()) {
				long current = CalendarLogic20.getTodayDateline();
				long timestamp = totalPair.first;
				long diff = CalendarLogic20.getDaysBetween(timestamp, current);

				// Negative day counts clamp to zero. For example, 23 days gives week 3 and day 2,
				// shown as 孕3周+2天; 14 days gives 孕2周; 0 days gives 孕1天 because day 0 is shown as
				// day 1.
				long week = diff < 0 ? 0 : diff / 7;
				long day = diff < 0 ? 0 : diff % 7;
				String text = "";
				// The condition amounts to week < 42; at 42 weeks or more the text is 孕妈.
				if (week <= 42 && week != 42) {
					if (week == 0 && day == 0) {
						day = 1;
						text = text + "孕" + day + "天";
					} else {
						text = "孕";
						if (week > 0) {
							text = text + week + "周";
						}

						if (day > 0) {
							if (week > 0) {
								text = text + "+";
							}
							text = text + day + "天";
						}
					}
				} else {
					text = "孕妈";
				}
				statusText = text;
			}
		} else if ("chanhou".equals(status)) {
			// In this mode no status text is built; updateSelfItem shows the step text and score
			// under the user's own nick instead.
			groupTitle.setText(User.getUserNick());
			isChanhouMode = true;
		}

		// An empty stored path still loads, so headIcon gets avatarOptions; otherwise the URL is
		// sized to 60 dp square.
		if (TextUtils.isEmpty(mode)) {
			GlideImageLoader.load(headIcon, "", avatarOptions, null);
		} else {
			GlideImageLoader.load(headIcon, LinkBuilder.buildSizedUrl(mode, MiscUtils.dpToPx(60f), MiscUtils.dpToPx(60f), 100, 1, 1), avatarOptions, null);
		}

	}

	/**
	 * Called by XMPointsRankView on each page that resets the list, with the response's userRank
	 * object (possibly null) and taskLink. getString throws when nick, uid, step or icon is
	 * missing; that is caught and handled like a null object.
	 */
	RankResultCallback rankCallback = new RankResultCallback() {

		@Override
		public void onResult(JSONObject obj, String taskLink) {
			try {
				if (obj != null) {
					selfItem = new HealthRankItem();
					selfItem.nick = obj.getString("nick");
					// Zero points become null, and every branch of updateSelfItem then shows 0
					// through the empty fallback in updateScore.
					selfItem.days = String.valueOf(obj.optInt("points", 0));
					if ("0".equals(selfItem.days)) {
						selfItem.days = null;
					}
					if (obj.has("rank")) {
						selfItem.rank = String.valueOf(obj.optInt("rank"));
					} else {
						// A missing rank is stored as "0", which updateSelfItem shows as - -.
						selfItem.rank = "0";
					}
					selfItem.recordDays = String.valueOf(obj.optInt("points", 0));
					selfItem.uid = obj.getString("uid");
					selfItem.step_info = obj.getString("step");
					selfItem.avatar_path = obj.getString("icon");
					XMPointsRankActivity.this.taskLink = taskLink;
					updateSelfItem(selfItem);
				} else {
					// updateSelfItem returns at once for null, so only the avatar is reset here.
					updateSelfItem((HealthRankItem) null);

					GlideImageLoader.load(ApplicationManager.getContext(), headIcon, "", avatarOptions, null);
				}
			} catch (Exception e) {
				updateSelfItem((HealthRankItem) null);
				GlideImageLoader.load(ApplicationManager.getContext(), headIcon, "", avatarOptions, null);
			}
		}
	};

	/**
	 * Lets XMPointsRankView hand the own-rank entry and task link to this activity without
	 * touching its widgets.
	 */
	public interface RankResultCallback {
		public void onResult(JSONObject obj, String taskLink);
	}

	/**
	 * personal info
	 */
	private void updateSelfItem(HealthRankItem self) {

		// 没有个人排行数据时不更新
		if (self == null) {
			return;
		}

		// Three cases: another user's board shows that user's avatar, nick, step text and score.
		// The current user's board in postpartum mode shows the step text under the user's own
		// nick. Otherwise the own board shows the prepared status text.
		if (!isSelfRank) {

			if (headIcon != null) {
				if (self != null && !TextUtils.isEmpty(self.avatar_path)) {
					GlideImageLoader.load(ApplicationManager.getContext(), headIcon,
							LinkBuilder.buildSizedUrl(self.avatar_path, MiscUtils.dpToPx(80f), MiscUtils.dpToPx(80f), 90, 1, 1), avatarOptions, null);
				} else {
					GlideImageLoader.load(ApplicationManager.getContext(), headIcon, "", avatarOptions, null);
				}
			}
			groupTitle.setText(self.nick);

			// The score is the points text only when it parses to a positive number; otherwise it
			// stays empty and updateScore shows 0.
			String score = "";
			if (!TextUtils.isEmpty(self.step_info)) {
				countPerson.setText(self.step_info);
				if (!TextUtils.isEmpty(self.days) && MiscUtils.parseInt(self.days, 0) > 0) {

					score = score + self.days;
				}
			} else {
				if (!TextUtils.isEmpty(self.days) && MiscUtils.parseInt(self.days, 0) > 0) {

					score = score + self.days;
				}
				countPerson.setText("");
			}
			updateScore(score, false);
		} else if (this.isChanhouMode) {
			// isChanhouMode is set only by initStatus, which runs only for the own board;
			// updateScore with true puts the current user's nick in the title.
			String score = "";
			if (!TextUtils.isEmpty(self.step_info)) {
				if (!TextUtils.isEmpty(self.days) && MiscUtils.parseInt(self.days, 0) > 0) {

					score = score + self.days;
				}
				countPerson.setText(self.step_info);
			} else {
				if (!TextUtils.isEmpty(self.days) && MiscUtils.parseInt(self.days, 0) > 0) {
					score = score + self.days;
				}
				countPerson.setText("");
			}
			updateScore(score, true);
		} else if (isSelfRank) {
			// statusText is built by initStatus only in the 备孕 and 怀孕 modes.
			countPerson.setText("" + statusText);

			updateScore(!TextUtils.isEmpty(self.days) ? "" + self.days : "", true);
		}

		// A non-zero icon resource sets the medal background; with none, the numeric rank text is
		// made visible and the icon hidden.
		if (self.rankIconResId != 0) {
			leftIcon.setBackgroundResource(self.rankIconResId);
			leftIcon.setVisibility(View.VISIBLE);

			leftIcon.setVisibility(View.GONE);
		} else {
			leftText.setVisibility(View.VISIBLE);
			leftIcon.setVisibility(View.GONE);
		}

		// Rank "0" means the response carried no rank, so a dash placeholder is shown in its
		// place.
		if ("0".equals(self.rank)) {
			leftText.setText("- -");
			leftText.setTextColor(getResources().getColor(R.color.xmpoints_self));
		} else {
			leftText.setText(self.rank);
			leftText.setTextColor(getResources().getColor(R.color.xmpoints_self));
		}
	}

	/**
	 * Writes the score to rightText, treating empty as 0; isAvatar also sets the title to the
	 * current user's nick.
	 */
	private void updateScore(String days, boolean isAvatar) {
		if (isAvatar) {
			groupTitle.setText(User.getUserNick());
		}
		if (TextUtils.isEmpty(days)) {
			days = "0";
		}
		rightText.setText(days);
	}

	@Override
	public void onClick(View v) {
		// Handles the back button, the help dialog, the header avatar and the links to the
		// last-month and total boards.
		int vId = v.getId();
		if (vId == R.id.left_btn) {
			this.finish();
		} else if (vId == R.id.rank_help) {
			new HtmlDialog(getContext(), "成长保障健康人榜", "1、按照当月BB值获取的数值进行排序" + "\n2、BB值相同根据达成时间先后进行排序" + "\n3、当月BB值为当月1号至当月最后一天", false).show();
		} else if (vId == R.id.head_icon) {
			// 用户头像
			if (selfItem == null || selfItem.uid.equals(PrefsHelper.getString("user_id"))) {
				return;
			}
			// A profile opens only for a loaded selfItem that is not the current user; both other
			// cases returned above.
			Intent intent = new Intent(this, SelfZoneTabActivity.class);
			intent.putExtra("im_receiver_uid", selfItem.uid);
			intent.putExtra("user_nick", selfItem.nick);
			startActivity(intent);
		} else if (vId == R.id.lastRankTxt) { // 上月榜
			// Each board link starts a new instance of this activity with lastWeekRank set, so
			// going back returns to the current board.
			Intent intent = new Intent(this, XMPointsRankActivity.class);
			intent.putExtra("lastWeekRank", 1);
			startActivity(intent);
		} else if (vId == R.id.lastRankTxt2) { // 总榜
			Intent intent = new Intent(this, XMPointsRankActivity.class);
			intent.putExtra("lastWeekRank", 2);
			startActivity(intent);
		}
	}
}
