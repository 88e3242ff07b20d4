/*
 * Base activity for taking and picking photos through an ITakePhoto helper, created lazily by
 * getTakePhoto. The lifecycle calls forward to the helper: creation, saved state and activity
 * results. invoke checks permissions for each helper call and keeps a call that must wait, so
 * onRequestPermissionsResult can hand it to handlePermissionsResult once the user answers.
 * Subclasses handle takeSuccess and may override isCropEnabled, createImageUri and
 * resetPickerState. Failure and cancel both call resetPickerState.
 */
package com.obnolio.dayima.v2.activity.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obnolio.controller.photochoser.model.CropOptions;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoImpl;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

/**
 * 可拍照、可多选图片的页面基类
 */
public abstract class MutiPhotoPickerActvity extends Base implements InvokeListener, TakePhotoResultCallback {

	private ITakePhoto takePhoto;
	private InvokeParam pendingParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper is created and restored from the bundle before the base onCreate runs.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result so the helper receives camera and picker results. The
		// base class still sees them too.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		// Only a WAIT result keeps the call. A later WAIT replaces the one kept before.
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
		if (PermissionManager.TPermissionType.WAIT.equals(type)) {
			this.pendingParam = invokeParam;
		}
		return type;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.handlePermissionsResult(this, type, pendingParam, this);
	}

	public ITakePhoto getTakePhoto() {
		if (takePhoto == null) {
			// Binds the implementation through TakePhotoInvocationHandler with this activity,
			// which is the InvokeListener whose invoke checks permissions.
			takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}

	/**
	 * 拍照，照片存到 createImageUri 给出的位置
	 */
	protected void takePhoto() {
		if (isCropEnabled()) {
			// Cropping uses a default CropOptions.
			getTakePhoto().onPickFromCaptureWithCrop(createImageUri(), new CropOptions.Builder().create());
		} else {
			getTakePhoto().onPickFromCapture(createImageUri());
		}
	}

	/**
	 * 拍照后是否裁剪
	 */
	protected boolean isCropEnabled() {
		return false;
	}

	/**
	 * 全屏查看一张图片（编辑器中点击的图片）
	 */
	protected void showImagePreview(String imagePath) {
		PictureItem item = new PictureItem();
		item.originalPic = imagePath;
		item.thumbnail = imagePath;
		ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
		pictures.add(item);
		Intent intent = new Intent(this, DisplayImageActivity.class);
		// The picture list and start index go under the extra keys that DisplayImageActivity
		// reads, here a single picture at index 0.
		intent.putExtra("image_url_array", pictures);
		intent.putExtra("image_list_index", 0);
		startActivity(intent);
	}

	/**
	 * 拍照保存的位置，为null时由拍照组件自行决定
	 */
	protected Uri createImageUri() {
		return null;
	}

	/**
	 * 取消或失败后恢复选图前的状态
	 */
	protected void resetPickerState() {
	}

	@Override
	public abstract void takeSuccess(ImgSelectorResult result);

	@Override
	public void takeFail(ImgSelectorResult result, String msg) {
		resetPickerState();
	}

	@Override
	public void takeCancel() {
		resetPickerState();
	}
}
