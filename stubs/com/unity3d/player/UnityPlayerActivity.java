// Stand-in for the Unity engine's UnityPlayerActivity (com.unity3d.player): the activity that shows
// a UnityPlayer and hands its lifecycle on to it. The project's launcher activity extends it.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    protected UnityPlayer mUnityPlayer;

    public UnityPlayerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by the activity in this stub, whereas in Unity the UnityPlayer constructor sets
        // currentActivity itself when its context is an Activity.
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
