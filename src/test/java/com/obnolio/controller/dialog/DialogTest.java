/*
 * Builds HtmlDialog and MessageDialog on a Robolectric activity the way screens set them up, shows
 * them, and then reads their views and clicks their buttons. clicks records which listener fired.
 * text() returns a view's text only while the view is shown, so a hidden button reads as null.
 */
package com.obnolio.controller.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.libcore.libui.dialog.ButtonStyle;
import com.obnolio.libcore.libui.dialog.DialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialogs shown from a screen, as its callers set them up.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> clicks = new ArrayList<String>();

	private static String text(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		return view.isShown() ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void theSessionExpiredNoticeShowsItsViewAndOneButtonThatLeadsToTheLogin() {
		// as HomePageActivity tells a user whose token has expired
		TextView notice = new TextView(activity);
		notice.setText("你的登陆状态失效，请重新登陆");
		// Only one button text is given, so the single-button layout is expected: the positive
		// button stays hidden and the third negative button carries the click.
		HtmlDialog dialog = new HtmlDialog(activity, notice, "温馨提示", "确认");
		dialog.setNegativeListener((d, which) -> clicks.add("login"));
		dialog.setCancelable(false);
		dialog.setTopLayoutVisible(true);
		dialog.show();
		assertTrue(notice.isShown());
		assertEquals(null, text(dialog, R.id.dialog_positivebutton));
		View single = dialog.findViewById(R.id.dialog_negativebutton3);
		// performClick returns true only when a listener handled the click, so this checks both
		// visibility and wiring; the click must also dismiss the dialog.
		assertTrue(single.isShown() && single.performClick());
		assertEquals("[login]", clicks.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aMessageDialogShowsItsQuestionTitleAndButtonTexts() {
		DialogListener listener = new DialogListener() {
			@Override
			public void onPositiveClick() {
				clicks.add("ok");
			}
		};
		// as the screens ask: title first, then the question
		MessageDialog ask = new MessageDialog(activity, "提示", "是否删除日记", listener, 2);
		// This constructor takes the title first and the question second, as the two assertions
		// below confirm.
		ask.show();
		assertEquals("是否删除日记", text(ask, R.id.dialog_message));
		assertEquals("提示", text(ask, R.id.dialog_title));
		ask.findViewById(R.id.dialog_positivebutton).performClick();
		assertEquals("[ok]", clicks.toString());

		// as TopicActions asks before deleting a topic: title and button texts set before show()
		MessageDialog delete = new MessageDialog(activity, listener, 2, false);
		delete.setTitle("提示");
		ButtonStyle ok = new ButtonStyle();
		ok.setText("删除");
		// Index 0 configures the positive button, so its text becomes 删除 while the negative button
		// keeps its default 取消.
		delete.setButtonConfig(0, ok);
		delete.show();
		assertEquals("提示", text(delete, R.id.dialog_title));
		assertEquals("删除", text(delete, R.id.dialog_positivebutton));
		assertEquals("取消", text(delete, R.id.dialog_negativebutton));
	}
}
