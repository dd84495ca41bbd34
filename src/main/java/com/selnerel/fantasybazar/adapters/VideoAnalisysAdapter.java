/*
 * Shows a list of analysis videos, one row per entry, with an expert name, an optional view count
 * and a YouTube thumbnail built from the row's link. onBindViewHolder pulls a video id out of the
 * link to build the thumbnail address. For rows with a link, it also sets a click listener that
 * first reports the view through callgetseencountApi. The listener then opens VideoViewActivity
 * with the full link, or shows an error toast when the link fails the pattern. The list, the match
 * id and a single progress dialog are held for the adapter's lifetime and shared by every row.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.VideoViewActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAnalisysAdapter extends RecyclerView.Adapter<VideoAnalisysAdapter.MyViewHolder> {
    private GlobalVariables gv;
    Context context;
    Common common;
    Dialog progressDialog;
    /**
     * Rows are read straight from this list, since the constructor keeps the caller's reference,
     * so later changes to it reach the screen only after a notify call.
     */
    List<ResponseClass.getAnalysisDetails> AnalysisDetailsList;
    private UserSessionManager sessionManager;
    private ConnectionDetector cd;
    /**
     * Sent with every seen-count request, together with the user id and the tapped row's id.
     */
    private Integer matchid;


    public VideoAnalisysAdapter(Context context, List<ResponseClass.getAnalysisDetails> analysisDetailsList, Integer matchid) {
        this.context = context;
        this.AnalysisDetailsList = analysisDetailsList;
        this.matchid = matchid;
        common=new Common();
        // One dialog is built here and reused by every callgetseencountApi call.
        progressDialog=common.getProgressDialog(context);
        gv=(GlobalVariables) context.getApplicationContext();
        sessionManager=new UserSessionManager(context);
        cd=new ConnectionDetector(context);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView expertname,youtube_link;
        private TextView txt_views;
        private ImageView youtube_profile;

        public MyViewHolder(View view) {
            super(view);
            expertname = view.findViewById(R.id.expertname);
            youtube_profile = view.findViewById(R.id.youtube_profile);
            txt_views = view.findViewById(R.id.txt_views);
        }
    }
    @Override
    public VideoAnalisysAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.videoanalysis_view, parent, false);
        return new VideoAnalisysAdapter.MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.expertname.setText(AnalysisDetailsList.get(position).getExpertName());
        Log.e("videolink","=="+AnalysisDetailsList.get(position).getVideoAnalysis());

        // The view count is shown only when it is nonzero. A zero count hides txt_views, which a
        // recycled holder may still show.
        if(AnalysisDetailsList.get(position).getNo_ofviews() !=0)
        {
            holder.txt_views.setVisibility(View.VISIBLE);
            holder.txt_views.setText(String.valueOf(AnalysisDetailsList.get(position).getNo_ofviews()));

        } else {
            holder.txt_views.setVisibility(View.GONE);
        }

        // getVideoAnalysis must not be null. An empty link clears the thumbnail and the click
        // listener that a recycled holder may still carry.
        if(!AnalysisDetailsList.get(position).getVideoAnalysis().equals(""))
        {

            String videoId = "";
            String video_url = AnalysisDetailsList.get(position).getVideoAnalysis();

            // A lookbehind pattern for the usual YouTube link shapes (watch?v=, youtu.be/, embed/,
            // /v/, /e/, /videos/ and their percent-encoded forms). The match is the run of
            // characters after such a prefix, up to a #, &, ? or newline.
            String regex = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

            final Pattern compiledPattern = Pattern.compile(regex);
            final Matcher matcher = compiledPattern.matcher(video_url);

            // The id comes from splitting after the first "v=" or ".be/", else it is the part the
            // pattern matched; anything from a "#", "&" or "?" on is dropped. When nothing
            // matches, videoId stays empty.
            if (matcher.find()) {

                try {
                    videoId = video_url.split("v=")[1];
                } catch (Exception e) {
                    try {
                        videoId = video_url.split(".be/")[1];
                    } catch (Exception ex) {
                        videoId = matcher.group();
                    }
                }
                // Continuing the example, "abc123&t=10" is cut at the "&" and becomes "abc123".
                videoId = videoId.split("[#&?]")[0];
            }
            // The id is placed between the fixed image path and "/mqdefault.jpg". When no id was
            // found, the address is still built and loaded with an empty segment.
            String img_url = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
            Glide.with(context).load(img_url).into(holder.youtube_profile);

            // position is captured at bind time, so the listener reports and opens the row that
            // was bound here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //GET SEEN COUNT
                   callgetseencountApi(AnalysisDetailsList.get(position).getId());


                    // Compiles the same pattern again. A link that gave no match at bind time gets
                    // the toast instead of the player.
                    if (Pattern.compile(regex).matcher(video_url).find()) {
                        context.startActivity(new Intent(context, VideoViewActivity.class)
                                .putExtra("videourl",video_url));
                    } else {

                        common.showErrorToast(context, "URL is not valid");
                    }

                }
            });

        } else {
            Glide.with(context).clear(holder.youtube_profile);
            holder.itemView.setOnClickListener(null);
        }
    }
    @Override
    public int getItemCount() {
        return AnalysisDetailsList.size();
    }

    /**
     * Sends the user id, matchid and expert id, runs the request on a new thread and delivers
     * results on the main thread. The progress dialog is shared by all rows; onNext, onError and
     * onComplete dismiss it.
     */
    public void callgetseencountApi(Integer expertid){
        // Shown before the request and dismissed only by the callbacks below, so each tap shows it
        // until a response or an error arrives.
        progressDialog.show();
        Log.e("match_id","=="+matchid+"expertid=="+expertid);
        // A Retrofit proxy is created from ApiClient on each call. The reply is a list whose first
        // element carries the success flag and the message.
        ApiClient
                .getRetrofit()
                .create(ApiInterface.class)
                .get_seen_count(sessionManager.getUserId(),matchid,expertid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures end here with a fixed toast rather than a
                        // server message.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        common.showErrorToast(context, "Unable to Connect Try Again...");
                    }
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onNext(List<ResponseClass> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Expects at least one element in the reply. A success reply shows
                        // nothing, and a failure shows its message only when the message is
                        // non-empty.
                        if (response.get(0).getSuccess() == false) {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showErrorToast(context, response.get(0).getMessage());
                            }
                        }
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
