/*
 * A forum bottom bar whose favorite, reply and lights buttons forward clicks to a single listener,
 * and whose colors and lights icon are picked from the forum skin when it is built. The layout is
 * inflated and wired entirely in the constructor; the listener can be set at any time afterwards,
 * since each click checks it for null first. setFavorited swaps the favorite icon to match the
 * current state.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;

/**
 * 论坛自定义底部导航栏，选择想要了解的详情
 *
 *
 */
public class ForumBottomView extends LinearLayout {
    /**
     * Public and read on every click, so replacing it, directly or through setListener, takes
     * effect on the next tap.
     */
    public OnBottomActionListener listener;

    public interface OnBottomActionListener {
        public void onFavoriteClick();

        public void onReplyClick();

        public void onLightsClick();
    }

    public void setListener(OnBottomActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only this constructor exists, so the view must be built with an attribute set, as when it is
     * inflated from XML.
     */
    public ForumBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.forum_bottom_view, null));

        findViewById(R.id.myfav_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFavoriteClick();
                }
            }
        });
        findViewById(R.id.forum_reply_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick();
                }
            }
        });

        // The skin is read only once here, so a later change of forum skin does not restyle an
        // existing bar. The dark style gets the pressed lights icon and the dark border and
        // colors; any other style gets the normal ones.
        if (SkinResolver.getForumSkinStyle().equals(SkinResolver.SkinStyle.DARK.getStyleName())) {
            ((ImageView) findViewById(R.id.ligths_iv)).setBackgroundResource(R.drawable.forum_close_pressed);
            findViewById(R.id.forum_reply_ll).setBackgroundResource(R.drawable.setdark_border_bg);
            findViewById(R.id.layout_title_bar).setBackgroundColor(getResources().getColor(R.color.forum_topic_header_bg));
            findViewById(R.id.layout_title_bar_line).setBackgroundColor(getResources().getColor(R.color.dark_forum_divider_gray));
        } else {
            ((ImageView) findViewById(R.id.ligths_iv)).setBackgroundResource(R.drawable.forum_close_normal);
            findViewById(R.id.forum_reply_ll).setBackgroundResource(R.drawable.setborder_bg);
            findViewById(R.id.layout_title_bar).setBackgroundColor(getResources().getColor(R.color.white));
            findViewById(R.id.layout_title_bar_line).setBackgroundColor(getResources().getColor(R.color.forum_divider_gray));
        }

        findViewById(R.id.trun_off_ligths_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLightsClick();
                }
            }
        });
    }


    /**
     * Only the icon background changes; no listener is called.
     */
    public void setFavorited(boolean isFav) {
        if (isFav) {
            ImageView iv = (ImageView) findViewById(R.id.favtopic_collect_iv);
            iv.setBackgroundResource(R.drawable.community_topic_like_on);
        } else {
            ImageView iv = (ImageView) findViewById(R.id.favtopic_collect_iv);
            iv.setBackgroundResource(R.drawable.community_topic_like);
        }
    }
}
