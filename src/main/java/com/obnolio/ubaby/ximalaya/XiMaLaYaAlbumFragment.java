/*
 * Shows a paged list of tracks for either an album (contentType 1) or a customized column
 * (contentType 3), fetched through CommonRequest and shown by a XimaLaYaTrackAdapter inside a
 * PullToRefreshRecycleView. onCreate reads contentType from the arguments and registers on
 * EventBus, onViewCreated builds the adapter, and loadData(id) then requests one page using the
 * shared page, count and order fields. The first response handled by an instance posts an
 * AlbumEvent and records the album or column in XiMaLaYaPlayManager, and the first non-empty page
 * of each fresh load is prefixed with a TopSelectNumberBean header row holding the total count.
 * SelectNumberEvent messages jump to a page, flip the sort order, open the player or redraw the
 * list, and tapping a track opens XiMaLaYaPlayActivity. The success callbacks use the adapter
 * directly, so results are expected only after onViewCreated has created it.
 */
package com.obnolio.ubaby.ximalaya;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnItems;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedTrackColumnDetail;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;
import com.obnolio.ubaby.model.ximalaya.TopSelectNumberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XiMaLaYaAlbumFragment extends XimaLaYaBaseFragment {

    /**
     * Found in initView and configured in initData; onCreateView must run first.
     */
    private PullToRefreshRecycleView pullToRefreshRecycleView;
    /**
     * Chooses which request loadData issues; any value other than 1 or 3 makes loadData send
     * nothing.
     */
    private int contentType;//1代表专辑，3代表主播电台
    /**
     * Album tracks gathered across pages; created on the first album success and cleared when a
     * fresh load or refresh result arrives.
     */
    private List<Track> dataList;
    /**
     * Column items gathered across pages in mode 3, created on the first column success.
     */
    private List<ColumnItems> dataList2;
    private XimaLaYaTrackAdapter ximaLaYaAdapter;
    /**
     * Set true by tapping the empty view and false by load-more; while true, every success
     * callback wipes both the list and the adapter before adding the new page.
     */
    private boolean isRefresh = false;
    /**
     * True means the next non-empty result replaces the list and gets a header row; reset to false
     * once that header is added.
     */
    private boolean isFirst = true;
    /**
     * One-based page sent with each request: load-more adds 1, a selection sets position + 1, and
     * flipping the order resets it to 1.
     */
    private int page = 1;
    /**
     * Page size sent as "count" with every request.
     */
    private int count = 20;
    /**
     * Sort order sent as "sort"; event type 3 toggles it between "asc" and "desc", and it is
     * passed on to the player.
     */
    private String order = "asc";
    /**
     * Guards the AlbumEvent post and the play manager update so they run only for the first
     * response this fragment handles.
     */
    private boolean isUpdateActivityUi = false;
    private boolean isSelectNumber = false;//是否是通过选集跳转过来
    /**
     * Stored one-based; the header gets selectNumber - 1, so the default 0 becomes -1.
     */
    private int selectNumber = 0;//保存离开当前页需要存储的值,默认为0，表示未进行过选集操作
    /**
     * Last id passed to loadData; load-more, the empty-view retry and the event handler all reload
     * with it.
     */
    private long id;
    /**
     * Handed to showNoWifiTips, and set true once the user has gone ahead from that prompt.
     */
    private boolean isNoWiFiTips = false;//保存连接移动网络进行的操作

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentType = bundle.getInt("contenttypekey");
        }
        // Paired with the unregister in onDestroy, so events are received for the whole fragment
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNumber(SelectNumberEvent event) {
        if (event == null) {
            return;
        }
        int type = event.getType();
        switch (type) {
            case 11:
            case 12:
                int position = event.getPosition();
                // Negative positions are ignored. Position 2 gives page 3 and selectNumber 3, so
                // the header later marks position 2.
                if (position >= 0) {
                    page = position + 1;
                    selectNumber = page;
                    // Forces the next result to replace the list instead of appending to it.
                    isFirst = true;
                    isSelectNumber = true;
                    loadData(id, contentType);
                }
                break;
            case 3:
                page = 1;
                // An order other than "asc" or "desc" stays as it is.
                if ("asc".equals(order)) {
                    order = "desc";
                } else if ("desc".equals(order)) {
                    order = "asc";
                }
                isFirst = true;
                isSelectNumber = false;
                loadData(id, contentType);
                break;
            case 5:
                // Opens the player at track index 0 with the current order and page.
                XiMaLaYaPlayActivity.start(getContext(), 0, id, contentType, order, page);
                break;
            case 7:
                if (ximaLaYaAdapter != null) {
                    ximaLaYaAdapter.notifyDataSetChanged();
                }

                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ximalaya_album, container, false);
        // Locates the list view; initData in onViewCreated depends on it.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, since it configures the list view found in initView.
        initData();
    }

    @Override
    public void loadData(long id) {
        // Stored so later reloads without an id argument reuse it.
        this.id = id;
        if (contentType == 1) {
            Map<String, String> map = new HashMap<>();
            // Album requests send album_id, sort, page and count, all as strings.
            map.put("album_id", id + "");
            map.put("sort", order);
            map.put("page", page + "");
            map.put("count", count + "");
            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    try {
                        if (trackList != null) {
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            // On a fresh load the list and the adapter are emptied before this
                            // page is added.
                            if (isFirst) {
                                if (contentType == 1) {//如果是第一次进来，那么将数据清除
                                    dataList.clear();
                                } else if (contentType == 3) {
                                    dataList2.clear();
                                }
                                if (ximaLaYaAdapter != null) {
                                    ximaLaYaAdapter.clear();
                                }

                            }
                            // A refresh also sets isFirst, so the page below is added with a new
                            // header row.
                            if (isRefresh) {//下拉刷新，数据重置
                                dataList.clear();
                                isFirst = true;
                                ximaLaYaAdapter.clear();
                            }

                            // The one-time AlbumEvent carries the large cover, while the play
                            // manager below is given the middle-size cover.
                            if (!isUpdateActivityUi) {
                                isUpdateActivityUi = true;
                                AlbumEvent event = new AlbumEvent();
                                event.setIntro(trackList.getAlbumIntro());
                                event.setCoverUrl(trackList.getCoverUrlLarge());
                                event.setTitle(trackList.getAlbumTitle());
                                EventBus.getDefault().post(event);

                                XiMaLaYaPlayManager playManager = XiMaLaYaPlayManager.getInstance(getContext());
                                Object item = playManager.getAlbumItem();
                                // With no stored item the detail is saved; otherwise it is
                                // replaced only when the stored ColumnAlbumItem or Album id
                                // differs, and any other stored type counts as id 0.
                                if (item == null) {
                                    playManager.setAlbumDetail(trackList.getAlbumId(), trackList.getAlbumTitle(), trackList.getAlbumIntro(),
                                                               trackList.getCoverUrlMiddle(), contentType, trackList.getTotalCount(), 0);

                                } else {
                                    long albumId = 0;
                                    if (item instanceof ColumnAlbumItem) {
                                        albumId = ((ColumnAlbumItem) item).getId();
                                    } else if (item instanceof Album) {
                                        albumId = ((Album) item).getId();
                                    }
                                    if (albumId != trackList.getAlbumId()) {
                                        playManager.setAlbumDetail(trackList.getAlbumId(), trackList.getAlbumTitle(), trackList.getAlbumIntro(),
                                                                   trackList.getCoverUrlMiddle(), contentType, trackList.getTotalCount(), 0);
                                    }
                                }

                            }
                            List<Track> tracks = trackList.getTracks();
                            // A null or empty track list passes null to the adapter, as the error
                            // callback does.
                            if (tracks != null && tracks.size() > 0) {
                                dataList.addAll(tracks);
                                if (isFirst) {
                                    TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                    topSelectNumberBean.setNumber(trackList.getTotalCount());
                                    topSelectNumberBean.setType(11);
                                    // Filled from the window's visible display frame, so
                                    // outRect.top is the space above the visible area; it stays 0
                                    // when there is no activity, window or decor view.
                                    Rect outRect = new Rect();
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        Window window = activity.getWindow();
                                        if (window != null) {
                                            View decorView = window.getDecorView();
                                            if (decorView != null) {
                                                decorView.getWindowVisibleDisplayFrame(outRect);
                                            }
                                        }
                                    }
                                    topSelectNumberBean.setTopHeight(outRect.top);
                                    // With no selection this is -1; after choosing page 3 it is 2.
                                    topSelectNumberBean.setSelectedPosition(selectNumber - 1);
                                    // The header goes first, so each track sits one adapter
                                    // position after its list index, which the item click handler
                                    // corrects with position - 1.
                                    List<Object> cacheTracks = new ArrayList<>();
                                    cacheTracks.add(topSelectNumberBean);
                                    cacheTracks.addAll(tracks);
                                    ximaLaYaAdapter.addAll(cacheTracks);
                                    isFirst = false;
                                } else {
                                    ximaLaYaAdapter.addAll(tracks);
                                }

                            } else {
                                ximaLaYaAdapter.addAll(null);
                            }

                        }
                    } catch (RuntimeException exception) {

                    }

                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Album errors are logged, and like the column branch the adapter is told the
                    // load ended with no data.
                    Misc.log_e("------失败:" + errCode + "error:" + errMsg);
                    if (ximaLaYaAdapter != null) {
                        ximaLaYaAdapter.addAll(null);
                    }
                }
            });

        } else if (contentType == 3) {
            // getCustomizedTrackColumDetail：根据栏目的id查询出该栏目下的声音
            Map<String, String> map = new HashMap<>();
            // Column requests send the column id as "id" instead of "album_id", with the same
            // paging and sort keys.
            map.put("id", id + "");
            map.put("page", page + "");
            map.put("sort", order);
            map.put("count", count + "");
            // Follows the album callback step by step, but fills dataList2 with ColumnItems and
            // tags the header with type 12.
            CommonRequest.getCustomizedTrackColumDetail(map, new IDataCallBack<CustomizedTrackColumnDetail>() {
                @Override
                public void onSuccess(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    try {
                        if (customizedTrackColumnDetail != null) {
                            if (dataList2 == null) {
                                dataList2 = new ArrayList<>();
                            }
                            // On a fresh load the stored column items and the adapter are emptied
                            // first.
                            if (isFirst) {
                                if (contentType == 1) {
                                    dataList.clear();
                                } else if (contentType == 3) {
                                    dataList2.clear();
                                }
                                if (ximaLaYaAdapter != null) {
                                    ximaLaYaAdapter.clear();
                                }
                            }

                            // A refresh clears the items again and sets isFirst so this page gets
                            // a new header.
                            if (isRefresh) {
                                dataList2.clear();
                                isFirst = true;
                                ximaLaYaAdapter.clear();
                            }

                            if (!isUpdateActivityUi) {
                                isUpdateActivityUi = true;
                                AlbumEvent event = new AlbumEvent();
                                event.setIntro(customizedTrackColumnDetail.getColumnIntro());
                                event.setCoverUrl(customizedTrackColumnDetail.getCoverUrlLarge());
                                event.setTitle(customizedTrackColumnDetail.getColumnTitle());
                                EventBus.getDefault().post(event);
                                XiMaLaYaPlayManager playManager = XiMaLaYaPlayManager.getInstance(getContext());
                                Object item = playManager.getAlbumItem();
                                // The column's own id is what is stored and later compared against
                                // the play manager's item.
                                if (item == null) {

                                    playManager.setAlbumDetail(customizedTrackColumnDetail.getId(), customizedTrackColumnDetail.getColumnTitle(), customizedTrackColumnDetail.getColumnIntro(), customizedTrackColumnDetail
                                            .getCoverUrlMiddle(), contentType, customizedTrackColumnDetail.getTotalCount(), 0);
                                    // Logs the middle-size cover URL that was saved.
                                    Misc.log_e("------------保存" + "---url" + customizedTrackColumnDetail.getCoverUrlMiddle());

                                } else {
                                    long albumId = 0;
                                    if (item instanceof ColumnAlbumItem) {
                                        albumId = ((ColumnAlbumItem) item).getId();
                                    } else if (item instanceof Album) {
                                        albumId = ((Album) item).getId();
                                    }
                                    if (albumId != customizedTrackColumnDetail.getId()) {
                                        playManager.setAlbumDetail(customizedTrackColumnDetail.getId(), customizedTrackColumnDetail.getColumnTitle(), customizedTrackColumnDetail.getColumnIntro(),
                                                                   customizedTrackColumnDetail.getCoverUrlMiddle(), contentType, customizedTrackColumnDetail.getTotalCount(), 0);
                                    }
                                }
                            }


                            List<ColumnItems> columnItemses = customizedTrackColumnDetail.getColumnItemses();
                            if (columnItemses != null && columnItemses.size() > 0) {
                                dataList2.addAll(columnItemses);
                                if (isFirst) {
                                    TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                    topSelectNumberBean.setNumber(customizedTrackColumnDetail.getTotalCount());
                                    // Type 12 matches the column case in onReceiveNumber.
                                    topSelectNumberBean.setType(12);
                                    Rect outRect = new Rect();
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        Window window = activity.getWindow();
                                        if (window != null) {
                                            View decorView = window.getDecorView();
                                            if (decorView != null) {
                                                decorView.getWindowVisibleDisplayFrame(outRect);
                                            }
                                        }
                                    }
                                    topSelectNumberBean.setTopHeight(outRect.top);
                                    topSelectNumberBean.setSelectedPosition(selectNumber - 1);
                                    List<Object> cacheTracks = new ArrayList<>();
                                    cacheTracks.add(topSelectNumberBean);
                                    cacheTracks.addAll(columnItemses);
                                    ximaLaYaAdapter.addAll(cacheTracks);
                                    isFirst = false;
                                } else {
                                    ximaLaYaAdapter.addAll(columnItemses);
                                }

                            } else {
                                ximaLaYaAdapter.addAll(null);
                            }

                        }
                    } catch (RuntimeException exception) {

                    }

                }

                // Column failures are not logged; the adapter just receives null.
                @Override
                public void onError(int errorType, String message) {
                    if (ximaLaYaAdapter != null) {
                        ximaLaYaAdapter.addAll(null);
                    }
                }
            });
        }

    }

    /**
     * Sets the mode before delegating; the event handler calls it with the current contentType.
     */
    public void loadData(long id, int contentType) {
        this.contentType = contentType;
        loadData(id);
    }

    private void initView(View view) {
        pullToRefreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.prrv_my_try);
    }


    private void initData() {
        // Vertical list; the adapter is installed with loading support so load-more and empty
        // views work.
        pullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ximaLaYaAdapter = new XimaLaYaTrackAdapter(getContext());
        pullToRefreshRecycleView.setAdapterWithLoading(ximaLaYaAdapter);
        pullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends the next page: isRefresh is false and isFirst is already false after the
                // first page.
                isRefresh = false;
                page = page + 1;
                loadData(id);
            }
        });
        pullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText("暂无数据");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries the current page in refresh mode; page is not reset here.
                        isRefresh = true;
                        loadData(id);
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                TextView txt = (TextView) emptyMoreView.findViewById(R.id.list_empty_text);
                // The text for the "no more" footer comes from a string resource.
                txt.setText(Misc.getStrValue(R.string.shopping_tab_empty));
            }
        });

        ximaLaYaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object entity, int position) {
                // The header row is not a track, so taps on it do nothing.
                if (entity instanceof TopSelectNumberBean) {
                    return;
                }
                XimalayaUtils.showNoWifiTips(view.getContext(), new XimalayaUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Starts at page 1 unless the list came from a selection, then at the
                        // selected page; tapping adapter position 1 gives track index 0.
                        int intoPage = 1;
                        if (isSelectNumber) {
                            intoPage = selectNumber;
                        }
                        XiMaLaYaPlayActivity.start(getContext(), position - 1, id, contentType, order, intoPage);
                        isNoWiFiTips = true;//用户选择连接移动网络进行操作
                    }
                }, isNoWiFiTips);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object entity, int position) {
                // Long presses are not consumed.
                return false;
            }
        });
    }

    /**
     * Puts contentType under the same key that onCreate reads back.
     */
    public static XiMaLaYaAlbumFragment getInstance(int contentType) {
        XiMaLaYaAlbumFragment xiMaLaYaAlbumFragment = new XiMaLaYaAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("contenttypekey", contentType);
        xiMaLaYaAlbumFragment.setArguments(bundle);
        return xiMaLaYaAlbumFragment;
    }
}
