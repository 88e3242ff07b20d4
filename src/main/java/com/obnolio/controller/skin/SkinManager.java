/*
 * Applies themed colors and drawables to Android views by resolving resource names at run time
 * against a stored style prefix. Two independent styles, one for forum screens and one for the
 * rest of the app, are saved through Settings by the style setters. Every lookup reads the
 * matching setting, prefixes the requested name with it, and asks Resources.getIdentifier for an
 * id in a fixed package. The public setters fetch the color or drawable for that id and assign it
 * to the view, so a style change shows only when a setter runs again.
 */
package com.obnolio.controller.skin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;

public class SkinManager {
    
    /**
     * Every lookup resolves names in this package, whatever package the calling code lives in.
     */
    private final static String pakageName = "com.obnolio.ubaby";
    /**
     * Settings key whose value is the forum style prefix, written by setForumStyle and read in
     * getResourceId.
     */
    private static String FORUM_SKIN_STYLE = "forum_skin_style";
    private static String APP_SKIN_STYLE = "app_skin_style";
    
    /**
     * The style string becomes the resource name prefix; NORMAL's empty string means no prefix, so
     * the plain name is used.
     */
    public static enum SKIN_STYLE {
        DARK("dark"),NORMAL("");
        private String style = "";
        SKIN_STYLE(String style){
            this.style = style;
        }
        public String getStyle() {
            return style;
        }
    }
    /**
     * Chooses which of the two stored style settings governs a lookup.
     */
    public static enum SKIN_TYPE {
        FORUM_SKIN,APP_SKIN
    }
    
    public static String getForumStyle() {
        return Settings.get(FORUM_SKIN_STYLE);
    }
    
    public static String getAppStyle() {
        return Settings.get(APP_SKIN_STYLE);
    }
    
    public static void setForumStyle(SKIN_STYLE style) {
    	Settings.set(FORUM_SKIN_STYLE,style.getStyle());
    }
    
    public static void setAPPStyle(SKIN_STYLE style) {
    	Settings.set(APP_SKIN_STYLE,style.getStyle());
    }
    
    /**
     * Each color setter skips a null view, then resolves the named color under the current style
     * and applies it.
     */
    public static void setSkinTextColor(EditText view,SKIN_TYPE type,String colorName){
        if(view != null){
        	view.setTextColor(getResources().getColor(getSkinColorID(type,colorName)));
        }
    }
    
    public static void setSkinTextColor(TextView view,SKIN_TYPE type,String colorName){
        if(view != null){
        	view.setTextColor(getResources().getColor(getSkinColorID(type,colorName)));
        }
    }
    
    public static void setSkinHintTextColor(TextView view,SKIN_TYPE type,String colorName){
        if(view != null){
        	view.setHintTextColor(getResources().getColor(getSkinColorID(type,colorName)));
        }
    }
    
    public static void setSkinColor(View view,SKIN_TYPE type,String colorName){
        if(view != null){
            view.setBackgroundColor(getResources().getColor(getSkinColorID(type,colorName)));
        }
    }
    
    /**
     * The named resource must be a bitmap drawable, because getSkinBitmap casts it.
     */
    public static void setSkinBitmap(ImageView imageView,SKIN_TYPE type,String bitmapName){
        imageView.setImageBitmap(getSkinBitmap(type,bitmapName));
    }
    
    public static void setSkinDrawable(View view,SKIN_TYPE type,String drawableName){
        if(view != null){
            view.setBackgroundDrawable(getSkinDrawable(type,drawableName));
        }
    }
    
    public static void setSkinResource(View view,SKIN_TYPE type,String resourceName){
        if(view != null){
            view.setBackgroundResource(getSkinId(type,resourceName));
        }
    }
    
    public static void setSkinResource(ImageView view,SKIN_TYPE type,String resourceName){
        if(view != null){
            view.setImageResource(getSkinId(type,resourceName));
        }
    }
    
    private static int getSkinId(SKIN_TYPE type, String drawableName){
        return getResourceId(type, drawableName, "drawable");
    }
    
    private static Drawable getSkinDrawable(SKIN_TYPE type,String drawableName){
        Resources resource = getResources();
        return resource.getDrawable(getSkinId(type,drawableName));
    }
    
    private static Bitmap getSkinBitmap(SKIN_TYPE type,String bitmapName){
        // The cast throws ClassCastException when the resolved drawable is another kind, such as a
        // shape.
        BitmapDrawable drawable = (BitmapDrawable) getSkinDrawable(type, bitmapName);
        return drawable != null ? drawable.getBitmap() : null;
    }
    
    private static int getSkinColorID(SKIN_TYPE type,String colorName){
        return getResourceId(type, colorName, "color");
    }
    
    /**
     * Builds "<style>_<name>" and looks it up by type. For example, APP_SKIN with stored style
     * "dark", name "title_bg" and type "drawable" looks up "dark_title_bg"; with an empty style it
     * looks up "title_bg". getIdentifier returns 0 when no resource matches, and the default
     * branch also leaves 0.
     */
    private static int getResourceId(SKIN_TYPE type,String resourceName,String resourceType){
        Resources resources = getResources();
        StringBuilder builder = new StringBuilder();
        int id = 0;
        String style = "";
        switch (type) {
        case FORUM_SKIN:
            style = Settings.get(FORUM_SKIN_STYLE);
            // The underscore is added only when a style is set, so the normal style never yields a
            // leading "_".
            if(!style.equals("")){
                builder.append(style).append("_");
            }
            builder.append(resourceName);
            id = resources.getIdentifier(builder.toString(), resourceType, pakageName);
            break;
        case APP_SKIN:
            style = Settings.get(APP_SKIN_STYLE);
            if(!style.equals("")){
                builder.append(style).append("_");
            }
            builder.append(resourceName);
            id = resources.getIdentifier(builder.toString(), resourceType, pakageName);
            break;
        default:
            break;
        }
        return id;
    }
    
    public static synchronized Resources getResources() {
    	return Misc.getResources();
    }
    
}
