/*
 * Serializable holder for paging state: two string cursors, three update-time strings, page
 * counters and a next-page flag. Nothing is computed or validated. Each setter simply stores its
 * argument, null included, and each getter returns it.
 */
package com.obnolio.dayima.v2.model;

import java.io.Serializable;

public class PageModel implements Serializable{
    
    /**
     * A fixed serialVersionUID keeps instances written by one build readable by another as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The cursor and time values are kept as raw Strings. Any ordering or comparison between max
     * and min is left to the callers.
     */
    private String max_last_id;
    private String min_last_id;
    private String tmp_last_id;//临时游标
    private String max_update_time;//最大更新时间
    private String min_update_time;//最小更新时间
    private String tmp_update_time;//临时更新时间
    /**
     * The int counters start at 0 and has_next_page starts false until set. No check ties
     * current_page_num to total_page_size.
     */
    private int current_page_num;
    private int total_page_size;
    private int per_page_size;
    private boolean has_next_page;
    
    public String getMax_last_id() {
        return max_last_id;
    }
    public void setMax_last_id(String max_last_id) {
        this.max_last_id = max_last_id;
    }
    public String getMin_last_id() {
        return min_last_id;
    }
    public void setMin_last_id(String min_last_id) {
        this.min_last_id = min_last_id;
    }
    public String getTmp_last_id() {
        return tmp_last_id;
    }
    public void setTmp_last_id(String tmp_last_id) {
        this.tmp_last_id = tmp_last_id;
    }
    public String getMax_update_time() {
        return max_update_time;
    }
    public void setMax_update_time(String max_update_time) {
        this.max_update_time = max_update_time;
    }
    public String getMin_update_time() {
        return min_update_time;
    }
    public void setMin_update_time(String min_update_time) {
        this.min_update_time = min_update_time;
    }
    public String getTmp_update_time() {
        return tmp_update_time;
    }
    public void setTmp_update_time(String tmp_update_time) {
        this.tmp_update_time = tmp_update_time;
    }
    public int getCurrent_page_num() {
        return current_page_num;
    }
    public void setCurrent_page_num(int current_page_num) {
        this.current_page_num = current_page_num;
    }
    public int getTotal_page_size() {
        return total_page_size;
    }
    public void setTotal_page_size(int total_page_size) {
        this.total_page_size = total_page_size;
    }
    public int getPer_page_size() {
        return per_page_size;
    }
    public void setPer_page_size(int per_page_size) {
        this.per_page_size = per_page_size;
    }
    /**
     * The is-prefixed name follows the bean convention for boolean getters.
     */
    public boolean isHas_next_page() {
        return has_next_page;
    }
    public void setHas_next_page(boolean has_next_page) {
        this.has_next_page = has_next_page;
    }
}
