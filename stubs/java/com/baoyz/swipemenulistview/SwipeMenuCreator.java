/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves: builds the menu
 * of a row; SwipeMenuListView calls it once per row it shows. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
