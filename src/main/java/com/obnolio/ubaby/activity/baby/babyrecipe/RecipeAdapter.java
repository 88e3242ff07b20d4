/*
 * Shows one row per FeedFoodItemModel with its name and an editable amount, and reports each
 * amount change through OnSumChangedListener. getView builds a fresh row on each call and attaches
 * a SumTextWatcher tied to that row's position tag; the watcher records the text in sums and calls
 * the listener. A touch on an amount field remembers its row so a redraw can give that field focus
 * again.
 */
package com.obnolio.ubaby.activity.baby.babyrecipe;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 辅食页面适配器
 *
 */
public class RecipeAdapter extends BaseAdapter {
	
	/**
	 * Static, so setListener on any instance replaces the listener that every RecipeAdapter
	 * instance calls.
	 */
	public static OnSumChangedListener listener = null;
	
	/**
	 * 辅食列表
	 */
	private ArrayList<FeedFoodItemModel> items = new ArrayList<FeedFoodItemModel>();
	/**
	 * 保存用户输入的克数
	 */
	private LinkedHashMap<Integer, String> sums = new LinkedHashMap<Integer, String>(); 
	/**
	 * 当前数据项
	 */
	private int selectedPosition = -1;
	/**
	 * Last row whose amount text changed, written by SumTextWatcher.
	 */
	private int editingPosition = -1;
	/**
	 * 构造函数
	 * @param context
	 * @param items
	 */
	public RecipeAdapter(Context context, ArrayList<FeedFoodItemModel> items) {
		// Keeps the caller's list itself rather than a copy, so changes the caller makes show
		// after notifyDataSetChanged.
		this.items = items;
	}
	
	/**
	 * 设置回调监听
	 * @param l
	 */
	public void setListener(OnSumChangedListener l) {
		listener = l;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();;
		// convertView is always replaced by a newly inflated row, so each row carries exactly one
		// watcher and none from a recycled view.
		convertView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.eachday_recipe_item, null);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_recipe_name);
		holder.sumView = (EditText) convertView.findViewById(R.id.tv_recipe_sum);
		// This position tag is how the touch listener and the watcher know which row they belong
		// to.
		holder.sumView.setTag(position);
		holder.sumView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// ACTION_UP records the row; returning false lets the EditText still handle
					// the touch.
					selectedPosition = (Integer) v.getTag();
				}
				return false;
			}
		});
		// Added before setText below, so filling the field from recipeSum already runs
		// afterTextChanged and reports that value to the listener.
		holder.sumView.addTextChangedListener(new SumTextWatcher(holder));
		convertView.setTag(holder);
		
		/**
		 * 布局设置
		 */
		holder.nameView.setText(items.get(position).recipeName);
		holder.sumView.setText(items.get(position).recipeSum);
		// Focus is cleared, then given back only to the row last touched, so a redraw keeps the
		// cursor in the field being edited.
		holder.sumView.clearFocus();
		
		if(selectedPosition != -1) {
			if(selectedPosition == position) {
				holder.sumView.requestFocus();
			}
		}
	
		return convertView;
	}


	private final class ViewHolder {
		TextView nameView;
		EditText sumView;
	}
	
	class SumTextWatcher implements TextWatcher {
		private ViewHolder holder;
		public SumTextWatcher(ViewHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Both branches store the text under the row's position and notify the listener; empty
			// text is stored and reported as "".
			if(!TextUtils.isEmpty(s.toString())){
				if(holder.sumView != null) {
					int position = (Integer) holder.sumView.getTag();
					editingPosition = position;
					sums.put(position, s.toString());
					if(listener != null) {
						listener.onSumChanged(position, s.toString());
					}
				}
			} else {
				if(holder.sumView != null) {
					int position = (Integer) holder.sumView.getTag();
					editingPosition = position;
					sums.put(position, "");
					if(listener != null) {
						listener.onSumChanged(position, "");
					}
				}
			}
		}
	}
	
	/**
	 * 辅食数量变更接口
	 *
	 */
	public interface OnSumChangedListener {
		public void onSumChanged(int position, String weight);
	}
}
