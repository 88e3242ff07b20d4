/*
 * Edits the options of a vote. Each row is an EditText with an add or remove button, and typing
 * writes straight back into that row's bean. The add button appends an option, up to a limit of
 * five, and sends message 33881 to the handler; the remove button deletes its option.
 * notifyDataSetChanged is overridden to recompute every bean's button flags and hint text before
 * the list redraws. The index field carries which row should take focus on the next bind.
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

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.SendTopicBean;

import java.util.List;

/**
 * 投票列表适配器
 */
public class VoteListAdapter extends BaseAdapter {
    /**
     * Points to the EditText of the row built most recently; every getView call overwrites it.
     */
    public EditText ItemOption;
    /**
     * 投票项明细集合
     */
    List<SendTopicBean> list;
    Handler handler;
    Context context;
    /**
     * Position of the row to focus on the next bind, or -1 for none. It is set to the new row
     * after an add, or to the touched row when a touch ends.
     */
    int index = -1;

    public VoteListAdapter(List<SendTopicBean> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        this.handler = handler;
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call, so each EditText gets
        // exactly one TextWatcher, tied to its own bean.
        final ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.addtopic_vote_item, null);
        viewHolder.voteItem = (EditText) view.findViewById(R.id.vote_add_title);
        viewHolder.addIcon = (ImageView) view.findViewById(R.id.addIcon);
        viewHolder.tv_divider = (TextView) view.findViewById(R.id.tv_addimg_divider);
        ItemOption = viewHolder.voteItem;
        view.setTag(viewHolder);
        final SendTopicBean sendTopicBean = list.get(position);
        // The bean is kept as the EditText's tag so the watcher below writes into this row's bean.
        viewHolder.voteItem.setTag(sendTopicBean);
        // An option with no text shows its hint, e.g. "选项2" for the second option, which initData
        // assigns.
        if (TextUtils.isEmpty(sendTopicBean.content)) {
            viewHolder.voteItem.setHint("" + sendTopicBean.hintContent);
            viewHolder.voteItem.setText("");
        } else {
            viewHolder.voteItem.setText(sendTopicBean.content);
        }
        if (sendTopicBean.isShow) {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            if (sendTopicBean.isAdd) {
                viewHolder.addIcon.setBackgroundResource(R.drawable.community_post_add_button);
            } else {
                viewHolder.addIcon.setBackgroundResource(R.drawable.community_post_reduce_button);
            }
        } else {
            viewHolder.addIcon.setVisibility(View.GONE);
        }

        viewHolder.addIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SendTopicBean s = list.get(position);
                if (s.isAdd) {//增加条目
                    // At five options nothing is added, but message 33881 is still sent and the
                    // list is still refreshed.
                    if (list.size() < 5) {
                        SendTopicBean topicBean = new SendTopicBean();
                        list.add(topicBean);
                        // Only the last row is given the add flag, so position + 1 is where the
                        // new option lands; for example, adding from row 2 focuses row 3.
                        index = position + 1;
                    }
                    handler.sendEmptyMessage(33881);
                } else {
                    //减少条目
                    list.remove(position);
                }
                // Runs initData first, which moves the add flag to the new last option and updates
                // every hint.
                notifyDataSetChanged();

            }
        });
        viewHolder.voteItem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final SendTopicBean sendTopicBean = (SendTopicBean) viewHolder.voteItem.getTag();
                sendTopicBean.content = editable.toString();

            }
        });
        viewHolder.voteItem.clearFocus();
        viewHolder.voteItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch event sends two messages with what = 1, the first carrying the
                // touched view. Returning false lets the EditText still handle the touch itself.
                Message message = new Message();
                message.obj = view;
                message.what = 1;
                handler.sendMessage(message);
                handler.sendEmptyMessage(1);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    index = position;
                }

                return false;
            }
        });
        if (index != -1 && index == position) {
            viewHolder.voteItem.requestFocus();
        }

        // Puts the cursor after any existing text.
        viewHolder.voteItem.setSelection(viewHolder.voteItem.getText().length());
        if (position == 0) {
            viewHolder.voteItem.requestFocus();
        }
        return view;
    }

    public class ViewHolder {
        EditText voteItem;
        ImageView addIcon;
        TextView tv_divider;
    }


    @Override
    public void notifyDataSetChanged() {
        initData();
        super.notifyDataSetChanged();
    }

    /**
     * Sets the button flags and hints by position. The last option gets the add button, middle
     * options get remove, and the first has its button hidden unless it is also the only option.
     * The fifth option (index 4) is forced to remove, so with five options every visible button
     * removes. For three options: option 1 is hidden, option 2 removes, option 3 adds, and the
     * hints are 选项1 to 选项3.
     */
    public void initData() {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0 || i == list.size() - 1) {
                    if (i == list.size() - 1) {
                        list.get(i).isAdd = true;
                    } else if (i == 0) {
                        list.get(i).isShow = false;
                    }
                } else {
                    list.get(i).isAdd = false;
                }
                if (i == 4) {//超过4个默认不增加
                    list.get(i).isAdd = false;
                }
                list.get(i).hintContent = "选项" + (i + 1);
            }
        }
    }

    /**
     * Applies only the divider colour; getView does not call it.
     */
    public void setSkin(ViewHolder holder) {
        SkinManager.setSkinColor(holder.tv_divider, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
    }
}
