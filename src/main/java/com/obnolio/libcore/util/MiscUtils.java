/*
 * Static helpers for an Android app: logging, string joining and wrapping, lenient number parsing,
 * date formatting, dp/sp/px conversion, resource and metadata lookup, view cleanup, toasts and
 * activity launching. Most helpers that need a context reach the application through
 * ApplicationManager.getInstance() or getContext(), so they only work once that singleton is set
 * up. The lower half of the class is mostly aliases that forward to one primary implementation:
 * every parse-named helper ends in parseDoubleOr, and most toast variants end in showToast or
 * showToastRes. Two lazily filled static caches, display and resources, are shared across calls,
 * and EnumLookup keeps a third cache keyed by enum class.
 */
package com.obnolio.libcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.NetConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

/**
 * 增强工具类.
 */
public class MiscUtils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one in getFriendlyWeekStr, so character 0 is Sunday.
	 */
	private static final String WEEK_DAYS = "日一二三四五六";
	/**
	 * Filled on first use by getDisplay and reused afterwards; it is public and written without
	 * synchronization.
	 */
	public static Display display = null;

	public static void logObject(Object obj) {
		Logger.print(toStringSafe(obj));
	}

	public static void logObjectDetail(Object obj) {
		Logger.printDetail(toStringSafe(obj));
	}

	public static void logResource(int id) {
		Logger.print(getStringResource(id));
	}

	/**
	 * The boolean reaches Logger as 1 for true and 0 for false.
	 */
	public static void logWithFlag(String msg, boolean flag) {
		Logger.print(msg, flag ? 1 : 0);
	}

	public static void logResourceDetail(int id) {
		Logger.printDetail(getStringResource(id));
	}

	public static void logMessage(String msg, boolean flag) {
		logWithFlag(msg, flag);
	}

	public static void logMessage(String msg) {
		Logger.print(msg);
	}

	/**
	 * logWarn, logVerbose and logError emit nothing unless NetConfig.isOnline() is true, and they
	 * format their arguments with describeAll.
	 */
	public static void logWarn(Object... params) {
		if (NetConfig.isOnline()) {
			Log.w("test", describeAll(params));
		}
	}

	public static void logVerbose(Object... params) {
		if (NetConfig.isOnline()) {
			Log.v("System.err", describeAll(params));
		}
	}

	public static void logError(Object... params) {
		if (NetConfig.isOnline()) {
			Log.e("", describeAll(params));
		}
	}

	/**
	 * 描述集合
	 * 
	 * @param params
	 * @return
	 */
	public static String describeAll(Object... params) {
		// Builds a bracketed list of "Class:value" entries, e.g. describeAll(1, "a") gives
		// "[java.lang.Integer:1,java.lang.String:a]"; no arguments give "[]", and a null array
		// gives "null" without brackets.
		String ret = new String();

		ArrayList<String> desc = new ArrayList<String>();
		if (params == null) {
			ret = "null";
		} else {
			for (Object o : params) {
				desc.add(describeObject(o));
			}
			ret = wrap(joinComma(desc.toArray()), "[", "]");
		}
		return ret;
	}

	/**
	 * A null element becomes "null"; otherwise the fully qualified class name and toString() are
	 * joined by a colon.
	 */
	private static String describeObject(Object o) {
		String ret = new String();
		if (o == null) {
			ret = "null";
		} else {
			ret = o.getClass().getName() + ":" + o.toString();
		}
		return ret;
	}

	public static String wrap(Object value, String start, String end) {
		// The value's toString() is called directly, so value must be non-null or a
		// NullPointerException is thrown.
		return start.concat(value.toString()).concat(end);
	}

	/**
	 * 连接
	 * 
	 * @param params 参数列表
	 * @return 连接后结果
	 */
	public static String concatValues(Object... params) {
		// A null array returns ""; null elements are skipped and an element whose toString()
		// throws is silently omitted, so concatValues("a", null, 3) gives "a3".
		String ret = new String();
		if (params == null)
			return ret;
		for (Object o : params) {
			if (o == null)
				continue;
			try {
				ret = ret.concat(o.toString());
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Element order follows the set's iteration order.
	 */
	public static <T> String joinSet(Set<T> set) {
		return joinWith(set.toArray(), ",");
	}

	public static String joinComma(Object[] params) {
		return joinWith(params, ",");
	}

	/**
	 * 连接
	 * 
	 * @param params 参数列表
	 * @param con 连接内容
	 * @return 连接后结果
	 */
	public static String joinWith(Object[] params, String con) {
		// An empty array gives "" and a null array throws; null elements are appended as "null" by
		// StringBuilder, so {1, null, 3} joined with "-" gives "1-null-3".
		String ret;
		int count = params.length;
		if (count == 0) {
			ret = "";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(params[0]);
			for (int i = 1; i < count; i++) {
				sb.append(con).append(params[i]);
			}
			ret = sb.toString();
		}
		return ret;
	}

	public static String toStringSafe(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String formatDateCompact(long startTime) {
		Calendar ca = Calendar.getInstance();
		// The input is in seconds and is scaled to milliseconds in the default time zone; the
		// fields are concatenated with no separator or zero padding, so month 1 day 27 and month
		// 12 day 7 both produce the year followed by "127".
		ca.setTimeInMillis(startTime * 1000l);
		return concatValues(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 获取时间
	 * 
	 * @param _date
	 * @return
	 */
	public static String formatDate(long _date) {
		Calendar ca = Calendar.getInstance();
		// Also takes seconds, unlike the two-argument overload; the fields are not zero padded, so
		// month 3 day 7 gives "<year>-3-7".
		ca.setTimeInMillis(_date * 1000l);
		return concatValues(ca.get(Calendar.YEAR), "-", ca.get(Calendar.MONTH) + 1, "-", ca.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * ts为毫秒
	 */
	public static String formatDate(long ts, String format) {
		return formatDateWith(ts, format);
	}

	public static String formatDateWith(long ts, String format) {
		// A null or empty pattern falls back to the full date-time pattern; a fresh
		// SimpleDateFormat is built per call with the default locale and time zone, and an invalid
		// pattern throws IllegalArgumentException.
		if (TextUtils.isEmpty(format)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = new Date(ts);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static boolean isIntField(Field field) {
		// Matches on the simple type name, so only the primitive int qualifies; an Integer field
		// has the simple name "Integer" and returns false.
		return field.getType().getSimpleName().equals("int");
	}

	public static int parseIntOr(Object s, int defaultValue) {
		// A null object becomes "", which parseDoubleOr maps to the default value.
		return parseIntOr(s != null ? s.toString() : "", defaultValue);
	}

	public static long parseLongOr(Object s, long defaultValue) {
		return parseLongOr(s != null ? s.toString() : "", defaultValue);
	}

	/**
	 * 取长整型值
	 * 
	 * @param json josn对象
	 * @param key 键
	 * @param defaultRec 默认值
	 * @return
	 */
	public static long optLong(JSONObject json, String key, long defaultRec) {
		// The default is returned when json is null, the key is absent, or getLong cannot convert
		// the value; the exception's stack trace is printed.
		long rec = defaultRec;
		try {
			if (json != null && json.has(key)) {
				rec = json.getLong(key);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			rec = defaultRec;
		}
		return rec;
	}

	public static int parseIntOr(String s, int defaultValue) {
		// Parsing goes through double and the cast truncates toward zero, so "3.9" gives 3, "-3.9"
		// gives -3 and "1e3" gives 1000; values outside int range clamp to Integer.MAX_VALUE or
		// MIN_VALUE, and "NaN" gives 0.
		return (int) parseDoubleOr(s, (double) defaultValue);
	}

	public static float parseFloatOr(String s, float defaultValue) {
		return (float) parseDoubleOr(s, (double) defaultValue);
	}

	public static long parseLongOr(String s, long defaultValue) {
		// Going through double limits exactness to 2^53, so "9007199254740993" comes back as
		// 9007199254740992.
		return (long) parseDoubleOr(s, (double) defaultValue);
	}

	public static double parseDoubleOr(String s, double defaultValue) {
		// Null, empty or unparsable input returns the default; Double.parseDouble trims
		// surrounding whitespace, so " 12 " parses as 12.0.
		if (s == null || s.length() <= 0) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 取int值，可包含默认值
	 * 
	 * @param json josn对象
	 * @param key 键值
	 * @param defaultRec 默认值
	 * @return
	 */
	public static int optInt(JSONObject json, String key, int defaultRec) {
		// Same fallbacks as optLong: null json, a missing key or a value getInt cannot convert all
		// yield defaultRec.
		int rec = defaultRec;
		try {
			if (json != null && json.has(key)) {
				rec = json.getInt(key);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			rec = defaultRec;
		}
		return rec;
	}

	/**
	 * 根据code获取对应文字
	 * 
	 * @param code
	 * @return
	 */
	public static String getLabel(int code) {
		String ret = "";

		switch (code) {
		case 7:
			ret = "";
			break;
		case 6:
			ret = "";
			break;
		case 5:
			ret = "";
			break;
		case 4:
			ret = "";
			break;
		case 3:
			ret = "";
			break;
		case 2:
			ret = "";
			break;
		case 1:
			ret = "";
			break;

		}

		return ret;
	}

	/**
	 * 随机返回集合中一个元素
	 * 
	 * @param list
	 * @return
	 */
	public static <T> T randomElement(List<T> list) {
		if (list == null || list.size() <= 0) {
			return null;
		}
		// Math.random() is in [0, 1), so the index stays within 0..size-1; for size 4, a draw of
		// 0.99 gives index 3. A null or empty list returns null, which a caller cannot tell apart
		// from a stored null element.
		int position = (int) (list.size() * Math.random());
		return list.get(position);
	}

	public static String joinWrapped(Object[] params, String con, String start, String end) {
		// Unlike joinWith, an empty array returns null rather than ""; each element goes through
		// wrap, so {"a","b"} with "," and quote marks on both sides gives "'a','b'", and a null
		// element throws.
		String ret = null;
		int count = params.length;
		if (count == 0) {
		} else {
			StringBuilder sb = new StringBuilder();

			Object o = params[0];
			sb.append(wrap(o, start, end));

			for (int i = 1; i < count; i++) {
				o = params[i];
				sb.append(con).append(wrap(o, start, end));
			}
			ret = sb.toString();
		}
		return ret;
	}

	public static boolean isEmpty(Object obj) {
		// The class checks are exact, so only null, the empty String and an Integer equal to 0 are
		// treated as empty here; collections, StringBuilder and other types always return false.
		if (obj == null) {
			return true;
		} else if (obj.getClass().equals(String.class)) {
			return obj.toString().length() == 0 ? true : false;
		} else if (obj.getClass().equals(Integer.class) || obj.getClass().equals(Long.class)) {
			int num = 0;
			return obj.equals(num) ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * 判断两个obj对象是否相等,以第一个对象是否null为条件判断
	 * 
	 * @param o
	 * @param o1
	 * @return
	 */
	public static boolean equalsSafe(Object o, Object o1) {
		// A null first argument returns false even when the second is also null; otherwise the
		// first argument's equals decides.
		if (o == null) {
			return false;
		}
		return o.equals(o1);
	}

	/**
	 * 检查SDCard存在
	 * 
	 * @return boolean
	 */
	public static boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * DP单位转化为PX
	 * 
	 * @param dp
	 * @return
	 */
	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds positive results to nearest: with density 1.5, 3dp
		// is 4.5 + 0.5 = 5 and 1dp is 1.5 + 0.5 = 2.
		final float scale = ApplicationManager.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);

	}

	/**
	 * DP单位Double转化为PX
	 * 
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Double dp) {
		// The boxed argument is unboxed, so a null dp throws NullPointerException.
		final double scale = ApplicationManager.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5);

	}

	/**
	 * SP单位转化为PX
	 * 
	 * @param sp
	 * @return
	 */
	public static int spToPx(float sp) {
		// Uses scaledDensity, which includes the user's font scale, rather than density.
		final float scale = ApplicationManager.getInstance().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * PX单位转化为DP
	 * 
	 * @param px
	 * @return
	 */
	public static int pxToDp(float px) {
		final float scale = ApplicationManager.getInstance().getResources().getDisplayMetrics().density;
		// Divides by density and rounds the same way: with density 2, 15px gives 7.5 + 0.5 = 8.
		return (int) ((px / scale) + 0.5f);
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return 软件版本号
	 */
	public static int getVersionCode() {
		// Stays 0 if the app's own package cannot be found.
		int versionCode = 0;
		try {
			PackageInfo pi = ApplicationManager.getInstance().getPackageManager().getPackageInfo(ApplicationManager.getInstance().getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 获取metaData中配置String值
	 * 
	 * @param context 上下文
	 * @param key 键值
	 * @return 值
	 */
	public static String getMetaDataString(Context context, String key) {
		// Any failure, including an application without a metaData bundle, is caught and yields
		// ""; Bundle.getString returns null for a missing key or a non-string entry such as an
		// integer, which also ends up as "".
		String dist = null;

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			dist = appInfo.metaData.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dist == null)
			dist = "";

		return dist;
	}

	// 获取显示器
	public static Display getDisplay() {
		// Takes the default display from the application's WindowManager once, without locking,
		// and keeps it for the process lifetime.
		if (display == null) {
			display = ((WindowManager) ApplicationManager.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		return display;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		return getDisplay().getWidth();
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight() {
		return getDisplay().getHeight();
	}

	/**
	 * 数组->列表
	 * 
	 * @param t
	 * @return
	 */
	public static <T> ArrayList<T> toArrayList(T[] t) {
		// A null array gives an empty list; the result is a new list and does not write through to
		// the array.
		ArrayList<T> re = new ArrayList<T>();
		if (t != null)
			for (T g : t) {
				re.add(g);
			}
		return re;
	}

	/**
	 * 读取stream中内容，转化为 String
	 * 
	 * @param inputStream
	 * @return String
	 */
	public static String readStream(InputStream inputStream) {
		// readLine drops line terminators, so "a\nb" comes back as "ab"; bytes are decoded with
		// the platform default charset, an IOException ends reading and returns what was read so
		// far, and the stream is not closed here, so closing it stays with the caller.
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		StringBuilder total = new StringBuilder();
		try {
			while ((line = bufferReader.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return total.toString();
	}

	/**
	 * 取字符串
	 */
	public static String optString(JSONObject json, String key) {
		// Returns "" for a null json, a missing key or a lookup failure; getString renders
		// non-string values such as numbers as text.
		String result = "";
		if (json != null) {
			try {
				if (json.has(key)) {
					result = json.getString(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 启动新task
	 * 
	 * @param intent
	 */
	public static void startNewTask(Intent intent) {
		if (intent != null) {
			// setFlags replaces every flag already on the intent with FLAG_ACTIVITY_NEW_TASK,
			// which an application context needs in order to start an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationManager.getInstance().startActivity(intent);
		}
	}

	/**
	 * 格式化日期
	 * 
	 * @param date
	 * @return yyyy-MM-dd
	 */
	public static String formatDateDashed(String date) {
		// Expects a compact eight-character year-month-day string; after the first insert shifts
		// the text by one, the month's end sits at index 7, so "abcdefgh" becomes "abcd-ef-gh".
		// Input shorter than 6 characters throws StringIndexOutOfBoundsException.
		StringBuffer strBuf = new StringBuffer(date);
		strBuf.insert(4, "-");
		strBuf.insert(7, "-");
		return strBuf.toString();
	}

	// 处理图片的清除问题
	public static void recycleView(View currentView) {
		// Clears the background and, for an ImageView, the image, then recurses into ViewGroup
		// children; references are dropped but bitmaps are not recycled, and a null view does
		// nothing.
		if (currentView != null) {
			currentView.setBackgroundDrawable(null);
		}
		if (currentView instanceof ImageView) {
			ImageView _currentView = (ImageView) currentView;
			_currentView.setImageDrawable(null);
		} else if (currentView instanceof ViewGroup) {
			int childCount = ((ViewGroup) currentView).getChildCount();
			for (int i = 0; i < childCount; i++) {
				recycleView(((ViewGroup) currentView).getChildAt(i));
			}
		}
	}

	public static void tileBackground(View currentView) {
		// Only a BitmapDrawable background is changed; a null background or any other drawable
		// type is left alone, while a null view throws.
		Drawable topDrawddable = currentView.getBackground();
		if (topDrawddable != null) {
			if (topDrawddable instanceof BitmapDrawable) {
				BitmapDrawable bitampDrawable;
				bitampDrawable = (BitmapDrawable) topDrawddable;
				bitampDrawable.setDither(true); // 开启抗锯齿
				// mutate() gives this drawable its own constant state, so the repeat tile mode set
				// next is not shared with other drawables loaded from the same resource.
				bitampDrawable.mutate(); // 重置所有图片相关属性
				bitampDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); // 设置图片拉伸方式为重复
				currentView.setBackgroundDrawable(bitampDrawable);
			}
		}

	}

	/**
	 * 十六进制加密
	 * 
	 * @param String to encrypting
	 * @return encryption string in hex structure
	 */
	public static String hashHex(String stringToEncrypt) {

		// Null or empty input is rejected up front.
		if (stringToEncrypt == null || (stringToEncrypt.length() == 0)) {
			throw new IllegalArgumentException("String to encript cannot be null or zero length");
		}
		byte[] hash;
		StringBuffer hexString = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.update(stringToEncrypt.getBytes());

			hash = md.digest();
			for (int i = 0, l = hash.length; i < l; i++) {
				// Each byte is masked to 0..255 and values below 0x10 get a leading zero, so every
				// byte becomes two lowercase hex digits: 0x0A gives "0a" and -1 gives "ff".
				if ((0xff & hash[i]) < 0x10) {
					hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
				} else {
					hexString.append(Integer.toHexString(0xFF & hash[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {

			// When MessageDigest.getInstance throws NoSuchAlgorithmException, the trace is printed
			// and the empty buffer makes the method return "".
			e.printStackTrace();
		}
		return hexString.toString();
	}

	/**
	 * 取指定资源中的字符串
	 * 
	 * @param id
	 * @return
	 */
	public static String getStringResource(int id) {
		String returnString;
		try {
			// An unknown id throws Resources.NotFoundException, which is caught here and turned
			// into "".
			returnString = ApplicationManager.getInstance().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
			returnString = "";
		}
		return returnString;
	}

	/**
	 * 视图inflate操作
	 * 
	 * @param layoutId
	 * @return
	 */
	public static View inflateView(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(ApplicationManager.getInstance());
		// With a null root, layout parameters declared on the layout's root element are not
		// applied, and the application context's theme is used.
		return inflater.inflate(layoutId, null);
	}

	/**
	 * 视图inflate操作
	 * 
	 * @param layoutId
	 * @param root
	 * @return
	 */
	public static View inflateViewInGroup(int layoutId, ViewGroup root) {
		// attachToRoot is false, so root only supplies LayoutParams and the caller must add the
		// returned view itself.
		return LayoutInflater.from(ApplicationManager.getContext()).inflate(layoutId, root, false);
	}

	public static void startActivityForResultSafe(Intent data, int requestCode) {
		if (data != null) {
			// A null intent is ignored, but a null current activity from ApplicationManager throws
			// NullPointerException.
			ApplicationManager.getActivity().startActivityForResult(data, requestCode);
			checkActivity(ApplicationManager.getActivity());
		}
	}

	public static void checkActivity(Activity activity) {
		if (isFeatureEnabled()) {
		}
	}

	public static boolean isFeatureEnabled() {
		return true;
	}

	/**
	 * 释放背景
	 * 
	 * @param view
	 */
	public static void releaseBackground(View view) {
		if (view == null)
			return;
		// Only BitmapDrawable backgrounds are released; others are left on the view.
		Drawable db = view.getBackground();
		if (db instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) db;
			// The drawable is detached from the view and its callback cleared before recycling, so
			// the view no longer draws a recycled bitmap; any other drawable sharing this bitmap
			// cannot draw it after recycle().
			view.setBackgroundDrawable(null);
			db.setCallback(null);
			Bitmap b = bd.getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * 加密字符串
	 * 
	 * @param n 待加密字符串
	 * @return 加密后结果
	 * @throws Exception
	 */
	public static String encryptDes(String n) throws Exception {
		// Encodes the text with the platform default charset, encrypts it through encryptDesBytes
		// and turns the result into a string with ByteEncoder.
		byte[] unencodedBytes = n.getBytes();
		byte[] encryptedBytes = encryptDesBytes(unencodedBytes);
		return toEncodedString(encryptedBytes);
	}

	private static String toEncodedString(byte[] bytes) {
		return (bytes == null) ? null : ByteEncoder.encode(bytes);
	}

	private static byte[] encryptDesBytes(byte[] unencodedBytes) throws Exception {
		SecureRandom sr = new SecureRandom();

		byte[] rawKeyData = "".getBytes();
		DESKeySpec dks = new DESKeySpec(rawKeyData);
		// Get a key factory to create a SecretKey from the above spec
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		// Get a Cipher for DES encryption.
		Cipher desCipher = Cipher.getInstance("DES");
		desCipher.init(Cipher.ENCRYPT_MODE, key, sr);

		// doFinal() one time to encrypt the contents.
		byte[] encryptedBytes = desCipher.doFinal(unencodedBytes);
		return encryptedBytes;
	}

	/**
	 * 标志性位
	 * 
	 * @param m 值
	 * @return 0/1/-1
	 */
	public static int signum(float m) {
		// NaN fails both comparisons and yields -1, while -0.0f equals 0 and yields 0.
		return (m == 0) ? 0 : ((m > 0) ? 1 : -1);
	}

	/**
	 * Filled once by getResources2 and never refreshed afterwards.
	 */
	private static Resources resources;

	/**
	 * synchronized so concurrent first calls assign the cached Resources only once.
	 */
	public synchronized static Resources getResources2() {
		if (resources == null) {
			resources = ApplicationManager.getInstance().getResources();
		}
		return resources;
	}

	public static String formatResource(int resId, Object... params) {
		String str = getStringResource(resId);
		// A missing resource becomes "", which formats to ""; a pattern that does not match the
		// arguments throws IllegalFormatException, e.g. "%1$d items" with 3 gives "3 items".
		return String.format(str, params);
	}

	/**
	 * 获取状态栏高度(px)
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c;
		Object obj;
		Field field;
		int x;
		// Stays -1 if any reflective step or the dimension lookup fails.
		int statusBarHeight = -1;
		try {
			// Reads the status_bar_height id reflectively from the platform's internal dimen
			// class, then resolves it to pixels through the given context's resources.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 短时提示，可在任意线程调用
	 */
	public static void showToast(final String msg) {
		showToast(msg, false);
	}

	public static void showToast(final String msg, final boolean center) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// Uses the application context, so no activity needs to be alive; a centered toast
				// uses Gravity.CENTER with zero offsets.
				Toast toast = Toast.makeText(ApplicationManager.getContext(), msg, Toast.LENGTH_SHORT);
				if (center) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		};
		// On the main thread the toast is shown at once; any other thread, including one without a
		// Looper where myLooper() is null, posts it to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void toast(String msg) {
		showToast(msg);
	}

	public static void showToastText(String msg) {
		showToast(msg);
	}

	public static void showMessage(String msg) {
		showToast(msg);
	}

	public static void showNotice(String msg) {
		showToast(msg);
	}

	public static void showTip(String msg) {
		showToast(msg);
	}

	public static void showToastRes(int resId) {
		showToast(getStringResource(resId));
	}

	public static void showToastResource(int resId) {
		showToastRes(resId);
	}

	public static void showMessageById(int resId) {
		showToastRes(resId);
	}

	public static void showTipRes(int resId) {
		showToastRes(resId);
	}

	/**
	 * 取字符串资源，有参数时格式化
	 */
	public static String getString(int id, Object... params) {
		// With no arguments the raw string is returned, so a literal '%' in the resource is not
		// run through String.format.
		return params == null || params.length == 0 ? getStringResource(id) : formatResource(id, params);
	}

	public static String get(int id) {
		return getStringResource(id);
	}

	public static String getResString(int id) {
		return getStringResource(id);
	}

	public static Resources getResources() {
		return getResources2();
	}

	public static int parseInt(Object s, int defaultValue) {
		return parseIntOr(s, defaultValue);
	}

	public static int parseIntFromString(String s, int defaultValue) {
		return parseIntOr(s, defaultValue);
	}

	public static long parseLong(Object s, long defaultValue) {
		return parseLongOr(s, defaultValue);
	}

	/**
	 * 从当前Activity启动，没有Activity时以新task启动
	 */
	public static void startActivity(Intent intent) {
		// Without a current activity it falls back to startNewTask, which overwrites the intent's
		// flags.
		Activity activity = ApplicationManager.getActivity();
		if (activity != null) {
			activity.startActivity(intent);
		} else {
			startNewTask(intent);
		}
	}

	public static void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResultSafe(intent, requestCode);
	}

	public static View inflate(int layoutId) {
		return inflateView(layoutId);
	}

	public static View inflate(int layoutId, ViewGroup root) {
		return inflateViewInGroup(layoutId, root);
	}

	public static String concat(Object... params) {
		return concatValues(params);
	}

	public static String asString(Object o) {
		return toStringSafe(o);
	}

	public static String formatValue(Object o) {
		return toStringSafe(o);
	}

	public static String hashString(String s) {
		return hashHex(s);
	}

	public static <T> ArrayList<T> toList(T[] t) {
		return toArrayList(t);
	}

	public static int dip(float dp) {
		return dpToPx(dp);
	}

	public static int sp(float sp) {
		return spToPx(sp);
	}

	public static int dpToPxPrecise(Double dp) {
		return dpToPx(dp);
	}

	public static int dpToPxDouble(double dp) {
		// Boxing with Double.valueOf routes the call to the Double overload of dpToPx.
		return dpToPx(Double.valueOf(dp));
	}

	public static int dpToPxFloat(float dp) {
		return dpToPx(dp);
	}

	/* 以下为同一组工具的旧方法名 */
	public static String getStrValue(int id) {
		return getStringResource(id);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int dip2px(double dp) {
		return dpToPx(Double.valueOf(dp));
	}

	public static int px2dip(float px) {
		return pxToDp(px);
	}

	public static int sp2px(float sp) {
		return spToPx(sp);
	}

	public static void alert(String msg) {
		showToast(msg);
	}

	public static void alertCenter(String msg) {
		showToast(msg, true);
	}

	public static void alertCenter(int resId) {
		showToast(getStringResource(resId), true);
	}

	public static String toString(Object o) {
		return toStringSafe(o);
	}

	public static void log(String msg) {
		logMessage(msg);
	}

	public static void log_e(Object... params) {
		logError(params);
	}

	public static String join(Object[] params) {
		return joinComma(params);
	}

	public static String join(Object[] params, String con) {
		return joinWith(params, con);
	}

	public static String joinWithQuote(Object[] params, String con, String start, String end) {
		return joinWrapped(params, con, start, end);
	}

	public static String quoteString(Object arg, String start, String end) {
		return wrap(arg, start, end);
	}

	public static String dateFormat(long ts, String format) {
		return formatDateWith(ts, format);
	}

	public static String md5s(String s) {
		return hashHex(s);
	}

	public static <T> T getRandOne(List<T> list) {
		return randomElement(list);
	}

	public static String getAppMeta(Context context, String key) {
		return getMetaDataString(context, key);
	}

	public static boolean isTrue(Object o, Object o1) {
		return equalsSafe(o, o1);
	}

	public static float parseFloat(Object s, float defaultValue) {
		// A null object is passed on as null, which parseDoubleOr maps to the default just as ""
		// would be.
		return parseFloatOr(s == null ? null : s.toString(), defaultValue);
	}

	public static double parseDouble(Object s, double defaultValue) {
		return parseDoubleOr(s == null ? null : s.toString(), defaultValue);
	}

	public static int getInt(Object s, int defaultValue) {
		return parseIntOr(s, defaultValue);
	}

	public static boolean isEmptyObject(Object obj) {
		return isEmpty(obj);
	}

	public static void recycleViewBitmap(View view) {
		recycleView(view);
	}

	public static int getVersion() {
		return getVersionCode();
	}

	public static boolean checkSDCard() {
		return isExternalStorageMounted();
	}

	/**
	 * Calendar.DAY_OF_WEEK（1为周日）转为“日”“一”…“六”
	 */
	public static String getFriendlyWeekStr(int week) {
		// For example, 1 gives "日", 7 gives "六", and 0 or 8 give "".
		return week >= 1 && week <= 7 ? String.valueOf(WEEK_DAYS.charAt(week - 1)) : "";
	}

	public static void showToast(Object msg) {
		// String.valueOf turns a null msg into the text "null".
		showToast(String.valueOf(msg));
	}

	/**
	 * An int literal such as showToast(5) resolves to this resource-id overload, since an exact
	 * int match wins over boxing to Object.
	 */
	public static void showToast(int resId) {
		showToastRes(resId);
	}

	public static void showAlert(int resId) {
		showToastRes(resId);
	}

	public static void printLog(Object... params) {
		logVerbose(params);
	}

	public static String formatTime(long ts, String format) {
		return formatDateWith(ts, format);
	}

	public static long optLong(Object s, long defaultValue) {
		return parseLongOr(s, defaultValue);
	}

	public static View inflateLayout(int layoutId) {
		return inflateView(layoutId);
	}

	public static void releaseView(View view) {
		recycleView(view);
	}

	public static int toPixels(double dp) {
		return dpToPx(Double.valueOf(dp));
	}

	public static String getMetaData(Context context, String key) {
		return getMetaDataString(context, key);
	}

	public static long parseObjectLong(Object s, long defaultValue) {
		return parseLongOr(s, defaultValue);
	}

	public static void showObjectToast(String msg) {
		showToast(msg);
	}

	public static void showLongToast(final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// Same thread handling as showToast, but with LENGTH_LONG and no centering option.
				Toast.makeText(ApplicationManager.getContext(), msg, Toast.LENGTH_LONG).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void recycleBackground(View view) {
		releaseBackground(view);
	}

	public static String getWeekDayName(int week) {
		return getFriendlyWeekStr(week);
	}

	public static int doubleDpToPx(double dp) {
		return dpToPx(Double.valueOf(dp));
	}

	/**
	 * Looks up an enum constant by its IdentifiableEnum id, building one SparseArray per enum
	 * class on first request and reusing it afterwards; access is not synchronized.
	 */
	public static class EnumLookup {
		/**
		 * Held as Object and cast to a WeakHashMap on every call; weak keys let an enum class's
		 * entry go away once the class itself is no longer reachable.
		 */
		static Object cache = null;

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public static <T extends Enum<T> & IdentifiableEnum> T getEnumById(Class<T> enumClass, int id) {
			if (cache == null) {
				cache = new WeakHashMap<Class, SparseArray>();
			}
			WeakHashMap<Class, SparseArray> _cache = (WeakHashMap<Class, SparseArray>) cache;
			if (_cache.get(enumClass) == null) {
				SparseArray map = new SparseArray<T>();
				for (Object t : enumClass.getEnumConstants()) {
					// SparseArray.put replaces earlier entries, so when two constants share an id
					// the one declared later wins.
					map.put(((IdentifiableEnum) t).getId(), t);
				}
				_cache.put(enumClass, map);
			}
			// An id with no matching constant returns null.
			return ((SparseArray<T>) (_cache.get(enumClass))).get(id);
		}
	}

	/**
	 * getId supplies the key EnumLookup indexes constants by.
	 */
	public static interface IdentifiableEnum {
		public int getId();
	}
}
