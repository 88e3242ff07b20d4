/*
 * Stand-in for the Ximalaya open SDK's XmCustomizedModelUtil (the Ximalaya open SDK is not on Maven Central): turns a customized
 * column's sounds into playable tracks.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class XmCustomizedModelUtil {

	public static List<Track> customizedTrackListToTrackList(List<ColumnItems> items) {
		List<Track> tracks = new ArrayList<>();
		if (items == null) {
			return tracks;
		}
		for (ColumnItems item : items) {
			Track track = new Track();
			track.setDataId(item.getId());
			track.setTrackTitle(item.getTitle());
			track.setTrackIntro(item.getIntro());
			track.setCoverUrlSmall(item.getCoverUrlSmall());
			track.setCoverUrlMiddle(item.getCoverUrlMiddle());
			track.setPlayUrl64(item.getPlayUrl64());
			track.setDuration(item.getDuration());
			track.setPlayCount(item.getPlayCount());
			track.setUpdatedAt(item.getUpdatedAt());
			tracks.add(track);
		}
		return tracks;
	}
}
