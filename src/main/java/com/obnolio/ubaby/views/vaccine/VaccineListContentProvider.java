/*
 * Binds one vaccine row of the vaccine list. It inflates the row layout only when there is no
 * recycled view, keeps the child views in a holder stored as the view's tag, and fills them from a
 * VaccineListBean. Checkbox taps go to one static listener shared by every instance, so
 * setCheckBoxListener must be called before taps have any effect.
 */
package com.obnolio.ubaby.views.vaccine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;

public class VaccineListContentProvider implements IViewProvider {
	public interface OnCheckBoxClicked{
		public void onchecboxChange(int position);
	}
	/**
	 * Static, so the last listener set applies to every row of every instance; while it is null,
	 * taps on the checkbox do nothing.
	 */
	static OnCheckBoxClicked mListener = null;
	/**
	 * 返回此provider的类型
	 */
	@Override
	public int getStateType() {
		return 0;
	}
	/**
	 * 缓存类
	 *
	 */
	private class ConentHeadHolder {
		public TextView vacIsneccery;
		public TextView vacName;
		public TextView vacNum;
		public TextView vacFunc;
		public TextView vacIsfree;
		public CheckBox vacUsed;
		public View rlRightContent;
	}
	/**
	 * 设置checbox监听
	 * @param listener
	 */
	public static void setCheckBoxListener(OnCheckBoxClicked listener){
		mListener = listener;
	}
	/**
	 * 绘制view
	 */
	@Override
	public View getItemView(View convertView, LayoutInflater inflater,final int position,Object data) {
		// A recycled view already carries its holder as its tag, so the cast below relies on every
		// convertView passed in having been created by this method.
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.vaccine_item_content, null);
			ConentHeadHolder holder = new ConentHeadHolder();
			holder.vacIsneccery = (TextView) item.findViewById(R.id.tv_vac_isneccery);
			holder.vacName = (TextView) item.findViewById(R.id.tv_vac_name);
			holder.vacNum = (TextView) item.findViewById(R.id.tv_vac_num);
			holder.vacFunc = (TextView) item.findViewById(R.id.tv_vac_func);
			holder.vacIsfree = (TextView) item.findViewById(R.id.tv_vac_isfree);
			holder.vacUsed = (CheckBox) item.findViewById(R.id.cb_vac_used);
			holder.rlRightContent = item.findViewById(R.id.rl_right_content);
			item.setTag(holder);
			convertView = item;
		} 
		final ConentHeadHolder holder = (ConentHeadHolder) convertView.getTag();
		
		if(null != data){
			
			VaccineListBean topic = (VaccineListBean) data;
			setViewValue(holder, topic);
		}
		// A new listener is attached on every bind, so a recycled checkbox reports the position of
		// the row it now shows, not the row it was first created for.
		holder.vacUsed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onchecboxChange(position);
					// The box is read after the tap has toggled it, so the message appears only
					// when the box becomes checked.
					if(holder.vacUsed.isChecked()){
						Misc.alertCenter("完成一个疫苗棒棒嗒");//弹出吐司
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 对控件赋值
	 * @param holder
	 * @param topic
	 */
	private void setViewValue(ConentHeadHolder holder,VaccineListBean topic){
		if(topic.isnecessary){//判断是否是必要疫苗
			holder.vacIsneccery.setText("必打");
		}else{
			holder.vacIsneccery.setText("可选");
		}
		holder.vacName.setText(topic.vaccineName);
		holder.vacNum.setText(topic.vaccineNum);
		holder.vacFunc.setText(topic.vaccinefunction);
		
		if(topic.isFree){//是否是免费疫苗
			holder.vacIsfree.setText("免费");
		}else{
			holder.vacIsfree.setText("付费");
		}
		// The checked state is copied from the bean and then read back to choose the styling: used
		// vaccines share one color and icon, and unused ones are styled by whether they are
		// necessary.
		holder.vacUsed.setChecked(topic.isUsed);//是否已经使用
		//是否已经使用，使用过的
		if(holder.vacUsed.isChecked()){
			holder.vacIsneccery.setBackgroundResource(R.drawable.vaccine__grey_icon);
			holder.vacName.setTextColor(0xFFA8A8A8);
			holder.vacNum.setTextColor(0xFFA8A8A8);
			holder.vacFunc.setTextColor(0xFFA8A8A8);
			holder.vacIsfree.setTextColor(0xFFA8A8A8);
		}else{
			holder.vacName.setTextColor(0xFF333333);
			holder.vacNum.setTextColor(0xFF999999);
			if(topic.isnecessary){
				holder.vacIsneccery.setBackgroundResource(R.drawable.vaccine__green_icon);
			}else{
				holder.vacIsneccery.setBackgroundResource(R.drawable.order_pay);
			}
			holder.vacIsfree.setTextColor(0xFF7CDB7A);
		}
		// isShow is false only when there is no baby id and no dated stage has come before, and
		// then the rl_right_content block is hidden.
		if(!topic.isShow){
			holder.rlRightContent.setVisibility(View.GONE);
		}else{
			holder.rlRightContent.setVisibility(View.VISIBLE);
		}
	}
	
	
}
