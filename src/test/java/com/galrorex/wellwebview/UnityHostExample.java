package com.galrorex.wellwebview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

//The start example: does Unity's part and no more (Unity is the host and is not rebuilt).
//Run it with: mvn -q test -Dtest=UnityHostExample [-Durl=...]
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // The activity must be set before Init, which attaches the plug-in's layer to this
        // activity's content view.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        //What Unity's C# proxy receives
        UnityCallbackListener listener = new UnityCallbackListener() {
            public void OnFinishedInit() { System.out.println("OnFinishedInit()"); }
            public void OnCallbackActionFinished(String ID, String result, String error) { System.out.println("OnCallbackActionFinished(" + ID + ", \"" + result + "\", " + error + ")"); }
            public void OnPageProgressLoad(int progress) { System.out.println("OnPageProgressLoad(" + progress + ")"); }
            public void onMessageReceived(String url, String scheme, String host, HashMap<String, String> args) { System.out.println("onMessageReceived(" + url + ", " + scheme + ", " + host + ", " + args + ")"); }
            public void OnGetHtmlCallback(boolean executeOnModule, String ID, String html) { System.out.println("OnGetHtmlCallback(" + executeOnModule + ", " + ID + ", " + html + ")"); }
            public void OnMultipleWindowOpened() { System.out.println("OnMultipleWindowOpened()"); }
            public void OnMultipleWindowClosed() { System.out.println("OnMultipleWindowClosed()"); }
        };

        // A static setting read during Init, so it has to be set before Init to take effect.
        WellWebViewInterface.SetAllowJavaScript(true);
        WellWebViewInterface webView = new WellWebViewInterface();
        webView.Init(listener, "main", true);
        // The url system property picks the page; without it example.org is loaded.
        webView.Load(System.getProperty("url", "https://example.org/"));
        // 1 is the ordinal of Slide_Up in AnimationType.
        webView.Show(true, 0.5f, 1, "show");
        webView.Load("wellwebview://event?name=start&level=2");
        // Nothing posted to the main looper runs before this idle, so the callback for the "show"
        // action is printed only here, once the animation has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("GetUrl() = " + webView.GetUrl());
        webView.Destroy();
    }
}
