/*
 * Gson-mapped, Serializable model of a survey: a named screen with a category, breadcrumb trail,
 * footer entries and an array of form elements read from the JSON key body. Each form element has
 * a type string and options that may carry a group label. The only logic finds the longest run of
 * consecutive options in the same group.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Survey implements Serializable {
    /**
     * String values a form element's type may hold; the last three match HTML tag names for text
     * blocks.
     */
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_PARAGRAPH = "p";
    public static final String TYPE_HEADER = "h1";
    public static final String TYPE_SUB_HEADER = "h2";

    public static class Footer implements Serializable {
        @SerializedName("type")
        public String type;
        @SerializedName("content")
        public String content;
        @SerializedName("link")
        public String link;
    }

    public static class Form implements Serializable {
        /**
         * Filled from the JSON key columns_mobile, not columns.
         */
        @SerializedName("columns_mobile")
        public int columns;
        @SerializedName("name")
        public String name;
        @SerializedName("required")
        public boolean required;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public String type;
        @SerializedName("grouped")
        public boolean grouped;
        /**
         * Must be non-null before getMaxGroupSize is called, because its loop iterates this array
         * directly; an empty array makes that method return 0.
         */
        @SerializedName("options")
        public Option[] options;
        @SerializedName("icon")
        public String icon;
        @SerializedName("icon_uri")
        public String iconUri;

        public static class Option implements Serializable {
            @SerializedName("title")
            public String title;
            @SerializedName("value")
            public String value;
            @SerializedName("align")
            public String align;
            @SerializedName("group")
            public String group;
            @SerializedName("icon")
            public String icon;
            @SerializedName("icon_uri")
            public String iconUri;
        }

        // Length of the longest run of consecutive options sharing the same group.
        public int getMaxGroupSize() {
            // A null lastGroup forces a new run, so an option whose group is null starts a fresh
            // run of length 1, even right after another null-group option.
            String lastGroup = null;
            int groupMax = 0;
            int groupLength = 0;
            for (Option o : options) {
                if (lastGroup == null || !lastGroup.equals(o.group)) {
                    lastGroup = o.group;
                    // Fold the run that just ended into the maximum before resetting; for groups
                    // A, A, B, B, B, A this records 2 at the first B and 3 at the last A.
                    groupMax = Math.max(groupLength, groupMax);
                    groupLength = 0;
                }
                groupLength ++;
            }
            // The final run never reaches the reset branch, so it is folded in here; in the
            // example above the result is max(1, 3) = 3.
            return Math.max(groupLength, groupMax);
        }
    }

    public static class Breadcrumb implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("state")
        public int state;
        @SerializedName("icon")
        public String icon;
    }

    public static class Category implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("background_uri")
        public String backgroundUri;
        @SerializedName("theme_dark")
        public String themeDark;
        @SerializedName("theme_light")
        public String themeLight;
    }

    @SerializedName("name")
    public String name;
    /**
     * Form elements come from the JSON key body.
     */
    @SerializedName("body")
    public Form[] form;
    @SerializedName("footer")
    public Footer[] footer;
    @SerializedName("category")
    public Category category;
    @SerializedName("breadcrumb")
    public Breadcrumb[] breadcrumb;
    @SerializedName("header")
    public String header;
    @SerializedName("theme")
    public String theme;
}
