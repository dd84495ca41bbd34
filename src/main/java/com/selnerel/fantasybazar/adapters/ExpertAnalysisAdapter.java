/*
 * Binds one match's expert analyses into RecyclerView rows showing the expert's name, the analysis
 * as HTML and a view count. Tapping a row does two things at once. It reports a view to the server
 * through callgetseencountApi, keyed by the session's user id, the match id given at construction
 * and the entry's id. It also opens DetailedAnalysis with the name, analysis and link. The report
 * never holds up navigation, and its dialog and error toasts use the context passed in.
 */
package com.selnerel.fantasybazar.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.DetailedAnalysis;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ExpertAnalysisAdapter extends RecyclerView.Adapter<ExpertAnalysisAdapter.MyViewHolder> {
    Context context;
    List<ResponseClass.getAnalysisDetails> AnalysisDetailsList;
    Common common;
    Dialog progressDialog;

    private GlobalVariables gv;
    private UserSessionManager sessionManager;
    private ConnectionDetector cd;
    /**
     * Sent with every seen-count request; set once in the constructor.
     */
    private Integer matchid;


    public ExpertAnalysisAdapter(Context context, List<ResponseClass.getAnalysisDetails> list,
                                 Integer matchid) {
        this.context = context;
        this.AnalysisDetailsList = list;
        this.matchid=matchid;
        common = new Common();
        // One dialog is built per adapter and reused by every request, so overlapping taps share
        // it and the first response to arrive dismisses it.
        progressDialog = common.getProgressDialog(context);
        // The cast needs the app's Application class to be GlobalVariables, otherwise construction
        // throws ClassCastException.
        gv = (GlobalVariables) context.getApplicationContext();
        sessionManager = new UserSessionManager(context);
        cd = new ConnectionDetector(context);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expert_view, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.expertname.setText(AnalysisDetailsList.get(position).getExpertName());
        // When the analysis is null, the comment text is cleared.
        if(AnalysisDetailsList.get(position).getExpertAnalysis()!=null){
            // Html.FROM_HTML_MODE_LEGACY needs API 24; older releases use the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                holder.expertcomment.setText(Html.fromHtml(AnalysisDetailsList.get(position).getExpertAnalysis(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.expertcomment.setText(Html.fromHtml(AnalysisDetailsList.get(position).getExpertAnalysis()));
            }
        } else {
            holder.expertcomment.setText("");
        }
        // A count of 0 hides the label, and any other count reads, for example, "Views: 12" for
        // 12. Both branches are needed because recycled holders keep the previous row's
        // visibility.
        if(AnalysisDetailsList.get(position).getNo_ofviews()!=0){
            holder.txt_views.setVisibility(View.VISIBLE);
            holder.txt_views.setText("Views: "+AnalysisDetailsList.get(position).getNo_ofviews());
        } else {
            holder.txt_views.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs in the background while the activity starts at once; this row's
                // count is not refreshed afterward.
                callgetseencountApi(AnalysisDetailsList.get(position).getId());
                context.startActivity(new Intent(context, DetailedAnalysis.class).
                        putExtra("expertname", AnalysisDetailsList.get(position).getExpertName()).
                        putExtra("expertanalysis", AnalysisDetailsList.get(position).getExpertAnalysis()).
                        putExtra("telg_link", AnalysisDetailsList.get(position).getTelg_link()));

            }
        });


    }

    @Override
    public int getItemCount() {
        return AnalysisDetailsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView expertname, expertcomment,txt_views;

        public MyViewHolder(View itemView) {
            super(itemView);
            expertname = itemView.findViewById(R.id.txt_expertname);
            expertcomment = itemView.findViewById(R.id.expert_comment);
            txt_views=itemView.findViewById(R.id.txt_views);
        }
    }
    /**
     * Tells the server this user has seen the expert's analysis for this match. The shared
     * progress dialog shows until a response, an error or completion arrives.
     */
    public void callgetseencountApi(final Integer expertid) {

        // Shown before the request starts, and dismissed by whichever callback arrives first.
        progressDialog.show();
        // Logs both ids; for example, match 5 and expert 3 give "==5expertid==3".
        Log.e("match_id", "==" + matchid + "expertid==" +expertid);
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Observable<List<ResponseClass>> call = apiService.get_seen_count(sessionManager.getUserId(), matchid,expertid);
        // Network work runs on a new thread and results come back on the main thread, which the
        // dialog and toasts need.
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ResponseClass>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ResponseClass> responseData) {
                // The isShowing check lets onNext and onComplete both run without a second
                // dismiss.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only the first element of the response is read. Success shows nothing; failure
                // shows the server's message when it is non-empty.
                if (!responseData.get(0).getSuccess()) {
                    if (responseData.get(0).getMessage() != null && !TextUtils.isEmpty(responseData.get(0).getMessage())) {
                        common.showErrorToast(context, responseData.get(0).getMessage());
                    }


                }
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Every network or parse failure gives the same fixed toast; the throwable itself
                // is not logged.
                common.showErrorToast(context, "Unable to Connect Try Again...");
            }

            @Override
            public void onComplete() {

                // Also covers a stream that completes without emitting, which would otherwise
                // leave the dialog up.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }
        });

    }

}
