/*
 * Reads the url, file name, force flag and texts from intent extras and waits for the update
 * button. startDownload streams the file on a new thread into the app's external apk folder, or
 * internal files when that is missing, posting progress and the result through runOnUiThread. On
 * success it starts the system installer and finishes unless forced; on failure it turns the
 * button into a retry. The downloading flag blocks a second start and, like force, the back key.
 */
package com.obnolio.ubaby.activity.updateapk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.ubaby.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：显示更新说明，下载安装包并打开安装。强制更新时不能取消，也不能返回。
 */
public class DownLoadApkActivity extends Activity implements View.OnClickListener {
	private String url;
	private String appName;
	private boolean force;
	private boolean downloading = false;

	private ProgressBar progressBar;
	private TextView progressText;
	private Button updateButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadapkactivity);
		// A tap outside the window does not close it, so only the buttons or back leave the
		// prompt.
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		url = intent.getStringExtra("extra_url");
		appName = intent.getStringExtra("extra_download_app_name");
		force = intent.getBooleanExtra("extra_force", false);

		String title = intent.getStringExtra("extra_title");
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "版本更新" : title);
		((TextView) findViewById(R.id.content)).setText(intent.getStringExtra("extra_message"));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressText = (TextView) findViewById(R.id.tv_progress);
		updateButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		updateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// A forced update offers no way to cancel.
		cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
		String description = intent.getStringExtra("extra_download_description");
		if (!TextUtils.isEmpty(description)) {
			progressText.setText(description);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == updateButton) {
			// Ignored while a download runs or when no url was passed.
			if (!downloading && !TextUtils.isEmpty(url)) {
				startDownload();
			}
		} else if (v == cancelButton) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && (force || downloading)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startDownload() {
		downloading = true;
		updateButton.setEnabled(false);
		cancelButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		File dir = getExternalFilesDir("apk");
		if (dir == null) {
			dir = getFilesDir();
		}
		// The name depends only on appName, so a new download overwrites an earlier file of the
		// same name.
		final File apkFile = new File(dir, (TextUtils.isEmpty(appName) ? "update" : appName) + ".apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(apkFile);
				if (ok) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressText.setText("下载完成");
							downloading = false;
							updateButton.setEnabled(true);
							installApk(apkFile);
							// A forced update keeps this activity open behind the installer.
							if (!force) {
								finish();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloading = false;
							progressText.setText("下载失败，请重试");
							updateButton.setEnabled(true);
							updateButton.setText("重试");
							cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
						}
					});
				}
			}
		}).start();
	}

	private boolean download(File apkFile) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			// Any status other than 200 counts as failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length; progress is then not shown and any byte count
			// passes.
			final long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// 3,500,000 of 7,000,000 bytes gives 50; done * 100 is a long, so large
						// files don't overflow.
						final int percent = (int) (done * 100 / total);
						// Posts only when the whole percent changes, at most 101 times, instead of
						// once per 8 KB read.
						if (percent != lastPercent) {
							lastPercent = percent;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(percent);
									progressText.setText("正在下载 " + percent + "%");
								}
							});
						}
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// A short read against a known length counts as failure.
			return total <= 0 || done == total;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		// Above API 23 a file Uri cannot be handed to another app, so FileUriUtils supplies the
		// Uri and the installer gets read permission.
		if (Build.VERSION.SDK_INT > 23) {
			uri = FileUriUtils.getUriForFile(this, apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
