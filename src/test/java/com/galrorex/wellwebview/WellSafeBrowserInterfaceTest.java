/*
 * Tests for the Custom Tabs wrapper. installChrome registers a service answering the Custom Tabs
 * connection action for the com.android.chrome package, after which the wrapper can open a URL as
 * a tab. The first test shows that setup may run on another thread, that Show starts nothing until
 * the main looper runs, that a second Show opens the tab again, and that a Show made before
 * CreateSafeBrowser opens the tab once the URL arrives. The second test shows support is reported
 * only once that service is present.
 */
package com.galrorex.wellwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.android.chrome.CustomTabsConnectionService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WellSafeBrowserInterfaceTest {
    private Activity activity;

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    //Installs the Chrome stand-in as the Custom Tabs service of com.android.chrome
    private void installChrome() throws Exception {
        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome");
        ComponentName chrome = new ComponentName("com.android.chrome", CustomTabsConnectionService.class.getName());
        // A bind request for this intent is answered with the binder of a started
        // CustomTabsConnectionService, so the wrapper's connection succeeds.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, chrome,
                Robolectric.setupService(CustomTabsConnectionService.class).onBind(bind));
        // Lists the service in the package manager with a filter for the Custom Tabs action, so a
        // query for services handling that action finds it.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(chrome, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
    }

    private Intent launched() {
        // Runs what the wrapper posted to the main looper first; the tab is started from there,
        // not from the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showOpensTheUrlInACustomTabWithTheToolbarColor() throws Exception {
        installChrome();
        WellSafeBrowserInterface browser = new WellSafeBrowserInterface();
        //Unity calls from its own thread
        Thread unity = new Thread(() -> {
            browser.CreateSafeBrowser("https://example.org/");
            browser.SetToolBarColor("#336699");
        });
        unity.start();
        unity.join();
        browser.Show();
        // Show alone has started nothing yet: the launch waits in a posted task.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent tab = launched();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://example.org/"), tab.getData());
        // The hex color given to SetToolBarColor arrives as the toolbar-color int extra; 0 is only
        // the fallback if the extra were missing.
        assertEquals(Color.parseColor("#336699"), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

        browser.Show();
        // This time the tab is started without an idle, as the assertion right after Show shows.
        assertEquals(Uri.parse("https://example.org/"), shadowOf(activity).getNextStartedActivity().getData());

        WellSafeBrowserInterface early = new WellSafeBrowserInterface();
        // A Show made before CreateSafeBrowser is kept, and the tab opens with the URL once it is
        // set.
        early.Show();
        early.CreateSafeBrowser("https://example.org/early");
        assertEquals(Uri.parse("https://example.org/early"), launched().getData());
    }

    @Test
    public void safeBrowserIsSupportedOnlyWithChromesService() throws Exception {
        // Without the service installed, support is reported as absent; installChrome turns it
        // true.
        assertFalse(WellSafeBrowserInterface.IsSupportedSafeBrowser());
        installChrome();
        assertTrue(WellSafeBrowserInterface.IsSupportedSafeBrowser());
    }
}
