/*
 * One hotel row of the merchant's list, filled by Gson with read-only getters. The owner's name
 * comes from the nested Provider object.
 */
package com.zendabex.model;

/** A hotel row of the merchant's hotel list (Gson, from "results"). */
public class HouseListModel {
    private String id;
    private String name;
    /**
     * Null when the JSON has no provider object, so getProvider().getRealName() needs a guard.
     */
    private Provider provider;
    private String areaFullName;
    private String address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getAreaFullName() {
        return areaFullName;
    }

    public String getAddress() {
        return address;
    }

    public static class Provider {
        private String realName;

        public String getRealName() {
            return realName;
        }
    }
}
