/*
 * Base list item holding its slide view and whether sliding is allowed.
 */
package com.obnolio.controller.model;

import com.obnolio.controller.views.BaseSlideView;

public abstract class BaseMessageItem {
    public BaseSlideView slideView;
    public boolean canSlide=true;
}
