/*
 * Shared Robolectric fixture for the plug-in tests, playing Unity's part. Before each test it
 * resets the two static WebView switches, builds a fresh activity and publishes it as
 * UnityPlayer.currentActivity, so the plug-in finds a host to attach to. Subclasses call init to
 * run Init and wipe its OnFinishedInit event, then drive the plug-in and compare the events list,
 * one string per callback, with the expected text. The helpers advance the paused main looper,
 * capture standard output and click buttons of the newest dialog.
 */
package com.galrorex.wellwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

//Plays Unity's part: an activity as UnityPlayer.currentActivity, and a listener that records each callback
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected Activity activity;
    /**
     * JUnit builds a new test object for each test method, so each test gets its own plug-in and
     * events list; only statics carry over between tests.
     */
    protected final WellWebViewInterface plugin = new WellWebViewInterface();
    protected final List<String> events = new ArrayList<>();

    /**
     * Each callback becomes one string: the method name, then its arguments joined by '|', so a
     * test can assert the exact order of callbacks with one list comparison.
     */
    protected final UnityCallbackListener listener = new UnityCallbackListener() {
        public void OnFinishedInit() { events.add("OnFinishedInit"); }
        public void OnCallbackActionFinished(String ID, String result, String error) { events.add("OnCallbackActionFinished " + ID + "|" + result + "|" + error); }
        public void OnPageProgressLoad(int progress) { events.add("OnPageProgressLoad " + progress); }
        // The args are copied into a TreeMap so keys print sorted; a HashMap's order is
        // unspecified, and expected strings such as {count=2, item=sword of fire} depend on the
        // sorted order.
        public void onMessageReceived(String url, String scheme, String host, HashMap<String, String> args) { events.add("onMessageReceived " + url + "|" + scheme + "|" + host + "|" + new TreeMap<>(args)); }
        public void OnGetHtmlCallback(boolean executeOnModule, String ID, String html) { events.add("OnGetHtmlCallback " + executeOnModule + "|" + ID + "|" + html); }
        public void OnMultipleWindowOpened() { events.add("OnMultipleWindowOpened"); }
        public void OnMultipleWindowClosed() { events.add("OnMultipleWindowClosed"); }
    };

    @Before
    public void setUpHost() {
        // These are statics on WellWebView and are read at Init, so they are reset here; a test
        // that changes them would otherwise affect the tests after it.
        WellWebView.AllowJavaScript = false;
        WellWebView.AllowAutoPlay = true;
        // setup() takes the activity through create, start and resume, so it has a window and a
        // content view for the plug-in's layer.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    protected void init(boolean swipeToRefresh) {
        plugin.Init(listener, "main", swipeToRefresh);
        // Clearing after Init drops OnFinishedInit, so events then holds only what the test itself
        // triggers.
        events.clear();
    }

    protected WellWebView web() {
        return plugin.wellContent.webView;
    }

    /**
     * The main looper is paused: posted tasks, delays and animations run only when time is
     * advanced here, and idle(0) runs what is already due.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    //What the plug-in printed while running r
    protected static String printed(Runnable r) {
        // The plug-in reports misuse by printing; System.out is swapped for a buffer and restored
        // in finally, so a Runnable that throws still leaves output as it was.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void clickButton(int which) {
        // idle(0) lets anything the click posts to the main looper run before the test checks the
        // result.
        latestDialog().getButton(which).performClick();
        idle(0);
    }
}
