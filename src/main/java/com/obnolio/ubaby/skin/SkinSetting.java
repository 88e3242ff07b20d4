package com.obnolio.ubaby.skin;

/**
 * The tab-index skin chosen for one mode ("prepared" or "pregnant"): the same stored setting as
 * {@link SkinConfig}; the skin path is the stored background name (empty when the default skin
 * is in use). The one made last (the mode the skin screen shows) stores each skin path that
 * SkinManager tells of.
 */
public class SkinSetting extends SkinConfig implements SkinChangeListener {

    private static SkinSetting shown;

    public SkinSetting(String period, String bgName, int id) {
        super(period, bgName, id);
        if (shown == null) {
            SkinManager.getInstance().addListener(this);
        }
        shown = this;
    }

    public String getSkinPath() {
        String path = getBgName();
        return path == null ? "" : path;
    }

    public void setSkinPath(String path) {
        bg_name = path == null ? "" : path;
        save();
    }

    @Override
    public void onSkinChanged(String path) {
        shown.setSkinPath(path);
    }
}
