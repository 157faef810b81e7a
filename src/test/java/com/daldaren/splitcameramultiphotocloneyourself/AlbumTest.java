/*
 * Checks the gallery pair against pictures written into the save folder. twoSavedPictures writes
 * two files with different modification times, and MyWork is then started so it builds its grid
 * and its static path list. A tapped cell starts AlbumPreview, which the test drives through
 * paging, share and delete before feeding its result back to MyWork. State passes through static
 * fields on MRYTCHAE_MyWork and MRYTCHAE_AlbumPreview, so each test must create its files before
 * starting MyWork.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * My Work and the album preview over the folder that the frame screen saves to.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Set by twoSavedPictures. older carries the smaller modification time.
     */
    File older;
    File newer;

    /**
     * Writes the files through FrameScreenTest.savedPicture, which also empties FileProvider's
     * root cache. It then sets explicit modification times so the expected order does not hang on
     * write speed or on name order.
     */
    void twoSavedPictures() throws Exception {
        older = FrameScreenTest.savedPicture("Image-1.png");
        newer = FrameScreenTest.savedPicture("Image-2.png");
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);
    }

    @Test
    public void myWorkListsTheFolderNewestFirstAndOpensTheTappedPicture() throws Exception {
        twoSavedPictures();
        MRYTCHAE_MyWork myWork = Robolectric.setupActivity(MRYTCHAE_MyWork.class);
        GridView grid = myWork.findViewById(R.id.WorkImageGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // Newest first: newer's path comes before older's, the reverse of both write order and
        // name order.
        assertEquals(List.of(newer.getAbsolutePath(), older.getAbsolutePath()), MRYTCHAE_MyWork.filePaths);

        // Position 1 is the second cell, which after the newest-first sort is older. The tap
        // should record that file in resFile and 1 in displayPosition.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(MRYTCHAE_AlbumPreview.class.getName(), shadowOf(myWork).getNextStartedActivity().getComponent().getClassName());
        assertEquals(older, MRYTCHAE_MyWork.resFile);
        assertEquals(1, MRYTCHAE_AlbumPreview.displayPosition);
    }

    @Test
    public void albumPreviewPagesSharesAndDeletesThenMyWorkRebuildsItsGrid() throws Exception {
        twoSavedPictures();
        MRYTCHAE_MyWork myWork = Robolectric.setupActivity(MRYTCHAE_MyWork.class);
        GridView grid = myWork.findViewById(R.id.WorkImageGrid);
        // Opens older, which is the last of the two pages.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent opened = shadowOf(myWork).getNextStartedActivity();
        // Built from the intent MyWork actually sent, so the preview sees the same extras a real
        // launch would.
        MRYTCHAE_AlbumPreview album = Robolectric.buildActivity(MRYTCHAE_AlbumPreview.class, opened).setup().get();
        ViewPager pager = album.findViewById(R.id.pager);
        TextView current = album.findViewById(R.id.txtCurPo);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: current item 1 shows "2" of a total of "2".
        assertEquals("2", current.getText().toString());
        assertEquals("2", ((TextView) album.findViewById(R.id.txtTotal)).getText().toString());

        // Paging stops at the last picture.
        album.findViewById(R.id.btnRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        album.findViewById(R.id.btnLeft).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1", current.getText().toString());
        album.findViewById(R.id.btnRight).performClick();
        assertEquals("2", current.getText().toString());

        album.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(album.getString(R.string.provider), uri.getAuthority());
        // The stream is a content URI under the app's provider authority, naming older, the
        // picture on page 1.
        assertTrue(uri.getPath().endsWith("/Image-1.png"));

        album.findViewById(R.id.delete).performClick();
        album.no.performClick();
        assertTrue(older.exists());
        album.findViewById(R.id.delete).performClick();
        album.yes.performClick();
        assertFalse(older.exists());
        assertTrue(album.isFinishing());
        // Deleting finishes the preview with result code 10.
        assertEquals(10, shadowOf(album).getResultCode());

        // Hands the preview's result and result intent back to MyWork under the original request,
        // as if the preview had returned.
        shadowOf(myWork).receiveResult(opened, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // After the delete only newer remains, both in the grid adapter and in the static path
        // list.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(List.of(newer.getAbsolutePath()), MRYTCHAE_MyWork.filePaths);
    }
}
