/*
 * Shows a list of purchase channels, usually inside a MessageDialog, and opens the tapped channel.
 * Each tap is logged, then routed by the item's tag: "5" goes to AlibcProductBean, "4" goes
 * through KeplerApiManager, and any other tag opens the URL in PubWebActivity. The dialog passed
 * through setDialogWarn is dismissed afterwards when shouldDismiss allows it.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.model.AlibcProductBean;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.util.ArrayList;

/**
 * 商品渠道按钮选择层
 */
public class ProductPayTypeView extends LinearLayout {

    private ListView listView;
    private TopicListAdapter adapter;
    private ArrayList<ProductDetailItem> items = new ArrayList<ProductDetailItem>();
    private MessageDialog dialog;//渠道选择Dialog
    private ArrayList<Class<? extends ItemProvider>> itemTypes;

    /**
     * Persists between taps; the Kepler branch never sets it, so it keeps the value left by the
     * previous tap.
     */
    private boolean shouldDismiss = true;//标识，是否应该dismiss
    public ProductPayTypeView(Context context, AttributeSet attrs, ArrayList<ProductDetailItem> items) {
        super(context, attrs);
        // The constructor argument replaces the default empty list and is the list the adapter
        // shows and the click handler indexes.
        this.items = items;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_wap_buy_view, this, true);
        itemTypes = new ArrayList<>();
        itemTypes.add(PayChannelProvider.class);
        adapter = new TopicListAdapter(context, items, itemTypes);
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // No header views are added here, so the list position is used directly as the
                // index into items.
                ProductDetailItem item = ProductPayTypeView.this.items.get(position);
                PageTracker.getInstance().trackEventWithId(MiscUtils.parseLongOr(item.tag,0L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.GoodsDetails_Buy_Channel.toKey()});//商品详情:购买渠道点击项
                if (!TextUtils.isEmpty(item.tag) && item.tag.equals("5")) { //判断是否是阿里的购买链接
                    shouldDismiss = true;//判断是否需要主动dismiss
                    if (!ApplicationManager.isSuccess) {
                        MiscUtils.logMessage("正在初始化,请稍后重试");
                        // While the trade SDK is still initializing, the dialog stays open so the
                        // user can tap again.
                        shouldDismiss = false;
                        ApplicationManager.initAlibcTradeSdk(ApplicationManager.getHymApplication());
                    }
                    AlibcProductBean.getInstance().openProductDetailByUrl(ApplicationManager.getActivity(), item.extra);
                } else if (TextUtils.equals(item.tag, "4")) {//京东的购买商品
                    try {
                        KeplerApiManager.getWebViewService().openJDUrlWebViewPage(item.extra, "Mall_ProductDetail_JDKepler_PID");
                    } catch (KeplerBufferOverflowException ex) {
                        ex.printStackTrace();
                    }

                }
                else {
                    // Unlike the activity, a tag of "13" is not treated specially here and falls
                    // through to this web branch.
                    shouldDismiss = true;//判断是否需要主动dismiss
                    Intent intent = new Intent(ApplicationManager.getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", item.extra);
                    MiscUtils.startNewTask(intent);
                }

                // Nothing is dismissed unless setDialogWarn supplied a dialog that is currently
                // showing.
                if (dialog != null && dialog.isShowing() && shouldDismiss)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Must be called after construction for a tapped channel to close its dialog.
     */
    public void setDialogWarn(MessageDialog dialog) {
        this.dialog = dialog;
    }
}
