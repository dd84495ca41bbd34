/*
 * Feeds a ListView-style widget with one match's expert fantasy-team entries. Each row shows the
 * expert's name, an uploaded team image and a view count. Tapping the image reports a view through
 * callgetseencountApi, keyed by the session user id, the constructor's match id and the entry id.
 * It then opens ImageActivity with the image URL. Tapping anywhere else on the row only redraws
 * the list.
 */
package com.selnerel.fantasybazar.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.ImageActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FantasyTeamAdapter extends BaseAdapter {
    Context context;
    List<ResponseClass.getAnalysisDetails> list;
    int offerlayoutheight;
    Common common;
    Dialog progressDialog;

    private GlobalVariables gv;
    private UserSessionManager sessionManager;
    private ConnectionDetector cd;
    private Integer matchid;

    public FantasyTeamAdapter(Context context, List<ResponseClass.getAnalysisDetails> list, Integer matchid) {
        this.context = context;
        this.list = list;
        this.matchid=matchid;
        common = new Common();
        progressDialog = common.getProgressDialog(context);
        gv = (GlobalVariables) context.getApplicationContext();
        sessionManager = new UserSessionManager(context);
        cd = new ConnectionDetector(context);

    }

    @Override
    public int getCount() {
        // The widget asks for exactly this many rows, and getView indexes the list directly with
        // each position.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return list.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The passed-in view is ignored and a new row is inflated on every call, so no state
        // carries over between rows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's layout params from XML are not applied.
        View v1 = inflater.inflate(R.layout.fantasyteam_view, null);
        ImageView expertupload_img = v1.findViewById(R.id.expertupload_img);
        TextView expertname = v1.findViewById(R.id.txt_expertname);
        TextView txt_views = v1.findViewById(R.id.txt_views);

        expertname.setText(list.get(position).getExpertName());
        // equals is called on the URL, so it must not be null. An empty string skips loading and
        // leaves the layout's own image.
        if(!list.get(position).getFantasyExpert().equals("")) {
            Glide.with(context).load(list.get(position).getFantasyExpert()).centerCrop()
                    .placeholder(R.drawable.backprofile).into(expertupload_img);

        }
        // The count is shown bare, so 12 becomes "12". A zero count keeps whatever visibility the
        // layout sets.
        if(list.get(position).getNo_ofviews()!=0){
            txt_views.setVisibility(View.VISIBLE);
            txt_views.setText(String.valueOf(list.get(position).getNo_ofviews()));
        }


        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilds every visible row through getView; no data changes before the redraw.
                notifyDataSetChanged();
            }
        });

        expertupload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the background request, then opens ImageActivity without waiting for it.
                // The image URL travels under the "expertanalysis" key.
                callgetseencountApi(list.get(position).getId());
                context.startActivity(new Intent(context, ImageActivity.class).
                        putExtra("expertname", list.get(position).getExpertName()).
                        putExtra("expertanalysis", list.get(position).getFantasyExpert()));
            }
        });

        return v1;
    }
    /**
     * Tells the server this user has seen the expert's entry for this match. The shared progress
     * dialog shows until a response, an error or completion arrives.
     */
    public void callgetseencountApi(final Integer expertid) {

        // The one dialog built in the constructor is shared by every tap in this adapter.
        progressDialog.show();
        Log.e("match_id", "==" + matchid + "expertid==" +expertid);
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Observable<List<ResponseClass>> call = apiService.get_seen_count(sessionManager.getUserId(), matchid,expertid);
        // Subscribes on a new thread and observes on the main thread, so the dialog and toasts are
        // touched only from the UI thread.
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ResponseClass>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ResponseClass> responseData) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only the first response element is read. A failure shows the server's message
                // when it is non-empty, and a success is silent.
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
                // Every failure maps to this one fixed message.
                common.showErrorToast(context, "Unable to Connect Try Again...");
            }

            @Override
            public void onComplete() {

                // Dismissal is guarded because onNext may already have closed the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }
        });

    }
}
