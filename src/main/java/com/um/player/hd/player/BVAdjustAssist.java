/*
 * Turns vertical drags near the left and right edges of the video view into brightness and
 * music-volume changes, and shows a centred tip with an icon and a percentage. isValidMotionEvent
 * limits touches to the outer 15% strips. onMove handles each move event, and onUp hides the tip
 * and clears lastY so the next gesture starts fresh. A lastY near zero means no anchor has been
 * recorded yet. curBright holds brightness on a 0–255 scale and is written to the window as a 0–1
 * fraction.
 */
package com.um.player.hd.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.player.hd.R;

public class BVAdjustAssist {

    /**
     * Pixel width used to work out the two 15% edge strips.
     */
    private int umVideoViewWidth;
    private AudioManager audioManager;
    private Window window;
    /**
     * Brightness on a 0–255 scale. It starts at 127.5 and moveBright keeps it between 10 and 255.
     */
    private float curBright;
    private ViewGroup tipCenter;
    private ImageView tipImg;
    private TextView tipText;

    /**
     * The activity's layout must contain tip_center with its text and image children, because the
     * child lookups run on the result of findViewById.
     */
    public BVAdjustAssist(Activity context, int umVideoViewWidth) {
        this.umVideoViewWidth = umVideoViewWidth;
        window = context.getWindow();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        tipCenter = (ViewGroup) context.findViewById(R.id.tip_center);
        tipText = (TextView) tipCenter.findViewById(R.id.tip_center_text);
        tipImg = (ImageView) tipCenter.findViewById(R.id.tip_center_img);
        curBright = 255 / 2.0f;
    }

    public boolean isValidMotionEvent(MotionEvent me) {
        // The non-short-circuit OR tests both strips. It is true when x lies in either edge strip,
        // and y plays no part.
        return isPtInVolumeRect(me.getX(), me.getY()) | isPtInBrghtnessRect(me.getX(), me.getY());
    }

    /**
     * Zero means no anchor. The first move of a gesture sets it and onUp clears it.
     */
    private float lastY;

    public void onMove(MotionEvent me) {
        // The first move after onUp only records its position. A real touch with y within 0.01 of
        // zero is handled the same way.
        if (lastY > -0.01 && lastY < 0.01) {
            lastY = me.getY();
            return;
        }

        // Moves under 15 px from the anchor are ignored and leave lastY unchanged, so small moves
        // add up. For example, with the anchor at 200, a move to 210 is ignored and a move to 216
        // acts.
        if ((int) (Math.abs(me.getY() - lastY)) < 15)
            return;

        // The strip is chosen from the current x. If x is in neither strip, nothing happens and
        // the anchor stays.
        if (isPtInVolumeRect(me.getX(), me.getY())) {
            showVolumeViews();
            moveVol(me);
        } else if (isPtInBrghtnessRect(me.getX(), me.getY())) {
            showBrghtnessViews();
            moveBright(me);
        }
    }

    /**
     * Each accepted move changes the volume by exactly one step, whatever the distance. Dragging
     * down (larger y) lowers it and dragging up raises it. Passing flags 0 asks for no system
     * volume UI.
     */
    private void moveVol(MotionEvent me) {
        if (me.getY() > lastY) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, 0);
        } else if (me.getY() < lastY)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, 0);
        lastY = me.getY();
        setVolumeTip();
    }

    /**
     * Each accepted move changes brightness by 3 units. For example, five upward moves from 127.5
     * give 142.5, which the tip shows as 55%.
     */
    private void moveBright(MotionEvent me) {
        if (me.getY() > lastY)
            curBright = curBright - 3;
        else if (me.getY() < lastY)
            curBright = curBright + 3;
        if (curBright > 255)
            curBright = 255;

        if (curBright < 10)
            curBright = 10;

        WindowManager.LayoutParams params = window.getAttributes();
        // screenBrightness takes a 0–1 fraction. The floor of 10 gives about 0.039, so the screen
        // is never set fully dark.
        params.screenBrightness = curBright / 255.0f;
        window.setAttributes(params);

        lastY = me.getY();
        setBrghtnessTip();
    }

    /**
     * Takes a value on the same 0–255 scale that getCurBrightness returns. Zero or a negative
     * value means unset and falls back to half brightness.
     */
    public void initBrightness(float cb) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (cb <= 0) {
            params.screenBrightness = 0.5f;
            curBright = 255 * 0.5f;
        } else {
            curBright = cb;
            params.screenBrightness = curBright / 255.0f;
        }
        window.setAttributes(params);
    }

    public void onUp(MotionEvent me) {
        tipCenter.setVisibility(View.GONE);
        lastY = 0;
    }

    public boolean isPtInVolumeRect(float x, float y) {
        // Integer 15% of the width. A width of 1280 gives 192, so only x > 1088 counts.
        int w = umVideoViewWidth * 15 / 100;
        return x > umVideoViewWidth - w;
    }

    public boolean isPtInBrghtnessRect(float x, float y) {
        int w = umVideoViewWidth * 15 / 100;
        return x < w;
    }

    public float getCurBrightness() {
        return curBright;
    }

    public void setVolumeTip() {
        float maxVol = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The percentage is truncated; 7 of 15 steps shows 46%.
        tipText.setText("音量 " + String.valueOf((int) (curVol / maxVol * 100)) + "%");
    }

    public void setBrghtnessTip() {
        tipText.setText("亮度" + String.valueOf((int) (curBright / 255 * 100)) + "%");
    }

    public void showVolumeViews() {
        tipCenter.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipImg.setImageResource(R.drawable.tip_volume);
        tipImg.setVisibility(View.VISIBLE);
    }

    public void showBrghtnessViews() {
        tipCenter.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipImg.setImageResource(R.drawable.tip_brightness);
        tipImg.setVisibility(View.VISIBLE);
    }

}
