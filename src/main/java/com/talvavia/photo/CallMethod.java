package com.talvavia.photo;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results to the Unity scene, to the GameObject named UNITY_OBJECT.
 */
public class CallMethod {

    /** The scene must hold a GameObject of this name whose scripts have the called methods. */
    public static final String UNITY_OBJECT = "AndroidCallback";

    public static void CallUnity(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
    }
}
