/*
 * Drives a product detail screen: it fetches one product by id, turns the JSON reply into display
 * rows and header data, and then acts on taps from the bottom action bar. loadData stores the id
 * and sends the request, and its success callback hands the reply to parseJson. parseJson fills
 * the banner, the header and the shared row list in a fixed order, with helper methods appending
 * their sections, and then passes the whole list to the activity. The same parse also sets up the
 * buy channels (payList), the wish flag, topic and shareItem, which the bottom bar callbacks and
 * shareProductDetail later read. Those callbacks send further requests (wish add or remove) or
 * open other screens.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.dialog.customdialog.DialogFactory;
import com.obnolio.controller.model.AlibcProductBean;
import com.obnolio.controller.smartmvp.presenters.RxPresenter;
import com.obnolio.dayima.v2.activity.guide.NewMaskGuideActivity;
import com.obnolio.dayima.v2.activity.menu.ShareEventContent;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.ad.LoadADLogic;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.model.mall.ProductListData;
import com.obnolio.dayima.v2.provider.impl.view.DividEmptyViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicViewProvider;
import com.obnolio.libcore.Analystics.SensorsManager;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.config.SettingsConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.libui.customdialog.DialogCallBack;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialTabViewProvider;
import com.obnolio.ubaby.activity.providers.shopmall.viewprovider.RecommendProductViewProvider;
import com.obnolio.ubaby.activity.shopmall.providers.ProductPicViewProvider;
import com.obnolio.ubaby.activity.shopmall.providers.ProductTitleViewProvider;
import com.obnolio.ubaby.activity.shopmall.utils.refreash.ProductBottomView;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter bound to ProductNewDetailActivity, reached through getView(), which the callbacks
 * check for null before touching the screen.
 */
public class ProductNewDetailPresenter extends RxPresenter<ProductNewDetailActivity> {
    /**
     * Wish state as read from the server's "mywish" field: 0 means not in the wish list, 1 means
     * in it. The bottom bar's heart button and updateWishStatus both toggle on this value.
     */
    private int mWishStatus = 0;
    /**
     * Pixel width of the screen, used as both sides of the square thumbnail requested for each
     * banner picture.
     */
    private int screen_width = Misc.getScreenWidth();

    /**
     * Built once by createBottomViews and reused by later loads, so its variant depends on the
     * channels present on the first parse.
     */
    private ProductBottomView mProductBottomView;
    /**
     * Rows for the detail list, in display order. parseJson and its helpers only append to it, so
     * loadData must clear it before each request.
     */
    private ArrayList<IBaseBean> arrayList = new ArrayList<>();
    /**
     * Buy channels from the last parse, shared with the buy callback and the multi-channel picker
     * view.
     */
    public ArrayList<ChannelBean> payList = new ArrayList<>();

    public LinearLayout containView;

    /**
     * Square side in pixels for each product image in the "you may like" row, roughly a third of
     * the width after 50dp of margins. For example, on a 1080 px screen at 3x density: (1080 -
     * 150) / 3 = 310.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(50)) / 3;

    private String proId;
    public DialogFactory dialogFactory;

    /**
     * Share payload, created only when the reply carries "shareUrl" and reused on later loads.
     * shareProductDetail does nothing while it is null.
     */
    public TopicBean shareItem;
    /**
     * Holds the product id and name, which the review button forwards to the topic editor. The buy
     * and wish buttons do not read it.
     */
    public TopicBean topic;

    /**
     * Starts a fresh load for product id. The reply is parsed on the success callback, and errors
     * only end the refresh spinner and show the server's message.
     */
    public void loadData(String id) {
        // Both lists are cleared first because the parse only appends. Without this a pull to
        // refresh would duplicate every section and every buy channel.
        arrayList.clear();
        payList.clear();
        // Kept so the wish request, the review button, the buy statistics and the share id can use
        // it after the load finishes.
        this.proId = id;
        ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("id", id));
        PeriodAPI.getInstance().apiAsync("business@product", "getProductNew", pairs, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // The view may be gone when the reply arrives. The screen is reset only if it
                // exists, but parsing still runs so that presenter state is kept.
                if (getView() != null) {
                    getView().mListView.onRefreshComplete();
                    getView().mList.clear();
                    ((ProductNewDetailActivity) getView()).cancelDialog();
                }
                parseJson(json);
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // On failure the loading dialog and refresh state are closed, but lists and
                // earlier parsed state are left as they were.
                if (getView() != null) {
                    getView().cancelDialog();
                    ((ProductNewDetailActivity) getView()).mListView.onRefreshComplete();
                }

                // The server's error text is shown only when an error model with a non-empty
                // description is present. Other failures stay silent.
                if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {
                    Misc.alertCenter(err.errdesc);
                }
            }
        });
    }

    String timestamp;

    /**
     * Builds every screen section from one reply, in display order: banner, header, spacer and buy
     * channels, bottom bar, professional reviews, user reviews, liked guides, liked products and a
     * closing spacer. Keys read with getString and getJSONArray are required. A missing one throws
     * into the catch, which skips everything after it, including the final upDataList call.
     */
    public void parseJson(JSONObject json) {
        try {
            //我的心愿0为未收藏1为收藏
            if (json.has("mywish")) {
                // A value that does not parse as an integer becomes 0, which is read as "not in
                // wish list".
                mWishStatus = Misc.parseInt(json.getString("mywish"), 0);
            }
            // Saved for parseTopicJson, which copies it onto every review row, so it must be read
            // before those sections are parsed.
            timestamp = json.getString("timestamp");
            //图片信息
            JSONArray pictures = json.getJSONArray("pic");
            String shareUrl = null;
            String oriUrl = null;
            // With no pictures, there is no share icon, and the share item gets no icon or
            // content.
            if (pictures != null && pictures.length() > 0) {
                int length = pictures.length();
                String videoUrl = json.optString("videoUrl");
                // The array has one banner entry per picture, in reply order.
                cacheAdverts = new Advert[length];
                for (int i = 0; i < length; i++) {
                    JSONObject obj = pictures.getJSONObject(i);
                    // Each banner image asks for a screen-width square thumbnail, while the first
                    // picture also supplies the original path and a 200x200 share icon.
                    String picurl = PICOSSUtils.getThumbUrl(obj.getString("path"), screen_width, screen_width, true);
                    if (i == 0) {
                        oriUrl = obj.getString("path");
                        shareUrl = PICOSSUtils.getThumbUrl(oriUrl, 200, 200, 100, 1, 1);
                    }

                    Advert advert = Advert.obtain(picurl);
                    advert.setLinkurl(obj.optString("linkUrl"));
                    // The reply's single video link is attached only to the first banner entry.
                    if (i == 0) {
                        advert.videoUrl = videoUrl;
                    }
                    cacheAdverts[i] = advert;
                }

            }
            // topic is rebuilt on every parse, so the review button always sees the latest product
            // id and name.
            topic = new TopicBean();
            topic.id = proId;
            topic.title = json.getString("name");
            if (json.has("shareUrl")) {
                // shareItem is created lazily and then overwritten field by field. Icon, original
                // image and description change only when a first picture exists.
                if (shareItem == null) {
                    shareItem = new TopicBean();
                }
                shareItem.shareUrl = json.getString("shareUrl");
                shareItem.title = json.getString("name");
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareItem.icon = shareUrl;
                    shareItem.groupTitle = oriUrl;
                    shareItem.content = json.getString("description");
                }
            }

            //解析知识点
            JSONArray point = json.optJSONArray("wikiTagList");
            List<FeedFoodItemModel> knowledgeList = null;
            // The tag list gets a leading "标签" header item (id 0, index 0) only when at least one
            // tag exists. Otherwise knowledgeList stays null for the header.
            if (point != null && point.length() > 0) {
                int len = point.length();
                knowledgeList = new ArrayList<>();
                // Index 0 makes getKnowledgePointItem build the unchecked header item. Real tags
                // get index i + 1, so the first tag is index 1.
                knowledgeList.add(getKnowledgePointItem(0, "标签", null, 0));
                for (int i = 0; i < len; i++) {
                    JSONObject obj = point.getJSONObject(i);
                    knowledgeList.add(getKnowledgePointItem(obj.getInt("id"), obj.getString("tagName"), obj.optString("linkUrl"), i + 1));
                }
            }

            //达人推荐内容
            ChatUserInfo mDarenInfo = null;
            //是否有达人推荐详情信息者
            if (!TextUtils.isEmpty(json.getString("recommendNick"))) {
                // A recommender block is built only when "recommendNick" is non-empty, though the
                // key must exist in either case.
                mDarenInfo = new ChatUserInfo();
                mDarenInfo.userNick = json.getString("recommendNick");
                mDarenInfo.userUid = json.getString("recommendUid");

                mDarenInfo.userAvatar = PICOSSUtils.getPicOriUrl(json.getString("recommendIcon"));
                // Any non-empty "recommendAuth" value counts as verified (1), and an empty one
                // counts as 0.
                mDarenInfo.isAuth = TextUtils.isEmpty(json.getString("recommendAuth")) ? 0 : 1;
            }

            // This is the first point where a missing view stops the parse. Banner, topic, share
            // and tag data have already been kept, but no rows are built.
            ProductNewDetailActivity activity = (ProductNewDetailActivity) getView();
            if (activity == null) {
                return;
            }
            activity.updateProductDesc(json.getString("name"), json.getString("price"), json.getString("description"), json.getString("recommendDesc"), knowledgeList, mDarenInfo);
            getView().updateProductBanner(cacheAdverts);

            //解析来源渠道
            UserCenterItem item = null;
            // The buy-channel section: a spacer, a "推荐购买渠道" title without arrow, then one row per
            // channel. Each channel row is also placed in payList for the buy button.
            JSONArray jsonArray = json.getJSONArray("channelList");
            int size = jsonArray.length();
            // An empty channel list adds no section and leaves payList empty, which later gives
            // the bottom bar its variant without a buy button.
            if (size > 0) {
                item = new UserCenterItem();
                item.viewProvider = DividEmptyViewProvider.class;
                arrayList.add(item);

                item = new UserCenterItem();
                item.viewProvider = ProductChannelTitleViewProvider.class;
                item.setTitle("推荐购买渠道");
                item.isShowArrow = false;
                arrayList.add(item);
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChannelBean bean = new ChannelBean();
                    bean.id = jsonObject.getString("cid");
                    bean.viewProvider = ProductPayChannelViewProvider.class;
                    bean.channelTitle = jsonObject.optString("cname");
                    bean.linkUrl = jsonObject.getString("linkUrl");
                    bean.channelDes = jsonObject.getString("cattr");

                    if (jsonObject.has("cicon")) {
                        bean.channelUrl = jsonObject.getString("cicon");
                    }
                    if (jsonObject.has("price")) {
                        // The price is shown with a currency sign prefix, for example "29.9"
                        // becomes "￥29.9". Channels without a price key keep the bean's default.
                        bean.channelPrice = "￥" + jsonObject.getString("price");
                    }
                    // Only the last channel row hides its separator line.
                    if (i == size - 1) {
                        bean.showLine = false;
                    }
                    arrayList.add(bean);
                    payList.add(bean);
                }

            }

            //底部收藏,回复等按钮功能区域
            createBottomViews();

            //专业评测栏目
            jsonArray = json.getJSONArray("mainEvaluateList");
            size = jsonArray.length();
            // Each review section appears only when its array has entries. The number passed
            // selects the title row id: 1 gives 50, 2 gives 100.
            if (size > 0) {
                //详细的item栏目
                parseTopicJson("专业评测", jsonArray, 1);
            }

            //使用评测栏目
            jsonArray = json.getJSONArray("evaluateList");
            size = jsonArray.length();
            if (size > 0) {
                parseTopicJson("使用评测", jsonArray, 2);
            }

            //解析你可能喜欢的攻略信息
            jsonArray = json.optJSONArray("likeSubList");
            // The "more" links are optional. optString yields an empty string when the key is
            // absent.
            String likeSubMoreUrl = json.optString("likeSubMoreUrl");
            parseLikedSubjectList(jsonArray, likeSubMoreUrl);

            //解析你可能还感兴趣的商品
            jsonArray = json.optJSONArray("likeProdList");
            String likeProdMoreUrl = json.optString("likeProdMoreUrl");
            parseLikeProdList(jsonArray, likeProdMoreUrl);

            //此为尾部
            item = new UserCenterItem();
            // A spacer is always added at the end, even when every optional section was skipped.
            item.viewProvider = DividEmptyViewProvider.class;
            arrayList.add(item);

            ((ProductNewDetailActivity) getView()).upDataList(arrayList);
        } catch (JSONException e) {
            // Aborts the rest of the parse. Rows added before the failure stay in arrayList but
            // are not handed to the view.
            e.printStackTrace();
            Log.e("tag_product", "e = " + e);
        }
    }

    //第二次进入详情页时展示评测引导
    public void toProductReviewGuidePage() {
        // Tracks detail-page visits in Settings: empty becomes "1" (first visit, nothing shown),
        // and "1" becomes "2", when the guide may open. Any later value does nothing, so the guide
        // can appear at most on the second call.
        String value = Settings.get(SettingsConfig.KEY_SHOPPING_DETAIL);
        if (TextUtils.isEmpty(value)) {
            Settings.set(SettingsConfig.KEY_SHOPPING_DETAIL, "1");
        } else if ("1".equals(value)) {
            // The guide's preferences file name includes NewMaskGuideActivity.appVersion, so each
            // app version keeps its own flags.
            String nameString = "newmaskguide" + NewMaskGuideActivity.appVersion;
            SharedPreferences sharedPreferences = getView().getSharedPreferences(nameString, 0);
            // Starts with all eight low bits set and clears bit 0x04 (0xff & 0xfb = 0xfb). The
            // stored flag is then ORed in.
            int newVersionFlag = 0xff;
            Settings.set(SettingsConfig.KEY_SHOPPING_DETAIL, "2");
            newVersionFlag &= 0xfb;
            // The result equals 0xff only if the stored flag has bit 0x04 set and no bit above
            // 0xff. For example, a stored 0 gives 0xfb and the guide opens, and a stored 4 gives
            // 0xff and it is skipped.
            newVersionFlag |= sharedPreferences.getInt("personal_mask_flag_v12", 0);
            if (newVersionFlag != 0xff) {
                Intent intent = new Intent(getView(), NewMaskGuideActivity.class);
                intent.putExtra("personal_mask_flag_v12", 3);
                getView().startActivity(intent);
            }
        }
    }

    /**
     * 解析性贴子信息
     *
     * @param title
     * @param jsonArray
     * @param showDivid
     */
    private void parseTopicJson(String title, JSONArray jsonArray, int showDivid) {
        // Appends one review section: a spacer, a title row with a "更多笔记" subtitle, then one topic
        // row per entry. showDivid values other than 1 or 2 leave the title id unset.
        int length = jsonArray.length();
        UserCenterItem item;
        TopicBean bean;
        JSONObject jsonObject;
        item = new UserCenterItem();
        item.viewProvider = DividEmptyViewProvider.class;
        arrayList.add(item);

        item = new UserCenterItem();
        item.viewProvider = ProductChannelTitleViewProvider.class;
        item.setTitle(title);
        item.setSubTitle("更多笔记");
        if (showDivid == 1) {
            item.setId(50);
        } else if (showDivid == 2) {
            item.setId(100);
        }

        arrayList.add(item);
        // Each entry has its own try, so an entry missing a required key is skipped and the
        // remaining entries still appear.
        for (int i = 0; i < length; i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);
                bean = new TopicBean();
                bean.title = jsonObject.getString("title");
                bean.content = jsonObject.getString("content");
                bean.nick = jsonObject.getString("nick");
                bean.dateline = jsonObject.getString("createDate");
                bean.id = jsonObject.getString("id");
                // Uses the timestamp read earlier in parseJson, so this method depends on being
                // called after it.
                bean.timestamp = timestamp;
                bean.showDivid = true;

                bean.viewProvider = GroupTopicViewProvider.class;
                bean.settop = "1";
                JSONArray pictures = jsonObject.getJSONArray("picList");
                int picLen = pictures.length();
                if (picLen > 0) {
                    for (int j = 0; j < picLen; j++) {
                        JSONObject obj = pictures.getJSONObject(j);
                        PictureItem pictureItem = new PictureItem();
                        pictureItem.originalPic = obj.getString("ori_pic");
                        pictureItem.thumbnail = obj.getString("path");
                        bean.pictures.add(pictureItem);
                    }
                }
                arrayList.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析图文详情
     *
     * @param values
     */
    public void parseProductDetail(JSONArray values) {
        // A null or empty array returns at once, and each entry is read inside its own try, so a
        // bad entry skips only itself.
        if (values == null) {
            return;
        }
        if (values.length() <= 0) {
            return;
        }
        DividBean bean;
        JSONArray pictures;
        int picSize;
        JSONObject picObj;
        int length = values.length();
        for (int i = 0; i < length; i++) {
            try {
                bean = new DividBean();
                JSONObject jsonObject = values.getJSONObject(i);
                if (!TextUtils.isEmpty(jsonObject.getString("content"))) {
                    bean.setTitle(jsonObject.getString("content"));
                    bean.viewProvider = ProductTitleViewProvider.class;
                }
                pictures = jsonObject.getJSONArray("imageList");
                if (pictures != null && pictures.length() > 0) {
                    picSize = pictures.length();
                    for (int j = 0; j < picSize; j++) {
                        picObj = pictures.getJSONObject(j);
                        double height = picObj.getDouble("height");
                        double width = picObj.getDouble("width");
                        // The ratio passed is height / width. For example, a 600 tall by 400 wide
                        // image gives 1.5, and i records which entry the image came from.
                        createPicItem(picObj.getString("path"), height, width, height / width, i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 你可能喜欢的攻略
     *
     * @param jsonArray
     * @param likeSubMoreUrl
     * @throws JSONException
     */
    private void parseLikedSubjectList(JSONArray jsonArray, String likeSubMoreUrl) throws JSONException {
        // Appends the "你可能喜欢的攻略" section. Missing or empty input adds nothing, and a missing
        // required key in any entry throws to parseJson.
        if (jsonArray == null) {
            return;
        }
        int length = jsonArray.length();
        if (length < 1) {
            return;
        }
        UserCenterItem item;
        item = new UserCenterItem();
        item.viewProvider = DividEmptyViewProvider.class;
        arrayList.add(item);

        item = new UserCenterItem();
        item.viewProvider = ProductChannelTitleViewProvider.class;
        item.setTitle("你可能喜欢的攻略");

        // Up to three guides are shown in full with no arrow (id 400). Four or more are cut to the
        // first three, and the title gains a "更多攻略" subtitle, id 160 and the more link. For
        // example, 5 entries show 3 rows.
        if (length < 4) {
            item.isShowArrow = false;
            item.setId(400);
        } else {
            length = 3;
            item.setSubTitle("更多攻略");
            item.setId(160);
            item.linkUrl = likeSubMoreUrl;
        }
        arrayList.add(item);

        for (int i = 0; i < length; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            HomeGuideListBean guideListBean = new HomeGuideListBean();
            guideListBean.viewProvider = NSpecialTabViewProvider.class;
            guideListBean.title = obj.getString("title");
            guideListBean.pic = obj.getString("image_path");
            if (obj.has("subtitle")) {
                guideListBean.subTitle = obj.getString("subtitle");
            }
            guideListBean.author = obj.getString("nick");
            guideListBean.id = obj.getString("id");
            if (obj.has("linkUrl")) {
                guideListBean.link_url = obj.getString("linkUrl");
            }
            arrayList.add(guideListBean);
        }
    }

    /**
     * 你可能感兴趣的商品
     *
     * @param jsonArray
     * @param likeProdMoreUrl
     * @throws JSONException
     */
    private void parseLikeProdList(JSONArray jsonArray, String likeProdMoreUrl) throws JSONException {
        // Appends the "你可能还感兴趣" section with the same rules as the liked guides: nothing for
        // missing or empty input, and a cap of three with a "更多" link (id 161) at four or more.
        if (jsonArray == null) {
            return;
        }
        int length = jsonArray.length();
        if (length < 1) {
            return;
        }
        UserCenterItem item;
        item = new UserCenterItem();
        item.viewProvider = DividEmptyViewProvider.class;
        arrayList.add(item);

        item = new UserCenterItem();
        item.viewProvider = ProductChannelTitleViewProvider.class;
        item.setTitle("你可能还感兴趣");

        if (length < 4) {
            item.isShowArrow = false;
            item.setId(400);
        } else {
            length = 3;
            item.setSubTitle("更多");
            item.setId(161);
            item.linkUrl = likeProdMoreUrl;
        }

        arrayList.add(item);

        JSONObject obj;
        // All products go into a single row rendered by RecommendProductViewProvider, not one row
        // each.
        ProductListData itemData = new ProductListData();
        itemData.viewProvider = RecommendProductViewProvider.class;
        ArrayList<ProductModel> productModels = new ArrayList<>();
        ProductModel productModel;
        PictureModel picitem;
        String maxNameLengthMall = "";
        for (int i = 0; i < length; i++) {
            obj = jsonArray.getJSONObject(i);
            productModel = new ProductModel();
            productModel.title = obj.getString("name");
            picitem = new PictureModel();
            // The thumbnail is requested at the imgWidth square size.
            picitem.originalPic = PICOSSUtils.getThumbUrl(obj.getString("imagePath"), imgWidth, imgWidth, true);
            productModel.mPictureModel = picitem;
            productModel.isFreeshipping = obj.optInt("isFreeshipping");
            productModel.id = obj.getString("id");
            productModel.productPrice = "￥" + obj.getString("price");

            // A product whose name is longer than every earlier one goes to the front, and the
            // rest are appended. For example, names "ab", "abcd", "abc" end up ordered "abcd",
            // "ab", "abc". The first item therefore always has the longest name, and the earliest
            // one wins a tie.
            if (productModel.title.length() > maxNameLengthMall.length()) {
                maxNameLengthMall = productModel.title;
                productModels.add(0, productModel);
            } else {
                productModels.add(productModel);
            }
        }
        itemData.productModels = productModels;

        arrayList.add(itemData);
    }

    /**
     * Wraps a tag as a FeedFoodItemModel. The id fills both id fields, and the link goes into
     * recipeSum.
     */
    private FeedFoodItemModel getKnowledgePointItem(int id, String knowledgeName, String linkurl, int index) {
        FeedFoodItemModel foodItemModel = new FeedFoodItemModel();
        foodItemModel.recipeID = id;//知识点id
        foodItemModel.recipeRelID = id;
        foodItemModel.isUsed = true;
        foodItemModel.isEditor = true;
        foodItemModel.recipeSum = linkurl;
        // Index 0 marks the header: its name is always "标签:" whatever name was passed, and it is
        // unchecked. Every other index is a checked real tag.
        if (index == 0) {
            foodItemModel.recipeName = "标签:";
            foodItemModel.isChecked = false;
        } else {
            foodItemModel.recipeName = knowledgeName;
            foodItemModel.isChecked = true;
        }
        return foodItemModel;
    }

    /**
     * 创建图片item
     *
     * @param url
     * @param height
     * @param width
     * @param proportion
     * @param position
     */
    private void createPicItem(String url, double height, double width, double proportion, int position) {
        // Fills a picture model with the image size, ratio and source entry index, and marks it as
        // clickable.
        PictureModel picitem = new PictureModel();
        picitem.originalPic = url;
        picitem.proportion = (float) proportion;
        picitem.width = (float) width;
        picitem.height = (float) height;
        picitem.position = position;
        picitem.isclick = true;
        picitem.viewProvider = ProductPicViewProvider.class;
    }

    /**
     * 生成底部功能性区域
     */
    private void createBottomViews() {
        // Runs only once per presenter. It is called after the channels are parsed because
        // payList.size() decides the variant: with channels the bar gets the "去购买" buy button, and
        // without them it gets none.
        if (null == mProductBottomView) {
            if (payList.size() > 0) {
                mProductBottomView = new ProductBottomView(getView().getContext(), null, "url", "去购买");
            } else {
                mProductBottomView = new ProductBottomView(getView().getContext(), null, null, null);
            }
            mProductBottomView.setProductStatus(mWishStatus);
            getView().addBottomView(mProductBottomView);
            mProductBottomView.updateWishbtnStatus();
            // The bar's callbacks read topic, mWishStatus, payList and dialogFactory when tapped,
            // not when registered, so they always act on the latest parse.
            mProductBottomView.setListener(new ProductBottomView.ProductBottomCallBack() {
                @Override
                public void onClickFav() {//去评价
                    // A null topic means no parse reached the point where topic is set, so the tap
                    // only shows a notice.
                    if (null == topic) {
                        Misc.alert("商品不见了,是不是下线了捏~~");
                        return;
                    }
                    UbabyAnalystics.getInstance().sendEvent(new String[]{getView().getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ShoppingGuide_GoodsDetails_AddTopic.getTotalEvent()});
                    // Anonymous users are sent to login instead of the review editor. Logged-in
                    // users open the editor with the product id and name and the evaluating flag
                    // "1".
                    if (ForumUtil.isAnonymouse()) {
                        Intent loginIntent = new Intent(ApplicationManager.getContext(), LoginAndReg.class);
                        Misc.startActivity(loginIntent);
                    } else {
                        Intent dialogIntent = new Intent(getView().getContext(), KnowledgeAddTopicAct.class);
                        dialogIntent.putExtra("k_g_type", "7");
                        dialogIntent.putExtra("product_id", topic.id);
                        dialogIntent.putExtra("related_title", topic.title);
                        dialogIntent.putExtra("isEvaluating", "1");
                        Misc.startActivity(dialogIntent);
                    }
                }

                @Override
                public void onClickLight() {
                    UbabyAnalystics.getInstance().sendEvent(new String[]{getView().getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ShoppingGuide_GoodsDetails_add.getTotalEvent()});
                    // The request is chosen from the current flag, 0 gives "add" and 1 gives
                    // "del", and only adding sends the extra analytics event.
                    if (mWishStatus == 0) {
                        updateWishStatus("add");
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("element_name", "商品详情页面-加入心愿单");
                        SensorsManager.getInstance().sendEvent(param, "ClickButton");
                    } else {
                        updateWishStatus("del");
                    }
                }

                @Override
                public void onClickReply() {//去购买
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("element_name", "商品详情页面-去购买");
                    SensorsManager.getInstance().sendEvent(param, "ClickButton");
                    LoadADLogic.getInstance().staticsPageEventToNet(proId, "CK", "prodBuyButton");
                    UbabyAnalystics.getInstance().sendEvent(new String[]{getView().getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ShoppingGuide_GoodsDetails_Buy.getTotalEvent()});
                    // With exactly one channel, the tap goes straight to it. With several, the
                    // picker dialog opens. With none, neither branch opens anything.
                    if (payList.size() == 1) {
                        ChannelBean channelBean = payList.get(0);
                        // Channels "5" and "13" open through AlibcProductBean. If its SDK has not
                        // finished initialising, the user is told to retry and initialisation is
                        // started, but the open call still runs.
                        if (TextUtils.equals(channelBean.id, "5") || TextUtils.equals(channelBean.id, "13")) {
                            if (!ApplicationManager.isSuccess) {
                                Misc.alert("正在初始化,请稍后重试");
                                ApplicationManager.initAlibcTradeSdk(ApplicationManager.getHymApplication());
                            }
                            AlibcProductBean.getInstance().openProductDetailByUrl(ApplicationManager.getActivity(), channelBean.linkUrl);
                        } else if (!TextUtils.equals(channelBean.id, "4")) {
                            Intent intent = new Intent();
                            intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                            intent.putExtra("tag_url", channelBean.linkUrl);
                            Misc.startActivity(intent);
                        }
                    } else {
                        // The picker dialog is built only once, on the first multi-channel tap,
                        // and reused after that, so it keeps the channel list it was built with.
                        if (dialogFactory == null && payList.size() > 1) {
                            final ProductPayTypeView typeView = new ProductPayTypeView(getView().getContext(), null, payList);
                            dialogFactory = new DialogFactory(getView(), new DialogCallBack() {
                                @Override
                                public View getLiveView() {//返回自定义的View
                                    return typeView;
                                }

                                @Override
                                public void btnSelfdefineClickListener() {

                                }

                                @Override
                                public void btnOKOnClickListener() {

                                }

                                @Override
                                public void btnCancleClickListene() {

                                }

                            }, 0, true);
                            typeView.setDialogWarn(dialogFactory);
                        }


                        if (dialogFactory != null) {
                            dialogFactory.show();
                        }
                    }
                }
            });

        }
    }

    /**
     * 添加或者移除 心愿单
     */
    private void updateWishStatus(final String op) {
        // op is "add" or "del". The server request carries it with the stored product id.
        List<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("operation", String.valueOf(op)));
        param.add(new BasicNameValuePair("productId", String.valueOf(proId)));

        PeriodAPI.getInstance().apiAsync("topic@subject", "mywishOperation", param, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws org.json.JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // The new state is flipped from the local flag, not from op, and each success
                // toggles 0 and 1 once and refreshes the bar's button.
                if (mWishStatus == 0) {
                    if (getView() != null) {
                        UbabyAnalystics.getInstance().sendEvent(new String[]{proId, getView().getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ShoppingGuide_ProductDetail_AddWishlist.getTotalEvent()});
                    }
                    mWishStatus = 1;
                    Misc.alert(Misc.getStrValue(R.string.product_wish_list_add));
                } else {
                    mWishStatus = 0;
                    Misc.alert(Misc.getStrValue(R.string.product_wish_list_remove));
                }
                // mProductBottomView exists here because this request is only started from that
                // bar's own click callback.
                mProductBottomView.setProductStatus(mWishStatus);
                mProductBottomView.updateWishbtnStatus();
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // A network error message appears only when no JSON came back. Server-side errors
                // with a body leave the state unchanged without a notice.
                if (json == null) {
                    Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
                }
            }
        });
    }

    /**
     * 分享商品详情
     */
    public void shareProductDetail() {
        // Does nothing until a reply carrying "shareUrl" has been parsed.
        if (shareItem != null) {
            ShareIntent intent = new ShareIntent(getView());
            String share_st = shareItem.content;
            String share_url = shareItem.shareUrl;

            // An empty share URL falls back to a fixed site address.
            if (TextUtils.isEmpty(share_url)) {
                share_url = "http://app.example/";
            }

            intent.setImgPath("");
            // The description is passed through StringsUtils.left with a limit of 100, and the
            // title with a limit of 30. An empty title is replaced by "孕育助手".
            intent.setContent(StringsUtils.left(share_st, 100));
            intent.setAddNumFlag("isAddNum");
            intent.setShareUrl(share_url);

            intent.setWbTitle(shareItem.title);
            intent.setWbUrl(share_url);
            intent.setWbImgPath(shareItem.icon);
            if (TextUtils.isEmpty(shareItem.title)) {
                intent.setShareTitle("孕育助手");
            } else {
                intent.setShareTitle(StringsUtils.left(shareItem.title, 30));
            }
            intent.setSource("pubweb");

            // Opens the share screen without an animation and shows a preparing notice.
            getView().startActivityForResultWithoutAnim(intent, 0);
            Misc.alertCenter(Misc.getStrValue(R.string.share_prepared_tip));
            ShareEventContent.shareSrc = 5;
            // Records the share source code 5 and the product id for the share event. An id that
            // does not parse becomes 0.
            ShareEventContent.shareHid = Misc.parseLong(proId, 0);//当前分享对应商品Id
        }

    }

    /**
     * 商品轮播图
     */
    private Advert[] cacheAdverts;
}
