/*
 * Plays the game's activity: on create it registers itself with the bridge and starts Toutiao
 * tracking, and each later lifecycle callback first runs the platform's own step, then passes the
 * activity on to the one-SDK manager, with resume and pause also passed to the Toutiao manager.
 */
package com.mover.twswy.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvobex.onesdk.manager.BtOneSDKManager;
import com.garvobex.toutiao.sdk.BtToutiaoSDKManager;
import com.jalsania.bridge.NativeManager;
import com.mover.twswy.R;

/**
 * Stand-in for the game engine's activity: hands itself to the bridge, forwards its lifecycle to
 * the one-SDK layer and runs the Toutiao tracking, as a game's activity does.
 */
public class GameActivity extends Activity {
    /**
     * Channel name and app id handed to the Toutiao init in onCreate.
     */
    private static final String TOUTIAO_CHANNEL = "example";
    private static final int TOUTIAO_APP_ID = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handed to the bridge before either Toutiao call runs.
        NativeManager.setActivity(this);
        // Debug mode is requested before init is called.
        BtToutiaoSDKManager.getInstance().isDebug(this);
        BtToutiaoSDKManager.getInstance().init(this, getString(R.string.app_name), TOUTIAO_CHANNEL, TOUTIAO_APP_ID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BtOneSDKManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BtOneSDKManager.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BtOneSDKManager.getInstance().onResume(this);
        BtToutiaoSDKManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BtOneSDKManager.getInstance().onPause(this);
        BtToutiaoSDKManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BtOneSDKManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BtOneSDKManager.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaching this activity is forwarded with its request and result codes
        // unchanged.
        BtOneSDKManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
