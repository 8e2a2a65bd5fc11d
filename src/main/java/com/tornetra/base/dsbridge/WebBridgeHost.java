/*
 * Gives the bridge what it needs from the page's host: contexts, the feed ad container, and hooks
 * for lifecycle forwarding, back presses, music, closing, reloading and the game's launch steps.
 */
package com.tornetra.base.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/** The web page's host (a web fragment or activity), which the bridge calls back into. */
public interface WebBridgeHost {
    Context getContextInstance();

    Activity getActivityInstance();

    boolean isActivityRunning();

    ViewGroup getFeedAdContainer();

    void enableOnResumeOnPause(boolean enable);

    void enableOnBackPressed(boolean enable);

    void pauseGameMusic();

    void replayGameMusic();

    void close();

    void checkAntiAddictionPage(wendu.dsbridgex5.CompletionHandler handler);

    void showNoNetworkDialog();

    void reload();

    void finishCocosLaunch();

    void gameBegin();
}
