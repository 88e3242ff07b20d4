/*
 * Overlays a live room with a rotating goods card, rotating purchase notices and a purchase
 * button, all fed by two server polls that reschedule themselves. loadBroadcast starts both polls.
 * getGoodsList fills goodsList and the filtered onSaleGoods, getBuyMessage fills buyMessages, and
 * each posts itself again after the server's nextUpdateTime seconds. Separate show and hide
 * runnables on goodsCycleHandler and buyNoticeHandler step goodsIndex and buyMessageIndex through
 * those lists, so the polls and the cycles share the lists and indexes. canGoodsShow gates what is
 * drawn without stopping the cycles, and release cancels every pending post.
 */
package com.obnolio.ubaby.activity.live.expert;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.live.LiveGoodsListActivity;
import com.obnolio.ubaby.activity.live.model.ExpertOnlineBuyMessageBean;
import com.obnolio.ubaby.activity.live.model.ExpertOnlineGoodsBean;
import com.obnolio.ubaby.activity.web.WebUrlChecker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间商品和弹幕
 */
public class ExpertGoodsView extends RelativeLayout {

    private Context context;

    //商品卡片
    private CardView goodsDetailCard;
    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView originPriceText;
    private TextView priceText;
    /**
     * Display type passed to loadBroadcast; filterSaleGoods reads it to choose which goods go into
     * onSaleGoods.
     */
    private int showType;

    //购买提示
    private LinearLayout buyNoticeLayout;
    private TextView customerNameText;
    private TextView buyGoodsNameText;
    private TextView remainCountText;
    //购买动画按钮
    private ImageView purchaseImage;
    /**
     * Frame animation taken from purchaseImage's drawable in bindViews; the layout must give that
     * image an AnimationDrawable or the cast there fails.
     */
    private AnimationDrawable purchaseAnimation;

    private String broadcastId;

    /**
     * Position in onSaleGoods of the next card to show; reset to 0 whenever a non-empty goods list
     * arrives and wrapped back to 0 by goodsShowRunnable.
     */
    private int goodsIndex = 0;
    /**
     * Position in buyMessages of the next notice; reset to 0 when a non-empty message list arrives
     * and wrapped by buyNoticeShowRunnable.
     */
    private int buyMessageIndex = 0;
    //后台所有商品数据
    private ArrayList<ViewStateProvider> goodsList = new ArrayList<>();
    //在售的所有商品数据
    private ArrayList<ViewStateProvider> onSaleGoods = new ArrayList<>();
    //抢购提示展示数据
    private ArrayList<ViewStateProvider> buyMessages = new ArrayList<>();
    //是否能展示商品
    private boolean canGoodsShow = true;

    /**
     * Post the two fetches; release sets them to null, which stops loadBroadcast and the fetch
     * callbacks from posting again.
     */
    private Handler goodsListHandler = new Handler();
    private Handler buyMessageHandler = new Handler();

    /**
     * Fetch step of the goods poll; getGoodsList posts this same runnable again when the response
     * carries a positive nextUpdateTime.
     */
    private Runnable goodsListRunnable = new Runnable() {
        @Override
        public void run() {
            getGoodsList();
        }
    };

    private Runnable buyMessageRunnable = new Runnable() {
        @Override
        public void run() {
            getBuyMessage();
        }
    };

    public ExpertGoodsView(Context context) {
        super(context);
    }

    /**
     * Inflates the goods layout into this view and binds its children, so every view field is
     * ready before loadBroadcast is called.
     */
    public ExpertGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addView(MiscUtils.inflateView(R.layout.live_online_expert_goods_layout));
        bindViews();
    }

    /**
     * Stores the broadcast and type, then posts both fetches at once; each fetch keeps itself
     * going from nextUpdateTime, so a second call before release adds a second chain of fetches.
     */
    public void loadBroadcast(String broadcastId, int type) {
        this.broadcastId = broadcastId;
        this.showType = type;
        if (goodsListHandler != null) {
            goodsListHandler.post(goodsListRunnable);
        }
        if (buyMessageHandler != null) {
            buyMessageHandler.post(buyMessageRunnable);
        }
    }

    private void bindViews() {
        goodsDetailCard = (CardView) findViewById(R.id.rl_goods_detail);
        goodsImage = (ImageView) findViewById(R.id.iv_goods_img);
        goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
        originPriceText = (TextView) findViewById(R.id.tv_origin_price);
        priceText = (TextView) findViewById(R.id.tv_price);

        buyNoticeLayout = (LinearLayout) findViewById(R.id.ll_buy_notice);
        customerNameText = (TextView) findViewById(R.id.tv_customer_name);
        buyGoodsNameText = (TextView) findViewById(R.id.tv_buy_goods_name);
        remainCountText = (TextView) findViewById(R.id.tv_remain_count);

        purchaseImage = (ImageView) findViewById(R.id.iv_purchase);
        purchaseAnimation = (AnimationDrawable) purchaseImage.getDrawable();
        // Opens the goods list screen in a new task with the unfiltered goodsList, so items
        // outside onSaleGoods appear there too.
        purchaseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("element_name", "直播间抢按钮");
                SensorsTracker.getInstance().track2(data,"ClickButton");
                Intent intent = new Intent(getContext(), LiveGoodsListActivity.class);
                intent.putExtra("list", goodsList);
                MiscUtils.startNewTask(intent);
            }
        });
    }

    /**
     * Five notice gradients; each pair runs from an opaque color to the same color with alpha
     * 0x33, and showBuyNotice picks one pair at random for each notice.
     */
    private int[][] colors = new int[][]{//7de0c1  31bad7  b782d8   ff8698   fad7b4
            new int[]{Color.parseColor("#7de0c1"), Color.parseColor("#337de0c1")},
            new int[]{Color.parseColor("#31bad7"), Color.parseColor("#3331bad7")},
            new int[]{Color.parseColor("#b782d8"), Color.parseColor("#33b782d8")},
            new int[]{Color.parseColor("#ff8698"), Color.parseColor("#33ff8698")},
            new int[]{Color.parseColor("#fad7b4"), Color.parseColor("#33fad7b4")}};
    private Random random = new Random();
    /**
     * One drawable reused for every notice; setColors replaces its gradient each time instead of
     * building a new drawable.
     */
    private GradientDrawable noticeBackground = new GradientDrawable();

    /**
     * Reads buyMessages without a size check; getBuyMessage clears that list only right before
     * refilling it with at least one item, so once the cycle has started the list is never empty.
     */
    public void showBuyNotice() {
        if (canGoodsShow) {
            ExpertOnlineBuyMessageBean buyMsg = (ExpertOnlineBuyMessageBean) buyMessages.get(buyMessageIndex);
            setBuyNotice(buyMsg);
            // Visibility is set only on the first show and hideBuyNotice never changes it, so
            // getBuyMessage treats VISIBLE as a sign that the cycle is already running.
            if (buyNoticeLayout.getVisibility() != VISIBLE) {
                buyNoticeLayout.setVisibility(VISIBLE);
            }
            int i = random.nextInt(colors.length);
            noticeBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            noticeBackground.setColors(new int[]{colors[i][0], colors[i][1]});
            buyNoticeLayout.setBackground(noticeBackground);

            // Scales the notice horizontally from zero to full width over 300 ms, using the
            // layout's left and top values as the pivot.
            buyNoticeLayout.clearAnimation();
            ObjectAnimator scaleIn = ObjectAnimator.ofFloat(buyNoticeLayout, "scaleX", 0.0f, 1f);
            buyNoticeLayout.setPivotX(buyNoticeLayout.getLeft());
            buyNoticeLayout.setPivotY(buyNoticeLayout.getTop());
            scaleIn.setDuration(300);
            scaleIn.start();
        }
    }

    /**
     * Collapses the notice to zero width over 300 ms; visibility stays VISIBLE, so the layout
     * keeps its place and the next show only scales it back.
     */
    private void hideBuyNotice() {
        ObjectAnimator scaleIn = ObjectAnimator.ofFloat(buyNoticeLayout, "scaleX", 1f, 0.0f);
        buyNoticeLayout.setPivotX(buyNoticeLayout.getLeft());
        buyNoticeLayout.setPivotY(buyNoticeLayout.getTop());
        scaleIn.setDuration(300);
        scaleIn.start();
    }

    private void setBuyNotice(final ExpertOnlineBuyMessageBean buyMsg) {
        if (buyMsg == null)
            return;
        customerNameText.setText(buyMsg.getNick());
        // The count text is set before the branch because the width calculation below measures
        // that text.
        remainCountText.setText("剩" + buyMsg.getRemainder() + "件抢");
        // A remainder of -1 hides the count; any other value shows it and caps the width of the
        // goods name.
        if (buyMsg.getRemainder() != -1) {
            remainCountText.setVisibility(VISIBLE);
            // The name gets the width left after the nick, the count text and a 65 dp allowance.
            // On a 1080 px screen with a 120 px nick, a 150 px count and 65 dp at density 3 (195
            // px), the name is capped at 615 px.
            int buyNoticeMaxLength = MiscUtils.getScreenWidth() - (int) customerNameText.getPaint().measureText(buyMsg.getNick()) - (int) remainCountText.getPaint().measureText(remainCountText.getText().toString()) - MiscUtils.dpToPx(65.0f);
            buyGoodsNameText.setMaxWidth(buyNoticeMaxLength);
        } else {
            remainCountText.setVisibility(GONE);
        }
        buyGoodsNameText.setText("购买了" + buyMsg.getGoodsName());

        // The listener captures this message, so each notice opens its own url; an empty url only
        // records the click.
        buyNoticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("element_name", "直播间购买消息");
                SensorsTracker.getInstance().track2(data,"ClickButton");
                if (!TextUtils.isEmpty(buyMsg.getUrl())) {
                    WebUrlChecker.getInstance().openPubWeb(getContext(), buyMsg.getUrl());
                }
            }
        });
    }

    /**
     * Fetches purchase messages for the current broadcast. A non-empty array replaces buyMessages
     * and resets the index. The show cycle is posted only while the notice is not visible, because
     * a visible notice means the cycle is already running and will read the new list. An empty
     * array or a response without data stops the cycle and hides the notice.
     */
    private void getBuyMessage() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("broadcastId", broadcastId));
        ApiClient.getInstance().requestAsync("dymlive@broadcast", "getBuyMsessage", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (obj != null && obj.has("data")) {
                    JSONArray array = obj.getJSONArray("data");
                    if (null != array && array.length() > 0) {
                        buyMessages.clear();
                        buyMessageIndex = 0;
                        for (int i = 0; i < array.length(); i++) {
                            ExpertOnlineBuyMessageBean buyMsg = new ExpertOnlineBuyMessageBean();
                            buyMsg.parseJson(array.getJSONObject(i));
                            buyMessages.add(buyMsg);
                        }
                        if (buyNoticeLayout.getVisibility() != VISIBLE) {
                            if (buyNoticeHandler != null) {
                                buyNoticeHandler.post(buyNoticeShowRunnable);
                            }
                        }
                    } else if (buyNoticeLayout.getVisibility() == VISIBLE) {
                        stopBuyNoticeCycle();
                        buyNoticeLayout.setVisibility(GONE);
                    }
                    // timeInterval arrives in seconds and is stored in ms for
                    // buyNoticeHideRunnable; 8 becomes 8000.
                    if (obj.has("timeInterval")) {
                        timeInterval = obj.optInt("timeInterval") * 1000;
                    }
                    // Schedules the next fetch nextUpdateTime seconds ahead; a missing or
                    // non-positive value ends polling until loadBroadcast is called again.
                    if (obj.has("nextUpdateTime") && obj.optLong("nextUpdateTime") > 0) {
                        if (buyMessageHandler != null) {
                            buyMessageHandler.postDelayed(buyMessageRunnable, obj.optLong("nextUpdateTime") * 1000L);
                        }
                    }
                } else if (buyNoticeLayout.getVisibility() == VISIBLE) {
                    stopBuyNoticeCycle();
                    buyNoticeLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onError(JSONObject obj, ErrorInfo info) {
                // Only a failure with no response body is logged; no further fetch is scheduled
                // from this path.
                if (obj == null) {
                    MiscUtils.logMessage("您的网络不给力哟~");
                }
            }
        });
    }


    /**
     * Slides the card left off-screen over 400 ms, but only when it rests at translationX 0, so a
     * card that is already hidden or still moving is left alone.
     */
    public void hideGoodsCard() {
        if (goodsDetailCard.getTranslationX() == 0.0f) {
            ObjectAnimator translationX = ObjectAnimator.ofFloat(goodsDetailCard, "translationX", 0, -MiscUtils.dpToPx((float) goodsDetailCard.getWidth()));
            translationX.setDuration(400);
            translationX.start();
        }
    }

    /**
     * Fills the card with the item at goodsIndex and slides it in from the left over 400 ms. With
     * showing disabled or no goods on sale nothing changes, but goodsShowRunnable still advances
     * the index and schedules the hide.
     */
    private void showGoodsCard() {
        if (canGoodsShow && onSaleGoods.size() > 0) {
            ExpertOnlineGoodsBean goods = (ExpertOnlineGoodsBean) onSaleGoods.get(goodsIndex);
            setGoodsDetail(goods);
            if (goodsDetailCard.getVisibility() != VISIBLE) {
                goodsDetailCard.setVisibility(VISIBLE);
            }
            ObjectAnimator translationX = ObjectAnimator.ofFloat(goodsDetailCard, "translationX", -MiscUtils.dpToPx((float) goodsDetailCard.getWidth()), 0);
            translationX.setDuration(400);
            translationX.start();
        }
    }

    /**
     * The click listener captures this item, so the card opens the page of the goods it is
     * showing.
     */
    private void setGoodsDetail(final ExpertOnlineGoodsBean goods) {
        if (goods == null)
            return;
        GlideImageLoader.load(goodsImage, goods.getPic(), null, null);
        goodsNameText.setText(goods.getName());
        priceText.setText("￥" + goods.getSalePrice());
        originPriceText.setText("￥" + goods.getOriginPrice());

        goodsDetailCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("element_name", "直播间商品弹窗");
                SensorsTracker.getInstance().track2(data, "ClickButton");
                WebUrlChecker.getInstance().openPubWeb(getContext(), goods.getUrl());
            }
        });
    }
    /**
     * Rebuilds onSaleGoods from goodsList after every fetch; the cast holds because getGoodsList
     * adds only ExpertOnlineGoodsBean items.
     */
    private void filterSaleGoods(){
        onSaleGoods.clear();
        if (goodsList.size()>0) {
            //类型4、5展示全部商品，其它类型只展示stage为2的商品
            if (showType != 4 && showType != 5) {
                for (ViewStateProvider v : goodsList) {
                    ExpertOnlineGoodsBean goods = (ExpertOnlineGoodsBean) v;
                    if (goods.getStage() == 2) {
                        onSaleGoods.add(goods);
                    }
                }
            } else {
                onSaleGoods.addAll(goodsList);
            }
        }

    }
    /**
     * Fetches goods for the current broadcast. A non-empty array replaces goodsList, resets
     * goodsIndex and refilters. An empty array or a response without data stops the card cycle and
     * makes the card INVISIBLE, which lets a later non-empty response restart the cycle through
     * the else branch below.
     */
    private void getGoodsList() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("broadcastId", broadcastId));
        ApiClient.getInstance().requestAsync("dymlive@broadcast", "getGoodsList", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (obj != null && obj.has("data")) {
                    JSONArray array = obj.getJSONArray("data");
                    if (null != array && array.length() > 0) {
                        goodsList.clear();
                        goodsIndex = 0;
                        for (int i = 0; i < array.length(); i++) {
                            ExpertOnlineGoodsBean goods = new ExpertOnlineGoodsBean();
                            goods.parseJson(array.getJSONObject(i));
                            goods.type_id = 11;
                            goodsList.add(goods);
                        }
                        filterSaleGoods();
                        // purchaseImage visibility marks the first non-empty load. The button, its
                        // animation and the card cycle start once. Later refreshes replace the
                        // data the cycle reads, and restart the card cycle if it was stopped.
                        if (purchaseImage.getVisibility() != VISIBLE) {
                            purchaseImage.setVisibility(VISIBLE);
                            startPurchaseAnimation();
                            if (goodsCycleHandler != null) {
                                goodsCycleHandler.post(goodsShowRunnable);
                            }
                        } else if (goodsDetailCard.getVisibility() != VISIBLE && goodsCycleHandler != null) {
                            // Removing pending card posts first keeps a single show/hide chain;
                            // without it a stale show or hide would run beside the new one.
                            stopGoodsCycle();
                            goodsCycleHandler.post(goodsShowRunnable);
                        }
                    } else if (goodsDetailCard.getVisibility() == VISIBLE) {
                        stopGoodsCycle();
                        goodsDetailCard.setVisibility(INVISIBLE);
                    }
                    if (obj.has("nextUpdateTime") && obj.optLong("nextUpdateTime") > 0) {
                        if (goodsListHandler != null) {
                            goodsListHandler.postDelayed(goodsListRunnable, obj.optLong("nextUpdateTime") * 1000L);
                        }
                    }
                } else if (goodsDetailCard.getVisibility() == VISIBLE) {
                    stopGoodsCycle();
                    goodsDetailCard.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onError(JSONObject obj, ErrorInfo info) {
                if (obj == null) {
                    MiscUtils.logMessage("您的网络不给力哟~");
                }
            }
        });
    }

    /**
     * Cancels both display cycles and both polls, then drops the handlers and runnables. Each
     * runnable checks its handler for null before posting again, so one already running cannot
     * reschedule, and a later loadBroadcast posts nothing. The stop calls come before the handlers
     * are nulled because they do nothing when the handler is null.
     */
    public void release() {
        stopBuyNoticeCycle();
        stopGoodsCycle();
        goodsCycleHandler = null;
        buyNoticeHandler = null;
        goodsShowRunnable = null;
        goodsHideRunnable = null;
        buyNoticeShowRunnable = null;
        buyNoticeHideRunnable = null;
        if (goodsListHandler != null) {
            goodsListHandler.removeCallbacks(goodsListRunnable);
            goodsListHandler = null;
        }
        goodsListRunnable = null;
        if (buyMessageHandler != null) {
            buyMessageHandler.removeCallbacks(buyMessageRunnable);
            buyMessageHandler = null;
        }
        buyMessageRunnable = null;
    }

    private void stopGoodsCycle() {
        if (goodsCycleHandler != null) {
            goodsCycleHandler.removeCallbacks(goodsShowRunnable);
            goodsCycleHandler.removeCallbacks(goodsHideRunnable);
        }
    }

    private void stopBuyNoticeCycle() {
        if (buyNoticeHandler != null) {
            buyNoticeHandler.removeCallbacks(buyNoticeShowRunnable);
            buyNoticeHandler.removeCallbacks(buyNoticeHideRunnable);
        }
    }

    /**
     * Starts the frame animation only when the button is visible and the animation is not running,
     * so a call before the first goods load does nothing; getGoodsList calls it when the button
     * first appears.
     */
    public void startPurchaseAnimation() {
        if (purchaseAnimation != null && !purchaseAnimation.isRunning() && purchaseImage.getVisibility() == VISIBLE) {
            purchaseAnimation.start();
        }
    }

    /**
     * Stops the frame animation if it is running; startPurchaseAnimation can resume it.
     */
    public void stopPurchaseAnimation() {
        if (purchaseAnimation != null && purchaseAnimation.isRunning()) {
            purchaseAnimation.stop();
        }
    }

    /**
     * Drive the card and notice show/hide cycles; release sets both to null to end them.
     */
    private Handler goodsCycleHandler = new Handler();
    private Handler buyNoticeHandler = new Handler();

    /**
     * Delay in ms between hiding one notice and showing the next, taken from the server. It stays
     * 0 until a response carries timeInterval, so until then each notice follows the previous one
     * right after it is hidden.
     */
    private int timeInterval;

    /**
     * Shows the current card, advances goodsIndex with wrap-around (with 3 items on sale it goes
     * 0, 1, 2, then back to 0) and hides the card 15 s later.
     */
    private Runnable goodsShowRunnable = new Runnable() {
        @Override
        public void run() {
            showGoodsCard();
            goodsIndex++;
            if (goodsIndex == onSaleGoods.size()) {
                goodsIndex = 0;
            }
            if (goodsCycleHandler != null) {
                goodsCycleHandler.postDelayed(goodsHideRunnable, 15 * 1000L);
            }
        }
    };
    /**
     * Hides the card and shows the next one 45 s later, so each card cycle lasts 60 s.
     */
    private Runnable goodsHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideGoodsCard();
            if (goodsCycleHandler != null) {
                goodsCycleHandler.postDelayed(goodsShowRunnable, 45 * 1000L);
            }
        }
    };
    /**
     * Shows the current notice, advances buyMessageIndex with the same wrap-around as the goods
     * cycle and hides the notice 5 s later.
     */
    private Runnable buyNoticeShowRunnable = new Runnable() {
        @Override
        public void run() {
            showBuyNotice();
            buyMessageIndex++;
            if (buyMessageIndex == buyMessages.size()) {
                buyMessageIndex = 0;
            }
            if (buyNoticeHandler != null) {
                buyNoticeHandler.postDelayed(buyNoticeHideRunnable, 5 * 1000L);
            }
        }
    };
    /**
     * Hides the notice and waits timeInterval ms before showing the next one.
     */
    private Runnable buyNoticeHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBuyNotice();
            if (buyNoticeHandler != null) {
                buyNoticeHandler.postDelayed(buyNoticeShowRunnable, timeInterval);
            }
        }
    };

    /**
     * Gates only what showGoodsCard and showBuyNotice draw; the cycles keep running and the
     * indexes keep advancing while it is false.
     */
    public void setCanGoodsShow(boolean canGoodsShow) {
        this.canGoodsShow = canGoodsShow;
    }
}
