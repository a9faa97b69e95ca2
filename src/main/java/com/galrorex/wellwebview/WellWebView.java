/*
 * A WebView subclass driven from Unity. Its constructor configures settings, downloads, cookies
 * and touch handling, and results go back through the UnityCallbackListener it is given. loadUrl
 * sends URLs whose scheme is listed in Schemes to listener.onMessageReceived instead of loading
 * them, and it loads every other URL with the headers in CustomHeaders. Script results arrive
 * asynchronously in evaluateJavascript callbacks keyed by a callbackId. EvaluateJavaScript decodes
 * its JSON-quoted result with removeUTFCharacters and then unescapeJavaString. Saving an image
 * from the context menu may wait on a permission request, whose outcome arrives through
 * PermissionCallback.
 */
package com.galrorex.wellwebview;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WellWebView extends WebView {
    public WellWebViewWebChromeClient ChromeClient;
    public WellWebViewClient ViewClient;

    public WellContent Content;

    public String Identifier;
    public UnityCallbackListener listener;
    public PermissionListener PermissionCallback;
    public Dialog DialogWhileLoading;

    /**
     * These static flags are applied to the settings only in the constructor, so they must be set
     * before a WellWebView is constructed to affect it.
     */
    public static boolean AllowAutoPlay = true;
    public static boolean AllowJavaScript = false;
    public static boolean AllowJavaScriptCanOpenWindowsAutomatically = false;

    public boolean ShowDialogSSLError = false;
    public boolean AllowSwipeToRefresh = false;
    public boolean AllowContextMenu = true;
    /**
     * The touch listener reads this flag on each event. When it is false, the listener consumes
     * every touch, so the page receives none.
     */
    public boolean isUserInteraction = true;
    public boolean AllowMultipleWindow = false;
    public boolean ShowSpinnerWhileLoading = false;

    public ArrayList<String> SSLExceptions = new ArrayList<>();
    /**
     * Scheme names without :// that IsManualScheme compares against the lower-cased URL. Because
     * only the URL is lower-cased, entries must be lower case to ever match.
     */
    public ArrayList<String> Schemes = new ArrayList<>();
    public ArrayList<String> DomainAllowPermission = new ArrayList<>();
    /**
     * Sent with every URL that loadUrl passes on to the WebView. AddCustomHeader and
     * RemoveCustomHeader edit this map.
     */
    public HashMap<String, String> CustomHeaders = new HashMap<>();

    public WellWebView(Context context, String Id, UnityCallbackListener listener) {
        super(context);
        Identifier = Id;
        this.listener = listener;

        //Set WebViewClient and ChromeClient
        ChromeClient = new WellWebViewWebChromeClient(this);
        setWebChromeClient(ChromeClient);

        ViewClient = new WellWebViewClient(this);
        setWebViewClient(ViewClient);

        //Initialize collections
        if (Schemes == null)
            Schemes = new ArrayList<>();

        Schemes.add("wellwebview");

        if (SSLExceptions == null)
            SSLExceptions = new ArrayList<>();

        if (DomainAllowPermission == null)
            DomainAllowPermission = new ArrayList<>();

        if (CustomHeaders == null)
            CustomHeaders = new HashMap<>();

        //load progress while loading view
        DialogWhileLoading = new Dialog(UnityPlayer.currentActivity);
        DialogWhileLoading.setContentView(R.layout.progress);
        // create() builds the dialog's views now, so SetTextDialogWhileLoading can find
        // R.id.loading_msg before the dialog is first shown. hide() keeps the dialog off screen.
        DialogWhileLoading.create();
        DialogWhileLoading.hide();

        //Set webview settings
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        getSettings().setAppCachePath(UnityPlayer.currentActivity.getCacheDir().getPath());
        getSettings().setAppCacheEnabled(true);
        setInitialScale(1);
        getSettings().setAllowContentAccess(true);
        getSettings().setLoadWithOverviewMode(false);
        getSettings().setUseWideViewPort(false);
        // Allowing autoplay means no user gesture is required, hence the negation.
        getSettings().setMediaPlaybackRequiresUserGesture(!AllowAutoPlay);
        getSettings().setJavaScriptEnabled(AllowJavaScript);
        getSettings().setSupportMultipleWindows(AllowMultipleWindow);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(AllowJavaScriptCanOpenWindowsAutomatically);

        //dark mode
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            WebSettingsCompat.setForceDarkStrategy(getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            //noinspection deprecation
            WebSettingsCompat.setForceDark(getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }

        // Every download the page starts is queued with the system DownloadManager into the public
        // Downloads folder. The file name is guessed from the URL, the Content-Disposition and the
        // extension. If the service is unavailable, nothing is queued but the toast still shows.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
            String fileName = URLUtil.guessFileName(url, contentDisposition, MimeTypeMap.getFileExtensionFromUrl(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null)
                dm.enqueue(request);

            Toast.makeText(getContext(), "Downloading File", Toast.LENGTH_LONG).show();

        });

        //set the hardware accelerated layer
        setLayerType(LAYER_TYPE_HARDWARE, null);
        UnityPlayer.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        //Accept third party cookies
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null)
        {
            // Third-party cookie acceptance is set per WebView, so it is enabled for this
            // instance.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        //Swallow touches while user interaction is disabled
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return !isUserInteraction;
            }
        });

    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {

        // Returning before super leaves the menu without items.
        if(!AllowContextMenu) return;

        super.onCreateContextMenu(menu);
        WebView.HitTestResult result = getHitTestResult();

        // Only images and linked images get the Save Image item. For these hit types, getExtra
        // holds the image URL.
        if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) //Maybe is an image type
        {
            String url = result.getExtra();

            // The lower-cased prefix check limits saving to http and https URLs, so a data: image
            // or any other scheme gets no item.
            if (url.toLowerCase(Locale.ROOT).startsWith("http:") || url.toLowerCase(Locale.ROOT).startsWith("https:")) //Image from browser
            {
                menu.setHeaderTitle("Save Image.Url " + result.getExtra());
                menu.add(Menu.NONE, 1, Menu.NONE, "Save Image").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Without write permission, the download is deferred. The listener is
                        // stored in PermissionCallback and handed to
                        // PermissionManager.StartPermissionManager, and each of its two outcomes
                        // clears PermissionCallback after acting.
                        if (!PermissionManager.CheckProvidedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //Set PermissionListener callback
                            PermissionCallback = new PermissionListener() {
                                @Override
                                public void PermissionDenied() {
                                    Toast.makeText(getContext(), "Error Downloading File. Permission  write file,status: denied", Toast.LENGTH_LONG).show();
                                    PermissionCallback = null;
                                }

                                @Override
                                public void PermissionGranted() {
                                    DownloadFileFromUrl(url);
                                    PermissionCallback = null;
                                }
                            };

                            //Request permission
                            PermissionManager.StartPermissionManager(PermissionCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else
                            DownloadFileFromUrl(url);

                        return true;
                    }

                });

                // Replaces the title of item 0 with the same text drawn in dark grey.
                MenuItem save = menu.getItem(0);
                SpannableString ss = new SpannableString("Save Image");
                ss.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ss.length(), 0);
                save.setTitle(ss);

            }

        }

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // When the page is clamped at a scroll edge, the enclosing SwipeRefreshLayout is enabled
        // again. onTouchEvent disables it at the start of each touch, so a pull can trigger a
        // refresh only from an edge.
        if(AllowSwipeToRefresh) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

            if (clampedX || clampedY) {
                ViewParent parent = getParent();
                if (parent instanceof SwipeRefreshLayout) {
                    ((SwipeRefreshLayout) parent).setEnabled(true);
                }
            }
        }
        else
            super.onOverScrolled(scrollX,scrollY,clampedX, clampedY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(AllowSwipeToRefresh) {
            // The result of super is ignored and true is returned, so every event counts as
            // consumed while swipe-to-refresh is on.
            super.onTouchEvent(ev);

            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ViewParent parent = getParent();
                if (parent instanceof SwipeRefreshLayout) {
                    ((SwipeRefreshLayout) parent).setEnabled(false);
                }
            }

            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void loadUrl(String url)
    {
        if (IsManualScheme(url))
        {
            System.out.println("Url redirected to Unity: " + url);

            if(Utils.SetUrl(url))
                listener.onMessageReceived(url, Utils.GetScheme(), Utils.GetHost(), Utils.GetArgsDictionary());
        }
        else
            super.loadUrl(url, CustomHeaders);

    }

    public void LoadHTMLString(String html, String baseUrl)
    {
        // baseUrl resolves relative links inside html, and the data is declared as UTF-8 HTML.
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    public void ScrollTo(int x, int y, boolean animate)
    {
        // Animates scrollX and scrollY together over 1000 ms, starting from the current offsets.
        // The other branch jumps at once.
        if(animate)
        {
            ObjectAnimator animX = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
            ObjectAnimator animY = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(animX, animY);
            animSetXY.setDuration(1000).start();
        }
        else
            scrollTo(x, y);
    }

    public void EvaluateJavaScript(String callbackId, String code)
    {
        this.evaluateJavascript(code, value -> {

            // A null value is reported as an empty result with status 1.
            if(value == null)
                listener.OnCallbackActionFinished(callbackId, "", "1");
            else
            {
                //Replace first and last quote (") in the string.
                value = value.replaceAll("^\"|\"$", "") ;
                StringBuffer Buffer = removeUTFCharacters(value);
                String result = unescapeJavaString(Buffer.toString());
                listener.OnCallbackActionFinished(callbackId, result, "0");
            }

        });

    }

    public void AddJavaScript(String callbackId, String code)
    {
        // Unlike EvaluateJavaScript, the value is passed on still JSON-encoded, and a null value
        // is passed as null with status 1.
        this.evaluateJavascript(code, value -> {

            if(value == null)
                listener.OnCallbackActionFinished(callbackId, value, "1");
            else
                listener.OnCallbackActionFinished(callbackId, value, "0");

        });
    }

    public void GetHTMLCode(boolean executeOnModule, String callbackId)
    {
        // The body's outerHTML arrives as a quoted, escaped JSON string literal and is forwarded
        // without decoding. A null value becomes an empty string.
        this.evaluateJavascript("(function(){return window.document.body.outerHTML})();", s -> {

            if(s == null)
                listener.OnGetHtmlCallback(executeOnModule, callbackId, "");
            else
                listener.OnGetHtmlCallback(executeOnModule, callbackId, s);

        });
    }

    public void Print()
    {
        // Below API 21 nothing is printed and only a toast shows. Otherwise the adapter renders
        // the current page under the job name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            PrintManager printManager = (PrintManager) UnityPlayer.currentActivity.getSystemService(Context.PRINT_SERVICE);
            String jobName = "Print Document";
            PrintDocumentAdapter printAdapter = createPrintDocumentAdapter(jobName);
            if (printManager != null)
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            else
                System.out.println("Error: printManager == null.");

        } else {
            Toast.makeText(UnityPlayer.currentActivity, "Print job has been canceled! ", Toast.LENGTH_SHORT).show();
        }
    }

    public void AddCustomHeader(String key, String value)
    {
        CustomHeaders.put(key, value);
    }

    public void RemoveCustomHeader(String key)
    {
        if(CustomHeaders.containsKey(key))
            CustomHeaders.remove(key);
    }

    public void SetTextDialogWhileLoading(String message)
    {
        // This works before the dialog is first shown, because the constructor has already called
        // create() on it.
        TextView text = DialogWhileLoading.findViewById(R.id.loading_msg);
        text.setText(message);
    }

    /**
     * Queues the same way as the page's download listener, but without a Content-Disposition. The
     * file name therefore comes from the URL and its extension alone.
     */
    private void DownloadFileFromUrl(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
        String fileName = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null)
            dm.enqueue(request);

        Toast.makeText(getContext(), "Downloading File", Toast.LENGTH_LONG).show();

    }

    boolean IsManualScheme(String url) {

        url = url.toLowerCase(Locale.ROOT);

        for (String key: Schemes)
        {
            if (url.startsWith(key + "://"))
                return true;
        }

        return false;
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reports this view as a text editor, which the input method framework checks when
        // deciding whether to show a soft keyboard for it.
        return true;
    }

    private StringBuffer removeUTFCharacters(String data) {

        //Only a backslash that is not itself escaped starts a unicode escape
        Pattern p = Pattern.compile("(?<!\\\\)((?:\\\\\\\\)*)\\\\u(\\p{XDigit}{4})");

        Matcher m = p.matcher(data);

        StringBuffer buf = new StringBuffer(data.length());

        while (m.find()) {

            String ch = m.group(1) + (char) Integer.parseInt(m.group(2), 16);

            m.appendReplacement(buf, Matcher.quoteReplacement(ch));

        }

        m.appendTail(buf);

        return buf;

    }

    /**
     * Undoes Java-style backslash escapes in one left-to-right pass. Each backslash consumes the
     * char after it, or up to three octal digits, or u plus four hex digits.
     */
    private String unescapeJavaString(String st) {

        StringBuilder sb = new StringBuilder(st.length());

        for (int i = 0; i < st.length(); i++) {

            char ch = st.charAt(i);

            if (ch == '\\') {

                char nextChar = (i == st.length() - 1) ? '\\' : st.charAt(i + 1);

                // Octal escape?

                if (nextChar >= '0' && nextChar <= '7') {

                    // Octal digits are taken greedily, up to three. For example, \101 gives char
                    // 65 ('A') and \7 gives char 7. i ends on the last digit used.
                    String code = "" + nextChar;

                    i++;

                    if ((i < st.length() - 1) && st.charAt(i + 1) >= '0'

                            && st.charAt(i + 1) <= '7') {

                        code += st.charAt(i + 1);

                        i++;

                        if ((i < st.length() - 1) && st.charAt(i + 1) >= '0'

                                && st.charAt(i + 1) <= '7') {

                            code += st.charAt(i + 1);

                            i++;

                        }

                    }

                    sb.append((char) Integer.parseInt(code, 8));

                    continue;

                }

                // Each two-char escape maps to its control or quote char, and the shared i++ below
                // skips the escape letter.
                switch (nextChar) {

                    case '\\':

                        ch = '\\';

                        break;

                    case 'b':

                        ch = '\b';

                        break;

                    case 'f':

                        ch = '\f';

                        break;

                    case 'n':

                        ch = '\n';

                        break;

                    case 'r':

                        ch = '\r';

                        break;

                    case 't':

                        ch = '\t';

                        break;

                    case '\"':

                        ch = '\"';

                        break;

                    case '\'':

                        ch = '\'';

                        break;

                    // Hex Unicode: u????

                    case 'u':

                        if (i >= st.length() - 5) {

                            ch = 'u';

                            break;

                        }

                        int code = Integer.parseInt(st.substring(i + 2, i + 6), 16);

                        sb.append(Character.toChars(code));

                        i += 5;

                        continue;

                }

                i++;

            }

            sb.append(ch);

        }

        return sb.toString();

    }
}
