/*
 * Shows the user's wish list as one pull-to-refresh list, filtered by completion state and paged
 * with a server-supplied indexId cursor. Each mywishList response is flattened into HeartOrderBean
 * rows: for each category, a header row, then its products, then a divider. The shared items list
 * is handed to one adapter, which picks a row view from each bean's provider class. Pull-down,
 * filter changes and removals clear items and reset the cursor before loading, while pull-up keeps
 * both so new rows are appended. Long-pressing a product asks to remove it through
 * mywishOperation, and tapping a product opens its detail screen.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.shoppingguide.HeartOrderBean;
import com.obnolio.ubaby.views.heartorder.HeartCategoryViewProvider;
import com.obnolio.ubaby.views.heartorder.HeartCategoryItemViewProvider;
import com.obnolio.ubaby.views.heartorder.HeartDividerViewProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心愿单界面
 */

public class HeartOrderActivity extends Main implements View.OnClickListener {

	private PullToRefreshListView pullListView;
	private TopicListAdapter adapter;

	/**
	 * Shared with the adapter, so every change here is followed by notifyDataSetChanged once a
	 * response arrives.
	 */
	private List<HeartOrderBean> items = new ArrayList<HeartOrderBean>();
	private List<Class<? extends ItemProvider>> providerClasses;

	private ImageView leftButton;
	private ImageView shareButton;
	private ImageView arrowsView;
    private TextView emptyView;


	private List<BasicNameValuePair> params;
	/** 标题 */
	private TextView titleView;
	private String[] filterTitles = { "全部心愿单", "只看待实现", "只看已实现" };
	private TitlePopup filterPopup;
	private ConfirmDialog confirmDialog;

	/**
	 * ListView positions count header views, so click handlers subtract this to index into items.
	 */
	private int headerCount;
	private String shareUrl;
	/**
	 * True when the next response is a first page, which decides whether an empty result shows
	 * emptyView or only logs that loading is finished.
	 */
	private boolean refreshing = true;
	// 默认为空 完成状态 1：已完成，0：未完成
	private String completeFilter = "";
	/**
	 * Paging cursor. An empty string asks for the first page, and each successful load replaces it
	 * with the server's indexId for the next page.
	 */
	private String indexId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initList();
	}

	public void initViews() {
		shareButton = (ImageView) findViewById(R.id.shareImage);

		leftButton = (ImageView) findViewById(R.id.left_btn);
		arrowsView = (ImageView) findViewById(R.id.arrows);
		titleView = (TextView) findViewById(R.id.title);
		emptyView = (TextView) findViewById(R.id.empty);

		arrowsView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
	}

	public void initList() {
		initViews();
		initPopup();
		showLoading();

		myHandler.sendEmptyMessageAtTime(1,2*60* 1000);

		pullListView = (PullToRefreshListView) findViewById(R.id.heartListView);
		// BOTH enables pull-down and pull-up, which the OnRefreshListener2 below maps to reload
		// and load-more.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Fast scrolling stays on unless the stored preference disables it.
		pullListView.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.KEY_DISABLE_FAST_SCROLL));
		pullListView.getRefreshableView().setSelector(android.R.color.transparent);
		pullListView.setVerticalScrollBarEnabled(false);
		pullListView.setIsDark(false);
		headerCount = pullListView.getRefreshableView().getHeaderViewsCount();

		// 数据提供器
		providerClasses = new ArrayList<Class<? extends ItemProvider>>();
		providerClasses.add(HeartCategoryViewProvider.class); 			// 分类
		providerClasses.add(HeartCategoryItemViewProvider.class);				// 商品
		providerClasses.add(HeartDividerViewProvider.class);				// 空格

		// The adapter chooses each row's view by matching the bean's provider class against this
		// list.
		adapter = new TopicListAdapter(this, items, providerClasses);
		pullListView.setAdapter(adapter);

		// The first load has no filter. Because refreshing starts true, an empty first page shows
		// emptyView.
		loadWishList("");

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor and clearing items makes the response replace the list
				// instead of extending it.
				refreshing = true;
				indexId = "";
				items.clear();
				loadWishList(completeFilter);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cursor and items are kept, so the next page is appended after the existing
				// rows.
				refreshing = false;
				loadWishList(completeFilter);
			}
		});

		pullListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(android.widget.AdapterView<?> arg0, View arg1, 
					final int position,long arg3) {
				// Only product rows react; category and divider rows are ignored. Returning true
				// consumes the long press, so no item click follows it.
				if(((HeartOrderBean) items.get(position - headerCount)).getViewProviderClass() == HeartCategoryItemViewProvider.class) {
					// The dialog is created once and reused. Its positive listener is replaced on
					// each long press, so it always removes the row that was pressed last.
					if(confirmDialog == null) {
						confirmDialog = new ConfirmDialog("确定将该商品从心愿单中移除吗？", "确定", "取消", "移除商品", true, HeartOrderActivity.this);
						confirmDialog.setCanceledOnTouchOutside(false);
					}
					confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For product rows, id holds the productId, which is sent as a string
							// together with the "del" operation.
							updateWishProduct(((HeartOrderBean) items.get(position - headerCount)).id+"", "del");
						}
					});
					confirmDialog.show();
				}
				return true;
			}
		});

		pullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if(((HeartOrderBean) items.get(position - headerCount)).getViewProviderClass() == HeartCategoryItemViewProvider.class) {
					Intent intent = new Intent(HeartOrderActivity.this, ProductNewDetailActivity.class);
					intent.putExtra("productId", ((HeartOrderBean) items.get(position - headerCount)).id+"");
					startActivity(intent);
				}
			}
		});
	}

	public void initPopup(){
		// The popup is 90dp wide with wrapped height, and its items are added in the same order as
		// filterTitles.
		filterPopup = new TitlePopup(this,MiscUtils.dpToPx(90.0F),LinearLayout.LayoutParams.WRAP_CONTENT);
		filterPopup.addItem(new ActionItem(filterTitles[0]));
		filterPopup.addItem(new ActionItem(filterTitles[1]));
		filterPopup.addItem(new ActionItem(filterTitles[2]));

		filterPopup.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
			public void onItemSelected(ActionItem item, int position) {
				// Positions 0, 1 and 2 line up with filterTitles and are handled by
				// onFilterSelected.
				onFilterSelected(position);
			}
		});
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The arrow's selected state tracks whether the popup is open; it is set when the
				// popup is shown and cleared here on dismiss.
				arrowsView.setSelected(false);
			}
		});
	}

	Handler myHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			dismissLoading();
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn: // 返回按钮
				finish();
				break;
			case R.id.arrows: // 标题文字旁三角
				arrowsView.setSelected(true);
				filterPopup.showAligned(titleView,true);
				break;
			case R.id.title: // 标题文字
				arrowsView.setSelected(true);
				filterPopup.showAligned(titleView,true);
				break;
			case R.id.shareImage:
				String url = "http://share.example";
				// When the server supplied a share URL, the user id is appended as shareSeq. For
				// example, a shareUrl of S with uid 42 gives S?shareSeq=42.
				if (!TextUtils.isEmpty(shareUrl)) {
					url = shareUrl + "?shareSeq=" + User.getUid();
				}
				ShareIntent share = new ShareIntent(this);
				share.setImgPath("");
				share.setContent("我的囤货大计划，一般人我不告诉TA！");
				share.setAddNumFlag("isAddNum");
				share.setShareTitle("我的囤货心愿单");
				share.setShareUrl(url);
				share.setWbTitle("我的囤货大计划，一般人我不告诉TA！");
				share.setWbUrl(url);
				share.setWbImgPath("");
				share.setSource("heartorder");
				startIntent(share, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Each case sets the title, clears the list, resets the cursor, loads with the matching
	 * isComplete value and stores it for later pull refreshes. Positions outside 0 to 2 change
	 * nothing.
	 */
	public void onFilterSelected(int position){
		switch (position) {
			case 0:
				titleView.setText(filterTitles[0]);
				items.clear();
				refreshing = true;
				indexId = "";
				loadWishList("");
				// Storing the filter after the load call is harmless, because loadWishList uses
				// its argument rather than this field.
				completeFilter = "";
				break;
			case 1:
				titleView.setText(filterTitles[1]);
				items.clear();
				indexId = "";
				refreshing = true;
				loadWishList("0");
				completeFilter = "0";
				break;
			case 2:
				titleView.setText(filterTitles[2]);
				items.clear();
				indexId = "";
				refreshing = true;
				loadWishList("1");
				completeFilter = "1";
				break;
		}
	}

	/**
	 * 加载心愿单列表
	 */
	public void loadWishList(String isComplete){
		// Params is a shared field that is rebuilt for every request, here and in
		// updateWishProduct.
		params = new ArrayList<BasicNameValuePair>();
		// 完成状态 1：已完成，0：未完成
		params.add(new BasicNameValuePair("isComplete", isComplete));
		// 索引
		params.add(new BasicNameValuePair("indexId", indexId));

		ApiClient.getInstance().requestAsync("topic@subject", "mywishList", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				dismissLoading();
				// getJSONArray and the getString calls below throw JSONException if a key is
				// absent, so wishList and indexId are required in every response.
				JSONArray jsonArray = json.getJSONArray("wishList");
				// shareUrl is optional; if it is absent, the value from an earlier response is
				// kept.
				if (json.has("shareUrl"))
					shareUrl = json.getString("shareUrl");
				indexId= json.getString("indexId");

				// Example: one category holding two products adds four beans in order: category,
				// product, product, divider.
				if (jsonArray.length() > 0) {
                    emptyView.setVisibility(View.GONE);
					for (int i = 0; i < jsonArray.length(); i++) {
						// 分类
						HeartOrderBean cateGory = new HeartOrderBean();
						JSONObject shopJson = jsonArray.getJSONObject(i);
						cateGory.title = shopJson.getString("typeName");
						cateGory.id = shopJson.getInt("typeId");
						cateGory.content = shopJson.getString("description");
						// Category rows store typeId in id and the description in content. Click
						// handlers skip them by checking the provider class.
						cateGory.provider = HeartCategoryViewProvider.class;
						items.add(cateGory);
						JSONArray wishJsonArray = shopJson.getJSONArray("wishList");
						for (int j = 0; j < wishJsonArray.length(); j++) {
							HeartOrderBean wishOrder = new HeartOrderBean();
							JSONObject wishObject = wishJsonArray.getJSONObject(j);
							// 是否完成 1：已完成，0：未完成
							if (wishObject.getString("isComplete").equals("1")) {
								wishOrder.isComplete = true;
							} else {
								wishOrder.isComplete = false;
							}
							wishOrder.title = wishObject.getString("productName");
							wishOrder.imagePath = wishObject.getString("productImagePath");
							wishOrder.id = wishObject.getInt("productId");// 商品ID
							wishOrder.heartId = wishObject.getString("wishId");// 心愿单ID
							wishOrder.provider = HeartCategoryItemViewProvider.class;
							items.add(wishOrder);
						}
						// 脚尾布局勿删
						HeartOrderBean fooder = new HeartOrderBean();
						// The divider bean carries no data; it only closes its category block.
						fooder.provider = HeartDividerViewProvider.class;
						items.add(fooder);
					}

				} else if (refreshing) {
                    emptyView.setVisibility(View.VISIBLE);
				} else {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                    emptyView.setVisibility(View.GONE);
				}
				// The refresh animation is stopped and the adapter notified even when no rows were
				// added.
				pullListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject jsonObj, ErrorInfo errorInfo) {
				// On error the items and cursor are left unchanged, and the message is only
				// logged.
				pullListView.onRefreshComplete();
				dismissLoading();
				if (errorInfo != null) {
					if (StringUtils.isNotEmpty2(errorInfo.message)) {
						MiscUtils.logObjectDetail(errorInfo.message);
					}
				}
			}
		});
	}

	/**
	 * 更新心愿单商品
	 */
	public void updateWishProduct(String prdId, String operationType){
		params = new ArrayList<BasicNameValuePair>();
		// 操作类型，删除为 del
		params.add(new BasicNameValuePair("productId", prdId));
		params.add(new BasicNameValuePair("operation", operationType));

		ApiClient.getInstance().requestAsync("topic@subject", "mywishOperation", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// After a successful operation, the list is reloaded from the first page with the
				// current filter so the removed product disappears. The refreshing flag is not
				// touched here.
				indexId = "";
				showLoading();
				items.clear();
				loadWishList(completeFilter);
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
			}
		});
	}

}
