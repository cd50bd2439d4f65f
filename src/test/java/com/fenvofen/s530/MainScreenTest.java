/*
 * Tests the main screen end to end: the first-start agreement, connecting and the live view,
 * losing and regaining the camera, heartbeats and the status they show, the photo, event and sound
 * buttons, full screen, help, leaving the app, and the buttons to other screens. shown and imageOf
 * read texts and drawable resource ids, while shownNotice, notice and dismissNotice work on the
 * one CommomDialog notice showing. EXIT_GUARD turns the app's System.exit into an exception so a
 * test can observe the exit without ending the run; each test that installs it removes it in a
 * finally block. One test stops the shared cam and runs its own command server on the camera's
 * address and port, to control how replies are split and when they stop.
 */
package com.fenvofen.s530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvofen.dvrlib.data.Global;
import com.fenvofen.s530.activity.AgreementActivity;
import com.fenvofen.s530.activity.ExplorerDownloadActivity;
import com.fenvofen.s530.activity.HtmlActivity;
import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.activity.PrivacyPolicyActivity;
import com.fenvofen.s530.activity.SetUpActivity;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.fragment.TFCardFileActivity;
import com.fenvofen.s530.utils.SocketManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import standin.DashCam;

public class MainScreenTest extends CamTestBase {

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The notice dialog on screen, or null when none shows. */
    private static Dialog shownNotice() {
        // Dismissed dialogs can still be listed here, so isShowing picks out the one actually on
        // screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CommomDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static String notice() {
        Dialog dialog = shownNotice();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static void dismissNotice() {
        // With no notice showing this throws a NullPointerException, which fails the test there.
        shownNotice().dismiss();
    }

    @Test
    public void firstStartShowsTheAgreementAndAcceptingItIsKept() {
        NewMainActivity main = launch();
        AgreementActivity agreement = follow(AgreementActivity.class);
        TextView detail = agreement.findViewById(R.id.text_detail);
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) detail.getText())
                .getSpans(0, detail.length(), android.text.style.ClickableSpan.class);
        // The agreement text holds two clickable spans: the first opens the user agreement page in
        // HtmlActivity, the second the privacy policy page.
        assertEquals(2, links.length);
        links[0].onClick(detail);
        assertEquals("file:///android_asset/user_agreement.html", follow(HtmlActivity.class).getIntent().getStringExtra("url"));
        links[1].onClick(detail);
        assertEquals("file:///android_asset/privacy_police.html", follow(HtmlActivity.class).getIntent().getStringExtra("url"));

        click(agreement, R.id.agree);
        assertTrue(agreement.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // Robolectric does not deliver the result on its own, so the test hands the agreement's
        // result to main.
        shadowOf(main).receiveResult(agreement.getIntent(), Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());

        // A second launch finds the acceptance stored and starts no agreement screen.
        launch();
        assertNull("an accepted agreement is not asked again", shadowOf(app).getNextStartedActivity());
    }

    /** Turns the app's System.exit into a SecurityException. */
    private static final SecurityManager EXIT_GUARD = new SecurityManager() {
        // Every other permission check passes, so only exit is affected; otherwise the default
        // check could refuse the later setSecurityManager(null).
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit");
        }
    };

    @Test
    public void refusingTheAgreementEndsTheApp() {
        NewMainActivity main = launch();
        AgreementActivity agreement = follow(AgreementActivity.class);
        click(agreement, R.id.refuse);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(agreement).getResultCode());
        // Installed just before the result is delivered, so only the exit that the refusal
        // triggers is caught.
        System.setSecurityManager(EXIT_GUARD);
        try {
            shadowOf(main).receiveResult(agreement.getIntent(), Activity.RESULT_CANCELED, null);
            fail("the app did not end");
        } catch (SecurityException exited) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
        // A refusal stores no acceptance: the key still reads its default, false.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean(NewMainActivity.DID_CONFIRM_AGREEMENT_KEY, false));
    }

    @Test
    public void connectsStartsTheLiveViewAndReconnectsWhenTheCamComesBack() throws Exception {
        NewMainActivity main = launchConnected();
        int token = MyApp.token;
        waitFor(() -> shown(main, R.id.wlan).equals(text(R.string.wlan_yes_connected)));
        View video = main.findViewById(R.id.ac_main_flyvp01);
        assertEquals(Global.getDvrRtsp(), playing(video));
        assertEquals("rtsp://127.0.0.1/live", Global.getDvrRtsp());
        SurfaceHolder holder = surface(video, true); // the surface comes after the player
        assertSame(holder, display(video));

        // Stopping the camera flips the status and shows not_connect once. After the notice is
        // dismissed, 3000 ms pass without a second one, although the app is still disconnected.
        cam.stop();
        waitFor(() -> shown(main, R.id.wlan).equals(text(R.string.wlan_no_connected)));
        assertEquals(text(R.string.not_connect), notice());
        dismissNotice();
        pass(3000);
        assertNull("the notice shows once", notice());

        // A reconnect sets a new token, so comparing it with the old one tells a new session from
        // the earlier one.
        cam = new DashCam().start();
        waitFor(() -> shown(main, R.id.wlan).equals(text(R.string.wlan_yes_connected)) && MyApp.token != token);
        assertTrue(playing(video) != null);
        assertSame(holder, display(video)); // a new player on the surface that is there
        // Once the surface is destroyed, the player is left with no display.
        surface(video, false);
        assertNull(display(video));
    }

    @Test
    public void inTheBackgroundTheHeartbeatStopsAndTheCamClosingIsStillNoticed() throws Exception {
        launchConnected();
        mainController.pause().resume(); // a permission prompt came and went
        mainController.pause().stop();
        SocketManager sockets = SocketManager.getInstance();
        // After the activity stops, the heartbeat schedule is cleared, so nothing is sent in the
        // background.
        assertNull(field(sockets, "mHeartBeatScheduled").get(sockets));
        pass(500);
        // Even without heartbeats, the camera closing is noticed within two seconds.
        cam.stop();
        pass(2000);
        assertFalse(sockets.isConnected());
    }

    @Test
    public void aScreenClosedWhileTheDisconnectIsPendingLeavesLaterNoticesWorking() throws Exception {
        NewMainActivity main = launchConnected();
        waitFor(() -> shown(main, R.id.wlan).equals(text(R.string.wlan_yes_connected)));
        click(main, R.id.setting);
        follow(SetUpActivity.class);
        cam.stop();
        // Waits for the socket itself to drop, so the settings screen is still alive while the
        // disconnect is handled.
        while (SocketManager.getInstance().isConnected()) {
            Thread.sleep(10);
        }
        // The screen in front is destroyed while the disconnect is pending; the main screen must
        // still show the new state afterwards.
        followed.pause().stop().destroy();
        waitFor(() -> shown(main, R.id.wlan).equals(text(R.string.wlan_no_connected)));
    }

    @Test
    public void aCamThatSplitsItsFramesThenFallsSilentIsReadWholeAndDroppedAfterTheTimeout() throws Exception {
        // Frees the command port so this test's own server can bind it.
        cam.stop();
        AtomicReference<String> beat = new AtomicReference<>();
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is before ten now, so an hour left unpadded would show.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(5 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try (ServerSocket server = new ServerSocket(Global.CMD_PORT, 50, InetAddress.getByName(Global.DVR_IP))) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setTcpNoDelay(true);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        String json = readFrame(in);
                        // The reply to message 257 carries param 42, which the client takes as its
                        // token; the wait below checks MyApp.token == 42.
                        if (json.contains("\"msg_id\":257")) {
                            String body = "{\"msg_id\":257,\"rval\":0,\"param\":42}";
                            // A frame is a fixed 16-character prefix, eight hex digits of the body
                            // length, then the body. The body here is 34 characters, giving
                            // "00000022" and a 58-byte frame.
                            byte[] frame = (String.format("0000ABBCFFFFFFFF%08x", body.length()) + body).getBytes(StandardCharsets.US_ASCII);
                            // Cut inside the header, then inside the payload.
                            for (int[] piece : new int[][]{{0, 10}, {10, 20}, {30, frame.length - 30}}) {
                                s.getOutputStream().write(frame, piece[0], piece[1]);
                                Thread.sleep(200);
                            }
                        } else if (json.contains("\"msg_id\":1796")) {
                            // Only the first heartbeat is kept.
                            beat.compareAndSet(null, json); // and no answer from now on
                        }
                    }
                } catch (Exception closed) {
                }
            }).start();
            acceptAgreement();
            NewMainActivity main = launch();
            waitFor(() -> MyApp.token == 42 && beat.get() != null);
            // Takes the digits of the quoted param. If the pattern does not match, the whole
            // message is left, and it then shows as the assertion's text.
            String param = beat.get().replaceAll(".*\"param\":\"(\\d*)\".*", "$1");
            // Fourteen digits means every field is two digits wide; an hour written as 5 instead
            // of 05 would give 13.
            assertTrue(param, param.matches("\\d{14}"));
            // With the server silent, the client must drop the connection after its timeout.
            waitFor(() -> shown(main, R.id.wlan).equals(text(R.string.wlan_no_connected)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aReplyRefusingTheTokenOpensANewSession() {
        launchConnected();
        // A token the camera does not know makes its reply refuse the request, and the client then
        // opens a new session.
        MyApp.token = 1;
        waitFor(() -> MyApp.token != 1);
        // The camera counts one session more than the first one, and the connection is up again.
        assertEquals(1, cam.sessions() - 1);
        assertTrue(SocketManager.getInstance().isConnected());
    }

    @Test
    public void heartbeatsShowTheCamsStatusAndEachCardNoticeOncePerChange() {
        NewMainActivity main = launchConnected();
        // Both fields are set only once a heartbeat reply has arrived.
        waitFor(() -> shown(main, R.id.speed).endsWith(" km/h") && shown(main, R.id.pixel).equals("1080P REC"));
        assertTrue(shown(main, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(shown(main, R.id.rec_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.mipmap.record_open_volume_vertical_, imageOf(main, R.id.ivSound));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ac_main_record_id_status).getVisibility());

        // The card notice shows once per change. After dismissal it does not return while the card
        // stays absent, and it returns only after the card is present and then absent again.
        cam.setCardPresent(false);
        waitFor(() -> text(R.string.sd_exception).equals(notice()));
        dismissNotice();
        pass(2500);
        assertNull(notice());
        cam.setCardPresent(true);
        pass(2500);
        cam.setCardPresent(false);
        waitFor(() -> text(R.string.sd_exception).equals(notice()));
    }

    @Test
    public void takesAPhoto() {
        NewMainActivity main = launchConnected();
        int photos = cam.fileCount(2);
        click(main, R.id.full_pho);
        waitFor(() -> text(R.string.photo_success).equals(lastToast()));
        // The camera holds one more file in kind 2, and the button is enabled again afterwards.
        assertEquals(photos + 1, cam.fileCount(2));
        assertTrue(main.findViewById(R.id.full_pho).isEnabled());
    }

    @Test
    public void aPhotoWithoutCardShowsTheCardNotice() {
        NewMainActivity main = launchConnected();
        cam.setCardPresent(false);
        waitFor(() -> text(R.string.sd_exception).equals(notice()));
        dismissNotice();
        click(main, R.id.full_pho);
        waitFor(() -> text(R.string.sd_exception).equals(notice()));
        // No photo is made without a card; the count stays at 5.
        assertEquals(5, cam.fileCount(2));
    }

    @Test
    public void eventRecordingRefusesTheOtherScreensWhileItLasts() {
        NewMainActivity main = launchConnected();
        click(main, R.id.main_evt);
        waitFor(() -> main.findViewById(R.id.ac_main_evt_status).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.event_video), lastToast());
        // The 600 ms pauses space the clicks. During the event neither playback nor settings
        // starts a screen.
        pass(600);
        click(main, R.id.playback);
        pass(600);
        click(main, R.id.setting);
        assertNull("refused during the event", shadowOf(app).getNextStartedActivity());
        // Once the event ends, the settings button works again.
        waitFor(() -> main.findViewById(R.id.ac_main_evt_status).getVisibility() == View.GONE);
        assertEquals(5, cam.fileCount(1));
        pass(600);
        click(main, R.id.setting);
        follow(SetUpActivity.class);
    }

    @Test
    public void soundToggleSendsTheOppositeAndTheIconFollowsTheReply() {
        NewMainActivity main = launchConnected();
        waitFor(() -> imageOf(main, R.id.ivSound) == R.mipmap.record_open_volume_vertical_);
        // The toast names the value sent; the icon changes only after cam reports the new audio
        // state.
        click(main, R.id.ivSound);
        assertEquals(text(R.string.audio_off), lastToast());
        waitFor(() -> cam.audio() == 0 && imageOf(main, R.id.ivSound) == R.mipmap.record_close_volume_vertical_);
        // The full-screen sound icon follows the same state.
        assertEquals(R.mipmap.record_close_volume_vertical_, imageOf(main, R.id.full_cound_control_sound));
        pass(600);
        // The full-screen control sends the opposite again and turns the sound back on.
        click(main, R.id.full_cound_control);
        waitFor(() -> cam.audio() == 1 && imageOf(main, R.id.ivSound) == R.mipmap.record_open_volume_vertical_);
    }

    @Test
    public void fullScreenAndBack() {
        NewMainActivity main = launchConnected();
        click(main, R.id.screen_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // Requesting landscape does not rotate the device by itself; rotate applies the change.
        rotate("+land");
        assertEquals(View.VISIBLE, main.findViewById(R.id.full_top).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.full_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.top_time_back).getVisibility());

        pass(600);
        click(main, R.id.return_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        rotate("+port");
        assertEquals(View.GONE, main.findViewById(R.id.full_top).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ac_main_ll_top).getVisibility());

        // A change the main screen leaves to Android recreates it, and the app goes on.
        System.setSecurityManager(EXIT_GUARD);
        try {
            // With the guard installed, an exit during recreation would throw and fail the test
            // instead of ending the run.
            rotate("+night");
        } finally {
            System.setSecurityManager(null);
        }
        // The controller now holds a new activity instance, which must reconnect.
        assertNotSame(main, mainController.get());
        waitFor(() -> shown(mainController.get(), R.id.wlan).equals(text(R.string.wlan_yes_connected)));
    }

    private void rotate(String qualifiers) {
        // A leading "+" adds the qualifier to the current ones. configurationChange then either
        // delivers the change to the activity or recreates it, depending on which changes the
        // activity declares it handles.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = app.getResources().getConfiguration();
        mainController.configurationChange(config);
    }

    @Test
    public void helpShowsTheDocumentUnderItsTitle() {
        NewMainActivity main = launchConnected();
        click(main, R.id.help);
        PrivacyPolicyActivity help = follow(PrivacyPolicyActivity.class);
        assertEquals(text(R.string.set_help), shown(help, R.id.center_title_tv));
        assertEquals("DVR_Document.pdf", help.getIntent().getStringExtra("fileName"));
        // The PDF has been rendered into at least one page view.
        assertTrue(((LinearLayout) help.findViewById(R.id.pdf_pages)).getChildCount() > 0);
        click(help, R.id.set_back);
        assertTrue(help.isFinishing());
    }

    @Test
    public void backTwiceClosesTheSessionAndLeaves() {
        NewMainActivity main = launchConnected();
        // The first back press only shows the press_again_exit toast.
        main.onBackPressed();
        assertEquals(text(R.string.press_again_exit), lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Leaving closes the session on the camera.
        waitFor(() -> cam.sessions() == 0);
    }

    @Test
    public void theButtonsOpenTheOtherScreens() {
        NewMainActivity main = launchConnected();
        click(main, R.id.download);
        follow(ExplorerDownloadActivity.class);
        pass(600);
        click(main, R.id.playback);
        follow(TFCardFileActivity.class);
        pass(600);
        // The full-screen location and card buttons open the same two screens as the download and
        // playback buttons.
        click(main, R.id.full_location);
        follow(ExplorerDownloadActivity.class);
        pass(600);
        click(main, R.id.full_tf_file);
        follow(TFCardFileActivity.class);
        pass(600);
        click(main, R.id.setting);
        follow(SetUpActivity.class);
    }

    @Test
    public void theCardScreenIsRefusedWithoutConnectionOrCard() {
        NewMainActivity main = launchConnected();
        cam.setCardPresent(false);
        waitFor(() -> text(R.string.sd_exception).equals(notice()));
        dismissNotice();
        // Without a card, playback shows the card notice instead of opening.
        click(main, R.id.playback);
        assertEquals(text(R.string.sd_exception), notice());
        dismissNotice();
        cam.stop();
        waitFor(() -> !SocketManager.getInstance().isConnected());
        pass(600);
        // Without a connection it shows not_connect, and no screen is started at all.
        click(main, R.id.playback);
        assertEquals(text(R.string.not_connect), notice());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
