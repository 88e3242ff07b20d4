/*
 * Home-screen card that fetches one recipe for the current pregnancy month and shows its title, a
 * month label and a 2:1 image. updateStage turns a day count into a stage from 1 to 10. It calls
 * loadRecipes only when the stage or state has changed, or when no load has succeeded yet. The
 * async callback either fills the recipe fields through parseRecipe and renders them with
 * showRecipe, or swaps the content for a tappable empty view whose tap replays updateStage.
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
import org.json.JSONException;
import org.json.JSONObject;

public class IndexPregRecipeWidget extends LinearLayout {
	private List<BasicNameValuePair> requestParams;
	private TextView moreView;
	private TextView monthView;
	private TextView nameView;
	private RecyclingImageView imageView;
	private View emptyView;
	private View rootView;

	private int stageId;
	private String monthLabel;
	/**
	 * Stage of the last request built; 0 means none yet, which forces the first load because real
	 * stages start at 1.
	 */
	private int lastStageId = 0;
	/**
	 * Set true only in the success callback, so after a failure every updateStage call sends a new
	 * request.
	 */
	private boolean dataLoaded = false;
	private int pregnancyState;
	private long dateline;
	/**
	 * Set by an empty-view tap so that a later error with no body shows the network error message;
	 * it is cleared only on that path.
	 */
	private boolean refreshRequested = false;

	private String recipeId;
	private String recipeTitle;
	private String imagePath;
	private String imageUrl;
	/**
	 * Screen width minus 30dp: a 1080px screen at density 3 gives 1080 - 90 = 990, and the image
	 * is requested at 990x495.
	 */
	private int imageWidth =  MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F);	
	

	public IndexPregRecipeWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.index_pregnant_recipe_widget, this, true);
		this.setPadding(0, 10, 0, 0);
		findViews();
		bindListeners();

	}

	private void findViews() {
		moreView = (TextView) this.findViewById(R.id.tv_recipe_more);
		monthView = (TextView) this.findViewById(R.id.tv_preg_recipe_month);
		nameView = (TextView) this.findViewById(R.id.tv_preg_recipe_name);
		imageView = (RecyclingImageView) this.findViewById(R.id.tv_preg_recipe_img);
		rootView=findViewById(R.id.rl_recipe_root);
		emptyView=findViewById(R.id.ll_index_recipe_empty);
	}

	private void bindListeners() {
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.getInstance().logEvent(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_PregnantDiet_More.toKey() });
				
				Intent intent = new Intent();
				intent.setClass(ApplicationManager.getContext(), PubWebActivity.class);
				intent.putExtra("com.obnolio.ubaby.action.from_type", "PregDiet");
				MiscUtils.startNewTask(intent);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), PubWebActivity.class);
				intent.putExtra("com.obnolio.ubaby.action.from_type", "recipesDetail");
				intent.putExtra("com.obnolio.ubaby.action.from_search_hot", recipeId);
				MiscUtils.startNewTask(intent);
			}
		});
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the last stored state and day count; lastStageId still matches, but
				// dataLoaded is still false after the failed load, so a request is sent.
				refreshRequested=true;
				updateStage(pregnancyState,dateline);
			}
		});
	}

	public void updateStage(int state, long pregnancyDays) {
		this.dateline=pregnancyDays;
		// Each 28 days counts as one month, starting from 1: 100 days gives 100 / 28 = 3, so stage
		// 4.
		stageId = (int) (pregnancyDays / 28) + 1;
		
		// A state other than 1 uses stage 1 with an empty label; for state 1, 300 days gives 11,
		// which is capped to 10.
		if(state!=1){
			stageId=1;
			monthLabel = "";
		}else{
			if (stageId >= 10) {
				stageId = 10;
			}
			monthLabel = "(孕" + stageId + "月)";
		}
		// This must run before pregnancyState is overwritten below, or a change of state would go
		// unseen.
		if(lastStageId!=stageId||lastStageId==0||pregnancyState!=state){
			dataLoaded=false;
		}
		pregnancyState=state;

		if (!dataLoaded) {
			requestParams = new ArrayList<BasicNameValuePair>();
			lastStageId = stageId;
			requestParams.add(new BasicNameValuePair("module", "2"));
			requestParams.add(new BasicNameValuePair("stageId", "" + lastStageId));
			requestParams.add(new BasicNameValuePair("randomOne", "1"));
			loadRecipes();
		}
	}

	private void loadRecipes() {
		ApiClient.getInstance().requestAsync("user@recipes", "recipesList", requestParams, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
					InvocationTargetException {
				// A null success response leaves the views and dataLoaded as they were.
				if (data != null) {
					rootView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(GONE);
					parseRecipe(data);
					showRecipe();
					dataLoaded = true;
				}
			}

			@Override
			public void onError(JSONObject data, ErrorInfo error) {
				// A missing error body is reported only after a retry tap; otherwise the server's
				// errdesc text is logged.
				if(data==null){
					if(refreshRequested){
						MiscUtils.logResource(R.string.public_refresh_net_err);
						refreshRequested=false;
					}
				}else{
					try {
						MiscUtils.logObjectDetail(data.getString("errdesc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// On any error the fallback text and placeholder are set, and the empty view
				// replaces the content as the retry target.
				monthView.setText(monthLabel);
				imageView.setImageResource(R.drawable.comm_icon_pic_groupbanner);
				nameView.setText("网络状态不给力，请检查您的网络连接");
				rootView.setVisibility(GONE);
				emptyView.setVisibility(VISIBLE);
			}
		});
	}

	private void parseRecipe(JSONObject data) {
		JSONObject recipe;
		try {
			// Only the first list entry is read; an empty list or a missing key throws
			// JSONException, which is printed and leaves the remaining fields with their earlier
			// values.
			recipe = (JSONObject) data.getJSONArray("list").get(0);
			recipeId = recipe.getString("id");
			recipeTitle = recipe.getString("title");
			imagePath = recipe.getString("image");
			imageUrl = LinkBuilder.buildPageLink(imagePath, imageWidth, imageWidth/2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showRecipe() {
		nameView.setText(recipeTitle);
		monthView.setText(monthLabel);
		// With no URL yet the image view keeps what it showed before.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageRequestOptions requestOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.comm_icon_pic_groupbanner).build();
			GlideImageLoader.load(ApplicationManager.getContext(), imageView, imageUrl, requestOptions, null);
		}
	}

}
