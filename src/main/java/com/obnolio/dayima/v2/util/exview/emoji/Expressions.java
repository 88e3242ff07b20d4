package com.obnolio.dayima.v2.util.exview.emoji;

import android.text.TextUtils;

import java.util.HashMap;

public class Expressions {

	
	private static HashMap<String,String> gifMap;
	private static HashMap<String,String> newGifMap;
	public static String[] expressionImgNames={
		"f060.png,拜托","f061.png,鼓掌",
		"f062.png,满血复活", "f063.png,情侣温暖", "f064.png,生气",
		"f065.png,晚安", "f066.png,洗澡", "f067.png,姨妈痛","f048.gif,hello","f049.gif,sorry",
		"f050.gif,抱抱（单人）","f051.gif,抱抱情侣","f052.gif,飞吻",
		"f076.gif,害羞","f083.gif,花痴","f055.gif,惊讶","f075.gif,泪奔",
        "f080.gif,偷笑","f073.gif,委屈","f071.gif,赞"
		};
    public static String[] newExpressionImgNames={
            "f070.gif,哈哈","f071.gif,赞",
            "f072.gif,你好棒","f073.gif,委屈","f074.gif,接好孕",
            "f075.gif,泪奔","f076.gif,害羞","f077.gif,加油",
            "f078.gif,安慰","f079.gif,么么哒",
            "f080.gif,偷笑","f081.gif,谢谢","f082.gif,崩溃",
            "f083.gif,花痴","f084.gif,崇拜","f085.gif,不开心"
    };

    public static String[] expressionRegImgNames = {
    	"\\U0001F601","f0asd01","f00asd2","fasd003","f0gf04","f00fg5","f0gfdh06",
    	"fhjgh007","f0gh08","ffgh009","f010","f011","f012","f013",
    	"f014","f015","f016","f017","f05err18","f045fd19","f0234sdf20",
    	"fsdfg021","f0jjjh22","f0hjh23"};
	public static String[] expressionFaceNames={
		"ee_1.png,ubaby",
		"ee_2.png,ubaby",
		"ee_3.png,ubaby",
		"ee_4.png,ubaby",
		"ee_5.png,ubaby",
		"ee_6.png,ubaby",
		"ee_7.png,ubaby",
		"ee_8.png,ubaby",
		"ee_9.png,ubaby",
		"ee_10.png,ubaby",
		"ee_11.png,ubaby",
		"ee_12.png,ubaby",
		"ee_13.png,ubaby",
		"ee_14.png,ubaby",
		"ee_15.png,ubaby",
		"ee_16.png,ubaby",
		"ee_17.png,ubaby",
		"ee_18.png,ubaby",
		"ee_19.png,ubaby",
		"ee_20.png,ubaby",
		"delete_expression.png,ubaby",
		"ee_21.png,ubaby",
		"ee_22.png,ubaby",
		"ee_23.png,ubaby",
		"ee_24.png,ubaby",
		"ee_25.png,ubaby",
		"ee_26.png,ubaby",
		"ee_27.png,ubaby",
		"ee_28.png,ubaby",
		"ee_29.png,ubaby",
		"ee_30.png,ubaby",
		"ee_31.png,ubaby",
		"ee_32.png,ubaby",
		"ee_33.png,ubaby",
		"ee_34.png,ubaby",
		"ee_35.png,ubaby",
		"delete_expression.png,ubaby"};

	public static boolean isGif(String fileName) {
			String imgType = fileName.substring(fileName.lastIndexOf(".")+1);		
			if (imgType != null && imgType.equalsIgnoreCase("gif")) {
				return true;
			}
			return false;
	}
	
	public static String nameToGif(String fileName){
		if (newGifMap==null) {
			newGifMap=new HashMap<String, String>();
			int len=newExpressionImgNames.length;
			for (int i = 0; i <len; i++) {
				String[] yu=newExpressionImgNames[i].split(",");
				newGifMap.put(yu[1], yu[0]);
			}
		}
		String one=newGifMap.get(fileName);
		if(TextUtils.isEmpty(one)){
			one=nameToOldGif(fileName);
		}
		return one;
	}
	
	private static String nameToOldGif(String fileName){
		if (gifMap==null) {
			gifMap=new HashMap<String, String>();
			int len=expressionImgNames.length;
			for (int i = 0; i <len; i++) {
				String[] yu=expressionImgNames[i].split(",");
				gifMap.put(yu[1], yu[0]);
			}
		}
		return gifMap.get(fileName);
	}
	public static String[] replaceStrings(String[] strs, String[] targets) {
		String[] str = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			str[i] = strs[i].replace(strs[i], targets[i]);
		}
		return str;
	}
}
