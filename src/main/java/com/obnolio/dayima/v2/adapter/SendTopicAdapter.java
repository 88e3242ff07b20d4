/*
 * Backs a list of editable vote options, each row an EditText plus an add or remove icon, over a
 * shared list of SendTopicBean that rows write their text into as the user types. Clicking the add
 * icon appends a new bean while fewer than five exist; clicking a remove icon deletes that row's
 * bean. Both paths call notifyDataSetChanged, which runs refreshFlags to recompute each bean's
 * isAdd, isShow and hint before the list redraws. focusedPosition carries which row should take
 * focus on the next getView pass, and the handler receives messages on touch and on add clicks.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.SendTopicBean;

import java.util.List;

public class SendTopicAdapter extends BaseAdapter{
    
    Context context;
    List<SendTopicBean> topics;
    Handler handler;
    /**
     * -1 means no row is targeted; it is set to the new row after an add and to the touched row on
     * ACTION_UP, then read in getView.
     */
    int focusedPosition  = -1;
    public SendTopicAdapter(List<SendTopicBean> topics,Context context,Handler handler){
        this.topics=topics;
        this.context=context;
        this.handler=handler;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return topics!=null?topics.size():0;
    }

    @Override
    public Object getItem(int position) {

        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }
    /**
     * Set in every getView call, so it ends up holding whichever row was inflated last, not
     * necessarily the last position.
     */
    public EditText lastEditText;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each EditText gets
        // exactly one TextWatcher and listeners never stack on a recycled row.
        final ViewHolder holder=new ViewHolder();
        View view=LayoutInflater.from(context).inflate(R.layout.addtopic_vote_item, null);
        holder.title=(EditText)view.findViewById(R.id.vote_add_title);
        holder.icon=(ImageView)view.findViewById(R.id.addIcon);
        holder.divider=(TextView)view.findViewById(R.id.tv_addimg_divider);
        lastEditText=holder.title;
        view.setTag(holder);
        
        SendTopicBean stb=topics.get(position);
        // The tagged bean lets the TextWatcher write edits back to the bean this row was built
        // for.
        holder.title.setTag(stb);
        // Empty content shows the hint set in refreshFlags, e.g. "选项2" for position 1.
        if(TextUtils.isEmpty(stb.content)){
            holder.title.setHint(""+stb.hintContent);
            holder.title.setText("");
        }else{
            holder.title.setText(stb.content);
        }
        if(stb.isShow){
            holder.icon.setVisibility(View.VISIBLE);
            if(stb.isAdd){
                holder.icon.setBackgroundResource(R.drawable.community_post_add_button);
            }else{
                holder.icon.setBackgroundResource(R.drawable.community_post_reduce_button);
            }
        }else{
            holder.icon.setVisibility(View.GONE);
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add branch appends only below five beans, but the handler message is still
                // sent at the cap; the remove branch deletes the bean at the position captured
                // when this row was built.
                if(topics.get(position).isAdd){
                    if(topics.size()<5){
                        SendTopicBean topic=new SendTopicBean();
                        topics.add(topic);
                        focusedPosition  = position+1;
                    }
                    handler.sendEmptyMessage(33881);
                }else{
                    topics.remove(position);
                }
                // Goes through the override below, so flags and hints are recomputed before the
                // list redraws.
                notifyDataSetChanged();
            }
        });
        
        //内容改变时，存放在bean中
        holder.title.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                ((SendTopicBean)holder.title.getTag()).content=s.toString();
            }
        });
        holder.title.clearFocus();//失去焦点
        //触摸文本框时，发送消息给handler
        holder.title.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                // Two messages with what 1 are sent per touch event, the first carrying the
                // touched view as obj; returning false lets the EditText still handle the touch
                // and take focus.
                Message msg=new Message();
                msg.obj=v;
                msg.what=1;
                
                handler.sendMessage(msg);

                handler.sendEmptyMessage(1);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    focusedPosition = position;
                }
                return false;
            }
        });
        
        //指定焦点
        if(focusedPosition != -1){
            if(focusedPosition == position){
                holder.title.requestFocus();
            }
        }
        //设置光标
        holder.title.setSelection(holder.title.getText().length());
        // Row 0 requests focus whenever it is built, so which row ends up focused depends on which
        // getView call requested focus last.
        if(position==0){
            holder.title.requestFocus();
        }
        return view;

    }

    public class ViewHolder{
        EditText title;
        ImageView icon;
        TextView divider;
    }
    
    @Override
    public void notifyDataSetChanged() {
        refreshFlags();
        super.notifyDataSetChanged();
    }
    
    /**
     * For 3 beans: index 0 gets isShow false, index 1 isAdd false, index 2 isAdd true; a single
     * bean is both first and last, so it gets isAdd true and isShow is left as it was. Index 4 is
     * forced to isAdd false, so with five beans no add icon is offered. Other isShow values are
     * left unchanged.
     */
    public void refreshFlags(){
        if (topics.size() > 0) {//当前列表里有元素
            for(int i=0;i<topics.size();i++){
                if(i==0 || i==topics.size()-1){
                    
                }else{
                    topics.get(i).isAdd = false;
                }  
                if(i== topics.size()-1){//最后一个添加按钮
                    topics.get(i).isAdd = true;   
                }else if(i==0){//第一个元素无删除按钮
                    topics.get(i).isShow = false;
                }
                if(i==4){//第五个元素的添加按钮为false
                    topics.get(i).isAdd = false;
                }
                topics.get(i).hintContent="选项"+(i+1);
            }
    
        }
    }
}
