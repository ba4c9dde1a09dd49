package com.prime31;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Unity player activity of the prime31 plug-ins: a plain activity whose content
 * is an empty view where Unity would render the game.
 */
public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View player = new View(this);
        setContentView(player);
        player.requestFocus();
    }
}
