/*
 * Gson-mapped widget with a type, a time string, and a link and an image that each pair a URI with
 * text.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class Widget {
    /**
     * One shape serves both link and image.
     */
    public static class Resource {
        @SerializedName("uri")
        public String uri;
        @SerializedName("text")
        public String text;
    }

    @SerializedName("title")
    public String title;
    @SerializedName("id")
    public String id;
    @SerializedName("time")
    public String time;
    @SerializedName("type")
    public String type;
    @SerializedName("link")
    public Resource link;
    @SerializedName("image")
    public Resource image;
}
