/*
 * Wraps one private SharedPreferences file under fixed keys. Each setter opens its own editor and
 * calls apply, so the in-memory value changes at once and the disk write happens in the
 * background. Getters return fallbacks when a key is missing: false for the login flag, null for
 * the user id and notification token, and an empty string for mobile and name. logoutUser erases
 * every key and then restarts the app at the login screen.
 */
package com.selnerel.fantasybazar.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnerel.fantasybazar.activity.LoginActivity;

/**
 * The logged-in user's session and cached profile, kept in SharedPreferences.
 */
public class UserSessionManager {
    private static final String PREF_NAME = "FantasyBazarSession";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DOB = "dob";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TEAM_NAME = "teamName";
    private static final String KEY_REFERAL_CODE = "referalCode";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_NOTIFICATION_TOKEN = "notificationToken";
    private static final String KEY_OTP_EMAIL = "otpEmail";
    private static final String KEY_OTP_PASSWORD = "otpPassword";
    private static final String KEY_OTP_FROM = "otpFrom";

    private Context context;
    private SharedPreferences pref;

    /**
     * The context is kept for logoutUser; an application context is enough because the login
     * intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    public UserSessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * userId is the whole Authorization value ("bearer " and the auth key).
     */
    public void createUserLoginSession(boolean isLogin, String userId, String mobile) {
        // All three values go in one editor, so they are applied together and a reader never sees
        // the flag without the id.
        pref.edit().putBoolean(IS_USER_LOGIN, isLogin).putString(KEY_USER_ID, userId)
                .putString(KEY_MOBILE, mobile).apply();
    }

    /**
     * Defaults to false, so a fresh install or a cleared session counts as logged out.
     */
    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    /**
     * Null when no session was stored, so callers that send it as a header must handle that case.
     */
    public String getUserId() {
        return pref.getString(KEY_USER_ID, null);
    }

    public String getMobile() {
        return pref.getString(KEY_MOBILE, "");
    }

    /**
     * Overwrites only the mobile number; the login flag and user id are left as they are.
     */
    public void setMobile(String mobile) {
        pref.edit().putString(KEY_MOBILE, mobile).apply();
    }

    public String getName() {
        return pref.getString(KEY_NAME, "");
    }

    public void setName(String name) {
        pref.edit().putString(KEY_NAME, name).apply();
    }

    public void setEmail(String email) {
        pref.edit().putString(KEY_EMAIL, email).apply();
    }

    public void setDob(String dob) {
        pref.edit().putString(KEY_DOB, dob).apply();
    }

    public void setImage(String image) {
        pref.edit().putString(KEY_IMAGE, image).apply();
    }

    public void setTeamName(String teamName) {
        pref.edit().putString(KEY_TEAM_NAME, teamName).apply();
    }

    public void setReferalCode(String referalCode) {
        pref.edit().putString(KEY_REFERAL_CODE, referalCode).apply();
    }

    public void setVerified(boolean verified) {
        pref.edit().putBoolean(KEY_VERIFIED, verified).apply();
    }

    /**
     * Null until a token is saved, and null again after logoutUser clears the file.
     */
    public String getNotificationToken() {
        return pref.getString(KEY_NOTIFICATION_TOKEN, null);
    }

    public void setNotificationToken(String token) {
        pref.edit().putString(KEY_NOTIFICATION_TOKEN, token).apply();
    }

    /**
     * Remembers whom a password-reset code was sent to.
     */
    public void setOtp_email(String email, String password, String from) {
        // The three values are written in one apply, so they stay consistent with each other.
        pref.edit().putString(KEY_OTP_EMAIL, email).putString(KEY_OTP_PASSWORD, password)
                .putString(KEY_OTP_FROM, from).apply();
    }

    /**
     * Clears the session and opens the login screen as a new task.
     */
    public void logoutUser() {
        // clear removes every key in this file, including the notification token and the reset
        // data, not only the login values.
        pref.edit().clear().apply();
        Intent i = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen; adding CLEAR_TASK empties the old
        // back stack, so Back cannot return to screens of the logged-out user.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
