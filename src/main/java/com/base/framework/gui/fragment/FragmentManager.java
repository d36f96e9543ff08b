/*
 * Singleton that drives back navigation using the top activity's support fragment manager and a
 * local stack of fragment tags. goBack first offers the back to an OnBackListener and then pops
 * the support back stack. If the new top asks to only hide other fragments, goBack removes covered
 * fragments; it then pops the local tag stack and calls onResume by hand on the fragment now on
 * top. getTopFragment resolves the top tag through the cached support manager.
 */
package com.base.framework.gui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.base.framework.gui.activity.BaseActivity;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class FragmentManager {
	private static volatile FragmentManager instance;

	private List<Intent> intents = null;

	private volatile boolean busy = false;

	public static interface OnBackListener {
		boolean back();
	}

	private OnBackListener backListener; // back key 监听
	private android.support.v4.app.FragmentManager supportFragmentManager;
	private Logger logger;
	/**
	 * Tags of shown fragments with the newest on top; goBack pops it in step with the support back
	 * stack.
	 */
	private final Stack<String> backStack = new Stack<String>();
	private final Stack<String> tagStack = new Stack<String>();
	private final List<FragmentTag> tagRegistry = new ArrayList<FragmentTag>();

	/**
	 * Registry entry that links a fragment class name to its tag and records whether switching
	 * back to that fragment is allowed.
	 */
	private static class FragmentTag {
		public FragmentTag(String mComponentName, String mTagName, boolean mAllowedSwitch) {
			this.mComponentName = mComponentName;
			this.mTagName = mTagName;
			this.mAllowedSwitch = mAllowedSwitch;
		}

		final String mComponentName;
		final String mTagName;
		final boolean mAllowedSwitch;

		@Override
		public boolean equals(Object o) {
			// Equality and hashing use only the component name, so two entries for the same class
			// count as equal.
			return (o instanceof FragmentTag) && ((FragmentTag) o).mComponentName != null
					&& ((FragmentTag) o).mComponentName.equals(mComponentName);
		}

		@Override
		public int hashCode() {
			if (!TextUtils.isEmpty(mComponentName))
				return mComponentName.hashCode();

			return super.hashCode();
		}
	}

	/**
	 * Double-checked locking on the volatile field creates one instance.
	 */
	public static FragmentManager getInstance() {
		if (instance == null) {
			synchronized (FragmentManager.class) {
				if (instance == null) {
					instance = new FragmentManager();
				}
			}
		}
		return instance;
	}

	private FragmentManager() {
		logger = LoggerImpl.getInstance();
	}

	/**
	 * Returns true only when both the registry flag and the fragment's own isSwitchAllowed are
	 * true. Only the first entry matching the class name counts, an unregistered class gives
	 * false, and the fragment must be an AbsFragment for the cast.
	 */
	private boolean isAllowedSwitch(Fragment fragment) {
		boolean ret = false;
		final String fragmentName = fragment.getClass().getName();
		for (int i = 0; i < tagRegistry.size(); i++) {
			if (TextUtils.equals(tagRegistry.get(i).mComponentName, fragmentName)) {
				ret = tagRegistry.get(i).mAllowedSwitch && ((AbsFragment) fragment).isSwitchAllowed();
				break;
			}
		}
		return ret;
	}

	public boolean goBack() {
		boolean consumed = true;
		// A listener that returns true consumes the back before any stack is touched.
		if (backListener != null && backListener.back()) {
			return true;
		}

		// The support manager is the top activity's; with no activity left there is nothing to go
		// back in.
		BaseActivity topActivity = (BaseActivity) BaseActivity.getTopActivity();
		if (topActivity == null) {
			return false;
		}
		supportFragmentManager = topActivity.getSupportFragmentManager();
		int size = supportFragmentManager.getBackStackEntryCount();
		// The back counts as consumed only when the support back stack has entries; when it is
		// empty, nothing is popped and false is returned.
		if (size > 0) {
			consumed = true;
		} else {
			consumed = false;
		}
		List<Fragment> fragmentList = supportFragmentManager.getFragments();
		if (fragmentList != null) {
			logger.debug("FragmentManager", "back(), fragments: %s", Arrays.toString(fragmentList.toArray()));
		}

		if (consumed) {
			// The support stack is popped first, and then the local stack is peeked when it holds a
			// tag.
			supportFragmentManager.popBackStack();
			// With an empty local stack, the lookup runs with a null tag.
			String topTag = backStack.isEmpty() ? null : backStack.peek();
			AbsFragment topFragment = (AbsFragment) supportFragmentManager.findFragmentByTag(topTag);
			if (topFragment != null && topFragment.getArguments() != null) {
				boolean onlyHideOtherFragment = topFragment.getArguments().getBoolean("only_hide_other_fragment");
				if (onlyHideOtherFragment) {
					// Walks the tags from the top down and removes each fragment it finds. The
					// first fragment allowed to switch is removed too and stops the walk; for
					// example, with tags [A, B, C] where only B allows switching, C and then B are
					// removed.
					for (int i = backStack.size() - 1; i >= 0; i--) {
						AbsFragment fragment = (AbsFragment) supportFragmentManager.findFragmentByTag(backStack.get(i));
						if (fragment != null) {
							logger.debug("FragmentManager", "back, fragmentName: %s", backStack.get(i));
							if (isAllowedSwitch(fragment)) {
								supportFragmentManager.beginTransaction().remove(fragment).commit();
								break;
							} else {
								supportFragmentManager.beginTransaction().remove(fragment).commit();
							}
						}

					}

				}
			}
			// The local tag stack, when it holds a tag, is popped to keep it in step with the pop on the
			// support stack.
			if (size >= 1 && !backStack.isEmpty()) {
				backStack.pop();
				if (!backStack.isEmpty()) {
					String top = backStack.peek();
					logger.debug("FragmentManager", "tag = %s", top);
					AbsFragment fragment = (AbsFragment) supportFragmentManager.findFragmentByTag(top);
					// onResume is called by hand on the newly exposed fragment, so its foreground
					// handling runs; a tag whose fragment the walk above removed finds none.
					if (fragment != null) {
						fragment.onResume();
					}

				}
			}

		}

		return consumed;
	}

	/**
	 * Returns null on an empty stack; otherwise the tag is resolved through the cached support
	 * manager, so a tag whose fragment was removed gives null.
	 */
	public AbsFragment getTopFragment() {
		if (backStack.isEmpty())
			return null;
		String tagName = backStack.peek();
		return (AbsFragment) supportFragmentManager.findFragmentByTag(tagName);
	}

	public void setOnBackListener(OnBackListener listener) {
		backListener = listener;
	}

}
