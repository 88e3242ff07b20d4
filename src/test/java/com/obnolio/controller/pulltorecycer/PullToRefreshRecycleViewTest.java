/*
 * Checks PullToRefreshRecycleView with the contraction history adapter. The loading view must show
 * once the adapter is set, and rows must appear after items are added. A long click must hand the
 * row's model to the listener, and the empty view must show only after the last item is removed.
 * Children 1 and 2 of the widget are read as its loading and empty views.
 */
package com.obnolio.controller.pulltorecycer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.contraction.ContractionHistoryAdapter;
import com.obnolio.ubaby.model.records.ContractionsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecycleViewTest {

	@Test
	public void theContractionHistoryLoadsShowsItsRowsAndTellsWhenItIsEmpty() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshRecycleView list = new PullToRefreshRecycleView(activity);
		activity.setContentView(list);
		View loading = list.getChildAt(1);
		View empty = list.getChildAt(2);
		// as ContractionMainActivity shows its history
		final List<Object> pressed = new ArrayList<Object>();
		ContractionHistoryAdapter adapter = new ContractionHistoryAdapter(activity);
		adapter.setOnItemClickListener(new ItemClickListener<ViewStateProvider>() {
			public void onItemClick(View view, RecyclerView.ViewHolder holder, ViewStateProvider item, int position) {
			}

			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, ViewStateProvider item, int position) {
				// List.add returns true here, so the long click is reported as handled.
				return pressed.add(item);
			}
		});
		list.setAdapterWithLoading(adapter);
		assertTrue(loading.isShown());

		ContractionsModel first = new ContractionsModel();
		first.dateStr = "12月1日";
		ContractionsModel second = new ContractionsModel();
		second.dateStr = "12月2日";
		adapter.addItems(Arrays.asList(first, second));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShown() || empty.isShown());
		// Child 1 of the inner list shows 12月2日, the second model added, and its long click must
		// pass that same model.
		View row = list.get().getChildAt(1);
		assertEquals("12月2日", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
		assertTrue(row.performLongClick());
		assertEquals(Arrays.asList(second), pressed);

		// Removing one of two items leaves a row, so the empty view stays hidden until the second
		// removal.
		adapter.removeItem(1);
		assertFalse(empty.isShown());
		adapter.removeItem(0);
		assertTrue(empty.isShown());
	}
}
