/*
 * Holds one merchant-side order as Gson fills it: the fields are set by reflection from JSON keys
 * of the same names, and only getters are exposed. Everything is text except refundsAmount, and
 * the customer's name is reached through the nested Member.
 */
package com.zendabex.model;

/** An order row of the merchant's order list (Gson, from "results"). */
public class BusinOrderListModel {
    private String id;
    private String sn;
    /**
     * Nested JSON object; it is null when the key is absent, so getMember().getUserName() needs a
     * null check.
     */
    private Member member;
    private String hotelName;
    private String status;
    private String startDate;
    private String stopDate;
    private String srcOrderId;
    /**
     * A double, so a missing value reads as 0.0, while the String fields read as null.
     */
    private double refundsAmount;
    private String roomType;
    private String price;
    private String rooms;
    private String createTime;
    private String totalPrice;

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public Member getMember() {
        return member;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public String getSrcOrderId() {
        return srcOrderId;
    }

    public double getRefundsAmount() {
        return refundsAmount;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getPrice() {
        return price;
    }

    public String getRooms() {
        return rooms;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public static class Member {
        private String userName;

        public String getUserName() {
            return userName;
        }
    }
}
