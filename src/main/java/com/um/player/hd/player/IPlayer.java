/*
 * Common contract for the playback engines that PlayerController picks and forwards calls to.
 * UMVideoViewAssist drives them in this order: setDataSource, initPlayerListeners, setDisplay,
 * prepareAsync, and release once the surface is destroyed.
 */
package com.um.player.hd.player;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.um.player.hd.data.IVideo;

public interface IPlayer {

    void setDataSource(IVideo video);

    void setDisplay(SurfaceHolder sh);

    void prepareAsync();

    void start();

    void startTo(int pos);

    void stop();

    void pause();

    void reset();

    void release();

    void resume();

    void seekTo(int pos);

    boolean isPlaying();

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    long getPlayingDuration();

    void setPlayerListener(IPlayListener l);

    void initPlayerListeners();

    /**
     * in millisecond
     */
    Bitmap snap(String path, int time) throws UnsupportedOperationException;

}
