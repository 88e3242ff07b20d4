package com.obnolio.ubaby.model.diary;

import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

/**
 * 存放写日记后的数据
 */
public class DiaryContentData {
	/**日记内容*/
	public String textContent;
	/**发送日记的日期*/
	public String date;
	/**最后一次发送日记的时间*/
	public String lastSendTime;
	/**当天的日记在服务器是新生成的日记内容还是已存在的日记内容*/
	public boolean isOpen;
	/**当天日记内容的图片内容*/
	public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
}
