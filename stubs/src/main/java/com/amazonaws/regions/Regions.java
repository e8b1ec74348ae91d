/*
 * fromName matches names exactly and throws IllegalArgumentException when none matches.
 */
package com.amazonaws.regions;

/**
 * Stand-in for the AWS SDK's region list.
 */
public enum Regions {
    US_EAST_1("us-east-1"),
    US_WEST_1("us-west-1"),
    US_WEST_2("us-west-2"),
    EU_WEST_1("eu-west-1"),
    EU_CENTRAL_1("eu-central-1"),
    AP_NORTHEAST_1("ap-northeast-1"),
    AP_SOUTHEAST_1("ap-southeast-1"),
    AP_SOUTHEAST_2("ap-southeast-2"),
    SA_EAST_1("sa-east-1");

    private final String mName;

    Regions(String name) {
        mName = name;
    }

    public static Regions fromName(String name) {
        for (Regions region : values()) {
            if (region.mName.equals(name)) {
                return region;
            }
        }
        throw new IllegalArgumentException("Cannot create enum from " + name + " value!");
    }
}
