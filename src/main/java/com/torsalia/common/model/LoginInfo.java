/*
 * Gson model of a login screen description, read from the JSON keys named in each SerializedName.
 * It holds a header, the input fields, the login and forgot-password actions, and an organization
 * string; Field carries each input's id and hint, and Data carries an icon, text and uri.
 */
package com.torsalia.common.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {

    @SerializedName("header")
    public Data header;

    @SerializedName("fields")
    public Field[] fields;

    @SerializedName("login_cta")
    public Data loginCta;

    @SerializedName("forgot_cta")
    public Data forgotCta;

    @SerializedName("organization")
    public String organization;


    static public class Field {
        @SerializedName("id")
        public String id;

        @SerializedName("hint")
        public String hint;

        /**
         * The field kind depends only on id, so an id of "username" marks the email input.
         */
        public boolean isEmail() {
            return "username".equals(this.id);
        }

        public boolean isPassword() {
            return "password".equals(this.id);
        }
    }

    static public class Data {
        @SerializedName("icon_uri")
        public String icon;

        @SerializedName("text")
        public String text;

        @SerializedName("uri")
        public String uri;
    }
}
