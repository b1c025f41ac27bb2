/*
 * Constant keys and names for topics, broadcasts, the notification channel and a preferences file.
 */
package com.melretro.app.util;

public class KeyIds {

    public static final String TOPIC_GLOBAL = "cricket_prediction";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    /**
     * The channel id and name are not final, unlike the other keys, so they can be reassigned at
     * runtime.
     */
    public static  String NOTIFICATION_CHANNEL_ID = "cricket_channel";
    public static  String NOTIFICATION_CHANNEL_NAME = "cricket_prediction_channel";

    public static final String SHARED_PREF = "firebase_pref";
}
