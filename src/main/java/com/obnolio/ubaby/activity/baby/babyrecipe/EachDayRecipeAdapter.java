/*
 * Shows one row per food item, each with a name and an editable amount. Each edit is saved by row
 * position in a map and passed to a listener held on the class. The last edited position is kept
 * so callers can read both after editing. The row last touched is tracked so it can take focus
 * again when rows are rebuilt.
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

public class EachDayRecipeAdapter extends BaseAdapter{
	private ArrayList<FeedFoodItemModel> recipeArrayList = new ArrayList<FeedFoodItemModel>();
	/**
	 * Maps a row's position to the latest text in its amount field; cleared text is stored as an
	 * empty string.
	 */
	private LinkedHashMap<Integer, String> tempfoodMap = new LinkedHashMap<Integer, String>();
	/**
	 * Position of the amount field last released by a touch; -1 until the first touch.
	 */
	private int index = -1;
	private int lastIndex = -1;
	
	/**
	 * Static, so one listener serves every instance, and setting it on one adapter replaces it for
	 * all.
	 */
	public static OnRecipeSumChangedListener mRecipeSumChangedListener = null;
	
	public interface OnRecipeSumChangedListener{
		void RecipeSumChangedListener(int position, String str);
	}
	
	public EachDayRecipeAdapter(Context context, ArrayList<FeedFoodItemModel> recipeArrayList){
		this.recipeArrayList = recipeArrayList;
	}
	
	public void setOnRecipeSumChangedListener(OnRecipeSumChangedListener mListener){
		mRecipeSumChangedListener = mListener;
	}
	
	@Override
	public int getCount() {
		return recipeArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return recipeArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup vGroup) {
		// A new row is inflated on every call and the recycled view is ignored, so each row gets
		// its own watcher, bound to its own position.
		Holder holder = new Holder();
		LayoutInflater inflater = LayoutInflater.from(ApplicationManager.getContext());
		view = inflater.inflate(R.layout.eachday_recipe_item, null);
		holder.recipeName = (TextView) view.findViewById(R.id.tv_recipe_name);
		holder.recipeSum = (EditText) view.findViewById(R.id.tv_recipe_sum);
		holder.recipeSum.setTag(position);
		holder.recipeSum.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					index = (Integer)v.getTag();
				}
				// Returning false lets the EditText still handle the touch and take focus.
				return false;
			}
		});
		holder.recipeSum.addTextChangedListener(new MyTextWatcher(holder));
		view.setTag(holder);
		holder.recipeName.setText(recipeArrayList.get(position).recipeName);
		// The watcher is already attached, so filling the row counts as an edit: position 2 with
		// "50" stores 2 to "50" and sets lastIndex to 2.
		holder.recipeSum.setText(recipeArrayList.get(position).recipeSum);
		holder.recipeSum.clearFocus();
		// Only the row last touched asks for focus, so touching row 3 keeps focus on row 3 after a
		// redraw.
		if (index != -1 && index == position) {
			holder.recipeSum.requestFocus();
		}
		return view;
	}
	
	class MyTextWatcher implements TextWatcher{
		private Holder mHolder;
		
		public MyTextWatcher(Holder holder){
			mHolder = holder;
		}

		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both branches do the same work; empty text is stored and passed on as an empty
			// string.
			if (!TextUtils.isEmpty(s.toString())) {
				if (mHolder.recipeSum != null) {
					int position = (Integer) mHolder.recipeSum.getTag();
					lastIndex = position;
					tempfoodMap.put(position, s.toString());
					if( mRecipeSumChangedListener != null ){
						mRecipeSumChangedListener.RecipeSumChangedListener(position, s.toString());
					}
				}
			} else {
				if (mHolder.recipeSum != null) {
					int position = (Integer) mHolder.recipeSum.getTag();
					lastIndex = position;
					tempfoodMap.put(position, "");
					if( mRecipeSumChangedListener != null ){
						mRecipeSumChangedListener.RecipeSumChangedListener(position, "");
					}
				}
			}
		}
	}
	
	private final class Holder{
		TextView recipeName;
		EditText recipeSum;
	}
	
	/**
	 * Hands back the live map itself, as a raw type.
	 */
	public LinkedHashMap getFoodRecipeSumMap(){
		return tempfoodMap;
	}
	
	public int getLastIndexValue(){
		return lastIndex;
	}
}
