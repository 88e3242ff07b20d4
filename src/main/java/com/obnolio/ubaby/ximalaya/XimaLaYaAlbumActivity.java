/*
 * Shows an album screen with a cover image, a title bar, back/favorite/search buttons and a
 * two-tab pager for the track list and the album detail. Intent extras supply the type, album id,
 * cover URL, intro and title. If the title is present, the header is drawn during setupPager;
 * otherwise it waits for an AlbumEvent handled on the main thread. The pager's fragments sit in a
 * SparseArray keyed by tab index. The list tab is loaded once at setup, and a tab is loaded again
 * by album id whenever it is selected. The favorite button saves or clears the player manager's
 * selected source in AlbumStore.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;
import com.obnolio.ubaby.utils.album.AlbumStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XimaLaYaAlbumActivity extends Main implements View.OnClickListener {
    private ImageView coverImage;
    private PagerSlidTabStrip tabStrip;
    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Tab index to fragment: 0 is the track list and 1 is the detail. getItem casts each entry to
     * Fragment, and refreshHeader looks up index 1 to push new intro text.
     */
    private SparseArray<BaseFragment> fragments = new SparseArray<>();
    /**
     * The pager's page count is this array's length, so it must match the number of entries
     * appended to fragments.
     */
    private String[] tabTitles = {"列表", "详情"};
    private ImageView backButton;
    private ImageView favoriteButton;
    private ImageView searchButton;
    private TextView titleView;
    private long albumId;
    private int type;
    private String imageUrl;
    private String contentInfo;
    /**
     * Mirrors the favorite button's selected state. It is read from AlbumStore in initViews and
     * flipped on each click that finds a selected source.
     */
    private boolean favorited;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initViews();
        setupPager();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave type and albumId at -1 and the strings null; an empty title is
            // what later lets an AlbumEvent fill the header.
            type = intent.getIntExtra(TYPE_KEY, -1);
            albumId = intent.getLongExtra(ID_KEY, -1L);
            imageUrl = intent.getStringExtra(IMAGEURL_KEY);
            contentInfo = intent.getStringExtra(CONTENT_KEY);
            title = intent.getStringExtra(TITLE_KEY);
        }
        MiscUtils.logError("----------id:" + albumId + "-----type:" + type);
        XiMaLaYaPlayerManager.getInstance(this);
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.iv);
        tabStrip = (PagerSlidTabStrip) findViewById(R.id.psts);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0xfffafaf0);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setTextSizeForSP(MiscUtils.spToPx(15f));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setShouldExpand(true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        backButton = (ImageView) findViewById(R.id.iv1);
        favoriteButton = (ImageView) findViewById(R.id.iv2);
        searchButton = (ImageView) findViewById(R.id.iv3);
        backButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        // Depends on readIntent having set albumId first; with no intent the lookup uses -1.
        favorited = AlbumStore.getInstance().isFavorite(albumId);
        if (favorited) {
            favoriteButton.setSelected(true);
        } else {
            favoriteButton.setSelected(false);
        }

    }

    /**
     * Runs on every header refresh, so setSupportActionBar can be called more than once on one
     * activity.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView.setText(title);
        setSupportActionBar(toolbar);
    }

    @Override
    protected boolean useCustomToolbar() {
        return true;
    }

    /**
     * Applies only while no title is known, so a header built from the intent is never overwritten
     * by an event. The event's intro, title and cover fill contentInfo, title and imageUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUi(AlbumEvent event) {
        if (event != null) {
            if (TextUtils.isEmpty(title)) {
                contentInfo = event.getIntro();
                title = event.getTitle();
                imageUrl = event.getCoverUrl();
                refreshHeader();
            }

        }
    }

    /**
     * Loads the cover from imageUrl with placeholder and error drawables, sets the toolbar title,
     * and passes contentInfo to the detail fragment if one is already stored at index 1.
     */
    private void refreshHeader() {
        ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(R.drawable.forum_icon_dayima)
                .error(R.drawable.comm_icon_pic_groupbanner).build();
        GlideImageLoader.load( getContext(), coverImage, imageUrl, options, null);
        initToolbar();
        BaseFragment fragment = fragments.get(1);
        // When reached from setupPager, the fragments have not been appended yet, so this lookup
        // is null and the detail fragment receives contentInfo through newInstance instead.
        if (fragment != null && fragment instanceof AlbumDetailFragment) {
            ((AlbumDetailFragment) fragment).setContent(contentInfo);
        }
    }

    private void setupPager() {
        // Runs before the fragments are created, so only the header is drawn here; a later
        // AlbumEvent reaches the detail tab through setContent.
        if (!TextUtils.isEmpty(title)) {
            refreshHeader();

        }
        AlbumTrackListFragment fragment = AlbumTrackListFragment.newInstance(type);
        fragments.append(0, fragment);
        fragments.append(1, AlbumDetailFragment.newInstance(contentInfo));
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every selection reloads that tab's fragment with the album id, so switching back
                // to a tab fetches its data again.
                fragments.get(position).loadData(albumId);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The pager already sits on page 0, so this does not count as a page change and
        // onPageSelected is not triggered; the next line loads the list tab directly, with both id
        // and type.
        viewPager.setCurrentItem(0);
        fragment.loadContent(albumId, type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
                finish();
                break;
            case R.id.iv2:
                // What is saved comes from the player manager's selected source, not from albumId.
                // With no selected source, a tap changes neither the button nor the store.
                Object playableModel = XiMaLaYaPlayerManager.getInstance(getContext())
                        .getSelectedSource();
                if (playableModel != null) {
                    // Unfavoriting clears the stored state by albumId for either source type.
                    // Favoriting saves the whole ColumnAlbumItem or Album object.
                    if (favorited) {
                        favoriteButton.setSelected(false);
                        if (playableModel instanceof ColumnAlbumItem) {
                            AlbumStore.getInstance().updateFavoriteState(albumId, 0);
                        } else if (playableModel instanceof Album) {
                            AlbumStore.getInstance().updateFavoriteState(albumId, 0);
                        }
                        favorited = false;
                    } else {
                        favoriteButton.setSelected(true);
                        if (playableModel instanceof ColumnAlbumItem) {
                            AlbumStore.getInstance()
                                    .saveFavoriteItem((ColumnAlbumItem) playableModel);
                            MiscUtils.logError("--------------------albumItem------" + (
                                    (ColumnAlbumItem) playableModel).getCoverUrlLarge());
                        } else if (playableModel instanceof Album) {
                            AlbumStore.getInstance().saveFavoriteAlbum((Album) playableModel);
                            MiscUtils.logError("--------------------album-----" + (
                                    (Album) playableModel).getCoverUrlLarge());
                        }
                        favorited = true;
                    }
                }

                break;
            case R.id.iv3:
                // Search records a page-tracking event, then opens KnowledgeSearchActivity in a
                // new task with categoryIndex 6.
                PageTracker.getInstance()
                        .trackPage(getContext().getClass().getSimpleName(),
                                PageTracker.TrackEvent.Tools_ShoppingGuide_Search.toKey());
                Intent intent = new Intent();
                intent.setClass(getContext(), KnowledgeSearchActivity.class);
                intent.putExtra("categoryIndex", 6);
                MiscUtils.startNewTask(intent);
                break;
            default:
                break;

        }

    }

    private static final String TYPE_KEY = "contenttypekey";
    private static final String ID_KEY = "idcontenttypekey";
    private static final String IMAGEURL_KEY = "imageurlcontenttypekey";
    private static final String CONTENT_KEY = "contentinfokey";
    private static final String TITLE_KEY = "titlekeyalbum";

    /**
     * Used by the recommend grid and the rank list, which each register the tapped item with the
     * player manager before calling this.
     */
    public static void start(Context context, int type, long albumId, String imageUrl,
                             String contentInfo, String title) {
        Intent intent = new Intent(context, XimaLaYaAlbumActivity.class);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(ID_KEY, albumId);
        intent.putExtra(IMAGEURL_KEY, imageUrl);
        intent.putExtra(CONTENT_KEY, contentInfo);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }
}
