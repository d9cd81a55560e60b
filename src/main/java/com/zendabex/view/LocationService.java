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

    public boolean registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /** Applies the option unless the client is already running; returns whether it was applied. */
    public boolean setLocationOption(LocationClientOption option) {
        synchronized (client) {
            if (client.isStarted()) {
                return false;
            }
            client.setLocOption(option);
            return true;
        }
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

    /** A single high-accuracy fix in bd09ll with the address. */
    public LocationClientOption getOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        return option;
    }

    public void start() {
        synchronized (client) {
            if (!client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (client) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }
}
