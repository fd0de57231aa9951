// Stand-in for the Unity Ads SDK's UnityAds: a plain replacement so the SDK's code runs here (see README.md).
// It acts as a network that has an ad for every placement: once initialize has finished loading,
// every placement is ready until it is shown, and a shown placement loads again after it finishes.
// The caller never names its placements at initialize, so the first readiness report after
// initialize carries no placement id (null). Callbacks run on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INTERNAL_ERROR
    }

    /** Set only by tests: when not -1, every load fails with this code (carried in the error message). */
    public static int failLoadsWithCode = -1;

    private static volatile IUnityAdsListener listener;
    private static volatile boolean loaded = false;
    /** Placements shown and not loaded again yet. */
    private static final Set<String> usedUp = Collections.synchronizedSet(new HashSet<String>());

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        // Activity and gameId are ignored; the Unity Ads SDK uses the game id to fetch ads.
        listener = unityAdsListener;
        load(null);
    }

    public static boolean isReady(String placementId) {
        return loaded && !usedUp.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        usedUp.add(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener;
                // Start and finish arrive back to back, always COMPLETED, with nothing shown.
                l.onUnityAdsStart(placementId);
                l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                load(placementId);
            }
        });
    }

    /** Loads all placements (placementId null) or one shown placement again. */
    private static void load(final String placementId) {
        final int failCode = failLoadsWithCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener;
                if (failCode != -1) {
                    l.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "load failed, code " + failCode);
                    return;
                }
                if (placementId == null) {
                    loaded = true;
                } else {
                    usedUp.remove(placementId);
                }
                l.onUnityAdsReady(placementId);
            }
        });
    }
}
