/*
 * Screen for one match, with a header and a four-tab pager of analysis pages. onCreate builds the
 * views, reads an optional "matchid" extra, and then fills the header from match data held in the
 * application-wide GlobalVariables. It also starts a countdown to the match time. The pager
 * adapter hands match_id to every page it creates. The countdown is kept in a field so that
 * onDestroy can cancel it.
 */
package com.selnerel.fantasybazar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.fragments.ContestFragment;
import com.selnerel.fantasybazar.fragments.ExpertsAnalysisFragment;
import com.selnerel.fantasybazar.fragments.FantasyteamsFragment;
import com.selnerel.fantasybazar.fragments.VideoAnalysisFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AnalysisActivity extends AppCompatActivity {
    private TextView title, seriesName, team1, team2, timeLeft, dateLeft;
    private ImageView back, logo1, logo2,img_telegram;
    private ViewPager hometabview;
    private UserSessionManager session;
    private TabLayout hometab;
    private CircleImageView profileImage;
    private Common common;
    private ConnectionDetector cd;
    private GlobalVariables gv;
    /**
     * Stays empty when the launching intent has no "matchid" extra; every pager page is built with
     * this value.
     */
    private String match_id = "";
    /**
     * Held so onDestroy can cancel it; otherwise ticks would keep writing to timeLeft after the
     * activity is gone.
     */
    private CountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantasy_experts);
        initView();
        // The hasExtra check keeps the empty default instead of the null that getStringExtra
        // returns for a missing key.
        if (getIntent().hasExtra("matchid")) {
            match_id = getIntent().getStringExtra("matchid");
        }
        getmatchdata();
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        img_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/ExampleInviteCode"));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        hometabview = findViewById(R.id.hometabview);
        hometab = findViewById(R.id.hometab);
        seriesName = findViewById(R.id.seriesName);
        team1 = findViewById(R.id.team1);
        team2 = findViewById(R.id.team2);
        timeLeft = findViewById(R.id.timeLeft);
        dateLeft = findViewById(R.id.dateLeft);
        logo1 = findViewById(R.id.logo1);
        logo2 = findViewById(R.id.logo2);
        img_telegram=findViewById(R.id.img_telegram);
        cd = new ConnectionDetector(getApplicationContext());
        // The application object must be a GlobalVariables, or this cast throws
        // ClassCastException.
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common = new Common();
        // setupWithViewPager listens for adapter changes, so the tabs fill in from getPageTitle
        // when the adapter is set on the next line.
        hometab.setupWithViewPager(hometabview);
        hometabview.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        profileImage = findViewById(R.id.profileImage);
        title.setText(getResources().getString(R.string.match_expert_analysis_teams));
    }

    private void getmatchdata() {
        seriesName.setText(gv.getSeries());
        team1.setText(gv.getTeam1());
        team2.setText(gv.getTeam2());
        Date currentdt = null;
        Calendar c = Calendar.getInstance();
        // The current wall-clock fields are read in the Asia/Calcutta zone and rebuilt into the
        // same "yyyy-MM-dd HH:mm:ss" shape as the match time, so one formatter can parse both.
        // MONTH is zero-based, hence the +1. Fields are not zero-padded, e.g. month 3 and minute 7
        // give "-3-" and ":7", which SimpleDateFormat still parses.
        c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        int hr = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        String CurrentDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);

        CurrentDate = CurrentDate + " " + hr + ":" + min + ":" + second;
        String time = gv.getMatchTime();
        Log.i("matchtime", gv.getMatchTime());

        Date matchdt = null;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            currentdt = fmt.parse(CurrentDate);
            matchdt = fmt.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If the match time has passed or could not be parsed, this is zero or negative and the
        // timer finishes at once, leaving timeLeft unchanged.
        long diffInMs = matchdt == null ? 0 : matchdt.getTime() - currentdt.getTime();

        // The countdown format is chosen from the total time left at the start
        countDown = new CountDownTimer(diffInMs, 1000) {

            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                // The thresholds are 1 h, 4 h and 48 h of total time. For example, 90 minutes left
                // at the start gives "01h : 30m left" on the first tick and keeps this
                // hours-and-minutes form even after fewer than 60 minutes remain.
                if (diffInMs < 3600000) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    stringBuilder.append("m : ");
                    // Seconds within the current minute are the total seconds minus the whole
                    // minutes in seconds; e.g. 125,000 ms gives 125 - 120 = 5, shown as "02m : 05s
                    // left".
                    stringBuilder.append(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    stringBuilder.append("s left");
                    timeLeft.setText(String.format(stringBuilder.toString()));
                } else if (diffInMs < 14400000) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                    stringBuilder.append("h : ");
                    stringBuilder.append(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                    stringBuilder.append("m left");
                    timeLeft.setText(String.format(stringBuilder.toString()));
                } else if (diffInMs < 172800000) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Hours are truncated, so 47 h 59 m left shows "47h left".
                    stringBuilder.append(String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                    stringBuilder.append("h left");
                    timeLeft.setText(String.format(stringBuilder.toString()));
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Days are truncated, so 3 days 20 h left shows "03days left".
                    stringBuilder.append(String.format("%02d", TimeUnit.MILLISECONDS.toDays(millisUntilFinished)));
                    stringBuilder.append("days left");
                    timeLeft.setText(String.format(stringBuilder.toString()));
                }
            }
            // Nothing happens on finish, so the text from the last tick stays on screen.
            public void onFinish() {
            }
        }.start();
        // Only the leading date is read, because SimpleDateFormat.parse(String) stops at the end
        // of the pattern and ignores the trailing time. The result is then shown as short weekday,
        // day and short month in the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(time);
            SimpleDateFormat newFormat = new SimpleDateFormat("EEE, dd MMM");
            String finalDateString = newFormat.format(date);
            dateLeft.setText("" + finalDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Glide bound to this activity ties the loads to its lifecycle; backprofile is shown while
        // each team logo loads.
        Glide.with(this)
                .load(gv.getTeam1Image()).centerCrop()
                .placeholder(R.drawable.backprofile)
                .into(logo1);
        Glide.with(this)
                .load(gv.getTeam2Image()).centerCrop()
                .placeholder(R.drawable.backprofile)
                .into(logo2);
    }

    /**
     * Four fixed pages. Each getItem call creates a new fragment from the current match_id.
     * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again to rebuild
     * them.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ContestFragment(match_id);
                case 1:
                    return new ExpertsAnalysisFragment(match_id);
                case 2:
                    return new FantasyteamsFragment(match_id);
                // With getCount at 4, the default branch is reached only for position 3.
                default:
                    return new VideoAnalysisFragment(match_id);
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Titles must stay in the same order as the fragments in getItem, since TabLayout pairs
         * them by position.
         */
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Contest";
                case 1:
                    return "Experts Analysis";
                case 2:
                    return "Fantasy Teams";
                default:
                    return "Video Analysis";
            }
        }
    }
}
