/*
 * Topic actions that open another page or change a topic on the server. allotFunByRole and
 * dealTopicByRole map an ActionItem type to an opt code and post it with the topic id to the
 * updateTopicAttr method of topic@topic. Delete and report are handled differently: each shows a
 * two-button confirmation dialog first, and only its OK button sends a request. Results arrive
 * asynchronously in JsonCallBack instances. The set/cancel actions pass on the response's identify
 * field, a delete finishes the given Activity, and a report shows a fixed string through
 * Misc.alert.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.callback.HttpResultCallBack2;
import com.obnolio.controller.dialog.customdialog.DialogFactory;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.libui.customdialog.BtnStyle;
import com.obnolio.libcore.libui.customdialog.DialogCallBack;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转到其他页面的逻辑
 *
 */
public class TopicTurnToOtherPage {

/**
 * s is positional: s[0] is the topic id, s[1] the group id and s[3] an optional reply target. s[2]
 * is never read, yet at least four elements are required or an ArrayIndexOutOfBoundsException is
 * thrown.
 */
public static void turnToTopicReplyPage(Context context, boolean isFromSister, String... s) {
    Intent it = new Intent();
    it.setClass(context, ReplyTopicActivity.class);
    it.putExtra("topic_id", s[0]);
    it.putExtra("group_id", s[1]);
    it.putExtra("is_reply_topic", true);
    if (isFromSister) {
        // The flag is stored as the string "true" rather than a boolean, so it must be read as a
        // String extra.
        it.putExtra("mainpage_sister_toforum", "true");
    }
    if (!TextUtils.isEmpty(s[3])) {
        it.putExtra("reply_who", s[3]);
    }
    Misc.startActivity(it);
}

/**
 * Delete and report open their own dialogs and post nothing here. The four set/cancel types post
 * an opt code. Any other type still posts topicId, but with no opt pair.
 */
public static void allotFunByRole(ActionItem.ActionType mTpye, final String topic_id, final Activity context, final HttpResultCallBack2<String> callback) {
    // need is cleared for delete and report so that the shared updateTopicAttr request below is
    // skipped.
    boolean need = true;
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    if (mTpye == ActionItem.ActionType.CANCLESETESS) {
        pairs.add(new BasicNameValuePair("opt", "UNAE"));
    } else if (mTpye == ActionItem.ActionType.SETESS) {
        pairs.add(new BasicNameValuePair("opt", "AE"));
    } else if (mTpye == ActionItem.ActionType.DELETETOPIC) {
        need = false;
        delTopic(topic_id, context);
    } else if (mTpye == ActionItem.ActionType.REPORT) {
        need = false;
        report(topic_id);
    } else if (mTpye == ActionItem.ActionType.SETTOP) {
        pairs.add(new BasicNameValuePair("opt", "GT"));
    } else if (mTpye == ActionItem.ActionType.CANCLESETTOP) {
        pairs.add(new BasicNameValuePair("opt", "UNGT"));
    }

    if (need) {
        pairs.add(new BasicNameValuePair("topicId", topic_id));
        PeriodAPI.getInstance().apiAsync("topic@topic", "updateTopicAttr", pairs,
                new BasicNetWork.JsonCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        // A null body does nothing. identify goes to the callback before errdesc
                        // is shown, so a missing identify key throws JSONException and skips both
                        // the callback and the alert.
                        if (json != null) {
                            if (callback != null) {
                                callback.onResult(json.getString("identify"));
                            }
                            Misc.alert(json.getString("errdesc"));
                        }

                    }

                    // Failures are dropped: no alert is shown and the callback is never invoked.
                    @Override
                    public void onError(JSONObject json, ApiModel err) {
                    }
                });
    }

}

/**
 * Dispatches the same way as allotFunByRole, but the server's identify value is written into
 * mTopicBean.settop instead of going to a callback. The method always returns null because the
 * result only arrives later, on the asynchronous callback.
 */
public static String dealTopicByRole(final ActionItem mActionItem, final TopicBean mTopicBean, final Activity context) {
    final String topic_id = mTopicBean.id;
    boolean need = true;
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    ActionItem.ActionType mTpye = mActionItem.type;
    if (mTpye == ActionItem.ActionType.CANCLESETESS) {
        pairs.add(new BasicNameValuePair("opt", "UNAE"));
    } else if (mTpye == ActionItem.ActionType.SETESS) {
        pairs.add(new BasicNameValuePair("opt", "AE"));
    } else if (mTpye == ActionItem.ActionType.DELETETOPIC) {
        need = false;
        delTopic(topic_id, context);
    } else if (mTpye == ActionItem.ActionType.REPORT) {
        need = false;
        report(topic_id);
    } else if (mTpye == ActionItem.ActionType.SETTOP) {
        pairs.add(new BasicNameValuePair("opt", "GT"));
    } else if (mTpye == ActionItem.ActionType.CANCLESETTOP) {
        pairs.add(new BasicNameValuePair("opt", "UNGT"));
    }

    if (need) {
        pairs.add(new BasicNameValuePair("topicId", topic_id));
        PeriodAPI.getInstance().apiAsync("topic@topic", "updateTopicAttr", pairs,
                new BasicNetWork.JsonCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        if (json != null) {
                            // settop is overwritten after every successful set/cancel action,
                            // including SETESS and CANCLESETESS, with whatever identify value the
                            // server returns.
                            mTopicBean.settop = json.getString("identify");
                            Misc.alert(json.getString("errdesc"));
                        }

                    }

                    @Override
                    public void onError(JSONObject json, ApiModel err) {
                    }
                });
    }
    return null;
}

/**
 * Deletion is sent only from the OK button, with opt DEL. The dialog is dismissed as soon as the
 * request starts, not when it completes.
 */
public static void delTopic(final String topic_id, final Activity context) {
    final DialogFactory dialog = new DialogFactory(2);
    // 设置标题
    dialog.setTitle(Misc.getStrValue(R.string.dialog_title_27));
    // 设置中间显示的View
    dialog.setDialogCallBack(new DialogCallBack() {
        @Override
        public View getLiveView() {
            // The content view is built on the application context from Base, not on the Activity
            // that was passed in.
            LinearLayout ll = new LinearLayout(Base.getAppContext());
            // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so it fits this
            // variable. Both dimensions fill the parent.
            LinearLayout.LayoutParams param = new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(param);
            ll.setPadding(0, 0, 0, 0);
            ll.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
            TextView text = new TextView(Base.getAppContext());
            text.setText(Misc.getStrValue(R.string.other_100009));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            text.setTextColor(Base.getAppContext().getResources().getColor(R.color.forum_color_title_selected));
            text.setGravity(Gravity.CENTER);
            ll.addView(text);
            return ll;
        }

        @Override
        public void btnSelfdefineClickListener() {
        }

        @Override
        public void btnOKOnClickListener() {
            requestDelTopic(topic_id, "DEL", context);
            dialog.dismiss();
        }

        @Override
        public void btnCancleClickListene() {
            dialog.dismiss();
        }
    });
    // 设置左区按钮的样式
    BtnStyle left = new BtnStyle();
    left.setBtnText(Misc.getStrValue(R.string.other_100011));
    // Only button slots 0 and 2 are given texts here.
    dialog.setButtonStyle(0, left);
    // 设置右区按钮的样式
    BtnStyle rigth = new BtnStyle();
    rigth.setBtnText(Misc.getStrValue(R.string.other_100012));
    dialog.setButtonStyle(2, rigth);
    // 显示出来
    dialog.show();
}

/**
 * Posts opt and the topic id to updateTopicAttr. On success the Activity is finished without
 * reading the response. On error the server's errdesc is shown, a network-error string if no JSON
 * came back, or a fallback string if errdesc is missing.
 */
public static void requestDelTopic(String topic_id, String opt, final Activity context) {
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    pairs.add(new BasicNameValuePair("topicId", topic_id));
    pairs.add(new BasicNameValuePair("opt", opt));
    PeriodAPI.getInstance().apiAsync("topic@topic", "updateTopicAttr", pairs,
            new BasicNetWork.JsonCallBack() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                        NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    // With a null context, a successful delete leaves the current screen open.
                    if (context != null) {
                        context.finish();
                    }
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {
                    if (json == null) {
                        Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
                    } else {
                        // A body without errdesc throws JSONException, which is caught here so a
                        // generic message still appears.
                        try {
                            Misc.alert(json.getString("errdesc"));
                        } catch (JSONException format) {
                            Misc.alert(Misc.getStrValue(R.string.other_100006));
                        }
                    }
                }
            });
}

/**
 * Unlike delTopic, no button styles are set here. OK sends the report and dismisses at once, and
 * cancel only dismisses.
 */
private static void report(final String topic_id) {
    final DialogFactory dialog = new DialogFactory(2);
    // 设置标题
    dialog.setTitle(Misc.getStrValue(R.string.dialog_title_27));
    // 设置中间显示的View
    dialog.setDialogCallBack(new DialogCallBack() {

        @Override
        public View getLiveView() {
            LinearLayout ll = new LinearLayout(Base.getAppContext());
            LinearLayout.LayoutParams param = new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(param);
            ll.setPadding(0, 0, 0, 0);
            ll.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
            TextView text = new TextView(Base.getAppContext());
            text.setText(Misc.getStrValue(R.string.forum_topic_op_report));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            text.setTextColor(Base.getAppContext().getResources().getColor(R.color.forum_color_title_selected));
            text.setGravity(Gravity.CENTER);
            ll.addView(text);
            return ll;
        }

        @Override
        public void btnSelfdefineClickListener() {
        }

        @Override
        public void btnOKOnClickListener() {
            dealWithReport(topic_id);
            dialog.dismiss();
        }

        @Override
        public void btnCancleClickListene() {
            dialog.dismiss();
        }
    });
    dialog.show();
}

/**
 * Reports the topic with obj_type 1. Success shows a fixed string without reading the response,
 * and errors are ignored.
 */
private static void dealWithReport(final String topic_id) {
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    pairs.add(new BasicNameValuePair("obj_id", topic_id));
    pairs.add(new BasicNameValuePair("obj_type", "1"));
    PeriodAPI.getInstance().apiAsync("topic@topic", "report", pairs,
            new BasicNetWork.JsonCallBack() {

                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                        NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    Misc.alert(Misc.getStrValue(R.string.other_1035));
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {
                }
            });
}
}
