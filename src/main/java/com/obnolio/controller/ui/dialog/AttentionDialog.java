/*
 * Asks the user to pick interest tags. loadInterests queries queryUserInterest for the current
 * module, fills groups from the response, and shows the dialog only when the response flag is 1.
 * Showing runs onCreate, which binds the views, and then the three-column grid is built. Tapping a
 * label toggles it between the plain background and the next of three rotating colors, and the
 * color stored on each bean marks it as selected. The ok button joins the selected ids, sends them
 * to addUserInterest, and reports success to the InterestCallback.
 */
package com.obnolio.controller.ui.dialog;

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
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.model.AttentionGroupBean;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * <pre>
 * 类说明：关注弹层
 * </pre>
 */

public class AttentionDialog extends Dialog {
    /**
     * 背景色
     */

    private int[] backgroundRes = new int[] { R.drawable.shape_dialog_attention_item_bg2, R.drawable.shape_dialog_attention_item_bg3, R.drawable.shape_dialog_attention_item_bg4 };

    /**
     * Counts every color handed out, so colors rotate across all selections in the dialog, not per
     * item.
     */
    private int colorIndex = 0;

    /**
     * Filled by loadInterests and read by the adapter and by submit. Each successful load appends
     * to it, and nothing here clears it.
     */
    private ArrayList<AttentionGroupBean> groups = new ArrayList<>();

    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;

    private InterestCallback listener;

    public AttentionDialog(Context context) {
        super(context, R.style.lib_core_ui_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attention_person);
        bindViews();
    }

    /**
     * Starts the flow. The dialog shows itself only once the response arrives with flag 1, and any
     * request error dismisses it.
     */
    public void loadInterests(InterestCallback c) {
        this.listener = c;

        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("module", getModuleCode()));
        ApiClient.getInstance().requestAsync("user@user", "queryUserInterest", pairs, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null response leaves the dialog hidden and groups unchanged.
                if (json == null) {
                    return;
                }
                MiscUtils.logError("---------json-兴趣:" + json.toString());
                // flag, id and is_default arrive as strings and are parsed to int. A missing key
                // throws JSONException, and a non-numeric value throws NumberFormatException.
                int flag = Integer.valueOf(json.getString("flag"));
                JSONArray jsonArray = json.getJSONArray("list");
                MiscUtils.logError("---------flag:" + flag + "----jsonArray:" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AttentionGroupBean bean = new AttentionGroupBean();
                    bean.setId(Integer.valueOf(jsonObject.getString("id")));
                    bean.setIs_default(Integer.valueOf(jsonObject.getString("is_default")));
                    bean.setTag_name(jsonObject.getString("tag_name"));
                    groups.add(bean);
                }
                // Any flag other than 1 keeps the parsed groups but never shows the dialog.
                if (flag == 1) {
                    showAndRender();
                }

            }

            @Override
            public void onError(JSONObject json, ErrorInfo info) {
                AttentionDialog.this.dismiss();
            }
        });
    }

    private void showAndRender() {
        // show must come first, because Dialog runs onCreate on the first show, which sets the
        // content view and finds recyclerView. Before that the field is null.
        show();
        setupRecycler();
    }

    private void bindViews() {
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttentionDialog.this.dismiss();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    private void submit() {
        String ids = "";
        // An item counts as selected when its colorType is positive, that is, when it holds a
        // background drawable id. Selected ids are joined in list order with commas; for example,
        // ids 3, 7 and 12 give "3,7,12".
        for (AttentionGroupBean item : groups) {
            int colorType = item.getColorType();
            MiscUtils.logError("--------colorType:" + colorType);
            if (colorType > 0) {
                if (TextUtils.isEmpty(ids)) {
                    ids += "" + item.getId();
                } else {
                    ids += "," + item.getId();
                }
            }
        }

        // With nothing selected, no request is sent and the dialog stays open.
        if (TextUtils.isEmpty(ids)) {
            MiscUtils.logMessage("您没有选择兴趣");
        } else {
            MiscUtils.logError("-----ids:" + ids);
            submitInterests(ids);
        }

    }

    private void submitInterests(String ids) {
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("interest_ids", ids));

        // On success only the callback is notified, and the dialog is not dismissed here. On error
        // the dialog is dismissed and the callback is not called.
        ApiClient.getInstance().requestAsync("user@user", "addUserInterest", pairs, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                MiscUtils.logError("-------------json：" + json.toString());
                if (listener != null)
                    listener.onComplete();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo info) {
                AttentionDialog.this.dismiss();
            }
        });

    }

    private void setupRecycler() {
        // Three labels per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new InterestViewHolder(MiscUtils.inflateViewInGroup(R.layout.view_title, parent));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
                final InterestViewHolder holder = (InterestViewHolder) h;
                final AttentionGroupBean bean = groups.get(pos);
                int is_default = bean.getIs_default();
                MiscUtils.logError("-------------is_default:" + is_default);
                // A default item is selected on its first bind and its is_default is cleared, so a
                // later rebind keeps the color it was given instead of taking another one.
                if (is_default == 1) {
                    bean.setIs_default(0);
                    bean.setColorType(nextBackground());
                    holder.label.setBackgroundResource(bean.getColorType());
                } else {
                    // A negative colorType means unselected and shows the plain background.
                    // Otherwise colorType is itself the drawable id to show.
                    if (bean.getColorType() < 0) {
                        holder.label.setBackgroundResource(R.drawable.shape_dialog_attention_item_bg1);
                    } else {
                        holder.label.setBackgroundResource(bean.getColorType());
                    }
                }

                holder.label.setText(bean.getTag_name());
                holder.label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting takes the next rotating color, while deselecting stores -1,
                        // which submit skips.
                        if (bean.getColorType() < 0) {
                            bean.setColorType(nextBackground());
                            holder.label.setBackgroundResource(bean.getColorType());
                        } else {
                            bean.setColorType(-1);
                            holder.label.setBackgroundResource(R.drawable.shape_dialog_attention_item_bg1);
                        }

                    }
                });

            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        };
        recyclerView.setAdapter(adapter);

    }

    private int nextBackground() {
        // The modulo matches the array's three entries: colorIndex 0, 1, 2 and 3 give bg2, bg3,
        // bg4 and bg2.
        int result = backgroundRes[colorIndex % 3];
        colorIndex++;
        return result;
    }

    private class InterestViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public InterestViewHolder(View itemView) {
            super(itemView);
            // R.layout.view_title must contain a TextView with id tv.
            label = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    public interface InterestCallback {
        public void onComplete();
    }

    /**
     * Maps the stored ubaby_info_mode value to the module code sent with the query: beiyun gives
     * 1, huaiyun gives 2, and any other value gives 3.
     */
    public static String getModuleCode() {
        String product = PrefsHelper.getString("ubaby_info_mode");
        return "beiyun".equals(product) ? "1" : "huaiyun".equals(product) ? "2" : "3";
    }
}
