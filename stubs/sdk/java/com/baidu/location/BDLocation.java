package com.baidu.location;

/** Stand-in for the Baidu Location SDK's BDLocation (the SDK is not served by any registry): one position fix. */
public class BDLocation {
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;
    private String city;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
