/*
 * Builds list rows of view type 0 that show the messageContent of a BroadcastRoomModel, such as
 * one produced by LiveMessageParser, reusing a view holder stored in the row's tag.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.ubaby.R;

public class WarnItemProvider implements ItemProvider {

    @Override
    public View getView(View convertView, LayoutInflater inflater, int i, Object data) {

        WarnViewHolder holder = null;

        if (convertView == null) {

            holder = new WarnViewHolder();
            convertView = inflater.inflate(R.layout.doctor_talk_warn_txt, null);
            holder.warnText = (TextView) convertView.findViewById(R.id.warnTxt);
            convertView.setTag(holder);
        } else {
            holder = (WarnViewHolder) convertView.getTag();
        }

        // The data must be a BroadcastRoomModel with a non-null postMessageInfo. LiveMessageParser
        // fills messageContent only for text-like types, so other messages give a row with empty
        // text.
        BroadcastRoomModel model = (BroadcastRoomModel) data;

        holder.warnText.setText(model.postMessageInfo.messageContent);
        return convertView;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    class WarnViewHolder {
        TextView warnText;
    }
}
