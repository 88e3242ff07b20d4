/*
 * Builds thumbnail and original-image URLs for an OSS image host by appending processing
 * parameters after an '@'. Each method returns "" for null or empty input and returns URLs without
 * the host string unchanged. Some overloads first cut off any existing '@' section so the new
 * parameters replace the old ones. Others append to the whole URL, so earlier parameters stay in
 * front of the new '@'. The parameter string is width "w", height "h", then quality "Q" or fixed
 * zoom/clip flags, optionally followed by an image suffix.
 */
package com.obnolio.libcore.util.strings;

import com.obnolio.libcore.cache.load.BuildUtils;

/**
 * 阿里巴巴OSS上传后获取缩略图的专用工具类
 */
public class PICOSSUtils {
	// 提供了一系列的静态函数，无需实例化，不允许外部实例化
	private PICOSSUtils() {
	}

	/**
	 * 
	 * @param url
	 * @param w
	 * @param h
	 * @param q
	 * @return
	 */
	public static String getThumbUrl(String url, int w, int h, int q) {
		// Null or empty input becomes "" rather than null, so callers can use the result directly.
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			// A quality of 0 or a negative value is replaced by 100, so the Q parameter is never
			// below 1.
			if (q < 1) {
				q = 100; // 如果q < 1使用默认值，0有错误的图，所以强制不等于0
			}
			StringBuilder sb_url = new StringBuilder();

			// Everything from the first '@' onward is dropped, so calling this on an existing
			// thumbnail URL replaces its parameters. Example: ".../a.jpg@50w_50h_90Q" becomes
			// ".../a.jpg".
			if (url.contains("@")) {
				int target_position = url.indexOf("@");
				sb_url.append(url.substring(0, target_position));
			} else {
				sb_url.append(url);
			}
			// Example: ".../a.jpg" with w=200, h=100, q=80 becomes ".../a.jpg@200w_100h_80Q".
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			sb_url.append(q);
			sb_url.append("Q");
			url = sb_url.toString();
		}
		return url;
	}

	/**
	 * 在缩略图参数后追加指定的图片后缀
	 * */
	public static String getThumbUrl(String url, int w, int h, int q, String suffix) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			if (q < 1) {
				q = 100; // 如果q < 1使用默认值，0有错误的图，所以强制不等于0
			}
			StringBuilder sb_url = new StringBuilder();

			if (url.contains("@")) {
				int target_position = url.indexOf("@");
				sb_url.append(url.substring(0, target_position));
			} else {
				sb_url.append(url);
			}
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			sb_url.append(q);
			sb_url.append("Q");

			sb_url.append(".").append(suffix);

			url = sb_url.toString();
		}
		return url;
	}

	/**
	 * 当图片格式不需要修改时，默认使用此方法
	 * 
	 * @param url
	 * @param w
	 * @param h
	 * @return
	 */
	public static String getThumbUrl(String url, int w, int h) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			StringBuilder sb_url = new StringBuilder();

			if (url.contains("@")) {
				int target_position = url.indexOf("@");
				sb_url.append(url.substring(0, target_position));

			} else {
				sb_url.append(url);
			}
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			// Quality is fixed at 100 here rather than taken from a parameter.
			sb_url.append(100); // 默认不压缩
            sb_url.append("Q");

			url = sb_url.toString();
		}
		return url;
	}

	/**
	 * 只有w时，宽和高都使用w
	 * @param url
	 * @param w
	 * @return
	 */
	public static String getThumbUrl(String url, int w){
		if(StringsUtils.isEmpty(url)){
			url = "";
		}else if(url.contains("images.cdn.example")){
			StringBuilder sb_url = new StringBuilder();
			if(url.contains("@")){
				int target_position = url.indexOf("@");
				sb_url.append(url.substring(0, target_position));
			}else{
				sb_url.append(url);
			}
			// Width and height are both w and no quality is added. Example: w=120 gives
			// ".../a.jpg@120w_120h_", ending in an underscore.
			sb_url.append("@").append(w).append("w_").append(w).append("h_");
			url = sb_url.toString();
		}
		return url;
	}
	
	/**
	 * 在缩略图参数后按需增加其他参数 e/c
	 * 
	 * @param url
	 * @param w
	 * @param h
	 * @param q
	 * @param e 大于等于0时追加_1e
	 * @param c 大于等于0时追加_1c
	 * @return
	 */
	public static String getThumbUrl(String url, int w, int h, int q, int e, int c) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			if (q < 1) {
				q = 100; // 如果q < 1使用默认值，0有错误的图，所以强制不等于0
			}
			StringBuilder sb_url = new StringBuilder();

			if (url.contains("@")) {
				int target_position = url.indexOf("@");
				sb_url.append(url.substring(0, target_position));

			} else {
				sb_url.append(url);
			}
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			sb_url.append(q);
			sb_url.append("Q");

			// Only the sign of e and c matters: the value written is always 1. Example: e=0, c=-1
			// adds only "_1e".
			if (e >= 0) {
				sb_url.append("_");
				sb_url.append(1);
				sb_url.append("e");
			}
			if (c >= 0) {
				sb_url.append("_");
				sb_url.append(1);
				sb_url.append("c");
			}
			url = sb_url.toString();
		}

		return url;
	}
	
	/**
	 * Unlike the overloads above, this one keeps any existing '@' section and appends a second one
	 * after it.
	 */
	public static String getThumbUrl(String url, int w, int h, boolean replaceWebP) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			StringBuilder sb_url = new StringBuilder();

 			sb_url.append(url);
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			sb_url.append(100); // 默认不压缩
            sb_url.append("Q");
            
            // ".webp" is added only when the caller asks for it and BuildUtils.hasJellyBeanMR1()
            // returns true; otherwise the URL ends at "Q".
            if(replaceWebP && BuildUtils.hasJellyBeanMR1()){
            	sb_url.append(".webp");
            }

			url = sb_url.toString();
		}
		return url;
	}

    /**
     * 缩略图保持原图片格式，除非替换为webp
     * @param url
     * @param w
     * @param h
     * @return
     */
    public static String getSuffixThumbUrl(String url, int w, int h, boolean replaceWebP) {
        if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			// The suffix runs from the last '.' after the last '/' to the end, dot included, and is
			// empty when the path has none. Example: ".../a.png" gives ".png", which is re-appended after the Q.
			int lastIndexOfDot = url.lastIndexOf(".");
			int lenOfSuffix = url.length();
			String suffix = lastIndexOfDot > url.lastIndexOf("/") ? url.substring(lastIndexOfDot, lenOfSuffix) : "";

            StringBuilder sb_url = new StringBuilder();

            sb_url.append(url);
            sb_url.append("@");
            sb_url.append(w);
            sb_url.append("w");
            sb_url.append("_");
            sb_url.append(h);
            sb_url.append("h");
            sb_url.append("_");
            sb_url.append(100); // 默认不压缩
            sb_url.append("Q");


            if (replaceWebP && BuildUtils.hasJellyBeanMR1()) {
                sb_url.append(".webp");
            } else {
                sb_url.append(suffix);
            }

            url = sb_url.toString();

        }
        return url;
    }
	/**
	 * 剪切图片，参数为1c_1i
	 * @param url
	 * @param w
	 * @param h
	 * @return
	 */
	public static String getClipThumbUrl(String url, int w, int h, boolean replaceWebP) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			StringBuilder sb_url = new StringBuilder();

 			sb_url.append(url);
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			// Fixed flags "1c_1i" take the place of the quality parameter. Example: w=h=80 gives
			// "@80w_80h_1c_1i".
			sb_url.append("1").append("c").append("_").append("1").append("i");
			
			if(replaceWebP && BuildUtils.hasJellyBeanMR1()){
            	sb_url.append(".webp");
            }
			
			url = sb_url.toString();
		}
		return url;
	}

	/**
	 * 缩放并剪切图片，参数为1e_1c
	 * @param url
	 * @param w
	 * @param h
	 * @return
	 */
	public static String getZoomClipThumbUrl(String url, int w, int h, boolean replaceWebP) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			StringBuilder sb_url = new StringBuilder();

 			sb_url.append(url);
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			// Fixed flags "1e_1c" take the place of the quality parameter.
			sb_url.append("1").append("e").append("_").append("1").append("c");
			
			if(replaceWebP && BuildUtils.hasJellyBeanMR1()){
            	sb_url.append(".webp");
            }
			
			url = sb_url.toString();
		}
		return url;
	}

	/**
	 * 图片缩略图的缩放和剪切，使用传入的e/c参数
	 * @param url
	 * @param w
	 * @param h
	 * @param e 缩放的参数
	 * @param c 剪切参数
	 * @return
	 */
	public static String getZoomClipThumbUrl(String url, int w, int h, 
			int e , int c, boolean replaceWebP) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			StringBuilder sb_url = new StringBuilder();

 			sb_url.append(url);
			sb_url.append("@");
			sb_url.append(w);
			sb_url.append("w");
			sb_url.append("_");
			sb_url.append(h);
			sb_url.append("h");
			sb_url.append("_");
			// Here e and c are written as given, not reduced to 1. Example: e=1, c=0 gives
			// "_1e_0c".
			sb_url.append(e).append("e").append("_").append(c).append("c");
			
			if(replaceWebP && BuildUtils.hasJellyBeanMR1()){
            	sb_url.append(".webp");
            }
			
			url = sb_url.toString();
		}
		return url;
	}
	
	/**
	 * 原图的地址，去掉@及其后的处理参数
	 * 
	 * @param url
	 * @return
	 */
	public static String getPicOriUrl(String url) {
		if (StringsUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("images.cdn.example")) {
			StringBuilder sb_url = new StringBuilder();
			if (url.contains("@")) {
				int target_position = url.indexOf("@");
				sb_url.append(url.substring(0, target_position));
			} else {
				sb_url.append(url);
			}
			url = sb_url.toString();
		}
		return url;
	}

}
