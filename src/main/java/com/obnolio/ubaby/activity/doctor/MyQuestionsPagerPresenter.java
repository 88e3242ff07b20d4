/*
 * Drives a three-page tab screen. Page 0 is an AskDoctorView form, page 1 a pull-to-refresh list
 * of the user's questions, and page 2 an empty TextView whose tab opens the service order list and
 * then returns to the previous page. Selecting page 1 shows a loading dialog and loads the first
 * page; pulling down reloads it, and pulling up requests the next one with the saved pageIndex.
 * loadMode, set before each request, tells parseQuestions whether to replace or append and tells
 * updateListView how to report the result. The questions list is shared with MyQuestionAdapter,
 * and a delayed message closes the loading dialog if no success arrives in time.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsPagerPresenter {

    private Context context;
    private PagerSlidTabStrip tabStrip;
    private String[] tabTitles = {"", "", ""};
    /**
     * Pages in adapter order; their indices 0, 1 and 2 are the positions the tab listener switches
     * on.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private AskDoctorView askDoctorView;
    private PullToRefreshListView questionList;
    private MyQuestionAdapter questionAdapter;

    private NoScrollViewPager viewPager;
    /**
     * Set by showLoading and cleared by hideLoading; a timeout message only closes the dialog
     * while this is set.
     */
    private boolean timeoutPending = false;
    private LoadingDialog loadingDialog;

    /**
     * The pageIndex a pull up sends; it is null until a response carries a value other than "0".
     */
    private String lastPageIndex;
    /**
     * Set when page 1 is selected, so that the next successful response closes the loading dialog.
     */
    private boolean refreshPending;
    /**
     * "DOWN" for pull down, "UP" for pull up and empty for tab loads. Both pull modes reset it to
     * empty once the list has been updated after a successful response.
     */
    private String loadMode = "";
    private List<DoctorInfo> questions = new ArrayList<>();

    /**
     * The last selected page other than 2; the order-list tab sends the pager back here.
     */
    private int lastSelectedPage = -1;
    // hides the loading dialog if a request has not answered in time
    Handler timeoutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only the timeout message counts, and only while a dialog opened by showLoading is
            // still pending. Returning true marks the message as handled.
            if (null != msg && msg.what == 10086 && timeoutPending) {
                hideLoading();
            }
            return true;
        }
    });
    /**
     * Question count before the latest response was appended, taken after any clear;
     * updateListView compares against it.
     */
    private int oldItemCount;
    private ArrayList<ImageInfo> images;

    public MyQuestionsPagerPresenter(Context context, PagerSlidTabStrip strip, NoScrollViewPager tabViewPager, ArrayList<ImageInfo> images) {
        this.context = context;
        tabStrip = strip;
        viewPager = tabViewPager;
        this.images = images;

        initAll();
    }

    /**
     * Page order sets the indices the tab listener relies on, and every page must exist before the
     * pager adapter is set.
     */
    private void initAll() {
        addAskDoctorPage();
        addQuestionListPage();
        addPlaceholderPage();

        setupViewPager();
        setupTabStrip();
    }

    private void addAskDoctorPage() {
        askDoctorView = new AskDoctorView(context);
        askDoctorView.setOnCommitListener(new AskDoctorView.CommitListener() {
            @Override
            public void onCommit(int position) {
                // Jumps straight to the page the form reports, without a scrolling animation.
                viewPager.setCurrentItem(position,false);
            }
        });
        pageViews.add(askDoctorView);
    }

    public AskDoctorView getAskDoctorView() {
        return askDoctorView;
    }

    private void addQuestionListPage() {
        questionList = new PullToRefreshListView(context);
        // BOTH enables pull down and pull up, which the listener below handles.
        questionList.setMode(PullToRefreshBase.Mode.BOTH);
        questionList.setIsDark(false);
        questionList.getRefreshableView().setSelector(android.R.color.transparent);
        questionList.getRefreshableView().setDivider(context.getResources().getDrawable(android.R.color.transparent));
        questionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadMode is set before the request so the response handlers know whether to
                // replace the list (an empty index asks for the first page) or append to it.
                loadMode = "DOWN";
                loadQuestions("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMode = "UP";
                // Sends the index saved from the last response; before one is saved, this is null.
                loadQuestions(lastPageIndex);
            }
        });
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so they are subtracted. With one header, the
                // first question is at position 1 and index 0.
                int headerViewCount = questionList.getRefreshableView().getHeaderViewsCount();
                if (questions.size() > 0){
                    DoctorInfo info = questions.get(position - headerViewCount);
                    // A question without a nature is not opened.
                    if (TextUtils.isEmpty(info.questionNature)){
                        return;
                    }

                    Intent intent;
                    // Nature "1" goes to DoctorTalkDetailActivity with matchId only when
                    // isComplete is "1" and parseIntOr, with fallback -1, gives a value above 0.
                    // Otherwise it goes to MatchDoctorActivity with isComplete. Any other nature
                    // goes straight to DoctorTalkDetailActivity.
                    if (info.questionNature.equals("1")){
                        if (!TextUtils.isEmpty(info.isComplete) && info.isComplete.equals("1")){
                            if (!TextUtils.isEmpty(info.matchId) && MiscUtils.parseIntOr(info.matchId, -1) > 0){
                                intent = new Intent(ApplicationManager.getContext(), DoctorTalkDetailActivity.class);
                                intent.putExtra("matchId", info.matchId);
                            }else {
                                intent = new Intent(ApplicationManager.getContext(), MatchDoctorActivity.class);
                                intent.putExtra("isComplete", info.isComplete);
                            }
                        }else {
                            intent = new Intent(ApplicationManager.getContext(), MatchDoctorActivity.class);
                            intent.putExtra("isComplete", info.isComplete);
                        }
                    }else{
                        intent = new Intent(ApplicationManager.getContext(), DoctorTalkDetailActivity.class);
                    }

                    // questionId is added on every route.
                    intent.putExtra("questionId", info.questionId);
                    MiscUtils.startNewTask(intent);
                }
            }
        });
        pageViews.add(questionList);
    }

    /**
     * Never stays on screen, because selecting it switches the pager back at once.
     */
    private void addPlaceholderPage() {
        TextView textView = new TextView(context);
        pageViews.add(textView);
    }

    private void setupViewPager() {
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void openServiceOrderList() {
        Intent intent = new Intent();
        intent.setClass(context, PubWebActivity.class);
        intent.putExtra("com.obnolio.ubaby.action.from_type", "serviceOrderListUrl");
        MiscUtils.startNewTask(intent);
    }

    /**
     * Each call posts one getUserQuestionList request with the given pageIndex. It also schedules
     * a timeout message 120000 ms (two minutes) later, whether or not a dialog is showing.
     */
    public void loadQuestions(String index) {

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("pageIndex", index));
        ApiClient.getInstance().requestAsync("", "getUserQuestionList", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // Only tab loads set refreshPending, so pull refreshes leave the dialog alone.
                if (refreshPending) {
                    hideLoading();
                    refreshPending = false;
                }
                // parseQuestions must run before updateListView, which compares the new list size
                // with the oldItemCount that parseQuestions records.
                savePageIndex(obj);
                parseQuestions(obj);
                updateListView();
            }

            @Override
            public void onError(JSONObject obj, ErrorInfo errorInfo) {
                // Marks a network error on the list but still attaches or refreshes the adapter
                // and ends the refresh. The loading dialog is not closed here; the timeout message
                // closes it.
                questionList.notifyNetError();
                if (questionAdapter == null) {
                    questionAdapter = new MyQuestionAdapter();
                    questionList.setAdapter(questionAdapter);
                } else {
                    questionAdapter.notifyDataSetChanged();
                }
                questionList.onRefreshComplete();
            }
        });
        timeoutHandler.sendEmptyMessageDelayed(10086, 120000);
    }

    private void setupTabStrip() {
        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0xfffafaf0);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColor(0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 2 is not recorded, so leaving it lands on the page the user came from.
                if (2 != position) {
                    lastSelectedPage = position;
                }
                switch (position) {
                    case 1:
                        // refreshPending is set together with showLoading so the coming success
                        // closes the dialog. The load uses the current loadMode, which is empty
                        // after a completed pull, so the list is replaced.
                        showLoading();
                        refreshPending = true;
                        hideKeyboard();
                        loadQuestions("");
                        break;
                    case 2:
                        hideKeyboard();
                        // the third tab opens the order list instead of staying on its page
                        viewPager.setCurrentItem(lastSelectedPage);
                        openServiceOrderList();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened for the form's text field, using that field's window token,
        // but only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(askDoctorView.getET().getWindowToken(),
                    0);
        }
    }

    private void parseQuestions(JSONObject obj) {
        if (null == obj) {
            return;
        }

        // Anything other than a pull up replaces the list, leaving oldItemCount at 0. A pull up
        // over 20 questions records 20 before appending.
        if (!loadMode.equals("UP")) {
            questions.clear();
        }
        oldItemCount = questions.size();

        JSONArray arry = obj.optJSONArray("list");
        // Each question gets the response's timestamp, which the row passes along with createDate
        // to BaseProvider.formatTimeAgo.
        String timestamp = obj.optString("timestamp");

        if (arry.length() > 0) {
            for (int i = 0; i < arry.length(); i++) {
                JSONObject object = arry.optJSONObject(i);
                DoctorInfo question = new DoctorInfo();
                question.timestamp = timestamp;
                question.questionId = object.optString("");
                question.questionType = object.optString("question_type");
                question.questionNature = object.optString("question_nature");
                question.createDate = object.optString("create_date");
                question.status = object.optString("status");
                question.content = object.optString("content");
                question.clinicId = object.optString("hym_clinic_id");
                question.clinicName = object.optString("hym_clinic_name");
                question.questionInfo = object.optString("question_info");

                question.matchId = object.optString("match_id");
                question.isComplete = object.optString("is_complete");

                questions.add(question);
            }
        }
    }

    private void updateListView() {
        // The adapter is attached on the first response; later responses only notify it.
        if (questionAdapter == null) {
            questionAdapter = new MyQuestionAdapter();
            questionList.setAdapter(questionAdapter);
        }
        // A pull down refreshes the list without checking for an empty result.
        if (loadMode.equals("DOWN")) {
            questionList.notifyAllOk();
            questionAdapter.notifyDataSetChanged();
            questionList.onRefreshComplete();
            loadMode = "";
        } else if (loadMode.equals("UP")) {
            // A pull up that added nothing, such as 20 questions before and after, shows the
            // load-finished toast instead of refreshing.
            if (questions.size() - oldItemCount > 0) {
                questionList.notifyAllOk();
                questionAdapter.notifyDataSetChanged();
            } else {
                MiscUtils.showToast(MiscUtils.getStringResource(R.string.public_load_finish));
            }
            questionList.onRefreshComplete();
            loadMode = "";
        } else if (questions.size() > 0) {
            questionList.notifyAllOk();
            questionAdapter.notifyDataSetChanged();
            questionList.onRefreshComplete();
        } else {
            questionList.notifyDataListEmpty("\u60a8\u8fd8\u6ca1\u6709\u54a8\u8be2\u8bb0\u5f55\u54e6~");
            questionList.onRefreshComplete();
        }
    }

    private void savePageIndex(JSONObject obj) throws JSONException {
        // A missing or "0" pageIndex keeps the previous value, so a pull up resends the last known
        // index. A response with "3" makes the next pull up send "3".
        if (obj.has("pageIndex") && null != obj.getString("pageIndex")
                && !obj.getString("pageIndex").equals("0")) {
            lastPageIndex = obj.getString("pageIndex");
        }
    }

    public void showLoading() {
        // Arms the timeout check and shows the shared dialog only if it is not already showing.
        timeoutPending = true;
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show();
        }
    }

    public void hideLoading() {
        // Disarms the timeout check, so pending timeout messages are ignored, and cancels the
        // dialog if it is showing.
        timeoutPending = false;
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    public LoadingDialog getLoadingDialog() {
        // Creates the dialog on first use and reuses it afterwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(MiscUtils.getStringResource(R.string.settext_3));
        }
        return loadingDialog;
    }

    /**
     * Serves the prebuilt pages. instantiateItem adds the stored view and returns that same view
     * as its key, so isViewFromObject compares identity. destroyItem only detaches the view, so
     * each page keeps its state in pageViews.
     */
    class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Reads questions directly, so it shows whatever parseQuestions last left there; getItem and
     * getItemId return null and 0.
     */
    private class MyQuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyQuestionViewHolder holder;
            if (null == convertView) {
                holder = new MyQuestionViewHolder();
                convertView = MiscUtils.inflateView(R.layout.item_my_question);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.questionState = (TextView) convertView.findViewById(R.id.tv_question_state);
                holder.questionContent = (TextView) convertView.findViewById(R.id.tv_question_context);
                holder.questionRoom = (TextView) convertView.findViewById(R.id.tv_question_room);
                holder.questionDoctor = (TextView) convertView.findViewById(R.id.tv_question_doctor);
                holder.questionTime = (TextView) convertView.findViewById(R.id.tv_question_time);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.typeIcon);
                convertView.setTag(holder);
            } else {
                holder = (MyQuestionViewHolder) convertView.getTag();
            }
            DoctorInfo dInfo = questions.get(position);
            holder.questionContent.setText(dInfo.content);
            holder.questionRoom.setText(dInfo.clinicName);
            holder.questionTime.setText(BaseProvider.formatTimeAgo(dInfo.createDate, dInfo.timestamp));
            String status = dInfo.status;
            int type = 0;
            // Type "5" uses the telephone icon and sets type to 1; type "1" or an empty type uses
            // the image-text icon.
            if (!TextUtils.isEmpty(dInfo.questionType)) {
                if(dInfo.questionType.equals("1")){
                    holder.typeIcon.setBackgroundResource(R.drawable.doctor_myconsult_imagetext);
                }else if(dInfo.questionType.equals("5")){
                    type = 1;
                    holder.typeIcon.setBackgroundResource(R.drawable.doctor_myconsult_telephone);
                }
            } else {
                holder.typeIcon.setBackgroundResource(R.drawable.doctor_myconsult_imagetext);
            }

            if ("3".equals(status)) {
                holder.questionState.setText("");
            } else if(type == 0){
                holder.questionState.setText("");
            } else{
                holder.questionState.setText("");
            }

            // Nature "2" shows questionInfo on the doctor line, and nature "1" clears it.
            String nature = dInfo.questionNature;
            if ("1".equals(nature)) {
                holder.questionDoctor.setText("");
            }

            if ("2".equals(nature)) {
                holder.questionDoctor.setText(dInfo.questionInfo);
            }

            return convertView;
        }

    }

    static class MyQuestionViewHolder {
        LinearLayout llItem;
        TextView questionState;
        TextView questionContent;
        TextView questionRoom;
        TextView questionDoctor;
        TextView questionTime;
        ImageView typeIcon;
    }


    /**
     * These methods pass the ask page's text field, photo button, image list and data setter
     * through to the host.
     */
    public EditText getEditText() {
        return askDoctorView.getET();
    }

    public ImageView getPhotoButton() {
        return askDoctorView.getPhotoBtn();
    }

    public RecyclerView getRecyclerView() {
        return askDoctorView.getRecyclerView();
    }

    public void setImageData(ArrayList<ImageInfo> data){
        askDoctorView.setData(data);
    }
}
