/*
 * Moves each call onto the activity's UI thread and forwards it to one lazily created
 * WellSafeBrowser. CreateSafeBrowser makes that instance only once, and a second call just logs. A
 * Show that arrives before creation sets Showing, and the creation runnable then replays it.
 */
package com.galrorex.wellwebview;

import com.unity3d.player.UnityPlayer;

public class WellSafeBrowserInterface {

    public WellSafeBrowser WellBrowser;
    public boolean Showing = false;

    /**
     * Despite its name, this posts the runnable to the UI thread of UnityPlayer.currentActivity.
     * runOnUiThread runs it at once when the caller is already on that thread.
     */
    public static void runOnUnityThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public void CreateSafeBrowser(String Url)
    {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                if(WellBrowser == null) {
                    WellBrowser = new WellSafeBrowser();
                    WellBrowser.Create(Url);

                    // Replays a Show that ran before the browser existed. At that point
                    // WellBrowser is set, so Show forwards to it instead of setting the flag
                    // again.
                    if(Showing)
                        Show();
                }
                else
                    System.out.println("Incorrect call CreateSafeBrowser(). WellSafeBrowser != null");
            }
        });
    }

    public void SetToolBarColor(final String HexColor)
    {
        runOnUnityThread(new Runnable() {
            @Override
            public void run() {
                // The color is applied only if the browser exists when this runnable runs.
                // Otherwise the call is logged and dropped.
                if(WellBrowser != null)
                    WellBrowser.SetToolBarColor(HexColor);
                else
                    System.out.println("Incorrect call SetToolBarColor(). WellSafeBrowser == null");
            }
        });
    }

    public void Show()
    {
        runOnUnityThread(new Runnable() {
            @Override
            public void run()
            {
                if(WellBrowser != null)
                    WellBrowser.Show();
                else
                    Showing = true;
            }
        });
    }

    public static boolean IsSupportedSafeBrowser()
    {
        return WellSafeBrowser.IsSupportedSafeBrowser();
    }
}
