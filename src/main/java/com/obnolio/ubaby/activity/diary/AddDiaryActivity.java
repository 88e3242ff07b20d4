/*
 * Lets the user write a new diary entry or edit an existing one, then save it to the server. The
 * entry's date comes from the "setDate" extra as a yyyymmdd number, or from today. When a
 * "dairy_id" extra is present, setupViews switches to edit mode and canSubmit loads that diary
 * through queryDiaryDetail into diaryBean and the form. Picture downloads for loaded images report
 * back through onPictureChanged, which forwards them to the handler. doSave sends either addDiary
 * or updateDiary, depending on the edit flag set at load. On success it either opens DiaryShowList
 * or returns result 200 to the caller.
 */
package com.obnolio.ubaby.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.share.PictureDownloader;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDiaryActivity extends BaseAddDiaryActivity implements PictureDownloader.PictureListener{
	/**
	 * Hold the diary date; month is 1-based, because onCreate adds 1 to Calendar.MONTH.
	 */
	private int year;
	private int month;
	private int day;
	private String diaryType="";
	/**
	 * Stays -1 for a new diary; setupViews replaces it with the "dairy_id" extra when editing.
	 */
	private int diaryId=-1;
	/**
	 * Set only from a failed save's "errdesc"; when it is non-empty, the failure path shows it
	 * instead of the exit confirmation.
	 */
	private String errorDesc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Calendar now = Calendar.getInstance();
	    year = now.get(Calendar.YEAR);
	    month = now.get(Calendar.MONTH) + 1;
	    day = now.get(Calendar.DAY_OF_MONTH);
	    long itemTime = getIntent().getLongExtra("setDate", 0);
	    // The value is split as yyyymmdd: 12340506 gives year 1234, month 5 and day 6.
	    if (itemTime!=0) {
	        year = (int) itemTime / 10000;
	        month = (int) itemTime / 100 % 100;
	        day = (int) (itemTime) % 100;
	    }
        super.onCreate(savedInstanceState);
	}
	@Override
	protected void setupViews() {
	    // Only the day is zero-padded, so month 3 and day 7 display as year-3-07.
	    String dayString1 = String.format("%02d", day);
        registerPush(year+"-"+month+"-"+dayString1);	    
	    initPopupWindow();
	    diaryId = getIntent().getIntExtra("dairy_id", -1);
	    // In edit mode, isUploadingPics makes doSave call updateDiary, and canSave stays false
	    // until the loaded diary turns out to have no images.
	    if (diaryId!=-1) {//编辑状态下
	        isUploadingPics = true;
	        canSave=false;
	        canSubmit();
	    }
	}
	public void initPopupWindow() {
	    titleIcon.setBackgroundResource(com.obnolio.ubaby.R.drawable.community_back);
	    updateSaveButton();
	}
	private void updateSaveButton(){
	    // The first item selects diaryType "user" and the second "baby_cc"; doSave recomputes
	    // diaryType from isBabyFeed, so the flag set here is what takes effect.
	    expandHelper = new TitlePopup(ApplicationManager.getContext(), MiscUtils.dpToPx(90), ViewGroup.LayoutParams.WRAP_CONTENT);
        expandHelper.addItem(new ActionItem(ApplicationManager.getContext(), "好孕日记"));
        expandHelper.addItem(new ActionItem(ApplicationManager.getContext(), "喂养日记"));
        expandHelper.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
            @Override
            public void onItemSelected(ActionItem item, int position) {
                expandHelper.setSelectedIndex(position);
                switch (position) {
                    case 0:
                        isBabyFeed = false;
                        titleText.setText("好孕日记");
                        diaryType="user";
                        break;
                    case 1:
                        isBabyFeed = true;
                        titleText.setText("喂养日记");
                        diaryType="baby_cc";
                        break;
                }
            }
        });
        expandHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup puts the title icon back to the back-arrow drawable.
                titleIcon.setBackgroundResource(com.obnolio.ubaby.R.drawable.community_back);
            }
        });
	}
	private void canSubmit(){
	    // isDirty is held true while the stored diary loads, and is cleared once a successful
	    // response has been applied.
	    isDirty=true;
	    showLoadingDialog();
	    // Passes the diary id with queryType "1".
	    List<BasicNameValuePair> params=buildQueryParams(diaryId+"","1");
        ApiClient.getInstance().requestAsync("user@diary", "queryDiaryDetail", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject rsp) throws JSONException,SecurityException, IllegalArgumentException, NoSuchMethodException,
                            InstantiationException, IllegalAccessException, InvocationTargetException {
                // A nonzero errno hides the loading dialog, returns here and leaves the form as it is.
                if (rsp.has("errno") && rsp.getInt("errno")!=0 ) {
                    hideLoadingDialog();
                    return ;
                }
                if (rsp.has("diary")) {
                    JSONObject diary = rsp.getJSONObject("diary");
                    diaryBean.textContent = diary.getString("content");
                    diaryBean.isOpen = diary.getInt("isOpen") != 0 ;
                    String diaryDate = diary.getString("diaryDate");
                    diaryBean.date = diaryDate;
                    // Registers this activity, via the getContext cast, for picture download
                    // callbacks; finish removes the registration.
                    PictureDownloader.getInstance(getContext()).addListener((PictureDownloader.PictureListener) getContext());
                    JSONArray imageList =  diary.getJSONArray("imageList");
                    if (imageList != null && imageList.length() > 0) {
                        for (int i = 0; i < imageList.length(); i++) {
                            JSONObject image = imageList.getJSONObject(i);
                            PictureItem item = new PictureItem();
                            item.id = image.getInt("id");
                            item.thumbnail = image.getString("imagePath");
                            item.originalPic = image.getString("imagePath");
                            // The last part is milliseconds divided by 1,000,000, so it changes
                            // only once every 1000 seconds.
                            item.memo = "/diaryPic" + "_" + diaryId + "_" + item.id + "_" + (System.currentTimeMillis() / 1000000);
                            // getString throws JSONException when the key is missing; an empty
                            // value leaves the size unset instead of failing parseFloat.
                            if (!TextUtils.isEmpty(image.getString("imageWidth"))) {
                                item.width = Float.parseFloat(image.getString("imageWidth").toString());
                            }
                            if (!TextUtils.isEmpty(image.getString("imageHeight"))) {
                                item.height = Float.parseFloat(image.getString("imageHeight").toString());
                            }
                            int thumbnailWidth=MiscUtils.dpToPx(47);
                            int thumbnailHeight=thumbnailWidth;//缩略图使用正方形的
                            // originalPic is replaced by a link sized to a 47dp square plus
                            // ".jpg", while thumbnail keeps the raw imagePath.
                            item.originalPic=LinkBuilder.buildPageLink(item.thumbnail, thumbnailWidth, thumbnailHeight)+".jpg";
                            diaryBean.pictures.add(item);
                        }
                        // With images, the loading dialog is not hidden here and canSave stays
                        // false; the handler receives message 3 after every picture has been
                        // added.
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }else{
                        hideLoadingDialog();
                        canSave=true;
                    }
                }
                isDirty=false;
                showDatePicker();
            }
            @Override
            public void onError(JSONObject errData, ErrorInfo errInfo) {
                MiscUtils.logMessage(MiscUtils.getStringResource(com.obnolio.ubaby.R.string.public_refresh_net_err));
                hideLoadingDialog();
            }
        });
	}
    @Override
    public void onPictureChanged(PictureItem item) {
        // Only items in downloadState 4 are forwarded, with their localPath, as message 4.
        if (item.downloadState == 4) {
             Message msg = new Message();
             msg.what = 4;
             msg.obj = item.localPath;
             handler.sendMessage(msg);
        }
    }
	private void showDatePicker(){
	    // Expects a numeric yyyymmdd string; anything else throws NumberFormatException and the
	    // form is not filled.
	    int diary_date=Integer.parseInt(diaryBean.date);
        year = (int) (diary_date / 10000);
        month = (int) (diary_date / 100) % 100;
        day = (int) (diary_date) % 100;
        String dayString1 = String.format("%02d", day);
        String date = year+"-"+month+"-"+dayString1;
        subTitle.setText(date);
        contentEdit.setText(diaryBean.textContent);
        checkBox.setChecked(diaryBean.isOpen);
	}
    @Override
    protected void onPicCountChanged() {
        // With no pictures, only the picture button is reskinned; the pop view keeps its last
        // background.
        if (pictureList.size() > 0) {
            SkinResolver.applyBackgroundResource((Button) (findViewById(com.obnolio.ubaby.R.id.iv_baseadd_pic)), SkinResolver.SkinTarget.FORUM_SKIN, "forum_btn_reply_picture_normal");
            SkinResolver.applyBackgroundResource(findViewById(com.obnolio.ubaby.R.id.tv_baseadd_pop), SkinResolver.SkinTarget.FORUM_SKIN, "pop");
        } else {
            SkinResolver.applyBackgroundResource((Button) (findViewById(com.obnolio.ubaby.R.id.iv_baseadd_pic)), SkinResolver.SkinTarget.FORUM_SKIN, "forum_btn_picture_normal_unavailable");
        }
    }    
	@Override
	protected void doSave() {
        String open="";
        if(checkBox.isChecked()){
            open="1";
        }else{
            open="0";
        }
        String dayString=String.format("%02d", day);
        String monthString=String.format("%02d", month);
        // Month and day are both padded here, so year Y, month 3 and day 7 become Y0307.
        String date=year+monthString+dayString;
        // A nonzero diaryDateline replaces the date built from the fields.
        if (diaryDateline!=0) {
            date=diaryDateline+"";
        }
        if(isBabyFeed){
            diaryType="baby_cc";
        }else{
            diaryType="user";
        }
        // Runs before deletedPicIds is read below, so the update request sees the current
        // removals.
        syncRemovedPicIds(pictureList);
        List<BasicNameValuePair> params = null;
        String methodName = null;
        if(isUploadingPics){
            String delImages=new String();
            // Joins the removed ids with commas: ids 5 and 9 give "5,9", and no ids give an empty
            // string.
            for(int i=0;i<deletedPicIds.size();i++){
                delImages+=String.valueOf(deletedPicIds.get(i));
                if(i!=deletedPicIds.size()-1){
                    delImages+=",";
                }
            }
            params = buildUpdateParams(diaryId+"",contentEdit.getText().toString(),diaryType,open,delImages,date); 
            methodName = "updateDiary";
        }else{
            params= buildAddParams(contentEdit.getText().toString(),diaryType,open,date);
            methodName = "addDiary";
        }
        ArrayList<NetRequest> files = PostUtil.buildUploadParts();
        showSavingDialog();
        try {
            // requestSync returns the response directly, and the UI updates that follow are posted
            // through runOnUiThread.
            JSONObject rsp = ApiClient.getInstance().requestSync("user@diary", methodName, params, files,new NetConfig.ProgressListener() {
                @Override
                public void onProgress(long total, long progressed) {
                }
            });
            // isEditing doubles as the success flag; it becomes true only when errno is the string
            // "0".
            isEditing = false;
            if (rsp != null) {
                if ("0".equals(rsp.getString("errno"))) {
                    isEditing = true;
                }else{
                    errorDesc = rsp.getString("errdesc");
                }
            }
        } catch (CacheException e) {
            // A network failure leaves errorDesc untouched, so with no earlier error text the
            // failure path falls through to the exit confirmation.
            isEditing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiscUtils.logMessage("你的网络好像罢工了");
                }
            });
        } catch (JSONException e) {
            // A malformed response only prints the trace; isEditing stays false, so the failure
            // path runs.
            e.printStackTrace();
        }
        hideSavingDialog();
        if (isEditing) {
            // Opened from elsewhere, the entry is shown in a new DiaryShowList task (diaryShowType
            // 2 for feeding, 1 otherwise); opened from the list, the result carries isEditSuccess
            // and the screen closes.
            if(!isFromList){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getContext(), DiaryShowList.class);
                        i.putExtra("isBbabyFeed", isBabyFeed);
                        if(isBabyFeed){
                            i.putExtra("diaryShowType", 2);
                        }else{
                            i.putExtra("diaryShowType", 1);
                        }
                        MiscUtils.startNewTask(i);
                    }
                });
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent();
                        MiscUtils.logObjectDetail("修改成功！");
                        it.putExtra("isBbabyFeed", isBabyFeed);
                        it.putExtra("isEditSuccess",isEditing);
                        setResult(200, it);
                        finish();
                    }
                });
            }
        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Result 200 is set on failure as well, so the caller cannot tell the outcome
                    // from the code alone.
                    setResult(200);
                    if(!TextUtils.isEmpty(errorDesc)){
                        hideSavingDialog();
                        MiscUtils.logMessage(errorDesc);
                    }else{
                        showExitConfirm();
                    }
                }
            });
        }
	}

	@Override
	protected boolean validateDiary() {
	    boolean result=true;
        // Content longer than 8000 characters blocks the save with a notice.
        if (contentEdit.getText().length() > 8000) {
            MiscUtils.logObjectDetail("您的日记已超过8000字上限");
            result=false;
        }
	    return result;
	}
	/**构造查询参数<br/>
	 * **/
	public static List<BasicNameValuePair> buildQueryParams(String... params){
        List<BasicNameValuePair> listTemp = new ArrayList<BasicNameValuePair>();
        if(!TextUtils.isEmpty(params[0])){
            listTemp.add(new BasicNameValuePair("id",params[0]));
        }
        if(!TextUtils.isEmpty(params[1])){
            listTemp.add(new BasicNameValuePair("queryType",params[1]));
        }
        return listTemp;
	}
	/***
	 * 构建更新参数list<br/>
	 * **/
	public static List<BasicNameValuePair> buildUpdateParams(String... params){
	    List<BasicNameValuePair> listTemp = new ArrayList<BasicNameValuePair>();
	    if(!TextUtils.isEmpty(params[0])){
            listTemp.add(new BasicNameValuePair("id",params[0]));
        }
        if(!TextUtils.isEmpty(params[1])){
            listTemp.add(new BasicNameValuePair("content",params[1]));
        }
        if(!TextUtils.isEmpty(params[2])){
            listTemp.add(new BasicNameValuePair("diaryType",params[2]));
        }
        if(!TextUtils.isEmpty(params[3])){
            listTemp.add(new BasicNameValuePair("isOpen",params[3]));
        }
        listTemp.add(new BasicNameValuePair("delImages",params[4]));
        listTemp.add(new BasicNameValuePair("diaryDate",params[5]));
	    return listTemp;
	}
	/***
	 * 构建添加参数list<br/>
	 * **/
    public static List<BasicNameValuePair> buildAddParams(String... params){
        List<BasicNameValuePair> listTemp = new ArrayList<BasicNameValuePair>();
        if(!TextUtils.isEmpty(params[0])){
            listTemp.add(new BasicNameValuePair("content",params[0]));
        }
        if(!TextUtils.isEmpty(params[1])){
            listTemp.add(new BasicNameValuePair("diaryType",params[1]));
        }
        if(!TextUtils.isEmpty(params[2])){
            listTemp.add(new BasicNameValuePair("isOpen",params[2]));
        }
        if(!TextUtils.isEmpty(params[3])){
            listTemp.add(new BasicNameValuePair("diaryDate",params[3]));
        }
        return listTemp;
    }
    @Override
    public void finish() {
      // Removes the picture listener added in canSubmit, so the downloader no longer calls back
      // into this activity after it closes.
      PictureDownloader.getInstance(this).removeListener(this);
      super.finish();
    }
}
