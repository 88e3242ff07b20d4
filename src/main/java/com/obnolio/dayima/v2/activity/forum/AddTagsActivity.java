/*
 * Lets the user build a list of at most five tags, by tapping tags fetched from the "group/tags"
 * endpoint or by typing one of at most eight characters, and returns that list to the caller.
 * tagListView shows the server tags and sends taps to addTag. selectedTagsView shows selectedTags
 * and removes a tag when its delete button is pressed. selectedTags is the state both views share,
 * and each change re-renders it whole with setTextList. The save text in the title bar returns the
 * list only when at least one tag is selected.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnolio.controller.api.ApiRequester;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.skin.SkinManager.SKIN_TYPE;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.exview.LinefeedLinearLayout;
import com.obnolio.dayima.v2.util.exview.LinefeedLinearLayout.ItemClickListener;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.HttpRequest.ResponseCallback;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTagsActivity extends Base implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    /**
     * Filled only from the server response and then handed to tagListView as its data.
     */
    final List<String> serverTags = new ArrayList<String>();
    /**
     * Not final because the "tags_init" list from the intent can replace it; the listeners and
     * addTag read the field at call time, so they see the replacement.
     */
    ArrayList<String> selectedTags = new ArrayList<String>();

    private LinefeedLinearLayout selectedTagsView;
    private LinefeedLinearLayout tagListView;
    private EditText inputBox;
    private LinearLayout okButton;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(Misc.getString(R.string.activity_title_add_tag));
        setTitleBarListener((View.OnClickListener)this);
        
        // The dialog is built on the activity that ApplicationManager reports as current, not on
        // this instance directly.
        loadingDialog = new LoadingDialog(ApplicationManager.getCurrentActivity());
        loadingDialog.setMessage(Misc.getString(R.string.public_net_bar_prompt));

        // skin the input box
        inputBox = (EditText)findViewById(R.id.input_text);
        
        SkinManager.setSkinDrawable(inputBox, SKIN_TYPE.FORUM_SKIN, "forum_input_box");
        SkinManager.setSkinTextColor(inputBox, SKIN_TYPE.FORUM_SKIN, "forum_color_list_item_title_txt");
        SkinManager.setSkinHintTextColor(inputBox, SKIN_TYPE.FORUM_SKIN, "forum_color_default_txt");
        
        okButton = (LinearLayout)findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        // link two layout
        selectedTagsView = (LinefeedLinearLayout)findViewById(R.id.selected_list);
        tagListView = (LinefeedLinearLayout)findViewById(R.id.tag_list);

        // get tag from server
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        // The category id is optional; without it the request goes out with an empty parameter
        // list.
        if (null != getIntent() && getIntent().hasExtra("category_id")) {
            String cat_id = getIntent().getStringExtra("category_id");
            nameValuePairs.add(new BasicNameValuePair("cat_id", cat_id));
        }

        // Shown before the request starts and dismissed in both callbacks, so a finished request
        // always closes it.
        loadingDialog.show();
        ApiRequester.getInstance().request("group", "group/tags", nameValuePairs, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Dismissing first closes the dialog even if "list" is missing and getJSONArray
                // throws.
                loadingDialog.dismiss();
                JSONArray tagArray = json.getJSONArray("list");
                for (int i = 0; i < tagArray.length(); ++i) {
                    serverTags.add(tagArray.getString(i));
                }
                tagListView.setTextList(serverTags);
            }

            @Override
            public void onError(JSONObject json) {
                loadingDialog.dismiss();
            }
        });

        // render selected tags, deleting one removes it from the selection
        selectedTagsView.setDeleteButtonVisibility(View.VISIBLE);
        selectedTagsView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, String tagName) {
            }

            @Override
            public void onItemDelete(int position, String tagName) {
                // Removes the first equal entry; addTag refuses duplicates, so there is only one
                // to remove.
                selectedTags.remove(tagName);
                selectedTagsView.setTextList(selectedTags);
            }
        });

        // Replaces the empty list after the request has started; the response callback only
        // touches serverTags, so this order does not matter.
        if (getIntent().hasExtra("tags_init")) {
            selectedTags = getIntent().getStringArrayListExtra("tags_init");
            selectedTagsView.setTextList(selectedTags);
        }

        tagListView.setDeleteButtonVisibility(View.GONE);
        tagListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, String tagName) {
                addTag(tagName);
            }

            @Override
            public void onItemDelete(int position, String tagName) {
            }
        });

        setRightText(Misc.getString(R.string.btn_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no tag selected, a toast is shown and the screen stays open.
                if (selectedTags.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("tag_list", selectedTags);
                    // Result code 0 is the value of Activity.RESULT_CANCELED; the tags travel in
                    // the "tag_list" extra.
                    setResult(0, intent);

                    finish();
                } else {
                    Misc.showToast(Misc.getString(R.string.group_label_no_select));
                }
            }
        });
    }

    /**
     * The duplicate check runs before the size check, so a repeated tag gets the other_1046
     * message even when five tags are already selected. Example: with five tags selected, a new
     * tag gets other_1047 and the list stays at five.
     */
    private void addTag(String tag) {
        if (!selectedTags.contains(tag)) {
            if (selectedTags.size() < 5) {
                selectedTags.add(tag);
                // The whole list is re-rendered, not just the new entry.
                selectedTagsView.setTextList(selectedTags);
            } else {
                Base.postToUi(Misc.getString(R.string.other_1047));
            }
        } else {
            Base.postToUi(Misc.getString(R.string.other_1046));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                String tag = inputBox.getText().toString();

                if (!TextUtils.isEmpty(tag)) {
                    // Length counts chars. For example, a 9-char entry is rejected and left in the
                    // box. Up to 8 chars goes to addTag, and the box is cleared even if addTag
                    // refuses the tag.
                    if (tag.length() > 8) {
                        Base.postToUi(Misc.getString(R.string.other_1048));
                    } else {
                        addTag(tag);
                        // clear input box
                        inputBox.setText("");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reapplies the same forum skin as onCreate, plus the OK button's drawable; the null check
     * skips the input box while it is not yet bound.
     */
    @Override
    protected void refreshSkin() {
        super.refreshSkin();
        SkinManager.setSkinDrawable(findViewById(R.id.ok_btn), SKIN_TYPE.FORUM_SKIN, "forum_search_btn");
        if(null != inputBox){
            SkinManager.setSkinDrawable(inputBox, SKIN_TYPE.FORUM_SKIN, "forum_input_box");
            SkinManager.setSkinTextColor(inputBox, SKIN_TYPE.FORUM_SKIN, "forum_color_list_item_title_txt");
            SkinManager.setSkinHintTextColor(inputBox, SKIN_TYPE.FORUM_SKIN, "forum_color_default_txt");
        }
    }
}
