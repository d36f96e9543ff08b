/*
 * Base for selectable items that carry a selected flag and display text, expose their text as name
 * and their id as value, and supply child entries through getData. The instance method filters
 * those children by keyword, and the static helper collects the selected entries of any list whose
 * items implement BaseSelect.
 */
package com.allerel.buyer.bean;

import com.allerel.buyer.fragment.common.MonoLayerSelectFragment;
import com.base.framework.net.AbstractBaseObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可选择项：选中标记、显示文字
 */
public abstract class SimpleSelect extends AbstractBaseObj implements BaseSelect, Serializable {
    private boolean selected;
    private String text;

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public abstract String getId();

    public abstract ArrayList<? extends MonoLayerSelectFragment.StyleControl> getData();

    public String getName() {
        return getText();
    }

    public Object getValue() {
        return getId();
    }

    /**
     * 名称包含关键字的子项
     */
    public List<MonoLayerSelectFragment.StyleControl> assembleDataWithFilterKeyword(String keyword) {
        List<MonoLayerSelectFragment.StyleControl> result = new ArrayList<>();
        if (getData() != null) {
            for (MonoLayerSelectFragment.StyleControl item : getData()) {
                // Children with a null name are skipped; matching is a case-sensitive substring
                // test, so an empty keyword keeps every named child.
                if (item.getName() != null && item.getName().contains(keyword)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * 列表中已选中的项
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getSelected(List<?> list) {
        // Every item must implement BaseSelect or the cast throws; a null or empty list yields an
        // empty result, and T is unchecked, so the caller must ask for the list's real element
        // type.
        ArrayList<T> selected = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                if (((BaseSelect) item).isSelected()) {
                    selected.add((T) item);
                }
            }
        }
        return selected;
    }
}
