/*
 * Shows every photo in the static allPhotos list as a selectable grid, keeps the shared
 * PhotoSelection.selectedPhotos list in step with the toggles, and mirrors the selection as a
 * strip of thumbnails. Toggling a cell adds or removes the photo in both the list and the strip
 * and updates the OK button's "count/max" label against PictureAlbumActivity.maxSelect. Tapping a
 * strip thumbnail opens PreviewActivity at that thumbnail's index, and onResume rebuilds the strip
 * from the list so changes made there show up. The result code depends on how the screen is left:
 * RESULT_OK for the left button or a key press, 25 for OK once the limit is reached, and 35209 for
 * a single-select tap.
 */
package com.obnolio.dayima.v2.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.obnolio.controller.prefs.Prefs;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.util.ImageManager.ImageInfo;
import com.obnolio.dayima.v2.util.photo.AsyncImageLoader;
import com.obnolio.dayima.v2.util.photo.PhotoGridAdapter;
import com.obnolio.dayima.v2.util.photo.PhotoSelection;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class ShowAllPhotoActivity extends Base {
    /**
     * Static list the grid is built from; grid positions index into it, so it must hold the
     * folder's photos before onCreate runs.
     */
    public static ArrayList<ImageInfo> allPhotos = new ArrayList<ImageInfo>();
    private PhotoGridAdapter adapter;
    private GridView gridView;
    private CheckBox hdCheckBox;
    private Button okButton;
    private ProgressBar progressBar;
    private LinearLayout selectedContainer;
    /**
     * Sets the loaded bitmap on the strip view whether or not params[0] matches the view's tag; a
     * null view or bitmap is ignored.
     */
    AsyncImageLoader.ImageLoadCallback thumbCallback = new AsyncImageLoader.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView == null) {
                return;
            }
            if (bitmap != null) {
                String tag = (String) params[0];
                if (tag != null && tag.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);

                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("folderName"));
        setupViews();
    }

    private void setupViews() {
        findViews();
        // The adapter receives the shared selection list so that cells can reflect which photos
        // are already chosen.
        adapter = new PhotoGridAdapter(ApplicationManager.getContext(), allPhotos, PhotoSelection.selectedPhotos);
        gridView.setAdapter(adapter);

        // In single-select mode the bottom_part layout is hidden, because a single toggle finishes
        // the screen.
        if (PictureAlbumActivity.maxSelect == 1) {
            findViewById(R.id.bottom_part).setVisibility(View.GONE);
        }

        setupListeners();
    }

    private void setupListeners() {
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        adapter.setOnPhotoToggleListener(new PhotoGridAdapter.OnPhotoToggleListener() {
            @Override
            public void onToggle(ToggleButton tb, int position, boolean isChecked, ImageView imageView) {
                // At or above the limit the tap is undone: the toggle is unchecked, its mark
                // hidden, and the photo deselected if it was already chosen. Only a photo not yet
                // chosen brings up the limit toast. For example, with maxSelect 9 and 9 chosen,
                // tapping a chosen photo removes it, while tapping another one shows the toast.
                if (PhotoSelection.selectedPhotos.size() >= PictureAlbumActivity.maxSelect) {
                    tb.setChecked(false);
                    imageView.setVisibility(View.GONE);
                    if (!deselectPhoto(allPhotos.get(position))) {
                        Misc.showToast(Misc.getString(R.string.forum_topic_picture_limit));
                    }
                } else {
                    if (isChecked) {
                        // The strip entry is added before the list grows.
                        addSelectedView(allPhotos.get(position));
                        imageView.setVisibility(View.VISIBLE);
                        PhotoSelection.selectedPhotos.add(allPhotos.get(position));
                        okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size() + "/" + PictureAlbumActivity.maxSelect);
                    } else {
                        removeSelectedView(allPhotos.get(position));
                        PhotoSelection.selectedPhotos.remove(allPhotos.get(position));
                        imageView.setVisibility(View.GONE);
                        okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size() + "/" + PictureAlbumActivity.maxSelect);
                    }
                    // With maxSelect 1, any toggle below the limit finishes at once with result
                    // 35209.
                    if (PictureAlbumActivity.maxSelect == 1) {
                        setResult(35209);
                        finish();
                    }
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made unclickable so repeated taps cannot run the handler again before the
                // activity closes.
                okButton.setClickable(false);
                // Result 25 means the selection has reached maxSelect; fewer photos return
                // RESULT_OK.
                if (PhotoSelection.selectedPhotos.size() >= PictureAlbumActivity.maxSelect) {
                    setResult(25);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        // 是否上传高清图
        hdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the checked state under the HD upload key on every change.
                Prefs.putBoolean("key_upload_hd_picture_switch", hdCheckBox.isChecked());
            }
        });

        // Restores the checkbox from the saved value. The listener is already attached, so if this
        // changes the state, the same value is written back.
        if (Prefs.getBoolean("key_upload_hd_picture_switch")) {
            hdCheckBox.setChecked(true);
        } else {
            hdCheckBox.setChecked(false);
        }
    }

    private void refreshSelection() {
        // The label reads, for example, "OK\n3/9" for 3 chosen photos and a limit of 9.
        okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size() + "/" + PictureAlbumActivity.maxSelect);
        int count = PhotoSelection.selectedPhotos.size();
        // The strip is rebuilt from selectedPhotos whenever the strip or the selection has
        // entries. This picks up deletions in PreviewActivity and photos selected earlier.
        if (selectedContainer.getChildCount() < 1 && count < 1) {
            selectedContainer.removeAllViews();
        } else {
            selectedContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                addSelectedView(PhotoSelection.selectedPhotos.get(i));
            }
        }
    }

    /**
     * Returns true only when the photo was selected, after removing it from the list and the strip
     * and updating the label. It returns false and changes nothing otherwise.
     */
    private boolean deselectPhoto(ImageInfo photoItem) {
        boolean result = false;
        if (PhotoSelection.selectedPhotos.contains(photoItem)) {
            PhotoSelection.selectedPhotos.remove(photoItem);
            removeSelectedView(photoItem);
            okButton.setText(Misc.getString(R.string.btn_ok) + "\n" + PhotoSelection.selectedPhotos.size() + "/" + PictureAlbumActivity.maxSelect);
            result = true;
        }
        return result;
    }

    /**
     * Inflates a strip entry for one photo and appends it to the end of the strip. The thumbnail
     * is loaded only when the grid adapter and its imageLoader exist.
     */
    private void addSelectedView(ImageInfo item) {
        View view = Misc.inflate(R.layout.plugin_camera_select_imageview);
        if (adapter != null && adapter.imageLoader != null) {
            ImageView iv = (ImageView) view.findViewById(R.id.image_view);
            // The thumbnail is a 58dp square, padded 6dp on the left and top and 3dp at the
            // bottom.
            int size = Misc.dip2px(58.0F);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            iv.setPadding(Misc.dip2px(6.0F), Misc.dip2px(6.0F), 0, Misc.dip2px(3.0F));
            adapter.imageLoader.display(iv, item.path, item.thumbnailPath, thumbCallback);
        }
        // removeSelectedView finds this entry by comparing its tag with Integer.valueOf(item.id).
        view.setTag(item.id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowAllPhotoActivity.this, PreviewActivity.class);
                // The index is read at click time, so it reflects earlier removals, and it is sent
                // as a string because PreviewActivity parses it with Integer.parseInt.
                intent.putExtra("position", "" + selectedContainer.indexOfChild(v));
                startActivity(intent);
            }
        });
        selectedContainer.addView(view);
    }

    private void removeSelectedView(ImageInfo item) {
        // Removes only the first entry whose tag matches the photo id and then stops.
        for (int i = 0; i < selectedContainer.getChildCount(); i++) {
            View view = selectedContainer.getChildAt(i);
            if (Integer.valueOf(item.id).equals(view.getTag())) {
                selectedContainer.removeView(view);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, sets RESULT_OK before the default handling runs.
        setResult(Activity.RESULT_OK);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so deletions made in PreviewActivity reach the label
        // and the strip.
        refreshSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Misc.releaseView(gridView);
    }

    private void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.showallphoto_progressbar);
        gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
        // The progress bar is hidden as soon as the views are found.
        progressBar.setVisibility(View.GONE);
        okButton = (Button) findViewById(R.id.btn_ok);
        hdCheckBox = (CheckBox) findViewById(R.id.checkbox);
        selectedContainer = (LinearLayout) findViewById(R.id.selected_list);
    }
}
