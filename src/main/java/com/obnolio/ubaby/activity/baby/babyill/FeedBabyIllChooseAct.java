/*
 * Lets the user tick symptoms in a two-level list of groups and child symptoms, then hands the
 * list back to the caller. onCreate builds the views and reads any earlier selection from the
 * intent. Only when that selection is empty does it fetch the symptom tree from the server.
 * parseSymptoms fills the same list object the adapter was built over, so a data-set refresh is
 * enough to show the new rows. Each tick is written straight into that shared list, and the 完成
 * action returns it with result code 10 under "baby_ill_content".
 */
package com.obnolio.ubaby.activity.baby.babyill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.ill.FeedIllListItemData;
import com.obnolio.ubaby.model.baby.ill.FeedIllModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 症状多选界面
 */
public class FeedBabyIllChooseAct extends Main {


	
	private ListView listView;
	
	private FeedIllListAdapter adapter;

	private ArrayList<FeedIllListItemData> selectedContent = new ArrayList<FeedIllListItemData>();

	protected LoadingDialog progressDialog;
	private String contentStr = "";
	private String[] selectedIds;
	private List<BasicNameValuePair> requestParams = null;
	
	boolean confirmed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initData must run before addListener, because addListener attaches to the adapter that
		// initData creates.
		initData();
		addListener();
	}
	
	//初始化控件
	@SuppressWarnings("deprecation")
	private void initView(){
		setTitleBar(true, "症状选择");
		
        setRightAction("完成", 0, new View.OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
            	confirmed = true;
            	if(confirmed){
            		Intent intent = new Intent();
            		intent.putExtra("baby_ill_content", selectedContent);
            		setResult(10, intent);
            	}
            	FeedBabyIllChooseAct.this.finish(); 
            }  
        });
		listView = (ListView) findViewById(R.id.lv_ill_choose);
		
	}

	//初始化数据请求网络数据
	@SuppressWarnings("unchecked")
	private void initData(){
		// A list passed in from an earlier pick is reused as is, keeping its ischecked flags, and
		// no request is made for it.
		selectedContent = (ArrayList<FeedIllListItemData>) getIntent().getSerializableExtra("baby_ill_content");
		boolean isEditAgain = getIntent().getBooleanExtra("isEditAgain", false);
		if(selectedContent == null){
			selectedContent = new ArrayList<FeedIllListItemData>();
		}
		
		if(!isEditAgain){
			if(selectedContent.size() == 0){
				this.showLoadingDialog();
				// 请求网络输入内容
				requestSymptoms();  
			}
		}else{
			// 用户没有选择过症状
			if (selectedContent.size() == 0) {
				this.showLoadingDialog();
				// In edit mode with no list, earlier picks arrive as a comma-separated id string;
				// for example "3,7" becomes {"3","7"}, and parseSymptoms marks children with those
				// ids as checked.
				contentStr = getIntent().getStringExtra("baby_ill_content_str");
				if (!TextUtils.isEmpty(contentStr)) {
					selectedIds = contentStr.split(",");
				}
				// 请求网络输入内容
				requestSymptoms();
			}
		}
		
		// The adapter keeps this list instance, which parseSymptoms later appends to, so replacing
		// selectedContent after this point would disconnect it from the adapter.
		adapter = new FeedIllListAdapter(FeedBabyIllChooseAct.this, selectedContent);
		
		listView.setAdapter(adapter);	
	}
	
	private void addListener(){
		adapter.setCheckListener(new FeedIllListAdapter.OnFoodCheckListener() {
			
			@Override
			public void onCheckChanged(int groupPosition, int childPosition, boolean ischecked) {
				// groupPosition selects the group in the shared list and childPosition selects a
				// child symptom within it, so the flag returned by the 完成 action tracks every
				// tick.
				selectedContent.get(groupPosition).illContentList.get(childPosition).ischecked = ischecked;
			}
		});
		
	}

	private void requestSymptoms() {
		// requestParams is still null here, so the symptom list is requested without parameters.
		ApiClient.getInstance().requestAsync("user@uncomfortable", "symptomList", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// A null payload leaves the list empty, but the loading dialog is still closed.
				if (data != null) {
					parseSymptoms(data);
					adapter.notifyDataSetChanged();
				}
				dismissLoadingDialog();
			}

			@Override
			public void onError(JSONObject object, ErrorInfo e) {
				if (e != null && StringUtils.isNotEmpty2(e.message)) {
					MiscUtils.logObjectDetail(e.message);
				}

				dismissLoadingDialog();
			}
		});
	}

	private void parseSymptoms(JSONObject data) throws JSONException {
		JSONArray details = (JSONArray) data.get("symptomList");
		FeedIllListItemData model = null;
		if(details.length()>0){
			for (int i = 0; i < details.length(); i++) {
				JSONObject dd = (JSONObject) details.get(i);
				model = new FeedIllListItemData();
				model.IllTitle.illName = dd.getString("name");
				model.IllTitle.illID = dd.getString("id");
				JSONArray ills = (JSONArray) dd.get("childrenSymptomList");
				if(ills.length()>0){
					for(int j = 0; j < ills.length();j++){
						JSONObject jObject = (JSONObject) ills.get(j);
						FeedIllModel illItemModel = new FeedIllModel();
						illItemModel.illName = jObject.getString("name");
						illItemModel.illID = jObject.getString("id");
						model.illContentList.add(illItemModel);
						
						// Each child id is compared with every preselected id; selectedIds stays
						// null outside edit mode, so nothing is pre-checked there.
						if(selectedIds!= null && selectedIds.length!=0){
							for(int k = 0; k < selectedIds.length; k++){
								if(illItemModel.illID.equals(selectedIds[k])){
									illItemModel.ischecked = true;
								}
							}
							
						}
					}
				}
					// A group is appended even when its child list is empty.
					selectedContent.add(model);
			}
		}
	}

	public void showLoadingDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					// The dialog uses the activity context. Back can cancel it but a touch
					// outside cannot, and it is not shown once the activity is finishing.
					progressDialog = new LoadingDialog(FeedBabyIllChooseAct.this);
				}
				if (progressDialog != null) {
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(true);
					progressDialog.setMessage("正在加载数据");
					if (!isFinishing()) {
						progressDialog.show();
					}
				}

			}
		});
	}

	/**
	 * isShowing is checked on the calling thread, and the dismiss itself is posted to the UI
	 * thread in the same way showLoadingDialog posts the show.
	 */
	protected void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}
	
}
