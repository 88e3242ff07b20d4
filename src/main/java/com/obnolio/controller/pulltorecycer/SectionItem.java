package com.obnolio.controller.pulltorecycer;

/**
 * A header, footer or extra row of a DataSetObservable that binds itself.
 */
public interface SectionItem {
    void onBind();
}
