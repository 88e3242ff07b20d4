/*
 * Lets the user search side dishes by name, pick one from the results or create a new one from the
 * typed text, and returns the choice to the calling activity. Text changes call searchFoods, whose
 * callback rebuilds dishItems, the list the adapter shows, with divider headings, results and a
 * create entry. A tap on an entry calls addFoodRelation, and its success reply supplies the food
 * id that finishWithResult puts into the result. Both requests reuse requestParams, and the
 * searching flag keeps one search in flight at a time, with searchLatestInput catching up on text
 * typed meanwhile.
 */
package com.obnolio.ubaby.activity.baby.babyrecipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.listitem.FeedFoodItem;
import com.obnolio.ubaby.model.baby.FeedDishModel;
import com.obnolio.ubaby.utils.extend.ResizeLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅食创建页面
 *
 */
public class CreateSideDishActivity extends Main implements View.OnClickListener{
	protected LoadingDialog loadingDialog;
	
	private View titleBar;
	private View backButton;
	private View cancelButton;
	private EditText inputEditText;
	private View deleteButton;
	public ListView listView;
	
	private TopicListAdapter adapter = null;
	/**
	 * Row types handed to TopicListAdapter; each item's viewProvider field picks one of them to
	 * render that item.
	 */
	private List<Class<? extends ItemProvider>> viewProviders = null;
	/**
	 * Backing list shared with the adapter; every change to it in this class is followed by
	 * notifyDataSetChanged so the list view stays in step.
	 */
	private List<ViewStateProvider> dishItems = new ArrayList<ViewStateProvider>();
	/**
	 * Cleared and refilled before each request, so the search and the add-relation request share
	 * this one list.
	 */
	List<BasicNameValuePair> requestParams  = new ArrayList<BasicNameValuePair>();
	
	private String babyId;
	private String foodId;
	private String foodName;
	/**
	 * While true, text changes start no new search. A search response or error clears it.
	 */
	private boolean searching = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Sent as bid with every request; it is read only here, so the launching intent must carry
		// it.
		babyId = getIntent().getStringExtra("baby_id");
		this.viewProviders =  new ArrayList<Class<? extends ItemProvider>>();
		this.viewProviders.add(FeedFoodItem.class);
		this.viewProviders.add(DividerViewProvider.class);
        this.adapter = new TopicListAdapter(this.getActivity(), dishItems, viewProviders);
        this.listView.setAdapter(adapter);
	}

	/**
	 * 搜索辅食
	 */
	private void searchFoods(final String key) {
		// Empty text starts no request and leaves searching unchanged.
		if(!TextUtils.isEmpty(key)) {
			searching = true;
			synchronized (dishItems) {
				// Old results are cleared at once, so the list stays empty until the reply
				// arrives.
				dishItems.clear();
				adapter.notifyDataSetChanged();
		        requestParams.clear();
		        requestParams.add(new BasicNameValuePair("bid", babyId));
		        requestParams.add(new BasicNameValuePair("foodName", key));
		        ApiClient.getInstance().requestAsync("user@auxiliaryRecord", "queryFoodListByName", requestParams, new JsonCallback(){

					@Override
					public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
							NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						// Each reply replaces the whole list; a null reply or an errno other than
						// 0 still yields the create entry, so a failed query offers to create the
						// typed name.
						dishItems.clear();
						if(json != null && json.getInt("errno") == 0) {
							JSONArray array = json.getJSONArray("foodList");
							// With no matches only the create section shows; with matches,
							// appendSearchResults decides whether a create entry follows the
							// results.
							if(array == null || array.length() < 1) {
								//搜索结果为空 直接增加创建项
								appendCreateItem(key);
							} else {
								//搜索到数据
								appendSearchResults(array,key);
							}
						} else {
							//直接增加创建项，请求失败
							appendCreateItem(key);
						}
						adapter.notifyDataSetChanged();
						// The flag is cleared before searchLatestInput, because that call may
						// start searchFoods again for newer text.
						searching = false;
						searchLatestInput(key);
					}

					@Override
					public void onError(JSONObject errorJson, ErrorInfo errorCode) {
						searching = false;
						searchLatestInput(key);
					}
				});
			}
		}
	}

	
	/**
	 * Searches the current input if it changed while a search was running.
	 */
	private void searchLatestInput(String key) {
		// Example: "a" is being searched, the user types "ab", and afterTextChanged skips it
		// because searching is true; when the reply for "a" arrives, current is "ab", so "ab" is
		// searched next. If the field was emptied meanwhile, the list is cleared instead.
		String current = inputEditText.getText().toString();
		if(TextUtils.isEmpty(current)) {
			dishItems.clear();
			adapter.notifyDataSetChanged();
		} else if(!current.equals(key)) {
			searchFoods(current);
		}
	}

	/**
	 * 添加搜索结果
	 * @param array
	 * @throws JSONException
	 */
	private void appendSearchResults(JSONArray array, String key) throws JSONException{
		// Set when the first result's name differs from key, which adds a create entry below the
		// results. Example: key "rice" with first result "rice porridge" shows both sections; a
		// first result named exactly "rice" shows only the library section.
		boolean existed = false;
		dishItems.add(createDivider(0));
		int size = array.length();
		for(int i = 0; i < size; i++) {
			JSONObject food = array.getJSONObject(i);
			FeedDishModel dish = new FeedDishModel();
			dish.viewProvider = FeedFoodItem.class;
			dish.foodName = food.getString("name");
			dish.foodId = food.getInt("id");
			// id 1 marks a library entry; the click handler treats any id other than -1 as an
			// existing food and sends its foodId.
			dish.id = 1;
			dish.position = i;
			if(i == 0 && !StringUtils.equalsSafe(key, dish.foodName)) {
				existed = true;
			}
			dishItems.add(dish);
		}
		if(existed) {
			appendCreateItem(key);
		}
	}
	/**
	 * 增加创建新辅食标题和创建项
	 * @param word
	 */
	private void appendCreateItem(String word) {
		dishItems.add(createDivider(1));
		
		FeedDishModel dish = new FeedDishModel();
		dish.viewProvider = FeedFoodItem.class;
		dish.foodName = word;
		// id -1 marks the create entry; the click handler sends only its foodName, with an empty
		// foodId.
		dish.id = -1;
		dish.position = 0;
		dishItems.add(dish);
	}
	
	/**
	 * 根据类型创建分隔标题
	 * @param type
	 */
	private DividBean createDivider(int type) {
		DividBean div = null;
		// Type 0 gives the library heading; any other value gives the create heading.
		if(type == 0) {
			//从辅食库中选择
			div = new DividBean();
			div.setTitle("从辅食库中选择");
			div.viewProvider = DividerViewProvider.class;
		} else {
			//新辅食
			div = new DividBean();
			div.setTitle("创建新辅食");
			div.viewProvider = DividerViewProvider.class;
		}
		return div;
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		
		
		titleBar = findViewById(R.id.titlebar);
		
		backButton = titleBar.findViewById(R.id.arrow_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE);
		
		cancelButton = titleBar.findViewById(R.id.cancle);
		cancelButton.setOnClickListener(this);
		
		inputEditText = (EditText) titleBar.findViewById(R.id.input_word);
		inputEditText.setHint("请输入辅食名称");
		
		deleteButton = titleBar.findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);
		
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves editor actions to default handling; searches are driven
				// only by text changes.
				return false;
			}
		});
		
		
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field clears results without a request; otherwise a search starts
				// only when none is pending.
				if(s.length() == 0) {
					dishItems.clear();
					adapter.notifyDataSetChanged();
				} else if(!searching){					
					searchFoods(s.toString());
				}
			}
		});
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.setFocusable(true);
		inputEditText.requestFocus();
		
		listView = (ListView) findViewById(R.id.dataListView);
		
		ResizeLayout rl_root = (ResizeLayout) findViewById(R.id.rl_root);
		rl_root.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 布局高度变小说明键盘弹出
				if (h < oldh) {
					keyboardShown = true;
				} else {
					keyboardShown = false;
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header count is subtracted before indexing dishItems, and only FeedDishModel
				// items act on a click.
				int headerCount = listView.getHeaderViewsCount();
				if(position < dishItems.size()) {					
					ViewStateProvider item = dishItems.get(position - headerCount); 
					if(item instanceof FeedDishModel) {
						if(((FeedDishModel) item).id == -1) {
							//需要创建
							foodName = ((FeedDishModel) item).foodName;
							// foodName is stored before the request because finishWithResult puts
							// it in the result; the id is filled from the server reply.
							addFoodRelation(((FeedDishModel) item).foodName,"");
						} else {
							foodId = ((FeedDishModel) item).foodId + "";
							foodName = ((FeedDishModel) item).foodName;
							addFoodRelation("",foodId);
						}
					}
				}
			}
		});
	}
	
	/**
	 * 添加映射关系
	 * @param foodName
	 * @param foodId
	 */
	private void addFoodRelation(String foodName, String foodId) {
		// Shows the loading dialog; both callback paths dismiss it.
		showLoading();
		requestParams.clear();
		requestParams.add(new BasicNameValuePair("bid", babyId));
		requestParams.add(new BasicNameValuePair("foodName", foodName));// 要添加的名
		requestParams.add(new BasicNameValuePair("foodId", foodId));// 已存在的名字的ID
		ApiClient.getInstance().requestAsync("user@auxiliaryRecord", "addUserFoodRelation", requestParams, new JsonCallback(){
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				dismissLoading();
				if(json != null && json.getInt("errno") == 0){
					// The server's foodId overwrites the field, so a newly created dish also has
					// an id in the result.
					CreateSideDishActivity.this.foodId = json.getString("foodId");
					finishWithResult();
				}else{
					// A failed reply only reports errdesc, or a network error string when the
					// reply is null, through MiscUtils.logMessage; the page stays open for another
					// try.
					MiscUtils.logMessage(json != null ? json.getString("errdesc")
							: MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
			}
			@Override
			public void onError(JSONObject errorJson, ErrorInfo errorCode) {
				dismissLoading();
				if(errorJson == null){
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}else{
					try {
						MiscUtils.logMessage(errorJson.getString("errdesc"));
					} catch (JSONException e) {
						
					}
				}
			}
		});
	}
	
	
	private void finishWithResult() {
		this.hideKeyboard();
		Intent retIntent  = new Intent();
		retIntent.putExtra("dish_food_name", foodName);
		retIntent.putExtra("dish_food_id", foodId);
		// The caller receives result code 112 with dish_food_name and dish_food_id extras; cancel
		// finishes without calling setResult.
		setResult(112, retIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.delete:
			// setText("") also fires afterTextChanged, which clears the list as well.
			inputEditText.setText("");
			dishItems.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.cancle:
			this.hideKeyboard();
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while keyboardShown is true, as set by the resize listener, hides the keyboard,
		// closes the page in one press and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyboardShown) {
			this.hideKeyboard();
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DEL
				&& TextUtils.isEmpty(inputEditText.getText().toString())) {
		}
		return super.onKeyDown(keyCode, event);
	}

	protected  void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == null) {
					// Built once with the activity context and reused on later calls.
					loadingDialog = new LoadingDialog(CreateSideDishActivity.this);
				}
				if (loadingDialog != null) {
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setCancelable(true);
					loadingDialog.setMessage("正在获加载数据");
					// No dialog is shown once the activity is finishing.
					if (!isFinishing()) {
						loadingDialog.show();
					}
				}
			}
		});
	}
	
	
	protected  void dismissLoading() {
		// Checked before posting, so calls with no visible dialog do nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.cancel();
				}
			});
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	  /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager minputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        minputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }
}
