/*
 * Base fragment that wires shared singletons in onAttach, builds its view through
 * createContentView, and runs onContentReady and onEnterAnimationEnd once after the enter
 * animation. It tracks whether it is active. onResume performs a pending back and, only when
 * FragmentManager reports this fragment on top, flushes dirty deferred listeners and tells visual
 * listeners it is in the foreground. onPause reports background, and onDetach unregisters the
 * content listeners from ListenerRegistry.
 */
package com.base.framework.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.base.framework.R;
import com.base.framework.db.DbHelper;
import com.base.framework.gui.listener.OnViewVisualChangedListener;
import com.base.framework.gui.update.ContentUpdateListener;
import com.base.framework.gui.update.DeferredContentListener;
import com.base.framework.gui.update.ListenerRegistry;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsFragment extends Fragment {
	protected Handler handler;
	/**
	 * This is the package's own FragmentManager singleton, not the support library class.
	 */
	protected FragmentManager fragmentManager;

	protected Logger logger;
	protected Context context;
	protected LayoutInflater inflater;

	protected AbsRefreshLoadLayout contentLayout;
	protected ListenerRegistry registry;

	protected IntentHelper intentHelper;
	protected DbHelper dbHelper;

	private boolean hideFooter = false;

	@Deprecated
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// logger is set in onAttach, which the framework calls before onCreateView and onCreate.
		this.inflater = inflater;
		contentLayout = createContentView(inflater, container, savedInstanceState);

		logger.debug("AbsFragment", "%s : onInitView", getClass().getSimpleName());
		return contentLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		// super receives getActivity() rather than the activity argument.
		super.onAttach(getActivity());
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to false when the key is absent.
			hideFooter = bundle.getBoolean("hide_footer_view");
		}

		dbHelper = DbHelper.getInstance();
		// Bound to the main looper, so posted work such as onContentReady runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		fragmentManager = FragmentManager.getInstance();
		intentHelper = IntentHelper.getInstance();
		registry = ListenerRegistry.getInstance();

		logger = LoggerImpl.getInstance();
		logger.debug("AbsFragment", "%s : onAttach", getClass().getSimpleName());
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		logger.debug("AbsFragment", "%s : onCreate", getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
	}

	@Override
	public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

		Animation anim = null;
		// A positive resource id means a real animation, and the ready work then waits for that
		// animation to end.
		if (nextAnim > 0) {
			anim = AnimationUtils.loadAnimation(context, nextAnim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// enterAnimDone makes the ready work happen only once per instance, even if
					// the enter animation runs again.
					if (enter && !enterAnimDone) {
						scheduleContentReady();
						onEnterAnimationEnd();
						enterAnimDone = true;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			// With no animation resource, the ready work runs immediately, before the default
			// animation is returned.
			if (enter && !enterAnimDone) {
				scheduleContentReady();
				onEnterAnimationEnd();
				enterAnimDone = true;
			}
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return anim;
	}

	private void scheduleContentReady() {
		// Posting defers onContentReady until the current main-thread message has finished, so
		// onEnterAnimationEnd runs first even though it is called afterwards.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onContentReady();
			}
		});

	}

	protected void onEnterAnimationEnd() {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Each content listener is unregistered from the shared registry, and then the local list
		// is emptied.
		for (ContentUpdateListener listener : contentListeners) {
			registry.unregister(listener);
		}
		contentListeners.clear();
	}
    /**
     * Set to true in notifyForeground and to false in notifyBackground; because it starts as true,
     * the first pause reports background.
     */
    protected boolean active = true;

    private void notifyForeground() {
		// An identity check against the fragment on top of the FragmentManager stack; a fragment
		// resumed while covered stays inactive.
		if (fragmentManager.getTopFragment() == this) {
			active = true;
			logger.debug("AbsFragment", "%s: onFragmentActive: mIsActive=%b, mOnContentUpdateListeners.size: %d",
                    getClass().getSimpleName(), active, contentListeners.size());
            for (DeferredContentListener listener : contentListeners) {
                // Each dirty listener gets its pending items in one call and is then cleared, so
                // every batch is delivered once.
                if (listener.isDirty()) {
                    listener.deliver(listener.getPending());
                    listener.clear();
                }
            }
            for (WeakReference<OnViewVisualChangedListener> ref : visualListeners) {
                // Cleared references are skipped but stay in the list.
                if (ref != null && ref.get() != null) {
                    ref.get().onViewVisualStateChanged(OnViewVisualChangedListener.ViewVisualState.FOREGROUND);
                }
            }
        }
	}

	/**
	 * Read in onResume; when it is set and this fragment is on top, a back is performed there.
	 */
	private volatile boolean pendingBack = false;

	@Override
	public void onResume() {
		super.onResume();
		logger.debug("AbsFragment", "%s : onResume", getClass().getSimpleName());

		// 执行挂起的返回操作
		if (pendingBack && fragmentManager.getTopFragment() == this) {
			pendingBack = false;
			fragmentManager.goBack();
		}

		notifyForeground();
	}

	@Override
	public void onPause() {
		super.onPause();
		logger.debug("AbsFragment", "%s : onPause", getClass().getSimpleName());
		notifyBackground();
	}

    private void notifyBackground() {
        // The flag makes repeated pauses report background only once until the next foreground.
        if(active){
			active = false;
            logger.debug("AbsFragment", "%s: onFragmentDeActive: mIsActive=%b, mOnContentUpdateListeners.size: %d",
                        getClass().getSimpleName(), active, contentListeners.size());
			for (WeakReference<OnViewVisualChangedListener> ref : visualListeners) {
				if (ref != null && ref.get() != null) {
					ref.get().onViewVisualStateChanged(OnViewVisualChangedListener.ViewVisualState.BACKGROUND);
				}
			}
		}
	}
	/**
	 * Description: 返回时，配合注册表中的允许切换标记，决定是否停在此Fragment (默认为false)。
	 */
	protected boolean isSwitchAllowed() {
		return false;
	}

    /**
     * Holds weak references, so the listeners can still be garbage collected.
     */
    private List<WeakReference<OnViewVisualChangedListener>> visualListeners = new ArrayList<WeakReference<OnViewVisualChangedListener>>();

	// Override to customize EnterAnim for Fragment
	public int getEnterAnimRes() {
		return R.anim.right_in;
	}

	// Override to customize ExitAnim for Fragment
	public int getExitAnimRes() {
		return R.anim.right_out;
	}

	public boolean shouldAddToBackStack() {
		return true;
	}

	public boolean isTranslucent() {
		return false;
	}

	/**
	 * Called from onCreateView; its result becomes the fragment's view.
	 */
	protected abstract AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract void onContentReady();

	private List<DeferredContentListener> contentListeners = new ArrayList<DeferredContentListener>();
	/**
	 * Package-visible; set by the enter-animation path so the ready work runs once.
	 */
	volatile boolean enterAnimDone = false;

}
