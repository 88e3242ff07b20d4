/*
 * Holds one food entry with name, amount and IDs as public mutable fields, plus flags for
 * selection, editing, validity and removal.
 */
package com.obnolio.ubaby.model.baby;

import java.io.Serializable;

public class FeedFoodItemModel implements Serializable {

    /**
     * Fixed stream version for Java serialization of these instances.
     */
    private static final long serialVersionUID = 1L;
    public int recipeID;// 食物ID
    public int recipeRelID;// 关系ID
    public String recipeName;// 食物名称
    public String recipeSum;// 食物用量
    public boolean isChecked = false;// 是否被选中，用于编辑状态或批量操作时
    public boolean isEditor = false;// 是否正在编辑时
    public boolean isUsed = true;// 该食物是否有效
    public boolean isRemoved = false;// 该食物是否在编辑状态下被删除
}
