/*
 * Receives playback events and error codes from an IPlayer. PlayerController hands its stored
 * listener to each engine it creates.
 */
package com.um.player.hd.player;

public interface IPlayListener {

    void onStarted();

    void onStopped();

    void onError(int error);

    void onPrepared();

    void onFinished();

    void onPaused();

    void onResumed();

    void onSeeked(int dur);

    void onVideoSizeChanged();
}
