/*
 * Mutable holder for one hotel's detail, filled by a caller through the setters rather than by
 * Gson. Every value is kept as a String exactly as received, including ratings and the review
 * count. nid, mobile, the four rating fields, reviews, averageRating and id have setters but no
 * getters in this class, so code outside can write them but not read them back.
 */
package com.zendabex.model;

/** A hotel's detail, filled field by field from getHotel's "data". */
public class DetailModel {
    /**
     * Free text as received; any splitting into separate services is left to the reader.
     */
    private String additionalServices;
    private String address;
    private String hotTip;
    private String nid;
    private String mobile;
    private String description;
    /**
     * One String as received; turning it into several image addresses is up to the caller.
     */
    private String pictures;
    /**
     * rating0 to rating3 are stored as text, not numbers, so comparing or averaging them needs
     * parsing first.
     */
    private String rating0;
    private String rating1;
    private String rating2;
    private String rating3;
    private String reviews;
    /**
     * Kept as text; unlike ListFilterModel, this class offers no getter for it.
     */
    private String averageRating;
    private String name;
    private String id;
    private String facility;
    private String traffic;

    public String getAdditionalServices() {
        return additionalServices;
    }

    public void setAdditionalServices(String additionalServices) {
        this.additionalServices = additionalServices;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHotTip() {
        return hotTip;
    }

    public void setHotTip(String hotTip) {
        this.hotTip = hotTip;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setRating0(String rating0) {
        this.rating0 = rating0;
    }

    public void setRating1(String rating1) {
        this.rating1 = rating1;
    }

    public void setRating2(String rating2) {
        this.rating2 = rating2;
    }

    public void setRating3(String rating3) {
        this.rating3 = rating3;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }
}
