/*
 * Builds and drives one cell of the skin picture grid: it inflates the item layout, sizes the
 * preview, and shows an IndexPicItem's picture, name, download icon and selected mark. The adapter
 * calls setData for a full bind that includes the image load, or setChangedData to refresh only
 * text and state. A tap on the preview turns the item's downloadState into an action on the shared
 * SkinDownLoadManager. That manager's observers later push the updated item back through
 * setChangedData.
 */
package com.obnolio.ubaby.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.bitmap.BitmapUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.chart.Globe;

public class DownloadInfoHolder implements View.OnClickListener{
	private LayoutInflater mInflater;
	private Context mContext;
	private RecyclingImageView bgPic;
	private View mRootView;
	private ImageView  selectedIcon;
	private ImageView downloadIcon;
	private TextView downloadDesc;
	private IndexPicItem mInfo;
	
	public  DownloadInfoHolder (LayoutInflater inflater, Context context) {
		
		this.mContext = context;
		this.mInflater = inflater;
		initView();
	}
	
	public void initView() {
		// The layout is inflated with a null parent, so the XML root's layout params are not
		// applied; the preview size is set in code below.
		mRootView = mInflater.inflate(R.layout.settoppic_item, null);
		bgPic = (RecyclingImageView) mRootView.findViewById(R.id.toppic);
		selectedIcon = (ImageView) mRootView.findViewById(R.id.selectIcon);
		downloadIcon = (ImageView) mRootView.findViewById(R.id.downloadIcon);
		downloadDesc= (TextView) mRootView.findViewById(R.id.downloadDesc);
		// Three columns share the screen width left after 60dp of margin, and the height keeps a
		// 180:240 ratio. For example, with a 1080px screen and dip2px(60) giving 180, the width is
		// (1080 - 180) / 3 = 300 and the height is 300 * 240 / 180 = 400.
		int width =  (Globe.fullScreenWidth - Misc.dip2px(60))/3;
		int height = width*240/180;
		bgPic.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}
	
	public void clean() {
		
		selectedIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Requires mInfo to be set, which setData does first. The error and placeholder images are the
	 * same banner drawable.
	 */
	public void setDisplayContent() {
		GlideLoadConfig glideLoadConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
				.setErrorResId(R.drawable.comm_icon_pic_groupbanner)
				.setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
				.build();
		// The load uses the application context rather than mContext.
		GlideUtils.loadStringRes(ApplicationManager.getContext(), bgPic, mInfo.preview, glideLoadConfig, null);
		bgPic.setOnClickListener(this);
		setName();
		setState();
		if(mInfo.isChecked)
			setIcon();
		else
			clean();
	}
	
	public void setName() {
		downloadDesc.setText(mInfo.name);
	}
	
	/**
	 * Clickability is re-enabled on every call, so the preview stays tappable in every state,
	 * including while downloading.
	 */
	public void setState() {

		// The downloaded state hides the download icon; every other state shows it.
		bgPic.setClickable(true);
		switch (mInfo.downloadState) {
		case SkinDownLoadManager.STATE_DOWNLOADED:
			downloadIcon.setVisibility(View.GONE);
			break;
		default:
			downloadIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setProgress() {
	}
	public void setIcon() {
		
		selectedIcon.setVisibility(View.VISIBLE);
	}
	public void setData(IndexPicItem info) {
		// A null info keeps the previous item, so info must be non-null on the first call or mInfo
		// stays null for the bind below.
		if (info != null) {
			mInfo = info;
		}
		this.setDisplayContent();
	}
	
	/**
	 * Does the same as setData but skips the image load and click wiring, so a state update leaves
	 * the loaded preview and its listener as they are.
	 */
	public void setChangedData(IndexPicItem info) {
		if (info != null) {
			mInfo = info;
		}
		this.setName();
		this.setState();
		if(mInfo.isChecked)
			setIcon();
		else
			clean();
	}
	
	public IndexPicItem getData() {
		return mInfo;
	}
		
	public View getRootView() {
		return mRootView;
	}
	public RecyclingImageView getBackgroundView(){
		return bgPic;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toppic) {
			
			// Each tap advances the item. None or error starts a download, and waiting cancels it.
			// Downloading is only marked paused locally. Paused resumes after the storage checks,
			// and downloaded selects the item.
			switch (mInfo.downloadState) {
			case SkinDownLoadManager.STATE_NONE:
					SkinDownLoadManager.getInstance(mContext).download(mInfo);	
				break;
			case SkinDownLoadManager.STATE_WAITING:
					SkinDownLoadManager.getInstance(mContext).cancelDownload(mInfo);
	
				break;
			case SkinDownLoadManager.STATE_DOWNLOADING:
				// Only the field changes here. The manager's worker reads it after downloadFile
				// returns, then drops the item from its downloading list and reports the change.
				mInfo.downloadState = SkinDownLoadManager.STATE_PAUSED;
				setState();
				break;
			case SkinDownLoadManager.STATE_PAUSED:
				// An SD card must be present and external storage must be mounted before a paused
				// item is queued again; each failure shows its own alert.
				if(Misc.checkSDCard()) {
					if(BitmapUtils.isExternalStorageMounted()) {
						SkinDownLoadManager.getInstance(mContext).download(mInfo);
					}else {
						Misc.alert(Misc.getStrValue(R.string.MEDIA_UNMOUNTABLE));
					}
				}else {
					//没有找到SD卡
					Misc.alert(Misc.getStrValue(R.string.MEDIA_REMOVED));
				}
				break;
			case SkinDownLoadManager.STATE_DOWNLOADED:
				SkinDownLoadManager.getInstance(mContext).selected(mInfo);
				break;
			case SkinDownLoadManager.STATE_ERROR:
				SkinDownLoadManager.getInstance(mContext).download(mInfo);	
				break;
			default:
				break;
			}
		}
	}
}
