/*
 * Group record used directly as a list item. Its string fields keep the server's names and codes,
 * as the field comments describe. It reports state type 6 and returns the assigned viewProvider.
 */
package com.obnolio.controller.apinew.httpresult.forum.group;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class GroupInfoBean implements ViewStateProvider{
	/** 小组ID **/
	public String id;
	/** 封面图（大图） **/
	public String pic;
	/** 小组名称 **/
	public String title;
	/** 审核状态（0：待审核；1：审核通过；2：被拒） **/
	public String status;
	/** 创建时间（如果是0000-00-00 00:00:00，说明未创建） **/
	public String dateline;
	/** 所属分类ID **/
	public String cat_id;
	/** 成员量 **/
	public String membernum;
	/** 小组描述 **/
	public String descs;
	/** 小组类型，1表示系统版块 **/
	public String type;
	/** 小组风格（1：品字；2：菱形） **/
	public String team_type;
	/** 管理员个数 **/
	public String leader_num;
	/** 帖子数量 **/
	public String topic_num;
	public Class<? extends ItemProvider> viewProvider = null;
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Prints viewProvider first and then every field. A null field shows as the word null
		// inside the quotes, for example title='null', because append writes "null" for a null
		// String.
		buffer.append("GroupInfoBean{viewProvider=").append(viewProvider)
			  .append(", id='").append(id).append('\'')
			  .append(", pic='").append(pic).append('\'')
			  .append(", title='").append(title).append('\'')
			  .append(", status='").append(status).append('\'')
			  .append(", dateline='").append(dateline).append('\'')
			  .append(", cat_id='").append(cat_id).append('\'')
			  .append(", membernum='").append(membernum).append('\'')
			  .append(", descs='").append(descs).append('\'')
			  .append(", type='").append(type).append('\'')
			  .append(", team_type='").append(team_type).append('\'')
			  .append(", leader_num='").append(leader_num).append('\'')
			  .append(", topic_num='").append(topic_num).append('\'')
			  .append('}');
		return buffer.toString();
	}
	
    @Override
    public int getStateType() {
	    // Fixed at 6, while TopicDetailGroupBean reports 1 and the topic and chat room beans
	    // report 0.
	    return 6;
    }
	@Override
    public Class<? extends ItemProvider> getViewProviderClass() {
	    return viewProvider;
    }
}
