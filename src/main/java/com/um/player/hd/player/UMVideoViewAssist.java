/*
 * Links a SurfaceView's surface lifecycle to the shared PlayerController and sizes the view for a
 * chosen aspect mode. Once initVideo registers the callback, surface creation sets up and
 * asynchronously prepares the video. Surface changes re-attach the display, and destruction
 * releases the player. changeSize sets the buffer to the video size and the view's layout to fit
 * the screen area.
 */
package com.um.player.hd.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.um.player.hd.data.IVideo;

public class UMVideoViewAssist implements SurfaceHolder.Callback {
    /**
     * Aspect modes for changeSize. NONE keeps the video's own ratio, FILL and any unknown value
     * stretch to the screen size, ORIG uses the video's pixel size, and the rest force a fixed
     * ratio.
     */
    public static final int SURFACE_NONE = 0;
    public static final int SURFACE_FILL = 1;
    public static final int SURFACE_ORIG = 2;
    public static final int SURFACE_4_3 = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_16_10 = 5;
    private int screenWidth, screenHeight;
    private PlayerController playerController;
    private SurfaceHolder surfaceHolder;
    private SurfaceView umVideoView;
    private IVideo video;

    public UMVideoViewAssist(SurfaceView umVideoView) {
        playerController = PlayerController.getDefault();
        this.umVideoView = umVideoView;
    }

    /**
     * Must be called before the surface is created, because surfaceCreated reads video; the screen
     * size is the area changeSize fits into.
     */
    public void initVideo(int screenWidth, int screenHeight, IVideo video) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.video = video;
        surfaceHolder = umVideoView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        System.out.println("*****surfaceChanged:" + sh.toString() + ":width->" + width + ":height->" + height);
        playerController.setDisplay(sh);
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        System.out.println("surfaceCreated-->prepareDisplay");
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // A fresh engine is built on every surface creation, so a surface recreated after
        // surfaceDestroyed gets a new player for the same video. The display is attached before
        // prepareAsync.
        playerController.setDataSource(video);
        playerController.prepareEngine();
        playerController.setDisplay(sh);
        playerController.prepareAsync();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        System.out.println("*****surfaceDestroyed:" + sh.toString());
        playerController.release();
    }

    public void changeSize(int videoWidth, int videoHeight, int ar) {
        SurfaceHolder h = umVideoView.getHolder();
        // The buffer stays at the video's pixel size while the layout below decides the on-screen
        // size.
        h.setFixedSize(videoWidth, videoHeight);

        int dw = screenWidth, dh = screenHeight;
        int dar_w = -1, dar_h = -1;

        switch (ar) {
            case SURFACE_ORIG:
                // ORIG leaves dar_w at -1, so fitting is skipped and a video larger than the
                // screen is laid out larger.
                dw = videoWidth;
                dh = videoHeight;
                break;
            case SURFACE_4_3:
                dar_w = 4;
                dar_h = 3;
                break;
            case SURFACE_16_9:
                dar_w = 16;
                dar_h = 9;
                break;
            case SURFACE_16_10:
                dar_w = 16;
                dar_h = 10;
                break;
            case SURFACE_NONE:
                // A 0×0 video size leaves the ratio at zero, which skips fitting and fills the
                // screen.
                dar_w = videoWidth;
                dar_h = videoHeight;
                break;
        }

        // Fit the target aspect ratio inside the display area
        if (dar_w > 0 && dar_h > 0) {
            // For a 1280×800 area (1.6) at 16:9 (1.78), ar_d < ar_t, so dh = 1280*9/16 = 720. At
            // 4:3, ar_d > ar_t, so dw = 800*4/3 = 1066 after integer division.
            double ar_d = (double) dw / (double) dh;
            double ar_t = (double) dar_w / (double) dar_h;
            if (ar_d > ar_t) {
                dw = dh * dar_w / dar_h;
            } else {
                dh = dw * dar_h / dar_w;
            }
        }

        ViewGroup.LayoutParams lp = umVideoView.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        umVideoView.setLayoutParams(lp);
        umVideoView.invalidate();
    }

}
