package com.baidu.location;

/** Stand-in for the Baidu Location SDK's BDLocationListener (the SDK is not served by any registry). */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
