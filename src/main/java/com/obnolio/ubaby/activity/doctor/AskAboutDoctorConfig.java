/*
 * Builds and drives a three-page doctor-consultation screen: an ask-a-doctor form, a
 * pull-to-refresh list of the user's own questions, and an orders slot that opens a web page. The
 * constructor fills mTabs in page order, hands those views to the pager through an inner
 * PagerAdapter, and binds the tab strip, whose page listener loads the question list or launches
 * the order page. Question data flows from requestMyquestion's callback through
 * parsePageModelJson, analyzeData and initContent, which share currentState, mPageIndex, mSize and
 * mList. A loading dialog tracked by isDisplayDialog is shown when the list tab is selected and
 * hidden either by the first response or by a delayed handler message.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.progressdialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns no Activity itself; it configures the pager and tab strip passed in and starts other
 * screens through Misc.startActivity.
 */
public class AskAboutDoctorConfig {
    private Context mContext;
    /**
     * Indexed by page position, so the order must match the order pages are added to mTabs.
     */
    private String[] mTitles = {"问医生", "我的咨询", "我的订单"};
    private PagerSlidTabStrip mPagerSlidingTabStrip;
    private NoScrollViewPager mViewPager;
    private ArrayList<View> mTabs = new ArrayList<>();
    private WebView mWebView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Set when the question tab is selected so that the next successful response hides the loading
     * dialog exactly once.
     */
    private boolean isTAB2;
    private LoadingDialog loadingDialog;
    private boolean isDisplayDialog = false;
    /**
     * Holds "", UPSTATE or DOWNSTATE; analyzeData uses it to decide between replacing and
     * appending rows, and initContent resets it to "" after a pull is handled.
     */
    private String currentState = "";
    /**
     * Last non-zero page index reported by the server, sent back on pull-up to fetch the following
     * page.
     */
    private String mPageIndex;
    private static final String UPSTATE = "UP";
    private static final String DOWNSTATE = "DOWN";
    private List<DoctorInfoBeen> mList = new ArrayList<>();//数据
    private MyQuestionVIewAdapter mMyQuestionVIewAdapter;
    /**
     * Row count before a response's rows are appended, letting initContent tell whether a pull-up
     * added anything.
     */
    private int mSize;
    private AskDoctorView mAskDoctorView;
    private ArrayList<ImageInfo> imagesDataList;

    /**
     * Builds every page right away, so the pager and tab strip must already be laid out views when
     * this is called.
     */
    public AskAboutDoctorConfig(Context context, PagerSlidTabStrip pagerSlidingTabStrip, NoScrollViewPager viewPager,ArrayList<ImageInfo> imagesDataList) {
        this.mContext = context;
        mPagerSlidingTabStrip = pagerSlidingTabStrip;
        mViewPager = viewPager;
        this.imagesDataList = imagesDataList;
        initScrollableTabs();
    }

    /**
     * Call order fixes page positions: 0 is the ask form, 1 the question list, 2 the orders slot;
     * the pager gets its adapter before the strip is bound to it.
     */
    private void initScrollableTabs() {
        addAskDoctorPage();
        addMyQuestionPage();
        addMyPayPage();
        setViewPager();
        setPagerSlidTabStrip();
    }

    private void addAskDoctorPage() {
        mAskDoctorView = new AskDoctorView(mContext);
        // The form reports a page index and the pager jumps there without animation.
        mAskDoctorView.setOnCommitListener(new AskDoctorView.CommitListener() {
            @Override
            public void onCommit(int i) {
                mViewPager.setCurrentItem(i,false);

            }
        });
        mTabs.add(mAskDoctorView);
    }

    public AskDoctorView getDoctorView() {
        return mAskDoctorView;
    }

    private void addMyQuestionPage() {
        mPullToRefreshListView = new PullToRefreshListView(mContext);
        // BOTH enables pull-down (reload from the start) and pull-up (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setIsDark(false);
        mPullToRefreshListView.getRefreshableView().setSelector(android.R.color.transparent);
        mPullToRefreshListView.getRefreshableView().setDivider(mContext.getResources().getDrawable(android.R.color.transparent));
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                currentState = DOWNSTATE;
                requestMyquestion("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                currentState = UPSTATE;
                requestMyquestion(mPageIndex);
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count list header views, so the header count is subtracted
                // before indexing mList.
                int mHeaderCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                //列表数据
                int size = mList.size();
                if (size > 0) {
                    DoctorInfoBeen doctorInfoBeen = mList.get(position - mHeaderCount);

                    String question_nature = doctorInfoBeen.question_nature;
                    if (!TextUtils.isEmpty(question_nature)) {
                        Intent intent = null;
                        // Nature "1" routes on completion and match: complete with a positive
                        // match id opens the talk detail with matchId; anything else opens the
                        // matching screen. For example is_complete "1" with match_id "0" parses to
                        // 0, fails the > 0 test and goes to MatchDoctorActivity.
                        if (doctorInfoBeen.question_nature.equals("1")) {
                            if (!TextUtils.isEmpty(doctorInfoBeen.is_complete) && doctorInfoBeen.is_complete.equals("1")) {
                                if (!TextUtils.isEmpty(doctorInfoBeen.match_id) && Misc.parseInt(doctorInfoBeen.match_id, -1) > 0) {
                                    intent = new Intent(ApplicationManager.getContext(), DoctorTalkDetailActivity.class);
                                    intent.putExtra("matchId", doctorInfoBeen.match_id);
                                } else {
                                    intent = new Intent(ApplicationManager.getContext(), MatchDoctorActivity.class);
                                    intent.putExtra("isComplete", doctorInfoBeen.is_complete);
                                }
                            } else {
                                intent = new Intent(ApplicationManager.getContext(), MatchDoctorActivity.class);
                                intent.putExtra("isComplete", doctorInfoBeen.is_complete);
                            }

                        } else {
                            // Every other nature value goes straight to the talk detail without a
                            // match id.
                            intent = new Intent(ApplicationManager.getContext(), DoctorTalkDetailActivity.class);
                        }
                        // Each of the three targets receives the question id; rows with an empty
                        // nature start nothing.
                        intent.putExtra("questionId", doctorInfoBeen.id);
                        Misc.startActivity(intent);
                    }

                }
            }
        });
        mTabs.add(mPullToRefreshListView);
    }

    private void addMyPayPage() {
        // This blank view only fills the third pager slot; selecting that page moves the pager
        // back and opens the web order list instead.
        TextView textView = new TextView(mContext);
        mTabs.add(textView);
    }

    private void setViewPager() {
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Pages are long-lived views kept in mTabs, so instantiateItem returns the view itself and
     * isViewFromObject can compare by identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        /**
         * Only detaches the view; the instance stays in mTabs and is re-added with its state when
         * the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mTabs.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mTabs.get(position));
            return mTabs.get(position);
        }
    }

    /**
     * The extra's value selects which page PubWebActivity loads.
     */
    private void requestOrderList() {
        Intent intent = new Intent();
        intent.setClass(mContext, PubWebActivity.class);
        intent.putExtra("com.obnolio.ubaby.action.from_type", "serviceOrderListUrl");
        Misc.startActivity(intent);
    }

    public MyQuestionVIewAdapter getAdapter(){
        return mMyQuestionVIewAdapter;
    }
    
    /**
     * Pull-down and tab selection pass "", pull-up passes mPageIndex; the response steps run in a
     * fixed order because initContent compares against the mSize that analyzeData records.
     */
    public void requestMyquestion(String pageIndex) {
        List<BasicNameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("pageIndex", pageIndex));
        PeriodAPI.getInstance().apiAsync("openapi@askDoctor",
                "getUserQuestionList", params, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
                    InstantiationException, IllegalAccessException, InvocationTargetException {
                if (isTAB2) {
                    hideLoadingDialog();
                    isTAB2 = false;
                }
                parsePageModelJson(json);
                analyzeData(json);
                initContent();
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // On failure the adapter is still created and attached, so the list shows its
                // network-error state and the pull indicator is released.
                mPullToRefreshListView.notifyNetError();
                if (mMyQuestionVIewAdapter == null) {
                    mMyQuestionVIewAdapter = new MyQuestionVIewAdapter();
                    mPullToRefreshListView.setAdapter(mMyQuestionVIewAdapter);
                } else {
                    mMyQuestionVIewAdapter.notifyDataSetChanged();
                }
                mPullToRefreshListView.onRefreshComplete();
            }
        });
        // hide the loading dialog after two minutes at the latest
        mHandler.sendEmptyMessageDelayed(10086, 120000);
    }

    /**
     * Handles the delayed message posted by every requestMyquestion call; it hides the dialog only
     * if it is still flagged as shown, so a late message after a normal hide does nothing.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null && message.what == 10086) {
                if (isDisplayDialog) {
                    hideLoadingDialog();
                }
            }
            return true;
        }
    });


    /**
     * Styles the strip, binds it to the pager and attaches the listener that reacts to tab
     * selection.
     */
    private void setPagerSlidTabStrip() {
        mPagerSlidingTabStrip.setTextColor(0xff666666);
        mPagerSlidingTabStrip.setScrollOffset(30);
        mPagerSlidingTabStrip.setTabPaddingLeftRight(0);
        mPagerSlidingTabStrip.setDividerPadding(0);
        mPagerSlidingTabStrip.setDividerWidth(0);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setDividerColor(0xfffafaf0);
        mPagerSlidingTabStrip.setIndicatorColor(0xff40d9df);
        mPagerSlidingTabStrip.setIndicatorHeight(4);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setDividerColor(0);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float v, int i1) {

            }

            // Remembers the last tab other than the orders tab, so the pager can return there.
            private int lastTab = -1;

            @Override
            public void onPageSelected(int position) {
                if (2 != position) {
                    lastTab = position;
                }
                switch (position) {
                    case 1:
                        // Every selection of the question tab shows the dialog and reloads from
                        // the start, even if rows are already loaded.
                        showLoadingDialog();
                        isTAB2 = true;
                        hideKeyboard();
                        requestMyquestion("");
                        break;
                    case 2:
                        // the order tab opens a web page and the pager goes back to the previous tab
                        hideKeyboard();
                        // Returning to the previous tab before launching the web page keeps the
                        // blank orders view from staying on screen.
                        mViewPager.setCurrentItem(lastTab);
                        requestOrderList();
                        break;
                    case 0:
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Uses the form's EditText window token, so the keyboard is closed even when the focused page
     * is a different one.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(mAskDoctorView.getET().getWindowToken(), 0);
        }
    }

    /**
     * getItem and getItemId return fixed values; getView reads mList directly by position.
     */
    private class MyQuestionVIewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = Misc.inflate(R.layout.item_my_question);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tvQuestionState = (TextView) convertView.findViewById(R.id.tv_question_state);
                holder.tvQuestionContext = (TextView) convertView.findViewById(R.id.tv_question_context);
                holder.tvQuestionRoom = (TextView) convertView.findViewById(R.id.tv_question_room);
                holder.tvQuestionDoctor = (TextView) convertView.findViewById(R.id.tv_question_doctor);
                holder.tvQuestionTime = (TextView) convertView.findViewById(R.id.tv_question_time);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.typeIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Rows are indexed without the header offset because the adapter positions exclude
            // header views.
            DoctorInfoBeen doctorInfoBeen = mList.get(position);
            holder.tvQuestionContext.setText(doctorInfoBeen.content);
            holder.tvQuestionRoom.setText(doctorInfoBeen.clinic_name);
            holder.tvQuestionTime.setText(BaseDataProvider.getDisplayTime(doctorInfoBeen.create_date, doctorInfoBeen.timestamp));
            String status = doctorInfoBeen.status;

            boolean isTelAsk = false;
            // Type "1" and an empty type both get the image-text icon, "5" marks a phone
            // consultation; other values leave the icon as it is.
            if (!TextUtils.isEmpty(doctorInfoBeen.questionType)) {
                if (doctorInfoBeen.questionType.equals("1")) {
                    isTelAsk = false;
                    holder.typeIcon.setBackgroundResource(R.drawable.doctor_myconsult_imagetext);
                } else if (doctorInfoBeen.questionType.equals("5")) {
                    isTelAsk = true;
                    holder.typeIcon.setBackgroundResource(R.drawable.doctor_myconsult_telephone);
                }
            } else {
                holder.typeIcon.setBackgroundResource(R.drawable.doctor_myconsult_imagetext);
            }
            // Status "3" shows the closed label; any other status shows in-progress, or awaiting
            // service for a phone consultation.
            if ("3".equals(status)) {
                holder.tvQuestionState.setText("已关闭");//关闭
            } else {
                if (!isTelAsk) {
                    holder.tvQuestionState.setText("进行中");//进行中
                } else {
                    holder.tvQuestionState.setText("待服务");//待服务
                }
            }
            // Nature "1" shows the free label and "2" shows the server's question_info text; other
            // values leave the field as it is.
            String question_nature = doctorInfoBeen.question_nature;
            if ("1".equals(question_nature)) {
                holder.tvQuestionDoctor.setText("免费");
            }
            if ("2".equals(question_nature)) {
                holder.tvQuestionDoctor.setText(doctorInfoBeen.question_info);
            }

            return convertView;
        }

    }

    static class ViewHolder {
        public LinearLayout ll_item;
        public TextView tvQuestionState;
        public TextView tvQuestionContext;
        public TextView tvQuestionRoom;
        public TextView tvQuestionDoctor;
        public TextView tvQuestionTime;
        public ImageView typeIcon;
    }

    /**
     * A null response changes nothing; otherwise rows are replaced unless the request was a
     * pull-up, in which case they are appended.
     */
    private void analyzeData(JSONObject json) {
        if (json != null) {
            if (!currentState.equals(UPSTATE)) {
                mList.clear();
            }
            // Taken after the optional clear, so for a pull-up it is the count before the new
            // page.
            mSize = mList.size();

            JSONArray list = json.optJSONArray("list");
            // The response carries one timestamp, copied into each row so getDisplayTime can
            // format create_date relative to it.
            String timestamp = json.optString("timestamp");
            if (list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = list.optJSONObject(i);
                    DoctorInfoBeen doctorInfo = new DoctorInfoBeen();
                    doctorInfo.timestamp = timestamp;
                    doctorInfo.id = jsonObject.optString("id");
                    doctorInfo.questionType = jsonObject.optString("question_type");
                    doctorInfo.question_nature = jsonObject.optString("question_nature");
                    doctorInfo.create_date = jsonObject.optString("create_date");
                    doctorInfo.status = jsonObject.optString("status");
                    doctorInfo.content = jsonObject.optString("content");
                    doctorInfo.doctorId = jsonObject.optString("hym_clinic_id");
                    doctorInfo.clinic_name = jsonObject.optString("hym_clinic_name");
                    doctorInfo.question_info = jsonObject.optString("question_info");
                    doctorInfo.match_id = jsonObject.optString("match_id");
                    doctorInfo.is_complete = jsonObject.optString("is_complete");
                    mList.add(doctorInfo);
                }
            }
        }
    }

    /**
     * Creates and attaches the adapter on the first response, then picks the list state from the
     * request kind recorded in currentState.
     */
    private void initContent() {
        if (mMyQuestionVIewAdapter == null) {
            mMyQuestionVIewAdapter = new MyQuestionVIewAdapter();
            mPullToRefreshListView.setAdapter(mMyQuestionVIewAdapter);
        }
        if (currentState.equals(DOWNSTATE)) {
            mPullToRefreshListView.notifyAllOk();
            mMyQuestionVIewAdapter.notifyDataSetChanged();
            mPullToRefreshListView.onRefreshComplete();
            currentState = "";
        } else if (currentState.equals(UPSTATE)) {
            // For example with 20 rows before a pull-up and 20 after, the difference is 0 and a
            // load-finished message is shown instead of refreshing.
            if ((mList.size() - mSize) > 0) {
                mPullToRefreshListView.notifyAllOk();
                mMyQuestionVIewAdapter.notifyDataSetChanged();

            } else {
                Misc.alert(Misc.getStrValue(R.string.public_load_finish));
            }
            mPullToRefreshListView.onRefreshComplete();
            currentState = "";
        } else {
            if (mList.size() > 0) {
                mPullToRefreshListView.notifyAllOk();
                mMyQuestionVIewAdapter.notifyDataSetChanged();
            } else {
                mPullToRefreshListView.notifyDataListEmpty("您还没有咨询记录哦~");
            }
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * A missing or "0" pageIndex keeps the previous mPageIndex, so repeated pull-ups keep sending
     * the last non-zero value.
     */
    private void parsePageModelJson(JSONObject jsonobject) throws JSONException {
        if (jsonobject.has("pageIndex")) {
            if (jsonobject.getString("pageIndex") != null && !jsonobject.getString("pageIndex").equals("0"))
                mPageIndex = jsonobject.getString("pageIndex");
        }

    }

    /**
     * The flag is set even when the dialog is already showing, so the delayed handler message
     * knows a hide is still due.
     */
    public void showLoadingDialog() {
        isDisplayDialog = true;
        if (!getLoadingDialog().isShowing())
            getLoadingDialog().show();
    }

    public void hideLoadingDialog() {
        isDisplayDialog = false;
        if (getLoadingDialog().isShowing())
            getLoadingDialog().cancel();
    }

    /**
     * Created lazily on first use and reused, so show and hide always act on the same dialog.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setText(Misc.getStrValue(R.string.settext_3));
        }
        return loadingDialog;
    }

    /**
     * These accessors expose the form's views and image data so the owning screen can handle
     * input, photo picking and selected images.
     */
    public EditText getET() {
        return mAskDoctorView.getET();
    }

    public ImageView getPhotoBtn(){
        return mAskDoctorView.getPhotoBtn();
    }

    public RecyclerView getRecyclerView(){
        return mAskDoctorView.getRecyclerView();
    }

    public void setdata(ArrayList<ImageInfo> imagesDataList){
        mAskDoctorView.setData(imagesDataList);
    }
}
