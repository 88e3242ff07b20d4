/*
 * Shows one piece of album info text in a single TextView; newInstance passes it in as the
 * "contentinfokey" argument. The text is applied once the view is created, with "--" shown when it
 * is null or empty. setContent replaces it later, using an empty string in the same case. loadData
 * only records the id and fetches nothing.
 */
package com.obnolio.ubaby.ximalaya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class AlbumDetailFragment extends BaseFragment{
    private long albumId;
    private String contentInfo;

    private TextView infoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(null != args) {
            contentInfo = args.getString("contentinfokey");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View contentView = inflater.inflate(R.layout.fragment_ximalaya_album_detail, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The text view has already been bound in onCreateView, so it can be filled here.
        refreshContent();
    }

    @Override
    public void loadData(long albumId) {
        // Only the id is stored; no request is made.
        this.albumId = albumId;
    }

    private void bindViews(View parent){
        infoView = (TextView) parent.findViewById(R.id.tv2);
    }

    private void refreshContent(){
        if(TextUtils.isEmpty(contentInfo)) {
            infoView.setText("--");
        } else {
            infoView.setText(contentInfo);
        }
    }

    /**
     * This requires the view to be bound. Empty content clears the text instead of showing "--".
     */
    public void setContent(String content){
        if(TextUtils.isEmpty(content)){
            infoView.setText("");
        } else {
            infoView.setText(content);
        }
    }

    /**
     * The info text travels in the arguments, so onCreate can read it back.
     */
    public static AlbumDetailFragment newInstance(String contentInfo) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putString("contentinfokey", contentInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
