package com.norvofen.example;

import android.app.Activity;
import android.os.Bundle;

import com.norvofen.Sdk4Unity;

/**
 * What a Unity game's player activity does with this plug-in: start the SDK and name the Unity
 * object ("AdReceiver") that receives ad results through UnitySendMessage.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every onCreate, including each time the activity is recreated.
        Sdk4Unity.init(this);
        // Sets the callback that showAd passes on; shows made before this get no result.
        Sdk4Unity.setHandleName(this, "AdReceiver");
    }
}
