/*
 * Binds a system message row and reports view type 1. It always sets the time, then shows either
 * text or a picture depending on messageType. HTML text gets clickable links, and its URL spans
 * are rewritten through SpanHelper. Images load from item.url with a banner placeholder. For any
 * other message type, only the time is updated.
 */
package com.obnolio.ubaby.listitem;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.model.chat.MsgConversationItem;

public class SystemMessageItem implements ItemProvider {

    @Override
    public int getViewType() {
        return 1;
    }

    class SystemMessageHolder {
        RecyclingImageView picture;
        TextView time;
        TextView content;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_center_system_item, null);

            SystemMessageHolder vh = new SystemMessageHolder();
            vh.picture = (RecyclingImageView) convertView.findViewById(R.id.msgPicIV);
            vh.time = (TextView) convertView.findViewById(R.id.msgTimeTxt);
            vh.content = (TextView) convertView.findViewById(R.id.contentTxt);
            convertView.setTag(vh);
        }
        SystemMessageHolder vh = (SystemMessageHolder) convertView.getTag();

        if (null != data) {
            MsgConversationItem item = (MsgConversationItem) data;
            vh.time.setText(item.createdAt);
            // The text branch hides the picture and shows the content view; the image branch does
            // the reverse, so recycled rows switch cleanly.
            if (EMMessageModel.Type.TXT == item.messageType) {
                vh.picture.setVisibility(View.GONE);
                vh.content.setVisibility(View.VISIBLE);
                if (item.isBBcode ) {
                    Spanned spanned = Html.fromHtml(item.content);
                    vh.content.setText(spanned);
                    // LinkMovementMethod lets the parsed link spans respond to taps.
                    vh.content.setMovementMethod(LinkMovementMethod.getInstance());
					// When replaceUrlSpans returns a non-null builder, its text replaces the
					// parsed spans and touch-mode focus is turned off for the content view.
					SpannableStringBuilder mSpannable = SpanHelper.replaceUrlSpans(spanned, ApplicationManager.getContext());
					if (mSpannable != null) {
						vh.content.setText(mSpannable);
						vh.content.setFocusableInTouchMode(false);
					}
                } else {
                    // Plain text is shown as it is, without HTML parsing.
                    vh.content.setText(item.content);
                }
            } else if (EMMessageModel.Type.IMAGE == item.messageType) {
                vh.picture.setVisibility(View.VISIBLE);
                vh.content.setVisibility(View.GONE);
				// The banner drawable serves as both the placeholder and the error image; unlike
				// the avatar rows, the load animation is left at the default.
				ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
						.placeholder(R.drawable.comm_icon_pic_groupbanner)
						.error(R.drawable.comm_icon_pic_groupbanner)
						.build();
				GlideImageLoader.load(ApplicationManager.getContext(), vh.picture, item.url, options, null);
            }
        }

        return convertView;
    }

}
