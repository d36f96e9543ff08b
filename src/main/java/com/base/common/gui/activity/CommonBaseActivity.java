/*
 * Base activity whose static clearSession writes an empty session id, the same value getSessionId
 * returns when none is stored.
 */
package com.base.common.gui.activity;

import com.base.common.CodeTimeStore;
import com.base.framework.gui.activity.BaseActivity;

public class CommonBaseActivity extends BaseActivity {

    /**
     * 清除本地保存的会话
     */
    public static void clearSession() {
        CodeTimeStore.getInstance().setSessionId("");
    }
}
