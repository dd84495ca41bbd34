package com.selnerel.fantasybazar.ModelGetSet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app version the server holds as current, compared with BuildConfig.VERSION_CODE.
 */
public class VersionGetSet {
    @Expose
    @SerializedName("version")
    private int version;

    public int getVersion() {
        return version;
    }
}
