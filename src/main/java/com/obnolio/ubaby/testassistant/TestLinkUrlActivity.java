/*
 * Gives testers a text field for a URL and opens it in the app's web screen through WebIntent,
 * either when the hardware Enter key goes down or when the keyboard's Done or Search action fires.
 * The field starts prefilled with a sample address.
 */
package com.obnolio.ubaby.testassistant;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;

public class TestLinkUrlActivity extends Main {
    EditText inputView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "打开网页");
        inputView = (EditText) findViewById(R.id.input_word);
        // The editor-action listener below handles IME_ACTION_DONE.
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setHint("输入网址");
        // Each setText replaces the previous value, so only the last address appears in the field
        // at start.
        inputView.setText("http://weixin.shop.example/weixin.php/Operator/index.html?openid=OPENID_PLACEHOLDER&nickname=demo_user&channel=demo_channel&merchantid=69&city=beijing&choose_view_city=1&version=3&debug=1&timestamp=1517888458741&share=1&shareImgValue=1");
        inputView.setText("http://h5.test.app.example/ubabyFood/detail.htm?food_id=2121&hym_title=%E9%9D%A2%E5%8C%85&share=1&shareImgValue=1");
        inputView.setText("file:///android_asset/share.html?share=1&notparsehtm=1");
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_DOWN, so one Enter press opens a single page rather than one
                // on the press and another on the release; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebIntent webIntent = new WebIntent(TestLinkUrlActivity.this);
                    webIntent.setTagUrl(inputView.getText().toString());
                    startActivity(webIntent);
                    return true;
                }
                return false;
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Both the Search and Done actions open the entered text as-is, with no URL check;
                // any other action returns false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    WebIntent webIntent = new WebIntent(TestLinkUrlActivity.this);
                    webIntent.setTagUrl(inputView.getText().toString());
                    startActivity(webIntent);
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    protected View getContentView(View view) {
        return super.getContentView(MiscUtils.inflateView(R.layout.searchuseractivity));
    }
}
