/*
 * Hosts any fragment named in the launching intent inside a single frame layout. createIntent and
 * createIntentWithAnim build that intent from a fragment class, and onInit rebuilds the fragment
 * by reflection, adds it, and optionally hands it the intent extras. Results and back presses are
 * then routed by checking whether the hosted fragment is an AbsFragment.
 */
package com.allerel.buyer.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.AbsFragment;

public class GeneralFragmentActivity extends BuyerBaseActivity {

    Fragment currentFragment;
    public MyOnTouchListener touchListener;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        try {
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(android.R.id.widget_frame);
            this.setContentView(frameLayout);
            // The class must be a Fragment with a public no-argument constructor; a null or
            // unknown name, or a failed cast, lands in the catch below.
            String fragmentName = getIntent().getStringExtra("fragmentName");
            Class clazz = Class.forName(fragmentName);
            currentFragment = (Fragment) clazz.newInstance();
            this.getSupportFragmentManager().beginTransaction().add(android.R.id.widget_frame,
                    currentFragment).commit();
            if (getIntent().getBooleanExtra("needAddArgus", false)) {
                currentFragment.setArguments(getIntent().getExtras());
            }
        } catch (Exception e) {
            // Any setup failure shows a parameter-error toast and closes the activity.
            e.printStackTrace();
            ToastUtils.showText("参数错误");
            finish();
        }
    }

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        return createIntentWithAnim(context, fragmentClass, true);
    }

    /**
     * The fragment is instantiated only to read its enter and exit animation resources, which are
     * applied to the calling activity; anim false or a non-Activity context skips this, and errors
     * are printed.
     */
    public static Intent createIntentWithAnim(Context context, Class<?> fragmentClass, boolean anim) {
        Intent intent = new Intent(context, GeneralFragmentActivity.class);
        intent.putExtra("fragmentName", fragmentClass.getName());
        Log.d("-----", "getIntent: " + "------"+fragmentClass.getName());
        if (anim && context instanceof Activity) {
            try {
                AbsFragment fragment = (AbsFragment) fragmentClass.newInstance();
                ((Activity) context).overridePendingTransition(fragment.getEnterAnimRes(), fragment.getExitAnimRes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Translucent AbsFragments get the result directly; all others go through the normal
        // activity path.
        if (currentFragment instanceof AbsFragment
                && ((AbsFragment)currentFragment).isTranslucent()) {
            // Only the lower 16 bits carry the fragment's own request code
            currentFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when there is no fragment, or an AbsFragment that says it
        // should go to the back stack; otherwise the press is ignored.
        if (currentFragment == null || currentFragment instanceof AbsFragment
                && ((AbsFragment) currentFragment).shouldAddToBackStack()) {
            super.onBackPressed();
        }
    }

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }
}
