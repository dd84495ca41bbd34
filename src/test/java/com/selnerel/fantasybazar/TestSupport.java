package com.selnerel.fantasybazar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the backend replacement in-process, points ApiClient at it, and waits for what the app
 * does on the main looper after a request on another thread answers.
 */
public final class TestSupport {
    private static StubServer server;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static int users;

    private TestSupport() {
    }

    public interface Condition {
        boolean holds();
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort() + "/");
            PrintStream out = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    console.write(b);
                }
            }, true));
        }
        return server;
    }

    /** The last code the backend replacement printed for this mobile, as the SMS would carry it. */
    public static String lastOtp(String mobile) {
        Matcher m = Pattern.compile("OTP for " + mobile + ": (\\d{4})").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertTrue("no OTP printed for " + mobile, code != null);
        return code;
    }

    public static String newMobile() {
        server();
        return String.format("98%08d", ++users + (System.nanoTime() % 1000) * 10000);
    }

    public static ApiInterface api() {
        server();
        return ApiClient.getRetrofit().create(ApiInterface.class);
    }

    /** Registers a user through the API and stores a logged-in session for it. */
    public static String loggedInUser(String password) {
        String mobile = newMobile();
        api().getTempRegister("asha@example.com", mobile, "Asha Rao", "Dream11", "Goa", password, "").blockingFirst();
        String key = api().loginuser(mobile, password, null).blockingFirst().get(0).getAuthKey();
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(true, "bearer " + key, mobile);
        return mobile;
    }

    /** Points ApiClient at the backend replacement, or (false) at a closed port on this machine. */
    public static void backendUp(boolean up) {
        int port = server().getPort();
        if (!up) {
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
    }

    /**
     * A backend on this machine that answers each path named in pathsAndBodies with the JSON after
     * it and every other path with HTTP 500; ApiClient is pointed at it.
     */
    public static HttpServer fakeBackend(String... pathsAndBodies) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            byte[] body = new byte[0];
            for (int i = 0; i < pathsAndBodies.length; i += 2) {
                if (exchange.getRequestURI().getPath().endsWith("/" + pathsAndBodies[i])) {
                    body = pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fake.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        return fake;
    }

    /** Waits until the failed-request toast is shown and no progress dialog is left showing. */
    public static void waitForFailureShown() {
        waitFor(() -> "Unable to Connect Try Again...".equals(ShadowToast.getTextOfLatestToast()) && !progressShowing());
    }

    /** Whether a progress dialog (a plain Dialog, unlike the alerts) is showing. */
    public static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == Dialog.class && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting");
    }

    public static Intent waitForStartedActivity(Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the next started activity is of this class, skipping others started before. */
    public static Intent waitForStarted(Activity activity, Class<?> screen) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }
}
