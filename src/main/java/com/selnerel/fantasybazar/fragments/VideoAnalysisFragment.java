/*
 * Shows the entries of one match's expert analysis that carry a video, in a vertical list with
 * pull-to-refresh. The match id comes in through the constructor and is kept in the fragment
 * arguments. The list is fetched on every resume and on each swipe, but only when a connection is
 * detected. Each request's subscription is held in a shared container that is cleared when the
 * view is destroyed.
 */
package com.selnerel.fantasybazar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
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
import com.selnerel.fantasybazar.ModelGetSet.bannersGetSet;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.adapters.VideoAnalisysAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;


public class VideoAnalysisFragment extends Fragment {
    View rootview;
    private GlobalVariables gv;
    TextView viewall;
    ArrayList<ResponseClass.getMatchDetails> mlist;
    RecyclerView matchList;
    ConnectionDetector cd;
    UserSessionManager session;
    SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    Vibrator vibrate;
    ArrayList<bannersGetSet> imageList;
    RelativeLayout vpAdvertismentslay;
    Common common;
    TextView text_no_data;
    String matchid;
    /**
     * Holds every in-flight request subscription, so clearing it in onDestroyView stops callbacks
     * from touching views that no longer exist.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    MainActivity ma;
    List<ResponseClass.getMatchDetails> mupcominglist;
    List<ResponseClass.getAnalysisDetails> AnalysisDetailsList;
    List<ResponseClass.getAnalysisDetails> list;
    /**
     * Putting the id in the arguments, not only the field, lets onCreate restore it when the
     * system rebuilds the fragment.
     */
    public VideoAnalysisFragment(String matchid){
        this.matchid = matchid;
        Bundle args = new Bundle();
        args.putString("matchid", matchid);
        setArguments(args);
    }

    /**
     * The system recreates fragments through this no-argument constructor, so the id then comes
     * only from the arguments.
     */
    public VideoAnalysisFragment() {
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
        rootview = inflater.inflate(R.layout.fragment_video_analysis, container, false);
        context = getActivity();
        session = new UserSessionManager(getActivity());
        gv = (GlobalVariables) context.getApplicationContext();
        common = new Common();
        text_no_data = rootview.findViewById(R.id.text_no_data);
        cd = new ConnectionDetector(context);
        swipeRefreshLayout = rootview.findViewById(R.id.swipeRefreshLayout);
        matchList = rootview.findViewById(R.id.matchList);
        matchList.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cd.isConnectingToInternet()) {
                    getExpertanalysisApi();
                } else {
                    common.showNetworkFailureAlert(context);
                }

                // This runs right after the request starts, not when it finishes, so the spinner
                // hides at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootview;
    }

    @Override
    public void onDestroyView() {
        requests.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already set cd and common by this point. Because this runs on every
        // resume, returning to the screen always reloads the list.
        if (cd.isConnectingToInternet()) {
            getExpertanalysisApi();
        } else {
            common.showNetworkFailureAlert(context);
        }
    }

    private void getExpertanalysisApi() {
        // matchid must be a decimal integer string, since parseInt throws on null or non-numeric
        // text. The parsed value is reused for the adapter.
        int matchId = Integer.parseInt(matchid);

        // The call runs on a fresh background thread, and results are delivered on the main thread
        // so onNext can set the adapter directly.
        ApiClient.getRetrofit().create(ApiInterface.class).get_view_fantasyanalysis_details(session.getUserId(),matchId)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ResponseClass>>() {
            @Override
            public void onSubscribe(Disposable d) {
                requests.add(d);
            }

            @Override
            public void onNext(List<ResponseClass> responseClasses) {
                // Only the first element of the response list is read. If its success flag is
                // false, nothing is shown and no message appears.
                if (responseClasses.get(0).getSuccess()) {
                  if(responseClasses.get(0).getAnalysis() != null && !responseClasses.get(0).getAnalysis().isEmpty()) {
                        AnalysisDetailsList = responseClasses.get(0).getAnalysis();
                        list = new ArrayList<>();
                        // keep only entries that have a video analysis
                        for(ResponseClass.getAnalysisDetails m: AnalysisDetailsList){
                            // An entry whose video field is the empty string is dropped. For
                            // example, three entries with one blank video give the adapter a list
                            // of two.
                            if (!m.getVideoAnalysis().equals("")){
                                list.add(m);
                            }
                        }
                        // Each load builds a new adapter, which replaces any list shown by an
                        // earlier load.
                        matchList.setAdapter(new VideoAnalisysAdapter(context,list,matchId));
                    } else {
                      // When success is true but the analysis list is null or empty, only a
                      // non-empty server message is toasted, and the previous adapter stays in
                      // place.
                      if (responseClasses.get(0).getMessage() != null && !TextUtils.isEmpty(responseClasses.get(0).getMessage())) {
                          common.showErrorToast(context, responseClasses.get(0).getMessage());
                      }
                  }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the stream, such as a network or parsing error, shows this one
                // fixed message, whatever the cause.
                Common.showErrorToast(context, "Unable to Connect Try Again...");
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
