/*
 * Form screen for entering a new shipping address or editing an existing one. onCreate builds the
 * views and requests area data for the city picker. A non-empty "editorAddress" extra switches it
 * to edit mode, which fills the form from the "addressInfo" item. Picking a region writes the
 * province, city and area ids into the shared addressItem, creating it if absent. Save runs
 * checkForm, then posts either a new address or an update. On a response it returns the item with
 * result code 105 and finishes.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.citypickerview.Interface.OnCityItemClickListener;
import com.obnolio.controller.citypickerview.bean.CityBean;
import com.obnolio.controller.citypickerview.bean.DistrictBean;
import com.obnolio.controller.citypickerview.bean.ProvinceBean;
import com.obnolio.controller.citypickerview.citywheel.CityParseHelper;
import com.obnolio.controller.citypickerview.style.cityjd.JDCityConfig;
import com.obnolio.controller.citypickerview.style.cityjd.JDCityPicker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.AddressItem;
import com.obnolio.ubaby.model.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 填写物流信息Activity
 */
public class ShippingAddressActivity extends Main implements View.OnClickListener {
    private EditText nameEdit;//姓名输入框
    private EditText phoneEdit;//电话输入框
    private EditText detailEdit;//详细地址输入框
    private TextView provinceText;//省市区
    private ImageView defaultCheck;//是否是默认地址
    /**
     * The four error labels are toggled live by the text watchers, hidden when an edit loads, and
     * the region label is hidden after a picker selection.
     */
    private TextView detailErrorText;
    private TextView provinceErrorText;
    private TextView phoneErrorText;
    private TextView nameErrorText;

    /**
     * Set only when the intent carries a non-empty editorAddress extra. onClick uses it to choose
     * updateAddress over saveNewAddress.
     */
    private boolean isEditing = false;
    /**
     * Holds the region ids and detailAddress sent on save. checkForm requires non-empty region
     * text, which only edit mode or the picker callback sets, so addressItem has been assigned in
     * both cases before a save reads it.
     */
    private AddressItem addressItem;

    /**
     * -1 means no picker selection yet. onClick then skips restoring the picker's position.
     */
    private int selectedProvinceIndex = -1;
    private int selectedCityIndex;
    private int selectedDistrictIndex;

    InputMethodManager inputMethodManager;

    //城市选择器
    private JDCityPicker cityPicker = new JDCityPicker();

    /**
     * Lazily fetches the system input method service once and caches it in the field.
     */
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    protected void hideKeyboard(View view) {
        // Switches the window to adjust-pan before hiding the keyboard for the given view's
        // window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // An absent or empty extra means new-address mode. Both branches set the same title.
        if (TextUtils.isEmpty(getIntent().getStringExtra("editorAddress"))) {
            setTitleBar(true, "");
        } else {
            setTitleBar(true, "");
            // Null if the extra is missing. The form is then left blank, but isEditing is still
            // true.
            addressItem = (AddressItem) getIntent().getSerializableExtra("addressInfo");
            isEditing = true;
            if (addressItem != null) {
                // The region label has no text watcher, so it must be hidden here explicitly.
                provinceErrorText.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
                detailErrorText.setVisibility(View.GONE);
                phoneErrorText.setVisibility(View.GONE);

                nameEdit.setText(addressItem.userName);
                phoneEdit.setText(addressItem.phone);
                String provinceName = String.format("", addressItem.provinceName, addressItem.cityName, addressItem.countryName);
                provinceText.setText(provinceName);
                String detail = StringUtils.replaceAll(addressItem.detailAddress, "", "");
                // Removes any occurrence of the region label text from the stored detail before it
                // is shown in the detail field.
                detail = StringUtils.replaceAll(detail, provinceName, "");
                detailEdit.setText(detail);
                defaultCheck.setSelected(addressItem.isDefault == 1);
                // Replaces detailAddress with the region label for now. updateAddress overwrites
                // it with the detail field's text before sending.
                addressItem.detailAddress = provinceName;
            }
        }
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        // All three clickable views are routed to onClick, which dispatches on the view id.
        findViewById(R.id.defaultBtnView).setOnClickListener(this);
        findViewById(R.id.saveAddress).setOnClickListener(this);
        findViewById(R.id.address_big).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.address_edit_name);
        phoneEdit = (EditText) findViewById(R.id.address_edit_number);
        detailEdit = (EditText) findViewById(R.id.address_edit_detail);
        defaultCheck = (ImageView) findViewById(R.id.defaultCheckView);
        provinceText = (TextView) findViewById(R.id.address_province);
        // Shows the name error label whenever the field becomes empty and hides it otherwise.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    MiscUtils.logMessage("请输入收货人姓名");
                    nameErrorText.setVisibility(View.VISIBLE);
                } else {
                    nameErrorText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than 40 characters only produces a log call and does not block input.
                if (!TextUtils.isEmpty(s) && s.length() > 40) {
                    MiscUtils.logMessage("");
                }
                if (TextUtils.isEmpty(s)) {
                    detailErrorText.setVisibility(View.VISIBLE);
                } else {
                    detailErrorText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    phoneErrorText.setVisibility(View.VISIBLE);
                } else {
                    phoneErrorText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Area data is requested once per initViews call. The picker is configured only inside
        // onNext or onError, never before a callback arrives.
        ForumApi.getInstance().loadDiaryDetail(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the picker is initialized with the activity alone and no parsed area
                // list.
                JDCityConfig jdCityConfig = new JDCityConfig.Builder().build();
                jdCityConfig.setShowType(JDCityConfig.ShowType.PRO_CITY_DIS);
                cityPicker.init(ShippingAddressActivity.this);
                cityPicker.setConfig(jdCityConfig);
            }

            public void handleResponse(JSONObject response) {
                // optJSONArray yields null when the key is missing or not an array. In that case
                // the helper reaches the picker without initData having run.
                JSONArray data = response.optJSONArray("chinaAreaList");

                JDCityConfig jdCityConfig = new JDCityConfig.Builder().build();
                jdCityConfig.setShowType(JDCityConfig.ShowType.PRO_CITY_DIS);

                /**
                 * 设置城市数据,如果之前没有设置城市数据，可用这个方法设置
                 */
                CityParseHelper mCity = new CityParseHelper();
                if (data != null) {
                    mCity.initData(ShippingAddressActivity.this, data.toString());
                }

                cityPicker.init(ShippingAddressActivity.this, mCity);
                cityPicker.setConfig(jdCityConfig);
            }
        });

        // The error labels are looked up after the watchers are attached. The watchers read these
        // fields only when text changes, which happens later, in onCreate or by user input.
        detailErrorText = (TextView) findViewById(R.id.address_edit_detail_txt);
        provinceErrorText = (TextView) findViewById(R.id.address_province_txt);
        phoneErrorText = (TextView) findViewById(R.id.address_edit_number_txt);
        nameErrorText = (TextView) findViewById(R.id.address_edit_name_txt);
    }

    /**
     * 检查表单
     */
    private boolean checkForm() {
        // Checks name, then phone, then region text, then detail. The first failing check logs its
        // message and leaves result false, so true is returned only when every check passes.
        boolean result = false;
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            MiscUtils.logObjectDetail("");
        } else if (!StringUtils.fitsWidth(name, 20)) {
            MiscUtils.logMessage("收货人姓名最大不能超过10个字！");
        } else if (hasSpecialChars(name)) {
            MiscUtils.logObjectDetail("收货人姓名不可以使用除中文和英文以外的特殊字符哦！");
        } else {
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                MiscUtils.logObjectDetail("请输入收货人手机号！");
            } else if (!phone.matches("")) {
                MiscUtils.logObjectDetail("收货人手机号输入不正确！");
            } else {
                if (TextUtils.isEmpty(provinceText.getText().toString())) {
                    MiscUtils.logObjectDetail("请输入收货人所在地区！");
                } else {
                    if (TextUtils.isEmpty(detailEdit.getText().toString())) {
                        MiscUtils.logObjectDetail("请输入收货人详细地址！");
                    } else {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 判断是否含有特殊字符
     *
     * @param str
     * @return true 含有特殊字符 false 不含特殊字符
     */
    public boolean hasSpecialChars(String str) {
        // A null input returns false. Otherwise the trimmed string is searched with find(), so a
        // match anywhere counts.
        boolean flag = false;
        if (str != null) {
            str = str.trim();
            flag = Pattern.compile("", Pattern.CASE_INSENSITIVE).matcher(str).find();
        }
        return flag;
    }

    /**
     * 保存新地址
     */
    private void saveNewAddress() {
        if (checkForm()) {
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String detail = detailEdit.getText().toString();
            // Swaps the region label set by the picker for the typed detail text, so both the
            // request and the returned item carry the detail field's text.
            addressItem.detailAddress = detail;

            final HashMap<String, String> params = new HashMap<>();
            params.put("uid", User.getNewUid());
            params.put("userName", name);
            params.put("phone", phone);
            params.put("detailAddress", addressItem.detailAddress);
            params.put("province", addressItem.province);
            params.put("city", addressItem.city);
            params.put("area", addressItem.area);
            // Every request sent from this screen uses addressType "2" and maps the check image's
            // selected state to "1" or "0".
            params.put("addressType", "2");
            params.put("isDefault", defaultCheck.isSelected() ? "1" : "0");
            params.put("", String.valueOf(System.currentTimeMillis()));
            // onError is empty, so a failed request leaves the screen open and sets no result.
            ForumApi.getInstance().loadReplies(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResponse((JSONObject) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                public void handleResponse(JSONObject response) {
                    MiscUtils.logObjectDetail("");
                    Intent intent = new Intent();
                    intent.putExtra("addressItem", (Serializable) addressItem);
                    // Result code 105, with the item under the "addressItem" extra, is what the
                    // caller receives before the screen closes.
                    setResult(105, intent);
                    finish();
                }
            }, params);
        }
    }

    /**
     * 更新收货地址
     */
    private void updateAddress() {
        // Mirrors saveNewAddress, but also sends addressItem.id and calls a different API method.
        if (checkForm()) {
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String detail = detailEdit.getText().toString();
            addressItem.detailAddress = detail;
            final HashMap<String, String> params = new HashMap<>();
            params.put("uid", User.getNewUid());
            params.put("userName", name);
            params.put("phone", phone);
            params.put("detailAddress", addressItem.detailAddress);
            params.put("province", addressItem.province);
            params.put("city", addressItem.city);
            params.put("area", addressItem.area);
            params.put("addressType", "2");
            params.put("isDefault", defaultCheck.isSelected() ? "1" : "0");
            params.put("", String.valueOf(System.currentTimeMillis()));
            params.put("", addressItem.id);
            ForumApi.getInstance().loadLikes(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResponse((JSONObject) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                }

                // Same completion path as a new address: log, return the item with code 105, and
                // finish.
                public void handleResponse(JSONObject response) {
                    MiscUtils.logObjectDetail("");
                    Intent intent = new Intent();
                    intent.putExtra("addressItem", (Serializable) addressItem);
                    setResult(105, intent);
                    finish();
                }
            }, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Save dispatches on isEditing, the default button toggles a flag read at save time, and
        // the region row opens the picker.
        int viewId = v.getId();
        if (viewId == R.id.saveAddress) {
            if (isEditing) {
                updateAddress();
            } else {
                saveNewAddress();
            }
        } else if (viewId == R.id.defaultBtnView) {
            // The selected state of the check image is the only record of the default choice. It
            // is read when the request parameters are built.
            defaultCheck.setSelected(!defaultCheck.isSelected());
        } else if (viewId == R.id.address_big) {
            // The keyboard is hidden first so it does not cover the picker.
            hideKeyboard(provinceText);
            // A fresh listener is registered each time the picker opens, replacing any earlier
            // one.
            cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
                @Override
                public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                    // In new-address mode the item is created on the first selection. Later
                    // selections overwrite its ids and label.
                    if (addressItem == null) {
                        addressItem = new AddressItem();
                    }
                    addressItem.province = province.getId();
                    addressItem.city = city.getId();
                    addressItem.area = district.getId();
                    // Names feed the label shown to the user, while the ids stored above are what
                    // the save requests send.
                    String name = String.format("", province.getName(), city.getName(), district.getName());
                    addressItem.detailAddress = name;
                    provinceText.setText(name);

                    provinceErrorText.setVisibility(View.GONE);
                }

                @Override
                public void onSelectedPosition(int provincePos, int cityPos, int districtPos) {
                    // Picker positions are kept so the next opening can start from the last
                    // choice.
                    selectedProvinceIndex = provincePos;
                    selectedCityIndex = cityPos;
                    selectedDistrictIndex = districtPos;
                }

                @Override
                public void onCancel() {
                }
            });
            cityPicker.showCityPicker();
            // Only levels 0 (province) and 1 (city) are restored. The stored district index is not
            // passed to the picker.
            if (selectedProvinceIndex != -1) {
                cityPicker.updateProvinceListData(0, selectedProvinceIndex);
                cityPicker.updateProvinceListData(1, selectedCityIndex);
            }
        }
    }
}
