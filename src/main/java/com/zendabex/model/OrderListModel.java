/*
 * One order of the user's list, parsed by Gson, with read-only getters for the server fields.
 * Every server value, including the prices, counts and dates, is kept as a String. Only check and
 * visiblecheck have setters, so a list can change its selection state without touching the parsed
 * data.
 */
package com.zendabex.model;

/** An order row of the user's order list (Gson, from "results"); check and visiblecheck are list UI state. */
public class OrderListModel {
    private String id;
    private String sn;
    private String hotel;
    private String hotelName;
    private String room;
    private String roomType;
    private String rooms;
    private String price;
    private String totalPrice;
    private String startDate;
    private String stopDate;
    private String createTime;
    private String status;
    /**
     * Kept as the server's text; any meaning of its values is decided by the code that reads it.
     */
    private String refundsFlag;
    private String srcOrderId;
    private String paymentType;
    private String coverImage;
    private String comeNames;
    private String contact;
    private String mobile;
    private String description;
    /**
     * false until setCheck is called, unless the JSON itself carries a "check" key.
     */
    private boolean check;
    /**
     * An int, so it starts at 0 when the JSON has no such key; only setVisiblecheck changes it
     * afterwards.
     */
    private int visiblecheck;

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getHotel() {
        return hotel;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getRoom() {
        return room;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRooms() {
        return rooms;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public String getRefundsFlag() {
        return refundsFlag;
    }

    public String getSrcOrderId() {
        return srcOrderId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getComeNames() {
        return comeNames;
    }

    public String getContact() {
        return contact;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getVisiblecheck() {
        return visiblecheck;
    }

    public void setVisiblecheck(int visiblecheck) {
        this.visiblecheck = visiblecheck;
    }
}
