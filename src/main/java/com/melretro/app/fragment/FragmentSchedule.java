/*
 * Lists upcoming matches from the backend, one row per match. The GET is sent once per fragment
 * instance from onCreate. onSuccess turns the "schedule" array into four-line strings and sets
 * them as the list adapter; a status other than "Success" leaves the list without an adapter.
 */
package com.melretro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.android.volley.manager.RequestManager;
import com.melretro.app.util.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSchedule extends ListFragment implements RequestManager.RequestListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestManager.getInstance().get(Global.url_match_schedule, this, 1);
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String tag, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("Success")) {
                JSONArray schedule = jsonObject.getJSONArray("schedule");
                List<String> matches = new ArrayList<>();
                for (int i = 0; i < schedule.length(); i++) {
                    JSONObject match = schedule.getJSONObject(i);
                    // Each row joins teams, match, time and stadium, e.g. "England vs
                    // Wales\nTest\n26 Dec\nLords"; a missing field throws, the catch logs it, and
                    // no adapter is set for that answer.
                    matches.add(match.getString("team_a") + " vs " + match.getString("team_b") + "\n"
                            + match.getString("match") + "\n" + match.getString("time") + "\n" + match.getString("stadium"));
                }
                setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, matches));
            }
        } catch (Exception ex) {
            Log.e("FragmentSchedule", ex.toString());
        }
    }

    @Override
    public void onError(String url, String message, int errorCode) {

    }
}
