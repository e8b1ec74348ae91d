/*
 * Gson-mapped wellness recommendation, with a themed category and a list of links, that flattens
 * itself into an Android ContentValues row for storage in a database.
 */
package com.torsalia.model;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WellnessRecommendation {
    public static final String ICON_ACTIVITY = "activity";
    public static final String ICON_SLEEP = "sleep";
    public static final String STYLE_CTA = "survey-cta";
    public static final String FEEDBACK_DISLIKE = "dislike";

    public static class Category {
        @SerializedName("name")
        public String name;
        @SerializedName("background_uri")
        public String backgroundUri;
        @SerializedName("theme_dark")
        public String themeDark;
        @SerializedName("theme_light")
        public String themeLight;
    }

    public static class Link {
        @SerializedName("text")
        public String text;
        @SerializedName("uri")
        public String uri;
    }

    @SerializedName("id")
    public String id;
    @SerializedName("category")
    public Category category;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("image_uri")
    public String imageUri;
    @SerializedName("links")
    public Link[] links;
    @SerializedName("style")
    public String style;
    @SerializedName("persistent")
    public boolean persistent;
    @SerializedName("icon_uri")
    public String iconUri;
    @SerializedName("icon_name")
    public String iconName;

    /**
     * Builds one row keyed by column name; category must be non-null or this throws
     * NullPointerException, and category.name and iconUri are not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("recommendation_id", id);
        values.put("category_uri", category.backgroundUri);
        values.put("category_theme_dark", category.themeDark);
        values.put("category_theme_light", category.themeLight);
        values.put("title", title);
        values.put("description", description);
        values.put("image_uri", imageUri);
        // The links array is stored as a single JSON text column, so readers must parse it back
        // with Gson; a null array becomes the text null.
        values.put("links", new Gson().toJson(links));
        values.put("style", style);
        // Goes in through the Boolean overload rather than as text.
        values.put("persistent", persistent);
        values.put("icon_name", iconName);
        return values;
    }
}
