/*
 * Collects a gift-delivery address and a phone number confirmed by SMS, then submits them to claim
 * a gift. On start it asks the server for any saved address to prefill the form and loads a
 * province to city table from a local database. Province and city are chosen on rolling wheels
 * shown in a shared pop-up menu, and the city wheel depends on the chosen province. Claiming first
 * sends a verification code, with a 60-second countdown on the send button driven by a Timer and a
 * Handler. Once the code checks out, the address is validated and submitted, and the activity
 * finishes with a result.
 */
package com.obnolio.ubaby.activity.userservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.views.menu.MenuPopView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReceiveAddressActivity extends Main implements OnClickListener {
    /**
     * The text in these inputs is compared with the saved* fields in exitWithConfirm to decide
     * whether leaving needs confirmation.
     */
    EditText nameInput, detailInput, phoneInput, postalCodeInput;

    // 省市级联
    TextView provinceText, cityText;
    /**
     * The whole rows are clickable, so the pickers open from anywhere on the row, not only from
     * the text.
     */
    RelativeLayout provinceLayout, cityLayout;
    MessageDialog quitDialog;
    /**
     * One province with its cities: in each Pair, first is the row id from the local region table
     * and second is the display name.
     */
    private class ProvinceCities {
        Pair<Integer, String> province;
        ArrayList<Pair<Integer, String>> cities;
    }

    /**
     * Filled once by loadRegions in table order; the wheels' item indexes are indexes into this
     * list.
     */
    ArrayList<ProvinceCities> regions = null;

    /**
     * Built once on first use and then reused; cityNames is rebuilt by getCityNames each time a
     * province matches.
     */
    String[] provinceNames = null;
    String[] cityNames = null;

    /**
     * Values last returned by the server, or placeholders after a failed load; exitWithConfirm
     * compares the form against them.
     */
    String savedName, savedProvince, savedCity, giftInfo;

    // 选中的值
    String province, city;

    /**
     * Start empty so that exitWithConfirm can compare them before or without a server answer.
     */
    String savedAddress = "", savedPostcode = "", savedTel = "";

    private MenuPopView menuPop;

    Boolean pickerChanged = false;
    /***************** 短信验证 ******************/
    // 验证码的输入
    private EditText smsCodeInput;
    // 获取验证码
    private Button smsButton;
    // 验证码的倒计时定时器设置
    private static int timerDelay = 1000; // 延迟一秒
    /**
     * Tick interval in milliseconds; countdown is static, so its value is shared by every instance
     * of this activity.
     */
    private static int timerPeriod = 1000;
    private static int countdown = 60;
    private Timer countdownTimer = null;
    /**
     * Both are set back to null whenever they are cancelled: a cancelled Timer or TimerTask cannot
     * be scheduled again, so startCountdown builds new ones.
     */
    private TimerTask countdownTask = null;
    // 更新倒计时显示
    private Handler handler = new Handler() {
        // Created on the main thread, so ticks posted from the Timer thread are handled on the
        // main thread, where the button text may be changed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 99 is the tick code posted by the countdown task.
                case 99:
                    updateCountdown();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry, so the form opens without focus popping up the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        giftInfo = getIntent().getStringExtra("giftInfo");
        // The province and city fields start as the placeholder strings; the code treats "equals
        // the placeholder" as "nothing chosen yet".
        province = getResources().getString(R.string.receive_address_province);
        city = getResources().getString(R.string.receive_address_city);

        nameInput = (EditText) findViewById(R.id.address_edit_name);
        provinceLayout = (RelativeLayout) findViewById(R.id.rl_address_province);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_address_city);
        provinceText = (TextView) findViewById(R.id.address_province);
        cityText = (TextView) findViewById(R.id.address_city);
        detailInput = (EditText) findViewById(R.id.address_edit_detail);
        postalCodeInput = (EditText) findViewById(R.id.address_edit_postalcode);
        phoneInput = (EditText) findViewById(R.id.address_edit_number);
        setTitleBar(true, "领取开通礼");
        setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithConfirm();
            }
        });
        provinceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showProvincePicker();
            }
        });
        cityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showCityPicker();
            }
        });

        // loadAddress returns at once and fills the fields later from its callback, which is why
        // the views are looked up before it; loadRegions reads the database synchronously.
        loadAddress();
        loadRegions();
        menuPop = new MenuPopView(getContext());
        ((RelativeLayout) this.findViewById(R.id.mainFrame)).addView(menuPop);

        // This activity handles both the send-code and claim buttons in onClick, switching on the
        // view id.
        findViewById(R.id.btn_gain_smscode).setOnClickListener(this);
        findViewById(R.id.getGiftBtn).setOnClickListener(this);
        smsCodeInput = (EditText) findViewById(R.id.regUserPassCode);
        smsButton = (Button) findViewById(R.id.btn_gain_smscode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open picker, and only when none is shown does it run the
            // leave-confirmation flow.
            if (menuPop.shown) {
                menuPop.hide();
            } else {
                exitWithConfirm();
            }

        }
        // Returns true for every key, so no key event reaches the default handling, including
        // Back's default finish.
        return true;
    }

    private void showProvincePicker() {
        // 省级联
        RollingWheelView wheel = new RollingWheelView(this);
        FrameLayout fl = new FrameLayout(getContext());
        // Falls back to a width of 220 when the screen width is reported as negative; the wheel is
        // always 500 tall.
        fl.addView(wheel, (MiscUtils.getScreenWidth() < 0 ? 220 : MiscUtils.getScreenWidth()), 500);
        menuPop.setTitle(getResources().getString(R.string.receive_address_province));
        menuPop.setContent(fl);
        wheel.setViewAdapter(new ArrayWheelAdapter(getContext(), getProvinceNames()));
        // With no province chosen yet the wheel starts at index 2; otherwise it starts at the
        // stored province, found by name.
        if (getResources().getString(R.string.receive_address_province).equals(province)) {
            wheel.setCurrentItem(2);
        } else {
            wheel.setCurrentItem(indexOfProvince(province));
        }
        // The menu's back button serves as the confirm action: whatever item the wheel shows when
        // it is pressed becomes the choice.
        menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空市的信息
                if (!getResources().getString(R.string.receive_address_province).equals(province) && !province.equals(getProvinceNames()[wheel.getCurrentItem()])) {
                    cityText.setText(getResources().getString(R.string.receive_address_city));
                    cityText.setTextColor(getResources().getColor(R.color.gray3));
                    city = MiscUtils.getStringResource(R.string.receive_address_city);
                }
                if (getProvinceNames() != null) {
                    // The full name is stored for lookups and submission, while the label shows
                    // the shortened form.
                    province = getProvinceNames()[wheel.getCurrentItem()];
                    provinceText.setText(shortenName(province));
                    provinceText.setTextColor(getResources().getColor(R.color.black));
                }
                menuPop.hide();
            }
        });
        menuPop.show();
        pickerChanged = true;
    }

    private void showCityPicker() {
        // Without a chosen province there is no city list to show, so only a hint message is
        // given.
        if (!province.equals(getResources().getString(R.string.receive_address_province))) {
            // 市级联
            RollingWheelView wheel = new RollingWheelView(this);
            FrameLayout fl = new FrameLayout(getContext());
            fl.addView(wheel, (MiscUtils.getScreenWidth() < 0 ? 220 : MiscUtils.getScreenWidth()), 500);
            menuPop.setTitle(getResources().getString(R.string.receive_address_city));
            menuPop.setContent(fl);
            wheel.setViewAdapter(new ArrayWheelAdapter(getContext(), getCityNames(province)));
            if (city.equals(getResources().getString(R.string.receive_address_city))) {
                wheel.setCurrentItem(2);
            } else {
                // indexOfCity gives 0 when the province is not in the table, so the wheel then
                // starts at its first item.
                wheel.setCurrentItem(indexOfCity(city, province));
            }
            menuPop.findViewById(R.id.menu_back_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCityNames(province) != null) {
                        // The city list is rebuilt from the current province, so the index read
                        // from the wheel refers to the same list the adapter was given.
                        city = getCityNames(province)[wheel.getCurrentItem()];
                        cityText.setText(shortenName(city));
                        cityText.setTextColor(getResources().getColor(R.color.black));
                    }
                    menuPop.hide();
                }
            });
            menuPop.show();
            pickerChanged = true;
        } else {
            MiscUtils.logResource(R.string.receive_address_city_tip);
        }

    }

    private void exitWithConfirm() {
        String name = nameInput.getText().toString();
        String clientPro = provinceText.getText().toString();
        String clientCity = cityText.getText().toString();
        String clientAddrText = detailInput.getText().toString();
        String clientTelText = phoneInput.getText().toString();
        String clientPostcodeText = postalCodeInput.getText().toString();
        // Leaves at once only when every field still equals the saved value. Until loadAddress
        // answers, savedName, savedProvince and savedCity are null, so equals returns false and
        // the dialog is shown.
        if (name.equals(savedName) && clientPro.equals(savedProvince) && clientCity.equals(savedCity) && clientAddrText.equals(savedAddress) && clientTelText.equals(savedTel) && clientPostcodeText.equals(savedPostcode)) {
            finish();
        } else {
            String message = MiscUtils.getStringResource(R.string.receive_address_quit);
            // Dialog type 2 is passed through unchanged to MessageDialog.
            int type = 2;
            String title = MiscUtils.getStringResource(R.string.dialog_title_27);
            quitDialog = new MessageDialog(getActivityContext(), title, message, new DialogListener() {
                @Override
                public void onNegativeClick() {
                    quitDialog.dismiss();
                }

                @Override
                public void onPositiveClick() {
                    AddReceiveAddressActivity.this.finish();
                }

                @Override
                public void onNeutralClick() {

                }

                @Override
                public View getContentView() {
                    return null;
                }
            }, type);
            quitDialog.show();
        }

    }

    // 加载保存的地址信息
    private void loadAddress() {
        // On success the server's saved address becomes both the baseline for exitWithConfirm and
        // the form's content, and province and city are set too so the pickers start at the saved
        // entries.
        ApiClient.getInstance().requestAsync("dymuicapi@user", "getaddr", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONObject useraddr = json.getJSONObject("useraddr");
                savedName = useraddr.getString("name");
                savedAddress = useraddr.getString("address");
                savedTel = useraddr.getString("tel");
                savedPostcode = useraddr.getString("postcode");
                savedProvince = useraddr.getString("province");
                province = savedProvince;
                savedCity = useraddr.getString("city");
                city = savedCity;

                nameInput.setText(savedName);
                detailInput.setText(savedAddress);
                phoneInput.setText(savedTel);
                postalCodeInput.setText(savedPostcode);
                provinceText.setText(savedProvince);
                provinceText.setTextColor(getResources().getColor(R.color.black));
                cityText.setText(savedCity);
                cityText.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // On failure the baseline becomes empty text and the placeholder labels, which
                // matches an untouched form, so leaving without edits finishes directly.
                savedName = "";
                savedAddress = "";
                savedTel = "";
                savedPostcode = "";
                savedProvince = MiscUtils.getStringResource(R.string.receive_address_province);
                savedCity = MiscUtils.getStringResource(R.string.receive_address_city);
                if (null != json) {
                    try {
                        // The error number is read but not used; a missing field only prints a
                        // stack trace.
                        json.getInt("errno");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (null != getCurrentFocus()) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 计算汉字的个数，大于4个进行缩减
     */
    private String shortenName(String name) {
        // Counts only characters in the basic CJK range 4E00 to 9FA5, but cuts by character
        // position. For a six-character CJK name the count is 6, so the result is its first four
        // characters plus "..."; an all-Latin name counts 0 and is returned unchanged.
        String ret = name;
        int count = 0;
        for (int i = 0; i < name.length(); i++) {
            if (Character.toString(name.charAt(i)).matches("^[\u4e00-\u9fa5]{1}$")) {
                count++;
            }
        }
        if (count > 4)
            ret = name.substring(0, 4) + "...";
        return ret;
    }

    private void loadRegions() {
        // Rows with level 1 are provinces; each province's cities are the rows whose upid equals
        // the province id, one query per province.
        Where par = new Where("level=1", null);
        // Shares the database lock used with DatabaseHelper, and the helper is closed in finally,
        // even after an error.
        synchronized (DatabaseHelper.dbLock) {
            DatabaseHelper db = null;
            try {
                db = new DatabaseHelper("receiveaddress");
                ArrayList<HashMap<String, String>> listProvinces = db.findAll(par);
                regions = new ArrayList<ProvinceCities>(listProvinces.size());
                for (int i = 0; i < listProvinces.size(); i++) {
                    String name = listProvinces.get(i).get("name");
                    Integer upid = Integer.parseInt(listProvinces.get(i).get("id"));
                    Pair<Integer, String> province = new Pair<Integer, String>(upid, name);
                    Where reqs = new Where("upid=" + upid, null);
                    ArrayList<HashMap<String, String>> listCities = db.findAll(reqs);
                    ArrayList<Pair<Integer, String>> citiesTmp = new ArrayList<Pair<Integer, String>>();
                    for (int j = 0; j < listCities.size(); j++)
                        citiesTmp.add(new Pair<Integer, String>(Integer.parseInt(listCities.get(j).get("id")), listCities.get(j).get("name")));
                    ProvinceCities pc = new ProvinceCities();
                    pc.province = province;
                    pc.cities = citiesTmp;
                    regions.add(pc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    private String[] getProvinceNames() {
        if (provinceNames == null) {
            provinceNames = new String[regions.size()];
            int i = 0;
            for (ProvinceCities p : regions) {
                provinceNames[i] = p.province.second;
                i++;
            }
        }
        return provinceNames;
    }

    /**
     * Linear search by name; when nothing matches, the result is regions.size(), one past the last
     * index.
     */
    private int indexOfProvince(String provinceName) {
        int i = 0;
        for (ProvinceCities pc : regions) {
            if (pc.province.second.equals(provinceName))
                break;
            i++;
        }
        return i;
    }

    /**
     * Finds the province first, then the city's position in its list; an unmatched city gives that
     * list's size, and an unmatched province gives 0.
     */
    private int indexOfCity(String cityName, String province) {
        int ret = 0;
        for (ProvinceCities pc : regions) {
            if (pc.province.second.equals(province)) {
                int i = 0;
                for (Pair<Integer, String> p : pc.cities) {
                    if (p.second.equals(cityName)) {
                        break;
                    }
                    i++;
                }
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the city names of the first province with this name. When no province matches, the
     * array from the last successful call is returned, or null if there was none.
     */
    private String[] getCityNames(String provinceName) {
        for (ProvinceCities pc : regions) {
            if (pc.province.second.equals(provinceName)) {
                cityNames = new String[pc.cities.size()];
                int i = 0;
                for (Pair<Integer, String> p : pc.cities) {
                    cityNames[i] = p.second;
                    i++;
                }
                break;
            }
        }
        return cityNames;
    }


    /**
     * 提交用户输入的地址信息
     */
    public void submitAddress() throws JSONException {
        String name = nameInput.getText().toString();
        String address = detailInput.getText().toString();
        String phone = phoneInput.getText().toString();

        // Every field except the postal code is required, and province and city must no longer be
        // the placeholder strings.
        if (!TextUtils.isEmpty(name) && !province.equals(MiscUtils.getStringResource(R.string.receive_address_province)) && !city.equals(MiscUtils.getStringResource(R.string.receive_address_city)) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(phone)) {
            // Only the length is checked here: any text of exactly 11 characters passes.
            if (phone.length() != 11) {
                MiscUtils.logResource(R.string.receive_address_number_wrong);
            } else {
                JSONObject userInfo = new JSONObject();
                userInfo.put("linkName", name);
                userInfo.put("linkPhone", phone);// 手机号码
                // The three parts are joined with no separator, so a province P, city C and street
                // S are sent as "PCS".
                userInfo.put("linkAddr", province + city + address);// 收货地址
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("userInfo", userInfo.toString()));
                params.add(new BasicNameValuePair("giftInfo", giftInfo));
                ApiClient.getInstance().requestAsync("business@vip", "user/GetFirstGift", params, new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        MiscUtils.logObjectDetail("领取信息提交成功");
                        // Result code 64 lets the calling screen tell that the gift claim went
                        // through.
                        setResult(64);
                        finish();
                    }

                    @Override
                    public void onError(JSONObject json, ErrorInfo error) {
                        // With no error object a generic network message is shown; an error with
                        // an empty message shows nothing.
                        if (error == null) {
                            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.receive_save_net_error));
                        } else {
                            if (!TextUtils.isEmpty(error.message)) {
                                MiscUtils.logObjectDetail(error.message);
                            }
                        }
                    }
                });
            }
        } else {
            MiscUtils.logResource(R.string.receive_address_null);
        }

    }

    /************************* 短信验证部分 ***************************/
    // 获取短信验证码
    private void requestSmsCode(String phone) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The same business code is sent when requesting and when checking a code, so the two
        // calls refer to the same purpose.
        params.add(new BasicNameValuePair("busiCode", "vip_gift_select"));
        params.add(new BasicNameValuePair("mobile", phone));
        ApiClient.getInstance().requestAsync("openapi@mobile", "token/getIdentifyCode", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                MiscUtils.logMessage("验证码已经发出,请注意查收哦~");
            }
            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                resetCountdown();
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    MiscUtils.logMessage(error.message);
                }
            }
        });
    }

    /**
     * 进行验证码校验
     */
    private void verifySmsCode(String phone, String code) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("busiCode", "vip_gift_select"));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("mobile", phone));
        ApiClient.getInstance().requestAsync("openapi@mobile", "token/checkIdentityCode", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The address is submitted only after the server accepts the code, and
                // submitAddress then runs its own field checks.
                submitAddress();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                MiscUtils.logObjectDetail("验证码错误，请重新输入");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getGiftBtn:
                // Phone and code are trimmed before the empty checks, so input made only of spaces
                // counts as empty.
                String phone_1 = phoneInput.getText().toString().trim();
                String code = smsCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone_1)) {
                    MiscUtils.logMessage("请输入手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    MiscUtils.logMessage("请填写手机验证码");
                } else if (!NetworkUtils.isAnyNetworkConnected()) {
                    MiscUtils.logMessage("请连接网络");
                } else {
                  verifySmsCode(phone_1,code);
                }
                break;
            case R.id.btn_gain_smscode:
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MiscUtils.logMessage("请输入手机号码");
                } else if (!NetworkUtils.isAnyNetworkConnected()) {
                    MiscUtils.logMessage("请连接网络");
                } else if(!PeriodInfo.isValidPhoneNumber(phone)) {
                    MiscUtils.logMessage("手机号码格式不正确");
                } else {
                    //开始验证码倒计时操作
                    startCountdown();
                    requestSmsCode(phone);
                }
                break;
        }
    }

    // 验证码倒计时开始
    private void startCountdown() {
        // Resetting first cancels any running timer and puts countdown back to 60, so a new start
        // never stacks a second schedule.
        resetCountdown();
        // The phone field is locked while the countdown runs, so the code is requested and checked
        // against the same number.
        phoneInput.setEnabled(false);
        smsButton.setEnabled(false);
        smsCodeInput.setEnabled(true);
        if (null == countdownTimer) {
            countdownTimer = new Timer();
        }

        if (null == countdownTask) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick posts message 99 to the main-thread handler, which shows the
                    // current value, and then counts down by one on the Timer thread.
                    Message msg = Message.obtain(handler, 99);
                    handler.sendMessage(msg);
                    countdown--;
                }
            };
        }

        if (null != countdownTimer && null != countdownTask) {
            // After the first one-second delay, one tick follows every second until resetCountdown
            // cancels the timer.
            countdownTimer.schedule(countdownTask, timerDelay, timerPeriod);
        }
    }

    // 重置验证码按钮
    private void resetCountdown() {
        // Called when the countdown ends, when the code request fails, and at the start of
        // startCountdown; it unlocks the phone field and the button and shows the underlined
        // normal label.
        smsButton.setEnabled(true);
        phoneInput.setEnabled(true);
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (null != countdownTask) {
            countdownTask.cancel();
            countdownTask = null;
        }
        countdown = 60;
        smsButton.setText(Html.fromHtml("<u>" + MiscUtils.getStringResource(R.string.user_register_sms_timer_normal) + "</u>"));
    }

    // 更新验证码倒计时
    private void updateCountdown() {
        // Reaching 0 ends the countdown by resetting. Values below 10 are shown with a leading
        // zero, so 9 shows as "09" while 10 shows as "10".
        if (countdown == 0) {
            resetCountdown();
        } else if (countdown < 10) {
            smsButton.setText(String.format(MiscUtils.getStringResource(R.string.user_register_sms_timer), "0" + String.valueOf(countdown)));
        } else {
            smsButton.setText(String.format(MiscUtils.getStringResource(R.string.user_register_sms_timer), countdown));
        }
    }
}
