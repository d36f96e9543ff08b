/*
 * Base node for a tree of selectable options, defaulting to a single-choice leaf at layer 1 with
 * no children and a fixed prompt title. The static helpers walk that tree: getSelectAllName builds
 * a display label from the selected branch, and setAllSelect sets or clears the selected flag on a
 * node and all its descendants. Subclasses supply children through getData and decide single or
 * multi choice through isSingle.
 */
package com.allerel.buyer.bean;

import com.allerel.buyer.fragment.common.MonoLayerSelectFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单层选择控件
 */
public class SimpleControl extends SimpleSelect implements Serializable, MonoLayerSelectFragment.StyleControl {
    private int layer = 1;

    @Override
    public String getTitle() {
        return "请选择";
    }

    @Override
    public ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData() {
        return null;
    }

    @Override
    public int getStyleType() {
        return 0;
    }

    @Override
    public void setData(ArrayList<? extends MonoLayerSelectFragment.StyleControl> data) {
    }

    @Override
    public void setLayer(int layer) {
        this.layer = layer;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    @Override
    public boolean isSingle() {
        return true;
    }

    @Override
    public String getId() {
        // The id defaults to the title, so base instances all share the same id.
        return getTitle();
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public void setItem(int position, MonoLayerSelectFragment.StyleControl item) {

    }

    /**
     * Returns an empty string for null or childless controls. A multi-choice root is labelled
     * through getSelectName on itself, which gives empty unless the root itself is selected; a
     * single-choice root uses its first selected child. Children must be SimpleControl or the cast
     * fails.
     */
    public static String getSelectAllName(SimpleControl control) {
        String name = "";
        if (control != null && control.getData() != null && !control.getData().isEmpty()) {
            if (!control.isSingle()) {
                name = getSelectName(control);
            } else {
                for (int i = 0; i < control.getData().size(); i++) {
                    SimpleControl child = (SimpleControl) control.getData().get(i);
                    if (child.isSelected()) {
                        name = getSelectName(child);
                        break;
                    }
                }
            }
        }
        return name;
    }

    private static String getSelectName(SimpleControl control) {
        String name = "";
        // Example: a selected single-choice node titled A whose selected child B has no data gives
        // "A B"; with no child selected it gives just "A". A selected multi-choice node with
        // selected leaves X and Y gives "X,Y": each title gets a leading comma and the first comma
        // is cut off.
        if (!control.isSelected()) {
            return name;
        } else if (control.getData() == null) {
            return control.getTitle();
        } else if (control.isSingle()) {
            for (int i = 0; i < control.getData().size(); i++) {
                SimpleControl child = (SimpleControl) control.getData().get(i);
                if (child.isSelected()) {
                    name = control.getTitle() + " " + getSelectName(child);
                    break;
                }
            }
            if (name.length() <= 0) {
                name = control.getTitle();
            }
            return name;
        } else {
            for (int i = 0; i < control.getData().size(); i++) {
                SimpleControl child = (SimpleControl) control.getData().get(i);
                if (child.isSelected()) {
                    name += "," + child.getTitle();
                }
            }
            if (name.length() > 0) name = name.substring(1);
        }
        return name;
    }

    /**
     * Recursion goes through getData and stops wherever it returns null.
     */
    public static void setAllSelect(ArrayList<? extends MonoLayerSelectFragment.StyleControl> list, boolean select) {
        if (list != null) {
            for (MonoLayerSelectFragment.StyleControl item : list) {
                item.setSelected(select);
                setAllSelect(item.getData(), select);
            }
        }
    }

    public static void setAllSelect(MonoLayerSelectFragment.StyleControl control, boolean select) {
        if (control != null) {
            control.setSelected(select);
            setAllSelect(control.getData(), select);
        }
    }
}
