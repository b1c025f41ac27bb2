/*
 * Shows one news article. onCreate loads a banner and an interstitial ad, then initControls posts
 * the news_ID extra from the launching intent to the news-detail URL. onSuccess fills the heading
 * and renders the content HTML in a transparent WebView, with headings shrunk and images scaled to
 * fit. The interstitial reloads itself after failing or closing, as in MainActivity.
 */
package com.melretro.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.melretro.app.util.Global;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

import org.json.JSONObject;

public class NewsDetailActivity extends AppCompatActivity implements RequestManager.RequestListener{
        TextView headingTextView;
        WebView contentWebView;
        TextView whatsAppTextView;
        private InterstitialAd mInterstitialAd;
        /**
         * Static, so it keeps the last opened article's id across instances; initControls sets it
         * from the intent.
         */
        static String news_ID ;
        AdView mAdView;
        AdRequest adRequest;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // The theme must provide an action bar, or this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAdView = findViewById(R.id.ad_view);

        AdRequest bannerAdRequest = new AdRequest.Builder()
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .setRequestAgent("android_studio:ad_template")
        .build();
        mAdView.loadAd(bannerAdRequest);

        adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        .build();

        mInterstitialAd = newInterstitialAd();
        mInterstitialAd.loadAd(adRequest);
        initControls();
        }

    public void initControls() {
        headingTextView = findViewById(R.id.news_heading_textview);
        contentWebView = findViewById(R.id.news_detail_textview);
        whatsAppTextView = findViewById(R.id.text_whatsapp);
        // Transparent, so the white text style set in onSuccess shows over the screen behind the
        // WebView.
        contentWebView.setBackgroundColor(Color.TRANSPARENT);
        contentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        whatsAppTextView.setText(whatsAppTextView.getTag().toString()+ Global.whatsapp_number);
        // A missing extra leaves news_ID null, and JSONObject.put with a null value removes the
        // key, so the body then has no news_id.
        news_ID = getIntent().getStringExtra("news_ID");
        try {
            JSONObject obj = new JSONObject();
            obj.put("news_id",news_ID);
            String url = Global.url_news_detail;
            // The reply arrives in onSuccess or onError of this activity; request code 1 is not
            // checked there.
            RequestManager.getInstance().post(url, obj.toString(), this, 1);
        }catch (Exception ex){

        }
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow acts like back and closes this screen.
    if (item.getItemId() == android.R.id.home){
            onBackPressed();
            }
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String tag, int requestCode) {
    JSONObject jsonObject;
    JSONObject news_detail ;
    try{
    jsonObject = new JSONObject(response);
        if (jsonObject.optString("status").equals("Success")) {
            news_detail = jsonObject.getJSONObject("news_detail");
            headingTextView.setText(news_detail.getString("heading"));
            // The %s receives the article HTML; the body style justifies all text and makes it
            // white.
            String core = "<html><body style='text-align:justify;color:white; '>%s</body></html>";
            // Turns h1 and h2 into h3 and h4, opening and closing tags alike, and caps images at
            // the view width; for example <h1>Title</h1> becomes <h3>Title</h3>. The 100% ends up
            // in the format argument, not the format string, so String.format does not read it as
            // a specifier.
            String content = news_detail.getString("content").replaceAll("<h1","<h3").replaceAll("<h2","<h4").replaceAll("h1>","h3>").replaceAll("h2>","h4>").replaceAll("<img","<img style=\"max-width:100%;height:auto;\"  ");
            // With a null base URL, relative paths in the content are not resolved against any
            // site.
            contentWebView.loadDataWithBaseURL(null, String.format(core, content),"text/html","utf-8", null);
        }
    }catch (Exception ex){
        // Bad JSON or a missing heading or content key is only logged; whatever was set before the
        // failure stays.
        Log.e("NewsDetailActivity", ex.toString());
    }
    }

    /**
     * Failures are ignored; nothing is shown or retried.
     */
    @Override
    public void onError(String url, String message, int errorCode) {

    }
    /**
     * Same self-reloading interstitial as in MainActivity: a failed load or a closed ad replaces
     * mInterstitialAd with a new instance loaded with adRequest.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd  = newInterstitialAd();
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {
                mInterstitialAd  = newInterstitialAd();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        return interstitialAd;
    }

}
