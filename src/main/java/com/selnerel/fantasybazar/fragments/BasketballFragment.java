/*
 * Shows the upcoming basketball matches, taken from the match-details endpoint for the session
 * user with the argument 3. onCreateView wires pull-to-refresh and makes a first request, or, when
 * the connection detector reports no connection, vibrates and shows a retry dialog. onResume
 * requests again, so when online a first show calls getMatchListApi twice. Each request shows the
 * shared progress dialog and adds its subscription to requests. onDestroyView clears those
 * subscriptions and dismisses the dialog, so responses still pending are dropped rather than
 * delivered to a destroyed view.
 */
package com.selnerel.fantasybazar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BasketballFragment extends Fragment{
    private LinearLayout HomeLL,OtherLL;
    RelativeLayout vpAdvertismentslay;
    ArrayList<bannersGetSet> imageList;
    private TextView home_text;
    TextView viewall;
    Context context;
    View rootview;
    UserSessionManager session;
    Common common;
    Dialog progressDialog;
    ConnectionDetector cd;
    private GlobalVariables gv;
    private LinearLayout profileLL;
    RecyclerView matchList;
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<ResponseClass.getMatchDetails>mlist;
    List<ResponseClass.getMatchDetails>mupcominglist;
    MainActivity ma;
    Vibrator vibrate;
    private final CompositeDisposable requests = new CompositeDisposable();

    /**
     * Both parameters are ignored; the returned fragment carries no arguments.
     */
    public static BasketballFragment newInstance(String param1,String param2) {
        BasketballFragment fragment = new BasketballFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_basketball, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);
        session = new UserSessionManager(context);

        common = new Common();
        // One dialog is created per view and reused by every request; each callback dismisses it,
        // and onDestroyView dismisses it too.
        progressDialog = common.getProgressDialog(context);

        swipeRefreshLayout = rootview.findViewById(R.id.swipeRefreshLayout);
        matchList = rootview.findViewById(R.id.matchList);
        matchList.setLayoutManager(new LinearLayoutManager(context));

        // The refresh spinner is switched off as soon as the request is started, not when it
        // finishes; the progress dialog is what shows that loading is under way.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(cd.isConnectingToInternet()){
                    getMatchListApi();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        if(cd.isConnectingToInternet()){
            getMatchListApi();
        }else{
            // Offline path: a half-second vibration, using VibrationEffect on API 26 and above and
            // the older vibrate(long) call below that.
            vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrate.vibrate(500);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Internet connection");
            // With cancelling disabled, the user must choose Retry or Cancel. Retry requests again
            // without checking the connection first, so a failure goes to onError and shows the
            // toast.
            builder.setCancelable(false);
            builder.setMessage("Please check your internet connection");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getMatchListApi();
                }
            });
            // finishAffinity closes the hosting activity and the activities below it in the same
            // task that share its affinity.
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finishAffinity();
                        }
                    });
            // Any exception thrown while showing the dialog is only printed, and the view is still
            // returned.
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
        // Clearing before super disposes in-flight requests while the views their callbacks touch
        // still exist.
        requests.clear();
        progressDialog.dismiss();
        super.onDestroyView();
    }
    /**
     * The null check lets this run before onCreateView has assigned the layout.
     */
    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }
    /**
     * Shows the dialog, builds the service from the shared Retrofit instance and asks for match
     * details for the session user with the argument 3.
     */
    private void getMatchListApi() {
     progressDialog.show();
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        io.reactivex.Observable<List<UpcomingMatchGetSet>> observable = apiService.getMatchDetails(session.getUserId(),3);
        // The request runs on a new thread, and its results come back on the main thread, where
        // the adapter may be replaced.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<UpcomingMatchGetSet>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requests.add(d);
                    }

                    @Override
                    public void onNext(List<UpcomingMatchGetSet> details) {
                        // The dialog is dismissed in onNext, onError and onComplete alike, and
                        // isShowing skips the call when another callback already closed it.
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // Only the first element of the response is read. An empty response, a
                        // false status or a null upcoming list leaves the previous adapter on
                        // screen; an empty upcoming list clears it.
                        if (!details.isEmpty() && details.get(0).getStatus()) {
                            // A fresh list for each response keeps matches from earlier loads from
                            // piling up.
                            mlist=new ArrayList<>();
                            mupcominglist = details.get(0).getUpcoming();
                            if (mupcominglist != null) {
                                for (int i = 0; i < mupcominglist.size(); i++) {
                                    // The comparison ignores case, so "Basketball" and
                                    // "basketball" are kept too; matches of every other sport are
                                    // dropped.
                                    if (mupcominglist.get(i).getSportType().equalsIgnoreCase("BASKETBALL")) {

                                        mlist.add(mupcominglist.get(i));
                                    }
                                }
                                // Sorts earliest first under the compareTo of the start value.
                                // Collections.sort is stable, so matches with equal start values
                                // keep the server's order.
                                Collections.sort(mlist, new Comparator<ResponseClass.getMatchDetails>() {
                                    @Override
                                    public int compare(ResponseClass.getMatchDetails lhs, ResponseClass.getMatchDetails rhs) {
                                        return lhs.getTimeStart().compareTo(rhs.getTimeStart());
                                    }
                                });
                                // Each response installs a new adapter, which replaces the old
                                // one; if no match passes the filter, an empty list is shown.
                                matchList.setAdapter(new matchListAdapter(context, "BASKETBALL",mlist));
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // String.valueOf turns a null message into the text "null" before it is
                        // logged.
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(context, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes. When offline, this shows the shared network
        // alert instead of the vibrate-and-retry dialog.
        if(cd.isConnectingToInternet()){
            getMatchListApi();
        }else{
            Common.showNetworkFailureAlert(context);
        }
    }
}
