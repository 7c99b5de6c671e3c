/*
 * Runs the splash screen twice on one fresh host and checks where each launch leads: the guide
 * first, then the library. It also checks that the no-media directory exists and that one stats
 * row counts both launches.
 */
package com.um.player.hd;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.um.player.hd.db.DbConstants;
import com.um.player.hd.util.IConstants;
import com.um.player.hd.videos.UMHDDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        Host.setUp(false);
    }

    /**
     * Starts the splash, checks it shows a picture, lets 3 s pass, then expects it to be finishing
     * with the picture not yet recycled; returns the intent it started.
     */
    private Intent launch() {
        SplashScreenActivity splash = Host.start(SplashScreenActivity.class, null).get();
        ImageView word = (ImageView) splash.findViewById(R.id.splash_word_imageview);
        Bitmap picture = ((BitmapDrawable) word.getDrawable()).getBitmap();
        assertNotNull(picture);
        // 3 s of simulated main-thread time; the splash must be finishing by then.
        Host.pass(3000);
        assertTrue(splash.isFinishing());
        // still on screen until the window goes
        assertFalse(picture.isRecycled());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenLibraryAndCountsLaunches() {
        // Host state carries over between the two launches, so the first launch's stored records
        // decide where the second one goes.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(new File(IConstants.DIR_NOMEDIA).isDirectory());
        assertEquals(UMHDDemoActivity.class.getName(), launch().getComponent().getClassName());

        Cursor c = Host.app().getContentResolver().query(DbConstants.UMStatTable.CONTENT_URI, null, null, null, null);
        // Both launches land in a single row, whose launch count is 2.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2, c.getInt(c.getColumnIndex(DbConstants.UMStatTable.STAT_LAUNCH)));
        c.close();
    }
}
