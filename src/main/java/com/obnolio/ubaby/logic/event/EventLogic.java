/*
 * Maps the numeric event ids stored in the "events" table to the TYPE enum and supplies fixed
 * Chinese option lists for symptoms, leukorrhea, period details, and pre-pregnancy, pregnancy and
 * postpartum records. It also maps symptom keys to display strings and reads recent or per-day
 * values back from the table. Some lookups (events, symsList, symsContrastList, symAllHashMap) are
 * built on the first call and reused afterwards; the other lists and maps are rebuilt on every
 * call. Every database read takes DB.muti_thread_lock, opens a DB on "events", and closes it in
 * finally. The default-value readers pick the newest row with data > 0 dated before a given day
 * and fall back to a fixed constant.
 */
package com.obnolio.ubaby.logic.event;

import android.text.TextUtils;
import android.util.Pair;

import com.obnolio.libcore.database.Row;
import com.obnolio.im.ctrl.db.Rows;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.event.Event;
import com.obnolio.ubaby.model.event.Sym;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件相关逻辑
 *
 */
public class EventLogic {
	
	/**
	 * String flag values; UNSET is also what getNullStr returns for PERIOD_BBT and PERIOD_WEIGHT.
	 */
	public static final String SET = "1";
	public static final String UNSET = "0";
	public static final String TWO = "2";
    
	/**
	 * Lazily filled by getEventHashMap, keyed by TYPE.getId(); stays null until the first lookup.
	 */
	static HashMap<Long, EventLogic.TYPE> events = null;
	static ArrayList<String> symsList = null;
	static ArrayList<String> symsContrastList = null;
	/**
	 * Keyed by Sym.title in the order of getSymAllList, filled once by getSymAllHashMap.
	 */
	static LinkedHashMap< String, Sym> symAllHashMap = null;
	
	
	/**
	 * Each constant carries the numeric id stored in the events table's event column; titles come
	 * from string resources through Misc.getStrValue, evaluated once when the enum class is
	 * initialised.
	 */
	public static enum TYPE {
		PERIOD_NULL(0), 
		PERIOD_ST(1, Misc.getStrValue(R.string.addevent_other_20)), //经期开始 			
		PERIOD_END(2, Misc.getStrValue(R.string.addevent_other_21)),//经期结束 
		PERIOD_IN(8),//经期内
		PERIOD_PRE(9),//预测经期
		/**
		 * Overrides getNullStr to return UNSET ("0") instead of the default empty string.
		 */
		PERIOD_BBT(3, Misc.getStrValue(R.string.addevent_other_14)) {//基础体温 
			@Override
			public String getNullStr(){
				return EventLogic.UNSET;
			}
		},
		PERIOD_SYM(6, Misc.getStrValue(R.string.addevent_other_26)), //症状
		PREGNANT_ST(14, Misc.getStrValue(R.string.addevent_other_39)),//怀孕开始
		PREGNANT_END(15, Misc.getStrValue(R.string.addevent_other_40)),//怀孕结束
		PERIOD_WEIGHT(11, Misc.getStrValue(R.string.addevent_other_28)) {//体重 
			@Override
			public String getNullStr(){
				return EventLogic.UNSET;
			}
			
		},
		/**
		 * Constants built with DISPLAY_TYPE.NO_ICON; constructors without a display type get
		 * NORAMAL.
		 */
		PERIOD_DYS(51, Misc.getStrValue(R.string.addevent_other_32), DISPLAY_TYPE.NO_ICON),//经期痛经
		PERIOD_BLOOD_FLOW(52, Misc.getStrValue(R.string.addevent_other_33), DISPLAY_TYPE.NO_ICON),//血量 
		PERIOD_BLOOD_COLOR(53, Misc.getStrValue(R.string.addevent_other_34), DISPLAY_TYPE.NO_ICON),//血色
		PERIOD_BLOOD_STATE(54, Misc.getStrValue(R.string.addevent_other_35), DISPLAY_TYPE.NO_ICON),//经血状态 
		PERIOD_SEX(4, Misc.getStrValue(R.string.addevent_other_23)),// 夫妻生活  
		/**
		 * Same title as PERIOD_SEX but id 5, so rows stored with either id resolve to a named type
		 * with the same title.
		 */
		PERIOD_SEX_OLD(5, Misc.getStrValue(R.string.addevent_other_23)),// 夫妻生活  
		PERIOD_LEU(55, Misc.getStrValue(R.string.addevent_other_36),DISPLAY_TYPE.NORAMAL),//白带
		PERIOD_DEF(56, Misc.getStrValue(R.string.addevent_other_37)),//排便
		PERIOD_SLEEP_TIME(13, Misc.getStrValue(R.string.addevent_other_30)),
		PERIOD_MOVEMENT(57, Misc.getStrValue(R.string.addevent_other_38)),//运动
		PERIOD_INFO(7, Misc.getStrValue(R.string.addevent_other_27)),  
		FETAL_MOVEMENT(42, Misc.getStrValue(R.string.addevent_other_52)),//胎动
		FETAL_FHR(41, Misc.getStrValue(R.string.addevent_other_53)),//胎心
		OVULATION_TEST(24, Misc.getStrValue(R.string.addevent_other_54)),//排卵试纸
		PERIOD_EGG(16, Misc.getStrValue(R.string.pregnant_60)),
		/**
		 * Title is a literal rather than a string resource.
		 */
		UTERINE_CONTRACTION(43, "宫缩"),//宫缩
		;

		String nullStr;
		String title = "";// 标题
		long id;
		/**
		 * 0 is NORAMAL and 1 is NO_ICON, per DISPLAY_TYPE; left at the int default 0 by the
		 * id-only constructor.
		 */
		int displayType;// 展示类型  0普通图标 1没有图标
		/**
		 * Id-only constructor: title stays "" and displayType stays 0, as for PERIOD_NULL,
		 * PERIOD_IN and PERIOD_PRE.
		 */
		TYPE(long id){
			this.id=id;
		}
		TYPE(long id, String title, int displayType){
			this.id=id;
			this.title=title;
			this.displayType = displayType;
		}
		/**
		 * Two-argument form delegates with DISPLAY_TYPE.NORAMAL.
		 */
		TYPE(long id, String title){
			this(id, title, DISPLAY_TYPE.NORAMAL);
		}
		/**
		 * Default empty string; PERIOD_BBT and PERIOD_WEIGHT override it to return "0".
		 */
		public String getNullStr(){
			return "";
		}
		public long getId() {
			return id;
		}
		public int getIntId() {
			return (int) id;
		}
		public String getTitle() {
			return title;
		}
		public int getDisplayType() {
			return displayType;
		}
		/**
		 * Icon resource name is built from the prefix and the id; for example PERIOD_BBT (id 3)
		 * yields "period_icon_3", which is passed to Misc.concat.
		 */
		public String getIconName(){
			return Misc.concat("period_icon_" + getId());
		}
	};
	
	/**
	 * Plain int constants, compared against TYPE.displayType.
	 */
	public static class DISPLAY_TYPE{
		public static final int NORAMAL = 0;
		public static final int NO_ICON = 1;
	}
	
	/**
	 * Builds the id-to-TYPE map on first use. Every constant has a distinct id, so each gets its
	 * own entry and none is overwritten.
	 */
	static HashMap<Long, EventLogic.TYPE> getEventHashMap(){
		
		if(null==events){
			events = new HashMap<Long, EventLogic.TYPE>();
			
			for(EventLogic.TYPE e : TYPE.values()){
				events.put(e.getId(), e);
			}
		}
		return events;
	}
	
    /**
     * Unknown ids never return null: getEvent(99) finds no entry and returns PERIOD_NULL, so
     * callers can use the result directly.
     */
    public static EventLogic.TYPE getEvent(long id){
        
    	EventLogic.TYPE e = getEventHashMap().get(id);
        if(null==e){
            e = TYPE.PERIOD_NULL;
        }
        return e;
    }

    /**
     * 提供int的接口,方便使用
     * @param id
     * @return
     */
    public static EventLogic.TYPE getEvent(int id){
        // Widens to long so the same map lookup and PERIOD_NULL fallback apply.
        return getEvent((long)id);
    }

	/**
	 * 白带选项
	 * @return
	 */
	public static ArrayList<String> getLeukorrheaList(){
		// A new list is built on every call, so a caller may modify it without affecting other
		// callers.
		ArrayList<String> periodList = new ArrayList<String>();
		periodList.add("白带粘稠");
		periodList.add("白带渣状");
		periodList.add("白带发黄");
		periodList.add("白带血色");
		periodList.add("白带水性");
		periodList.add("白带稀薄");
		periodList.add("白带异味");
		periodList.add("白带发痒");
		periodList.add("白带组织物");
		periodList.add("白带水性");
		periodList.add("白带灰腐");
		periodList.add("白带粉褐色");
		periodList.add("白带量多");
		


		return periodList;
	}
	
	
	/**
	 * 症状选项
	 */
	public static ArrayList<String> getSymsList(){
		// Built once and then the same instance is returned, so any change a caller makes to the
		// list is seen by every later caller.
		if (null == symsList) {
			symsList = new ArrayList<String>();
			symsList.add("头痛");
			symsList.add("身体酸痛");
			symsList.add("腹泻");
			symsList.add("头晕");
			symsList.add("乳房胀痛");
			symsList.add("非经期出血");
			symsList.add("粉刺");
			symsList.add("便秘");
			symsList.add("食欲不佳");			
			symsList.add("失眠");
			symsList.add("发热");
			symsList.add("贪冷饮");
			symsList.add("腹痛");
			symsList.add("小腹坠胀");
			symsList.add("腰酸");
			symsList.add("呕吐");
			symsList.add("烦躁");
			symsList.add("恶心");
			symsList.add("多梦");
			symsList.add("嗜辛辣");
			
		}
		return symsList;
	}
	
	/**
	 * Cached like getSymsList; it holds all 20 entries of getSymsList plus six more (mood and
	 * menstrual flow/colour/leukorrhea items), 26 in total.
	 */
	public static ArrayList<String> getSymsContrastList(){
		if (null == symsContrastList) {
			symsContrastList = new ArrayList<String>();
			symsContrastList.add("头痛");
			symsContrastList.add("身体酸痛");
			symsContrastList.add("腹泻");
			symsContrastList.add("头晕");
			symsContrastList.add("乳房胀痛");
			symsContrastList.add("非经期出血");
			symsContrastList.add("粉刺");
			symsContrastList.add("便秘");
			symsContrastList.add("食欲不佳");			
			symsContrastList.add("失眠");
			symsContrastList.add("发热");
			symsContrastList.add("贪冷饮");
			symsContrastList.add("腹痛");
			symsContrastList.add("小腹坠胀");
			symsContrastList.add("腰酸");
			symsContrastList.add("呕吐");
			symsContrastList.add("烦躁");
			symsContrastList.add("心情烦躁");
			symsContrastList.add("恶心");
			symsContrastList.add("多梦");
			symsContrastList.add("嗜辛辣");
			symsContrastList.add("月经量多");
			symsContrastList.add("月经量少");
			symsContrastList.add("月经色深");
			symsContrastList.add("月经色浅");
			symsContrastList.add("白带异常");

			
		}
		return symsContrastList;
	}


	/**
	 * Each Sym is given a title, two further strings and -1. Only the title is read here, as the
	 * key in getSymAllHashMap. A fresh list is built on every call.
	 */
	public static ArrayList<Sym> getSymAllList(){
		
		ArrayList<Sym> symsAllList = new ArrayList<Sym>();
		symsAllList.add(new Sym("头痛", "头痛,头疼", "经行头痛", -1));
		symsAllList.add(new Sym("身体酸痛", "身体酸痛,身体疼痛,身体酸疼", "经行身痛", -1));
		symsAllList.add(new Sym("腹泻", "腹泻,泄泻", "经行泄泻", -1));
		symsAllList.add(new Sym("眩晕", "眩晕,头晕", "经行眩晕", -1));
		symsAllList.add(new Sym("心情烦燥", "烦躁易怒,烦躁", "经行情志异常", -1));
		symsAllList.add(new Sym("乳房胀痛", "乳房胀痛", "经行乳房胀痛", -1));
		symsAllList.add(new Sym("非经期出血", "非经期出血","", -1));
		symsAllList.add(new Sym("粉刺", "粉刺,痤疮","生活习惯", -1));
		symsAllList.add(new Sym("月经量多", "月经量多","月经过多", -1));
		symsAllList.add(new Sym("月经量少", "月经量少","月经过少", -1));
		symsAllList.add(new Sym("便秘", "便秘","生活习惯", -1));
		symsAllList.add(new Sym("食欲不佳", "消化不良,食欲差","生活习惯", -1));
		symsAllList.add(new Sym("失眠", "失眠,熬夜","生活习惯", -1));
		symsAllList.add(new Sym("发热", "发热","经行发热", -1));
		symsAllList.add(new Sym("贪冷饮", "寒凉,饮冷饮","生活习惯", -1));
		symsAllList.add(new Sym("腹痛", "腹痛,痛经","痛经", -1));
		symsAllList.add(new Sym("呕吐", "呕吐","", -1));
		symsAllList.add(new Sym("月经色深", "月经色深","", -1));
		symsAllList.add(new Sym("月经色浅", "月经色浅","", -1));
		symsAllList.add(new Sym("白带异常", "白带","", -1));
		symsAllList.add(new Sym("小腹坠胀", "腹胀","", -1));
		symsAllList.add(new Sym("腰酸", "腰酸,腰痛","", -1));
		
		// These graded groups use the same wording as getPeriodDetailList, so most of those
		// options can be looked up by title in getSymAllHashMap; "经血正常" has no entry and returns
		// null there.
		symsAllList.add(new Sym("痛经轻度", "","", -1));
		symsAllList.add(new Sym("痛经中度", "","", -1));
		symsAllList.add(new Sym("痛经重度", "","", -1));
		
		symsAllList.add(new Sym("血量很少", "月经量少","月经过少", -1));
		symsAllList.add(new Sym("血量较少", "","", -1));
		symsAllList.add(new Sym("血量平均", "","", -1));
		symsAllList.add(new Sym("血量较多", "","", -1));
		symsAllList.add(new Sym("血量很多", "月经量多","月经过多", -1));
		
		symsAllList.add(new Sym("血色很浅", "","", -1));
		symsAllList.add(new Sym("血色较浅", "","", -1));
		symsAllList.add(new Sym("血色正常", "","", -1));
		symsAllList.add(new Sym("血色较深", "","", -1));
		symsAllList.add(new Sym("血色很深", "","", -1));
		
		symsAllList.add(new Sym("经血异味", "","", -1));
		symsAllList.add(new Sym("经血渣状", "","", -1));
		symsAllList.add(new Sym("经血成块", "","", -1));
		
		symsAllList.add(new Sym("白带异味", "白带","", -1));
		symsAllList.add(new Sym("白带发白", "白带","", -1));
		symsAllList.add(new Sym("白带发黄", "白带","", -1));
		symsAllList.add(new Sym("白带粘稠", "白带","", -1));
		symsAllList.add(new Sym("白带渣状", "白带","", -1));
		symsAllList.add(new Sym("白带块状", "白带","", -1));
		symsAllList.add(new Sym("白带血色", "白带","", -1));
		symsAllList.add(new Sym("白带量多", "白带","", -1));
		symsAllList.add(new Sym("白带泡沫", "白带","", -1));
		symsAllList.add(new Sym("白带拉丝", "白带","", -1));
		
		symsAllList.add(new Sym("运动普通", "","", -1));
		
		symsAllList.add(new Sym("心情很差", "","", -1));
		symsAllList.add(new Sym("心情较差", "","", -1));
		symsAllList.add(new Sym("心情一般", "","", -1));
		symsAllList.add(new Sym("心情较好", "","", -1));
		symsAllList.add(new Sym("心情很好", "","", -1));
		
		symsAllList.add(new Sym("排便正常", "","", -1));
		
		symsAllList.add(new Sym("烦躁", "烦躁","", -1));
		symsAllList.add(new Sym("恶心", "恶心","", -1));

		symsAllList.add(new Sym("多梦", "失眠、熬夜","失眠、熬夜", -1));
		symsAllList.add(new Sym("嗜辛辣", "嗜辛辣、宜清淡","生活习惯", -1));

        return  symsAllList;
	}

	/**
	 * Built once from getSymAllList. The LinkedHashMap keeps that list's order when iterated, and
	 * all titles are distinct, so every Sym appears exactly once.
	 */
	public static LinkedHashMap<String, Sym>  getSymAllHashMap(){
		
		if(null==symAllHashMap){
			symAllHashMap = new LinkedHashMap< String, Sym>();
			for(Sym sym : getSymAllList()){
				symAllHashMap.put(sym.title, sym);
			}
		}
		return symAllHashMap;
	}
	
	
	/**
	 * 生理期情况
	 * @return
	 */
	public static ArrayList<String> getPeriodDetailList(){
		// A fresh list on every call, in four groups: pain (3 levels), flow (5), colour (5) and
		// blood state (4).
		ArrayList<String> periodList = new ArrayList<String>();
		periodList.add("痛经轻度");
		periodList.add("痛经中度");
		periodList.add("痛经重度");
		
		periodList.add("血量很少");
		periodList.add("血量较少");
		periodList.add("血量平均");
		periodList.add("血量较多");
		periodList.add("血量很多");
		
		periodList.add("血色很浅");
		periodList.add("血色较浅");
		periodList.add("血色正常");
		periodList.add("血色较深");
		periodList.add("血色很深");
		
		periodList.add("经血正常");
		periodList.add("经血异味");
		periodList.add("经血渣状");
		periodList.add("经血成块");
	
		
		return periodList;
	}
	
	/**
	 * Maps traditional-character symptom names to the simplified forms used elsewhere, e.g. "眩暈"
	 * to "眩晕". A new map is built on every call, and names not listed return null from get.
	 */
	public static HashMap<String, String> getSymUpgradeHashMap(){
		
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("頭痛","头痛");
		resultMap.put("身體酸痛","身体酸痛");
		resultMap.put("腹瀉","腹泻");
		resultMap.put("眩暈","眩晕");
		resultMap.put("乳房脹痛","乳房胀痛");
		resultMap.put("非經期出血","非经期出血");
		resultMap.put("發熱","发热");
		resultMap.put("貪冷飲","贪冷饮");
		resultMap.put("小腹墜漲","小腹坠胀");
		return resultMap;
	}
	
	
	/**
	 * 获取所有备孕选项
	 * @return
	 */
	public static ArrayList<String> getAllSymRecord() {
		// Sections are bracketed by a "…有" header and a "…无" terminator; two-state items have only
		// the pair. The intercourse group instead uses "安全套有", "自然避孕" and "同房无". Items such as
		// "疲劳" recur in several sections, so indexOf finds only the first.
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("备孕常见不适有");
		list.add("疲劳");
		list.add("恶心");
		list.add("腰痛");
		list.add("便秘");
		list.add("乳房胀痛");
		list.add("头痛");
		list.add("备孕常见不适无");
		
		list.add("孕常见不适有");
		list.add("疲劳");
		list.add("恶心");
		list.add("呕吐");
		list.add("背痛");
		list.add("乳房胀痛");
		list.add("便秘");
		list.add("腿部抽筋");
		list.add("尿频");
		list.add("头痛");
		list.add("头晕");
		list.add("胀气");
		list.add("腹泻");
		list.add("孕常见不适无");
		
		list.add("孕异常不适有");
		list.add("发烧");
		list.add("反酸");
		list.add("骨盆疼痛");
		list.add("全身发痒");
		list.add("剧烈头疼");
		list.add("手脚部或面部突发肿胀");
		list.add("腿部疼痛");
		list.add("孕异常不适无");
		
		list.add("产后常见不适有");
		list.add("疲劳");
		list.add("脱发");
		list.add("全身发痒");
		list.add("漏尿");
		list.add("小便疼痛");
		list.add("排尿困难");
		list.add("便秘");
		list.add("大便疼痛");
		list.add("会阴疼痛");
		list.add("产后常见不适无");
		
		list.add("产后异常不适有");
		list.add("发烧");
		list.add("胸痛");
		list.add("呕吐");
		list.add("尿频");
		list.add("下肢疼痛");
		list.add("咳嗽");
		list.add("腰痛");
		list.add("血尿");
		list.add("产后异常不适无");
		
		list.add("情绪不适有");
		list.add("情绪低落");
		list.add("生气易怒");
		list.add("紧张焦虑");
		list.add("莫名哭泣");
		list.add("情绪不适无");
		
		list.add("叶酸有");
		list.add("叶酸无");
		
		list.add("孕维生素有");
		list.add("孕维生素无");
		
		list.add("安全套有");
		list.add("自然避孕");
		list.add("同房无");
		
		list.add("阴道出血有");
		list.add("阴道出血少量");
		list.add("阴道出血大量");
		list.add("阴道出血无");
		
		list.add("白带有");
		list.add("白带粘稠");
		list.add("白带发黄");
		list.add("白带血色");
		list.add("白带水性");
		list.add("白带渣状");
		list.add("白带稀薄");
		list.add("白带异味");
		list.add("白带发痒");
		list.add("白带组织物");
		list.add("白带灰腐");
		list.add("白带粉褐色");
		list.add("白带无");
		
		list.add("宫缩有");
		list.add("宫缩间歇");
		list.add("宫缩频繁");
		list.add("宫缩无");
		
		list.add("DHA有");
		list.add("DHA无");
		
		list.add("月子餐有");
		list.add("月子餐麻油");
		list.add("月子餐燕窝");
		list.add("月子餐米酒");
		list.add("月子餐生化汤");
		list.add("月子餐无");
		
		list.add("母乳喂养有");
		list.add("母乳喂养无");
		
		list.add("乳房不适有");
		list.add("乳房不适肿胀");
		list.add("乳房不适堵塞");
		list.add("乳房不适异味");
		list.add("乳房不适皲裂");
		list.add("乳房不适充血");
		list.add("乳房不适肿块");
		list.add("乳房不适无");
		
		list.add("凯格尔有");
		list.add("凯格尔无");
		
		list.add("恶露有");
		list.add("恶露红色");
		list.add("恶露粉色");
		list.add("恶露白色");
		list.add("恶露无");
		
		list.add("排卵试纸有");
		list.add("排卵试纸无");
		
		list.add("痛经有");
		list.add("痛经轻度");
		list.add("痛经中度");
		list.add("痛经重度");
		list.add("痛经无");
		
		
		
		return list;
	}
	
	/**
	 * 获取备孕期不适选项
	 * @return
	 */
	public static ArrayList<String> getNormalSymRecord() {
		// Each per-stage getter below returns one section with its "有"/"无" markers, rebuilt on
		// every call.
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("备孕常见不适有");
		list.add("疲劳");
		list.add("恶心");
		list.add("腰痛");
		list.add("便秘");
		list.add("乳房胀痛");
		list.add("头痛");
		list.add("头晕");
		list.add("备孕常见不适无");
		
		return list;
	}
	
	/**
	 * 获取怀孕期不适选项
	 * @return
	 */
	public static ArrayList<String> getPregnantSymRecord() {
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("孕常见不适有");
		list.add("疲劳");
		list.add("恶心");
		list.add("呕吐");
		list.add("背痛");
		list.add("乳房胀痛");
		list.add("便秘");
		list.add("腿部抽筋");
		list.add("尿频");
		list.add("头痛");
		list.add("头晕");
		list.add("胀气");
		list.add("腹泻");
		list.add("孕常见不适无");
		
		return list;
	}
	
	/**
	 * 获取怀孕期不适选项2
	 * @return
	 */
	public static ArrayList<String> getPregnantSymRecord2() {
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("孕异常不适有");
		list.add("发烧");
		list.add("反酸");
		list.add("骨盆疼痛");
		list.add("全身发痒");
		list.add("剧烈头疼");
		list.add("手脚部或面部突发肿胀");
		list.add("腿部疼痛");
		list.add("孕异常不适无");
		
		return list;
	}
	
	/**
	 * 获取产后不适选项
	 * @return
	 */
	public static ArrayList<String> getUbabySymRecord() {
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("产后常见不适有");
		list.add("疲劳");
		list.add("脱发");
		list.add("全身发痒");
		list.add("漏尿");
		list.add("小便疼痛");
		list.add("排尿困难");
		list.add("便秘");
		list.add("大便疼痛");
		list.add("会阴疼痛");
		list.add("产后常见不适无");
		
		return list;
	}
	
	/**
	 * 获取产后不适选项2
	 * @return
	 */
	public static ArrayList<String> getUbabySymRecord2() {
		ArrayList<String> list = new ArrayList<String>();
		
		
		list.add("产后异常不适有");
		list.add("发烧");
		list.add("胸痛");
		list.add("呕吐");
		list.add("尿频");
		list.add("下肢疼痛");
		list.add("咳嗽");
		list.add("腰痛");
		list.add("血尿");
		list.add("产后异常不适无");
		
		return list;
	}
	
	
	/** 乳房不适可选项*/
	public static ArrayList<String> getNormalTabooRecord() {
		// Only the six concrete options, without the "有"/"无" markers that getAllSymRecord puts
		// around them.
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("乳房不适肿胀");
		list.add("乳房不适堵塞");
		list.add("乳房不适异味");
		list.add("乳房不适皲裂");
		list.add("乳房不适充血");
		list.add("乳房不适肿块");
		
		return list;
	}
	
	/**
	 * 月子餐
	 * @return
	 */
	public static ArrayList<String> getConfinedMealRecord() {
		// The four meal options, again without the surrounding markers.
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("月子餐麻油");		
		list.add("月子餐燕窝");
		list.add("月子餐米酒");		
		list.add("月子餐生化汤");
		
		return list;
	}
	
	/**
	 * 获取备孕页面显示的症状
	 * @param key
	 * @return
	 */
	public static String getPreparedDisplaySyms(String key){
		// The map and its resource strings are rebuilt on every call; keys not listed here, such
		// as "粉刺", return null.
		HashMap<String,String> syms = new HashMap<String, String>();
		syms.put("非经期出血", Misc.getStrValue(R.string.addevent_syms_21));
		syms.put("头痛", Misc.getStrValue(R.string.addevent_syms_1));
		syms.put("乳房胀痛", Misc.getStrValue(R.string.addevent_syms_5));
		syms.put("腹痛", Misc.getStrValue(R.string.addevent_syms_12));
		syms.put("呕吐", Misc.getStrValue(R.string.addevent_syms_22));
		syms.put("腹泻", Misc.getStrValue(R.string.addevent_syms_3));
		syms.put("便秘", Misc.getStrValue(R.string.addevent_syms_7));
		syms.put("发热", Misc.getStrValue(R.string.addevent_syms_10));
		syms.put("恶心", Misc.getStrValue(R.string.addevent_syms_23));
		return syms.get(key);
	}
	
	/**
	 * 获取怀孕页面显示的症状
	 * @param key
	 * @return
	 */
	public static String getPregnantDisplaySyms(String key){
		// Unlike the pre-pregnancy map, this one has "出血" and "水肿" but no "非经期出血".
		HashMap<String,String> syms = new HashMap<String, String>();
		syms.put("出血", Misc.getStrValue(R.string.addevent_syms_28));
		syms.put("头痛", Misc.getStrValue(R.string.addevent_syms_1));
		syms.put("乳房胀痛", Misc.getStrValue(R.string.addevent_syms_5));
		syms.put("腹痛", Misc.getStrValue(R.string.addevent_syms_12));
		syms.put("呕吐", Misc.getStrValue(R.string.addevent_syms_22));
		syms.put("腹泻", Misc.getStrValue(R.string.addevent_syms_3));
		syms.put("便秘", Misc.getStrValue(R.string.addevent_syms_7));
		syms.put("发热", Misc.getStrValue(R.string.addevent_syms_10));
		syms.put("恶心", Misc.getStrValue(R.string.addevent_syms_23));
		syms.put("水肿", Misc.getStrValue(R.string.addevent_syms_2));
		return syms.get(key);
	}
	
	/**
	 * 获取经期页面显示症状
	 * @param key
	 * @return
	 */
	public static String getDisplaySyms(String key){
		// Covers the keys of both other maps, but "恶心" maps to addevent_syms_24 here, whereas the
		// other two use addevent_syms_23.
		HashMap<String,String> syms = new HashMap<String, String>();
		syms.put("非经期出血", Misc.getStrValue(R.string.addevent_syms_21));
		syms.put("出血", Misc.getStrValue(R.string.addevent_syms_28));
		syms.put("头痛", Misc.getStrValue(R.string.addevent_syms_1));
		syms.put("乳房胀痛", Misc.getStrValue(R.string.addevent_syms_5));
		syms.put("腹痛", Misc.getStrValue(R.string.addevent_syms_12));
		syms.put("呕吐", Misc.getStrValue(R.string.addevent_syms_22));
		syms.put("腹泻", Misc.getStrValue(R.string.addevent_syms_3));
		syms.put("便秘", Misc.getStrValue(R.string.addevent_syms_7));
		syms.put("发热", Misc.getStrValue(R.string.addevent_syms_10));
		syms.put("恶心", Misc.getStrValue(R.string.addevent_syms_24));
		syms.put("水肿", Misc.getStrValue(R.string.addevent_syms_2));
		return syms.get(key);
	}
	
	/**
	 * Fixed bounds 20 to 150 for weight values.
	 */
	public static float getMinWeight() {
        return 20;
    }
    public static float getMaxWeight() {
        return 150;
    }
        
    /**
     * @description 胎动默认值
     * @param dateline
     * @return
     */
    public static int getDefaultTaidong(long dateline) {
    	// Parameter order matches the placeholders in the query below: event id first, then the
    	// cutoff dateline.
    	ArrayList<String> where_params = new ArrayList<String>();
    	where_params.add(Misc.toString(TYPE.FETAL_MOVEMENT.getId()));
		// A dateline of 0 or less means "before today", using CalendarLogic20.getTodayDateline.
		if( dateline > 0){
			where_params.add(""+dateline);
		}else{
			where_params.add(""+CalendarLogic20.getTodayDateline());
		}
    	// The "dateline < ?" condition excludes the given day itself, and "data > 0" filters out
    	// rows with no recorded value.
    	Where where = new Where("data > 0 " + " and event= ? and dateline < ?", where_params);
		Row r = null;
		synchronized (DB.muti_thread_lock) {
			DB db = null;
			try {
				db = new DB("events");
				// Sorting by dateline descending makes findOne return the newest qualifying row. r
				// is always non-null unless findOne or the Row constructor throws, so the null
				// check below only covers that failure.
				r = new Row(db.findOne(where," dateline desc "));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}
		// Falls back to 3 when there is no row, the event is not set, data is empty, or the JSON
		// is malformed.
		int recent = 3;
		if (null != r) {
			Event ev = new Event();
			ev.fromDb(r);
			if ( ev.isTrue()) {
				String data = ev.getData();
				if (TextUtils.isEmpty(data)) {
					return 3;
				}
				try {
					// Data is expected as a JSON object whose "0" entry holds "times_p_h"; for
					// {"0":{"times_p_h":5}} the result is 5, and a value Misc.getInt cannot read
					// gives 3.
					JSONObject json = new JSONObject(data).getJSONObject("0");	
					if( json.has("times_p_h")){
						recent = Misc.getInt(json.get("times_p_h"), 3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return recent;
    }
    
    /**
     * Same query pattern as getDefaultTaidong, for PERIOD_BBT rows.
     */
    public static float getDefaultTemp(long dateline) {
	    	ArrayList<String> where_params = new ArrayList<String>();
	    	where_params.add(Misc.toString(TYPE.PERIOD_BBT.getId()));
	    	if( dateline > 0){
	    		where_params.add(""+dateline);
			}else{
				where_params.add(""+CalendarLogic20.getTodayDateline());
			}
	    	Where where = new Where("data > 0 " + " and event= ? and dateline < ?", where_params);
			Row r = null;
			synchronized (DB.muti_thread_lock) {
				DB db = null;
				try {
					db = new DB("events");
					r = new Row(db.findOne(where," dateline desc "));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != db) {
						db.close();
					}
				}
			}
			// Falls back to 36.5 when there is no row or the event is not set; Misc.parseFloat
			// also returns 36.5 when the data cannot be parsed.
			float recent = 36.5f;
			if (null != r) {
				Event ev = new Event();
				ev.fromDb(r);
				if ( ev.isTrue()) {
					recent = Misc.parseFloat(ev.getData(), 36.5f);
				}
			}
			return recent;
	  }

	    /**
	     * 获取最近录入过( 必须时间小于当前时间 )的体重数据. 没有返回50
	     */
	    public static float getDefaultWeight(boolean returnRecent) {
	    	// With returnRecent false, 50 is returned without querying.
	    	float defaultWeight = 50f;
	        if (returnRecent) {
	        	// Passing 0 looks up the newest weight dated before today. A result of 0 or less
	        	// leaves the default at 50.
	        	float weight = getRecentWeight(0);
	            if (weight > 0) {
	            	defaultWeight = weight;
	            }
	        }
	        return defaultWeight;
	    }
	    
	    /**
	     * 获取最近录入体重
	     */
	    public static float getRecentWeight(long dateline) {
	    	// Same query pattern as getDefaultTaidong, for PERIOD_WEIGHT rows.
	    	ArrayList<String> where_params = new ArrayList<String>();
	    	where_params.add(Misc.toString(TYPE.PERIOD_WEIGHT.getId()));
	    	if( dateline > 0){
	    		where_params.add(""+dateline);
			}else{
				where_params.add(""+CalendarLogic20.getTodayDateline());
			}
	    	Where where = new Where("data > 0 " + " and event= ? and dateline < ?", where_params);
			Row r = null;
			synchronized (DB.muti_thread_lock) {
				DB db = null;
				try {
					db = new DB("events");
					r = new Row(db.findOne(where," dateline desc "));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != db) {
						db.close();
					}
				}
			}
			// Falls back to 50 when there is no row, the event is not set, or the data does not
			// parse as a float.
			float recentWeight = 50f;
			if (null != r) {
				Event ev = new Event();
				ev.fromDb(r);
				if ( ev.isTrue()) {
					recentWeight = Misc.parseFloat(ev.getData(), 50f);
				}
			}
			return recentWeight;
	    }
	    
	    /**
	     * 取得某天的所有事件记录
	     * @param dateline
	     * @return
	     */
	    public static HashMap<EventLogic.TYPE, Event> getOnedayOfEvents(String dateline) {
	    		// Keyed by TYPE, so if one day holds several rows of the same type, the last row
	    		// iterated wins. All rows with unknown ids share the PERIOD_NULL key and overwrite
	    		// each other.
	    		HashMap<EventLogic.TYPE, Event> map = new HashMap<EventLogic.TYPE, Event>();
	    	    Pair<String,ArrayList<String>> where = new Pair<String,ArrayList<String>>("dateline = ?", new ArrayList<String>());
	    	    where.second.add(dateline);
	    	    Rows rows = null;
	    	    synchronized (DB.muti_thread_lock) {
	    	      DB db = null;
	    	      try {
	    	        db = new DB("events");
	    	        // The dateline must match exactly as a string parameter. If the query throws,
	    	        // rows stays null and an empty map is returned.
	    	        rows = new Rows(db.findAll(where));
	    	      } catch (Exception e) {
	    	        e.printStackTrace();
	    	      } finally {
	    	        if (null != db) {
	    	          db.close();
	    	        }
	    	      }
	    	    }
	    	    if (null != rows) {
	    	      for (Row r : rows) {
	    	        Event ev = new Event();
	    	        ev.fromDb(r);
	    	        // A direct map lookup with an explicit PERIOD_NULL fallback, equivalent to
	    	        // getEvent.
	    	        EventLogic.TYPE type = getEventHashMap().get(ev.getEventTypeId());
	    	        map.put(type != null ? type : EventLogic.TYPE.PERIOD_NULL, ev);
	    	      }
	    	    }
	    	    return map;
	    	  }
	    
	    /**
	     * 取得某个事件在某天的记录
	     * @param dateline
	     * @param id
	     * @return
	     */
	    public static String getOnedayOfEvents(String dateline,String id) {
	    	// Both the dateline and the event id are passed as strings to fill the two
	    	// placeholders in order.
	    	Pair<String,ArrayList<String>> where = new Pair<String,ArrayList<String>>("dateline = ? and event= ?", new ArrayList<String>());
	    	where.second.add(dateline);
	    	where.second.add(id);
	    	Row r = null;
			synchronized (DB.muti_thread_lock) {
				DB db = null;
				try {
					db = new DB("events");
					r = new Row(db.findOne(where));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != db) {
						db.close();
					}
				}
			}
	    	// r is null only when the query threw. Otherwise the value is whatever the Row returns
	    	// for its "data" column.
	    	return (r==null) ? null : r.get("data");
	    }
	    
	    /**
	     * @description 总共录入日期
	     * @return
	     */
	    public static int getTotalRecordDays(boolean withData) {
	      // With withData true, this counts distinct days between date_add(today, -100) and today
	      // inclusive that have at least one event other than PREGNANT_ST or PREGNANT_END whose
	      // data is not '0'.
	      Pair<String,ArrayList<String>> where = new Pair<String,ArrayList<String>>("dateline >= ? and dateline <= ? and data != '0' and event not  in (?, ?)", new ArrayList<String>());
	      long today = CalendarLogic20.getTodayDateline();
	      long backDay = CalendarLogic20.date_add(today, -100);
	      where.second.add(""+backDay);
	      where.second.add(""+today);
	      where.second.add(""+TYPE.PREGNANT_ST.getId());
	  	  where.second.add(""+TYPE.PREGNANT_END.getId());

	      ArrayList<HashMap<String, String>> rows = null;
	      synchronized(DB.muti_thread_lock){
	        DB db = null;
	        try {
	          db = new DB("events");
	          if(withData){
	        	  rows = db.findAll(where, " distinct dateline ", " dateline ");
	          }else{
	        	  // With withData false there is no filter, so distinct datelines across the whole
	        	  // table are counted regardless of date range or event type.
	        	  rows = db.findAll(null, " distinct dateline ", " dateline ");
	          }
	        } catch (Exception e) {
	          e.printStackTrace();
	        } finally {
	          if(null!=db){
	            db.close();
	          }
	        }
	      }
	      // Each returned row is one distinct dateline, so the row count is the number of days. If
	      // the query threw, rows stays null and 0 is returned.
	      return (rows == null) ? 0 : rows.size();
	    }
}
