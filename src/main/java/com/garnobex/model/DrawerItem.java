package com.garnobex.model;

/**
 * One drawer row: the title, the icon resource and the package that an app row opens in the
 * store.
 */
public class DrawerItem {
    private String title;
    private int icon;
    private String packageName;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
