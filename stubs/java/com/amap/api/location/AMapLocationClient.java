/* Stand-in for the Amap (AutoNavi) location SDK (com.amap.api.location), which no registry serves.
   There is no location service behind it: the client is never started and never gets a fix. */
package com.amap.api.location;

public class AMapLocationClient {

    private boolean started;

    public boolean isStarted() {
        return started;
    }

    public void stopLocation() {
        started = false;
    }
}
