/*
 * Opens the feedback dialog from the library's settings and checks what a submit does. Text
 * reaches the stub server's Feedback.aspx log and the box empties, a failed send keeps the text,
 * and blank text sends nothing and shows no toast. setUp keeps the dialog and its input box in
 * fields for submit().
 */
package com.um.player.hd.videos;

import android.app.Dialog;
import android.widget.EditText;

import com.um.player.hd.Host;
import com.um.player.hd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private Dialog feedback;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        Host.startServer(server.getRoot());
        UMHDDemoActivity activity = Host.start(UMHDDemoActivity.class, null).get();
        activity.findViewById(R.id.setting_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_view).performClick();
        feedback = ShadowDialog.getLatestDialog();
        input = (EditText) feedback.findViewById(R.id.input);
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /**
     * Settles after the click so the send and its toast have finished before the checks.
     */
    private void submit(String text) {
        input.setText(text);
        feedback.findViewById(R.id.submit).performClick();
        Host.settle();
    }

    /**
     * The server log holds the text in UTF-8 with a trailing newline, and the success toast begins
     * with 提交成功.
     */
    @Test
    public void feedbackReachesTheServerAndClearsTheBox() throws Exception {
        submit("播放很流畅");
        assertEquals("播放很流畅\n", new String(Files.readAllBytes(new File(server.getRoot(), "Feedback.aspx.log").toPath()), "UTF-8"));
        assertEquals("", input.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
    }

    /**
     * With the server stopped, the text stays and the toast begins with 反馈失败. Three spaces count
     * as blank: the box keeps them, reset() clears earlier toasts so none is counted, and no log
     * file is written.
     */
    @Test
    public void failureGivesTheTextBackAndBlankSendsNothing() {
        Host.stopServer();
        submit("没有网络");
        assertEquals("没有网络", input.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("反馈失败"));

        ShadowToast.reset();
        submit("   ");
        assertEquals("   ", input.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(new File(server.getRoot(), "Feedback.aspx.log").exists());
    }
}
