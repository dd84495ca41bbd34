/*
 * Robolectric tests of the launch screen: it routes to Login or Home depending on the stored
 * session, and shows an update dialog when the backend reports a newer version code. The update
 * test runs a second StubServer that is told the higher version through a system property. It
 * points ApiClient at that server and restores the shared stub's URL afterwards, even when the
 * test fails.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.TestSupport.server;
import static com.selnerel.fantasybazar.TestSupport.waitFor;
import static com.selnerel.fantasybazar.TestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.LoginActivity;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensLoginWithoutSessionAndHomeWithOne() {
        // Starts the stub with no session stored, so the launch screen must route to Login.
        server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = waitForStartedActivity(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The key "bearer x" was never issued by the stub, yet the launch screen routes to Home,
        // so this routing depends on the stored session alone.
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(true, "bearer x", "9876543210");
        // A new MainActivity is needed, because the first one has already routed away.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = waitForStartedActivity(main);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerServerVersionAsksForTheUpdate() throws Exception {
        // Keeps the shared stub's URL so the finally block can restore it.
        String shared = "http://127.0.0.1:" + server().getPort() + "/";
        // The property is set only while the second server starts and is cleared at once, so only
        // that server reports VERSION_CODE + 1. For example, a build with version code 5 gets 6
        // from it.
        System.setProperty("stub.version", String.valueOf(BuildConfig.VERSION_CODE + 1));
        StubServer newer = StubServer.start(0);
        System.clearProperty("stub.version");
        System.setProperty("api.base.url", "http://127.0.0.1:" + newer.getPort() + "/");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update available", shadowOf(dialog).getTitle().toString());
            // While the dialog is up, the launch screen neither starts another screen nor
            // finishes.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(main.isFinishing());

            // The positive button opens the store listing.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = waitForStartedActivity(main);
            assertEquals("https://play.google.com/store/apps/details?id=com.selnerel.fantasybazar", store.getDataString());
        } finally {
            System.setProperty("api.base.url", shared);
            newer.stop();
        }
    }
}
