/*
 * Tests of the plug-in's WebChromeClient, calling its callbacks as the WebView would: load
 * progress and its bar, web and geolocation permission requests filtered by allowed domains,
 * JavaScript alert, confirm and prompt dialogs, the file chooser, popup windows and fullscreen
 * video. Where the plug-in starts a helper activity, PermissionManager or WellWebViewFileChooser,
 * the test builds that activity from the started intent, feeds it a result, and checks that the
 * answer reaches the page or callback and that the helper finishes.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WellWebViewWebChromeClientTest extends PluginTestBase {

    private WellWebViewWebChromeClient chrome() {
        return web().ChromeClient;
    }

    @Test
    public void progressBarFollowsThePageProgress() {
        init(false);
        // The bar color is given as a hex string; the bar is added to the layer and
        // HideProgressBar removes it.
        plugin.ShowProgressBar("#00FF00");
        ProgressBar bar = plugin.wellContent.progressBar;
        assertSame(plugin.wellContent.content, bar.getParent());

        // Each progress change updates the bar and is reported to Unity.
        chrome().onProgressChanged(web(), 40);
        assertEquals(40, bar.getProgress());
        assertEquals(List.of("OnPageProgressLoad 40"), events);

        plugin.HideProgressBar();
        assertNull(bar.getParent());
    }

    /**
     * PermissionRequest is abstract; this one always asks for video capture and records the answer
     * instead of passing it to a page.
     */
    private static class Request extends PermissionRequest {
        final String origin;
        String answer;

        Request(String origin) { this.origin = origin; }
        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] resources) { answer = "grant " + Arrays.toString(resources); }
        public void deny() { answer = "deny"; }
    }

    @Test
    public void webPermissionIsGrantedOnlyToAnAllowedDomain() {
        init(false);
        plugin.AddDomainAllowPermission("allowed.example");
        Request allowed = new Request("https://allowed.example/");
        Request other = new Request("https://other.example/");
        // An origin that is not a URL is denied like an unlisted domain.
        Request malformed = new Request("not a url");

        chrome().onPermissionRequest(allowed);
        chrome().onPermissionRequest(other);
        chrome().onPermissionRequest(malformed);
        // Exactly the requested resources are granted, as the printed list in the answer shows.
        assertEquals("grant [" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "]", allowed.answer);
        assertEquals("deny", other.answer);
        assertEquals("deny", malformed.answer);
    }

    @Test
    public void geolocationIsRefusedToOtherDomainsAndAskedForAnAllowedOne() {
        init(false);
        plugin.AddDomainAllowPermission("maps.example");
        List<String> answers = new ArrayList<>();
        // Records the origin and decision of each answer.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);

        // An unlisted origin is refused at once; an allowed one waits for the runtime permission,
        // so it has no answer yet.
        chrome().onGeolocationPermissionsShowPrompt("https://other.example", callback);
        chrome().onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        assertEquals(List.of("https://other.example false"), answers);

        // Builds the PermissionManager activity from the intent the plug-in started for the
        // allowed origin.
        PermissionManager ask = Robolectric.buildActivity(PermissionManager.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // A denial answers the page with false and finishes the helper activity.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("https://other.example false", "https://maps.example false"), answers);
        assertTrue(ask.isFinishing());

        // Once the app holds the permission, an allowed origin is answered true at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome().onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        assertEquals("https://maps.example true", answers.get(2));
    }

    @Test
    public void jsDialogsHandTheChosenButtonBackToThePage() {
        init(false);
        List<String> confirmed = new ArrayList<>();
        // Records what reaches the page: a prompt's text, or ok for alert and confirm results.
        JsResult.ResultReceiver page = result -> confirmed.add(result instanceof JsPromptResult ? ((JsPromptResult) result).getStringResult() : "ok");

        chrome().onJsAlert(web(), "https://example.org/", "Level up!", new JsResult(page));
        // The alert's neutral button confirms it.
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        JsResult quit = new JsResult(page);
        chrome().onJsConfirm(web(), "https://example.org/", "Quit?", quit);
        // Negative on a confirm cancels its result.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(quit).wasCancelled());

        //Back or a tap outside the dialog still answers the page
        JsResult alertBack = new JsResult(page);
        chrome().onJsAlert(web(), "https://example.org/", "Level up!", alertBack);
        // cancel() acts like Back; the idle lets the dialog's cancel handling run before the
        // checks.
        latestDialog().cancel();
        JsResult confirmBack = new JsResult(page);
        chrome().onJsConfirm(web(), "https://example.org/", "Quit?", confirmBack);
        latestDialog().cancel();
        idle(0);
        assertTrue(shadowOf(alertBack).wasCancelled());
        assertTrue(shadowOf(confirmBack).wasCancelled());

        chrome().onJsPrompt(web(), "https://example.org/", "Name?", "", new JsPromptResult(page));
        // The prompt's text field is the first child of the dialog's custom view area.
        ViewGroup custom = latestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("Ada");
        clickButton(DialogInterface.BUTTON_POSITIVE);
        JsPromptResult noName = new JsPromptResult(page);
        chrome().onJsPrompt(web(), "https://example.org/", "Name?", "", noName);
        // Negative cancels the prompt without passing text.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(noName).wasCancelled());
        // With nothing typed, the default value Player is what the positive button returns.
        chrome().onJsPrompt(web(), "https://example.org/", "Name?", "Player", new JsPromptResult(page));
        clickButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("ok", "Ada", "Player"), confirmed);
    }

    /**
     * Runs one file choice from start to end and returns what the page received, joined as text.
     */
    private String pickFile(int resultCode, Intent data) {
        List<String> picked = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // true tells the WebView the plug-in will answer the file callback.
        assertTrue(chrome().onShowFileChooser(web(), uris -> picked.add(Arrays.toString(uris)), params));

        Intent start = shadowOf(activity).getNextStartedActivity();
        // The plug-in starts WellWebViewFileChooser, which starts the picker for a result using
        // the params' createIntent.
        WellWebViewFileChooser chooser = Robolectric.buildActivity(WellWebViewFileChooser.class, start).setup().get();
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's result is fed back, and the chooser finishes after passing it on.
        shadowOf(chooser).receiveResult(picker, resultCode, data);
        assertTrue(chooser.isFinishing());
        return String.join(",", picked);
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        init(false);
        assertEquals("[content://files/cat.png]", pickFile(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/cat.png"))));
        // A cancel hands null to the page, printed as "null", rather than an empty array.
        assertEquals("null", pickFile(Activity.RESULT_CANCELED, null));
    }

    private Message newWindow() {
        // A transport message like the one a WebView passes to onCreateWindow; the popup is placed
        // in its obj.
        return Message.obtain(new Handler(Looper.getMainLooper()), 0, web().new WebViewTransport());
    }

    @Test
    public void newWindowOpensAPopupOnlyWhenSupportedAndClosingItShowsTheMainView() {
        init(false);
        // Multiple windows are off by default, so no popup is made.
        assertFalse(chrome().onCreateWindow(web(), false, true, newWindow()));
        assertNull(plugin.wellContent.PopupWebView);

        plugin.SetSupportMultipleWindows(true);
        Message window = newWindow();
        // Once allowed, the popup is placed in the transport and added to the layer, the main view
        // is set GONE, and CanGoBack turns true while the popup is open.
        assertTrue(chrome().onCreateWindow(web(), false, true, window));
        WellWebView popup = plugin.wellContent.PopupWebView;
        assertSame(popup, ((WebView.WebViewTransport) window.obj).getWebView());
        assertSame(plugin.wellContent.content, popup.getParent());
        assertEquals(View.GONE, web().getVisibility());
        assertTrue(plugin.CanGoBack());
        // Only one popup at a time: another request is refused while it is open.
        assertFalse(chrome().onCreateWindow(web(), false, true, newWindow()));

        // The page closing the popup removes it and shows the main view again.
        popup.ChromeClient.onCloseWindow(popup);
        assertNull(popup.getParent());
        assertEquals(View.VISIBLE, web().getVisibility());

        assertTrue(chrome().onCreateWindow(web(), false, true, newWindow()));
        popup = plugin.wellContent.PopupWebView;
        // GoBack with a popup open closes the popup, clears PopupWebView and shows the main view.
        plugin.GoBack();
        assertNull(popup.getParent());
        assertNull(plugin.wellContent.PopupWebView);
        assertEquals(View.VISIBLE, web().getVisibility());
        // Each opening and closing is reported to Unity once.
        assertEquals(List.of("OnMultipleWindowOpened", "OnMultipleWindowClosed", "OnMultipleWindowOpened", "OnMultipleWindowClosed"), events);
    }

    @Test
    public void fullscreenVideoReplacesThePageUntilItIsHidden() {
        init(false);
        View video = new View(activity);
        List<String> hidden = new ArrayList<>();

        // The fullscreen view is added to the layer and the page is set GONE.
        chrome().onShowCustomView(video, () -> hidden.add("hidden"));
        assertSame(plugin.wellContent.content, video.getParent());
        assertEquals(View.GONE, web().getVisibility());

        // Hiding removes the view, shows the page again and calls the view's callback once.
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(List.of("hidden"), hidden);
    }
}
