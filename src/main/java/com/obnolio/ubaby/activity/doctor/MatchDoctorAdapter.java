/*
 * Adapts a list of DoctorItem rows, each with a round avatar, a name, a title and a message icon
 * shown only for selected items. Available items are revealed one after another. getView stores
 * each row's root layout on its item and starts a scale animation for the first available item it
 * binds. The adapter is that animation's listener: when each animation ends, it advances animIndex
 * and starts the next item. animateEnabled stops getView from starting a second chain until
 * notifyDataSetChanged arms it again.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;
import java.util.List;

public class MatchDoctorAdapter extends BaseAdapter implements Animation.AnimationListener {

    /**
     * The constructor assigns the caller's list itself, not a copy, so changes the caller makes
     * appear on the next notifyDataSetChanged.
     */
    public List<DoctorItem> items = new ArrayList<>();
    public GlideLoadConfig avatarOptions;
    /**
     * The most recent reveal animation; startItemAnimation replaces it for each item and registers
     * this adapter as its listener.
     */
    public ScaleAnimation expandAnimation;

    // reset by notifyDataSetChanged so the next pending item starts the reveal chain again
    public boolean animateEnabled = true;
    public List<View> pendingViews = new ArrayList<>();
    /**
     * Position of the item whose reveal is running; onAnimationEnd moves it forward by one.
     */
    public int animIndex = 0;

    public Context context;

    class MatchDoctorViewHolder {
        ImageView avatar;
        ImageView messageIcon;
        TextView nameText;
        TextView statusText;
        RelativeLayout rootLayout;
    }

    public MatchDoctorAdapter(List<DoctorItem> items,Context context) {
        this.items = items;
        this.context = context;

        avatarOptions = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.group_default_avatar).setCropCircle(true).build();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MatchDoctorViewHolder holder = null;
        if (convertView == null) {
            holder = new MatchDoctorViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.match_doctor_item,null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            holder.statusText = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relativeRoot);
            holder.messageIcon = (ImageView) convertView.findViewById(R.id.messageIcon);
            convertView.setTag(holder);
        } else {
            holder = (MatchDoctorViewHolder) convertView.getTag();
        }

        final DoctorItem item = items.get(position);
        // Remembered so that startItemAnimation can animate the row. With recycled views, it is
        // the row that last bound this item.
        item.view = holder.rootLayout;
        holder.statusText.setText(item.title);
        holder.nameText.setText(item.name);
        if(item.selected){
            // An expanded, selected item slides its message icon once. The listener clears
            // expanded when the slide ends, so later binds take the else branch and clear any
            // animation left on the recycled icon.
            if (item.expanded) {
                TranslateAnimation messageAnimation = AnimationFactory
                        .getInstance()
                        .createTranslateAnimation(0, 0.5f, 0, 0, 400, false,
                                0);

                messageAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        item.expanded = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                holder.messageIcon.startAnimation(messageAnimation);
            } else {
                holder.messageIcon.clearAnimation();
            }
            holder.messageIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            holder.messageIcon.setVisibility(View.INVISIBLE);
        }
        GlideUtils.loadStringRes(holder.avatar, item.image, avatarOptions, null);
        // Only the first available item bound while animateEnabled is true starts the chain.
        // Clearing the flag first keeps later getView calls in the same pass from starting another
        // chain.
        if (item.available && animateEnabled) {
            animateEnabled = false;
            startItemAnimation(position);
    	} else if (!item.available) {
            holder.rootLayout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        animateEnabled = true;
    }

    /**
     * Reveals one item. It marks the item unavailable so later binds show it directly, makes its
     * stored row visible, and runs the scale animation built by AnimationFactory with this adapter
     * listening.
     */
    public void startItemAnimation(int position) {
        animIndex = position;
        final DoctorItem item = items.get(position);
        item.available = false;
        View itemView = item.view;
        itemView.setVisibility(View.VISIBLE);
        expandAnimation = AnimationFactory.getInstance().createScaleAnimation(0, 1, 500, true, 0);
        expandAnimation.setAnimationListener(this);
        itemView.startAnimation(expandAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Moves the reveal to the next position without checking that item's own flag, and stops
        // past the last item. With three items starting at 0, the ends move animIndex to 1, 2 and
        // then 3, where the chain stops.
        animIndex++;
        if (animIndex < items.size()) {
            startItemAnimation(animIndex);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
