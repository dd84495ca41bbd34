package com.selnerel.fantasybazar.ModelGetSet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One home banner: its image, what a tap does (type) and where it leads (url).
 */
public class bannersGetSet {
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("url")
    private String url;

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
