/*
 * Drives Splash under Robolectric's paused main looper. Splash must wait exactly 750 ms before
 * starting MainActivity and finishing, copy the deep-link query or the push "url" extra into the
 * next intent, initialise push and report the opening intent on every start, and ignore the back
 * key. handOn runs that sequence and returns the intent Splash started.
 */
package com.jalrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The url parameter is percent-encoded so that its own query stays inside it; Splash must hand
     * it on decoded.
     */
    private static final String DEEP_LINK = "jalrovio://open?url=https%3A%2F%2Fexample.com%2Fitem%3Fa%3D1&itemId=12&coordinateId=34";

    @Test
    public void deepLinkQueryIsHandedToMainActivityAfter750ms() {
        // create() alone: drawing the shown screen would move the clock on.
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK))).create().get();
        // 749 ms and then 1 ms bracket the delay: nothing has started one millisecond early, and
        // MainActivity starts at exactly 750 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(749));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/item?a=1", next.getStringExtra("webUrl"));
        assertEquals("12", next.getStringExtra("itemId"));
        assertEquals("34", next.getStringExtra("coordinateId"));
        assertTrue(next.getBooleanExtra("runMasterDownload", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushUrlExtraIsHandedOnAsWebUrl() {
        Intent next = handOn(new Intent().putExtra("url", "https://example.com/news"));
        assertEquals("https://example.com/news", next.getStringExtra("webUrl"));
        // The original extras travel along too, so "url" is kept next to the "webUrl" copy.
        assertEquals("https://example.com/news", next.getStringExtra("url"));
    }

    @Test
    public void everyStartInitialisesPushAndTracksTheOpenedIntent() {
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK));
        Robolectric.buildActivity(Splash.class, opened).setup();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NCMB")) {
            messages.add(item.msg);
        }
        // Relies on the NCMB stub logging under tag "NCMB". There must be exactly one initialize,
        // with the package name and both keys, followed by one trackAppOpened with the very intent
        // Splash was opened with.
        assertEquals(List.of("initialize com.jalrovio YOUR_APPLICATION_KEY YOUR_CLIENT_KEY", "trackAppOpened " + opened), messages);
    }

    @Test
    public void backKeyIsSwallowedOnSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent()).setup().get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up together make a full key press; Splash must not start finishing on either.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void mainActivityLoadsWebUrlFromSplash() {
        Intent next = handOn(new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK)));
        // Chains the two screens: MainActivity gets the intent Splash built, and its WebView must
        // have been asked to load the decoded url.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        assertEquals("https://example.com/item?a=1", shadowOf(webView).getLastLoadedUrl());
    }

    private static Intent handOn(Intent start) {
        Splash splash = Robolectric.buildActivity(Splash.class, start).setup().get();
        // Same 750 ms as the first test; any less and getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        return shadowOf(splash).getNextStartedActivity();
    }
}
