/*
 * A card that fetches one baby food recipe for the baby's month from the recipes API and shows its
 * title, month label and image; taps open the recipe detail or the full list in PubWebActivity.
 * loadRecipes checks whether the month or stage has changed, builds the request parameters and
 * calls requestRecipes. On success, parseRecipe reads the first list entry into fields and
 * bindRecipe shows them; on error, the card switches to the empty layout. Tapping the empty layout
 * marks the load as user-started and calls loadRecipes again with the stored stage and month,
 * which retries after a failure.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexBabyRecipeWidget extends LinearLayout {

    private TextView titleView;
    private TextView moreView;
    private TextView monthView;
    private TextView recipeNameView;
    private RecyclingImageView recipeImageView;
    private View rootLayout;
    private View emptyLayout;
    private String recipeId;
    private String recipeTitle;
    private String recipeImage;
    private String recipeImageUrl;
    private String monthText;

    private List<BasicNameValuePair> requestParams;
    private int offset = 0;
    private int babyMonth = 1;
    private int babyStage;
    /**
     * Set only after a successful response and cleared by loadRecipes when the month or stage
     * changes; a new request is sent only while it is false.
     */
    private boolean recipesLoaded = false;
    /**
     * Set by a tap on the empty layout, so a failure with no response body shows the network error
     * resource only for a user-started retry; it is cleared in that error branch.
     */
    private boolean refreshRequested = false;

    public IndexBabyRecipeWidget(Context context) {
        super(context);
        // The layout's own title text is replaced in initViews.
        LayoutInflater.from(context).inflate(R.layout.index_pregnant_recipe_widget, this, true);
        this.setPadding(0, 10, 0, 0);
        initViews();
        initListeners();
    }

    private void initViews() {
        titleView=(TextView) this.findViewById(R.id.tv_pregnant_title);
        moreView = (TextView) this.findViewById(R.id.tv_recipe_more);
        monthView = (TextView) this.findViewById(R.id.tv_preg_recipe_month);
        recipeNameView = (TextView) this.findViewById(R.id.tv_preg_recipe_name);
        recipeImageView = (RecyclingImageView) this.findViewById(R.id.tv_preg_recipe_img);
        rootLayout = findViewById(R.id.rl_recipe_root);
        emptyLayout = findViewById(R.id.ll_index_recipe_empty);
        titleView.setText("辅食食谱");
    }

    private void initListeners() {
        moreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PageTracker.getInstance().track(
                        new String[] { IndexBabyRecipeWidget.this.getContext().getClass().getSimpleName(),
                                PageTracker.TrackEvent.MainPage_BabyFood_More.toKey() });
                Intent intent = new Intent();
                intent.setClass(ApplicationManager.getContext(), PubWebActivity.class);
                // 加载辅食食谱列表页
                intent.putExtra("com.obnolio.ubaby.action.from_type", "SolidFood");
                MiscUtils.startNewTask(intent);
            }
        });

        recipeImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 食谱详情统计
                PageTracker.getInstance().track(
                        new String[] { IndexBabyRecipeWidget.this.getContext().getClass().getSimpleName(),
                                PageTracker.TrackEvent.MainPage_BabyFood_BabyFood.toKey() });
                Intent toRecipeDetail = new Intent();
                toRecipeDetail.setClass(IndexBabyRecipeWidget.this.getContext(), PubWebActivity.class);
                toRecipeDetail.putExtra("com.obnolio.ubaby.action.from_type", "SolidFoodDetail");
                // The recipe id from the last parsed response is passed under the from_search_hot
                // key; it is null until a recipe has been parsed.
                toRecipeDetail.putExtra("com.obnolio.ubaby.action.from_search_hot", recipeId);
                MiscUtils.startNewTask(toRecipeDetail);
            }
        });
        emptyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before the request so that the error callback can see it.
                refreshRequested = true;
                loadRecipes(babyStage, babyMonth);
            }
        });
    }

    public void loadRecipes(int babyStage, int babyMon) {
        // When the mode is not "chanhou", babyMonth is set to 1 only for the comparison below. For
        // example, with babyMon 5 and a stored month of 5, babyMonth becomes 1, then 5 != 1
        // restores it to 5 and forces a reload, so in that mode every call refetches unless
        // babyMon is 1.
        if (!PrefsHelper.getString("ubaby_info_mode").equals("chanhou")) {
            babyMonth = 1;
            monthText = "";
        } else {
            // The month label appears only for months 4 to 12 inclusive, e.g. 6 gives "(6月)" and 3
            // gives an empty label.
            if (babyMon >= 4 && babyMon <= 12) {
                monthText = "(" + babyMon + "月)";
            } else {
                monthText = "";
            }
        }
        // A month of 0 always forces a new request, even when nothing else changed.
        if (babyMon != babyMonth || babyMon == 0 || this.babyStage != babyStage) {
            this.babyMonth = babyMon;
            this.recipesLoaded = false;
        }
        this.babyStage = babyStage;
        if (!recipesLoaded) {
            // A new parameter list is built for each request, carrying the month stored just
            // above.
            requestParams = new ArrayList<BasicNameValuePair>();
            int month = this.babyMonth;
            requestParams.add(new BasicNameValuePair("module", "3"));
            requestParams.add(new BasicNameValuePair("babyMonth", month + ""));
            requestParams.add(new BasicNameValuePair("randomOne", "1"));
            requestRecipes();
        }
    }

    private void requestRecipes() {
        ApiClient.getInstance().requestAsync("user@recipes", "recipesList", requestParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject reponse) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null success response changes nothing, and recipesLoaded stays false, so the
                // next loadRecipes call requests again.
                if (reponse != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    parseRecipe(reponse);
                    bindRecipe();
                    recipesLoaded = true;
                }
            }

            @Override
            public void onError(JSONObject reponse, ErrorInfo error) {
                // A null error response means there is no server message to show; a response that
                // has one shows its errdesc field whether or not the load was user-started.
                if (reponse == null) {
                    if (refreshRequested) {
                        MiscUtils.logResource(R.string.public_refresh_net_err);
                        refreshRequested = false;
                    }
                } else {
                    try {
                        MiscUtils.logObjectDetail(reponse.getString("errdesc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Whatever the error, the card resets to the placeholder image and a network
                // message and shows the empty layout, which accepts taps to retry.
                monthView.setText(monthText);
                recipeImageView.setImageResource(R.drawable.comm_icon_pic_groupbanner);
                recipeNameView.setText("网络状态不给力，请检查您的网络连接");
                rootLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the first entry of "list" is used. A missing list, an empty list or a missing key
     * throws JSONException, which is caught, leaving fields from earlier parses; for example, if
     * "image" is missing, the id and title are updated but the old image and URL stay.
     */
    private void parseRecipe(JSONObject result) {
        try {
            JSONArray list = result.getJSONArray("list");
            JSONObject recipe = (JSONObject) list.get(0);
            recipeId = recipe.getString("id");
            recipeTitle = recipe.getString("title");
            recipeImage = recipe.getString("image");
            // The image URL is derived from the image field through LinkBuilder.buildPageLink;
            // bindRecipe skips loading when it is empty.
            recipeImageUrl = LinkBuilder.buildPageLink(recipeImage, 320, 180);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindRecipe() {
        recipeNameView.setText(recipeTitle);
        monthView.setText(monthText);
        // With no URL the image view keeps what it showed before, such as the placeholder set by
        // an earlier error.
        if (!TextUtils.isEmpty(recipeImageUrl)) {
            // The default loader options are copied, with the banner drawable as the placeholder
            // while the image loads.
            ImageRequestOptions imageOptions = ImageRequestOptions
                    .toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(R.drawable.comm_icon_pic_groupbanner).build();
            GlideImageLoader.load(ApplicationManager.getContext(), recipeImageView,
                    recipeImageUrl, imageOptions, null);
        }
    }
}
