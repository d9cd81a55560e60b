/*
 * One room type, parsed by Gson; prices and counts stay Strings. price, roomCount, orders and hide
 * have setters, so a screen can edit a parsed row in place. isHide and getHide both return the
 * same field.
 */
package com.zendabex.model;

/** A room type of a hotel (Gson, from "results"). */
public class RoomListModel {
    private String id;
    private String hotel;
    private String hotelName;
    private String roomType;
    private String bedType;
    private String price;
    /**
     * Text, so comparing counts needs Integer.parseInt first.
     */
    private String roomCount;
    private String orders;
    /**
     * Only boolean field; it defaults to false when the JSON has no "hide" key.
     */
    private boolean hide;
    private String area;
    private String floor;
    private String breakfastType;
    private String internetType;
    private String windowsType;
    private String bathroomType;

    public String getId() {
        return id;
    }

    public String getHotel() {
        return hotel;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getBedType() {
        return bedType;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Overwrites the parsed value; callers keep the text form, e.g. "199".
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(String roomCount) {
        this.roomCount = roomCount;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getArea() {
        return area;
    }

    public String getFloor() {
        return floor;
    }

    public String getBreakfastType() {
        return breakfastType;
    }

    public String getInternetType() {
        return internetType;
    }

    public String getWindowsType() {
        return windowsType;
    }

    public String getBathroomType() {
        return bathroomType;
    }

    public boolean getHide() {
        return hide;
    }
}
