/*
 * Shows a list of matches supplied by whoever creates it, and makes no network request of its own.
 * The list and tab name are restored from the arguments in onCreate, and onCreateView hands them
 * to matchListAdapter once, so the list on screen changes only if a new fragment is built.
 */
package com.selnerel.fantasybazar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.MainActivity;
import com.selnerel.fantasybazar.adapters.matchListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CricketFragment extends Fragment {
    private View rootview;
    private UserSessionManager session;
    private MainActivity ma;
    private GlobalVariables gv;
    private ConnectionDetector cd;
    private RecyclerView rv_matchList;
    private List<ResponseClass.getMatchDetails> mlist;
    private Context context;
    private String fantasytype = "Cricket";
    /**
     * Empty until it is set by the constructor or restored from the arguments.
     */
    String sportType = "";


    /**
     * Used on recreation; onCreate then fills mlist and sportType from the arguments.
     */
    public CricketFragment() {
    }


    /**
     * The list and tab name are kept in the arguments too, so a fragment the system recreates
     * through the no-argument constructor gets them back in onCreate.
     */
    public CricketFragment(Context context, List<ResponseClass.getMatchDetails> mlist, String tabName) {
        this.mlist = mlist;
        this.sportType = tabName;
        this.context = context;
        Bundle args = new Bundle();
        // The list is copied into an ArrayList so it can be stored as a Serializable; mlist must
        // not be null, or the copy throws NullPointerException.
        args.putSerializable("matches", new ArrayList<>(mlist));
        args.putString("sportType", tabName);
        setArguments(args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the list given to the constructor with the copy from the arguments; the
            // cast is unchecked, which is why warnings are suppressed on this method.
            mlist = (List<ResponseClass.getMatchDetails>) getArguments().getSerializable("matches");
            sportType = getArguments().getString("sportType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_cricket, container, false);
        // The activity replaces any context passed to the constructor.
        context = getActivity();
        cd = new ConnectionDetector(context);
        session = new UserSessionManager(context);
        gv = (GlobalVariables) context.getApplicationContext();
        rv_matchList = rootview.findViewById(R.id.matchList);
        rv_matchList.setLayoutManager(new LinearLayoutManager(context));
        rv_matchList.setAdapter(new matchListAdapter(context, sportType, mlist));
        return rootview;
    }



}
