/*
 * Holds process-wide mutable strings: endpoint URLs built from one base address, plus match, news
 * and package fields that start empty. Every field is a public static, so any class that reads or
 * writes them shares one copy for the life of the process.
 */
package com.melretro.app.util;

public class Global {

    public static String url_base = "http://backend.example/api/";
    public static String url_prediction_info = url_base + "predictionInfo";
    public static String url_match_schedule = url_base + "upcomingmatches";
    public static String url_disclaimer = url_base + "disclaimer";
    public static String url_news = url_base + "news";
    public static String url_news_detail = url_base + "newsdetail";
    public static String url_push_notification_register = url_base + "pushnotificationRegister";


    /**
     * These start as empty strings rather than null, so string calls on them work before anything
     * is assigned.
     */
    public static String team_a = "";
    public static String team_a_image = "";
    public static String team_b = "";
    public static String team_b_image = "";
    public static String match = "";
    public static String series = "";
    public static String stadium = "";
    public static String time = "";
    public static String caption_1 = "";
    public static String caption_2 = "";
    public static String caption_3 = "";
    public static String url_audio = "";
    public static String whatsapp_number = "";

    public static String schedule = "";
    public static String news = "";


    public static String package_1 = "";
    public static String package_2 = "";
    public static String package_3 = "";

}
