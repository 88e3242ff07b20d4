/*
 * Shows a recording-feedback dialog and switches its icon, volume image and label between the
 * recording, want-to-cancel and too-short states. showRecordingDialog must run first, since it
 * builds the dialog and binds the three views. Every other view update first checks that the
 * dialog is showing, so calls made before it exists or after dimissDialog do nothing.
 * audioRecordStatus is 1 while recording and 0 after a cancel or too-short state, and it gates
 * updateVoiceLevel so volume images stop once that status is 0.
 */
package com.obnolio.ubaby.chatroom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class AudioDialogManager {
    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLable;
    /**
     * Starts at 1, so volume updates show even if recording() is never called first; only 0 blocks
     * them.
     */
    private int audioRecordStatus = 1;

    public AudioDialogManager(Context context) {
        this.mContext = context;
    }

    public void updateAudioRecordStatus(int status) {
        this.audioRecordStatus = status;
    }

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext, R.style.AudioDialog);
        // 用LayoutInflater来加载录音dialog布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_room_audio_dialog_record, null);
        mDialog.setContentView(view);

        // The views are looked up in the freshly inflated layout, so they belong to the newest
        // dialog and are replaced on each show.
        mIcon = (ImageView) view.findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) view.findViewById(R.id.id_recorder_dialog_voice);
        mLable = (TextView) view.findViewById(R.id.id_recorder_dialog_label);
        mDialog.show();
    }

    public void recording() {
        this.audioRecordStatus = 1;
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.drawable.main_btn_voice);
            mLable.setText("手指上滑，取消发送");
            mLable.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // 想要取消
    public void wantToCancel() {
        this.audioRecordStatus = 0;
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.drawable.main_btn_end);
            mLable.setText("松开手指，取消发送");
            // ARGB value with alpha 0x99, giving a semi-transparent red warning background.
            mLable.setBackgroundColor(0x99ff0000);
        }
    }

    // 记录时间过短
    public void tooShort() {
        this.audioRecordStatus = 0;
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.drawable.main_btn_exclamationmark);
            mLable.setText("录音时间过短");
            mLable.setBackgroundColor(0x99ff0000);
        }
    }

    // 释放时调用的dialog，关闭dialog
    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Clearing the reference makes later state and volume calls no-ops until
            // showRecordingDialog builds a new dialog.
            mDialog = null;
        }
    }

    // 更新音量等级，用来改变话筒中的音量图片
    public void updateVoiceLevel(int level) {
        if (this.audioRecordStatus != 0) {
            if (mDialog != null && mDialog.isShowing()) {
                mIcon.setVisibility(View.VISIBLE);
                mVoice.setVisibility(View.VISIBLE);
                mLable.setVisibility(View.VISIBLE);
                //根据音量等级获取对应的voice_vN图片资源
                int resId = mContext.getResources().getIdentifier("voice_v" + level, "drawable", mContext.getPackageName());
                mVoice.setImageResource(resId);
            }
        }
    }

    public void onTimeChange(int time) {
        if (mDialog != null && mDialog.isShowing()) {
            // Only the last ten seconds show a countdown: time 52 shows 8, and outside 50 to 59
            // the label is left unchanged.
            if (time >= 50 && time < 60) {
                mLable.setText(String.format(Misc.getStrValue(R.string.voice_msg_countdown), (60 - time)));
            }
        }
    }
}
