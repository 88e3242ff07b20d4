/*
 * Reads the picture list and start index from the intent, shows the pictures in a ViewPager and
 * keeps the title at position/count as pages change. Each exit with a result also finishes the
 * screen: confirming deletion returns the current picture's id, and the pager adapter's label
 * callback returns the tapped label.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel;
import com.obnolio.ubaby.activity.baby.albums.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 相册大图浏览：左右滑动查看照片，可删除当前照片，点击照片上的标签打开该标签的相册。
 * 结果 99 带 deletepicids（照片 id 的 JSON 数组），结果 100 带 albumLabelId 和 albumLabelTitle。
 */
public class ShowImageListActivity extends Main {
	private ViewPager viewPager;
	private ArrayList<PictureItem> pictures;
	private int currentIndex;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra becomes an empty list, so the adapter and the index checks never see
		// null.
		pictures = (ArrayList<PictureItem>) intent.getSerializableExtra("image_url_array");
		if (pictures == null) {
			pictures = new ArrayList<>();
		}
		// Defaults to 0; an index outside the list is not applied to the pager.
		currentIndex = intent.getIntExtra("image_list_index", 0);
		setTitleBar(true, "");
		setRightTitleButton("删除", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.display_viewpager);
		viewPager.setAdapter(new PhotoPagerAdapter(this, pictures, new ResultCallback<AlbumLabel>() {
			@Override
			public void onResult(AlbumLabel label, Object tag, int errorCode) {
				Intent data = new Intent();
				data.putExtra("albumLabelId", label.id);
				data.putExtra("albumLabelTitle", label.name);
				setResult(100, data);
				finish();
			}
		}));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				updateTitle();
			}
		});
		if (currentIndex >= 0 && currentIndex < pictures.size()) {
			viewPager.setCurrentItem(currentIndex);
		}
		updateTitle();
	}

	private void updateTitle() {
		// Example: currentIndex 2 with 5 pictures shows 3/5; an empty list shows an empty title.
		setTitleText(pictures.isEmpty() ? "" : (currentIndex + 1) + "/" + pictures.size());
	}

	private void confirmDelete() {
		// Does nothing for an index out of range, as with an empty list, or for a picture without
		// picId.
		if (currentIndex < 0 || currentIndex >= pictures.size() || TextUtils.isEmpty(pictures.get(currentIndex).picId)) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(this, "", "", "删除", true, true);
		dialog.setDialogMessage("确定要删除这张照片吗？");
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONArray ids = new JSONArray();
				// Uses currentIndex at the moment the button is pressed; the JSON array always
				// holds exactly this one id.
				ids.put(pictures.get(currentIndex).picId);
				Intent data = new Intent();
				data.putExtra("deletepicids", ids.toString());
				setResult(99, data);
				finish();
			}
		});
		dialog.show();
	}
}
