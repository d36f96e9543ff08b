/* Stand-in for the Amap (AutoNavi) location SDK (com.amap.api.location), which no registry serves:
   a location fix, an android.location.Location with an error code (0 = fix ok). */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    /**
     * Always 0 in this stub, since nothing sets it.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
