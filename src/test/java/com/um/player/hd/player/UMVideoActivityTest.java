/*
 * Drives the video player screen through Robolectric and checks what it shows and stores: playback
 * start, resuming from a stored second, continuous play, engine choice by decode mode, the
 * on-screen controls, touch gestures, saving on exit and error handling. Each test starts a
 * library screen over the sample videos added in setUp, then opens the player with play(). play()
 * keeps the controller and activity in fields that the text(), click() and touch() helpers act on.
 * Playback state is read through the shared PlayerController.getDefault() object, and Host.pass
 * lets the given milliseconds of playback go by.
 */
package com.um.player.hd.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.um.player.hd.Host;
import com.um.player.hd.R;
import com.um.player.hd.data.IVideo;
import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.db.DbAssist;
import com.um.player.hd.videos.UMHDDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UMVideoActivityTest {

    private UMHDDemoActivity library;
    /**
     * Set by play() and by the first test; text(), click() and touch() act on it, so it must be
     * set before they are called.
     */
    private UMVideoActivity player;
    /**
     * Controller of the latest player started by play(), kept so a test can run the remaining
     * lifecycle steps itself.
     */
    private ActivityController<UMVideoActivity> screen;
    /**
     * Folder holding the sample videos; play(), stored() and folder() resolve file names against
     * it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        Host.setUp(false);
        dir = Host.addVideos(Host.resource("videos"));
        library = Host.start(UMHDDemoActivity.class, null).get();
    }

    /**
     * Writes an int into the umplayer preferences; commit() is synchronous, so the value is
     * written before the next play() starts a player.
     */
    private void prefs(String key, int value) {
        library.getSharedPreferences("umplayer", 0).edit().putInt(key, value).commit();
    }

    /**
     * Starts a new player on the named file through the video_path extra, replaces the screen and
     * player fields, and creates the player's surface; a second call in one test opens another
     * player.
     */
    private UMVideoActivity play(String name) {
        Intent intent = new Intent(library, UMVideoActivity.class)
                .putExtra("video_path", new File(dir, name).getAbsolutePath());
        screen = Host.start(UMVideoActivity.class, intent);
        player = screen.get();
        Host.createSurface(player);
        return player;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Settles after the click so work the click posts, such as a toast or an icon change, has run
     * before the test checks it.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Takes the video the manager holds for the file and refills it from the database, so the
     * values read are the stored ones.
     */
    private IVideo stored(String name) {
        IVideo video = UMVideoManager.getDefault().getUMVideo(new File(dir, name).getAbsolutePath());
        DbAssist.fillVideo(library.getContentResolver(), video);
        return video;
    }

    /** The folder's videos in the library's order, by file name. */
    private List<String> folder() {
        List<String> names = new ArrayList<>();
        for (IVideo v : UMVideoManager.getDefault().getDirUMVideosList(dir.getAbsolutePath())) {
            names.add(new File(v.getPath()).getName());
        }
        return names;
    }

    /**
     * Tapping the first grid cell opens the player on clip_a, a 3-second clip; after 1500 ms of
     * play the time reads 00:00:01, so the display drops the part-second.
     */
    @Test
    public void tappingAVideoInTheLibraryPlaysIt() throws Exception {
        GridView grid = Host.currentPage(library);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        player = (UMVideoActivity) Host.follow(library).get();
        Host.createSurface(player);

        assertTrue(PlayerController.getDefault().isPlaying());
        assertTrue(PlayerController.getDefault().isSdkPlayer());
        assertEquals("clip_a", text(R.id.video_name));
        assertEquals("00:00:03", text(R.id.alltime_textview));
        Host.pass(1500);
        assertEquals("00:00:01", text(R.id.playtime_textview));
    }

    /**
     * The stored last-play duration is in seconds and the controller position in milliseconds, so
     * a stored 2 resumes at 2000; with memory_switch at 0 the same file starts at 0.
     */
    @Test
    public void memoryResumesAtTheStoredSecondOnlyWhenOn() {
        IVideo clip = stored("clip_b.mp4");
        clip.setLastPlayDuration(2);
        DbAssist.update(library.getContentResolver(), clip);

        play("clip_b.mp4");
        assertEquals(2000, PlayerController.getDefault().getPlayingDuration());

        prefs("memory_switch", 0);
        play("clip_b.mp4");
        assertEquals(0, PlayerController.getDefault().getPlayingDuration());
    }

    /**
     * 6000 ms is longer than any sample clip, so the first video finishes. With continuous play
     * on, the next folder video takes over, named without its extension (clip_b.mp4 gives clip_b),
     * and the finished video's stored position goes back to 0. With continuous_playback_switch at
     * 0 the player closes instead.
     */
    @Test
    public void completionPlaysTheNextVideoOnlyWithContinuousPlay() {
        String first = folder().get(0);
        play(first);
        Host.pass(6000);
        assertEquals(folder().get(1).replaceAll("\\..*", ""), text(R.id.video_name));
        assertFalse(player.isFinishing());
        assertEquals(0, stored(first).getLastPlayDuration());

        prefs("continuous_playback_switch", 0);
        play(first);
        Host.pass(6000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void decodeModePicksTheEngine() {
        // Each row is decode_mode, file, expected isSdkPlayer: mode 0 uses the SDK engine for
        // clip_a but not for unreadable.mkv, mode 1 uses it even for unreadable.mkv, and mode 2
        // does not for clip_a. The mode and file lead the failure message so a broken row can be
        // told apart.
        String[][] cases = { { "0", "clip_a.mp4", "true" }, { "0", "unreadable.mkv", "false" },
                { "1", "unreadable.mkv", "true" }, { "2", "clip_a.mp4", "false" } };
        for (String[] c : cases) {
            prefs("decode_mode", Integer.parseInt(c[0]));
            play(c[1]);
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), PlayerController.getDefault().isSdkPlayer());
        }
    }

    /**
     * Pausing swaps the button to the play icon and freezes the position across 1000 ms; resuming
     * swaps it back. The folder holds four videos, so previous at index 0 and next at index 3 each
     * give a toast instead of a change.
     */
    @Test
    public void playPauseAndPreviousNextStopAtTheFolderEnds() {
        play(folder().get(0));
        ImageView playBtn = (ImageView) player.findViewById(R.id.play);

        click(R.id.play);
        assertEquals(R.drawable.btn_play, shadowOf(playBtn.getDrawable()).getCreatedFromResId());
        assertFalse(PlayerController.getDefault().isPlaying());
        long at = PlayerController.getDefault().getPlayingDuration();
        Host.pass(1000);
        assertEquals(at, PlayerController.getDefault().getPlayingDuration());
        click(R.id.play);
        assertEquals(R.drawable.btn_pause, shadowOf(playBtn.getDrawable()).getCreatedFromResId());

        click(R.id.previous_film);
        assertEquals(player.getString(R.string.no_videoprev), ShadowToast.getTextOfLatestToast());
        // Three next taps move from index 0 to index 3, the last video.
        for (int i = 1; i < 4; i++) {
            click(R.id.next_film);
        }
        assertEquals(folder().get(3).replaceAll("\\..*", ""), text(R.id.video_name));
        click(R.id.next_film);
        assertEquals(player.getString(R.string.no_videonext), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opening the drawer shows the volume seekbar, and a user change to 3 sets the music stream to
     * 3. While locked, a play tap leaves the pause icon, so playback goes on; after unlocking, the
     * same tap pauses.
     */
    @Test
    public void volumePanelSetsTheMusicVolumeAndLockIgnoresControlsUntilUnlocked() {
        play("clip_b.mp4");
        click(R.id.volume_adjust);
        assertEquals(View.VISIBLE, player.findViewById(R.id.drawerContent).getVisibility());
        SeekBar volume = (SeekBar) player.findViewById(R.id.volume);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.volume_adjust);
        assertEquals(View.GONE, player.findViewById(R.id.drawerContent).getVisibility());

        click(R.id.topbar_lock);
        click(R.id.play);
        assertEquals(R.drawable.btn_pause, shadowOf(((ImageView) player.findViewById(R.id.play)).getDrawable())
                .getCreatedFromResId());
        click(R.id.topbar_nonelock);
        click(R.id.play);
        assertEquals(R.drawable.btn_play, shadowOf(((ImageView) player.findViewById(R.id.play)).getDrawable())
                .getCreatedFromResId());
    }

    /**
     * Sends one touch event, with down and event times of 0 and no meta state, straight to the
     * activity's dispatch.
     */
    private void touch(int action, float x, float y) {
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * From 2 s in, three moves from the screen middle reach 40 px to the right, which the tip
     * shows as a target of 00:00:03; lifting there seeks to 3000 ms. A 30 px upward drag at x 5,
     * near the left edge, sets the window brightness instead of seeking.
     */
    @Test
    public void middleDragSeeksBySecondsAndEdgeDragSetsBrightness() {
        play("clip_b.mp4");
        Host.pass(2000);
        int middle = player.getResources().getDisplayMetrics().widthPixels / 2;
        for (int step = 0; step < 3; step++) {
            touch(MotionEvent.ACTION_MOVE, middle + step * 20, 200);
        }
        assertEquals("00:00:03", ((TextView) player.findViewById(R.id.tip_center_text)).getText().toString());
        touch(MotionEvent.ACTION_UP, middle + 40, 200);
        Host.settle();
        assertEquals(3000, PlayerController.getDefault().getPlayingDuration());

        touch(MotionEvent.ACTION_MOVE, 5, 200);
        touch(MotionEvent.ACTION_MOVE, 5, 170);
        assertEquals(130.5f / 255, player.getWindow().getAttributes().screenBrightness, 0.001);
    }

    /**
     * Paused at about 2 s and then idle for 1000 ms, the saved position is 2, not 3. Running
     * pause, stop and destroy lets any saving in those callbacks finish before stored() reads the
     * database. The last play time is stored as a millisecond timestamp string no earlier than the
     * test start.
     */
    @Test
    public void leavingWhilePausedStoresTheLastPlayTimeAndPosition() {
        long before = System.currentTimeMillis();
        play("clip_b.mp4");
        Host.pass(2000);
        click(R.id.play);
        Host.pass(1000);
        click(R.id.back_btn);
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();

        IVideo clip = stored("clip_b.mp4");
        assertEquals(2, clip.getLastPlayDuration());
        assertTrue(Long.parseLong(clip.getLastPlayTime()) >= before);
    }

    /**
     * After reset and prepareAsync the clip starts again from 0, so 1000 ms of play puts the
     * position at 1000, not about 3000.
     */
    @Test
    public void resetLetsTheVideoBePreparedAgain() {
        play("clip_b.mp4");
        Host.pass(2000);
        PlayerController.getDefault().reset();
        PlayerController.getDefault().prepareAsync();
        Host.pass(1000);
        assertEquals(1000, PlayerController.getDefault().getPlayingDuration());
    }

    /**
     * A path with no file gives the video_not_exist toast and closes. A file whose data source the
     * shadow media player is set to fail with IOException gives the no_play toast and closes.
     */
    @Test
    public void errorsSaySoAndClose() throws IOException {
        player = Host.start(UMVideoActivity.class, new Intent().putExtra("video_path", "/none.mp4")).get();
        assertEquals(player.getString(R.string.video_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        // Registers the failure for this exact path before play(), so setting the player's data
        // source throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir, "clip_a.mp4").getAbsolutePath()),
                new IOException("unreadable"));
        play("clip_a.mp4");
        assertEquals(player.getString(R.string.no_play), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
