/*
 * Runs a one-to-one chat screen on top of BaseChatActivity, whose shared fields (messages,
 * messageAdapter, chatKey, targetId, conversation, historyMessages) it fills and redraws. Typed
 * text passes canSend, then doSend appends it locally. Photos come from the camera (takePicture,
 * request 18, handleImageUri) or the gallery (loadUserInfo proxy, takeSuccess, request 19), and
 * all end in sendImageMessage. Pushed and historical IM messages become EMMessageModel rows
 * through convertToModel. applyMenuSettings asks the server for the relation to the partner, which
 * builds the popup menu that changeRelation then rebuilds after each follow or blacklist change.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.topic.base.ForumPhotoImpl;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.util.exview.action.EmojiItem;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiMap;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiPageManager;
import com.obnolio.dayima.v2.util.exview.emoji.FaceRelativeLayout;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginIntentFactory;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageBody;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.utils.imageutil.SmileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天activity
 */
public class ChatActivity extends BaseChatActivity implements InvokeListener, TakePhotoResultCallback {

	/**
	 * Static, so every ChatActivity instance shares it; -1 means no position is chosen, and any
	 * other value is used by loadHistory as an index into messages.
	 */
	public static int selectedPosition = -1;

	/**
	 * Emoji picker panel; its taps either append an emoji token or delete backwards in inputEdit.
	 */
	private FaceRelativeLayout faceLayout;
	
	/**
	 * Banner shown by onConversationReady only when more than 15 messages are unread.
	 */
	private TextView unreadCountView;
	/**
	 * Shared by the copy result (request 3) and the paste result (request 11), which pass images
	 * as text prefixed with EASEMOBIMG.
	 */
	private ClipboardManager clipboardManager;
	/**
	 * Stays null until the relation query calls buildMoreMenuItems; changeRelation clears and
	 * refills its items after each successful relation change.
	 */
	private TitlePopup popupMenu;
	/**用户nick**/
	private String userNick;

	private final int maxHistoryCount = 500;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks ChatSender to start the IM login on every creation of this screen, before any view
		// or title setup.
		ChatSender.getInstance().loginIm();
		userNick = getIntent().getStringExtra(UserInfoKeys.userNickKey);
		// Falls back to a generic chat title when the caller passed no nick.
		if(TextUtils.isEmpty(userNick)){
			setTitleBar(true, "聊天");
		}else{
			setTitleBar(true, userNick);
		}
		setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("chat_userid");
		// A notification for the same partner is handed to super; for another partner this screen
		// closes and the intent starts a fresh one.
		if (chatKey.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The base class may already have set chatKey; only when it is still empty is the
		// chat_userid extra used.
		if (StringUtils.isEmpty(chatKey)) {
			chatKey = getIntent().getStringExtra("chat_userid");
		}
		faceLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);
		// Seven columns with a page size of 21 gives three rows of seven emojis per page.
		faceLayout.setPage_columns_num(7);
		faceLayout.setVisibility(View.VISIBLE);
		EmojiPageManager.getInstance().setPageSize(21);
		faceLayout.setFaces(EmojiPageManager.getInstance().parseEmojis(EmojiMap.ubabyFaces, getAppContext()));
		faceLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
			@Override
			public void onCorpusSelected(EmojiItem emoji) {
				try {
					if(emoji == null){
						return;
					}
					String name = emoji.getName();
					// Each emoji name must match a public static String field of SmileUtils; the
					// field's value is the text token turned into a spannable. A missing field
					// throws, the catch below swallows it, and the tap does nothing.
					if (!"delete_expression".equals(name)) { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clazz = Class.forName("com.obnolio.ubaby.utils.imageutil.SmileUtils");
						Field field = clazz.getField(name);
						inputEdit.append(SmileUtils.toSpannable(ChatActivity.this, (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(inputEdit.getText())) {
							// Example: text "ab[x]" with the cursor at 5 gives lastIndexOf 2; if
							// SmileUtils.isSmile accepts "[x]", all five-minus-two characters are
							// removed at once, otherwise only the single character before the
							// cursor.
							int selectionStart = inputEdit.getSelectionStart();// 获取光标的位置
							// With the cursor at position 0 there is nothing before it, so nothing
							// is deleted.
							if (selectionStart > 0) {
								String body = inputEdit.getText().toString().substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndexOf != -1) {
									CharSequence cs = body.substring(lastIndexOf, selectionStart).toString(); // 获取最后一个表情图片
									if (SmileUtils.isSmile(cs.toString())) {
										inputEdit.getEditableText().delete(lastIndexOf, selectionStart);
									} else {
										inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The adapter reads the shared messages list, so every later change to that list must be
		// followed by messageAdapter.refresh.
		listView.setAdapter(messageAdapter);
		
		unreadCountView  =(TextView)findViewById(R.id.unreadMessageCountTxt);
	}

    @Override
	protected void initData() {
		super.initData();
		targetId = getIntent().getStringExtra("chat_conversationid");
		// A missing extra defaults to 21, which means SingleChat; 20 means Chat, and any other
		// value leaves chatType as the base class set it.
		int typeId = getIntent().getIntExtra("chat_typeid", 21);
		if(typeId == 21){
			chatType = EMMessageModel.ChatType.SingleChat;
		}else if(typeId == 20){
			chatType = EMMessageModel.ChatType.Chat;
		}
	}

    @Override
	protected boolean canSend() {
		String str = inputEdit.getText() + "";
		// Whitespace-only input is rejected. The 200 limit is checked on the untrimmed text, so
		// spaces count, and 201 characters fail.
		if(StringUtils.isEmpty(StringUtils.trimToNull(str))){
			MiscUtils.logMessage("内容不可以为空且哦~~");
			return false;
		}
		if(str.length()> 200){
			MiscUtils.logMessage("内容已经多于200字了~~");
			return false;
		}
		return true;
	}
	
	@Override
	protected void doSend() {
		// Builds an outgoing text model, appends it to messages and clears the input; this method
		// makes no IM call itself.
		String str = inputEdit.getText() + "";
		EMMessageModel message = new EMMessageModel();
		EMMessageBody body = new EMMessageBody();
		body.messageContent = str;
		message.mDirect = EMMessageModel.Direct.SEND;
		message.mType = EMMessageModel.Type.TXT;
		message.messageBody = body;
		message.receiverUid = chatKey;
		// Without a loaded conversation the model is marked with conversationValue "1".
		if(conversation == null){
			message.conversationValue = "1";
		}
		// syncuser is set to 1 when the partner's user info is missing or has an empty nick.
		if(userInfo != null){
			if(StringUtils.isEmpty(userInfo.getNick())){
				message.syncuser = 1;
			}
		}else{
			
			message.syncuser = 1;
		}
		if(chatUserInfo != null){
			message.userAvatar = chatUserInfo.userAvatar;
		}
		messages.add(message);
		messageAdapter.refresh();
		inputEdit.setText("");
	}
    
    /**
     * Default "0"; applyMenuSettings may switch it to "2", and convertToModel copies it onto each
     * received message.
     */
    private String permissions = "0";

    /**
     * Set by applyMenuSettings; when true, received text messages are converted with
     * MarkupUtils.toHtml.
     */
    private boolean isWhiteList = false;
    
	@Override
	protected void takePicture() {
		// The photo is written under the public Pictures directory, so the camera is refused
		// without mounted external storage.
		if (!MiscUtils.isExternalStorageMounted()) {
			MiscUtils.logMessage("未检测到CDcard，拍照不可用!");
			return;
		}
		AppResources.prepare();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is kept in a field because the camera may return no data; the request-18 result
        // then falls back to this Uri. It is null if the folder cannot be created.
        cameraImageUri = createPhotoUri(1);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, 18);
	}

	
	    private Uri cameraImageUri = null;

	    private Uri createPhotoUri(int type) {
	        File imageFile = createImageFile(type);
	        if (imageFile == null) {
	            return null;
	        }
	        if (Build.VERSION.SDK_INT > 23) {
	            return FileUriUtils.getUriForFile(ApplicationManager.getContext(), imageFile);
	        } else {
	            return Uri.fromFile(imageFile);
	        }

	    }
	    
	    private File createImageFile(int type) {
	        File imageFile = null;
	        // Files go to Pictures/obnolio_hym as IMG_yyyyMMdd_HHmmss.jpg, for example
	        // IMG_20240101_120000.jpg; two photos in the same second get the same name, and only
	        // type 1 yields a file, any other type returns null.
	        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "obnolio_hym");
	        if (storageDir.exists() || storageDir.mkdirs()) {
	            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	            if (type == 1) {
	            	imageFile = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	            }
	        }
	        return imageFile;
	    }

    
    @Override
	protected void pickPicture() {
		// Hides the keyboard, then opens the gallery through the permission-checking TakePhoto
		// proxy; the result comes back through takeSuccess.
		this.hideKeyboard();
		loadUserInfo().onPickFromGallery();
	}
	
	private void loadHistory(){
		// Needs selectedPosition below messages.size(); the row there is marked PREPARED and
		// scrolled into view.
		if(selectedPosition != -1 && messages.size() > 0){
			messages.get(selectedPosition).status = EMMessageModel.ChatStatus.PREPARED;
			messageAdapter.refresh();
			listView.getRefreshableView().setSelection(selectedPosition);
		}
	}
	
    /**
     * 发送图片
     * @param filePath
     */
    private void sendImageMessage(String filePath) {
    	// The bare marker EASEMOBIMG is not a path: it means send every image in the
    	// ActivityHelper selection. With 3 rows already present and 2 selected, the new ids are 3
    	// and 4. The selection and cache are cleared even when nothing was selected.
    	if("EASEMOBIMG".equals(filePath)){
    		List<ActivityHelper.ImageItem> list = ActivityHelper.getSelectedImages();
    		if(list != null && list.size() != 0){
    			EMMessageModel message ;
    			for(ActivityHelper.ImageItem info:list){
    				message = new EMMessageModel();
    				EMMessageBody body = new EMMessageBody();
    				body.localUrl = info.path;
    				body.thumbnailImagePath = info.path;
    				body.messageContent = null;
    				message.mDirect = EMMessageModel.Direct.SEND;
    				message.mType = EMMessageModel.Type.IMAGE;
    				message.messageBody = body;
    				message.receiverUid = chatKey;
    				message.id= messages.size();
    				messages.add(message);
    			}
    			messageAdapter.refresh();
    		}
    		
    		ActivityHelper.clearSelectedImages();
    		ActivityHelper.clearImageCache();
    		return;
    	}
		// A single image from a real path gets status FAIL and no id, unlike the batch path above.
		EMMessageModel message = new EMMessageModel();
		EMMessageBody body = new EMMessageBody();
		body.localUrl = filePath;
		body.thumbnailImagePath = filePath;
		body.messageContent = null;
		message.mDirect = EMMessageModel.Direct.SEND;
		message.mType = EMMessageModel.Type.IMAGE;
		message.messageBody = body;
		message.receiverUid = chatKey;
		message.status = EMMessageModel.ChatStatus.FAIL;
		messages.add(message);
		messageAdapter.refresh();
	}
	
	    private void handleImageUri(Uri uri) {
        if (uri != null) {
            // Asks the content resolver for the DATA column; on KitKat and later an empty result
            // is retried with UriPathHelper, and the literal text "null" is treated as no path.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String fileSrc = idx >= 0 ? cursor.getString(idx) : null;
                cursor.close();
                if (com.obnolio.libcore.cache.load.BuildUtils.hasKitKat() && TextUtils.isEmpty(fileSrc)) {
                    fileSrc = com.obnolio.common.util.UriPathHelper.getPath(getApplicationContext(), uri);
                }
                if (fileSrc != null && !fileSrc.equals("null")) {
                	sendImageMessage(fileSrc);
                } else {
                	MiscUtils.logMessage("找不到图片");
                }
            } else {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                	MiscUtils.logMessage("找不到图片");
                    return;
                }
                sendImageMessage(file.getAbsolutePath());
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 carries the copy/delete menu result: result code 1 copies and 2 deletes, with
		// the row index in the "position" extra.
		switch (requestCode) {
		case 3: // 菜单项，复制 删除
			switch (resultCode) {
			case 1:
				EMMessageModel copyMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
				if(copyMsg != null){
					if(copyMsg.mType ==EMMessageModel.Type.IMAGE){
						// Images are copied as EASEMOBIMG plus the remote URL, which the paste
						// branch (request 11) recognises and sends as an image.
						clipboardManager.setText("EASEMOBIMG"+copyMsg.messageBody.remoteUrl);
					}else if(copyMsg.mType ==EMMessageModel.Type.TXT){
						clipboardManager.setText(copyMsg.messageBody.messageContent);
					}
				}
				break;
			case 2:
				PageTracker.getInstance().track(new String[] { getAppContext().getClass().getSimpleName(), PageTracker.TrackEvent.Message_List_Delete.toKey() });
				// Only rows holding a server message (mMessage) can be deleted. The local row is
				// removed in the success callback, so a failed call leaves the list unchanged.
				EMMessageModel delMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
				if(delMsg != null){
					MessageProtos.Message msg = delMsg.messageBody.mMessage;
					if(msg != null){
						List<String> mdlist = new ArrayList<String>();
						mdlist.add(msg.getMessageid()+"");
						
						final EMMessageModel model = delMsg;
						
						ChatSender.getInstance().getMessageService().removeMessages(new Callback() {
							
							@Override
							public void onSuccess(Object result) {
								handleRemoved((List<MessageProtos.Message>) result);
							}
							
							@Override
							public void onProgress(TransferData rs) {
							}
							
							@Override
							public void onException(String error) {
								MiscUtils.logMessage(error);
							}
							
							// The parameter shadows the outer messages field, which is why the
							// list is reached through ChatActivity.this; the returned list itself
							// is not used.
							public void handleRemoved(final List<MessageProtos.Message> messages) {
								MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert66));
								ChatActivity.this.messages.remove(model);
								ChatActivity.this.messageAdapter.refresh();
							}
						},msg.getConversationId(), mdlist);
					}
				}
				
				
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Handled before the RESULT_OK check and returns early: result 35209 from the image-folder
		// screen (request 19) sends the selected images.
		if(resultCode == 35209 && requestCode == 19){
			sendImageMessage("EASEMOBIMG");
			return;
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera result: a Uri in the returned data wins; otherwise the Uri saved by
			// takePicture is used.
			case 18:
				if (data != null && data.getData() != null) {
                    handleImageUri(data.getData());
                } else {
                    handleImageUri(cameraImageUri);
                }
				break;
			case 5:
				loadHistory();
				break;
				
			case 7:
				loadHistory();
				break;
			case 11: // 跳转回来以后进行粘贴
				// Only clipboard text starting with EASEMOBIMG is sent, as an image; replace
				// removes every occurrence of the marker, not just the prefix.
				if(!TextUtils.isEmpty(clipboardManager.getText())){
					String src = clipboardManager.getText().toString();
					if(src.startsWith("EASEMOBIMG")){
						sendImageMessage(src.replace("EASEMOBIMG", ""));
					}
				}
				break;
			}
		}
	}
	
	/** 显示右上角更多菜单，type 为与对方的关系值 **/
	private void showMoreMenu(final int type) {
		// The menu button appears only for relation values 1 to 4 and -1; any other value, such as
		// a failed lookup, leaves the title bar unchanged.
		if(1 == type
				|| 2 == type
				|| 3 == type
				|| 4 == type
				|| -1 == type){
			buildMoreMenuItems(type);
			setLeftBackground(0);
			setRightButton(R.drawable.topic_menu_btn_select, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupMenu != null){
						popupMenu.showBelow(v);
			        }
					setRightButtonSelected(0, true);
				}
			});
		}
	}
	
	/** 初始化更多菜单项**/
	private void buildMoreMenuItems(int type) {
		// Popup is 90dp wide. A stranger (-1) gets a single follow item; any other relation gets
		// clear-history at index 0 and a blacklist toggle at index 1, chosen by whether the
		// relation is 3.
		popupMenu = new TitlePopup(ApplicationManager.getContext(),MiscUtils.dpToPx(90), ViewGroup.LayoutParams.WRAP_CONTENT);
		if(-1 == type){//陌生人
			popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.chat_im_join_attention)));
		}else{ // 好友 
			popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.clear_message)));
			if(3 == type){ // 已在黑名单，显示解除
				popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.delete_blacklist)));
			}else{// 加入黑名单 
				popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.join_blacklist)));
			}
		}
		
		popupMenu.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
			@Override
			public void onItemSelected(final ActionItem item, final int pos) {
				// Index 0 holds either the follow item or clear-history, so the item title decides
				// which action runs.
				if(0 == pos){ // 加入关注或清空聊天记录
					if(MiscUtils.getStringResource(R.string.chat_im_join_attention).equals(item.title)){ // 加入关注
						// Following needs a nick; without one the login screen opens instead of
						// the request.
						if(PostUtil.isNickEmpty()){
							startActivity(LoginIntentFactory.createIntent(ChatActivity.this.getAppContext()));
						}else{
							changeRelation("1");
						}
					}else{ // 清空聊天记录
						
						// The confirm dialog appears only when there are messages; confirming
						// removes the whole conversation through clearConversation.
						if(messages.size()>0){
							final ConfirmDialog cd = new ConfirmDialog(ChatActivity.this, "清空聊天记录亲,确定需要清空聊天记录吗?", MiscUtils.getStringResource(R.string.btn_ok),MiscUtils.getStringResource(R.string.btn_cancle), "清空聊天记录", true);
							cd.setPositiveListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									clearConversation();
									cd.dismiss();
								}
							});
							cd.setNegativeListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							cd.show();
						}
					}
					
				}
				else if(1 == pos ){ // 黑名单
					// Index 1 is matched by title: adding to the blacklist asks for confirmation,
					// tracks the event and sends opt "3", removing sends opt "4" directly, and a
					// follow title sends opt "1" after the same nick check.
					if("加入黑名单".equals(item.title)){
						final ConfirmDialog cd = new ConfirmDialog(ChatActivity.this, "加入黑名单后，TA不能再关注你，不能回复你的帖子，不能给你发送私信", MiscUtils.getStringResource(R.string.btn_ok),MiscUtils.getStringResource(R.string.btn_cancle), "加入黑名单", true);
						cd.setPositiveListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PageTracker.getInstance().track(new String[] { getAppContext().getClass().getSimpleName(), PageTracker.TrackEvent.Message_ConversionPage_AddtoBlacklist.toKey() });
								changeRelation("3");
								cd.dismiss();
							}
						});
						cd.setNegativeListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						cd.show();
					}else if(MiscUtils.getStringResource(R.string.delete_blacklist).equals(item.title)){
						changeRelation("4");
					}else if(MiscUtils.getStringResource(R.string.chat_im_join_attention).equals(item.title)){ // 加入关注
						if(PostUtil.isNickEmpty()){
							startActivity(LoginIntentFactory.createIntent(ChatActivity.this.getAppContext()));
						}else{
							changeRelation("1");
						}
					}
				}
			}
		});
		// Pairs with setRightButtonSelected(0, true) in the button click, so the button returns to
		// its normal look whenever the popup closes.
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setRightButtonSelected(0, false);
			}
		});
	}
	
	
	
	/** 
	 * 将 historyMessages 加入消息列表，isOnMessageSync 为 true 时加到开头
	 ***/
	private void loadConversation(boolean isOnMessageSync) {
		// An empty or missing batch ends paging by clearing hasMore.
		if(historyMessages == null || historyMessages.size() == 0){
			hasMore = false;
			return;
		}
		if(isOnMessageSync){
			// Sync batches are older history, so they go in front of existing rows; pushed batches
			// are appended.
			messages.addAll(0, historyMessages);
		}else{
			messages.addAll(historyMessages);
		}
		messageAdapter.refresh();
		// Any batch whose size is not exactly 20 is taken as the last page.
		if(historyMessages.size() != 20){
			hasMore = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume collapses the more, emoji and button panels, so the screen always returns
		// with only the input bar open.
		moreLayout.setVisibility(View.GONE);
		if(showEmoticonToggle){
			emoticonsNormal.setVisibility(View.VISIBLE);
			emoticonsChecked.setVisibility(View.INVISIBLE);
		}
		faceContainer.setVisibility(View.GONE);
		btnContainer.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the emoji panel's views after the base class has finished its own teardown.
		MiscUtils.recycleView(faceLayout);
	}

	@Override
	public void finish() {
		// The selection and cache are cleared first, so no picked images carry over. The server
		// unread count for targetId is reset only when a conversation was loaded, and no callback
		// is passed.
		ActivityHelper.clearSelectedImages();
		ActivityHelper.clearImageCache();
		super.finish();
		if(conversation != null){
			ArrayList<String> list = new ArrayList<String>();
			list.add(targetId);
			ChatSender.getInstance().getConversationService().resetConversationUnread(null, list);
		}
	}



	@Override
	protected void onConversationReady() {
		// Above 15 unread the banner appears; a tap scrolls to messages.size() - unreadCount, for
		// example row 22 with 40 rows and 18 unread.
		if(unreadCount>15){// 未读消息较多时显示未读条数
			hideKeyboard();
			unreadCountView.setVisibility(View.VISIBLE);
			unreadCountView.setText(unreadCount+"条未读消息");
			unreadCountView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listView.getRefreshableView().setSelection(messages.size() - unreadCount);
					unreadCountView.setVisibility(View.GONE);
				}
			});
		}else{
			unreadCountView.setVisibility(View.GONE);
		}
		
		if(conversation != null){
			// Clears the previous batch so a failed or empty load cannot re-add old rows. The
			// oldest row's server message anchors the query, and the request asks for up to 500
			// messages.
			historyMessages = null;
			MessageProtos.Message oldMessage = null;
			if(messages.size() >0){
				oldMessage  = messages.get(0).messageBody.mMessage;
			}
			// 异步加载最旧一条消息之前的历史记录
			ChatSender.getInstance().getMessageService().listMessages(new Callback() {
				
				@Override
				public void onSuccess(Object result) {
					handleLoaded((List<MessageProtos.Message>) result);
				}
				
				@Override
				public void onProgress(TransferData rs) {
				}
				
				@Override
				public void onException(String error) {
				}
				
				public void handleLoaded(final List<MessageProtos.Message> list) {
					if(list != null){
					historyMessages = new ArrayList<EMMessageModel>();
					int length = list.size();
						for(int i = 0 ; i < length ; i++){
							MessageProtos.Message msg = list.get(i);
							if(msg != null){
								EMMessageModel messageModel = convertToModel(msg,false);
								if(unreadCount>15){
									// The divider row goes just before the first unread message:
									// with 50 loaded and 18 unread, that is before index 32. If
									// unreadCount exceeds the batch size, no index matches and no
									// divider is added.
									if(i == length - unreadCount){// 在第一条未读消息前插入未读提示
										historyMessages.add(onSendClick());
									}
								}
								if(messageModel !=null){
									messageModel.id= messages.size();
									historyMessages.add(messageModel);
								}
							}
						}
					}
					// Runs even when the list is null, so hasMore is cleared in that case.
					loadConversation(true);
				}
			}, targetId, 500, oldMessage, false);
		}
	}


	@Override
	protected void onMessagesAdded(List<MessageProtos.Message> list) {
		// Reuses historyMessages as a buffer for this push. Only messages sent by this user or by
		// chatKey are kept, so pushes from other conversations are dropped, and
		// loadConversation(false) appends them.
		int length = list.size();
		Log.e("tag_im", "size = "+length);
		if(historyMessages == null){
			historyMessages = new ArrayList<EMMessageModel>();
		}else{
			historyMessages.clear();
		}
		for(int i = 0; i < length; i++){
			MessageProtos.Message msg = list.get(i);
			if(msg != null){
				String senderId = msg.getSenderId()+"";
				Log.e("tag_im", "senderId = "+senderId);
				if(selfId.equals(senderId) || chatKey.equals(senderId)){
					// With isNeedReplace true, this user's own messages update the matching row
					// and come back null, so they are not added twice.
					EMMessageModel messageModel = convertToModel(msg,true);
					if(messageModel !=null){
						messageModel.id = messages.size();
						historyMessages.add(messageModel);
					}
				}
			}
		}
		loadConversation(false);
	}

	@Override
	protected void onMessagesRemoved(List<MessageProtos.Message> list){
		int length = list.size();
		for(int i = 0; i<length ; i++){
			MessageProtos.Message msg = list.get(i);
			if(msg != null){
				// Removal goes through messages.remove with a freshly converted model, so it
				// relies on EMMessageModel equality.
				EMMessageModel model = convertToModel(msg, true);
				if(model != null){
					messages.remove(model);
				}
			}
		}
		messageAdapter.refresh();
	}
	/**
	 * 将 IM 消息转换为 EMMessageModel，并设置已读状态
	 * @param msg IM 消息
	 * @param isNeedReplace 自己发送的消息是否替换列表中的原消息（替换时返回 null）
	 */
	private EMMessageModel convertToModel(MessageProtos.Message msg, boolean isNeedReplace) {
		EMMessageModel model = null;
		if (msg == null) {
			return null;
		}
		model = new EMMessageModel(EMMessageModel.ChatStatus.SUCCESS);
		EMMessageBody body = new EMMessageBody();
		Piclist childItem = new Piclist();
		body.messageId = msg.getMessageid();
		body.mMessage = msg;
		model.userUid = msg.getSenderId()+"";
		// Tag 2 is an image whose content is the URL; tag 4 is a JSON card; every other tag is
		// plain text, and tag 3 also sets chatFrom to "kefu" below.
		int type = msg.getTag();
		if(type != 2){
			model.mType = EMMessageModel.Type.TXT;
			if (4 == type) {
				// Conversion also toggles chatBgIcon: it is hidden for cards and shown for other
				// text messages.
				chatBgIcon.setVisibility(View.GONE);
				String extension = msg.getMessageContent();
				try {
					// content, linkUrl are optional; img, width and height are required, and a
					// missing one throws JSONException, which leaves the body partly filled.
					JSONObject jsonObject = new JSONObject(extension);
					if(jsonObject.has("content")){
						String content = jsonObject.getString("content");
						body.messageContent = content;
					}else{
						body.messageContent = "";
					}
					String img = jsonObject.getString("img");
					body.thumbnailUrl = img;
					
					if(jsonObject.has("linkUrl")){
						body.remoteUrl = jsonObject.getString("linkUrl");
					}
					childItem.width = jsonObject.getInt("width");
					childItem.height = jsonObject.getInt("height");
					body.picContent = childItem;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				chatBgIcon.setVisibility(View.VISIBLE);
				body.messageContent = msg.getMessageContent();
			}
		}else {
			if(2 == type){
				model.mType = EMMessageModel.Type.IMAGE;
				body.remoteUrl = msg.getMessageContent();
				body.thumbnailUrl = msg.getMessageContent();
			}
		}
		
		// Direction comes from comparing the sender id with selfId; received messages take the
		// partner's permissions, whitelist flag, nick and avatar.
		if(selfId.equals(model.userUid)){// 自己发送的消息
			model.mDirect = EMMessageModel.Direct.SEND;
			if(chatUserInfo != null){
				model.userAvatar = chatUserInfo.userAvatar;
			}
			if(isNeedReplace){ //替换 并更新状态
				updateMessageInList(msg);
				return null;
			}
		}else{ // 别人发送的消息
			body.is_white_list = isWhiteList;
			model.permissions = permissions;
			model.userNick = userNick;
			model.mDirect = EMMessageModel.Direct.RECEIVE;
			if(isWhiteList && model.mType == EMMessageModel.Type.TXT){
				body.messageContent = MarkupUtils.toHtml(body.messageContent);
			}
			if(userInfo != null){
				model.userAvatar = userInfo.getAvatar();
				if(StringUtils.isEmpty(userInfo.getNick())){
					model.syncuser = 1;
				}
			}else{
				model.syncuser = 1;
			}
		}
		model.messageBody = body;
		// The server time is in seconds; casting to long before multiplying avoids int overflow,
		// since 1,700,000,000 × 1000 exceeds the int range.
		model.msgTime =  (long)msg.getCreateAt()*1000;
		String extension = msg.getExtension();
		int readFlag = 0;
		// The extension JSON's isRead equal to 1 marks the model as acked; a missing, empty or
		// invalid extension leaves it unacked.
		if (!TextUtils.isEmpty(extension)) {
			try {
				JSONObject jsonObject = new JSONObject(extension);
				if(jsonObject.has("isRead")){
					readFlag = jsonObject.getInt("isRead");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		model.isAcked = (readFlag==1?true:false); // 扩展字段 isRead 判断是否已读
		if(3 == type){
			model.chatFrom = "kefu";
		}else {
			model.chatFrom = type+"";
		}
		return model;
	}

	private void updateMessageInList(MessageProtos.Message msg) {
		if(msg != null){
			int size = messages.size();
			// Scans from the newest row backwards and swaps in the server message on the first row
			// with the same messageId, then stops.
			for(int i = size - 1; i > 0; i--){
				if(messages.get(i).messageBody.messageId == msg.getMessageid()){
					messages.get(i).messageBody.mMessage = msg;
					return;
				}
			}
		}
	}

	// 未读消息提示条
	private EMMessageModel onSendClick() {
		// Not a real message: a LOCATION-type model with UNREAD direction that the adapter draws
		// as the unread divider.
		EMMessageModel model = new EMMessageModel(EMMessageModel.ChatStatus.SUCCESS);
		model.mType = EMMessageModel.Type.LOCATION;
		model.mDirect = EMMessageModel.Direct.UNREAD;
		return model;
	}
    
    private void changeRelation(final String opt) {
    	// opt "1" follows, "3" adds to the blacklist and "4" removes from it, as the success
    	// branches below show.
    	List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
    	param.add(new BasicNameValuePair("target_openid", chatKey));
		param.add(new BasicNameValuePair("opt", opt));
		ApiClient.getInstance().requestAsync("user@im", "relation", param, new NetConfig.JsonCallback() {

			@Override
			public void onSuccess(JSONObject jb) throws JSONException,
					SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// Only errno "0" rebuilds the menu. relation defaults to -2 when absent, and -1
				// after a removal means the partner is a stranger, so only follow is offered.
				String errno = jb.getString("errno");
				if("0".equals(errno)){
					int relationValue = -2;
					if(jb.has("relation")){
						relationValue = jb.getInt("relation");
					}
					if("3".equals(opt)){
						MiscUtils.logMessage("成功加入黑名单");
						popupMenu.clearItems();
						popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.clear_message)));
						popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.delete_blacklist)));
					}else if("4".equals(opt)){
						MiscUtils.logMessage("成功解除黑名单");
						popupMenu.clearItems();
						if(relationValue == -1){
							popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.chat_im_join_attention)));
						}else{
							popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.clear_message)));
							popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.join_blacklist)));
						}
					}else if("1".equals(opt)){
						MiscUtils.logMessage("添加成功");
						popupMenu.clearItems();
						popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.clear_message)));
						popupMenu.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.join_blacklist)));
					}
				}
			}
			
			// Failures are ignored, leaving the menu as it was.
			@Override
			public void onError(JSONObject oe, ErrorInfo ei) {
			}
		});
		
	}

	@Override
	protected void applyMenuSettings(String moreMenuKey,String isWhiteListKey, boolean isSystemMessage) {
		boolean isNeedRequest = false;
		if(!isSystemMessage){
			// The bottom input bar is hidden whenever isSystemMessage is false.
			bottomBar.setVisibility(View.GONE);
		}
		if(StringUtils.isNotEmpty2(isWhiteListKey)){
			// Each piece of the key is checked: a "1" turns on the whitelist and a "2" sets
			// permissions to "2". Neither is ever switched back off here.
			String[] whitelist = isWhiteListKey.split("|");
			int whitelistSize = whitelist.length;
			for (int j = 0; j < whitelistSize; j++) {
				if("1".equals(whitelist[j])){
					isWhiteList = true;
				}
				if("2".equals(whitelist[j])){
					permissions = "2";
				}
			}
		}

		// The relation query runs when moreMenuKey is empty or contains no "1".
		if(StringUtils.isNotEmpty2(moreMenuKey)){
			if(!moreMenuKey.contains("1")){
				isNeedRequest = true;
			}
		}else{
			isNeedRequest = true;
		}
		if(isNeedRequest){// 查询与对方的关系
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
	    	param.add(new BasicNameValuePair("target_uid", chatKey));
			ApiClient.getInstance().requestAsync("user@im", "getrelation", param, new NetConfig.JsonCallback() {

				@Override
				public void onSuccess(JSONObject jb) throws JSONException,
						SecurityException, IllegalArgumentException,
						NoSuchMethodException, InstantiationException,
						IllegalAccessException, InvocationTargetException {
					if(jb.has("relation")){
						int relationValue = jb.getInt("relation");
						showMoreMenu(relationValue);
					}
				}
				
				@Override
				public void onError(JSONObject oe, ErrorInfo ei) {
					// A network error message is shown only when no error JSON came back.
					if(oe == null){
						MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
					}
					
				}
			});
		}
	}
	
	private void clearConversation() {
        // Only with a loaded conversation: the server removal is fired without a callback and the
        // local list is cleared at once.
        if (conversation != null) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(targetId);
			ChatSender.getInstance().getConversationService().removeConversation(null, list);
			messages.clear();
			messageAdapter.refresh();
        }
	}

    /**
     * Holds the call that is waiting on a permission prompt, so onRequestPermissionsResult can
     * resume it.
     */
    private InvokeParam pendingInvokeParam;

	/**
	 * 结合TakePhoto所需要的代码
	 */
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		// The proxy calls this before each take-photo method; WAIT means a permission request is
		// pending.
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
		if(PermissionManager.TPermissionType.WAIT.equals(type)){
			this.pendingInvokeParam = invokeParam;
		}
		return type;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), pendingInvokeParam, this);
	}

    private ITakePhoto takePhoto;
    /**
     * Lazily builds one proxy around ForumPhotoImpl, with this activity as both the permission
     * listener and the result callback, and reuses it.
     */
    public ITakePhoto loadUserInfo() {
        if (takePhoto == null) {
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler
                    .of(this)
                    .bind(new ForumPhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        // A successful pick opens the folder screen with size "1"; its result returns under
        // request 19, where code 35209 sends the selection.
        if (result != null) {
            Intent it = new Intent(this, ForumImageFoldersActivity.class);
            it.putExtra(ForumImageFoldersActivity.imageSizeKey, "1");
            startActivityForResult(it, 19);
        }
    }

	/**
	 * Failed and cancelled picks are ignored, so the screen stays as it was.
	 */
	@Override
	public void takeFail(ImgSelectorResult result, String msg) {

	}

	@Override
	public void takeCancel() {

	}
}
