/*
 * Fetches the current Firebase instance-ID token when onTokenRefresh is called, logs that a token
 * arrived without printing it, and passes the token to sendRegistrationToServer.
 */
package com.selnerel.fantasybazar.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selnerel.fantasybazar.Utils.UserSessionManager;

public class FirebaseIDService {
    private static final String TAG="FirebaseIDService";
UserSessionManager session;
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "Refreshed token received");
        System.out.println("Refreshed token received");
        sendRegistrationToServer(refreshedToken);

    }
    private  void sendRegistrationToServer(String token){

    }
}
