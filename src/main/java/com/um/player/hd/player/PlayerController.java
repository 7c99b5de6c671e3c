/*
 * Process-wide singleton that owns the current IPlayer and forwards playback calls to it.
 * setDataSource picks the engine from the path. http and rtsp go to HlsPlayer; otherwise
 * DecoderMode decides, and under AUTO .mp4 and .3gp go to SdkPlayer and everything else to
 * UmPlayer. The stored listener is handed over only when an engine is created, so setPlayListener
 * must come before setDataSource. Apart from reset, isPlaying and the catch in setDisplay, the
 * forwarding methods throw if setDataSource has not run.
 */
package com.um.player.hd.player;

import android.view.SurfaceHolder;

import com.um.player.hd.data.IVideo;

public class PlayerController {

    private static PlayerController controller;
    private IPlayListener listener;
    private IPlayer player;

    private PlayerController() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized PlayerController getDefault() {
        if (controller == null)
            controller = new PlayerController();
        return controller;
    }

    public void setPlayListener(IPlayListener l) {
        listener = l;
    }

    public IPlayListener getPlayListener() {
        return listener;
    }

    /**
     * Each call builds a fresh engine and replaces the previous reference.
     */
    public void setDataSource(IVideo video) {
        String path = video.getPath();
        // Lowercasing makes the scheme and extension tests case-insensitive; under AUTO,
        // "MOVIE.MP4" gets SdkPlayer.
        path = path.toLowerCase();
        if (path.startsWith("http://") || path.startsWith("rtsp://"))
            player = new HlsPlayer();
        else {
            DecoderMode dm = DecoderMode.getCurMode();
            if (dm == DecoderMode.AUTO) {
                if (path.endsWith(".mp4") || path.endsWith(".3gp"))
                    player = new SdkPlayer();
                else
                    player = new UmPlayer();
            } else if (dm == DecoderMode.SDK)
                player = new SdkPlayer();
            else
                player = new UmPlayer();
        }

        // The listener is set on the new engine before its source. A listener set on the
        // controller later does not reach this engine.
        player.setPlayerListener(listener);
        player.setDataSource(video);
    }

    public boolean isSdkPlayer() {
        return player instanceof SdkPlayer;
    }

    public void prepareEngine() {
        player.initPlayerListeners();
    }

    public void setDisplay(SurfaceHolder sh) {
        try {
            player.setDisplay(sh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        // Resets the player to idle, so setDataSource's video can be prepared again.
        if (player != null)
            player.reset();
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void startTo(int p) {
        player.startTo(p);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void seekTo(int p) {
        player.seekTo(p);
    }

    public void stop() {
        player.stop();
    }

    public boolean isPlaying() {
        // Reports false before any source has been set.
        return player == null ? false : player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getPlayingDuration() {
        return player.getPlayingDuration();
    }

    public void release() {
        player.release();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

}
