/*
 * Fetches the user's interest tags from the server, shows them in a three-column grid when the
 * server's flag is 1, and sends the tapped ones back. A caller starts it with loadData. Its
 * callback appends parsed beans to dataList and, on flag 1, calls show(), which runs onCreate and
 * initView before initRecyclerView builds the grid. Each bean's colorType holds the selection: a
 * drawable id from getColor marks it chosen, and a negative value marks it not chosen. The OK
 * button joins the chosen ids in dealConfirm, and saveInterest posts them and then calls the
 * caller's OnSelectFinish.onRefresh.
 */
package com.obnolio.controller.dialog.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.model.AttentionGroupBean;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户关注弹出框
 * "interest_ids"：用户选择的关注的ID”
 */

public class AttentionDialog extends Dialog {

    /**
     * Supplied by loadData and called by saveInterest after a successful save; it may be null,
     * which the save path checks.
     */
    private OnSelectFinish onSelectFinish;

    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;

    public AttentionDialog(Context context) {
        super(context, R.style.lib_core_ui_dialog);
    }

    /**
     * Backgrounds for chosen tags, handed out in rotation by getColor.
     */
    private int[] bgs = {
            R.drawable.shape_dialog_attention_item_bg2,
            R.drawable.shape_dialog_attention_item_bg3,
            R.drawable.shape_dialog_attention_item_bg4,
    };

    /**
     * Filled by loadData's success callback and read by the adapter and dealConfirm; nothing in
     * this class clears it, so a second loadData call appends the returned list again.
     */
    private ArrayList<AttentionGroupBean> dataList = new ArrayList<AttentionGroupBean>();

    /**
     * Counts getColor calls; its value mod 3 picks the next background.
     */
    private int colorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attention_person);
        // initView must follow setContentView, because it looks up views by id in that layout.
        initView();
    }

    public void loadData(OnSelectFinish onSelectFinish) {
        this.onSelectFinish = onSelectFinish;
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        // The module code comes from the stored mode setting; see getUserStatus.
        pairs.add(new BasicNameValuePair("module", getUserStatus()));
        PeriodAPI.getInstance().apiAsync("user@user", "queryUserInterest", pairs, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (json != null) {
                    Misc.log_e("---------json-兴趣:" + json.toString());
                    // flag arrives as a string; a non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    int flag = Integer.valueOf(json.getString("flag"));
                    JSONArray jsonArray = json.getJSONArray("list");
                    Misc.log_e("---------flag:" + flag + "----jsonArray:" + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AttentionGroupBean attentionGroupBean = new AttentionGroupBean();
                        attentionGroupBean.setId(Integer.valueOf(jsonObject.getString("id")));
                        attentionGroupBean.setIs_default(Integer.valueOf(jsonObject.getString("is_default")));
                        attentionGroupBean.setTag_name(jsonObject.getString("tag_name"));
                        dataList.add(attentionGroupBean);
                    }
                    // The tags are parsed for any flag, but the dialog only opens when flag is 1;
                    // otherwise the data stays in dataList unseen.
                    if (flag == 1) {
                        showDialog();
                    }
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                dismiss();
            }
        });
    }

    private void showDialog() {
        // show() must come first: on first show it runs onCreate, which sets recyclerView, so
        // calling initRecyclerView earlier would use a null recyclerView.
        show();
        initRecyclerView();
    }

    private void initView() {
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip closes without saving and without calling onSelectFinish.
                dismiss();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealConfirm();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    /**
     * 处理确认按钮
     */
    private void dealConfirm() {
        // Joins with commas the ids of beans whose colorType is positive, meaning chosen; chosen
        // ids 4 and 9 give "4,9".
        String ids = "";
        for (AttentionGroupBean bean : dataList) {
            int colorType = bean.getColorType();
            Misc.log_e("--------colorType:" + colorType);
            if (colorType > 0) {
                if (TextUtils.isEmpty(ids)) {
                    ids = bean.getId() + "";
                } else {
                    ids = ids + "," + bean.getId();
                }
            }
        }
        // With nothing chosen an alert is shown and the dialog stays open.
        if (TextUtils.isEmpty(ids)) {
            Misc.alert("您没有选择兴趣");
        } else {
            Misc.log_e("-----ids:" + ids);
            saveInterest(ids);
        }
    }

    /**
     * 保存设置的选择
     */
    private void saveInterest(String ids) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("interest_ids", ids));
        PeriodAPI.getInstance().apiAsync("user@user", "addUserInterest", pairs, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The success path does not dismiss the dialog; it only notifies onSelectFinish
                // when one was given.
                Misc.log_e("-------------json：" + json.toString());
                if (onSelectFinish != null) {
                    onSelectFinish.onRefresh();
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                dismiss();
            }
        });

    }


    private void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyHolder(Misc.inflate(R.layout.view_title, parent));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final MyHolder myholder = (MyHolder) holder;
                final AttentionGroupBean attentionGroupBean = dataList.get(position);
                int is_default = attentionGroupBean.getIs_default();
                Misc.log_e("-------------is_default:" + is_default);
                // A server default preselects a tag once: is_default is reset to 0 and a colour
                // assigned, so later rebinds of this row use the stored colorType instead of
                // taking a new colour.
                if (is_default == 1) {
                    attentionGroupBean.setIs_default(0);
                    attentionGroupBean.setColorType(getColor());
                    myholder.titleTv.setBackgroundResource(attentionGroupBean.getColorType());
                } else {
                    // A negative colorType means unselected and gets the plain background bg1.
                    if (attentionGroupBean.getColorType() < 0) {
                        myholder.titleTv.setBackgroundResource(R.drawable.shape_dialog_attention_item_bg1);
                    } else {
                        myholder.titleTv.setBackgroundResource(attentionGroupBean.getColorType());
                    }

                }
                myholder.titleTv.setText(attentionGroupBean.getTag_name());
                myholder.titleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles: an unselected tag takes the next rotating colour, and a
                        // selected one is reset to -1 with the plain background. The listener
                        // captures this row's bean and is replaced on each rebind.
                        int colorType = attentionGroupBean.getColorType();
                        if (colorType < 0) {
                            attentionGroupBean.setColorType(getColor());
                            myholder.titleTv.setBackgroundResource(attentionGroupBean.getColorType());
                        } else {
                            attentionGroupBean.setColorType(-1);
                            myholder.titleTv.setBackgroundResource(R.drawable.shape_dialog_attention_item_bg1);

                        }
                    }
                });

            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        TextView titleTv;

        public MyHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    private int getColor() {
        // Cycles through the three backgrounds: calls 0, 1, 2 and 3 give bg2, bg3, bg4 and bg2.
        int i = colorIndex % 3;
        int bg = bgs[i];
        colorIndex++;
        return bg;
    }

    /**
     * Maps the stored mode to the module code sent with the query: "beiyun" gives "1", "huaiyun"
     * gives "2", and any other value, null included, gives "3".
     */
    public static String getUserStatus() {

        String module = "";
        String mode = Settings.get("ubaby_info_mode");
        if ("beiyun".equals(mode)) {
            module = "1"; //孕前
        } else if ("huaiyun".equals(mode)) {
            module = "2";
        } else {
            module = "3";
        }

        return module;
    }

    /**
     * Implemented by the caller of loadData; onRefresh runs after the chosen ids are saved.
     */
    public interface OnSelectFinish {
        void onRefresh();
    }
}
