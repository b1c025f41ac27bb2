/*
 * Robolectric tests of NewsDetailActivity against LocalBackend. The id from the intent is posted
 * to newsdetail and the heading is shown. The HTML content is loaded into a WebView with headings
 * moved down two levels and images given a fitting width, and Up closes the screen. A non-Success
 * status leaves the screen empty.
 */
package com.melretro.app;

import static com.melretro.app.LocalBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    NewsDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    String open(String newsId) throws Exception {
        activity = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsDetailActivity.class).putExtra("news_ID", newsId)).setup().get();
        // Once the request is logged the reply is still on its way through Volley, so the test
        // sleeps 300 ms and runs the looper before reading the heading.
        until(() -> !requests.isEmpty());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.news_heading_textview)).getText().toString();
    }

    @Test
    public void showsPostedItemWithHeadingsSteppedDownAndUpGoesBack() throws Exception {
        // The \\' becomes \" after json(), an escaped quote inside the content string, so the src
        // attribute keeps its quotes.
        answers.put("newsdetail", json("{'status':'Success','news_detail':{'heading':'Rain',"
                + "'content':'<h1>Kolkata</h1><h2>Reserve</h2><img src=\\'a.png\\'><p>#1 side, 50% of overs</p>'}}"));
        assertEquals("Rain", open("12"));
        // A POST body is logged after the path and a space.
        assertEquals("newsdetail {\"news_id\":\"12\"}", requests.get(0));
        String html = shadowOf((WebView) activity.findViewById(R.id.news_detail_textview)).getLastLoadDataWithBaseURL().data;
        // loadData without base64 would read '#' and '%' as URL syntax and cut the article there.
        assertTrue(html, html.contains("<h3>Kolkata</h3><h4>Reserve</h4><img style=\"max-width:100%;height:auto;\"   src=\"a.png\"><p>#1 side, 50% of overs</p>"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownIdLeavesScreenAsItWas() throws Exception {
        answers.put("newsdetail", json("{'status':'Not found'}"));
        assertEquals("", open("99"));
        // Null means loadDataWithBaseURL was never called.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.news_detail_textview)).getLastLoadDataWithBaseURL());
    }
}
