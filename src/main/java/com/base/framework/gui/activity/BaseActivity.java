/*
 * Base activity that keeps a static list of weak references to its instances, so finishAll and
 * getTopActivity can act on them without keeping them alive. When the system recreates an activity
 * from saved state and restore is allowed, the activity finishes at once and is marked restored.
 * That flag then suppresses every onAfter* hook and the list bookkeeping. Subclasses override
 * onInit and the onAfter* hooks; the lifecycle methods themselves are marked deprecated.
 */
package com.base.framework.gui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.base.framework.AppUtils;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Entries are in creation order, so the last one is the newest activity; onCreate adds entries
     * and onDestroy removes them.
     */
    private static ArrayList<WeakReference> activityRefs = new ArrayList<WeakReference>();
    /**
     * Static, so onFirstRun fires at most once per process, and only on the restore path.
     */
    private static boolean firstRun = true;
    private WeakReference<BaseActivity> selfRef;
    private boolean restored = false;
    protected Logger logger;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance never reaches onInit or the list. For example, after the process is
        // killed, the re-created activity calls onFirstRun once and then finishes.
        if (savedInstanceState != null && isRestoreAllowed()) {
            if (firstRun) {
                firstRun = false;
                onFirstRun();
            }
            restored = true;
            finish();
            return;
        }
        logger = LoggerImpl.getInstance();
        logger.setEnabled(AppUtils.isDebuggable(this));
        selfRef = new WeakReference<BaseActivity>(this);
        activityRefs.add(selfRef);

        onInit(savedInstanceState);
    }

    protected boolean isRestoreAllowed() {
        return true;
    }

    protected void onFirstRun() {
    }

    protected void onInit(Bundle savedInstanceState) {
    }

    @Deprecated
    @Override
    protected void onResume() {
        super.onResume();
        if (restored == false)
            onAfterResume();
    }

    protected void onAfterResume() {
    }

    @Deprecated
    @Override
    protected void onPause() {
        super.onPause();

        if (restored == false)
            onAfterPause();
    }

    protected void onAfterPause() {
    }

    @Deprecated
    @Override
    protected void onStart() {
        super.onStart();

        if (restored == false)
            onAfterStart();
    }

    protected void onAfterStart() {
    }

    @Deprecated
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (restored == false) {
            if (selfRef != null)
                activityRefs.remove(selfRef);
            onAfterDestroy();
        }
    }

    protected void onAfterDestroy() {
    }

    @Deprecated
    @Override
    protected void onStop() {
        super.onStop();

        if (restored == false)
            onAfterStop();
    }

    protected void onAfterStop() {
    }

    public static void finishAll() {
        for (WeakReference ref : activityRefs) {
            BaseActivity activity = (BaseActivity) ref.get();
            // Activities that are already finishing are skipped, and cleared references yield null
            // and are ignored.
            if (activity != null && activity.isFinishing() == false)
                activity.finish();
        }
    }

    public static Activity getTopActivity() {
        BaseActivity result = null;
        // Walks from the newest entry backwards and removes each entry whose activity is gone or
        // finishing, stopping at a live one; for example, [A, B(finishing)] removes B and returns
        // A.
        for (int i = activityRefs.size() - 1; i >= 0; i--) {
            result = (BaseActivity) activityRefs.get(i).get();
            if (result != null && result.isFinishing() == false)
                break;

            activityRefs.remove(i);
        }
        return result;
    }

    public void requestPermissions(String... permissions) {
        if (permissions != null) {
            ArrayList<String> permissionList = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Permissions that are already granted are left out of the request, and so are
                    // those for which a rationale should be shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        permissionList.add(permission);
                    }
                }
            }
            if (permissionList.size() != 0) {
                String[] need = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    need[i] = permissionList.get(i);
                }
                // All missing permissions go into one request with request code 0.
                ActivityCompat.requestPermissions(this, need, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
