/*
 * Loads and pages the tracks of an album or column into a TrackAdapter list, chosen by
 * contentType: 1 calls CommonRequest.getTracks and 3 calls getCustomizedTrackColumDetail. Both
 * callbacks follow the same order: clear rows on a first page or reload, then on the first
 * response post an AlbumEvent and hand album info to the player manager singleton, then append
 * items with a TopSelectNumberBean header in front of the first page. SelectNumberEvent messages
 * on the EventBus trigger episode-page jumps, sort toggling, playback from the start and redraws,
 * all through the shared page, sortOrder, isFirstPage and usePosition fields. Tapping a track
 * opens the play screen after a network tip.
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
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.util.MiscUtils;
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

public class AlbumTrackListFragment extends BaseFragment{
    /**
     * A value of 1 or 3 selects the request; any other value makes loadData do nothing.
     */
    private int contentType;
    private long albumId;
    private PullToRefreshRecycleView listView;
    private TrackAdapter adapter;
    /**
     * Running list of loaded tracks for contentType 1, created on the first response.
     */
    private List<Track> tracks;

    /**
     * Running list of loaded items for contentType 3, created on the first column response.
     */
    private List<ColumnItems> columnItems;
    private boolean isReloading = false;
    /**
     * When true, the next response replaces all rows and gets the header row. It is cleared once
     * the header has been added.
     */
    private boolean isFirstPage = true;
    /**
     * Page number sent to the server. An episode jump sets it directly to the chosen page.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Either "" or "desc", sent as "sort". A type 3 event toggles it.
     */
    private String sortOrder = "";
    /**
     * Ensures the AlbumEvent post and the player-manager handoff happen only once per fragment
     * instance.
     */
    private boolean introSent = false;
    /**
     * When true, taps pass selectedPosition to the play screen as its page instead of 1.
     */
    private boolean usePosition = false;
    /**
     * 1-based page chosen through an event, 0 until one is chosen. The header receives it minus 1.
     */
    private int selectedPosition = 0;
    /**
     * Passed to showNoWifiTips and set after the first play launch.
     */
    private boolean hasPlayed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(null != args) {
            contentType = args.getInt("contenttypekey");
        }
        // Registration here is paired with unregistration in onDestroy, so the two must stay
        // matched.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes list state and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNumber(SelectNumberEvent data){
        if(null != data){
            int type = data.getType();
            // Types 11 and 12 are the same values given to the track and column headers below.
            if(type == 11
                    || type == 12){
                //选择集数
                int number = data.getPosition();
                if(number >= 0){
                    // The event position is turned into a page. For example, position 2 gives
                    // selectedPosition 3 and page 3, which with pageSize 20 requests items 41 to
                    // 60; that response replaces the list.
                    selectedPosition = number + 1;
                    page = selectedPosition;
                    isFirstPage =  true;
                    usePosition = true;
                    loadContent(albumId, contentType);
                }
            } else if(type == 3){
                //切换排序
                page = 1;
                // The sort order toggles between "" and "desc" only; any other value is left
                // unchanged. Page is reset to 1, and usePosition is cleared so taps open with page
                // 1.
                if("".equals(sortOrder)) {
                    sortOrder = "desc";
                } else if("desc".equals(sortOrder)){
                    sortOrder = "";
                }
                isFirstPage = true;
                usePosition = false;
                loadContent(albumId, contentType);
            } else if(type == 5){
                //从第一条开始播放
                XiMaLaYaPlayActivity.start(getContext(), 0, albumId, contentType, sortOrder, page);
            } else if(type == 7){
                //刷新列表
                if(null != adapter) {
                    // Only redraws the existing rows; no data is requested.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View contentView = inflater.inflate(R.layout.fragment_ximalaya_album, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter used by both load callbacks is created here.
        setupList();
    }

    @Override
    public void loadData(long albumId) {
        this.albumId = albumId;
        if(contentType == 1) {
            Map<String,String> param = new HashMap<String, String>();
            param.put("album_id",albumId+"");
            // An empty string asks for the default order.
            param.put("sort", sortOrder);
            param.put("page", page+"");
            param.put("count", pageSize+"");
            CommonRequest.getTracks(param, new IDataCallBack() {
                @Override
                public void onSuccess(Object o) {
                    onTracksLoaded((TrackList) o);
                }

                @Override
                public void onError(int i, String s) {
                    // In this branch errors are only logged, and the adapter is not told, unlike
                    // in the column branch.
                    MiscUtils.logError(i + "error:" + s);
                }

                public void onTracksLoaded(TrackList trackList) {
                    // Any RuntimeException raised while handling the response is caught and
                    // ignored, and the list keeps whatever state it had reached.
                    try{
                        if (null != trackList) {
                            if (null == tracks) {
                                tracks = new ArrayList<Track>();
                            }
                            //清除上一次第一页
                            if (isFirstPage) {
                                if (contentType == 1) {
                                    tracks.clear();
                                } else if (contentType == 3) {
                                    columnItems.clear();
                                }
                                if (null != adapter) {
                                    adapter.clearItems();
                                }
                            }
                            //清除刷新第一页
                            if (isReloading) {
                                tracks.clear();
                                isFirstPage = true;
                                adapter.clearItems();
                            }

                            if (!introSent) {
                                introSent = true;
                                //发送专辑信息事件
                                AlbumEvent albumInfo = new AlbumEvent();
                                albumInfo.setIntro(trackList.getAlbumIntro());
                                albumInfo.setCoverUrl(trackList.getCoverUrlLarge());
                                albumInfo.setTitle(trackList.getAlbumTitle());
                                EventBus.getDefault().post(albumInfo);

                                //尝试传递第一次专辑数据给播放器
                                XiMaLaYaPlayerManager manager = XiMaLaYaPlayerManager.getInstance(getContext());
                                Object object = manager.getSelectedSource();
                                // With no selection stored yet, this album becomes the selection,
                                // with its total count and 0.
                                if (null == object) {
                                    //首次进入
                                    manager.setColumnItemInfo(trackList.getAlbumId(),
                                            trackList.getAlbumTitle(),
                                            trackList.getAlbumIntro(),
                                            trackList.getCoverUrlMiddle(), contentType,
                                            trackList.getTotalCount(), 0);
                                } else {
                                    // oldId stays 0 when the stored source is neither a
                                    // ColumnAlbumItem nor an Album.
                                    long oldId = 0;
                                    if (object instanceof ColumnAlbumItem) {
                                        oldId = ((ColumnAlbumItem) object).getId();
                                    } else if (object instanceof Album) {
                                        oldId = ((Album) object).getId();
                                    }
                                    // Stored info is replaced only for a different album; the same
                                    // album keeps the existing selection.
                                    if(oldId != trackList.getAlbumId()) {
                                        manager.setColumnItemInfo(trackList.getAlbumId(),
                                                trackList.getAlbumTitle(),
                                                trackList.getAlbumIntro(),
                                                trackList.getCoverUrlMiddle(), contentType,
                                                trackList.getTotalCount(), 0);
                                    }
                                }
                            }

                            List<Track> items = trackList.getTracks();
                            if (null != items && items.size() > 0) {
                                // The page is appended to the running track list before it is
                                // added to the adapter.
                                tracks.addAll(items);
                                if (isFirstPage) {
                                    //顶部选集条目
                                    TopSelectNumberBean replay = new TopSelectNumberBean();
                                    replay.setNumber(trackList.getTotalCount());
                                    replay.setType(11);
                                    // The header receives the top of the window's visible display
                                    // frame. It stays 0 when the activity, window or decor view is
                                    // missing.
                                    Rect frame = new Rect();
                                    FragmentActivity activity = getActivity();
                                    if (null != activity) {
                                        Window window = activity.getWindow();
                                        if (null != window) {
                                            View dv = window.getDecorView();
                                            if (null != dv) {
                                                dv.getWindowVisibleDisplayFrame(frame);
                                            }
                                        }
                                    }
                                    replay.setTopHeight(frame.top);
                                    // Gives a 0-based selection, or -1 when no episode has been
                                    // chosen.
                                    replay.setSelectedPosition(selectedPosition - 1);
                                    List<Object> content = new ArrayList<Object>();
                                    content.add(replay);
                                    content.addAll(items);
                                    // The header goes first, followed by the page items. Clearing
                                    // isFirstPage makes later pages append without a header.
                                    adapter.addItems(content);
                                    isFirstPage = false;
                                } else {
                                    adapter.addItems(items);
                                }
                            } else {
                                // A null list tells the adapter the page was empty, which also
                                // happens when paging past the end.
                                adapter.addItems((List<Track>) null);
                            }
                        }
                    }catch (RuntimeException e){
                        //忽略运行时异常
                    }
                }
            });
        } else if(contentType == 3) {
            // The column request sends the same page, sort and count values as the track request.
            Map<String, String> param = new HashMap<String, String>();
            param.put("", albumId + "");
            param.put("page", page + "");
            param.put("sort", sortOrder);
            param.put("count", pageSize + "");
            CommonRequest.getCustomizedTrackColumDetail(param, new IDataCallBack() {
                @Override
                public void onSuccess(Object o) {
                    onColumnLoaded((CustomizedTrackColumnDetail) o);
                }

                @Override
                public void onError(int i, String s) {
                    if (null != adapter) {
                        // Failure reports a null list to the adapter, the same call used for an
                        // empty page.
                        adapter.addItems((List<ColumnItems>) null);
                    }
                }

                public void onColumnLoaded(CustomizedTrackColumnDetail columnDetail) {
                    try {
                        if (null != columnDetail) {
                            if (null == columnItems) {
                                columnItems = new ArrayList<ColumnItems>();
                            }
                            //清除上一次第一页
                            if (isFirstPage) {
                                if (contentType == 1) {
                                    tracks.clear();
                                } else if (contentType == 3) {
                                    columnItems.clear();
                                }
                                if (null != adapter) {
                                    adapter.clearItems();
                                }
                            }
                            //清除刷新第一页
                            if (isReloading) {
                                // The reload path clears the column list rather than the track
                                // list.
                                columnItems.clear();
                                isFirstPage = true;
                                adapter.clearItems();
                            }

                            if (!introSent) {
                                introSent = true;
                                //发送专辑信息事件
                                AlbumEvent albumInfo = new AlbumEvent();
                                albumInfo.setIntro(columnDetail.getColumnIntro());
                                albumInfo.setCoverUrl(columnDetail.getCoverUrlLarge());
                                albumInfo.setTitle(columnDetail.getColumnTitle());
                                EventBus.getDefault().post(albumInfo);

                                //尝试传递第一次专辑数据给播放器
                                XiMaLaYaPlayerManager manager = XiMaLaYaPlayerManager.getInstance(getContext());
                                Object object = manager.getSelectedSource();
                                if (null == object) {
                                    //首次进入
                                    manager.setColumnItemInfo(columnDetail.getId(),
                                            columnDetail.getColumnTitle(),
                                            columnDetail.getColumnIntro(),
                                            columnDetail.getCoverUrlMiddle(), contentType,
                                            columnDetail.getTotalCount(), 0);
                                    // Logs the cover URL the first time the column is stored.
                                    MiscUtils.logError(columnDetail.getCoverUrlMiddle() + "");
                                } else {
                                    long oldId = 0;
                                    if (object instanceof ColumnAlbumItem) {
                                        oldId = ((ColumnAlbumItem) object).getId();
                                    } else if (object instanceof Album) {
                                        oldId = ((Album) object).getId();
                                    }
                                    if(oldId != columnDetail.getId()) {
                                        manager.setColumnItemInfo(columnDetail.getId(),
                                                columnDetail.getColumnTitle(),
                                                columnDetail.getColumnIntro(),
                                                columnDetail.getCoverUrlMiddle(), contentType,
                                                columnDetail.getTotalCount(), 0);
                                    }
                                }
                            }

                            List<ColumnItems> items = columnDetail.getColumnItemses();
                            if (null != items && items.size() > 0) {
                                // Items are appended to the running column list before they are
                                // shown.
                                columnItems.addAll(items);
                                if (isFirstPage) {
                                    //顶部选集条目
                                    TopSelectNumberBean replay = new TopSelectNumberBean();
                                    replay.setNumber(columnDetail.getTotalCount());
                                    // Type 12 marks the column header, matching the event types
                                    // handled in onReceiveNumber.
                                    replay.setType(12);
                                    Rect frame = new Rect();
                                    FragmentActivity activity = getActivity();
                                    if (null != activity) {
                                        Window window = activity.getWindow();
                                        if (null != window) {
                                            View dv = window.getDecorView();
                                            if (null != dv) {
                                                dv.getWindowVisibleDisplayFrame(frame);
                                            }
                                        }
                                    }
                                    replay.setTopHeight(frame.top);
                                    replay.setSelectedPosition(selectedPosition - 1);
                                    List<Object> content = new ArrayList<Object>();
                                    content.add(replay);
                                    content.addAll(items);
                                    adapter.addItems(content);
                                    isFirstPage = false;
                                } else {
                                    adapter.addItems(items);
                                }
                            } else {
                                // An empty column page is reported as null, the same as on
                                // failure.
                                adapter.addItems((List<ColumnItems>) null);
                            }
                        }
                    }catch (RuntimeException e){
                        //忽略运行时异常
                    }
                }
            });
        }
    }

    public void loadContent(long albumId, int contentType) {
        // Switches the content type first, so loadData picks the matching request.
        this.contentType = contentType;
        loadData(albumId);
    }

    private void bindViews(View parent){
        listView = (PullToRefreshRecycleView) parent.findViewById(R.id.prrv_my_try);
    }

    private void setupList(){
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new TrackAdapter(getContext());
        listView.setAdapterWithLoading(adapter);
        // Only load-more is registered here. With no refresh listener, isReloading is set only by
        // the empty-view tap.
        listView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isReloading = false;
                // Load-more continues from the current page. After a jump to page 3, for example,
                // it fetches page 4.
                page++;
                loadData(albumId);
            }
        });
        listView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                TextView title = (TextView) emptyView.findViewById(R.id.list_empty_text);
                title.setText("");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry keeps the current page and sort order.
                        isReloading = true;
                        loadData(albumId);
                    }
                });
            }

            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
                TextView title = (TextView) emptyView.findViewById(R.id.list_empty_text);
                // The error state shows a shared string resource as its message.
                title.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, final int position) {
                // The header row is not playable, so clicks on it are ignored.
                if(!(data instanceof TopSelectNumberBean)) {
                    XimalayaUtils.showNoWifiTips(view.getContext(), new XimalayaUtils.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Subtracting 1 skips the header row. For example, tapping position 5
                            // on the first page plays index 4.
                            int pagePosition = position - 1;
                            int defaultPage;
                            // After an episode jump the play screen opens on the chosen page;
                            // otherwise it opens on page 1.
                            if(usePosition){
                                defaultPage = selectedPosition;
                            } else {
                                defaultPage = 1;
                            }
                            XiMaLaYaPlayActivity.start(getContext(), pagePosition, albumId, contentType, sortOrder, defaultPage);
                            // Marks that playback has started; the next showNoWifiTips call
                            // receives this flag.
                            hasPlayed = true;
                        }
                    }, hasPlayed);

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                return false;
            }
        });
    }

    /**
     * Only contentType travels in the arguments; albumId arrives later through loadData or
     * loadContent.
     */
    public static AlbumTrackListFragment newInstance(int contentType){
        AlbumTrackListFragment fragment = new AlbumTrackListFragment();
        Bundle args = new Bundle();
        args.putInt("contenttypekey", contentType);
        fragment.setArguments(args);
        return fragment;
    }
}
