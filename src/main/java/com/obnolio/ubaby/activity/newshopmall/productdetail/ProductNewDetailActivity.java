/*
 * Shows one product's detail page: a header holding a square banner, title, price, texts, a
 * tappable tag group and an author row, above a pull-to-refresh list of mixed rows and a bottom
 * button bar. The activity is the view half of ProductDetailPresenter: it registers through
 * takeView, calls loadProduct on creation and on every pull-down, and exposes showProductInfo,
 * showBanners, appendItems and addBottomView as the ways to fill the screen. Row taps are routed
 * by the row object's runtime type to review, web, topic, subject or purchase-channel screens.
 * Banner taps open a link or play a fullscreen video, and static video-player state is reset on
 * create and released on pause.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.medialib.YMVideoPlayer;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.model.AlibcProductBean;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.smartmvp.presenters.RequiresPresenter;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicItemProvider;
import com.obnolio.dayima.v2.view.forum.ScrollLayout;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.newshopmall.HomeGuideViewProvider;
import com.obnolio.ubaby.activity.providers.shopmall.product.ProductListProvider;
import com.obnolio.ubaby.activity.shopmall.special.ShowSubjectActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.components.MultiLineRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter type given here is what getPresenter() returns, so it must be attached before any
 * call below uses it.
 */
@RequiresPresenter(ProductDetailPresenter.class)
public class ProductNewDetailActivity extends Main<ProductDetailPresenter> {

    public PullToRefreshListView dataListView;
    public TopicListAdapter adapter = null;
    private List<Class<? extends ItemProvider>> itemTypes = null;
    /**
     * The same list instance is handed to the adapter, so rows added here appear once
     * notifyDataSetChanged is called.
     */
    public List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();

    public ScrollLayout bannerLayout;
    private TextView titleTxt, priceTxt, priceSubTitle, descTxt, detailTxt;
    private MultiLineRadioGroup knowledgeGroup;
    /**
     * Kept from the last showProductInfo call so a tap in knowledgeGroup can look up the entry by
     * its checked index.
     */
    private List<FeedFoodItemModel> foodItems;
    private ImageView headIcon;
    private TextView nickTxt;
    private View titleLayout;
    private LinearLayout bottomLinear;

    public String productId;
    private int screenWidth;

	/**
	 * Set only when a banner with a video is tapped, and used in onDestroy to clear that video's
	 * saved progress.
	 */
	private String videoUrl = null;
	
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "商品详情");
        // Registers this activity with the presenter before initHeaderViews triggers the first
        // loadProduct, so the presenter has a view to report to.
        getPresenter().takeView(this);
        setRightButton(R.drawable.knowledge_common_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=getPresenter()){
					getPresenter().share();
				}
			}
			
		});
        // A missing or empty "productId" extra falls back to "3", so a product is always
        // requested.
        String str = getIntent().getStringExtra("productId");
        if (TextUtils.isEmpty(str))
            productId = "3";
        else
            productId = str;

        // The width in pixels is reused as both sides of the banner, so a 1080-pixel-wide screen
        // gets a 1080 by 1080 banner.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Must run before initHeaderViews, which uses dataListView and the bottomLinear field
        // assigned here.
        initListView();
        initHeaderViews();
        // Resets a static field of the shared player class when this screen opens, so state left
        // by another screen does not carry over.
        YMVideoPlayer.playState = 0;

    }

    /**
     * 初始化控件
     */
    private void initListView() {
        dataListView = (PullToRefreshListView) this
                .findViewById(R.id.datalistview);
        bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);

        // Each provider class registered here lets the adapter build the matching row type for
        // objects placed in items.
        itemTypes = new ArrayList<Class<? extends ItemProvider>>();
        itemTypes.add(ProductChannelTitleProvider.class);//选择渠道标题
        itemTypes.add(PayChannelProvider.class);//购买渠道
        itemTypes.add(GroupTopicItemProvider.class);//赞评话题
        itemTypes.add(EmptyDividerViewProvider.class);//空行
        itemTypes.add(HomeGuideViewProvider.class);//推荐专题
        itemTypes.add(ProductListProvider.class);//推荐商品
        adapter = new TopicListAdapter(this, items, itemTypes);

        dataListView.setIsDark(false);//设置皮肤背景
        dataListView.setSkinBackGroud();//设置数据区域的背景图片
        // Only pull-down is enabled, so the pull-from-end callback onPullUpToRefresh is left empty.
        dataListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        dataListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Each pull-down requests the same product again through the presenter.
                        getPresenter().loadProduct(productId);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }
                });
    }


    /**
     * 初始化商品图片
     */

    private void initHeaderViews() {

        // Empties and hides the bar first, so it shows only after addBottomView supplies content.
        initBottomBar();

        View headerView = LayoutInflater.from(this).inflate(R.layout.shop_mall_product_detail_header, null);
        // The inflated header joins the list's header views, which is why row positions in the
        // click handler are shifted by getHeaderViewsCount.
        dataListView.getRefreshableView().addHeaderView(headerView);
        priceSubTitle = (TextView) headerView.findViewById(R.id.priceSubTitle);
        titleTxt = (TextView) headerView.findViewById(R.id.productTitleTxt);
        priceTxt = (TextView) headerView.findViewById(R.id.productPriceTxt);
        descTxt = (TextView) headerView.findViewById(R.id.productDescTxt);
        bannerLayout = (ScrollLayout) headerView.findViewById(R.id.productBanner);
        detailTxt = (TextView) headerView.findViewById(R.id.productDes);
        headIcon = (ImageView) headerView.findViewById(R.id.head_icon);
        nickTxt = (TextView) headerView.findViewById(R.id.nick_txt);
        knowledgeGroup = (MultiLineRadioGroup) headerView.findViewById(R.id.knowledgeContent);
        titleLayout = headerView.findViewById(R.id.title_rl);

        bannerLayout.setTag("1.0");
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(screenWidth,
                screenWidth);
        bannerLayout.setLayoutParams(ll);
        bannerLayout.setOnSingleTouchListener(new ScrollLayout.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // The banner's middle visible page decides which Advert was tapped, since the
                // layout scrolls through several pages.
                int position = bannerLayout
                        .getMiddleVisibilityPosition();
                final Advert ad = (Advert) bannerLayout.getAdapter()
                        .getItem(position);
                //如果视频播放地址存在,去播放视频. 不存在跳转广告
                if (null != ad) {
                    // An empty videoUrl means a plain link; a banner with neither a video nor a
                    // link does nothing.
                    if (TextUtils.isEmpty(ad.videoUrl)) {
                        if (!TextUtils.isEmpty(ad.getLinkurl())) {
                            WebIntent wi = new WebIntent(getActivityContext());
                            wi.setTagUrl(ad.getLinkurl());
                            wi.setBannerId(ad.getId());
                            startActivity(wi);
                        }
                    } else {
						// Remembered so onDestroy can clear this video's saved playback progress.
						videoUrl = ad.videoUrl;
                        // A negative code only logs a disconnect message, a code of 0 plays at
                        // once, and any other code goes through the mobile-data checks below.
                        int typoe = NetworkUtils.getNetworkTypeCode();
                        if (typoe<0) {
                            MiscUtils.logObjectDetail("网络联接已断开,请检查网络!");
                        } else if (typoe==0) {
                            YMVideoPlayerStandard.startFullscreen(getActivityContext(), YMVideoPlayerStandard.class, ad.videoUrl, "", "nofullscreenButton");
                        } else {
                            // A stored value of 1 for this preference skips the prompt, sets
                            // allowMobileData and starts playback directly.
                            if (PrefsHelper.getInt("iswifiusingkey", 0) == 1) {
                                MiscUtils.logObjectDetail("正在使用移动流量播放");
                                YMVideoPlayerStandard.allowMobileData = true;
                                YMVideoPlayerStandard.startFullscreen(getActivityContext(), YMVideoPlayerStandard.class, ad.videoUrl, "", "nofullscreenButton");
                            } else {
                                // Otherwise the user is asked first; only the positive button sets
                                // allowMobileData and starts the video, while close or cancel do
                                // nothing.
                                HtmlDialog dialog = new HtmlDialog(getActivityContext(), "温馨提示", "您当前正在使用移动网络,继续播放将消耗流量", false, true);
                                dialog.setPositiveText("播放");
                                dialog.setNegativeText("关闭");
                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        YMVideoPlayerStandard.allowMobileData = true;
                                        YMVideoPlayerStandard.startFullscreen(getActivityContext(), YMVideoPlayerStandard.class, ad.videoUrl, "", "nofullscreenButton");
                                    }
                                });
                                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                });
                                dialog.show();
                            }
                        }

                    }
                }
            }
        });

        // The header is added before the adapter is set, which ListView requires on platform
        // versions before API 19.
        dataListView.setAdapter(adapter);
        // Initial load; later loads come only from pull-down refresh.
        getPresenter().loadProduct(productId);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int headCount = dataListView.getRefreshableView().getHeaderViewsCount();

                // Position 1 returns early before any lookup into items.
                if (position == 1) {
                    return;
                }

                //对话数与点赞数点击事件
                Object obj = items.get(position - headCount);
                if (obj instanceof UserCenterItem) {
                    UserCenterItem item = (UserCenterItem) obj;
                    //评论
                    if (item.getId() == 50 && item.isShowArrow) {
                        Intent intent = new Intent(ProductNewDetailActivity.this, ProductReviewActivity.class);
                        // Reads the title from the presenter's wishTopic, so that object must
                        // already be loaded when such a row is tapped.
                        intent.putExtra("title", getPresenter().wishTopic.title);
                        intent.putExtra("productId", productId);
                        startActivity(intent);
                    }
                    //点赞
                    else if (item.getId() == 100 && item.isShowArrow) {
                        Intent intent = new Intent(ProductNewDetailActivity.this, ProductReviewActivity.class);
                        intent.putExtra("title", getPresenter().wishTopic.title);
                        intent.putExtra("productId", productId);
                        startActivity(intent);
                    }
                    //更多推荐话题item
                    else if (item.getId() == 160) {
                        PageTracker.getInstance().trackEvent(new String[]{getActivityContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_MoreTopic.toKey()});
                        WebIntent wi = new WebIntent(getActivityContext());
                        wi.setTagUrl(item.linkUrl);
                        startActivity(wi);
                    }
                    //更多推荐商品item
                    else if (item.getId() == 161) {
                        PageTracker.getInstance().trackEvent(new String[]{getActivityContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_MoreGoods.toKey()});
                        WebIntent wi = new WebIntent(getActivityContext());
                        wi.setTagUrl(item.linkUrl);
                        startActivity(wi);
                    }
                } else if (obj instanceof ProductDetailItem) {
                    ProductDetailItem item = (ProductDetailItem) obj;
                    // The tag doubles as the tracking id; a tag that does not parse as a number is
                    // logged as 0.
                    PageTracker.getInstance().trackEventWithId(MiscUtils.parseLongOr(item.tag, 0L), new String[]{getActivityContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_Channel.toKey()});//商品详情:购买渠道点击项
                    if (TextUtils.equals(item.tag, "5") || TextUtils.equals(item.tag,"13")) {//判断是否是阿里的购买链接

                        // If the trade SDK is not ready, initialization is started, but the
                        // product page is still opened right after without waiting.
                        if (!ApplicationManager.isSuccess) {
                            MiscUtils.logMessage("正在初始化,请稍后重试");
                            ApplicationManager.initAlibcTradeSdk(ApplicationManager.getHymApplication());
                        }
                        AlibcProductBean.getInstance().openProductDetailByUrl(ProductNewDetailActivity.this, item.extra);

                    }else if (TextUtils.equals(item.tag, "4")) {//京东的购买商品
                        try {
                            // The overflow exception from the Kepler call is only printed, so a
                            // failed open leaves the user on this screen.
                            KeplerApiManager.getWebViewService().openJDUrlWebViewPage(item.extra, "Mall_ProductDetail_JDKepler_PID");
                        } catch (KeplerBufferOverflowException ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        // Any other tag opens item.extra as a URL in the in-app web screen.
                        WebIntent wi = new WebIntent(getActivityContext());
                        wi.setTagUrl(item.extra);
                        startActivity(wi);
                    }

                } else if (obj instanceof TopicBean) {
                    TopicBean item = (TopicBean) obj;
                    Intent intent = new Intent(getActivityContext(), TopicDetailActivity.class);
                    // The topic id is sent as a string by concatenating it with an empty string.
                    intent.putExtra("topic_id", "" + item.id);
                    intent.putExtra("topic_content", item.content);
                    intent.putExtra("topic_NICK", item.nick);
                    intent.putExtra("topic_title", item.title);
                    MiscUtils.startNewTask(intent);

                } else if (obj instanceof HomeGuideListBean) {//推荐专题
                    //进入专题
                    HomeGuideListBean item = (HomeGuideListBean) obj;
                    Intent intent = new Intent(getActivityContext(), ShowSubjectActivity.class);
                    intent.putExtra("subjectId", item.id);
                    MiscUtils.startNewTask(intent);
                }
            }
        });
        knowledgeGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnItemCheckListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int checkedId, boolean isInit) {

            }

            @Override
            public void onItemClick(MultiLineRadioGroup group, int checkedId) {
                try {
                    // checkedId is used as an index into foodItems, and any exception, such as an
                    // index out of range, is swallowed so the tap does nothing.
                    if (foodItems != null) {
                        FeedFoodItemModel item = foodItems.get(checkedId);
                        PageTracker.getInstance().trackEventWithId(item.recipeID, new String[]{getActivityContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_Knowledge.toKey()});
                        WebUrlChecker.getInstance().openPubWeb(getActivityContext(), item.recipeSum);
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 每次都刷新数据
     */
    public void appendItems(ArrayList<ViewStateProvider> newItems) {
        // Only adds to the current rows and never removes earlier ones, then asks the adapter to
        // redraw.
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }


    /**
     * The bar stays hidden until the presenter adds its buttons through addBottomView.
     */
    private void initBottomBar() {
        bottomLinear.removeAllViews();
        bottomLinear.setVisibility(View.GONE);
    }

    protected void addBottomView(View v) {
        // The first added view makes the bar visible; views pile up in the order they are added.
        bottomLinear.setVisibility(View.VISIBLE);
        bottomLinear.addView(v);
    }

    public void showProductInfo(String title, String price, String introduce, String describe, List<FeedFoodItemModel> components, ChatUserInfo chatUserInfo) {
        titleTxt.setText(title);
        // The price text gets a currency sign prefix, and the fixed subtitle beside it is set on
        // every call.
        priceTxt.setText("￥" + price);
        priceSubTitle.setText("起");
        // An empty describe or introduce hides its text view instead of showing a blank line.
        if (TextUtils.isEmpty(describe)) {
            descTxt.setVisibility(View.GONE);
        } else {
            descTxt.setText(describe);
        }
        if (TextUtils.isEmpty(introduce)) {
            detailTxt.setVisibility(View.GONE);
        } else {
            detailTxt.setText(introduce);
        }
        // Stored before the null check, so a null list also makes later tag taps do nothing.
        foodItems = components;
        if (components == null) {
            knowledgeGroup.setVisibility(View.GONE);
        } else {
            // Existing tags are cleared before the new data is bound, so repeated calls do not
            // stack entries.
            knowledgeGroup.clearItems();
            knowledgeGroup.setData(components, components.size());

        }
        if (null != chatUserInfo) {
            // Avatar loads as a circle, with the default avatar drawable used both while loading
            // and on error.
            ImageRequestOptions opt = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .circleCrop(true)
                    .placeholder(Integer.valueOf(R.drawable.im_user_avatar_icon))
                    .error(Integer.valueOf(R.drawable.im_user_avatar_icon))
                    .build();
            GlideImageLoader.load(ApplicationManager.getContext(), headIcon, chatUserInfo.userAvatar, opt, null);
            nickTxt.setText(chatUserInfo.userNick);
            // The user info is stored as the row's tag so the click listener reads the current
            // value from the view instead of the method parameter.
            titleLayout.setTag(chatUserInfo);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageTracker.getInstance().trackEvent(new String[]{getActivityContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_GoodsDetails_User.toKey()});
                    ChatUserInfo tag = (ChatUserInfo) v.getTag();
                    Intent intent = new Intent(getActivityContext(), SelfZoneTabActivity.class);
                    intent.putExtra("im_receiver_uid", tag.userUid);
                    intent.putExtra("user_nick", tag.userNick);
                    MiscUtils.startNewTask(intent);
                }
            });
            // The level icon shows only when isAuth is greater than 0.
            titleLayout.findViewById(R.id.iv_levelIcon).setVisibility(chatUserInfo.isAuth>0?View.VISIBLE:View.GONE);
        } else {
            // Without user info the whole author row is hidden.
            titleLayout.setVisibility(View.GONE);
        }
    }

    public void showBanners(Advert[] bannerData) {
        // Invalidates before updating and requests layout after, so the new banner pages are
        // measured and drawn.
        bannerLayout.invalidate();
        bannerLayout.setCyclePlayTime(6500000L);// 设置很长的轮播间隔
        bannerLayout.updateBanners(bannerData);
        bannerLayout.requestLayout();
    }

	
	@Override
	public void onBackPressed() {
		// The player gets the back press first; the activity closes only when backPress() returns
		// false.
		if (!YMVideoPlayerStandard.backPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases every video as the screen leaves the foreground, so playback does not continue
		// in the background.
		YMVideoPlayerStandard.releaseAllVideos();
	}
	
	@Override
	protected void onDestroy() {
		// Only a screen that played a banner video clears saved progress, keyed by that video's
		// URL.
		if (!TextUtils.isEmpty(videoUrl)) {
			DurationFormatter.clearSavedProgress(this, videoUrl);
		}
		super.onDestroy();

	}
}
