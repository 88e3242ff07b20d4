/*
 * Robolectric tests of the shop screens on a screen 1000dp tall. Each test stores records through
 * api, opens a screen, and taps by text or view name. It then checks what shows, sometimes on the
 * activity that opens next. The subject helper builds the base guide subject, which several tests
 * extend with further fields. Whether a follow or a favourite was kept is checked by opening a
 * fresh instance of the same screen.
 */
package com.obnolio.ubaby.activity.shoppingguide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.newshopmall.ShoppingSearchActivity;
import com.obnolio.ubaby.activity.newshopmall.productdetail.BrandProductDetailActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.ShoppingCategoryActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.ShoppingCategoryActivity2;
import com.obnolio.ubaby.activity.web.AdvertWebViewActivity;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingConditionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop: the home screen's shop tab lists the operator's products and conditions, keeps a brand
 * followed and opens its shop page, a category leads to its products, a subject of the guide
 * is made a favourite, counted and kept, a search lists a product without a picture, and a video
 * advert's page shows its video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShoppingGuideTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/**
	 * Returns a new guide subject with the given title, empty image and link fields, and zero
	 * favourite and new flags. JSONObject.put returns the same object, so callers chain more put
	 * calls to add fields.
	 */
	private static JSONObject subject(String title) throws Exception {
		return new JSONObject().put("title", title).put("imagePath", "").put("pic_path", "").put("prod_type", "1").put("category_id", "1")
				.put("link_url", "").put("nick", "小编").put("isFav", 0).put("isNew", 0);
	}

	@Test
	public void shopTabListsProductsConditionsAndFollowedBrands() throws Exception {
		signIn("小雨");
		// the first-run form's period (10 days ago, cycle 28), which the home screen's calendar needs
		Screens.firstRun("beiyun", PeriodType.PERIOD_ST, 10);
		// The returned id, as a string, ties the second subject and the conditions record to this
		// first type.
		long type = api.add("firsttypes", new JSONObject().put("name", "洗护"));
		api.add("subjects", subject("婴儿奶瓶怎么选"));
		api.add("subjects", subject("秋冬宝宝护肤霜").put("firstTypeId", "" + type));
		JSONObject brand = new JSONObject().put("id", "11").put("conditionType", "1").put("image_path", "").put("name", "禾禾").put("list", new JSONArray());
		// Copying through toString keeps brand from holding a list that contains itself, which
		// putting brand into its own list would create.
		JSONObject brands = new JSONObject(brand.toString()).put("name", "品牌").put("list", new JSONArray().put(brand));
		// The same brands object fills all four condition groups, so the brand appears whichever
		// group is shown.
		api.add("conditions", new JSONObject().put("firstTypeId", "" + type).put("brand", brands).put("type", brands).put("channel", brands).put("productType", brands));
		api.add("mallconfigs", new JSONObject().put("isOpen", "1").put("isMain", "0"));
		JSONArray cups = new JSONArray().put(new JSONObject().put("prodDesc", "学饮杯"));
		api.add("shops", new JSONObject().put("shop_id", "s1").put("nameCn", "贝贝乐").put("prodList", cups).put("recommendProdList", cups));
		api.add("ads", new JSONObject().put("adspace", "mall_index").put("picPath", "banner.jpg").put("linkUrl", "").put("adSort", "1"));
		Activity home = open(HomePageActivity.class, new Intent());
		((RadioGroup) view(home, "rg_tab")).getChildAt(2).performClick();
		shows(home, "婴儿奶瓶怎么选");
		tapText(home, "洗护");
		shows(home, "秋冬宝宝护肤霜");
		tap(home, "ll_condition1");
		// The condition row opens another activity, which must list the brand.
		shows(next(home), "禾禾");
		// a brand followed is read back as followed; the banner above shows its placeholder, as its picture names no file
		tapText(home, "品牌殿堂");
		assertEquals(R.drawable.comm_icon_pic_groupbanner, shadowOf(((ImageView) view(home, "pic_area_img")).getDrawable()).getCreatedFromResId());
		tapText(home, "关注");
		shows(home, "已关注");
		// A new home instance must read the follow back from stored state, not from the first
		// screen's views.
		Activity again = open(HomePageActivity.class, new Intent());
		((RadioGroup) view(again, "rg_tab")).getChildAt(2).performClick();
		shows(again, "婴儿奶瓶怎么选");
		tapText(again, "品牌殿堂");
		shows(again, "已关注");
		// The more button opens the shop's page, which lists the product of the shop record.
		tap(again, "moreTxtBtn");
		shows(next(again), "学饮杯");
	}

	@Test
	public void brandWithoutPictureIsListedUnderItsTab() throws Exception {
		// Unlike its parent and the type entries, this brand has no image_path key at all.
		JSONObject brand = new JSONObject().put("id", "11").put("conditionType", "1").put("name", "禾禾").put("list", new JSONArray());
		JSONObject brands = new JSONObject().put("id", "1").put("conditionType", "1").put("image_path", "").put("name", "品牌").put("list", new JSONArray().put(brand));
		JSONObject rice = new JSONObject().put("id", "21").put("conditionType", "2").put("image_path", "").put("name", "米粉").put("list", new JSONArray());
		JSONObject types = new JSONObject().put("id", "2").put("conditionType", "2").put("image_path", "").put("name", "分类").put("list", new JSONArray().put(rice));
		api.add("conditions", new JSONObject().put("firstTypeId", "7").put("brand", brands).put("type", types).put("channel", types).put("productType", types));
		Activity conditions = open(ShoppingConditionActivity.class, new Intent().putExtra("first_type_id_key", "7"));
		shows(conditions, "禾禾");
	}

	@Test
	public void categoryLeadsToItsProducts() throws Exception {
		signIn("小雨");
		long classify = api.add("classifies", new JSONObject().put("name", "辅食").put("conditionType", "1").put("image_path", ""));
		api.add("classifies", new JSONObject().put("name", "奶瓶").put("conditionType", "1").put("image_path", ""));
		// classifyId links this group to the first category only. The other category stored above
		// gets no group.
		api.add("classifygroups", new JSONObject().put("classifyId", "" + classify).put("name", "米粉").put("conditionType", "1").put("image_path", "")
				.put("list", new JSONArray().put(new JSONObject().put("id", "21").put("name", "婴儿米粉").put("conditionType", "2").put("image_path", ""))));
		// The product's typeId "21" matches the id of the group entry tapped below.
		api.add("products", new JSONObject().put("name", "有机婴儿米粉").put("fav_count_str", "3").put("price", "59").put("brand", "禾禾")
				.put("img_path", "").put("typeId", "21"));
		Activity categories = open(ShoppingCategoryActivity2.class, new Intent());
		tapText(categories, "辅食");
		tapText(categories, "婴儿米粉");
		shows(next(categories), "有机婴儿米粉");
	}

	@Test
	public void bothOfTwoProductTypesAreListed() throws Exception {
		signIn("小雨");
		// Both records share type "1", and each must still be listed.
		api.add("producttypes", new JSONObject().put("name", "奶瓶").put("type", "1"));
		api.add("producttypes", new JSONObject().put("name", "湿巾").put("type", "1"));
		Activity categories = open(ShoppingCategoryActivity.class, new Intent());
		shows(categories, "奶瓶");
		shows(categories, "湿巾");
	}

	@Test
	public void guideSubjectMadeAFavouriteIsCountedAndKept() throws Exception {
		signIn("小雨");
		api.add("subjects", subject("宝宝辅食添加指南").put("fav_count", "0"));
		Activity guide = open(ShoppingGuideHomeAct.class, new Intent());
		shows(guide, "宝宝辅食添加指南");
		tap(guide, "cb_favour");
		// Up to 100 rounds of about 50 ms, until a single tap has raised the count from "0" to
		// "1".
		for (int wait = 0; wait < 100 && !((TextView) view(guide, "tv_favour_count")).getText().toString().equals("1"); wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("1", ((TextView) view(guide, "tv_favour_count")).getText().toString());
		Activity again = open(ShoppingGuideHomeAct.class, new Intent());
		shows(again, "宝宝辅食添加指南");
		// The reopened screen must show the box checked, so the favourite was kept.
		assertTrue(((CheckBox) view(again, "cb_favour")).isChecked());
	}

	@Test
	public void searchListsAProductWithoutPictureAndTheTopicsAfterIt() throws Exception {
		signIn("小雨");
		api.add("searchitems", new JSONObject().put("obj_id", 1).put("obj_type", 2).put("title", "柔软湿巾").put("content", "").put("link_url", ""));
		// The first result has empty content; the content of this second result is what must show,
		// so a listing that stopped after the first item would fail.
		api.add("searchitems", new JSONObject().put("obj_id", 2).put("obj_type", 3).put("title", "湿巾怎么选").put("content", "先看成分").put("link_url", ""));
		Activity search = open(ShoppingSearchActivity.class, new Intent());
		type(search, "input_word", "湿巾");
		((TextView) view(search, "input_word")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shows(search, "先看成分");
	}

	/** a video advert of the shop tab that plays on its page (videoAutoPlay 1), as the tab opens its page */
	@Test
	public void videoAdvertPageShowsItsVideo() throws Exception {
		// hasVideoPlayer is true, with a video URL and an empty picture path.
		Activity page = open(AdvertWebViewActivity.class, new Intent().putExtra("hasVideoPlayer", true).putExtra("tagUrl", "https://www.example.com/ad.html")
				.putExtra("videoUrl", "https://video.apphost.example/ad.mp4").putExtra("picPath", ""));
		assertEquals(View.VISIBLE, page.findViewById(R.id.videoView).getVisibility());
		// With the video player shown, the top bar is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.topBarView).getVisibility());
	}

	/** a brand's shop page with a topic without pictures in its topic section: its row shows the topic's text */
	@Test
	public void brandTopicWithoutPicturesShowsItsText() throws Exception {
		// The topic has no picture field, only text.
		JSONObject topic = new JSONObject().put("topicId", "1").put("title", "湿巾怎么选").put("content", "先看成分再看手感").put("nick", "小雨");
		api.add("shops", new JSONObject().put("shop_id", "s2").put("nameCn", "贝贝乐").put("topicList", new JSONArray().put(topic)));
		// The shop id extra "s2" matches the stored shop, and the topic's content must show in its
		// row.
		shows(open(BrandProductDetailActivity.class, new Intent().putExtra("shopId", "s2")), "先看成分再看手感");
	}
}
