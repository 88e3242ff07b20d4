/*
 * Row model for the brand mall list: shop details, a following flag, a state type, and up to a
 * page's worth of GoodsItem entries that hold either products or topics.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.util.ArrayList;

public class BrandMallItem implements ViewStateProvider {

  public String headImage;

  public String description;

  public String shopId;

  public String chineseName;

  public String englishName;

  /**
   * Set from "isFollow" equal to 1 in the parsing code.
   */
  public boolean following = false;

  /**
   * Set to 91 for product rows and 92 for topic rows by the parsing code. getStateType returns
   * this value.
   */
  public int stateType;

  public ArrayList<GoodsItem> products = new ArrayList<>();


  @Override
  public int getStateType() {
    return stateType;
  }

  /**
   * Returns null.
   */
  @Override
  public Class<? extends ItemProvider> getViewProviderClass() {
    return null;
  }
}
