/*
 * Once a second, copies the player's playing position into a seek bar. A Handler re-posts message
 * 1 to itself each time it handles one. startAssist starts the loop, and stopAssist removes the
 * pending message and drops the handler.
 */
package com.um.player.hd.player;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsSeekBar;

public class ProgressAssist {
    private AbsSeekBar seekBar;

    public ProgressAssist(AbsSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    private Handler handler;

    public void startAssist() {
        // A no-argument Handler binds to the calling thread's Looper, so startAssist has to run on
        // a thread that has one.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (seekBar == null) {
                    stopAssist();
                } else {
                    // The position is cast to int and used directly as progress, so the seek bar's
                    // max must use the same scale.
                    int p = (int) PlayerController.getDefault().getPlayingDuration();
                    seekBar.setProgress(p);
                    super.handleMessage(msg);
                    Message m1 = handler.obtainMessage();
                    m1.what = 1;
                    handler.sendMessageDelayed(m1, 1000);
                }
            }
        };

        Message m = handler.obtainMessage();
        m.what = 1;
        handler.sendMessageDelayed(m, 0);
    }

    public void stopAssist() {
        // Removing the pending message stops the loop, because each tick is posted only by the
        // tick before it.
        if (handler != null)
            handler.removeMessages(1);
        handler = null;
    }
}
