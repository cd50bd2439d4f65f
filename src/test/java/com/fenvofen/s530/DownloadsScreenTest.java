/*
 * Tests the downloads screen end to end. Each test first fetches files from the camera's card
 * screen through download, then opens the downloads list through openDownloads and checks its
 * order, labels, badges, opening, editing and deletion. download leaves the card screen before
 * returning, so openDownloads starts from the main screen. Expected values come from the names
 * download records in download order, which is why the tests read that list backwards for the
 * newest-first grid. Each helper lets time pass before a tap so that a screen's guard against
 * quick repeated taps does not swallow it.
 */
package com.fenvofen.s530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.activity.ExplorerDownloadActivity;
import com.fenvofen.s530.activity.FullPhotoActivity;
import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.activity.PlayVideoActivity;
import com.fenvofen.s530.fragment.BaseFragment;
import com.fenvofen.s530.fragment.TFCardFileActivity;
import com.fenvofen.s530.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DownloadsScreenTest extends CamTestBase {

    /**
     * Downloads the newest files of each tab through the card screen as a user does (playback,
     * the tab, edit, taps on the cells, download) and waits for each download to finish.
     * Returns the file names in the order they were downloaded.
     */
    private List<String> download(NewMainActivity main, int cells, int... tabs) {
        // The same 600 ms spacing the tests keep between main-screen clicks, so this click is not
        // refused as a repeat of an earlier one.
        pass(600);
        click(main, R.id.playback);
        TFCardFileActivity card = follow(TFCardFileActivity.class);
        ViewPager pager = card.findViewById(R.id.vpager);
        List<String> names = new ArrayList<>();
        for (int tab : tabs) {
            click(card, tab);
            // The fragment is looked up at the pager's current item because the tab click has just
            // moved the pager; only the showing page's view holds the list tapped below.
            BaseFragment page = (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            RecyclerView list = page.getView().findViewById(R.id.m_recycler_view);
            // At least cells rows must be bound, or getChildAt(i) below returns null.
            waitFor(() -> list.getChildCount() >= cells);
            click(card, R.id.editor);
            // Tapping cell i appends its file to the page's selected list, so selected entry i
            // belongs to cell i. With cells 2 on the photo and ordinary tabs, names ends as
            // [photo0, photo1, ordinary0, ordinary1].
            for (int i = 0; i < cells; i++) {
                list.getChildAt(i).findViewById(R.id.itme_iv01).performClick();
                names.add(CommonUtil.getFileName(page.getSelectedList().get(i).getUrl()));
            }
            // Clears earlier toasts, so the wait below cannot match the download_finished toast
            // left by the previous tab.
            ShadowToast.reset();
            click(card, R.id.ac_photo_down);
            waitFor(() -> text(R.string.download_finished).equals(lastToast()));
            // A second tap on editor ends edit mode before the next tab is chosen.
            click(card, R.id.editor);
        }
        // Closes the card screen so the caller is back on the main screen.
        click(card, R.id.set_back);
        return names;
    }

    private ExplorerDownloadActivity openDownloads(NewMainActivity main, int files) {
        pass(600);
        click(main, R.id.download);
        ExplorerDownloadActivity screen = follow(ExplorerDownloadActivity.class);
        GridView grid = screen.findViewById(R.id.mGridView);
        // The count must be exact: the list must hold just the downloads made in this test.
        waitFor(() -> grid.getChildCount() == files);
        return screen;
    }

    /** Taps a button of the downloads screen once its 300 ms guard against double taps has passed. */
    private static void tap(Activity screen, int id) {
        pass(350);
        click(screen, id);
    }

    private static void tapCell(GridView grid, int position) {
        pass(350);
        // The position is passed both as the position and as the row id, and the cell view is the
        // one currently bound there.
        grid.performItemClick(grid.getChildAt(position), position, position);
        pass(50);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The label a file name stands for: "NOR_20261217_101500.MP4" is "2026-12-17 10:15:00". */
    private static String label(String name) {
        // A name that does not fit the pattern comes back unchanged, because replaceAll then
        // replaces nothing.
        return name.replaceAll("^[A-Z]{3}_(\\d{4})(\\d\\d)(\\d\\d)_(\\d\\d)(\\d\\d)(\\d\\d)\\.[A-Z0-9]+$", "$1-$2-$3 $4:$5:$6");
    }

    private static Dialog confirmDelete(Activity screen) {
        tap(screen, R.id.ac_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The first dialog must be the delete confirmation before it is submitted.
        assertEquals(screen.getString(R.string.tips_confirm_delete_file), ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ask.findViewById(R.id.submit).performClick();
        // Returns whatever dialog is latest after the submit: either the confirmation itself or a
        // later one, such as the delete failure notice.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheCardScreensDownloadsNewestFirstWithLabelsAndBadges() {
        NewMainActivity main = launchConnected();
        // One file each from the photo, event and ordinary tabs, so names is [photo, event,
        // ordinary].
        List<String> names = download(main, 1, R.id.photo, R.id.event, R.id.ordinary);
        ExplorerDownloadActivity screen = openDownloads(main, 3);
        GridView grid = screen.findViewById(R.id.mGridView);
        // Indexed by grid position, newest first. Position 0 holds names[2], the ordinary file,
        // with the general badge; position 1 holds the event file with the emergency badge;
        // position 2 holds the photo, whose 0 means the badge is GONE.
        int[] badges = {R.drawable.image_general, R.drawable.iamge_emergency, 0};
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            String name = names.get(2 - i);
            assertEquals(name, ((DvrFile) grid.getItemAtPosition(i)).strDate);
            assertEquals(label(name), ((TextView) cell.findViewById(R.id.itme_tv01)).getText().toString());
            ImageView picture = cell.findViewById(R.id.itme_iv01);
            // The thumbnail starts as the load_photo placeholder and is replaced once loaded.
            waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.load_photo);
            ImageView badge = cell.findViewById(R.id.iv_general);
            assertEquals(badges[i] == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (badges[i] != 0) {
                assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
            }
        }
        // With files listed the edit button shows and the no-data text is hidden; an empty list
        // makes the button INVISIBLE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ac_photo_cancle).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void opensAPhotoInTheViewerAndAVideoInThePlayer() {
        NewMainActivity main = launchConnected();
        // names is [p0, p1, v0, v1]. The grid shows them newest first as [v1, v0, p1, p0], so cell
        // 3 is p0 (names[0]) and cell 0 is v1 (names[3]).
        List<String> names = download(main, 2, R.id.photo, R.id.ordinary);
        ExplorerDownloadActivity screen = openDownloads(main, 4);
        GridView grid = screen.findViewById(R.id.mGridView);

        tapCell(grid, 3);
        FullPhotoActivity photo = follow(FullPhotoActivity.class);
        assertEquals("download", photo.getIntent().getStringExtra("download"));
        // The viewer pages through the two downloaded photos and opens on the tapped one at index
        // 1, shown as "2/2".
        assertEquals(1, ((ViewPager) photo.findViewById(R.id.ac_fullphoto_iv01)).getCurrentItem());
        assertEquals("2/2", shown(photo, R.id.photoNum));
        assertEquals(names.get(0), shown(photo, R.id.title));
        click(photo, R.id.set_back);

        tapCell(grid, 0);
        PlayVideoActivity video = follow(PlayVideoActivity.class);
        DvrFile newest = (DvrFile) grid.getItemAtPosition(0);
        assertEquals(newest.uri, video.getIntent().getStringExtra("PLAY_URL"));
        // The player gets the media store content URI of the downloaded copy.
        assertTrue(newest.uri.startsWith("content://media/"));
        assertEquals(names.get(3), video.getIntent().getStringExtra("NAME"));
        assertEquals(names.get(3), shown(video, R.id.center_title_tv));
        assertEquals(newest.uri, playing(video.findViewById(R.id.video_view)));
    }

    @Test
    public void editSelectsAndDeletesDownloadsThenListsAgain() {
        NewMainActivity main = launchConnected();
        download(main, 2, R.id.photo);
        ExplorerDownloadActivity screen = openDownloads(main, 2);
        GridView grid = screen.findViewById(R.id.mGridView);
        View bar = screen.findViewById(R.id.ac_photo_ll_end);

        // The first tap enters edit mode: the button reads cancel and the bottom bar appears.
        tap(screen, R.id.ac_photo_cancle);
        assertEquals(text(R.string.cancel), shown(screen, R.id.ac_photo_cancle));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Delete with nothing selected only shows the tips_file_select toast.
        tap(screen, R.id.ac_delete);
        assertEquals(text(R.string.tips_file_select), lastToast());

        // In edit mode a cell tap selects instead of opening a viewer: the check mark shows and
        // the title counts 1.
        tapCell(grid, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.itme_ck01).getVisibility());
        assertEquals(String.format(text(R.string.format1), 1), shown(screen, R.id.ac_photo_title));

        // Leaving edit mode restores both labels, hides the bar and clears the item's selection.
        tap(screen, R.id.ac_photo_cancle);
        assertEquals(text(R.string.editor), shown(screen, R.id.ac_photo_cancle));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(text(R.string.down), shown(screen, R.id.ac_photo_title));
        assertFalse(((DvrFile) grid.getItemAtPosition(1)).isSelect);

        // Re-enters edit mode, where select-all marks both files (title count 2) before both are
        // deleted.
        tap(screen, R.id.ac_photo_cancle);
        tap(screen, R.id.ac_select);
        assertEquals(String.format(text(R.string.format1), 2), shown(screen, R.id.ac_photo_title));
        confirmDelete(screen);
        waitFor(() -> screen.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getChildCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ac_photo_cancle).getVisibility());
    }

    @Test
    public void aDownloadRemovedMeanwhileShowsDeleteFailureForTwoSeconds() {
        NewMainActivity main = launchConnected();
        download(main, 1, R.id.photo);
        ExplorerDownloadActivity screen = openDownloads(main, 1);
        GridView grid = screen.findViewById(R.id.mGridView);
        // Another app (the phone's file manager) removes the file while the list shows it.
        app.getContentResolver().delete(Uri.parse(((DvrFile) grid.getItemAtPosition(0)).uri), null, null);

        tap(screen, R.id.ac_photo_cancle);
        tap(screen, R.id.ac_select);
        // The file is already gone, so the dialog returned after the submit is the failure notice.
        Dialog notice = confirmDelete(screen);
        assertEquals(text(R.string.delete_failure), ((TextView) notice.findViewById(R.id.content)).getText().toString());
        assertTrue(notice.isShowing());
        // Still showing after 1500 ms and gone after 2100 ms, so the notice closes itself after
        // about two seconds.
        pass(1500);
        assertTrue(notice.isShowing());
        pass(600);
        assertFalse(notice.isShowing());
        // The list is refreshed to empty even though the delete failed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoData).getVisibility());
    }
}
