/*
 * Shows a home screen card for an expert's live online session, fetched from the server for the
 * user's current stage. requestData records the stage tag and turns it into the module and
 * modelDate request parameters through setPregnancyStage. It then starts an asynchronous homePage
 * request. The callback parses the doctorOnline object into a reused DoctorOnlineInfo and renders
 * the status, doctor, time range and banner, then hides the whole widget unless a doctor id is
 * present. The keyword and the loaded flag let callers ask through matchesKeyword whether the
 * shown data already belongs to a given tag; taps open the session list or the session's web page.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.bitmap.GlideCircleTransform;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.live.DoctorOnlineListAct;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description 首页在线问答
 *
 * */
public class IndexDoctorOnLineWidget extends LinearLayout{

    /**
     * Request parameters set by setPregnancyStage. An unmatched stage tag leaves the previous
     * values in place, which start as 0 and null.
     */
    int module;
    String modelDate;
    private RelativeLayout contentLayout;
    private LinearLayout rootLayout;
    private View contentView;
    private TextView dividerView;
    private TextView statusView;
    private TextView moreView;
    private RecyclingImageView doctorImageView;
    private TextView docInfoView;
    private TextView hospitalInfoView;
    private TextView onlineTimeView;
    private TextView underlineView;
    private TextView subjectView;
    private RecyclingImageView bannerView;
    private View topicRootView;
    private TextView bottomLineView;
    private List<BasicNameValuePair> params;
    private DoctorOnlineInfo doctorOnline;
    /**
     * The content width is the screen width less 10dp; render derives the banner and content
     * heights from it.
     */
    private int imageWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(10.0F);
    /**
     * Captured once at construction, so a widget kept past midnight still computes modelDate
     * against the day it was created.
     */
    private long todayDateline = CalendarLogic20.getTodayDateline();

    public IndexDoctorOnLineWidget(Context context){
        super(context);
        LayoutInflater.from(context).inflate(R.layout.index_doctor_online_view, this, true);
        // This padding is in raw pixels, not dp.
        this.setPadding(0, 10, 0, 0);
        bindViews();
        setListeners();
    }

    private String keyword;//获取标示
    /**
     * Starts true and becomes false only when a response is parsed, so a fresh widget never
     * reports a match.
     */
    private boolean loaded = true;//为true时需要重新加载

    /**
     * Reports whether the current data can be reused for kw. That needs a parsed doctor with a
     * non-empty id and a stored keyword equal to kw. Any failed check sets loaded back to true,
     * and it stays true until the next successful parse, so a later call with the matching keyword
     * also returns false.
     */
    public boolean matchesKeyword(String kw) {
       if (doctorOnline == null || StringUtils.isEmpty(doctorOnline.docId) || TextUtils.isEmpty(keyword) || !StringUtils.equalsSafe(kw, keyword)) {
           loaded = true;
       }
       return !loaded;
    }

    private void bindViews(){
        contentLayout = (RelativeLayout) this.findViewById(R.id.rl_content);
        rootLayout = (LinearLayout) this.findViewById(R.id.ll_root);
        contentView = this.findViewById(R.id.ll_content);
        dividerView = (TextView) this.findViewById(R.id.tv_divider);
        statusView = (TextView) this.findViewById(R.id.tv_status);
        moreView = (TextView) this.findViewById(R.id.tv_more);
        bannerView = (RecyclingImageView) this.findViewById(R.id.banner_image);
        doctorImageView = (RecyclingImageView) this.findViewById(R.id.ri_image);
        docInfoView = (TextView) this.findViewById(R.id.tv_doc_info);
        hospitalInfoView = (TextView) this.findViewById(R.id.tv_hospital_info);
        onlineTimeView = (TextView) this.findViewById(R.id.tv_onlineTime);
        subjectView = (TextView) this.findViewById(R.id.tv_subject_content);
        topicRootView = this.findViewById(R.id.topic_text_root);
        underlineView = (TextView) this.findViewById(R.id.text_underline);//下划线
        bottomLineView = (TextView) this.findViewById(R.id.buttom_line);
        // The bottom line starts hidden, and nothing in this class shows it again.
        bottomLineView.setVisibility(View.GONE);
    }

    private void updateVisibility(){
        // Hides the whole widget when there is no doctor id. After a failed request, data from an
        // earlier success keeps it visible.
        if(doctorOnline == null || StringUtils.isEmpty(doctorOnline.docId)){
            hide();
        } else {
            show();
        }
    }

    private void hide(){
        this.setVisibility(View.GONE);
    }

    private void show(){
        this.setVisibility(View.VISIBLE);
    }

    private void setListeners(){
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_ExpertsOnline_More.toKey()});
                Intent intent = new Intent();
                // Opens the session list through MiscUtils.startNewTask, built with the
                // application context.
                intent.setClass(ApplicationManager.getContext(), DoctorOnlineListAct.class);
                MiscUtils.startNewTask(intent);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a response has been parsed. The topic area below opens the
                // same linkUrl but logs a different event.
                if(doctorOnline != null){
                    PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_ExpertsOnline_Click.toKey()});
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", doctorOnline.linkUrl);
                    MiscUtils.startNewTask(intent);
                }
            }
        });

        topicRootView.setOnClickListener((new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(doctorOnline != null){
                    PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_MainPage_LiveTopic.toKey()});
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", doctorOnline.linkUrl);
                    MiscUtils.startNewTask(intent);
                }
            }
        }));
    }

    public void requestData(final long gestationDays, final long birthdayDays, final String tag, final long birthDate){
        // The tag is both stored as the keyword for matchesKeyword and passed on as the stage
        // type.
        keyword = tag;
        setPregnancyStage(keyword,gestationDays, birthdayDays,tag, birthDate);
        // Parameters are rebuilt on every call and read by requestDoctorOnline when it sends the
        // request.
        params= new ArrayList<>();
        params.add(new BasicNameValuePair("module", module + ""));
        params.add(new BasicNameValuePair("modelDate",modelDate));
        requestDoctorOnline();

    }

    //获取楼层挂件数据
    private void requestDoctorOnline(){

        ApiClient.getInstance().requestAsync("topic@doctorOnline", "homePage", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null result skips parsing and rendering but still updates visibility from
                // whatever data was kept.
                if(result != null){
                    parseDoctorOnline(result);
                    render();
                }
                updateVisibility();

            }

            @Override
            public void onError(JSONObject result, ErrorInfo errorInfo) {
                updateVisibility();
            }
        });
    }

    private void parseDoctorOnline(JSONObject result){


        try {
            // The org.json getters throw JSONException on a missing key. A missing field ends
            // parsing at that field, after earlier fields of the reused object have already been
            // overwritten, and loaded is then not cleared.
            JSONObject doctor = result.getJSONObject("doctorOnline");
            if(doctor != null){
                if(doctorOnline == null){
                    doctorOnline = new DoctorOnlineInfo();
                }
                doctorOnline.docId = doctor.getString("id");

                doctorOnline.onlineStatus = doctor.getInt("onlineStatus");
                doctorOnline.doctorImage = doctor.getString("doctorImage");
                doctorOnline.doctorName = doctor.getString("dname");
                doctorOnline.doctorDesc = doctor.getString("doctorDes");
                doctorOnline.title = doctor.getString("title");
                doctorOnline.linkUrl = doctor.getString("linkUrl");
                doctorOnline.bannerImg = doctor.getString("bannerImg");
                // beginDate and endDate are read as epoch milliseconds and formatted in the
                // device's default time zone. The range shows month, day and start time, then only
                // the end time, as MM月dd日  HH:mm-HH:mm.
                long beginDateline = doctor.getLong("beginDate");
                long endDateline = doctor.getLong("endDate");
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
                SimpleDateFormat format_line = new SimpleDateFormat("HH:mm");
                Date beginD = new Date();
                Date endD = new Date();
                beginD.setTime(beginDateline);
                endD.setTime(endDateline);
                String beginString = format.format(beginD);
                String endString = format_line.format(endD);
                doctorOnline.dateRange = beginString+"-"+endString;
                loaded = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds one parsed session; the same instance is reused across responses rather than
     * recreated.
     */
    public class DoctorOnlineInfo{
        String docId;
        int onlineStatus;  //0:已结束  1:直播中  2:提问中
        String doctorImage;
        String doctorName;
        String doctorDesc;
        String dateRange;
        String title;
        String linkUrl;
        String bannerImg;
    }

    private void render(){

        if(doctorOnline !=null){
            // Each known status sets its own label and colour. Any other value leaves the status
            // text from the previous render.
            switch (doctorOnline.onlineStatus){
                case 0:
                    statusView.setTextColor(Color.parseColor("#999999"));
                    statusView.setText("直播已结束");
                    break;
                case 1:
                    statusView.setTextColor(Color.parseColor("#ff8b8a"));
                    statusView.setText("直播进行中");
                    break;
                case 2:
                    statusView.setTextColor(Color.parseColor("#3cd3db"));
                    statusView.setText("问题征集中");
                    break;
            }
            docInfoView.setText(doctorOnline.doctorName);
            hospitalInfoView.setText(doctorOnline.doctorDesc);
            // The avatar URL is sized for a 55dp square and drawn as a circle, with a default head
            // image if loading fails.
            String myurl = LinkBuilder.buildPageLink(doctorOnline.doctorImage, MiscUtils.dpToPx(55.0F), MiscUtils.dpToPx(55.0F));
            // Banner height is imageWidth / 64 * 21 in integer math, dividing first: a width of
            // 1060 gives 16 * 21 = 336, not 347.
            String bannerUrl = LinkBuilder.buildPageLink(doctorOnline.bannerImg,imageWidth, imageWidth/64*21);
            // The content area gets the same size as the banner, so the two line up.
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth/64*21));

            Glide.with(getContext()).load(myurl).transform(new GlideCircleTransform(getContext())).error(R.drawable.forum_acquiesce_head).into(doctorImageView);

            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(Integer.valueOf(R.drawable.comm_icon_pic_groupbanner))
                    .build();
            GlideImageLoader.load(ApplicationManager.getContext(),bannerView, bannerUrl, options, null);
            bannerView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth/64*21));
            onlineTimeView.setText(doctorOnline.dateRange);
            subjectView.setText(doctorOnline.title);

        }
    }

    /**
     * From requestData, deliveryDate receives gestationDays, babyBirthDate receives birthdayDays,
     * type receives the tag and birthDate receives birthDate.
     */
    public void setPregnancyStage(String keyword,long deliveryDate, long babyBirthDate,String type, long birthDate){
         long dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // A switch on a String throws NullPointerException when type is null, so requestData needs
        // a non-null tag.
        switch (type){
            case "beiyun":
                module = 1;
                modelDate = "";
                break;
            case "huaiyun":
                module = 2;
                // Pregnancy sends the CalendarLogic20.getDayOffset value from birthDate to today,
                // plus deliveryDate. An offset of 3 with deliveryDate 100 sends "103".
                modelDate = (CalendarLogic20.getDayOffset(birthDate, todayDateline) + deliveryDate) + "";
                break;
            case "chanhou":
                module = 3;
                // Postpartum sends the birthday day count as given, while pre-pregnancy sends an
                // empty date.
                modelDate = babyBirthDate + "";
                break;
            default:
                break;
        }

    }

}
