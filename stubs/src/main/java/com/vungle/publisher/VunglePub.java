// Stand-in for the Vungle SDK's VunglePub: a plain replacement so the SDK's code runs here (see README.md).
// It acts as a network that has an ad for every placement; callbacks run on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VunglePub {

    /** Set only by tests: when not -1, every load fails with this code. */
    public static int failLoadsWithCode = -1;

    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    /** Placements holding a loaded, not yet played ad; read from any thread. */
    private final Set<String> playable = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean initialized = false;
    private volatile VungleAdEventListener eventListener;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String[] placementIds, final VungleInitListener listener) {
        // App id and placements are ignored; init always succeeds, unlike the Vungle SDK.
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener... listeners) {
        // Only the last listener is kept; the Vungle SDK notifies every one given.
        eventListener = listeners.length > 0 ? listeners[listeners.length - 1] : null;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void loadAd(final String placementId) {
        if (!initialized) {
            return;
        }
        final int failCode = failLoadsWithCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VungleAdEventListener l = eventListener;
                if (failCode != -1) {
                    if (l != null) {
                        l.onUnableToPlayAd(placementId, "load failed, code " + failCode);
                    }
                    return;
                }
                playable.add(placementId);
                if (l != null) {
                    l.onAdAvailabilityUpdate(placementId, true);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public void playAd(final String placementId, AdConfig adConfig) {
        final boolean wasPlayable = playable.remove(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VungleAdEventListener l = eventListener;
                if (l == null) {
                    return;
                }
                if (!wasPlayable) {
                    l.onUnableToPlayAd(placementId, "no ad loaded");
                    return;
                }
                l.onAdStart(placementId);
                l.onAdEnd(placementId, true, false);
            }
        });
    }
}
