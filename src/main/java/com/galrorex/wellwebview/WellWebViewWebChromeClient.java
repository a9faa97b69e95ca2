/*
 * Serves a WellWebView hosted in the Unity activity. It opens a single popup window into the
 * shared content container and swaps the page for fullscreen video views. It shows JavaScript
 * alert, confirm and prompt calls as AppCompat dialogs, and passes load progress to a progress bar
 * and the listener. It also starts file choosing and answers web and geolocation permission
 * requests. Layout state lives in WellWb.Content (content, webView, swipeContent, PopupWebView,
 * progressBar), which the main view and its popup both point to. The file callback, chooser params
 * and permission listener sit in static fields, reachable without an instance.
 */
package com.galrorex.wellwebview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import java.net.MalformedURLException;
import java.net.URL;

class WellWebViewWebChromeClient extends WebChromeClient {
    //Full screen player
    private View videoView;
    /**
     * Callback handed over by onShowCustomView; onHideCustomView calls it and then clears it, so a
     * hide needs a prior show.
     */
    private CustomViewCallback mCustomViewCallback;
    /**
     * Public flag that stays true from onShowCustomView until onHideCustomView.
     */
    public boolean FullScreen = false;
    public WellWebView WellWb;

    //Multi window
    private WellWebView PopupWebView;

    //Elements for open files
    public static ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds the params of the latest onShowFileChooser call; each new request overwrites it.
     */
    public static WebChromeClient.FileChooserParams FileChooserParams;

    //Request Permissions
    public static PermissionListener PermissionCallback;

    WellWebViewWebChromeClient(WellWebView wellWv){
        this.WellWb = wellWv;
    }

    // Creating new Windows
    @Override
    public boolean onCreateWindow( WebView view, boolean isDialog,
         boolean isUserGesture, Message resultMsg) {
        // A popup opens only when multiple windows are enabled and the shared Content has no popup
        // yet, so each Content holds at most one popup at a time.
        if( WellWb.getSettings().supportMultipleWindows() && WellWb.Content.PopupWebView == null ) {

            // The popup's identifier is the parent's plus "_popup", and it reports to the same
            // listener as the parent.
            PopupWebView = new WellWebView(UnityPlayer.currentActivity, WellWb.Identifier + "_popup",
                    WellWb.listener);
            // Sharing Content puts the popup in the same container and makes it visible to the
            // guard above through Content.PopupWebView.
            PopupWebView.Content = WellWb.Content;
            // Copies the parent's viewport, JavaScript, media-gesture and user-agent settings so
            // the popup page behaves like the parent.
            WebSettings webSettings = PopupWebView.getSettings();
            webSettings.setLoadWithOverviewMode(WellWb.getSettings().getLoadWithOverviewMode());
            webSettings.setUseWideViewPort(WellWb.getSettings().getUseWideViewPort());
            webSettings.setJavaScriptEnabled(WellWb.getSettings().getJavaScriptEnabled());
            webSettings.setMediaPlaybackRequiresUserGesture(WellWb.getSettings().getMediaPlaybackRequiresUserGesture());
            webSettings.setUserAgentString(WellWb.getSettings().getUserAgentString());
            // These fields are assigned, not rebuilt; DomainAllowPermission in particular becomes
            // the same collection object in both views.
            PopupWebView.ShowDialogSSLError = WellWb.ShowDialogSSLError;
            PopupWebView.AllowContextMenu = WellWb.AllowContextMenu;
            PopupWebView.isUserInteraction = WellWb.isUserInteraction;
            PopupWebView.Schemes = WellWb.Schemes;
            PopupWebView.SSLExceptions = WellWb.SSLExceptions;
            PopupWebView.DomainAllowPermission = WellWb.DomainAllowPermission;

            // The parent is hidden before the popup is added, so only the popup fills the
            // container.
            WellWb.setVisibility(View.GONE);
            PopupWebView.setVisibility(View.VISIBLE);
            PopupWebView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
            WellWb.Content.content.addView( PopupWebView );
            // Recording the popup here makes later window requests fail the check above until
            // onCloseWindow clears it.
            WellWb.Content.PopupWebView = PopupWebView;
            PopupWebView.Content.content.requestLayout();

            WellWb.listener.OnMultipleWindowOpened();

            // Transfer the window
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(PopupWebView);
            resultMsg.sendToTarget();
            return true;
        } else {
            // Picks the log message by the reason for failing: support is disabled, or a popup
            // already exists.
            if( WellWb.Content.PopupWebView == null) {
                System.out.println("WellWebView::MultipleWindows - failed to create a new window. Since multi-window support is disabled. You can enable it using SetSupportMultipleWindows(true)");
            } else {
                System.out.println("WellWebView::MultipleWindows - you cannot open a new window in an already created window. First you need to close the already created window");
            }
        }

        // Falls back to the base class, which by default returns false, so no window is created.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    // On close Window
    @Override
    public void onCloseWindow(WebView view) {
        // Tells the listener, removes the view this client serves from the container, and shows
        // Content.webView again. It then destroys the removed view and clears the popup slot so a
        // new window can open.
        super.onCloseWindow(view);
        WellWb.listener.OnMultipleWindowClosed();
        WellWb.Content.content.removeView( WellWb );
        WellWb.Content.webView.setVisibility(View.VISIBLE);
        WellWb.Content.content.requestLayout();
        WellWb.destroy();
        WellWb.Content.PopupWebView = null;
    }

    // On Fullscreen videos
    @Override
    public void onShowCustomView(View view, CustomViewCallback customCallback) {
        // Stores the fullscreen view and callback and hides the page. With swipe-to-refresh
        // active, the swipe layout gets the black background; otherwise the content container
        // does, but only if it exists.
        super.onShowCustomView(view, customCallback);
        videoView = view;
        FullScreen = true;
        mCustomViewCallback = customCallback;
        if (WellWb.AllowSwipeToRefresh && WellWb.Content.swipeContent != null) {
            WellWb.Content.swipeContent.setBackgroundColor(Color.BLACK);
            WellWb.Content.webView.setVisibility(View.GONE);
            WellWb.Content.content.addView(videoView);
        } else {
            if (WellWb.Content.content != null) {
                WellWb.Content.content.setBackgroundColor(Color.BLACK);
                WellWb.Content.webView.setVisibility(View.GONE);
                WellWb.Content.content.addView(videoView);
            }
        }
    }

    //On hide the video player
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        FullScreen = false;
        // Mirrors onShowCustomView: removes the video view and shows the page again, and in the
        // swipe branch re-enables swipe refresh.
        if (WellWb.AllowSwipeToRefresh && WellWb.Content.swipeContent != null) {

            WellWb.Content.swipeContent.setBackgroundColor(Color.BLACK);
            WellWb.Content.content.removeView(videoView);
            WellWb.Content.webView.setVisibility(View.VISIBLE);
            WellWb.Content.swipeContent.setEnabled(true);
        } else {
            if (WellWb.Content.content != null) {
                WellWb.Content.content.removeView(videoView);
                WellWb.Content.content.setBackgroundColor(Color.BLACK);
                WellWb.Content.webView.setVisibility(View.VISIBLE);
            }
        }

        // Runs outside both branches, so WebView is told the custom view ended even when the
        // content container is null.
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
        videoView = null;
    }

    //Page loading
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        //Notify the progress bar
        if (WellWb.Content.progressBar != null)
            WellWb.Content.progressBar.setProgress(newProgress);
        // The listener gets the raw progress value whether or not a progress bar exists.
        WellWb.listener.OnPageProgressLoad(newProgress);

        super.onProgressChanged(view, newProgress);
    }

    //On Javascript Alert Dialog
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true makes the page wait until the dialog ends. OK confirms, while back or an
        // outside tap cancels, so the JsResult is always answered.
        new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(view.getTitle())
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                .show();
        return true;
    }

    //On Javacript Prompt
    @Override
    public boolean onJsPrompt(WebView view, final String url, String message, String defaultValue, final JsPromptResult result) {
        // The input field starts with the page's default value. OK confirms with whatever text it
        // holds, for example "abc" if the user typed that, and Cancel or back cancels.
        final EditText data = new EditText(view.getContext());
        data.setText(defaultValue);
        new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(view.getTitle())
                .setView( data )
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm( data.getText().toString() );
                        dialog.dismiss();
                    }
                })
                .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }

    //On Javascript Confirm dialog
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK confirms and Cancel or back cancels, which makes the page's confirm() return true or
        // false.
        new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                .setTitle(view.getTitle())
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                } )
                .create()
                .show();
        return true;
    }

    //Multiple file input
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The params go into the static field before the chooser starts, so they are set by the
        // time it runs.
        FileChooserParams = fileChooserParams;
        openFileChooserActivity( filePathCallback );
        return true;
    }

    /**
     * Both overloads only store the single-file callback in WellWebViewFileChooser.mUploadMessage
     * and start no activity.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        WellWebViewFileChooser.mUploadMessage = uploadMsg;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        WellWebViewFileChooser.mUploadMessage = uploadMsg;
    }

    //On load File
    private void openFileChooserActivity( ValueCallback<Uri[]> filePathCallback ) {
        // The callback is stored before the chooser activity starts, so it is in place when the
        // activity reads it.
        mFilePathCallback = filePathCallback;
        Intent i = new Intent( UnityPlayer.currentActivity, WellWebViewFileChooser.class );
        UnityPlayer.currentActivity.startActivity(i);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        URL url;
        try {
            url = new URL(request.getOrigin().toString());
            if( WellWb.DomainAllowPermission.contains(url.getHost())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        } catch (MalformedURLException e) {
            request.deny();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // A malformed origin leaves host null, which is treated like a host that is not listed.
        String host;
        try {
            host = new URL(origin).getHost();
        } catch (MalformedURLException e) {
            host = null;
        }
        if (host == null || !WellWb.DomainAllowPermission.contains(host)) {
            // The arguments are origin, allow and retain; a denial is not remembered.
            callback.invoke(origin, false, false);
            return;
        }
        // For a listed host the runtime location permission is still needed. If it is missing,
        // PermissionManager asks for it and the listener answers WebView. The listener is kept in
        // the static PermissionCallback and cleared after either outcome.
        if (!PermissionManager.CheckProvidedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionManager.StartPermissionManager(PermissionCallback = new PermissionListener() {
                @Override
                public void PermissionDenied() {
                    callback.invoke(origin, false, false);
                    PermissionCallback = null;
                }

                @Override
                public void PermissionGranted() {
                    callback.invoke(origin, true, true);
                    PermissionCallback = null;
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // The permission is already held, so location is allowed and WebView retains the
            // choice.
            callback.invoke(origin, true, true);
        }
    }
}
