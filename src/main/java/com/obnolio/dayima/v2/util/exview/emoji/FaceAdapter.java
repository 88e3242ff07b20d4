/*
 * Binds a list of EmojiItem entries to grid cells, each with an image and a text label, in one of
 * two layouts chosen by the variant. Variant 0 uses forum_list_face_item, sets the label and
 * resolves the image through a reflected field of R.drawable; any positive variant uses
 * forum_list_face_item2, leaves the label alone and resolves the image with
 * Resources.getIdentifier. Label color follows the forum skin when showDesc is true and a fixed
 * grey otherwise, and is reapplied only when the skin style differs from the one the cell was last
 * styled with.
 */
package com.obnolio.dayima.v2.util.exview.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.EmojiItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;

import java.lang.reflect.Field;
import java.util.List;

public class FaceAdapter extends BaseAdapter {

	class FaceViewHolder {
		/**
		 * Empty so the first bind of a new cell differs from the current style and triggers
		 * applySkin.
		 */
		String skinKey = "";
		RecyclingImageView image;
		TextView description;
	}

	private int count = 0;
	private LayoutInflater inflater;
	private List<EmojiItem> items;
	private int layoutVariant = 0;
	private boolean showDesc = true;

	public FaceAdapter(Context context, List<EmojiItem> data) {
		inflater = LayoutInflater.from(context);
		items = data;
		// The count is taken once here, so getCount keeps reporting the size the list had at
		// construction.
		count = data.size();
	}

	public FaceAdapter(Context context, List<EmojiItem> data, int variant) {
		inflater = LayoutInflater.from(context);
		items = data;
		count = data.size();
		layoutVariant = variant;
	}

	public void setShowDesc(Boolean showDesc) {
		this.showDesc = showDesc;
	}

	@Override
	public int getCount() {
		return count;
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
		View view;
		FaceViewHolder holder;
		EmojiItem item = items.get(position);

		if (convertView == null) {
			holder = new FaceViewHolder();

			if (layoutVariant > 0) {
				view = inflater.inflate(R.layout.forum_list_face_item2, null);
			} else {
				view = inflater.inflate(R.layout.forum_list_face_item, null);
			}

			holder.image = (RecyclingImageView) view
					.findViewById(R.id.face_gif);
			holder.description = (TextView) view.findViewById(R.id.desc_txt);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FaceViewHolder) convertView.getTag();
		}

		if (TextUtils.isEmpty(item.getText())) {
			// Cells whose item has no text get no background.
			view.setBackgroundDrawable(null);
		}

		holder.image.setTag(item);

		if (layoutVariant == 0) {
			holder.description.setText(item.getText());
		}

		int value;
		try {
			if (!TextUtils.isEmpty(item.getName())) {
				// The image is set only when both name and folder are non-empty; otherwise the
				// cell keeps whatever image it had.
				if (!TextUtils.isEmpty(item.getFolder())) {
					if (layoutVariant > 0) {
						value = ApplicationManager.getContext().getResources()
								.getIdentifier(
										item.getName(),
										"drawable",
										ApplicationManager.getContext()
												.getPackageName());
					} else {
						Field field = R.drawable.class.getField(item
								.getName());
						value = field.getInt(R.drawable.class);
					}
					holder.image.setImageResource(value);
				}
			}
		} catch (IllegalArgumentException e) {
			// Reflection failures, such as a name with no matching R.drawable field, are only
			// printed, leaving the image unchanged.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		if (!SkinResolver.getForumSkinStyle().equals(holder.skinKey)) {
			holder.skinKey = SkinResolver.getForumSkinStyle();
			applySkin(view, holder);
		}

		return view;
	}

	/**
	 * 应用皮肤
	 * 
	 * @param view
	 * @param holder
	 */
	private void applySkin(View view, FaceViewHolder holder) {
		if (holder != null) {
			if (showDesc) {
				SkinResolver.applyTextColor(holder.description,
						SkinResolver.SkinTarget.FORUM_SKIN,
						"forum_reply_content");
			} else {
				holder.description.setTextColor(0xff666666);
			}
		}
	}
}
