/*
 * Response shapes that Gson fills by reflection from the JSON keys named in each SerializedName,
 * with no setters, so values come only from parsing. The outer class carries the fields shared
 * across endpoints; any key a response lacks stays null for objects, or 0 for int fields. Nested
 * static classes describe other payloads: a profile, a match, a promotion, and the rows of the
 * matchname and analysis lists. Callers read the getters and choose which fields matter for the
 * endpoint they called.
 */
package com.selnerel.fantasybazar.ModelGetSet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The common answer of most endpoints: a success flag, a message, and whatever the endpoint adds
 * (auth key, reset token, match names, analyses). Nested classes are the rows of the other lists.
 */
public class ResponseClass {
    /**
     * Boxed, so a response without "success" leaves it null; OTPActivity unboxes it straight in an
     * if, so the endpoints it calls must always send this key.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Per UserSessionManager, "bearer " followed by this key is the Authorization value that it
     * stores as the user id.
     */
    @Expose
    @SerializedName("auth_key")
    private String authKey;
    /**
     * OTPActivity forwards this as the "token" extra to ResetPasswordActivity after a correct
     * reset code.
     */
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * Null, not an empty list, means the response had no "matchname" key; Gson replaces the field
     * only when the key is present, so callers must null-check before iterating.
     */
    @Expose
    @SerializedName("matchname")
    private List<getMatchName> matchname = null;
    /**
     * Same rule as matchname: null when the key is absent, otherwise the parsed rows in server
     * order.
     */
    @Expose
    @SerializedName("analysis")
    private List<getAnalysisDetails> analysis = null;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the parsed list itself rather than a copy, so changes made by a caller are seen by
     * every other reader of this response.
     */
    public List<getMatchName> getMatchname() {
        return matchname;
    }

    public List<getAnalysisDetails> getAnalysis() {
        return analysis;
    }

    /**
     * A profile payload with its own success flag, so it is parsed as a whole response rather than
     * nested in the outer class.
     */
    public static class getuserfulldetails {
        @Expose
        @SerializedName("success")
        private Boolean success;
        @Expose
        @SerializedName("username")
        private String username;
        @Expose
        @SerializedName("email")
        private String email;
        @Expose
        @SerializedName("mobile")
        private String mobile;
        @Expose
        @SerializedName("dob")
        private String dob;
        @Expose
        @SerializedName("image")
        private String image;
        @Expose
        @SerializedName("team")
        private String team;
        @Expose
        @SerializedName("refer_code")
        private String referCode;
        /**
         * An Integer here, while UserSessionManager.setVerified takes a boolean, so any caller has
         * to convert it and deal with null.
         */
        @Expose
        @SerializedName("verified")
        private Integer verified;
        @Expose
        @SerializedName("activation_status")
        private String activationStatus;
        @Expose
        @SerializedName("state")
        private String state;
        /**
         * The Java name differs from the JSON key "sport_type"; only the SerializedName value
         * decides the mapping.
         */
        @Expose
        @SerializedName("sport_type")
        private String sportstype;

        public Boolean getSuccess() {
            return success;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDob() {
            return dob;
        }

        public String getImage() {
            return image;
        }

        public String getTeam() {
            return team;
        }

        public String getReferCode() {
            return referCode;
        }

        public Integer getVerified() {
            return verified;
        }

        public String getActivationStatus() {
            return activationStatus;
        }

        public String getState() {
            return state;
        }

        public String getSportstype() {
            return sportstype;
        }
    }

    /**
     * Serializable so a match can travel in Intent extras or a Bundle; allMAtchesGetSet holds
     * lists of these per tab.
     */
    public static class getMatchDetails implements Serializable {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("seriesname")
        private String seriesname;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("team1name")
        private String team1name;
        @Expose
        @SerializedName("team2name")
        private String team2name;
        @Expose
        @SerializedName("team1logo")
        private String team1logo;
        @Expose
        @SerializedName("team2logo")
        private String team2logo;
        /**
         * Kept as the raw string the server sends; no parsing or time zone handling happens here.
         */
        @Expose
        @SerializedName("time_start")
        private String timeStart;
        @Expose
        @SerializedName("launch_status")
        private String launchStatus;
        @Expose
        @SerializedName("sport_type")
        private String sportType;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSeriesname() {
            return seriesname;
        }

        public String getDescription() {
            return description;
        }

        public String getTeam1name() {
            return team1name;
        }

        public String getTeam2name() {
            return team2name;
        }

        public String getTeam1logo() {
            return team1logo;
        }

        public String getTeam2logo() {
            return team2logo;
        }

        public String getTimeStart() {
            return timeStart;
        }

        public String getLaunchStatus() {
            return launchStatus;
        }

        public String getSportType() {
            return sportType;
        }
    }

    /**
     * packageName and apklink fit Common.openApp: it launches the installed package, or opens the
     * link when that package cannot be launched.
     */
    public static class getshowallContest {
        @Expose
        @SerializedName("success")
        private Boolean success;
        @Expose
        @SerializedName("text")
        private String text;
        @Expose
        @SerializedName("image")
        private String image;
        @Expose
        @SerializedName("package_name")
        private String packageName;
        @Expose
        @SerializedName("apklink")
        private String apklink;

        public Boolean getSuccess() {
            return success;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getApklink() {
            return apklink;
        }
    }

    /**
     * One row of the outer matchname list, pairing a display name with its id.
     */
    public static class getMatchName {
        @Expose
        @SerializedName("matchname")
        private String matchname;
        /**
         * A primitive, so a row without "matchid" reads as 0 rather than null.
         */
        @Expose
        @SerializedName("matchid")
        private int matchid;

        public String getMatchname() {
            return matchname;
        }

        public int getMatchid() {
            return matchid;
        }
    }

    /**
     * One row of the outer analysis list; the id is boxed and may be null, while no_ofviews is a
     * primitive that defaults to 0.
     */
    public static class getAnalysisDetails {
        @Expose
        @SerializedName("id")
        private Integer id;
        @Expose
        @SerializedName("expert_name")
        private String expertName;
        @Expose
        @SerializedName("expert_analysis")
        private String expertAnalysis;
        @Expose
        @SerializedName("video_analysis")
        private String videoAnalysis;
        @Expose
        @SerializedName("fantasy_expert")
        private String fantasyExpert;
        @Expose
        @SerializedName("telg_link")
        private String telg_link;
        @Expose
        @SerializedName("no_ofviews")
        private int no_ofviews;

        public Integer getId() {
            return id;
        }

        public String getExpertName() {
            return expertName;
        }

        public String getExpertAnalysis() {
            return expertAnalysis;
        }

        public String getVideoAnalysis() {
            return videoAnalysis;
        }

        public String getFantasyExpert() {
            return fantasyExpert;
        }

        public String getTelg_link() {
            return telg_link;
        }

        public int getNo_ofviews() {
            return no_ofviews;
        }
    }
}
