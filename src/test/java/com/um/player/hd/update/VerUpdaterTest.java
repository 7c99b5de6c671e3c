/*
 * Answers the app's update check with a release file from a stub server and checks the dialogs and
 * actions that follow. Updating downloads the package, reports the version and opens the
 * installer; refusing a forced update leaves to the home screen. A manual check from settings
 * reports no upgrade, a missing server, or a server too slow to answer. Each test writes the
 * release file before starting the library screen, whose start brings up the check's dialog.
 */
package com.um.player.hd.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.um.player.hd.Host;
import com.um.player.hd.R;
import com.um.player.hd.videos.UMHDDemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerUpdaterTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private UMHDDemoActivity library;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        Host.startServer(server.getRoot());
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    private void release(String version, int force) throws Exception {
        Files.write(new File(server.getRoot(), "release.properties").toPath(), ("version=" + version
                + "\nbuild=20130101\nforce=" + force + "\ntip=新版本\\u00a0" + version + "\napk=umplayer.apk\n").getBytes("UTF-8"));
        Files.write(new File(server.getRoot(), "umplayer.apk").toPath(), "apk".getBytes());
    }

    /**
     * Starts the library screen and returns the newest alert dialog, which is the one the update
     * check shows.
     */
    private AlertDialog answer() {
        library = Host.start(UMHDDemoActivity.class, null).get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.settle();
    }

    /**
     * Accepting makes one download and sends a request, logged in track.aspx.log, that carries
     * ver=2.1.0 and the build number as rbd. It then starts an ACTION_VIEW intent typed as an
     * Android package, whose file holds the served bytes.
     */
    @Test
    public void updateNowDownloadsReportsAndOpensTheInstaller() throws Exception {
        release("2.1.0", 0);
        AlertDialog found = answer();
        assertEquals("新版本\u00a02.1.0", shadowOf(found).getMessage().toString());

        press(found, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Host.completeDownloads());

        String track = new String(Files.readAllBytes(new File(server.getRoot(), "track.aspx.log").toPath()));
        assertTrue(track, track.contains("ver=2.1.0") && track.contains("rbd=20130101"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    /**
     * With force=1, choosing later shows enforce_upgrade_tip, finishes the library screen and
     * starts a home-category intent.
     */
    @Test
    public void forcedUpdateLaterLeavesToTheHomeScreen() throws Exception {
        release("3.0.0", 1);
        press(answer(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(library.getString(R.string.enforce_upgrade_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(library.isFinishing());
        assertTrue(shadowOf(library).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Three checks from the settings dialog. Version 2.0.0, the same one the about dialog reports,
     * gives no_upgrade; with the server stopped the result is check_upgrade_exception; with a
     * listener that holds its answer for 30 s, the result is the same error.
     */
    @Test
    public void settingsCheckSaysNoUpgradeForTheRunningVersionAndTheErrorWithNoServerOrNoAnswer() throws Exception {
        release("2.0.0", 0);
        answer();
        library.findViewById(R.id.setting_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chk_update).performClick();
        Host.settle();
        assertEquals(library.getString(R.string.no_upgrade),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Host.stopServer();
        // Taken from the shown list by position because the latest dialog is now the result alert.
        ShadowDialog.getShownDialogs().get(1).findViewById(R.id.chk_update).performClick();
        Host.settle();
        assertEquals(library.getString(R.string.check_upgrade_exception),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a server that takes the request and answers "no upgrade" only after 30 s
        ServerSocket late = new ServerSocket(80, 1, InetAddress.getLoopbackAddress());
        // Accepts one connection, closes the listener so no other can connect, and answers only
        // after 30 s; the expected error means the app stops waiting before then.
        Thread answer = new Thread(() -> {
            try (Socket s = late.accept()) {
                late.close();
                Thread.sleep(30000);
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception e) {
                // the app gave up first
            }
        });
        // As a daemon thread it does not keep the test JVM alive while it sleeps.
        answer.setDaemon(true);
        answer.start();
        ShadowDialog.getShownDialogs().get(1).findViewById(R.id.chk_update).performClick();
        Host.settle();
        assertEquals(library.getString(R.string.check_upgrade_exception),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
