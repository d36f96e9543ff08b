/*
 * Relays location fixes from the location client to the map layer and to a LocationListener.
 * onLocationChanged stores each successful fix in lastLocation, forwards it to the
 * OnLocationChangedListener given to activate, and posts a success or failure message. The nested
 * handler then calls the LocationListener and stops the client. Results arrive only after activate
 * has been called.
 */
package com.base.common.map;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;

import java.lang.ref.WeakReference;

/**
 * 高德定位管理类
 */
public class AmapManager implements AMapLocationListener, LocationSource
{

    /**
     * 最后一次成功定位的结果
     */
    private AMapLocation lastLocation;

    /**
     * Handler() with no Looper argument binds to the constructing thread's Looper. The AmapManager
     * must therefore be built on a thread that has one, such as the main thread.
     */
    private static class AmapManagerHandler extends Handler
    {
        public static final int MSG_LOCATION_SUCCESS = 0;
        public static final int MSG_LOCATION_FAILURE = 1;
        public static final int MSG_LOCATION_TIMEOUT = 2;

        private WeakReference<AmapManager> mWeakReference;
        private AmapManager mAmapManager;

        public AmapManagerHandler(AmapManager amapManager)
        {
            super();
            mWeakReference = new WeakReference<AmapManager>(amapManager);
            mAmapManager = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Messages are dropped when no LocationListener is set.
            if (!(mAmapManager == null || mAmapManager.getLocationListener() == null))
            {
                switch (msg.what)
                {
                    // On success the listener is told first and the client stopped after. On
                    // failure the order is reversed.
                    case MSG_LOCATION_SUCCESS:
                        mAmapManager.getLocationListener().onLocationSuccess((AMapLocation) msg.obj);
                        mAmapManager.stopLocation();
                        break;
                    case MSG_LOCATION_FAILURE:
                        mAmapManager.stopLocation();
                        mAmapManager.getLocationListener().onLocationFailure();
                        break;
                    case MSG_LOCATION_TIMEOUT:
                        // A timeout counts only if no valid fix has been stored and the client is
                        // still started, so a timeout arriving after a success is ignored.
                        if (!mAmapManager.isLocationValid() && mAmapManager.isLocating())
                        {
                            mAmapManager.getLocationListener().onLocationTimeOut();
                            mAmapManager.stopLocation();
                        }
                        break;
                }
            }
        }
    }

    private AmapManagerHandler handler = new AmapManagerHandler(this);

    private LocationListener locationListener;

    /**
     * 定位回调接口
     */
    public interface LocationListener
    {
        public void onLocationSuccess(AMapLocation location);

        public void onLocationFailure();

        public void onLocationTimeOut();
    }

    public LocationListener getLocationListener()
    {
        return locationListener;
    }

    private AMapLocationClient locationClient;

    private LocationSource.OnLocationChangedListener locationChangedListener;

    /**
     * 判断定位结果是否可用
     * 
     * @return boolean 定位结果是否可用
     * 
     */
    public boolean isLocationValid()
    {
        // Both coordinates must be strictly positive. A fix at longitude -73.9 or latitude 0 is
        // treated as not valid, even if it was stored.
        return lastLocation != null && lastLocation.getLongitude() > 0 && lastLocation.getLatitude() > 0;
    }

    public boolean isLocating()
    {
        return locationClient != null && locationClient.isStarted();
    }

    /**
     * 停止定位
     */
    public void stopLocation()
    {
        if (locationClient != null)
        {
            locationClient.stopLocation();
        }
    }

    /**
     * 激活定位
     * 
     * @param onLocationChangedListener
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener)
    {
        this.locationChangedListener = onLocationChangedListener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate()
    {
        stopLocation();
    }

    /**
     * 定位结果回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation)
    {
        // Before activate has been called, results are discarded entirely: lastLocation is not
        // updated and no message is posted.
        if (locationChangedListener != null)
        {
            // Only error code 0 counts as success. A null result or any other code posts a
            // failure.
            if (amapLocation != null && amapLocation.getErrorCode() == 0)
            {
                lastLocation = amapLocation;
                locationChangedListener.onLocationChanged(amapLocation);
                // The fix travels in msg.obj and is cast back to AMapLocation in handleMessage.
                handler.obtainMessage(AmapManagerHandler.MSG_LOCATION_SUCCESS, amapLocation).sendToTarget();
            }
            else
            {
                handler.obtainMessage(AmapManagerHandler.MSG_LOCATION_FAILURE).sendToTarget();
            }
        }
    }

}
