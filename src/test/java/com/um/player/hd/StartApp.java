/*
 * Drives the app end to end on the simulated host. It copies the -Dvideos folder into storage,
 * serves the -Dserver folder, then starts the splash screen and follows it to the guide, the
 * library and the player. At each screen it prints the visible texts plus facts read back from the
 * app: splash background and picture source, launch counts and completed downloads. It stops after
 * printing if the library has no pager adapter. Otherwise it opens the first item and reports the
 * controller's playing state and times.
 */
package com.um.player.hd;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.um.player.hd.db.DbConstants;
import com.um.player.hd.player.PlayerController;
import com.um.player.hd.util.IConstants;
import com.um.player.hd.videos.UMHDDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: runs the app from its launcher screen as a user would, on the folder of videos given
 * as -Dvideos, with the stub server up on the folder given as -Dserver, following each screen the
 * app opens and printing what it shows. Not one of the tests (surefire leaves it out unless named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void say(String line) {
        System.out.println(line);
    }

    /**
     * Prints a header with the screen's class name, then each visible text of its window, in
     * order.
     */
    private static void show(Activity screen) {
        say("");
        say("== " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            say("  | " + text);
        }
    }

    @Test
    public void start() throws Exception {
        // Both properties must be set; a missing one gives new File(null), which throws a
        // NullPointerException.
        File videos = new File(System.getProperty("videos"));
        File server = new File(System.getProperty("server"));
        // The server folder is created if absent, so the stub server always has a folder to answer
        // from.
        server.mkdirs();
        // The network is on here, unlike the tests, so the app can reach the stub server.
        Host.setUp(true);
        Host.startServer(server);
        say("videos from " + videos.getAbsolutePath() + ", stub server on port 80 serving " + server.getAbsolutePath());
        say("storage copy: " + Host.addVideos(videos));

        Activity splash = Host.start(SplashScreenActivity.class, null).get();
        show(splash);
        File bg = new File(IConstants.DIR_SPLASH_BG, "bg.jpg");
        // A BitmapDrawable background is reported as bg.jpg from DIR_SPLASH_BG; anything else
        // counts as the default.
        say("  background: " + (splash.findViewById(R.id.splash_screen).getBackground() instanceof BitmapDrawable
                ? bg.getPath() : "the default"));
        Bitmap picture = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_word_imageview)).getDrawable()).getBitmap();
        // The picture's source is inferred from whether DIR_SPLASH_DIALOG exists, not read from
        // the app.
        say("  picture: " + picture.getWidth() + "x" + picture.getHeight()
                + (new File(IConstants.DIR_SPLASH_DIALOG).isDirectory() ? " from " + IConstants.DIR_SPLASH_DIALOG : " from assets/dialogs"));
        say("  " + IConstants.DIR_NOMEDIA + (new File(IConstants.DIR_NOMEDIA).exists() ? " made" : " missing"));
        Cursor c = splash.getContentResolver().query(DbConstants.UMStatTable.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            // Reads each stats row by the literal column names date and launchNumber.
            say("  launches on " + c.getString(c.getColumnIndex("date")) + ": " + c.getInt(c.getColumnIndex("launchNumber")));
        }
        c.close();
        // Completes the downloads the splash screen has queued so far, before the screen moves on.
        say("  downloads completed: " + Host.completeDownloads());

        // Waits out the splash delay, then starts whichever screen the splash opened.
        Host.pass(3000);
        Activity guide = Host.follow(splash).get();
        show(guide);
        // The first page's skip button opens the library.
        guide.findViewById(R.id.skip_1).performClick();

        UMHDDemoActivity library = (UMHDDemoActivity) Host.follow(guide).get();
        show(library);
        say("  toast: " + ShadowToast.getTextOfLatestToast());
        PagerAdapter pages = ((ViewPager) library.findViewById(R.id.pager)).getAdapter();
        say("  pages: " + (pages == null ? 0 : pages.getCount()));
        // Without an adapter there is no grid to tap, so the run ends here.
        if (pages == null) {
            return;
        }

        GridView grid = Host.currentPage(library);
        // Taps the first item of the visible page, building its view through the adapter as the
        // grid would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity player = Host.follow(library).get();
        // The player waits for its surface, which the window system would create; 2 s then let
        // playback get under way before its state is read.
        Host.createSurface(player);
        Host.pass(2000);
        show(player);
        // Both times come from the shared controller in milliseconds.
        say("  playing: " + PlayerController.getDefault().isPlaying() + " with "
                + (PlayerController.getDefault().isSdkPlayer() ? "SdkPlayer" : "UmPlayer") + ", at "
                + PlayerController.getDefault().getPlayingDuration() + " ms of " + PlayerController.getDefault().getDuration() + " ms");
        Host.stopServer();
    }
}
