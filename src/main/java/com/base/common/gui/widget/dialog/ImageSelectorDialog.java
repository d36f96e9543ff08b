/*
 * Full-screen dialog holding an ImageSelectorView and registered with it as its KeyCodeListener,
 * so the dialog dismisses when the view hides itself. show makes the view visible again, which
 * lets the same dialog be reopened.
 */
package com.base.common.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.base.common.R;
import com.base.common.gui.widget.ImageSelectorView;

public class ImageSelectorDialog extends Dialog implements KeyCodeListener {
	private ImageSelectorView imageSelectorView;

	public ImageSelectorDialog(Context context) {
		super(context, R.style.imageSelectorDialog);
		init();
	}

	private void init() {
		imageSelectorView = new ImageSelectorView(getContext());

		setContentView(imageSelectorView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Sets MATCH_PARENT on the window attributes so the dialog is not sized to its content.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		imageSelectorView.setListener(this);
	}

	@Override
	public void show() {
		super.show();
		imageSelectorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		// the selector view reports that it was hidden
		if (isShowing()) {
			// GONE and INVISIBLE both count as closed; the isShowing check means reports arriving
			// after dismissal do nothing.
			if (visibility == View.GONE
					|| visibility == View.INVISIBLE) {
				dismiss();
			}
		}
	}
	public ImageSelectorView getImageSelectorView(){
		return imageSelectorView;
	}
}
