/*
 * Tests of the plug-in's public calls as Unity makes them, each on a fresh activity from
 * PluginTestBase: creating and destroying the layer, loading and history, showing and hiding with
 * animation, size and system bars, JavaScript, cookies, settings, touch, scrolling, printing,
 * downloads and the image context menu. Most checks read Robolectric's ShadowWebView, which
 * records loads, headers, reloads and evaluated scripts without running a page; callbacks are
 * compared with the listener's event strings, and anything delayed or animated is driven with
 * idle.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class WellWebViewInterfaceTest extends PluginTestBase {

    @Test
    public void initAddsOneHiddenLayerAndDestroyRemovesIt() {
        // Init is called directly rather than through init(), so OnFinishedInit stays in events.
        plugin.Init(listener, "main", true);
        FrameLayout content = plugin.wellContent.content;
        WellWebView webView = web();

        // The layer sits directly in the activity's content view, starts invisible, and holds a
        // SwipeRefreshLayout that holds the WebView.
        assertSame(activity.findViewById(android.R.id.content), content.getParent());
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertTrue(webView.getParent() instanceof SwipeRefreshLayout);
        assertSame(content, webView.getParent().getParent());
        assertEquals(List.of("OnFinishedInit"), events);

        // A second Init is refused with a printed message and the first layer is kept.
        assertTrue(printed(() -> plugin.Init(listener, "again", false)).contains("Incorrect call Init()"));
        assertSame(content, plugin.wellContent.content);

        // Destroy detaches the layer and destroys the WebView; calls made after it, such as Load,
        // print a message instead of acting.
        plugin.Destroy();
        assertNull(content.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertTrue(printed(() -> plugin.Load("https://example.org/")).contains("The incorrect call Load(String url)"));
    }

    @Test
    public void loadSendsTheCustomHeadersAndPageCallsReachTheWebView() {
        init(false);
        plugin.AddHTTPHeader("X-Game", "well");
        // A header removed before Load is not sent, so only X-Game goes with the request.
        plugin.AddHTTPHeader("X-Removed", "1");
        plugin.RemoveHTTPHeader("X-Removed");
        plugin.Load("https://example.org/");

        ShadowWebView shadow = shadowOf(web());
        assertEquals("https://example.org/", shadow.getLastLoadedUrl());
        assertEquals(Map.of("X-Game", "well"), shadow.getLastAdditionalHttpHeaders());
        // GetUrl reports the URL last loaded.
        assertEquals("https://example.org/", plugin.GetUrl());

        plugin.LoadHTMLString("<p>hi</p>", "https://base.example/");
        assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("https://base.example/", shadow.getLastLoadDataWithBaseURL().baseUrl);

        // StopLoading leaves no record to check; Reload is counted once.
        plugin.StopLoading();
        plugin.Reload();
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void customSchemeUrlGoesToUnityAndLoadsNothing() {
        init(false);
        plugin.Load("wellwebview://event?name=start&level=2");

        assertNull(shadowOf(web()).getLastLoadedUrl());
        assertEquals(List.of("onMessageReceived wellwebview://event?name=start&level=2|wellwebview|event|{level=2, name=start}"), events);
    }

    @Test
    public void showAndHideReportOnceTheFadeOrSlideHasEnded() {
        init(false);
        FrameLayout content = plugin.wellContent.content;

        // A 0.5 s show with no slide: the layer is visible at once, but the callback waits for the
        // animation to end, so events stays empty until the idle.
        plugin.Show(true, 0.5f, AnimationType.None.ordinal(), "show");
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(events.isEmpty());
        idle(600);
        // An empty result with error 0, as every successful callback in these tests reports.
        assertEquals(List.of("OnCallbackActionFinished show||0"), events);

        // Hiding with Slide_Down moves the layer down until its Y equals the native height, then
        // makes it invisible.
        plugin.Hide(true, 0.5f, AnimationType.Slide_Down.ordinal(), "hide");
        idle(600);
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(plugin.GetNativeHeight(), content.getY(), 0);
        // Index 1, after the event from Show.
        assertEquals("OnCallbackActionFinished hide||0", events.get(1));
    }

    @Test
    public void setSizePlacesTheLayerWhereShowBringsItBack() {
        init(false);
        // The arguments are x, y, width and height: width and height go into the layout params and
        // y is applied at once, while x is reached at the end of the next Show.
        plugin.SetSize(10, 20, 300, 400);
        FrameLayout content = plugin.wellContent.content;

        assertEquals(300, content.getLayoutParams().width);
        assertEquals(400, content.getLayoutParams().height);
        assertEquals(20, content.getY(), 0);

        // GetNativeWidth and GetNativeHeight report the maximum window bounds of the activity.
        Rect screen = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
        assertEquals(screen.width(), plugin.GetNativeWidth());
        assertEquals(screen.height(), plugin.GetNativeHeight());

        // Slide_Right starts the layer at x equal to the screen width and slides it over 0.2 s to
        // the x set by SetSize, 10; the callback comes only after the slide.
        plugin.Show(false, 0.2f, AnimationType.Slide_Right.ordinal(), "in");
        assertEquals(screen.width(), content.getX(), 0);
        idle(300);
        assertEquals(10, content.getX(), 0);
        assertEquals(List.of("OnCallbackActionFinished in||0"), events);
    }

    @Test
    public void navigationBarShowsOnRequestAndSystemUiHidesAfterADelay() {
        init(false);
        // On these SDK levels the bars are driven through WindowInsetsController, and the
        // requested visible types show which bars the plug-in asked for.
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        int systemBars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        // After Init both the status bar and the navigation bar are hidden.
        assertEquals(0, bars.getRequestedVisibleTypes() & systemBars);

        // ShowNavigationBar(true) shows only the navigation bar; the status bar stays hidden.
        plugin.ShowNavigationBar(true);
        assertEquals(WindowInsets.Type.navigationBars(), bars.getRequestedVisibleTypes() & systemBars);

        // The status bar is shown from outside the plug-in; HideSystemUI hides it again only after
        // a delay, so it is still shown at 1 s and gone by 2.5 s, while the requested navigation
        // bar stays.
        bars.show(WindowInsets.Type.statusBars());
        plugin.HideSystemUI();
        idle(1000);
        assertEquals(systemBars, bars.getRequestedVisibleTypes() & systemBars);
        idle(1500);
        assertEquals(WindowInsets.Type.navigationBars(), bars.getRequestedVisibleTypes() & systemBars);

        // A HideSystemUI still pending when Destroy runs must not fail once its delay ends; the
        // test passes if idling past it throws nothing.
        plugin.HideSystemUI();
        plugin.Destroy();
        idle(2500);
    }

    @Test
    public void navigationBarShowsOnRequestBeforeAndroidR() {
        // SDK_INT is forced to Q so the plug-in takes its pre-R path, and restored in finally so
        // later tests do not see Q.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            init(false);
            View decor = activity.getWindow().getDecorView();
            // Before R the bars are set with flags: after Init the decor view carries
            // HIDE_NAVIGATION.
            assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            plugin.ShowNavigationBar(true);
            // After ShowNavigationBar(true) HIDE_NAVIGATION is cleared while FULLSCREEN stays, and
            // the window has no translucent-navigation flag.
            assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void javaScriptAnswersReachUnity() {
        init(false);
        ShadowWebView shadow = shadowOf(web());

        // Each script's answer arrives through the callback handed to the WebView; the test calls
        // that callback itself with chosen values.
        plugin.EvaluateJavaScript("eval", "document.title");
        assertEquals("document.title", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"say \\\"hi\\\"\\nnext \\u00e9\"");
        plugin.EvaluateJavaScript("none", "undefined");
        // A null answer gives an empty result with error 1.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(null);

        plugin.AddJavaScript("add", "var level = 2; level");
        // AddJavaScript answers through the same path; a plain number comes back unchanged.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");

        // GetHTMLCode evaluates a fixed outerHTML script, and its answer reaches OnGetHtmlCallback
        // as received, quotes kept, unlike EvaluateJavaScript results.
        plugin.GetHTMLCode(true, "html");
        assertEquals("(function(){return window.document.body.outerHTML})();", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<body></body>\"");

        assertEquals(List.of("OnCallbackActionFinished eval|say \"hi\"\nnext \u00e9|0",
                "OnCallbackActionFinished none||1",
                "OnCallbackActionFinished add|2|0",
                "OnGetHtmlCallback true|html|\"<body></body>\""), events);
    }

    @Test
    public void historyGoesBackAndForward() {
        init(false);
        ShadowWebView shadow = shadowOf(web());
        // A new WebView has no history to go back to.
        assertFalse(plugin.CanGoBack());

        // After two entries the current page is the second, so back is possible and forward is
        // not.
        shadow.pushEntryToHistory("https://example.org/1");
        shadow.pushEntryToHistory("https://example.org/2");
        assertTrue(plugin.CanGoBack());
        assertFalse(plugin.CanGoForward());

        // GoBack moves the shadow's history back one entry, which makes forward possible.
        plugin.GoBack();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(plugin.CanGoForward());

        plugin.GoForward();
        assertEquals(1, shadow.getGoForwardInvocations());
    }

    @Test
    public void cookieAddedIsReadBackByNameUntilCleared() {
        init(false);
        plugin.AddCookie("https://example.org/", "session=abc");
        plugin.AddCookie("https://example.org/", "lang=en");
        // session_bonus begins with "session"; the lookup still returns abc, the value stored
        // under session.
        plugin.AddCookie("https://example.org/", "session_bonus=15");
        assertEquals("abc", plugin.GetCookie("https://example.org/", "session"));

        plugin.ClearCookies();
        // Once cleared, a missing cookie reads as an empty string.
        assertEquals("", plugin.GetCookie("https://example.org/", "session"));
    }

    @Test
    public void userAgentAndFontSizeSettings() {
        init(false);
        plugin.SetUserAgent("WellGame/1.0");
        assertEquals("WellGame/1.0", plugin.GetUserAgent());

        // 72 is kept and 73 leaves it; at the low end 1 is kept and 0 leaves it, so the values
        // just past each end, 73 and 0, do not change the setting.
        plugin.SetDefaultFontSize(72);
        plugin.SetDefaultFontSize(73);
        assertEquals(72, web().getSettings().getDefaultFontSize());
        plugin.SetDefaultFontSize(1);
        plugin.SetDefaultFontSize(0);
        assertEquals(1, web().getSettings().getDefaultFontSize());
    }

    @Test
    public void javaScriptAndAutoPlayTakeEffectAtTheNextInit() {
        // Both statics are read by Init, so they are set before it; PluginTestBase resets them
        // before the next test.
        WellWebViewInterface.SetAllowJavaScript(true);
        WellWebViewInterface.SetAllowAutoPlay(false);
        init(false);

        assertTrue(web().getSettings().getJavaScriptEnabled());
        // With AllowAutoPlay false, media playback needs a user gesture.
        assertTrue(web().getSettings().getMediaPlaybackRequiresUserGesture());
    }

    @Test
    public void disabledUserInteractionSwallowsTouches() {
        init(false);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // By default the touch is passed on and not reported as consumed; after
        // SetUserInteraction(false) it is reported consumed.
        assertFalse(web().dispatchTouchEvent(touch));

        plugin.SetUserInteraction(false);
        assertTrue(web().dispatchTouchEvent(touch));
    }

    @Test
    public void scrollToMovesThePageAndPageHeightIsWhatLiesBelowTheView() {
        init(false);
        // false scrolls at once; true animates, so the position is checked only after the idle.
        plugin.ScrollTo(0, 300, false);
        assertEquals(300, web().getScrollY());

        plugin.ScrollTo(0, 100, true);
        idle(1100);
        assertEquals(100, web().getScrollY());

        //Robolectric's WebView holds no page and lays out to no size: nothing lies below it
        assertEquals(0, plugin.GetPageHeight());
    }

    @Test
    public void printHandsThePageToThePrintManager() {
        init(false);
        //Robolectric's print manager has no print service behind it: it logs the job it was handed and drops it
        plugin.Print();
        // The job reaching the print manager shows only as that log entry.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").stream().anyMatch(log -> log.msg.contains("print not available")));

        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        // With the print service removed, Print prints an error message instead of failing.
        context.removeSystemService(Context.PRINT_SERVICE);
        assertTrue(printed(plugin::Print).contains("Error: printManager == null."));
    }

    @Test
    public void downloadEnqueuesARequestForTheFile() {
        init(false);
        // Calls the download listener the plug-in set on the WebView, as the WebView would for a
        // file link.
        shadowOf(web()).getDownloadListener().onDownloadStart("https://example.org/files/report.pdf", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1024);

        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse("https://example.org/files/report.pdf"), request.getUri());
        // The file name from the Content-Disposition header, report.pdf, ends the destination
        // path.
        assertTrue(request.getDestination().getPath().endsWith("/report.pdf"));
    }

    @Test
    public void saveImageAsksForStorageThenDownloadsTheImage() {
        init(false);
        // The hit test result makes the context menu treat the press as one on an image at this
        // URL.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://example.org/cat.png"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        web().onCreateContextMenu(menu);
        // Performing the menu item with id 1 saves the image, and first starts PermissionManager
        // to ask for storage.
        assertTrue(menu.performIdentifierAction(1, 0));

        // Builds the PermissionManager activity from the intent the plug-in started, so its
        // request and result can be driven.
        PermissionManager ask = Robolectric.buildActivity(PermissionManager.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the permission lets the image download be queued, after which the activity
        // finishes.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(Uri.parse("https://example.org/cat.png"), shadowOf(downloads.getRequest(0)).getUri());
        assertTrue(ask.isFinishing());

        // With the context menu turned off, no items are added.
        plugin.SetAllowContextMenu(false);
        ContextMenuBuilder noMenu = new ContextMenuBuilder(activity);
        web().onCreateContextMenu(noMenu);
        assertEquals(0, noMenu.size());
    }
}
