/*
 * Marker interface whose nested WebOpenURL carries one PageData to observers; openURL replaces the
 * PageData it holds.
 */
package com.obnolio.ubaby.activity.web.model;

public interface WebPageBridge {
	public class WebOpenURL implements WebPageBridge {
		private PageData pageData;

		public WebOpenURL(PageData pd) {
			pageData = pd;
		}

		public PageData getPageData() {
			return pageData;
		}

		public void openURL(PageData pd) {
			pageData = pd;
		}
	}
}
