/*
 * Turns a press-and-hold on the button into a voice recording with a floating hint dialog. A long
 * press starts VoiceRecorder, and its start callback posts a message to the handler. The handler
 * shows the RecordDialogManager dialog and starts a timer thread whose tick messages update the
 * volume image and countdown, and stop recording at 60 seconds. On release, the touch code picks
 * one outcome: too short, sent through OnRecordFinishListener, or discarded after sliding out. The
 * flags recording, longPressed and finished, and recordSeconds, are shared by the touch path,
 * handler and timer thread, and resetState clears them after each gesture.
 */
package com.obnolio.ubaby.chatroom;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obnolio.ubaby.R;

/**
 * 语音录音button
 * 
 * @see RecordDialogManager
 * @see VoiceRecorder
 */
public class AudioRecorderButton extends Button {

	/**
	 * Distinct codes for the three kinds of handler message: recording started, timer tick, and
	 * delayed dialog close.
	 */
	private static final int RECORDING = 272;
	private static final int VOICE_AMPITUDE = 273;
	private static final int DIST_TIME = 274;

	private static final int STATE_NORMAL = 1;// 默认状态
	private static final int STATE_RECORDING = 2;// 录音状态
	private static final int STATE_WANT_CANCEL = 3;// 取消状态

	private RecordDialogManager dialogManager;
	private VoiceRecorder voiceRecorder;

	private OnRecordFinishListener finishListener;

	// 当前按钮状态
	private int state = STATE_NORMAL;
	// 录音状态
	private boolean recording = false;
	// 录音时间
	private float recordSeconds;
	// 长按事件是否已经发生
	private boolean longPressed;

	/**
	 * 更新聊天界面UI（计时）
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			int i = 0;
			// Loops until the handler or resetState clears recording; each tick sleeps about 100
			// ms, so ten ticks add roughly 1.0 to recordSeconds.
			while (recording) {
				try {
					Thread.sleep(100);
					recordSeconds = recordSeconds + 0.1f;

					Message msg = handler.obtainMessage();
					i++;
					// Whole seconds elapsed from the tick count by integer division: tick 15 gives
					// 1500 / 1000 = 1, tick 600 gives 60 and triggers the automatic stop.
					msg.arg2 = i * 100 / 1000;
					msg.what = VOICE_AMPITUDE;
					handler.sendMessage(msg);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 处理录音开始、计时更新和关闭对话框的消息
	 */
	private Handler handler = new Handler() {
		// The handler is bound to the looper of the thread that builds the view, so UI work
		// requested by the timer thread and recorder callback runs there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORDING:
				if (finishListener != null) {
					finishListener.onStart();
				}
				dialogManager.showDialog();
				// recording becomes true only after the recorder reports a successful start, so if
				// the start fails, ACTION_UP treats the gesture as too short.
				recording = true;
				new Thread(timerRunnable).start();
				break;
			case VOICE_AMPITUDE:
				dialogManager.updateVolumeLevel(voiceRecorder
						.getVoiceLevel(7));
				int second = msg.arg2;
				setVoiceLevel(second);
				// 达到最长录音时间，自动结束录音
				if (second >= 60) {
					// At 60 seconds this ends the tick loop, drops queued ticks, stops (not
					// cancels) the recorder so the file is kept, and reports exactly 60.0 seconds;
					// finished makes the later ACTION_UP only reset state.
					recording = false;
					handler.removeMessages(VOICE_AMPITUDE);
					if (!finished) {
						dialogManager.dismissDialog();
						voiceRecorder.stopRecording();

						if (finishListener != null) {
							if (!finished) {
								finished = true;
								recordSeconds = 60.0f;
								finishListener.onFinish(recordSeconds,
										voiceRecorder.getOutputPath());
							} else {
								return;
							}
						}
					}
				}
				break;
			case DIST_TIME:
				dialogManager.dismissDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean outOfRange = false;
	private boolean finished = false;

	/**
	 * 初始化语音monitor类，以及dialog 窗口，以及长按监听
	 */
	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		dialogManager = new RecordDialogManager(context);

		// 创建录音对象
		voiceRecorder = VoiceRecorder.getInstance(Environment
				.getExternalStorageDirectory() + "/hym_voice");

		// 监听录音回调
		voiceRecorder
				.setStartListener(new VoiceRecorder.OnRecordStartListener() {
					@Override
					public void onStart() {
						handler.sendEmptyMessage(RECORDING);
					}
				});

		// 设置长按事件
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Until this is set, ACTION_UP only resets the button.
				longPressed = true;
				voiceRecorder.startRecording();
				return false;
			}
		});
	}

	/**
	 * 设置声频文件以哪种格式保存，默认是.amr
	 * 
	 * @param suffix
	 *            文件后缀名
	 */
	public void setFileSuffix(String suffix){
		if(voiceRecorder!=null){
			voiceRecorder.setFileSuffix(suffix);
		}
	}
	
	/**
	 * 设置声频保存格式为.mp3
	 */
	public void setFileSuffixToMp3() {
		if (voiceRecorder != null) {
			voiceRecorder.setFileSuffix(".mp3");
		}
	}

	public AudioRecorderButton(Context context) {
		this(context, null);
	}


	/*
	 * 录音完成后的接口回调
	 */
	public interface OnRecordFinishListener {
		/** 录音开始 */
		public void onStart();

		/**
		 * 录音结束
		 * 
		 * @param recordSeconds
		 *            时长
		 * @param filePath
		 *            文件路径
		 */
		public void onFinish(float recordSeconds, String filePath);
	}
	

	public void setFinishRecorderCallBack(OnRecordFinishListener listener) {
		this.finishListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Cleared on every event and set again by each move outside, so the countdown is hidden
		// only while moves keep landing outside the button.
		outOfRange = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			// Ignored until the dialog is up, so the cancel hint cannot appear before recording
			// has started.
			if (recording) {
				if (isOutOfBounds(x, y)) {
					outOfRange = true;
					setState(STATE_WANT_CANCEL);
				} else {
					setState(STATE_RECORDING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			// 如果当前没有达到长按事件状态，按钮还原状态
			if (!longPressed) {
				resetState();
				return super.onTouchEvent(event);
			}

			// 已经达到最长录音时间并自动结束，只需还原状态
			if (finished) {
				resetState();
				break;
			}

			// 发生了长按事件，但是录音时间没有达到1秒，提示时间太短
			if (!recording || recordSeconds < 1.0f) {
				// Reached when the start never succeeded or recordSeconds is under 1.0; the file
				// is deleted and the hint stays 200 ms before DIST_TIME closes the dialog.
				dialogManager.showTooShortHint();
				voiceRecorder.cancelRecording();
				handler.sendEmptyMessageDelayed(DIST_TIME, 200);
			} else if (state == STATE_RECORDING) {
				// Releasing inside the button sends the recording; releasing after sliding out
				// (STATE_WANT_CANCEL) discards it.
				dialogManager.dismissDialog();
				voiceRecorder.stopRecording();

				if (finishListener != null) {
					finishListener.onFinish(recordSeconds,
							voiceRecorder.getOutputPath());
				}

			} else if (state == STATE_WANT_CANCEL) {
				dialogManager.dismissDialog();
				voiceRecorder.cancelRecording();
			}
			resetState();
			break;
		case MotionEvent.ACTION_CANCEL:
			// 手势被父控件拦截，取消录音并还原状态
			if (longPressed && !finished) {
				// Cancels only a recording that was requested and not already finished
				// automatically.
				dialogManager.dismissDialog();
				voiceRecorder.cancelRecording();
			}
			resetState();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 恢复状态以及标志位
	 */
	private void resetState() {
		recording = false;
		recordSeconds = 0;
		longPressed = false;
		finished = false;
		setState(STATE_NORMAL);
	}

	/**
	 * 不在范围内
	 */
	private boolean isOutOfBounds(int x, int y) {
		// Vertical slack is 50 px, none horizontally: with height 100, y = -40 is inside while y =
		// -60 or y = 151 is outside.
		return x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
	}

	/**
	 * 改变按钮的状态
	 * 
	 * @param state
	 *            新状态
	 */
	private void setState(int state) {

		// Skipping an unchanged state stops repeated ACTION_MOVE events from resetting the text
		// and re-showing dialog hints.
		if (this.state == state) {
			return;
		}

		this.state = state;

		switch (state) {

		case STATE_NORMAL:
			setBackgroundResource(R.drawable.voice_type_normal);
			setText(R.string.voice_msg_hint);
			break;
		case STATE_RECORDING:
			setBackgroundResource(R.drawable.voice_type_pressed);
			setText(R.string.voice_msg_tip_4);
			if (recording) {
				dialogManager.showSlideUpHint();
			}
			break;
		case STATE_WANT_CANCEL:
			setBackgroundResource(R.drawable.voice_type_pressed);
			dialogManager.showCancelHint();
			setText(R.string.voice_msg_tip_2);
			break;
		}
	}

	/**
	 * 更新录音倒计时提示
	 * 
	 * @param level
	 *            已录音秒数
	 */
	public synchronized void setVoiceLevel(int level) {
		if (!outOfRange) {
			// Only seconds up to 60 reach the dialog, which shows the countdown itself from second
			// 50.
			if (level <= 60 && dialogManager != null) {
				dialogManager.updateCountdown(level);
			}
		}
	}

}
