/*
 * Serves a splash background and a zip of dialog pictures from a temporary folder, and checks that
 * a splash start downloads both and unpacks the zip into the splash dialog folder. A later start
 * must download nothing and show what was saved. Host.completeDownloads returns how many downloads
 * it finished, and that is how the tests count server fetches.
 */
package com.um.player.hd.update;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.um.player.hd.Host;
import com.um.player.hd.R;
import com.um.player.hd.SplashScreenActivity;
import com.um.player.hd.util.IConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashUpdaterTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        Host.startServer(server.getRoot());
        // The server's background is a copy of a bundled picture, served under the name bg.jpg.
        Files.copy(new File("assets/dialogs/4.png").toPath(), new File(server.getRoot(), "bg.jpg").toPath());
    }

    /** The server's picture zip; a name ending in / is a folder entry. */
    private void zip(String... names) throws Exception {
        // Each file entry gets the bytes of btn_play.png, so every unpacked picture is a real
        // image.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server.getRoot(), "dialogs.zip")))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    Files.copy(new File("res/drawable/btn_play.png").toPath(), zip);
                }
            }
        }
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /**
     * The ../outside.png entry points outside the folder being unpacked and must not appear as a
     * file under DIR_ROOT, while a.png is unpacked. The first start makes two downloads and the
     * second none; the second then shows the saved background and a picture 48 pixels wide.
     */
    @Test
    public void newerArtIsDownloadedOnceAndShownOnTheNextSplash() throws Exception {
        zip("a.png", "../outside.png");
        Host.start(SplashScreenActivity.class, null);
        assertEquals(2, Host.completeDownloads());
        assertTrue(new File(IConstants.DIR_SPLASH_BG, "bg.jpg").length() > 0);
        assertTrue(new File(IConstants.DIR_SPLASH_DIALOG, "a.png").length() > 0);
        assertFalse(new File(IConstants.DIR_ROOT, "outside.png").exists());

        SplashScreenActivity splash = Host.start(SplashScreenActivity.class, null).get();
        assertEquals(0, Host.completeDownloads());
        assertTrue(splash.findViewById(R.id.splash_screen).getBackground() instanceof BitmapDrawable);
        ImageView picture = (ImageView) splash.findViewById(R.id.splash_word_imageview);
        assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    /**
     * A folder entry comes before its file, so unpacking must create sub/ and keep going. The
     * second start again downloads nothing, so the update counts as done.
     */
    @Test
    public void folderEntriesInThePictureZipDoNotStopTheUpdate() throws Exception {
        zip("sub/", "sub/b.png");
        Host.start(SplashScreenActivity.class, null);
        assertEquals(2, Host.completeDownloads());
        assertTrue(new File(IConstants.DIR_SPLASH_DIALOG, "sub/b.png").length() > 0);

        Host.start(SplashScreenActivity.class, null);
        assertEquals(0, Host.completeDownloads());
    }
}
