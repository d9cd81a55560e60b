package com.zendabex.view;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Thin wrapper around the Baidu LocationClient: listener registration, option sets and
 * start/stop.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context ctx) {
        client = new LocationClient(ctx.getApplicationContext());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /** Repeated high-accuracy fixes every 3 s in bd09ll with the address (the city is read). */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        return option;
    }

    /** The default option with a single fix instead of repeated ones. */
    public LocationClientOption getOption() {
        LocationClientOption option = getDefaultLocationClientOption();
        option.setScanSpan(0);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
