/*
 * Builds a fixed demo feed of home-page cards mixed with video advert holders and shows it in a
 * vertical RecyclerView. When a scroll state change finds the list at its end, more video holders
 * are appended. The same item list goes to the scroll presenter at construction and to the adapter
 * in onCreateView. Scroll callbacks report the visible position range, with the exposure tracker,
 * to the presenter, and onResume repeats the idle report after the view is laid out. Every video
 * holder shares one media player, which is released in onStop.
 */
package com.obnolio.ubaby.testassistant.listvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.visibility.scroll.ExposureTracker;
import com.obnolio.controller.visibility.scroll.ExposureHelper;
import com.obnolio.controller.medialib.model.MediaItem;
import com.obnolio.controller.medialib.model.VideoAdModel;
import com.obnolio.controller.medialib.manager.MediaController;
import com.obnolio.controller.medialib.manager.MediaHolder;
import com.obnolio.controller.medialib.manager.MediaListener;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;
import com.obnolio.controller.pulltorecycer.lokubuka.PullRefreshCardModel;
import com.obnolio.controller.scroll.ActiveItemScrollListener;
import com.obnolio.controller.scroll.ActiveItemUpdater;
import com.obnolio.controller.scroll.ScrollCallback;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.testassistant.advert.AdvertAdapter;
import com.obnolio.ubaby.testassistant.advert.IndexAdHolder;
import com.obnolio.ubaby.testassistant.advert.VideoAdvertHolder;
import com.obnolio.ubaby.views.home.model.HealthNoticeModel;
import com.obnolio.ubaby.views.home.model.HomeHeaderModel;
import com.obnolio.ubaby.views.home.model.IndexCardToolsModel;
import com.obnolio.ubaby.views.home.model.IndexCareWarningModel;
import com.obnolio.ubaby.views.home.model.IndexHealthWarningModel;
import com.obnolio.ubaby.views.home.model.IndexVaccineWarningModel;
import com.obnolio.ubaby.views.home.model.ToggleListener;

public class VideoListFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ExposureTracker exposureHelper;
    /**
     * Declared above presenter because Java runs field initializers in declaration order. Moving
     * this field below presenter would hand the presenter null instead of this list.
     */
    private ModelList items = new ModelList();
    private AdvertAdapter adapter;

    /**
     * Holds the same items instance that the scroll listener appends to, so it sees items added
     * later without being rebuilt.
     */
    private final ScrollCallback presenter = new ActiveItemScrollListener(new ActiveItemUpdater(), items);
    /**
     * This single player instance is passed to every VideoAdvertHolder, both the initial twelve
     * and those appended on scroll. Its listener ignores the items it is given.
     */
    private final MediaHolder<MediaItem> player = new MediaController(new MediaListener() {
        @Override
        public void onItem(MediaItem item) {
        }
    });

    /**
     * Updated only by onScrollStateChanged and forwarded by onScrolled. It starts idle, so scroll
     * events before any state change are reported as idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while building the models is rethrown unchecked, so view creation fails
        // outright instead of returning a partly filled list.
        try {
            // Each holder gets its own model object even though all twelve carry the same cover
            // and video, so every video position in the list has a distinct holder.
            VideoAdModel model = new VideoAdModel();
            model.coverRes = R.drawable.feeding_xuxu_bg;
            model.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder1 = new VideoAdvertHolder(player, model);
            VideoAdModel model1 = new VideoAdModel();
            model1.coverRes = R.drawable.feeding_xuxu_bg;
            model1.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder2 = new VideoAdvertHolder(player, model1);
            VideoAdModel model2 = new VideoAdModel();
            model2.coverRes = R.drawable.feeding_xuxu_bg;
            model2.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder3 = new VideoAdvertHolder(player, model2);
            VideoAdModel model3 = new VideoAdModel();
            model3.coverRes = R.drawable.feeding_xuxu_bg;
            model3.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder4 = new VideoAdvertHolder(player, model3);
            VideoAdModel model4 = new VideoAdModel();
            model4.coverRes = R.drawable.feeding_xuxu_bg;
            model4.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder5 = new VideoAdvertHolder(player, model4);
            VideoAdModel model5 = new VideoAdModel();
            model5.coverRes = R.drawable.feeding_xuxu_bg;
            model5.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder6 = new VideoAdvertHolder(player, model5);
            VideoAdModel model6 = new VideoAdModel();
            model6.coverRes = R.drawable.feeding_xuxu_bg;
            model6.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder7 = new VideoAdvertHolder(player, model6);
            VideoAdModel model7 = new VideoAdModel();
            model7.coverRes = R.drawable.feeding_xuxu_bg;
            model7.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder8 = new VideoAdvertHolder(player, model7);
            VideoAdModel model8 = new VideoAdModel();
            model8.coverRes = R.drawable.feeding_xuxu_bg;
            model8.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder9 = new VideoAdvertHolder(player, model8);
            VideoAdModel model9 = new VideoAdModel();
            model9.coverRes = R.drawable.feeding_xuxu_bg;
            model9.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder10 = new VideoAdvertHolder(player, model9);
            VideoAdModel model10 = new VideoAdModel();
            model10.coverRes = R.drawable.feeding_xuxu_bg;
            model10.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder11 = new VideoAdvertHolder(player, model10);
            VideoAdModel model11 = new VideoAdModel();
            model11.coverRes = R.drawable.feeding_xuxu_bg;
            model11.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
            VideoAdvertHolder videoAdvertHolder12 = new VideoAdvertHolder(player, model11);
            IndexCardToolsModel indexCardToolsModel = new IndexCardToolsModel();
            indexCardToolsModel.update("2",null);
            HealthNoticeModel healthNoticeModel = new HealthNoticeModel(new ToggleListener() {
                @Override
                public void onToggle(boolean folded) {
                }
            });
            HomeHeaderModel homeHeaderModel = new HomeHeaderModel(null);
            IndexCardToolsModel cardToolsModel = new IndexCardToolsModel();
            IndexCareWarningModel indexCardWarningModel = new IndexCareWarningModel(new ToggleListener() {
                @Override
                public void onToggle(boolean folded) {
                }
            });
            IndexVaccineWarningModel indexVaccineWarningModel = new IndexVaccineWarningModel(new ToggleListener() {
                @Override
                public void onToggle(boolean folded) {
                }
            });
            IndexHealthWarningModel indexHealthWarningModel = new IndexHealthWarningModel(new ToggleListener() {
                @Override
                public void onToggle(boolean folded) {
                }
            });
            IndexAdHolder indexAdHolder = new IndexAdHolder(new ToggleListener() {
                @Override
                public void onToggle(boolean folded) {
                }
            }, 100);
            PullRefreshCardModel pullRefreshCardModel = new PullRefreshCardModel();

            // The fragment instance and its items outlive its view, so onCreateView can run again
            // with the list already full. This guard stops the 43 entries from being added twice.
            // The models built above are still created on every call and simply dropped when the
            // list is not empty.
            if (items.isEmpty()) {
                // Several model objects are added at more than one position (cardToolsModel,
                // healthNoticeModel, pullRefreshCardModel). Any change made to one of them
                // therefore affects every position it occupies.
                items.add(homeHeaderModel);
                items.add(cardToolsModel);
                items.add(indexCardWarningModel);
                items.add(indexVaccineWarningModel);
                items.add(indexHealthWarningModel);
                items.add(indexAdHolder);
                items.add(healthNoticeModel);
                items.add(pullRefreshCardModel);
                items.add(pullRefreshCardModel);
                items.add(videoAdvertHolder1);
                items.add(cardToolsModel);
                items.add(cardToolsModel);
                items.add(pullRefreshCardModel);
                items.add(cardToolsModel);
                items.add(healthNoticeModel);
                items.add(cardToolsModel);
                items.add(healthNoticeModel);
                items.add(videoAdvertHolder2);
                items.add(cardToolsModel);
                items.add(healthNoticeModel);
                items.add(healthNoticeModel);
                items.add(cardToolsModel);
                items.add(cardToolsModel);
                items.add(healthNoticeModel);
                items.add(healthNoticeModel);
                items.add(cardToolsModel);
                items.add(cardToolsModel);
                items.add(cardToolsModel);
                items.add(cardToolsModel);
                items.add(cardToolsModel);
                items.add(videoAdvertHolder3);
                items.add(cardToolsModel);
                items.add(videoAdvertHolder4);
                items.add(videoAdvertHolder5);
                items.add(videoAdvertHolder6);
                items.add(videoAdvertHolder7);
                items.add(videoAdvertHolder8);
                items.add(cardToolsModel);
                items.add(videoAdvertHolder9);
                items.add(videoAdvertHolder10);
                items.add(videoAdvertHolder11);
                items.add(cardToolsModel);
                items.add(videoAdvertHolder12);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_video_recycler_view, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not alter its own size, so item updates need
        // not re-layout the RecyclerView within its parent.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the list once here, while the scroll listener later appends only to
        // items.
        adapter = new AdvertAdapter();
        adapter.addItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The bottom check runs on every state change, before the new state is stored.
                // Each qualifying change appends four more holders, so settling at the end twice
                // grows the list by eight.
                if (isAtBottom(recyclerView)) {
                    VideoAdModel model = new VideoAdModel();
                    model.coverRes = R.drawable.feeding_xuxu_bg;
                    model.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
                    VideoAdvertHolder videoAdvertHolder1 = new VideoAdvertHolder(player, model);
                    VideoAdModel model1 = new VideoAdModel();
                    model1.coverRes = R.drawable.feeding_xuxu_bg;
                    model1.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
                    VideoAdvertHolder videoAdvertHolder2 = new VideoAdvertHolder(player, model1);
                    VideoAdModel model2 = new VideoAdModel();
                    model2.coverRes = R.drawable.feeding_xuxu_bg;
                    model2.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
                    VideoAdvertHolder videoAdvertHolder3 = new VideoAdvertHolder(player, model2);
                    VideoAdModel model3 = new VideoAdModel();
                    model3.coverRes = R.drawable.feeding_xuxu_bg;
                    model3.videoUrl = "http://media.example/video/2017/07/19/dbc1299077.mp4";
                    VideoAdvertHolder videoAdvertHolder4 = new VideoAdvertHolder(player, model3);

                    items.add(videoAdvertHolder1);
                    items.add(videoAdvertHolder2);
                    items.add(videoAdvertHolder3);
                    items.add(videoAdvertHolder4);
                }
                // Stored so that onScrolled, which receives no state argument, can pass the
                // current phase to the presenter.
                scrollState = newState;
                // Only the idle state reports the settled visible range, and an empty list is
                // skipped so the presenter is never asked about positions in no items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !items.isEmpty()) {
                    presenter.onScrollStateIdle(exposureHelper,
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!items.isEmpty()) {
                    // The third argument is the visible item count rather than a position. For
                    // example, first visible 3 and last visible 9 give 9 - 3 + 1 = 7.
                    presenter.onScrolled(exposureHelper,
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1, scrollState);
                }
            }

            // true when the last item is visible and the list fills at least the visible children
            private boolean isAtBottom(RecyclerView recyclerView) {
                // Example: 8 children, 42 items and last visible position 41 give 41 >= 41 and 42
                // >= 8, so the list is at its bottom. With last visible 30, the result is false.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = findLastVisiblePosition(layoutManager);

                // The child-count test matters for an empty list: with no items the last position
                // is -1 and the total is 0, so -1 >= -1 would otherwise report the bottom.
                if (visibleItemCount > 0
                        && pastVisibleItems >= (totalItemCount - 1)
                        && totalItemCount >= visibleItemCount) {
                    return true;
                }
                return false;
            }

            private int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
                int pastVisibleItems;
                // Grid and plain linear managers both answer through findLastVisibleItemPosition.
                // The final branch casts to LinearLayoutManager, so any other manager type throws
                // ClassCastException there.
                if (layoutManager instanceof GridLayoutManager) {
                    pastVisibleItems = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // The staggered manager reports one last position per span, so the array is
                    // sized to the span count and the largest entry is taken as the list's last
                    // visible item.
                    int[] lastVisibleItemPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                    ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastVisibleItemPositions);
                    pastVisibleItems = maxOf(lastVisibleItemPositions);
                } else {
                    pastVisibleItems = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                return pastVisibleItems;
            }

            // get the highest position for staggered grid
            private int maxOf(int[] lastVisibleItemPositions) {
                // Starts from element 0, so an empty array would throw. For spans reporting {10,
                // 12, 11}, the result is 12.
                int max = lastVisibleItemPositions[0];
                for (int anInt : lastVisibleItemPositions) {
                    if (anInt > max) {
                        max = anInt;
                    }
                }

                return max;
            }
        });

        // Assigned after the listener is registered but before the view is returned. The scroll
        // callbacks and onResume read this field at call time, so they pass the helper built here.
        exposureHelper = new ExposureHelper(layoutManager, recyclerView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!items.isEmpty()) {
            // Posting defers the report until the view's message queue runs it, after onResume
            // returns. The layout manager then answers with positions from the laid-out list.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    presenter.onScrollStateIdle(exposureHelper,
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the one player shared by every video holder whenever the fragment stops,
        // including while its view still exists.
        player.release();
    }
}
