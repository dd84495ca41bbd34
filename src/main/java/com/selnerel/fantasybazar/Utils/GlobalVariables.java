/*
 * The process-wide Application object, reached by any activity through getApplication(), so the
 * match fields act as memory shared between screens. Values exist only in memory: they are null
 * until set, and are lost when the process ends. onCreate runs before any activity, which is where
 * Firebase is started.
 */
package com.selnerel.fantasybazar.Utils;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The application: holds the match picked on the home screen for AnalysisActivity's header and
 * starts Firebase from the project settings in the string resources.
 */
public class GlobalVariables extends Application {
    /**
     * All six values are null until a screen sets them; nothing here checks that they belong to
     * the same match.
     */
    private String team1, team2, matchTime, series, team1Image, team2Image;

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard skips initialisation when a default app already exists, since a second
        // initializeApp for the default name throws IllegalStateException.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getTeam1Image() {
        return team1Image;
    }

    public void setTeam1Image(String team1Image) {
        this.team1Image = team1Image;
    }

    public String getTeam2Image() {
        return team2Image;
    }

    public void setTeam2Image(String team2Image) {
        this.team2Image = team2Image;
    }
}
