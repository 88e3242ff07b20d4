/*
 * A RelativeLayout overlay holding three panels for loading, empty and network-error states, with
 * at most one of them visible. showState hides the panel of the current state, shows the panel for
 * the new state, makes the overlay visible and records the new state. hide clears the state and
 * sets the overlay to GONE. The panels are created only by the attribute constructor.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class StatusView extends RelativeLayout {
    /**
     * These values are compared one at a time in switch statements and are never combined.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 4;
    private View emptyView,errorView,loadingView;
    private TextView emptyText;
    private View.OnClickListener errorClickListener;
    /**
     * -1 means no panel is showing, so hideCurrentView has nothing to hide.
     */
    private int state = -1;

    public StatusView(Context context) {
        // Creates no panels; only the attribute constructor calls initViews.
        super(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when the view is inflated from XML, so the background and
        // gravity are set only in that case.
        setupLayout();
    }

    private void initViews() {
        // Inflated without attaching so that each panel gets this layout's params; they are then
        // added explicitly below.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_view_default_loading_layout, this, false);
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_view_default_empty_layout, this, false);
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.lib_core_ui_net_error_layout, this, false);
        emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
        emptyText.setText("没有内容啊～～");
        // All three start INVISIBLE and overlap in the RelativeLayout; showView and hideView
        // toggle between INVISIBLE and VISIBLE.
        loadingView.setVisibility(INVISIBLE);
        emptyView.setVisibility(INVISIBLE);
        errorView.setVisibility(INVISIBLE);
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
    }

    private void setupLayout() {
        setBackgroundResource(R.color.main_bg_color);
        setGravity(Gravity.CENTER);
    }

    public void showState(int state) {
        // The view being left is hidden first, so showing the same state again keeps it visible.
        hideCurrentView();
        switch (state) {
            case STATUS_LOADING: // 加载中
                showView(loadingView);
                ImageView imageView = (ImageView) loadingView.findViewById(R.id.custom_loading_gif);
                if(imageView != null){
                    // The loading animation restarts each time the loading state is shown,
                    // provided the layout contains the image view.
                    imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.lib_core_ui_loading_animation));
                }
                break;
            case STATUS_ERROR: // 网络错误
                showView(errorView);
                final View viewbtn=errorView.findViewById(R.id.lib_core_ui_forum_refresh);
                // The listener forwards to errorClickListener when the button is clicked. As a
                // result, setOnErrorClickListener can be called before or after showState.
                viewbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != errorClickListener) {
                            errorClickListener.onClick(viewbtn);
                        }
                    }
                });

                break;
            case STATUS_EMPTY: // 无内容
                showView(emptyView);
                break;
            // An unknown value shows no panel, but the overlay still becomes visible and the value
            // is stored. A later hideCurrentView then hides nothing for it.
            default:
                break;
        }
        if(getVisibility() == GONE || getVisibility() == INVISIBLE){
            setVisibility(VISIBLE);
        }
        this.state = state;
    }

    public void hide(){
        hideCurrentView();
        // Resetting to -1 means the next showState hides no panel before showing its own.
        this.state = -1;
        if(getVisibility() != GONE){
            setVisibility(GONE);
        }
    }

    private void hideCurrentView() {
        switch (state) {
            case STATUS_LOADING:
                hideView(loadingView);
                break;
            case STATUS_ERROR:
               hideView(errorView);
                break;
            case STATUS_EMPTY:
                hideView(emptyView);
                break;
            default:
                break;
        }
    }

    private void hideView(View view){
        // Null panels are tolerated, and setVisibility is skipped when the view is already
        // INVISIBLE.
        if(view!=null && view.getVisibility()!=INVISIBLE){
            view.setVisibility(INVISIBLE);
        }
    }

    private void showView(View view){
        if(view!=null && view.getVisibility()!=VISIBLE){
            view.setVisibility(VISIBLE);
        }
    }




    public void setOnErrorClickListener(View.OnClickListener listener) {
        this.errorClickListener = listener;
    }



    public void setEmptyViewMsg(String msg){
        // A null or empty message keeps the current text, which starts as the default set in
        // initViews.
        if (!TextUtils.isEmpty(msg)) {
            emptyText.setText(msg);
        }
    }
}
