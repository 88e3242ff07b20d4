/*
 * Bottom input bar of the chat room that switches between text input and the voice recording
 * button, and offers a popup for choosing a photo source. Most clicks post a ChatRoomEvent on the
 * default EventBus with an action string such as "sendmessage" or "open_camera" instead of acting
 * themselves, leaving the work to subscribers. A text watcher swaps the camera and send buttons as
 * the input turns blank or not. Child views are bound only by the two-argument constructor;
 * release drops them, after which the null-guarded methods do nothing.
 */
package com.obnolio.ubaby.chatroom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class LiveBottomMenuView extends LinearLayout implements View.OnClickListener {

	/**
	 * Holds the inflated children; stays null with the one-argument constructor, which inflates
	 * nothing.
	 */
	private MenuViewHolder views;// LAYOUT层


	private PopupWindow popupWindow = null;
	private LinearLayout popupLayout;
	private TextWatcher textWatcher;
	// 拍照路径
	private Uri outputUri = null;
	private String imagePath = null;
	private String imageDirectory = null;
	private final String baseImageDir = Environment.getExternalStorageDirectory()
			+ "/obnolio/ubaby/important/imgs/";

	public LiveBottomMenuView(Context context) {
		super(context);
	}

	public LiveBottomMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.chat_room_bottom_menu_layput, this, true);
		initViews();
	}

	
	
	public void setFinishRecorderCallBack(AudioRecorderButton.OnRecordFinishListener listener){
		if(views!=null){
			views.recorderButton.setFinishRecorderCallBack(listener);
		}
	}
	
	public void setMessageHint(String text) {
		// 设置底部的文本输入框的hint
		if (views != null) {
			// Replaces the hint with a reply prompt built around the given text.
			views.inputText.setHint("回复 " + text + ":");
		}
	}

	public String getTxtMessageContent() {
		// Returns "" rather than null for empty input; the sendmessage event carries no text
		// itself.
		return TextUtils.isEmpty(views.inputText.getText()) ? "" : views.inputText.getText().toString();
	}
	
	public void setHinTxt(String hinTxt){
		if(!TextUtils.isEmpty(hinTxt)){
			views.inputText.setHint(hinTxt);
		}else{
			views.inputText.setHint(R.string.text_msg_tip_1);
		}
	}
	
	public void clearText(){
		views.inputText.setText("");
	}

	private void initViews() {
		
		views = new MenuViewHolder();
		
		views.keyboardIcon = findViewById(R.id.keybord_iv);
		views.voiceIcon = findViewById(R.id.voice_iv);
		views.cameraButton = findViewById(R.id.btn_open_camera);
		views.sendButton = findViewById(R.id.btn_send);
		views.inputText = (EditText) findViewById(R.id.imText);
		views.recorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);

		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank input shows the camera button and removes send; INVISIBLE keeps the camera
				// button's space while send is shown.
				views.cameraButton.setVisibility(PostUtil.isBlank(s.toString()) ? View.VISIBLE
						: View.INVISIBLE);
				views.sendButton.setVisibility(PostUtil.isBlank(s.toString()) ? View.GONE :
					View.VISIBLE);
			}
		};

		views.inputText.addTextChangedListener(textWatcher);

		views.voiceIcon.setOnClickListener(this);
		views.keyboardIcon.setOnClickListener(this);
		views.sendButton.setOnClickListener(this);
		views.cameraButton.setOnClickListener(this);
	}

	private void initPopupWindow() {

		// Built on the first camera-button click and reused afterwards until release clears it.
		popupWindow=new PopupWindow(getContext());
		View popupView = MiscUtils.inflateView(R.layout.photo_item_popupwindows);

		popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popupView);

		RelativeLayout parent = (RelativeLayout) popupView
				.findViewById(R.id.parent);
		Button bt1 = (Button) popupView
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popupView
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popupView
				.findViewById(R.id.item_popupwindows_cancel);

		popupLayout.setBackgroundColor(0xfffafafa);
		popupView.findViewById(R.id.tv_line).setBackgroundColor(
				0xffeaeaea);
		bt1.setBackgroundResource(R.drawable.comm_btn_bg1_selector);
		bt2.setBackgroundResource(R.drawable.comm_btn_bg1_selector);
		bt3.setBackgroundResource(R.drawable.comm_btn_bg1_selector);

		// Tapping the backdrop dismisses the popup; every handler here also clears the slide-in
		// animation started when the popup was shown.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();

			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
				// Without mounted external storage the camera path is skipped and the message is
				// only logged.
				if (!MiscUtils.isExternalStorageMounted()) {
					MiscUtils.logMessage("未检测到CDcard，拍照不可用!");
					return;
				}
				openCamera();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
				openFolders();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}

	public void openCamera() {
		// The URI is kept in outputUri and sent with the event; it is null when the photo folder
		// could not be created.
		outputUri = getOutputMediaFileUri();
		EventBus.getDefault().post(new ChatRoomEvent(outputUri, "open_camera"));
	}

	protected void openFolders() {
		// Carries no uri; only the action tells the subscriber what was asked.
		EventBus.getDefault().post(new ChatRoomEvent(null, "open_folders"));
	}

	protected Uri getOutputMediaFileUri() {
		Uri returnUri = null;
		File fd = new File(baseImageDir);
		// mkdirs() is tried only for a missing folder; if the folder neither exists nor can be
		// made, the method returns null.
		if (fd.exists() || fd.mkdirs()) {
			imageDirectory = fd.getPath();
			// Names the file by the current time to the second, so two calls within one second
			// produce the same path.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String date = dateFormat.format(new Date());
			File outputFile = new File(imageDirectory, date + ".jpg");
			imagePath = outputFile.getAbsolutePath();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				returnUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), outputFile);
			} else {
				returnUri = Uri.fromFile(outputFile);
			}
		}
		return returnUri;
	}

	@Override
	public void onClick(View v) {
		if(views != null){
			int id = v.getId();
			if (id == R.id.keybord_iv) {// 切换到键盘输入
				// Keyboard mode shows the text input and voice icon and hides the recorder button
				// and keyboard icon; the voice icon click only posts voiceOnClick and changes no
				// views.
				EventBus.getDefault().post(new ChatRoomEvent(null, "displaySoftKeyboard"));
				views.voiceIcon.setVisibility(View.VISIBLE);
				views.inputText.setVisibility(View.VISIBLE);
				views.recorderButton.setVisibility(View.GONE);
				views.keyboardIcon.setVisibility(View.GONE);
			} else if (id == R.id.voice_iv) {
				// 通知外部切换到语音录制
				EventBus.getDefault().post(new ChatRoomEvent(null, "voiceOnClick"));
			} else if (id == R.id.btn_open_camera) {
				/* 选择照片 */
				if (popupWindow == null) {
					// Must run before the animation below, since popupLayout is only assigned
					// inside initPopupWindow.
					initPopupWindow();
				}
				EventBus.getDefault().post(new ChatRoomEvent(null, "hiddenSoftkeyboard"));
				popupLayout.startAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.activity_translate_in));
				popupWindow.showAtLocation(views.cameraButton, Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.btn_send) {
				/* 发送信息 */
				EventBus.getDefault().post(new ChatRoomEvent(null, "sendmessage"));
			}
		}
	}

	/**
	 * Posts hiddenSoftkeyboard, then shows the recorder button and keyboard icon, reversing the
	 * keyboard-icon click.
	 */
	public void switchToVoiceMode() {
		EventBus.getDefault().post(new ChatRoomEvent(null, "hiddenSoftkeyboard"));
	
		views.recorderButton.setVisibility(View.VISIBLE);
		views.keyboardIcon.setVisibility(View.VISIBLE);
		views.voiceIcon.setVisibility(View.GONE);
		views.inputText.setVisibility(View.GONE);
	}
	
	/**
	 * 设置录音文件以mp3格式保存
	 */
	public void setFileSuffixToMp3(){
		if(views!=null){
			views.recorderButton.setFileSuffixToMp3();
		}
	}
	
	/**
	 * 设置录音文件以amr格式保存
	 */
	public void setFileSuffixToAmr(){
		 if(views!=null){
			 views.recorderButton.setFileSuffix(".amr");
		 }
	}
	
	
	/**
	 * 判断输入框是否显示
	 */
	public boolean isTextInputVisible(){
		return views != null && views.inputText.getVisibility()==View.VISIBLE;
	}
	
	public EditText getIMEditText(){
		return views.inputText;
	}

	public void release(){
		if(views!=null){
			// Detaches the watcher and drops the views and popup, so later null-guarded setters do
			// nothing.
			views.inputText.removeTextChangedListener(textWatcher);
		}
		popupWindow = null;
		views=null;
	}


	@Override
	protected void onDetachedFromWindow() {
		// Removes the watcher but keeps the views, unlike release.
		super.onDetachedFromWindow();
		if(views!=null){
			views.inputText.removeTextChangedListener(textWatcher);
		}
	}
	
	
	
	private class MenuViewHolder {
		AudioRecorderButton recorderButton;  //语音录制按钮
		View keyboardIcon;          //键盘图标
		View voiceIcon;             //语音图标
		View cameraButton;          //摄像机按钮 
		View sendButton;            //发送按钮
		EditText inputText;         //输入框
	}
}
