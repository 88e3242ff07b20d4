/*
 * Shows one product's detail page. On create it reads the product id from the intent, builds a
 * pull-to-refresh list whose header holds the banner, title, price and description, then requests
 * the product from the API. The success callback fills the banner array, the share data and the
 * header text, appends text, picture and comment row models to the shared items list that
 * TopicListAdapter renders, and creates the bottom toolbar. The toolbar opens a comment editor or
 * a purchase web page, or toggles the wishlist through a second request. A comment returned by the
 * editor comes back through onActivityResult and is inserted at commentStartIndex.
 */
package com.obnolio.ubaby.activity.shopmall.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.view.forum.ScrollLayout;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.adapter.DividTitleProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.PictureViewProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.ProductCommentAdapter;
import com.obnolio.ubaby.activity.shopmall.adapter.ProductTextProvider;
import com.obnolio.ubaby.activity.shopmall.utils.refreash.ProductBottomView;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayProductActivity extends Main {

    private PullToRefreshListView listView;
    private String productId;
    private TopicBean productTopic;// 标记用于回复的帖子,简化问题只需一个ID
    private TextView titleText;
    private TextView priceText;
    private TextView descText;
    /**
     * Filled by the load callback with one entry per image in the response, in response order;
     * stays null when the response has no images, and updateBanner passes it on as is.
     */
    private Advert[] banners;
    private ScrollLayout bannerLayout;
    private String linkUrl;
    /**
     * Kept at its default when the comment block has no linkName; passed to the bottom toolbar
     * together with linkUrl.
     */
    private String linkName = "";
    /**
     * Set by addCommentHeader, so appendComment adds a comment header only when the load response
     * had no comments.
     */
    private boolean commentsShown = false;// 是否已经显示产品的评论列表
    /**
     * Index in items of the first comment row, just after the comment header; new comments are
     * inserted here so they appear above older ones.
     */
    private int commentStartIndex = 0;
    /**
     * 0 means not in the wishlist, any other value means in it; read from the response's mywish
     * field and flipped after each successful wishlist request.
     */
    private int wishStatus = 0;
    /**
     * Stays null until a response carries shareUrl; shareProduct does nothing while it is null.
     */
    private TopicBean shareInfo = null;
    private TopicListAdapter adapter = null;
    /**
     * Used as both width and height for banner image URLs and for the banner layout, so the banner
     * is a square as wide as the screen.
     */
    private int screenWidth;
    /**
     * Row provider classes handed to the adapter; every model added to items sets its viewProvider
     * to one of these four.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
    /**
     * Backing list shared with the adapter: an optional divider, then text and picture rows, then
     * the comment header and comments, in the order the load callback appends them.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    /**
     * Created once by setupBottomBar after the first successful load and cleared in onDestroy.
     */
    private ProductBottomView bottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is written only while the shared value is still 0f, so a value set earlier is
        // kept.
        if (ScreenMetrics.density == 0f) {
            ScreenMetrics.density = getResources().getDisplayMetrics().density;
        }
        android.util.DisplayMetrics metric = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Screen size is stored in the static ScreenMetrics fields as well as in screenWidth,
        // which the banner code here uses.
        ScreenMetrics.heightPixels = metric.heightPixels;
        ScreenMetrics.widthPixels = metric.widthPixels;
        screenWidth = metric.widthPixels;
        setupTitleBar(true, "");
        String paramProductId = getIntent().getStringExtra("productId");
        // A missing or empty extra falls back to the fixed id "3", so a request is always sent.
        if (TextUtils.isEmpty(paramProductId)) {
            productId = "3";
        } else {
            productId = paramProductId;
        }
        // Must run after screenWidth is set, because inflateHeader sizes the banner from it.
        initUi();
    }

    private void initUi() {
        // The share icon works only after a load has filled shareInfo; the click also records a
        // tracking event.
        setRightIcon(R.drawable.knowledge_common_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareProduct();
                PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_ShoppingGuide_MyOrder.toKey() });
            }
        });
        // Must run before loadProduct: the load callback writes to the adapter, header text views
        // and banner layout that setupListView creates.
        setupListView();
        loadProduct();
    }

    private void loadProduct() {
        // 请求商品数目据
        showLoading();
        // The product id is the only request parameter.
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        paramList.add(new BasicNameValuePair("", productId));
        ApiClient.getInstance().requestAsync("", "getProduct", paramList, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                    InstantiationException, IllegalAccessException, InvocationTargetException {
                // 处理轮播图片
                dismissLoading();// 取消加载框
                // Server time of the response, passed to parseReply so comment dates are shown
                // relative to it rather than to the device clock.
                String timestmp = response.getString("timestamp");
                JSONArray imageArray = response.getJSONArray("");
                String mainImage = null;
                String shareMainImg = null;
                if (imageArray != null && imageArray.length() > 0) {
                    int len = imageArray.length();
                    // Each image path becomes a banner URL sized screenWidth by screenWidth; the
                    // first image also supplies the 200 by 200 share thumbnail and the raw main
                    // image path.
                    banners = new Advert[len];
                    for (int i = 0; i < len; i++) {
                        JSONObject rect = imageArray.getJSONObject(i);
                        String widePic = rect.getString("path");
                        String bannerUrl = LinkBuilder.buildImageUrl(widePic, screenWidth, screenWidth, true);
                        if (i == 0) {
                            mainImage = rect.getString("path");// 提取主图,用于在分享信息中提供缩略图
                            shareMainImg = LinkBuilder.buildSizedUrl(mainImage, 200, 200, 100, 1, 1);
                        }
                        Advert adv = Advert.obtain(bannerUrl);
                        banners[i] = adv;
                    } // end for
                }
                // 提取主题信息
                productTopic = new TopicBean();
                productTopic.id = productId;
                // Share data is kept only when shareUrl is present; icon, groupTitle and content
                // are set only when a first image yielded a thumbnail, so without images the share
                // has no description.
                if (response.has("shareUrl")) {
                    if (shareInfo == null) {
                        shareInfo = new TopicBean();
                    }
                    shareInfo.shareUrl = response.getString("shareUrl");
                    shareInfo.title = response.getString("name");
                    if (!TextUtils.isEmpty(shareMainImg)) {
                        shareInfo.icon = shareMainImg;
                        shareInfo.groupTitle = mainImage;
                        shareInfo.content = response.getString("description");
                    } // end if
                } // end if

                // 绑定商品名称及商品价格与描述
                bindHeader(response.getString("name"), response.getString("price"), response.getString("description"));
                // 显示产品正文说明内容
                JSONArray contentsArray = response.getJSONArray("content");
                // The divider row is added only when there is at least one content item.
                if (contentsArray != null && contentsArray.length() > 0) {
                    addDivider();
                    int len = contentsArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject rect = contentsArray.getJSONObject(i);
                        String textContent = rect.getString("content");
                        // An item with empty text adds no text row, but its images are still added
                        // below.
                        if (!TextUtils.isEmpty(textContent)) {
                            addProductContent(textContent);
                        }
                        // 显示配图列表
                        JSONArray imgArray = rect.getJSONArray("imageList");
                        if (imgArray != null && imgArray.length() > 0) {
                            int picCount = imgArray.length();
                            for (int j = 0; j < picCount; j++) {
                                JSONObject img = imgArray.getJSONObject(j);
                                double imgHeight = img.getDouble("height");
                                double imgWidth = img.getDouble("width");
                                // Height over width, e.g. a 400 wide, 600 high image gives 1.5;
                                // PictureViewProvider receives it as a float.
                                double proportion = imgHeight / imgWidth;
                                // The position passed is the index within this content item's
                                // image list, so it restarts at 0 for every content item.
                                addPictureModel(img.getString("path"), imgHeight, imgWidth, proportion, j);
                            } // end for 配图
                        } // end if

                    } // end for 内容项目
                } // end if 说明内容

                // 显示用户评论列表
                JSONObject productComment = response.getJSONObject("productComment");
                // When the comment block is absent or empty, linkUrl, linkName and wishStatus keep
                // their previous values.
                if (productComment != null && productComment.length() > 0) {
                    linkUrl = productComment.getString("linkUrl");
                    if (productComment.has("linkName")) {
                        linkName = productComment.getString("linkName");
                    }
                    // A mywish value that is not a number is treated as 0, not in the wishlist.
                    wishStatus = MiscUtils.parseIntOr(productComment.getString("mywish"), 0);
                    JSONArray replyList = productComment.getJSONArray("data");
                    if (replyList != null && replyList.length() > 0) {
                        // The header is added only when there is at least one comment;
                        // addCommentHeader also sets commentsShown.
                        addCommentHeader(productComment.getString("count"));
                        // Taken after the header is appended, so it points at the first comment:
                        // e.g. a divider, two text rows, three pictures and the header make 7
                        // items, and comments start at index 7.
                        commentStartIndex = items.size();
                        int len = replyList.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject rect = replyList.getJSONObject(i);
                            ReplyBean bean = parseReply(rect, timestmp);
                            items.add(bean);
                        } // end for
                    } // end if

                } // end if 商品评论列表
                // One refresh after all rows are appended, so the list redraws once per load.
                adapter.notifyDataSetChanged();
                  // 更新轮播图内容
                updateBanner();
                // 更新底部工具栏
                setupBottomBar();
            }

            @Override
            public void onError(JSONObject errInfoJson, ErrorInfo error) {
                // On failure only the loading dialog is closed and the message is logged; the list
                // and header stay empty.
                dismissLoading();
                if (error != null && StringUtils.isNotEmpty2(error.message)) {
                    MiscUtils.logObjectDetail(error.message);
                }

            }
        });
    }

    /**
     * Expects the same shape as a comment in the load response: a timestamp plus the comment
     * object under data.
     */
    private void appendComment(JSONObject response) throws JSONException {
        String timestmp = response.getString("timestamp");
        ReplyBean bean = parseReply(response.getJSONObject("data"), timestmp);
        // With no header yet, a header with count "1" is added and comments start right after it.
        if (!commentsShown) {
            // 补充评论区标题
            addCommentHeader("1");
            commentStartIndex = items.size();
        }
        // 评论列表插入到最前端
        items.add(commentStartIndex, bean);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the comment editor and the purchase page are started with request code 1912, so the
        // result code and a non-null intent decide whether a reply is parsed; any parse failure
        // skips the append and the success message.
        if (data != null && 1912 == requestCode && 30583 == resultCode) {
            try {
                JSONObject resJson = new JSONObject(data.getStringExtra("replyContent"));
                appendComment(resJson);
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_comment_add_success));
            } catch (Exception e) {
            } // end try
        }
        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 修改商品状态:收藏产品或解除对产品的收藏
    private void toggleWishlist(String operation) {
        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        // The operation is "add" or "del", chosen by onLightsOffClick from the current wishStatus.
        paramList.add(new BasicNameValuePair("operation", operation + ""));
        paramList.add(new BasicNameValuePair("productId", productId + ""));

        ApiClient.getInstance().requestAsync("", "mywishOperation", paramList, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                    InstantiationException, IllegalAccessException, InvocationTargetException {
                // The new state comes from flipping the local wishStatus, not from the response
                // body; only adding is tracked.
                if (wishStatus == 0) {// 收藏产品
                    PageTracker.getInstance().track(
                            new String[] { productId, getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_ProductDetail_AddWishlist.toKey() });
                    
                    wishStatus = 1;// 收藏状态修改为已经收藏
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.product_wish_list_add));
                } else {
                    wishStatus = 0;// 收藏状态修改为未收藏
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.product_wish_list_remove));
                }
                // The toolbar gets the new status before redrawing its wish icon.
                bottomView.setProductStatus(wishStatus);
                bottomView.refreshWishIcon();
            }

            @Override
            public void onError(JSONObject errInfoJson, ErrorInfo error) {
                // The network error message appears only when the failure carries no error JSON.
                if (errInfoJson == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
        });
    }

    /**
     * Fields read with getString without a has check are required: a missing one throws
     * JSONException and the comment is not added. Optional fields are guarded with has and keep
     * the bean's defaults when absent.
     */
    public ReplyBean parseReply(JSONObject rect, String timestmp) throws JSONException {
        ReplyBean bean = new ReplyBean();
        bean.group_id = productId;
        bean.content = rect.getString("content");
        bean.uid = rect.getString("uid");
        bean.id = rect.getString("");
        bean.nick = rect.getString("nick");
        bean.stepInfo = rect.getString("setInfo");
        // The comment's createDate is formatted relative to the server timestamp passed in.
        bean.dateline = BaseProvider.formatTimeAgo(rect.getString("createDate"), timestmp);
        if (rect.has("flag")) {
            bean.flag = rect.getString("flag");
        }
        if (rect.has("floor_number")) {
            bean.floor = rect.getString("floor_number");
        }
        if (rect.has("")) {
            bean.isBan = rect.getInt("") != 0;
        }
        if (rect.has("status")) {
            bean.status = rect.getString("status");
        }
        if (rect.has("up_answer_id")) {
            bean.reply_id = rect.getString("up_answer_id");
        }
        if (rect.has("")) {
            bean.icon = rect.getString("");
        }
        if (rect.has("upCommentContent")) {
            bean.contentExtra = rect.getString("upCommentContent");
        }

        if (rect.has("upCommentNick")) {
            bean.extraNick = rect.getString("upCommentNick");
        } // end if
        bean.isanonymous = 0;

        // Marks the bean for the ProductCommentAdapter row type registered in setupListView.
        bean.viewProvider = ProductCommentAdapter.class;
        bean.isAd = 0;
        // Picture width and height arrive as strings and go through Float.parseFloat, so a
        // non-numeric value throws NumberFormatException, not JSONException.
        if (rect.has("imageList")) {
            JSONArray pics = rect.getJSONArray("imageList");
            int picLen = pics.length();
            for (int i = 0; i < picLen; i++) {
                PictureItem item = new PictureItem();
                JSONObject pic = pics.getJSONObject(i);
                if (pic.has("memo")) {
                    item.memo = pic.getString("memo");
                }
                item.originalPic = pic.getString("path");
                item.width = Float.parseFloat(pic.getString("width").toString());
                item.height = Float.parseFloat(pic.getString("height").toString());
                bean.pictures.add(item);
            }
        }
        if (rect.has("emotion")) {
            bean.emotion = rect.getString("emotion");
        }

        if (rect.has("upCommentEmotion")) {
            bean.replied_emotion = rect.getString("upCommentEmotion");
        }
        // Images of the comment being replied to go into replied_pic, separate from this comment's
        // own pictures.
        if (rect.has("upCommentImageList")) {
            JSONArray replied_pics = rect.getJSONArray("upCommentImageList");
            int replied_picLen = replied_pics.length();
            for (int i = 0; i < replied_picLen; i++) {
                PictureItem item = new PictureItem();
                JSONObject pic = replied_pics.getJSONObject(i);
                if (pic.has("memo")) {
                    item.memo = pic.getString("memo");
                }
                item.originalPic = pic.getString("path");
                item.height = Float.parseFloat(pic.getString("height"));
                item.width = Float.parseFloat(pic.getString("width"));
                bean.replied_pic.add(item);
            }
        } // end if
        return bean;
    }

    /**
     * Builds one picture row for PictureViewProvider and appends it to the end of items.
     */
    private void addPictureModel(String imgPath, double imgHeight, double imgWidth, double proportion, int pos) {
        PictureModel picModel = new PictureModel();
        picModel.originalPic = imgPath;
        picModel.proportion = (float) proportion;
        picModel.width = (float) imgWidth;
        picModel.height = (float) imgHeight;
        picModel.position = pos;
        picModel.viewProvider = PictureViewProvider.class;
        items.add(picModel);
    }

    /**
     * Builds one text row for ProductTextProvider and appends it to the end of items.
     */
    private void addProductContent(String textContent) {
        com.obnolio.dayima.v2.model.ProductModel content = new com.obnolio.dayima.v2.model.ProductModel();
        content.content = textContent;
        content.viewProvider = ProductTextProvider.class;
        items.add(content);
    }

    /**
     * Separator row placed before the product's content rows, using the same provider as the
     * comment header.
     */
    private void addDivider() {
        DividBean topBar = new DividBean();
        topBar.viewProvider = DividTitleProvider.class;
        topBar.title = "";
        items.add(topBar);
    }

    private void addCommentHeader(String count) {
        DividBean topBar = new DividBean();
        topBar.viewProvider = DividTitleProvider.class;
        // A count of "0" gives a different title from every other count; type 1 tells this header
        // apart from the plain divider.
        if ("0".equals(count)) {
            topBar.title = "";
        } else {
            topBar.title = "" + count + ")";
        }
        topBar.subTitle = "查看全部评论";
        topBar.type = 1;
        // The click listener is set through a static method of DividTitleProvider, not on this
        // bean; it opens the full comment list for the current product.
        DividTitleProvider.setTitleClickListener(new DividTitleProvider.OnTitleClickListener() {
            @Override
            public void onTitleClick() {
                // 打开评论页面
                Intent intent = new Intent(DisplayProductActivity.this, ProductCommentListAct.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
            }
        });
        // Set before the header is appended; commentStartIndex is taken after this call so it
        // lands after the header.
        commentsShown = true;
        items.add(topBar);
    }

    private void bindHeader(String name, String price, String desc) {
        titleText.setText(name);
        priceText.setText(price + "");
        descText.setText(desc);
    }

    private void updateBanner() {
        // 更新banner
        bannerLayout.invalidate();
        // With no banners or exactly one, the layout snaps to the nearest page before the banners
        // are set.
        if (banners == null || banners.length == 1) {
            bannerLayout.snapToNearestPage();
        }
        bannerLayout.setBanners(banners);
        bannerLayout.requestLayout();
    }

    private void shareProduct() {
        // Nothing happens until a load has created shareInfo.
        if (shareInfo != null) {
            ShareIntent shareIntent = new ShareIntent(DisplayProductActivity.this);
            String content = shareInfo.content;
            String shareUrl = shareInfo.shareUrl;
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = "";
            }
            shareIntent.setImgPath("");
            // Content is cut to 100 characters and, further down, the title to 30.
            shareIntent.setContent(StringUtils.truncate(content, 100));
            shareIntent.setAddNumFlag("isAddNum");
            shareIntent.setShareUrl(shareUrl);
            shareIntent.setWbTitle(shareInfo.title);
            shareIntent.setWbUrl(shareUrl);
            shareIntent.setWbImgPath(shareInfo.icon);
            if (TextUtils.isEmpty(shareInfo.title)) {
                shareIntent.setShareTitle("");
            } else {
                shareIntent.setShareTitle(StringUtils.truncate(shareInfo.title, 30));
            }
            shareIntent.setSource("");
            // Started with request code 0, which onActivityResult does not handle.
            launchIntent(shareIntent, 0);
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.share_prepared_tip));
        }
    }

    /**
     * 初始化产品信息列表
     */
    private void setupListView() {
        listView = (PullToRefreshListView) findViewById(R.id.datalistview);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(ProductCommentAdapter.class);
        viewProviders.add(DividTitleProvider.class);
        viewProviders.add(PictureViewProvider.class);
        viewProviders.add(ProductTextProvider.class);
        // The adapter holds the items list itself, so rows appear only after notifyDataSetChanged
        // is called.
        adapter = new TopicListAdapter(this, items, viewProviders);
        listView.setIsDark(false);
        listView.setSkinBackGroud();
        // 向下加载回复
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Creates the header views and then sets the adapter.
        inflateHeader();
    }

    private void setupBottomBar() {
        // add bottom bar
        if (bottomView == null) {
            bottomView = new ProductBottomView(getContext(), null, linkUrl, linkName);
            bottomView.setProductStatus(wishStatus);
            this.addBottomView(bottomView);
            bottomView.refreshWishIcon();
            // In this listener onFavoriteClick opens the comment editor, onReplyClick opens the
            // purchase link, and onLightsOffClick toggles the wishlist.
            bottomView.setListener(new com.obnolio.ubaby.activity.shopmall.utils.refreash.ProductBottomView.Listener() {
                @Override
                public void onFavoriteClick() {
                    // 判断商品是否存在,判断是否已经登录
                    if (productTopic == null) {
                        MiscUtils.logMessage("商品不见了,是不是下线了捏~~");
                    } else {
                        // Without a nickname the login page opens instead of the comment editor.
                        if (PostUtil.isNickEmpty()) {
                            // 尚未登陆,打开登陆页面
                            Intent intent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                            startActivity(intent);
                        } else {
                            // 发表产品评论
                            PageTracker.getInstance().track(
                                    new String[] { productId, getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_ProductDetail_ReplyProduct.toKey() });

                            Intent intent = new Intent(ApplicationManager.getContext(), PublishProductCommentAct.class);
                            intent.putExtra("topic_id", productId);
                            intent.putExtra("is_reply_topic", true);
                            intent.putExtra("is_in_group", true);
                            // The editor's result returns to onActivityResult under request code
                            // 1912.
                            startActivityForResult(intent, 1912);
                        } // end if-else

                    } // end if-else
                }

                @Override
                public void onReplyClick() {
                    // 打开实际购买链接
                    // 接口调用量统计
                    AdManager.getInstance().submitUserStatistic(productId, "", "prodBuyButton");
                    PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_Buy.toKey() });
                    Intent aIntent = new Intent(getContext(), PubWebActivity.class);
                    aIntent.putExtra("tag_url", linkUrl);
                    // The purchase page shares request code 1912, so its result reaches the same
                    // check in onActivityResult.
                    startActivityForResult(aIntent, 1912);
                }

                @Override
                public void onLightsOffClick() {
                    // 收藏商品
                    if (wishStatus == 0) {
                        toggleWishlist("add");
                    } else {
                        toggleWishlist("del");
                    }
                }
            });
        } // end if
    }

    protected void addBottomView(View view) {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.productDetailRoot);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The toolbar is added to productDetailRoot at full width and wrapped height.
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM);
        rl.addView(view, rlp);
    }

    private void inflateHeader() {
        View view = LayoutInflater.from(DisplayProductActivity.this).inflate(R.layout.shop_mall_product_detail_header, null);
        listView.getRefreshableView().addHeaderView(view);
        titleText = (TextView) view.findViewById(R.id.productTitleTxt);
        priceText = (TextView) view.findViewById(R.id.productPriceTxt);
        descText = (TextView) view.findViewById(R.id.productDescTxt);
        bannerLayout = (ScrollLayout) view.findViewById(R.id.productBanner);
        bannerLayout.setTag("1.0");
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        bannerLayout.setLayoutParams(llp);
        // The adapter is set after addHeaderView, the order older ListView versions require for
        // header views.
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The toolbar reference is dropped before the superclass tears down the activity.
        bottomView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A view event with the product id is recorded each time the page comes to the foreground.
        PageTracker.getInstance().track(new String[] { productId, getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_ProductDetail_ShowProductId.toKey() });
    }

}
