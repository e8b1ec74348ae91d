/*
 * Maps each app feature to the string code that identifies it, returned by getCode.
 */
package com.torsalia.common.model;

public enum Feature {
    CAFE_COACH("cafe-coach"),
    RECOMMENDATIONS("action-recommendations"),
    PROFILE("profile");

    private String mFeature;

    Feature(String feature) {
        mFeature = feature;
    }

    public String getCode() {
        return mFeature;
    }

}
