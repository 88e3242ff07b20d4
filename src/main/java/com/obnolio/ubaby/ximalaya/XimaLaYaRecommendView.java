/*
 * Shows one column of recommended albums as a title, a "more" button and a grid of album cards.
 * loadColumn records the column id and title, then requests page currentPage of size pageSize from
 * the SDK's customized column detail call. A non-empty result replaces items and rebuilds the grid
 * adapter. Tapping a card registers it with the player manager and opens XimaLaYaAlbumActivity.
 * "more" opens XimaLaYaRecommendMoreActivity with the same id and title, so loadColumn must run
 * first; otherwise that screen gets id 0 and a null title.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbumColumnDetail;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.skin.LazyGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimaLaYaRecommendView extends FrameLayout {
    private TextView titleView;
    private TextView moreButton;
    private LazyGridView gridView;
    private int columnId;
    private String columnTitle;
    private List<ColumnAlbumItem> items;
    /**
     * In this view, currentPage and pageSize are only read, so every request asks for page 1 with
     * 6 items.
     */
    private int currentPage = 1;
    private int pageSize = 6;
    private boolean loading = false;

    public XimaLaYaRecommendView(Context context) {
        super(context);
        init();
    }

    public XimaLaYaRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this frame and
        // findViews can find them directly.
        LayoutInflater.from(getContext()).inflate(R.layout.view_ximalaya_recommend, this, true);
        findViews();
    }

    private void findViews() {
        gridView = (LazyGridView) findViewById(R.id.prrv);
        titleView = (TextView) findViewById(R.id.title);
        moreButton = (TextView) findViewById(R.id.more);

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XimaLaYaRecommendMoreActivity
                        .start(getContext(), columnId, columnTitle);
            }
        });

    }

    private void refreshGrid() {
        if (items != null) {
            // The threshold equals pageSize: a full page of 6 shows "more", and fewer hides it.
            // INVISIBLE keeps the button's space, so the header layout does not shift.
            if (items.size() < 6) {
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
            // A fresh adapter is set on each refresh; it reads the items field directly.
            gridView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    RecommendItemHolder recommendItemHolder;
                    // A recycled row keeps its holder in the tag, so the three findViewById
                    // lookups run only when a row is first inflated.
                    if (convertView == null) {
                        convertView = MiscUtils
                                .inflateViewInGroup(R.layout.view_ximalaya_recommend2, parent);
                        recommendItemHolder = new RecommendItemHolder();
                        recommendItemHolder.countText = (TextView) convertView
                                .findViewById(R.id.count);
                        recommendItemHolder.titleText = (TextView) convertView
                                .findViewById(R.id.title);
                        recommendItemHolder.coverImage = (ImageView) convertView
                                .findViewById(R.id.icon);
                        convertView.setTag(recommendItemHolder);

                    } else {
                        recommendItemHolder = (RecommendItemHolder) convertView.getTag();
                    }
                    ColumnAlbumItem columnAlbumItem = items.get(position);
                    recommendItemHolder.titleText.setText(columnAlbumItem.getTitle());
                    recommendItemHolder.countText
                            .setText(BaseProvider.formatCount(columnAlbumItem.getPlayCount()));
                    // Covers are requested at a 108dp square with the same placeholder and error
                    // drawables as the album screen.
                    ImageRequestOptions options = ImageRequestOptions
                            .toBuilder(GlideImageLoader.defaultOptions)
                            .setSize(new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(108f),
                                    MiscUtils.dpToPx(108f)))
                            .placeholder(R.drawable.forum_icon_dayima)
                            .error(R.drawable.comm_icon_pic_groupbanner).build();
                    GlideImageLoader
                            .load(recommendItemHolder.coverImage, columnAlbumItem.getCoverUrlMiddle(),
                                    options, null);
                    return convertView;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The album screen's favorite button later reads the manager's selected
                    // source, so the item is registered here before the screen opens.
                    ColumnAlbumItem columnAlbumItem = items.get(position);
                    XiMaLaYaPlayerManager.getInstance(getContext()).setColumnItem(columnAlbumItem);
                    // The item's content type becomes the album screen's type extra, and its large
                    // cover URL, intro and title fill the header.
                    XimaLaYaAlbumActivity.start(getContext(), columnAlbumItem.getContentType(),
                            columnAlbumItem.getId(), columnAlbumItem.getCoverUrlLarge(),
                            columnAlbumItem.getIntro(), columnAlbumItem.getTitle());
                }
            });

        }


    }

    public void loadColumn(int id, String title) {
        this.columnId = id;
        this.columnTitle = title;
        titleView.setText(title);
        Map<String, String> params = new HashMap<>();
        // The SDK takes every parameter as a string, so the ints are concatenated onto "".
        params.put("id", "" + id);
        params.put("page", "" + currentPage);
        params.put("count", "" + pageSize);
        CommonRequest.getCustomizedAlbumColumDetail(params, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The result is cast straight to CustomizedAlbumColumnDetail; any other type would
                // throw ClassCastException here.
                showDetail((CustomizedAlbumColumnDetail) o);
            }

            public void showDetail(CustomizedAlbumColumnDetail detail) {
                if (detail != null) {
                    List<ColumnAlbumItem> columnItemses = detail.getColumnItemses();
                    // A null or empty result leaves the previous items and grid untouched.
                    if (columnItemses != null && columnItemses.size() > 0) {
                        items = columnItemses;
                        refreshGrid();
                    }

                }
            }

            @Override
            public void onError(int i, String s) {
                // Errors are only logged; the grid keeps whatever it showed before.
                MiscUtils.logError("error-----i:" + i + "------s:" + s);
            }
        });
    }

    private class RecommendItemHolder {
        public TextView titleText;
        public TextView countText;
        public ImageView coverImage;
    }


}
