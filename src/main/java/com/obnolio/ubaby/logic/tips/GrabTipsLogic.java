/*
 * Builds the home-screen tip lists from TipFactory queries, taking a pregnancy path or a
 * cycle-phase path depending on whether IndexLogic reports a pregnancy range. Both paths first
 * collect ids to exclude, then pick at most one date- or phase-based tip and one symptom tip. All
 * ids returned by each query are added to the exclusion list, so later queries skip them. The list
 * is then filled toward three tips with random general tips, and because picks use
 * Misc.getRandOne, results vary between calls.
 */
package com.obnolio.ubaby.logic.tips;

import android.util.Pair;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.logic.KnowledgeLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventLogic;
import com.obnolio.ubaby.logic.index.IndexLogic;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.tips.Tip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrabTipsLogic{
	
	private TipFactory tipUtil = new TipFactory();
	/**
	 * Starts true and is set false only by getTips after building the non-pregnant list; the
	 * pregnancy path leaves it unchanged.
	 */
	private boolean isUpdate=true;
	
	public GrabTipsLogic(){
		
	}
	public boolean getUpdateState(){
		return isUpdate;
	}
	public void setUpdateState(boolean value){
		isUpdate=value;
	}
	/**
	 * 获取首页巴宝贴士的关键字
	 * @param tip
	 * @return
	 */
	public CharSequence getTipKeywordForDisplay(Tip tip){
		// Pregnancy tips never show a keyword, and a null tip yields null.
		if(tip==null || tip.isPregnant){
			return null;
		}else{
			//我感兴趣的关键字集合
			Set<String> list1 = tip.getKeywords();
			String s = null;
			//当前用户关键字集合
			Set<String> keywords = User.getKeywords();
			// Returns the first keyword, in the set's iteration order, that the user also has and
			// that is not a reserved tag; null when none qualifies.
			for (String item : list1) {
				// 我感兴趣的关键字与当前用户关键字对比
				if(!keywords.contains(item)){
					continue;
				}
				// 若特殊画则不显示
				if(isSpecial(item)){
					continue;
				}
				s = item;
				break;
			}
			
			return s;
		}
	}
	
	/**
	 * These five tags select tip categories in the queries below, so getTipKeywordForDisplay never
	 * shows them.
	 */
	boolean isSpecial(String string){
		if(string.equals("_safe2")||string.equals("_safe1")||string.equals("_egg")||string.equals("_period")||string.equals("_general")){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 根据用户状态，为主页面板块提供巴宝贴士数据
	 * @return
	 */
	public List<Tip> getTips(){
		// Only a starting value: both builders may replace it with the list a query returns.
		List<Tip> tips = Collections.synchronizedList(new ArrayList<Tip>());
		IndexLogic il = new IndexLogic();
		Pair<Long, Long> pair = il.getPregnantRanger();
		boolean isPregnat = pair!=null;
		if(isPregnat){
			tips = getPregTips(tips,pair);
		}else{
			tips = getTipsFirst(tips);
			setUpdateState(false);
		}
		return tips;
	}
	/**
	 * 根据id获取tip
	 * @param ids
	 * @return
	 */
	public List<Tip> getLastTips(ArrayList<Integer> ids){
		return tipUtil.getTipsByIds(ids);
	}
	
	public List<Tip> getPregTips(List<Tip> tips,Pair<Long, Long> pair){
		// Days from pair.first to today, with zero counted as day one. For example, 15 days gives
		// week 2, day 1, label "2w1d"; 0 days gives "0w1d"; a negative difference gives "0w0d".
		int dayspace = (int) CalendarLogic20.date_diff(pair.first, CalendarLogic20.getTodayDateline());
		if(dayspace == 0){
			dayspace += 1;
		}
		int week = dayspace < 0 ? 0 : dayspace / 7;
		int dayofweek = dayspace < 0 ? 0 : dayspace % 7;
		List<Tip> tList = new ArrayList<Tip>();
		Set<String> keywords_exclude = new HashSet<String>();
		keywords_exclude.add("pass");
		keywords_exclude.add("baby");
		// Keeps only the current stage's keyword out of the exclusions: weeks 0–11, 12–27 and 28
		// onward each exclude the other two stages.
		if(week < 12){
			keywords_exclude.add("孕中期");
			keywords_exclude.add("孕晚期");
		}else if(12<=week && week<=27){
			keywords_exclude.add("孕早期");
			keywords_exclude.add("孕晚期");
		}else{
			keywords_exclude.add("孕早期");
			keywords_exclude.add("孕中期");
		}
		ArrayList<Long> excludeIds = tipUtil.searchTipsIdsByKeywords(keywords_exclude);
		//默认的妈知贴士
		Tip dayOfTip = tipUtil.getPregnantTipForIndex(week+"w"+dayofweek+"d", excludeIds);
		if(dayOfTip != null){
			excludeIds.add(dayOfTip.id);
		}
		Set<String> keywords_sys = new HashSet<String>();
		//症状贴士
		Tip symTip = null;
		// Runs only when the caller passed an empty list, as getTips does; a non-empty list skips
		// the symptom and general queries and leaves generalTips null.
		if(tips.isEmpty()){
			String[] sys = KnowledgeLogic.getTodaySymptom();
			List<String> list = EventLogic.getPregnantSymRecord();
			if(sys != null){
				for(String somesys : sys){
					if(list.contains(somesys)){
						keywords_sys.add(somesys);
					}
				}
			}
			if(keywords_sys != null && keywords_sys.size() > 0){
				tips = tipUtil.getPregnantTipsForIndex(keywords_sys, excludeIds);
				if(!tips.isEmpty()){
					for(Tip tip : tips){
						excludeIds.add(tip.id);
					}
					symTip = Misc.getRandOne(tips);
					//避免多次查询，先执行一边清空操作
					tips.clear();
					keywords_sys.clear();
				}
			}
		}
		//一般性贴士（心情贴士等）
		List<Tip> generalTips = null;
		if(tips.isEmpty()){
			keywords_sys.add("_general");
			generalTips = tipUtil.getPregnantTipsForIndex(keywords_sys, excludeIds);
		}
		int count = 0;
		if(dayOfTip != null ){
			count ++;
			tips.add(dayOfTip);
		}
		if(symTip != null){
			count ++;
			tips.add(symTip);
		}
		// For example, a day tip with no symptom tip gives count 1, so up to two general tips are
		// added.
		return supplementTip(3 - count, generalTips, tips);
	}
	
	public List<Tip> getTipsFirst(List<Tip> tips){
		List<Tip> tList = new ArrayList<Tip>();
		Set<String> keywords_exclude = new HashSet<String>();
		keywords_exclude.add("pass");
		ArrayList<Long> excludeIds = tipUtil.searchTipsIdsByKeywords(keywords_exclude);
		Set<String> keywords_sys = new HashSet<String>();
		//见红期（包括经期、安全期、排卵期、黄体期）贴士
		Tip periodTip = null;
		//症状贴士
		Tip symTip = null;
		IndexLogic.TodayInfo todayInfo = IndexLogic.getTodayInfo();
		// Both period phases share _period; any other phase adds nothing, yet the query below
		// still runs with that empty set.
		if(todayInfo.posType != null){
			switch (todayInfo.posType) {
				case PERIOD1:
				case PERIOD2:
					keywords_sys.add("_period");
					break;
				case LUANPAO:
					keywords_sys.add("_safe1");
					break;
				case EGG:
					keywords_sys.add("_egg");
					break;
				case HUANGTI:
					keywords_sys.add("_safe2");
					break;
				default:
					break;
			}
			tips = tipUtil.getSingleKeywordsTips(keywords_sys, excludeIds);
			if(!tips.isEmpty()){
				for(Tip tip : tips){
					excludeIds.add(tip.id);
				}
				periodTip = Misc.getRandOne(tips);
				//避免多次查询，先清空
				tips.clear();
				keywords_sys.clear();
			}
		}
		if(tips.isEmpty()){
			String[] sys = KnowledgeLogic.getTodaySymptom();
			// Today's symptoms are matched against the non-pregnancy record here, not the
			// pregnancy one.
			List<String> list = EventLogic.getUbabySymRecord();
			if(sys != null){
				for(String somesys : sys){
					if(list.contains(somesys)){
						keywords_sys.add(somesys);
					}
				}
			}
			if(keywords_sys != null && keywords_sys.size() > 0){
				tips = tipUtil.getSingleKeywordsTips(keywords_sys, excludeIds);
				if(!tips.isEmpty()){
					for(Tip tip : tips){
						excludeIds.add(tip.id);
					}
					symTip = Misc.getRandOne(tips);
					//避免多次查询，先清空
					tips.clear();
					keywords_sys.clear();
				}
			}
 		}
		List<Tip> generalTips = null;
		if(tips.isEmpty()){
			keywords_sys.add("_general");
			generalTips = tipUtil.getSingleKeywordsTips(keywords_sys, excludeIds);
		}
		int count = 0;
		if(periodTip != null ){
			count ++;
			tips.add(periodTip);
		}
		if(symTip != null){
			count ++;
			tips.add(symTip);
		}
		//贴士不足3条时，从一般性贴士中补齐
		return supplementTip(3 - count, generalTips, tips);
	}
	
	
	/**
	 * 给tips 补齐至3条属性
	 * @param count（需要补齐的条数）
	 * @param generalTips（一般性贴士）
	 * @param tips（目前已有的贴士）
	 * @return
	 */
	private List<Tip> supplementTip(int count,List<Tip> generalTips,List<Tip> tips){
		// Each recursion level adds at most one random general tip and removes it so it cannot
		// repeat. When generalTips is null or exhausted, levels add nothing, so fewer than three
		// tips can result. count must not be negative, or the recursion never reaches zero.
		if( count == 0){
			return tips;
		}else{
			if(generalTips != null && generalTips.size() > 0){
				Tip generalTip = Misc.getRandOne(generalTips);
				tips.add(generalTip);
				precludeTips(generalTips,(int)generalTip.id);
			}
			return supplementTip(count - 1, generalTips,tips);
		}
	}
	/**
	 * 在tips去掉id为任一值的tip
	 * @param tips
	 * @param id
	 */
	private List<Tip> precludeTips(List<Tip> tips,int id){
		// The break is required because continuing a for-each after remove throws
		// ConcurrentModificationException; only the first match is removed.
		for(Tip tip : tips){
			if(tip.id == id){
				tips.remove(tip);
				break;
			}
		}
		return tips;
	}
	/**
	 * 获取孕期宝宝小百科贴士
	 * @return
	 */
	public Tip getTipPregnantForBaby(){
		Tip tip = null;
		IndexLogic il = new IndexLogic();
		Pair<Long, Long> pair = il.getPregnantRanger();
		if(pair!=null){
			// Numbering here is one-based and a day behind getPregTips: a 15-day difference gives
			// dayspace 14 and label "3w1d" (getPregTips gives "2w1d"), 1 day gives "1w1d", and 0
			// days gives "0w0d".
			int dayspace = (int) CalendarLogic20.date_diff(pair.first, CalendarLogic20.getTodayDateline())-1;
			
			int week = dayspace < 0 ? 0 : dayspace / 7+1;
			int dayofweek = dayspace < 0 ? 0 : dayspace % 7+1;
			List<Tip> tList = new ArrayList<Tip>();
			Set<String> keywords_exclude = new HashSet<String>();
			// Drops "pass" and "mum" tips, then asks for tips tagged "baby" plus the day label;
			// returns null without a pregnancy range or a match.
			keywords_exclude.add("pass");
			keywords_exclude.add("mum");
			ArrayList<Long> excludeIds = tipUtil.searchTipsIdsByKeywords(keywords_exclude);
			Set<String> keywords_sys = new HashSet<String>();
			keywords_sys.add("baby");
			keywords_sys.add(week+"w"+dayofweek+"d");
			List<Tip> tips = tipUtil.getPregnantTipsForIndex(keywords_sys, excludeIds);
			if(tips!=null && !tips.isEmpty()){
				tip = Misc.getRandOne(tips);
			}
		}
		return tip;
	}
	
	
	
}
