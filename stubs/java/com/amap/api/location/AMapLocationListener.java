/* Stand-in for the Amap (AutoNavi) location SDK (com.amap.api.location), which no registry serves:
   receives location fixes. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
