/*
 * Contract for items that carry a selected flag.
 */
package com.allerel.buyer.bean;

public interface BaseSelect {
    void setSelected(boolean selected);
    boolean isSelected();
}
