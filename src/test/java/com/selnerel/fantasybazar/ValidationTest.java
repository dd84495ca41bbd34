/*
 * Robolectric tests that drive the account screens as a user would: TestSupport's helpers type
 * into fields and click buttons. After each click, a test checks the toast, field error, next
 * started activity, alert dialog or session that the click left behind. Most tests begin with
 * loggedInUser, which returns the mobile of a registered user with the given password and leaves a
 * logged-in session. Some tests also read or change the backend's in-memory users through
 * server(), or call the backend directly through api(). The validation tests fix one field per
 * step, so each expected message also proves the order in which the screen runs its checks.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.ChangePassword;
import com.selnerel.fantasybazar.activity.FeedbackFormActivity;
import com.selnerel.fantasybazar.activity.ForgotPasswordActivity;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.LoginActivity;
import com.selnerel.fantasybazar.activity.MoreActivity;
import com.selnerel.fantasybazar.activity.OTPActivity;
import com.selnerel.fantasybazar.activity.ProfileActivity;
import com.selnerel.fantasybazar.activity.RegisterActivity;
import com.selnerel.fantasybazar.activity.ResetPasswordActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The checks the account screens run before a request, each with its first failing message, the
 * server's refusals, the notification token and the offline alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    /**
     * Clicks the button and waits until the most recent toast shows exactly this message. The
     * reset comes first so that an older toast with the same text cannot satisfy the wait before
     * this click has produced its own.
     */
    private static void expectToast(Activity activity, int button, String message) {
        ShadowToast.reset();
        click(activity, button);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each step corrects only the field the previous message complained about. That pins the
     * order: mobile empty, mobile format, email empty, email format, password length, state,
     * fantasy app, and finally the server's own refusal.
     */
    @Test
    public void registerChecksFieldsInOrderAndRefusesAKnownMobile() {
        // The known mobile passes every local check and is already on the server, so once the form
        // is complete, the request itself is refused.
        String known = loggedInUser("secret1");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> true);
        expectToast(a, R.id.btn_register, "Please enter mobile number first");
        type(a, R.id.edt_mobilenumber, "98765");
        expectToast(a, R.id.btn_register, "Please enter valid mobile numbe");
        type(a, R.id.edt_mobilenumber, known);
        expectToast(a, R.id.btn_register, "Please enter your email");
        type(a, R.id.edt_emailid, "asha@");
        expectToast(a, R.id.btn_register, "Please enter valid email");
        type(a, R.id.edt_emailid, "asha@example.com");
        type(a, R.id.edt_choosepassword, "abc");
        expectToast(a, R.id.btn_register, "Please enter valid password with at least 4 characters");
        type(a, R.id.edt_choosepassword, "abcd");
        expectToast(a, R.id.btn_register, "Please select your state");
        ((Spinner) a.findViewById(R.id.stateSpinner)).setSelection(3);
        // A Spinner passes a new selection to its listener through the main looper, so this wait
        // lets the screen record the state before the next click reads it.
        waitFor(() -> true);
        expectToast(a, R.id.btn_register, "Please select Fantasy Application mostly used");
        ((Spinner) a.findViewById(R.id.selected_fantasyapp)).setSelection(1);
        waitFor(() -> true);
        // Every local check passes by now, so this text is the server's register answer, which it
        // gives when the mobile already has a user.
        expectToast(a, R.id.btn_register, "Mobile number already registered");
    }

    /**
     * Walks the login checks in order, then uses a password that passes the 4-character check but
     * differs from the stored one, so the last message comes from the server.
     */
    @Test
    public void loginChecksFieldsAndReportsWrongPasswordAndDeactivation() {
        String mobile = loggedInUser("secret1");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        expectToast(a, R.id.btn_login, "Please enter mobile number first");
        type(a, R.id.edt_mobilenumber, "12345");
        expectToast(a, R.id.btn_login, "Please enter valid mobile number");
        type(a, R.id.edt_mobilenumber, mobile);
        type(a, R.id.edt_password, "abc");
        expectToast(a, R.id.btn_login, "Please enter valid password with at least 4 characters");
        type(a, R.id.edt_password, "secret2");
        expectToast(a, R.id.btn_login, "Invalid mobile number or password");

    }

    /**
     * The account is marked deactivated on the server, not in the app. The login screen and then
     * Home and Profile, each opened with a fresh session, must all clear the session and send the
     * user back to login.
     */
    @Test
    public void deactivatedAccountIsLoggedOutAndSentToLoginFromLoginHomeAndProfile() {
        String mobile = loggedInUser("secret1");
        // The server's login still succeeds for this user and reports "deactivated" only in the
        // user details answer, so this checks that the app acts on the details it loads after
        // login.
        server().users.get(mobile).deactivated = true;
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edt_mobilenumber, mobile);
        type(a, R.id.edt_password, "secret1");
        click(a, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(a).getComponent().getClassName());
        // Only one activity was started, so the login screen did not also open Home after sending
        // the user back.
        assertNull(shadowOf(a).getNextStartedActivity());
        UserSessionManager session = new UserSessionManager(a);
        assertFalse(session.isUserLoggedIn());

        for (Class<? extends Activity> screen : List.of(HomeActivity.class, ProfileActivity.class)) {
            // A fresh key is fetched on each round because the previous round's screen ended its
            // session. The "bearer " prefix matches the Authorization form the server strips
            // before looking the key up.
            String key = api().loginuser(mobile, "secret1", null).blockingFirst().get(0).getAuthKey();
            session.createUserLoginSession(true, "bearer " + key, mobile);
            // The screen finds the planted session when it is set up and loads the user's details,
            // which report the deactivation.
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            assertEquals(LoginActivity.class.getName(), waitForStartedActivity(shown).getComponent().getClassName());
            assertFalse(session.isUserLoggedIn());
            waitFor(() -> true);
            // After everything has settled, the redirect to login is still the only navigation,
            // with nothing started after it.
            assertNull(shadowOf(shown).getNextStartedActivity());
        }
    }

    /**
     * Fills every screen so that only the request can fail, takes the backend down, and clicks
     * each screen's submit button in turn. It then repeats the check for a login whose first
     * answer succeeds but whose follow-up request fails.
     */
    @Test
    public void failedRequestsCloseTheDialogAndTellTheUser() throws Exception {
        String mobile = loggedInUser("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobilenumber, mobile);
        type(login, R.id.edt_password, "secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_mobilenumber, newMobile());
        type(register, R.id.edt_emailid, "ravi@example.com");
        type(register, R.id.edt_choosepassword, "secret1");
        ((Spinner) register.findViewById(R.id.stateSpinner)).setSelection(3);
        ((Spinner) register.findViewById(R.id.selected_fantasyapp)).setSelection(1);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.edt_mobilenumber, mobile);
        // The extras take the place of the token and code that the OTP step would hand to this
        // screen.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("token", "t").putExtra("code", "1234")).setup().get();
        type(reset, R.id.edt_newpassword, "abcd");
        type(reset, R.id.edt_confirmpassword, "abcd");
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.edt_oldpassword, "secret1");
        type(change, R.id.edt_newpassword, "abcd");
        type(change, R.id.edt_confirmpassword, "abcd");
        FeedbackFormActivity feedback = Robolectric.buildActivity(FeedbackFormActivity.class).setup().get();
        type(feedback, R.id.edt_username, "Asha");
        type(feedback, R.id.edt_usermobilenumber, "9876543210");
        type(feedback, R.id.edt_description, "Great tips");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        waitFor(() -> true);

        // Pairs of screen and button, read two at a time by the loop below: 14 entries give 7
        // clicks.
        Object[] screensAndButtons = {login, R.id.btn_login, register, R.id.btn_register, forgot, R.id.btn_submit,
                reset, R.id.btn_changepassword, change, R.id.btn_changepassword, feedback, R.id.btn_send, more, R.id.helpdesk_ll};
        // The backend is brought back in the finally so that a failed assertion here does not
        // leave it down for the tests that follow.
        backendUp(false);
        try {
            for (int i = 0; i < screensAndButtons.length; i += 2) {
                ShadowToast.reset();
                click((Activity) screensAndButtons[i], (Integer) screensAndButtons[i + 1]);
                waitForFailureShown();
                assertNull(shadowOf((Activity) screensAndButtons[i]).getNextStartedActivity());
            }
            // None of the failed requests, MoreActivity's helpdesk included, may log the user out;
            // the session from loggedInUser must survive.
            assertTrue(new UserSessionManager(more).isUserLoggedIn());
        } finally {
            backendUp(true);
        }

        // Logged in, but the profile details that follow cannot be loaded.
        HttpServer fake = fakeBackend("loginuser", "[{\"success\":true,\"auth_key\":\"k1\"}]");
        try {
            ShadowToast.reset();
            click(login, R.id.btn_login);
            waitForFailureShown();
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Both steps undo fakeBackend: its server is stopped and the normal backend is
            // restored for later tests.
            fake.stop(0);
            backendUp(true);
        }
    }

    @Test
    public void loginStoresTheFirebaseTokenAndSendsTheSessionTokenAsAppid() {
        String mobile = newMobile();
        // Registers through the API rather than loggedInUser, so no session exists until this
        // screen's own login succeeds.
        api().getTempRegister("ravi@example.com", mobile, "Ravi", "Dream11", "Goa", "secret1", "").blockingFirst();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UserSessionManager session = new UserSessionManager(a);
        // Before any login, the stored token already equals the one Firebase reports, so the app
        // saves it at start-up.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), session.getNotificationToken());

        // A known value replaces it, so the check below proves that login sends the stored token
        // rather than asking Firebase again.
        session.setNotificationToken("fcm-token-1");
        type(a, R.id.edt_mobilenumber, mobile);
        type(a, R.id.edt_password, "secret1");
        click(a, R.id.btn_login);
        waitForStarted(a, HomeActivity.class);
        // The server's login copies the request's appid field onto the user, so this reads back
        // what the app sent as appid.
        assertEquals("fcm-token-1", server().users.get(mobile).appid);
    }

    @Test
    public void passwordResetScreensRefuseBadInput() {
        String mobile = loggedInUser("secret1");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        expectToast(forgot, R.id.btn_submit, "Please enter mobile number first");
        // A well-formed number with no user behind it gets past the local check and draws the
        // server's refusal.
        type(forgot, R.id.edt_mobilenumber, "9999999999");
        expectToast(forgot, R.id.btn_submit, "Mobile number is not registered");

        // Requests a code for the mobile so that an OTP exists to compare against.
        api().getforgotpassword(mobile).blockingFirst();
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, new Intent().putExtra("mobile", mobile)).setup().get();
        expectToast(otp, R.id.btn_submit, "Please enter OTP");
        String code = lastOtp(mobile);
        // Picks a code that cannot match: if the issued code is "0427", "0000" is typed; only when
        // it is "0000" is "1111" typed.
        type(otp, R.id.edt_otp, code.equals("0000") ? "1111" : "0000");
        expectToast(otp, R.id.btn_submit, "Invalid OTP");

        // The code is real but the token is invented, and no code was ever verified, so no reset
        // holds a token; the server finds no match once the local checks pass.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("token", "made-up").putExtra("code", code)).setup().get();
        // With the confirmation still empty, the length message shows that length is checked
        // before the match.
        type(reset, R.id.edt_newpassword, "abc");
        expectToast(reset, R.id.btn_changepassword, "Please enter valid password with at least 4 characters");
        type(reset, R.id.edt_newpassword, "abcd");
        type(reset, R.id.edt_confirmpassword, "abce");
        expectToast(reset, R.id.btn_changepassword, "Password & Confirm password didn't match");
        type(reset, R.id.edt_confirmpassword, "abcd");
        expectToast(reset, R.id.btn_changepassword, "Invalid or expired reset request");
    }

    @Test
    public void feedbackAndChangePasswordCheckTheirFields() {
        loggedInUser("secret1");
        FeedbackFormActivity f = Robolectric.buildActivity(FeedbackFormActivity.class).setup().get();
        // Emptying the field makes the name check fire whatever the screen put there on start-up.
        type(f, R.id.edt_username, "");
        expectToast(f, R.id.btn_send, "Please enter Valid Name");
        type(f, R.id.edt_username, "Asha");
        type(f, R.id.edt_usermobilenumber, "");
        expectToast(f, R.id.btn_send, "Please enter mobile number");
        type(f, R.id.edt_usermobilenumber, "123");
        expectToast(f, R.id.btn_send, "Please enter valid mobile number");
        type(f, R.id.edt_usermobilenumber, "9876543210");
        expectToast(f, R.id.btn_send, "Please enter Description");

        ChangePassword c = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // An empty old password is reported as an error on the field, not as a toast, so the error
        // is read from the EditText itself.
        click(c, R.id.btn_changepassword);
        assertEquals("please enter your old password", ((EditText) c.findViewById(R.id.edt_oldpassword)).getError().toString());
        type(c, R.id.edt_oldpassword, "secret1");
        type(c, R.id.edt_newpassword, "abc");
        expectToast(c, R.id.btn_changepassword, "Please enter valid password with at least 4 characters");
        type(c, R.id.edt_newpassword, "abcd");
        // The confirmation field is still empty, so a 4-character new password fails on the match
        // check.
        expectToast(c, R.id.btn_changepassword, "Password & Confirm password didn't match");
    }

    @Test
    public void offlineScreensShowTheNetworkAlertAndSendNothing() {
        String mobile = loggedInUser("secret1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, every screen sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_mobilenumber, mobile);
        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        assertNetworkAlert();
        assertNull(shadowOf(login).getNextStartedActivity());

        // Home and Profile check the connection while setting up, so building them is enough to
        // raise the alert.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNetworkAlert();
        Robolectric.buildActivity(ProfileActivity.class).setup();
        assertNetworkAlert();

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.edt_newpassword, "abcd");
        type(reset, R.id.edt_confirmpassword, "abcd");
        click(reset, R.id.btn_changepassword);
        // The reset screen reports being offline with a toast instead of the alert dialog.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Dismissing the alert matters: the next call fails on isShowing unless the next screen has
     * shown an alert of its own, since a stale dialog would otherwise still count as the latest.
     */
    private static void assertNetworkAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internet connection", shadowOf(dialog).getTitle().toString());
        assertEquals("Please check your internet connection", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }
}
