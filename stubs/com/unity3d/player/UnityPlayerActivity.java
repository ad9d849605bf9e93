// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (Unity's classes.jar is not served
// anywhere): only what the plug-in uses, so its activity runs under Robolectric. Not packaged.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }
}
