/*
 * Shows the fantasy-team analysis entries for one match in an expanding grid. The match id comes
 * in through the constructor, is kept in the arguments and restored in onCreate, and is parsed to
 * an int on each request. onResume and pull-to-refresh both call getExpertanalysisApi when a
 * connection is found. That method shows the progress dialog, fetches on a new thread, handles the
 * reply on the main thread, filters the entries and sets a new FantasyTeamAdapter. onCreateView
 * must run before onResume, because the connection detector, helpers and dialog used there are
 * created in it; pending requests are cleared in onDestroyView.
 */
package com.selnerel.fantasybazar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.ExpandableHeightGridView;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.adapters.FantasyTeamAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FantasyteamsFragment extends Fragment {

    private Context context;
    private UserSessionManager session;
    private View rootview;
    private Common common;
    private GlobalVariables gv;
    private ConnectionDetector cd;
    private Dialog progressDialog;
    private ExpandableHeightGridView fantasyteamGridView;
    private TextView text_no_data;
    private String matchid;
    /**
     * Holds the disposable of every request so onDestroyView can cancel replies that would
     * otherwise reach a dialog and grid whose view is gone.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The full analysis list from the last successful reply; the filtered copy handed to the
     * adapter is kept in list below.
     */
    private List<ResponseClass.getAnalysisDetails> AnalysisDetailsList;
    private List<ResponseClass.getAnalysisDetails> list;
    private RecyclerView matchList;
    private MainActivity ma;


    /**
     * The match id is set here and kept in the arguments; it must be a decimal integer string,
     * since the request parses it with Integer.parseInt.
     */
    public FantasyteamsFragment(String matchid) {
        this.matchid = matchid;
        Bundle args = new Bundle();
        args.putString("matchid", matchid);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; matchid is then filled from the arguments in
     * onCreate, if the other constructor set them.
     */
    public FantasyteamsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates gets its match id back from the arguments.
        if (getArguments() != null) {
            matchid = getArguments().getString("matchid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_fantasyteams, container, false);
        context = getActivity();

        text_no_data = rootview.findViewById(R.id.text_no_data);
        fantasyteamGridView = rootview.findViewById(R.id.fantasyteamGridView);
        fantasyteamGridView.setExpanded(true);
        session = new UserSessionManager(context);
        gv = (GlobalVariables) context.getApplicationContext();
        common = new Common();
        cd = new ConnectionDetector(context);
        // One dialog per view, reused by every request; each callback dismisses it only if it is
        // showing, so repeated dismiss calls do no harm.
        progressDialog = common.getProgressDialog(context);
        swipeRefreshLayout = rootview.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    getExpertanalysisApi();
                } else {
                    common.showNetworkFailureAlert(context);
                }
                // The refresh spinner stops at once, whether or not a request was sent; while a
                // request runs, the progress dialog shows it instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootview;
    }

    @Override
    public void onDestroyView() {
        // Disposing the pending requests first keeps late callbacks from touching the dialog or
        // grid, and the dialog is dismissed so it does not outlive the view.
        requests.clear();
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment reloads the analysis; offline, the
        // failure alert is shown instead.
        if (cd.isConnectingToInternet()) {
            getExpertanalysisApi();
        } else {
            common.showNetworkFailureAlert(context);
        }
    }


    private void getExpertanalysisApi() {
        progressDialog.show();
        // For example "42" gives 42; a null or non-numeric id throws NumberFormatException here,
        // after the dialog has been shown.
        final int match_id = Integer.parseInt(matchid);
        Observable<List<ResponseClass>> observable = ApiClient.getRetrofit().create(ApiInterface.class).get_view_fantasyanalysis_details(session.getUserId(), match_id);
        // The network call runs on a fresh thread, and results come back on the main thread so the
        // callbacks may change views.
        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ResponseClass>>() {
            @Override
            public void onSubscribe(Disposable d) {
                requests.add(d);
            }

            @Override
            public void onNext(List<ResponseClass> responseClasses) {

                // Dismissed before any branch, so the dialog is gone whether the grid is filled or
                // a toast is shown.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only the first element of the reply is read.
                if (responseClasses.get(0).getSuccess()) {

                    if (responseClasses.get(0).getAnalysis() != null && !responseClasses.get(0).getAnalysis().isEmpty()) {
                        AnalysisDetailsList = responseClasses.get(0).getAnalysis();
                        list = new ArrayList<>();
                        for (ResponseClass.getAnalysisDetails analysis : AnalysisDetailsList) {
                            // Entries whose fantasy expert is the empty string are dropped;
                            // experts "A", "" and "B" leave two entries for the grid.
                            if (!analysis.getFantasyExpert().equals("")) {
                                list.add(analysis);
                            }
                        }
                        // The parsed match id is passed on with the filtered entries.
                        FantasyTeamAdapter fantasyTeamAdapter = new FantasyTeamAdapter(context, list, match_id);
                        fantasyteamGridView.setAdapter(fantasyTeamAdapter);
                    } else {
                        // A success with no analysis shows the server message only when it is
                        // non-empty; otherwise nothing changes and the grid keeps its previous
                        // adapter.
                        if (responseClasses.get(0).getMessage()!=null&&!TextUtils.isEmpty(responseClasses.get(0).getMessage())){
                            common.showErrorToast(context,responseClasses.get(0).getMessage());
                        }
                    }
                } else if (responseClasses.get(0).getMessage() != null && !TextUtils.isEmpty(responseClasses.get(0).getMessage())) {
                    common.showErrorToast(context, responseClasses.get(0).getMessage());
                }


            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any failure, network or parsing, gets the same fixed message.
                Common.showErrorToast(context, "Unable to Connect Try Again...");
            }

            @Override
            public void onComplete() {
                // Covers a stream that completes without calling onNext, so the dialog does not
                // stay up.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
    }

}
