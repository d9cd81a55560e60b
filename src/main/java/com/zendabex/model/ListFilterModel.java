/*
 * Read-only row filled by Gson; averageRating and price stay text, so sorting or arithmetic on
 * them needs parsing first.
 */
package com.zendabex.model;

/** A hotel row of the hotel lists (Gson, from "results"). */
public class ListFilterModel {
    private String id;
    private String name;
    private String brief;
    private String coverImage;
    private String averageRating;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getPrice() {
        return price;
    }
}
