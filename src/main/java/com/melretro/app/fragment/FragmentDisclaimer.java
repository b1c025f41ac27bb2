/*
 * Shows disclaimer text fetched from the backend in a scrolling text view built in code rather
 * than inflated from a layout. onCreateView builds the view and fires the GET, and onSuccess fills
 * in the text when the answer arrives; a status other than "Success" leaves the view empty.
 */
package com.melretro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.melretro.app.util.Global;

import java.util.Map;

import org.json.JSONObject;

public class FragmentDisclaimer extends Fragment implements RequestManager.RequestListener {

    private TextView disclaimerTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        disclaimerTextView = new TextView(getActivity());
        disclaimerTextView.setPadding(32, 32, 32, 32);
        scrollView.addView(disclaimerTextView);
        // Sent from onCreateView, so each time the view is rebuilt the text is fetched again.
        RequestManager.getInstance().get(Global.url_disclaimer, this, 1);
        return scrollView;
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String tag, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString yields "" for a missing status, so this comparison cannot throw; a parse
            // error or a missing "disclaimer" key is caught below and leaves the text as it was.
            if (jsonObject.optString("status").equals("Success")) {
                disclaimerTextView.setText(jsonObject.getString("disclaimer"));
            }
        } catch (Exception ex) {
            Log.e("FragmentDisclaimer", ex.toString());
        }
    }

    @Override
    public void onError(String url, String message, int errorCode) {

    }
}
