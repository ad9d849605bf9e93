// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt): only the members
// the plug-in uses. UnitySendMessage logs under the tag "Unity" what the scene would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public void quit() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
