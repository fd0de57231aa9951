// Stand-in for the Vungle SDK's AdConfig: a plain replacement so the SDK's code runs here (see README.md).
package com.vungle.publisher;

public class AdConfig {

    private boolean soundEnabled;

    public void setSoundEnabled(boolean soundEnabled) {
        // The flag is stored, but no ad here plays sound.
        this.soundEnabled = soundEnabled;
    }
}
