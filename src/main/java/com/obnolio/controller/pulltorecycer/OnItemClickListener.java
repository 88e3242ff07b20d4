package com.obnolio.controller.pulltorecycer;

/**
 * Row click listener of MultiRecycleAdapter; the same callbacks as ItemClickListener.
 */
public abstract class OnItemClickListener<T> extends ItemClickListener<T> {
}
