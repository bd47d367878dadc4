package com.elravik.framework;

import android.content.Intent;

/**
 * Receives the game Activity's lifecycle, handed on through PluginWrapper.
 */
public interface IActivityCallback {
    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();

    void onStop();

    void onNewIntent(Intent intent);
}
