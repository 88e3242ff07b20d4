/*
 * Shows one interest group's topics in a pull-to-refresh list, with a sort-and-exit popup menu on
 * the title and a right title button whose action depends on the user's standing in the group.
 * onCreate shows a progress view and defers initViews through the handler. initViews reads the
 * group id from the intent, builds the adapter over the shared topicList, builds the popup menu
 * and wires the list. Pull gestures call loadTopics, which pages through the topic_list API using
 * nextPageFlag, pageNumber and refreshTime; on a reload it also re-reads the group data and calls
 * checkUserIdentify. checkUserIdentify maps the server's identity code to userIdentify and,
 * together with needJoinFlag, picks the listener that setBottomButton stores and setRightButton
 * attaches.
 */
package com.obnolio.dayima.v2.activity.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.analytics.EventTracker;
import com.obnolio.controller.api.ApiRequester;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.prefs.Prefs;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.AddTopicActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.FooterHelper;
import com.obnolio.dayima.v2.model.forum.NoDataAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.RoofTopicViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicParkViewProvider;
import com.obnolio.dayima.v2.util.exview.ExHeaderView;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.HttpRequest;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区兴趣小组页面
 * 
 */
public class InterestTopicList extends Base {
	String sortValue = "0";
	/**小组类型，1：需要填写理由申请加入*/
	String teamType = "";
	/**用户标识*/
	int userIdentify = 0;
	/**小组id*/
	String groupId = "";
	/**申请加入小组标识*/
	boolean joiningGroup = false;

	/**
	 * This is the same list instance that initViews hands to TopicListAdapter. loadTopics changes
	 * the adapter's data directly and then either calls notifyDataSetChanged or swaps adapters.
	 */
	private ArrayList<ViewStateProvider> topicList;
	private ExHeaderView contentView;
	/**
	 * Each initPopupMenu call replaces this popup. Items 0 and 1 choose the sort order. Item 2
	 * leaves the group and is added only after a check response of "0".
	 */
	private TitlePopup popupMenu;
	/**小组头布局*/
    ViewGroup headView;
	/**Adapter */
	TopicListAdapter adapter;
	/**Listview */
	PullToRefreshListView refreshListView;
	TextView titleText;
	TextView rightButton;
	TextView leftButton;
	/**底部按钮点击事件*/
	private View.OnClickListener bottomClickListener;
	/**
	 * Set from group_title on every reload and passed as group_name to TopicDetailActivity.
	 */
	private String groupTitle = "";
	/**小组人数*/
	private int memberNum = 0;
	private String groupPicUrl = "";
	/**nextPageFlag 声明下一页标示*/
	private String nextPageFlag = "";
	/**refreshTime 刷新时间*/
	private String refreshTime = "";
	/**下一页请求页数*/
	private int pageNumber = 0;
	/**声明请求是否是更新声明*/
	private boolean needReload = true;
	/** 判断是否需要申请成员加入的 标识 */
	private int needJoinFlag = 0;
	/**
	 * Loads the group head icon in showGroupHead.
	 */
	ImageLoader imageLoader = new ImageLoader(Base.getAppContext());
	/**
	 * Created on the thread running onCreate, so the posted setup runs there after onCreate
	 * returns.
	 */
	Handler handler = new Handler();
	/**是否为反馈版块*/
	private boolean feedbackOnly = false;
	/**话题排序方式*/
	private int sortType = 1;
    //是否加载成功
    private boolean hasLoaded = false;
    
    /**
     * Offset handed to ExHeaderView when the content view is built in onCreate.
     */
    private int layoutOffset = 0;
    
    /**
     * Provider classes the adapter accepts; each bean built in loadTopics names one of the first
     * two.
     */
    private List<Class<? extends IViewProvider>> viewProviders = null;
    
    /**
     * When false, loadTopics skips showGroupHead and does not read the identity, member count or
     * picture from the reload response.
     */
    private boolean showGroupHead = false;
    
    /**
     * True while the list shows, or is about to show, noDataAdapter instead of adapter. loadTopics
     * reads it to decide between swapping adapters and only notifying.
     */
    private boolean emptyFlag = false;
    
    /**
     * 是否从首页跳转过来
     */
    boolean fromMainPage = false;
    
    int lastRequestCode = -5;
    
	/**
	 * 隐藏带进度的提示视图
	 */
    private void hideErrorView(){
        findViewById(R.id.forum_error).setVisibility(View.GONE);
    }
	/**
	 * 显示带进度的提示视图
	 */
    protected void showErrorView(){
        // Makes the shared forum_error view visible with its spinner and the settext_3 text.
        // loadTopics hides it after every response: success, error or parse failure.
        View view = findViewById(R.id.forum_error);
        view.setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.forum_error_text)).setText(Misc.getString(R.string.settext_3));
        view.findViewById(R.id.forum_error_progress).setVisibility(View.VISIBLE);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The progress view stays up from creation until the first loadTopics response calls
		 // hideErrorView.
		 showErrorView();
		contentView=new ExHeaderView(this,R.layout.interesttopiclist_content,layoutOffset);
		// The content view is inserted at index 0 of group_content before initViews runs in the
		// same task, so the list and title views are wired only after the content is attached.
		handler.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) findViewById(R.id.group_content)).addView(contentView.getView(), 0);
                initViews();
            }
        });
	}
	
	private void initViews(){
	    // A fresh list must exist before the adapter is built below, because the adapter keeps
	    // this instance.
	    this.topicList = new ArrayList<ViewStateProvider>();
        Intent it = getIntent();
        if(it != null) {
            if(it.hasExtra("mainpage_sister_toforum")){
                this.fromMainPage = true;
            }
        }
        Intent intent = getIntent();
        if (intent != null) {
            // groupId must be read before initPopupMenu, whose check request sends it. It is null
            // when the extra is absent, and each reload later overwrites it with the server's
            // group_id.
            this.groupId = intent.getStringExtra("interest_group_groupid");
            this.feedbackOnly = intent.getBooleanExtra("forum_is_feedback", false);
        }
        setTitleBarVisible(false);
        titleText = (TextView) findViewById(R.id.forum_group_title_text);
        rightButton = (TextView) findViewById(R.id.group_title_root).findViewById(R.id.right_text);
        leftButton = (TextView) findViewById(R.id.groupLeftButton);
        // Placeholder title until a reload replaces it with group_title.
        setGroupTitle(getString(R.string.activity_title_group));
        
        // loadTopics builds its beans with RoofTopicViewProvider and GroupTopicViewProvider as their
        // viewProvider.
        this.viewProviders = new ArrayList<Class<? extends IViewProvider>>();
        this.viewProviders.add(RoofTopicViewProvider.class);
        this.viewProviders.add(GroupTopicViewProvider.class);
        this.viewProviders.add(TopicParkViewProvider.class);
        this.adapter = new TopicListAdapter(getContext(), this.topicList, this.viewProviders);
        // Built after groupId is set, because building the menu fires the identity check with that
        // id.
        this.initPopupMenu();
        this.noDataAdapter.setType(NoDataAdapter.NEW);
        // Wires the refresh listener, which is the only caller of loadTopics, and asks for the
        // first refresh.
        this.initListView((ViewGroup) findViewById(R.id.group_content));
	}

	/**
	 * 初始化大标题上的方法
	 */
	private void setGroupTitle(String t) {
		titleText.setText(t);		
	}

	/**
	 * 设置右边的圆角按钮的方法
	 */
	private void setRightButton(String t, View.OnClickListener o, int id) {
		// The listener comes from the caller, which reads bottomClickListener. Callers therefore
		// run setBottomButton before this so the new listener is attached.
		this.rightButton.setText(t);
		this.rightButton.setOnClickListener(o);
	}

	/**
	 * Shows the drag arrow and lets both the arrow and the title button open the popup under the
	 * title. It is called only from checkUserIdentify's success, so the menu becomes reachable
	 * once an identity check has returned.
	 */
	protected void initTitleDrag() {
		final View dragView = findViewById(R.id.title_group_drag);
		dragView.setVisibility(View.VISIBLE);
		this.findViewById(R.id.forum_group_title_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches the arrow to the open image; the dismiss listener set in
						// initPopupMenu switches it back.
						dragView.setBackgroundResource(R.drawable.community_open);
						popupMenu.showAligned(titleText, true);
					}
				});
		dragView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dragView.setBackgroundResource(R.drawable.community_open);
						popupMenu.showAligned(titleText, true);
					}
				});
	}

	final void initPopupMenu() {
		// Each call creates a new popup and adds the two sort items again, so an exit item from an
		// earlier popup does not carry over.
		this.popupMenu = new TitlePopup(ApplicationManager.getContext(), Misc.dip2px(90.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popupMenu.addItem(new ActionItem(ApplicationManager.getContext(),Misc.getString(R.string.order_old_reply)));
		this.popupMenu.addItem(new ActionItem(ApplicationManager.getContext(),Misc.getString(R.string.order_new_reply)));

		// The exit item is added later, when the check response arrives, and only if
		// current_user_indentify is "0". It then sits at position 2, after the two sort items.
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("group_id", groupId));
		p.add(new BasicNameValuePair("uid", ApiRequester.getInstance().getUid()));
		ApiRequester.getInstance().request("topic@topicGroup", "check", p,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject resultJson)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						// 获取用户身份
						String currentUserIndentify = resultJson.getJSONObject("data").getString("current_user_indentify");
						if (currentUserIndentify.equals("0")) {
							// 初始化列表中的最后一项
							popupMenu.addItem(new ActionItem(ApplicationManager.getContext(),Misc.getString(R.string.exit_group)));
						}
					}

					// A failed check leaves the menu with only the two sort items.
					@Override
					public void onError(JSONObject e) {
					}
				});

		this.popupMenu.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
					@Override
					public void onItemSelected(ActionItem item, int position) {
						// Every choice marks the next load as a reload, so the list is cleared and
						// the group data is read again.
						popupMenu.setSelectedIndex(position);
						needReload = true;
						// Position 0 sets sortType 1 and position 1 sets sortType 2. loadTopics
						// sends that number as the sortType parameter.
						if (position == 0) {
							sortType = 1;
							// Guarded because refreshListView is assigned in initListView, which
							// runs after this menu is built.
							if (refreshListView != null) {
								refreshListView.setRefreshing(true);
							}
							EventTracker.getInstance().track(new String[] {
													getContext().getClass().getSimpleName(),
													EventTracker.TrackEvent.FORUM_LAST_TOPIC.toKey() });

							Misc.showToast(R.string.forum_alert_new_topic);
						} else if (1 == position) {
							sortType = 2;
							if (refreshListView != null) {
								refreshListView.setRefreshing(true);
							}
							EventTracker.getInstance().track(new String[] {
													getContext().getClass().getSimpleName(),
													EventTracker.TrackEvent.FORUM_LAST_REPLY.toKey() });
							Misc.showToast(R.string.forum_alert_new_reply);

						} else if (2 == position) {
							// Leaving asks for confirmation; only the positive button sends
							// exitGroup.
							ConfirmDialog dialog = new ConfirmDialog(
									InterestTopicList.this,
									getString(R.string.forum_add_txt_11), "退出",
									"不退了", "请选择", true);
							dialog.setPositiveListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface v, int which) {
									List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
									p.add(new BasicNameValuePair("group_id",groupId));
									ApiRequester.getInstance().request("topic@topicGroup",
													"exitGroup", p,
													new HttpRequest.ResponseCallback() {
														@Override
														public void onSuccess(JSONObject resultJson)throws JSONException, SecurityException,IllegalArgumentException, NoSuchMethodException,InstantiationException, IllegalAccessException,InvocationTargetException {															
															// After leaving, the items are cleared, the identity
															// is re-checked to reset the title button, and the
															// menu is rebuilt. The exit item returns only if the
															// new check answers "0".
															popupMenu.clearItems();
															checkUserIdentify();
															initPopupMenu(); // 需要把菜单中退出的选项更新一下
															Misc.showToast(R.string.exit_ok);
														}

														@Override
														public void onError(JSONObject e) {
															Misc.showToast(R.string.exit_error);
														}
													});

									// The dialog closes as soon as the request is sent, without
									// waiting for its result.
									v.dismiss();
								}
							});
							dialog.show();
						}
					}
				});
		// Starts with the first sort item selected, matching the initial sortType of 1.
		this.popupMenu.setSelectedIndex(0);
		this.popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						findViewById(R.id.title_group_drag).setBackgroundResource(R.drawable.community_back);
					}
				});
	}
	
	private void setBottomButton(int type) {
		// Only stores a listener. Type 1 opens the topic composer, 2 joins the group and -2 just
		// shows the forum_add_txt_9 toast. Any other type leaves the previous listener in place.
		switch (type) {
		case -2:
			this.bottomClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Misc.showToast(Misc.getString(R.string.forum_add_txt_9));
				}
			};
			break;
		case 1:
			this.bottomClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a nickname, a register broadcast is sent instead of opening the
					// composer.
					if (PostUtil.isNickEmpty()) {
						Intent i = new Intent("com.obnolio.ubaby.logic.register");
						sendBroadcast(i);
					} else {
						Intent it = new Intent();
						it.putExtra("interest_group_groupid", groupId);
						it.setClass(InterestTopicList.this, AddTopicActivity.class);
						// Request code 34438. onActivityResult acts on result codes 4 and 5 and
						// does not look at this code.
						startActivityForResult(it, 34438);
					}
				}
			};
			break;
		case 2:
			this.bottomClickListener = new View.OnClickListener() {
				// Held by the listener so the dialog callbacks can dismiss the same dialog they
				// were shown in.
				private MessageDialog applyDialog = null;
				
				@Override
				public void onClick(View v) {
					// With no network, the tap only shows the network-error toast and nothing is
					// sent.
					if (!NetworkUtils.isNetworkAvailable()) {
						Misc.showToast(R.string.public_refresh_net_err);
					}else{
					    if(PostUtil.isNickEmpty()){
	                        Intent i = new Intent("com.obnolio.ubaby.logic.register");
	                        sendBroadcast(i);
	                    } else {
	                    	// joiningGroup blocks a second join while a direct join is in flight
	                    	// or after an application has been sent. In that state a tap only
	                    	// shows the toast below.
	                    	if (!joiningGroup) {
	            					// 1需要填写理由申请加入，否则直接加入
	            					if ("1".equals(teamType)) {
	            						applyDialog = new MessageDialog(2);	// 弹出输入框
	            						applyDialog.setCallback(new DialogListener() {
	            								private EditText reasonInput;
	            								@Override
	            								public View createView() {
	            									View v = Misc.inflate(R.layout.apply_reason);
	            									reasonInput = (EditText) v.findViewById(R.id.et_apply_reason);
	            									return v;
	            								}
	
	            								@Override
	            								public void onShow() {}
	            								@Override
	            								public void onConfirm() {
	            									if(fromMainPage){
	            									}
	            									List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
	            									p.add(new BasicNameValuePair("group_id", groupId));
	            									// The reason is whatever the user typed and may be
	            									// empty.
	            									p.add(new BasicNameValuePair("reason", reasonInput.getText().toString()));
	
	            									ApiRequester.getInstance().request("topic@topicGroup", "joinGroup", p,
	            													new HttpRequest.ResponseCallback() {
	            														@Override
	            														public void onSuccess(JSONObject resultJson)throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,InstantiationException, IllegalAccessException, InvocationTargetException {	
	            															// A successful application shows the same
	            															// forum_add_txt_9 toast as the -2 button and sets
	            															// joiningGroup, so later taps only repeat that
	            															// toast.
	            															Misc.showToast(Misc.getString(R.string.forum_add_txt_9));
	            															checkUserIdentify();
	            															applyDialog.dismiss();
	            															joiningGroup = true;
	            														}
	            														@Override
	            														public void onError(JSONObject e) {
	            															// On failure joiningGroup stays false, so the user
	            															// can apply again.
	            															applyDialog.dismiss();
	            														}
	            													});
	            								}
	            								@Override
	            								public void onCancel() {
	            									 applyDialog.dismiss();
	            								}
	            							});
	            						applyDialog.setTitle(R.string.other_1056);
	            						applyDialog.setStyle(getHalfScreenOffset((Activity) getContext()));
	            						applyDialog.show();
	            					} else {
	            						// 可以直接加入
	            						List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
	            						p.add(new BasicNameValuePair("group_id", groupId));
	            						joiningGroup = true;	// 点击之前把标识位改为true
	            						if(fromMainPage){
	            						}
	            						ApiRequester.getInstance().request("topic@topicGroup", "joinGroup", p,
	            										new HttpRequest.ResponseCallback() {
	            											@Override
	            											public void onSuccess(JSONObject resultJson) throws JSONException,
	            															SecurityException, IllegalArgumentException,
	            															NoSuchMethodException, InstantiationException,
	            															IllegalAccessException, InvocationTargetException {
	            												Misc.showToast(Misc.getString(R.string.forum_add_txt_10));
	            												// The local identity becomes 0 at once. The menu is
	            												// then rebuilt and the server check re-run to
	            												// replace the title button.
	            												userIdentify = 0;
	            												initPopupMenu();
	            												checkUserIdentify();
	            												joiningGroup = false;	// 加入成功的话要把正在申请的标识位改为false！
	            											}
	
	            											@Override
	            											public void onError(JSONObject e) {
	            												joiningGroup = false;
	            												// Shows the server's errdesc text when present; when
	            												// it is missing or unreadable, nothing is shown.
	            												if (e != null&& e.has("errdesc")) {
	            													try {
	            														Misc.showToast(e.getString("errdesc"));
	            													} catch (JSONException e1) {
	            													}
	            												}
	            											}
	            										});
	            					}
							} else {
							    Misc.showToast(Misc.getString(R.string.forum_add_txt_9));
							}
	                    }
					}
				}
			};
			break;
		}
	}

	/**
	 * 设置listview 的显示方式
	 */
	protected void initListView(ViewGroup view) {	
		this.refreshListView = (PullToRefreshListView) view.findViewById(R.id.group_list);
		// BOTH allows pull-down, which reloads from page 0, and pull-up, which fetches the next
		// page.
		this.refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Fast scrolling follows the FAST_SCROLL_DISABLED preference, inverted.
		this.refreshListView.getRefreshableView().setFastScrollEnabled(!Prefs.getBoolean(AppConfig.FAST_SCROLL_DISABLED));
		this.refreshListView.getRefreshableView().setSelector(android.R.color.transparent);

		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down resets all paging state. The request then sends nowPage 0
						// without refreshtime, and the response clears the list.
						nextPageFlag = "";
						needReload = true;
						refreshTime = "";
						pageNumber = 0;
						loadTopics(sortType);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// nextPageFlag "0" means a later page came back with no rows, so the pull
						// is closed without a request. loadTopics repeats this check itself.
						if ( "0".equals(nextPageFlag)) {
							refreshListView.onRefreshComplete();
							Misc.showToast(R.string.public_load_finish);
							return;
						}
						loadTopics(sortType);
					}
				});
		// loadTopics is called only from this refresh listener, so the first page depends on this
		// refresh request.
		this.refreshListView.setRefreshing(false);
		this.refreshListView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {						
						// Returning false leaves touch handling to the list.
						return false;
					}
				});
		this.refreshListView.setOnItemClickListener(itemClickListener);
		SkinManager.setSkinResource((View) findViewById(R.id.group_title_root), SkinManager.SKIN_TYPE.FORUM_SKIN, "comm_titlebar_bg");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});	
	}

	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions count header views, so the header count is subtracted; with one
			// header, position 1 is adapter item 0. The cast holds because this listener is
			// removed whenever noDataAdapter is installed.
			TopicBean it = (TopicBean) adapter.getItem(position - refreshListView.getRefreshableView().getHeaderViewsCount());
			Intent intent = new Intent(parent.getContext(),TopicDetailActivity.class);
			//是否从小组详情过来
			intent.putExtra("is_from_group",true);
			intent.putExtra("topic_id", it.id + "");// 话题id
			intent.putExtra("topic_content", it.content);
			intent.putExtra("topic_NICK", it.nick);
			intent.putExtra("topic_title", it.title);
			intent.putExtra("group_name", groupTitle);
			// Request code 0. A result code of 4 or 5 from the detail screen is handled in
			// onActivityResult like any other.
			startActivityForResult(intent, 0);
		}
	};
	NoDataAdapter noDataAdapter = new NoDataAdapter();
	FooterHelper footerHelper = new FooterHelper();

	public void showGroupHead(String groupText,int count,String url){
	    // The head is inflated and added as a list header only the first time. The list's adapter
	    // is then set to null.
	    if(headView == null){
	        headView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.interestgroup_head, null);
	        applyHeadSkin();
	        //需要拦截事件 防止出现点击到底下的group_list的现象
	        headView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                }
            });
	        this.refreshListView.getRefreshableView().addHeaderView(headView);
	        this.refreshListView.setAdapter(null);
	    }
	    // Empty text, an empty url or a negative count keep whatever the head showed before; a
	    // count of 0 is still shown.
	    if(this.showGroupHead){
            RecyclingImageView headIcon = (RecyclingImageView) this.headView.findViewById(R.id.group_head_icon);
            TextView title = (TextView) this.headView.findViewById(R.id.group_head_title);
            TextView person = (TextView) this.headView.findViewById(R.id.group_head_person);
            if(!TextUtils.isEmpty(groupText)){
                title.setText(groupText);
            }
            if(count > -1){
                person.setText("小组人数：" + count);
            }
            if(!TextUtils.isEmpty(url)){
                this.imageLoader.loadImage(url, headIcon, IconEffect.GroupIconEffect);
            }
            this.headView.setVisibility(View.VISIBLE);
        }else{
            this.headView.setVisibility(View.GONE);
        }
	}

	/**
	 * 获取本用户在本小组的身份
	 */
	final void checkUserIdentify() {		
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("group_id", groupId));
		p.add(new BasicNameValuePair("uid", ApiRequester.getInstance().getUid()));
		ApiRequester.getInstance().request("topic@topicGroup", "check", p,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject resultJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {	
						// Only the codes 0, 1, -1, -2 and -3 change userIdentify, and any other
						// string keeps the previous value. The -3 test uses endsWith, so any
						// string ending in "-3" counts.
						String currentUserIndentify = resultJson.getJSONObject("data").getString("current_user_indentify");
						if (currentUserIndentify.equals("0")) {
							userIdentify = 0;
						} else if (currentUserIndentify.equals("1")) {
							userIdentify = 1;
						} else if (currentUserIndentify.equals("-1")) {
							userIdentify = -1;
						} else if (currentUserIndentify.equals("-2")) {
							userIdentify = -2;
						} else if (currentUserIndentify.endsWith("-3")) {
							userIdentify = -3;
						}
						initTitleDrag();
						// Codes 0 and 1 get the post-topic button. A negative code also gets the
						// post button when needJoinFlag is 0; needJoinFlag comes from isneed2add
						// on a reload. Otherwise -2 gets the toast-only button and -1 or -3 the
						// join button, both labelled other_10000. An unknown code with
						// needJoinFlag set keeps the current button.
						switch (userIdentify) {
						case 0:
							setBottomButton(1);
							setRightButton(getString(R.string.other_1009),bottomClickListener, 0);
							break;
						case 1:
							setBottomButton(1);
							setRightButton(getString(R.string.other_1009),bottomClickListener, 0);
							initTitleDrag();
							break;
						case -2:
							if (needJoinFlag == 0) {
								setBottomButton(1);
								setRightButton(getString(R.string.other_1009),bottomClickListener, 0);
								break;
							}
							setBottomButton(-2);
							setRightButton(getString(R.string.other_10000),bottomClickListener, 0);
							break;
						case -3:
							if (needJoinFlag == 0) {
								setBottomButton(1);
								setRightButton(getString(R.string.other_1009),bottomClickListener, 0);
								break;
							}
							setBottomButton(2);
							setRightButton(getString(R.string.other_10000),bottomClickListener, 0);
							break;
						case -1:
							if (needJoinFlag == 0) {
								setBottomButton(1);
								setRightButton(getString(R.string.other_1009),bottomClickListener, 0);
								break;
							}
							setBottomButton(2);
							setRightButton(getString(R.string.other_10000),bottomClickListener, 0);
							break;
						default:
							if (needJoinFlag == 0) {
								setBottomButton(1);
								setRightButton(getString(R.string.other_1009),bottomClickListener, 0);
								break;
							}
							break;
						}
					}

					@Override
					public void onError(JSONObject e) {}
				});
	}
	
	/**
	 * Half the display height minus 100 pixels; a 1920-pixel display gives 860. Used to place the
	 * join-reason dialog.
	 */
	public int getHalfScreenOffset(Activity activity){
		int offset = 0;
		Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		offset = height/2 - 100;
		return offset;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 rebuilds the menu and re-checks the identity, and 4 refreshes the list.
		// The request code is not checked, so the composer and the detail screen are handled
		// alike.
		if (resultCode == 5) {	
			initPopupMenu();
			checkUserIdentify();
			
		} else if (resultCode == 4) {
			this.refreshListView.setRefreshing();
		}
	}
	
	@Override
	protected void refreshSkin() {
		super.refreshSkin();
		// Guarded because refreshListView and headView are set only after initViews and
		// showGroupHead have run.
		if(this.refreshListView!=null){
			this.refreshListView.getRefreshableView().invalidateViews();
			this.refreshListView.setSkinBackGroud();
		}
		if(this.headView != null){
			this.applyHeadSkin();
		}
		SkinManager.setSkinResource((View) findViewById(R.id.group_title_root), SkinManager.SKIN_TYPE.FORUM_SKIN, "comm_titlebar_bg");
		SkinManager.setSkinResource((View) findViewById(R.id.simple_group_info), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_bg");
		SkinManager.setSkinColor(findViewById(R.id.menu_line), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line_2px");
		SkinManager.setSkinColor(findViewById(R.id.line1), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line");
		SkinManager.setSkinColor(findViewById(R.id.line2), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line");
		SkinManager.setSkinColor(findViewById(R.id.line3), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line");
		// The empty-state adapter is updated only while the list is showing it.
		if(this.refreshListView != null && this.refreshListView.getRefreshableView().getAdapter() == this.noDataAdapter){
			this.noDataAdapter.onLightChanged();
		}
	}
	
	private void applyHeadSkin(){
		// Needs headView already inflated; both callers make sure of that before calling.
		SkinManager.setSkinResource((View) headView.findViewById(R.id.arrow), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_arrow");
		SkinManager.setSkinColor(headView.findViewById(R.id.headLine), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_separate_line");
		SkinManager.setSkinTextColor((TextView)headView.findViewById(R.id.group_head_title), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_title_txt");
		SkinManager.setSkinTextColor((TextView)headView.findViewById(R.id.group_head_person), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_item_nick_txt");
		SkinManager.setSkinResource((ImageView)headView.findViewById(R.id.user_avatar), SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_btn_head1_normal");
	}

	/**
	 * 加载话题信息
	 */
	private synchronized void loadTopics(final int sortType) {                
        // The paging state is copied at call time, and the sort is read from the sortType field.
        // The callback decides whether to clear the list from this reload copy, not from
        // needReload, which the callback itself sets to false.
        final int sort = this.sortType;
        final String next = this.nextPageFlag;
        final String time = this.refreshTime;
        final String page = "" + this.pageNumber;
        final boolean reload = this.needReload;
        final boolean feedback = this.feedbackOnly;
        final List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
        p.add(new BasicNameValuePair("topic_group_id", groupId));
		// Same end-of-list guard as the pull-up handler.
		if ("0".equals(next)) {
			this.refreshListView.onRefreshComplete();
			Misc.showToast(R.string.public_load_finish);
			return;
		} 
		// nowPage is pageNumber: 0 on a fresh load, then 1, 2 and so on as pages arrive.
		p.add(new BasicNameValuePair("nowPage", page));
        // The refreshtime from the previous response is sent until a pull-down clears it.
        if(StringUtils.isNotEmpty(time)) {
            p.add(new BasicNameValuePair("refreshtime", time));
        }
        // Only 0, 1 and 2 are sent; any other value leaves the sortType parameter out.
        switch (sort) {
            case 0:
                p.add(new BasicNameValuePair("sortType", "0"));
                break;
            case 1:
                p.add(new BasicNameValuePair("sortType", "1"));
                break;
            case 2:
                p.add(new BasicNameValuePair("sortType", "2"));
                break;
        }
        // is_feedback goes only on reload requests of a feedback forum, never on later pages.
        if(reload && feedback) {
            p.add(new BasicNameValuePair("is_feedback", "1"));
        }
		this.refreshListView.notifyAllOk();
        ApiRequester.getInstance().request("topic@topic", "topic_list", p, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject resultJson) throws JSONException {        
                try{ 
                    String timestamp = resultJson.getString("timestamp");
                	JSONArray resultArr = resultJson.getJSONArray("list");
                	int count = resultArr.length();
                	// A reload clears the list and reads the group data again. Clearing needReload
                	// here makes later pull-ups page forward instead of reloading.
                	if(reload) {
	                    topicList.clear();
	                	needReload = false;
	                    groupTitle = resultJson.getString("group_title");
	                    setGroupTitle(groupTitle);
	                    if(showGroupHead){
	                        userIdentify = resultJson.getInt("current_user_indentify");
	                        memberNum = resultJson.getInt("membernum");
	                        groupPicUrl = resultJson.getString("pic");
	                        showGroupHead(groupTitle, memberNum, groupPicUrl);
	                    }
	                    // A type of "1" makes joining require a written reason.
	                    teamType = resultJson.getString("type");
	                    Log.e("tag_lv", "teamType = "+teamType);
	                    // needJoinFlag and groupId are updated before the identity check is
	                    // posted, so the button choice uses the new values.
	                    needJoinFlag = resultJson.getInt("isneed2add");
	                    groupId = "" + resultJson.getInt("group_id");
	                    // 检测用户在小组中的身份
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            checkUserIdentify();
	                        }
	                    });
	                    // All top topics use RoofTopicViewProvider. The first gets isTop and the last gets
	                    // isGroup; with three entries, item 0 is top and item 2 is group. With one
	                    // entry, that entry gets both.
	                    if(resultJson.has("toplist")) {
	                        JSONArray topList = resultJson.getJSONArray("toplist");
	                        int topCount = topList.length();
	                        if(topCount > 0) {
	                            for(int i = 0; i < topCount; i++) {
	                                JSONObject sub = topList.getJSONObject(i);
	                                TopicBean tb = new TopicBean();
	                                tb.id = sub.getString("id");
	                                tb.nick = sub.getString("nickName");
	                                tb.title = sub.getString("title");
	                                tb.isessence = sub.getInt("isessence") == 1;
	                                tb.isevent = sub.getInt("isevent") == 1;
	                                tb.ismedical = sub.getInt("ismedical") == 1;
	                                tb.viewProvider = RoofTopicViewProvider.class;
	                                if(i==0){
	                                	tb.isTop = true;
	                                }else {
	                                	tb.isTop = false;
	                                }
	                                if((topCount - 1) == i) {
	                                    tb.isGroup = true;
	                                }
	                                topicList.add(tb);
	                            }
	                        }
	                    }
	                    // When the top list produced rows, the topic adapter is installed now and
	                    // paging starts at 1. Otherwise emptyFlag is set, so the block after the
	                    // rows installs whichever adapter fits.
	                    if(topicList.size() > 0){
                            pageNumber = 1;
                            emptyFlag = false;
                            refreshListView.setAdapter(adapter);
                            refreshListView.setOnItemClickListener(itemClickListener);
                        }else{
                            emptyFlag = true;
                        }
                	} else {
                	    // On a later page, any rows advance pageNumber and set nextPageFlag to
                	    // "100"; no rows set "0", which stops further pull-ups. Example: after a
                	    // reload, pageNumber is 1, and a pull-up returning 20 rows moves it to 2.
                	    // If the next pull-up, sent with nowPage 2, returns 0 rows, nextPageFlag
                	    // becomes "0".
                	    if(count > 0){
                            nextPageFlag = "100";
                            ++pageNumber;
                        }else{
                            nextPageFlag = "0";
                        }
                	}
                	// count includes banned rows, which are skipped. A page made only of banned
                	// rows still advances paging but adds nothing.
                	if(count > 0) {
                		for(int i = 0; i < count; i++) {
                			JSONObject sub = resultArr.getJSONObject(i);
                			if(sub.has("is_ban") && ( 0 != (sub.getInt("is_ban")))) {
                				continue;
                			}
                			TopicBean tb = new TopicBean();
                			// piclist is required. A missing key throws into the catch below, and
                			// rows already added stay in the list.
                			JSONArray urlArr = sub.getJSONArray("piclist");
                			if (urlArr != null && urlArr.length() > 0) {
                    		
                    			for (int j = 0; j < urlArr.length(); j++) {
                    				JSONObject json=urlArr.getJSONObject(j);
                    				PictureItem pic = new PictureItem();
                    				pic.originalPic = json.getString("ori_pic");
                    				pic.thumbnail =json.getString("path");
                            		tb.pictures.add(pic);
                    			}
                    		}
                            tb.id = sub.getString("id");
                            tb.title = sub.getString("title");
                            tb.groupTitle = sub.getString("nickName");
                            tb.nick = sub.getString("nickName");
                            tb.lastreply= sub.getString("lastAnswerTime");
                            tb.settop = sub.getString("isalltop");
                            // createDate is in milliseconds and is stored as whole seconds, so
                            // 45678 becomes "45".
                            tb.createtime = "" + sub.getLong("createDate")/1000L;
                            tb.content = sub.getString("content");
                            // BBCode in content is converted only for whitelisted rows.
                            if(sub.has("is_on_whitelist")){
                            	tb.isOnWhitelist = (0 != sub.getInt("is_on_whitelist"));
                            }
                            if(tb.isOnWhitelist){
                            	tb.content = BBCodeUtil.parse(tb.content);
                            }
                            tb.dateline = sub.getString("dateline");
                            tb.timestamp = timestamp;
                            tb.isessence = sub.getInt("isessence") == 1;
                            tb.isevent = sub.getInt("isevent") == 1;
                            tb.ismedical = sub.getInt("ismedical") == 1;
                            tb.viewProvider = GroupTopicViewProvider.class;
                            tb.isGroup = true;
                            topicList.add(tb);
                		}
                	}
                	hasLoaded = true;
                	// The empty adapter is installed when emptyFlag is not set, and on every empty
                	// reload. Item clicks are removed because its rows are not TopicBeans.
                	if(topicList.size() == 0){
                	    if(!emptyFlag || reload){
                	        refreshListView.setAdapter(noDataAdapter);
                            emptyFlag = true;
                            refreshListView.setOnItemClickListener(null);
                	    }
                	    Misc.showToast(R.string.public_load_empty);
                	} else {
                		// A reload that returns rows restarts paging at page 1, even when the top
                		// list was empty.
                		if(reload) {
        	                pageNumber = 1;
        	            }
                	    if(emptyFlag){
                	        emptyFlag = false;
                	        refreshListView.setAdapter(adapter);
                	        refreshListView.setOnItemClickListener(itemClickListener);
                	    }else{
                	         adapter.notifyDataSetChanged();
                	    }
                	}
                	// refreshtime is read after the rows. If the key is missing, it throws into
                	// the catch, which still completes the refresh.
                	refreshTime = resultJson.get("refreshtime").toString();
                	refreshListView.onRefreshComplete();
                	 hideErrorView();
                } catch (Exception e) {                	
                    e.printStackTrace();
                    refreshListView.onRefreshComplete();
                		 hideErrorView();
                    return;
                }
            }

            @Override
            public void onError(JSONObject e) {
                // The network-error view appears only when nothing has ever loaded and the error
                // object is null. Otherwise a toast is shown whenever something has loaded. With
                // nothing loaded and a non-null error object, neither is shown.
                refreshListView.onRefreshComplete();
                if(topicList.size() > 0){
                    hasLoaded = true;
                }
                if(adapter.getCount()==0 && !hasLoaded){
                    if(e==null){
                        refreshListView.notifyNetError();
                    }
                }else{
                    Misc.showToast(R.string.public_refresh_net_err);
                }
                 hideErrorView();
            }
        });
    
	}

	/**
	 * Resuming does not reload. Reloads come from pull gestures, the sort menu and result code 4
	 * in onActivityResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
	}

}
