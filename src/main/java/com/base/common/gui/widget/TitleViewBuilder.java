/*
 * Fluent builder that inflates a TitleView from the title_view layout and gives it a white
 * background. Each setter forwards to that view and returns the builder, so calls can be chained.
 * getTitleView hands out the live view, so setter calls made after that still change it.
 */
package com.base.common.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.base.common.R;
import com.base.framework.gui.widget.TitleView;

public class TitleViewBuilder {

    private TitleView titleView;

    public TitleViewBuilder(Context context) {
        this.titleView = createTitleView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TitleView createTitleView(Context context) {
        // Assigns the field directly as well as returning it, so the constructor stores the same
        // view a second time.
        titleView = (TitleView) View.inflate(context, R.layout.title_view, null);
        titleView.setBackgroundColor(Color.WHITE);

        return titleView;
    }

    public TitleViewBuilder setRightButtonListener(View.OnClickListener click) {
        titleView.setRightButtonClickListener(click);
        return this;
    }

    public TitleViewBuilder setDefaultStyle() {

        titleView.hideRightButtons();
        return this;
    }

    public TitleViewBuilder setLeftImage(int resId) {
        titleView.setLeftLeftImage(resId);
        return this;
    }

    public TitleViewBuilder setRightText(String text) {
        titleView.setRightText(text);
        return this;
    }

    public TitleViewBuilder setTitle(String title) {
        titleView.setTitle(title);
        return this;
    }

    public TitleView getTitleView() {
        return titleView;
    }

}
