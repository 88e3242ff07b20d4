/*
 * Shows and updates the floating dialog used while recording: a microphone or status icon, a
 * volume level image and a hint label. Each showDialog builds a fresh dialog whose views the other
 * methods write to, each checking first that it is showing. The state field records whether the
 * last hint was the slide-up one or a cancel or too-short one, and volume updates apply only after
 * the slide-up hint.
 */
package com.obnolio.ubaby.chatroom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/**
 * 录音UI提示
 */
public class RecordDialogManager {
	private Dialog dialog;// 录音窗口

	private ImageView volumeIcon;// 话筒面板
	private ImageView volumeLevelView; //声音大小
	private TextView hintLabel; // label提示

	private Context context;

	/**
	 * Only 1 (slide-up hint) and 0 (cancel or too-short hint) are assigned; any value but 0 lets
	 * updateVolumeLevel redraw the meter.
	 */
	private int state = 1;

	public RecordDialogManager(Context context) {
		this.context = context;
	}

	/**
	 *  display dialog
	 */
	public void showDialog() {
		// Each call creates a new Dialog and replaces the stored view references.
		dialog = new Dialog(context, R
				.style.AudioDialog);
		View view = LayoutInflater.from(context).inflate(R
				.layout.chat_room_audio_dialog_record, null);
		dialog.setContentView(view);

		volumeIcon = (ImageView) view.findViewById(R.id.id_recorder_dialog_icon);
		volumeLevelView = (ImageView) view.findViewById(R.id.id_recorder_dialog_voice);
		hintLabel = (TextView) view.findViewById(R.id.id_recorder_dialog_label);

		dialog.show();
	}
	
	/**
	 * hint to cancel 
	 */
	public void showSlideUpHint() {
		state = 1;
		if (dialog != null && dialog.isShowing()) {
			volumeIcon.setVisibility(View.VISIBLE);
			volumeLevelView.setVisibility(View.VISIBLE);
			hintLabel.setVisibility(View.VISIBLE);
			volumeIcon.setImageResource(R.drawable.main_btn_voice);
			hintLabel.setText("手指上滑，取消发送");
			hintLabel.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	
	public void showCancelHint(){
		state = 0;
		if(dialog !=null && dialog.isShowing()){
			volumeIcon.setVisibility(View.VISIBLE);
			volumeLevelView.setVisibility(View.GONE);
			hintLabel.setVisibility(View.VISIBLE);
			volumeIcon.setImageResource(R.drawable.main_btn_end);
			hintLabel.setText("松开手指，取消发送");
			hintLabel.setBackgroundColor(0x99FF0000);
		}
	}

	/**
	 * 录音的时间太短
	 */
	public void showTooShortHint(){
		state = 0;
		if(dialog !=null && dialog.isShowing()){
			volumeIcon.setVisibility(View.VISIBLE);
			volumeLevelView.setVisibility(View.GONE);
			hintLabel.setVisibility(View.VISIBLE);
			volumeIcon.setImageResource(R.drawable.main_btn_exclamationmark);
			hintLabel.setText("录音时间过短");
			hintLabel.setBackgroundColor(0x99FF0000);
		}
	}

	/**
	 * 关闭对话框
	 */
	public void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			// dialog becomes null only when it was showing and is dismissed here.
			dialog = null;
		}
	}
	
	
	/**
	 * 更新语音层数
	 * @param level 音量等级
	 */
	public void updateVolumeLevel(int level){
		if(state!= 0 && dialog != null && dialog.isShowing()){
			volumeIcon.setVisibility(View.VISIBLE);
			volumeLevelView.setVisibility(View.VISIBLE);
			hintLabel.setVisibility(View.VISIBLE);
			
			// Looks up the drawable by name, for example level 4 gives voice_v4;
			// AudioRecorderButton passes levels 1 to 7 from getVoiceLevel(7).
			int ide = context.getResources().getIdentifier("voice_v"+level, "drawable", 
					context.getPackageName());
			volumeLevelView.setImageResource(ide);
		}
	}
	
	
	public void updateCountdown(int countdownTimer){
		// Only seconds 50 to 59 change the label: second 55 shows 60 - 55 = 5 remaining.
		if(dialog != null && dialog.isShowing()){
			// 最后10秒显示倒计时
			if(countdownTimer>=50 
					&& countdownTimer<60)
				hintLabel.setText(String.format(MiscUtils.getStringResource
						(R.string.voice_msg_countdown), (60-countdownTimer)));
		}
	}
	
}
