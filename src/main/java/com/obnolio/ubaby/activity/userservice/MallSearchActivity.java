/*
 * Search screen for the mall. A title bar holds the input field, a delete button shown only while
 * there is text, and a cancel button. On create the field takes focus and the keyboard is
 * requested 200 ms later. When the keyboard's search or done action fires, search loads a new
 * SearchProductFragment for the typed text into fl_search, replacing any earlier result, and hides
 * the keyboard. Empty text is rejected with a prompt.
 */
package com.obnolio.ubaby.activity.userservice;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 商城搜索
 */
public class MallSearchActivity extends Main implements View.OnClickListener {

	private View titleBar;

	private View cancelView;
	private View deleteView;

	private EditText inputView;

	/**
	 * Every assignment in this class sets -1, so search always takes either the non-empty branch
	 * or the empty-text prompt.
	 */
	private int state = -1;

	private FrameLayout searchContainer;

	private BaseFragment fragment;

	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleBar = findViewById(R.id.titlebar);

		cancelView = titleBar.findViewById(R.id.cancle);
		cancelView.setOnClickListener(this);
		titleBar.findViewById(R.id.arrow_back).setOnClickListener(this);
		titleBar.findViewById(R.id.arrow_back).setVisibility(View.GONE);

		inputView = (EditText) titleBar.findViewById(R.id.input_word);
		inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		inputView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		inputView.setSingleLine(true);
		inputView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Both the search and the done actions trigger a search. Returning false
						// lets the editor still run its default handling for the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							/* 注意：如果不想在每次输入字符的时候都去搜索的话就要把搜索框的逻辑放在这里 */
							String text = inputView.getText().toString();
							state = -1;
							search(text);
						}
						return false;
					}
				});
		deleteView = titleBar.findViewById(R.id.delete);
		deleteView.setOnClickListener(this);

		inputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the delete button visible only while the field holds text; clearing it
				// through delete hides the button again.
				if (TextUtils.isEmpty(s)) {

					deleteView.setVisibility(View.GONE);
				} else {
					deleteView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputView.setFocusableInTouchMode(true);
		inputView.setFocusable(true);
		inputView.requestFocus();

		// 显示输入法
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputView
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputView, 0);
			}
		}, 200);

		searchContainer = (FrameLayout) findViewById(R.id.fl_search);
	}

	/**
	 * With state -1, empty text logs "搜索的内容不能为空呦" and returns before any UI change. Text such as
	 * "milk" gets a new fragment, the keyboard is hidden, the container is shown, and the fragment
	 * replaces whatever fl_search held. The fragment manager is fetched lazily on the first
	 * search.
	 */
	private void search(String str) {

		if (TextUtils.isEmpty(str) || state >= 0) {

			if (state != -1) {
				if (fragmentManager == null) {
					fragmentManager = getSupportFragmentManager();
				}
				fragment = SearchProductFragment.newInstance(str);
			} else {

				MiscUtils.logObjectDetail("搜索的内容不能为空呦");
				return;
			}
		} else {
			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();
			}
			fragment = SearchProductFragment.newInstance(str);
		}

		hideKeyboard(titleBar, str);// 输入法收起

		searchContainer.setVisibility(View.VISIBLE);

		fragmentManager.beginTransaction()
				.replace(R.id.fl_search, fragment).commit();

	}

	/**
	 * Hides the keyboard only when there is text, so going back with an empty field leaves it
	 * open.
	 */
	private void hideKeyboard(View v, String currentText) {

		if (!TextUtils.isEmpty(currentText)) {
			InputMethodManager manager = (InputMethodManager) v.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// cancel closes the screen directly. The back arrow, hidden in onCreate, would hide the
		// keyboard first. delete clears the field, which also hides itself through the text
		// watcher.
		switch (v.getId()) {
		case R.id.cancle:
			finish();
			break;
		case R.id.arrow_back:
			hideKeyboard(titleBar, inputView.getText().toString());

			finish();
			break;
		case R.id.delete:
			inputView.setText("");
			break;
		default:
			break;
		}
	}

}
