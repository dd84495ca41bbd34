/*
 * Exercises the match screen, its four tabs and the form that submits new analyses, all under
 * Robolectric against the stub backend. The tabs hold contests, expert analyses, fantasy team
 * images and videos. openMatch reaches a match through the home screen as a user would. tab forces
 * one ViewPager page to be built and returns its fragment view, and list waits until a tab's
 * RecyclerView shows an exact number of rows. Taps that count a view are checked by polling
 * analyses() until the server's count rises. Tests that take the backend down restore it in a
 * finally block, so later tests see a working server.
 */
package com.selnerel.fantasybazar;

import static com.selnerel.fantasybazar.HomeTest.openHome;
import static com.selnerel.fantasybazar.HomeTest.rowsOf;
import static com.selnerel.fantasybazar.HomeTest.text;
import static com.selnerel.fantasybazar.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.AboutUsActivity;
import com.selnerel.fantasybazar.activity.AnalysisActivity;
import com.selnerel.fantasybazar.activity.DetailedAnalysis;
import com.selnerel.fantasybazar.activity.ExpertAnalysisFormActivity;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.ImageActivity;
import com.selnerel.fantasybazar.activity.VideoViewActivity;
import com.selnerel.fantasybazar.adapters.ExpertAnalysisAdapter;
import com.selnerel.fantasybazar.adapters.VideoAnalisysAdapter;
import com.selnerel.fantasybazar.adapters.matchListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The tall-screen qualifier lets each list lay out all its rows as children, which the exact child
 * counts below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AnalysisTest {

    /** Opens a launched match from its row on the home screen, as a tap does. */
    static AnalysisActivity openMatch(String sport) {
        HomeActivity home = openHome();
        // The first row must be a launched match, since tapping a pending row only shows a toast
        // (see HomeTest).
        rowsOf(home, sport).getChildAt(0).performClick();
        // Robolectric only records started activities, so the match screen is built here from the
        // intent the tap recorded.
        return Robolectric.buildActivity(AnalysisActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static View tab(AnalysisActivity match, int position) {
        ViewPager pager = match.findViewById(R.id.hometabview);
        // Passing false skips the smooth scroll, so the page switch takes effect at once.
        pager.setCurrentItem(position, false);
        // instantiateItem followed by finishUpdate makes the pager create and attach this fragment
        // now, so getView below is not null even for a page the pager has not built yet.
        Object page = pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        waitFor(() -> true);
        return ((Fragment) page).getView();
    }

    static RecyclerView list(View tab, int count) {
        RecyclerView rows = tab.findViewById(R.id.matchList);
        // The adapter check keeps an unloaded list from matching a count of 0, so passing 0 waits
        // for a loaded but empty list.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == count);
        return rows;
    }

    /**
     * Reads the analyses stored for a match as the logged-in user sees them. For match 1 the tests
     * use entry 0 as the expert text, entry 1 as the team image and entry 2 as the video, and
     * watch their view counts.
     */
    static List<ResponseClass.getAnalysisDetails> analyses(int matchid) {
        return api().get_view_fantasyanalysis_details(new UserSessionManager(org.robolectric.RuntimeEnvironment.getApplication()).getUserId(), matchid)
                .blockingFirst().get(0).getAnalysis();
    }

    @Test
    public void contestsFollowTheFantasyTypeAndOpenTheApkLink() {
        View contests = tab(openMatch("CRICKET"), 0);
        View row = list(contests, 1).getChildAt(0);
        assertEquals("Mega Contest - join with friends", text(row, R.id.txt_description));
        // With no app for the contest installed, the image tap opens the download link instead.
        row.findViewById(R.id.imageview).performClick();
        Intent apk = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/myfab11.apk", apk.getDataString());

        // Choosing another fantasy type reloads the contests: position 1 gives a head-to-head
        // contest, and position 3 gives none, which empties the list and shows a toast.
        Spinner type = contests.findViewById(R.id.selectapp_Spinner);
        type.setSelection(1);
        waitFor(() -> text(list(contests, 1).getChildAt(0), R.id.txt_description).startsWith("Head to Head"));
        type.setSelection(3);
        list(contests, 0);
        assertEquals("Data Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contestImageOpensTheInstalledApp() {
        View contests = tab(openMatch("CRICKET"), 0);
        // Registering a launcher activity for this package makes the package manager report it as
        // installed, so the same tap now launches the app instead of the link.
        ComponentName launcher = new ComponentName("com.example.myfab11", "com.example.myfab11.Main");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        list(contests, 1).getChildAt(0).findViewById(R.id.imageview).performClick();
        Intent app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The launch intent may name the package directly or through its component; either form
        // passes.
        assertEquals("com.example.myfab11", app.getPackage() != null ? app.getPackage() : app.getComponent().getPackageName());
    }

    @Test
    public void expertAnalysisTapCountsTheViewAndOpensTheDetail() {
        // Tab 1 holds three expert entries for the first cricket match.
        RecyclerView rows = list(tab(openMatch("CRICKET"), 1), 3);
        assertEquals("Ravi Kumar", text(rows.getChildAt(0), R.id.txt_expertname));
        assertTrue(text(rows.getChildAt(0), R.id.expert_comment).startsWith("Pitch: flat"));
        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailedAnalysis.class.getName(), detail.getComponent().getClassName());
        // The test polls the API until entry 0's count rises, rather than checking it once right
        // after the tap.
        waitFor(() -> analyses(1).get(0).getNo_ofviews() > 0);
        int views = analyses(1).get(0).getNo_ofviews();
        // A fresh load of the tab must show the server's new count on the same row.
        RecyclerView again = list(tab(openMatch("CRICKET"), 1), 3);
        assertEquals("Views: " + views, text(again.getChildAt(0), R.id.txt_views));

        // The recorded intent carries the entry's name, text and link into DetailedAnalysis.
        DetailedAnalysis shown = Robolectric.buildActivity(DetailedAnalysis.class, detail).setup().get();
        assertEquals("Ravi Kumar", text(shown.getWindow().getDecorView(), R.id.title));
        assertTrue(text(shown.getWindow().getDecorView(), R.id.expert_analysis).contains("Pick both openers"));
        click(shown, R.id.img_telegram);
        assertEquals("https://t.me/fantasybazaar_ravi", shadowOf(shown).getNextStartedActivity().getDataString());
        // Row 1's entry has no link, so its detail screen hides the link button.
        rows.getChildAt(1).performClick();
        DetailedAnalysis noLink = Robolectric.buildActivity(DetailedAnalysis.class,
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, noLink.findViewById(R.id.img_telegram).getVisibility());
    }

    @Test
    public void fantasyTeamImageTapCountsTheViewAndOpensTheImage() {
        // Tab 2 is a GridView rather than a RecyclerView, so its single child is awaited here
        // instead of through list.
        GridView grid = tab(openMatch("CRICKET"), 2).findViewById(R.id.fantasyteamGridView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        assertEquals("Asha Menon", text(grid.getChildAt(0), R.id.txt_expertname));
        grid.getChildAt(0).findViewById(R.id.expertupload_img).performClick();
        Intent image = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Asha Menon", image.getStringExtra("expertname"));
        // The image extra is a path on the local stub server, whose port differs from run to run.
        assertTrue(image.getStringExtra("expertanalysis").matches("http://127.0.0.1:\\d+/images/.+\\.png"));
        // Entry 1 is the image's analysis; its view count rises after the tap.
        waitFor(() -> analyses(1).get(1).getNo_ofviews() > 0);
        ImageActivity shown = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        assertEquals("Asha Menon", text(shown.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void videoTapCountsTheViewAndPlaysTheLink() {
        RecyclerView rows = list(tab(openMatch("CRICKET"), 3), 1);
        assertEquals("Cricket Corner", text(rows.getChildAt(0), R.id.expertname));
        rows.getChildAt(0).performClick();
        Intent video = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // Entry 2 is the video; the player screen then loads the stored link into its WebView.
        waitFor(() -> analyses(1).get(2).getNo_ofviews() > 0);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        assertEquals("https://www.youtube.com/watch?v=fbz00000002",
                shadowOf((WebView) player.findViewById(R.id.videoView)).getLastLoadedUrl());
    }

    @Test
    public void headerSurvivesAnUnreadableTimeAndTheCountdownStopsWithTheScreen() {
        loggedInUser("secret1");
        // The header reads series, teams and start time from these application-wide values, so no
        // home-screen tap is needed to fill them.
        GlobalVariables gv = (GlobalVariables) RuntimeEnvironment.getApplication();
        gv.setSeries("Border Cup T20");
        gv.setTeam1("INDIA");
        gv.setTeam2("AUSTRALIA");
        // A start time that cannot be parsed must not stop the screen from showing its teams.
        gv.setMatchTime("tomorrow evening");
        Intent match = new Intent().putExtra("matchid", "1");
        TextView team1 = Robolectric.buildActivity(AnalysisActivity.class, match).setup().get().findViewById(R.id.team1);
        assertEquals("INDIA", team1.getText().toString());

        // The time is written in the pattern and India time zone the header is expected to parse,
        // 30 minutes ahead, so the countdown counts minutes and seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        gv.setMatchTime(format.format(new Date(System.currentTimeMillis() + 30 * 60000)));
        ActivityController<AnalysisActivity> screen = Robolectric.buildActivity(AnalysisActivity.class, match).setup();
        TextView left = screen.get().findViewById(R.id.timeLeft);
        waitFor(() -> left.getText().toString().endsWith("s left"));
        // After destroy, three idled seconds of main-looper time must leave the countdown text
        // unchanged, which shows its timer stopped with the screen.
        screen.pause().stop().destroy();
        String shown = left.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, left.getText().toString());
    }

    @Test
    public void recreatedMatchScreenReloadsItsTabs() {
        HomeActivity home = openHome();
        rowsOf(home, "CRICKET").getChildAt(0).performClick();
        ActivityController<AnalysisActivity> screen = Robolectric.buildActivity(AnalysisActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        list(tab(screen.get(), 0), 1);
        // recreate destroys and rebuilds the activity, so the tabs are looked up again through
        // screen.get() and must load their rows again.
        screen.recreate();
        assertEquals("Mega Contest - join with friends", text(list(tab(screen.get(), 0), 1).getChildAt(0), R.id.txt_description));
        tab(screen.get(), 2);
        screen.recreate();
        GridView grid = tab(screen.get(), 2).findViewById(R.id.fantasyteamGridView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        // After two recreates, the expert tab still loads all three rows.
        assertEquals(3, list(tab(screen.get(), 1), 3).getChildCount());
    }

    @Test
    public void failedLoadsAndViewCountsCloseTheirDialogs() {
        // All three tabs are loaded while the backend is up, so the rows to tap exist before it
        // goes down.
        AnalysisActivity match = openMatch("CRICKET");
        View expert = list(tab(match, 1), 3).getChildAt(0);
        GridView grid = tab(match, 2).findViewById(R.id.fantasyteamGridView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        View video = list(tab(match, 3), 1).getChildAt(0);
        // From here every view-count call fails; the finally block restores the backend even if an
        // assertion throws.
        backendUp(false);
        try {
            for (View tapped : new View[] {expert, grid.getChildAt(0).findViewById(R.id.expertupload_img), video}) {
                // Clearing the toasts before each tap keeps the previous tap's outcome out of this
                // tap's check.
                ShadowToast.reset();
                tapped.performClick();
                waitForFailureShown();
            }
            ShadowToast.reset();
            // A new match screen with the same intent must also report its failed grid load.
            AnalysisActivity failed = Robolectric.buildActivity(AnalysisActivity.class, match.getIntent()).setup().get();
            tab(failed, 2);
            waitForFailureShown();
        } finally {
            backendUp(true);
        }
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnEntry() {
        // A built activity serves as context, and a bare FrameLayout as parent, for driving the
        // three adapters by hand.
        Activity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(screen);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        // Match 1 starts in 30 minutes and has a description; match 2 started an hour ago and has
        // an empty one.
        List<ResponseClass.getMatchDetails> matches = new Gson().fromJson("[{\"id\":1,\"seriesname\":\"Cup\",\"description\":\"Dew expected\","
                + "\"team1name\":\"A\",\"team2name\":\"B\",\"launch_status\":\"launched\",\"time_start\":\""
                + format.format(new Date(System.currentTimeMillis() + 30 * 60000)) + "\"},{\"id\":2,\"seriesname\":\"Cup\","
                + "\"description\":\"\",\"team1name\":\"C\",\"team2name\":\"D\",\"launch_status\":\"launched\",\"time_start\":\""
                + format.format(new Date(System.currentTimeMillis() - 60 * 60000)) + "\"}]",
                new TypeToken<List<ResponseClass.getMatchDetails>>() { }.getType());
        matchListAdapter matchRows = new matchListAdapter(screen, "CRICKET", matches);
        matchListAdapter.MyViewHolder matchRow = matchRows.onCreateViewHolder(parent, 0);
        // Binding row 0 starts its countdown; rebinding the same holder to match 2 must then hide
        // the description and replace that countdown.
        matchRows.onBindViewHolder(matchRow, 0);
        waitFor(() -> true);
        matchRows.onBindViewHolder(matchRow, 1);
        assertEquals(View.GONE, matchRow.itemView.findViewById(R.id.txt_description).getVisibility());
        String left = text(matchRow.itemView, R.id.timeLeft);
        // Three seconds of main-looper time pass with the text unchanged, so no timer from the
        // first binding still writes into the reused row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(matchRow.itemView, R.id.timeLeft));

        // Entry 1 has five views and a video link; entry 2 has no views and an empty link.
        List<ResponseClass.getAnalysisDetails> entries = new Gson().fromJson("[{\"id\":1,\"expert_name\":\"Ravi\",\"expert_analysis\":\"Bat first\","
                + "\"video_analysis\":\"https://www.youtube.com/v/fbz00000009\",\"no_ofviews\":5},{\"id\":2,\"expert_name\":\"Asha\","
                + "\"video_analysis\":\"\",\"no_ofviews\":0}]", new TypeToken<List<ResponseClass.getAnalysisDetails>>() { }.getType());
        ExpertAnalysisAdapter analysisRows = new ExpertAnalysisAdapter(screen, entries, 1);
        ExpertAnalysisAdapter.MyViewHolder analysisRow = analysisRows.onCreateViewHolder(parent, 0);
        analysisRows.onBindViewHolder(analysisRow, 0);
        analysisRows.onBindViewHolder(analysisRow, 1);
        // A zero count hides the views label instead of leaving the five from the previous
        // binding.
        assertEquals(View.GONE, analysisRow.itemView.findViewById(R.id.txt_views).getVisibility());

        VideoAnalisysAdapter videoRows = new VideoAnalisysAdapter(screen, entries, 1);
        VideoAnalisysAdapter.MyViewHolder videoRow = videoRows.onCreateViewHolder(parent, 0);
        videoRows.onBindViewHolder(videoRow, 0);
        // The video row hands its link to the player as the videourl extra.
        videoRow.itemView.performClick();
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.youtube.com/v/fbz00000009", video.getStringExtra("videourl"));
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        assertEquals("https://www.youtube.com/v/fbz00000009", shadowOf((WebView) player.findViewById(R.id.videoView)).getLastLoadedUrl());
        // Rebound to entry 2, whose link is empty, the row starts nothing when tapped.
        videoRows.onBindViewHolder(videoRow, 1);
        videoRow.itemView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void submittedAnalysisShowsInItsMatchTabs() throws Exception {
        loggedInUser("secret1");
        ExpertAnalysisFormActivity form = Robolectric.buildActivity(ExpertAnalysisFormActivity.class).setup().get();
        Spinner matches = form.findViewById(R.id.matchnameSpinner);
        // The match spinner first lists the default sport's matches; choosing sport position 1
        // reloads it with that sport's matches.
        waitFor(() -> matches.getAdapter() != null && "IND vs AUS".equals(matches.getAdapter().getItem(0)));
        ((Spinner) form.findViewById(R.id.sportsSpinner)).setSelection(1);
        waitFor(() -> "MUM vs CHE".equals(matches.getAdapter().getItem(0)));
        waitFor(() -> true);

        click(form, R.id.camera_icon);
        // The camera tap starts an activity for result; feeding back the intent that
        // ProfileTest.pickAndCrop builds for a 200 by 300 image makes the form show the picked
        // image.
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, ProfileTest.pickAndCrop(crop.intent, 200, 300));
        assertEquals(View.VISIBLE, form.findViewById(R.id.userImage).getVisibility());
        type(form, R.id.edt_fantasyExpertName, "Goal Guru");
        type(form, R.id.edt_matchdetailedanalysis, "<b>Back</b> the strikers");
        type(form, R.id.edt_youtubelink, "https://youtu.be/fbz00000003");
        type(form, R.id.edt_telegram_link, "https://t.me/goalguru");
        click(form, R.id.btn_submit);
        // The form finishes itself once the server accepts the submission.
        waitFor(form::isFinishing);
        assertEquals("Analysis submitted successfully", ShadowToast.getTextOfLatestToast());

        // The football match now shows the new entry once in each of the expert, image and video
        // tabs.
        AnalysisActivity match = openMatch("FOOTBALL");
        assertEquals("Goal Guru", text(list(tab(match, 1), 1).getChildAt(0), R.id.txt_expertname));
        GridView grid = tab(match, 2).findViewById(R.id.fantasyteamGridView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        assertEquals("Goal Guru", text(list(tab(match, 3), 1).getChildAt(0), R.id.expertname));
    }

    @Test
    public void formDropsTheMatchOfAFailedSportLoadAndClosesItsDialogOnRefusalsAndFailures() {
        loggedInUser("secret1");
        ExpertAnalysisFormActivity form = Robolectric.buildActivity(ExpertAnalysisFormActivity.class).setup().get();
        Spinner matches = form.findViewById(R.id.matchnameSpinner);
        waitFor(() -> matches.getAdapter() != null && "IND vs AUS".equals(matches.getAdapter().getItem(0)));
        type(form, R.id.edt_fantasyExpertName, "Goal Guru");
        // With the backend down the sport change fails, and the match spinner drops its adapter
        // instead of keeping the previous sport's matches.
        backendUp(false);
        try {
            ((Spinner) form.findViewById(R.id.sportsSpinner)).setSelection(1);
            waitForFailureShown();
            assertNull(matches.getAdapter());
            ShadowToast.reset();
            // Submitting while the backend is still down must also end with the failure shown.
            click(form, R.id.btn_submit);
            waitForFailureShown();
        } finally {
            backendUp(true);
        }
        // With the backend back up, the form refuses to submit without a chosen match, hides its
        // progress dialog and stays open.
        click(form, R.id.btn_submit);
        waitFor(() -> "Please select a match".equals(ShadowToast.getTextOfLatestToast()) && !progressShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void formRefusesAnEmptyNameAndVideoTabRefusesANonVideoLink() {
        loggedInUser("secret1");
        ExpertAnalysisFormActivity form = Robolectric.buildActivity(ExpertAnalysisFormActivity.class).setup().get();
        // The empty form is refused at once, so the toast is checked without waiting.
        click(form, R.id.btn_submit);
        assertEquals("Please enter Expert Name", ShadowToast.getTextOfLatestToast());

        // Adds an analysis directly through the API whose video link points at a plain file rather
        // than a video page.
        api().get_fantasy_expert_analysis(new UserSessionManager(form).getUserId(), 5, "Hockey Hub", 6, "", "https://example.com/clip.mp4", "", "")
                .blockingFirst();
        RecyclerView rows = list(tab(openMatch("HOCKEY"), 3), 1);
        rows.getChildAt(0).performClick();
        // Tapping that row shows the refusal toast for the link.
        assertEquals("URL is not valid", ShadowToast.getTextOfLatestToast());
    }
}
