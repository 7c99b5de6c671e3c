/*
 * Turns horizontal drags in the middle 70% of the view into a seek. While dragging it moves a
 * target time by one per accepted move, shows it in the centre tip, and on release asks
 * PlayerController to seek there. A curTime of -1 and a lastX of 0 mean no gesture is in progress,
 * and onUp restores both.
 */
package com.um.player.hd.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.player.hd.R;
import com.um.player.hd.util.TimeUtil;

public class MovingProgressAssist {
    private int width;
    private long maxTime;
    private ViewGroup tipCenter;
    private TextView tipText;
    private ImageView tipImg;
    private long curTime = -1;
    private float lastX;

    public MovingProgressAssist(ViewGroup tipCenter, int width, long maxTime) {
        this.tipCenter = tipCenter;
        tipText = (TextView) tipCenter.findViewById(R.id.tip_center_text);
        tipImg = (ImageView) tipCenter.findViewById(R.id.tip_center_img);
        this.width = width;
        this.maxTime = maxTime;
    }

    /**
     * Middle band only, the complement of BVAdjustAssist's edge strips. A width of 1000 gives 150
     * < x < 850, so x of exactly 150 or 850 matches neither class.
     */
    public boolean isValidMotionEvent(MotionEvent me) {
        int w = width * 15 / 100;
        int l = w;
        int r = width - w;
        int x = (int) me.getX();
        return l < x && x < r;
    }

    public void onMove(MotionEvent me) {
        // While not playing, the tip is hidden and the gesture state is left as it is.
        if (!PlayerController.getDefault().isPlaying()) {
            tipCenter.setVisibility(View.GONE);
            return;
        }
        // The first event records the anchor and does nothing else.
        if (lastX < 0.01) {
            lastX = me.getX();
            return;
        }
        float nowX = me.getX();
        float m = nowX - lastX;
        // Moves under 10 px are ignored and the anchor stays, so small moves add up.
        if ((int) (Math.abs(m)) < 10)
            return;
        boolean plus = m > 0;
        // The first accepted move only loads the current position divided by 1000; later moves
        // step it and clamp it to [0, maxTime]. For example, a position of 65000 gives 65, and
        // three rightward moves after that give 68.
        if (curTime < 0) {
            curTime = PlayerController.getDefault().getPlayingDuration() / 1000;
        } else {
            if (plus)
                curTime = curTime + 1;
            else
                curTime = curTime - 1;
            if (curTime < 0)
                curTime = 0;
            if (curTime > maxTime)
                curTime = maxTime;
        }
        tipImg.setImageResource(R.drawable.tip_progress);
        tipImg.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipCenter.setVisibility(View.VISIBLE);
        tipText.setText(TimeUtil.s2hms(curTime));
        lastX = me.getX();
    }

    public void onUp(MotionEvent me) {
        tipCenter.setVisibility(View.GONE);
        tipImg.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        // A seek happens only if curTime was loaded during the drag and playback is still running.
        if (PlayerController.getDefault().isPlaying() && curTime >= 0) {
            PlayerController.getDefault().seekTo((int) curTime);
        }
        // Clearing both fields makes the next drag reload the position and re-anchor.
        curTime = -1;
        lastX = 0;
    }
}
