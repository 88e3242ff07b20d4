/*
 * A shopping search screen. The user types a keyword or taps a saved one, the keyword is sent to
 * the product search API, and each of three result groups (knowledge, products, topics) shows at
 * most two results. A group gets a "more" link to a full list when it has a third result. The area
 * below the title bar holds either the initial view with three category shortcuts or the history
 * list: loadHistory picks one at start, and each search hides both. Keywords live in memory in
 * searchHistory, newest first, and are written to preferences only in finish.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ShoppingSearchActivity extends Main implements OnClickListener {
	private EditText searchInput;
	private View cancelButton, initView, titleBar, backButton;
	private LinearLayout historyContainer;
	/**
	 * Full screen width minus a 20dp margin, used as the thumbnail width with half of it as the
	 * height. For example, a 1080px-wide screen where 20dp is 60px gives a 1020x510 thumbnail.
	 */
	private int thumbWidth = MiscUtils.getScreenWidth() - MiscUtils.dip2px(20.0f);
	private View knowledgeSection, productSection, topicSection, noResultView;
	private TextView cleanHistoryButton;
	private ImageView clearButton;
	/**
	 * Search keywords, newest first. search() keeps them free of duplicates by moving a repeated
	 * keyword to the front. The list can grow past five entries, but finish persists only the
	 * first five.
	 */
	private ArrayList<String> searchHistory = new ArrayList<String>();
	private String searchKeyword;
	/**
	 * Holds the same value as thumbWidth. It is used when building image URLs, so the requested
	 * image size matches the thumbnail's 2:1 box.
	 */
	private static final int imageWidth = MiscUtils.getScreenWidth() - MiscUtils.dip2px(20.0f);
	/**
	 * Built once in bindViews. It shows the group banner drawable while an image loads and when
	 * loading fails.
	 */
	private ImageRequestOptions imageOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: setupListeners and loadHistory use the views that bindViews looks up,
		// so bindViews must run first.
		bindViews();
		setupListeners();
		loadHistory();
	}

	private void bindViews() {
		initView = findViewById(R.id.init);
		titleBar = findViewById(R.id.shop_titlebar);
		noResultView = findViewById(R.id.tv_no_result);
		historyContainer = (LinearLayout) findViewById(R.id.shopping_history_container);
		cleanHistoryButton = (TextView) historyContainer.findViewById(R.id.shop_clean_history);

		backButton = titleBar.findViewById(R.id.arrow_back);
		backButton.setOnClickListener(this);
		// The back arrow is hidden. The cancel button is the visible way out, and it goes through
		// finish so the history is saved.
		backButton.setVisibility(View.GONE);
		cancelButton = titleBar.findViewById(R.id.cancle);
		cancelButton.setOnClickListener(this);
		searchInput = (EditText) titleBar.findViewById(R.id.input_word);
		
		knowledgeSection = findViewById(R.id.s_item);
		productSection = findViewById(R.id.p_item);
		topicSection = findViewById(R.id.t_item);
		
		clearButton = (ImageView) findViewById(R.id.delete);
		
		// All three result groups start hidden. Each bind method shows its group again only when
		// the response has entries for it.
		knowledgeSection.setVisibility(View.GONE);
		productSection.setVisibility(View.GONE);
		topicSection.setVisibility(View.GONE);
		
		imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
				.placeholder(R.drawable.comm_icon_pic_groupbanner)
				.error(R.drawable.comm_icon_pic_groupbanner)
				.build();
	}

	private void setupListeners() {
		initView.findViewById(R.id.tv_knowledge).setOnClickListener(this);
		initView.findViewById(R.id.tv_tool).setOnClickListener(this);
		initView.findViewById(R.id.tv_topic).setOnClickListener(this);
		cleanHistoryButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		// The clear button is visible only while the input holds text, and it is updated on every
		// change.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search key and the done key run a search with the raw input text.
				// Returning false leaves the event unconsumed, so the editor's default action
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					String keyword = searchInput.getText().toString();
					search(keyword);
				}
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// A single intent is reused by every branch. Each category shortcut opens the full list
		// with an obj_type code (tool "1", knowledge "2", topic "3") and request code 101, the
		// same request code the "more" links use.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_tool:
			intent.setClass(this, ShoppingSearchList.class);
			intent.putExtra("obj_type", "1");
			startActivityForResult(intent, 101);
			break;
		case R.id.tv_knowledge:
			intent.setClass(this, ShoppingSearchList.class);
			intent.putExtra("obj_type", "2");
			startActivityForResult(intent, 101);
			break;
		case R.id.tv_topic:
			intent.setClass(this, ShoppingSearchList.class);
			intent.putExtra("obj_type", "3");
			startActivityForResult(intent, 101);
			break;
		case R.id.cancle:
			finish();
			break;
		// Clearing empties only the in-memory list and hides the container; the inflated history
		// rows stay inside it. The stored preference entry is removed later, when finish finds the
		// list empty.
		case R.id.shop_clean_history:
			searchHistory.clear();
			historyContainer.setVisibility(View.GONE);
			
			initView.setVisibility(View.VISIBLE);
			break;
		case R.id.delete:
			searchInput.setText("");
			break;
		}
	}

	private void loadHistory() {
		// The stored value is a JSON object with keys "0" to "4", as written by finish, for
		// example {"0":"milk","1":"","2":"","3":"","4":""}. Slots holding an empty string are
		// skipped.
		String history = PrefsHelper.getString("shopping_search_history");
		if (TextUtils.isEmpty(history)) {
			initView.setVisibility(View.VISIBLE);
			historyContainer.setVisibility(View.GONE);
		} else {
			initView.setVisibility(View.GONE);
			historyContainer.setVisibility(View.VISIBLE);
			
			JSONObject json;
			try {
				json = new JSONObject(history);
				// getString throws when a key is missing. That ends the loop through the catch
				// block, but the rows added before the missing key stay in place.
				for(int i = 0; i < 5; i ++) {
					final String keyword = json.getString("" + i);
					
					if (!TextUtils.isEmpty(keyword)) {
						View historyView = MiscUtils.inflate(R.layout.search_history_item);
						// Loaded keywords go into searchHistory in stored order, so finish writes
						// them back even if the user runs no new search.
						searchHistory.add(keyword);
						historyView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping a history row runs the search first and then fills the
								// input, so the box shows the keyword that was searched.
								search(keyword);
								searchInput.setText(keyword);
								historyContainer.setVisibility(View.GONE);
							}
						});
						((TextView)historyView.findViewById(R.id.content)).setText(keyword);
						// Each row is inserted before the container's current last child, which
						// keeps that child at the end. Rows appear in stored order: key "0" is
						// inserted first, and each later row lands after the rows already added.
						historyContainer.addView(historyView, historyContainer.getChildCount() - 1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void search(final String keyword) {
		// A blank keyword shows a toast saying the search text cannot be empty. No request is
		// sent, and the history is left unchanged.
		if (TextUtils.isEmpty(keyword)) {
			MiscUtils.toast("搜索的内容不能为空呦");
			return;
		}
		
		historyContainer.setVisibility(View.GONE);
		// A repeated keyword moves to the front. For example, history [a, b, c] becomes [b, a, c]
		// after searching b. A new keyword is simply prepended.
		if(searchHistory.contains(keyword)) {
			searchHistory.remove(keyword);
		}
		searchHistory.add(0, keyword);
		
		// Kept for the "more" links. They read this field when tapped, so they always use the most
		// recent searched keyword.
		searchKeyword = keyword;
		
		showLoading();
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("content", keyword));
		// The keyword is sent as the "content" parameter. Both onSuccess and onError call
		// dismissLoading to close the indicator shown just above.
		ApiClient.getInstance().requestAsync("search@search", "product", params, new NetConfig.JsonCallback() {
			
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// The response must contain the slist, plist and tlist arrays, and every entry
				// needs obj_id, title, content, link_url and obj_type. If any of these is missing,
				// getJSONArray, getInt or get throws JSONException. That ends onSuccess before the
				// sections are bound and before dismissLoading runs.
				JSONArray knowl = json.getJSONArray("slist");
				
				ArrayList<KnowledgeModel> sList = new ArrayList<>();
				int knowCount = knowl.length();
				for (int j = 0; j < knowCount; j++) {
					JSONObject temp = knowl.getJSONObject(j);
					KnowledgeModel model = new KnowledgeModel();
					model.setId(temp.getInt("obj_id"));
					model.setTitle(temp.get("title").toString());
					model.setContent(temp.get("content").toString());
					model.setUrl(temp.get("link_url").toString());
					model.setCategory_id(temp.getInt("obj_type"));
					
					// ext is an optional string that holds JSON. Each entry of its path array
					// becomes an image URL sized imageWidth by imageWidth/2. When ext is absent or
					// empty, this loop does not set path.
					String ext = temp.optString("ext");
					if(!TextUtils.isEmpty(ext)) {
						JSONObject extJson = new JSONObject(ext);
						ArrayList<String> images = new ArrayList<>();
						JSONArray pathArray = extJson.optJSONArray("path");
						for(int i = 0; pathArray != null && i < pathArray.length(); i ++) {
							images.add(LinkBuilder.buildImageUrl(pathArray.optString(i), imageWidth, imageWidth/2, true));
						}
						model.path = images;
					}
					
					sList.add(model);
				}
				
				// Product entries are parsed the same way as knowledge entries, but they also read
				// a price from ext.
				JSONArray pArray = json.getJSONArray("plist");
				
				ArrayList<KnowledgeModel> pList = new ArrayList<>();
				int pCount = pArray.length();
				for (int j = 0; j < pCount; j++) {
					JSONObject temp = pArray.getJSONObject(j);
					KnowledgeModel model = new KnowledgeModel();
					model.setId(temp.getInt("obj_id"));
					model.setTitle(temp.get("title").toString());
					model.setContent(temp.get("content").toString());
					model.setUrl(temp.get("link_url").toString());
					model.setCategory_id(temp.getInt("obj_type"));
					
					String ext = temp.optString("ext");
					if(!TextUtils.isEmpty(ext)) {
						JSONObject extJson = new JSONObject(ext);
						ArrayList<String> images = new ArrayList<>();
						JSONArray pathArray = extJson.optJSONArray("path");
						for(int i = 0; pathArray != null && i < pathArray.length(); i ++) {
							images.add(LinkBuilder.buildImageUrl(pathArray.optString(i), imageWidth, imageWidth/2, true));
						}
						model.path = images;
						// optString returns an empty string when ext has no price, so a product
						// with ext but no price gets an empty price.
						model.price = extJson.optString("price");
					}
					
					pList.add(model);
				}
				
				// Topic entries are parsed exactly like knowledge entries and carry no price.
				JSONArray tArray = json.getJSONArray("tlist");
				int tCount = tArray.length();
				ArrayList<KnowledgeModel> tList = new ArrayList<>();
				for (int j = 0; j < tCount; j++) {
					JSONObject temp = tArray.getJSONObject(j);
					KnowledgeModel model = new KnowledgeModel();
					model.setId(temp.getInt("obj_id"));
					model.setTitle(temp.get("title").toString());
					model.setContent(temp.get("content").toString());
					model.setUrl(temp.get("link_url").toString());
					model.setCategory_id(temp.getInt("obj_type"));
					
					String ext = temp.optString("ext");
					if(!TextUtils.isEmpty(ext)) {
						JSONObject extJson = new JSONObject(ext);
						ArrayList<String> images = new ArrayList<>();
						JSONArray pathArray = extJson.optJSONArray("path");
						for(int i = 0; pathArray != null && i < pathArray.length(); i ++) {
							images.add(LinkBuilder.buildImageUrl(pathArray.optString(i), imageWidth, imageWidth/2, true));
						}
						model.path = images;
					}
					tList.add(model);
				}
				
				// Each bind call shows or hides its own group. The no-result text appears only
				// when all three arrays are empty.
				bindKnowledgeSection(knowledgeSection, sList);
				bindProductSection(productSection, pList);
				bindTopicSection(topicSection, tList);
				if (tCount == 0 && pCount == 0 && knowCount == 0) {
					noResultView.setVisibility(View.VISIBLE);
				}else {
					noResultView.setVisibility(View.GONE);
				}
				
				// The initial view is hidden after any successful response, including one with no
				// results, so a search never returns to the category shortcuts.
				initView.setVisibility(View.GONE);
				
				dismissLoading();
			}
			
			@Override
			public void onError(JSONObject error, ErrorInfo errInfo) {
				try {
					if (error.has("errdesc") && !TextUtils.isEmpty(error.get("errdesc").toString())) {
						MiscUtils.showToast(error.get("errdesc").toString());
					}
				} catch (Exception e) {
					MiscUtils.showToastRes(R.string.network_1);
					e.printStackTrace();
				}
				dismissLoading();
			}
		});
	}

	/**
	 * Fills a group's two fixed rows from the first two results and shows the "more" link only
	 * when a third result exists. The rows are reused from one search to the next, so item2 and
	 * the more link are hidden first and shown again only when the new list needs them.
	 */
	private void bindKnowledgeSection(View section, final ArrayList<KnowledgeModel> list) {
		int count = list.size();
		if (count == 0) {
			section.setVisibility(View.GONE);
		} else {
			section.setVisibility(View.VISIBLE);
			View item1 = section.findViewById(R.id.item_1);
			View item2 = section.findViewById(R.id.item_2);
			
			RelativeLayout moreButton = (RelativeLayout) section.findViewById(R.id.more_ass1);
			item1.findViewById(R.id.typeTitle).setVisibility(View.GONE);
			item2.findViewById(R.id.typeTitle).setVisibility(View.GONE);
			item2.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			
			for(int i = 0; i < count; i ++) {
				final KnowledgeModel item = list.get(i);
				// Index 0 fills item1 and index 1 fills item2. Each row gets a fresh click
				// listener that opens the result's link_url in the web activity.
				if (i == 0) {
					item1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShoppingSearchActivity.this, PubWebActivity.class);
							intent.putExtra("tag_url", item.getUrl());
							startActivity(intent);
						}
					});
					
					TextView title = (TextView) item1.findViewById(R.id.titleTxt);
					ImageView thumb = (ImageView) item1.findViewById(R.id.rootImage);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
					// The layout params object is edited in place. The new 2:1 size applies when
					// the view is next laid out.
					params.width = thumbWidth;
					params.height = thumbWidth/2;

					item1.findViewById(R.id.subTitle).setVisibility(View.GONE);
					item1.findViewById(R.id.re_topic_info_list).setVisibility(View.GONE);
					
					title.setText(item.getTitle());
					// The first image path is used as the thumbnail. A result without one shows
					// the placeholder image.
					if (item.path != null && !item.path.isEmpty()) {
						GlideImageLoader.load(ApplicationManager.getContext(), thumb, item.path.get(0), imageOptions, null);
					} else {
						thumb.setImageResource(R.drawable.comm_icon_pic_groupbanner);
					}
				} else if (i == 1) {
					item2.setVisibility(View.VISIBLE);
					item2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShoppingSearchActivity.this, PubWebActivity.class);
							intent.putExtra("tag_url", item.getUrl());
							startActivity(intent);
						}
					});
					
					TextView title = (TextView) item2.findViewById(R.id.titleTxt);
					ImageView thumb = (ImageView) item2.findViewById(R.id.rootImage);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
					params.width = thumbWidth;
					params.height = thumbWidth/2;
					
					item2.findViewById(R.id.subTitle).setVisibility(View.GONE);
					item2.findViewById(R.id.re_topic_info_list).setVisibility(View.GONE);
					title.setText(item.getTitle());
					if (item.path != null && !item.path.isEmpty()) {
						GlideImageLoader.load(ApplicationManager.getContext(), thumb, item.path.get(0), imageOptions, null);
					} else {
						thumb.setImageResource(R.drawable.comm_icon_pic_groupbanner);
					}
				} else if (i >= 2) {
					moreButton.setVisibility(View.VISIBLE);
					moreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ShoppingSearchActivity.this, ShoppingSearchList.class);
							intent.putExtra("search_content", searchKeyword);
							intent.putExtra("obj_type", "" + list.get(0).getCategory_id());
							startActivityForResult(intent, 101);
						}
					});
					return;
				}
			}
		}
	}
	
	/**
	 * Uses the same two-rows-plus-more layout as the knowledge group. Product rows show a title, a
	 * price and an image, and their thumbnail size is left to the layout.
	 */
	private void bindProductSection(View section, final ArrayList<KnowledgeModel> list) {
		int count = list.size();
		if (count == 0) {
			section.setVisibility(View.GONE);
		} else {
			section.setVisibility(View.VISIBLE);
			View item1 = section.findViewById(R.id.item_1);
			View item2 = section.findViewById(R.id.item_2);
			
			RelativeLayout moreButton = (RelativeLayout) section.findViewById(R.id.more_ass1);
			item2.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			for(int i = 0; i < count; i ++) {
				final KnowledgeModel item = list.get(i);
				if (i == 0) {
					item1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShoppingSearchActivity.this, PubWebActivity.class);
							intent.putExtra("tag_url", item.getUrl());
							startActivity(intent);
						}
					});
					
					TextView title = (TextView) item1.findViewById(R.id.productTxt);
					ImageView thumb = (ImageView) item1.findViewById(R.id.productImg);
					TextView price = (TextView) item1.findViewById(R.id.productPrice);
					
					title.setText(item.getTitle());
					// The price text is the fullwidth currency sign U+FFE5 followed by the price
					// string taken from ext.
					price.setText("\uffe5" + item.price);
					// Product thumbnails take the first path from ext. A result without one shows
					// the placeholder image.
					if (item.path != null && !item.path.isEmpty()) {
						GlideImageLoader.load(ApplicationManager.getContext(), thumb, item.path.get(0), imageOptions, null);
					} else {
						thumb.setImageResource(R.drawable.comm_icon_pic_groupbanner);
					}
				} else if (i == 1) {
					item2.setVisibility(View.VISIBLE);
					item2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShoppingSearchActivity.this, PubWebActivity.class);
							intent.putExtra("tag_url", item.getUrl());
							startActivity(intent);
						}
					});
					
					TextView title = (TextView) item2.findViewById(R.id.productTxt);
					ImageView thumb = (ImageView) item2.findViewById(R.id.productImg);
					TextView price = (TextView) item2.findViewById(R.id.productPrice);
					
					title.setText(item.getTitle());
					price.setText("\uffe5" + item.price);
					if (item.path != null && !item.path.isEmpty()) {
						GlideImageLoader.load(ApplicationManager.getContext(), thumb, item.path.get(0), imageOptions, null);
					} else {
						thumb.setImageResource(R.drawable.comm_icon_pic_groupbanner);
					}
				} else if (i >= 2) {
					// When three or more products are returned, this link passes the current
					// keyword and the first product's obj_type to the full list.
					moreButton.setVisibility(View.VISIBLE);
					moreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ShoppingSearchActivity.this, ShoppingSearchList.class);
							intent.putExtra("search_content", searchKeyword);
							intent.putExtra("obj_type", "" + list.get(0).getCategory_id());
							startActivityForResult(intent, 101);
						}
					});
					
					return;
				}
			}
		}
	}
	
	/**
	 * Topic rows show only a title and content text, with no image. The info list and divider in
	 * both rows are hidden before binding, and item2 and the more link are reset as in the other
	 * groups.
	 */
	private void bindTopicSection(View section, final ArrayList<KnowledgeModel> list) {
		int count = list.size();
		if (count == 0) {
			section.setVisibility(View.GONE);
		} else {
			section.setVisibility(View.VISIBLE);
			View item1 = section.findViewById(R.id.item_1);
			View item2 = section.findViewById(R.id.item_2);
			
			RelativeLayout moreButton = (RelativeLayout) section.findViewById(R.id.more_ass1);
			item1.findViewById(R.id.re_topic_info_list).setVisibility(View.GONE);
			item2.findViewById(R.id.re_topic_info_list).setVisibility(View.GONE);
			
			item1.findViewById(R.id.divid_square).setVisibility(View.GONE);
			item2.findViewById(R.id.divid_square).setVisibility(View.GONE);
			item2.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			for(int i = 0; i < count; i ++) {
				final KnowledgeModel item = list.get(i);
				if (i == 0) {
					item1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShoppingSearchActivity.this, PubWebActivity.class);
							intent.putExtra("tag_url", item.getUrl());
							startActivity(intent);
						}
					});
					
					TextView title = (TextView) item1.findViewById(R.id.group_topic_topic_title);
					TextView content = (TextView) item1.findViewById(R.id.topic_content);
					// The content view is made visible explicitly, because the layout may start
					// with it hidden.
					content.setVisibility(View.VISIBLE);
					title.setText(item.getTitle());
					content.setText(item.getContent());
				} else if (i == 1) {
					item2.setVisibility(View.VISIBLE);
					item2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShoppingSearchActivity.this, PubWebActivity.class);
							intent.putExtra("tag_url", item.getUrl());
							startActivity(intent);
						}
					});
					
					TextView title = (TextView) item2.findViewById(R.id.group_topic_topic_title);
					TextView content = (TextView) item2.findViewById(R.id.topic_content);
					content.setVisibility(View.VISIBLE);
					title.setText(item.getTitle());
					content.setText(item.getContent());
				} else if (i >= 2) {
					// Same behavior as the other groups: a third topic shows the link, and binding
					// stops at this index.
					moreButton.setVisibility(View.VISIBLE);
					moreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ShoppingSearchActivity.this, ShoppingSearchList.class);
							intent.putExtra("search_content", searchKeyword);
							intent.putExtra("obj_type", "" + list.get(0).getCategory_id());
							startActivityForResult(intent, 101);
						}
					});
					return;
				}
			}
		}
	}
	
	@Override
	public void finish() {
		
		// Persists the history on the way out. The first five keywords go into keys "0" to "4",
		// and empty strings fill the unused slots. For example, [a, b] is stored as
		// {"0":"a","1":"b","2":"","3":"","4":""}.
		int count = searchHistory.size();
		JSONObject json = new JSONObject();
		try {
			for(int i = 0; i < 5; i ++) {
				if (i < count) {
					json.put("" + i, searchHistory.get(i));
				} else {
					json.put("" + i, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty list removes the entry entirely, so on the next start loadHistory shows the
		// initial view instead of an empty history.
		if(count == 0) {
			PrefsHelper.remove("shopping_search_history");
		}
		else {
			PrefsHelper.put("shopping_search_history", json.toString());
		}
		((InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		super.finish();
	}
}
