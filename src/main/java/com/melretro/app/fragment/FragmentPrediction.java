/*
 * Shows the saved match prediction from preferences: team names, series and three captions, plus
 * time and stadium on two lines, read once per view creation.
 */
package com.melretro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretro.app.R;
import com.melretro.app.util.PrefEditor;

public class FragmentPrediction extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prediction, container, false);
        // The last prediction MainActivity saved shows until a fresh one lands.
        int[] ids = {R.id.teams_a_textView, R.id.teams_b_textView, R.id.series_name,
                R.id.prediction_status_text_view_0, R.id.prediction_status_text_view_1, R.id.prediction_status_text_view_2};
        String[] keys = {"team_a", "team_b", "series", "caption_1", "caption_2", "caption_3"};
        // ids and keys are parallel arrays of six, so index i puts keys[i] into ids[i]; time and
        // stadium are then joined by a newline, e.g. "18 Dec 14:00\nEden Gardens".
        for (int i = 0; i < ids.length; i++) {
            ((TextView) view.findViewById(ids[i])).setText(PrefEditor.getData(getActivity(), keys[i], ""));
        }
        ((TextView) view.findViewById(R.id.match_detail_text_view)).setText(PrefEditor.getData(getActivity(), "time", "")
                + "\n" + PrefEditor.getData(getActivity(), "stadium", ""));
        return view;
    }
}
