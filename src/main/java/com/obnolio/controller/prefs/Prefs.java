package com.obnolio.controller.prefs;

import com.obnolio.libcore.storage.prefs.PrefsHelper;

/**
 * The app's stored preferences (PrefsHelper).
 */
public class Prefs extends PrefsHelper {
}
