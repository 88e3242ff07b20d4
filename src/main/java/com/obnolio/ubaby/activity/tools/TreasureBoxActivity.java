/*
 * Shows tools in titled groups, with each group drawn as a grid. onCreate shows a loading view and
 * requests "getUrlByType"; the callback turns the response into lists of ToolBean and hands them
 * to the handler. Message code 100 carries the parsed groups; code -100, sent for an empty list or
 * an error, switches to two built-in tools. Either way the handler draws the groups and hides the
 * loading view. Tapping a tool that has a url sends a statistics request without waiting for its
 * result and opens the url in PubWebActivity with the user's identity parameters.
 */
package com.obnolio.ubaby.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.view.selfview.LazyGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.ToolBean;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百宝箱
 */
public class TreasureBoxActivity extends Main{
	private final String tag = "ubabyTools";
	private List<List<ToolBean>> toolGroups = new ArrayList<List<ToolBean>>();
	private LinearLayout containerLayout;
	/**
	 * The handler is created while the activity's fields are set up, so it is bound to that
	 * thread's looper. handleMessage therefore runs view work on the UI thread, whatever thread
	 * the network callback uses.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==100){
				toolGroups.clear();
				toolGroups = (List<List<ToolBean>>)msg.obj;
				showToolGroups();
			}else if(msg.what==-100){
				addDefaultTools();
			}
			// The loading view is hidden for both message codes.
			hideLoading();
		};
	};
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "");
		showLoading();
		
		initViews();
		
		loadTools();
	}
	
	/**请求失败或无数据时加入默认的百宝箱
	 */
	public void addDefaultTools(){
		
		//群组信息
		List<ToolBean> group = new ArrayList<ToolBean>();
		
		ToolBean book= new ToolBean();
		ToolBean tool = new ToolBean();

		// The built-in tools share one group name, which becomes the grid title. Their icon is
		// left null, so the adapter draws the local drawable set through setImgId.
		book.id = 1;
		book.setTname("\u8d34\u5fc3\u5b9e\u7528\u5de5\u5177");
		book.setTitle("");
		book.setSorder(50);
		book.setImgId(R.drawable.tool_knowledge);
		book.setUrl("ubaby://webTools/new?type=knowledge");
		book.setIsNew(0);
		
		tool.id = 2;
		tool.setTname("\u8d34\u5fc3\u5b9e\u7528\u5de5\u5177");
		tool.setTitle("");
		tool.setSorder(60);
		tool.setImgId(R.drawable.tool_move);
		tool.setUrl("ubaby://webTools/new?type=babyMove");
		tool.setIsNew(0);
		
		group.add(book);
		group.add(tool);
		
		toolGroups.clear();
		toolGroups.add(group);
		showToolGroups();
		
	}
	
	/**布局
	 */
	private void showToolGroups(){

		if(toolGroups.size()>0){
			for ( int i = 0 ;i<toolGroups.size();i++){
				
				final List<ToolBean> group = toolGroups.get(i);
				// The group is sorted in place by ToolBean's natural ordering before it reaches
				// the adapter. Grid positions and the click lookup below therefore index the same
				// order.
				Collections.sort(group);
				if(group.size()>0){
					
					View view = View.inflate(this, R.layout.treasure_box_gridview, null);
					
					TextView title = (TextView)view.findViewById(R.id.gv_title);
					LazyGridView gridView = (LazyGridView)view.findViewById(R.id.gridview);
					
					// The group title comes from the first tool's tname. loadTools gives every
					// tool in a parsed group the same name.
					title.setText(group.get(0).getTname());
					gridView.setSelector(android.R.color.transparent);  
					gridView.setAdapter(new ToolAdapter(TreasureBoxActivity.this, group));
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position indexes the sorted group, which matches the adapter's
							// order.
							final ToolBean toolBean = group.get(position);
							String url = toolBean.getUrl();
							if(!TextUtils.isEmpty(url)){
								ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("itemKey",toolBean.getHcode()));
								nameValuePairs.add(new BasicNameValuePair("itemName",toolBean.getTitle()));
								// Both callbacks are empty, so the statistics call neither blocks
								// nor changes what happens when the web page opens.
								ApiClient.getInstance().requestAsync("", "addUserStatistics",nameValuePairs, new NetConfig.JsonCallback() {
									@Override
									public void onSuccess(JSONObject r) throws JSONException, SecurityException,
											IllegalArgumentException, NoSuchMethodException, InstantiationException,
											IllegalAccessException, InvocationTargetException {
										
									}
									
									@Override
									public void onError(JSONObject jsonObject, ErrorInfo err) {
										
									}
								});
								
								Intent it=new Intent(TreasureBoxActivity.this,PubWebActivity.class);  
								// With a null base, extraUrl is only the query string starting
								// with "?uid=". It is null when no user id or token is stored.
								String extraUrl=appendUserParams(null);
								it.putExtra("tag_url", url);
								it.putExtra("extra_url", extraUrl);
								MiscUtils.startNewTask(it); 
							}
							
						}
					});
					containerLayout.addView(view);
				}
				
			}
		}
	}
	
	private class ViewHolder{
		RecyclingImageView icon;
		TextView title;
		ImageView newTag;
	}
	
	
	/**
	 * 百宝箱数据填充
	 */
	public class ToolAdapter extends BaseAdapter{

		private List<ToolBean> tools;
		
		public ToolAdapter(Context context,List<ToolBean> tool){
			this.tools = tool;
		}
		
		@Override
		public int getCount() {
			return tools.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView==null){
				convertView = MiscUtils.inflateView(R.layout.treature_box_item);
				vh = new ViewHolder();
				vh.icon = (RecyclingImageView)convertView.findViewById(R.id.iv_img);
				vh.title = (TextView)convertView.findViewById(R.id.tv_text);
				vh.newTag = (ImageView)convertView.findViewById(R.id.iv_toolnew);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			// Tools without a remote icon, such as the built-in ones, use their local drawable.
			// Remote icons load through Glide and show a placeholder until they arrive.
			if(tools.get(position).getIcon()==null){
				vh.icon.setBackgroundResource(tools.get(position).getImgId());
			}else{
				ImageRequestOptions ops =
					ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.placeholder(R.drawable.home_default_image)
					.build();
				GlideImageLoader.load(ApplicationManager.getContext(), vh.icon, tools.get(position).getIcon(), ops, null);
			}
			
			vh.title.setText(tools.get(position).getTitle());
			if(tools.get(position).getIsNew()==1){
				vh.newTag.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	
	private void initViews(){
		this.containerLayout = (LinearLayout) findViewById(R.id.ll_root);
		
	}
	
	private void loadTools(){
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("qtype",tag));
		ApiClient.getInstance().requestAsync("", "getUrlByType",list, new NetConfig.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject r) throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// getJSONArray throws a JSONException when "list" is missing or is not an array;
				// onSuccess declares that exception.
				JSONArray jsonArray  = r.getJSONArray("list");
				Message msg = Message.obtain();
				final List<List<ToolBean>> groups = new ArrayList<List<ToolBean>>();
				
				// An empty list is handled like a failure, so the built-in tools are shown.
				if(jsonArray.length()>0){
					for (int i = 0;i< jsonArray.length();i++){
						String name = (String) jsonArray.getJSONObject(i).get("name");
						JSONArray pdl  = jsonArray.getJSONObject(i).getJSONArray("ulist");
						List<ToolBean> tools = new ArrayList<ToolBean>();
						for(int j = 0 ;j<pdl.length();j++){
							ToolBean toolBean = new ToolBean();
							JSONObject temp = pdl.getJSONObject(j);
							toolBean.setTname(name);
							toolBean.setTitle(temp.getString("title"));
							// The icon URL is built by LinkBuilder for a 54dp square, converted to
							// pixels for the device.
							toolBean.setIcon(LinkBuilder.buildPageUrlWithSuffix(temp.getString("icon"), MiscUtils.dpToPx(54.0F), MiscUtils.dpToPx(54.0F), 100, ""));
							toolBean.setSorder(temp.getInt("sorder"));
							toolBean.setUrl(temp.getString("url"));
							toolBean.setHcode(temp.getString("hcode"));
							toolBean.setIsNew(temp.getInt("isNew"));
							tools.add(toolBean);
						}
						groups.add(tools);
					}
					
					msg.what = 100;
					msg.obj = groups;
					handler.sendMessage(msg);
					}else{
						msg.what = -100;
						handler.sendMessage(msg);
					}
			}
			@Override
			public void onError(JSONObject jsonObject, ErrorInfo err) {
				// The network error text is only logged when there is no JSON body. The built-in
				// tools are shown in every error case.
				if(jsonObject==null){
					MiscUtils.logMessage( MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
				Message msg = Message.obtain();
				msg.what = -100;
				handler.sendMessage(msg);
			}
		});		
		
	}
	
	/**
	 * Returns toUrl unchanged when the stored user id or token is empty. Otherwise it adds uid,
	 * the token URL-encoded as UTF-8 so characters like '+' or '&' cannot break the query,
	 * platform and channel, then the appver string resource directly after it. For example, id
	 * "42" and token "a+b" give "?uid=42&token=a%2Bb&platform=android&channel=" followed by the
	 * channel and appver values.
	 */
	private String appendUserParams(String toUrl) {
		String id = PrefsHelper.getString("user_id");
		String token = PrefsHelper.getString("user_access_token");

		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
			return toUrl;
		}
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		StringBuilder sb = new StringBuilder();
		// A null or empty base gives just the query part.
		if(!TextUtils.isEmpty(toUrl)){
			sb.append(toUrl);
		}
		
		sb.append("?uid=").append(id);
		sb.append("&token=").append(token);
		sb.append("&platform=android");
		sb.append("&channel=").append(MiscUtils.getStringResource(R.string.channel)).append("");
		sb.append(MiscUtils.getStringResource(R.string.appver));

		return sb.toString();
	}
}
