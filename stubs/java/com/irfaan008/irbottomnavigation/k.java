// Stand-in for SpaceNavigationView's item: a name and an icon.
package com.irfaan008.irbottomnavigation;

public class k {

    final String name;
    final int iconResId;

    public k(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }
}
