/*
 * Holds one navigation row's title, id and new-icon flag, where 1 shows the icon.
 */
package com.dalvevio.msegatey.PagerAdapter;

public final class NavItem {

    public String title;

    public int visibility = 1;

    public long id;
}
