/*
 * Builds paging and image URLs by keeping a base URL, or the part before a marker, and appending
 * fixed pieces with page number, count and size values. The later overloads forward their
 * arguments unchanged to PICOSSUtils.getThumbUrl. Every builder here returns "" for a null or
 * empty URL. Page values below 1 are replaced by 100, and image suffixes depend on the postfix
 * flag and BuildUtils.hasJellyBeanMR1.
 */
package com.obnolio.libcore.util.text;

import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.cache.load.BuildUtils;

public class LinkBuilder {

	/**
	 * Build url for specified page. A curPage below 1 is replaced by 100.
	 */
	public static String buildPageUrl(String url, int pn, int rn, int curPage) {
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("")) {
			// A curPage of 0 or -3 becomes 100; 1 and above pass through unchanged.
			if (curPage < 1) {
				curPage = 100;
			}
			StringBuilder sb = new StringBuilder();
			if (url.contains("")) {
				// Keeps only the text before the first marker, dropping the rest of the URL before
				// the parameters are added.
				sb.append(url.substring(0, url.indexOf("")));
			} else {
				sb.append(url);
			}
			// The order is pn, rn, then curPage: pn=2, rn=20, curPage=0 appends 2, 20 and 100.
			sb.append("").append(pn).append("").append(rn).append("").append(curPage).append("");
			url = sb.toString();
		}

		return url;
	}

	/**
	 * Build url for specified page with url suffix.
	 */
	public static String buildPageUrlWithSuffix(String url, int pn, int rn, int curPage, String urlparam) {
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("")) {
			if (curPage < 1) {
				curPage = 100;
			}
			StringBuilder sb = new StringBuilder();
			if (url.contains("")) {
				sb.append(url.substring(0, url.indexOf("")));
			} else {
				sb.append(url);
			}
			// Same as buildPageUrl, with urlparam added last; a null urlparam is written by
			// StringBuilder as "null".
			sb.append("").append(pn).append("").append(rn).append("").append(curPage).append("").append("").append(urlparam);
			url = sb.toString();
		}

		return url;
	}

	/**
	 * Build url for specified page with the default value 100.
	 */
	public static String buildPageLink(String url, int pn, int rn) {
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("")) {
			StringBuilder sb = new StringBuilder();
			if (url.contains("")) {
				sb.append(url.substring(0, url.indexOf("")));
			} else {
				sb.append(url);
			}
			// The page value is always 100 here, since there is no curPage argument.
			sb.append("").append(pn).append("").append(rn).append("").append(100).append("");
			url = sb.toString();
		}

		return url;
	}

	/**
	 * Build url for thumb image.
	 */
	public static String buildThumbUrl(String imgUrl, int thumbSize) {
		if (StringUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		} else if (imgUrl.contains("")) {
			StringBuilder sb = new StringBuilder();
			// getSimpleName takes the text after the last '.', so "pic.jpg" gives "jpg"; with no
			// '.', the whole URL is returned.
			String imgName = StringUtils.getSimpleName(imgUrl);
			if (imgUrl.contains("")) {
				sb.append(imgUrl.substring(0, imgUrl.indexOf("")));
				sb.append("");
				sb.append(imgName);
			} else {
				sb.append(imgUrl);
			}
			// thumbSize is written twice: 120 appears as 120 and then 120 again.
			sb.append("").append(thumbSize).append("").append(thumbSize).append("");
			imgUrl = sb.toString();
		}
		return imgUrl;
	}

	/**
	 * Build image url by size. A pn below 1 is replaced by 100.
	 */
	public static String buildSizedUrl(String imgUrl, int shortSizePixels, int pageType, int pn, int rn, int srcMedia) {
		if (StringUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		} else if (imgUrl.contains("")) {
			// A pn of 0 or below becomes 100.
			if (pn < 1) {
				pn = 100;
			}
			StringBuilder sb = new StringBuilder();
			if (imgUrl.contains("")) {
				sb.append(imgUrl.substring(0, imgUrl.indexOf("")));
			} else {
				sb.append(imgUrl);
			}
			sb.append("").append(shortSizePixels);
			sb.append("").append(pageType);
			sb.append("").append(pn);
			sb.append("");
			// Neither rn nor srcMedia is written. Each one, when zero or above, only decides
			// whether a fixed piece is added, so -1 leaves that piece out.
			if (rn >= 0) {
				sb.append("");
			}
			if (srcMedia >= 0) {
				sb.append("");
			}
			imgUrl = sb.toString();
		}
		return imgUrl;
	}

	/**
	 * Build image url, with a suffix when postfix is set and the cache setting is enabled.
	 */
	public static String buildImageUrl(String imgUrl, int pn, int rn, boolean postfix) {
		if (StringUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		} else if (imgUrl.contains("")) {
			StringBuilder sb = new StringBuilder();
			// Unlike the page builders, the whole URL is kept without cutting at a marker.
			sb.append(imgUrl);
			sb.append("").append(pn);
			sb.append("").append(rn);
			sb.append("").append(100);
			sb.append("");
			// The suffix is added only when postfix is true and hasJellyBeanMR1 also reports true.
			if (postfix && BuildUtils.hasJellyBeanMR1()) {
				sb.append("");
			}
			imgUrl = sb.toString();
		}
		return imgUrl;
	}

	public static String buildImageUrlWithTail(String imgUrl, int pn, int rn, boolean postfix) {
		if (StringUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		} else if (imgUrl.contains("")) {
			// tail runs from the last marker to the end, and it is written back only when the
			// suffix is not.
			String tail = imgUrl.substring(imgUrl.lastIndexOf(""), imgUrl.length());
			StringBuilder sb = new StringBuilder();
			sb.append(imgUrl);
			sb.append("").append(pn);
			sb.append("").append(rn);
			sb.append("").append(100);
			sb.append("");
			if (postfix && BuildUtils.hasJellyBeanMR1()) {
				sb.append("");
			} else {
				sb.append(tail);
			}
			imgUrl = sb.toString();
		}
		return imgUrl;
	}

	/**
	 * Build image url without the default value.
	 */
	public static String buildImageUrlPlain(String imgUrl, int pn, int rn, boolean postfix) {
		if (StringUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		} else if (imgUrl.contains("")) {
			StringBuilder sb = new StringBuilder();
			sb.append(imgUrl);
			sb.append("").append(pn);
			sb.append("").append(rn);
			// Where buildImageUrl writes 100, no number is written.
			sb.append("").append("");
			sb.append("");
			if (postfix && BuildUtils.hasJellyBeanMR1()) {
				sb.append("");
			}
			imgUrl = sb.toString();
		}
		return imgUrl;
	}

	public static String stripQuery(String url) {
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else if (url.contains("")) {
			StringBuilder sb = new StringBuilder();
			// Only cuts the URL at the first marker; nothing is appended.
			if (url.contains("")) {
				sb.append(url.substring(0, url.indexOf("")));
			} else {
				sb.append(url);
			}
			url = sb.toString();
		}

		return url;
	}

	/* 缩略图地址，与PICOSSUtils相同 */
	public static String buildThumbnailUrl(String url, int w, int h, int q, int e, int c) {
		// Forwards all six arguments unchanged; buildUrl makes the same call.
		return PICOSSUtils.getThumbUrl(url, w, h, q, e, c);
	}

	public static String buildUrl(String url, int w, int h, int q, int e, int c) {
		return PICOSSUtils.getThumbUrl(url, w, h, q, e, c);
	}

	public static String getThumbnailUrl(String url, int w, int h, int q) {
		return PICOSSUtils.getThumbUrl(url, w, h, q);
	}

	/**
	 * replaceWebP is passed through; its effect is decided in PICOSSUtils.
	 */
	public static String getScaledUrl(String url, int w, int h, boolean replaceWebP) {
		return PICOSSUtils.getThumbUrl(url, w, h, replaceWebP);
	}

	public static String buildImageUrl(String url, int w, int h) {
		return PICOSSUtils.getThumbUrl(url, w, h);
	}

	public static String buildImageUrl(String url, int w, int h, int q, String suffix) {
		return PICOSSUtils.getThumbUrl(url, w, h, q, suffix);
	}

	public static String buildThumbUrl(String url, int w, int h, int q, String suffix) {
		return PICOSSUtils.getThumbUrl(url, w, h, q, suffix);
	}
}
