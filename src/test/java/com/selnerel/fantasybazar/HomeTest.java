/*
 * Tests the home screen under Robolectric against the stub backend. It covers the banner pager,
 * one tab per sport with its match rows, the countdown text on each row, pull-to-refresh,
 * recreation and the buttons that open other screens. openHome and rowsOf, which AnalysisTest also
 * uses, log a user in, wait for tabs and banners, and force a sport's pager page to be built so
 * its RecyclerView can be read. One test starts a second StubServer from a changed seed file and
 * points the api.base.url property at it, then restores the shared server's address.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selnerel.fantasybazar.ModelGetSet.bannersGetSet;
import com.selnerel.fantasybazar.activity.AnalysisActivity;
import com.selnerel.fantasybazar.activity.ExpertAnalysisFormActivity;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.MoreActivity;
import com.selnerel.fantasybazar.activity.ProfileActivity;
import com.selnerel.fantasybazar.activity.VideoViewActivity;
import com.selnerel.fantasybazar.adapters.SlidebannersAdapter;
import com.selnerel.fantasybazar.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall-screen qualifier lets the match lists lay out their rows as children, which rowsOf and
 * the count checks read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest {

    static HomeActivity openHome() {
        loggedInUser("secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.hometab);
        // The tabs and the banner adapter appear only after the screen's loads return, so both are
        // awaited.
        waitFor(() -> tabs.getTabCount() > 0 && ((ViewPager) home.findViewById(R.id.vpAdvertisments)).getAdapter() != null);
        return home;
    }

    /** The match rows of the sport tab with this title. */
    static RecyclerView rowsOf(HomeActivity home, String sport) {
        TabLayout tabs = home.findViewById(R.id.hometab);
        ViewPager pager = home.findViewById(R.id.hometabview);
        // Tabs are matched by their title text; a title with no tab ends in an AssertionError.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (sport.equals(tabs.getTabAt(i).getText().toString())) {
                pager.setCurrentItem(i, false);
                // Building the page here gives the fragment a view even when the pager has not
                // created that page yet.
                Object page = pager.getAdapter().instantiateItem(pager, i);
                pager.getAdapter().finishUpdate(pager);
                // The fragment's root view is the match list itself.
                RecyclerView rows = (RecyclerView) ((Fragment) page).getView();
                // This waits for at least one row, not an exact count.
                waitFor(() -> rows.getChildCount() > 0);
                return rows;
            }
        }
        throw new AssertionError("no tab " + sport);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsBannersOneTabPerSportAndItsMatchRows() {
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.vpAdvertismentslay).getVisibility());
        // The banner pager has three pages, one per seeded banner.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vpAdvertisments)).getAdapter().getCount());
        TabLayout tabs = home.findViewById(R.id.hometab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // One tab per sport, in this fixed order.
        assertEquals(List.of("CRICKET", "FOOTBALL", "BASKETBALL", "KABADDI", "HOCKEY"), titles);

        View row = rowsOf(home, "FOOTBALL").getChildAt(0);
        assertEquals("City League", text(row, R.id.seriesName));
        assertEquals("Mumbai", text(row, R.id.team1));
        assertEquals("Chennai", text(row, R.id.team2));
        // The first football match's countdown is in hours and minutes, one or two hours out.
        assertTrue(text(row, R.id.timeLeft).matches("0[12]h : \\d\\dm left"));
        // The date shows a three-letter day, a two-digit day of the month and a three-letter
        // month.
        assertTrue(text(row, R.id.dateLeft).matches("\\w{3}, \\d\\d \\w{3}"));

        // getNextStartedActivity consumes each intent, so every check sees only the screen started
        // by the click just before it.
        click(home, R.id.profileLL);
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.otherLL);
        assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.submit_expert_analysis);
        assertEquals(ExpertAnalysisFormActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshReloadsTheMatches() throws Exception {
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.hometabview);
        PagerAdapter before = pager.getAdapter();
        pullToRefresh(home);
        // A refresh installs a new pager adapter instead of updating the old one, and that change
        // is how the reload is detected.
        waitFor(() -> pager.getAdapter() != before);
        assertNotSame(before, pager.getAdapter());
    }

    /**
     * A pull ends by calling the layout's listener when the spinner's animation ends, which
     * Robolectric does not draw.
     */
    static void pullToRefresh(HomeActivity home) throws Exception {
        // If the library renames this field, getDeclaredField throws NoSuchFieldException and the
        // test fails instead of silently skipping the refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void refusedOrFailedLoadsCloseTheDialog() throws Exception {
        HomeActivity home = openHome();
        // fakeBackend returns a server that answers getmatchlistagain with status false; the
        // finally block stops it with no delay.
        HttpServer refusing = fakeBackend("getmatchlistagain", "[{\"status\":false}]");
        try {
            pullToRefresh(home);
            // The dialog is up during the refused reload and must close once the refusal arrives.
            assertTrue(progressShowing());
            waitFor(() -> !progressShowing());
        } finally {
            refusing.stop(0);
        }
        // With the backend down, a new home screen's loads fail; exactly two toasts must be
        // counted since the reset.
        backendUp(false);
        try {
            ShadowToast.reset();
            Robolectric.buildActivity(HomeActivity.class).setup();
            waitForFailureShown();
            waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            backendUp(true);
        }
    }

    @Test
    public void oneBannerTimerRunsAcrossResumesAndStopsWithTheScreen() {
        // Live timer threads are counted before the screen exists, so timers started elsewhere
        // cancel out of the comparisons below.
        long before = bannerTimers();
        loggedInUser("secret1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager banners = controller.get().findViewById(R.id.vpAdvertisments);
        waitFor(() -> banners.getAdapter() != null);
        for (int resumes = 0; resumes < 2; resumes++) {
            PagerAdapter shown = banners.getAdapter();
            // Each pause and resume reloads the banners with a new adapter, yet after two cycles
            // only one timer may be running.
            controller.pause().resume();
            waitFor(() -> banners.getAdapter() != shown);
        }
        waitFor(() -> bannerTimers() == before + 1);
        controller.pause().stop().destroy();
        // Destroying the screen must end its timer and return the count to where it started.
        waitFor(() -> bannerTimers() == before);
    }

    private static long bannerTimers() {
        // java.util.Timer names its thread Timer-N by default; only live threads are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().matches("Timer-\\d+")).count();
    }

    @Test
    public void recreatedHomeKeepsItsMatchRows() {
        loggedInUser("secret1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        rowsOf(controller.get(), "FOOTBALL");
        // recreate rebuilds the activity; its tabs must reload, and the same football row must
        // appear again.
        controller.recreate();
        waitFor(() -> true);
        HomeActivity again = controller.get();
        waitFor(() -> ((TabLayout) again.findViewById(R.id.hometab)).getTabCount() == 5);
        assertEquals("Mumbai", text(rowsOf(again, "FOOTBALL").getChildAt(0), R.id.team1));
    }

    @Test
    public void bannerTapsFollowTheirType() {
        HomeActivity home = openHome();
        ViewPager banners = home.findViewById(R.id.vpAdvertisments);
        PagerAdapter adapter = banners.getAdapter();
        ((View) adapter.instantiateItem(banners, 0)).performClick();
        Intent analysis = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, analysis.getAction());
        assertEquals("https://example.com/fantasy-bazaar/analysis", analysis.getDataString());
        ((View) adapter.instantiateItem(banners, 1)).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=fbz00000001", video.getStringExtra("videourl"));
        ((View) adapter.instantiateItem(banners, 2)).performClick();
        assertEquals("https://example.com/fantasy-bazaar/offers", shadowOf(home).getNextStartedActivity().getDataString());

        ArrayList<bannersGetSet> other = new Gson().fromJson(
                "[{\"type\":\"video_analysis\",\"url\":\"https://example.com/clip.mp4\"},{\"type\":\"expert_teams\",\"url\":\"https://example.com/teams\"}]",
                new TypeToken<ArrayList<bannersGetSet>>() { }.getType());
        // An adapter over hand-built banners checks the two other types: a video banner whose link
        // is not a video page is refused with a toast, and an expert-teams banner opens its link.
        SlidebannersAdapter byType = new SlidebannersAdapter(home, other);
        ((View) byType.instantiateItem(banners, 0)).performClick();
        assertEquals("URL is not valid", ShadowToast.getTextOfLatestToast());
        ((View) byType.instantiateItem(banners, 1)).performClick();
        assertEquals("https://example.com/teams", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void matchTapOpensTheLaunchedMatchAndRefusesAPendingOne() {
        HomeActivity home = openHome();
        RecyclerView cricket = rowsOf(home, "CRICKET");
        // Row 1 is a pending match: the tap only shows a toast, and the row keeps its overlay
        // visible.
        cricket.getChildAt(1).performClick();
        assertEquals("Contest for this match will open soon. stay tuned!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cricket.getChildAt(1).findViewById(R.id.enabledBG).getVisibility());

        cricket.getChildAt(0).performClick();
        Intent match = shadowOf(home).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), match.getComponent().getClassName());
        // The match id travels as a string extra.
        assertEquals("1", match.getStringExtra("matchid"));
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, match).setup().get();
        waitFor(() -> true);
        assertEquals("Border Cup T20", ((TextView) analysis.findViewById(R.id.seriesName)).getText().toString());
        assertEquals("INDIA", ((TextView) analysis.findViewById(R.id.team1)).getText().toString());
        assertEquals("AUSTRALIA", ((TextView) analysis.findViewById(R.id.team2)).getText().toString());
        // The seeded first match starts within the hour, so the header counts minutes and seconds,
        // with fewer than 50 minutes shown.
        assertTrue(((TextView) analysis.findViewById(R.id.timeLeft)).getText().toString().matches("[0-4]\\dm : \\d\\ds left"));
        TabLayout tabs = analysis.findViewById(R.id.hometab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Contest", tabs.getTabAt(0).getText().toString());
        assertEquals("Video Analysis", tabs.getTabAt(3).getText().toString());
    }

    @Test
    public void countdownFormatChangesAtOneFourAndFortyEightHoursAndOneSportGetsOneTab() throws Exception {
        // Starts from the shared seed file and replaces its matches with six copies of the first
        // one, with ids 100 to 105.
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        JsonArray matches = new JsonArray();
        // The values come in pairs one minute either side of 60, 240 and 2880 minutes, where the
        // countdown format changes.
        int[] minutes = {59, 61, 239, 241, 2879, 2881};
        for (int i = 0; i < minutes.length; i++) {
            JsonObject m = seed.getAsJsonArray("matches").get(0).getAsJsonObject().deepCopy();
            m.addProperty("id", 100 + i);
            m.addProperty("start_in_minutes", minutes[i]);
            matches.add(m);
        }
        seed.add("matches", matches);
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The shared server's address is saved so the finally block can put it back for the tests
        // that follow.
        String shared = "http://127.0.0.1:" + server().getPort() + "/";
        // The seed property is set only while the second server starts on port 0, then cleared at
        // once, so servers started later read the usual seed.
        System.setProperty("stub.seed", file.getPath());
        StubServer bounds = StubServer.start(0);
        System.clearProperty("stub.seed");
        try {
            // The six matches all copy the first match's sport, so a home screen loading from the
            // new server shows exactly one tab.
            System.setProperty("api.base.url", "http://127.0.0.1:" + bounds.getPort() + "/");
            HomeActivity home = openHome();
            assertEquals(1, ((TabLayout) home.findViewById(R.id.hometab)).getTabCount());
            RecyclerView rows = rowsOf(home, "CRICKET");
            waitFor(() -> rows.getChildCount() == minutes.length);
            // Traced against the minutes: 59 gives minutes and seconds, 61 and 239 give hours and
            // minutes, 241 and 2879 give hours only, and 2881 gives days.
            String[] formats = {"\\d\\dm : \\d\\ds left", "\\d\\dh : \\d\\dm left", "\\d\\dh : \\d\\dm left",
                    "\\d\\dh left", "\\d\\dh left", "\\d\\ddays left"};
            for (int i = 0; i < formats.length; i++) {
                String left = text(rows.getChildAt(i), R.id.timeLeft);
                // The message pairs the minutes with the shown text, so a failure shows which
                // boundary broke.
                assertTrue(minutes[i] + " min shows " + left, left.matches(formats[i]));
            }
        } finally {
            System.setProperty("api.base.url", shared);
            bounds.stop();
        }
    }
}
