/*
 * Checks parts of the app outside the main flows: the push-message service that posts
 * notifications, the three static text screens, the long-press hint on the detail screen's link
 * button, and the file provider serving cache files. Notifications are read back from
 * Robolectric's shadow NotificationManager and toasts from ShadowToast. Each test builds the
 * component it needs directly.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.HomeTest.text;
import static com.selnerel.fantasybazar.TestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.selnerel.fantasybazar.Firebase.MyFirebaseMessagingService;
import com.selnerel.fantasybazar.activity.AboutUsActivity;
import com.selnerel.fantasybazar.activity.DetailedAnalysis;
import com.selnerel.fantasybazar.activity.FaqActivity;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.activity.TermsandConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    /**
     * Returns the most recently posted notification; with none posted, index -1 makes the get
     * throw.
     */
    private static Notification latest() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void pushMessageDataPostsANotificationThatOpensTheApp() {
        // create() runs the service's onCreate, and onMessageReceived is then called directly with
        // messages built from bundles.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle payload = new Bundle();
        // The title and message travel as one JSON string under the "data" key.
        payload.putString("data", "{\"title\":\"Toss update\",\"message\":\"India chose to bat\"}");
        service.onMessageReceived(new RemoteMessage(payload));

        Notification posted = latest();
        assertEquals("Toss update", shadowOf(posted).getContentTitle().toString());
        assertEquals("India chose to bat", shadowOf(posted).getContentText().toString());
        // getSavedIntent exposes the intent wrapped in the notification's PendingIntent, so a tap
        // would open MainActivity.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // A message without "data" keeps the values of the one before.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals("Toss update", shadowOf(latest()).getContentTitle().toString());
        assertEquals("India chose to bat", shadowOf(latest()).getContentText().toString());
    }

    @Test
    public void staticScreensShowTheirTitleAndTextAndGoBack() {
        // The three arrays run in parallel: each screen is checked against the title and opening
        // text at the same index.
        Class<?>[] screens = {FaqActivity.class, TermsandConditionActivity.class, AboutUsActivity.class};
        String[] titles = {"FAQ", "Terms and Conditions", "About Us"};
        String[] texts = {"How do I see the analysis", "Fantasy Bazaar shows analyses", "Fantasy Bazaar brings"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], text(screen.getWindow().getDecorView(), R.id.title));
            assertTrue(text(screen.getWindow().getDecorView(), R.id.txt_content).startsWith(texts[i]));
            click(screen, R.id.back);
            // The back button finishes the screen instead of starting another one.
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void longPressOnTheTelegramButtonShowsItsDescription() {
        DetailedAnalysis detail = Robolectric.buildActivity(DetailedAnalysis.class,
                new Intent().putExtra("telg_link", "https://t.me/fantasybazaar_ravi")).setup().get();
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(detail.findViewById(R.id.img_telegram).performLongClick());
        assertEquals("Open the expert's Telegram link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileProviderSharesCacheFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "team.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The provider authority and its cache-directory mapping produce this URI, with the file
        // name at its end.
        Uri uri = FileProvider.getUriForFile(context, "com.selnerel.fantasybazar.provider", file);
        assertEquals("content://com.selnerel.fantasybazar.provider/cache/team.jpg", uri.toString());
        // Reading through the content resolver returns the three bytes written, so the provider
        // serves the file's content.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }
}
