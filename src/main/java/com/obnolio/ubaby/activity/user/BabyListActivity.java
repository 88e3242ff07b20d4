/*
 * Shows the user's babies in a pull-to-refresh list loaded from the remote babyInfo API, with
 * buttons to add, a tap to edit and a long press to delete. loadBabyList fetches the records,
 * turns their millisecond timestamps into datelines and works out each baby's start time, then
 * showBabies either fills the adapter or swaps in an empty placeholder; when the request fails it
 * shows locally stored baby infos instead. Deletion runs confirmDelete, then deleteBabyIfAllowed,
 * then requestDeleteBaby, which reloads the list on success and may write pregnancy start and end
 * events. The adapter's items are the shared state that the delete checks read, so they must match
 * the last loaded list. The add and edit screens are started with request code 48, and only a
 * matching result triggers a reload.
 */
package com.obnolio.ubaby.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.baby.BabyListAdapter;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyListActivity extends Main{

	/**
	 * Container for the placeholder shown instead of the list when there are no babies; showBabies
	 * rebuilds its children on every call.
	 */
	private LinearLayout emptyView;
	protected RecyclerView recyclerView;
    private PullToRefreshRecycleView pullToRefreshView;
    private BabyListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "我的宝宝");
		setRightButton("添加宝宝", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addBabyIntent = new Intent(BabyListActivity.this, BabyIncreaseActivity.class);
				// The same request code is used by the edit screen and the placeholder button;
				// onActivityResult reloads only when the result code is also 48.
				startActivityForResult(addBabyIntent, 48);
			}
		});
		initViews();
	}
		
	public void initViews() {
		emptyView = (LinearLayout) findViewById(R.id.addBaby);
        pullToRefreshView = (PullToRefreshRecycleView) findViewById(R.id.datalistview);
        // The inner RecyclerView is taken from the wrapper before setupRecyclerView runs, because
        // the divider decoration is added to it directly.
        this.recyclerView = pullToRefreshView.get();
        setupRecyclerView();
		// Loading comes after setup because showBabies writes into the adapter and views assigned
		// above.
		loadBabyList();
	}

    private void setupRecyclerView() {
        this.adapter = new BabyListAdapter(this);
        pullToRefreshView.setLayoutManager(
                new LinearLayoutManager(getActivityContext()));
        pullToRefreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.addItems(null);
            }
        });

        final RecyclerView.ItemDecoration decoration = new ListDividerDecoration.Builder(
                getActivityContext())
                .setColor(0xFFF1F1F1) //分割线颜色
                .setHeight(MiscUtils.dpToPx(10.0F)) //高度
                .build();
        recyclerView.addItemDecoration(decoration);
        pullToRefreshView.setAdapterWithLoading(adapter);
        pullToRefreshView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
            }

            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
            }

            @Override
            public void onLoadingView(View loadingView) {
                super.onLoadingView(loadingView);
                // The loading view is hidden, so no loading indicator appears while requests run.
                loadingView.setVisibility(View.GONE);
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, final Object model, int position) {
                // Opens the delete confirmation and returns true to report the long press as
                // handled.
                confirmDelete((BabyInfoModel)model);
                return true;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object model, int position) {
                Intent intent = new Intent(getActivityContext(), BabyInfoActivity.class);
                // putExtra with a model object compiles only if BabyInfoModel is Serializable or
                // Parcelable.
                intent.putExtra("babyinfodata", (BabyInfoModel)model);
                startActivityForResult(intent, 48);
            }
        });

        pullToRefreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads the whole list from the server.
                loadBabyList();
            }
        });

    }

	private void confirmDelete(BabyInfoModel baby) {
		final BabyInfoModel model = baby;
		ConfirmDialog dialog = new ConfirmDialog(this, "您即将要删除本条宝宝的信息, 确定吗?","确定", "取消", "温馨提示", true);
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteBabyIfAllowed(model);
			}
		});
		dialog.show();
	}

    /**
     * 前提检查,然后请求删除
     */
	private boolean deleteBabyIfAllowed(BabyInfoModel baby) {
        // Items come from the adapter, so the checks below see the list as last shown, not a fresh
        // server copy.
        final List<ViewStateProvider> items = adapter.getItems();
        int items_size = items.size();
		String curr_mode = PrefsHelper.getString("ubaby_info_mode");
		// The last remaining baby cannot be deleted while the stored mode is "chanhou"; the method
		// only logs a message and returns false.
		if(items_size == 1 && "chanhou".equals(curr_mode)){
			MiscUtils.logObjectDetail("亲,不可以丢掉我哦,您需要选择切换模式了呢~");
			return false;
		}
		// Maps each calendar range's start to its end, the reverse of the map in loadBabyList, so
		// a lookup by baby.startTime gives the end of the range that starts there.
		ArrayList<Pair<Long,Long>> allBabyDate = CalendarLogic20.getBabyDateRanges();
        HashMap<Long,Long> allBabyHashDate = new HashMap<>();
        if (allBabyDate != null && allBabyDate.size() > 0) {
            for (int i = 0, s = allBabyDate.size(); i < s; i++) {
                allBabyHashDate.put(allBabyDate.get(i).first, allBabyDate.get(i).second);
            }
        }
		// When other babies exist, the loop looks for babies that share this baby's startTime.
		if (items_size > 1) {
			int bid = baby.bid;
			long startTime = baby.babyBirthday;
			long endTime = baby.babyBirthday;
			boolean isAssociation = false;
			ArrayList<BabyInfoModel> associationBabyList = new ArrayList<BabyInfoModel>();
			for (int i = 0; i < items_size; i++) {
                BabyInfoModel bm = (BabyInfoModel)items.get(i);
				if (bm.bid == bid) {
					continue;
				}
				// Example: babies A and C both have start S with births B1 and B2 that differ; C
				// is collected and startTime and endTime widen to the earlier and later birth. A
				// baby with the same start and same birthday sets isAssociation and stops the
				// scan.
				if (bm.startTime == baby.startTime) {
					associationBabyList.add(bm);
					if (bm.babyBirthday != baby.babyBirthday) {
						if(bm.babyBirthday < startTime)
					       startTime = bm.babyBirthday;
					    if(bm.babyBirthday > endTime)
					       endTime = bm.babyBirthday;
					    
					    isAssociation = false;
					}else {
					    isAssociation = true;
					    break;
					}
				}else {
					isAssociation = false;
					continue;
				}
			}
			// Both shared-start branches send a plain delete with is_update false, so no pregnancy
			// events are written for a start that other babies still use.
			if (isAssociation) {
                requestDeleteBaby(String.valueOf(baby.bid), baby.startTime, 0L, 0L, false);
                return true;
            }
			if (associationBabyList.size() > 0) {
                requestDeleteBaby(String.valueOf(baby.bid), baby.startTime, 0L, 0L, false);
                return true;
            } else {
                // This baby is alone on its start time; if the calendar has a range starting there
                // with a positive end, the delete passes is_update true so that start and end are
                // written as events afterwards.
                if(allBabyHashDate.get(baby.startTime) != null && allBabyHashDate.get(baby.startTime) > 0){
                    requestDeleteBaby(String.valueOf(baby.bid), baby.startTime, allBabyHashDate.get(baby.startTime), 0L, true);
                }else{
                    requestDeleteBaby(String.valueOf(baby.bid), baby.startTime, 0L, 0L, false);
                }
			    return true;
            }
		}else{
            // Same lookup as above for the case where this is the only baby in the list.
            if (allBabyHashDate.get(baby.startTime) != null && allBabyHashDate.get(baby.startTime) > 0) {
                requestDeleteBaby(String.valueOf(baby.bid), baby.startTime, allBabyHashDate.get(baby.startTime), 0L, true);
            } else {
                requestDeleteBaby(String.valueOf(baby.bid), baby.startTime, 0L, 0L, false);
            }
            return true;
        }
	}

    private void requestDeleteBaby(String bid, final long st, final long end, final long up_childbirth, final boolean is_update){
        // Only the id goes to the server; st and end are used only by the success callback.
        final HashMap<String,String> params = new HashMap<>();
        params.put("id",bid);
        ApiClient.getInstance().requestAsync("calapi@babyInfo","deleteBabyInfo",params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Every successful delete reloads the list, and events with the value "0" are
                // inserted at st and end only when is_update is set.
                loadBabyList();
                if (is_update) {
                    PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "0", st);
                    PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "0", end);
                }
            }
            @Override
            public void onError(JSONObject json, ErrorInfo ei) {
                // A failed delete only logs a message and leaves the list as it was.
                MiscUtils.logObjectDetail("删除失败!");
            }
        });
    }

	private void loadBabyList(){
        // Keyed by range end and mapping to range start, so a baby whose birth dateline equals the
        // end of a recorded range takes that range's start.
        List<Pair<Long, Long>> allBabyDate = CalendarLogic20.getBabyDateRanges();
        final HashMap<Long,Long> allBabyHashDate = new HashMap<>();
        if (allBabyDate != null) {
            int n = allBabyDate.size();
            for (int i = 0; i < n; i++) {
                allBabyHashDate.put(allBabyDate.get(i).second, allBabyDate.get(i).first);
            }
        }
        ApiClient.getInstance().requestAsync("calapi@babyInfo", "getBabyInfo", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray listObj = json.getJSONArray("list");
                if (listObj != null && listObj.length() > 0) {
                    int size = listObj.length();
                    ArrayList<BabyInfoModel> babyInfos = new ArrayList<>();
                    // Walks the JSON array from last to first; this order does not last because
                    // showBabies sorts the list.
                    for (; size > 0; size--) {
                        JSONObject o = listObj.getJSONObject(size - 1);
                        // The server sends milliseconds, divided by 1000 before toDateline;
                        // startTime below is converted the same way.
                        long bby_birth = CalendarLogic20.toDateline(o.getLong("babyBirthday")/1000);

                        // Fallback start of 40 weeks, that is 280 days, before the birth dateline.
                        long predict_st = CalendarLogic20.addDays(bby_birth, -40*7);

                        long round_start = o.optLong("startTime");
                        // Start time precedence: a positive server startTime, then a calendar
                        // range ending on the birth dateline, then the predicted start. Example:
                        // with startTime missing, optLong gives 0, and with no matching range the
                        // start is birth minus 280 days.
                        if(round_start>0){
                            round_start = CalendarLogic20.toDateline(round_start/1000);
                        }else{
                            if (allBabyHashDate.get(bby_birth) != null && allBabyHashDate.get(bby_birth) > 0) {
                                round_start = allBabyHashDate.get(bby_birth);
                            } else {
                                round_start = predict_st;
                            }
                        }
                        String dateLine = String.valueOf(bby_birth);
                        // dateline defaults to the birth dateline as text, and a server value
                        // replaces it when present.
                        if (o.has("dateline")) {
                            dateLine = o.getString("dateline");
                        }
                        BabyInfoModel baby = new BabyInfoModel();
                        baby.babyName = o.getString("babyName");
                        baby.headIcon = o.getString("babyIcon");
                        baby.babySex = o.optInt("babySex");
                        baby.bid = o.optInt("id");
                        baby.birthday = CalendarLogic20.formatDateline(bby_birth);
                        baby.babyBirthday = bby_birth;
                        baby.startTime = round_start;
                        baby.dateline = MiscUtils.parseLongOr(dateLine, 0L);
                        babyInfos.add(baby);
                    }
                    // Knowledge sync is scheduled after both a non-empty and an empty response,
                    // but not after a failed request.
                    showBabies(babyInfos,false);
                    SyncManager2.getInstance().scheduleKnowledgeSync(false);
                } else {
                    SyncManager2.getInstance().scheduleKnowledgeSync(false);
                    showBabies(null,false);
                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo ei) {
                // A failed request falls back to locally stored baby infos rather than an empty
                // screen.
                showBabies(null,true);
            }
        });
	}
	
	private void showBabies(ArrayList<BabyInfoModel> babies, boolean local) {
		// Clearing first keeps repeated empty states from stacking several inflated placeholders.
		emptyView.removeAllViews();
		if (local == true) {
			// In local mode the passed list is ignored and replaced by the stored query result.
			babies = BabyStandards.getInstance().queryBabyInfos(null);
		}
		
		if (babies != null && babies.size() > 0) {
			// Sorting here makes the display order independent of the order the server sent.
			Collections.sort(babies, new BabyBirthdayComparator());

			emptyView.setVisibility(View.GONE);
            pullToRefreshView.setVisibility(View.VISIBLE);
            List<ViewStateProvider> items = new ArrayList<>();
            items.addAll(babies);
            // Clearing before adding replaces the contents, so a reload does not duplicate babies.
            adapter.clearItems();
            adapter.addItems(items);
		} else {
			emptyView.setVisibility(View.VISIBLE);
            pullToRefreshView.setVisibility(View.GONE);
			// The placeholder has its own add button that starts the same add screen with the same
			// request code.
			View _view = MiscUtils.inflateView(R.layout.babyitememptyview);
			_view.findViewById(R.id.increaseBaby).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent addBabyIntent = new Intent(BabyListActivity.this, BabyIncreaseActivity.class);
					startActivityForResult(addBabyIntent, 48);
				}
			});
			emptyView.addView(_view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when both codes are 48; any other result, such as a cancelled screen,
		// leaves the list untouched.
		if (48 == requestCode && resultCode == 48) {
			loadBabyList();
            adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
