/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves: the menu items
 * of one row, filled by the SwipeMenuCreator. */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    /**
     * Takes no Context, unlike the library's SwipeMenu(Context).
     */
    public SwipeMenu() {
    }

    /** Adds an item. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return Collections.unmodifiableList(items);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }
}
