/*
 * Robolectric tests of the More menu, the feedback form, the change-password screen and how Home
 * reacts to a key the backend rejects. All of them run against the in-process backend replacement
 * that TestSupport starts and points ApiClient at. Each test first stores a session: a real one
 * from loggedInUser, or a stale one in the last test. It then builds the screen, drives it with
 * click and type, and polls the main looper with waitFor until the asynchronous result lands. Only
 * then does it check started intents, toasts, session state and what the stub server recorded.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.AboutUsActivity;
import com.selnerel.fantasybazar.activity.ChangePassword;
import com.selnerel.fantasybazar.activity.ExpertAnalysisFormActivity;
import com.selnerel.fantasybazar.activity.FaqActivity;
import com.selnerel.fantasybazar.activity.FeedbackFormActivity;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.LoginActivity;
import com.selnerel.fantasybazar.activity.MoreActivity;
import com.selnerel.fantasybazar.activity.ProfileActivity;
import com.selnerel.fantasybazar.activity.TermsandConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.adapter.rxjava2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void moreRowsOpenTheirScreensAndLogoutEndsTheSession() {
        // Registers a fresh mobile with password secret1, logs in and stores "bearer " plus the
        // returned key as the session; that stored key is what is read back before logout.
        String mobile = loggedInUser("secret1");
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so an
        // entry added to one needs a partner at the same index in the other. For example, index 3
        // pairs Home_fabicon with HomeActivity.
        int[] rows = {R.id.profileLL, R.id.feedback_ll, R.id.changepassword_ll, R.id.Home_fabicon, R.id.aboutus_ll,
                R.id.faq_ll, R.id.terms_ll, R.id.btn_submit_expert_analysis};
        Class<?>[] screens = {ProfileActivity.class, FeedbackFormActivity.class, ChangePassword.class, HomeActivity.class,
                AboutUsActivity.class, FaqActivity.class, TermsandConditionActivity.class, ExpertAnalysisFormActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only its own click's start. There is no waitFor here, so each start must already
            // have happened inside performClick.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        click(activity, R.id.invitefriends);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        // The invite row opens the store listing with a view intent carrying a URL rather than a
        // component, so it is checked apart from the loop.
        assertEquals(Intent.ACTION_VIEW, invite.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.selnerel.fantasybazar", invite.getDataString());

        // The key is captured before logout, because afterwards the session no longer holds it; it
        // carries the "bearer " prefix that loggedInUser stored.
        String key = new UserSessionManager(activity).getUserId();
        click(activity, R.id.helpdesk_ll);
        // Logout involves a request, so the test polls the looper until the Login start appears
        // instead of reading the queue at once.
        Intent next = waitForStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new UserSessionManager(activity).isUserLoggedIn());
        // Logout must revoke the key on the server too: a later request with it has to fail with
        // HTTP 401. If the call succeeds, the AssertionError is not an HttpException, so it
        // escapes the catch and fails the test.
        try {
            api().userFullDetails(key).blockingFirst();
            throw new AssertionError("the key still works after logout");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void feedbackIsPrefilledAndSent() {
        String mobile = loggedInUser("secret1");
        // The name is stored in the session before the form is built, because the prefill is
        // checked right after setup.
        new UserSessionManager(RuntimeEnvironment.getApplication()).setName("Asha Rao");
        FeedbackFormActivity activity = Robolectric.buildActivity(FeedbackFormActivity.class).setup().get();
        assertEquals("Asha Rao", ((EditText) activity.findViewById(R.id.edt_username)).getText().toString());
        assertEquals(mobile, ((EditText) activity.findViewById(R.id.edt_usermobilenumber)).getText().toString());
        type(activity, R.id.edt_description, "Please add hockey contests");
        click(activity, R.id.btn_send);

        // Sending is asynchronous; the activity finishing is the sign that the reply was handled,
        // and only then is the toast checked.
        waitFor(activity::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The stub is a static singleton shared by every test in the JVM, so its feedback list may
        // hold earlier entries; the last one is this test's.
        assertEquals("Please add hockey contests", server().feedback.get(server().feedback.size() - 1).get("description").getAsString());
    }

    @Test
    public void changePasswordChecksTheOldOneOnTheServerThenReturnsToLogin() {
        String mobile = loggedInUser("secret1");
        ChangePassword activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // The new and confirm fields match, so the only check that can fail is the server-side
        // comparison of the old password.
        type(activity, R.id.edt_oldpassword, "wrong1");
        type(activity, R.id.edt_newpassword, "newpass9");
        type(activity, R.id.edt_confirmpassword, "newpass9");
        click(activity, R.id.btn_changepassword);
        waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        // Only the old password is retyped; the new and confirm fields keep their earlier values.
        type(activity, R.id.edt_oldpassword, "secret1");
        click(activity, R.id.btn_changepassword);
        Intent next = waitForStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stub's users map is keyed by mobile, and it must now hold the new password.
        assertEquals("newpass9", server().users.get(mobile).password);
    }

    @Test
    public void unknownKeyOnHomeLogsOut() {
        // Stores a session whose key the stub never issued.
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(true, "bearer stale", "9800000000");
        // No loggedInUser call here, so server() is needed to start the stub and point ApiClient
        // at it before Home is built.
        server();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The cleared session shows that the rejection has been handled.
        waitFor(() -> new UserSessionManager(activity).getUserId() == null);
        // Started intents are consumed in order: first a HomeActivity start, then the Login one.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The CLEAR_TASK bit must be set so that Login replaces the whole task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
