package com.obnolio.ubaby.testassistant;

/**
 * Data for one assistant grid entry: the title text and the drawable resource id that
 * AssistantAdapter binds.
 */
public class AssistantItem {
    
    private String title;
    private int iconRes;
    /**
     * Defaults to 0.
     */
    public int selected = 0;

    /**
     * @return the title
     */
    public String getTitle() {
    
        return title;
    }
    
    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
    
        this.title = title;
    }
    
    /**
     * @return the iconRes
     */
    public int getIconRes() {
    
        return iconRes;
    }
    
    /**
     * @param iconRes
     *            the iconRes to set
     */
    public void setIconRes(int iconRes) {
    
        this.iconRes = iconRes;
    }
    
}
