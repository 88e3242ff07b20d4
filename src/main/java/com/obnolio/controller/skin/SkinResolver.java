/*
 * A static front over SkinManager. Each apply method passes the view and a colour or drawable name
 * to SkinManager, together with the SKIN_TYPE of the chosen target. The style methods read and
 * save the forum style. The two enums map this class's public choices one to one onto
 * SkinManager's types.
 */
package com.obnolio.controller.skin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies skinned colors and drawables, looked up by name through SkinManager for the forum or
 * the app skin.
 */
public class SkinResolver {

    /**
     * Each constant carries the SkinManager.SKIN_TYPE that the apply methods pass on.
     */
    public static enum SkinTarget {
        FORUM_SKIN(SkinManager.SKIN_TYPE.FORUM_SKIN), APP_SKIN(SkinManager.SKIN_TYPE.APP_SKIN);

        final SkinManager.SKIN_TYPE type;

        SkinTarget(SkinManager.SKIN_TYPE type) {
            this.type = type;
        }
    }

    /**
     * Each constant wraps the SkinManager.SKIN_STYLE that saveSkinStyle hands to SkinManager.
     */
    public static enum SkinStyle {
        DARK(SkinManager.SKIN_STYLE.DARK), NORMAL(SkinManager.SKIN_STYLE.NORMAL);

        final SkinManager.SKIN_STYLE style;

        SkinStyle(SkinManager.SKIN_STYLE style) {
            this.style = style;
        }

        /**
         * The name getForumSkinStyle returns while this style is chosen.
         */
        public String getStyleName() {
            return style.getStyle();
        }
    }

    /**
     * The chosen forum style's name ("" for the normal style).
     */
    public static String getForumSkinStyle() {
        String style = SkinManager.getForumStyle();
        // A null from SkinManager comes back as "", so callers can compare strings without a null
        // check.
        return style == null ? "" : style;
    }

    public static void applyTextColor(TextView view, SkinTarget target, String colorName) {
        SkinManager.setSkinTextColor(view, target.type, colorName);
    }

    public static void applyBackgroundColor(View view, SkinTarget target, String colorName) {
        SkinManager.setSkinColor(view, target.type, colorName);
    }

    public static void applyBackgroundResource(View view, SkinTarget target, String drawableName) {
        SkinManager.setSkinResource(view, target.type, drawableName);
    }

    public static void applyBackgroundDrawable(View view, SkinTarget target, String drawableName) {
        SkinManager.setSkinDrawable(view, target.type, drawableName);
    }

    /**
     * Makes the same SkinManager call as applyBackgroundResource; only the parameter type differs,
     * so what is set on the ImageView is up to SkinManager.
     */
    public static void applyImageResource(ImageView view, SkinTarget target, String drawableName) {
        SkinManager.setSkinResource(view, target.type, drawableName);
    }

    public static void saveSkinStyle(SkinStyle style) {
        SkinManager.setForumStyle(style.style);
    }
}
