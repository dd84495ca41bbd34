/*
 * Shows contest entries in a RecyclerView. Each row renders an HTML description with tappable
 * links and an optional image. The adapter keeps the caller's list by reference and reads it again
 * at each bind and tap. Tapping a row's image passes that entry's package name and APK link to
 * Common.openApp.
 */
package com.selnerel.fantasybazar.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;

import java.util.List;

public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.MyViewHolder> {
    Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size on every call, so it must not be
     * null.
     */
    List<ResponseClass.getshowallContest> showallContestList;
    Common common;


    public ContestAdapter(Context context, List<ResponseClass.getshowallContest> showallContestList) {
        this.context = context;
        this.showallContestList = showallContestList;
        // One Common instance serves the click handler of every row.
        common=new Common();


    }

    @NonNull
    @Override
    public ContestAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contest_item, parent, false);
        return new ContestAdapter.MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ContestAdapter.MyViewHolder holder, final int position) {


        // Html.FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older devices fall back to
        // the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            holder.txt_description.setText(Html.fromHtml(showallContestList.get(position).getText(), Html.FROM_HTML_MODE_LEGACY));
            // LinkMovementMethod makes anchors in the parsed HTML respond to taps instead of
            // showing only as styled text.
            holder.txt_description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.txt_description.setText(Html.fromHtml(showallContestList.get(position).getText()));
            holder.txt_description.setMovementMethod(LinkMovementMethod.getInstance());
        }




        // Nothing is loaded when the image URL is null or empty, and a recycled holder's image
        // is cleared.
        if(showallContestList.get(position).getImage()!=null&&!showallContestList.get(position).getImage().isEmpty()) {
            Glide.with(context).load(showallContestList.get(position).getImage()).into(holder.imageview);
        } else {
            Glide.with(context).clear(holder.imageview);
        }

        // The listener captures the position from bind time and reads the list when tapped, so the
        // list must still hold an entry at that index.
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               common.openApp(context,showallContestList.get(position).getPackageName(),
                       showallContestList.get(position).getApklink());


            }
        });

    }


    @Override
    public int getItemCount() {
        return showallContestList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_description;
        TextView selectedapp;
        ImageView imageview;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_description = itemView.findViewById(R.id.txt_description);
            imageview=itemView.findViewById(R.id.imageview);

        }
    }
}
