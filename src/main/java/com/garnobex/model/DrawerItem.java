package com.garnobex.model;

/**
 * One drawer row: a(String)/a() the title, a(int)/b() the icon resource, b(String)/c() the package
 * that an app row opens in the store.
 */
public class DrawerItem {
    private String title;
    private int icon;
    private String packageName;

    public void a(String title) {
        this.title = title;
    }

    public void a(int icon) {
        this.icon = icon;
    }

    public void b(String packageName) {
        this.packageName = packageName;
    }

    public String a() {
        return title;
    }

    public int b() {
        return icon;
    }

    public String c() {
        return packageName;
    }
}
