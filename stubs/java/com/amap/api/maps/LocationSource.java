/* Stand-in for the Amap (AutoNavi) map SDK (com.amap.api.maps), which no registry serves:
   a source of locations for a map's my-location layer. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /** Told of new locations by the source. */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
