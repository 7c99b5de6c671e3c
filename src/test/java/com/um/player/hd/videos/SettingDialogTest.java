/*
 * Opens the settings dialog over the library screen and checks three things: its switches and
 * decode choice are written to the umplayer preferences at once, the decode dialog marks the
 * current mode, and the about dialog shows the version. Reads use -1 as the default so a missing
 * key can be told apart from a stored 0.
 */
package com.um.player.hd.videos;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.um.player.hd.Host;
import com.um.player.hd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {

    private UMHDDemoActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.setUp(false);
        activity = Host.start(UMHDDemoActivity.class, null).get();
        prefs = activity.getSharedPreferences("umplayer", 0);
        activity.findViewById(R.id.setting_btn).performClick();
    }

    /**
     * Clicks a view in the given dialog and returns the newest dialog: the one the click opened,
     * or the latest shown before if nothing opened.
     */
    private Dialog click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Both switches start checked, and each tap writes its new state at once, 0 when cleared and 1
     * when set again.
     */
    @Test
    public void switchesAreSavedAtOnce() {
        Dialog settings = ShadowDialog.getLatestDialog();
        CheckBox cont = (CheckBox) settings.findViewById(R.id.cont_chk);
        CheckBox memory = (CheckBox) settings.findViewById(R.id.memory_chk);
        assertTrue(cont.isChecked() && memory.isChecked());

        cont.performClick();
        memory.performClick();
        assertEquals(0, prefs.getInt("continuous_playback_switch", -1));
        assertEquals(0, prefs.getInt("memory_switch", -1));

        memory.performClick();
        assertEquals(1, prefs.getInt("memory_switch", -1));
    }

    /**
     * The current mode's entry is disabled: smart at first, then sys after choosing it, which
     * stores 1 and shows decode_sys_tips; choosing um stores 2.
     */
    @Test
    public void decodeModeIsSavedAndTheCurrentOneMarked() {
        Dialog decode = click(ShadowDialog.getLatestDialog(), R.id.decode_view);
        assertFalse(decode.findViewById(R.id.smart_chk).isEnabled());

        click(decode, R.id.sys_view);
        assertEquals(1, prefs.getInt("decode_mode", -1));
        assertEquals(activity.getString(R.string.decode_sys_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(decode.findViewById(R.id.sys_chk).isEnabled());
        assertTrue(decode.findViewById(R.id.smart_chk).isEnabled());

        click(decode, R.id.um_chk);
        assertEquals(2, prefs.getInt("decode_mode", -1));
    }

    @Test
    public void aboutShowsTheVersion() {
        Dialog about = click(ShadowDialog.getLatestDialog(), R.id.about_view);
        assertEquals("2.0.0(for Android 3.0+)", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
    }
}
