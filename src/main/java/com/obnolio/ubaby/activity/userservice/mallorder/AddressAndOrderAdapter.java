/*
 * Builds a multi-type list adapter that shows either region items or mall order items, and for
 * order items keeps a running count of elapsed milliseconds. The order constructor shares a
 * SparseArray of CountDownTimers with MallOrderItemViewDelegate and also passes the adapter to it.
 * startCountDown stores the adapter's own timer in that map, getTimestamp returns the running
 * count, and cancelAllTimers stops every timer in the map.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.activity.userservice.mallorder.views.MallOrderItemViewDelegate;
import com.obnolio.ubaby.activity.userservice.mallorder.views.RegionItemViewDelegate;

public class AddressAndOrderAdapter extends MultiRecycleAdapter<ViewStateProvider, RecycleViewHolder> {
    /**
     * Starts at the flag value; once startCountDown runs, it is reset to 0 and each tick adds
     * 1000.
     */
    private volatile long timestamp;
    private SparseArray<CountDownTimer> countDownMap;

    /**
     * In this region-only constructor countDownMap stays null, so cancelAllTimers and
     * startCountDown do nothing.
     */
    public AddressAndOrderAdapter(Context context) {
       super(context);
       addItemViewDelegate(new RegionItemViewDelegate());
    }

    public AddressAndOrderAdapter(Context context, int flag) {
        super(context);
        timestamp = flag;
        countDownMap = new SparseArray<>();
        addItemViewDelegate(new MallOrderItemViewDelegate(countDownMap, this));
    }

    /**
     * Walks the map by index through keyAt, so it reaches timers stored by the delegate as well as
     * the adapter's own; entries stay in the map after they are cancelled.
     */
    public void cancelAllTimers() {
        if (countDownMap != null) {
            Log.e("TAG",  "size :  " + countDownMap.size());
            int l = countDownMap.size();
            for (int i = 0; i < l; i++) {
                CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
                if (cdt != null) {
                    cdt.cancel();
                }
            }
        }
    }

    public void startCountDown() {
        if (countDownMap != null) {
            // The adapter's timer is keyed by its hashCode, so a second call cancels the earlier
            // timer instead of leaving two running.
            CountDownTimer previous = countDownMap.get(hashCode());
            if (previous != null) {
                previous.cancel();
            }
            timestamp = 0;
            // Runs for 86,400,000 ms (24 hours) with a tick every 1000 ms, so timestamp counts
            // elapsed milliseconds in steps of 1000 for up to one day.
            CountDownTimer countDownTimer = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timestamp += 1000;
                }
                @Override
                public void onFinish() {
                }
            }.start();
            countDownMap.put(hashCode() , countDownTimer);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }
}
