/*
 * Binds the header row of a track list from a TopSelectNumberBean, whose type (11, 12, 21 or 22)
 * picks the icon, the header text and which count and order controls appear. Taps open the episode
 * selection screen or post a SelectNumberEvent on the default EventBus; listeners are re-attached
 * on each bind and capture that bean's number and type.
 */
package com.obnolio.ubaby.ximalaya;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;
import com.obnolio.ubaby.model.ximalaya.TopSelectNumberBean;

import org.greenrobot.eventbus.EventBus;

public class XiMaLaYaTrackTopSelectViewDelegate implements IRecycleItemView<Object> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_view_select_number;
    }

    @Override
    public boolean isForViewType(Object item, int position) {

        return item instanceof TopSelectNumberBean;
    }

    @Override
    public void convert(final RecycleViewHolder holder, Object object, int position) {
        if (object == null || holder == null || !(object instanceof TopSelectNumberBean)) {
            return;
        }
        final TopSelectNumberBean bean = (TopSelectNumberBean) object;
        TextView numberTv = ((TextView) holder.getView(R.id.number));
        TextView playAllTv = ((TextView) holder.getView(R.id.play_all));
        ImageView iv = (ImageView) holder.getView(R.id.playIv);
        TextView selectTv = (TextView) holder.getView(R.id.select);
        TextView orderTv = ((TextView) holder.getView(R.id.order));
        LinearLayout orderLl = ((LinearLayout) holder.getView(R.id.order_ll));
        final ImageView orderIv = ((ImageView) holder.getView(R.id.order_iv));
        final View rootView = holder.getView(R.id.root);

        final int number = bean.getNumber();
        final int type = bean.getType();

        // Types 11 and 12 show the play icon, "播放全部" (play all) and the count label; others show
        // the collection icon with the count inline, e.g. number 30 gives "共30集".
        if (type == 11 || type == 12) {
            iv.setImageResource(R.drawable.ximalaya_album_play);
            playAllTv.setText("播放全部");
            numberTv.setVisibility(View.VISIBLE);
        } else {
            iv.setImageResource(R.drawable.ximalaya_album_collection);
            playAllTv.setText("共"+number+"集");
            numberTv.setVisibility(View.INVISIBLE);
        }

        // Combined with the row visibility below, the order toggle is on screen only for type 11:
        // 12 hides it in place, while 21 and 22 remove the whole row.
        if (type == 22 || type == 12) {
            orderTv.setVisibility(View.INVISIBLE);
            orderIv.setVisibility(View.INVISIBLE);
        } else {
            orderTv.setVisibility(View.VISIBLE);
            orderIv.setVisibility(View.VISIBLE);
        }
        if (type == 21 || type == 22) {
            orderLl.setVisibility(View.GONE);
        } else {
            orderLl.setVisibility(View.VISIBLE);
        }

        // Set for every type, even while the label is invisible.
        numberTv.setText("(共"+number+"集)");

        selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                // Passes the root's screen y minus the bean's top height, e.g. y 600 and top
                // height 200 gives 400, plus the bean's selected position.
                XiMaLaYaSelectNumberActivity.start(v.getContext(), number, type, location[1]-bean.getTopHeight(), bean.getSelectedPosition());
            }
        });
        // Only types 11 and 12 post an event here, with event type 5.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNumberEvent selectNumberEvent = new SelectNumberEvent();
                if(type == 11||type==12){
                    selectNumberEvent.setType(5);
                    EventBus.getDefault().post(selectNumberEvent);
                }else if(type == 21){
                }else if(type==22){

                }
            }
        });
        // Posts event type 3 for types 11 and 12 and type 4 for 21 and 22, then flips the order
        // icon's enabled state, which convert never sets.
        orderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNumberEvent selectNumberEvent = new SelectNumberEvent();
                if(type==11||type==12){
                    selectNumberEvent.setType(3);
                }else if(type==21||type==22){
                    selectNumberEvent.setType(4);
                }
                EventBus.getDefault().post(selectNumberEvent);
                orderIv.setEnabled(!orderIv.isEnabled());
            }
        });
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
