/*
 * Builds ready-configured Android view animations: scale, rotate, fade, move, and a combined
 * scale-plus-fade. All of them come from one shared instance returned by getInstance. Each builder
 * creates the animation, copies the caller's duration, repeat count and fill-after flag onto it,
 * and returns it unstarted for the caller to attach to a view. The combined builder reuses the
 * scale and fade builders and wraps their results in a set.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 获取动画
 */
public class AnimationTools {
    /**
     * Null until the first getInstance call creates the instance; after that the same object is
     * handed back on every call.
     */
    public static AnimationTools animationTools;

    private AnimationTools() {
    }

    public static AnimationTools getInstance() {
        // The constructor is private, so this lazy creation is the only place an instance is made.
        if (animationTools == null) {
            animationTools = new AnimationTools();
        }
        return animationTools;
    }

    /**
     * 
     * @param fromXY
     *        缩放的起始值
     * @param toXY
     *        结束值
     * @param duration
     *        动画的周期
     * @param fillAfter
     *        结束时是否保持动画状态
     * @param repeatCount
     *        重复次数
     */
    public ScaleAnimation getScaleAnimation(float fromXY, float toXY, long duration, boolean fillAfter, int repeatCount) {
        /**
         * fromX ： 起始x缩放比例
         * toX ： 结束x缩放比例
         * fromY:  起始y缩放比例
         * toY ： 结束y缩放比例
         * pivotXType ： X轴中心点的模式
         * pivotXValue ： X轴中心点的值
         * pivotYType： Y轴中心点的模式
         * pivotYValue：Y轴中心点的值
         */
        ScaleAnimation animation = new ScaleAnimation(fromXY, toXY, fromXY, toXY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        
        // The same from/to value drives both X and Y, so the view scales uniformly, and the 0.5
        // self-relative pivots anchor it on its centre. For example, fromXY 1 and toXY 2 doubles
        // width and height about the middle.
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setStartOffset(0);// 动画周期起始的时间
        animation.setRepeatCount(repeatCount);// 如果小于0为重复无数次
        return animation;
    }

    /** 旋转动画 */
    public RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees, long duration, boolean fillAfter,
            int repeatCount) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Replaces the default accelerate-decelerate curve so the spin runs at constant speed;
        // when repeated, a continuous rotation then shows no slowdown at each turn boundary.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(duration);// 设置动画持续时间
        rotateAnimation.setRepeatCount(repeatCount);// 设置重复次数
        rotateAnimation.setStartOffset(0);// 动画周期起始的时间
        rotateAnimation.setFillAfter(fillAfter); // 旋转结束后是否保持结束时的状态
        return rotateAnimation;
    }

    /** 透明动画 */
    public AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, long duration, boolean fillAfter,
            int repeatCount) {
        // No interpolator is set here, so the fade follows the Animation default curve.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setFillAfter(fillAfter);// 动画周期结束后，是否停留在结束状态上
        alphaAnimation.setDuration(duration);// 动画持续时间
        alphaAnimation.setRepeatCount(repeatCount);
        return alphaAnimation;
    }

    /**
     * 
     * @param fromX
     *        x轴起始的位置
     * @param toX
     *        x轴到达的位置
     * @param fromY
     *        y轴起始位置
     * @param toY
     *        y轴到达的位置
     * @param duration
     *        动画加载时间
     */
    public TranslateAnimation getTranslationAnimation(float fromX, float toX,
            float fromY, float toY, long duration, boolean fillAfter, int repeatCount) {
        // RELATIVE_TO_SELF makes every value a multiple of the view's own size rather than pixels:
        // toX 1.0 shifts the view right by its full width, and -0.5 shifts it left by half.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX,
                TranslateAnimation.RELATIVE_TO_SELF, toX, TranslateAnimation.RELATIVE_TO_SELF, fromY,
                TranslateAnimation.RELATIVE_TO_SELF, toY);
        translateAnimation.setDuration(duration);// 动画持续时间
        translateAnimation.setRepeatCount(repeatCount);// 指定动画的重复次数
        translateAnimation.setFillAfter(fillAfter);// 指定动画结束后是否保持结束后的效果
        return translateAnimation;
    }

    /**
     * Scale and fade run together over the same duration; unlike the single builders, repeatCount
     * comes before fillAfter in this signature.
     */
    public AnimationSet getAnimationScaleToAlpha(float fromXY, float toXY, float fromAlpha, float toAlpha,
            long duration, int repeatCount,
            boolean fillAfter) {
        // Passing true makes every child share the set's interpolator instead of using its own.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = getScaleAnimation(fromXY, toXY, duration, fillAfter, repeatCount);
        AlphaAnimation alphaAnimation = getAlphaAnimation(fromAlpha, toAlpha, duration, fillAfter, repeatCount);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // The children were already built with this same duration and fill flag, so the set-level
        // values agree with them.
        animationSet.setDuration(duration);// 持续时间
        animationSet.setFillAfter(fillAfter);// true表示保持动画停留在结束时的状态
        animationSet.setRepeatCount(repeatCount);// 动画重复次数
        return animationSet;
    }
}
