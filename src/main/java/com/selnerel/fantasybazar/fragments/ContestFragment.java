/*
 * Lists the contests for one match and one fantasy type chosen from a spinner. The match id comes
 * through the constructor and is also stored in the arguments, so onCreate can restore it. The
 * fantasy type starts as "Myfab11" and is replaced by whichever spinner entry is selected. Spinner
 * selection, pull-to-refresh and onResume all go through getContestApi, which parses the match id
 * as an int. Subscriptions are kept in requests and cleared in onDestroyView, along with the
 * progress dialog.
 */
package com.selnerel.fantasybazar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.selnerel.fantasybazar.adapters.ContestAdapter;
import com.selnerel.fantasybazar.adapters.SpinnerAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContestFragment extends Fragment{
    TextView text_no_data,selectedapp;
    RelativeLayout vpAdvertismentslay;

    TextView viewall;
    Context context;
    View rootview;
    UserSessionManager session;
    Spinner selectapp_Spinner;
    Common common;
    Dialog progressDialog;
    ConnectionDetector cd;
    /**
     * Used until the spinner reports a selection; a spinner normally reports its first item once
     * it is laid out, which triggers a load.
     */
    String fantasytype = "Myfab11";
    private GlobalVariables gv;

    RecyclerView matchList;
    SwipeRefreshLayout swipeRefreshLayout;

    MainActivity ma;
    Vibrator vibrate;

  /**
   * Spinner positions index straight into this array, so the adapter must be built from the same
   * array.
   */
  private   String[]fantasyAr;
    List<ResponseClass.getshowallContest> showallContestList;
    String matchid;
    private final CompositeDisposable requests = new CompositeDisposable();
    public ContestFragment(String matchid) {
        this.matchid=matchid;
        Bundle args = new Bundle();
        args.putString("matchid", matchid);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; matchid then comes only from the arguments. If
     * there are none it stays null, and parseInt in getContestApi throws NumberFormatException.
     */
    public ContestFragment() {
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

        rootview = inflater.inflate(R.layout.fragment_contest, container, false);
        context = getActivity();
        text_no_data = rootview.findViewById(R.id.text_no_data);
        selectapp_Spinner = rootview.findViewById(R.id.selectapp_Spinner);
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
                    getContestApi();
                } else {
                    Common.showNetworkFailureAlert(context);
                }
                // The spinner is stopped at once; the progress dialog covers the request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        fantasyAr = getResources().getStringArray(R.array.Myfab11);

        selectapp_Spinner.setAdapter(new SpinnerAdapter(context, fantasyAr));

        selectapp_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection replaces the type and reloads straight away, so changing the spinner
                // always refetches.
                fantasytype = fantasyAr[position];
                getContestApi();
                Log.e("str_fantasytype", "==" + fantasytype);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
            getContestApi();
        } else {
            Common.showNetworkFailureAlert(context);
        }
    }

    private void getContestApi() {
        progressDialog.show();
        Log.e("str_fantasytype", "==" + fantasytype);
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        // The id string must be a plain integer, e.g. "42" becomes 42.
        io.reactivex.Observable<List<ResponseClass.getshowallContest>> observable = apiService.show_contest_byfantasytype(session.getUserId(), Integer.parseInt(matchid), fantasytype);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass.getshowallContest>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requests.add(d);
                    }

                    @Override
                    public void onNext(List<ResponseClass.getshowallContest> details) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Reset first, so the failure branch installs an empty adapter and clears
                        // any contests from an earlier load.
                        showallContestList = new ArrayList<>();
                        // Success is judged from the first element alone, but on success the whole
                        // response list goes to the adapter. An empty response or a false success
                        // shows "Data Not Available" and an empty list.
                        if (!details.isEmpty() && details.get(0).getSuccess()) {


                            if (!details.isEmpty()) {
                                showallContestList = details;
                                matchList.setAdapter(new ContestAdapter(context, showallContestList));
                            }
                        } else {
                            common.showErrorToast(context,"Data Not Available");
                            matchList.setAdapter(new ContestAdapter(context, showallContestList));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The throwable itself is neither logged nor shown; the user gets a
                        // generic toast.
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
