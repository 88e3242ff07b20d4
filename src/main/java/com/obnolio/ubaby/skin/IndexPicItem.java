package com.obnolio.ubaby.skin;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexPicItem implements Parcelable{
	public String preview = "";	//封面小图
	public String origin = "";	//封面大图
	public boolean isChecked = false;
	public String picId = "";
	public String name = "";
	public String period = "";
	public String suffix = "";
	

	public boolean isDownload = false;
	public int type = 0;
	public int id = -1;
	public String appName;
	/**
	 * appSize and currentSize mark the result: the download manager sets currentSize to appSize on
	 * success and to half of it on error. With the default of 100 that is 100 or 50.
	 */
	public int appSize = 100;
	public int currentSize = 0;
	public int downloadState = SkinDownLoadManager.STATE_NONE;
	/** The skin picture and its preview, from the skin list. */
	public String picUrl = "";
	public String previewUrl = "";
	/** The skin's id as a number; the picture is saved as bg_index_tab_first_<id><suffix>. */
	public int numericId = 0;
	public int skinType = 0;
	public boolean isDownloaded = false;
	public boolean isSelected = false;
	/** Set when the item's download state was changed from outside the list. */
	public boolean updated = false;
	public int downloadedSize = 0;
	public int totalSize = 100;
	public String savePath = "";
	/** Tab icons: the file the image is kept in, its extension, and the download progress. */
	public String fileName = "";
	public String extension = "";
	public String imageUrl = "";
	public int maxProgress = 100;
	public int progress = 0;
	/** Rows of the statistics lists: a name, its value and whether the row shows its arrow. */
	public String title = "";
	public String subTitle = "";
	public boolean arrowVisible = false;
	public IndexPicItem() {
		
	}
	
	public IndexPicItem(int id, String appName, int appSize, int currentSize,
			int downloadState, String preview, String origin, String picId, String name) {
		super();
		this.id = id;
		this.appName = appName;
		this.appSize = appSize;
		this.currentSize = currentSize;
		this.downloadState = downloadState;
		this.preview = preview;
		this.origin = origin;
		this.picId = picId;
		this.name = name;
		
		
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the nine constructor fields are written. isChecked, isDownload, type, period and
		// suffix come back at their defaults.
		dest.writeInt(id);
		dest.writeString(appName);
		dest.writeInt(appSize);
		dest.writeInt(currentSize);
		dest.writeInt(downloadState);
		dest.writeString(preview);
		dest.writeString(origin);
		dest.writeString(picId);
		dest.writeString(name);
	}
	
	public static final Parcelable.Creator<IndexPicItem> CREATOR = new Parcelable.Creator<IndexPicItem>() {

		@Override
		public IndexPicItem createFromParcel(Parcel source) {
			// Reads must follow the write order: an int, a String, three ints, then four Strings.
			IndexPicItem mInfo = new IndexPicItem(
					source.readInt(),
					source.readString(),
					source.readInt(),
					source.readInt(),
					source.readInt(),
					source.readString(),
					source.readString(),
					source.readString(),
					source.readString());
			return mInfo;
		}

		@Override
		public IndexPicItem[] newArray(int size) {
			return new IndexPicItem[size];
		}
	};

}
