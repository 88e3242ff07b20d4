/*
 * Static curves for a calendar swipe animation: some methods turn a drag distance into a duration,
 * others give the displacement at time t within that duration.
 */
package com.obnolio.ubaby.widget.calendar;

public class CalendarAnim {
	public static double SIN_T = 200;
	public static double FRAME_T = 20;
	static double getDampT2(double dx1) {
		// Duration peaks at a distance of 480: dx1 = 480 gives 200 × 2 = 400, while 0 or 960 gives
		// 200 × 1 = 200.
		return SIN_T * (2- Math.pow(Math.abs(dx1/480.0) -1, 2));
	}
	static double getDampT2WithTail(double dx1) {
		return SIN_T * (2- Math.pow(Math.abs(dx1/480.0) -1, 2)) + 200.0;
	}
	static double getDampTSpeed(double dx1, float speed) {
		return dx1/speed;
	}
	static double getDampA(double x) {
		return x;
	}
	static double getDampX2(double t, double x0, double T) {
		//x = a - a/T^2*t^2;
		x0 = Math.abs(x0);
		// Falls from |x0| at t = 0 to zero at t = T.
		return x0 - x0 / Math.pow(T, 2) * Math.pow(t, 2);
	}
	static double getDampX2WithTail(double t, double x0, double T) {
		// The tail starts at T minus min(200, T/2); with T = 600, P0 = 400.
		double P0 = T - Math.min(200.0, 0.5 * T);
		x0 = Math.abs(x0);
		double peek = Math.min(0.1 * x0, 15);
		double x ;
		if (t < P0 ) {
			//以下是抛物线
			x = x0 - x0 / Math.pow(P0, 2) * Math.pow(t, 2);
		} else {//以下是尾部的开口向上抛物线部分
			// Zero at P0 and at T, dipping to −peek midway, so the motion overshoots by at most
			// 15.
			x = 4*peek/Math.pow(T-P0,2)*(t-P0)*(t-T);
		}
		return x;
		
	}
	static double getDampXSpeed(double t, double x0, double dx1, double speed, double T) {
		double a = Math.abs(x0);
		// Moves linearly from dx1, dropping by speed per unit of time.
		double x = dx1 - speed * t;
		return x;
	}
	public static double getDampX3(double t, double x0, double T) {
		double T0 = T * 0.5;
		double peekY = 5;
		
		// two cubic pieces; the second one ends at x0 when t = 2 * T0
		double x;
		if (t <T0) {
			x = peekY / Math.pow(T0, 2) * Math.pow(t, 3) / 3;
		} else {
			// At t = 2 × T0 the cubic term is zero, so x equals x0.
			x = peekY / Math.pow(T0, 2) * (Math.pow(t - 2 * T0, 3))/3 + x0;
		}
		return x;
	}
}
