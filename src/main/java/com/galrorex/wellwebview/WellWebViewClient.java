/*
 * WebViewClient that sends custom-scheme links to its WellWebView and drives the loading dialog
 * and pull-to-refresh indicator around each page load. It also decides what to do on certificate
 * errors. It reads settings and views straight from the public fields of the WellWebView it was
 * built with.
 */
package com.galrorex.wellwebview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

class WellWebViewClient extends WebViewClient {
    public WellWebView WellWb;

    WellWebViewClient(WellWebView wellWv) {
        this.WellWb = wellWv;
    }

    //Urls with a custom scheme go to Unity instead of being loaded
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // Returning true stops the WebView from following the link itself, and WellWb.loadUrl gets
        // it instead.
        if (WellWb.IsManualScheme(url)) {
            WellWb.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (WellWb.ShowSpinnerWhileLoading)
            WellWb.DialogWhileLoading.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Hidden without checking ShowSpinnerWhileLoading; hiding a dialog that was never shown
        // does nothing.
        WellWb.DialogWhileLoading.hide();

        // Ends the pull-to-refresh animation when a swipe started this load; either link may be
        // null.
        if (WellWb.Content != null && WellWb.Content.swipeContent != null)
            WellWb.Content.swipeContent.setRefreshing(false);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        String host = Uri.parse(error.getUrl()).getHost();

        // Hosts listed in SSLExceptions are accepted without asking the user.
        if (WellWb.SSLExceptions.contains(host)) {
            handler.proceed();
        }
        else if (WellWb.ShowDialogSSLError) {
            new AlertDialog.Builder(view.getContext(), androidx.appcompat.R.style.Base_Theme_AppCompat_Light_Dialog)
                    .setTitle("SSL Certificate Error")
                    .setMessage("The certificate of " + host + " is not trusted. Do you want to continue anyway?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                        }
                    })
                    .show();
        }
        else {
            // With no dialog allowed, the load is refused.
            handler.cancel();
        }
    }
}
