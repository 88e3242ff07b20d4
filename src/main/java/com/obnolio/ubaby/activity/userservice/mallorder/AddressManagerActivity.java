/*
 * Lists the user's shipping addresses in a pull-to-refresh view and returns the tapped one to the
 * calling screen. onCreate builds the list, then loadAddresses fetches the data through
 * ForumApi.loadFeedList, and showAddresses parses the addressInfoList array with Gson into
 * AddressItem rows. A tap sets result code 104 with the chosen item and finishes. A long press
 * asks for confirmation and then calls deleteAddress, which reloads the list on success. The add
 * button, or a response without an address array, opens ShippingAddressActivity with request code
 * 150, and a 105 result for that request triggers a reload.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.AddressItem;
import com.obnolio.ubaby.model.User;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [地址选择界面]
 */

public class AddressManagerActivity extends Main implements View.OnClickListener {
    protected RecyclerView recyclerView;
    protected PullToRefreshRecycleView pullToRefreshView;
    /**
     * Created in initRecyclerView, where a null value also serves as the check that lets the setup
     * run only once.
     */
    CountdownListAdapter addressAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar(true, "请选择收货地址");
        pullToRefreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);

        recyclerView = pullToRefreshView.get();
        // Must run before loadAddresses, because the load callbacks call methods on
        // addressAdapter.
        initRecyclerView();

        findViewById(R.id.addNewDataBtn).setOnClickListener(this);
        loadAddresses();
    }

    /**
     * Because of the null guard, a repeated call cannot add a second divider decoration or
     * register the listeners again.
     */
    protected void initRecyclerView() {
        if (addressAdapter == null) {
            addressAdapter = new CountdownListAdapter(getActivityContext());
            pullToRefreshView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
            recyclerView = pullToRefreshView.get();
            pullToRefreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadAddresses();
                }
            });
            // A 1 dp divider in the given ARGB colour, with the height converted to pixels for the
            // screen density.
            RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration.Builder(getActivityContext())
                    .setColor(0xffeaeaea)
                    .setHeight(MiscUtils.dpToPx(1.0F))
                    .build();
            recyclerView.addItemDecoration(itemDecoration);
            pullToRefreshView.setAdapterWithLoading(addressAdapter);

            // Both the error view and the empty view blank their message text. The error view also
            // shows its supplementary view and retries loadAddresses when tapped. The empty view
            // hides its icon with INVISIBLE, so the icon still takes its space.
            pullToRefreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onErrorView(View emptyView) {
                    super.onErrorView(emptyView);
                    TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    emptyText.setText("");
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAddresses();
                        }
                    });
                }

                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    super.onEmptyView(emptyView);
                    TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    emptyView.findViewById(R.id.list_empty_icon).setVisibility(View.INVISIBLE);
                    emptyText.setText("");
                }
            });

            // A tap returns the address as a Serializable extra under "addressItem", together with
            // "editorAddress" set to "yes", using result code 104, and then closes this screen. A
            // null item is ignored.
            addressAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    if (item != null) {
                        AddressItem addressItem = (AddressItem) item;
                        Intent intent = new Intent();
                        intent.putExtra("editorAddress", "yes");
                        intent.putExtra("addressItem", (Serializable) addressItem);
                        setResult(104, intent);
                        finish();
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    // Returns true in every case, including a null item.
                    if (item != null) {
                        final AddressItem addressItem = (AddressItem) item;
                        //删除
                        ConfirmDialog dialog = new ConfirmDialog("确定删除选中的地址吗？"
                                , "确定", "取消", "地址删除", true, view.getContext());
                        // The dialog can be closed only through its buttons, and the deletion runs
                        // only from the positive button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAddress(addressItem.id);
                            }
                        });
                        dialog.show();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sends uid, the address id and a millisecond timestamp through ForumApi.loadFollowers. Any
     * onNext reloads the list without looking at the response. An error only logs a message and
     * leaves the list as it was.
     */
    private void deleteAddress(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", User.getNewUid());
        params.put("id", id);
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        rx.Subscriber s = new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                MiscUtils.logObjectDetail("操作失败，请重试！");
            }

            @Override
            public void onNext(Object obj) {
                handleDeleted((JSONObject) obj);
            }

            public void handleDeleted(JSONObject json) {
                loadAddresses();
                MiscUtils.logObjectDetail("删除成功！");
            }
        };
        ForumApi.getInstance().loadFollowers(s, params);
    }

    /**
     * Asks for addressType "2" for the current uid, with a millisecond timestamp. The subscriber's
     * onNext passes the JSON response to showAddresses.
     */
    private void loadAddresses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", User.getNewUid());
        params.put("addressType", "2");
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        rx.Subscriber s = new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            // On failure, addItems is given null instead of a list, and nothing is cleared first.
            @Override
            public void onError(Throwable e) {
                //Api error, refresh unsuccessfully.
                addressAdapter.addItems((List) null);
            }

            @Override
            public void onNext(Object obj) {
                handleLoaded((JSONObject) obj);
            }

            public void handleLoaded(JSONObject json) {
                showAddresses(json);
            }
        };
        ForumApi.getInstance().loadFeedList(s, params);
    }

    /**
     * The list is cleared first, so each successful load replaces the rows instead of adding to
     * them. org.json's optJSONArray returns null only when the key is missing or its value is not
     * an array, so an empty array still shows an empty list rather than opening the add screen.
     */
    private void showAddresses(JSONObject addressJson) {
        addressAdapter.clearItems();
        JSONArray jsonAddresses = addressJson.optJSONArray("addressInfoList");
        if (jsonAddresses != null) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<AddressItem>, so
            // Gson builds AddressItem objects instead of maps.
            Type type = new TypeToken<ArrayList<AddressItem>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<AddressItem> beens = gson.fromJson(jsonAddresses.toString(), type);
            List<AddressItem> datas = new ArrayList<>();
            datas.addAll(beens);
            addressAdapter.addItems(datas);
        } else {
            // Opens the new-address screen with request code 150 and finishes this screen straight
            // away.
            startActivityForResult(new Intent(this, ShippingAddressActivity.class), 150);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 150 with result 105 reloads the list, and the superclass is called for
        // every result.
        if (requestCode == 150 && resultCode == 105) {
            loadAddresses();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled here. It opens ShippingAddressActivity with request code
        // 150 without finishing, so a 105 result comes back to onActivityResult and reloads the
        // list.
        switch (v.getId()) {
            case R.id.addNewDataBtn:
                startActivityForResult(new Intent(this, ShippingAddressActivity.class), 150);
                break;
        }
    }
}
