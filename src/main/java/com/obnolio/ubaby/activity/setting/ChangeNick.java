/*
 * Edits the nickname stored under user_nick: the field starts with the stored value and the cursor
 * at its end. The title-bar save button trims the input, rejects it if empty, simply closes if it
 * is unchanged, and otherwise calls AccountLogic.updateNickAsync.
 */
package com.obnolio.ubaby.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.event2.AccountLogic;

public class ChangeNick extends Main implements View.OnClickListener {
	EditText nickInput;

	private String originalNick="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_changenick_title));
		nickInput=(EditText)findViewById(R.id.nick);
		// Kept so that saving an unchanged nickname closes the screen without a request.
		originalNick = PrefsHelper.getString("user_nick");
		nickInput.setText(originalNick);
		nickInput.setSelection(PrefsHelper.getString("user_nick").length());
		setRightButton(R.drawable.titlebar_btn_preservation_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String trim = nickInput.getText().toString().trim();
				if (TextUtils.isEmpty(trim)) {
					MiscUtils.logObjectDetail("昵称不能为空");
				}else if (originalNick.equals(trim)) {
					ChangeNick.this.finish();
				}else {
					new AccountLogic(new AccountLogic.UiView() {
						
						@Override
						public void showResult(Object o) {
							
						}
						
						@Override
						public void showMessage(String msg) {
							
						}
						
						// Reports success and closes the screen; handleResult also closes it but
						// returns false.
						@Override
						public boolean handleResultDetail(Object response, String str, String errCode) {
							MiscUtils.logObjectDetail("修改成功");
							ChangeNick.this.finish();
							return true;
						}
						
						@Override
						public boolean handleResult(Object e) {
							ChangeNick.this.finish();
							return false;
						}
					}).updateNickAsync(trim);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
}
