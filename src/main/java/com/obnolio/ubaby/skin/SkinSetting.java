package com.obnolio.ubaby.skin;

/**
 * The tab-index skin chosen for one mode ("prepared" or "pregnant"): the same stored setting as
 * {@link SkinConfig}; the skin path is the stored background name (empty when the default skin
 * is in use). Made, it listens to SkinManager and stores each skin path it is told of.
 */
public class SkinSetting extends SkinConfig implements SkinChangeListener {

    public SkinSetting(String period, String bgName, int id) {
        super(period, bgName, id);
        SkinManager.getInstance().addListener(this);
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
        setSkinPath(path);
    }
}
