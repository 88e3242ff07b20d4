package com.obnolio.controller.pulltorecycer;

/**
 * A row of an ItemStore that is not a data item: a header, footer or extra row.
 */
public interface Item2 {
}
