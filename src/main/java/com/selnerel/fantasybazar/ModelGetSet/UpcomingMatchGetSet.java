/*
 * Gson model for a response carrying a boolean status flag and a list of upcoming match details,
 * with plain getters and setters for both fields.
 */
package com.selnerel.fantasybazar.ModelGetSet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpcomingMatchGetSet {
    @Expose
    @SerializedName("status")
    private Boolean status;
    /**
     * Stays null when the JSON has no "upcoming" key, so callers of getUpcoming must handle null
     * as well as an empty list.
     */
    @Expose
    @SerializedName("upcoming")
    private List<ResponseClass.getMatchDetails> upcoming = null;

    public List<ResponseClass.getMatchDetails> getUpcoming() {
        return upcoming;
    }

    public void setUpcoming(List<ResponseClass.getMatchDetails> upcoming) {
        this.upcoming = upcoming;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }


}
