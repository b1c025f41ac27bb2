/*
 * Handles Firebase push events for the app. A new token is saved in private preferences under
 * "regId". It is then posted as {"token": ...} to the registration URL and announced by a local
 * REGISTRATION_COMPLETE broadcast. An incoming data message is rebroadcast locally with its title
 * and message. Only when sendBroadcast reports that no receiver matched does it become a system
 * notification through NotificationUtils. The RequestListener callbacks receive the registration
 * reply, which is not read.
 */
package com.melretro.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.manager.RequestManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melretro.app.util.Global;
import com.melretro.app.util.KeyIds;
import com.melretro.app.util.NotificationUtils;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements RequestManager.RequestListener {

    @Override
    public void onNewToken(String token) {
        getSharedPreferences(KeyIds.SHARED_PREF, MODE_PRIVATE).edit().putString("regId", token).apply();
        // JSONObject.put declares the checked JSONException, hence the try; if anything in it
        // throws, the post is skipped but the broadcast below still goes out.
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", token);
            RequestManager.getInstance().post(Global.url_push_notification_register, obj.toString(), this, 1);
        } catch (Exception ex) {

        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(KeyIds.REGISTRATION_COMPLETE));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent pushNotification = new Intent(KeyIds.PUSH_NOTIFICATION);
        pushNotification.putExtra("title", data.get("title"));
        pushNotification.putExtra("message", data.get("message"));
        // No receiver takes it when MainActivity isn't showing: the push goes to the notification area.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)) {
            NotificationUtils.showNotificationMessage(this, data.get("title"), data.get("message"));
        }
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String tag, int requestCode) {

    }

    @Override
    public void onError(String url, String message, int errorCode) {

    }
}
