/*
 * Runs the app under Robolectric and prints the first activity, then whatever it starts after 750
 * ms of main-looper time. show builds an activity from an explicit intent, prints the intent, its
 * data and its extras, and passes the content root to print, which walks the view tree. The steps
 * must run in this order, because the second intent is read from the first activity's shadow.
 */
package com.jalrovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, and prints each screen (not a test; surefire's default includes skip it):
 * mvn -B test -Dtest=LaunchApp [-Duri='jalrovio://open?url=https://example.com/&itemId=1&coordinateId=2']
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String uri = System.getProperty("uri");
        Intent intent = pm.getLaunchIntentForPackage("com.jalrovio");
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.jalrovio");
            // This finds the package activity whose filter accepts the URI, and its class is set
            // explicitly because show reads getComponent(). If nothing handles the URI,
            // resolveActivity gives null and the run stops here.
            ActivityInfo target = pm.resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        }
        Activity splash = show(intent);
        // Fires the first activity's delayed start, the 750 ms SplashTest pins down. If nothing
        // was started, the next call gets null and show throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        show(shadowOf(splash).getNextStartedActivity());
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the view tree exists and any WebView
        // has already been given its URL.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName() + " " + intent);
        if (intent.getData() != null) {
            System.out.println("   data " + intent.getData());
        }
        Bundle extras = intent.getExtras();
        // getExtras() is null when the intent has none, so the loop then runs over an empty array.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            System.out.println("   extra " + key + " = " + extras.get(key));
        }
        print(activity.findViewById(android.R.id.content), "   ");
        return activity;
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof WebView) {
            line += " loaded " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        // Children print depth-first, each level three spaces deeper.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "   ");
            }
        }
    }
}
