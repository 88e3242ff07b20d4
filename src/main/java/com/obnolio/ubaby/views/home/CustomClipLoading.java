/*
 * Loading bar drawn by clipping an image: the layout's ImageView holds a ClipDrawable whose level
 * sets how much of the image shows. setProgressValue stores a value and sends message 291, and the
 * handler then applies the stored value as the drawable level on the handler's thread.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnolio.ubaby.R;

public class CustomClipLoading extends FrameLayout {
    /**
     * 进度条裁剪图
     */
    private ClipDrawable progressDrawable;
    /**
     * 当前进度值
     */
    private int progressValue = 0;

    /**
     * Bound to the looper of the thread that constructs the view. It reads progressValue when the
     * message runs, so several quick calls show only the latest value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 291://修改drawable 值
                    progressDrawable.setLevel(progressValue);//设置drawable 值
                    break;
                default:
                    break;
            }
        }
    };

    public CustomClipLoading(Context context) {
        this(context,null);
    }

    public CustomClipLoading(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomClipLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_clip_loading_view,this, true);
        ImageView progress = (ImageView) findViewById(R.id.iv_progress);
        // The layout's image drawable must be a ClipDrawable, otherwise this cast throws
        // ClassCastException.
        progressDrawable = (ClipDrawable) progress.getDrawable();
    }


    public synchronized void setProgressValue(int progressValue) {
        // Values above 10000, the top of the drawable level range, are capped at 10000; for
        // example 12000 shows as 10000. Smaller values, including negatives, pass through
        // unchanged.
        if(progressValue <= 10000){
            this.progressValue = progressValue;
            handler.sendEmptyMessage(291);
        }else{
            this.progressValue = 10000;
            handler.sendEmptyMessage(291);
        }
    }
}
