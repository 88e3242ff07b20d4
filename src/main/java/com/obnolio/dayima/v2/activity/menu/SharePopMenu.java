/*
 * Shows a bottom share menu with three options: WeChat friend, WeChat Moments and Sina Weibo. It
 * reads the text, title, URL and image paths to share from the launching Intent. onCreate inflates
 * the layout and calls initShareItems, which fills the fields and wires the grid's click handler.
 * onResume queues the Weibo image URL with PictureDownloader, and onPictureChanged swaps in the
 * downloaded local path; picLoading blocks every option in between. A static ShareCallback is told
 * which channel was picked and, via pendingShare and resumed checked in onRestart, may get a
 * result after returning from WeChat.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.share.ShareHelper;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.sina.WBAuthActivity;
import com.obnolio.dayima.v2.activity.sina.WBShareActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.share.PictureDownloader;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePopMenu extends PopMenuBase implements PictureDownloader.PictureListener {

    private class ShareViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Static, so it outlives this activity and is shared by every instance; WBShareActivity
     * receives the same object when Weibo sharing starts.
     */
    private static WBShareActivity.ShareCallback shareCallback;// 分享回调

    GridView gridView;

    /**
     * Holds the parent activity when this screen is embedded in another activity, otherwise the
     * application context; used for the Weibo token check and the Weibo intents.
     */
    private Context parentContext = null;

    /**
     * Static and shared by every instance; the Weibo branch clears it to null.
     */
    protected static String lastShareTag = "";

    private TextView cancelBtn;
    private LinearLayout topView;
    String source = "";
    String content = "";
    /**
     * Local or remote image handed to WeChat and passed to Weibo as wb_imgpath; onPictureChanged
     * overwrites it with the downloaded file path.
     */
    String imgPath = "";
    String shareTitle = "";
    String shareUrl = "";
    String ubabyWordContent = "";
    String wbTitle = "";
    String wbUrl = "";
    /**
     * Remote image URL that onResume rewrites in place before queuing the download; the rewritten
     * value is what onPictureChanged matches against and what Weibo receives as wb_http_imgpath.
     */
    String wbImgPath = "";
    private HashMap<String, String> valueMap = new HashMap<String, String>();
    /**
     * Stays null when the extra is absent; only the exact value "1" pushes WeChat shares away from
     * the webpage/image branch and down to shareText.
     */
    String shareImgValue;// 微信分享

    boolean addNum = false;
    int shareNum = 0;
    /**
     * True from when onResume queues the download until onPictureChanged sees the matching URL;
     * while true, every grid option only logs a wait message.
     */
    private boolean picLoading = false;

    /**
     * The click handler picks the channel by grid position, so the order in which items are added
     * decides which action each tile runs.
     */
    protected class ShareItem {
        public ShareItem(String title, Drawable icon, int type) {
            this.title = title;
            this.icon = icon;
            this.type = type;
        }

        public String title;
        public Drawable icon;
        public int type = 0;
    }

    /**
     * Set after a WeChat share, reset in onResume and consumed in onRestart to decide whether to
     * report a result.
     */
    private boolean pendingShare;
    /**
     * True between onResume and onPause; the delayed check in onRestart reads it after 200 ms.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is the full screen width and the height wraps the content, so the menu spans
        // the screen edge to edge.
        setContentView(LayoutInflater.from(this).inflate(R.layout.share_popmenu, null), new ViewGroup.LayoutParams(MiscUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = ((LinearLayout) findViewById(R.id.lib_core_ui_viewContent));
        menuView = ((RelativeLayout) findViewById(R.id.lib_core_ui_menuView));
        gridView = ((GridView) findViewById(R.id.gridview));
        itemCount = 0;

        //获取id
        cancelBtn = (TextView) (findViewById(R.id.cancel_btn));
        topView = (LinearLayout) (findViewById(R.id.ll_topView));

        // 设置取消点击事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });

        // 设置取消点击事件
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
            }
        });

        // The menu is shown before the network check, and finish() below does not end this method,
        // so initShareItems still runs when offline.
        show();
        if (this.getParent() != null) {
            parentContext = this.getParent();
        } else {
            parentContext = Base.getAppContext();
        }

        if (!NetworkUtils.isActiveNetworkAvailable()) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_438));
            finish();
        }

        initShareItems();
    }

    private void initShareItems() {

        // A missing Intent is replaced by an empty one, so every hasExtra check fails and the
        // fields keep their "" defaults.
        Intent intent = getIntent();

        if (null == intent) {
            intent = new Intent();
        }

        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source");
        }

        if (intent.hasExtra("content")) {
            content = intent.getStringExtra("content");
        }

        if (intent.hasExtra("imgpath")) {
            imgPath = intent.getStringExtra("imgpath");
        }

        // Only the presence of the extra matters; its value is never read.
        if (intent.hasExtra("isAddNum")) {
            addNum = true;
        }

        if (intent.hasExtra("shareTitle")) {
            shareTitle = intent.getStringExtra("shareTitle");
        }

        if (intent.hasExtra("shareUrl")) {
            shareUrl = intent.getStringExtra("shareUrl");
        }
        if (intent.hasExtra("wbTitle")) {
            wbTitle = intent.getStringExtra("wbTitle");
        }
        if (intent.hasExtra("wbUrl")) {
            wbUrl = intent.getStringExtra("wbUrl");
        }
        if (intent.hasExtra("wbImgpath")) {
            wbImgPath = intent.getStringExtra("wbImgpath");
        }

        if (intent.hasExtra("ubaby_word_content")) {
            ubabyWordContent = intent.getStringExtra("ubaby_word_content");
        }
        // The map is replaced only if the extra really is a HashMap; any other serializable leaves
        // the empty default.
        if (intent.hasExtra("valueMap")) {
            if (intent.getSerializableExtra("valueMap") instanceof HashMap) {
                valueMap = (HashMap<String, String>) intent.getSerializableExtra("valueMap");
            }
        }
        shareImgValue = intent.getStringExtra("shareimgValue");


        List<ShareItem> items = new ArrayList<ShareItem>();

        items.add(new ShareItem(MiscUtils.getStringResource(R.string.menu_share_wechat_friend), MiscUtils.getResources2().getDrawable(R.drawable.main_btn_we_chat_normal), 1));
        items.add(new ShareItem(MiscUtils.getStringResource(R.string.menu_share_wechat_cycle), MiscUtils.getResources2().getDrawable(R.drawable.main_btn_friends_normal), 2));
        items.add(new ShareItem(MiscUtils.getStringResource(R.string.menu_share_sina), MiscUtils.getResources2().getDrawable(R.drawable.main_btn_sina_normal), 3));

        gridView.setAdapter(new ShareAdapter(getApplicationContext(), items));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In each WeChat branch the choice is the same. Ubaby word text of 2+ characters
                // shares an image with that text. Otherwise, a title or URL, with shareImgValue
                // not "1", shares a webpage, or just an image when only the URL is set. Anything
                // else shares plain text.
                if (position == 0) {

                    if (picLoading) {
                        MiscUtils.logMessage("正在准备环境...");
                    } else {
                        // 分享给微信好友
                        if (ubabyWordContent != null && ubabyWordContent.length() > 1) {
                            //分享到微信
                            ShareHelper.shareImage(SharePopMenu.this, imgPath, ubabyWordContent, false);

                            if (shareCallback != null) {

                                shareCallback.onShareFinished("2");
                            }


                        } else if ((shareTitle != null && shareTitle.length() >= 1 || shareUrl != null && shareUrl.length() >= 1) && !TextUtils.equals(shareImgValue, "1")) {

                            // Example: shareTitle "" and shareUrl "u" fail this test, so the image
                            // branch below runs with content instead of a webpage.
                            if (shareTitle != null && shareTitle.length() >= 1 || shareUrl == null) {
                                ShareHelper.shareWebpage(SharePopMenu.this, imgPath, content, false, shareUrl, shareTitle);
                                if (shareCallback != null) {

                                    shareCallback.onShareFinished("2");
                                }
                            } else {
                                ShareHelper.shareImage(SharePopMenu.this, imgPath, content, false);

                                if (shareCallback != null) {

                                    shareCallback.onShareFinished("2");
                                }
                            }

                        } else {

                            ShareHelper.shareText(SharePopMenu.this, imgPath, content, false);

                            if (shareCallback != null) {

                                shareCallback.onShareFinished("2");
                            }

                        }
                        // MenuState.state is set to 1 for WeChat friend, 2 for Moments and 5 for
                        // Weibo, with the title as text.
                        MenuState.text = shareTitle;
                        MenuState.state = 1;
                        TokenUploader.uploadToken(TokenUploader.EventType.E_Share);
                        PageTracker.getInstance().trackEvent(new String[]{SharePopMenu.this.getClass().getSimpleName(), PageTracker.TrackEvent.APP_SHARE_WEIXINFRIEND_BTN.toKey()});
                        // Arguments are in the order reportBannerCount expects: the source extra
                        // acts as bannerType and the channel tag as its source.
                        reportBannerCount(source, "weixinfriend", Integer.toString(shareNum));
                        // Marks that WeChat was opened, so onRestart can post a result when the
                        // user comes back.
                        pendingShare = true;
                    }
                } else if (position == 1) {
                    if (picLoading) {
                        MiscUtils.logMessage("正在准备环境...");
                    } else {
                        // 分享到微信朋友圈
                        if (ubabyWordContent != null && ubabyWordContent.length() > 1) {
                            ShareHelper.shareImage(SharePopMenu.this, imgPath, ubabyWordContent, true);

                            if (shareCallback != null) {

                                shareCallback.onShareFinished("3");
                            }

                        } else if ((shareTitle != null && shareTitle.length() >= 1 || shareUrl != null && shareUrl.length() >= 1) && !TextUtils.equals(shareImgValue, "1")) {

                            if (shareTitle != null && shareTitle.length() >= 1 || shareUrl == null) {
                                // With a non-empty source, Moments uses the title as its
                                // description; this overwrites content for later shares from this
                                // menu too.
                                if (!TextUtils.isEmpty(source)) {
                                    //来源不为空时，分享到朋友圈的内容设为shareTitle的值
                                    content = shareTitle;
                                }
                                // The boolean true selects Moments in every ShareHelper call here;
                                // the friend branch passes false.
                                ShareHelper.shareWebpage(SharePopMenu.this, imgPath, content, true, shareUrl, shareTitle);
                                if (shareCallback != null) {

                                    shareCallback.onShareFinished("3");
                                }
                            } else {
                                ShareHelper.shareImage(SharePopMenu.this, imgPath, content, true);

                                if (shareCallback != null) {

                                    shareCallback.onShareFinished("3");
                                }
                            }

                        } else {
                            // Plain text reaches this point whenever neither the ubaby text nor a
                            // title or URL qualifies, or when shareImgValue is "1".
                            ShareHelper.shareText(SharePopMenu.this, imgPath, content, true);

                            if (shareCallback != null) {

                                shareCallback.onShareFinished("3");
                            }

                        }
                        MenuState.text = shareTitle;
                        MenuState.state = 2;
                        TokenUploader.uploadToken(TokenUploader.EventType.E_Share);
                        PageTracker.getInstance().trackEvent(new String[]{SharePopMenu.this.getClass().getSimpleName(), PageTracker.TrackEvent.APP_SHARE_WEIXINQUAN_BTN.toKey()});
                        reportBannerCount(source, "weixinfriends", Integer.toString(shareNum));

                        pendingShare = true;
                    }
                } else if (position == 2) {// 新浪微博
                    // Unlike the WeChat branches, Weibo does not set pendingShare; it dismisses
                    // the menu right away instead.
                    if (picLoading) {
                        MiscUtils.logMessage("正在准备环境...");
                    } else {
                        // 微博处理
                        startWeiboShare(wbTitle, wbUrl, imgPath);
                        // Cleared only for Weibo; the WeChat branches leave it unchanged.
                        lastShareTag = null;
                        dismissMenu();
                        // 给全局的MenuState 对象赋值
                        MenuState.text = wbTitle;
                        MenuState.state = 5;
                        reportBannerCount(source, "weibo", Integer.toString(shareNum));
                        PageTracker.getInstance().trackEvent(new String[]{SharePopMenu.this.getClass().getSimpleName(), PageTracker.TrackEvent.APP_SHARE_SINAWEIBO_BTN.toKey()});
                    }
                }
            }
        });
    }

    public static void setShareCallback(WBShareActivity.ShareCallback callback) {
        shareCallback = callback;
    }

    /**
     * Only a bannerType of exactly "1" sends a request; a null bannerType throws. The caller must
     * pass at least one extra value, because extra[0] is read and an empty varargs array would
     * throw.
     */
    public void reportBannerCount(String bannerType, String source, String... extra) {
        if (extra == null) return;
        if (bannerType.equals("1")) {
            ArrayList<BasicNameValuePair> array = new ArrayList<BasicNameValuePair>();
            array.add(new BasicNameValuePair("id", extra[0]));
            array.add(new BasicNameValuePair("source", source));
            // The request is asynchronous and both the success and error handlers are empty, so
            // the outcome never affects the menu.
            ApiClient.getInstance().requestAsync("topic", "sharebannercount", array, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException,
                        NoSuchMethodException, InstantiationException, IllegalAccessException,
                        InvocationTargetException {

                }

                @Override
                public void onError(JSONObject jsonObject, ErrorInfo error) {
                }
            });
        }
    }

    /**
     * The lowercase wbImgpath parameter (the local imgPath from the caller) differs from the
     * wbImgPath field (the remote URL); both are sent under different keys.
     */
    private void startWeiboShare(String wbTitle, String wbUrl, String wbImgpath) {
        // Without a stored token the user goes to authorization first and no callback is fired
        // here; with one, the share screen opens directly.
        if (!WeiboTokenStore.hasToken(parentContext)) {
            Intent authIntent = new Intent(parentContext, WBAuthActivity.class);
            authIntent.putExtra("wb_title", wbTitle);
            authIntent.putExtra("wb_url", wbUrl);
            authIntent.putExtra("wb_imgpath", wbImgpath);
            // Reads the field, not the parameter, so this carries the possibly rewritten remote
            // URL from onResume.
            authIntent.putExtra("wb_http_imgpath", wbImgPath);

            startActivity(authIntent);
        } else {
            Intent shareIntent = new Intent(parentContext, WBShareActivity.class);
            shareIntent.putExtra("wb_title", wbTitle);
            shareIntent.putExtra("wb_url", wbUrl);
            shareIntent.putExtra("wb_imgpath", wbImgpath);
            shareIntent.putExtra("wb_http_imgpath", wbImgPath);
            // The callback is handed to WBShareActivity and told "1" before that screen even
            // starts.
            if (shareCallback != null) {
                WBShareActivity.setShareCallback(shareCallback);
                shareCallback.onShareFinished("1");
            }
            startActivity(shareIntent);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent, but initShareItems runs only from onCreate, so the fields
        // keep the values read at creation.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * getItem and getItemId return placeholders; the click listener works from the position alone.
     */
    public class ShareAdapter extends BaseAdapter {
        public ShareAdapter(Context context, List<ShareItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View contextView, ViewGroup parent) {

            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
            // once per inflated row.
            ShareViewHolder holder = null;

            if (contextView == null) {
                contextView = MiscUtils.inflateView(R.layout.share_popitem_style);
                holder = new ShareViewHolder();
                holder.icon = (ImageView) contextView.findViewById(R.id.btn_share);
                holder.label = (TextView) contextView.findViewById(R.id.tv_share);
                contextView.setTag(holder);
            } else {
                holder = (ShareViewHolder) contextView.getTag();
            }

            holder.icon.setImageDrawable(items.get(position).icon);
            holder.label.setText(items.get(position).title);

            return contextView;
        }

        private List<ShareItem> items;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is added on every resume and removed only in onDestroy.
        PictureDownloader.getInstance(this).addListener(this);

        // Downloads start only when no download is pending; a finished download clears picLoading,
        // so a later resume queues the image again.
        if (!picLoading && !TextUtils.isEmpty(wbImgPath)) {
            PictureItem share = new PictureItem();
            //如果图片后面追加的有参数但是传过来的url没有追加，那么改写url，然后做比较
            if (wbImgPath.contains("@")) {

            } else {
                // Example: "h/a/pic.jpg" becomes "h/a/pic.jpg@200w_200h_1e_1c_80Q" so the name
                // parsing below can find an "@".
                wbImgPath += "@" + 200 + "w_" + 200 + "h_" + "1e_1c_80Q";
            }


            int slashIndex = wbImgPath.lastIndexOf("/");
            int atIndex = wbImgPath.lastIndexOf("@");

            String picName = null;
            if (atIndex > slashIndex) {
                String namePart = wbImgPath.substring(slashIndex, atIndex);
                // Worked example: for ".../x/pic.jpg@200w_200h_1e_1c_80Q", namePart is "/pic.jpg"
                // (length 8, last dot at 4), so nameEnd = atIndex - 4 and picName becomes "/pic". The
                // leading slash is kept. Without a dot in namePart, nameEnd is slashIndex - 1, so the timestamp
                // name is used.
                int nameEnd = atIndex - (namePart.length() - namePart.lastIndexOf("."));
                picName = nameEnd > slashIndex ? wbImgPath.substring(slashIndex, nameEnd) : "" + System.currentTimeMillis() / 1000000;
            } else {
                // Here atIndex is already at or before slashIndex, so atIndex - 4 is always below slashIndex and this branch
                // always yields the timestamp name.
                atIndex -= 4;
                picName = atIndex > slashIndex ? wbImgPath.substring(slashIndex, atIndex) : "" + System.currentTimeMillis() / 1000000;
            }

            // The memo carries the derived name, or the seconds-based timestamp fallback, to the
            // downloader.
            share.memo = picName;
            share.appSize = 100;
            share.currentSize = 0;
            // Set before enqueueing so a click during the download is refused even if the callback
            // arrives late.
            picLoading = true;
            //该图片服务器上的地址不做切割
            if (wbImgPath.contains("img.imagehost.example")) {
                share.originalPic = wbImgPath;
            } else {
                // For other hosts, everything from the last "@" is cut off, including a suffix the
                // caller supplied. The trimmed URL is stored back into the field so
                // onPictureChanged can match it.
                atIndex = wbImgPath.lastIndexOf("@");
                wbImgPath = wbImgPath.substring(0, atIndex);
                share.originalPic = wbImgPath;
            }
            // Completion is reported through onPictureChanged, which this activity receives as a
            // registered listener.
            PictureDownloader.getInstance(this).enqueue(share);
        }

        // Coming back to the foreground clears the WeChat flag here, after onRestart has already
        // read it.
        pendingShare = false;
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PictureDownloader.getInstance(this).removeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismissMenu();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onPictureChanged(PictureItem share) {
        // The downloader may report other pictures; only the URL stored in wbImgPath counts.
        if (!TextUtils.equals(share.originalPic, wbImgPath)) {
            return;
        }
        // Cleared for any reported state, so the menu unlocks even when the download did not reach
        // state 4.
        picLoading = false;
        // Only state 4 replaces imgPath; otherwise shares keep using the image path from the
        // Intent.
        if (share.downloadState == 4) {
            // 使用下载后的本地图片路径
            imgPath = share.localPath;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs before onStart and onResume on return, so pendingShare is still set here if WeChat
        // was opened.
        if (pendingShare) {
            pendingShare = false;
            // The 200 ms delay lets onResume run first. The result fires only if the activity is
            // not resumed by then, meaning it was not resumed or has been paused again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!resumed && shareCallback != null) {
                        shareCallback.onShareResult(1, null);
                    }
                }

            }, 200);
        }
        // The menu is dismissed on every restart, whether or not a share was pending.
        dismissMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so the delayed check in onRestart can tell whether the activity came back
        // to the foreground.
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
