/*
 * Drives the cam's card screen under Robolectric with native graphics. Each test connects through
 * CamTestBase, taps playback, and waits for the photo, event or normal grids to fill from the cam.
 * Helpers read cells by adapter position (labels, checkboxes, the centre pixel of a thumbnail),
 * find saved downloads by querying the MediaStore Downloads rows this app owns, and open extra
 * command sessions on the cam's socket. A test's steps run on the test thread, and background work
 * is let through only by waitFor and pass.
 */
package com.fenvofen.s530;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Downloads;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bm.library.PhotoView;
import com.sun.net.httpserver.HttpServer;
import com.fenvofen.dvrlib.data.Global;
import com.fenvofen.s530.activity.FullPhotoActivity;
import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.activity.PlayVideoActivity;
import com.fenvofen.s530.cache.DoubleBitmapCache;
import com.fenvofen.s530.fragment.EventFragment;
import com.fenvofen.s530.fragment.OrdinaryFragment;
import com.fenvofen.s530.fragment.PhotoFragment;
import com.fenvofen.s530.fragment.TFCardFileActivity;
import com.fenvofen.s530.http.HttpDown;
import com.fenvofen.s530.ijkmedia.IjkVideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cam's card screen, opened from the main screen's playback button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreenTest extends CamTestBase {

    @After
    public void dropThumbnailCache() throws Exception {
        // The cache is a singleton over the first test's cache folder.
        Field instance = DoubleBitmapCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * follow fails if the playback tap started anything other than the card screen.
     */
    private TFCardFileActivity openCard() {
        NewMainActivity main = launchConnected();
        click(main, R.id.playback);
        return follow(TFCardFileActivity.class);
    }

    /** The page's grid, once it holds that many files. */
    private static RecyclerView grid(TFCardFileActivity card, Class<? extends Fragment> page, int files) {
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView grid = f.getView().findViewById(R.id.m_recycler_view);
                // Fails after 15 seconds if the count never reaches files. With 0 it waits for an
                // emptied folder.
                waitFor(() -> grid.getAdapter().getItemCount() == files);
                return grid;
            }
        }
        // Thrown when no attached fragment is of the requested class.
        throw new AssertionError(page);
    }

    private static View cell(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Null for positions the RecyclerView has not laid out yet, such as rows scrolled off
        // screen.
        return holder == null ? null : holder.itemView;
    }

    private static void tap(RecyclerView grid, int position) {
        // The click goes to the cell's image, and idling the main looper then runs whatever the
        // tap posted, such as starting an activity.
        cell(grid, position).findViewById(R.id.itme_iv01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.itme_tv01)).getText().toString();
    }

    /** The cam's file name behind a cell's time label, e.g. PHO_20240101_120000.JPG. */
    private static String name(String folder, String label) {
        // "2024-01-01 12:00:00" in folder NOR loses its dashes and colons to give "20240101
        // 120000", and the space becomes "_", so the name is NOR_20240101_120000.MP4; only PHO
        // takes .JPG.
        return folder + "_" + label.replaceAll("[-:]", "").replace(' ', '_') + (folder.equals("PHO") ? ".JPG" : ".MP4");
    }

    private static boolean selected(RecyclerView grid, int position) {
        CheckBox box = cell(grid, position).findViewById(R.id.itme_ck01);
        // Both are needed, because a hidden checkbox can still report checked.
        return box.isChecked() && box.getVisibility() == View.VISIBLE;
    }

    private static int centre(Drawable drawable) {
        Bitmap b = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // The centre pixel serves as a fingerprint for telling pictures apart; a drawable that is
        // not a bitmap, or is null, gives 0.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int picture(RecyclerView grid, int position) {
        View cell = cell(grid, position);
        // A cell not laid out gives 0, which waitFor conditions treat as not loaded yet.
        return cell == null ? 0 : centre(((ImageView) cell.findViewById(R.id.itme_iv01)).getDrawable());
    }

    private int picture(int resId) {
        // Used to tell the placeholder and damaged-file images apart from real thumbnails.
        return centre(app.getDrawable(resId));
    }

    private static PhotoView pageOf(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are found by the position stored under R.id.glideid, not by child order,
            // because the pager keeps only nearby pages as children.
            if (pager.getChildAt(i).getTag(R.id.glideid).equals(position)) return (PhotoView) pager.getChildAt(i);
        }
        throw new AssertionError(position);
    }

    /** A swipe ends with the pager settling on the next page; Robolectric draws no frames to step it on. */
    private static void swipeTo(ViewPager pager, int page) {
        // Each pass sleeps and also advances the looper clock, which scroller animations read, so
        // the settle can progress.
        pass(700);
        // Called by hand in place of the draw passes that would normally advance the scroller.
        pager.computeScroll();
        pager.computeScroll();
        pass(100);
        // A smooth move to the target page, so page-change listeners (tab check, title, counter)
        // run.
        pager.setCurrentItem(page, true);
        pass(300);
    }

    /** A finger dragged from right to left across the pager; returns how far the pages moved. */
    private static int drag(View pager) {
        int before = pager.getScrollX();
        long t = SystemClock.uptimeMillis();
        // On a 1000-pixel-wide pager, the finger goes down at 900, moves to 810, 720 and so on
        // down to 180, and lifts at 90.
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x / 10, y, 0));
        // 0 means the pager did not scroll for the drag.
        return pager.getScrollX() - before;
    }

    /**
     * Runs the network, with the app's main thread held, until the first file is saved: what the
     * main thread does next (a tap, a heartbeat) comes while that file is being finished.
     */
    private void untilAFileIsSaved() throws InterruptedException {
        // Sleeps without idling the main looper, so nothing posted to the app's main thread runs
        // until the caller's next pass or click.
        long end = System.currentTimeMillis() + 10000;
        while (downloads(false).isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void pullUp(BGARefreshLayout refresh) {
        // A pull-up started while a load is still running would not be a new page request, so this
        // waits for the earlier one to finish.
        waitFor(() -> !refresh.isLoadingMore());
        refresh.beginLoadingMore();
    }

    /** Names of this app's finished downloads in MediaStore, or of every row with pending ones. */
    private List<String> downloads(boolean pendingToo) {
        List<String> names = new ArrayList<>();
        // With pendingToo false, the selection becomes "owner_package_name = ? AND is_pending =
        // 0", bound to this app's package name.
        try (Cursor c = app.getContentResolver().query(Downloads.EXTERNAL_CONTENT_URI, new String[]{Downloads.DISPLAY_NAME},
                Downloads.OWNER_PACKAGE_NAME + " = ?" + (pendingToo ? "" : " AND " + Downloads.IS_PENDING + " = 0"),
                new String[]{app.getPackageName()}, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /** Sends commands on a session of its own, as the cam's own buttons or another phone would. */
    private static void camSession(String... commands) throws Exception {
        try (Socket s = new Socket(Global.DVR_IP, Global.CMD_PORT)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The first exchange is sent with token 0; the digits after "param": in its reply
            // become the session's token.
            String token = exchange(s, in, "{\"msg_id\":257,\"token\":0}").replaceAll(".*\"param\":(\\d+).*", "$1");
            for (String command : commands) {
                // Every closing brace gets the token put before it, so {"msg_id":769} becomes
                // {"msg_id":769,"token":42} for a token of 42; this fits flat objects only.
                exchange(s, in, command.replace("}", ",\"token\":" + token + "}"));
            }
        }
    }

    private static String exchange(Socket s, DataInputStream in, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        // 16 fixed header characters, then the body length as 8 hex digits, which readFrame parses
        // back; a 14-byte body gives 0000000e.
        out.write(String.format("0000ABBC00000001%08x", body.length).getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        // Exactly one reply is read per command, so commands go out strictly in order.
        return readFrame(in);
    }

    private static ProgressDialog progress() {
        // Keeps the last ProgressDialog among those shown, or null when none was shown.
        ProgressDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) found = (ProgressDialog) d;
        }
        return found;
    }

    private static void confirmLatestDialog() {
        // submit is the confirm button in the app's own dialog layout, and idling runs its click
        // handler.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- one test a job ----

    @Test
    public void browsesTheThreeFoldersByTabSwipeAndPage() {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        // A cell's label is the file's time in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(label(photos, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        click(card, R.id.event);
        assertEquals(text(R.string.event), ((TextView) card.findViewById(R.id.title)).getText().toString());
        grid(card, EventFragment.class, 4);
        // Page 2 of the pager is the normal folder, as the checked tab and the title show.
        swipeTo(card.findViewById(R.id.vpager), 2);
        assertTrue(((RadioButton) card.findViewById(R.id.ordinary)).isChecked());
        assertEquals(text(R.string.ordinary), ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The first load brings 15 files, a pull-up adds the remaining 2 for 17, and a refresh
        // returns to the first 15.
        RecyclerView normal = grid(card, OrdinaryFragment.class, 15);
        BGARefreshLayout refresh = (BGARefreshLayout) normal.getParent();
        pullUp(refresh);
        grid(card, OrdinaryFragment.class, 17);
        refresh.beginRefreshing();
        grid(card, OrdinaryFragment.class, 15);
    }

    @Test
    public void cellsShowThumbnailsKeptInMemoryAndOnDisk() {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        // Centre pixels of the placeholder and the damaged-file image, used to recognise these two
        // pictures in cells.
        int placeholder = picture(R.drawable.load_photo), damaged = picture(R.mipmap.damage_file);
        waitFor(() -> picture(photos, 0) != placeholder);
        click(card, R.id.ordinary);
        RecyclerView normal = grid(card, OrdinaryFragment.class, 15);
        waitFor(() -> picture(normal, 0) != placeholder && picture(normal, 1) != placeholder);
        int first = picture(normal, 0);
        assertNotEquals(picture(normal, 1), first);
        assertNotEquals(damaged, first);
        assertNotEquals(picture(R.drawable.img_index), first);
        // Thumbnails are also written under the app's cache folder, at least one file for each of
        // the two loaded here.
        File disk = new File(app.getCacheDir(), "fenvofen");
        assertTrue(disk.list().length >= 2);

        // Cleared from disk and no longer on the cam, a thumbnail still comes from memory.
        for (File f : disk.listFiles()) f.delete();
        cam.setCardPresent(false);
        // Entering edit mode rebinds the cells, so the thumbnail has to be found again while
        // neither disk nor cam can supply it.
        click(card, R.id.editor);
        pass(1000);
        assertEquals(first, picture(normal, 0));

        normal.scrollToPosition(14);
        // The last normal file is shown with the damaged-file image once its row is scrolled into
        // view.
        waitFor(() -> picture(normal, 14) == damaged);
    }

    @Test
    public void editModeSelectsCellsAndLeavingItClearsThem() {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        click(card, R.id.editor);
        assertEquals(View.GONE, card.findViewById(R.id.rg_tab_bar).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.editor_response).getVisibility());
        // In edit mode the tab bar is gone and the pager does not follow a drag.
        assertEquals(0, drag(card.findViewById(R.id.vpager)));
        click(card, R.id.ac_photo_down);
        assertEquals(text(R.string.tips_file_select), lastToast());
        // Clearing toasts makes the next assertion see only the delete button's toast.
        ShadowToast.reset();
        click(card, R.id.ac_photo_deldete);
        assertEquals(text(R.string.tips_file_select), lastToast());

        // In edit mode, a tap selects the cell instead of opening the file.
        tap(photos, 1);
        assertTrue(selected(photos, 1));
        assertFalse(selected(photos, 0));
        click(card, R.id.ac_photo_selectall);
        for (int i = 0; i < 5; i++) assertTrue(selected(photos, i));
        click(card, R.id.editor);
        assertEquals(View.VISIBLE, card.findViewById(R.id.rg_tab_bar).getVisibility());
        for (int i = 0; i < 5; i++) assertFalse(selected(photos, i));
    }

    @Test
    public void deletesTheSelectedFilesAfterConfirmingAndShowsAnEmptyFolder() {
        TFCardFileActivity card = openCard();
        click(card, R.id.event);
        grid(card, EventFragment.class, 4);
        click(card, R.id.editor);
        click(card, R.id.ac_photo_selectall);
        click(card, R.id.ac_photo_deldete);
        assertEquals(text(R.string.tips_confirm_delete_file),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // Before the confirmation, the cam still holds all four event files.
        assertEquals(4, cam.fileCount(1));
        confirmLatestDialog();
        // The no_data toast appears once the app has reloaded the emptied folder.
        waitFor(() -> text(R.string.no_data).equals(lastToast()));
        assertEquals(0, cam.fileCount(1));
        grid(card, EventFragment.class, 0);
    }

    @Test
    public void downloadsTheSelectedFilesOneAfterAnother() throws Exception {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        click(card, R.id.editor);
        for (int i = 0; i < 3; i++) tap(photos, i);
        card.findViewById(R.id.ac_photo_down).performClick();
        ProgressDialog dialog = progress();
        // The title counts the file being fetched against the number selected, from 1/3 at the
        // start to 3/3 at the end.
        assertEquals(text(R.string.down) + " (1/3)", shadowOf(dialog).getTitle().toString());
        waitFor(() -> text(R.string.download_finished).equals(lastToast()));
        assertEquals(text(R.string.down) + " (3/3)", shadowOf(dialog).getTitle().toString());
        assertFalse(dialog.isShowing());
        List<String> names = downloads(false);
        assertEquals(3, names.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 3, names.contains(name("PHO", label(photos, i))));
            // Only the three downloaded cells show the downloaded mark.
            assertEquals(i < 3, cell(photos, i).findViewById(R.id.item_download).getVisibility() == View.VISIBLE);
        }
        String first = name("PHO", label(photos, 0));
        // The row is found by display name, and its _ID is appended to the Downloads URI to read
        // the saved bytes, which are compared with a fresh fetch from the cam's web server.
        try (Cursor c = app.getContentResolver().query(Downloads.EXTERNAL_CONTENT_URI, new String[]{Downloads._ID},
                Downloads.DISPLAY_NAME + " = ?", new String[]{first}, null);
             InputStream fromCam = new URL(Global.getDvrWeb() + "/DCIM/PHO/" + first).openStream()) {
            c.moveToFirst();
            try (InputStream saved = app.getContentResolver().openInputStream(Uri.withAppendedPath(Downloads.EXTERNAL_CONTENT_URI, c.getString(0)))) {
                assertArrayEquals(fromCam.readAllBytes(), saved.readAllBytes());
            }
        }
    }

    @Test
    public void tappingAPhotoShowsItFullScreenAndSwipesToTheNext() {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        String second = label(photos, 1), third = label(photos, 2);
        tap(photos, 1);
        FullPhotoActivity full = follow(FullPhotoActivity.class);
        TextView count = full.findViewById(R.id.photoNum), title = full.findViewById(R.id.title);
        // The counter is 1-based, so the cell at position 1 shows 2/5, and the title is the cam's
        // file name.
        assertEquals("2/5", count.getText().toString());
        assertEquals(name("PHO", second), title.getText().toString());
        ViewPager pager = full.findViewById(R.id.ac_fullphoto_iv01);
        PhotoView page = pageOf(pager, 1);
        assertTrue(page.canZoom());
        int placeholder = picture(R.drawable.load_photo);
        // Waits until the page shows a decoded image, neither the placeholder nor a drawable
        // without a bitmap.
        waitFor(() -> centre(page.getDrawable()) != placeholder && centre(page.getDrawable()) != 0);
        swipeTo(pager, 2);
        assertEquals("3/5", count.getText().toString());
        assertEquals(name("PHO", third), title.getText().toString());
    }

    @Test
    public void tappingAVideoPlaysItButADamagedOneShowsTheNotice() {
        TFCardFileActivity card = openCard();
        click(card, R.id.ordinary);
        RecyclerView normal = grid(card, OrdinaryFragment.class, 15);
        String file = name("NOR", label(normal, 0));
        tap(normal, 0);
        PlayVideoActivity player = follow(PlayVideoActivity.class);
        assertEquals(file, ((TextView) player.findViewById(R.id.center_title_tv)).getText().toString());
        IjkVideoView video = player.findViewById(R.id.video_view);
        // The player is given the cam's web URL for the file.
        assertEquals(Global.getDvrWeb() + "/DCIM/NOR/" + file, playing(video));
        assertFalse(video.isPlayerIdle());
        // Once the surface exists, the player has been given that surface's holder.
        assertSame(surface(video, true), display(video));
        click(player, R.id.set_back);
        assertTrue(player.isFinishing());

        normal.scrollToPosition(14);
        waitFor(() -> cell(normal, 14) != null);
        tap(normal, 14);
        // A damaged file starts no activity and shows the notice instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.damage_video), ((TextView) notice.findViewById(R.id.content)).getText().toString());
        // The notice is gone by 2.1 seconds later.
        pass(2100);
        assertFalse(notice.isShowing());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void deleteRefusesMoreThanThirtyAndReportsAFailure() throws Exception {
        String[] photos = new String[26];
        // 26 identical commands are sent on a separate session before the app connects.
        Arrays.fill(photos, "{\"msg_id\":769}");
        camSession(photos);
        TFCardFileActivity card = openCard();
        RecyclerView grid = grid(card, PhotoFragment.class, 15);
        BGARefreshLayout refresh = (BGARefreshLayout) grid.getParent();
        pullUp(refresh);
        // Each pull-up loads the next 15 at most: 15, then 30, then 31.
        grid(card, PhotoFragment.class, 30);
        pullUp(refresh);
        grid(card, PhotoFragment.class, 31);
        click(card, R.id.editor);
        click(card, R.id.ac_photo_selectall);
        click(card, R.id.ac_photo_deldete);
        confirmLatestDialog();
        // Confirming a delete of all 31 is refused with the limit toast.
        assertEquals(text(R.string.tips_confirm_delete_file_max), lastToast());

        click(card, R.id.editor); // leaving and entering edit mode clears the selection
        click(card, R.id.editor);
        grid.scrollToPosition(0);
        pass(100);
        tap(grid, 0);
        // With the card gone, the delete of the one selected file fails.
        cam.setCardPresent(false);
        click(card, R.id.ac_photo_deldete);
        confirmLatestDialog();
        waitFor(() -> text(R.string.delete_failure).equals(lastToast()));
        // Neither the cam nor the grid loses a file after the failure.
        assertEquals(31, cam.fileCount(2));
        assertEquals(31, grid.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheCardScreenDuringADownloadLetsItFinish() {
        TFCardFileActivity card = openCard();
        grid(card, PhotoFragment.class, 5);
        click(card, R.id.editor);
        click(card, R.id.ac_photo_selectall);
        card.findViewById(R.id.ac_photo_down).performClick();
        // The card screen is torn down right after the download starts, while the download is
        // still running.
        followed.pause().stop().destroy();
        waitFor(() -> text(R.string.download_finished).equals(lastToast()));
        assertEquals(5, downloads(false).size());
    }

    @Test
    public void aCardScreenDestroyedLateLeavesTheNextOnesCellsWorking() {
        openCard();
        ActivityController<?> left = followed;
        // Lets the first screen's loading run before it is left.
        pass(600);
        // Playback is tapped again on the main screen, which opens a second card screen.
        click(mainController.get(), R.id.playback);
        TFCardFileActivity card = follow(TFCardFileActivity.class);
        click(card, R.id.event);
        RecyclerView events = grid(card, EventFragment.class, 4);
        // Android destroys a screen left with back only after the next one shows.
        left.pause().stop().destroy();
        click(card, R.id.editor);
        click(card, R.id.ac_photo_selectall);
        for (int i = 0; i < 4; i++) assertTrue(selected(events, i));
        click(card, R.id.editor);
        // Selection on the second screen still works after the first is destroyed.
        for (int i = 0; i < 4; i++) assertFalse(selected(events, i));
    }

    @Test
    public void aThumbnailFromAServerIgnoringTheRangeIsReadFromItsOffset() throws Exception {
        byte[] file = "0123456789".getBytes(StandardCharsets.US_ASCII);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The server answers with status 200 and the whole body, whatever range is asked for.
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
        });
        server.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/thumb";
            // From "0123456789", offset 3 with length 4 must give "3456", so the skipping happens
            // on the client side.
            assertArrayEquals("3456".getBytes(StandardCharsets.US_ASCII), HttpDown.downRange(url, 3, 4));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void filesAlreadyDownloadedAreSkipped() {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        click(card, R.id.editor);
        tap(photos, 0);
        click(card, R.id.ac_photo_down);
        waitFor(() -> text(R.string.download_finished).equals(lastToast()));
        ShadowToast.reset();
        tap(photos, 1);
        card.findViewById(R.id.ac_photo_down).performClick();
        // Only one file is queued, as the title 1/1 shows.
        assertEquals(text(R.string.down) + " (1/1)", shadowOf(progress()).getTitle().toString());
        waitFor(() -> text(R.string.download_finished).equals(lastToast()));
        tap(photos, 1);
        click(card, R.id.ac_photo_down);
        // Asking again for a file already saved gives the file_been_down toast and no new
        // download.
        assertEquals(text(R.string.file_been_down), lastToast());
        // Counting pending rows too shows that no duplicate or leftover row was made.
        assertEquals(2, downloads(true).size());
    }

    @Test
    public void cancellingADownloadStopsItAndRemovesTheFileBeingSaved() throws Exception {
        TFCardFileActivity card = openCard();
        RecyclerView photos = grid(card, PhotoFragment.class, 5);
        click(card, R.id.editor);
        click(card, R.id.ac_photo_selectall);
        card.findViewById(R.id.ac_photo_down).performClick();
        ProgressDialog dialog = progress();
        // The tap on cancel is handled while the first file is being saved.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel tap is handled only once the first save is under way, when later steps let
        // the main looper run.
        untilAFileIsSaved();
        pass(1000);
        assertFalse(dialog.isShowing());
        // Not even a pending row is left behind.
        assertTrue(downloads(true).isEmpty());
        // The first cell shows no downloaded mark.
        assertEquals(View.GONE, cell(photos, 0).findViewById(R.id.item_download).getVisibility());
    }

    @Test
    public void anEventRecordingOnTheCamCancelsTheDownload() throws Exception {
        TFCardFileActivity card = openCard();
        grid(card, PhotoFragment.class, 5);
        click(card, R.id.editor);
        click(card, R.id.ac_photo_selectall);
        // This command is sent on a separate session and is expected to set off the cam's event
        // notice.
        camSession("{\"msg_id\":1795}");
        // The cam's next heartbeat, bringing the event, reaches the app as the user taps download.
        Thread.sleep(1500);
        card.findViewById(R.id.ac_photo_down).performClick();
        ProgressDialog dialog = progress();
        untilAFileIsSaved();
        // Lets the app handle the event and the first file's completion.
        pass(1000);
        assertFalse(dialog.isShowing());
        assertEquals(text(R.string.event_video),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // No download row is left, not even a pending one.
        assertTrue(downloads(true).isEmpty());
    }
}
