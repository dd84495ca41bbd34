/*
 * Lists upcoming matches with the series, an optional description, both team logos and names, a
 * live countdown to the start, and the start day. Each bind computes the time left from the
 * current Asia/Calcutta clock and runs a CountDownTimer. The timer is stored on the view holder so
 * that a recycled row can stop the old one. A row whose launch status is "pending" shows the
 * enabledBG view and only shows a toast when tapped. Any other row copies the match's teams, time,
 * series and logos into the application's GlobalVariables, then opens AnalysisActivity with the
 * match name and id.
 */
package com.selnerel.fantasybazar.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.AnalysisActivity;
import com.selnerel.fantasybazar.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class matchListAdapter extends RecyclerView.Adapter<matchListAdapter.MyViewHolder> {
    private Context context;
    private String TAG="Match list";
    private String sporttype;
    private String stype;
    private Common common;
    private List<ResponseClass.getMatchDetails> matchList;
    private GlobalVariables gv;
    private UserSessionManager sessionManager;
    private ConnectionDetector cd;
    private MainActivity ma;


    /**
     * matchList is held by reference, and each row reads from it at both bind time and click time.
     */
    public matchListAdapter(Context context, String sportType, List<ResponseClass.getMatchDetails> matchList) {
        this.context=context;
        this.sporttype = sportType;
        this.matchList=matchList;
        // The application object serves as the shared GlobalVariables that the click handler fills
        // before opening the next screen.
        gv=(GlobalVariables) context.getApplicationContext();
        sessionManager=new UserSessionManager(context);
        cd=new ConnectionDetector(context);
        ma=new MainActivity();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchlist_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.seriesName.setText(matchList.get(position).getSeriesname());
        // getDescription must not be null. The description row is made visible only for non-empty
        // text, and hidden again on a recycled holder.
        if (!matchList.get(position).getDescription().isEmpty()) {
            holder.txt_description.setVisibility(View.VISIBLE);
            holder.txt_description.setText(matchList.get(position).getDescription());
        } else {
            holder.txt_description.setVisibility(View.GONE);
        }

        //Team images
        Glide.with(context)
                .load(matchList.get(position).getTeam1logo())
                .centerCrop()
                .placeholder(R.drawable.backprofile)
                .into(holder.logo1);
        Glide.with(context)
                .load(matchList.get(position).getTeam2logo())
                .centerCrop()
                .placeholder(R.drawable.backprofile)
                .into(holder.logo2);

        //Team names
        holder.team1.setText(matchList.get(position).getTeam1name());
        holder.team2.setText(matchList.get(position).getTeam2name());

        //Get the current time
        Calendar calendar = Calendar.getInstance();
        // Builds a wall-clock string in the Asia/Calcutta zone. It is later parsed in the device's
        // default zone, the same zone used for the match time, so the difference is right when
        // getTimeStart holds Asia/Calcutta time.
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // MONTH is 0-based, hence the +1. Fields are not zero-padded, so 9:07:03 becomes "9:7:3",
        // which the numeric parse below still reads.
        String currentTime = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + " " + hourOfDay + ":" + minute + ":" + second;

        //Get the match time
        String matchTime = matchList.get(position).getTimeStart();
        Log.i("matchtime", matchList.get(position).getTimeStart());

        final long diffInMs;

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentdt = null;
        Date matchdt = null;
        try {
            currentdt = fmt.parse(currentTime);
            matchdt = fmt.parse(matchTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Positive while the match lies ahead. Both dates must have parsed by this point.
        diffInMs = matchdt.getTime() - currentdt.getTime();


        // A recycled holder's countdown of its previous match stops before the new one starts.
        if (holder.countDown != null) {
            holder.countDown.cancel();
        }
        // Ticks once a second. onFinish is empty, so when the countdown ends timeLeft keeps the
        // last text it showed.
        holder.countDown = new CountDownTimer(diffInMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The format is chosen from the starting diffInMs, not from the remaining time, so
                // a row keeps one format for its whole countdown. Example: 125000 ms shows "02m :
                // 05s left", that is 2 minutes and 125 - 120 = 5 seconds.
                if (diffInMs < 3600000) {
                    String minutes = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    String seconds = String.format("%02d",
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    holder.timeLeft.setText(String.format(minutes + "m : " + seconds + "s left"));

                } else if (diffInMs < 14400000) {
                    String hours = String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                    String minutes = String.format("%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                    holder.timeLeft.setText(String.format(hours + "h : " + minutes + "m left"));
                } else if (diffInMs < 172800000) {
                    String hours = String.format("%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                    holder.timeLeft.setText(String.format(hours + "h left"));

                } else {
                    // From 48 hours up, whole days are shown with no space before the word, e.g.
                    // "03days left" for a little over three days.
                    String days = String.format("%02d", TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
                    holder.timeLeft.setText(String.format(days + "days left"));
                }
            }

            @Override
            public void onFinish() {

            }

        }.start();

        //Date left
        String originalString = matchList.get(position).getTimeStart();

        // parse(String) reads only the leading yyyy-MM-dd and ignores the time after it. The
        // result is shown as a short weekday, a two-digit day and a short month in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date mDate = sdf.parse(originalString);
            String newString = new SimpleDateFormat("EEE, dd MMM").format(mDate);
            holder.dateLeft.setText("" + newString);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // getLaunchStatus must not be null. Each branch sets both the overlay visibility and a
        // fresh listener, so a recycled row never keeps the other state.
        if (matchList.get(position).getLaunchStatus().equals("pending")) {
            holder.enabledBG.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    common.showErrorToast(context, "Contest for this match will open soon. stay tuned!");
                }
            });
        } else {
            holder.enabledBG.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These globals are set just before the launch so the next screen can read
                    // them. Team names are stored in upper case.
                    gv.setTeam1(matchList.get(position).getTeam1name().toUpperCase());
                    gv.setTeam2(matchList.get(position).getTeam2name().toUpperCase());
                    gv.setMatchTime(matchList.get(position).getTimeStart());
                    gv.setSeries(matchList.get(position).getSeriesname());
                    gv.setTeam1Image(matchList.get(position).getTeam1logo());
                    gv.setTeam2Image(matchList.get(position).getTeam2logo());

                    // The match id travels as a String extra, not as a number.
                    context.startActivity(new Intent(context, AnalysisActivity.class)
                            .putExtra("name", matchList.get(position).getName())
                            .putExtra("matchid", String.valueOf(matchList.get(position).getId())));


                }
            });
        }
    }



    /**
     * Holds every view of matchlist_view, though onBindViewHolder binds only some of them, plus
     * the row's running countdown.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView     seriesName, timeLeft, numJoined, numteam, dateLeft, megaLayvalue,
                     lefttext, righttext, team1, team2,team1fullname,team2fullname,
                     status,txt_description,enabledBG,team1color,team2color,sep;
        ImageView    logo1,logo2;
        /**
         * Null until the first bind. After that, it is the timer started for the match last bound
         * to this holder.
         */
        CountDownTimer countDown;
        LinearLayout megaLay, teamsLay, conLay,mainli,timerLL,lineupStatus;

        public MyViewHolder(View view) {
            super(view);
            lineupStatus=view.findViewById(R.id.lineupStatus);
            timerLL=view.findViewById(R.id.timerLL);
            status=view.findViewById(R.id.status);
            txt_description = view.findViewById(R.id.txt_description);
            lefttext=view.findViewById(R.id.lefttext);
            righttext=view.findViewById(R.id.righttext);
            team1=view.findViewById(R.id.team1);
            team2=view.findViewById(R.id.team2);
            team1fullname=view.findViewById(R.id.team1fullname);
            team2fullname=view.findViewById(R.id.team2fullname);
            team1color=view.findViewById(R.id.team1color);
            team2color=view.findViewById(R.id.team2color);

            mainli=view.findViewById(R.id.mainli);
            seriesName = view.findViewById(R.id.seriesName);
            timeLeft = view.findViewById(R.id.timeLeft);
            numJoined = view.findViewById(R.id.numJoined);
            numteam = view.findViewById(R.id.numteam);
            dateLeft = view.findViewById(R.id.dateLeft);
            megaLayvalue=view.findViewById(R.id.megaLayvalue);
            enabledBG = view.findViewById(R.id.enabledBG);
            logo1=view.findViewById(R.id.logo1);
            logo2=view.findViewById(R.id.logo2);
            sep=view.findViewById(R.id.sep);

            megaLay=view.findViewById(R.id.megaLay);
            teamsLay=view.findViewById(R.id.teamsLay);
            conLay=view.findViewById(R.id.conLay);
        }
    }
}
