/*
 * Result holding a list of TopicDetailGroupBean entries, started empty, plus the refresh time
 * described on its field.
 */
package com.obnolio.controller.apinew.httpresult.forum.group;

import com.obnolio.controller.apinew.httpresult.BaseResult;

import java.util.ArrayList;

public class GroupListResultBean extends BaseResult{
	public ArrayList<TopicDetailGroupBean> grouplist;
	public String refreshtime; //用于查询下一版内容的刷新时间 最新的时间 用于前端发起刷新动作的时间标记
	
	public GroupListResultBean(){
		grouplist = new ArrayList<TopicDetailGroupBean>();
	}
}
