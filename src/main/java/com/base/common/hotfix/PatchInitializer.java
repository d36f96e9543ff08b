/*
 * Entry point that applies any stored patch through PatchLoader.startPatch.
 */
package com.base.common.hotfix;

import android.content.Context;

public class PatchInitializer {

    public void init(Context context) {
        PatchLoader.startPatch(context);
    }


}
