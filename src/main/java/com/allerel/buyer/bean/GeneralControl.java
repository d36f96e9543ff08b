/*
 * Selection item whose name serves as title, text and string form, and whose key serves as id.
 */
package com.allerel.buyer.bean;

import com.allerel.buyer.fragment.dahuo.GoodsUp;

import java.util.ArrayList;

public class GeneralControl extends SimpleControl implements GoodsUp.GetSelectTag {
    protected String key;
    protected String categoryId;
    protected String name;
    protected int isMust;
    protected int isGroup;
    protected int isMulti;


    @Override
    public String toString() {
        return name;
    }


    @Override
    public boolean isSingle() {
        // Multi-choice only when isMulti is exactly 1; any other value means single choice.
        return isMulti != 1;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public void setText(String text) {
        name = text;
    }

    @Override
    public String getId() {
        return key;
    }

    public boolean isMust() {
        // Required only when isMust is exactly 1.
        return isMust == 1;
    }

    @Override
    public ArrayList getSelectTags() {
        return null;
    }

}
