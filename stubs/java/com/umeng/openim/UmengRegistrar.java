/* Stand-in for the Umeng push SDK's registration (com.umeng.openim, used unqualified by
   OpenIMAgent), which no registry serves. No push service is contacted: nothing is registered. */
package com.umeng.openim;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static void checkRegisteredToUmeng(Context context) {
    }
}
