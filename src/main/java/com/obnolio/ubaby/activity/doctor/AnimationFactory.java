/*
 * Builds preconfigured Android view animations (scale, rotate, alpha, translate, and a combined
 * scale-plus-alpha set) through one lazily created shared instance. Each builder takes a duration,
 * a fill-after flag and a repeat count, and its pivots or offsets are relative to the animated
 * view's own size, so callers only supply the value ranges. createAnimationSet reuses the scale
 * and alpha builders and then applies the same timing to the set itself.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

	private static AnimationFactory instance;

	private AnimationFactory() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * null check is not synchronized.
	 */
	public static AnimationFactory getInstance() {
		if (instance == null) {
			instance = new AnimationFactory();
		}
		return instance;
	}

	/**
	 * Scales uniformly, because from and to are used for both x and y, with the pivot at the
	 * view's centre (0.5 of its own width and height); e.g. 1.0 to 1.2 grows the view by 20%
	 * around its middle. A repeat of Animation.INFINITE loops forever and 0 plays once.
	 */
	public ScaleAnimation createScaleAnimation(float from,float to, long duration, boolean fillafter, int repeat) {
		ScaleAnimation animation = new ScaleAnimation(from, to,from,to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(duration);
		animation.setFillAfter(fillafter);
		animation.setStartOffset(0);
		animation.setRepeatCount(repeat);
		return animation;

	}

	public RotateAnimation createRotateAnimation(float start, float end, long duration, boolean xf, int repeat) {
		RotateAnimation animation = new RotateAnimation(start, end,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// A linear interpolator keeps the angular speed constant, so 0 to 360 over 4000 ms
		// repeated forever turns at a steady 90 degrees per second with no easing at the seam
		// between cycles.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(duration);
		animation.setRepeatCount(repeat);
		animation.setStartOffset(0);
		animation.setFillAfter(xf);
		return animation;
	}



	public AlphaAnimation createAlphaAnimation(float start, float end, long duration,boolean xf,int repeat){
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setFillAfter(xf);
		animation.setDuration(duration);
		animation.setRepeatCount(repeat);
		return animation;
	}

	public TranslateAnimation createTranslateAnimation(float xfrom, float xto,float yfrom,float yto,long duration, boolean fillafter,int repeat){
		// All four offsets are fractions of the view's own size; e.g. an xto of 1.0 ends the move
		// one full view width to the right.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,xfrom, Animation.RELATIVE_TO_SELF,xto,Animation.RELATIVE_TO_SELF,yfrom,Animation.RELATIVE_TO_SELF,yto);
		animation.setDuration(duration);
		animation.setRepeatCount(repeat);
		animation.setFillAfter(fillafter);
		return animation;
	}

	/**
	 * 创建动画集合
	 * @param start 开始缩放
	 * @param end  结束缩放
	 * @param astart 开始透明度
	 * @param aend 结束透明度
	 * @param duration 持续时长
	 * @param repeat 重复次数
	 * @param xf 是否保持结束状态
	 */
	public AnimationSet createAnimationSet(float start,float end,float astart,float aend,long duration,int repeat,boolean xf){
		// Passing true makes both children share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation animation =createScaleAnimation(start, end, duration, xf, repeat);
		AlphaAnimation alphaAnimation = createAlphaAnimation(astart,aend,duration,xf,repeat);
		set.addAnimation(animation);
		set.addAnimation(alphaAnimation);
		// Duration and fill-after set on the set are pushed down to both children, so the set and
		// its parts stay in step.
		set.setDuration(duration);
		set.setFillAfter(xf);
		set.setRepeatCount(repeat);
		return set;
	}
}
