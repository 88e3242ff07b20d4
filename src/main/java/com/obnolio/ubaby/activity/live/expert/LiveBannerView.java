/*
 * Top banner of a live broadcast: a video player with its thumbnail, the participant count, a
 * stage label with a countdown, and a reminder switch. setmBroadcastInfo loads the player and the
 * count, restores the switch from the "warnState" preferences, and calls updateState, which picks
 * the label and the countdown target from broadcastInfo.stage. When a countdown ends, the next
 * stage is written into the same BroadcastInfo and updateState runs again, so the banner moves
 * from waiting to live to ended without outside calls. onClick keeps the switch, the stored
 * preference and the alarm schedule in step, and the icon opens the broadcast page.
 */
package com.obnolio.ubaby.activity.live.expert;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.smartmvp.view.SmartLayout;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;

/**
 * 视频直播顶部banner
 */
public class LiveBannerView extends SmartLayout implements View.OnClickListener {

    public RelativeLayout bannerLayout;//banner背景图

    public RelativeLayout iconLayout;//banner容器
    public ImageView bannerIcon;//banner图标
    public TextView totalNumText;//参与人数
    public TextView stateText;//直播状态
    public TextView warnText;//预约直播
    public Switch warnSwitch;//预约直播开关
    public TextView timeText;//倒计时
    public RelativeLayout warnLayout;//预约直播布局
    private YMVideoPlayerStandard videoPlayer;//视频播放器

    private BroadcastInfo broadcastInfo;//直播信息
    /**
     * Only one timer is kept; updateState cancels the previous one before it creates another.
     */
    public CountDownTimer countDownTimer;//直播倒计时
    /**
     * Set by updateState and read by the timer to pick the text format and the next stage.
     */
    private boolean isWaitingStart;//是否等待直播开始
    private boolean isLive;//是否正在直播中

    public LiveBannerView(Context context) {
        this(context, null);
    }

    public LiveBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.live_banner_base_layout, this, true);
        bindViews();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        bannerLayout = (RelativeLayout) findViewById(R.id.relative_banner);
        warnText = (TextView) findViewById(R.id.warn);
        timeText = (TextView) findViewById(R.id.time);
        warnSwitch = (Switch) findViewById(R.id.warn_btn);
        warnLayout = (RelativeLayout) findViewById(R.id.relative_warn);
        bannerIcon = (ImageView) findViewById(R.id.bannerIcon);
        iconLayout = (RelativeLayout) findViewById(R.id.relative_icon);
        totalNumText = (TextView) findViewById(R.id.totalNum);
        stateText = (TextView) findViewById(R.id.state);
        videoPlayer = (YMVideoPlayerStandard) findViewById(R.id.videoplayer);

        bannerIcon.setOnClickListener(this);


        //预约直播点击事件
        warnSwitch.setOnClickListener(this);
    }

    /**
     * 设置直播信息
     *
     * @param broadcastInfo 直播信息
     * @param broadcastId   直播id
     */
    public void setmBroadcastInfo(BroadcastInfo broadcastInfo, String broadcastId) {
        // Stored even when null; onClick then undoes switch taps and ignores icon taps.
        this.broadcastInfo = broadcastInfo;
        if (broadcastInfo != null) {
            //获取开关SharePrreferences实例
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("warnState", Context.MODE_PRIVATE);
            if (null != sharedPreferences) {
                //预约直播开关状态
                warnSwitch.setChecked(sharedPreferences.getBoolean("warnState" + broadcastId, false));
            }
            //加载缩略图
            setupVideo(broadcastInfo);
            //更新直播状态
            updateState(broadcastInfo);
            //设置直播参与人数
            totalNumText.setText(Html.fromHtml("<font color='#3cd3db'>" + broadcastInfo.onlineUserCount + "人</font>参与"));
        }
    }

    /**
     * 加载缩略图
     */
    private void setupVideo(BroadcastInfo broadcastInfo) {
        // With null info a fixed default video and thumbnail are loaded.
        if (broadcastInfo == null) {
            //无数据时默认显示视频和视频图片
            videoPlayer.setUp("http://cdn.example/media/video/2017/04/19/b868cb63b4.mp4", 0, "辣...眼睛");
            videoPlayer.setThumbImage("http://cdn.example/media/videoPic/2017/04/19/74495422cd.jpeg");
        } else {
            videoPlayer.setUp(broadcastInfo.mVideoUrl, 0, broadcastInfo.broadcastName);//播放器填充播放源
            videoPlayer.setThumbImage(broadcastInfo.mVideoPic);
        }
        // Sizes the icon container to the full screen width and the player's height by changing
        // its layout params in place.
        int parentWidth = MiscUtils.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
        layoutParams.width = parentWidth;
        layoutParams.height = (int) videoPlayer.getLayoutParams().height;
    }

    /**
     * 更新直播状态
     */
    public void updateState(final BroadcastInfo broadcastInfo) {
        // Times in broadcastInfo are in seconds; they are scaled to ms and measured against now,
        // so an end time 3600 s ahead gives a 3,600,000 ms countdown.
        long duration = 0;//剩余毫秒数
        long systemTimeStamp = System.currentTimeMillis();//毫秒
        String time = "";
        // Stage 3 hides the countdown and the reminder; stage 2 counts down to the end; stages 0
        // and 1 count down to the start.
        if (broadcastInfo.stage == 3) {
            timeText.setVisibility(View.GONE);
            warnLayout.setVisibility(View.GONE);
            stateText.setText("直播已结束");
        } else {
            timeText.setVisibility(View.VISIBLE);
            if (broadcastInfo.stage == 2) {
                stateText.setText("直播进行中");
                time = "距离直播结束还有";
                duration = broadcastInfo.endTimeMills * 1000 - systemTimeStamp;
                isWaitingStart = false;
                isLive = true;

                // The reminder cannot be set once the broadcast is live.
                warnText.setVisibility(View.GONE);
                warnSwitch.setVisibility(View.GONE);
            } else if (broadcastInfo.stage == 1 || broadcastInfo.stage == 0) {
                stateText.setText("问题征集中");
                isLive = false;
                isWaitingStart = true;
                if (broadcastInfo.beginTimeMills != 0) {
                    duration = broadcastInfo.beginTimeMills * 1000 - systemTimeStamp;//毫秒
                    time = "距离直播开始还有";
                }
            }
            // Cancelling first keeps two timers from writing to timeText at once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Without a start time there is nothing to count to, so no timer is made; the cancel
            // above has already stopped any earlier one.
            if ((broadcastInfo.stage == 1 || broadcastInfo.stage == 0) && broadcastInfo.beginTimeMills == 0) {
                return;
            }
            final String timePrefix = time;
            countDownTimer = new CountDownTimer(duration * 1, 1000) {//计时类
                @Override
                public void onTick(long millisUntilFinished) {
                    // With 90,061,000 ms left: 90,061 s gives Minute 1501 % 60 = 1 and Hour 25,
                    // which splits into Day 1 and Hour 1, shown as 1天1小时1分 while waiting.
                    long Minute = (millisUntilFinished / 1000) / 60 % 60;
                    long Hour = (millisUntilFinished / 1000) / 3600;
                    long Day = 0;
                    if (Hour >= 24) {
                        Day = Hour / 24;
                        Hour = Hour % 24;
                    }
                    String hhText = "";
                    // Live text shows hours and minutes only; waiting text adds days.
                    if (isLive) {
                        hhText = Hour + "小时" + Minute + "分";
                    } else if (isWaitingStart) {
                        hhText = Day + "天" + Hour + "小时" + Minute + "分";
                    }
                    String textHtml = "<font color='#3cd3db'>" + hhText + "</font>";
                    timeText.setText(timePrefix + Html.fromHtml(textHtml));

                    //剩余不超过10分钟时隐藏预约入口
                    if (Minute <= 10 && Hour == 0 && Day == 0) {
                        warnText.setVisibility(View.GONE);
                        warnSwitch.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    // A finished wait sets stage 2 and starts the live countdown; a finished live
                    // count sets stage 3 and shows the ended state. The stage is written into the
                    // BroadcastInfo object itself, so other holders of it see the change.
                    if (isWaitingStart) {
                        broadcastInfo.stage = 2;
                        updateState(broadcastInfo);
                        isWaitingStart = false;
                    } else if (isLive) {
                        broadcastInfo.stage = 3;
                        updateState(broadcastInfo);
                        isLive = false;
                    }
                    updateState(broadcastInfo);
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warn_btn://预约直播
                // Without broadcast info the tap is reverted, so the switch cannot change.
                if (broadcastInfo == null) {
                    warnSwitch.setChecked(!warnSwitch.isChecked());
                    break;
                }
                // The switch has already toggled, so checked holds the state before the tap. A
                // switch that was unchecked schedules the reminder and one that was checked cancels
                // it. The switch and the stored preference both end at !checked, so they stay in step.
                boolean checked = !warnSwitch.isChecked();
                if (!checked) {
                    //Tracker
                    PageTracker.getInstance().track(
                            MiscUtils.parseLongOr(broadcastInfo.id, 0L),
                            new String[]{getContext().getClass().getSimpleName(),
                                    PageTracker.TrackEvent.Forum_BroadCast_Remind.toKey()}
                    );
                    // Schedules the reminder alarm for this broadcast and shows the reminder text;
                    // the else branch cancels the alarm.
                    AlarmWarningLogic.getInstance().scheduleLiveWarning(true, broadcastInfo);
                    MiscUtils.logResourceDetail(R.string.live_warn_content);
                } else {
                    AlarmWarningLogic.getInstance().scheduleLiveWarning(false, broadcastInfo);
                }
                warnSwitch.setChecked(!checked);
                //获取开关SharePrreferences实例
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("warnState", Context.MODE_PRIVATE);
                // Saved per broadcast id, under the key setmBroadcastInfo reads to restore the
                // switch.
                sharedPreferences.edit().putBoolean("warnState" + broadcastInfo.id, !checked).apply();
                break;
            case R.id.bannerIcon: {
                // Opens the broadcast's clickUrl in a web page as a new task and records the
                // banner click; an id that does not parse is tracked as 0.
                if (broadcastInfo != null) {
                    WebIntent mWebIntent = new WebIntent(getContext());
                    mWebIntent.setTagUrl(broadcastInfo.clickUrl);
                    MiscUtils.startNewTask(mWebIntent);
                    //Tracker
                    PageTracker.getInstance().track(
                            MiscUtils.parseLongOr(broadcastInfo.id, 0L),
                            new String[]{getContext().getClass().getSimpleName(),
                                    PageTracker.TrackEvent.Topic_Live_Banner.toKey()}
                    );
                }
                break;
            }
            default:
                break;
        }
    }

}
