/*
 * Seeds the launch-statistics table with per-day counts and starts the splash screen to check how
 * they are reported. Rows stay while no server answers; once the stub server records the post, the
 * earlier rows are removed and only the current day's row is left. tearDown stops the server after
 * each test, so the next test starts without one.
 */
package com.um.player.hd.update;

import android.content.ContentValues;
import android.database.Cursor;

import com.um.player.hd.Host;
import com.um.player.hd.SplashScreenActivity;
import com.um.player.hd.db.DbConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchStaterTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        // Two earlier days, with 3 launches and 1 launch, present before any splash start.
        day("20261201", 3);
        day("20261202", 1);
    }

    private void day(String date, int launches) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("launchNumber", launches);
        Host.app().getContentResolver().insert(DbConstants.UMStatTable.CONTENT_URI, values);
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /**
     * Reads every row ordered by the date string and formats each as date:count.
     */
    private List<String> days() {
        Cursor c = Host.app().getContentResolver().query(DbConstants.UMStatTable.CONTENT_URI, null, null, null, "date");
        List<String> days = new ArrayList<>();
        while (c.moveToNext()) {
            days.add(c.getString(c.getColumnIndex("date")) + ":" + c.getInt(c.getColumnIndex("launchNumber")));
        }
        c.close();
        return days;
    }

    /**
     * The first launch, with no server, adds a third row for the current day. The second launch,
     * with a server, posts dates and counts joined by underscores in the same order
     * (20261201_20261202 with 3_1), then leaves only the current day's row, now at 2 launches.
     */
    @Test
    public void earlierDaysArePostedAndDeletedOnlyWhenTheServerTakesThem() throws Exception {
        Host.start(SplashScreenActivity.class, null);
        assertEquals(3, days().size());

        Host.startServer(server.getRoot());
        Host.start(SplashScreenActivity.class, null);
        String posted = new String(Files.readAllBytes(new File(server.getRoot(), "UserData.aspx.log").toPath()));
        assertTrue(posted, posted.contains("date=20261201_20261202&num=3_1"));
        assertEquals(1, days().size());
        assertTrue(days().get(0).endsWith(":2"));
    }

    /**
     * With 30 more rows, 20261301 to 20261330, there are 32 seeded rows; the oldest, 20261201, is
     * left out, so the post starts at 20261202 and then 20261301.
     */
    @Test
    public void ofMoreThan31EarlierDaysTheLatest31ArePosted() throws Exception {
        for (int d = 1; d <= 30; d++) {
            day(String.valueOf(20261300 + d), 1);
        }
        Host.startServer(server.getRoot());
        Host.start(SplashScreenActivity.class, null);
        String posted = new String(Files.readAllBytes(new File(server.getRoot(), "UserData.aspx.log").toPath()));
        assertTrue(posted, posted.contains("date=20261202_20261301_"));
    }
}
