/*
 * Shows every photo from all ImageManager buckets in one grid and lets the user pick up to
 * maxSelect of them. The picks are kept in the shared PhotoSelection.selectedPhotos list. Each
 * toggle updates that list, a strip of thumbnails in selectedContainer and the "ok n/max" text on
 * the button. onResume rebuilds the strip from the list, so a selection changed elsewhere shows up
 * here. With a limit of 1 the bottom part is hidden and the first toggle closes the screen with
 * result 35209.
 */
package com.obnolio.dayima.v2.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obnolio.controller.prefs.Prefs;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.util.photo.PhotoGridAdapter;
import com.obnolio.dayima.v2.util.photo.PhotoSelection;
import com.obnolio.dayima.v2.util.ImageManager;
import com.obnolio.dayima.v2.util.ImageManager.ImageBucket;
import com.obnolio.dayima.v2.util.ImageManager.ImageInfo;
import com.obnolio.dayima.v2.util.photo.AsyncImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的Activity
 */
public class PictureAlbumActivity extends Base implements View.OnClickListener {
	private ImageManager photoLoader;
	/**
	 * Public and static; each initView replaces it with a fresh bucket list.
	 */
	public static List<ImageBucket> folders;
	private PhotoGridAdapter adapter;
	private ArrayList<ImageInfo> photos;//所有相册中图片的列表
	private GridView gridView;
	private TextView emptyView;
	private Button okButton;
	private CheckBox hdCheckBox;//高清压缩复选按钮
	private LinearLayout selectedContainer;
	private Button backButton;
	/**
	 * Static, so a limit set by readIntentLimit stays for later instances until another positive
	 * limit arrives; it starts at 9.
	 */
	public static int maxSelect = 9;

	AsyncImageLoader.ImageLoadCallback loadCallback = new AsyncImageLoader.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
			// A load that delivers no view or no bitmap is ignored.
			if (null == view || null == bitmap) {
				return;
			}

			String tag = (String) params[0];
			if (tag != null && tag.equals((String) view.getTag())) {
				view.setImageBitmap(bitmap);
			} else {
                view.setImageBitmap(bitmap);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarVisible(false);
		initView();
	}

	private void initView() {
		bindViews();

		readIntentLimit();
		
		// 初始化图片加载器
		photoLoader = ImageManager.getHelper();
		photoLoader.init(getApplicationContext());

		folders = photoLoader.getImagesBucketList(false);
		photos = new ArrayList<ImageInfo>();
		// Flattens every bucket into one list; grid positions index into photos, which the toggle
		// listener relies on.
		for (int i = 0; i < folders.size(); i++) {
			photos.addAll(folders.get(i).imageList);
		}

		// The adapter gets the shared selection list itself, the same object the toggle listener
		// changes.
		adapter = new PhotoGridAdapter(ApplicationManager.getContext(), photos, PhotoSelection.selectedPhotos);
		gridView.setAdapter(adapter);
		gridView.setEmptyView(emptyView);
		
		okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size()+"/"+maxSelect);

		setupListeners();
		updateOkButton();
	}

	/**
	 * 添加监听
	 */
	private void setupListeners() {
		adapter.setOnPhotoToggleListener(new PhotoGridAdapter.OnPhotoToggleListener() {
			@Override
			public void onToggle(ToggleButton checkButton, int position, boolean isChecked, ImageView cross) {
				// At the limit, the tap's isChecked value is ignored and the box is unchecked.
				// Example: with maxSelect 9 and 9 picked, tapping a picked photo removes it and
				// the count drops to 8; tapping any other photo only shows the limit toast.
				if (PhotoSelection.selectedPhotos.size() >= maxSelect) {
					checkButton.setChecked(false);
					cross.setVisibility(View.GONE);
					
					if (!removeSelected(photos.get(position))) {
						Misc.showToast(Misc.getString(R.string.forum_topic_picture_limit));
					}
				} else {
					if (isChecked) {
						addSelectedView(photos.get(position));
						cross.setVisibility(View.VISIBLE);
						PhotoSelection.selectedPhotos.add(photos.get(position));
                        okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size() + "/" + maxSelect);
					} else {
						removeSelectedView(photos.get(position));
						PhotoSelection.selectedPhotos.remove(photos.get(position));
						cross.setVisibility(View.GONE);
                        okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size() + "/" + maxSelect);
					}
					updateOkButton();
					// In single-pick mode the screen closes right after the first toggle, whether
					// it checked or unchecked.
					if (maxSelect == 1) {
						setResult(35209);
						finish();
						return;
					}
				}
			}
		});

		hdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saves the HD choice on every change; the setChecked call below runs after this
				// listener is set, so it writes back the value it just read.
				Prefs.putBoolean("key_upload_hd_picture_switch", hdCheckBox.isChecked());
			}
		});
		
		if (Prefs.getBoolean("key_upload_hd_picture_switch")) {
			hdCheckBox.setChecked(true);
		} else {
			hdCheckBox.setChecked(false);
		}
		
        backButton.setOnClickListener(this);
	}
	
 
	/**
	 *读取上个Activity传递的图片选择的数量限制
	 */
	private void readIntentLimit(){
		Intent intent = getIntent();
		// The limit arrives as a string extra; a non-numeric value makes parseInt throw, and zero
		// or a negative number leaves maxSelect unchanged.
		if(null != intent && null != intent.getStringExtra(ForumImageFoldersActivity.imageSizeKey)){
			int limit = Integer.parseInt(intent.getStringExtra(ForumImageFoldersActivity.imageSizeKey));
			if(limit > 0){
				maxSelect = limit;
			}
		}
		// Checked after the intent is read, so a limit of 1 from the intent hides the bottom part.
		if(maxSelect==1){
			findViewById(R.id.bottom_part).setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * 从选择列表中刷新选择的图片
	 */
	private void refreshSelected() {
		okButton.setText(Misc.getString(R.string.btn_ok) + "\n" +PhotoSelection.selectedPhotos.size()+"/"+maxSelect);
		int size = PhotoSelection.selectedPhotos.size();
		// The strip is rebuilt from the shared selection whenever the strip or the selection has
		// entries. This picks up photos selected in another screen too.
		if (selectedContainer.getChildCount() < 1 && size < 1) {
			selectedContainer.removeAllViews();
		} else {
			selectedContainer.removeAllViews();
			// Re-adding in selection order keeps strip index i equal to selectedPhotos index i,
			// which is the position the thumbnail click sends.
			for (int i = 0; i < size; i++) {
				addSelectedView(PhotoSelection.selectedPhotos.get(i));
			}
		}
	}

	/**
	 * 移除已选择的图片
	 * 
	 * @param photo
	 */
	private boolean removeSelected(ImageInfo photo) {
		// The return value tells the limit branch whether the tapped photo was already picked.
		if (PhotoSelection.selectedPhotos.contains(photo)) {
			PhotoSelection.selectedPhotos.remove(photo);
			removeSelectedView(photo);
			updateOkButton();
			return true;
		}
		return false;
	}

	/**
	 * 将选中的图片添加到已选择区
	 * 
	 * @param photo
	 */
	private void addSelectedView(ImageInfo photo) {
		// The thumbnail is a 58dp square with padding. If the adapter or its loader is not ready,
		// no image is loaded, but the view is still added with its tag and click handler.
		View imageView = Misc.inflate(R.layout.plugin_camera_select_imageview);
		if (null != adapter && null != adapter.imageLoader) {

			ImageView thumbImage = (ImageView) imageView.findViewById(R.id.image_view);
			
			int px = Misc.dip2px(58.0F);
			thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams paramms = new RelativeLayout.LayoutParams(px, px);
			thumbImage.setPadding(Misc.dip2px(6.0F), Misc.dip2px(6.0F), 0, Misc.dip2px(3.0F));
			thumbImage.setLayoutParams(paramms);
			
			adapter.imageLoader.display(thumbImage, photo.thumbnailPath, photo.path, loadCallback);
		}


		// The click reads the view's current index, so removing earlier views keeps it correct.
		// removeSelectedView finds the thumbnail by this id tag.
		imageView.setTag(photo.id);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PictureAlbumActivity.this, PreviewActivity.class);
				// The position is sent as a string extra.
				intent.putExtra("position", "" + selectedContainer.indexOfChild(arg0));
				startActivity(intent);
			}
		});
		selectedContainer.addView(imageView);
	}

	/**
	 * 移除选中区中的图片
	 */
	private void removeSelectedView(ImageInfo img) {
		for (int i = 0; i < selectedContainer.getChildCount(); i++) {
			View view = selectedContainer.getChildAt(i);
			// Only the first matching view is removed.
			if (Integer.valueOf(img.id).equals(view.getTag())) {
				selectedContainer.removeView(view);
				break;
			}
		}
	}

	/**
	 * 更新OK按钮的状态
	 */
	public void updateOkButton() {
		// Both branches set the same count text; they differ only in the pressed, clickable and
		// text-colour state, with #E1E0DE showing the empty, disabled state.
		if (PhotoSelection.selectedPhotos.size() > 0) {
			okButton.setText(Misc.getString(R.string.btn_ok) + "\n" +PhotoSelection.selectedPhotos.size()+"/"+maxSelect);
			okButton.setPressed(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText(Misc.getString(R.string.btn_ok) + "\n" +PhotoSelection.selectedPhotos.size()+"/"+maxSelect);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
	/**
	 * 绑定组件
	 */
	private void bindViews(){
		gridView = (GridView) findViewById(R.id.localGrid);
		emptyView = (TextView) findViewById(R.id.nonPhotoText);
		okButton = (Button) findViewById(R.id.btn_ok);
		hdCheckBox = (CheckBox) findViewById(R.id.checkbox);
		selectedContainer = (LinearLayout)findViewById(R.id.selected_list);
		backButton = (Button) findViewById(R.id.title_back);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid so its checks match the shared selection after returning from another
		// screen.
		adapter.notifyDataSetChanged();
		refreshSelected();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 33 is what AlbumFileActivity returns after its own child screen finishes, so this screen
		// closes along with it.
		if (requestCode == 32 && resultCode == 33) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Misc.releaseView(gridView);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                Intent intent = new Intent();
                intent.setClass(this, AlbumFileActivity.class);
                // Request code 32 is the one matched in onActivityResult.
                startActivityForResult(intent, 32);
                break;
            default:
                break;
        }
    }
}
