/*
 * Lists the baby's photo groups page by page so the user can tick photos and attach them to one
 * label. The intent extras fill the baby and label fields, and then refreshData loads the first
 * page. The pull-to-refresh list calls loadMoreData for later pages, and both paths go through
 * loadData, whose callback stores the cursor and turns the rows into AlbumItem entries in the
 * adapter. Tick changes arrive as SelectedImgItem events and update photoIds and the counter. The
 * add button sends photoIds to the server and finishes with a result code.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumItem;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumListAdapter;
import com.obnolio.ubaby.activity.baby.albums.adapter.SelectedImgItem;
import com.obnolio.ubaby.utils.BabyUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择照片添加到标签
 */
public class AlbumSelectedImgActivity extends Main implements View.OnClickListener {

	/**
	 * When true, the load is a first-page load: it sends cursor "0" and clears the adapter before
	 * adding rows. When false, the load is a load-more that appends after the rows already shown.
	 */
	private boolean isPullDown = true;
	/**
	 * Holds the cursor for the next page. It is replaced by the "lastid" of each successful
	 * response and is sent only by load-more requests.
	 */
	private String nextPage = "";
	private String babyId, startTime, babyBirthDay, labelTitle;
	private String labelId; // 标签id
	private TextView imageCountTxt;// 已选的照片数;
	private TextView addImageBtn;// 添加图片
	/**
	 * Each tick event appends one id and each untick removes one matching id. The list's size
	 * drives both the add button and the counter text.
	 */
	private ArrayList<String> photoIds = new ArrayList<String>();// 选择的照片id

	protected AlbumListAdapter mRecyclerAdapter;
	protected RecyclerView mRecyclerView;
	protected PullToRefreshRecycleView mPullToRefreshRecycleView;

	private int clickPosition = -1;
	private String groupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Any extra may be missing and stay null. loadData and addImgToAlbum then leave out babyId
		// and the tag id, but they still put babyBirthday in the request as it is.
		babyId = getIntent().getStringExtra("babyId");
		startTime = getIntent().getStringExtra("startTime");
		babyBirthDay = getIntent().getStringExtra("babyBirthDay");
		labelTitle = getIntent().getStringExtra("albumLabelTitle");
		labelId = getIntent().getStringExtra("albumLabelId");

		setShowTitleBar(true, "相册");
		initViews();
		// initViews must run first, because the loadData callbacks write into mRecyclerAdapter,
		// which resetListAdapter creates.
		refreshData();
	}

	private void initViews() {
		mPullToRefreshRecycleView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
		TextView albumTitleTxt = (TextView) findViewById(R.id.albumTitleTxt);
		if (!TextUtils.isEmpty(labelTitle)) {
			albumTitleTxt.setText(labelTitle);
		}
		imageCountTxt = (TextView) findViewById(R.id.imageCountTxt);
		addImageBtn = (TextView) findViewById(R.id.addImageBtn);
		addImageBtn.setOnClickListener(this);

		mRecyclerView = mPullToRefreshRecycleView.get();
		// 初始化
		resetListAdapter();
	}

	/**
	 * 设置宝宝 父界面设置
	 * 
	 * @param bid
	 * @param birth
	 * @param starttime
	 */
	public void setBabyInfo(String bid, String birth, String starttime) {
		// These values replace the ones read from the intent and are used from the next loadData
		// or addImgToAlbum call onward.
		babyId = bid;
		babyBirthDay = birth;
		startTime = starttime;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {

		isPullDown = true;
		loadData();
	}

	/**
	 * 请求更多数据
	 */
	public void loadMoreData() {

		isPullDown = false;
		loadData();
	}

	private void loadData() {

		// lastid is "0" on a refresh and the saved cursor on a load-more. startTime is sent only
		// when the status is "2" and a start time is known, while the status itself is always sent
		// as module.
		HashMap<String, String> params = new HashMap<String, String>();
		String userStatus = ForumUtil.getUserStatus();
		if (!isPullDown) {
			params.put("lastid", nextPage);
		} else {
			params.put("lastid", "0");
		}
		if (!TextUtils.isEmpty(babyId)) {
			params.put("babyId", babyId);
		}
		params.put("babyBirthday", babyBirthDay);
		if (TextUtils.equals("2", userStatus)
				&& !TextUtils.isEmpty(startTime)) {
			params.put("startTime", startTime);
		}
		params.put("module", userStatus);
		PeriodAPI.getInstance().apiAsync("user@babyPhotos", "babyPhotosList",
				params, new BasicNetWork.JsonCallBack() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {

						// The cursor is saved before the rows are parsed, so the next load-more
						// asks for the page after this one.
						parsePage(json);
						JSONArray arr = json.getJSONArray("data");
						if (arr != null && arr.length() >= 0) {
							parseSpecialList(arr);
						} else {
							mRecyclerAdapter.addAll(null);
						}
					}

					@Override
					public void onError(JSONObject json, ApiModel err) {
						// On failure the adapter receives null, as it does for an empty result,
						// and the server's description is shown when there is one.
						mRecyclerAdapter.addAll(null);
						if (err != null && !TextUtils.isEmpty(err.errdesc)) {
							Misc.alert(err.errdesc);
						}
					}

				});
	}

	/**
	 * 解析照片列表，标记已属于此标签的照片
	 * 
	 * @param arr
	 * @throws JSONException
	 */
	private void parseSpecialList(JSONArray arr) throws JSONException {

		// Each element of arr becomes one AlbumItem of type 65 that holds its pictures. An empty
		// array makes dataList null instead.
		ArrayList<AlbumItem> dataList = new ArrayList<AlbumItem>();
		int length = arr.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				JSONObject dataObj = arr.getJSONObject(i);
				AlbumItem albumItem = new AlbumItem();
				albumItem.itemType = 65;
				albumItem.id = dataObj.optString("id");
				String photoDataStr = dataObj.optString("photoDate");

				// An unparsable photoDate becomes 0, and in that case dateTimeStr is left unset.
				long photodate = Misc.parseLong(photoDataStr, 0L);
				if (photodate > 0) {
					albumItem.dateTimeStr = BabyUtil.dateFormat(photodate, "-");
				}
				albumItem.createDate = dataObj.optString("createDate");
				String stepStr = dataObj.optString("stepInfo");
				if (TextUtils.isEmpty(stepStr)) {
					stepStr = "";
				}
				albumItem.lintTxt = stepStr;
				albumItem.descTxt = dataObj.optString("photosDesc");
				JSONArray photoList = dataObj.optJSONArray("photoList");
				int size = photoList.length();
				for (int j = 0; j < size; j++) {
					JSONObject photoObj = photoList.getJSONObject(j);
					PictureItem item = new PictureItem();
					item.originalPic = photoObj.optString("photoPath");
					String imgUrl = item.originalPic;
					// The extension is taken from the last dot, so a path ending in "b.GIF" gives
					// ".GIF", which matches ".gif" after lower-casing and flags the picture as a
					// GIF.
					String gifStr = imgUrl.substring(
							imgUrl.lastIndexOf("."),
							imgUrl.length());
					if(TextUtils.equals(gifStr.toLowerCase(), ".gif")){
						item.isGif=true;
					}
					item.picId = photoObj.optString("id");
					item.height = photoObj.optInt("photoHeight");
					item.width = photoObj.optInt("photoWidth");
					JSONArray tagList = photoObj.optJSONArray("tagList");
					if (tagList != null) {
						int tagSize = tagList.length();
						// With fewer than 3 tags, the picture gets id 10012 only if some tagId
						// equals labelId. With 3 or more tags it gets 10012 without any check. For
						// example, tags [5, 7] with labelId "7" match, and tags [1, 2, 3] are
						// marked whatever labelId is.
						if (tagSize < 3) {
							for (int k = 0; k < tagSize; k++) {
								JSONObject tagObj = tagList.optJSONObject(k);
								String tagId = tagObj.optString("tagId");
								if (TextUtils.equals(labelId, tagId)) {
									// 说明是这个标签
									item.id = 10012;// 是标签否则默认
									break;
								}
							}
						} else {
							// 标签数不少于3个时同样标记
							item.id = 10012;
						}
					}
					albumItem.pictures.add(item);
				}
				dataList.add(albumItem);
			}
		} else {
			dataList = null;
		}
		// Clearing only on a refresh makes page one replace the list, while later pages are
		// appended below it.
		if (isPullDown) {
			mRecyclerAdapter.clear();
		}
		mRecyclerAdapter.addAll(dataList);
	}

	private void parsePage(JSONObject json) {

		if (json != null) {
			// If lastid is absent, optString gives an empty string, and that empty string becomes
			// the cursor for the next load-more.
			nextPage = json.optString("lastid");
		}
	}

	/**
	 * 设置RecyclerAdapter
	 */
	protected void resetListAdapter() {

		// The adapter is built only once, so a repeat call keeps the same adapter, layout manager,
		// load-more hook and click listener.
		if (mRecyclerAdapter == null) {
			mRecyclerAdapter = new AlbumListAdapter(this.getContext());
			mPullToRefreshRecycleView
					.setLayoutManager(new LinearLayoutManager(this.getContext()));
			mPullToRefreshRecycleView
					.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {

							loadMoreData();
						}
					});
			mPullToRefreshRecycleView.setAdapterWithLoading(mRecyclerAdapter);
			mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
						@Override
						public void configureEmptyView(View emptyView) {

							super.configureEmptyView(emptyView);
							TextView typeTV = (TextView) emptyView
									.findViewById(R.id.list_empty_text);
							emptyView.findViewById(R.id.empty_supplement_view)
									.setVisibility(View.VISIBLE);

							emptyView
									.setOnClickListener(new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {

											// Tapping the empty view retries from the first page.
											refreshData();
										}
									});
						}

						@Override
						public void configureEmptyMoreView(View emptyMoreView) {

							super.configureEmptyMoreView(emptyMoreView);
							TextView typeTV = (TextView) emptyMoreView
									.findViewById(R.id.list_empty_text);
						}
					});

			mRecyclerAdapter
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(View view,
								RecyclerView.ViewHolder holder,
								Object data, int position) {

							if (data != null) {
								groupId = ((AlbumItem) data).id;
							}
							clickPosition = position;
						}

						@Override
						public boolean onItemLongClick(View view,
								RecyclerView.ViewHolder holder,
								Object data, int position) {

							return false;
						}
					});
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEventMenuItemSelected(final SelectedImgItem item) {

		// position selects the AlbumItem row in the adapter and index selects the picture within
		// it. The checked flag is copied onto that picture and only that row is redrawn so the
		// tick shows.
		if(item!=null){
			int position = item.position;
			int index = item.index;
			AlbumItem albumItem = (AlbumItem) mRecyclerAdapter.getDatas().get(position);
			PictureItem pictureItem = albumItem.pictures.get(index);
			pictureItem.isChecked = item.isChecked;
			mRecyclerAdapter.notifyItemChanged(position);
			if (item.isChecked) {
				photoIds.add(item.photoId);
			} else {
				photoIds.remove(item.photoId);
			}
			int size = photoIds.size();
			// The add button is enabled only while at least one id is held. For example, after two
			// ticks the text reads 已选择2张照片 and the button is enabled, and after unticking both it
			// is disabled again.
			addImageBtn.setEnabled(size > 0);
			imageCountTxt.setText(String.format("已选择%s张照片,添加到该标签", size));
		}
	}

	@Override
	protected boolean useEventBus() {

		// Returning true opts this screen into event delivery, so onEventMenuItemSelected receives
		// the SelectedImgItem posts.
		return true;
	}

	/**
	 * 将选中的照片添加到标签
	 */
	private void addImgToAlbum() {

		// 添加图片
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(babyId)) {
			params.put("babyId", babyId);
		}
		params.put("babyBirthday", babyBirthDay);
		if (!TextUtils.isEmpty(labelId)) {
			params.put("tagId", labelId);
		}
		// photoIdList is sent in the list's toString form, so ids 11 and 12 go out as "[11, 12]".
		params.put("photoIdList", photoIds.toString());
		PeriodAPI.getInstance().apiAsync("user@babyPhotos", "addPhotoTag",
				params, new BasicNetWork.JsonCallBack() {

					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {

						Misc.alertCenter("图片添加成功");
						// Result code 85 goes to the starting screen before this one closes. On
						// error the screen stays open and the ticked photos are kept.
						setResult(85);
						finish();
					}

					@Override
					public void onError(JSONObject json, ApiModel err) {
						if (err != null && !TextUtils.isEmpty(err.errdesc)) {
							Misc.alert(err.errdesc);
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addImageBtn) {
			addImgToAlbum();
		}

	}
}
