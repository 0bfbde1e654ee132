package com.obromex.dcci.projectionclasses;

/**
 * One drawer menu item: its title and the resource id of its icon.
 */
public class Drawer {
    private String Title;
    /**
     * A mipmap resource id, e.g. one from AppConstants.drawerIconArray.
     */
    private int Icon;

    public Drawer(String title, int icon) {
        Title = title;
        Icon = icon;
    }

    public String getTitle() {
        return Title;
    }

    public int getIcon() {
        return Icon;
    }
}
