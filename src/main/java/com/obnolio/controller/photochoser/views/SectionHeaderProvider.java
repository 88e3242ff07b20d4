package com.obnolio.controller.photochoser.views;

/**
 * A grid adapter whose items are grouped under headers, for TrustyGridGridView.
 */
public interface SectionHeaderProvider extends TrustyGridSimpleAdapter {
}
