package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo
{
    @SerializedName( "latest_version" )
    public int latestVersion;

    @SerializedName( "forced_update_date" )
    public long forceUpdateDate;

    @SerializedName( "suggested_update_date" )
    public long suggestedUpdateDate;

    /**
     * True only when the server reports a version newer than 110 and a positive force date that
     * the device clock has already passed.
     */
    public boolean shouldForceUpdate()
    {
        //TODO instead of checking currentTimeMillis, include a server-side timestamp?
        return latestVersion > 0 && 110 < latestVersion
                && forceUpdateDate > 0L
                && System.currentTimeMillis() > forceUpdateDate;
    }

    /**
     * Same rule as shouldForceUpdate, but it uses the suggested-update date.
     */
    public boolean shouldSuggestUpdate()
    {
        //TODO instead of checking currentTimeMillis, include a server-side timestamp?
        return latestVersion > 0 && 110 < latestVersion
                && suggestedUpdateDate > 0L
                && System.currentTimeMillis() > suggestedUpdateDate;
    }
}
