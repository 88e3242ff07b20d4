package com.obnolio.controller.pulltorecycer;

/**
 * A non-data row of an ItemStore that binds itself.
 */
public interface StateItem extends Item2 {
    void bind();
}
