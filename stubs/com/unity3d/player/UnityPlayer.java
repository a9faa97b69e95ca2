// Stand-in for the Unity engine's UnityPlayer class (the host program, not rebuilt here):
// only the field this plug-in reads. The host sets it to the game's Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
