/*
 * Drives the account screens under Robolectric against the stub backend reached through
 * TestSupport: registration, login, the forgot-password request, OTP entry and password reset.
 * Each test builds one screen, fills its fields with type, taps with click and reads the next
 * screen's intent from waitForStartedActivity. It then checks what the backend recorded through
 * server() or api(). Tests for the later steps set up the earlier ones with direct, blocking API
 * calls instead of the screens. Each test gets its own user from newMobile or loggedInUser.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.ForgotPasswordActivity;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.LoginActivity;
import com.selnerel.fantasybazar.activity.OTPActivity;
import com.selnerel.fantasybazar.activity.RegisterActivity;
import com.selnerel.fantasybazar.activity.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerStoresTheUserAndOpensLogin() {
        // This number keys the server's user record that is read back at the end of the test.
        String mobile = newMobile();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.edt_name, "Ravi Kumar");
        type(activity, R.id.edt_mobilenumber, mobile);
        type(activity, R.id.edt_emailid, "ravi@example.com");
        type(activity, R.id.edt_choosepassword, "secret1");
        ((Spinner) activity.findViewById(R.id.stateSpinner)).setSelection(6);
        ((Spinner) activity.findViewById(R.id.selected_fantasyapp)).setSelection(2);
        // The condition is already true, so this wait returns on its first check; it runs after
        // the spinner selections and before the register tap.
        waitFor(() -> true);
        click(activity, R.id.btn_register);

        Intent next = waitForStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Registered successfully, please login", ShadowToast.getTextOfLatestToast());
        // Spinner positions 6 and 2 above must reach the server as these two stored values, read
        // by mobile number from the stub's users map.
        assertEquals("Goa", server().users.get(mobile).state);
        assertEquals("Dream11", server().users.get(mobile).fantasyType);
    }

    @Test
    public void loginStoresTheBearerKeyLoadsDetailsAndOpensHome() {
        String mobile = newMobile();
        // Registers through the API and blocks for the reply, so the user exists before the login
        // screen is built.
        api().getTempRegister("ravi@example.com", mobile, "Ravi Kumar", "Dream11", "Goa", "secret1", "").blockingFirst();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edt_mobilenumber, mobile);
        type(activity, R.id.edt_password, "secret1");
        click(activity, R.id.btn_login);

        Intent next = waitForStartedActivity(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isUserLoggedIn());
        // The session stores the key returned at login with its "bearer " prefix, and other tests
        // pass getUserId() straight to the API.
        assertTrue(session.getUserId().startsWith("bearer "));
        assertEquals("Ravi Kumar", session.getName());
        // After starting home, the login screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheCodeAndOpensOtp() {
        // Only the mobile number of this registered user is used here.
        String mobile = loggedInUser("secret1");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(activity, R.id.edt_mobilenumber, mobile);
        click(activity, R.id.btn_submit);

        Intent next = waitForStartedActivity(activity);
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("mobile"));
        // The stub records each code it sends, so a non-null lastOtp shows the request reached the
        // server.
        assertNotNull(lastOtp(mobile));
    }

    @Test
    public void otpCheckedByTheServerOpensResetWithTokenAndCode() {
        String mobile = loggedInUser("secret1");
        // Requests a code through the API, so the OTP screen has a pending code to resend and
        // check.
        api().getforgotpassword(mobile).blockingFirst();
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
        String first = lastOtp(mobile);
        click(activity, R.id.txt_resend);
        // Waiting for the resend's toast makes lastOtp below return the resent code rather than
        // the first one.
        waitFor(() -> "OTP sent again".equals(ShadowToast.getTextOfLatestToast()));
        String code = lastOtp(mobile);
        type(activity, R.id.edt_otp, code);
        click(activity, R.id.btn_submit);

        Intent next = waitForStartedActivity(activity);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The typed code is passed on together with a server token, the two extras the reset
        // screen is given in the next test.
        assertEquals(code, next.getStringExtra("code"));
        assertNotNull(next.getStringExtra("token"));
    }

    @Test
    public void resetPasswordSetsTheNewPasswordAndReturnsToLogin() {
        String mobile = loggedInUser("secret1");
        api().getforgotpassword(mobile).blockingFirst();
        String code = lastOtp(mobile);
        // Performs through the API the same code check the OTP screen does; the token it returns
        // and the code become the reset screen's extras.
        String token = api().getmatchCodeForReset(mobile, code).blockingFirst().getToken();
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("token", token).putExtra("code", code)).setup().get();
        type(activity, R.id.edt_newpassword, "newpass9");
        type(activity, R.id.edt_confirmpassword, "newpass9");
        click(activity, R.id.btn_changepassword);

        Intent next = waitForStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // API logins with both passwords show the new one works and the old one no longer does;
        // the third argument is null here.
        assertTrue(api().loginuser(mobile, "newpass9", null).blockingFirst().get(0).getSuccess());
        assertFalse(api().loginuser(mobile, "secret1", null).blockingFirst().get(0).getSuccess());
    }
}
