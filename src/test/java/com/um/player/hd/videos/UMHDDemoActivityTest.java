/*
 * Starts the library screen over videos placed in storage and checks the scan and what the paged
 * grid shows. The tests cover stored durations and thumbnails, cancelling the scan, page count and
 * dots, the sort buttons, the folder picker kept across launches, and the back button. page()
 * builds a fresh adapter for a page number and reads each cell's name and position/duration text,
 * so results follow the manager's current list, not what the pager last drew.
 */
package com.um.player.hd.videos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.um.player.hd.Host;
import com.um.player.hd.R;
import com.um.player.hd.data.IVideo;
import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.db.DbConstants;
import com.um.player.hd.util.IConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UMHDDemoActivityTest {

    private UMHDDemoActivity activity;

    @Before
    public void setUp() {
        Host.setUp(false);
    }

    /**
     * Keeps the started library screen in the field that pager(), page() and click() read.
     */
    private UMHDDemoActivity launch() {
        activity = Host.start(UMHDDemoActivity.class, null).get();
        return activity;
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** Names and "position/duration" texts of a page, as its grid shows them. */
    private List<String> page(int num) {
        UMHDDemoActivity.VideoItmeAdapter adapter = new UMHDDemoActivity.VideoItmeAdapter(activity, num);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, null);
            items.add(((TextView) item.findViewById(R.id.video_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.video_length)).getText());
        }
        return items;
    }

    /** Where the thumbnail of a video in storage is kept. */
    private File thumbnail(String video) {
        // Nests the video's storage path under DIR_ROOT and adds thumbnail.jpg, so
        // videos/clip_a.mp4 maps to DIR_ROOT, then the storage path, then
        // videos/clip_a.mp4/thumbnail.jpg.
        return new File(new File(IConstants.DIR_ROOT, new File(Host.STORAGE, video).getPath()), "thumbnail.jpg");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * The four samples are shown by name with position 00:00:00 and their duration, and stored
     * ordered by path with durations in seconds; unreadable.mkv gets duration 0 and no thumbnail.
     */
    @Test
    public void firstRunScansStoresVideosWithDurationsAndShowsThem() throws Exception {
        Host.addVideos(Host.resource("videos"));
        launch();

        assertEquals("[clip_a 00:00:00/00:00:03, clip_b 00:00:00/00:00:05, clip_c 00:00:00/00:00:02,"
                + " unreadable 00:00:00/00:00:00]", page(0).toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Cursor c = activity.getContentResolver().query(DbConstants.UMVideoTable.CONTENT_URI, null, null, null,
                DbConstants.UMVideoTable.VIDEO_PATH);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(new File(c.getString(c.getColumnIndex("path"))).getName() + "=" + c.getInt(c.getColumnIndex("duration")));
        }
        c.close();
        assertEquals("[clip_a.mp4=3, clip_b.mp4=5, clip_c.3gp=2, unreadable.mkv=0]", rows.toString());
        assertTrue(thumbnail("videos/clip_a.mp4").length() > 0);
        assertFalse(thumbnail("videos/unreadable.mkv").exists());
    }

    /**
     * Two files both named same.mp4, in folders x and y, get different thumbnail paths with
     * content in each, since the path keeps the folder.
     */
    @Test
    public void sameNamesInTwoFoldersKeepTheirOwnThumbnails() throws Exception {
        Host.addVideo(Host.resource("videos/clip_a.mp4"), new File(Host.STORAGE, "x"), "same.mp4");
        Host.addVideo(Host.resource("videos/clip_b.mp4"), new File(Host.STORAGE, "y"), "same.mp4");
        launch();

        String x = UMVideoManager.getDefault().getUMVideo(new File(Host.STORAGE, "x/same.mp4").getPath()).getThumbnailPath();
        String y = UMVideoManager.getDefault().getUMVideo(new File(Host.STORAGE, "y/same.mp4").getPath()).getThumbnailPath();
        assertNotEquals(x, y);
        assertTrue(new File(x).length() > 0 && new File(y).length() > 0);
    }

    @Test
    public void cancellingTheScanStopsIt() throws Exception {
        Host.addVideos(Host.resource("videos"));
        // Built directly instead of through Host.start, so the progress dialog is still showing
        // when checked.
        activity = Robolectric.buildActivity(UMHDDemoActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Cancelling leaves no stored rows and an empty first page.
        progress.cancel();
        Host.settle();

        assertFalse(progress.isShowing());
        Cursor c = activity.getContentResolver().query(DbConstants.UMVideoTable.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(0, page(0).size());
    }

    /**
     * v10 to v26 make 17 videos, and two-digit numbers keep name order numeric. With 8 per page
     * that is 8, 8 and 1, so the last page holds only v26.
     */
    @Test
    public void seventeenVideosMakeThreePagesAndTheDotsFollow() throws Exception {
        File dir = new File(Host.STORAGE, "many");
        for (int i = 10; i < 27; i++) {
            Host.addVideo(Host.resource("videos/clip_a.mp4"), dir, "v" + i + ".mp4");
        }
        launch();

        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(8, page(1).size());
        assertEquals("[v26 00:00:00/00:00:03]", page(2).toString());

        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_container);
        assertEquals(3, dots.getChildCount());
        // On the last page its own dot is disabled while the first stays enabled.
        pager().setCurrentItem(2);
        Host.settle();
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
    }

    /**
     * The first length tap puts the 5 s clip_b first, and the second reverses the order to the 0 s
     * unreadable. History sort puts clip_c first after its in-memory record gets a play time of
     * now and a 1 s position, shown as 00:00:01/00:00:02.
     */
    @Test
    public void sortsByNameLengthBothWaysAndHistory() throws Exception {
        Host.addVideos(Host.resource("videos"));
        launch();

        click(R.id.length_sort_btn);
        assertTrue(page(0).get(0).startsWith("clip_b"));
        click(R.id.length_sort_btn);
        assertTrue(page(0).get(0).startsWith("unreadable"));

        IVideo clipC = UMVideoManager.getDefault()
                .getUMVideo(new File(Host.STORAGE, "videos/clip_c.3gp").getAbsolutePath());
        clipC.setLastPlayTime(String.valueOf(System.currentTimeMillis()));
        clipC.setLastPlayDuration(1);
        click(R.id.history_sort_btn);
        assertEquals("clip_c 00:00:01/00:00:02", page(0).get(0));

        click(R.id.name_sort_btn);
        assertTrue(page(0).get(0).startsWith("clip_a"));
    }

    /**
     * films holds two videos and clips one. Ticking the films row and scanning shows only its two
     * videos, and the choice survives a relaunch.
     */
    @Test
    public void tickedFoldersAreShownAndKeptForTheNextLaunch() throws Exception {
        Host.addVideo(Host.resource("videos/clip_a.mp4"), new File(Host.STORAGE, "films"), "f1.mp4");
        Host.addVideo(Host.resource("videos/clip_b.mp4"), new File(Host.STORAGE, "films"), "f2.mp4");
        Host.addVideo(Host.resource("videos/clip_c.3gp"), new File(Host.STORAGE, "clips"), "c1.3gp");
        launch();
        assertEquals(3, page(0).size());

        click(R.id.show_dir);
        View panel = activity.findViewById(R.id.dir_part);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Row 1 is the films folder, shown with its item count.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("films (2项)", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertEquals("已选择 1个文件夹", ((TextView) activity.findViewById(R.id.sel_info)).getText().toString());
        click(R.id.scan_btn);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, page(0).size());

        activity.finish();
        launch();
        assertEquals("[f1 00:00:00/00:00:03, f2 00:00:00/00:00:05]", page(0).toString());

        // cancel closes the panel without changing the choice
        click(R.id.show_dir);
        click(R.id.cancel_btn);
        assertEquals(View.GONE, activity.findViewById(R.id.dir_part).getVisibility());
        assertEquals(2, page(0).size());

        // once the chosen folder is gone, the others show again
        for (String name : new String[] { "films/f1.mp4", "films/f2.mp4", "films" }) {
            new File(Host.STORAGE, name).delete();
        }
        click(R.id.refresh_btn);
        assertEquals("[c1 00:00:00/00:00:02]", page(0).toString());
    }

    /**
     * The first back closes the open folder panel and keeps the screen; the second asks
     * confirm_quit, and the positive button finishes the screen.
     */
    @Test
    public void backClosesThePanelFirstThenAsksBeforeQuitting() throws Exception {
        launch();
        click(R.id.show_dir);

        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.dir_part).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_quit),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(activity.isFinishing());
    }
}
