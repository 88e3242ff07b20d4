/*
 * Lets the user pick side dishes for a baby from the user's common foods, which come from the
 * server, and returns the picks to the launching screen. On create, the intent's
 * "baby_recipe_content" seeds selectedFoods and changedFoods, both keyed by recipeID. The
 * userFoodList request then fills foodList, checks entries already selected and appends passed-in
 * foods whose isUsed is false. Outside edit mode, check toggles update both sparse arrays; in edit
 * mode, a click asks to delete the food, removes it locally and sends deleteUserFoodRelation.
 * Custom foods come back from CreateSideDishActivity, and the confirm view packs both arrays into
 * lists and finishes with result 20.
 */
package com.obnolio.ubaby.activity.baby.babyrecipe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.views.components.MultiLineRadioGroup;
import com.obnolio.ubaby.views.home.bean.SerializableSparseArray;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 添加辅食
 */

public class AddSideDishActivity extends Main implements OnClickListener,
		MultiLineRadioGroup.OnItemCheckListener {

	/**
	 * Shows foodList; positions reported by the group index into foodList, so both must be changed
	 * together at the same position.
	 */
	private MultiLineRadioGroup radioGroup;

	private TextView editorTxt, emptyTxt;

	/**
	 * When true, check changes are ignored, clicks open the delete dialog, and both the confirm
	 * view and the "自定义" button refuse to proceed.
	 */
	private boolean isEditMode = false;// 编辑模式标示

	/**
	 * Set only by showEmptyTip and cleared by addFoodItem; hideEmptyTip hides the tip only while
	 * this is true.
	 */
	private boolean isEmptyShown = false;// 空标示界面

	protected MessageDialog deleteDialog;

	protected LoadingDialog loadingDialog;

	/**
	 * foodList index stored on an edit-mode click and read later by the delete dialog's confirm
	 * handler.
	 */
	private int clickedPosition;// 点击项标示

	private boolean isMatched = false;

	/**
	 * Shared by both requests and overwritten each time one is built.
	 */
	private List<BasicNameValuePair> requestParams;

	// 选中的辅食
	SerializableSparseArray<FeedFoodItemModel> selectedFoods = new SerializableSparseArray<FeedFoodItemModel>();

	// 保存原有及修改过状态的辅食
	SerializableSparseArray<FeedFoodItemModel> changedFoods = new SerializableSparseArray<FeedFoodItemModel>();

	// 列表展示使用
	List<FeedFoodItemModel> foodList = new ArrayList<FeedFoodItemModel>();

	/**
	 * Read from the "baby_id" extra; if it is absent, the "" + babyId concatenation yields the
	 * text "null", which is non-empty and is sent as bid.
	 */
	private String babyId; // 宝宝id

	/**
	 * initViews must run before initData, because the request callbacks and refreshFoodList use
	 * radioGroup, emptyTxt and editorTxt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		showTitle(true, "添加辅食");

		initViews();

		initData();
	}

	private void initData() {

		babyId = getIntent().getStringExtra("baby_id");

		loadSavedRecipes();

		loadFoodList();
	}

	/**
	 * Both sparse arrays receive the same model objects, so later flag changes on a model are seen
	 * through either array.
	 */
	private void loadSavedRecipes() {

		Bundle bundle = getIntent().getExtras();

		List<FeedFoodItemModel> item = null;

		if (bundle != null) {
			// If the extra is missing, the cast yields null and both arrays stay empty.
			item = (List<FeedFoodItemModel>) bundle
					.getSerializable("baby_recipe_content");

			selectedFoods.clear();
		}

		if (item != null) {

			int count = item.size();

			selectedFoods.clear();

			for (int i = 0; i < count; i++) {

				FeedFoodItemModel model = item.get(i);

				selectedFoods.append(model.recipeID, model);

				changedFoods.append(model.recipeID, model);
			}
		}
	}

	private void loadFoodList() {

		// Cleared before the request so that a reload does not duplicate entries.
		foodList.clear();

		requestUserFoods();

	}

	private void requestUserFoods() {

		showLoadingDialog();

		requestParams = buildUserParams("" + babyId);

		ApiClient.getInstance().requestAsync("user@auxiliaryRecord",
				"userFoodList", requestParams, new NetConfig.JsonCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {
						// Example: passed-in foods 3 (isUsed true) and 9 (isUsed false), server
						// returns 3 and 5: foodList becomes [3 checked, 5, 9 checked].
						if (null != json) {
							parseFoodList(json);
						}
						for (int i = 0; i < foodList.size(); i++) {
							if (selectedFoods.get(foodList.get(i).recipeID) != null) {
								foodList.get(i).isChecked = true;
							}
						}
						if (selectedFoods.size() > 0) {
							for (int i = 0; i < selectedFoods.size(); i++) {
								FeedFoodItemModel fModel = selectedFoods.valueAt(i);
								if (!fModel.isUsed) {
									fModel.isChecked = true;
									fModel.isRemoved = false;
									foodList.add(fModel);
								}
							}
						}
						// The dialog is hidden before the list is shown; refreshFoodList also
						// handles the empty case and the edit button.
						hideLoadingDialog();

						refreshFoodList();
					}

					@Override
					public void onError(JSONObject errJson, ErrorInfo error) {

						// On failure foodList stays empty, so the empty tip is shown; only the
						// errdesc field is logged.
						hideLoadingDialog();

						showEmptyTip();

						if (null != errJson) {
							try {
								MiscUtils.logObjectDetail(errJson
										.getString("errdesc"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	private void refreshFoodList() {

		radioGroup.setData(foodList, foodList.size());

		// An empty list shows the tip, and updateEditorVisibility then hides the edit button and
		// leaves edit mode.
		if (foodList.size() <= 0) {

			showEmptyTip();

		}

		updateEditorVisibility();
	}

	/**
	 * Each element becomes an unchecked model with isUsed true; recipeRelID holds the relation id
	 * later sent on delete. A JSONException stops parsing at the bad element but keeps the models
	 * added before it.
	 */
	private void parseFoodList(JSONObject json) {

		try {

			JSONArray arr = json.getJSONArray("foodList");

			for (int i = 0; i < arr.length(); i++) {

				JSONObject item = (JSONObject) arr.get(i);

				FeedFoodItemModel model = new FeedFoodItemModel();

				model.recipeID = item.getInt("foodId");

				model.recipeRelID = item.getInt("id");

				model.recipeName = item.getString("foodName");

				model.isUsed = true;

				model.isChecked = false;

				foodList.add(model);

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Ids of 0 or below are ignored; for example, a non-numeric id parsed to 0 adds nothing.
	 * Otherwise the item is appended to the list, the selection and the group without a reload.
	 */
	private void addFoodItem(String food, int id) {

		if (id > 0) {

			FeedFoodItemModel model = new FeedFoodItemModel();

			model.recipeName = food;

			model.recipeID = id;

			model.isChecked = true;

			foodList.add(model);

			selectedFoods.append(model.recipeID, model);

			radioGroup.addItem(model);

			if (foodList.size() > 0) {
				hideEmptyTip();
				// Reset so that a later showEmptyTip/hideEmptyTip pair works again.
				isEmptyShown = false;
			} else {
				showEmptyTip();
			}

		}

	}

	/**
	 * Clears isEditor on every model, then rebuilds the group from scratch so each item redraws in
	 * normal mode.
	 */
	private void exitEditMode() {

		int count = foodList.size();

		for (int i = 0; i < count; i++) {
			foodList.get(i).isEditor = false;
		}

		radioGroup.clearItems();

		radioGroup.setData(foodList, count);

	}

	/**
	 * Sets isEditor on every model and rebuilds the group so items redraw in edit mode.
	 */
	private void enterEditMode() {

		int count = foodList.size();

		for (int i = 0; i < count; i++) {
			foodList.get(i).isEditor = true;
		}

		radioGroup.clearItems();

		radioGroup.setData(foodList, count);
	}

	private void initViews() {

		radioGroup = (MultiLineRadioGroup) findViewById(R.id.content);
		radioGroup.setOnCheckChangedListener(this);

		editorTxt = (TextView) findViewById(R.id.editor);

		emptyTxt = (TextView) findViewById(R.id.emptyTxt);
		emptyTxt.setText(Html.fromHtml(MiscUtils
				.getStringResource(R.string.add_feed_food_empty_tip)));

		editorTxt.setOnClickListener(this);

		findViewById(R.id.addSelfFoodTagLL).setOnClickListener(this);

		// Blocked during edit mode; request code 96 is the one onActivityResult checks.
		setRightButton("自定义", 0, new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isEditMode) {
					MiscUtils.logObjectDetail("请先完成常用辅食的编辑!");
					return;
				} else {

					Intent intent = new Intent(getContext(),
							CreateSideDishActivity.class);

					intent.putExtra("baby_id", babyId);

					startActivityForResult(intent, 96);

					PageTracker.getInstance().trackEvent(
							new String[] { getContext().getClass().getSimpleName(),
									PageTracker.TrackEvent.Feeding_BabyFood_AddNewFood.toKey() });
				}
			}
		});
	}

	private void showEmptyTip() {
		emptyTxt.setVisibility(View.VISIBLE);
		isEmptyShown = true;
	}

	private void hideEmptyTip() {
		if (isEmptyShown) {
			emptyTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Only used outside edit mode. changedFoods keeps every model whose check state was ever
	 * toggled, plus the passed-in ones; an existing entry only gets its isChecked updated.
	 */
	@Override
	public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {

		if (!isEditMode) {

			FeedFoodItemModel model = foodList.get(position);

			if (model != null) {

				model.isChecked = isChecked;

				if (isChecked) {
					selectedFoods.append(model.recipeID, model);
				} else {
					selectedFoods.remove(model.recipeID);
				}

				if (changedFoods.get(model.recipeID) == null) {

					changedFoods.append(model.recipeID, model);

				} else {

					changedFoods.get(model.recipeID).isChecked = isChecked;

				}
			}

		}

	}

	/**
	 * Only reacts in edit mode; the position is saved because the dialog's confirm runs later.
	 */
	@Override
	public void onItemClick(MultiLineRadioGroup group, int position) {

		if (isEditMode) {

			FeedFoodItemModel model = foodList.get(position);

			if (model != null) {

				clickedPosition = position;

				showDeleteDialog();

			}

		}

	}

	/**
	 * Fire-and-forget: the item was already removed locally, and a failure is only logged, without
	 * restoring it.
	 */
	private void deleteFoodRelation(final int id) {

		requestParams = buildDeleteParams("" + babyId, "" + id);

		ApiClient.getInstance().requestAsync("user@auxiliaryRecord",
				"deleteUserFoodRelation", requestParams, new NetConfig.JsonCallback() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {

						MiscUtils.logMessage("删除成功");
					}

					@Override
					public void onError(JSONObject errJson, ErrorInfo error) {

						if (error != null
								&& StringUtils.isNotEmpty2(error.message)) {
							MiscUtils.logObjectDetail(error.message);
						}

					}

				});

	}

	/**
	 * Only request 96 with result 112 and non-null data is handled; any other result just
	 * refreshes the edit button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {

			if (96 == (requestCode) && resultCode == 112) {
				String foodName = data.getStringExtra("dish_food_name");
				String foodId = data.getStringExtra("dish_food_id");

				boolean found = false;

				// 通过比较id
				for (int i = 0; i < foodList.size(); i++) {

					// Unparsable ids become 0, which matches no positive recipeID and is then
					// rejected by addFoodItem.
					int id = MiscUtils.parseIntOr(foodId, 0);

					// Example: returned id "5" with recipeID 5 already listed checks it and
					// rebuilds the group instead of adding a duplicate.
					if (foodList.get(i).recipeID == id) {
						foodList.get(i).isChecked = true;
						selectedFoods.append(foodList.get(i).recipeID, foodList.get(i));
						radioGroup.clearItems();
						radioGroup.setData(foodList, foodList.size());
						found = true;
						break;
					}
				}

				// 默认为没有
				if (!found) {
					addFoodItem(foodName, MiscUtils.parseIntOr(foodId, 0));
				}
			}

		}

		// Runs for every result so that the edit button follows the list size.
		updateEditorVisibility();

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.addSelfFoodTagLL) {

			Intent intent = new Intent();

			Bundle bundle = new Bundle();

			// 通过判断选中辅食数量来确定是否需要重新设置辅食
			if (this.selectedFoods != null) {

				int count = this.selectedFoods.size();

				if (count > 0) {

					List<FeedFoodItemModel> list = new ArrayList<FeedFoodItemModel>();

					for (int i = 0; i < count; i++) {

						list.add(this.selectedFoods.valueAt(i));

					}

					bundle.putSerializable("baby_recipe_content",
							(Serializable) list);

				}

			}

			// 统计修改过被选中的状态的列表
			if (this.changedFoods != null) {

				int count = this.changedFoods.size();

				if (count > 0) {

					List<FeedFoodItemModel> list = new ArrayList<FeedFoodItemModel>();

					for (int i = 0; i < count; i++) {

						list.add(this.changedFoods.valueAt(i));

					}

					bundle.putSerializable("baby_recipe_changed_content",
							(Serializable) list);

				}

			}

			// A return happens only outside edit mode with at least one selected food, using
			// result code 20.
			if (isEditMode) {
				MiscUtils.logMessage("请先完成编辑～");
				return;
			} else if (selectedFoods.size() == 0) {
				MiscUtils.logMessage("请选择辅食～");
				return;
			} else {
				intent.putExtras(bundle);

				setResult(20, intent);

				finish();
			}

		} else if (id == R.id.editor) {

			// Toggles the mode, label and colour together, then rebuilds the items in the matching
			// mode.
			if (isEditMode) {
				isEditMode = false;
				editorTxt.setText("编辑");
				editorTxt.setTextColor(0xff666666);
				exitEditMode();
			} else {
				isEditMode = true;
				editorTxt.setText("完成编辑");
				editorTxt.setTextColor(0xff333333);
				enterEditMode();
			}

		}
	}

	/**
	 * 获取辅食参数
	 * 
	 * @param temporaryId
	 *            baby_id:宝宝id
	 */
	public static List<BasicNameValuePair> buildUserParams(
			String... temporaryId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(temporaryId[0])) {
			params.add(new BasicNameValuePair("bid", temporaryId[0]));
		}
		return params;
	}

	/**
	 * 删除辅食参数
	 * 
	 * @param temporaryId
	 *            [0] baby_id:宝宝id, [1] id: 辅食关联id
	 */
	public static List<BasicNameValuePair> buildDeleteParams(
			String... temporaryId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(temporaryId[0])) {
			params.add(new BasicNameValuePair("bid", temporaryId[0]));
		}
		if (!TextUtils.isEmpty(temporaryId[1])) {
			params.add(new BasicNameValuePair("id", temporaryId[1]));
		}
		return params;
	}

	/**
	 * The dialog is built once and reused; its confirm handler reads clickedPosition when it runs,
	 * so it acts on the latest clicked item.
	 */
	protected void showDeleteDialog() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (deleteDialog == null) {
					deleteDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27),
							"是否删除该辅食", new DialogListener() {
								@Override
								public View getCustomView() {
									return null;
								}

								@Override
								public void onCancel() {
									deleteDialog.dismiss();
								}

								@Override
								public void onConfirm() {
									PageTracker.getInstance().trackEvent(
											new String[] {
													getContext().getClass()
															.getSimpleName(),
													PageTracker.TrackEvent.Feeding_BabyFood_RemoveCommonFood
															.toKey() });

									deleteDialog.dismiss();

									// The model is read before it is removed by position, because
									// its recipeID and recipeRelID are needed afterwards.
									FeedFoodItemModel model = foodList.get(clickedPosition);

									// 从列表移除
									selectedFoods.delete(model.recipeID);
									foodList.remove(clickedPosition);

									// 更新数据源
									if (changedFoods.get(model.recipeID) != null) {

										// The entry is flagged as removed and unused, so the
										// caller can tell a deletion apart from an unchecked item.
										changedFoods.get(model.recipeID).isRemoved = true;

										changedFoods.get(model.recipeID).isUsed = false;

									}

									// 更新展示列表
									radioGroup.removeItem(clickedPosition);

									if (foodList.size() <= 0) {
										showEmptyTip();
									}

									updateEditorVisibility();

									// The server delete uses the relation id, not recipeID.
									deleteFoodRelation(model.recipeRelID);
								}

								@Override
								public void onDismiss() {
									deleteDialog.dismiss();
								}
							}, 2);
				}
				deleteDialog.show();
			}
		});

	}

	/**
	 * Posted to the UI thread and skipped while finishing; the dialog is created once and reused.
	 */
	public void showLoadingDialog() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(AddSideDishActivity.this);
				}
				if (loadingDialog != null) {
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setCancelable(true);
					loadingDialog.setMessage("正在获加载数据");
					if (!isFinishing()) {
						loadingDialog.show();
					}
				}
			}
		});

	}

	/**
	 * isShowing is checked on the calling thread, and only the cancel is posted to the UI thread.
	 */
	protected void hideLoadingDialog() {

		if (loadingDialog != null && loadingDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.cancel();
				}
			});
		}

	}

	/**
	 * An empty list forces edit mode off and resets the label, so the mode cannot stay on with
	 * nothing to edit.
	 */
	public void updateEditorVisibility() {

		if (foodList.size() > 0) {

			editorTxt.setVisibility(View.VISIBLE);

		} else {

			isEditMode = false;

			editorTxt.setVisibility(View.GONE);

			editorTxt.setText("编辑");

			editorTxt.setTextColor(0xff333333);

		}

	}

	/**
	 * The back key with an empty list shows the tip, then the default handling proceeds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && foodList.size() <= 0) {

			showEmptyTip();
		}

		return super.onKeyDown(keyCode, event);
	}

}
