/*
 * Overrides only the paste menu action; every other context-menu action goes to EditText as usual.
 */
package com.obnolio.ubaby.views.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框：粘贴时只插入剪贴板里的纯文本，不带格式。
 */
public class PasteEditText extends EditText {

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // Only the first clip item is used. coerceToText turns styled text, an intent or a
                // URI into text, and toString below drops any spans that are left.
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                Editable editable = getText();
                // Both ends are clamped to 0 and then ordered. A backwards selection still gives a
                // valid range, and with no selection (-1) the text goes in at the start.
                int start = Math.max(getSelectionStart(), 0);
                int end = Math.max(getSelectionEnd(), 0);
                editable.replace(Math.min(start, end), Math.max(start, end), text.toString());
            }
            // Returns true even when the clipboard is empty, so the default paste never runs.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
