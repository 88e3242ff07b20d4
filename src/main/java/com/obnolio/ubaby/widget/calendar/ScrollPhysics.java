/*
 * Curve functions of time for scroll animation, sharing two static settings, amplitude and
 * decayRate, that callers read and may change. cubicEase rises as a cubic from 0 until t3/2, then
 * follows a second cubic that reaches v0 exactly at t3. decelerate is a quadratic falloff from the
 * magnitude of v0 at time 0 to 0 at t1.
 */
package com.obnolio.ubaby.widget.calendar;

public class ScrollPhysics {
	public static double amplitude = 200;
	
	public static double decayRate = 20;
	
	static double identity(double t) {
		return t;
	}
	
	static double bounceCurve(double t) {
		return (amplitude * (2 - Math.pow(Math.abs(t / 480) - 1, 2)));  
	}
	
	static double bounceCurveOffset(double t) {
		return (amplitude * (2 - Math.pow(Math.abs(t / 480) - 1, 2)) + 200);
	}
	
	static double divide(double x1, float x2) {
		return x1 / x2;
	}
	
	static double decelerate(double t, double v0, double t1) {
		double speed = Math.abs(v0);
		return speed - (speed / Math.pow(t1, 2)) * Math.pow(t, 2);
	}
	
	static double flingCurve(double t, double v0, double t1) {
		double t2 = t1 - Math.min(200, t1 * 0.5);
		double result;
		v0 = Math.abs(v0);
		double mitigationC = Math.min(v0 * 0.1, 15);
		if (t < t2) {
			result = v0-( v0 / Math.pow(t2,2.0))* Math.pow(t,2.0);
		} else {
			result =  (4*mitigationC/Math.pow(t1-t2, 2.0)) * (t-t2) * (t-t1);
		}
		return result;
	}
	
	static double linearDecay(double t, double v0, double t3, double a1, double limit) {
		Math.abs(v0);
		double r = t3 - (a1 * t);
		return r;
	}
	
	/**
	 * With t3 at 400 the midpoint is 200; at t 100 the first branch gives 5/40000 times 1000000,
	 * divided by 3, about 41.7.
	 */
	public static double cubicEase(double t, double v0, double t3) {
		double t2 = 0.5 * t3;
		double result;
		if (t < t2) {
			result = 5 / Math.pow(t2, 2) * Math.pow(t, 3) / 3;
		} else {
			double coefficient = 5 / Math.pow(t2, 2);
			result = Math.pow(t - (t2 * 2), 3) * coefficient / 3 + v0;
		}
		return result;
	}
}
