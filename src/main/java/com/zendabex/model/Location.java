/*
 * Immutable point: the three values are set once in the constructor and only read afterwards.
 */
package com.zendabex.model;

/** A point for navigation: latitude, longitude and its address text. */
public class Location {
    private double latitude;
    private double longitude;
    private String address;

    /**
     * NativeDialog passes these coordinates to map apps as bd09ll and uses address as the
     * destination label.
     */
    public Location(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
