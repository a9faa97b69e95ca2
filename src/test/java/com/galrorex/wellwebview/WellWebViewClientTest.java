/*
 * Exercises the WebViewClient of the plug-in's WellWebView: custom-scheme links, the loading
 * spinner, pull-to-refresh and SSL errors. Robolectric's WebView loads no real pages, so each test
 * calls the client's callbacks itself with built requests and errors, then checks the events sent
 * to Unity, the dialogs shown or the answers given to the handler.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WellWebViewClientTest extends PluginTestBase {

    /**
     * A main-frame GET with a user gesture and no headers; only the URL differs between uses.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void linkToAnAddedSchemeGoesToUnityUntilTheSchemeIsRemoved() {
        init(false);
        plugin.AddUrlCustomScheme("game");
        WebResourceRequest buy = link("game://buy?item=sword%20of%20fire&count=2");

        // true tells the WebView not to load the link; instead it is reported to Unity, and no
        // load is recorded.
        assertTrue(web().ViewClient.shouldOverrideUrlLoading(web(), buy));
        assertNull(shadowOf(web()).getLastLoadedUrl());
        // The query is split into args with percent-decoding, so sword%20of%20fire becomes "sword
        // of fire", while the url, scheme and host are passed on, the url still encoded as
        // written.
        assertEquals(List.of("onMessageReceived game://buy?item=sword%20of%20fire&count=2|game|buy|{count=2, item=sword of fire}"), events);

        plugin.RemoveUrlCustomScheme("game");
        // After removal the scheme is no longer intercepted and the WebView may load the link
        // itself.
        assertFalse(web().ViewClient.shouldOverrideUrlLoading(web(), buy));
    }

    @Test
    public void spinnerShowsWithItsTextWhileAPageLoads() {
        init(false);
        web().ViewClient.onPageStarted(web(), "https://example.org/", null);
        // With the spinner not enabled, a page start leaves the loading dialog hidden.
        assertFalse(web().DialogWhileLoading.isShowing());

        plugin.ShowSpinner(true);
        // Text set after ShowSpinner appears in the dialog's loading_msg view at the next page
        // start.
        plugin.SetSpinnerText("Loading level");
        web().ViewClient.onPageStarted(web(), "https://example.org/", null);
        assertTrue(web().DialogWhileLoading.isShowing());
        assertEquals("Loading level", ((TextView) web().DialogWhileLoading.findViewById(R.id.loading_msg)).getText().toString());

        web().ViewClient.onPageFinished(web(), "https://example.org/");
        // Page finish closes the dialog again.
        assertFalse(web().DialogWhileLoading.isShowing());
    }

    @Test
    public void pullReloadsAndTheSpinnerStopsWhenThePageFinishes() throws Exception {
        // true wraps the WebView in a working SwipeRefreshLayout.
        init(true);
        SwipeRefreshLayout swipe = plugin.wellContent.swipeContent;
        // Shown with no animation, then idled, so the layer is visible before touches are sent.
        plugin.Show(false, 0, AnimationType.None.ordinal(), "show");
        idle(100);

        //the page reports it is scrolled to its top, then the user pulls down
        web().onOverScrolled(0, 0, false, true);
        long now = SystemClock.uptimeMillis();
        // A 390-pixel drag from y 10 to y 400 within 100 ms, enough that releasing it starts a
        // refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Idles so the animation after release can run.
        idle(1000);
        assertTrue(swipe.isRefreshing());

        //Robolectric draws no spinner, so call the refresh listener as the spinner's animation end would
        Field refreshListener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refreshListener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refreshListener.get(swipe)).onRefresh();
        // The refresh listener reloads the page once.
        assertEquals(1, shadowOf(web()).getReloadInvocations());

        // Page finish also turns the refresh indicator off.
        web().ViewClient.onPageFinished(web(), "https://example.org/");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void sslErrorProceedsForAnExceptionAndOtherwiseAsksOrCancels() {
        init(false);
        List<String> answers = new ArrayList<>();
        // Records the answer the client gives for each error instead of acting on a real
        // connection.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        // The two errors are the same kind and differ only in host, so the outcome depends only on
        // the exception list.
        SslError trusted = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://trusted.example/page");
        SslError other = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://other.example/page");

        // An error on a domain in the exception list proceeds without asking; any other is
        // cancelled while the SSL dialog is not allowed.
        plugin.AddDomainInSslException("trusted.example");
        web().ViewClient.onReceivedSslError(web(), handler, trusted);
        web().ViewClient.onReceivedSslError(web(), handler, other);
        assertEquals(List.of("proceed", "cancel"), answers);

        plugin.AllowShowSslDialog(true);
        // With the dialog allowed, the handler gets no answer until the user chooses, so answers
        // still holds 2 entries.
        web().ViewClient.onReceivedSslError(web(), handler, other);
        assertTrue(latestDialog().isShowing());
        assertEquals(2, answers.size());
        // Positive proceeds and negative cancels; each error gets its own dialog.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        web().ViewClient.onReceivedSslError(web(), handler, other);
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("proceed", "cancel", "proceed", "cancel"), answers);
    }
}
