/*
 * Base for screens that take or pick photos: TakePhotoImpl is wrapped by
 * TakePhotoInvocationHandler bound to this activity as InvokeListener, and invoke asks
 * PermissionManager about the requested method. A request that must wait for a permission is kept
 * and handed back with the grant result. Lifecycle callbacks are forwarded to the take-photo
 * object, and subclasses receive results in takeSuccess; failures and cancels do nothing unless
 * overridden.
 */
package com.obnolio.ubaby.activity.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoImpl;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.Main;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照和多图选择的页面基类：权限检查后交给 TakePhotoImpl，结果回到 takeSuccess。
 */
public abstract class MutiPicturePickerActivity extends Main implements InvokeListener, TakePhotoResultCallback {
	/**
	 * External storage root plus a fixed folder, computed once per instance.
	 */
	private final String photoDirPath = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/important/imgs/";
	private ITakePhoto takePhoto;
	private InvokeParam pendingInvokeParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Forwarded before super.onCreate, so the take-photo state is restored before Main
		// inflates the layout.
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
		// Camera and gallery results go to the take-photo object first.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public ITakePhoto getTakePhoto() {
		if (takePhoto == null) {
			// Created lazily because onCreate, onSaveInstanceState or onActivityResult may be the
			// first to need it; later calls return the same object.
			takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
		return takePhoto;
	}

	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
		// Only a WAIT result is remembered; onRequestPermissionsResult hands it back to
		// PermissionManager.
		if (PermissionManager.TPermissionType.WAIT.equals(type)) {
			this.pendingInvokeParam = invokeParam;
		}
		return type;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.handlePermissionsResult(this, type, pendingInvokeParam, this);
	}

	/**
	 * 构造拍照保存的uri；目录建不出来时返回null
	 */
	protected Uri createCaptureUri() {
		File dir = new File(photoDirPath);
		// Null when the folder neither exists nor can be made.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Named by the current time to the second with pattern yyyyMMddHHmmss, formatted in the
		// default locale.
		File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
		if (Build.VERSION.SDK_INT > 23) {
			return FileUriUtils.getUriForFile(ApplicationManager.getContext(), file);
		}
		return Uri.fromFile(file);
	}

	@Override
	public abstract void takeSuccess(ImgSelectorResult result);

	@Override
	public void takeFail(ImgSelectorResult result, String msg) {
	}

	@Override
	public void takeCancel() {
	}
}
