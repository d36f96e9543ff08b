/* Stand-in for the Meiqia customer-service SDK (com.meiqia.core), which no registry serves:
   callback for a_2.a(Context, String, m) (SDK init), as the app implements it. */
package com.meiqia.core.d;

public interface m {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
