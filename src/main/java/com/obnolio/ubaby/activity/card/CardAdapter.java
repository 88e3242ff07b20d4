/*
 * Binds CardItem rows for both management screens, working on the caller's list object directly so
 * that reorders are visible to the activity. Rows before the divider are selected. The left icon
 * slides a deletable row 150 px to reveal its delete button, delete moves the row to just after
 * the divider, and the add icon moves an unselected row to just before it. Each of these steps
 * updates dividerPosition, selectedCount and the changed flag that the activities read in finish.
 * selectedCount is capped at 10 and, when a countView was given, shown as "(n/10)".
 */
package com.obnolio.ubaby.activity.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.List;

public class CardAdapter extends BaseAdapter {

	List<CardItem> cards;
	Context context;
	/**
	 * Number of rows above the divider; seeded from the divider index on the first bind.
	 */
	int selectedCount;
	TextView countView;
	boolean changed = false;
	/**
	 * Index of the divider row, used by the drop listeners to reject drops at or below it.
	 */
	int dividerPosition;
	boolean firstBind = true;
	
	public CardAdapter(List<CardItem> cards, Context context) {
		super();
		this.cards = cards;
		this.context = context;
	}

	public CardAdapter(List<CardItem> cards, Context context,
			TextView countView) {
		super();
		this.cards = cards;
		this.context = context;
		this.countView = countView;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows move.
		return position;
	}

	/**
	 * 插入一个数据
	 * 
	 * @param position
	 * @param item
	 */
	public void insertItem(int position, CardItem item) {
		cards.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * 删除一ge数据
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		cards.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.card_item2, null);
			holder.leftIcon = (ImageView) convertView
					.findViewById(R.id.leftIcon);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.rightIcon);
			holder.addIcon = (ImageView) convertView.findViewById(R.id.addIcon);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.content);
			holder.deleteLayout = (RelativeLayout) convertView
					.findViewById(R.id.deleteItem);
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relative);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.tv);
			holder.itemTotalLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are rebound on every bind so each one acts on this row's current position.
		final ViewHolder finalHolder = holder;
		holder.leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cards.get(position).deletable) {
					cards.get(position).expanded = true;
					finalHolder.deleteLayout.setVisibility(View.VISIBLE);
					finalHolder.relativeLayout.scrollTo(150, 0);
				}
			}
		});

		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCount--;
				if (countView != null) {
					countView.setText("(" + selectedCount + "/10)");
				}
				CardItem item = cards.get(position);
				item.unselected = true;
				item.expanded = false;
				// Removing a row above the divider shifts the divider up one, so inserting at the
				// old dividerPosition lands just after it: [A, B, div, C] with dividerPosition 2,
				// deleting A gives [B, div, A, C] and 1.
				removeItem(position);
				insertItem(dividerPosition, item);
				dividerPosition--;
				changed = true;
			}
		});

		holder.addIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cap counts only selected rows; a full list logs a message and changes
				// nothing.
				if (selectedCount >= 10) {
					MiscUtils.logMessage("最多可定制10个工具哦～");
					return;
				}

				selectedCount++;
				if (countView != null) {
					countView.setText("(" + selectedCount + "/10)");
				}
				CardItem item = cards.get(position);
				item.unselected = false;
				// The row sits below the divider, so removal keeps the divider index and the
				// insert lands just before it: [A, div, B, C] adding C gives [A, C, div, B] and
				// dividerPosition 2.
				removeItem(position);
				insertItem(dividerPosition, item);
				dividerPosition++;
				changed = true;
			}
		});

		// On the first bind, the divider index is also the number of selected items
		if (firstBind) {
			for (int i = 0; i < cards.size(); i++) {
				if (cards.get(i).isDivider) {
					dividerPosition = i;
					selectedCount = i;
					if (countView != null) {
						countView.setText("(" + selectedCount + "/10)");
					}
				}
			}
			firstBind = false;
		}

		CardItem item = cards.get(position);

		// Rebinding the divider refreshes dividerPosition; as the last row it is hidden because
		// nothing remains below it to add.
		if (item.isDivider) {
			dividerPosition = position;
			if (dividerPosition < cards.size() - 1) {
				holder.itemTotalLayout.setVisibility(View.VISIBLE);
				holder.tvLabel.setVisibility(View.VISIBLE);
				holder.tvLabel.setText(item.title);
			} else {
				holder.itemTotalLayout.setVisibility(View.GONE);
			}

		} else {
			holder.itemTotalLayout.setVisibility(View.VISIBLE);
			holder.tvLabel.setVisibility(View.GONE);

			if (item.expanded) {
				holder.relativeLayout.scrollTo(150, 0);
				holder.deleteLayout.setVisibility(View.VISIBLE);
			} else {
				holder.relativeLayout.scrollTo(0, 0);
				holder.deleteLayout.setVisibility(View.GONE);
			}

			if (item.deletable) {
				holder.leftIcon.setVisibility(View.VISIBLE);
			} else {
				holder.leftIcon.setVisibility(View.INVISIBLE);
			}
			// Unselected rows show only the add icon, overriding the left-icon visibility set just
			// above.
			if (item.unselected) {
				holder.leftIcon.setVisibility(View.GONE);
				holder.rightIcon.setVisibility(View.GONE);
				holder.addIcon.setVisibility(View.VISIBLE);
			} else {
				if (item.showRightIcon) {
					holder.rightIcon.setVisibility(View.VISIBLE);
				}else {
					holder.rightIcon.setVisibility(View.GONE);
				}
				holder.addIcon.setVisibility(View.GONE);
			}

			holder.contentText.setText(item.title);
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView leftIcon;
		private ImageView rightIcon;
		private ImageView addIcon;
		private TextView contentText;
		private RelativeLayout deleteLayout;
		private RelativeLayout relativeLayout;
		private RelativeLayout itemTotalLayout;
		private TextView tvLabel;
	}
}
