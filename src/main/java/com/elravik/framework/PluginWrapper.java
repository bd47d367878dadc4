/*
 * Lifecycle events go to the callbacks in the order they were registered. runOnMainThread queues a
 * task on the main Looper's Handler instead of running it at once.
 */
package com.elravik.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs plugin work on the main thread and hands the game Activity's lifecycle on to every
 * registered callback. The game calls onResume, onPause, onDestroy and the others from its Activity.
 */
public class PluginWrapper {
    /**
     * A static list that lasts as long as the process. Nothing in this class removes entries,
     * which is why GameTest empties the list through reflection before each test so that callbacks
     * from earlier tests do not get new events.
     */
    private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

    public static void runOnMainThread(Runnable task) {
        // post only queues the task, so even a call made on the main thread runs the task after
        // the current message; Util's listener callbacks therefore never run inside Util.post
        // itself.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        // Only appends: registering one callback twice makes it receive every event twice, and a
        // null entry throws NullPointerException on the next forwarded event.
        sCallbacks.add(callback);
    }

    public static void onResume() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onResume();
        }
    }

    public static void onPause() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onPause();
        }
    }

    public static void onDestroy() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : sCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRestart() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onRestart();
        }
    }

    public static void onStop() {
        for (IActivityCallback callback : sCallbacks) {
            callback.onStop();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback callback : sCallbacks) {
            callback.onNewIntent(intent);
        }
    }
}
