/*
 * An activity with a transparent frame whose job is to show an ActionPopupWindow of reply, report
 * and delete actions for a topic or for one reply, placed from coordinates passed in its launching
 * intent. onCreate reads the intent extras, builds the item list from them and the stored user
 * nick, and creates the popup. The popup is shown once the window gains focus. Choosing an action
 * either opens the reply screen or shows a confirmation dialog. A confirmed delete or report is
 * sent to the server asynchronously, and the dialog buttons, request callbacks and popup dismissal
 * all end by finishing this activity.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.ButtonStyle;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题或者回复的弹出菜单
 */

public class TopicDetailMoreMenu extends Base {
    /**
     * Holds the menu items in display order. Each item's flag value selects the handler in the
     * popup's listener.
     */
    private ArrayList<ActionItem> menuItems = new ArrayList<ActionItem>();
    private ActionPopupWindow popupMenu;
    /**
     * These values are read from the launching intent in readIntentExtras. Any string may be null
     * when its extra is missing.
     */
    private String replyId, nick, topicId, nickUid, groupId, replyFloor;
    /**
     * fromReply is true when the menu targets a reply rather than the topic itself.
     * isOriginalPoster comes from the "original_poster" extra.
     */
    private boolean isBan, fromReply, status, isOriginalPoster;
    private String interestGroupId;
    private View anchorView;
    private int popupX;
    private int popupY;
    int flag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // The extras must be read before initViews, because buildMenuItems and the positioning
        // logic depend on them.
        readIntentExtras();
        initViews();
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        isBan = intent.getBooleanExtra("is_ban", false);
        fromReply = intent.getBooleanExtra("is_from_reply", false);
        interestGroupId = intent.getStringExtra("interest_group_identity");
        nickUid = intent.getStringExtra("nick_uid");
        replyId = intent.getStringExtra("reply_id");
        topicId = intent.getStringExtra("topic_id");
        nick = intent.getStringExtra("nick");
        status = intent.getBooleanExtra("status", false);
        groupId = intent.getStringExtra("group_id");
        //楼层信息
        replyFloor = intent.getStringExtra("reply_floor");
        isOriginalPoster = intent.getBooleanExtra("original_poster", false);
    }

    private void initViews() {
        findViewById(R.id.mainFrame).setBackgroundColor(Color.TRANSPARENT);
        anchorView = findViewById(R.id.iv_reply_more);
        String locationX = getIntent().getStringExtra("locationX");
        String locationY = getIntent().getStringExtra("locationY");
        RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
        if (null != rll) {
            // parseIntOr falls back to 0 for a missing or non-numeric value. The anchor's top
            // margin is set to the passed y coordinate so the anchor sits at that height.
            rll.topMargin = MiscUtils.parseIntOr(locationY, 0);
            anchorView.setLayoutParams(rll);
        }
        buildMenuItems();
        // The popup reads menuItems by reference, so the list must be complete before this call.
        popupMenu = new ActionPopupWindow(ApplicationManager.getContext(), menuItems);
        int menuCount = menuItems.size();
        // This places the popup's right edge 40 dp from the screen's right edge. For example, with
        // a 1080 px screen, 3 items and 3 px per dp: 1080 - 675 - 120 = 285 px.
        popupX = MiscUtils.getScreenWidth() - MiscUtils.dpToPx((float) (menuCount * 75)) - MiscUtils.dpToPx(40.0F);
        // The popup goes 10 dp above the passed y coordinate; for example, 600 px at 3 px per dp
        // gives 570 px.
        popupY = MiscUtils.parseIntOr(locationY, 0) - MiscUtils.dpToPx(10.0F);
        popupMenu.setActionSelectListener(new ActionPopupWindow.ActionSelectListener() {
            @Override
            public void onActionSelected(ActionItem item) {
                if (item == null) return;
                // The flags come from buildMenuItems: 1 is reply, 2 is report, 3 is delete topic
                // and 4 is delete reply. Any other value does nothing.
                switch (item.flag) {
                    case 1:
                        replyToTopic();
                        break;
                    case 2:
                        showReportDialog();
                        break;
                    case 3:
                        showDeleteTopicDialog();
                        break;
                    case 4:
                        showDeleteReplyDialog();
                        break;
                }
            }
        });
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissing the popup, by an outside touch or the back key, finishes the
                // activity, so the transparent screen does not stay up without its menu.
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain. The anchor is attached to the window by then, which
        // showAtLocation needs because it takes the anchor's window token.
        if (hasFocus) {
            popupMenu.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, popupY);
        }
    }

    /**
     * Builds the list in the order report, reply, then an optional delete. On a topic, delete
     * (flag 3) is offered only to the original poster. On a reply, delete (flag 4) is offered when
     * the user is the original poster and interestGroupId is not "1". Otherwise it is offered when
     * nick is non-empty and either matches the stored "user_nick" or interestGroupId is "1". For
     * example, in group "1" a reply with a non-empty nick always gets delete.
     */
    private void buildMenuItems() {
        ActionItem replyItem = new ActionItem("回复");
        replyItem.flag = 1;
        replyItem.selected = false;
        replyItem.iconRes = R.drawable.community_topic_more_reply;
        ActionItem deleteItem = null;
        if (!fromReply) {
            if (isOriginalPoster) {
                deleteItem = new ActionItem("删除");
                deleteItem.flag = 3;
                deleteItem.selected = false;
                deleteItem.iconRes = R.drawable.community_topic_more_delete;
            }
        } else {
            if (isOriginalPoster && !"1".equals(interestGroupId)) {
                deleteItem = new ActionItem("删除");
                deleteItem.flag = 4;
                deleteItem.selected = false;
                deleteItem.iconRes = R.drawable.community_topic_more_report;
            } else {
                String nickName = PrefsHelper.getString("user_nick");
                if (!TextUtils.isEmpty(nick) && (nick.equals(nickName) || "1".equals(interestGroupId))) {
                    deleteItem = new ActionItem("删除");
                    deleteItem.flag = 4;
                    deleteItem.selected = false;
                    deleteItem.iconRes = R.drawable.community_topic_more_report;
                }
            }
        }
        ActionItem reportItem = new ActionItem("举报");
        reportItem.flag = 2;
        // The report cell always shows its right divider because another cell always follows it.
        reportItem.selected = true;
        reportItem.iconRes = R.drawable.community_topic_more_report;
        menuItems.add(reportItem);
        // The reply cell shows its divider only when a delete cell follows it, so the last cell
        // never draws one.
        replyItem.selected = (deleteItem != null);
        menuItems.add(replyItem);
        if (null != deleteItem)
            menuItems.add(deleteItem);
    }

    @Override
    protected void refreshSkin() {
        // The frame stays transparent whatever skin is applied, so only the popup is visible.
        findViewById(R.id.mainFrame).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the reply screen for the topic, or for a specific reply when fromReply is set, and
     * then finishes this activity.
     */
    private void replyToTopic() {

        Intent intent = new Intent(getBaseContext(), ReplyTopicActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("group_id", groupId);
        // The floor is passed only when it is neither null nor empty.
        if (null != replyFloor && !replyFloor.equals("")) {
            intent.putExtra("forum_reply_floor", replyFloor);
        }
        if (fromReply) {
            intent.putExtra("reply_who", nick);
            intent.putExtra("reply_id", replyId);
        } else {
            intent.putExtra("is_reply_topic", true);
        }
        // "is_in_group" is added only when interestGroupId is "0" or "1"; null or any other value
        // leaves it out.
        if (isSpecialGroup(interestGroupId)) {
            intent.putExtra("is_in_group", true);
        }
        startActivity(intent);
        closeMenu();
    }

    public void showDeleteTopicDialog() {
        // Asks the user to confirm deleting the topic. The body is a centred 18 sp message built
        // in createView.
        final MessageDialog dialog = new MessageDialog(2);
        dialog.setTitle(MiscUtils.getStringResource(R.string.dialog_title_27));
        dialog.setCallback(new DialogListener() {
            @Override
            public View createView() {
                LinearLayout contentView = new LinearLayout(TopicDetailMoreMenu.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                contentView.setGravity(Gravity.CENTER);
                contentView.setLayoutParams(layoutParams);
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
                TextView contentTxt = new TextView(TopicDetailMoreMenu.this);
                contentTxt.setText(MiscUtils.getStringResource(R.string.other_100009));
                contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                contentTxt.setTextColor(getResources().getColor(R.color.forum_color_title_selected));
                contentTxt.setGravity(Gravity.CENTER);
                contentView.addView(contentTxt);
                return contentView;
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onPositive() {
                // This only starts the request. The activity stays open until a callback in
                // deleteTopic finishes it.
                deleteTopic();
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                // Cancelling finishes the activity right away, since no request is pending.
                closeMenu();
            }
        });
        // Only this dialog sets its own button texts. The reply-delete and report dialogs keep the
        // dialog's defaults.
        ButtonStyle pos = new ButtonStyle();
        pos.setText(MiscUtils.getStringResource(R.string.other_100011));
        dialog.setButtonConfig(0, pos);
        ButtonStyle nega = new ButtonStyle();
        nega.setText(MiscUtils.getStringResource(R.string.other_100012));
        dialog.setButtonConfig(2, nega);
        dialog.show();
    }

    public void deleteTopic() {
        List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("id", topicId));
        // On success, a broadcast "action_delete_topic" carrying the topic id goes to any
        // registered receiver before the activity finishes.
        ApiClient.getInstance().requestAsync("topic@topic", "delTopic", nameValuePairList, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                Intent intent = new Intent("action_delete_topic");
                intent.putExtra("action_delete_topic", true);
                intent.putExtra("current_topic_id", topicId);
                sendBroadcast(intent);
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_100005));
                closeMenu();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // A non-empty server message is shown when there is one; otherwise the generic
                // failure string is used. Either way the activity finishes.
                if (null != error && StringUtils.isNotEmpty((CharSequence) error.message)) {
                    MiscUtils.logMessage(error.message);
                } else {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_100006));
                }
                closeMenu();
            }
        });
    }

    /**
     * This works like showDeleteTopicDialog but with the reply-delete message. Confirming calls
     * deleteReply.
     */
    public void showDeleteReplyDialog() {
        final MessageDialog dialog = new MessageDialog(2);
        dialog.setTitle(MiscUtils.getStringResource(R.string.dialog_title_27));
        dialog.setCallback(new DialogListener() {
            @Override
            public View createView() {
                LinearLayout contentView = new LinearLayout(TopicDetailMoreMenu.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                contentView.setGravity(Gravity.CENTER);
                contentView.setLayoutParams(layoutParams);
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
                TextView contentTxt = new TextView(TopicDetailMoreMenu.this);
                contentTxt.setText(MiscUtils.getStringResource(R.string.other_100010));
                contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                contentTxt.setTextColor(getResources().getColor(R.color.forum_color_title_selected));
                contentTxt.setGravity(Gravity.CENTER);
                contentView.addView(contentTxt);
                return contentView;
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onPositive() {
                deleteReply();
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                closeMenu();
            }
        });
        dialog.show();
    }

    /**
     * Sends both the reply id and its topic id. The success broadcast "action_delete_topic_reply"
     * carries both ids.
     */
    public void deleteReply() {
        List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("id", replyId));
        nameValuePairList.add(new BasicNameValuePair("topic_id", topicId));
        ApiClient.getInstance().requestAsync("topic@topic", "delReply", nameValuePairList, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                Intent intent = new Intent("action_delete_topic_reply");
                intent.putExtra("action_delete_topic_reply", true);
                intent.putExtra("current_topic_id", topicId);
                intent.putExtra("reply_id", replyId);
                sendBroadcast(intent);
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_100007));
                closeMenu();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                if (null != error && StringUtils.isNotEmpty((CharSequence) error.message)) {
                    MiscUtils.logMessage(error.message);
                } else {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_100008));
                }
                closeMenu();
            }
        });
    }

    /**
     * This works like the delete dialogs but with the report message. Confirming calls
     * reportTopic.
     */
    private void showReportDialog() {
        final MessageDialog dialog = new MessageDialog(2);
        dialog.setTitle(MiscUtils.getStringResource(R.string.dialog_title_27));
        dialog.setCallback(new DialogListener() {
            @Override
            public View createView() {
                LinearLayout contentView = new LinearLayout(TopicDetailMoreMenu.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                contentView.setGravity(Gravity.CENTER);
                contentView.setLayoutParams(layoutParams);
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
                TextView contentTxt = new TextView(TopicDetailMoreMenu.this);
                contentTxt.setText(MiscUtils.getStringResource(R.string.forum_topic_op_report));
                contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                contentTxt.setTextColor(getResources().getColor(R.color.forum_color_title_selected));
                contentTxt.setGravity(Gravity.CENTER);
                contentView.addView(contentTxt);
                return contentView;
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onPositive() {
                reportTopic();
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
                closeMenu();
            }
        });
        dialog.show();
    }

    private void reportTopic() {
        List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        // A reply is reported as obj_type "2", and obj_id is sent only when replyId is non-null. A
        // topic is reported as obj_type "1" with the topic id.
        if (fromReply) {
            if (null != replyId) {
                nameValuePairList.add(new BasicNameValuePair("obj_id", replyId));
            }
            nameValuePairList.add(new BasicNameValuePair("obj_type", "2"));
        } else {
            nameValuePairList.add(new BasicNameValuePair("obj_id", topicId));
            nameValuePairList.add(new BasicNameValuePair("obj_type", "1"));
        }
        ApiClient.getInstance().requestAsync("topic@topic", "report", nameValuePairList, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_1035));
                closeMenu();
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // Unlike the delete requests, there is no fallback text here, so an error without
                // a message shows nothing before the activity finishes.
                if (null != error && StringUtils.isNotEmpty((CharSequence) error.message)) {
                    MiscUtils.logMessage(error.message);
                }
                closeMenu();
            }
        });
    }

    /**
     * Returns true only for "1" or "0"; null and every other value give false.
     */
    private boolean isSpecialGroup(String theGroupFlag) {
        return ("1".equals(theGroupFlag) || ("0".equals(theGroupFlag)));
    }



    private void closeMenu() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup and item references are dropped once the activity is destroyed.
        popupMenu = null;
        menuItems = null;
    }
}
