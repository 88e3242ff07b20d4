/*
 * Shows one knowledge tip on the home screen, chosen by the stored info mode. loadTips runs
 * loadTip on a background pool, and loadTip fetches a tip only when the last fetch is over three
 * hours old or the stored mode has changed. It then sends a message to handler, which calls
 * showTip on the thread that built the widget. showTip colours and enlarges the tip's keyword, or
 * shows a built-in tip when none was found. tip and lastRefreshTime are written on the pool thread
 * and read on the handler's thread.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.tip.TipSearcher;
import com.obnolio.ubaby.model.tips.Tip;

public class KnowledgeWidget extends LinearLayout {
    private TextView contentView;
    private TipSearcher tipProvider;


    private Tip tip;

    /**
     * Mode recorded at inflation. loadTip fetches again whenever the stored mode differs from it.
     */
    private String lastInfoMode;

    private final int refreshMessageWhat = 18;

    /**
     * Starts at zero, so the first loadTip always fetches.
     */
    private long lastRefreshTime = 0;

    /**
     * Three hours, which is 10,800,000 ms.
     */
    private final long refreshInterval = 3 * 60 * 60 * 1000;

    public KnowledgeWidget(Context context) {
        this(context, null);
    }

    public KnowledgeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_knowledge_widget, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (TextView) findViewById(R.id.txtKnowledgeContent);
        tipProvider = new TipSearcher();
        lastInfoMode = PrefsHelper.getString("ubaby_info_mode");
        loadTips();
    }


    private void loadTip() {
        long now = System.currentTimeMillis();
        String cacheInfoMode = PrefsHelper.getString("ubaby_info_mode");

        // Example: with now at 20,000,000 and the last refresh at 10,000,000, 20,000,000 −
        // 10,800,000 = 9,200,000 is not greater, so no fetch happens unless the mode changed.
        if ((now - refreshInterval) > lastRefreshTime || (cacheInfoMode != null && !cacheInfoMode.equals(lastInfoMode))) {
            String cate = "22";//默认备孕
            if ("beiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
                cate = "22";//备孕
            } else if ("huaiyun".equals(PrefsHelper.getString("ubaby_info_mode"))) {
                cate = "23";//怀孕
            }
            tip = tipProvider.findByCategory(cate);
            // The refresh time is recorded even when findByCategory returns null; showTip then
            // uses the fallback tip.
            lastRefreshTime = System.currentTimeMillis();
            // showTip updates views, so it is sent to handler rather than run on the pool thread.
            Message msg = new Message();
            msg.what = refreshMessageWhat;
            handler.sendMessage(msg);
        }
    }

    private void showTip() {
        if (tip == null) {
            tip = new Tip();
            tip.keyword = "59%";
            tip.content = MiscUtils.getStringResource(R.string.other_537);
        }
        // An empty keyword shows the content as plain text with no spans.
        if (!TextUtils.isEmpty(tip.keyword)) {
            SpannableString spannableString = new SpannableString(toHalfWidth(tip.content));
            int color = getResources().getColor(R.color.ubaby_txt_color_12);
            // Offsets come from the original content but are applied to the converted text. This
            // works because toHalfWidth changes characters one for one without changing the
            // length. Example: content "abc59%" with keyword "59%" gives start 3 and end 6.
            int start = tip.content.indexOf(tip.keyword);
            int end = tip.keyword.length() + start;
            if (start > -1 && end > start) {
                applyColorSpan(spannableString, color, start, end);
                applySizeSpan(spannableString, MiscUtils.dpToPx(24f), start, end);
            }
            contentView.setText(spannableString);
        } else {
            contentView.setText(tip.content);
        }
    }

    /**
     * Replaces each character in place: 12288 becomes 32, and values from 65281 to 65374 drop by
     * 65248 (65281 becomes 33). The length never changes.
     */
    private String toHalfWidth(String origin) {
        char[] charArray = origin.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == 12288) {
                charArray[i] = (char) 32;
            } else if (charArray[i] > 65280 && charArray[i] < 65375) {
                charArray[i] = (char) (charArray[i] - 65248);
            }
        }
        return new String(charArray);
    }


    private SpannableString applyColorSpan(SpannableString str, int color, int start, int end) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        str.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    private SpannableString applySizeSpan(SpannableString str, int size, int start, int end) {
        str.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public void loadTips() {
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                loadTip();
            }
        });
    }

    /**
     * Bound to the looper of the constructing thread. Only message 18 triggers showTip, and
     * returning false also lets Handler.handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case refreshMessageWhat:
                        showTip();
                        break;
                }
            }
            return false;
        }
    });

}
