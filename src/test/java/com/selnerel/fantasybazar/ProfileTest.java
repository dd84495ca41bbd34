/*
 * Robolectric tests of the profile screen: showing the stored details, editing and saving them,
 * ignoring a reply that arrives after the screen is destroyed, and uploading a photo through the
 * crop library's screen. The first and last tests use the stub backend through TestSupport. The
 * second starts its own HttpServer, which holds the reply on a latch until the screen is torn
 * down. pickAndCrop drives the crop activity by hand: it supplies the picked file and presses the
 * crop button. Its result intent is then fed back to the profile screen.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.ProfileActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileShowsTheDetailsAndSavesTheEdit() {
        // loggedInUser registers with the name Asha Rao, state Goa and app Dream11, which are the
        // values checked below.
        String mobile = loggedInUser("secret1");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.edt_name);
        Spinner state = activity.findViewById(R.id.stateSpinner);
        // Details arrive from a request, so the test waits for the name field instead of reading
        // it right after setup.
        waitFor(() -> "Asha Rao".equals(name.getText().toString()));
        assertEquals(mobile, ((EditText) activity.findViewById(R.id.edt_mobilenumber)).getText().toString());
        assertEquals("Goa", state.getSelectedItem());
        assertEquals("Dream11", ((Spinner) activity.findViewById(R.id.selected_fantasyapp)).getSelectedItem());
        // Fields stay read-only until btn_edit is clicked.
        assertFalse(name.isEnabled());

        click(activity, R.id.btn_edit);
        assertTrue(name.isEnabled());
        name.setText("Asha R");
        // Selection is by adapter position: position 11 must be the entry the stub later records
        // as Karnataka.
        state.setSelection(11);
        // A condition that always holds makes waitFor idle the main looper once for 10 ms, so the
        // spinner's selection callback runs before the update click.
        waitFor(() -> true);
        click(activity, R.id.btn_updateprofile);

        Intent next = waitForStartedActivity(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha R", server().users.get(mobile).fullname);
        assertEquals("Karnataka", server().users.get(mobile).state);
    }

    @Test
    public void leavingBeforeTheDetailsArriveDropsThem() throws Exception {
        // Only the stored session matters here; its key goes to the late server instead of the
        // stub.
        loggedInUser("secret1");
        // A backend that answers only once the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, bound to loopback only.
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        late.createContext("/", exchange -> {
            try {
                // The handler blocks until the screen is destroyed, so no reply can arrive while
                // the activity is alive.
                left.await();
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so the interrupt is wrapped.
                throw new IOException(e);
            }
            // A one-element array with the name Asha Rao: if the screen applied this late reply,
            // the name field would no longer be empty.
            byte[] body = "[{\"success\":true,\"username\":\"Asha Rao\",\"verified\":1,\"activation_status\":\"active\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        late.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + late.getAddress().getPort() + "/");
        try {
            ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
            // Tears the screen down through the whole lifecycle before the reply is released.
            screen.pause().stop().destroy();
            left.countDown();
            // Gives the request thread time to receive the reply; idling then runs any callback it
            // posted to the main looper.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", ((EditText) screen.get().findViewById(R.id.edt_name)).getText().toString());
        } finally {
            // Stops at once, with zero delay, and backendUp(true) points ApiClient back at the
            // stub even when an assertion fails.
            late.stop(0);
            backendUp(true);
        }
    }

    @Test
    public void photoGoesThroughTheCropScreenAndIsUploaded() throws Exception {
        String mobile = loggedInUser("secret1");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The camera icon starts the crop screen for a result under the library's request code.
        click(activity, R.id.camera_icon);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);

        // A 300 by 200 image is picked and cropped; the result intent carries the crop for the
        // profile screen.
        Intent result = pickAndCrop(crop.intent, 300, 200);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, result);
        waitFor(() -> "Profile image updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Reads the stored image URL back from the server using the session key.
        String image = api().userFullDetails(new com.selnerel.fantasybazar.Utils.UserSessionManager(activity).getUserId())
                .blockingFirst().get(0).getImage();
        try (InputStream in = new URL(image).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the upload ends up as JPEG even
            // though the picked file is PNG.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    /** Runs the crop screen: it asks for an image, gets a picked file, and crops it on its button. */
    static Intent pickAndCrop(Intent cropIntent, int width, int height) throws Exception {
        // Built with the crop intent so the library's activity reads its options from it; on setup
        // it starts a content picker, which is checked next.
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A solid-colour bitmap; PNG is lossless, so the quality argument of 100 has no effect.
        Bitmap picked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(46, 125, 50));
        File file = new File(cropScreen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cached file's URI is delivered as the picker's result, as if the user had chosen it.
        shadowOf(cropScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Takes the first Button in the view tree; checking its text makes sure the crop button is
        // the one pressed.
        android.widget.Button button = findButton(cropScreen.getWindow().getDecorView());
        assertEquals("Next", button.getText().toString());
        button.performClick();
        // The crop must finish within the click, since nothing waits here before checking the
        // result code.
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        return shadowOf(cropScreen).getResultIntent();
    }

    /**
     * Depth-first, pre-order search that returns the first Button found, or null when the subtree
     * has none.
     */
    private static android.widget.Button findButton(android.view.View view) {
        if (view instanceof android.widget.Button) {
            return (android.widget.Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.Button found = findButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
