/*
 * Main screen that, on each onResume while connected, loads three things: a banner carousel, the
 * user's profile details and the list of upcoming matches. Banners come through a Retrofit enqueue
 * callback and fill a pager that a Timer advances by posting to a main-thread Handler. Profile
 * details and matches come through RxJava calls that share one progress dialog. Profile fields are
 * copied into UserSessionManager and the profile image is loaded with Glide. Matches are grouped
 * by sport into allMatchList, which SectionPagerAdapter turns into one tab per sport.
 * Pull-to-refresh reloads only the match list.
 */
package com.selnerel.fantasybazar.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.ModelGetSet.UpcomingMatchGetSet;
import com.selnerel.fantasybazar.ModelGetSet.allMAtchesGetSet;
import com.selnerel.fantasybazar.ModelGetSet.bannersGetSet;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.adapters.SlidebannersAdapter;
import com.selnerel.fantasybazar.fragments.CricketFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {
    private ViewPager vpAdvertisments;
    private ViewPager joinedVp;
    private TabLayout hometab;
    private ImageView back, profileImage, img_telegram;
    private TextView title, home_text, viewall;
    private Common common;
    private ConnectionDetector cd;
    private UserSessionManager session;
    private GlobalVariables gv;
    /**
     * Upcoming matches from the last response whose status was true; they are split into the
     * per-sport lists below.
     */
    private List<ResponseClass.getMatchDetails> matchList;
    /**
     * Per-sport buckets that are replaced with new lists on every successful match response.
     */
    private List<ResponseClass.getMatchDetails> listCricket, listFootbal, listbasketball, listkabbadi, listhockey;
    /**
     * One entry for each sport that has at least one match, always in the order CRICKET, FOOTBALL,
     * BASKETBALL, KABADDI, HOCKEY. SectionPagerAdapter reads it for its page count, titles and
     * fragments.
     */
    ArrayList<allMAtchesGetSet> allMatchList;
    private Dialog progressDialog;
    RelativeLayout vpAdvertismentslay;
    /**
     * Banners from the last HTTP 200 response. The auto-advance Runnable reads its size to know
     * when to wrap.
     */
    ArrayList<bannersGetSet> imageList;
    private List<String> tabItems = new ArrayList<String>();
    private LinearLayout OtherLL, profileLL;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView submit_expert_analysis;
    private RelativeLayout Home_fabicon;
    private TabLayout tabAdv, tabLayout;
    private ViewPager hometabview;
    /**
     * Only one timer is kept. It is cancelled when banners load again and in onDestroy.
     */
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // initView must run first, because the listeners below are set on views that it looks up.
        initView();
        submit_expert_analysis.setVisibility(View.VISIBLE);
        submit_expert_analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, ExpertAnalysisFormActivity.class));
            }
        });
        profileLL.setOnClickListener(v -> {

            Intent profileIntent = new Intent(HomeActivity.this, ProfileActivity.class);
            startActivity(profileIntent);
        });

        OtherLL.setOnClickListener(v -> {
            Intent moreIntent = new Intent(HomeActivity.this, MoreActivity.class);
            startActivity(moreIntent);
        });
        // Colours the Home label so that it marks the current section in the bottom bar.
        home_text.setTextColor(getResources().getColor(R.color.theme_color_one));
    }

    private void initView() {
        profileImage = findViewById(R.id.profileImage);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        submit_expert_analysis = findViewById(R.id.submit_expert_analysis);
        OtherLL = findViewById(R.id.otherLL);
        profileLL = findViewById(R.id.profileLL);
        Home_fabicon = findViewById(R.id.Home_fabicon);
        home_text = findViewById(R.id.home_text);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common = new Common();
        vpAdvertismentslay = findViewById(R.id.vpAdvertismentslay);
        hometab = findViewById(R.id.hometab);
        hometabview = findViewById(R.id.hometabview);
        vpAdvertisments = findViewById(R.id.vpAdvertisments);
        tabAdv = findViewById(R.id.tabAdv);

        title.setText("Fantasy Bazaar");
        back.setVisibility(View.GONE);
        profileImage.setVisibility(View.VISIBLE);
        progressDialog = common.getProgressDialog(HomeActivity.this);
        // Pull-to-refresh starts enabled. The pager's touch listener below turns it off and on
        // during swipes.
        enableDisableSwipeRefresh(true);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads only the match list, not the banners or the profile.
                        // Offline, it does nothing and shows no alert.
                        if (cd.isConnectingToInternet()) {
                            getMatchListApi();
                        }
                        // Called right after the request starts, so the refresh spinner hides at
                        // once. progressDialog is what shows that the request is still loading.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        // Keep pull-to-refresh from stealing horizontal swipes on the pager
        hometabview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.setEnabled(false);
                // Refresh is turned back on only when the finger lifts (ACTION_UP).
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    swipeRefreshLayout.setEnabled(true);
                }
                // Returning false leaves the event unconsumed, so the pager still receives the
                // touch and scrolls.
                return false;
            }
        });

    }

    /**
     * Skips the change when the refresh layout has not been looked up yet.
     */
    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Loads the banners with a Retrofit callback, and the HTTP code picks the outcome. A 200 fills
     * the pager, or hides it when the list is empty. A 401 logs the user out and restarts this
     * screen. Any other code, any exception in the 200 branch, and any network failure all show
     * the same non-cancelable dialog, whose Retry calls Banners again.
     */
    public void Banners() {
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        // Banners are requested for the current session user id.
        Call<ArrayList<bannersGetSet>> call = apiService.getmainbanner(session.getUserId());
        call.enqueue(new Callback<ArrayList<bannersGetSet>>() {
            @Override
            public void onResponse(Call<ArrayList<bannersGetSet>> call,
                                   Response<ArrayList<bannersGetSet>> response) {
                if (response.code() == 200) {
                    try {
                        imageList = response.body();

                        // An empty list hides the whole banner area instead of showing an empty
                        // pager.
                        if (imageList.size()>0) {
                            vpAdvertismentslay.setVisibility(View.VISIBLE);
                            vpAdvertisments.setAdapter(new SlidebannersAdapter(
                                    HomeActivity.this, imageList));
                            // A one-element array lets the lambda change the counter, because a
                            // lambda may only capture effectively final locals.
                            final int[] currentPage = {0};
                            // The Handler is created here on the main thread, and the Timer thread
                            // posts to it so that the pager is only changed on the main thread.
                            final Handler handler = new Handler();

                            // Auto-advance the banner pager, wrapping around at the end
                            final Runnable Update = () -> {

                                // Example with 3 banners: ticks show items 0, 1 and 2, then the
                                // counter reaches 3, is reset to 0, and the carousel wraps back to
                                // the first banner.
                                if (currentPage[0] == imageList.size()) {
                                    currentPage[0] = 0;
                                }
                                // Post-increment shows the current index and then advances it, so
                                // the first tick shows item 0.
                                vpAdvertisments.setCurrentItem(currentPage[0]++, true);
                            };
                            // The timer of an earlier load is cancelled, so one timer drives
                            // the pager.
                            if (swipeTimer != null) {
                                swipeTimer.cancel();
                            }
                            swipeTimer = new Timer();
                            swipeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(Update);
                                }
                            }, 1500, 10000);
                            // Links the tab indicator to the banner pager so the dots follow the
                            // current page.
                            tabAdv.setupWithViewPager(vpAdvertisments);
                        }
                        else
                        {
                            vpAdvertismentslay.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Something went wrong");
                        builder.setCancelable(false);
                        builder.setMessage("Something went wrong, Please try again");
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Retry makes a new banner request. A success then replaces the
                                // adapter and restarts the timer.
                                Banners();

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                finishAffinity();
                            }
                        });
                        // A failure to show the dialog is only printed, so the callback itself
                        // does not throw.
                        try {
                            builder.show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    // On 401 the session is cleared, a new HomeActivity is started, and
                    // finishAffinity closes every activity below it in this task.
                    session.logoutUser();
                    startActivity(new Intent(HomeActivity.this,
                            HomeActivity.class));
                    finishAffinity();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

                    builder.setTitle("Something went wrong");
                    builder.setCancelable(false);
                    builder.setMessage("Something went wrong, Please try again");

                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Same retry dialog as in the exception case above.
                            Banners();

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            finishAffinity();
                        }
                    });
                    try {
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // A network failure or an error converting the response lands here and shows the same
            // Retry/Cancel dialog.
            @Override
            public void onFailure(Call<ArrayList<bannersGetSet>> call,
                                  Throwable t) {

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

                builder.setTitle("Something went wrong");
                builder.setCancelable(false);
                builder.setMessage("Something went wrong, Please try again");

                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Banners();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        finishAffinity();
                    }
                });
                try {
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the profile for the session user and reads only the first list element. On success
     * it copies the fields into the session, loads the avatar, and logs out a deactivated account.
     */
    private void getUserFullDetails() {
        // This dialog is shared with getMatchListApi, and onResume starts both calls. The first
        // callback that dismisses it hides it for both requests.
        progressDialog.show();
        ApiClient.getRetrofit().create(ApiInterface.class).userFullDetails(session.getUserId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass.getuserfulldetails>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ResponseClass.getuserfulldetails> userDetails) {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Nothing is stored when the first element's success flag is false. The
                        // dialog was already dismissed above.
                        if (userDetails.get(0).getSuccess()) {

                            Log.i("Response is", userDetails.toString());
                            session.setEmail(userDetails.get(0).getEmail());
                            session.setName(userDetails.get(0).getUsername());
                            session.setMobile(userDetails.get(0).getMobile());
                            session.setDob(userDetails.get(0).getDob());
                            session.setImage(userDetails.get(0).getImage());
                            session.setTeamName(userDetails.get(0).getTeam());
                            session.setReferalCode(userDetails.get(0).getReferCode());
                            // Only a verified value of exactly 1 marks the user as verified. Any
                            // other number stores false.
                            if (userDetails.get(0).getVerified().intValue() == 1) {
                                session.setVerified(true);
                            } else {
                                session.setVerified(false);
                            }
                            common.dismissProgressDialog();
                            // Shows the avatar placeholder while the image loads, then shows the
                            // image centre-cropped in the header.
                            Glide.with(HomeActivity.this).load(userDetails.get(0).getImage()).centerCrop().placeholder(R.drawable.avtar).into(profileImage);

                            // A "deactivated" account is logged out and sent to login, closing the
                            // current stack.
                            if ("deactivated".equals(userDetails.get(0).getActivationStatus())) {
                                session.logoutUser();
                                finishAffinity();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(HomeActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Runs every time the screen comes back into view, so all three loads repeat each time. Each
     * banner load replaces the previous timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            Banners();
            getUserFullDetails();
            getMatchListApi();
        } else {
            // Offline, nothing loads, and the banner, profile and tab views keep whatever they
            // showed before.
            Common.showNetworkFailureAlert(HomeActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that it no longer posts page changes to the Handler after the screen
        // is destroyed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads the upcoming matches for the session user and rebuilds the sport tabs from the first
     * element of the response.
     */
    private void getMatchListApi() {
        progressDialog.show();
        ApiClient.getRetrofit().create(ApiInterface.class).getMatchDetails(session.getUserId(), 1).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UpcomingMatchGetSet>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<UpcomingMatchGetSet> upcomingMatches) {
                        // Only the first element is read. An empty list or a false status leaves
                        // the existing tabs unchanged, and onComplete dismisses the dialog.
                        if (!upcomingMatches.isEmpty() && upcomingMatches.get(0).getStatus()) {
                            matchList = upcomingMatches.get(0).getUpcoming();
                            listCricket = new ArrayList<>();
                            listFootbal = new ArrayList<>();
                            listbasketball = new ArrayList<>();
                            listkabbadi = new ArrayList<>();
                            listhockey = new ArrayList<>();
                            allMatchList = new ArrayList<>();
                            // Sport types are compared with exact upper-case strings, and any
                            // other value is dropped. Example: CRICKET, HOCKEY and TENNIS give two
                            // tabs, CRICKET then HOCKEY, and the TENNIS match appears in neither.
                            for (ResponseClass.getMatchDetails match : matchList) {
                                if (match.getSportType().equals("CRICKET")) {
                                    listCricket.add(match);

                                } else if (match.getSportType().equals("FOOTBALL")) {
                                    listFootbal.add(match);
                                } else if (match.getSportType().equals("BASKETBALL")) {
                                    listbasketball.add(match);
                                } else if (match.getSportType().equals("KABADDI")) {
                                    listkabbadi.add(match);
                                } else if (match.getSportType().equals("HOCKEY")) {
                                    listhockey.add(match);
                                }
                            }
                            // Each non-empty bucket becomes one entry, so the tab order is fixed
                            // by the order of these checks and not by the order of the response.
                            if (listCricket.size() > 0) {
                                allMAtchesGetSet allMAtchesGetSet = new allMAtchesGetSet();
                                allMAtchesGetSet.setTitle("CRICKET");
                                allMAtchesGetSet.setMatches(listCricket);
                                allMatchList.add(allMAtchesGetSet);
                            }
                            if (listFootbal.size() > 0) {
                                allMAtchesGetSet allMAtchesGetSet = new allMAtchesGetSet();
                                allMAtchesGetSet.setTitle("FOOTBALL");
                                allMAtchesGetSet.setMatches(listFootbal);
                                allMatchList.add(allMAtchesGetSet);
                            }
                            if (listbasketball.size() > 0) {
                                allMAtchesGetSet allMAtchesGetSet = new allMAtchesGetSet();
                                allMAtchesGetSet.setTitle("BASKETBALL");
                                allMAtchesGetSet.setMatches(listbasketball);
                                allMatchList.add(allMAtchesGetSet);
                            }
                            if (listkabbadi.size() > 0) {
                                allMAtchesGetSet allMAtchesGetSet = new allMAtchesGetSet();
                                allMAtchesGetSet.setTitle("KABADDI");
                                allMAtchesGetSet.setMatches(listkabbadi);
                                allMatchList.add(allMAtchesGetSet);
                            }
                            if (listhockey.size() > 0) {
                                allMAtchesGetSet allMAtchesGetSet = new allMAtchesGetSet();
                                allMAtchesGetSet.setTitle("HOCKEY");
                                allMAtchesGetSet.setMatches(listhockey);
                                allMatchList.add(allMAtchesGetSet);
                            }

                            // The TabLayout is linked first. It takes its tab titles from the
                            // adapter that is set on the next line.
                            hometab.setupWithViewPager(hometabview);
                            // A new adapter is created on every successful response, so the sport
                            // fragments are rebuilt from the new allMatchList.
                            hometabview.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
                            // Dismissed here without the isShowing check. Dismissing a dialog that
                            // is not showing has no effect.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(HomeActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Each page is a CricketFragment that is given one sport's matches and title, whatever that
     * sport is.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The switch has only a default branch, so every position is built the same way.
            switch (position) {
                default:
                    return new CricketFragment(HomeActivity.this, allMatchList.get(position).getMatches(),allMatchList.get(position).getTitle());
            }
        }

        @Override
        public int getCount() {
            // The page count equals the number of sports that have matches. An empty allMatchList
            // gives a pager with no pages.
            return allMatchList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the sport title stored in the same entry as that page's matches.
            return allMatchList.get(position).getTitle();
        }
    }


}
