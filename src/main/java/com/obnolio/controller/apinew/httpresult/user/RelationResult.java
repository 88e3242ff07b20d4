/*
 * Result giving the relation between two users by uid, as a numeric code with display text and an
 * upgrade flag.
 */
package com.obnolio.controller.apinew.httpresult.user;

import com.obnolio.controller.apinew.httpresult.BaseResult;

public class RelationResult extends BaseResult {

    public String userUid; // 发起方的Uid
    public String targetUserUid; // 目标方uid
    public int relation;//1陌生人  2关注着  3粉丝  4好友
    public String relationValue;// 关系文字显示
    public boolean needUpgrade = false;//是否需要升级成为好友

    @Override
    public String toString(){
        // Leaves out both uids; it prints only the relation fields and the inherited error fields.
        return "[ relationValue = " + relationValue + " relation = " + relation + " errno = " + errno + " errdesc = " + errdesc + "]";
    }
}
