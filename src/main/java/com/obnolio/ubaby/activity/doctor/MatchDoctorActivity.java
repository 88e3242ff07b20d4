/*
 * Screen that follows a question's doctor matching, first with looping circle and icon animations
 * and then with a grid of matched doctors and the question text. The launching intent picks the
 * mode: an isComplete extra of "1" loads the question once and shows its result, while any other
 * value plays the intro animation and polls the presenter every minute until a completed result
 * arrives. QuestionPresenter reports back through showDoctors, showQuestion and showError.
 * Conversation listeners, added in onResume and removed in onPause and onDestroy, pass new
 * conversations to the presenter and mark doctors as replied. The doctors list, conversationIndex
 * and the adapter share state, with conversationIndex mapping a conversation id to a position in
 * doctors.
 */
package com.obnolio.ubaby.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.im.ctrl.conversation.ConversationChangeListener;
import com.obnolio.im.ctrl.conversation.ConversationListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.views.components.ScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchDoctorActivity extends Main implements  View.OnClickListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener,QuestionView {

	private ImageView circleImage;
	private ImageView wideCircleImage;
	private ImageView overImage;
	private ImageView icon1, icon2, icon3, icon4;
	private RelativeLayout circleLayout, overLayout;
	private TextView overText, matchErrorText;
	private LinearLayout questionLayout;

	private TextView centerText;
	private ScrollGridView gridView;
	public MatchDoctorAdapter adapter;
	private TextView leftButton;
	public  RelativeLayout titleBar;
	public ScrollView scrollView;
	public AnimationFactory animationHelper;
	/**
	 * Gates playIconAnimation. It is cleared in onPause and set again by animationHandler, so no
	 * new icon sequence starts while paused, and playback resumes on the next rotation message.
	 */
	public boolean resumed = true;
	/**
	 * True once a finished question is shown; it stops the polling loop from rescheduling and
	 * makes conversation pushes be ignored.
	 */
	public boolean completed= false;

	public String questionId;
	public ArrayList<DoctorItem> doctors = new ArrayList<DoctorItem>();
	/**
	 * Filled only for items that addDoctors appends when the incoming list is longer than the
	 * current one.
	 */
	public HashMap<String, Integer>conversationIndex =new HashMap<String, Integer>();
	public QuestionPresenter controller;
	public Handler refreshHandler;
	/**
	 * Polling period in milliseconds, i.e. one minute.
	 */
	public final long refreshInterval = 60000L;
	/**
	 * Computed at construction: the screen width minus 30 dp and minus 234 dp, split into four
	 * equal gaps; e.g. a 1080 px screen at density 3 gives (1080 - 90 - 702) / 4 = 72 px.
	 */
	public int horizontalSpacing = (MiscUtils.getScreenWidth()-MiscUtils.dpToPx(30.0f)-MiscUtils.dpToPx(234.0f))/4;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Reads questionId and isComplete from the launching intent, binds the views and attaches the
	 * adapter over the shared doctors list before choosing a mode.
	 */
	public void initViews() {
		Intent intent = this.getIntent();
		questionId = intent.getStringExtra("questionId");
		String isComplete=intent.getStringExtra("isComplete");
		titleBar=(RelativeLayout)findViewById(R.id.view_titlebar);
		questionLayout=(LinearLayout)findViewById(R.id.questionLayout);

		matchErrorText=(TextView)findViewById(R.id.txtMatchError);
		overLayout=(RelativeLayout)findViewById(R.id.relativeOver);
		overText=(TextView)findViewById(R.id.txtOver);
		overImage=(ImageView)findViewById(R.id.imgOver);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		centerText=(TextView)findViewById(R.id.center_view);
		leftButton=(TextView)findViewById(R.id.left_btn);
		gridView = (ScrollGridView) findViewById(R.id.gridView);
		circleLayout=(RelativeLayout) findViewById(R.id.relativeCircle);
		wideCircleImage = (ImageView) findViewById(R.id.wideCircleView);
		circleImage = (ImageView) findViewById(R.id.circleImageView);

		adapter = new MatchDoctorAdapter(doctors, this);
		gridView.setVerticalSpacing(MiscUtils.dpToPx(10.0f));
		gridView.setHorizontalSpacing(horizontalSpacing);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		controller=new QuestionPresenter(this);

		icon1 = (ImageView) findViewById(R.id.icon1);
		icon2 = (ImageView) findViewById(R.id.icon2);
		icon3 = (ImageView) findViewById(R.id.icon3);
		icon4 = (ImageView) findViewById(R.id.icon4);
		//设置容器的大小为屏幕
		RelativeLayout.LayoutParams circleParams =(RelativeLayout.LayoutParams)circleLayout.getLayoutParams();
		// The height also takes the screen width, so the container stays square whatever the
		// screen height.
		circleParams.width =circleParams.height= MiscUtils.getScreenWidth();

		leftButton.setOnClickListener(this);

		// Only the exact string "1" counts as complete; a missing extra or any other value takes
		// the animated polling path.
		if(!TextUtils.isEmpty(isComplete)&&isComplete.equals("1")){
			showLoading();
			titleBar.setVisibility(View.VISIBLE);
			centerText.setVisibility(View.VISIBLE);
			circleLayout.setVisibility(View.GONE);
			titleBar.setBackgroundResource(R.color.white);
			leftButton.setBackgroundResource(R.drawable.common_back);
			completed=true;
			// This is a one-shot load, because polling is never scheduled on this path.
			controller.loadUserQuestion(questionId);
		}else{
			completed=false;
			startIntroAnimation();
			scheduleRefresh();
		}
	}

	/**
	 * Builds the polling handler once and, unless completed, posts message 10010 at once. Each
	 * 10010 reloads the question, drops any queued duplicates and posts itself again after
	 * refreshInterval while completed is still false, leaving a single pending poll after each
	 * run.
	 */
	public void scheduleRefresh(){

			if(refreshHandler==null){
				refreshHandler=new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if(msg.what==10010) {
							controller.loadUserQuestion(questionId);
							refreshHandler.removeMessages(10010);
							if (!completed) {
								refreshHandler.sendEmptyMessageDelayed(10010, refreshInterval);
							}
						}
						return false;
					}
				});
			}
			if(!completed){
				refreshHandler.sendEmptyMessage(10010);
			}
	}
	/**
	 * 标记会话已回复
	 */
	public void markConversationsReplied(List<Conversation>conversations){
		// A null or empty list does nothing. Only conversations with tag 6 whose id is in
		// conversationIndex mark a doctor, setting both selected and expanded, and the adapter
		// refreshes once for each match.
		if(conversations!=null){
			int size = conversations.size();
			if(size>0){
				for(int i=0;i<size;i++){
					Conversation item = conversations.get(i);
					if(item.getTag()==6){
						String conversationId = item.getConversaionId();
						if(conversationIndex.containsKey(conversationId)){
							int index=conversationIndex.get(conversationId).intValue();
							DoctorItem doctor = doctors.get(index);
							doctor.selected =true;
							doctor.expanded=true;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	@Override
	public void showDoctors(List<DoctorItem> newDoctors) {
		// Leaves completed false, so the polling loop keeps rescheduling while the match is still
		// in progress.
		hideLoading();
		addDoctors(newDoctors);
		adapter.notifyDataSetChanged();
		completed=false;
	}

	@Override
	public void showQuestion(List<DoctorItem> doctorList,
	                         ArrayList<PictureItem> list, String title, String text) {
		hideLoading();
        leftButton.setBackgroundResource(R.drawable.common_back);
		// The title is passed on as the no-match message that showQuestionContent shows when there
		// are no doctors.
		addDoctors(doctorList);
        showQuestionContent(list, title, text);
		// Setting completed stops the next poll from rescheduling and makes later conversation
		// pushes be ignored.
		completed=true;
	}

	@Override
	public void showError(Object data) {
		hideLoading();
		// A null payload only logs a network-error resource. Any non-null payload shows the circle
		// area again and makes the title bar transparent.
		if(data==null){
			MiscUtils.logResource(R.string.public_refresh_net_err);
		}else{
			circleLayout.setVisibility(View.VISIBLE);
			titleBar.setBackgroundResource(R.color.transparent);
		}

	}

	/**
	 * Treats data as the full current list, so data must not be null. If data is longer than
	 * doctors, only the tail past the current size is appended and indexed by conversationId;
	 * otherwise doctors is replaced wholesale. E.g. holding 2 and receiving 5 appends items 2, 3
	 * and 4 under those indices, while holding 5 and receiving 3 copies all 3 without touching
	 * conversationIndex.
	 */
	public void addDoctors(List<DoctorItem> data){
		List<DoctorItem>newAdd = new ArrayList<DoctorItem>();
		int size = doctors.size();
		int newsize = data.size();
		if(newsize>size){
			for(int i=size;i<newsize;i++){
				DoctorItem item = data.get(i);
				conversationIndex.put(item.conversationId, i);
				newAdd.add(item);
			}
			doctors.addAll(newAdd);
		}else{
			doctors.clear();
			doctors.addAll(data);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MatchDoctorActivity.this, DoctorTalkDetailActivity.class);
		DoctorItem item = doctors.get(position);
		// Clears the replied mark on the tapped doctor before opening its detail screen.
		item.selected =false;
		adapter.notifyDataSetChanged();
		// The local doctorId actually holds matchId, so the "doctorId" extra carries item.doctorId
		// and the "matchId" extra carries item.matchId.
		String doctorId = item.matchId;
		intent.putExtra("doctorId", item.doctorId);
		intent.putExtra("questionId", questionId);
		intent.putExtra("matchId", doctorId);
		intent.putExtra("conversationId", item.conversationId);
		startActivity(intent);
	}

	public void showQuestionContent(ArrayList<PictureItem> pictures, String errorText, String contentText){
		// Switches from the animation layout to the static result layout by hiding the circle,
		// moving the scroll view 45 dp down below the title bar and showing the header and the
		// question.
		circleLayout.setVisibility(View.GONE);
		titleBar.setBackgroundResource(R.color.white);
		((RelativeLayout.LayoutParams)scrollView.getLayoutParams()).topMargin=MiscUtils.dpToPx(45.0f);
		scrollView.setBackgroundResource(R.color.white);
		overLayout.setVisibility(View.VISIBLE);
		centerText.setVisibility(View.VISIBLE);
		questionLayout.setVisibility(View.VISIBLE);

		// Adds the question view only when the layout is empty, so repeated calls don't stack
		// copies.
		if(questionLayout.getChildCount()==0){
			QuestionContentView questionView = new QuestionContentView(this, null,pictures, contentText,false);
			questionLayout.addView(questionView);
		}

		// With 3 doctors the header shows the found icon and a success text containing 3. With
		// none it shows the not-found icon and errorText and hides the grid.
		int size = doctors.size();
		if(size>0){
			gridView.setVisibility(View.VISIBLE);
			overImage.setBackgroundResource(R.drawable.find_icon);
			overText.setText("以成功匹配"+size+"位医生");
		}else{
			overImage.setBackgroundResource(R.drawable.not_find_icon);
			overText.setText("未匹配到医生");
			matchErrorText.setText(errorText);
			matchErrorText.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
	}
	/**
	 * Any message restarts the four-icon sequence from icon1, resetting the counter and turning
	 * playback back on.
	 */
	@SuppressLint("HandlerLeak")
	Handler animationHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			animationCount=0;
			resumed =true;
			playIconAnimation(0);
			return false;
		}
	});

	public void startIntroAnimation(){
		animationHelper = AnimationFactory.getInstance();
		// The rotation takes 4 s per turn and the 1 s pulse from 1.0 to 1.2 loops forever. The
		// rotation's start and each of its repeats post a message 500 ms later, so the icon
		// sequence restarts half a second into every turn.
		final RotateAnimation rotateAnimation = animationHelper.createRotateAnimation(0.0f, 360.0f, 4000, false, Animation.INFINITE);
		circleImage.startAnimation(rotateAnimation);
		final ScaleAnimation scaleAnimation = animationHelper.createScaleAnimation(1.0f, 1.2f, 1000, false,
				Animation.INFINITE);
		wideCircleImage.startAnimation(scaleAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try{
				animationHandler.sendEmptyMessageDelayed(1,500);}catch (Exception e){e.printStackTrace();}

			}
			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				try {
					animationHandler.sendEmptyMessageDelayed(1, 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Counts the icon animations finished in the current cycle; animationHandler resets it to 0.
	 */
	int animationCount=0;
	public void playIconAnimation(int index) {
		if(resumed){
			// A fresh set for each icon grows from 1.0 to 1.2 while fading from opaque to
			// transparent over 920 ms, plays once and holds the faded end state. Index 0 to 3 maps
			// to icon1 to icon4, and any other index does nothing.
			AnimationSet animation = animationHelper.createAnimationSet(1, 1.2f, 1, 0, 920, 0, true);
			animation.setAnimationListener(this);
			if (index == 1) {
				icon2.setVisibility(View.VISIBLE);
				icon2.startAnimation(animation);
			} else if (index == 2) {
				icon3.setVisibility(View.VISIBLE);
				icon3.startAnimation(animation);
			} else if (index == 3) {
				icon4.setVisibility(View.VISIBLE);
				icon4.startAnimation(animation);
			} else if (index == 0) {
				icon1.setVisibility(View.VISIBLE);
				icon1.startAnimation(animation);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation instanceof AnimationSet) {
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the icon sets use this listener. Each end advances the counter and starts the next
		// icon, so the first, second and third ends start icons 2, 3 and 4 and the fourth stops
		// the chain; about 4 × 920 = 3680 ms, inside one 4 s turn.
		if (animation instanceof AnimationSet) {
			int next = animationCount+1;
			animationCount++;
			if (next < 4) {
				playIconAnimation(next);
			}
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 监听对话改变的事件
	 */
	ConversationChangeListener conversationChangeListener = new ConversationChangeListener() {
		@Override
		public void onConversationChange(List<Conversation> data) {
				// Ignores changes until at least one doctor is loaded, because replies are matched
				// to doctors.
				if(doctors.size()>0){
					markConversationsReplied(data);
				}

		}
	};

	/**
	 * 加载会话监听器
	 */
	ConversationListener conversationListener = new ConversationListener() {
		@Override
		public void onAdded(List<Conversation> data) {
			// New conversations go to the presenter only while matching is in progress.
			if(!completed){
				Log.e("aa", "push"+completed+questionId);
				controller.onConversationsLoaded(data,questionId);
			}

		}

		@Override
		public void onRemoved(List<Conversation> data) {

		}
	};


	@Override
	public void onClick(View v) {
			if(v.getId()==R.id.left_btn){
				finish();
			}
	}
	@Override
	protected void onPause() {
		// Stops new icon sequences and removes both listeners while paused; onResume adds them
		// again, so each registration stays paired with a removal.
		resumed=false;
		ChatSender.getInstance().getConversationService().removeConversationListener(conversationListener);
		ChatSender.getInstance().getConversationService().removeConversationChangeListener(conversationChangeListener);
		super.onPause();
	}
	@Override
	protected void onResume() {
		ChatSender.getInstance().getConversationService().addConversationListener(conversationListener);
		ChatSender.getInstance().getConversationService().addConversationChangeListener(conversationChangeListener);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Removes the listeners, stops the two looping animations and drops any pending poll, so
		// that message 10010 no longer reaches the presenter.
		ChatSender.getInstance().getConversationService().removeConversationListener(conversationListener);
		ChatSender.getInstance().getConversationService().removeConversationChangeListener(conversationChangeListener);
		wideCircleImage.clearAnimation();
		circleImage.clearAnimation();
		if(refreshHandler!=null){
			refreshHandler.removeMessages(10010);
		}
		super.onDestroy();
	}
	@Override
	public void finish() {
		super.finish();
	}
}
