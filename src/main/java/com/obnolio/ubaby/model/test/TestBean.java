/*
 * Serializable record for one test question: its id, title, option list, parent id, the id of the
 * correct option, a question type and whether it has been answered. All fields are package-private
 * and reached through plain getters and setters, so data put in through the setters comes back
 * unchanged. Neither the option list nor the correct id is checked here.
 */
package com.obnolio.ubaby.model.test;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 测试题
 */
public class TestBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 题目id
     */
    int id;
    /**
     * 选项
     */
    ArrayList<OptionBean> optionList;
    /**
     * 题目
     */
    String tilte;
    /**
     * 父级id
     */
    int parentId;
    /**
     * 正确选项id
     */
    int rightId;
    /**
     * 题目类型
     */
    int question_type;
    /**
     * 是否回答了
     */
    boolean isAnswered = false;

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<OptionBean> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<OptionBean> optionList) {
        this.optionList = optionList;
    }

    public String getTilte() {
        return tilte;
    }

    public void setTilte(String tilte) {
        this.tilte = tilte;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getRightId() {
        return rightId;
    }

    public void setRightId(int rightId) {
        this.rightId = rightId;
    }

    public int getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(int question_type) {
        this.question_type = question_type;
    }


}
