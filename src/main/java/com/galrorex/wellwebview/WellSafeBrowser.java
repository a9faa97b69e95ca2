/*
 * Opens a URL in a Custom Tab through the androidx browser library, on behalf of the current Unity
 * activity. Create binds to the custom tabs service of the package in CHROME_PACKAGE. Once that
 * binding connects, the callback stores the client, warms it up and hints the URL through
 * mayLaunchUrl. Show needs that client: if it is called earlier, it only sets CustomTabsShow, and
 * the connection callback then calls Show itself. Create must therefore run before Show or
 * SetToolBarColor, because both use the builder that Create makes. A color set after Show has
 * built the intent has no effect on that tab.
 */
package com.galrorex.wellwebview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class WellSafeBrowser {
    public WellSafeBrowser(){ }

    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService";

    public CustomTabsIntent.Builder builder;
    public CustomTabsIntent CustomTabs;

    CustomTabsClient mClient;
    public String Url;
    /**
     * Records a Show call that came before the service connected, so the connection callback can
     * open the tab at that point.
     */
    private boolean CustomTabsShow = false;

    public void Create(String Url)
    {
        builder = new CustomTabsIntent.Builder();
        this.Url = Url;

        CustomTabsClient.bindCustomTabsService(UnityPlayer.currentActivity, CHROME_PACKAGE, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client)
            {
                System.out.println("onCustomTabsServiceConnected");

                mClient = client;
                // warmup and the mayLaunchUrl hint below only prepare the browser, and no tab
                // opens until Show runs with a client present.
                mClient.warmup(0L);
                CustomTabsSession session = mClient.newSession(new CustomTabsCallback(){
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        super.onNavigationEvent(navigationEvent, extras);
                    }
                });
                // newSession can return null, and then the URL hint is skipped. The tab can still
                // be shown, because Show uses only mClient and the builder.
                if(session != null) {
                    session.mayLaunchUrl(Uri.parse(Url), null, null);
                }
                else
                    System.out.println("SafeBrowser:: session != null");

                // Replays a Show that arrived while mClient was still null.
                if(CustomTabsShow)
                    Show();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                System.out.println("onServiceDisconnected");
                // While mClient is null, Show does not launch anything and only sets
                // CustomTabsShow again.
                mClient = null;
            }
        });
    }

    public void SetToolBarColor(String hexColor)
    {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        int color = Color.parseColor(hexColor);
        CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(color)
                .build();

        builder.setDefaultColorSchemeParams(colorSchemeParams);
    }

    public void Show()
    {
        if(mClient == null)
            CustomTabsShow = true;
        else
        {
            CustomTabsShow = false;
            // The intent is built fresh on each launch, so it carries whatever builder settings
            // exist at this moment.
            CustomTabs = builder.build();
            LaunchUrl(CustomTabs, UnityPlayer.currentActivity, Uri.parse(Url));
        }
    }

    public static boolean IsSupportedSafeBrowser()
    {
        final Intent serviceIntent = new Intent(SERVICE_ACTION);
        serviceIntent.setPackage(CHROME_PACKAGE);
        final List<ResolveInfo> resolveInfos = UnityPlayer.currentActivity.getPackageManager().queryIntentServices(serviceIntent, 0);

        // True when at least one service in that package answers the custom tabs action. A null or
        // empty result counts as unsupported.
        return !(resolveInfos == null || resolveInfos.isEmpty());
    }

    //Logs the call and launches the url, skipping a null uri
    public static void LaunchUrl(CustomTabsIntent intent, Context context, Uri uri)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if(uri == null)
            return;
        intent.launchUrl(context, uri);
    }
}
