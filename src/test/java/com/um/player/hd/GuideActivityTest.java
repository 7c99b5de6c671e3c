/*
 * Checks that the guide has four pages and that tapping the button on the last page starts the
 * library and finishes the guide.
 */
package com.um.player.hd;

import android.support.v4.view.ViewPager;

import com.um.player.hd.videos.UMHDDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void fourPagesEachWithAButtonToTheLibrary() {
        // Starts from a fresh host with empty storage and no network.
        Host.setUp(false);
        GuideActivity guide = Host.start(GuideActivity.class, null).get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.scroll_layout);
        assertEquals(4, pages.getAdapter().getCount());

        pages.setCurrentItem(3);
        // Runs the pager's pending main-thread work, so the last page is in place before its
        // button is clicked.
        Host.settle();
        guide.findViewById(R.id.skip_4).performClick();

        assertEquals(UMHDDemoActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide must finish, not just start the library.
        assertTrue(guide.isFinishing());
    }
}
