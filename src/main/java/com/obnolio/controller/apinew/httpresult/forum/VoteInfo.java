package com.obnolio.controller.apinew.httpresult.forum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 投票信息<br>
 */
public class VoteInfo {

	/** 还可以投几次票 */
	public int limitNum = 1;
	/** 下限值 */
	public int limitMinNum = 1;
	/** 是否为多选 */
	public boolean isMultipleChoice = false;
	/** 是否已经投过，或者投票结束 */
	public boolean isOver = false;
	/** 是否参与过 */
	public boolean hasInvolved = false;
	/** 持有投票的帖子id */
	public String topicId;
	/** 参与投票的人数 */
	public String ActorNum;
	/** 选中的选项结果 */
	public HashMap<String, Boolean> checkedResult = new HashMap<String, Boolean>();
	/** 投票选项列表 */
	public List<VoteDetailBean> voteDetailList = new ArrayList<VoteDetailBean>();
	/** 投票的结束时间时间戳 */
	public long endDateline;
}
