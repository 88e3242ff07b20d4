/*
 * Shows a pop-up menu of four actions on one application, identified by the apply and group ids
 * read from the launching intent. Each item builds the parameters id, status and group_id, and the
 * last two items also add is_all=1. The request goes to the "permit" action of "group/admin"
 * through the shared ApiRequester. The first and third items send status 1, and the second and
 * fourth send status 2. On success the menu sets a result code of 1 to 4 matching the item,
 * dismisses itself and shows a toast; on error it only shows a toast and dismisses.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.api.ApiRequester;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.net.HttpRequest;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 审核
 */
public class ApplyPopMenu extends PopMenuBase{
    /**
     * Sent as "id" in every request. The empty default survives only when getIntent() returns
     * null, because getStringExtra returns null when the "apply_id" extra is missing.
     */
    private String applyId = "";
    /**
     * Sent as "group_id" with every request, read from the "interest_group_groupid" extra under
     * the same null rules as applyId.
     */
    private String groupId = "";
    /**
     * Kept only so setupMenu can read the extras; no other code in the class uses it.
     */
    private Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the items are added only after the base class has done
        // its own setup.
        super.onCreate(savedInstanceState);
        setupMenu();
    }
    
    /**
     * 添加菜单选项.
     */
    private void setupMenu() {

        // The extras are read once here; the click listeners read the fields later, when each
        // request is built.
        intent=getIntent();
        if (intent != null) {
            applyId = intent.getStringExtra("apply_id");
            groupId = intent.getStringExtra("interest_group_groupid");
        }
        // First item: status 1 for this application only; success sets result 1.
        addItem(new PopItem(Misc.getString(R.string.other_1049), PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                // A fresh list is built on each click, so repeated taps never share or accumulate
                // parameters.
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("id", applyId));
                pairs.add(new BasicNameValuePair("status", "1"));
                pairs.add(new BasicNameValuePair("group_id", groupId));
                // Both callback paths call dismissMenu, so the menu closes whether the server
                // accepts or rejects the request.
                ApiRequester.getInstance().request("group/admin", "permit", pairs, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        // The result code is set before dismissMenu() so it is already in place when the
                        // menu ends.
                        setResult(1);
                        dismissMenu();
                        Misc.showToast(Misc.getString(R.string.other_100001));
                    }
                    @Override
                    public void onError(JSONObject response) {
                        // Unlike onSuccess, no result code is set here, and the toast is shown
                        // before dismissal.
                        Misc.showToast(Misc.getString(R.string.other_100002));
                        dismissMenu();
                    }
                });
                
            }
        }));
        // Second item: the same request as the first but with status 2; success sets result 2.
        addItem(new PopItem(Misc.getString(R.string.other_1050), PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("id", applyId));
                pairs.add(new BasicNameValuePair("status", "2"));
                pairs.add(new BasicNameValuePair("group_id", groupId));
                ApiRequester.getInstance().request("group/admin", "permit", pairs, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        setResult(2);
                        dismissMenu();
                        Misc.showToast(Misc.getString(R.string.other_100003));
                    }
                    @Override
                    public void onError(JSONObject response) {
                        Misc.showToast(Misc.getString(R.string.other_100004));
                        dismissMenu();
                    }
                });
            }
        }));
        // Third item: status 1 plus is_all=1; success sets result 3, and both callbacks reuse the
        // first item's toast strings.
        addItem(new PopItem(Misc.getString(R.string.other_1051), PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("id", applyId));
                pairs.add(new BasicNameValuePair("status", "1"));
                pairs.add(new BasicNameValuePair("group_id", groupId));
                // is_all=1 is the only parameter that differs from the first item's request.
                pairs.add(new BasicNameValuePair("is_all","1"));
                ApiRequester.getInstance().request("group/admin", "permit", pairs, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        setResult(3);
                        dismissMenu();
                        Misc.showToast(Misc.getString(R.string.other_100001));
                    }
                    @Override
                    public void onError(JSONObject response) {
                        Misc.showToast(Misc.getString(R.string.other_100002));
                        dismissMenu();
                    }
                });
            }
        }));
        // Fourth item: status 2 plus is_all=1; success sets result 4, and both callbacks reuse the
        // second item's toast strings.
        addItem(new PopItem(Misc.getString(R.string.other_1052), PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("id", applyId));
                pairs.add(new BasicNameValuePair("status", "2"));
                pairs.add(new BasicNameValuePair("group_id", groupId));
                pairs.add(new BasicNameValuePair("is_all","1"));
                ApiRequester.getInstance().request("group/admin", "permit", pairs, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        setResult(4);
                        // Here the toast is shown before dismissMenu, the reverse of the other
                        // three success handlers, though the result code is still set first.
                        Misc.showToast(Misc.getString(R.string.other_100003));
                        dismissMenu();
                    }
                    @Override
                    public void onError(JSONObject response) {
                        Misc.showToast(Misc.getString(R.string.other_100004));
                        dismissMenu();
                    }
                });
            }
        }));
    }
    
}
