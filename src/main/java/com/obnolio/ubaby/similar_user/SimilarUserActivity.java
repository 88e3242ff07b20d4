/*
 * Shows a paged, pull-to-refresh list of users recommended for the tag passed in the launching
 * intent, under a colored header that names that tag. Each request goes through requestUserList,
 * and parseUserList fills the shared userList that the adapter reads. The page and isFirstPage
 * fields decide whether a response replaces the rows or adds to them. A loading dialog is tracked
 * by isRequesting and is hidden by a two-minute timeout if no response hides it first. Row buttons
 * call changeRelation to follow a user, and tapping a row opens that user's zone.
 */
package com.obnolio.ubaby.similar_user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.user.UserSession;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.user.LoginIntentFactory;
import com.obnolio.ubaby.model.chat.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarUserActivity extends Main implements AdapterView.OnItemClickListener{

	private PullToRefreshListView listView;
	/**
	 * Backing data for SimilarUserAdapter, one MessageItem per user row, in the order the server
	 * returned them.
	 */
	private List<MessageItem> userList = new ArrayList<MessageItem>();
	private SimilarUserAdapter adapter;
	private SpannableString hintText;

	/**
	 * True makes the next non-empty response replace userList and set page to 1. False makes it
	 * append and add one to page.
	 */
	private boolean isFirstPage = true; // 是否刷新
	/**
	 * Sent as nowPage. Example: it starts at 0, the first response sets it to 1, a pull-up then
	 * requests nowPage=1, and that response moves it to 2.
	 */
	private int page = 0; // 页数
	private String timestamp = ""; // recommend_user list时间戳
	/**
	 * Set by showLoading and cleared by hideLoading; the timeout handler reads it.
	 */
	private boolean isRequesting = false;
	private String tagName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitle(true, "相似用户");
		tagName = getIntent().getStringExtra("tagName");
		// Never null after this point, so buildHintText and the "tag" request parameter can use it
		// directly; a missing extra gives the header "根据##推荐…".
		tagName = (tagName == null) ? "" : tagName;
		setupViews();
	}

	private void setupViews() {
		initListView();
		// Empties the list before the adapter is attached, so the first getCount returns 0.
		clearUserList();

		startLoadingWithTimeout();

		adapter = new SimilarUserAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setIsDark(false);
	}

	private void startLoadingWithTimeout() {
		showLoading();
		// Posts message 10086 to handler after 120000 ms (two minutes), the fallback that closes
		// the dialog.
		handler.sendEmptyMessageDelayed(10086, 120000);
	}

	private void clearUserList() {
		userList.clear();
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.myAttentionList);
		// With PULL_FROM_END, the user's gesture is a pull-up at the list end, which runs
		// onPullUpToRefresh and loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.KEY_FAST_SCROLL_DISABLED));
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		// Runs before setAdapter in setupViews; older ListView versions require headers to be
		// added before the adapter.
		addTagHeader(listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts from the first page so the response replaces the list.
				page = 0;
				isFirstPage = true;
				requestUserList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestUserList();
				// Cleared after the request is issued; the response handler reads the flag to
				// decide whether to append.
				isFirstPage = false;
			}

		});

		listView.setRefreshing(false);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch for the list's own scrolling and click
				// handling.
				return false;
			}
		});
	}

	private void addTagHeader(PullToRefreshListView listView2) {
		TextView hintText = new TextView(this);
		hintText.setPadding(MiscUtils.dip2px(10.0F),
				MiscUtils.dip2px(10.0F),
				MiscUtils.dip2px(10.0F),
				MiscUtils.dip2px(10.0F));
		hintText.setBackgroundColor(getResources().getColor(R.color.gray4));
		hintText.setText(buildHintText(tagName));
		hintText.setClickable(false);
		listView2.getRefreshableView().addHeaderView(hintText);
	}

	/**
	 * Sends uid, nowPage and tag to queryRecommendUser. Every callback path hides the dialog and
	 * ends the refresh indicator.
	 */
	private void requestUserList() {
		String uid = UserSession.getUserId();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nowPage", page + ""));
		params.add(new BasicNameValuePair("tag", tagName));
		ApiClient.getInstance().requestAsync("user@im", "queryRecommendUser", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				parseUserList(json);
				hideLoading();
				listView.onRefreshComplete();
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				hideLoading();
				listView.onRefreshComplete();
				// A null json means no response body. An empty list then shows the network-error
				// view, while an already filled list keeps its rows and only shows a toast.
				if (null == json) {
					if (userList.size() == 0) {
						listView.notifyNetError();
					} else {
						MiscUtils.showToast(MiscUtils.getString(R.string.public_refresh_net_err));
					}
				}
			}
		});
	}

	/**
	 * A missing RecommendUserList key or an empty array leaves userList untouched. The check at
	 * the end shows the empty message whenever no rows exist.
	 */
	private void parseUserList(JSONObject json) throws JSONException {
		if(json != null){
			if (json.has("RecommendUserList")) {
				listView.notifyAllOk();
				JSONArray userArray = json.getJSONArray("RecommendUserList");
				int size = userArray.length();
				if (size > 0) {
					// The list is cleared only after data has arrived, so an empty first-page
					// response keeps the old rows.
					if (isFirstPage) {
						userList.clear();
					}
					timestamp = json.getString("timestamp");
					for (int i = 0; i < size; i++) {
						JSONObject userObject = userArray.getJSONObject(i);
						MessageItem item = new MessageItem();
						item.userUid = userObject.getString("uid");
						item.title = userObject.getString("nick");
						item.icon = userObject.getString("icon");
						item.stepInfo = userObject.getString("step");
						item.authInfo = userObject.getString("authInfo");
						// Each getString or getLong throws JSONException when its key is absent,
						// which stops the loop there; entries added before that stay in userList.
						item.isShowAuth = userObject.getLong("isShowAuth");
						item.flag = userObject.getString("flag");
						userList.add(item);
					}
					// Example: an appended page moves page from 2 to 3, while a first page always
					// sets it back to 1.
					if(!isFirstPage)
						page++;
					else{
						page = 1;
					}
					if(userList.size() == 0){
						listView.notifyDataListEmpty(MiscUtils.getString(R.string.list_no_similar_user));
					} else {
						if (0 == size) {
							MiscUtils.showToast(R.string.public_load_finish);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			// Also reached when the key is missing or the array is empty.
			if(userList.size() == 0){
				listView.notifyDataListEmpty(MiscUtils.getString(R.string.list_no_similar_user));
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its callback runs there.
	 */
	Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// 超时后关闭加载框
			if(null != msg){
				switch (msg.what) {
				case 10086:
					// Hides the dialog only if no response has already called hideLoading.
					if(isRequesting)
						hideLoading();
					break;
				default:
					break;
				}
			}
			return true;
		}});

	/**
	 * "根据#" is three characters, so the tag occupies [3, 3+len) and gets the accent color, and the
	 * rest, including the closing "#", is gray. Example: a tag of length 3 gives gray 0–3, accent
	 * 3–6, and gray from 6 to the end.
	 */
	private SpannableString buildHintText(String tagName){
		hintText = new SpannableString("根据#" + tagName + "#推荐，您可能还对以下用户感兴趣");
		int tagLength = tagName.length();

		// 前缀"根据#"、标签名、其余文字分别着色
		ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.gray9));
		hintText.setSpan(span1, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.ubaby_43c6cd));
		hintText.setSpan(span2, 3, tagLength + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.gray9));
		hintText.setSpan(span3, tagLength + 3, hintText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return hintText;
	}

	private class SimilarUserAdapter extends BaseAdapter{
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so ids change when the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			View view;
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view; the holder stored as the
				// tag saves the view lookups on reuse.
				view = inflater.inflate(R.layout.chat_item_listview_delete, null);
				view.setBackgroundColor(android.graphics.Color.WHITE);
				holder = new ItemHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemHolder) view.getTag();
			}

			final MessageItem item = userList.get(position);
			// Requests the avatar sized to 50dp square, which keeps the download to the displayed
			// size.
			String imageUrl = LinkBuilder.buildSizedUrl(item.icon, MiscUtils.dip2px(50.0F), MiscUtils.dip2px(50.0F), 90, 1, 1);
			ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.circleCrop(true)
					.placeholder(R.drawable.group_default_avatar)
					.build();
			GlideImageLoader.load(ApplicationManager.getContext(), holder.avatar, imageUrl, options, null);
			holder.titleView.setText(item.title);
			//显示认证信息，如果没有显示妈妈等级,认证信息长度为0时不显示
			long isShowInfo = item.isShowAuth;
			// An isShowAuth of 1 shows the auth text, and any other value shows the step text.
			holder.msgView.setText(1 == isShowInfo ? item.authInfo : item.stepInfo);
			String authInfo = item.authInfo;
			if(!TextUtils.isEmpty(authInfo)){
				holder.levelIcon.setVisibility(authInfo.length()>0 ? View.VISIBLE : View.GONE);
			} else {
				holder.levelIcon.setVisibility(View.GONE);
			}

			// Both branches set the background and the listener, so a recycled row never keeps the
			// previous user's follow button.
			if ("0".equals(item.flag) && !item.userUid.equals(UserSession.getUserId())) { // 未关注且不是自己才显示关注按钮
				holder.relationButton.setBackgroundResource(R.drawable.fans_attention_add_2);
				holder.relationButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Users without a nickname are sent to login instead of following.
						if(PostUtil.isNickEmpty()){
							startActivity(LoginIntentFactory.createIntent(getContext()));
						} else {
							PageTracker.getInstance().track(new String[]{"SimilarUserActivity", PageTracker.TrackEvent.Profile_TagPage_AddAttention.toKey()});
							// The row position is passed as the userList index; it is valid
							// because getView positions exclude the header.
							changeRelation("1", item.userUid, position);
						}
					}
				});
			} else { // 已关注或自己没有按钮
				holder.relationButton.setBackgroundResource(R.color.transparent);
				holder.relationButton.setOnClickListener(null);
			}
			return view;
		}
	}

	/**
	 * Sends target_openid and opt to the relation endpoint. On success the captured item's flag
	 * becomes "1", so the next getView hides its button.
	 */
	private void changeRelation(final String opt, final String targetOpenId, final int index){
		final MessageItem item = (MessageItem) userList.get(index);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("target_openid", targetOpenId));
		params.add(new BasicNameValuePair("opt", opt));

		ApiClient.getInstance().requestAsync("user@im", "relation", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				// Throws if errno is absent, which skips marking the user as followed.
				json.getString("errno");
				// 标记为已关注
				item.flag = "1";
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				if (null == json) {
					// A network failure is only logged; the button stays so the user can tap
					// again.
					MiscUtils.logResource(R.string.public_refresh_net_err);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the tag header. With one header, position 1 maps to userList index 0,
		// and a tap on the header (position 0) is ignored.
		int offset = listView.getRefreshableView().getHeaderViewsCount();
		if (position >= offset) {
			MessageItem item = (MessageItem) adapter.getItem(position - offset);
			// The current user is recognized by the stored "user_id" preference and gets a toast
			// instead of opening a zone page.
			if (item.userUid.equals(PrefsHelper.getString("user_id"))) {
				MiscUtils.showToast("亲,这是你自己哦~");
			} else {
				Intent intent = new Intent(this, SelfZoneTabActivity.class);
				intent.putExtra("im_receiver_uid", item.userUid);
				intent.putExtra("user_nick", item.title);
				startActivity(intent);
			}
		}
	}

	/**
	 * Caches the view lookups for one row of the chat_item_listview_delete layout.
	 */
	public class ItemHolder {
		public RecyclingImageView avatar;
		public TextView titleView;
		public TextView msgView;
		public TextView relationText;
		public TextView deleteView;
		public TextView editView;
		public TextView relationButton;
		public ImageView levelIcon;

		ItemHolder(View view) {
			avatar = (RecyclingImageView) view.findViewById(R.id.icon);
			titleView = (TextView) view.findViewById(R.id.title);
			msgView = (TextView) view.findViewById(R.id.msg);
			relationText = (TextView) view.findViewById(R.id.relationTxt);
			deleteView = (TextView) view.findViewById(R.id.delete);
			editView = (TextView) view.findViewById(R.id.edit);
			relationButton = (TextView) view.findViewById(R.id.relationBtn);
			levelIcon = (ImageView) view.findViewById(R.id.iv_levelIcon);
		}
	}

	public void showLoading() {
		isRequesting = true;
		if (!getLoadingDialog().isShowing())
			getLoadingDialog().show();
	}

	public void hideLoading() {
		isRequesting = false;
		if (getLoadingDialog().isShowing())
			getLoadingDialog().cancel();
	}

	private LoadingDialog loadingDialog;

	/**
	 * Created on first use and reused, so showLoading and hideLoading always act on the same
	 * dialog.
	 */
	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils.getString(R.string.settext_3));
		}
		return loadingDialog;
	}
}
