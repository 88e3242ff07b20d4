/*
 * Shows a page of tool shortcuts as titled grids, holding either the server's tool groups or the
 * tools matched by a search. onCreate reads the search_content extra: an empty string loads groups
 * from the server, and any other value runs a wiki search. Server results reach the UI as handler
 * messages, where 100 carries the parsed groups and -100 falls back to the built-in set from
 * loadDefaultTools. Search results are appended to toolGroups and rendered directly.
 * renderToolGroups rebuilds layoutRoot from toolGroups, one grid per group, and a tap opens the
 * tool's URL with user parameters from appendUserParams.
 */
package com.obnolio.ubaby.activity.knowledge;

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
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.view.selfview.LazyGridView;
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
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideHomeAct;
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

public class KnowledgeSearchTool extends Main {
	/**
	 * Sent as the qtype parameter when asking the server for the tool list.
	 */
	private final String toolsType = "ubabyTools";
	/**
	 * One inner list per grid on screen, in display order; the handler may swap in a whole new
	 * list, so nothing should keep a reference to the old one.
	 */
	private List<List<ToolBean>> toolGroups = new ArrayList<>();
	/**
	 * Checked before a server request; when true, the request is skipped and the built-in tools
	 * are shown instead.
	 */
	private boolean requesting = false;
	/**
	 * Read once when the activity object is built, with 0 when the preference is missing, and
	 * later appended to web tool URLs as babyBirthday.
	 */
	private long babyBirthday = PrefsHelper.getLong("user_baby_birthday", 0l);
	private LinearLayout layoutRoot;
	private Intent intent;
	/**
	 * The layout must already hold ll_root, since every render clears and refills that view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, "相关工具");
		layoutRoot = (LinearLayout) findViewById(R.id.ll_root);
		intent = getIntent();
		String searchContent = intent.getStringExtra("search_content");
		// Only an exact empty string takes the full-list path; any other extra value, including a
		// missing one, is passed to searchKnowledge.
		if ("".equals(searchContent)){
			//如果搜索内容为空，就加载全部的工具
			loadToolsFromServer();
		}else{
			searchKnowledge(searchContent);
		}

	}

	/**
	 * Builds three fixed groups locally and renders them; used as the fallback when the server
	 * list is empty, fails or is skipped. Tools here set an image resource and no icon URL, which
	 * is what makes the adapter draw them from drawables.
	 */
	public void loadDefaultTools() {
		List<ToolBean> childGroup1 = new ArrayList<ToolBean>();
		ToolBean tool1 = new ToolBean();
		tool1.id = 4;
		tool1.setTname("育儿工具");
		tool1.setTitle("宝宝疫苗");
		tool1.setSorder(60);
		tool1.setImgId(R.drawable.tool_vaccine);
		tool1.setUrl("ubaby://webTools/new?type=babyVaccine");
		tool1.setIsNew(0);
		ToolBean tool2 = new ToolBean();
		tool2.id = 5;
		tool2.setTname("育儿工具");
		tool2.setTitle("宝宝发育");
		tool2.setSorder(60);
		tool2.setImgId(R.drawable.tool_growth);
		tool2.setUrl("ubaby://webTools/new?type=babyGrowth");
		tool2.setIsNew(0);
		ToolBean tool3 = new ToolBean();
		tool3.id = 6;
		tool3.setTname("育儿工具");
		tool3.setTitle("宝宝喂养");
		tool3.setSorder(50);
		tool3.setImgId(R.drawable.tool_feed);
		tool3.setUrl("ubaby://webTools/new?type=babyFeed");
		tool3.setIsNew(0);
		// Insertion order inside a group does not decide the display order, because
		// renderToolGroups sorts each group before drawing it.
		childGroup1.add(tool2);
		childGroup1.add(tool3);
		childGroup1.add(tool1);

		List<ToolBean> childGroup2 = new ArrayList<ToolBean>();
		ToolBean tool4 = new ToolBean();
		tool4.id = 1;
		tool4.setTname("通用工具");
		tool4.setTitle("知识库");
		tool4.setSorder(50);
		tool4.setImgId(R.drawable.tool_knowledge);
		tool4.setUrl("ubaby://webTools/new?type=knowledge");
		tool4.setIsNew(0);
		ToolBean tool5 = new ToolBean();
		tool5.id = 3;
		tool5.setTname("通用工具");
		tool5.setTitle("定制提醒");
		tool5.setSorder(50);
		tool5.setImgId(R.drawable.tool_remind);
		tool5.setUrl("ubaby://webTools/new?type=remind");
		tool5.setIsNew(0);
		ToolBean tool6 = new ToolBean();
		tool6.id = 7;
		tool6.setTname("通用工具");
		tool6.setTitle("好孕日记");
		tool6.setSorder(50);
		tool6.setImgId(R.drawable.tool_diary);
		tool6.setUrl("ubaby://webTools/new?type=userDiary");
		tool6.setIsNew(0);
		ToolBean tool7 = new ToolBean();
		tool7.id = 16;
		tool7.setTname("通用工具");
		tool7.setTitle("囤货小助手");
		tool7.setSorder(50);
		tool7.setImgId(R.drawable.tool_store);
		tool7.setUrl("ubaby://buyEntrance/new?toolsId=16");
		tool7.setIsNew(0);
		childGroup2.add(tool7);
		childGroup2.add(tool5);
		childGroup2.add(tool4);
		childGroup2.add(tool6);
		ToolBean tool8 = new ToolBean();
		tool8.setId(17);
		tool8.setTname("通用工具");
		tool8.setTitle("专家来了");
		tool8.setSorder(50);
		tool8.setImgId(R.drawable.tool_specialist);
		tool8.setUrl("ubaby://expertVideo/new?toolsId=17");
		tool8.setIsNew(0);
		childGroup2.add(tool8);

		List<ToolBean> childGroup0 = new ArrayList<ToolBean>();
		ToolBean tool0 = new ToolBean();
		tool0.id = 2;
		tool0.setTname("孕育工具");
		tool0.setTitle("数胎动");
		tool0.setSorder(60);
		tool0.setImgId(R.drawable.tool_move);
		tool0.setUrl("ubaby://webTools/new?type=babyMove");
		tool0.setIsNew(0);
		childGroup0.add(tool0);

		// Clearing first lets this run after a failed server load without stacking duplicate
		// groups; the chosen mode only changes which group is drawn first.
		toolGroups.clear();
		String ubaby_info_mode = PrefsHelper.getString("ubaby_info_mode");
		if ("huaiyun".equals(ubaby_info_mode)){
			// 怀孕阶段：孕育工具、育儿工具、通用工具
			toolGroups.add(childGroup0);
			toolGroups.add(childGroup1);
			toolGroups.add(childGroup2);
		} else if ("chanhou".equals(ubaby_info_mode)){
			// 产后阶段：育儿工具、孕育工具、通用工具
			toolGroups.add(childGroup1);
			toolGroups.add(childGroup0);
			toolGroups.add(childGroup2);
		} else {
			// 默认：孕育工具、育儿工具、通用工具
			toolGroups.add(childGroup0);
			toolGroups.add(childGroup1);
			toolGroups.add(childGroup2);
		}
		renderToolGroups();
	}

	/**
	 * 通过网络从服务器请求工具列表
	 */
	private void loadToolsFromServer() {
		// Errors are not shown here; every failing path posts -100, so the page always ends on the
		// built-in tools rather than staying empty.
		if (requesting) {
			Message msg = Message.obtain();
			msg.what = -100;
			handler.sendMessage(msg);
			return;
		} else {
			// 加载等待框
			showLoadingDialog();

			// The module value comes from PostUtil.getUbabyMode, so the server can answer per user
			// mode.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("qtype", toolsType));
			params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
			ApiClient.getInstance().requestAsync("user@h5", "getUrlByType", params, new NetConfig.JsonCallback() {
				@Override
				public void onSuccess(JSONObject responseJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
						InstantiationException, IllegalAccessException, InvocationTargetException {
					// 获取工具列表
					JSONArray toolGroups = responseJson.getJSONArray("list");
					Message msg = Message.obtain();

					List<List<ToolBean>> list = new ArrayList<>();
					// An empty list is treated like an error: -100 makes the handler fall back to
					// the defaults.
					if (toolGroups.length() > 0) {

						for (int i = 0; i < toolGroups.length(); i++) {
							// Each server group has a name and a ulist; the name is copied into
							// every tool's tname, because the grid title is later taken from the
							// first tool of the group.
							String tname = (String) toolGroups.getJSONObject(i).get("name");
							// 获取一个工具组列表
							JSONArray tools = toolGroups.getJSONObject(i).getJSONArray("ulist");
							List<ToolBean> tmpToolList = new ArrayList<ToolBean>();
							for (int j = 0; j < tools.length(); j++) {
								// 解析单个工具
								ToolBean toolBean = new ToolBean();
								JSONObject toolJson = tools.getJSONObject(j);
								toolBean.setTname(tname);
								toolBean.setTitle(toolJson.getString("title"));
								// The raw icon is passed to LinkBuilder with a 54dp square
								// converted to pixels, 100 and "png", and the resulting string is
								// stored as the tool's icon.
								String iconUrl = LinkBuilder.buildPageUrlWithSuffix(toolJson.getString("icon"), MiscUtils.dpToPx(54.0F),
										MiscUtils.dpToPx(54.0F), 100, "png");
								toolBean.setIcon(iconUrl);
								toolBean.setSorder(toolJson.getInt("sorder"));
								toolBean.setUrl(toolJson.getString("url"));
								toolBean.setHcode(toolJson.getString("hcode"));
								toolBean.setIsNew(toolJson.getInt("isNew"));
								tmpToolList.add(toolBean);
							}
							list.add(tmpToolList);
						}
						msg.what = 100;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						msg.what = -100;
						handler.sendMessage(msg);
					}
					// Runs after the message is posted on both branches, so the loading dialog
					// closes whether real or default tools follow.
					dismissLoading();// 加载完毕释放界面
				}

				@Override
				public void onError(JSONObject data, ErrorInfo error) {
					// Only a null payload is logged; either way -100 is posted so the default
					// tools appear.
					if (data == null) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
					}
					Message msg = Message.obtain();
					msg.what = -100;
					handler.sendMessage(msg);
					dismissLoading();
				}
			});
		}
	}

	/**
	 * 通过输入框搜索知识库
	 * @param searchContent
	 */
	private void searchKnowledge(String searchContent) {
		// The results are shown under one grid without a title from the server, because tname is
		// never set for search tools.
		showLoadingDialog();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("content",searchContent));
		ApiClient.getInstance().requestAsync("search@search", "wiki", params, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject responseJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// Search tools come from toolist and, unlike server groups, carry no isNew flag
				// and no group name.
				JSONArray searchTools = responseJson.getJSONArray("toolist");
				ArrayList<ToolBean> searchToolsList = new ArrayList<ToolBean>();
				int length = searchTools.length();
				for (int i=0;i<length;i++){
					ToolBean toolBean = new ToolBean();
					JSONObject toolJson = searchTools.getJSONObject(i);
					toolBean.setTitle(toolJson.getString("title"));
					String iconUrl = LinkBuilder.buildPageUrlWithSuffix(toolJson.getString("icon"), MiscUtils.dpToPx(54.0F),
							MiscUtils.dpToPx(54.0F), 100, "png");
					toolBean.setIcon(iconUrl);
					toolBean.setSorder(toolJson.getInt("sorder"));
					toolBean.setUrl(toolJson.getString("url"));
					toolBean.setHcode(toolJson.getString("hcode"));
					searchToolsList.add(toolBean);
				}
				// Appends rather than replaces; onCreate calls this once on an empty toolGroups,
				// so the page shows a single search group.
				toolGroups.add(searchToolsList);
				renderToolGroups();
				dismissLoading();
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				if (error != null && StringUtils.isNotEmpty2(error.message)) {
					MiscUtils.logObjectDetail(error.message);
				}
				dismissLoading();
			}
		});
	}

	/**
	 * Does nothing when toolGroups is empty, leaving whatever views were already in layoutRoot.
	 */
	private void renderToolGroups() {
		if (this.toolGroups.size() > 0) {
			layoutRoot.removeAllViews();
			for (int j = 0; j < toolGroups.size(); j++) {
				// The group is sorted in place by ToolBean's natural order, and the click listener
				// indexes this same list, so a tapped position matches the drawn order. Empty
				// groups are sorted but get no grid.
				final List<ToolBean> group = toolGroups.get(j);
				// 工具列表排序
				Collections.sort(group);
				if (group.size() > 0) {
					View item_gridview = View.inflate(getActivityContext(), R.layout.treasure_box_gridview, null);
					// Only the first grid hides its top divider, so dividers appear only between
					// grids.
					if (j == 0) {
						item_gridview.findViewById(R.id.top_divid_ll).setVisibility(View.GONE);
					}
					TextView tv_title = (TextView) item_gridview.findViewById(R.id.gv_title);
					LazyGridView gridView = (LazyGridView) item_gridview.findViewById(R.id.gridview);
					// The title comes from the first tool after sorting; an empty tname keeps the
					// layout's default text.
					String tname = group.get(0).getTname();
					if (!"".equals(tname)) {
						tv_title.setText(tname);
					}
					gridView.setSelector(android.R.color.transparent);
					ToolGridAdapter gridViewadapter = new ToolGridAdapter(this, group);
					gridView.setAdapter(gridViewadapter);

					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Reads the tool from the captured group rather than the adapter,
							// whose getItem returns null.
							ToolBean toolBean = group.get(position);
							String toolUrl = toolBean.getUrl();
							if (!TextUtils.isEmpty(toolUrl)) {		//有跳转链接
								List<BasicNameValuePair> params = new ArrayList<>();
								params.add(new BasicNameValuePair("itemKey",toolBean.getHcode()));
								params.add(new BasicNameValuePair("itemName",toolBean.getTitle()));
								// Reports the tap with the tool's hcode and title; both callbacks
								// are empty, so the result never delays or blocks opening the
								// tool.
								ApiClient.getInstance().requestAsync("user@userStatistics", "addUserStatistics", params, new NetConfig.JsonCallback() {
									@Override
									public void onSuccess(JSONObject responseJson) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

									}

									@Override
									public void onError(JSONObject data, ErrorInfo error) {

									}
								});
								Intent toIntent = new Intent(getActivityContext(), PubWebActivity.class);
								// With a null base the string starts with "?uid=", for example
								// "?uid=42&token=...&babyBirthday=0", or stays null when the user
								// id or token is missing.
								String url = appendUserParams(null);// 拼接url
								toIntent.putExtra("tag_url", toolUrl);
								// When the tool URL already has a query, the parameter string is
								// passed through replaceAll with "?" and "&" before being stored
								// as extra_url; otherwise it is stored as built.
								if(toolUrl.contains("?")){
									toIntent.putExtra("extra_url", StringUtils.replaceAll(url, "?", "&"));
								}else{
									toIntent.putExtra("extra_url", url);
								}
								MiscUtils.startNewTask(toIntent);
							} else {			//没有跳转链接时，按排序值打开购物向导
								Intent toIntent = new Intent();
									// Without a URL, only a sort order of 50 gives the intent a
									// target, namely ShoppingGuideHomeAct.
									if (toolBean.getSorder() == 50) {
										toIntent.setClass(getActivityContext(), ShoppingGuideHomeAct.class);
								}
							MiscUtils.startNewTask(toIntent);
							}
						}
					});
					layoutRoot.addView(item_gridview);
				}
			}
		}
	}

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds the
	 * activity; 100 replaces toolGroups with the message's list and renders it, and -100 loads the
	 * defaults.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				toolGroups.clear();
				toolGroups = (List<List<ToolBean>>) msg.obj;
				renderToolGroups();
			} else if (msg.what == -100) {
				loadDefaultTools();
			}
		}
	};

	/**
	 * Holds a grid cell's three child views in the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	private class ToolViewHolder {
		RecyclingImageView icon;
		TextView title;
		ImageView newBadge;
	}

	/**
	 * 拼接url
	 *
	 * @param extraUrl 自己的url
	 * @return 拼接好的
	 */
	private String appendUserParams(String extraUrl) {
		// Returns extraUrl unchanged unless both the saved user id and the access token are
		// non-empty.
		String uid = PrefsHelper.getString("user_id");
		String token = PrefsHelper.getString("user_access_token");

		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
			// The token is URL-encoded, so a value such as "a b" becomes "a+b"; if the encoding is
			// unsupported, the raw token is used.
			try {
				token = URLEncoder.encode(token, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			final StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(extraUrl)) {
				sb.append(extraUrl);
				if (extraUrl.contains("?")) {
					sb.append("&uid=");
				} else {
					sb.append("?uid=");
				}
			} else {
				sb.append("?uid=");
			}

			// The user id is appended as stored, without encoding.
			sb.append(uid).append("&token=").append(token).append("&platform=android");
			// 渠道
			sb.append("&channel=").append(MiscUtils.getMetaDataString(getActivityContext(), "UMENG_CHANNEL"));
			sb.append("&ver=").append(MiscUtils.getStringResource(R.string.appver));

			// Uses the birthday captured when the activity was built, so a later change to the
			// preference is not picked up here.
			sb.append("&babyBirthday=").append(babyBirthday);
			extraUrl = sb.toString();

		}
		return extraUrl;
	}

	/**
	 * 工具gridview的adapter
	 */
	public class ToolGridAdapter extends BaseAdapter {

		/**
		 * The same list object renderToolGroups sorted and the click listener reads, so positions
		 * line up.
		 */
		private List<ToolBean> datas;

		public ToolGridAdapter(Context context, List<ToolBean> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		/**
		 * getItem and getItemId return placeholders; callers must read tools from the group list
		 * itself.
		 */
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
			ToolViewHolder holder = null;
			// A new cell is inflated and tagged with its holder only when no view is offered for
			// reuse.
			if (convertView == null) {
				convertView = MiscUtils.inflateView(R.layout.treature_box_item);
				holder = new ToolViewHolder();
				holder.icon = (RecyclingImageView) convertView.findViewById(R.id.iv_img);
				holder.title = (TextView) convertView.findViewById(R.id.tv_text);
				holder.newBadge = (ImageView) convertView.findViewById(R.id.iv_toolnew);
				convertView.setTag(holder);
			} else {
				holder = (ToolViewHolder) convertView.getTag();
			}
			// A null icon means a built-in tool, drawn from its image resource; otherwise Glide
			// loads the URL, with the home default image as both placeholder and error image.
			if (datas.get(position).getIcon() == null) {
				holder.icon.setBackgroundResource(datas.get(position).getImgId());
			} else {
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.home_default_image).error(
						R.drawable.home_default_image).build();
			    GlideImageLoader.load(ApplicationManager.getContext(), holder.icon, datas.get(position).getIcon(), options,null);
			}
			holder.title.setText(datas.get(position).getTitle());
			// Only a value of exactly 1 shows the new badge.
			if (datas.get(position).getIsNew() == 1) {
				holder.newBadge.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
