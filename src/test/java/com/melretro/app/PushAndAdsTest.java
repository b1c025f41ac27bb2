/*
 * Robolectric tests of push handling and ads. A push while MainActivity runs becomes a dialog and
 * no notification, while a push with no activity becomes a notification whose tap opens the dialog
 * in a new or running activity. They also check that a new token is registered and the topic
 * subscribed, that resuming clears notifications, and that the interstitial reloads after being
 * shown. setUp gives each test a fresh LocalBroadcastManager and a service whose callbacks are
 * called directly.
 */
package com.melretro.app;

import static com.melretro.app.LocalBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melretro.app.util.KeyIds;
import com.melretro.app.util.NotificationUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {
    Context app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        reset();
        // Activities of earlier tests in this sandbox stay registered with the old instance.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static instance nulled, the next getInstance builds one with no receivers, so
        // sendBroadcast's result reflects only this test's activities.
        instance.set(null, null);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    ActivityController<MainActivity> start(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Waits for the activity's first predictionInfo fetch, which later request counts build
        // on.
        until(() -> !controller.get().isLoading);
        return controller;
    }

    void push() {
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Toss", "message", "India bat first")));
        // Runs the local broadcast delivery, and any dialog it leads to, on the main looper.
        ShadowLooper.idleMainLooper();
    }

    AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The support library's alertTitle view holds the title, while the message uses the
        // platform id.
        assertEquals("Toss", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("India bat first", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void pushWhileMainScreenShowsOpensDialog() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        push();
        dialog();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void pushInBackgroundNotifiesAndTapOpensDialogWhoseOkRefetches() throws Exception {
        // No activity has been started, so no receiver exists and the push must become a
        // notification.
        push();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(KeyIds.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        // The saved intent is the one a tap on the notification would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        start(tap);
        dialog();
        ActivityController<MainActivity> running = start(new Intent(Intent.ACTION_MAIN));
        // newIntent hands the same tap to an already running activity, which must show the dialog
        // too.
        running.newIntent(tap);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each of the two launches fetches once, so the third request comes from the dialog's OK
        // button.
        until(() -> count("predictionInfo") == 3);
        assertEquals(3, count("predictionInfo"));
    }

    @Test
    public void newTokenIsRegisteredAndTopicSubscribed() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        service.onNewToken("token-1");
        ShadowLooper.idleMainLooper();
        until(() -> count("pushnotificationRegister") == 1);
        assertTrue(requests.contains("pushnotificationRegister {\"token\":\"token-1\"}"));
        // Reads the first stored preference, which assumes the token is the only entry in that
        // file.
        assertEquals("token-1", app.getSharedPreferences(KeyIds.SHARED_PREF, 0).getAll().values().iterator().next());
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        // The subscription is checked through FirebaseMessaging's private topics set.
        assertTrue(((Set<?>) topics.get(FirebaseMessaging.getInstance())).contains("cricket_prediction"));
    }

    @Test
    public void notificationsAreClearedWhenMainScreenResumes() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        controller.pause();
        // Posted while paused, so only the resume can clear it.
        NotificationUtils.showNotificationMessage(app, "Toss", "India bat first");
        controller.resume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void interstitialLoadsAtStartAndAgainAfterShownAndClosed() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd first = (InterstitialAd) field.get(activity);
        assertTrue(first.isLoaded());
        activity.showAd();
        // Two seconds of looper time let the shown ad close and its replacement load.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotSame(first, field.get(activity));
        assertTrue(((InterstitialAd) field.get(activity)).isLoaded());
    }
}
