/*
 * Holds a static map from strings to BabyRecords that clearCache empties, plus plain data holders
 * for a baby's profile, pregnancy and delivery details. The holders keep every value in public
 * fields, mostly strings, and their toString methods join "name=value" pairs with commas. The
 * Models subclasses add no members, so they can stand wherever the BabyRecords holders are
 * expected.
 */
package com.obnolio.ubaby.logic.event2;

import java.util.HashMap;

/**
 * 记录时的缓存
 */
public class BabyRecordCache {
    /**
     * Static, so one map is shared by every caller and lives as long as the class stays loaded.
     */
    private static HashMap<String, BabyRecords> cache = new HashMap<String, BabyRecords>();
	
	/**
	 * Removes every entry at once; nothing here rebuilds the map afterwards.
	 */
	public static void clearCache() {
		cache.clear();
	}
	
	
	/** The same models under the name the account screens use. */
	public static class Models extends BabyRecords {
		/** The same profile holder, importable as Models.BabyProfile. */
		public static class BabyProfile extends BabyRecords.BabyProfile {
		}

		/** The same pregnancy holder, importable as Models.PregnancyInfo. */
		public static class PregnancyInfo extends BabyRecords.PregnancyInfo {
		}

		/** The same delivery holder, importable as Models.DeliveryInfo. */
		public static class DeliveryInfo extends BabyRecords.DeliveryInfo {
		}
	}

	/**
	 * Only a namespace for the three holder classes; it has no instance state of its own.
	 */
	public static class BabyRecords {
		/**基本信息*/
		public static class BabyProfile {
			/**宝贝姓名*/
			public String babyName;
			/**宝贝性别*/
			public String babySex;			
			/**孕周*/
			public String babyTerm;			
			/**出生日期*/
			public String babyBirthday;			
			/**体重*/
			public String babyWeight;			
			/**身高*/
			public String babyHeight;			
			/**头围*/
			public String headCircumference;
			/**预产期*/
			public String babyExpectedBirthday;
			public String babyExtra;
			
			
			/**
			 * Unset fields print as "null", for example "babyName=null,babySex=null,...".
			 */
			public String toString() {
				StringBuilder result = new StringBuilder();
				result.append("babyName=" + babyName);
				result.append(",").append("babySex=" + babySex);
				result.append(",").append("babyTerm=" + babyTerm);
				result.append(",").append("babyBirthday=" + babyBirthday);
				result.append(",").append("babyWeight=" + babyWeight);
				result.append(",").append("babyHeight=" + babyHeight);
				result.append(",").append("babyExpectedBirthday=" + babyExpectedBirthday);
				return result.toString();
			}
		}
		
		/**妊娠信息*/
		public static class PregnancyInfo {
			/**身高*/
			public int height;
			/**体重*/
			public String weight;			
			/**受孕方式*/
			public String fertilizationMode;
			/**是否有流产经历*/
			public String abortion;
			
			
			/**
			 * height is an int, so an unset value prints as 0, not null.
			 */
			public String toString() {
				StringBuilder result = new StringBuilder();
				result.append("height=" + height);
				result.append(",").append("weight=" + weight);
				result.append(",").append("fertilizationMode=" + fertilizationMode);
				result.append(",").append("abortion=" + abortion);
				return result.toString();
			}
		}
		
		/**生产信息*/
		public static  class DeliveryInfo {
			/**剖腹产*/
			public String cesarean;
			/**母乳喂养*/
			public String breastMilk;
			/**生产并发症*/
			public String complications;
			/**生产开始时间*/
			public String deliverBeginDate;
			
			
			/**
			 * The complications value is printed under the key "comp".
			 */
			public String toString() {
				StringBuilder result = new StringBuilder();
				result.append("cesarean=" + cesarean);
				result.append(",").append("breastMilk=" + breastMilk);
				result.append(",").append("comp=" + complications);
				result.append(",").append("deliverBeginDate=" + deliverBeginDate);
				return result.toString();
			}
		}
	}
}
