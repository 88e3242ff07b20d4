/*
 * Draws a row of equal-weight text tabs over a track, with a highlight image that slides under the
 * current tab. initViews reads the tab count, comma-separated titles, colors and drawables from
 * the TabSwitch styleable, and builds one item view per tab, each tagged with its index. A tab
 * click marks that tab selected, moves an attached ViewPager and notifies the listener.
 * setViewPager turns page scrolls into color blending and highlight movement, and updateIndicator
 * does the same for callers that drive it by hand.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class TabSwitchView extends LinearLayout {
    private int normalColor;
    private int selectedColor;
    private LinearLayout tabLayout;
    private FrameLayout tabBackground;
    private ImageView tabBgImage;
    private LinearLayout tabContent;
    private ViewPager viewPager;
    private OnTabEventListener tabEventListener;
    /**
     * One inflated item per tab, in index order; every index-based method expects its argument to
     * fall within this list.
     */
    private ArrayList<View> tabViews = new ArrayList();
    /**
     * Pixel distance the highlight moves per tab, matching the 80 dp highlight image.
     */
    private int tabWidth;
    private android.view.View.OnClickListener tabClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in initViews is the tab's index, used both to pick the view to select
            // and as the pager page.
            setSelect(tabViews.get((Integer) v.getTag()));
            int pos = ((Integer) v.getTag()).intValue();
            if (viewPager != null) {
                viewPager.setCurrentItem(pos);
            }
            if (tabEventListener != null) {
                tabEventListener.onTabSelected(pos);
            }
        }
    };

    public TabSwitchView(Context context) {
        this(context, null);
    }

    public TabSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.layout_tabs_switch, this);
        this.tabLayout = (LinearLayout) view.findViewById(R.id.ll_tab);
        this.tabBackground = (FrameLayout) view.findViewById(R.id.bg_tab);
        this.tabBgImage = (ImageView) view.findViewById(R.id.bg_iv_tab);
        this.tabContent = (LinearLayout) view.findViewById(R.id.ll_tab_content);
        // Attributes are read by position in the TabSwitch styleable array, and the defaults apply
        // when an attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSwitch);
        int bg = a.getResourceId(0, android.R.color.white);
        int tabBgId = a.getResourceId(5, R.drawable.tab_switch_bg_gray);
        int tabBgImageId = a.getResourceId(10, R.drawable.tab_switch_bg_green);
        // count defaults to 2. The title attribute must be present and hold at least count
        // comma-separated entries, since tab i shows titles[i].
        int count = a.getInteger(9, 2);
        String title = a.getString(8);
        this.normalColor = a.getColor(6, 16777215);
        this.selectedColor = a.getColor(7, 3986395);
        this.tabLayout.setBackgroundResource(bg);
        // The tab row is fixed at 168 by 35 dp whatever the count, and the tabs share that width
        // by weight.
        LayoutParams tabLayoutLp = new LayoutParams(MiscUtils.dpToPx(168.0F), MiscUtils.dpToPx(35.0F));
        this.tabLayout.setLayoutParams(tabLayoutLp);
        this.tabBackground.setBackgroundResource(tabBgId);
        this.tabBgImage.setBackgroundResource(tabBgImageId);
        ViewGroup.LayoutParams tabBgImgLp = this.tabBgImage.getLayoutParams();
        tabBgImgLp.width = MiscUtils.dpToPx(80.0F);
        this.tabBgImage.setLayoutParams(tabBgImgLp);
        // Example: at density 2, tabWidth is 160 px, so position 1 with offset 0.5 moves the
        // highlight 240 px.
        this.tabWidth = MiscUtils.dpToPx(80.0F);
        String[] titles = title.split(",");

        for (int i = 0; i < count; ++i) {
            View tabView = MiscUtils.inflateView(R.layout.live_home_select_title_item);
            TextView tabText = (TextView) tabView.findViewById(R.id.tab_content_txt);
            tabText.setText(titles[i]);
            // Pressed or selected text shows selectedColor, until a scroll callback replaces this
            // state list with a plain color.
            tabText.setTextColor(createTextColor(this.normalColor, this.selectedColor));
            tabText.setGravity(Gravity.CENTER);
            tabText.setOnClickListener(this.tabClickListener);
            tabText.setSelected(false);
            // The click listener sits on the text, so the index tag it reads must be on the text;
            // the item view carries the same tag.
            tabText.setTag(Integer.valueOf(i));
            tabView.setTag(Integer.valueOf(i));
            this.tabViews.add(tabView);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.weight = 1.0F;
            tabView.setLayoutParams(params);
            this.tabContent.addView(tabView);
        }

        // Needs count to be at least 1; the first tab starts selected.
        this.setSelect(tabViews.get(0));
        a.recycle();
    }

    /**
     * Matches by identity: the matching view's text becomes selected and every other tab's text is
     * cleared.
     */
    public void setSelect(View tempShowView) {
        for (View view : tabViews) {
            TextView textView = (TextView) view.findViewById(R.id.tab_content_txt);
            textView.setSelected(view == tempShowView);
        }
    }

    public void setSelectByInedex(int index, boolean isSelect) {
        // Changes only the given tab and leaves the others as they are.
        TextView textView = (TextView) tabViews.get(index).findViewById(R.id.tab_content_txt);
        textView.setSelected(isSelect);
    }

    /**
     * Each tab item layout holds its own red-dot image, shown or hidden by index.
     */
    public void showRedDot(int index) {
        if (tabViews != null) {
            tabViews.get(index).findViewById(R.id.tab_red_icon_iv).setVisibility(View.VISIBLE);
        }
    }

    public void hideRedDot(int index) {
        if (tabViews != null) {
            tabViews.get(index).findViewById(R.id.tab_red_icon_iv).setVisibility(View.GONE);
        }
    }

    public void updateIndicator(int currentPostion, float mCurrentPositionOffset, int offset) {
        // Works like a pager scroll: the current tab moves from selectedColor toward normalColor
        // as the offset grows, and the next tab does the reverse.
        TextView currentView = (TextView) tabViews.get(currentPostion).findViewById(R.id.tab_content_txt);
        currentView.setTextColor(blendColor(mCurrentPositionOffset, this.selectedColor, this.normalColor));
        if (currentPostion < tabViews.size() - 1) {
            TextView nextView = (TextView) tabViews.get(currentPostion + 1).findViewById(R.id.tab_content_txt);
            nextView.setTextColor(blendColor(1.0F - mCurrentPositionOffset, this.selectedColor, this.normalColor));
        }
        this.tabBgImage.setTranslationX(tabWidth * currentPostion + tabWidth * mCurrentPositionOffset);
    }

    public void setViewPager(ViewPager vp) {
        if (vp != null) {
            this.viewPager = vp;
            // setOnPageChangeListener holds a single listener, so any listener the pager already
            // had is replaced.
            vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // A swipe only notifies the listener; tab colors during the swipe come from
                    // onPageScrolled.
                    if (tabEventListener != null) {
                        tabEventListener.onTabSelected(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    TextView currentView = (TextView) tabViews.get(position).findViewById(R.id.tab_content_txt);
                    currentView.setTextColor(blendColor(positionOffset, selectedColor, normalColor));
                    // The last tab has no next tab to blend.
                    if (position < tabViews.size() - 1) {
                        TextView nextView = (TextView) tabViews.get(position + 1).findViewById(R.id.tab_content_txt);
                        nextView.setTextColor(blendColor(1.0F - positionOffset, selectedColor, normalColor));
                    }
                    tabBgImage.setTranslationX(tabWidth * position + tabWidth * positionOffset);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private ColorStateList createTextColor(int normalColor, int selectColor) {
        // Order matters because the first matching state set wins: pressed and selected come
        // before the empty set, which matches every state.
        int[] colors = new int[]{selectColor, selectColor, normalColor};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[0];
        return new ColorStateList(states, colors);
    }

    // Moves each RGB channel of selectedColor towards nomalColor by ratio; alpha is always opaque.
    public int blendColor(float ratio, int selectedColor, int nomalColor) {
        // Example: ratio 0.25 with a selected red channel of 200 and a normal one of 0 gives 200 -
        // 50 = 150; ratio 0 returns the selected RGB and ratio 1 the normal RGB.
        int selColor = Integer.valueOf(selectedColor);
        int r = selColor >> 16 & 255;
        int g = selColor >> 8 & 255;
        int b = selColor & 255;
        int curColor = Integer.valueOf(nomalColor);
        b += (int) ((float) ((curColor & 255) - b) * ratio);
        g += (int) ((float) ((curColor >> 8 & 255) - g) * ratio);
        r += (int) ((float) ((curColor >> 16 & 255) - r) * ratio);
        return -16777216 | r << 16 | g << 8 | b;
    }

    public void setTabEventListener(OnTabEventListener listener) {
        this.tabEventListener = listener;
    }

    /**
     * Receives the tab index on a tab click and on each pager page selection.
     */
    public interface OnTabEventListener {
        void onTabSelected(int position);
    }

}
