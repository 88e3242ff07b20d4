/*
 * Shows a pull-to-refresh list of users fetched from the "userlist" endpoint, either for the
 * signed-in user or for the user whose uid arrives in the "attention_user_uid" extra. Each pull
 * calls loadList, and its callback hands the response to parseList. parseList fills the shared
 * items list, advances page and timestamp, and refreshes the adapter. Long presses, slide-out
 * delete buttons and per-row relation buttons go through showDeleteDialog or updateRelation, which
 * posts to the "relation" endpoint and then patches or removes the item at the given position.
 * ListView positions are shifted by the header count before they index items.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.views.BaseSlideView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.chat.MessageItem;
import com.obnolio.ubaby.views.components.SlideView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注我的人列表(和他的人列表)
 */
public class MyAttentionOfUsAct extends Main implements AdapterView.OnItemClickListener, BaseSlideView.OnSlideListener{
	private PullToRefreshListView listView;
	/**
	 * Backing list shared by the adapter, parseList, updateRelation and the click handlers; its
	 * indexes are adapter positions, which exclude the ListView header rows.
	 */
	private List<MessageItem> items = new ArrayList<MessageItem>();
	private AttentionAdapter adapter;

	/**
	 * Row last reported by onSlide with action 2; kept so it can be shrunk when a different row
	 * starts sliding.
	 */
	private SlideView slideView;//侧滑删除

	/**
	 * Empty when viewing one's own list; when set, it is sent as user_id and compared with the
	 * stored user_id to decide ownership.
	 */
	private String attentionUid = "";
	
	/**
	 * When true, parseList clears items before adding a non-empty page and sets page to 1 instead
	 * of incrementing it.
	 */
	private boolean isRefresh = true ; // 是否正在刷新第一页数据
	/**
	 * At 0 no nowPage parameter is sent; for example, a pull-down sends none and the response sets
	 * page to 1, then a pull-up sends nowPage=1 and its response makes page 2.
	 */
	private int page = 0; // 当前列表是第几页
	/**
	 * Copied from each non-empty response and sent as refreshtime on every later request,
	 * pull-downs included.
	 */
	private String timestamp = "";//获取列表刷新时间
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, "");
		// Read before setupViews, which compares it with the stored user id.
		attentionUid = getIntent().getStringExtra("attention_user_uid");//读取他的人的uid
		setupViews();
	}

	private void setupViews() {

		// Must run first because it assigns listView, which the following lines use.
		initListView();
		clearItems();
		adapter = new AttentionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		String mel = PrefsHelper.getString("user_id");
		// Long-press removal is registered only when no uid was passed or the uid is the user's
		// own, the same ownership rule parseList applies per item.
		if(TextUtils.isEmpty(attentionUid) || mel.equals(attentionUid)){//只有自己的列表才允许长按删除
			listView.getRefreshableView().setOnItemLongClickListener(this.itemLongClickListener);
		}

		listView.setIsDark(false);
	}

	/**
	 * 清除所有item
	 */
	private void clearItems(){
		items.clear();
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.myAttentionList);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Resetting page to 0 drops nowPage from the request so the server returns the
				// first page.
				page = 0;
				isRefresh = true ;
				loadList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				loadList();
				// parseList reads this flag when it handles the response; false there means append
				// without clearing and page++.
				isRefresh = false;
			}
		});
		listView.setRefreshing(false);

		// Returning false leaves every touch event to the list's normal handling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Builds the request: user_id only for another user's list, refreshtime once a timestamp is
	 * known, nowPage only after the first load, and type "1" on every call.
	 */
	private void loadList() {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		if(StringUtils.isNotEmpty2(attentionUid)){
			param.add(new BasicNameValuePair("user_id", this.attentionUid));
		}
		if(StringUtils.isNotEmpty2(timestamp) && !StringUtils.equalsSafe(timestamp, "")){//刷新时间
			param.add(new BasicNameValuePair("refreshtime", timestamp));
		}
		if(page != 0){
			param.add(new BasicNameValuePair("nowPage", ""+page));
		}
		param.add(new BasicNameValuePair("type", "1"));
		ApiClient.getInstance().requestAsync("", "userlist", param, new NetConfig.JsonCallback(){

			@Override
			public void onSuccess(JSONObject jsonResult) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// parseList runs before onRefreshComplete, so the refresh indicator stays up until
				// items are updated.
				parseList(jsonResult);
				listView.onRefreshComplete();
			}

			@Override
			public void onError(JSONObject errObject, ErrorInfo errInfo) {
				listView.onRefreshComplete();
				// Only errors with no error body are reported: the list shows a network-error
				// state when it has no items, otherwise a message is logged and the current rows
				// stay.
				if(errObject == null){
					if(items.size() == 0){
						listView.notifyNetError();
					}else{
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
					}
				}
			}
		});
	}

	/**
	 * A response without "list" skips all parsing but still reaches the empty check at the end, so
	 * the empty state shows when nothing was loaded before.
	 */
	private void parseList(JSONObject jsonResult) throws JSONException {
		if (jsonResult != null && jsonResult.has("list")) {

			listView.notifyAllOk();
			JSONArray jsonArray = jsonResult.getJSONArray("list");

			int count = jsonArray.length();
			// An empty page leaves items and timestamp untouched, even on a pull-down, so the rows
			// already shown remain.
			if (count > 0) {
				if(isRefresh)
					items.clear();
				timestamp = jsonResult.getString("timestamp");
				JSONObject jsonObject;
				String mel = PrefsHelper.getString("user_id");
				// Computed once per response; every item gets the same ownership flag because
				// ownership depends on whose list this is, not on the row.
				boolean isOwner = TextUtils.isEmpty(attentionUid) || mel.equals(attentionUid)?true:false;
				for(int i=0;i<count;i++){
					jsonObject = jsonArray.getJSONObject(i);
					MessageItem item = new MessageItem();
					item.title = jsonObject.getString("nick");//名字
					// Entries without a nickname are skipped and never reach items.
					if(StringUtils.isEmpty(item.title)){
						continue;
					}
					item.userUid = jsonObject.getString("uid");//uid
					item.userAvatar = jsonObject.getString("avatar_path");//头像
					item.stepInfo = jsonObject.getString("step_info");//孕育状态

					item.relation = jsonObject.getString("relation");//关联
					item.isOwner = isOwner; //是否允许显示操作

					// Maps the server relation code to relationValue and canSlide; each branch
					// here sets canSlide to false.
					if("1".equals(item.relation)){
						item.relationValue = "";
						item.canSlide = false;
					}else if("2".equals(item.relation)){
						item.relationValue = "";
						item.canSlide = false;
					}else if("-1".equals(item.relation)){
						item.relationValue = "";
						item.canSlide = false;
					}else if("3".equals(item.relation)){
						item.relationValue = ""; 
						item.canSlide = false;
					}else if("0".equals(item.relation)){
						item.relationValue = "";
						item.canSlide = false;
					}else if("4".equals(item.relation)){
						item.relationValue = ""; 
						item.canSlide = false;
					}else if("5".equals(item.relation)){
						item.relationValue = "";
						item.canSlide = false;
					}else{
						item.relationValue = "";
						item.canSlide = false;
					}
					items.add(item);
				}
			}
			// Runs even when the page was empty, so a pull-up that returns nothing still advances
			// page.
			if (!isRefresh) {
				page++;
			} else {
				page=1;
			}
			
			if (items.size() == 0 ) {
				listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_1));//没有关注

			} else {
				// A non-empty list with an empty page means paging reached the end, so only a
				// notice is logged before the adapter refresh.
				if (count == 0) {
					MiscUtils.logResource(R.string.public_load_finish);
				}
				adapter.notifyDataSetChanged();
			}
		}
		// Covers responses without a "list" key, which skip the block above.
		if (items.size() == 0) {
			listView.notifyDataListEmpty(MiscUtils.getStringResource(R.string.list_no_data_tip_1));
		}
	}

	/**
	 * 对目标用户执行关系操作opt，成功后更新position处的item
	 */
	private void updateRelation(final String opt, final String targetOpenId, final int position) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("target_openid", targetOpenId));
		param.add(new BasicNameValuePair("opt", opt));

		ApiClient.getInstance().requestAsync("","relation", param, new NetConfig.JsonCallback(){

			@Override
			public void onSuccess(JSONObject jsonResult) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

				String errno = jsonResult.getString("errno");
				// Only errno "0" changes the list; any other errno leaves items as they are.
				if ("0".equals(errno)) {
					MessageItem item = items.get(position);
					//将关注我的人移除
					if(item.isOwner && "2".equals(opt)){
						items.remove(position);
					}else{
						if(jsonResult.has("relation")){//"relation"代表对方当前与我们的关系
							item.relation = jsonResult.getString("relation");

                            if("1".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else if("2".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else if("-1".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else if("3".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else if("0".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else if("4".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else if("5".equals(item.relation)){
                                item.relationValue = "";
                                item.canSlide = false;
                            }else{
                                item.relationValue = "";
                                item.canSlide = false;
                            }
                        }
					}
					adapter.notifyDataSetChanged();
				}else{
					if("2001".equals(errno)){
					}else if("2002".equals(errno)) {
					}
				}
			}

			@Override
			public void onError(JSONObject errObject, ErrorInfo errInfo) {
				// Only errors without a body produce a message; failures with a body are ignored
				// here.
				if (errObject == null) {
					MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
				}
			}
		});
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Long-press positions count header rows; for example, with one header a press at
			// position 3 selects items index 2.
			int headerViewsCount = listView.getRefreshableView().getHeaderViewsCount();//获取headerview个数或者页面第几项开始算起
			int pos = position - headerViewsCount;//去掉header项
			showDeleteDialog(pos);
			return true;
		}
	} ;

	private ConfirmDialog dialog = null;
	private void showDeleteDialog(int pos) {
		// Users without a nickname are sent to the login/registration screen instead of seeing the
		// dialog.
		if (PostUtil.isNickEmpty()) {
			Intent it = new Intent(getContext(),LoginAndReg.class);
			it.putExtra("login_page_show_reg", "");
			it.putExtra("need_show_back_btn", true);
			it.putExtra("login_page_source", "");
			getContext().startActivity(it);
		}else{
			// The dialog is created once and reused; its positive listener is replaced on each
			// call, so it always acts on the latest row.
			if(dialog == null){
				dialog = new ConfirmDialog(this, "", MiscUtils.getStringResource(R.string.btn_ok), MiscUtils.getStringResource(R.string.btn_cancle), "", true);
			}
			// A negative index, which a press on a header row produces after the offset, opens
			// nothing.
			if(pos > -1){
				final int position = pos;
				final MessageItem item = items.get(pos);
				dialog.setPositiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyAttentionOfUsAct.this.updateRelation("2", item.userUid, position);
					}
				}) ;
				dialog.show();
			}
		}
	}

	/**
	 * Caches a row's child views; one instance is stored as the tag of each SlideView so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder{
		public TextView msgView;
		public RecyclingImageView iconView;
		public TextView titleView;
		public TextView relationTxtView;
		public TextView deleteView;
		public TextView editView;
		public TextView relationBtnView; //关系按钮操作

		ViewHolder(View view) {

			iconView = (RecyclingImageView)view.findViewById(R.id.icon);
			titleView = (TextView)view.findViewById(R.id.title);
			msgView = (TextView)view.findViewById(R.id.msg);

			relationTxtView = (TextView)view.findViewById(R.id.relationTxt);
			deleteView = (TextView)view.findViewById(R.id.delete);
			editView = (TextView)view.findViewById(R.id.edit);
			relationBtnView = (TextView)view.findViewById(R.id.relationBtn);
		}
	}

	/**
	 * Reads the activity's items list directly, so callers must call notifyDataSetChanged after
	 * changing it.
	 */
	private class AttentionAdapter extends BaseAdapter{

		private LayoutInflater inflater = MyAttentionOfUsAct.this.getLayoutInflater();
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are not stable across refreshes or removals.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){

			View view = null;
			// Recycled views are the SlideViews this method returns, which is why the cast and the
			// tag lookup below hold.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder = null;
			if(slideView == null){
				view = inflater.inflate(R.layout.chat_item_listview_delete, null);
				slideView = new SlideView(MyAttentionOfUsAct.this,1);
				slideView.setContentView(view);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(MyAttentionOfUsAct.this);
				slideView.setTag(holder);
				slideView.setButtonText("");
			}else{
				holder = (ViewHolder) slideView.getTag();
			}

			final MessageItem item = (MessageItem) items.get(position);
			item.slideView = slideView;
			// Shrinking on every bind stops a recycled row from appearing still slid open for a
			// different item.
			item.slideView.shrink();

			// Requests an avatar sized to 50dp square so the loaded image matches the row's icon
			// size.
			String url = LinkBuilder.buildSizedUrl(item.userAvatar, MiscUtils.dpToPx(50.0F), MiscUtils.dpToPx(50.0F), 90, 1, 1);
			ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true)
					.placeholder(R.drawable.group_default_avatar).build();
			GlideImageLoader.load(ApplicationManager.getContext(), holder.iconView, url, options, null);

			holder.titleView.setText(item.title);
			holder.msgView.setText(item.stepInfo);
			// Owner rows show the relationTxtView label and hide the button; other rows do the
			// reverse and bind button actions chosen from relationValue.
			if(item.isOwner){
				holder.relationTxtView.setVisibility(View.VISIBLE);
				holder.relationBtnView.setVisibility(View.GONE);
				if("".equals(item.relationValue)){
					holder.relationTxtView.setBackgroundResource(R.drawable.fans_attention_mutual);
				}else if("".equals(item.relationValue)){
					holder.relationTxtView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showUpgradeTip();
						}
					});
				}
			}else{
				holder.relationTxtView.setVisibility(View.GONE);
				holder.relationBtnView.setVisibility(View.VISIBLE);

				// Clears any listener left on the label when this row view was last bound as an
				// owner row.
				holder.relationTxtView.setOnClickListener(null);
				if("".equals(item.relationValue)){
					holder.relationBtnView.setBackgroundResource(R.drawable.fans_attention_mutual_2);
					holder.relationBtnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteDialog(position);
						}
					});
				}else if("".equals(item.relationValue)){
					holder.relationBtnView.setBackgroundResource(R.drawable.fans_attention_2);
					holder.relationBtnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteDialog(position);
						}
					});
				}else if("".equals(item.relationValue)||""
						.equals(item.relationValue)){
					holder.relationBtnView.setBackgroundResource(R.drawable.fans_attention_add_2);
					holder.relationBtnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Adding requires a nickname; relation "5" shows a tip instead of
							// sending opt "1".
							if (PostUtil.isNickEmpty()) {
								Intent it = new Intent(MyAttentionOfUsAct.this.getContext(),LoginAndReg.class);
								it.putExtra("login_page_show_reg", "");
								it.putExtra("need_show_back_btn", true);
								it.putExtra("login_page_source", "");
								MyAttentionOfUsAct.this.getContext().startActivity(it);
							}else{
								final MessageItem item = items.get(position);
								if("5".equals(item.relation)){
									showCannotAddTip(item.title);
								}else{
									updateRelation("1",item.userUid, position);
								}
							}
						}
					});
				}else if("".equals(item.relationValue)){
					holder.relationBtnView.setBackgroundResource(R.drawable.ranking_help);
					holder.relationBtnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showUpgradeTip();
						}
					});
				}else if("".equals(item.relationValue)){
					holder.relationBtnView.setBackgroundResource(R.drawable.fans_attention_add_blacklist);
					holder.relationBtnView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final MessageItem item = items.get(position);
							updateRelation("4",item.userUid, position);
						}
					});
				}else if("".equals(item.relationValue)){
					holder.relationBtnView.setBackgroundResource(0);
				}
				
				
			}
			// Rebound on every bind because views are recycled and the captured position must
			// match the current item.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position);
				}
			});
			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit button only redraws the list; it changes no data.
					adapter.notifyDataSetChanged();
				}
			});

			return slideView;
		}
	}

	private void showUpgradeTip(){
		new HtmlDialog(getContext(), "", "暂不支持,需要升级").show();
	}
	private void showCannotAddTip(String nick){
		new HtmlDialog(getContext(), "", "由于对方设置，您不能添加对方为关注人\n\n").show();
	}

	/**
	 * Shrinks the previously opened row when a different one slides; action 2 records the sliding
	 * row as the open one.
	 */
	@Override
	public void onSlide(View view, int action) {

		if(slideView != null && slideView != view){
			slideView.shrink();
		}
		if (action == 2) {
			slideView = (SlideView) view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
		// Subtracts the header rows so the position indexes items, as the long-press handler does.
		int position = clickedPosition - listView.getRefreshableView().getHeaderViewsCount();
		MessageItem item = (MessageItem) adapter.getItem(position);
		String mel = PrefsHelper.getString("user_id");
		// Tapping one's own entry only shows a message; any other user opens their zone with uid
		// and nickname.
		if(item.userUid.equals(mel)){
			MiscUtils.logMessage("亲,这是你自己哦~");

		}else{
			Intent it = new Intent(this, SelfZoneTabActivity.class);
			it.putExtra("im_receiver_uid", item.userUid);
			it.putExtra("user_nick", item.title);
			startActivity(it);
		}
	}
}
