/*
 * An address-editing screen that loads the user's saved delivery address from the server and lets
 * the user pick a province and city from rolling wheels shown in a pop-up menu. Selections made in
 * the pickers go into the province and city fields and the two label views. Saving first validates
 * the form, then compares it against the original values filled in by loadAddress. The address is
 * uploaded only when something changed. The province and city lists come from a local database
 * read once in onCreate, and the id lookup in saveAddress depends on it.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.text.ArrayWheelAdapter;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province and city are held both as displayed labels and as the province and city fields, and the
 * resource placeholder text stands for "not chosen yet".
 */
public class SetReceiveAddress extends Main{

	EditText nameEdit;
	RelativeLayout provinceLayout;
	RelativeLayout cityLayout;
	TextView provinceText;
	TextView cityText;
	EditText detailEdit;
	EditText postalCodeEdit;
	EditText numberEdit;
	
	/**
	 * Hold either the full selected name or the placeholder string from resources; the pickers and
	 * saveAddress compare against that placeholder to detect an empty selection.
	 */
	String province;
	String city;
	
	//这6个字段是用来判断用户有没有对地址信息进行修改的
	String originalProvince;
	String originalCity;
	String originalName;
	String originalAddress ="";
	String originalPostcode="";
	String originalTel="";

	/**
	 * Filled by loadRegions: one entry per level-1 region, each with its child regions, in
	 * database order; it stays null if the database read fails.
	 */
	ArrayList<ProvinceItem> regions = null;
	/**
	 * Built once from regions on first use and then reused.
	 */
	String[] provinceNames = null;
	/**
	 * Overwritten by each getCityNames call that finds a matching province, so it holds the last
	 * matched province's cities.
	 */
	String[] cityNames = null;
	
	MessageDialog quitDialog;
	
	// 仿iOS菜单弹窗栏
    private MenuPopView menuPop;
    
    /**
     * Set when a picker opens; no code shown here reads it.
     */
    Boolean pickerShown = false;
    	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Start both selections at the placeholder text until loadAddress fills in the saved
		// values.
		province = getResources().getString(R.string.receive_address_province);
		city = getResources().getString(R.string.receive_address_city);
		
		nameEdit = (EditText) findViewById(R.id.address_edit_name);
		provinceLayout = (RelativeLayout) findViewById(R.id.rl_address_province);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_address_city);
		provinceText = (TextView) findViewById(R.id.address_province);
		cityText = (TextView) findViewById(R.id.address_city);
		detailEdit = (EditText) findViewById(R.id.address_edit_detail);
		postalCodeEdit= (EditText) findViewById(R.id.address_edit_postalcode);
		numberEdit = (EditText) findViewById(R.id.address_edit_number);
		
		showTitleBar(true, MiscUtils.getStringResource(R.string.setonlinecategory_address));
		setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		setRightButton("保存", -1,new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
		
		provinceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				hideKeyboard();
				showProvincePicker();
			}
		});
		
		cityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				hideKeyboard();
				showCityPicker();
			}
		});
		
		// The server request is asynchronous, while loadRegions reads the database synchronously
		// on this thread, so regions is ready before any picker can open.
		loadAddress();
		loadRegions();
		
        // The pop-up menu is added on top of the root layout and shared by both pickers; each
        // picker replaces its content, title and confirm listener.
        menuPop = new MenuPopView(getContext());
        RelativeLayout root = (RelativeLayout) SetReceiveAddress.this.findViewById(R.id.mainFrame);
        root.addView(menuPop);

	}
	
	/**
	 * Back closes an open picker instead of leaving; otherwise it goes through the same change
	 * check as the title-bar back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menuPop.shown){
				menuPop.hide();
			}else{
				confirmExit();
			}
		}
		// Returns true for every key code, so all key events are consumed here, not just back.
		return true;
	}

	/**
	 * Builds a fresh wheel each time it opens, sized to the screen width (220 when the width is
	 * reported negative) and 500 pixels tall.
	 */
	private void showProvincePicker() {
        final RollingWheelView provinceWheelView = new RollingWheelView(this);
        FrameLayout internalView = new FrameLayout(getContext());
        internalView.addView(provinceWheelView, new FrameLayout.LayoutParams((MiscUtils.getScreenWidth()<0 ? 220 : MiscUtils.getScreenWidth() ), 500));


        menuPop.setTitle(getResources().getString(R.string.receive_address_province));
        menuPop.setContent(internalView);

        // getProvinceNames and indexOfProvince iterate regions, so this depends on loadRegions
        // having succeeded.
        provinceWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), getProvinceNames()));
        // 如果用户没有选择省份则选择加载列表的第三个
        if(getResources().getString(R.string.receive_address_province).equals(province)){
        	provinceWheelView.setCurrentItem(2);
        }else{
        	// indexOfProvince returns the province count when the name is not in the list, for
        	// example a saved province missing from the local table.
        	provinceWheelView.setCurrentItem(indexOfProvince(province));
        }
		
		// The menu's back button acts as the confirm button: the wheel's current item is taken as
		// the choice when it is pressed.
		menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clear the city only when a real province was already chosen and the wheel now
				// points at a different one, so a city from the old province is never kept.
				if(!getResources().getString(R.string.receive_address_province).equals(province)&&!province.equals(getProvinceNames()[provinceWheelView.getCurrentItem()])){
					// 城市重选
					cityText.setText(getResources().getString(R.string.receive_address_city));
					cityText.setTextColor(getResources().getColor(R.color.gray3));
					city= MiscUtils.getStringResource(R.string.receive_address_city);
				}
					
				if (getProvinceNames() != null) {
					province = getProvinceNames()[provinceWheelView.getCurrentItem()];
	        		// The label may be shortened by ellipsizeName, but the province field keeps
	        		// the full name used for lookups.
	        		provinceText.setText(ellipsizeName(province));
	        		provinceText.setTextColor(getResources().getColor(R.color.black));
				}
				menuPop.hide();
			}
		});

        menuPop.show();
        pickerShown = true;
	}
	
	/**
	 * The city wheel can only open after a province is chosen, because its list comes from that
	 * province's entry in regions.
	 */
	private void showCityPicker(){
		if(!province.equals(getResources().getString(R.string.receive_address_province))){
	        final RollingWheelView cityWheelView = new RollingWheelView(this);
	        FrameLayout internalView = new FrameLayout(getContext());
	        internalView.addView(cityWheelView, new FrameLayout.LayoutParams((MiscUtils.getScreenWidth()<0 ? 220 : MiscUtils.getScreenWidth() ), 500));
	        menuPop.setTitle(getResources().getString(R.string.receive_address_city));
	        menuPop.setContent(internalView);
	        cityWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), getCityNames(province)));
	        if(city.equals(getResources().getString(R.string.receive_address_city))){
	        	cityWheelView.setCurrentItem(2);
	        }else{
	        	// indexOfCity returns the province's city count when the city is missing, and 0
	        	// when the province is not found.
	        	cityWheelView.setCurrentItem(indexOfCity(city,province));
	        }

	        // Replaces the listener installed by the province picker on the same shared button.
	        menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getCityNames(province)!= null){
						city = getCityNames(province)[cityWheelView.getCurrentItem()];
		        		cityText.setText(ellipsizeName(city));
		        		cityText.setTextColor(getResources().getColor(R.color.black));
					}
					menuPop.hide();
				}
			});

	        menuPop.show();
	        pickerShown = true;
		}else{
			// Without a province, only a resource message is shown and no picker opens.
			MiscUtils.logResource(R.string.receive_address_city_tip);
		}
	}
	
	/**
	 * Leaves right away when all six inputs equal the originals; otherwise it asks for
	 * confirmation. Province and city are compared by label text. Until loadAddress's callback
	 * runs, the original name, province and city are null, so the check fails and the dialog is
	 * shown.
	 */
	private void confirmExit() {
		String name = nameEdit.getText().toString();
		String address = detailEdit.getText().toString();
		String postcode = postalCodeEdit.getText().toString();
		String tel = numberEdit.getText().toString();
		String selectedProvince = provinceText.getText().toString();
		String selectedCity = cityText.getText().toString();
		// 判断地址信息是否都没有改动
		if(name.equals(originalName)&&selectedProvince.equals(originalProvince)&&selectedCity.equals(originalCity)&&address.equals(originalAddress)&&tel.equals(originalTel)&&postcode.equals(originalPostcode)){
			finish();
		}else{
			// Confirm leaves the screen and cancel only dismisses the dialog, keeping the edits.
			quitDialog = new MessageDialog(getDialogContext(), MiscUtils.getStringResource(R.string.dialog_title_27),
					MiscUtils.getStringResource(R.string.receive_address_quit), new DialogListener() {
						@Override
						public View getCustomView() { // 主要是这里用于返回对话框中的addView
							return null;
						}
						@Override
						public void onNeutralClick() {
						}
						@Override
						public void onConfirmClick() { 
							finish();
						}
						@Override
						public void onCancelClick() { // 取消按钮的点击事件
							quitDialog.dismiss();
						}
					}, 2);
			quitDialog.show();	
		}
	}
	
	private void loadAddress(){
		// Asynchronous; the callbacks fill the originals and the form later, so anything that
		// compares against the originals can run before they are set.
		ApiClient.getInstance().requestAsync("dymuicapi@user", "getaddr", new JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, 
				NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				JSONObject addrJson = json.getJSONObject("useraddr");
				originalName = addrJson.getString("name");
				originalAddress = addrJson.getString("address");
				originalTel = addrJson.getString("tel");
				originalPostcode = addrJson.getString("postcode");
				originalProvince = addrJson.getString("province");
				// The working selection starts from the saved values, so reopening a picker
				// positions the wheel on them.
				province = originalProvince;
				originalCity = addrJson.getString("city");
				city = originalCity;
				nameEdit.setText(originalName);
				detailEdit.setText(originalAddress);
				numberEdit.setText(originalTel);
				postalCodeEdit.setText(originalPostcode);
				// Loaded names are shown unshortened, unlike names picked from a wheel.
				provinceText.setText(originalProvince);
				provinceText.setTextColor(getResources().getColor(R.color.black));
				cityText.setText(originalCity);
				cityText.setTextColor(getResources().getColor(R.color.black));
			}
			@Override
			public void onError(JSONObject json, ErrorInfo error) {// 读取地址失败时使用默认值
				originalName = "";
				originalAddress = "";
				originalTel = "";
				originalPostcode = "";
				// On failure the originals match an empty form with placeholder labels, so leaving
				// an untouched form needs no confirmation.
				originalProvince = MiscUtils.getStringResource(R.string.receive_address_province);
				originalCity = MiscUtils.getStringResource(R.string.receive_address_city);
				if (json != null) {
					try {
						json.getInt("errno");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	// 点击按钮的时候隐藏键盘
	private void hideKeyboard(){
		// Without a focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if(getCurrentFocus()!= null){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} 
	}
	
	// 名称中汉字超过四个时截取前四个字符并加上省略号
	private String ellipsizeName(String name){
		// Counts only characters in the CJK ideograph range; other characters do not count toward
		// the limit of four.
		int count = 0;
		for(int i = 0;i<name.length();i++){
			if(Character.toString(name.charAt(i)).matches("^[\u4e00-\u9fa5]{1}$")){
				count++;
			}
		}
		// Cuts by character position, not by ideograph count: a name of five ideographs becomes
		// its first four plus "...", and mixed text keeps its first four characters of any kind.
		if(count>4){
			name = name.substring(0,4)+"...";
		}
		return name;
	}
	
	/**
	 * Pairs each region's numeric database id (first) with its display name (second), for the
	 * province and each child city.
	 */
	private class ProvinceItem{
		Pair<Integer,String> province;
		ArrayList<Pair<Integer,String>> cities;
	}
	
	/**
	 * Runs one query for the level-1 regions, then one query per province for rows whose upid
	 * equals that province's id. A province with 30 entries costs 31 queries.
	 */
	private void loadRegions() {
		DatabaseHelper db = null;
		Where rp1 = new Where("level=1", null);
		// The shared lock on DatabaseHelper serializes this read with other users of that lock.
		synchronized (DatabaseHelper.dbLock) {
			try {
				db = new DatabaseHelper("receiveaddress");
				ArrayList<HashMap<String, String>> level1_regions = db.queryAll(rp1);
				regions = new ArrayList<ProvinceItem>(level1_regions.size());
				for(int i=0; i<level1_regions.size(); ++i) {
					HashMap<String, String> region = level1_regions.get(i);
					String name= region.get("name");
					Integer id = Integer.parseInt(region.get("id"));
					Pair<Integer,String> p = new Pair<Integer, String>(id, name);
					Where rp2 = new Where("upid="+id, null);
					ArrayList<HashMap<String, String>> level2_regions = db.queryAll(rp2);
					ArrayList<Pair<Integer,String>> cpList =new ArrayList<Pair<Integer,String>>();
					for (int j = 0; j < level2_regions.size(); ++j) {
						int cid = Integer.parseInt(level2_regions.get(j).get("id"));
						Pair<Integer, String> c = new Pair<Integer, String>(cid, level2_regions.get(j).get("name"));
						cpList.add(c);
					}
					ProvinceItem pi = new ProvinceItem();
					pi.province = p;
					pi.cities = cpList;
					regions.add(pi);
				}
				// On success this returns early; the finally block still closes the database. Any
				// exception, such as a non-numeric id, is only printed and leaves regions partly
				// filled or null.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Lazily caches the names in the same order as regions, so a wheel index maps directly back to
	 * a regions entry.
	 */
	private String[] getProvinceNames() {
		if(provinceNames==null){
			provinceNames = new String[regions.size()];
			int i = 0;
			for(ProvinceItem p : regions){
				provinceNames[i++] = p.province.second;
			}
		}
		return provinceNames;
	}
	
	/**
	 * Linear search by name. If nothing matches, the loop ends with i equal to regions.size().
	 */
	private int indexOfProvince(String province) {
		int i = 0;
		for(ProvinceItem p : regions){
			if(p.province.second.equals(province)){
				break;
			}
			i++;
		}
		return i;
	}
	
	/**
	 * Counts only within the matching province. The outer break stops after that province, so the
	 * index is relative to its own city list.
	 */
	private int indexOfCity(String city,String province) {
		int i = 0;
		for(ProvinceItem p : regions){
			if(p.province.second.equals(province)){
				for(Pair<Integer, String> c:p.cities){
					if(c.second.equals(city)){
						break;
					}
					i++;
				}
				break;
			}
		}
		return i;
	}
	
	/**
	 * Returns the previous cityNames array (possibly null) when no province matches, since the
	 * field is only overwritten on a match.
	 */
	private String[] getCityNames(String province) {
		for(ProvinceItem i:regions){
			if(i.province.second.equals(province)){
				cityNames = new String[i.cities.size()];
				int j = 0;
				for(Pair<Integer,String> c:i.cities){
					cityNames[j++] = c.second;
				}
				break;
			}
		}
		return cityNames;
	}
	
	/**
	 * Checks required fields, then an exact 11-character phone, then whether anything changed;
	 * only a changed, valid form is sent to the server.
	 */
	public void saveAddress(){
		String name = nameEdit.getText().toString();
		String address = detailEdit.getText().toString();
		String postcode = postalCodeEdit.getText().toString();
		String tel = numberEdit.getText().toString();
		int selectedprovinceid = 0;
		int selectedcityid = 0;
		// Resolves the names back to database ids. An unmatched province or city leaves its id at
		// 0, which is then sent as is.
		for(ProvinceItem i:regions){
			if(i.province.second.equals(province)){
				selectedprovinceid = i.province.first;
				for(Pair<Integer,String> c:i.cities){
					if(c.second.equals(city)){
						selectedcityid = c.first;
						break;
					}
				}
			}
		}
		// The postcode is the only optional field; a province or city still equal to its
		// placeholder counts as empty.
		if(!name.equals("")&&!province.equals(MiscUtils.getStringResource(R.string.receive_address_province))&&!city.equals(MiscUtils.getStringResource(R.string.receive_address_city))&&!address.equals("")&&!tel.equals("")){
			// The length check is exact: ten or twelve characters are both rejected, and the
			// characters themselves are not checked to be digits.
			if(tel.length()==11){
				// An unchanged form shows the success message and closes without any network
				// request.
				if(name.equals(originalName)&&address.equals(originalAddress)&&postcode.equals(originalPostcode)&&tel.equals(originalTel)&&province.equals(originalProvince)&&city.equals(originalCity)){
					MiscUtils.logResource(R.string.receive_save_successful);
					finish();
				}else{
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("provinceid",MiscUtils.toStringSafe(selectedprovinceid)));
					params.add(new BasicNameValuePair("cityid", MiscUtils.toStringSafe(selectedcityid)));
					params.add(new BasicNameValuePair("address",address));
					params.add(new BasicNameValuePair("tel",tel));
					params.add(new BasicNameValuePair("name",name));
					if(!postcode.equals("") && postcode.length() < 20){//邮政编码只有在小于20个字符时才保存
						params.add(new BasicNameValuePair("postcode", postcode));
					}
					// Only a successful response closes the screen; on error the user stays on the
					// form with their input.
					ApiClient.getInstance().requestAsync("dymuicapi@user", "saveaddr",params, new JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, 
							NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
							MiscUtils.logResourceDetail(R.string.receive_save_successful);
							finish();
						}
						@Override
						public void onError(JSONObject json, ErrorInfo error) {
							// A message is shown only when there is no JSON body; a server error
							// that returns JSON shows nothing here.
							if (json == null) {
								MiscUtils.logResourceDetail(R.string.receive_save_net_error);
							} 
						}
					});
				}
			}else{
				MiscUtils.logResourceDetail(R.string.receive_address_number_wrong);
			}
		}else{
			MiscUtils.logResourceDetail(R.string.receive_address_null);
		}
	}
}
