/*
 * Computes a daily health score from a calendar day record passed in the launching intent, shows
 * it with the user's nickname, avatar and the day's date, and then asks the server for a review of
 * that score. onCreate binds the views, derives the score from the day's tags and sleep hours, and
 * sends it with the dateline and a module code through ApiClient. The async callback fills the
 * review text, picture, title and ranking line, and sets the share text and URL. shareText and
 * shareUrl are assigned only in that callback, so the share buttons send whatever the response
 * set.
 */
package com.obnolio.ubaby.activity.calendar;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.share.ShareHelper;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.dayima.v2.activity.sina.WBAuthActivity;
import com.obnolio.dayima.v2.activity.sina.WBShareActivity;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthScoreActivity extends Main implements View.OnClickListener {
    /**
     * Day record read from the "data" extra; it may be null, and then the score stays at its base
     * value and no date or dateline is used.
     */
    private CalendarLogic20.DayInfo calendarRecord;
    private RecyclingImageView iconView;
    private TextView nickView;
    private TextView timeView;
    private RecyclingImageView picView;
    private TextView overView;
    private TextView contentView;
    private View weiboButton;
    private View wechatButton;
    private View friendButton;
    private View closeButton;
    private ImageLoader imageLoader;
    private TextView titleView;
    private TextView scoreView;
    private String shareTitle;
    private String shareText;
    private String shareUrl;
    /**
     * Value of the "model" extra, defaulting to 1; it only selects the "module" parameter sent
     * with the score.
     */
    private int model;
    /**
     * Score shown and sent to the server; it is also compared with 60 to pick between the two
     * ranking wordings.
     */
    private int score;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        iconView = (RecyclingImageView) findViewById(R.id.icon);
        nickView = (TextView) findViewById(R.id.nick);
        timeView = (TextView) findViewById(R.id.time);
        picView = (RecyclingImageView) findViewById(R.id.pic);
        overView = (TextView) findViewById(R.id.over);
        contentView = (TextView) findViewById(R.id.content);
        wechatButton = findViewById(R.id.wechat);
        wechatButton.setOnClickListener(this);
        weiboButton = findViewById(R.id.weibo);
        weiboButton.setOnClickListener(this);
        friendButton = findViewById(R.id.friend);
        friendButton.setOnClickListener(this);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        imageLoader = new ImageLoader(this);
        scoreView = (TextView) findViewById(R.id.score);
        titleView = (TextView) findViewById(R.id.title);
        // Base score, adjusted by the habits recorded for the day
        score = 60;
        if (intent != null) {
            calendarRecord = (CalendarLogic20.DayInfo) intent.getSerializableExtra("data");
            model = intent.getIntExtra("model", 1);
            // Each check below is independent, so opposite tags can both apply. Example: exercise
            // +10, water +5, 5 sleep hours -10, no smoking +10, drinking -35 gives
            // 60+10+5-10+10-35 = 40.
            if (calendarRecord != null && calendarRecord.detail != null) {
                if (calendarRecord.detail.tags.contains("运动普通") || calendarRecord.detail.tags.contains("运动轻量") || calendarRecord.detail.tags.contains("运动适中") || calendarRecord.detail.tags.contains("运动充分")) {
                    score += 10;
                }
                if (calendarRecord.detail.tags.contains("喝水有") || calendarRecord.detail.tags.contains("喝水少量") || calendarRecord.detail.tags.contains("喝水中量") || calendarRecord.detail.tags.contains("喝水正常") || calendarRecord.detail.tags.contains("喝水充足")) {
                    score += 5;
                }
                // Sleep hours that cannot be parsed become 0, which falls through both branches
                // and leaves the score unchanged.
                int day = MiscUtils.parseIntOr((Object) calendarRecord.detail.sleepHours, 0);
                // 1 to 5 hours costs 10 points, 8 or more adds 5, and 6 or 7 hours changes
                // nothing.
                if (day > 0 && day < 6) {
                    score -= 10;
                } else if (day >= 8) {
                    score += 5;
                }
                if (calendarRecord.detail.tags.contains("吸烟无")) {
                    score += 10;
                }
                // Smoking carries the largest penalty, so a day with this tag alone drops from 60
                // to 10.
                if (calendarRecord.detail.tags.contains("吸烟有")) {
                    score -= 50;
                }
                if (calendarRecord.detail.tags.contains("饮酒无")) {
                    score += 10;
                }
                if (calendarRecord.detail.tags.contains("饮酒有")) {
                    score -= 35;
                }

            }
        }
        scoreView.setText(score + "分");
        String nick = PrefsHelper.getString("user_nick");
        // Falls back to a fixed nickname when none is stored.
        if (TextUtils.isEmpty(nick))
            nickView.setText("好孕妈-生的漂亮");
        else
            nickView.setText(nick);
        String portrit = PrefsHelper.getString("other_account_head_icon");
        if (iconView != null) {
            // Without a stored avatar URL, the default effect bitmap is shown instead of loading
            // an image.
            if (TextUtils.isEmpty(portrit)) {

                iconView.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
            } else {
                imageLoader.displayImage(portrit, iconView, IconEffect.EMMessageIconEffect);
            }
        }
        if (calendarRecord != null) {
            // The dateline is converted to seconds and then to milliseconds for formatting as a
            // date.
            timeView.setText(MiscUtils.formatDateWith(CalendarLogic20.datelineToSeconds(calendarRecord.dateline) * 1000L, "yyyy-MM-dd"));
        }
        // Request parameters; dateline is only included when a day record exists.
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (calendarRecord != null) {
            list.add(new BasicNameValuePair("dateline", calendarRecord.dateline + ""));
        }
        list.add(new BasicNameValuePair("score", score + ""));
        // model 2 maps to module "1", model 1 to "2", and models 3 and 4 to "3"; any other value
        // sends no module.
        if (model == 2) {
            list.add(new BasicNameValuePair("module", "1"));
        } else if (model == 1) {
            list.add(new BasicNameValuePair("module", "2"));
        } else if (model == 4 || model == 3) {
            list.add(new BasicNameValuePair("module", "3"));
        }
        ApiClient.getInstance().requestAsync("user@user", "healthReviews", list, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null response leaves every view and share field as it was.
                if (json != null) {
                    contentView.setText(json.get("content").toString());
                    shareUrl = json.get("share_url").toString();
                    imageLoader.displayImage(json.get("pic_path").toString(), picView, IconEffect.KnowledgeBigEffect);

                    // Integer division, so accounted 7350 gives per 73; a fraction such as 7399 is
                    // cut to 73 as well.
                    int per = json.getInt("accounted") / 100;
                    // Below 60 the text is turned around to show the share that scored higher,
                    // e.g. per 73 shows 27%.
                    if (score < 60) {
                        overView.setText(Html.fromHtml("<font color='#3cd3db'>" + (100 - per) + "%</font>以上的好孕妈战胜了你！！"));
                        shareText = "我今天的健康生活打分是" + score + "分，" + (100 - per) + "%的好孕妈战胜了你！";
                    } else {
                        shareText = "我今天的健康生活打分是" + score + "分，战胜了" + per + "%的好孕妈！！";
                        overView.setText(Html.fromHtml("你战胜了<font color='#3cd3db'>" + per + "%</font>以上的好孕妈！！"));
                    }
                    titleView.setText(json.get("title").toString());
                }
            }

            // Errors are ignored, so the review views keep their layout contents.
            @Override
            public void onError(JSONObject json, ErrorInfo error) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.weibo:
            // The marker check keeps repeated clicks from appending the promotional suffix more
            // than once.
            if (!shareText.contains("app.example")) {
                shareText += "想要轻松备孕、安心怀孕的准麻麻，人手必备#好孕妈#哟，戳右边一起好孕吧~【app.example】";
            }
            startWeiboShare(shareText, shareUrl, shareTitle);
            break;
        case R.id.wechat:
            // The boolean argument differs between the two share buttons; the friend button also
            // passes shareText in place of the fixed caption.
            ShareHelper.shareWebpage(this, shareTitle, "分享自@好孕妈", false, shareUrl, shareText);
            break;
        case R.id.friend:
            ShareHelper.shareWebpage(this, shareTitle, shareText, true, shareUrl, shareText);
            break;
        case R.id.close:
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Weibo SSO helper so an authorization started from this screen
        // can complete.
        WeiboSsoHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it; the score and record are read
        // only in onCreate and are not recomputed here.
        setIntent(intent);
    }

    // Authorizes with Weibo first if no token is stored, otherwise shares directly
    private void startWeiboShare(String title, String url, String imgpath) {
        // Both branches pass the same three extras; only the target activity differs, depending on
        // whether a Weibo token is stored.
        if (!WeiboTokenStore.hasToken(getActivityContext())) {
            Intent it = new Intent(this, WBAuthActivity.class);
            it.putExtra("wb_title", title);
            it.putExtra("wb_url", url);
            it.putExtra("wb_imgpath", imgpath);
            startActivity(it);
        } else {
            Intent it = new Intent(this, WBShareActivity.class);
            it.putExtra("wb_title", title);
            it.putExtra("wb_url", url);
            it.putExtra("wb_imgpath", imgpath);
            startActivity(it);
        }
    }
}
