/*
 * Runs a contraction-timing screen that switches between an idle wave view and a recording view,
 * times each contraction, and keeps a short history of recent ones. Pressing the action button
 * calls toggleRecording, which starts or pauses contractionTimer and flips isWaveMode. When the
 * timer reports a stop, the activity saves the contraction, reloads the history and may show an
 * advice dialog. lastEndTime holds the end of the newest stored contraction in epoch seconds. It
 * drives both the "since last contraction" text and the check that rejects a new start within 5
 * seconds. A lazily built popup lists all records and deletes one on long press.
 */
package com.obnolio.ubaby.activity.contraction;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.core.ChooseModelActivity;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.doctor.AskAboutDoctorActivity;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.fetal.ContractionLogic;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.records.ContractionsModel;
import com.obnolio.ubaby.utils.TimeUtils;
import com.obnolio.ubaby.utils.extend.DateCalendar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractionMainActivity extends Main implements View.OnClickListener {
	/**
	 * Built once by initPopup on the first tap of the "all" view, then reused. While it is
	 * showing, the idle wave animation is kept off.
	 */
	private PopupWindow historyPopup;
	private PullToRefreshRecycleView historyList;
	private View popupTop, popupTop2;
	private WaterWaveView waterWave;
	private WaterWaveView2 waterWave2;
	private ImageView leftImage, rightImage;
	private RelativeLayout outLayout;
	private TextView modeText, actionButton;
	// 是否为水波纹模式
	private boolean isWaveMode = true;
	private View buttonLayout;
	private View allView;
	private View titleView;
	private LinearLayout topLayout;
	private LinearLayout recordLayout;
	private ImageView arrowImage;
	/**
	 * Times the contraction being recorded. It is created on first use and kept, so later
	 * recordings restart the same instance.
	 */
	private ContractionTimer contractionTimer;
	/**
	 * Counts up the time since the last stored contraction while idle. It is paused as soon as a
	 * new recording starts.
	 */
	private ContractionTimer durationTimer;
	private View rootView;
	private ContractionHistoryAdapter historyAdapter;
	/**
	 * Endless rotate-and-pulse animations for the two side images. They are created on first start
	 * and cancelled, not released, on stop.
	 */
	AnimatorSet rotateSet, reverseRotateSet;
	/**
	 * End of the most recent stored contraction, in epoch seconds. Zero means no record has been
	 * loaded yet, and both the 5-second guard and the interval text skip that case.
	 */
	private long lastEndTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}

	private void initViews() {
		// Views are looked up first because refreshHistory, called next from initData, writes into
		// recordLayout, topLayout and waterWave.
		setTitleBar(true, "数宫缩");
		setRightTitleButton("问医生", -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentContext(), AskAboutDoctorActivity.class);
				startActivity(intent);
			}
		});
		waterWave = (WaterWaveView) findViewById(R.id.water_wave);
		waterWave2 = (WaterWaveView2) findViewById(R.id.water_wave2);
		modeText = (TextView) findViewById(R.id.mode);
		actionButton = (TextView) findViewById(R.id.btn);
		topLayout = (LinearLayout) findViewById(R.id.top);
		arrowImage = (ImageView) findViewById(R.id.arrow);
		allView = findViewById(R.id.all);

		buttonLayout = findViewById(R.id.rl_btn);
		recordLayout = (LinearLayout) findViewById(R.id.record);
		leftImage = (ImageView) findViewById(R.id.iv1);
		rightImage = (ImageView) findViewById(R.id.iv2);
		outLayout = (RelativeLayout) findViewById(R.id.out);

		actionButton.setOnClickListener(this);
		modeText.setOnClickListener(this);
		allView.setOnClickListener(this);
		titleView = findViewById(R.id.title);
		rootView = findViewById(R.id.root);
	}

	private void initData() {
		refreshHistory();
	}

	@Override
    protected void onStart() {
	    super.onStart();
    }

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    
	    // Leaving the screen triggers a knowledge sync, in addition to the async sync started
	    // after each saved contraction.
	    SyncManager2.getInstance().syncKnowledgeNow();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// In idle mode the wave is restarted only if the history popup is closed, because
		// animateArrow switches the wave off while the popup covers it. In recording mode the
		// second wave and the rotation resume together.
		if (isWaveMode) {
		    if ((historyPopup == null || !historyPopup.isShowing()) && waterWave != null) {
		        waterWave.setShowWave(true);
		    }
		} else if (waterWave2 != null) {
			waterWave2.setShowWave(true);
			startRotateAnimation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume, so the animations stop while the screen is not in the foreground.
		if (isWaveMode) {
		    if ((historyPopup == null || !historyPopup.isShowing()) && waterWave != null) {
		        waterWave.setShowWave(false);
		    }
		} else if (waterWave2 != null) {
			waterWave2.setShowWave(false);
			stopRotateAnimation();
		}
	}

	private void startTimer() {
		// The listener is attached only once. Its onStop callback, not stopTimer, saves the
		// record, reloads the history and checks for a warning, in that order, so the warning sees
		// the new record.
		if (contractionTimer == null) {
			contractionTimer = new ContractionTimer();
			contractionTimer.setListener(new ContractionTimer.ContractionTimerListener() {

				@Override
				public void onTick(String timeText, long startTime) {
					waterWave.setText(timeText, "");
				}

				@Override
				public void onStop(String timeText, long startTime) {
					waterWave.setText(timeText, "");
					saveContraction();
					refreshHistory();
					showWarningByCode();
				}

				@Override
				public void onStart(String timeText, long startTime) {
					// Shows the gap since the previous contraction ended, measured in seconds.
					// Example: last end 1000, new start 1620, delta 620, which is passed to
					// formatDuration. A gap of 3600 or more shows ">1小时" instead.
					if (lastEndTime > 0) {
						final long delta = startTime - lastEndTime;
						if (delta >= 3600) {
							waterWave.setText(null, MiscUtils.formatResource(R.string.contraction_duration_last, ">1小时"));
						} else {
							waterWave.setText(null, MiscUtils.formatResource(R.string.contraction_duration_last,
                                    contractionTimer.formatDuration(delta)));
						}
					}
				}
			});
		}
		contractionTimer.start();
	}

	private void stopTimer() {
		if (contractionTimer != null) {
			contractionTimer.pause();
		}
	}

	private void saveContraction() {
		// Reads the pause time, start time, elapsed seconds and start date from contractionTimer,
		// so the timer must already be paused when this runs.
		String data = ContractionLogic.updateContractionEnd(contractionTimer.getPauseTime(), contractionTimer.getStartTime(),
		        contractionTimer.getElapsedSeconds(), contractionTimer.getStartDate());
		// The record is stored as one entry keyed by the uterine-contraction period type id, and
		// filed under the day of the contraction's start time.
		Map<Long, String> periodMapData = Collections.synchronizedMap(new HashMap<Long, String>());
		periodMapData.put(PeriodData.PeriodType.UTERINE_CONTRACTION.getId(), data);
		EventRecordWriter.saveEvents(periodMapData, new DateCalendar(contractionTimer.getStartTime()));
		// Syncing runs on a background thread so saving does not block the UI.
		TaskExecutor.executeAsync(new Runnable() {
			@Override
			public void run() {
				SyncManager.getInstance().syncBabyAndKnowledge(false, false);
			}
		});
	}

	/**
	 * Rebuilds the top strip from scratch. It shows the newest contraction, plus a second row when
	 * at least two exist, and hides the strip when the result is null or empty.
	 */
	private void refreshHistory() {
		recordLayout.removeAllViews();
		List<ViewStateProvider> list = ContractionLogic.loadRecentContractions(2);
		if (null == list) {
			topLayout.setVisibility(View.GONE);
		} else {
			if (list.size() == 0) {
				topLayout.setVisibility(View.GONE);
			} else if (list.size() == 1) {
				topLayout.setVisibility(View.VISIBLE);
				ContractionsModel first = (ContractionsModel) list.get(0);
				lastEndTime = first.endTime;
				recordLayout.addView(createHistoryItem(first));

				// Time since the newest contraction ended, in seconds. Example: end 1000, now
				// 1900, giving 900, so the live duration counter starts from 900. At 3600 or more
				// a fixed ">1小时" is shown and no counter runs.
				long seconds = System.currentTimeMillis() / 1000 - first.endTime;
				if (seconds >= 3600) {
					waterWave.setText(null, MiscUtils.formatResource(R.string.contraction_duration_last, ">1小时"));
				} else {
					updateDurationText(seconds);
				}
			} else if (list.size() >= 2) {
				topLayout.setVisibility(View.VISIBLE);
				ContractionsModel first = (ContractionsModel) list.get(0);
				lastEndTime = first.endTime;
				recordLayout.addView(createHistoryItem(first));

				// Only the first two loaded records are shown. lastEndTime always comes from the
				// first one.
				recordLayout.addView(createHistoryItem((ContractionsModel) list.get(1)));

				long seconds = System.currentTimeMillis() / 1000 - first.endTime;
				if (seconds >= 3600) {
					waterWave.setText(null, MiscUtils.formatResource(R.string.contraction_duration_last, ">1小时"));
				} else {
					updateDurationText(seconds);
				}
			}
		}
	}

	private View createHistoryItem(ContractionsModel model) {
		// Inflates one history row into recordLayout. A null model returns the empty row rather
		// than failing.
		View view = MiscUtils.inflateViewInGroup(R.layout.contraction_item_history, recordLayout);
		if (null != model) {
			((TextView) view.findViewById(R.id.tv1)).setText(model.dateStr);
			((TextView) view.findViewById(R.id.tv2)).setText(TimeUtils.formatSecondsWithPattern(model.startTime, "HH:mm:ss"));
			((TextView) view.findViewById(R.id.tv3)).setText(model.durationStr);
			((TextView) view.findViewById(R.id.tv4)).setText(model.endureStr);
		}
		return view;
	}

	/**
	 * Must run after layout, because the list height comes from rootView's measured height minus
	 * 91dp. Calling it from a click meets that requirement.
	 */
	private void initPopup() {
		if (historyPopup == null) {
			View v = MiscUtils.inflateView(R.layout.contraction_view_popup);
			popupTop = v.findViewById(R.id.top);
			popupTop2 = v.findViewById(R.id.top2);
			historyList = (PullToRefreshRecycleView) v.findViewById(R.id.prrv);
			ViewGroup.LayoutParams layoutParams = historyList.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = rootView.getMeasuredHeight() - MiscUtils.dpToPx(91);
			historyList.setLayoutParams(layoutParams);
			popupTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopup();
				}
			});
			historyPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set, together with focusability, so the popup dismisses
			// itself on an outside touch.
			historyPopup.setBackgroundDrawable(new ColorDrawable());
			historyPopup.setFocusable(true);
			historyPopup.setAnimationStyle(R.style.popup_animation);
			// Every dismissal, including an outside touch or back press, turns the arrow back down
			// and restarts the wave.
			historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					animateArrow(false);
				}
			});
			// init data
			historyList.setLayoutManager(new LinearLayoutManager(getCurrentContext(), LinearLayoutManager.VERTICAL, false));
			historyAdapter = new ContractionHistoryAdapter(getCurrentContext());
			historyAdapter.setOnItemClickListener(new ItemClickListener() {

				@Override
				public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
				}

				@Override
				public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, final int position) {
					// A long press asks for confirmation first. On confirm, the row is removed
					// from the adapter and saveContractionData is called with the record's start
					// time and its yyyyMMdd day. The top strip is then rebuilt, and the popup
					// closes once the list is empty.
					if (null != data && data instanceof ContractionsModel) {
						final ContractionsModel model = (ContractionsModel) data;
						HtmlDialog dialog = new HtmlDialog(view.getContext(), "温馨提示", "确定删除记录吗", false, true);
						dialog.setPositiveText("确定");
						dialog.setNegativeText("再想想");
						dialog.setPositiveListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								historyAdapter.removeItem(position);
								ContractionLogic.saveContractionData("" + model.startTime, TimeUtils.formatSecondsWithPattern(
								        model.startTime, "yyyyMMdd"));
								refreshHistory();
								if (historyAdapter.getItemCount() == 0) {
									dismissPopup();
								}
							}
						});
						dialog.show();
						// Returning true consumes the long press. False lets it pass on when the
						// row holds no contraction model.
						return true;
					}
					return false;
				}
			});
			historyList.setAdapterWithLoading(historyAdapter);
		}
	}

	private void showPopup() {
		if (historyPopup != null) {
			// The full list is reloaded on every open, so deletions or new records since the last
			// open are included.
			historyAdapter.clearItems();
			historyAdapter.addItems(ContractionLogic.loadContractions("", true));

			// The popup is offset down by the title bar's height, so it opens below the title.
			historyPopup.showAsDropDown(allView, 0, titleView.getMeasuredHeight());
		}
	}

	private void dismissPopup() {
		if (historyPopup != null) {
			historyPopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			toggleRecording();
			break;
		case R.id.mode:
			// Opens the mode chooser as a new task through the application context, not through
			// this activity.
			MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), ChooseModelActivity.class));
			break;
		case R.id.all:
			togglePopup();
			break;
		default:
			break;
		}
	}

	private void togglePopup() {
		// initPopup is idempotent, so calling it on every toggle only builds the popup the first
		// time.
		initPopup();
		if (historyPopup != null) {
			if (historyPopup.isShowing()) {
				animateArrow(false);
				dismissPopup();
			} else {
				showPopup();
				animateArrow(true);
			}
		}
	}

	private void toggleRecording() {
		// Rejects a tap less than 5 seconds after the last stored contraction ended. Example:
		// lastEndTime 1000 and now 1003 gives 3, so a dialog shows and nothing toggles.
		if (lastEndTime > 0 && System.currentTimeMillis() / 1000 - lastEndTime < 5) {
			HtmlDialog tipDialog = new HtmlDialog(this, "温馨提示", "出错啦！宫缩间隔小于5秒，请准确记录哦！", false, false);
			tipDialog.setSingleButtonText("知道了");
			tipDialog.show();
			return;
		}
		// While recording, a stop at 5 seconds or less is rejected, so a contraction is stored
		// only after more than 5 seconds.
		if (contractionTimer != null && contractionTimer.isRunning() && contractionTimer.getElapsedSeconds() <= 5) {
			HtmlDialog tipDialog = new HtmlDialog(this, "温馨提示", "没有持续这么小的宫缩时间哦，是不是点错了呢?",
			        false, false);
			tipDialog.setSingleButtonText("知道了");
			tipDialog.show();
			return;
		}
		final FrameLayout titleFrame = (FrameLayout) findViewById(R.id.titleBarFrame);
		// isWaveMode true means idle, so this branch starts recording. The idle counter is paused
		// because the contraction timer now owns the text.
		if (isWaveMode) {
			actionButton.setText("结束");
			modeText.setVisibility(View.INVISIBLE);
			waterWave.setShowWave(false);
			waterWave2.show();
			if (leftImage.getVisibility() != View.VISIBLE) {
				leftImage.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
			}
			titleFrame.setVisibility(View.GONE);
			// The top strip slides up by its own height and the centre views grow by 10% over 300
			// ms. The stop branch reverses these, except that the side images shrink to 0.5.
			topLayout.animate().translationY(-topLayout.getHeight()).setDuration(300);
			waterWave.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300);
			leftImage.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300);
			rightImage.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300);
			outLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300);
			startRotateAnimation();
			startTimer();
			stopDurationTimer();
		} else {
			actionButton.setText("开始");
			modeText.setVisibility(View.VISIBLE);
			waterWave.setShowWave(true);
			waterWave2.hide();
			titleFrame.setVisibility(View.VISIBLE);
			leftImage.animate().scaleX(0.5f).scaleY(0.5f).setDuration(300);
			rightImage.animate().scaleX(0.5f).scaleY(0.5f).setDuration(300);
			outLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300);
			waterWave.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300);
			topLayout.animate().translationY(0).setDuration(300);
			stopRotateAnimation();
			stopTimer();
		}
		// The flag flips only after a toggle actually happens, never when one of the guard dialogs
		// returned early.
		isWaveMode = !isWaveMode;
	}

	/**
	 * The offset makes the counter resume from the real time since the last contraction, not from
	 * zero.
	 */
	private void updateDurationText(long seconds) {
		if (durationTimer == null) {
			durationTimer = new ContractionTimer();
			durationTimer.setListener(new ContractionTimer.ContractionTimerListener() {

				@Override
				public void onTick(String timeText, long startTime) {
					// The callback's second argument is compared against 3600. Once it reaches
					// that value the text is fixed at ">1小时" and the counter stops itself.
					if (startTime >= 3600) {
						waterWave.setText(null, MiscUtils.formatResource(R.string.contraction_duration_last, ">1小时"));
						stopDurationTimer();
					} else {
						waterWave.setText(null, MiscUtils.formatResource(R.string.contraction_duration_last, timeText));
					}
				}

				@Override
				public void onStop(String timeText, long startTime) {
				}

				@Override
				public void onStart(String timeText, long startTime) {
				}
			});
		}
		durationTimer.setBaseOffset(seconds);
		durationTimer.start();
	}

	private void stopDurationTimer() {
		if (durationTimer != null) {
			durationTimer.pause();
		}
	}
	
	/**
	 * Only a positive state code shows a dialog. The raw code is set as the message first, so a
	 * code with no case below still shows its number.
	 */
	private void showWarningByCode() {
        int code = ContractionLogic.calcContractionState();
        if (code > 0) {
            HtmlDialog dialog = new HtmlDialog(this, "温馨提示", "", false, false);
            dialog.setDialogMessage(String.valueOf(code));
            dialog.setSingleButtonText("知道了");
            switch (code) {
            case 1191:
                dialog.setDialogMessage("您的宫缩有些频繁，如果每10分钟内有2-3次宫缩，持续30秒以上，或伴有阴道血性分泌物排出，即为先兆早产，需去医院检查观察。");
                break;
            case 1192:
                dialog.setDialogMessage("您的宫缩有些频繁，建议立即去医院就诊，以预防早产的发生。请听从医生指导，不要擅自用药。");
                break;
            case 1290:
                dialog.setDialogMessage("如果宫缩时没有伴随疼痛感，注意休息会有所缓解。如果伴随疼痛感，建议及时去医院就诊。建议持续观察并记录。");
                break;
            case 1390:
                dialog.setDialogMessage("有些孕妈妈会在孕中期就感受到宫缩，如果宫缩无规律性、无周期性、无疼痛感，可判断为假性宫缩。经产妇比初产妇更常见。");
                break;
            case 2121:
                dialog.setDialogMessage("宫缩频次快且持续时间长，此时宫口在持续扩张，请调整呼吸，不要紧张。");
                break;
            case 2122:
                dialog.setDialogMessage("宫缩频次快且持续时间长，宫口在快速扩张，宝宝很快就要与你见面啦。");
                break;
            case 2130:
                dialog.setDialogMessage("宫缩频次加快且持续时间长，即将进入第二产程，宝宝很快就要与你见面啦");
                break;
            case 2211:
                dialog.setDialogMessage("宫缩貌似渐渐有规律了，建议持续观察并记录。在此阶段疼痛可能会频次增加，疼痛感加剧。");
                break;
            case 2212:
                dialog.setDialogMessage("宫缩渐渐有规律了，第一产程开始，本阶段将持续20小时左右。建议进行一些产前准备。散散步、洗洗澡，或者睡一觉，储备体力。当宫缩规律到5分钟一次时，就可以带上待产包去医院了。");
                break;
            case 2221:
                dialog.setDialogMessage("宫缩貌似更加规律且密集了，即将进入临产活跃期，接下来频次会加剧，疼痛感会加强，建议持续观察并记录。");
                break;
            case 2222:
                dialog.setDialogMessage("宫缩更有规律且密集，进入临产活跃期，疼痛变得剧烈，这个阶段会持续4-6个小时，您应该马上到医院待产。遵照医生的安排，疼痛强烈时，可以尝试使用呼吸法或变换姿势来减轻疼痛，尽量放松自己。");
                break;
            case 2231:
                dialog.setDialogMessage("宫缩频次增加，且持续时间增加，处于临产活跃期，建议持续观察并记录。");
                break;
            case 2232:
                dialog.setDialogMessage("宫缩频次增加且持续时间增加，疼痛变得剧烈，您应该马上到医院待产。遵照医生的安排，疼痛强烈时，可以尝试使用呼吸法或变换姿势来减轻疼痛，尽量放松自己。");
                break;
            case 2390:
                dialog.setDialogMessage("如果宫缩无周期性规律、未出现疼痛加剧、未出现阴道血性分泌物排出的情况，可认定为假性宫缩。建议持续观察并记录。");
                break;
            default:
                break;
            }
            dialog.show();
        }
	}

	private void startRotateAnimation() {
		if (rotateSet == null) {
			// The left image spins clockwise and the right image spins counter-clockwise.
			rotateSet = createRotateSet(leftImage, 0f, 360f);
		}
		if (reverseRotateSet == null) {
			reverseRotateSet = createRotateSet(rightImage, 0f, -360f);
		}
		rotateSet.start();
		reverseRotateSet.start();
	}

	/**
	 * Rotation and an x/y pulse play together under one linear interpolator, so all three share
	 * the same 5-second cycle.
	 */
	private AnimatorSet createRotateSet(View target, float... values) {
		AnimatorSet set = new AnimatorSet();
		set.play(createRotation(target, values)).with(createScale(target, "scaleX")).with(createScale(target, "scaleY"));
		set.setInterpolator(new LinearInterpolator());
		return set;
	}

	private Animator createRotation(View target, float... values) {
		ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(target, "rotation", values);
		rotateAnimation.setDuration(5000L);
		// 一直转
		rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
		return rotateAnimation;
	}

	private Animator createScale(View target, String targetName) {
		// Pulses from normal size up to 1.2 and back once per cycle.
		ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(target, targetName, new float[] { 1.0f, 1.2f, 1.0f });
		// 设置动画播放的时间
		scaleAnimation.setDuration(5000L);
		// 一直重复
		scaleAnimation.setRepeatCount(ValueAnimator.INFINITE);
		return scaleAnimation;
	}

	private void stopRotateAnimation() {
		if (rotateSet != null) {
			rotateSet.cancel();
		}
		if (reverseRotateSet != null) {
			reverseRotateSet.cancel();
		}
	}

	/**
	 * Turns the arrow 0 to 180 degrees when the popup opens and 180 to 360 when it closes, over
	 * 300 ms. The idle wave is paused while the popup is open.
	 */
	private void animateArrow(boolean toUp) {
		if (toUp) {
			// from bottom to up
			RotateAnimation ra = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
			arrowImage.startAnimation(ra);
			waterWave.setShowWave(false);
		} else {
			// from up to bottom
			RotateAnimation ra = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
			arrowImage.startAnimation(ra);
			waterWave.setShowWave(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a contraction is being recorded, back presses are ignored, so the screen cannot be
		// left mid-recording.
		if (isWaveMode) {
			super.onBackPressed();
		}
	}

}
