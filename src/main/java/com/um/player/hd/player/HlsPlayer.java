/*
 * IPlayer implementation whose methods are all empty. Commands do nothing and getters report 0,
 * false or null. A path that PlayerController routes here therefore never plays and never fires
 * listener callbacks.
 */
package com.um.player.hd.player;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.um.player.hd.data.IVideo;

public class HlsPlayer implements IPlayer {

    @Override
    public void prepareAsync() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void seekTo(int dur) {
    }

    @Override
    public void stop() {
    }

    @Override
    public long getDuration() {
        // A zero duration reaches PlayerController.getDuration callers unchanged.
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void setDataSource(IVideo video) {
    }

    @Override
    public boolean isPlaying() {
        // Because this is always false, MovingProgressAssist hides its tip and never seeks for
        // this player.
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void startTo(int dur) {
    }

    @Override
    public long getPlayingDuration() {
        return 0;
    }

    @Override
    public void setPlayerListener(IPlayListener l) {
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void initPlayerListeners() {
    }

    @Override
    public Bitmap snap(String filePath, int ms) throws UnsupportedOperationException {
        // Returns null rather than throwing the declared exception.
        return null;
    }

}
