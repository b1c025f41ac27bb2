/*
 * Lists news headings from the backend and opens the detail screen for a tapped heading. The GET
 * goes out once per fragment instance, from onCreate. onSuccess rebuilds newsIds and a heading
 * list in the same order, so list position i maps to newsIds[i]. A tap asks the host activity to
 * show an ad, then starts NewsDetailActivity with that id.
 */
package com.melretro.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.manager.RequestManager;
import com.melretro.app.MainActivity;
import com.melretro.app.NewsDetailActivity;
import com.melretro.app.util.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNews extends ListFragment implements RequestManager.RequestListener {

    /**
     * Ids in row order; filled only by a successful onSuccess, so it stays empty until then.
     */
    private final List<String> newsIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestManager.getInstance().get(Global.url_news, this, 1);
    }

    /**
     * Casts the host to MainActivity to show an ad, so this fragment must live inside
     * MainActivity; the id at the tapped position is passed on as news_ID.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((MainActivity) getActivity()).showAd();
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("news_ID", newsIds.get(position));
        startActivity(intent);
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String tag, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("Success")) {
                JSONArray news = jsonObject.getJSONArray("news");
                List<String> headings = new ArrayList<>();
                // Cleared just before refilling so a later answer does not append after old ids
                // and shift the mapping; e.g. items 11/First and 12/Second put "12" behind row 1.
                newsIds.clear();
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    newsIds.add(item.getString("news_id"));
                    headings.add(item.getString("heading"));
                }
                setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, headings));
            }
        } catch (Exception ex) {
            Log.e("FragmentNews", ex.toString());
        }
    }

    @Override
    public void onError(String url, String message, int errorCode) {

    }
}
