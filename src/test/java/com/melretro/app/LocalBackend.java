/*
 * Runs an HTTP server on the loopback interface and points the JVM's HTTP proxy at it, so the
 * app's requests reach it. Each request is logged in requests as "path body", and unanswered paths
 * get a 404 with an empty body. reset must run before each test. until pumps the main looper while
 * replies arrive.
 */
package com.melretro.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A backend on this machine for the tests: answers each path under /api/ with what a test put in answers. */
class LocalBackend {
    /**
     * Concurrent collections, since the server thread writes requests and reads answers while the
     * test thread does the reverse.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    static void reset() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, read back below for the proxy setting; the
            // server is created once and kept for later tests.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/", exchange -> {
                // substring(5) drops "/api/", so "/api/news" becomes "news".
                String path = exchange.getRequestURI().getPath().substring(5);
                // A GET has an empty body, so its entry is "news " with a trailing space, which
                // count relies on.
                requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = answers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answers.containsKey(path) ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            // With the proxy set, plain-HTTP connections go to this server whatever host the app's
            // URLs name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        requests.clear();
        answers.clear();
        answers.put("predictionInfo", json("{'status':'Success','prediction_info':{'prediction':{'team_a':'India',"
                + "'team_b':'Australia','match':'2nd ODI','series':'Winter Series','stadium':'Eden Gardens','time':'18 Dec 14:00',"
                + "'caption_1':'Toss: India','caption_2':'Favourite: India','caption_3':'280+','audio':'a.mp3'},"
                + "'whatsapp_number':'+91 555','package':{'package_1':'Silver','package_2':'Gold','package_3':'Platinum'}}}"));
        answers.put("upcomingmatches", json("{'status':'Success','schedule':[{'team_a':'India','team_b':'Australia','match':'ODI',"
                + "'time':'18 Dec','stadium':'Eden'},{'team_a':'England','team_b':'Wales','match':'Test','time':'26 Dec','stadium':'Lords'}]}"));
        answers.put("news", json("{'status':'Success','news':[{'news_id':'11','heading':'First'},{'news_id':'12','heading':'Second'}]}"));
        answers.put("disclaimer", json("{'status':'Success','disclaimer':'For entertainment only.'}"));
    }

    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    static long count(String path) {
        // Matching on the path plus a space keeps "news" from counting "newsdetail" requests.
        return requests.stream().filter(request -> request.startsWith(path + " ")).count();
    }

    /** Lets the main looper run until done holds, as answers come in from Volley's threads. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about four seconds; if done never holds it returns without
        // failing, leaving the caller's assertion to report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
