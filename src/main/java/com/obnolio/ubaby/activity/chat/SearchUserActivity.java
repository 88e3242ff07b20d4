/*
 * Runs a live user search: text typed into the search box is debounced, sent to the search
 * endpoint, and the parsed users are shown in a pull-to-refresh list. The shared users list backs
 * the adapter and is changed by the search pipeline, the follow-button callbacks and the unfollow
 * dialog, always by position. Each row shows a follow button whose icon and click action are
 * chosen from the row's relationValue label. A click on it sends a relation change, and the
 * success callback rewrites that item's relation and refreshes the list.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import com.bumptech.glide.Glide;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.endpoints.user.SearchApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.controller.views.BaseSlideView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.chat.MessageItem;
import com.obnolio.ubaby.views.components.SlideView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends Main implements AdapterView.OnItemClickListener, BaseSlideView.OnSlideListener {

	/**
	 * Its text changes drive the whole search pipeline; the delete button only clears it.
	 */
	private EditText searchInput;
	private PullToRefreshListView listView;
	private SearchUserAdapter adapter;
	/**
	 * Backing list for the adapter; rows, click listeners and relation callbacks all index into it
	 * by position.
	 */
	private List<MessageItem> users = new ArrayList<MessageItem>();
	/**
	 * Starts true, so the first parsed page sets page to 1; a pull up sets it false so the next
	 * parse increments page instead.
	 */
	private boolean refreshing = true;// 刷新标志
	private int page = 0;// 翻页

	/**
	 * Replaced by the response's lastId only when that response holds at least one user.
	 */
	private String lastId = "0";// 列表lastId
	/**
	 * Created on first use and reused; its positive listener is replaced on every confirmUnfollow
	 * call.
	 */
	private ConfirmDialog unfollowDialog = null;// 取消关注确认框
	/**
	 * The row last reported as opened through onSlide, kept so it can be shrunk when another row
	 * starts sliding.
	 */
	private SlideView slideView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "粉丝");
		setupViews();
	}

	/**
	 * 设置视图
	 */
	private void setupViews() {

		// Views must be bound first, because the adapter is attached to listView and searchUsers
		// subscribes to searchInput.
		bindViews();// 绑定明细视图

		clearUsers();

		adapter = new SearchUserAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setIsDark(false);

		// Subscribed after the adapter exists, since the filter step calls
		// adapter.notifyDataSetChanged on every debounced text.
		searchUsers();
	}

	private void searchUsers() {
		// Common params and the service are built once and reused for every query in this
		// subscription.
		final Map<String, String> params = ForumApi.getInstance().getCommonParams();
		final SearchApi searchApi = RetrofitFactory.getInstance().createService(SearchApi.class,
				ApiConfig.getInstance().getApiHost());
		// RxBinding emits the current text on subscribe, so an empty box passes through debounce
		// and is then dropped by the filter without a request.
		com.jakewharton.rxbinding.widget.RxTextView.textChanges(searchInput).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.debounce(600L, TimeUnit.MILLISECONDS, rx.android.schedulers.AndroidSchedulers.mainThread()).filter(new Func1<CharSequence, Boolean>() {
					@Override
					public Boolean call(CharSequence charSequence) {
						// Runs on the main thread because debounce uses the main scheduler; every
						// settled text, empty or not, clears the old results before a new query.
						users.clear();
						adapter.notifyDataSetChanged();
						return charSequence.length() > 0;
					}
				}).observeOn(rx.schedulers.Schedulers.io()).switchMap(new Func1<CharSequence, Observable<String>>() {
					@Override
					public Observable<String> call(CharSequence charSequence) {
						// switchMap unsubscribes a still-running request when a newer query
						// arrives. A failed request becomes "error result" here so the outer
						// stream stays alive for later typing.
						return searchApi.searchGroups(params, "3", charSequence.toString())
								.onErrorResumeNext(Observable.<String>just("error result"));
					}
				}).subscribeOn(rx.schedulers.Schedulers.io()).onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
					@Override
					public Observable<? extends String> call(Throwable throwable) {
						return Observable.just("error result");
					}
				}).map(new Func1<String, ArrayList<MessageItem>>() {
					@Override
					public ArrayList<MessageItem> call(String result) {
						try {
							// "error result" is not JSON, so a failed search throws JSONException
							// here and maps to null, which showResults counts as zero users.
							return parseUsers(new JSONObject(result));
						} catch (JSONException e) {
							return null;
						}
					}
				}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
					@Override
					public void call(Object users) {
						showResults((ArrayList<MessageItem>) users);
					}

					public void showResults(ArrayList<MessageItem> users) {
						listView.onRefreshComplete();
						SearchUserActivity.this.users.clear();
						// null from a parse error and an empty list both give size 0, and both end
						// with the empty-list tip, because users was just cleared.
						int size = (users == null ? 0 : users.size());
						if (size > 0) {
							SearchUserActivity.this.users.addAll(users);
						}
						if (SearchUserActivity.this.users.size() == 0) {
							listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_7));
						} else {
							if (size == 0) {
								MiscUtils.logResource(R.string.public_load_finish);
							}
							adapter.notifyDataSetChanged();
						}
						if (SearchUserActivity.this.users.size() == 0) {
							listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_7));
						}
					}
				});
	}

	/**
	 * 清空用户
	 */
	private void clearUsers() {
		users.clear();
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pointList);
		// Only pulling from the end is enabled; its listener only sets refreshing to false.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Fast scroll is off when the stored KEY_NO_FAST_SCROLL flag is true, and on otherwise.
		listView.getRefreshableView().setFastScrollEnabled(PrefsHelper.getBoolean(AppConfig.KEY_NO_FAST_SCROLL) ? false : true);
		listView.getRefreshableView().setSelector(android.R.color.transparent);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				refreshing = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
			}
		});
		listView.setRefreshing(false);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the list's own handling.
				return false;
			}
		});

		searchInput = (EditText) findViewById(R.id.input_word);
		// throttleFirst drops repeat taps within 500 ms. Clearing the text runs through the search
		// stream: after the debounce the list is emptied and the empty query is filtered out.
		com.jakewharton.rxbinding.view.RxView.clicks(findViewById(R.id.delete)).throttleFirst(500L, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						clearSearch(aVoid);
					}

					public void clearSearch(Void aVoid) {
						searchInput.setText("");
					}
				});
	}

	/**
	 * Builds one MessageItem per entry of the "user" array. A JSON object without "user" gives an
	 * empty list and leaves lastId and page as they were; a missing field in any entry throws
	 * JSONException, which the caller turns into null.
	 */
	private ArrayList<MessageItem> parseUsers(JSONObject json) throws JSONException {
		ArrayList<MessageItem> users = new ArrayList<MessageItem>();
		if (json != null && json.has("user")) {
			JSONArray array = json.getJSONArray("user");
			int size = array.length();
			if (size > 0) {
				this.lastId = json.getString("lastId");
			}
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);

				MessageItem info = new MessageItem();
				info.title = obj.getString("nick");
				info.userUid = obj.getString("uid");
				info.userAvatar = obj.getString("avatar");
				info.stepInfo = obj.getString("fansNum");
				// isFollowing 0 gives relation "4", shown as 加关注; any other value, such as 1,
				// gives "1", shown as 已关注.
				info.relation = (obj.getInt("isFollowing") == 0 ? "4" : "1");
				if ("1".equals(info.relation)) {
					info.relationValue = "已关注";
					info.canSlide = false;
				} else if ("2".equals(info.relation)) {
					info.relationValue = "相互关注";
					info.canSlide = false;
				} else if ("-1".equals(info.relation)) {
					info.relationValue = "加关注";
					info.canSlide = false;
				} else if ("3".equals(info.relation)) {
					info.relationValue = "黑名单";
					info.canSlide = false;
				} else if ("0".equals(info.relation)) {
					info.relationValue = "本尊";
					info.canSlide = false;
				} else if ("4".equals(info.relation)) {// 4显示加关注图标
					info.relationValue = "加关注";
					info.canSlide = false;
				} else if ("5".equals(info.relation)) {// 你被对方屏蔽了
					info.relationValue = "加关注";
					info.canSlide = false;
				} else {
					info.relationValue = "升级";
					info.canSlide = false;
				}

				users.add(info);
			}

			// Runs whenever the "user" key is present, even for an empty array: a pull-up parse
			// increments page, any other parse resets it to 1.
			if (!refreshing) {
				this.page++;
			} else {
				this.page = 1;
			}
		}
		return users;
	}

	/**
	 * 关注/取消关注
	 */
	private void changeRelation(final String opt, final String targetOpenId, final int position) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("target_openid", targetOpenId));
		params.add(new BasicNameValuePair("opt", opt));
		// The item is captured before the request, so the callback updates that same object even
		// if the list has changed by the time the response arrives.
		final MessageItem target = users.get(position);

		ApiClient.getInstance().requestAsync("user@im", "relation", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				String errno = json.getString("errno");
				if ("0".equals(errno)) {// 操作成功
					MessageItem item = target;
					// For an item marked isOwner, a successful unfollow removes the row instead of
					// changing its label.
					if (item.isOwner && "2".equals(opt)) {
						users.remove(item);
					} else {
						// The label is rewritten only when the response carries "relation";
						// without it the item keeps its old state but the list is still refreshed.
						if (json.has("relation")) {
							String relation = json.getString("relation");
							item.relation = relation;
							if ("1".equals(item.relation)) {
								item.relationValue = "已关注";
								item.canSlide = false;
							} else if ("2".equals(item.relation)) {
								item.relationValue = "相互关注";
								item.canSlide = false;
							} else if ("-1".equals(item.relation)) {
								item.relationValue = "加关注";
								item.canSlide = false;
							} else if ("3".equals(item.relation)) {
								item.relationValue = "黑名单";
								item.canSlide = false;
							} else if ("0".equals(item.relation)) {
								item.relationValue = "本尊";
								item.canSlide = false;
							} else if ("4".equals(item.relation)) {// 加关注
								item.relationValue = "加关注";
								item.canSlide = false;
							} else if ("5".equals(item.relation)) {// 你被对方屏蔽了
								// Unlike the parser, relation "5" from this response is labelled
								// 逆向黑名单, which getView shows with the add-follow icon.
								item.relationValue = "逆向黑名单";
								item.canSlide = false;
							} else {
								item.relationValue = "升级";
								item.canSlide = false;
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else if ("2001".equals(errno)) {
				} else if ("2002".equals(errno)) {
				}
			}

			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				// Only a failure without any JSON body shows the network error message.
				if (json == null) {
					MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
				}
			}
		});
	}

	/**
	 * 取消关注
	 */
	private void confirmUnfollow(final int position) {
		// With no nickname set, the login page opens instead of the dialog, and no request is
		// sent.
		if (PostUtil.isNickEmpty()) {
			Intent intent = new Intent(getContext(), LoginAndReg.class);
			intent.putExtra("login_page_show_reg", "");
			intent.putExtra("need_show_back_btn", true);
			intent.putExtra("login_page_source", "la");
			startActivity(intent);
		} else {

			if (unfollowDialog == null) {
				unfollowDialog = new ConfirmDialog(this, "确定取消关注吗?", MiscUtils.getStringResource(R.string.btn_ok),
						MiscUtils.getStringResource(R.string.btn_cancle), "取消关注", true);
			}
			// The row is looked up again at call time, so position must still be valid in users
			// when the dialog opens.
			if (position > -1) {
				final MessageItem item = users.get(position);
				// The listener is set anew on each call, so the shared dialog always acts on the
				// most recent row.
				unfollowDialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeRelation("2", item.userUid, position);
					}
				});
				unfollowDialog.show();
			}
		}
	}

	@Override
	public void onSlide(View view, int status) {

		if (slideView != null && slideView != view) {
			slideView.shrink();
		}

		if (status == 2) {
			slideView = (SlideView) view;
		}
	}

	/**
	 * 选择关注人员
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's positions include its header rows, so the header count is subtracted to get
		// the index into users.
		MessageItem item = (MessageItem) adapter.getItem(position
				- listView.getRefreshableView().getHeaderViewsCount());
		// Tapping the signed-in user's own row, matched against the stored user_id, only shows a
		// message; other rows open that user's zone with uid and nick.
		if (item.userUid.equals(PrefsHelper.getString("user_id"))) {
			MiscUtils.logMessage("亲,这是你自己哦~");
		} else {
			Intent intent = new Intent(this, SelfZoneTabActivity.class);
			intent.putExtra("im_receiver_uid", item.userUid);
			intent.putExtra("user_nick", item.title);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showUpgradeTip() {
		new HtmlDialog(getContext(), "温馨提示", "暂不支持,需要升级").show();
	}

	/**
	 * 提示不能添加对方为关注人
	 * 
	 * @param username
	 */
	private void showCannotAddTip(String username) {

		// The username argument is not shown in the dialog; the message text is fixed.
		HtmlDialog dialog = new HtmlDialog(getContext(), "\n温馨提示", "由于对方设置，您不能添加对方为关注人" + "\n\n");
		dialog.show();
	}

	/**
	 * Caches the row's child views; it is stored as the SlideView's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		public RecyclingImageView iconView;
		public TextView titleView;
		public TextView msgView;
		public TextView relationView;
		public TextView deleteView;
		public TextView editView;

		ViewHolder(View v) {
			iconView = (RecyclingImageView) v.findViewById(R.id.icon);
			titleView = (TextView) v.findViewById(R.id.title);
			msgView = (TextView) v.findViewById(R.id.msg);
			relationView = (TextView) v.findViewById(R.id.relationTxt);
			deleteView = (TextView) v.findViewById(R.id.delete);
			editView = (TextView) v.findViewById(R.id.edit);
		}
	}

	private class SearchUserAdapter extends BaseAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		SearchUserAdapter() {
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int i) {
			return users.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Recycled rows arrive as the SlideView created earlier, so the cast holds for any view
		 * this adapter has returned.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			final ViewHolder holder;
			if (slideView == null) {
				View itemView = inflater.inflate(R.layout.chat_item_listview_delete, null);
				// New rows wrap the inflated layout in a SlideView whose revealed button is the
				// unfollow action.
				slideView = new SlideView(SearchUserActivity.this, 1);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(SearchUserActivity.this);
				slideView.setTag(holder);

				slideView.setButtonText("取消\n关注");
			} else {
				holder = (ViewHolder) slideView.getTag();
			}

			final MessageItem item = (MessageItem) users.get(position);
			item.slideView = slideView;
			// Each bind shrinks the row, so a recycled view never shows the open state left over
			// from another user.
			item.slideView.shrink();

			// The avatar is requested at 50 dp square, cropped to a circle, with the default head
			// image used on error.
			String url = LinkBuilder.buildSizedUrl(item.userAvatar, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 90,
					1, 1);
			Glide.with(getContext()).load(url)
					.transform(new CircleCrop(getContext()))
					.error(R.drawable.forum_acquiesce_head).into(holder.iconView);
			// Nicknames go through MarkupUtils.toHtml and then Html.fromHtml, so markup in a nick
			// is displayed as styled text.
			Spanned htmlTitle = Html.fromHtml(MarkupUtils.toHtml(item.title));
			holder.titleView.setText(htmlTitle);

			holder.msgView.setText(item.stepInfo);

			// Both followed states open the unfollow confirmation; the listeners capture position
			// and read users when clicked.
			if ("相互关注".equals(item.relationValue)) {
				holder.relationView.setBackgroundResource(R.drawable.fans_attention_mutual_2);
				holder.relationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmUnfollow(position);
					}
				});
			} else if ("已关注".equals(item.relationValue)) {
				holder.relationView.setBackgroundResource(R.drawable.fans_attention_2);
				holder.relationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmUnfollow(position);
					}
				});
			} else if ("加关注".equals(item.relationValue) || "逆向黑名单".equals(item.relationValue)) {// 加关注
				holder.relationView.setBackgroundResource(R.drawable.fans_attention_add_2);
				holder.relationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PostUtil.isNickEmpty()) {
							Intent intent = new Intent(getContext(), LoginAndReg.class);
							intent.putExtra("login_page_show_reg", "");
							intent.putExtra("need_show_back_btn", true);
							intent.putExtra("login_page_source", "la");
							getContext().startActivity(intent);
						} else {
							MessageItem item = (MessageItem) users.get(position);
							// Relation "5" only shows a tip dialog and sends no request.
							if ("5".equals(item.relation)) {// 你被对方屏蔽了
								showCannotAddTip(item.title);
							} else {
								changeRelation("1", item.userUid, position);
							}
						}

					}
				});
			} else if ("升级".equals(item.relationValue)) {
				holder.relationView.setBackgroundResource(R.drawable.ranking_help);
				holder.relationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showUpgradeTip();
					}
				});
			} else if ("黑名单".equals(item.relationValue)) {
				holder.relationView.setBackgroundResource(R.drawable.fans_attention_add_blacklist);
				holder.relationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageItem item = (MessageItem) users.get(position);
						changeRelation("4", item.userUid, position);
					}
				});
			} else if ("本尊".equals(item.relationValue)) {
				holder.relationView.setBackgroundResource(0);
			}

			// The slide-out delete button also goes through the unfollow confirmation for this
			// position.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmUnfollow(position);
				}
			});

			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.notifyDataSetChanged();
				}
			});

			return slideView;
		}
	}

}
