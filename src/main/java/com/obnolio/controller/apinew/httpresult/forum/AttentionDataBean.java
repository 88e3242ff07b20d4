/*
 * Result holding a refresh time and two lists of AttentionInfoBean items; both lists start empty,
 * so they are never null unless replaced.
 */
package com.obnolio.controller.apinew.httpresult.forum;

import com.obnolio.controller.apinew.httpresult.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class AttentionDataBean extends BaseResult{
	public String refreshtime;
	public List<AttentionInfoBean> dataList;
	public List<AttentionInfoBean> recommendList;
	public AttentionDataBean(){
		dataList = new ArrayList<AttentionInfoBean>();
		recommendList = new ArrayList<AttentionInfoBean>();
	}
}
