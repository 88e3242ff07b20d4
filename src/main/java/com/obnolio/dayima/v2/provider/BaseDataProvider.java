/*
 * Base for list data providers that share one request-parameter list and page model, and run each
 * load on a new background thread guarded by a three-value state flag. loadData, also reached
 * through onLoadMore, starts a thread only while the state is idle, and that thread calls request.
 * Subclasses override request, and it must set the state back to idle when it finishes, or later
 * loads are ignored. Results are delivered through the result callback. The static helpers turn
 * timestamps, counts and durations into display strings and use no instance state.
 */
package com.obnolio.dayima.v2.provider;

import android.text.TextUtils;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.libcore.util.Misc;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 论坛数据的提供者 状态有 STATE_IDLE -- 空闲 STATE_LOADING -- 加载 STATE_CANCEL -- 中断
 * 
 * 注意：这里的数据均共享同一请求参数，如果参数发生变化，调用初始化参数方法。
 * 
 */
public class BaseDataProvider<T> implements IDataProvider {

	/**
	 * 分页信息
	 */
	protected PageModel pageModel = null;

	/**
	 * 加载完数据之后回调
	 */
	protected IResultCallBack<T> resultcallback = null;

	/**
	 * 当前参数
	 */
	protected List<BasicNameValuePair> currentParams = null;

	/**
	 * 请求数据线程。
	 */
	protected Thread executeThread = null;

	/**
	 * 状态-- 空闲
	 */
	public final static int STATE_IDLE = 0;

	/**
	 * 状态--加载
	 */
	public final static int STATE_LOADING = 1;

	/**
	 * 状态--取消
	 */
	public final static int STATE_CANCEL = 2;

	/**
	 * 当前状态
	 */
	protected volatile int state = STATE_IDLE;

	public BaseDataProvider() {
		super();
	}

	/**
	 * @param pageModel
	 *            分页信息
	 */
	public BaseDataProvider(PageModel pageModel) {
		this.pageModel = pageModel;
	}

	/**
	 * @param resultcallback
	 *            加载结果回调
	 */
	public BaseDataProvider(IResultCallBack<T> resultcallback) {
		this.resultcallback = resultcallback;
	}

	/**
	 * 带参与页码和回调的构造函数
	 * 
	 */
	public BaseDataProvider(List<BasicNameValuePair> currentParams,
			PageModel pageModel, IResultCallBack<T> resultcallback) {
		// The caller's list is stored by reference, so later changes the caller makes to it are
		// seen by the next request.
		this.currentParams = currentParams;
		this.pageModel = pageModel;
		this.resultcallback = resultcallback;
	}

	/**
	 * 带参数的构造函数
	 * 
	 */
	public BaseDataProvider(List<BasicNameValuePair> currentParams,
			IResultCallBack<T> resultcallback) {
		this.currentParams = currentParams;
		this.resultcallback = resultcallback;
	}

	/**
	 * 同步数据。
	 * 
	 * 仅在空闲状态下开启新线程执行请求。
	 */
	@Override
	public void loadData() {

		// Any state other than STATE_IDLE makes this call a no-op, so a second call during a load
		// does nothing.
		if (state == STATE_IDLE) {
			state = STATE_LOADING;
			// interrupt only sets the earlier thread's interrupt flag, so an earlier request keeps
			// running unless it checks that flag or is blocked in an interruptible call.
			if (executeThread != null) {
				executeThread.interrupt();
			}
			executeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// request runs on the new thread, not on the thread that called loadData.
					request();
				}
			});
			executeThread.start();
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initValuePairs(List<BasicNameValuePair> currentParams) {
		// Like updateValuePairs, this only replaces the shared reference; nothing is reloaded
		// until loadData runs.
		this.currentParams = currentParams;
	}

	/**
	 * 更新参数列表
	 */
	@Override
	public void updateValuePairs(List<BasicNameValuePair> currentParams) {
		this.currentParams = currentParams;
	}

	/**
	 * Empty here; the reset and reload on refresh has to come from a subclass.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 执行加载更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more is a plain loadData call here, so it shares the idle guard and the current
		// parameters and changes no page information.
		loadData();
	}

	/**
	 * 获取数据列表
	 */
	@Override
	public List<IBaseBean> obtainDataList() {
		// Returns null in the base class, so callers must handle a null list.
		return null;
	}

	/**
	 * 加载数据
	 */
	protected void request() {

	}

	/**
	 * 加载更多。
	 */
	protected void loadMore() {

	}

	// ***************************************其他方法****************************************************

	/**
	 * 列表时间显示格式化。
	 * 
	 * @param createtime
	 *            ：发表时间。
	 * @param requesttime
	 *            ：请求时间。
	 * @return
	 */
	public static String getDisplayTime(String createtime, String requesttime) {
		String strValue;
		// Either value missing gives an empty string before any parsing; non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		if (TextUtils.isEmpty(createtime) || TextUtils.isEmpty(requesttime)) {
			strValue = "";
			return strValue;
		}
		// Both inputs are milliseconds and are cut to whole seconds before subtracting. Example:
		// requesttime 1000125000 and createtime 1000000000 give time 125, so the result is 2
		// followed by the minutes suffix.
		long local = Long.parseLong(requesttime) / 1000;
		long net = Long.parseLong(createtime) / 1000;
		long time = local - net;
		// A creation time later than the request time gives a negative difference and also lands
		// in this branch.
		if (time <= 60) {
			strValue = Misc.getStrValue(R.string.forum_time_now);
		} else if (60 < time && time <= 60 * 60) {
			strValue = time / 60 + Misc.getStrValue(R.string.forum_time_min);
		} else if ((60 * 60) < time && time <= 60 * 60 * 24) {
			strValue = time / (60 * 60)
					+ Misc.getStrValue(R.string.forum_time_hour);
		} else if (time > 60 * 60 * 24) {
			// For more than a day, month-day-time is used when the creation year matches the
			// device's current year (not the request time's year), and the full date otherwise;
			// both use the default time zone.
			java.util.Date date = new java.util.Date(
					net * 1000L);
			Calendar ncal = Calendar.getInstance();
			ncal.setTimeInMillis(net * 1000L);
			Calendar lcal = Calendar.getInstance();
			if ((ncal.get(Calendar.YEAR)) == (lcal.get(Calendar.YEAR))) {
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				strValue = format.format(date);
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				strValue = format.format(date);
			}
		} else {
			strValue = "";
		}
		return strValue;
	}

	/**
	 * 获取当前时间间隔
	 * 
	 * @param requesttime
	 *            请求时间（毫秒）
	 * @return
	 */
	public static String getDisplayTime(String requesttime) {
		String strValue = "";
		if (TextUtils.isEmpty(requesttime)) {
			return strValue;
		}
		long currentTime = System.currentTimeMillis();
		long local = currentTime; // 加载完成时间
		long net = Long.parseLong(requesttime); // 服务器给的时间
		// Unlike the two-argument form, requesttime is compared with the device clock in
		// milliseconds, and only the difference is reduced to seconds.
		long time = (local - net) / 1000;
		if (time <= 60) {
			strValue = Misc.getStrValue(R.string.forum_time_now);
		} else if (60 < time && time <= 60 * 60) {
			strValue = time / 60 + Misc.getStrValue(R.string.forum_time_min);
		} else if ((60 * 60) < time && time <= 60 * 60 * 24) {
			strValue = time / (60 * 60)
					+ Misc.getStrValue(R.string.forum_time_hour);
		} else if (time > 60 * 60 * 24) {
			java.util.Date date = new java.util.Date(net);
			Calendar ncal = Calendar.getInstance();
			ncal.setTimeInMillis(net);
			Calendar lcal = Calendar.getInstance();
			if ((ncal.get(Calendar.YEAR)) == (lcal.get(Calendar.YEAR))) {
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				strValue = format.format(date);
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				strValue = format.format(date);
			}
		} else {
			strValue = "";
		}
		return strValue;
	}

	/**
	 * 转换为【万】单位。
	 * <p>
	 * int，小于10000时，不转换；大于等于10000时，转换成万为单位，保留一位小数。
	 * 
	 * @param count
	 * @return count
	 */
	public static String displayNumber(long count) {
		int flag = 10000;
		// Dividing by 10000 or 100000000 always terminates, because those divisors have only
		// factors 2 and 5, so divide without a scale cannot throw here.
		BigDecimal num1 = new BigDecimal(count);
		BigDecimal num2 = new BigDecimal(flag);
		double result = num1.divide(num2).doubleValue();
		String rs = "";
		// Examples: 9999 stays "9999"; 12345 gives 1.2345, which rounds to 1.2 and shows "1.2万";
		// 20000 shows "2.0万" because the double keeps its .0; 250000000 shows "2.5亿".
		if (count < flag) {
			rs = "" + count;
		} else if (count < (flag * flag)) {
			rs = round(result, 1) + "万";
		} else if (count > (flag * flag)) {
			double y = num1.divide(new BigDecimal(flag * flag)).doubleValue();
			rs = round(y, 1) + "亿";
		} else {
			rs = "" + count;
		}
		return rs;
	}

	/**
	 * 转换为【万】单位。
	 * <p>
	 * int，小于10000时，不转换；大于等于10000时，转换成万为单位，保留一位小数。
	 * 
	 * @param count
	 * @return count
	 */
	public static String displayNumber(int count) {
		// Same logic as the long version; flag * flag is 100000000, which still fits in an int.
		int flag = 10000;
		BigDecimal num1 = new BigDecimal(count);
		BigDecimal num2 = new BigDecimal(flag);
		double result = num1.divide(num2).doubleValue();
		String rs = "";
		if (count < flag) {
			rs = "" + count;
		} else if (count < (flag * flag)) {
			rs = round(result, 1) + "万";
		} else if (count > (flag * flag)) {
			double y = num1.divide(new BigDecimal(flag * flag)).doubleValue();
			rs = round(y, 1) + "亿";
		} else {
			rs = "" + count;
		}
		return rs;
	}

	/**
	 * 转换成时间 l
	 * <P>
	 * 秒 转成 时：分：秒
	 * 
	 * @param duration
	 * @return
	 */
	public static String displayDuration(int duration) {
		int s = 0;
		int f = 0;
		int m = 0;
		String rs = "";
		String rf = "";
		String rm = "";
		String jg = ":";
		// The first value is whole hours. Minutes and seconds are then taken from the remainder,
		// or from the whole duration when there are no hours.
		s = duration / 3600;
		f = 0;
		m = duration;
		// Examples: 3725 gives 1, 2, 5 and returns "01:02:05"; 3605 gives 1, 0, 5 and returns
		// "01:00:05"; 125 returns "02:05"; 59 returns "00:59".
		if (s > 0) {
			f = (duration % 3600) / 60;
			if (f > 0) {
				m = (duration % 3600) % 60;
			} else {
				m = duration % 3600;
			}
		} else {
			f = duration / 60;
			if (f > 0) {
				m = duration % 60;
			}
		}

		rs = "" + s;
		rf = "" + f;
		rm = "" + m;
		// Only single digits get a leading zero, so 100 hours prints as "100".
		if (s < 10) {
			rs = "0" + s;
		}
		if (f < 10) {
			rf = "0" + f;
		}
		if (m < 10) {
			rm = "0" + m;
		}
		if (s > 0) {
			return rs + jg + rf + jg + rm;
		} else if (f > 0) {
			return rf + jg + rm;
		} else if (m >= 0) {
			return "00" + jg + rm;
		} else {
			// Only a negative duration reaches this branch, because every non-negative input ends
			// with m >= 0; for example, -65 returns "-65s".
			return duration + "s";
		}

	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param v
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}

		// Going through Double.toString starts from the short decimal text of the double rather
		// than its exact binary value, so 2.675 at scale 2 rounds up to 2.68. Dividing by one only
		// applies the scale with half-up rounding.
		BigDecimal b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 返回更新动态的更新时间。
	 * <p>
	 * 更新时间为 刚刚、今天、昨天、n天前、n月前、n年前。
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String displayUpdateTime(long timeStamp) {
		String rs = "";

		long currentTime = System.currentTimeMillis();
		// Elapsed whole seconds from timeStamp (milliseconds) to the device clock; a future
		// timeStamp gives a negative value and returns 刚刚.
		long timeInterval = (currentTime - timeStamp) / 1000l;

		if (timeInterval < 60) {
			rs = "刚刚";
			return rs;// 刚刚
		}

		// Anything under an hour also reports 刚刚, so the first check only short-cuts the
		// under-a-minute case.
		long temp = timeInterval / 60l;
		if (temp < 60) {
			rs = "刚刚";
			return rs;// 刚刚
		}

		temp = temp / 60;
		// 今天 means less than 24 hours have passed, not that the time falls on the same calendar
		// day.
		if (temp < 24) {
			rs = "今天";
			return rs;// 今天
		}

		temp = temp / 24;
		if (temp < 30) {
			if (temp == 1) {
				rs = "昨天";
			} else {
				rs = String.valueOf(temp) + "天前";
			}
			return rs;// n天前
		}

		// Months are counted as 30 days and years as 12 such months. Example: 45 days gives 1月前;
		// 400 days gives 13 months and then 1年前.
		temp = temp / 30; // 月

		if (temp < 12) {
			rs = String.valueOf(temp) + "月前";
			return rs;// y月前
		} else {
			temp = temp / 12;
			rs = String.valueOf(temp) + "年前";
			return rs;// y年前
		}
	}

}
