/*
 * Shows a topic in a one-page, swipe-disabled fragment pager and fills it from a detail loader.
 * onCreate builds the result callback first, then the loader with that callback and fixed id
 * arguments, then the views and the fragment. Only after that does it start loading, so the
 * fragment exists when results arrive. The callback passes the topic and its reply list to the
 * fragment only when both are present and the list is not empty.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.model.TopicDetailLoader;
import com.obnolio.dayima.v2.activity.topic.model.TopicPost;
import com.obnolio.dayima.v2.fragment.topic.TopicInfoFragment;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends AppCompatActivity {

    private RelativeLayout titleBar;
    private TextView centerTitle;
    private NoScrollViewPager contentPager;//内容ViewPager

    private TopicInfoFragment topicFragment;
    private TopicDetailLoader replyLoader;

    protected TopicListAdapter provider = null;

    protected List<Class<? extends ItemProvider>> replyClasses = null;
    protected List<ReplyBean> replies = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private ResultCallback<TopicPost> replyCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topicactivity);
        initCallback();
        replyLoader = new TopicDetailLoader(replyCallback, "104982147", "0");
        initViews();
        loadReplies();
    }

    private void loadReplies() {
        replyLoader.refreshWithSource();
    }

    private void initCallback() {
        // Built only once; a second call keeps the existing callback.
        if (replyCallback == null) {
            replyCallback = new ResultCallback<TopicPost>() {
                @Override
                public void onResult(TopicPost topicBean, Object list, int curFloor) {
                    // The list arrives as Object and is cast to a List of ReplyBean. If it is null
                    // or empty, or the topic is missing, the fragment is left unchanged.
                    if (list != null && ((List) list).size() > 0 && topicBean != null) {
                        topicFragment.showData(topicBean, (List<ReplyBean>) list);
                    }
                }
            };
        }
    }

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.view_titlebar);
        centerTitle = (TextView) findViewById(R.id.center_view);
        contentPager = (NoScrollViewPager) findViewById(R.id.vp_content);
        topicFragment = new TopicInfoFragment();
        fragments.add(topicFragment);
        contentPager.setNoScroll(true);
        // One title goes with the single topic fragment.
        TopicPagerAdapter adapter = new TopicPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"话题"});
        contentPager.setAdapter(adapter);
        contentPager.setOffscreenPageLimit(1);
    }

    /**
     * Serves fragments by position from the list it is given, holding that list by reference, and
     * takes page titles from a parallel array.
     */
    public static class TopicPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles;

        public TopicPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The count comes from titles, so every title index needs a fragment at the same
            // position in fragments.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
