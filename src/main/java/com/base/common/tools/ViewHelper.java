/*
 * Disables views for a while and re-enables them through a delayed message on a static handler,
 * and pushes a selected or checked state down a view tree.
 */
package com.base.common.tools;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class ViewHelper {

	public static void disableTemporarily(View v, long mills) {
		if (v != null) {
			v.setEnabled(false);
			// The view travels as the message's obj, and message 11 re-enables it after mills,
			// e.g. 1000 ms when called from disableBriefly.
			handler.sendMessageDelayed(handler.obtainMessage(11, v), mills);
		}
	}

	public static void disableBriefly(View v) {
		disableTemporarily(v, 1000);
	}

	/**
	 * 视图选中状态改变（不改变ViewGroup自身的选中状态）
	 */
	public static void setSelectedState(View v, boolean selected) {
		setSelectedRecursive(v, selected, false);
	}

	/**
	 * 递归更改状态
	 */
	public static void setSelectedRecursive(View v, boolean selected, boolean selectGroupItself) {
		if (v != null) {

			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					// Children go through setSelectedState, so nested groups never change their
					// own state; only the top group does, and only when selectGroupItself is true.
					setSelectedState(((ViewGroup) v).getChildAt(i), selected);
				}
				if (selectGroupItself) {
					v.setSelected(selected);
				}
			} else {
				// Radio buttons and checkboxes get checked state instead of selected.
				if (v instanceof RadioButton) {
					((RadioButton) v).setChecked(selected);
				} else if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(selected);
				} else {
					v.setSelected(selected);
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class, so that
	 * thread must have one.
	 */
	private static Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				if (msg.obj instanceof View) {
					((View) msg.obj).setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};
}
