// Stand-in for the Unity engine's UnityPlayer: a plain replacement so the SDK's code runs here (see README.md).
// It prints each message meant for the game so the game's side can be seen.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
