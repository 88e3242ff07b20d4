/*
 * Recycler adapter whose row delegate depends on the constructor used. The one-argument form
 * installs an address row delegate. The elapsed-time form creates a sparse array of CountDownTimer
 * objects and passes it, together with this adapter, to an order row delegate. startTimer zeroes
 * the elapsed counter and runs a one-day timer that adds 1000 on each tick. getElapsedTime reads
 * that counter, and cancelAllTimers cancels every timer held in the array.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.activity.userservice.mallorder.ui.AddressItemDelegate;
import com.obnolio.ubaby.activity.userservice.mallorder.ui.OrderItemDelegate;

public class CountdownListAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {
    /**
     * Volatile so that reads through getElapsedTime see the latest value written by the timer's
     * tick callback.
     */
    private volatile long elapsedMillis;
    /**
     * Stays null with the one-argument constructor, which turns cancelAllTimers and startTimer
     * into no-ops. Otherwise it is shared with the order row delegate.
     */
    private SparseArray<CountDownTimer> timers;


    public CountdownListAdapter(Context context) {
        super(context);
        addDelegate(new AddressItemDelegate());
    }

    /***
     * @param context
     * @param mElapsedTime 已耗时间
     */
    public CountdownListAdapter(Context context, int mElapsedTime) {
        super(context);
        // The int argument is widened to long and acts as the starting value until startTimer
        // resets it to 0.
        elapsedMillis = mElapsedTime;
        timers = new SparseArray<>();
        addDelegate(new OrderItemDelegate(timers, this));
    }

    public void cancelAllTimers() {
        if (timers != null) {
            Log.e("TAG", "size :  " + timers.size());
            // The size is read once before the loop. Entries are looked up by key, and empty slots
            // are skipped by the null check.
            for (int i = 0, length = timers.size(); i < length; i++) {
                CountDownTimer cdt = timers.get(timers.keyAt(i));
                if (cdt != null) {
                    cdt.cancel();
                }
            }
        }
    }

    public void startTimer() {
        if (timers != null) {
            elapsedMillis = 0;
            // 24*60*60*1000 = 86,400,000 ms, which fits in an int. With a 1000 ms interval the
            // counter grows by 1000 per tick for at most one day, and onFinish adds nothing.
            CountDownTimer timer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedMillis += 1000;
                }

                @Override
                public void onFinish() {
                }
            }.start();
            // The key is this adapter's hashCode, so a repeated startTimer call overwrites the
            // earlier entry under the same key.
            timers.put(this.hashCode(), timer);
        }
    }

    public long getElapsedTime() {
        return elapsedMillis;
    }
}
