/*
 * Robolectric tests of the settings screen, run against the cam object of CamTestBase. Each test
 * first calls open(), directly or through wifiDialog, and that sets the settings and list fields
 * every other helper reads. Rows are addressed as (group, child), with child -1 for a group row:
 * flat() turns the pair into the list's flat position, view() scrolls that position into view and
 * returns its row, and tap() clicks it the way ExpandableListView expects. A child row exists only
 * while its group is expanded, so tests tap the group first. Dialogs and toasts are read back
 * through ShadowDialog and the base class's lastToast and waitFor.
 */
package com.fenvofen.s530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvofen.s530.activity.HtmlActivity;
import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.activity.SetUpActivity;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.utils.CommonDialogEdit;
import com.fenvofen.s530.utils.CustomProgressDialog;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.SocketManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class SettingsTest extends CamTestBase {

    /**
     * Set by open(); the helpers below read these fields, so calling any of them before open()
     * fails on a null list.
     */
    private SetUpActivity settings;
    private ExpandableListView list;

    /** Opens the settings from the main screen and waits for the cam's figures. */
    private void open() {
        click(launchConnected(), R.id.setting);
        settings = follow(SetUpActivity.class);
        list = settings.findViewById(R.id.mListView);
        // Group 10 stays expanded, so later tests can read its revision rows without tapping it.
        // open() returns only once the SoC revision row ends in 1.6, so no test starts before the
        // cam's answer has reached the list.
        tap(10, -1);
        waitFor(() -> row(10, 1).getText().toString().endsWith("1.6"));
    }

    /** The row of a group (child -1) or of a child of an expanded group, scrolled into view. */
    private View view(int group, int child) {
        int flat = flat(group, child);
        // A ListView holds views only for rows on screen, so setSelection scrolls the wanted row
        // in and pass(20) lets the list lay it out. getChildAt then needs the index relative to
        // the first visible position: flat 14 with first visible 12 is child 2.
        list.setSelection(flat);
        pass(20);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private TextView row(int group, int child) {
        // Group rows and child rows use different layouts: the group's label is R.id.title, a
        // child's is R.id.tltle.
        return view(group, child).findViewById(child < 0 ? R.id.title : R.id.tltle);
    }

    private int flat(int group, int child) {
        // Packed positions tell groups from children. getFlatListPosition maps them to the
        // position the list shows, which shifts with every expanded group above, so it is
        // recomputed on each call rather than kept.
        return list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
    }

    /** Taps a group (child -1) or a child row as a user does. */
    private void tap(int group, int child) {
        View row = view(group, child);
        int flat = flat(group, child);
        // performItemClick with the row's flat position and id goes through ExpandableListView's
        // own click handling, just as a touch would: a group row expands or collapses, and a child
        // row reaches the screen's child click listener.
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        pass(20);
    }

    /** The child of an expanded group that carries the tick, or -1. */
    private int ticked(int group) {
        // Each child is scrolled into view in turn, since off-screen rows have no view; the first
        // child whose iv_selected is visible wins. The group must already be expanded.
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            ImageView tick = view(group, c).findViewById(R.id.iv_selected);
            if (tick.getVisibility() == View.VISIBLE) {
                return c;
            }
        }
        return -1;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static boolean progressShowing() {
        // Only the most recent dialog is checked, so a progress dialog hidden behind a later
        // dialog counts as not showing.
        return dialog() instanceof CustomProgressDialog && dialog().isShowing();
    }

    private void waitForToast(int resId) {
        waitFor(() -> text(resId).equals(lastToast()));
    }

    /** Opens the settings and the Wi-Fi group, which asks the cam for its name. */
    private Dialog wifiDialog() {
        open();
        tap(6, -1);
        // The edit dialog appears only after the cam has answered, so this waits for it; the
        // dialog returned is the CommonDialogEdit itself.
        waitFor(() -> dialog() instanceof CommonDialogEdit);
        return dialog();
    }

    private static void fill(Dialog edit, String name, String password, String again) {
        ((TextView) edit.findViewById(R.id.newSSID)).setText(name);
        ((TextView) edit.findViewById(R.id.newPassword)).setText(password);
        ((TextView) edit.findViewById(R.id.submitPassword)).setText(again);
        // Clicking submit runs the dialog's own checks on the three fields, so a test can read the
        // resulting toast right after.
        edit.findViewById(R.id.submit).performClick();
    }

    @Test
    public void showsTheCamsSettingsAndVersions() {
        open();
        // Groups 0 to 4 are expanded so their ticks can be read; the expected ticks are the
        // choices the cam reports before anything is changed.
        for (int g = 0; g < 5; g++) {
            tap(g, -1);
        }
        assertEquals(1, ticked(0));
        assertEquals(0, ticked(1));
        assertEquals(1, ticked(2));
        assertEquals(1, ticked(3));
        assertEquals(1, ticked(4));
        tap(9, -1);
        // Each storage row shows its label followed by the used size in MB, as reported by the
        // cam.
        assertEquals(text(R.string.nor_used) + " 1MB", row(9, 0).getText().toString());
        assertEquals(text(R.string.evt_used) + " 1MB", row(9, 1).getText().toString());
        assertEquals(text(R.string.php_used) + " 1MB", row(9, 2).getText().toString());
        assertEquals(text(R.string.app_revision) + " 1.5.6", row(10, 0).getText().toString());
        assertEquals(text(R.string.soc_revision) + " 1.6", row(10, 1).getText().toString());
        assertEquals(text(R.string.muc_revision) + " 1.1", row(10, 2).getText().toString());
        assertEquals(12, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void changesTheRecordingSettingsAndSpacesTheStoppingOnes() {
        open();
        for (int g = 0; g < 4; g++) {
            tap(g, -1);
        }
        // The first change moves group 0's tick to child 2 once the cam has answered.
        tap(0, 2);
        waitFor(() -> ticked(0) == 2);
        // Group 2's choice is changed right after the first change and is held back: a second
        // later the progress dialog still shows, and the old tick 1 stays until the change lands.
        tap(2, 0);
        pass(1000);
        assertTrue(progressShowing());
        assertEquals(1, ticked(2));
        waitFor(() -> ticked(2) == 0);
        tap(1, 2);
        waitFor(() -> ticked(1) == 2);
        tap(3, 2);
        waitFor(() -> ticked(3) == 2);
        // By now every change has landed and no progress dialog remains.
        assertFalse(progressShowing());
    }

    @Test
    public void theCurrentChoiceSendsNothing() {
        open();
        for (int g = 0; g < 4; g++) {
            // Tapping the child that already carries the tick must not start a request; the
            // absence of a progress dialog shows that.
            tap(g, -1);
            tap(g, ticked(g));
            assertFalse(progressShowing());
        }
    }

    @Test
    public void refusalsShowTheirFailMessages() {
        open();
        MyApp.token = -1; // the cam no longer knows the session, as after its restart
        // With the session gone, the change is refused: the screen shows data_get_fail and hides
        // the progress dialog. The token later moves off -1, meaning the app has taken a new
        // session.
        tap(1, -1);
        tap(1, 2);
        waitForToast(R.string.data_get_fail);
        assertFalse(progressShowing());
        waitFor(() -> MyApp.token != -1);
        // Without a card, formatting shows the usual confirmation but fails with sd_format_fail,
        // and the log group (7) answers with a no_data dialog.
        cam.setCardPresent(false);
        pass(1500);
        tap(8, -1);
        assertEquals(text(R.string.format_content_tips), content(dialog()));
        dialog().findViewById(R.id.submit).performClick();
        waitForToast(R.string.sd_format_fail);
        tap(7, -1);
        waitFor(() -> dialog() instanceof CommomDialog && text(R.string.no_data).equals(content(dialog())));
    }

    @Test
    public void switchesToChineseAndRestartsTheMainScreen() {
        open();
        tap(4, -1);
        // Child 0 of group 4 is Chinese here. Choosing it finishes settings and starts the main
        // screen in a new, cleared task.
        tap(4, 0);
        try {
            assertEquals(LanguageUtil.CHINESE, LanguageUtil.getLanguage());
            assertTrue(settings.isFinishing());
            NewMainActivity main = follow(NewMainActivity.class);
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // Masking with both flags checks that each one is set, whatever other flags the intent
            // carries.
            assertEquals(flags, main.getIntent().getFlags() & flags);
            TextView wlan = main.findViewById(R.id.wlan);
            // The main screen's labels come out in Chinese once the language is applied.
            waitFor(() -> "WLAN已连接".equals(wlan.getText().toString()));
            TextView pixel = main.findViewById(R.id.pixel);
            assertEquals(View.VISIBLE, pixel.getVisibility());
            assertEquals("1080P REC", pixel.getText().toString());
        } finally {
            // The language is set through static calls, so it is put back to English even when an
            // assertion fails; otherwise later tests would read Chinese strings.
            LanguageUtil.setLanguage(LanguageUtil.ENGLISH);
            LanguageUtil.updateResources(app);
        }
    }

    @Test
    public void clearsTheCache() throws Exception {
        // A 12800-byte file in the cache dir: 12800 / 1024 = 12.5, shown as 12.50KB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "thumb.jpg"))) {
            out.write(new byte[12800]);
        }
        open();
        TextView size = view(5, -1).findViewById(R.id.totalCacheSize);
        assertEquals("12.50KB", size.getText().toString());
        tap(5, -1);
        assertEquals(text(R.string.clear_cache_content), content(dialog()));
        // Confirming empties the cache directory, so the label drops to 0K and the file is gone.
        dialog().findViewById(R.id.submit).performClick();
        pass(20);
        assertEquals("0K", ((TextView) view(5, -1).findViewById(R.id.totalCacheSize)).getText().toString());
        assertFalse(new File(app.getCacheDir(), "thumb.jpg").exists());
        // Recycled for a group with children, the row shows no size.
        View row = list.getExpandableListAdapter().getGroupView(0, false, view(5, -1), list);
        assertEquals("", ((TextView) row.findViewById(R.id.totalCacheSize)).getText().toString());
    }

    @Test
    public void setsTheWifiNameAndPassword() {
        Dialog edit = wifiDialog();
        assertEquals("DashCam-0001", ((TextView) edit.findViewById(R.id.newSSID)).getText().toString());
        // The name and both passwords pass the dialog's checks. The cam takes the new name, the
        // dialog closes and the phone's Wi-Fi settings are opened.
        fill(edit, "RoadEye", "secret123", "secret123");
        waitForToast(R.string.password_set_success);
        assertEquals("RoadEye", cam.essid());
        assertFalse(edit.isShowing());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theWifiDialogChecksNameAndPasswords() {
        Dialog edit = wifiDialog();
        // Each bad input is caught in the dialog before anything is sent, so its toast is there at
        // once. The cases are an empty name, a 3-character name (under 4), an empty confirmation,
        // a 7-character password (under 8) and two passwords that differ.
        fill(edit, "", "", "");
        assertEquals(text(R.string.ssid_null), lastToast());
        fill(edit, "Cam", "secret123", "secret123");
        assertEquals(text(R.string.ssid_length_4), lastToast());
        fill(edit, "RoadEye", "secret123", "");
        assertEquals(text(R.string.password_null), lastToast());
        fill(edit, "RoadEye", "secret1", "secret1");
        assertEquals(text(R.string.password_length_8), lastToast());
        fill(edit, "RoadEye", "secret123", "secret124");
        assertEquals(text(R.string.two_password), lastToast());
        // After 200 ms the dialog is still open and the cam keeps its first name, since nothing
        // was sent.
        pass(200);
        assertTrue(edit.isShowing());
        assertEquals("DashCam-0001", cam.essid());
    }

    @Test
    public void showsTheErrorLogOnTheFirstTap() throws Exception {
        open();
        // Tapping the log group saves the cam's log to log.txt in the app's files dir. The dialog,
        // titled tips_log, shows that path followed by a space, and the saved log holds the
        // damaged-recording entry.
        tap(7, -1);
        waitFor(() -> dialog() instanceof CommomDialog);
        File saved = new File(app.getFilesDir(), "log.txt");
        assertEquals(saved.getAbsolutePath() + " ", content(dialog()));
        assertEquals(text(R.string.tips_log), ((TextView) dialog().findViewById(R.id.title)).getText().toString());
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("damaged"));
    }

    @Test
    public void formatsTheCard() {
        open();
        tap(8, -1);
        assertEquals(text(R.string.format_content_tips), content(dialog()));
        dialog().findViewById(R.id.submit).performClick();
        waitForToast(R.string.sd_format_cussess);
        // After a successful format the cam holds no files in any of its three folders, and the
        // storage group's first row eventually reads 0MB.
        assertEquals(0, cam.fileCount(0) + cam.fileCount(1) + cam.fileCount(2));
        tap(9, -1);
        waitFor(() -> row(9, 0).getText().toString().endsWith(" 0MB"));
    }

    @Test
    public void opensTheAgreementAndPrivacyPagesAndGoesBack() {
        open();
        tap(11, -1);
        // Children 1 and 2 of group 11 open HtmlActivity with a title and a bundled asset page
        // passed as the url extra.
        tap(11, 1);
        HtmlActivity page = follow(HtmlActivity.class);
        assertEquals(text(R.string.user_agreement), ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        assertEquals("file:///android_asset/user_agreement.html", page.getIntent().getStringExtra("url"));
        tap(11, 2);
        page = follow(HtmlActivity.class);
        assertEquals(text(R.string.privacy_police), ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        assertEquals("file:///android_asset/privacy_police.html", page.getIntent().getStringExtra("url"));
        // The back button finishes the settings screen.
        click(settings, R.id.set_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void doesNothingWhileNotConnected() {
        open();
        cam.stop();
        // Once the socket reports no connection, the taps below on a setting, the Wi-Fi group and
        // formatting must open no dialog and leave group 0's tick at 1.
        waitFor(() -> !SocketManager.getInstance().isConnected());
        pass(500);
        // Dialogs shown earlier stay in ShadowDialog's list, so the count before the taps is the
        // baseline.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(0, -1);
        tap(0, 2);
        tap(6, -1);
        tap(8, -1);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, ticked(0));
    }
}
