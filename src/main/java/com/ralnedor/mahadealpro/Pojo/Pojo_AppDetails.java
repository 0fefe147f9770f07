/*
 * Holds the app-details response that Gson fills from the JSON keys "VersionCode" and
 * "VersionDetails", as returned by UserServices.getAppDetails; the accessors only read and write
 * those two fields.
 */
package com.ralnedor.mahadealpro.Pojo;

import com.google.gson.annotations.SerializedName;

public class Pojo_AppDetails {

    @SerializedName("VersionCode")
    private int VersionCode;
    @SerializedName("VersionDetails")
    private String VersionDetails;

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public String getVersionDetails() {
        return VersionDetails;
    }

    public void setVersionDetails(String versionDetails) {
        VersionDetails = versionDetails;
    }
}
