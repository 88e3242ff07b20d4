/*
 * Composes and posts a Sina Weibo status. The text and image come from the launching Intent's
 * "content" and "imgpath" extras, and a live count shows how many of 140 units remain.
 * countWeiboLength does the counting: text counts half a unit per ASCII character and one unit
 * otherwise, after each link is replaced by a fixed 20-character placeholder. The title-bar button
 * posts through WeiboShareHelper on a worker thread, and only when the count is within the limit.
 * Share results come back through onResponse after WeiboShareHelper.handleResponse is given the
 * launch Intent.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.obnolio.dayima.v2.share.WeiboShareHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送新浪微博的界面
 */
public class SendWeiBoActivity extends Main implements IWeiboHandler.Response {
    private EditText contentEdit;
    private TextView leftCountText;
    private ImageView imageView;
    private String imagePath = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleBar(true, "微博分享");
        initViews();
        setRightButton(R.drawable.titlebar_btn_preservation_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the text and image path into final locals so the worker thread posts
                // exactly what was on screen at the tap.
                final String content = contentEdit.getText().toString();
                final String imgPath = imagePath;
                long left = 140 - countWeiboLength(content);
                // Over the limit only logs a message, and nothing is posted.
                if (left < 0) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.aplacation_alert13));
                } else {
                    // Posting runs off the UI thread. A false return only logs a failure message
                    // from the worker.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            if (!WeiboShareHelper.postStatus(content, imgPath, SendWeiBoActivity.this)) {
                                MiscUtils.logObjectDetail("分享失败");
                            }
                        }
                    }).start();
                }
            }
        });
        
        WeiboShareHelper.handleResponse(getIntent(), this);
    }

    private void initViews() {
        bindViews();
        setupContent();
    }

    private void setupContent() {
        Intent i = getIntent();
        String content = i.getStringExtra("content");
        // Keeps the path in the field that the send button reads later.
        String imgPath = this.imagePath = i.getStringExtra("imgpath");
        contentEdit.setText(content);
        try {
            Bitmap b = BitmapFactory.decodeFile(imgPath);
            imageView.setImageBitmap(b);
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setVisibility(View.GONE);
        }
        
        contentEdit.setSelection(contentEdit.getText().length());
        
        long left = 140 - countWeiboLength(contentEdit.getText().toString());
        
        leftCountText.setText(MiscUtils.getStringResource(R.string.settext_25) + left + MiscUtils.getStringResource(R.string.settext_26));
        
        // Requests the soft keyboard after about one second on a Timer thread, after the view has
        // been laid out.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(contentEdit, 0);
            }
        }, 998);
        
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts the whole text on every edit, so pasted or deleted links are counted
                // again.
                long left = 140 - countWeiboLength(contentEdit.getText().toString());
                leftCountText.setText(MiscUtils.getStringResource(R.string.settext_25) + left + MiscUtils.getStringResource(R.string.settext_26));
            }
        });
        
    }



    private void bindViews() {
        contentEdit = (EditText) findViewById(R.id.sendText);
        leftCountText = (TextView) findViewById(R.id.leftText);
        imageView = (ImageView) findViewById(R.id.cutImg);
    }

    /**
     * 汇总分享字数
     * 文字相加，超链接按固定长度统计
     */
    public long countWeiboLength(String content) {
        // 超链接替换为固定长度的占位文字
        content = stripUrls(content);
        // 计算文字
        double count = 0;
        // Counts each UTF-16 char separately. Codes 0x01 to 0x7e add 0.5 and any other char adds
        // 1; for example, "ab中" gives 0.5 + 0.5 + 1 = 2.
        int contentLength = content.length();
        for (int i = 0; i < contentLength; i++) {
            char c = content.charAt(i);
            if (c > 0x00 && c < 0x7f) {
                // ASCII字符算半个字
                count = count + 0.5;
            } else {
                count++;
            }
        }
        // Math.round rounds halves upward, so "abc" (1.5) counts as 2.
        return Math.round(count);
    }
    
    /**
     * Matches http or https links with host characters and optional path segments. Each link
     * becomes 20 ASCII letters, so it costs 10 units in countWeiboLength.
     */
    public String stripUrls(String content) {
        return content
                .replaceAll(
                        "http[s]?:\\/\\/[-_a-zA-Z0-9.@:]+(\\/[-_a-zA-Z0-9.,?&%#+$!*():@;=~]*)*",
                        "aaaaaaaaaaaaaaaaaaaa");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0 and 2 produce a message; any other response code is ignored.
        switch (baseResp.errCode) {
        case 0:
            MiscUtils.logObjectDetail("分享成功");
            break;
        case 2:
            MiscUtils.logObjectDetail("分享失败");
            break;
        default:
            break;
        }
    }
}
