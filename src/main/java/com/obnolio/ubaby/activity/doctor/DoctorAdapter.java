/*
 * Binds doctor models to rows showing an avatar, name, status and an optional message icon, and
 * reveals flagged rows one after another with scale animations. getView stores each row root in
 * its model and tags that root with the model, so startAnimation can check that the row still
 * shows that model. A chain starts in getView, then onAnimationEnd moves aniPosition forward and
 * calls startAnimation until the list ends or a row is no longer bound. notifyDataSetChanged and a
 * stopped chain both reset isFirst, which lets a new chain start.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseAdapter implements Animation.AnimationListener{

	
	public Context context;
	/**
	 * The constructor replaces this with the caller's own list, so later edits to that list show
	 * up here after notifyDataSetChanged.
	 */
	public List<MDoctorModel> dataList = new ArrayList<MDoctorModel>();
	public GlideLoadConfig glideLoadConfig;
	public ScaleAnimation scaleAnimation;
	//判断是否执行动画 防止复用
	public boolean isFirst = true;
	
	public List<View> views =  new ArrayList<View>();
	//动画执行的位置
	public int aniPosition = 0;
	
	class ViewHolder {
		ImageView imgIcon;
		TextView txtName;
		TextView txtStatus;
		ImageView messageIcon;
		RelativeLayout relativeRoot;
	}
	
	/**
	 * The Glide config is built once and reused for every avatar, with the group default avatar as
	 * placeholder and a circle crop.
	 */
	public DoctorAdapter(List<MDoctorModel> data,Context context) {
		super();
		this.dataList = data;
		this.context = context;
		glideLoadConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.group_default_avatar).setCropCircle(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = LayoutInflater.from(context).inflate(R.layout.match_doctor_item, null);
			viewHolder.imgIcon = (ImageView) converView.findViewById(R.id.imgIcon);
			viewHolder.txtName = (TextView) converView.findViewById(R.id.txtName);
			viewHolder.txtStatus = (TextView) converView.findViewById(R.id.txtStatus);
			viewHolder.relativeRoot = (RelativeLayout) converView.findViewById(R.id.relativeRoot);
			viewHolder.messageIcon = (ImageView) converView.findViewById(R.id.messageIcon);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		final MDoctorModel doctorModel = dataList.get(position);
		
		// Links model and row both ways; when this root is recycled for another position its tag
		// changes, and the old model's view then fails the identity check in startAnimation.
		doctorModel.view = viewHolder.relativeRoot;
		viewHolder.relativeRoot.setTag(doctorModel);
		viewHolder.txtStatus.setText(doctorModel.docStatus);
		viewHolder.txtName.setText(doctorModel.docName);
		if (doctorModel.isShowMessage) {
			// The slide runs only while isMessageAni is set; the listener clears it at the end, so
			// later binds of this model clear the icon's animation instead of replaying it.
			if (doctorModel.isMessageAni) {
				TranslateAnimation message_anim = AnimationTools.getInstance().getTranslationAnimation(0f, 0.5f, 0f, 0f, 400L, false, 0);
				message_anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						doctorModel.isMessageAni = false;
					}
				});
				viewHolder.messageIcon.startAnimation(message_anim);
			} else {
				viewHolder.messageIcon.clearAnimation();
			}
			viewHolder.messageIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.messageIcon.setVisibility(View.INVISIBLE);
		}

		GlideUtils.loadStringRes(viewHolder.imgIcon, doctorModel.docImgUrl, glideLoadConfig, null);
		// isFirst lets only one chain start per data change, or again once a chain stops at a row
		// that is not bound. From there, onAnimationEnd advances through the following positions.
		if(doctorModel.startAni && isFirst){
			isFirst = false;
			startAnimation(position);
		}else{
		    // Rows still flagged startAni keep whatever visibility the inflated or recycled view
		    // already has, so the chain in startAnimation is what shows them.
		    if(!doctorModel.startAni){
		        viewHolder.relativeRoot.setVisibility(View.VISIBLE);
		    }
		}
		return converView;
	}
	
	
	
	@Override
	public void notifyDataSetChanged() {
		// The new data may hold newly flagged rows, so the next bind of one may start a chain
		// again.
		super.notifyDataSetChanged();
		isFirst = true;
	}

	/**
	 * 执行动画
	 * @param position
	 */
	public void startAnimation(int position) {
		aniPosition = position;
			View view = dataList.get(aniPosition).view;
			// The chain stops when the row was never bound or its root now shows another model,
			// and isFirst is reset so a later bind can restart it; for example, if position 3's
			// root was reused for position 10, its tag is model 10 and the chain halts at 3.
			if (view == null || view.getTag() != dataList.get(aniPosition)) {
				isFirst = true;
				return;
			}
			dataList.get(aniPosition).startAni = false;
			view.setVisibility(View.VISIBLE);
			
			scaleAnimation = AnimationTools.getInstance().getScaleAnimation(0f, 1f, 500L, true, 0);
			scaleAnimation.setAnimationListener(this);
			view.startAnimation(scaleAnimation);
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each following position is animated in turn, whether or not its startAni flag was set,
		// until aniPosition reaches the list size.
		aniPosition++;
		if(aniPosition < dataList.size()){
			startAnimation(aniPosition);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
