/*
 * Shows the expert analysis for one match. The match id comes through the constructor and is
 * restored from the arguments in onCreate. onCreateView only builds the views and the refresh
 * handler; the first load comes from onResume, and pull-to-refresh loads again. Each load parses
 * the match id, fetches the analysis for the session user and, on success, installs an adapter
 * that is given the same numeric id. Subscriptions kept in requests are cleared in onDestroyView,
 * and the progress dialog is dismissed there too.
 */
package com.selnerel.fantasybazar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.adapters.ExpertAnalysisAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ExpertsAnalysisFragment extends Fragment {

    List<ResponseClass.getAnalysisDetails> AnalysisDetailsList;
    TextView text_no_data;
    RelativeLayout vpAdvertismentslay;
    TextView viewall;
    Context context;
    View rootview;
    UserSessionManager session;
    Common common;
    Dialog progressDialog;
    ConnectionDetector cd;
    private GlobalVariables gv;

    RecyclerView matchList;
    SwipeRefreshLayout swipeRefreshLayout;

    MainActivity ma;
    Vibrator vibrate;
    String matchid;
    private final CompositeDisposable requests = new CompositeDisposable();
    public ExpertsAnalysisFragment(String matchid) {
        this.matchid=matchid;
        Bundle args = new Bundle();
        args.putString("matchid", matchid);
        setArguments(args);
    }

    /**
     * Used on recreation; without arguments matchid stays null, and parseInt in
     * getExpertanalysisApi then throws NumberFormatException.
     */
    public ExpertsAnalysisFragment() {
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

        rootview = inflater.inflate(R.layout.fragment_experts_analysis, container, false);
        context = getActivity();
        text_no_data = rootview.findViewById(R.id.text_no_data);
        swipeRefreshLayout = rootview.findViewById(R.id.swipeRefreshLayout);
        matchList = rootview.findViewById(R.id.matchList);
        matchList.setLayoutManager(new LinearLayoutManager(context));
        session = new UserSessionManager(context);
        gv = (GlobalVariables) context.getApplicationContext();
        common = new Common();
        cd = new ConnectionDetector(context);
        progressDialog = common.getProgressDialog(context);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    getExpertanalysisApi();
                } else {
                    Common.showNetworkFailureAlert(context);
                }
                // The spinner is stopped immediately; the progress dialog shows that loading is
                // under way.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootview;
    }

    @Override
    public void onDestroyView() {
        requests.clear();
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cd.isConnectingToInternet()) {
            getExpertanalysisApi();
        } else {
            Common.showNetworkFailureAlert(context);
        }
    }

    private void getExpertanalysisApi() {
        progressDialog.show();
        // Parsed once and reused, both for the request and for the adapter, e.g. "42" becomes 42.
        int match_id=Integer.parseInt(matchid);
        Log.e("match_id", "==" + match_id);
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        io.reactivex.Observable<List<ResponseClass>> observable =
                apiService.get_view_fantasyanalysis_details(session.getUserId(),match_id);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requests.add(d);
                    }

                    @Override
                    public void onNext(List<ResponseClass> details) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Only the first element is read. On success, a non-empty analysis list
                        // replaces the adapter, and a null or empty one leaves the previous list
                        // on screen.
                        if (!details.isEmpty() && details.get(0).getSuccess()) {


                            if (!details.isEmpty() && details.get(0).getAnalysis() !=null && !details.get(0).getAnalysis().isEmpty()) {
                                AnalysisDetailsList=details.get(0).getAnalysis();
                                matchList.setAdapter(new ExpertAnalysisAdapter(context, AnalysisDetailsList, match_id));
                            }
                        } else if (!details.isEmpty() && details.get(0).getMessage() !=null && !TextUtils.isEmpty(details.get(0).getMessage())) {
                            common.showErrorToast(context, details.get(0).getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The throwable is not logged; the user sees a generic toast.
                        Common.showErrorToast(context, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

}
