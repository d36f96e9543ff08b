/*
 * Builds a title bar from three inflated pieces: a left group and a right group, each with a text
 * and an image, and a centre frame holding the title text and title image. Setters choose which
 * child of a side group is visible and fill it, so each side shows either text or image. A click
 * on the left group asks the FragmentManager singleton to go back unless another listener replaces
 * it. An optional second title line can sit under the centre, and setAllTextColor recolours every
 * TextView in the tree.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.framework.R;
import com.base.framework.gui.fragment.FragmentManager;

public class TitleView extends RelativeLayout {
	private TextView titleText;
	private ImageView titleImage;
	private ImageView leftImage;
	private TextView leftText;
	private ImageView rightImage;
	private TextView rightText;
	private View leftView;
	private View rightView;
	private FrameLayout centerView;
	private RelativeLayout.LayoutParams fullWidthParams;
	private RelativeLayout.LayoutParams leftParams;
	private RelativeLayout.LayoutParams centerParams;
	private RelativeLayout.LayoutParams rightParams;
	private TextView secondTitleView;

	/**
	 * Kept so the string-id setters can resolve text through getText, which returns a CharSequence
	 * and keeps any styling.
	 */
	private Context context;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// Inflated with a null root, so the layouts' own root params are dropped and the
		// RelativeLayout params built below apply when the views are added.
		leftView = inflate(context, R.layout.title_view_left, null);
		centerView = (FrameLayout)inflate(context, R.layout.title_view_center, null);
		// Child positions, not ids, are relied on: the centre layout must keep the TextView at
		// index 0 and the ImageView at index 1, or these casts fail.
		titleText = (TextView)centerView.getChildAt(0);
		titleImage = (ImageView)centerView.getChildAt(1);
		rightView = inflate(context, R.layout.title_view_right, null);
		leftText = (TextView)leftView.findViewById(R.id.title_view_left_text);
		rightText = (TextView)rightView.findViewById(R.id.title_view_right_text);
		leftImage = (ImageView)leftView.findViewById(R.id.title_view_left_image);
		rightImage = (ImageView)rightView.findViewById(R.id.title_view_right_image);

		fullWidthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		fullWidthParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the left edge; the added CENTER_IN_PARENT rule centres it vertically.
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The centre is added first, so the side groups are drawn over it and get touches first
		// where a long title runs under them.
		addView(centerView, centerParams);
		addView(leftView, leftParams);
		addView(rightView, rightParams);
		// The bar asks for full width and wrapped height; the centring rule only takes effect
		// inside a RelativeLayout parent.
		setLayoutParams(fullWidthParams);
		setLeftButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check lets the bar be used where no FragmentManager instance exists;
				// the click then does nothing.
				if (FragmentManager.getInstance() != null) {
					FragmentManager.getInstance().goBack();
				}
			}
		});
	}

	public void setLeftButtonClickListener(OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setRightButtonClickListener(OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden child taking up space in its side group. The
	 * checks skip setVisibility when the state already matches.
	 */
	private void showLeftText() {
		if (leftText.getVisibility() != VISIBLE) {
			leftText.setVisibility(VISIBLE);
		}
		if (leftImage.getVisibility() != INVISIBLE) {
			leftImage.setVisibility(INVISIBLE);
		}
	}

	private void showLeftImage() {
		if (leftText.getVisibility() != INVISIBLE) {
			leftText.setVisibility(INVISIBLE);
		}
		if (leftImage.getVisibility() != VISIBLE) {
			leftImage.setVisibility(VISIBLE);
		}
	}

	private void showRightText() {
		if (rightText.getVisibility() != VISIBLE) {
			rightText.setVisibility(VISIBLE);
		}
		if (rightImage.getVisibility() != INVISIBLE) {
			rightImage.setVisibility(INVISIBLE);
		}
	}

	private void showRightImage() {
		if (rightText.getVisibility() != INVISIBLE) {
			rightText.setVisibility(INVISIBLE);
		}
		if (rightImage.getVisibility() != VISIBLE) {
			rightImage.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only the text and image are hidden; the right group itself stays visible and keeps its click
	 * listener.
	 */
	public void hideRightButtons() {
		if (rightText.getVisibility() != INVISIBLE) {
			rightText.setVisibility(INVISIBLE);
		}
		if (rightImage.getVisibility() != INVISIBLE) {
			rightImage.setVisibility(INVISIBLE);
		}
	}

	public void setLeftText(int stringId) {
		showLeftText();
		leftText.setText(context.getText(stringId));
	}

	public void setLeftLeftImage(int imageId) {
		showLeftImage();
		leftImage.setImageResource(imageId);
	}

	public void setRightText(int stringId) {
		showRightText();
		rightText.setText(context.getText(stringId));
	}

	public void setRightText(String string) {
		showRightText();
		rightText.setText(string);
	}

	public void setRightImageRes(int imageResId) {
		showRightImage();
		rightImage.setImageResource(imageResId);
	}

	public void setTitle(int stringId) {
		titleText.setText(stringId);
	}

	public void setImageTitle(int drawableId) {
		titleText.setVisibility(GONE);
		titleImage.setVisibility(VISIBLE);
		titleImage.setImageResource(drawableId);
	}

	/**
	 * Each call adds a new TextView below the centre in place of the previous one.
	 */
	public void setSecondTitle(String title) {
		if (secondTitleView != null) {
			removeView(secondTitleView);
		}
		// Bottom padding on the centre makes room for the second line, and the negative top margin
		// below pulls that line up into the padded space by title_second_margin pixels.
		centerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.title_center_margin));
		secondTitleView = new TextView(getContext());
		secondTitleView.setText(title);
		secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		secondTitleView.setTextColor(Color.parseColor("#7c7c7c"));
		secondTitleView.setSingleLine();

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Placed relative to R.id.centerView, so the line lands under the centre only if the
		// inflated centre layout carries that id.
		lp.addRule(RelativeLayout.BELOW, R.id.centerView);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(0, -getResources().getDimensionPixelOffset(R.dimen.title_second_margin), 0, 0);
		addView(secondTitleView, lp);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setAllTextColor(int color) {
		setTextColorRecursively(this, color);
	}

	/**
	 * Walks depth-first; a TextView is not a ViewGroup, so leaves reach the else branch. TextView
	 * subclasses such as Button are recoloured too, hidden ones included.
	 */
	private void setTextColorRecursively(View v, int color) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setTextColorRecursively(vg.getChildAt(i), color);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
	}

}
