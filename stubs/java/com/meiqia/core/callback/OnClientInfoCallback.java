/* Stand-in for the Meiqia customer-service SDK (com.meiqia.core), which no registry serves:
   callback for a_2#a(Map, c) (setting the client info), as the app implements it. */
package com.meiqia.core.d;

public interface c {
    void onSuccess();

    void onFailure(int code, String message);
}
