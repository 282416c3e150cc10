/*
 * Stand-in for the Cocos2d-x engine's activity (outside code, not rebuilt here): an Activity
 * that keeps itself, from onCreate, as the context the game's Java side reaches through
 * getContext(). No GL view, no native library.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
