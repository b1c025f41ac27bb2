/*
 * Runs the app's main screen. A drawer's header radio group picks one of five content fragments, a
 * banner ad and a self-reloading interstitial ad are shown, and a prediction-info request fills
 * the shared Global fields, the preferences and any matching views from its JSON reply. onCreate
 * runs initControls before loadHomeFragment, because the fragment load posts to mHandler, which
 * initControls creates. The prediction request is sent on resume, on restart, on refresh and when
 * a push dialog is confirmed; isLoading is set by onRequest and cleared by onSuccess or onError,
 * and it holds back the resume, restart and first refresh sends while one is pending. Push
 * messages arrive as the launch intent, as local broadcasts while resumed, or through onNewIntent,
 * and each shows an alert dialog.
 */
package com.melretro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.melretro.app.fragment.FragmentDisclaimer;
import com.melretro.app.fragment.FragmentNews;
import com.melretro.app.fragment.FragmentPackage;
import com.melretro.app.fragment.FragmentPrediction;
import com.melretro.app.fragment.FragmentSchedule;
import com.melretro.app.util.Global;
import com.melretro.app.util.KeyIds;
import com.melretro.app.util.NotificationUtils;
import com.melretro.app.util.PrefEditor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,RadioGroup.OnCheckedChangeListener,RequestManager.RequestListener {

    // index to identify current nav menu item
    private static int navItemIndex = 0;
    TextView whatsApptextView;
    AdView mAdView;
    // tags used to attach the fragments
    private static final String TAG_PREDICTION = "fragment_prediction";
    private static final String TAG_UPCOMING_MATCHES = "fragment_upcomingMatches";
    private static final String TAG_SCHEDULE = "fragment_schedule";
    private static final String TAG_PACKAGE = "fragment_package";
    private static final String TAG_NEWS = "fragment_news";
    private static final String TAG_DISCLAIMER = "fragment_disclaimer";
    /**
     * Tag given to each fragment on replace; only initControls assigns it, to TAG_PREDICTION, so
     * every fragment loaded here is attached under that one tag.
     */
    private static String CURRENT_TAG;
    RadioGroup radioGroup_menu;
    /**
     * Created in initControls; loadHomeFragment and showAd post to it, so neither may run before
     * initControls.
     */
    private Handler mHandler;
    /**
     * Kept as a field because newInterstitialAd's listener reuses it for every interstitial
     * reload.
     */
    AdRequest adRequest;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Replaced by a fresh instance whenever the current one fails to load or is closed, so the
     * field holds the newest ad.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * True from onRequest until onSuccess or onError; the guarded call sites skip a new prediction
     * request while it is set.
     */
    boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        whatsApptextView = findViewById(R.id.text_whatsapp);
        // The view's tag text is used as a prefix; the number appended is whatever Global holds
        // now, and onSuccess rewrites this text once a newer number arrives.
        whatsApptextView.setText(whatsApptextView.getTag().toString() + Global.whatsapp_number);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState sets the
        // indicator to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        mAdView = findViewById(R.id.ad_view);

         // The banner and interstitial requests are built separately but carry the same device and
         // agent settings.
         AdRequest bannerAdRequest = new AdRequest.Builder()
                 .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                 .setRequestAgent("android_studio:ad_template")
                 .build();
        mAdView.loadAd(bannerAdRequest);

        adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // Loaded right away so an ad can be ready by the first page change; onCheckedChanged and
        // showAd show it only once isLoaded reports true.
        mInterstitialAd = newInterstitialAd();
        mInterstitialAd.loadAd(adRequest);
        // Must come before loadHomeFragment: it creates mHandler, which loadHomeFragment posts to,
        // and sets navItemIndex to 0 so the prediction page loads first.
        initControls();
        loadHomeFragment();
        Intent pushIntent = getIntent();
        // getAction is checked for null before equals is called on it; title and message are
        // wrapped in a black font tag and parsed as HTML for the dialog.
        if (pushIntent.getAction() != null && pushIntent.getAction().equals("cricket_push_dialog_jane")){
            // Instantiate and show a simple popup window
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String title = pushIntent.getStringExtra("title");
            String message = pushIntent.getStringExtra("message");
            builder.setTitle(Html.fromHtml("<font color='#000000'>"+title+"</font>"));
            builder.setMessage(Html.fromHtml("<font color='#000000'>"+message+"</font>"));
            builder.setPositiveButton("OK", null);
            builder.show();
        }

        // Created here but registered only between onResume and onPause, so it does not get
        // broadcasts sent while the activity is paused.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals(KeyIds.REGISTRATION_COMPLETE)) {
                    // registration done, subscribe to the app wide notification topic
                    FirebaseMessaging.getInstance().subscribeToTopic(KeyIds.TOPIC_GLOBAL);

                } else if (intent.getAction().equals(KeyIds.PUSH_NOTIFICATION)) {
                    // Same black-font dialog as the launch-intent case; MainActivity.this is
                    // needed because this refers to the receiver here.
                    String title = intent.getStringExtra("title");
                    String message = intent.getStringExtra("message");

                    // Instantiate and show a simple popup window
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(Html.fromHtml("<font color='#000000'>"+title+"</font>"));
                    builder.setMessage(Html.fromHtml("<font color='#000000'>"+message+"</font>"));
                    builder.setPositiveButton("OK", null);
                    builder.show();

                }
            }
        };

    }

    /**
     * Registers the push receivers and refreshes the prediction info
     * */
    @Override
    protected void onResume() {
        super.onResume();

        // Registered once per action with its own filter; the single unregister call in onPause
        // removes the receiver for both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(KeyIds.REGISTRATION_COMPLETE));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(KeyIds.PUSH_NOTIFICATION));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
        // Skipped while an earlier request is still pending; request code 1 is passed but
        // onSuccess does not check it.
        if(!isLoading) {
            String url = Global.url_prediction_info;
            RequestManager.getInstance().get(url, this, 1);
        }
    }

    @Override
    protected void onPause() {
        // Removes the receiver for both actions registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Resets navigation to the prediction entry, creates the handler used by fragment loads and
     * showAd, and listens for radio changes in the drawer header, whose view at index 0 holds the
     * radio group.
     */
    public void initControls() {
        CURRENT_TAG = TAG_PREDICTION;
        navItemIndex = 0;
        mHandler = new Handler();
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerview = navigationView.getHeaderView(0);
        radioGroup_menu = headerview.findViewById(R.id.slide_menu_radio_group);
        radioGroup_menu.setOnCheckedChangeListener(this);

    }
    /**
     * Builds an interstitial whose listener replaces mInterstitialAd with a new instance and loads
     * it with adRequest after a failed load or after the ad closes, so a shown ad is not shown
     * again. Each failure starts another load at once.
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

    /**
     * Back first closes an open drawer; only when the drawer is closed does it fall through to the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    /**
     * Refresh requests prediction info if none is pending. When a page other than prediction is
     * shown, it also sends a request whatever isLoading is and reloads the fragment for the
     * current index. For example, on the news page (index 3) with nothing pending, two requests
     * are sent and FragmentNews is rebuilt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId()== R.id.refresh) {
            if(!isLoading){
            String url = Global.url_prediction_info;
            RequestManager.getInstance().get(url, this, 1);
            }
            if(navItemIndex!=0){
                String url = Global.url_prediction_info;
                RequestManager.getInstance().get(url, this, 1);
                loadHomeFragment();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    /**
     * Drawer menu items only close the drawer; page switching is done by the header radio group in
     * onCheckedChanged.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Posting defers the transaction until the current message finishes, so a call from onCreate
     * or a click returns before the fragment is replaced. commitAllowingStateLoss lets the commit
     * go ahead even after the activity state was saved, at the cost of that change possibly being
     * lost on restore.
     */
    public void loadHomeFragment() {
        // So using runnable, the fragment is loaded with cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // If mPendingRunnable is not null, then add to the message queue
        if (mPendingRunnable != null) {
            mHandler.post(mPendingRunnable);
        }
    }

    /***
     * Returns the fragment for the selected navigation item
     */
    private Fragment getHomeFragment() {
        // Also sets the activity title for the chosen page; the default case returns the
        // prediction fragment without changing the title, for example for an index outside 0 to 4.
        switch (navItemIndex) {
            case 0:
                setTitle(getString(R.string.home_title_pridiction));
                return new FragmentPrediction();
            case 1:
                setTitle(getString(R.string.home_title_schedule));
                return new FragmentSchedule();
            case 2:
                setTitle(getString(R.string.home_title_package));
                return new FragmentPackage();
            case 3:
                setTitle(getString(R.string.home_title_news));
                return new FragmentNews();
            case 4:
                setTitle(getString(R.string.home_title_disclaimer));
                return new FragmentDisclaimer();
            default:
                return new FragmentPrediction();
        }
    }

    /**
     * If an interstitial is loaded, it is scheduled one second later on the radio group's queue.
     * The drawer then closes and the page for the checked id loads; an id matching none of the
     * five buttons changes only the drawer.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            group.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, so whichever instance it holds
                    // after the delay is shown.
                    mInterstitialAd.show();
                }
            },1000);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        if(checkedId==R.id.radio_prediction){
            navItemIndex = 0;
            loadHomeFragment();
        }else if(checkedId== R.id.radio_schedule){
            navItemIndex = 1;
            loadHomeFragment();
        }else if(checkedId == R.id.radio_package){
            navItemIndex = 2;
            loadHomeFragment();
        }else if(checkedId == R.id.radio_news){
            navItemIndex = 3;
            loadHomeFragment();
        }else if(checkedId==R.id.radio_disclaimer){
            navItemIndex = 4;
            loadHomeFragment();
        }
    }

    /**
     * Marks a request as pending so the guarded call sites skip sending another.
     */
    @Override
    public void onRequest() {
        isLoading= true;
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String tag, int requestCode) {
        // Cleared before parsing, so a malformed reply still lets the next request through.
        isLoading= false;
        JSONObject jsonObject;
        JSONObject prediction_info;
        JSONObject prediction;
        JSONObject package_info ;
        try {
            // A reply whose status is not exactly Success is ignored without error; a body that is
            // not JSON throws and is only logged.
            jsonObject = new JSONObject(response);
            // Fields are read in order, and any missing key throws into the logging catch. Global
            // values read before that key keep their new values, but no PrefEditor write happens,
            // because all writes follow the last read.
            if (jsonObject.optString("status").equals("Success")) {
                prediction_info = jsonObject.getJSONObject("prediction_info");
                prediction = prediction_info.getJSONObject("prediction");
                Global.team_a = prediction.getString("team_a");
                Global.team_b =  prediction.getString("team_b");
                Global.match = prediction.getString("match");
                Global.series = prediction.getString("series");
                Global.stadium = prediction.getString("stadium");
                Global.time = prediction.getString("time");
                Global.caption_1 =  prediction.getString("caption_1");
                Global.caption_2 = prediction.getString("caption_2");
                Global.caption_3 = prediction.getString("caption_3");
                Global.url_audio = prediction.getString("audio");
                Global.whatsapp_number =  prediction_info.getString("whatsapp_number");
                package_info = prediction_info.getJSONObject("package");
                Global.package_1 = package_info.getString("package_1");
                Global.package_2 =  package_info.getString("package_2");
                Global.package_3  = package_info.getString("package_3");
                PrefEditor.setData(this,"team_a", Global.team_a);
                PrefEditor.setData(this,"team_b",Global.team_b);
                PrefEditor.setData(this,"match",Global.match);
                PrefEditor.setData(this,"series",Global.series);
                PrefEditor.setData(this,"stadium",Global.stadium);
                PrefEditor.setData(this,"time",Global.time);
                PrefEditor.setData(this,"caption_1",Global.caption_1);
                PrefEditor.setData(this,"caption_2",Global.caption_2);
                PrefEditor.setData(this,"caption_3",Global.caption_3);
                PrefEditor.setData(this,"url_audio",Global.url_audio);
                PrefEditor.setData(this,"whatsapp_number",Global.whatsapp_number);
                PrefEditor.setData(this,"package_1",Global.package_1);
                PrefEditor.setData(this,"package_2",Global.package_2);
                PrefEditor.setData(this,"package_3",Global.package_3);
                TextView textTeam ;
                // Each id is looked up on the whole activity, fragment views included, and set
                // only if present. For example, the package texts change only while a layout
                // holding them is shown.
                if (findViewById(R.id.teams_a_textView) != null) {
                    textTeam = findViewById(R.id.teams_a_textView);
                    textTeam.setText(Global.team_a);
                }
                if (findViewById(R.id.teams_b_textView) != null) {
                    textTeam = findViewById(R.id.teams_b_textView);
                    textTeam.setText(Global.team_b);
                }
                if (findViewById(R.id.series_name) != null) {
                    TextView seriesName = findViewById(R.id.series_name);
                    seriesName.setText(Global.series);
                }
                if (findViewById(R.id.match_detail_text_view) != null) {
                    TextView textStadium = findViewById(R.id.match_detail_text_view);
                    // Time and stadium share one view, with the time on the first line.
                    textStadium.setText(Global.time+"\n"+Global.stadium);
                }
                if (findViewById(R.id.prediction_status_text_view_0) != null) {
                    TextView textCaption = findViewById(R.id.prediction_status_text_view_0);
                    textCaption.setText(Global.caption_1);
                }
                if (findViewById(R.id.prediction_status_text_view_1) != null) {
                    TextView textCaption = findViewById(R.id.prediction_status_text_view_1);
                    textCaption.setText(Global.caption_2);
                }
                if (findViewById(R.id.prediction_status_text_view_2) != null) {
                    TextView textCaption = findViewById(R.id.prediction_status_text_view_2);
                    textCaption.setText(Global.caption_3);
                }
                if (findViewById(R.id.text_whatsapp) != null) {
                    TextView textwhatsapp = findViewById(R.id.text_whatsapp);
                    // Rebuilt from the tag prefix as in onCreate, so a repeat refresh does not
                    // append the number twice.
                    textwhatsapp.setText(textwhatsapp.getTag().toString() + Global.whatsapp_number);
                }
                if (findViewById(R.id.text_package1) != null) {
                    TextView text_package1 = findViewById(R.id.text_package1);
                    text_package1.setText(Global.package_1);
                }
                if (findViewById(R.id.text_package2) != null) {
                    TextView text_package2 = findViewById(R.id.text_package2);
                    text_package2.setText(Global.package_2);
                }
                if (findViewById(R.id.text_package3) != null) {
                    TextView text_package3 = findViewById(R.id.text_package3);
                    text_package3.setText(Global.package_3);
                }

            }
        } catch (Exception ex) {
            // Any failure, a missing key included, is only logged; isLoading was already cleared
            // above.
            Log.e("MainActivity", ex.toString());
        }
    }

    @Override
    public void onError(String url, String message, int errorCode) {
        // Clears the flag so a failed request does not block the next one.
        isLoading = false;
    }

    /**
     * A push intent delivered to the running activity shows a plain-text dialog, unlike the
     * HTML-styled ones above. Pressing OK requests prediction info without checking isLoading.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Retrieve data from the intent.
        boolean pushFlag = intent.getBooleanExtra("push",false);

        if(pushFlag){
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(message);
            b.setTitle(title);
            b.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String url = Global.url_prediction_info;
                    RequestManager.getInstance().get(url, MainActivity.this, 1);

                }
            });
            b.show();
        }
    }

    @Override
    protected void onRestart() {
        // Resets the index without reloading the shown fragment, so the index only affects later
        // loads; for example, after a restart on the news page, refresh sees index 0 and does not
        // rebuild news.
        navItemIndex = 0;
        super.onRestart();
        // A new prediction request is sent on each return from the stopped state unless one is
        // pending.
        if(!isLoading) {
            String url = Global.url_prediction_info;
            RequestManager.getInstance().get(url, this, 1);
        }
    }

    /**
     * Shows the interstitial two seconds later, only if one is already loaded; it posts to
     * mHandler, so it must follow initControls.
     */
    public void showAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            },2000);
        }
    }
}
