/*
 * Lists upcoming football matches in a RecyclerView, ordered by start time. onCreateView builds
 * the helpers and the list and registers pull-to-refresh. Online, it fetches at once; offline, it
 * vibrates and shows a dialog that cannot be cancelled, whose Retry fetches and whose Cancel ends
 * the activity's task affinity. getMatchListApi asks for sport id 2 for the session user, keeps
 * the entries whose sport type is FOOTBALL, sorts them and sets a new adapter. onResume fetches
 * again when connected, so a first display online sends two requests and whichever reply lands
 * last sets the adapter; requests are cleared in onDestroyView.
 */
package com.selnerel.fantasybazar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.ModelGetSet.UpcomingMatchGetSet;
import com.selnerel.fantasybazar.ModelGetSet.bannersGetSet;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.adapters.matchListAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FootballFragment extends Fragment {
    private LinearLayout HomeLL;
    private LinearLayout OtherLL;
    private LinearLayout profileLL;
    private TextView home_text;
    TextView viewall;
    UserSessionManager session;
    Context context;
    View rootview;
    ConnectionDetector cd;
    Common common;
    ArrayList<bannersGetSet> imageList;
    RelativeLayout vpAdvertismentslay;
    SwipeRefreshLayout swipeRefreshLayout;
    Vibrator vibrate;
    List<ResponseClass.getMatchDetails> mupcominglist;
    ArrayList<ResponseClass.getMatchDetails> mlist;
    RecyclerView matchList;
    MainActivity ma;
    private String fantasytype = "Cricket";
    private GlobalVariables gv;
    /**
     * Collects each request's disposable so onDestroyView can cancel replies meant for a view that
     * no longer exists.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static FootballFragment newInstance(String param1, String param2) {
        FootballFragment fragment = new FootballFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public FootballFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_football, container, false);
        this.context = getActivity();

        this.cd = new ConnectionDetector(this.context);
        this.session = new UserSessionManager(this.context);
        this.common = new Common();
        // The vibrator is used only in the offline branch below.
        this.vibrate = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        swipeRefreshLayout = rootview.findViewById(R.id.swipeRefreshLayout);
        matchList = rootview.findViewById(R.id.matchList);
        LinearLayoutManager layoutman = new LinearLayoutManager(this.context);
        matchList.setLayoutManager(layoutman);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    getMatchListApi();
                }
                // The spinner stops right away; offline, a pull does nothing else and shows no
                // alert.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        if (cd.isConnectingToInternet()) {
            getMatchListApi();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One 500 ms pulse. Older releases take just the duration.
                vibrate.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

            } else {
                //deprecated in API 26
                vibrate.vibrate(500);
            }
            // The dialog cannot be cancelled, so the user must choose Retry or Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("Internet connection");
            builder.setCancelable(false);
            builder.setMessage("Please check your internet connection");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Retry sends the request without checking the connection again; if it fails,
                    // onError only logs it.
                    getMatchListApi();

                }
            });
            // Cancel calls finishAffinity on the hosting activity, closing it and the activities
            // below it in the same task with the same affinity; context is the activity taken in
            // onCreateView, so the cast holds.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ((Activity) context).finishAffinity();

                }
            });


            // Any exception from showing the dialog is printed instead of escaping from view
            // creation.
            try {
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return rootview;
    }

    @Override
    public void onDestroyView() {
        // Disposes the in-flight requests so their callbacks do not set an adapter on a destroyed
        // list.
        requests.clear();
        super.onDestroyView();
    }

    /**
     * The null check lets this run even before onCreateView has found the layout.
     */
    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    private void getMatchListApi() {
        // Sport id 2 is sent with the user id, and the reply is still filtered by sport type
        // below.
        int sport_id = 2;
        final Observable<List<UpcomingMatchGetSet>> observable = ApiClient.getRetrofit().create(ApiInterface.class).getMatchDetails(session.getUserId(), sport_id);
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UpcomingMatchGetSet>>() {
            @Override
            public void onSubscribe(Disposable d) {
                requests.add(d);
            }

            @Override
            public void onNext(List<UpcomingMatchGetSet> upcomingMatchGetSets) {

                // An empty reply, or one whose first element has a false status, leaves the list
                // as it was.
                if (!upcomingMatchGetSets.isEmpty()) {

                    if (upcomingMatchGetSets.get(0).getStatus()) {
                        // A fresh list for each reply, so matches do not pile up across refreshes.
                        mlist = new ArrayList<>();
                        mupcominglist = upcomingMatchGetSets.get(0).getUpcoming();
                        // Only null keeps the previous adapter; an empty upcoming list sets an
                        // adapter with no items, which clears the matches shown before.
                        if (mupcominglist != null) {
                            for (int i = 0; i < mupcominglist.size(); i++) {
                                // Case is ignored, so "football" and "Football" both match; other
                                // sport types are skipped.
                                if (mupcominglist.get(i).getSportType().equalsIgnoreCase("FOOTBALL")) {
                                    mlist.add(mupcominglist.get(i));
                                }
                            }
                            Collections.sort(mlist, new Comparator<ResponseClass.getMatchDetails>() {
                                @Override
                                public int compare(ResponseClass.getMatchDetails lhs, ResponseClass.getMatchDetails rhs) {
                                    // Ascending by the natural order of getTimeStart's values, so
                                    // the smallest start value comes first.
                                    return lhs.getTimeStart().compareTo(rhs.getTimeStart());
                                }
                            });
                            // Each reply gets a new adapter, which replaces the one set before.
                            matchListAdapter  matchlistadapter = new matchListAdapter(context, "FOOTBALL", mlist);
                            matchList.setAdapter(matchlistadapter);
                        }

                    }
                }

            }

            @Override
            public void onError(Throwable e) {

                // Errors are only logged; String.valueOf turns a null message into the text
                // "null".
                Log.e("ERROR", String.valueOf(e.getMessage()));

            }


            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the matches whenever the fragment resumes online; offline, nothing is shown
        // here.
        if (cd.isConnectingToInternet()) {
            getMatchListApi();
        }

    }

}
