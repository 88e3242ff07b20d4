/*
 * Shows a baby's photo albums as a pull-to-refresh list that loads pages from the babyPhotosList
 * API and can delete photos from the album last tapped. setBabyInfo has to run before refresh() or
 * loadMore(). Both of those call requestAlbums, and the isRefresh flag decides which cursor is
 * sent and whether the list is cleared before new albums are added. A tap on a row records its
 * position and groupId; deletePhotos sends both and, once the server confirms, rebuilds or drops
 * that row. When the list is empty, a status view with an upload button is shown instead.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.AddAlbumPageActivity;
import com.obnolio.ubaby.activity.baby.albums.ThemeAlbumDetailActivity;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumInfo;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumRecyclerAdapter;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListFragmentView extends LinearLayout implements ScrollableHelper.ScrollableContainer {

    protected PullToRefreshRecycleView refreshView;
    protected RecyclerView recyclerView;
    protected AlbumRecyclerAdapter albumAdapter;
    /**
     * Optional listener, called with null, null and 0 after each album request finishes, whether
     * it succeeds or fails.
     */
    private ResultCallback callBack;
    private String babyId;
    private String babyBirthday, groupId, startTime;
    private View statusView;
    /**
     * True for a first-page load and false for the next page. refresh() and loadMore() set it just
     * before requesting, and parseAlbums reads it again when the response arrives.
     */
    private boolean isRefresh = true;
    /**
     * Paging cursor taken from the last response's lastid field; it stays empty until a response
     * has been received.
     */
    private String lastId = "";
    /**
     * Adapter position of the album last tapped, or -1; deletePhotos uses it and resets it after a
     * successful delete.
     */
    private int clickedPosition = -1;
    int contentWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(20.0F);

    public AlbumListFragmentView(Context context) {
        this(context, null);
    }

    public AlbumListFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.babyalbum_index_content_fragment_layout, this, true);
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        statusView = findViewById(R.id.statusView);
        TextView textView = (TextView)statusView.findViewById(R.id.txt1);
        textView.setText("还未上传图片，立即给宝宝添加!\n孕妈还可以上传孕照哦～");
        statusView.findViewById(R.id.postDataBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddAlbumPageActivity.class);
                intent.putExtra("babyId", babyId);
                intent.putExtra("babyBirthDay", babyBirthday);
                // The upload button in the empty-state view opens AddAlbumPageActivity with
                // request code 0x30, passing the baby id and birthday from setBabyInfo.
                MiscUtils.startActivityForResultSafe(intent, 0x30);
            }
        });
        // The RecyclerView is kept so getScrollableView can hand it to ScrollableHelper.
        recyclerView = refreshView.get();
        initAdapter();
    }

    public void setCallBack(ResultCallback callBack) {
        this.callBack = callBack;
    }

    public void setBabyInfo(String babyId, String babyBirthday, String startTime) {
        this.babyId = babyId;
        this.babyBirthday = babyBirthday;
        this.startTime = startTime;
    }

    public void refresh() {
        isRefresh = true;
        requestAlbums();
    }

    public void loadMore() {
        isRefresh = false;
        requestAlbums();
    }


    private void requestAlbums() {

        HashMap<String, String> map = new HashMap<>();
        String module = PostUtil.getUbabyMode();

        // A refresh always asks from lastid "0". A load-more sends the cursor saved from the
        // previous response, so refresh and then loadMore sends "0" and then the value the first
        // response returned.
        if (!isRefresh) {
            map.put("lastid", lastId);
        } else {
            map.put("lastid", "0");
        }
        if (!TextUtils.isEmpty(babyId)) {
            map.put("babyId", babyId);
        }
        map.put("babyBirthday", babyBirthday);
        // startTime is sent only when PostUtil reports mode "2" and setBabyInfo supplied a start
        // time.
        if (TextUtils.equals("2", module) && !TextUtils.isEmpty(startTime)) {
            map.put("startTime", startTime);
        }
        map.put("module", module);

        ApiClient.getInstance().requestAsync("", "babyPhotosList", map, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The cursor is saved before parsing, so it advances even if parsing then throws.
                saveLastId(response);
                // getJSONArray throws JSONException when "data" is missing. That exception leaves
                // onSuccess through its throws clause and skips both parsing and the callback.
                JSONArray jSONArray = response.getJSONArray("data");
                if (jSONArray != null && jSONArray.length() >= 0) {
                    parseAlbums(jSONArray);
                } else {
                    albumAdapter.addItems(null);
                }
                if (callBack != null) {
                    callBack.onResult(null, null, 0);
                }
            }

            @Override
            public void onError(JSONObject response, ErrorInfo err) {
                if (callBack != null) {
                    callBack.onResult(null, null, 0);
                }
                // Existing rows are kept and lastId is unchanged, so the next loadMore asks for
                // the same page again.
                albumAdapter.addItems(null);
                if (err != null && !TextUtils.isEmpty(err.message)) {
                    Object object = err.message;
                    MiscUtils.logMessage((String) object);
                }
            }
        });
    }

    private void parseAlbums(JSONArray jSONArray) throws JSONException {
        AlbumInfo item;
        JSONObject albumJson;
        List<AlbumInfo> albums = new ArrayList<>();
        int countItem = jSONArray.length();
        if (countItem > 0) {
            for (int k = 0; k < countItem; k++) {
                albumJson = jSONArray.getJSONObject(k);
                item = new AlbumInfo();
                item.viewType = 55;
                item.coverUrl = albumJson.optString("");
                // A date is formatted only when photoDate yields a positive value; otherwise
                // item.date keeps its default.
                long timeMillis = MiscUtils.parseLongOr(albumJson.optString("photoDate"), 0L);
                if (timeMillis > 0) {
                    String date = BabyDateUtils.formatDate(timeMillis, "");
                    item.date = date;
                }

                item.ownerName = albumJson.optString("createDate");
                String subtitle = albumJson.optString("stepInfo");
                if (TextUtils.isEmpty(subtitle)) {
                    subtitle = "";
                }
                item.subtitle = subtitle;
                item.description = albumJson.optString("photosDesc");
                JSONArray photoList = albumJson.optJSONArray("photoList");
                for (int i = 0; i < photoList.length(); i++) {
                    JSONObject photoJson = photoList.getJSONObject(i);
                    PictureItem pictureItem = new PictureItem();

                    pictureItem.originalPic = photoJson.optString("photoPath");

                    String path = pictureItem.originalPic;
                    // The extension runs from the last dot to the end and is compared in lower
                    // case, so "x/C.GIF" gives ".GIF" and is marked as a gif. A path with no dot
                    // gives index -1, and substring then throws StringIndexOutOfBoundsException.
                    String endKey = path.substring(path.lastIndexOf("."), path.length());
                    if (TextUtils.equals(endKey.toLowerCase(), ".gif")) {
                        pictureItem.isGif = true;
                    }
                    pictureItem.picId = photoJson.optString("");
                    pictureItem.height = photoJson.optInt("photoHeight");
                    pictureItem.width = photoJson.optInt("photoWidth");
                    // idArray and nameArray are filled together and skip the same non-object
                    // entries, so index j in each list refers to the same tag.
                    JSONArray tagList = photoJson.optJSONArray("tagList");
                    if (tagList != null) {
                        ArrayList<String> idArray = new ArrayList<>();
                        ArrayList<String> nameArray = new ArrayList<>();
                        int count = tagList.length();
                        for (int j = 0; j < count; j++) {
                            JSONObject jsonObject = tagList.optJSONObject(j);
                            if (jsonObject != null) {
                                idArray.add(jsonObject.optString("tagId"));
                                nameArray.add(jsonObject.optString("tagName"));
                            }
                        }
                        pictureItem.idArray = idArray;
                        pictureItem.nameArray = nameArray;
                    }
                    item.pictures.add(pictureItem);
                }
                albums.add(item);
            }
        } else {
            // An empty data array hands null to addItems; on a refresh the list has already been
            // cleared, so the status view appears.
            albums = null;
        }
        // A refresh replaces the rows and a load-more appends to them; the status view then
        // follows the adapter's total item count.
        if (isRefresh) {
            albumAdapter.clearItems();
        }
        albumAdapter.addItems(albums);
        if (albumAdapter.getItems().size() > 0) {
            statusView.setVisibility(GONE);
        } else {
            statusView.setVisibility(VISIBLE);
        }
    }

    /**
     * optString returns "" when lastid is absent, so the next load-more then sends an empty
     * cursor.
     */
    private void saveLastId(JSONObject jSONObject) {
        if (jSONObject != null)
            lastId = jSONObject.optString("lastid");
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    protected void initAdapter() {
        // The null check lets initAdapter be called again without attaching the layout manager and
        // listeners a second time.
        if (albumAdapter == null) {
            albumAdapter = new AlbumRecyclerAdapter(getContext());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            refreshView.setLayoutManager(linearLayoutManager);
            refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            refreshView.setAdapterWithLoading(albumAdapter);
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onEmptyView(View emptyView) {
                    // The recycler's own empty content is hidden because statusView shows the
                    // empty state.
                    emptyView.findViewById(R.id.empty_content_view).setVisibility(GONE);
                }

                public void onInitEmptyView(View emptyView) {
                    TextView emptyTv = (TextView) emptyView.findViewById(R.id.list_empty_text);
                }
            });
            albumAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {

                    if (item != null) {
                        // The clicked album's coverUrl is kept as groupId for the next
                        // deletePhotos call.
                        groupId = ((AlbumInfo) item).coverUrl;
                    }
                    clickedPosition = position;
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    return false;
                }
            });
        }
    }


    /**
     * photoIdList must be a JSON array string of picture ids because it is parsed again on
     * success. The request uses groupId from the last tap, and the list is updated only if a row
     * was tapped first. Errors are ignored, so the list and navigation stay untouched.
     */
    public void deletePhotos(final String photoIdList, final String albumLabelId, final String albumLabelTitle) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(babyId)) {
            map.put("babyId", babyId);
        }
        map.put("babyBirthday", babyBirthday);
        map.put("groupId", groupId);
        map.put("photoIdList", photoIdList);
        ApiClient.getInstance().requestAsync("", "deleteBabyPhotos", map, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (-1 != clickedPosition) {
                    JSONArray jsonArray = new JSONArray(photoIdList);
                    int count = jsonArray.length();
                    AlbumInfo albumInfo = (AlbumInfo) albumAdapter.getItem(clickedPosition);
                    // If every picture was deleted, the whole row is removed. Otherwise the
                    // remaining pictures are kept: 5 pictures with ["a","b"] deleted leaves 3.
                    if (count == albumInfo.pictures.size()) {
                        albumAdapter.removeItem(clickedPosition);
                    } else {
                        // The map serves as a set of deleted ids; pictures whose picId is not a
                        // key are kept in their original order.
                        HashMap<String, String> hashMap = new HashMap<>();
                        for (int i = 0; i < count; i++) {
                            hashMap.put(jsonArray.getString(i), jsonArray.getString(i));
                        }
                        ArrayList<PictureItem> pictures = new ArrayList<>();
                        for (PictureItem pictureItem : albumInfo.pictures) {
                            if (TextUtils.isEmpty(hashMap.get(pictureItem.picId))) {
                                pictures.add(pictureItem);
                            }
                        }
                        // A new AlbumInfo is built from the old row's fields. Inserting it at
                        // clickedPosition moves the old row to clickedPosition + 1, and that row
                        // is then removed.
                        AlbumInfo item = new AlbumInfo();
                        item.viewType = 55;
                        item.pictures.addAll(pictures);
                        item.coverUrl = albumInfo.coverUrl;
                        item.subtitle = albumInfo.subtitle;
                        item.timeMillis = albumInfo.timeMillis;
                        item.ownerName = albumInfo.ownerName;
                        item.timestamp = albumInfo.timestamp;
                        item.description = albumInfo.description;
                        item.date = albumInfo.date;
                        albumAdapter.getItems().add(clickedPosition, item);
                        albumAdapter.removeItem(clickedPosition + 1);
                    }


                }
                // Reset so a later delete without a new tap does not change a row.
                clickedPosition = -1;
                // A non-empty albumLabelId opens ThemeAlbumDetailActivity for that label, passing
                // the baby id, birthday and startTime when they are set.
                if (!TextUtils.isEmpty(albumLabelId)) {
                    Intent intent = new Intent(getContext(), ThemeAlbumDetailActivity.class);
                    if (!TextUtils.isEmpty(babyId)) {
                        intent.putExtra("babyId", babyId);
                    }
                    if (!TextUtils.isEmpty(startTime)) {
                        intent.putExtra("startTime", startTime);
                    }
                    intent.putExtra("babyBirthDay", babyBirthday);
                    intent.putExtra("albumLabelId", albumLabelId);
                    intent.putExtra("albumLabelTitle", albumLabelTitle);
                    getContext().startActivity(intent);
                }


            }

            @Override
            public void onError(JSONObject response, ErrorInfo err) {
            }
        });
    }
}
