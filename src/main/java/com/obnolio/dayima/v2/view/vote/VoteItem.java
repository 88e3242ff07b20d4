/*
 * Holds one vote option's title, description, voter count and checked flag as a serializable value
 * object.
 */
package com.obnolio.dayima.v2.view.vote;

import java.io.Serializable;

public class VoteItem implements Serializable {

    /**
     * 投票标题
     */
    public String title;
    /**
     * 投票描述
     */
    public String content;
    /**
     * 投票人数
     */
    public int count;
    /**
     * 是否被选择，内容标记
     */
    public boolean checked;


}
