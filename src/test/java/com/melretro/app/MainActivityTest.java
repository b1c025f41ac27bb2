/*
 * Robolectric tests of MainActivity against LocalBackend. They cover the start screen, the drawer
 * and back key, prediction info fetched and saved across lifecycle changes, the refresh item, the
 * five drawer screens with their lists, and screens left unchanged by non-"Success" answers. Each
 * test builds the activity through start, which waits until isLoading falls. Helpers read texts,
 * find the fragment in R.id.frame, run the looper, and draw frames so drawer animations advance.
 */
package com.melretro.app;

import static com.melretro.app.LocalBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.melretro.app.fragment.*;
import com.melretro.app.util.PrefEditor;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Fresh request log and default answers, so counts in each test start from zero.
        reset();
    }

    void start() throws Exception {
        // setup runs create, start and resume and makes the window visible; waiting on isLoading
        // lets the first predictionInfo answer land before any check.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
        until(() -> !activity.isLoading);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** A second of frames: the drawer slides only as the window draws. */
    void frames() {
        // Ten rounds of 100 ms looper time, each followed by a draw, make up the second that the
        // drawer and the delayed interstitial need.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    DrawerLayout openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames();
        // Fails here if the drawer did not finish opening within the frames.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    void tap(int radioId) {
        activity.findViewById(radioId).performClick();
        // Runs the work the click posted to the main looper before the test looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenOpensOnPredictionScreen() throws Exception {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Prediction", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        // The text after the prefix comes from the whatsapp_number field of the predictionInfo
        // answer.
        assertEquals("WhatsApp: +91 555", text(R.id.text_whatsapp));
        assertTrue(activity.findViewById(R.id.ad_view) instanceof AdView && activity.findViewById(R.id.ad_view).isShown());
        assertTrue(screen() instanceof FragmentPrediction);
    }

    @Test
    public void backClosesOpenDrawerElseLeaves() throws Exception {
        start();
        DrawerLayout drawer = openDrawer();
        activity.onBackPressed();
        frames();
        // After the first back the drawer must be shut and the activity still running; only the
        // second back finishes it.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void predictionInfoIsShownSavedAndFetchedOnResumeAndRestart() throws Exception {
        start();
        assertEquals("India", text(R.id.teams_a_textView));
        assertEquals("Australia", text(R.id.teams_b_textView));
        assertEquals("Winter Series", text(R.id.series_name));
        assertEquals("18 Dec 14:00\nEden Gardens", text(R.id.match_detail_text_view));
        assertEquals("280+", text(R.id.prediction_status_text_view_2));
        assertEquals("Platinum", PrefEditor.getData(activity, "package_3", null));
        // The pause and resume alone must send a second fetch.
        controller.pause().resume();
        until(() -> !activity.isLoading);
        assertEquals(2, count("predictionInfo"));
        // onRestart's fetch is still pending when onResume looks, so it is not repeated.
        controller.pause().stop().restart().start().resume();
        until(() -> !activity.isLoading);
        assertEquals(3, count("predictionInfo"));
    }

    @Test
    public void badPredictionAnswerChangesNothingAndNextFetchGoesOut() throws Exception {
        // A Failed status at launch and unparsable text on resume must neither write preferences
        // nor set text, and the count of 2 shows the second fetch still went out.
        answers.put("predictionInfo", json("{'status':'Failed'}"));
        start();
        answers.put("predictionInfo", "not json");
        controller.pause().resume();
        until(() -> !activity.isLoading);
        assertEquals(2, count("predictionInfo"));
        assertNull(PrefEditor.getData(activity, "team_a", null));
        assertEquals("", text(R.id.teams_a_textView));
    }

    @Test
    public void refreshFetchesAgainAndRebuildsOtherScreens() throws Exception {
        start();
        Fragment prediction = screen();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Refresh on the prediction screen refetches but keeps the same fragment instance.
        until(() -> count("predictionInfo") == 2 && !activity.isLoading);
        assertSame(prediction, screen());
        tap(R.id.radio_schedule);
        Fragment schedule = screen();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        until(() -> count("predictionInfo") > 2 && !activity.isLoading);
        // On another screen, refresh swaps in a new fragment of the same class, which fetches its
        // list again from its own onCreate.
        assertTrue(screen() instanceof FragmentSchedule && screen() != schedule);
    }

    @Test
    public void drawerRadioButtonsOpenScreensAndShowInterstitialASecondLater() throws Exception {
        start();
        // radios, screens and titles are parallel: tapping radios[i] must show screens[i] titled
        // titles[i]; prediction comes last because the test starts there.
        int[] radios = {R.id.radio_schedule, R.id.radio_package, R.id.radio_news, R.id.radio_disclaimer, R.id.radio_prediction};
        Class<?>[] screens = {FragmentSchedule.class, FragmentPackage.class, FragmentNews.class, FragmentDisclaimer.class, FragmentPrediction.class};
        String[] titles = {"Schedule", "Packages", "News", "Disclaimer", "Prediction"};
        // The private mInterstitialAd is read by reflection to see when the ad object is replaced.
        Field interstitial = MainActivity.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        for (int i = 0; i < radios.length; i++) {
            DrawerLayout drawer = openDrawer();
            Object shown = interstitial.get(activity);
            tap(radios[i]);
            // Right after the tap the ad object is unchanged; only after frames() is it replaced,
            // which is the second's delay in the test name.
            assertSame(shown, interstitial.get(activity));
            frames();
            assertNotSame(shown, interstitial.get(activity));
            assertEquals(titles[i], activity.getTitle());
            assertEquals(screens[i], screen().getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void predictionAndPackageScreensShowSavedValuesThenFreshOnes() throws Exception {
        // The Failed status keeps the first launch from overwriting the values saved here, so the
        // screens must show them.
        answers.put("predictionInfo", json("{'status':'Failed'}"));
        PrefEditor.setData(org.robolectric.RuntimeEnvironment.getApplication(), "team_a", "Saved A");
        PrefEditor.setData(org.robolectric.RuntimeEnvironment.getApplication(), "package_1", "Saved package");
        start();
        assertEquals("Saved A", text(R.id.teams_a_textView));
        tap(R.id.radio_package);
        assertEquals("Saved package", text(R.id.text_package1));
        // Restores the Success answers, so the refresh fetches Silver to Platinum and the package
        // screen is rebuilt with them.
        reset();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        until(() -> "Silver".equals(text(R.id.text_package1)));
        assertEquals("Platinum", text(R.id.text_package3));
    }

    ListView list(int radioId) throws Exception {
        start();
        tap(radioId);
        ListView list = ((ListFragment) screen()).getListView();
        // The adapter is set only after the list answer is parsed, so the test waits for it.
        until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void scheduleScreenListsMatches() throws Exception {
        ListView list = list(R.id.radio_schedule);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("England vs Wales\nTest\n26 Dec\nLords", list.getAdapter().getItem(1));
    }

    @Test
    public void newsScreenListsHeadingsAndTapOpensDetail() throws Exception {
        ListView list = list(R.id.radio_news);
        assertEquals("Second", list.getAdapter().getItem(1));
        // Clicking row 1 must pass on the id at the same position, "12".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("news_ID"));
    }

    String disclaimer() {
        // The disclaimer screen's root is its ScrollView, whose only child is the text view.
        return ((TextView) ((ViewGroup) screen().getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void disclaimerScreenShowsBackendText() throws Exception {
        start();
        tap(R.id.radio_disclaimer);
        until(() -> !disclaimer().isEmpty());
        assertEquals("For entertainment only.", disclaimer());
    }

    /**
     * A non-Success answer changes nothing on screen, so there is no state to wait on; this waits
     * until the request is logged, then gives the reply 300 ms and runs the looper.
     */
    void answered(int radioId, String path) throws Exception {
        tap(radioId);
        until(() -> count(path) == 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screensStayAsTheyWereWhenStatusIsNotSuccess() throws Exception {
        for (String path : new String[] {"upcomingmatches", "news", "disclaimer"}) {
            // One body serves all three paths and carries every list and text key, so only the
            // status check can keep the screens empty.
            answers.put(path, json("{'status':'Failed','schedule':[],'news':[],'disclaimer':'x'}"));
        }
        start();
        answered(R.id.radio_schedule, "upcomingmatches");
        assertNull(((ListFragment) screen()).getListAdapter());
        answered(R.id.radio_news, "news");
        assertNull(((ListFragment) screen()).getListAdapter());
        answered(R.id.radio_disclaimer, "disclaimer");
        assertEquals("", disclaimer());
    }
}
