/*
 * Shows a guide tip in a transparent, focusable popup that closes when the user touches outside
 * it. Each call to show builds a new popup from the layout, fills in the text and places it at a
 * fixed offset from the window's top-right corner. dismiss closes only the popup built most
 * recently and does nothing before the first show.
 */
package com.obnolio.ubaby.activity.tools;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/**
 * 引导弹框
 */
public class GuidePopup{
	private PopupWindow popupWindow;
	/**引导内容**/
	private TextView contentView;
	/**引导框位置**/
	private Rect bounds = new Rect();
	/**控件在屏幕的坐标**/
	private final int[] location = new int[2];
	
	
	
	private void initPopup(){
		View popContent = MiscUtils.inflateView( R.layout.fetal_pop_guide);
		contentView = (TextView)popContent.findViewById(R.id.contentTxt);
		popupWindow = new PopupWindow(ApplicationManager.getContext());
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popContent);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Colour 0 is fully transparent. Setting a background is what lets the outside-touch
		// setting close the popup on older platform versions.
		ColorDrawable colorDrawable = new ColorDrawable(0);//透明
		popupWindow.setBackgroundDrawable(colorDrawable);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
	}
	
	
	
	/**展示框
	 * @param anchor 锚定控件
	 * @param txt 引导内容
	 */
	public void show(View anchor,String txt){
		// The popup is rebuilt on every call, so the fields point to the newest one, and an
		// earlier popup is no longer reached by dismiss.
		initPopup();
		// Null or empty text keeps the layout's default text.
		if(!TextUtils.isEmpty(txt)){
			contentView.setText(txt);
		}
		anchor.getLocationOnScreen(location);
		bounds. set(location[0], location[1]+MiscUtils.pxToDp(30.0F), location[0] + anchor.getWidth()-MiscUtils.pxToDp(33.0F), location[1] + anchor.getHeight()+MiscUtils.pxToDp(10.0F));
		// The anchor only supplies the window. The position comes from the gravity plus offsets of
		// 24dp from the right edge and 58dp from the top.
		popupWindow.showAtLocation(anchor,Gravity.TOP|Gravity.RIGHT,MiscUtils.dpToPx(24.0F), MiscUtils.dpToPx(58.0F));   
	}
	
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
}
