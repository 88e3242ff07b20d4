/*
 * Item delegate that renders a TopSelectNumberBean as a header row with a play control, an episode
 * count, a select control and an order toggle. The bean's type code chooses what is shown. Types
 * 11 and 12 show the play icon with a "play all" label. Types 12 and 22 hide the order text and
 * icon. Types 21 and 22 hide the whole order container. Clicks either open
 * XiMaLaYaSelectNumberActivity or post a SelectNumberEvent on the default EventBus.
 */
package com.obnolio.ubaby.ximalaya;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;
import com.obnolio.ubaby.model.ximalaya.TopSelectNumberBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 一行选集
 */
public class XimalayaSelectNumberItem  implements ItemDelegate<Object> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_view_select_number;
    }

    @Override
    public boolean isForViewType(Object o, int i) {
        return o instanceof TopSelectNumberBean;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        // Skips binding for a null holder and for any item that is not a TopSelectNumberBean.
        if(o ==null||holder ==null||!(o instanceof TopSelectNumberBean)){
            return;
        }
        final TopSelectNumberBean bean = (TopSelectNumberBean) o;
        TextView numberView = (TextView) holder.getView(R.id.number);
        final TextView playAllView = (TextView) holder.getView(R.id.play_all);
        ImageView playIv = (ImageView) holder.getView(R.id.playIv);
        final TextView selectView = (TextView) holder.getView(R.id.select);
        final TextView orderView = (TextView) holder.getView(R.id.order);
        LinearLayout orderLl = (LinearLayout) holder.getView(R.id.order_ll);
        final ImageView orderIv = (ImageView) holder.getView(R.id.order_iv);
        final View rootView  = holder.getView(R.id.root);
        final int number = bean.getNumber();
        final int type = bean.getType();
        // For types other than 11 and 12, the total count moves into the main label and the
        // separate count view is hidden but keeps its space.
        if(type == 11||type ==12){
            playIv.setImageResource(R.drawable.ximalaya_album_play);
            playAllView.setText("播放全部");
            numberView.setVisibility(View.VISIBLE);
        }else{
            playIv.setImageResource(R.drawable.ximalaya_album_collection);
            playAllView.setText("共"+number+"集");
            numberView.setVisibility(View.INVISIBLE);
        }
        // Types 12 and 22 hide the order text and icon but keep the surrounding layout.
        if(type ==22||type ==12){
            orderView.setVisibility(View.INVISIBLE);
            orderIv.setVisibility(View.INVISIBLE);
        }else{
            orderView.setVisibility(View.VISIBLE);
            orderIv.setVisibility(View.VISIBLE);
        }
        // Types 21 and 22 remove the order container entirely, including the space it takes.
        if(type==21||type==22){
            orderLl.setVisibility(View.GONE);
        }else{
            orderLl.setVisibility(View.VISIBLE);
        }
        // The count text is set on every bind, even when the view is invisible.
        numberView.setText("(共"+number +"集)");
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the row's on-screen top minus the bean's top height. For
                // example, a row at y=600 with top height 200 passes 400, together with the count,
                // type and selected position.
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                XiMaLaYaSelectNumberActivity.start(view.getContext(),number,type,location[1]- bean.getTopHeight(),bean.getSelectedPosition());
            }
        });
        playIv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                SelectNumberEvent event = new SelectNumberEvent();
              // Only types 11 and 12 post an event from the play icon, with event type 5.
              if(type ==11||type ==12){
                  // play all
                  event.setType(5);
                  EventBus.getDefault().post(event);
              }else if(type ==21){

              }else  if(type==22){

              }
            }
        });

        orderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SelectNumberEvent event = new SelectNumberEvent();
                // Types 11 and 12 post event type 3 and types 21 and 22 post type 4. For any other
                // type the event is posted with its type left unset.
                if(type ==11||type ==12){
                    event.setType(3);
                }else if(type ==21||type==22){
                    event.setType(4);
                }

                EventBus.getDefault().post(event);

                // Each tap flips the icon's enabled state. That state lives only on the view, so a
                // rebind does not restore it from the bean.
                orderIv.setEnabled(!orderIv.isEnabled());
            }
        });
    }

    @Override
    public void onCreateView(RecyclerViewHolder recyclerViewHolder) {

    }
}
