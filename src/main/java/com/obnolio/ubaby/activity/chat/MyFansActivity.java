/*
 * Shows a pull-to-refresh, paged list of fans and lets the signed-in user change their relation to
 * each one. Each pull sends an asynchronous "userlist" request through loadFans, and parseFanList
 * turns the JSON into MessageItem rows held in fansList, which FansAdapter renders as SlideView
 * rows. Taps on a row's relation or delete button run sendRelationOp, directly or through a
 * confirm dialog, and its reply edits or removes that row in place. The paging fields pageNo,
 * isFirstPage and refreshTime are shared between the refresh listener, loadFans and parseFanList,
 * so requests and replies must keep them in step.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.obnolio.libcore.config.AppConfig;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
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
 * Acts as both the list's item-click listener and every row's slide listener, so it can track
 * which single row is swiped open.
 */
public class MyFansActivity extends Main implements AdapterView.OnItemClickListener, BaseSlideView.OnSlideListener {

    private PullToRefreshListView refreshList;
    private List<MessageItem> fansList=new ArrayList<MessageItem>();
    private FansAdapter adapter;
    /**
     * Optional profile id whose fans are listed; it comes from the intent and is left out of the
     * request when empty.
     */
    private String userUid="";
    /**
     * True while the next reply belongs to a fresh pull-down, which makes parseFanList clear
     * fansList before adding rows.
     */
    private boolean isFirstPage=true;
    /**
     * Paging cursor: 0 means no "nowPage" parameter is sent, and each successful reply sets or
     * advances it.
     */
    private int pageNo=0;
    private SlideView openSlideView;
    /**
     * Server timestamp from the last non-empty reply, echoed back as "refreshtime"; a pull-down
     * does not reset it.
     */
    private String refreshTime="";
    /**
     * Created on first use and then reused for every row, with its positive listener replaced on
     * each show.
     */
    private ConfirmDialog dialog=null;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle(true, "");
        // Holds null when the intent has no such extra; loadFans then sends no user_id.
        userUid = getIntent().getStringExtra("fans_user_uid");
        initViews();
    }
    @Override
    protected View inflateContentView(View v) {
        return super.inflateContentView(MiscUtils.inflate(R.layout.myattentionofusact));
    }
 
    private void initViews() {
        // The list view has to exist before the adapter and click listener are attached below.
        initRefreshList();
        clearFansList();
        adapter=new FansAdapter();
        refreshList.setAdapter(adapter);
        refreshList.setOnItemClickListener(this);
        refreshList.setIsDark(false);
    }
    private void clearFansList(){
        fansList.clear();
    }
    private void initRefreshList() {
        refreshList = (PullToRefreshListView) this.findViewById(R.id.myAttentionList);
        // BOTH enables pull-down (reload from the first page) and pull-up (load the next page)
        // through the two callbacks below.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.getRefreshableView().setFastScrollEnabled(!PrefsHelper.getBoolean(AppConfig.KEY_DISABLE_FAST_SCROLL));
        refreshList.getRefreshableView().setSelector(android.R.color.transparent);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting both values makes loadFans omit "nowPage" and makes parseFanList
                // replace the list, not append to it.
                pageNo=0;
                isFirstPage=true;
                loadFans();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag is cleared right after the request is issued; parseFanList reads it
                // when the reply is handled, so appended pages are never cleared.
                loadFans();
                isFirstPage=false;
            }
        });
        refreshList.setRefreshing(false);
        refreshList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    /**
     * Builds the "userlist" query from the current paging state, with type fixed at "2". For
     * example, after one first-page reply (pageNo 1) a pull-up sends nowPage=1 along with the
     * saved refreshtime.
     */
    private void loadFans(){
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        if (StringUtils.isNotEmpty2(userUid)) {
            params.add(new BasicNameValuePair("user_id", userUid));
        }
        params.add(new BasicNameValuePair("type","2"));
        // Sends refreshtime only after a non-empty reply has stored a timestamp.
        if(StringUtils.isNotEmpty2(refreshTime) && !StringUtils.equalsSafe(refreshTime, "")){
            params.add(new BasicNameValuePair("refreshtime", refreshTime));
        }
        if (pageNo!=0) {
            params.add(new BasicNameValuePair("nowPage", pageNo+""));
        }
        ApiClient.getInstance().requestAsync("", "userlist", params,new NetConfig.JsonCallback() {
            
            @Override
            public void onSuccess(final JSONObject object) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The spinner is stopped only after parsing; a JSONException thrown while parsing
                // skips this call.
                parseFanList(object);
                refreshList.onRefreshComplete();
            }
            
            @Override
            public void onError(JSONObject object, ErrorInfo error) {
                refreshList.onRefreshComplete();
                if(null==object){
                if (fansList.size() == 0) {
                    refreshList.notifyNetError();
                } else {
                    MiscUtils.showToast(MiscUtils.getString(R.string.public_refresh_net_err));
                }}
            }
        });
    }
    /**
     * Reads the "list" array and the "timestamp" field, then updates paging. A reply without
     * "list" changes nothing but the empty-state check at the end. Any missing field inside an
     * entry throws JSONException and aborts the rest of the parse.
     */
    private void parseFanList(final JSONObject jsonObject) throws JSONException {
        if (null!=jsonObject && jsonObject.has("list")) {
            refreshList.notifyAllOk();
                JSONArray ja=jsonObject.getJSONArray("list");
                int len=ja.length();
                if (len>0) {
                    // Clearing happens only when the reply has entries, so an empty first-page
                    // reply keeps the old rows visible.
                    if (isFirstPage) {
                        fansList.clear();
                    }
                    // The timestamp is read only for a non-empty page, so an empty page keeps the
                    // previous value.
                    refreshTime = jsonObject.getString("timestamp");
                    for (int i=0;i<len;i++) {
                        JSONObject js=ja.getJSONObject(i);
                        MessageItem item=new MessageItem();
                        item.title =js.getString("nick");
                        // Entries with an empty nick are dropped, so fansList can end up shorter
                        // than the server array.
                        if (StringUtils.isEmpty(item.title)) {
                            continue;
                        }
                        item.userUid=js.getString("uid");
                        item.userAvatar=js.getString("avatar_path");
                        item.stepInfo=js.getString("step_info");
                        item.relation=js.getString("relation");
                        // Every relation code, including "5" (the other user does not allow being
                        // followed) and unknown codes, currently sets an empty relationValue and
                        // disables sliding.
                        if("1".equals(item.relation)){
                            item.relationValue="";
                            item.canSlide=false;
                        }else if("2".equals(item.relation)){
                            item.relationValue="";
                            item.canSlide=false;
                        }else if("-1".equals(item.relation)){
                            item.relationValue="";
                            item.canSlide=false;
                        }else if("3".equals(item.relation)){
                            item.relationValue="";
                            item.canSlide=false;
                        }else if("0".equals(item.relation)){
                            item.relationValue="";
                            item.canSlide=false;
                        }else if("4".equals(item.relation)){
                            item.relationValue="";
                            item.canSlide=false;
                        }else if("5".equals(item.relation)){//对方不允许你关注
                            item.relationValue="";
                            item.canSlide=false;
                        }else{
                            item.relationValue="";
                            item.canSlide=false;
                        }
                        fansList.add(item);
                    }
                }
                // Paging moves on even when the page is empty. Trace: a pull-down reply sets
                // pageNo to 1; the next pull-up sends nowPage=1, and its reply makes pageNo 2.
                if (!isFirstPage) {
                    pageNo++;
                }else{
                    pageNo=1;
                }
                if (fansList.size()==0) {
                    refreshList.notifyDataListEmpty(MiscUtils.getString(R.string.list_no_data_tip_7));
                }else{
                    // An empty page with rows already loaded means the end was reached, shown as a
                    // finish toast.
                    if (len==0) {
                        MiscUtils.showToastRes(R.string.public_load_finish);
                    }
                    adapter.notifyDataSetChanged();
                }
        }
        // Also covers replies without "list", so an empty screen always shows the no-data tip.
        if (fansList.size()==0) {
            refreshList.notifyDataListEmpty(MiscUtils.getString(R.string.list_no_data_tip_7));
        }
    }
    /**
     * Sends a relation change for one user; in this file opt "1" comes from the add button, "2"
     * from the confirm dialog and "4" from the blacklist button. The position is captured when the
     * tap happens, so the row must still be at that index when the reply arrives.
     */
    private void sendRelationOp(final String opt,final String target_openid,final int position) {
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("target_openid", target_openid));
        params.add(new BasicNameValuePair("opt", opt));
        ApiClient.getInstance().requestAsync("", "relation", params,new NetConfig.JsonCallback() {
            
            @Override
            public void onSuccess(JSONObject object) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A reply without "errno" throws JSONException here and leaves the row unchanged.
                String errno=object.getString("errno");
                if ("0".equals(errno)) {
                    MessageItem item=fansList.get(position);
                    // When opt is "2" and the item's isOwner flag is set, the row is removed;
                    // otherwise the row keeps its place and takes the relation code returned by
                    // the server.
                    if (item.isOwner && "2".equals(opt)) {
                        fansList.remove(position);
                    }else {
                        // Only a reply that carries "relation" changes the row; errno "2001" and
                        // "2002" are accepted and leave everything as it is.
                        if(object.has("relation")){
                            item.relation=object.getString("relation");
                            if("1".equals(item.relation)){
                                item.relationValue="";
                                item.canSlide=false;
                            }else if("2".equals(item.relation)){
                                item.relationValue="";
                                item.canSlide=false;
                            }else if("-1".equals(item.relation)){
                                item.relationValue="";
                                item.canSlide=false;
                            }else if("3".equals(item.relation)){
                                item.relationValue="";
                                item.canSlide=false;
                            }else if("0".equals(item.relation)){
                                item.relationValue="";
                                item.canSlide=false;
                            }else if("4".equals(item.relation)){
                                item.relationValue="";
                                item.canSlide=false;
                            }else if("5".equals(item.relation)){//对方不允许你关注
                                item.relationValue="";
                                item.canSlide=false;
                            }else{
                                item.relationValue="";
                                item.canSlide=false;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else if("2001".equals(errno)){
                }else if("2002".equals(errno)){
                }
            }
            
            @Override
            public void onError(JSONObject object, ErrorInfo error) {
                // As with the list request, only a reply without a JSON body shows the
                // network-error tip.
                if (null==object) {
                    MiscUtils.showTipRes(R.string.public_refresh_net_err);
                }
            }
        });
    }
    /**
     * Reads fansList directly, so any change to that list must be followed by notifyDataSetChanged
     * on this adapter.
     */
    private class FansAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        FansAdapter(){
            inflater=getLayoutInflater();
        }
        
        @Override
        public int getCount() {
            return fansList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return fansList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they change whenever a row is removed.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows are always SlideViews built below, so the cast is valid. A new row
            // wraps the inflated item layout and stores its ViewHolder as the tag.
            SlideView slideView = (SlideView) convertView;
            if (slideView == null) {
                View itemView = inflater.inflate(R.layout.chat_item_listview_delete, null);
                slideView = new SlideView(MyFansActivity.this,1);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(MyFansActivity.this);
                slideView.setTag(holder);
                slideView.setButtonText("");
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            MessageItem item = (MessageItem) fansList.get(position);
            // Binds the row to its item and closes it, so a recycled view that was left swiped
            // open does not show its buttons on another item.
            item.slideView = slideView;
            item.slideView.shrink();
            
            // Requests a 50dp square avatar, converted to pixels for the device, with the
            // placeholder shown until it loads.
            final String url = LinkBuilder.buildSizedUrl(item.userAvatar, MiscUtils.dip2px(50f), MiscUtils.dip2px(50f), 90, 1, 1);
            ImageRequestOptions requestOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.group_default_avatar).centerCrop(true).build();
            GlideImageLoader.load(ApplicationManager.getContext(), holder.avatarView,url, requestOptions, null);
            holder.titleView.setText(item.title);
            holder.msgView.setText(item.stepInfo);
            // The chain is keyed on relationValue. Since parseFanList and sendRelationOp store an
            // empty string, rows get the mutual-attention background and a click that opens the
            // unfollow confirm dialog.
            if ("".equals(item.relationValue)) {
                holder.relationView.setBackgroundResource(R.drawable.fans_attention_mutual_2);
                holder.relationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemDialog(position);
                    }
                });
            }else if("".equals(item.relationValue)){
                holder.relationView.setBackgroundResource(R.drawable.fans_attention_2);
                holder.relationView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showItemDialog(position);
                    }
                });
            }else if("".equals(item.relationValue) || "".equals(item.relationValue)){
                holder.relationView.setBackgroundResource(R.drawable.fans_attention_add_2);
                holder.relationView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Users with no nickname are sent to the login and registration screen
                        // before any follow request.
                        if (PostUtil.isNickEmpty()) {
                            Intent intent = new Intent(getActivityContext(), LoginAndReg.class);
                            intent.putExtra("login_page_show_reg", "");
                            intent.putExtra("need_show_back_btn", true);
                            intent.putExtra("login_page_source", "");
                            getActivityContext().startActivity(intent);
                        }else{
                            MessageItem item=fansList.get(position);
                            // Relation "5" means the other user does not allow being followed, so
                            // only a tip is shown and nothing is sent.
                            if ("5".equals(item.relation)) {
                                showAddFriendLimitTip(item.title);
                            }else {
                                sendRelationOp("1",item.userUid,position);
                            }
                        }
                        
                    }
                });
            }else if("".equals(item.relationValue)){
                holder.relationView.setBackgroundResource(R.drawable.ranking_help);
                holder.relationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showUpgradeTip();
                    }
                });
            }else if("".equals(item.relationValue)){
                holder.relationView.setBackgroundResource(R.drawable.fans_attention_add_blacklist);
                holder.relationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageItem item=fansList.get(position);
                        sendRelationOp("4",item.userUid,position);
                    }
                });
            }else if("".equals(item.relationValue)){
                holder.relationView.setBackgroundResource(0);
            }
            // The delete button behind a swiped row opens the same unfollow confirm dialog as the
            // relation button.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemDialog(position);
                }
            });
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit button only redraws the list; since getView shrinks every row it
                    // binds, this closes any row that is open.
                    adapter.notifyDataSetChanged();
                }
            });
            return slideView;
        }
    }
    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public RecyclingImageView avatarView;
        public TextView titleView;
        public TextView msgView;
        public TextView relationView;
        public TextView deleteView;
        public TextView editView;
        
        ViewHolder(View v) {
            avatarView = (RecyclingImageView) v.findViewById(R.id.icon);
            titleView = (TextView) v.findViewById(R.id.title);
            msgView = (TextView) v.findViewById(R.id.msg);
            relationView = (TextView) v.findViewById(R.id.relationTxt);
            deleteView = (TextView) v.findViewById(R.id.delete);
            editView = (TextView) v.findViewById(R.id.edit);
        }
    }
    /**
     * Confirms an unfollow for one row. Users with no nickname are sent to login instead.
     */
    private void showItemDialog(final int position) {
        if (PostUtil.isNickEmpty()) {
            Intent intent = new Intent(getActivityContext(), LoginAndReg.class);
            intent.putExtra("login_page_show_reg", "");
            intent.putExtra("need_show_back_btn", true);
            intent.putExtra("login_page_source", "");
            startActivity(intent);
        }else{
            // The same dialog is reused, so the listener set below must be replaced on every call
            // to target the current row.
            if (dialog==null) {
                dialog=new ConfirmDialog(this, "", MiscUtils.getString(R.string.btn_ok),MiscUtils.getString(R.string.btn_cancle), "",true);
            }
            // A negative position never reaches fansList.get; a non-nickname user with such a
            // position sees nothing.
            if (position>-1) {
                final MessageItem item=fansList.get(position);
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the uid captured when the dialog was opened, but removes or
                        // updates whatever row is at that position when the reply arrives.
                        sendRelationOp("2", item.userUid, position);
                    }
                });
                dialog.show();
            }
        }
    }
    @Override
    public void onSlide(View view,int state) {
        if (openSlideView != null && openSlideView!=view) {
            openSlideView.shrink();
        }
        if (state==2) {
            openSlideView=(SlideView) view;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, which fansList does not have, so the header count
        // is subtracted first. For example, with one header, list position 3 maps to fansList
        // index 2.
        MessageItem item = (MessageItem) adapter.getItem(position - refreshList.getRefreshableView().getHeaderViewsCount());
        // Tapping your own entry only shows a toast saying it is you; any other entry opens that
        // user's profile tabs with their uid and nick.
        if (item.userUid.equals(PrefsHelper.getString("user_id"))) {//自己
            MiscUtils.showToast("亲,这是你自己哦~");
        } else {
            Intent intent = new Intent(MyFansActivity.this, SelfZoneTabActivity.class);
            intent.putExtra("im_receiver_uid", item.userUid);
            intent.putExtra("user_nick", item.title);
            startActivity(intent);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    private void showUpgradeTip(){
        // Shows a dialog saying this is not supported yet and an upgrade is needed.
        new HtmlDialog(getActivityContext(), "", "暂不支持,需要升级").show();
    }
    private void showAddFriendLimitTip(String nick){
        // The nick argument is not used; the dialog shows a fixed message that the other user's
        // settings prevent following them.
        new HtmlDialog(getActivityContext(), "", "由于对方设置，您不能添加对方为关注人\n\n").show();
    }
    int maxItems = 100;
}
