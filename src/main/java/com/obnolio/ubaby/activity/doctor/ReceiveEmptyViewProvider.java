/*
 * Builds a row holding a single warning text taken from a BroadcastRoomModel's posted message
 * content, reusing the passed view and its tagged ViewHolder when one is given and inflating the
 * layout otherwise.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;

public class ReceiveEmptyViewProvider implements IViewProvider {
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        final ViewHolder viewHolder;
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView=inflater.inflate(R.layout.doctor_talk_warn_txt,null);
            viewHolder.textView= (TextView) convertView.findViewById(R.id.warnTxt);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // The data must be a BroadcastRoomModel with a non-null postMessageInfo, or the cast or
        // field access throws.
        BroadcastRoomModel broadcastRoomModel= (BroadcastRoomModel) data;
        viewHolder.textView.setText(broadcastRoomModel.postMessageInfo.messageContent);

        return convertView;
    }
    class ViewHolder {
        //提示文字
        TextView textView;
    }
}
