/*
 * Robolectric tests of the frame download path: the editor's download icon, the category pages,
 * the pick of a frame and its return to the editor. Tests that need frames start a local
 * HttpServer with FrameServer over stubs/frameserver/files; the test that starts none sees the
 * catalogue load fail. The helpers chain together. download taps the icon and takes the request,
 * framePages starts the pages activity with that request's intent and waits for the catalogue, and
 * tapFrame taps one cell. Picks are read back from the pages' result intent and from the
 * used-frames list in Paper.
 */
package com.fenrotia.photo.pipcamera.effect.pip;

import static com.fenrotia.photo.pipcamera.AppDriver.blurLayer;
import static com.fenrotia.photo.pipcamera.AppDriver.openEditor;
import static com.fenrotia.photo.pipcamera.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.fenrotia.photo.pipcamera.R;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPSubCategory;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import frameserver.FrameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class CategoryPIPImagesActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
        // Paper keeps its book across tests, so the history of one test is not seen by the next.
        Paper.book().destroy();
        // Stopping with no delay frees the port for the next test's server.
        if (server != null) server.stop(0);
    }

    private static IntentForResult download(PIPActivity editor) {
        editor.findViewById(R.id.ivDownload).performClick();
        // The pages are opened for a result, and the request code lets a test check that it is
        // CHANGE_FRAME.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Opens the frame pages from the download icon and waits for the catalogue. */
    private static CategoryPIPImagesActivity framePages(IntentForResult request) throws Exception {
        final CategoryPIPImagesActivity pages = Robolectric.buildActivity(CategoryPIPImagesActivity.class, request.intent).setup().get();
        // Either outcome ends the wait: an adapter on the pager after a load, or a finishing
        // activity after a failed one.
        waitFor(() -> pages.isFinishing() || ((ViewPager) pages.findViewById(R.id.pager)).getAdapter() != null);
        return pages;
    }

    /** Taps a frame on a page; the pager's first child is its tab strip, the pages follow. */
    private static void tapFrame(CategoryPIPImagesActivity pages, int page, int cell) throws Exception {
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        // Page p is pager child p + 1. This waits until that grid has laid out at least cell + 1
        // cells.
        waitFor(() -> pager.getChildCount() > page + 1 && ((GridView) pager.getChildAt(page + 1)).getChildCount() > cell);
        ((GridView) pager.getChildAt(page + 1)).getChildAt(cell).findViewById(R.id.ivGridImage).performClick();
    }

    @Test
    public void aDownloadedFrameIsAppliedAndListedFirstAndACachedOneReturnsAtOnce() throws Exception {
        server = FrameServer.start(new File("stubs/frameserver/files"), FrameServer.PORT);
        PIPActivity editor = openEditor();
        IntentForResult request = download(editor);
        assertEquals(PIPActivity.CHANGE_FRAME, request.requestCode);
        CategoryPIPImagesActivity pages = framePages(request);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        // The served catalogue holds two categories, titled in this order.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Classic", pager.getAdapter().getPageTitle(0));
        assertEquals("Bright", pager.getAdapter().getPageTitle(1));

        // Page 0, cell 1 is the second Classic frame, classic_2.
        tapFrame(pages, 0, 1);
        waitFor(pages::isFinishing);
        Intent result = shadowOf(pages).getResultIntent();
        String frame = "http://localhost:" + FrameServer.PORT + "/classic_2.png";
        assertEquals(frame, result.getStringExtra("original_url"));
        // The result carries the frame's URL and, under thumb_url, its mask's URL.
        assertEquals("http://localhost:" + FrameServer.PORT + "/classic_2_mask.png", result.getStringExtra("thumb_url"));
        ArrayList<PIPSubCategory> used = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES);
        // The new pick heads the used list.
        assertEquals(frame, used.get(0).getOrigURL());

        shadowOf(editor).receiveResult(request.intent, shadowOf(pages).getResultCode(), result);
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.horizontalRecyclerView);
        // One used frame plus the three bundled frames.
        assertEquals(4, strip.getAdapter().getItemCount());
        Bitmap blur = blurLayer(editor);
        int size = blur.getWidth();
        // classic_2's window is a circle: its middle is cleared, the corner of frame_1's square window is not.
        assertEquals(0, Color.alpha(blur.getPixel(size / 2, size / 2)));
        assertEquals(255, Color.alpha(blur.getPixel(size * 28 / 100, size * 28 / 100)));
        // The bundled frame_1, now second in the strip, applies again after the downloaded one.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 1 is the first bundled frame, since the single used frame takes
        // position 0.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        blur = blurLayer(editor);
        // frame_1's window now clears the point that classic_2 left opaque.
        assertEquals(0, Color.alpha(blur.getPixel(size * 28 / 100, size * 28 / 100)));

        pages = framePages(download(editor));
        tapFrame(pages, 0, 1);
        // No waitFor is needed: the frame is already cached, so the tap finishes the pages at
        // once.
        assertTrue(pages.isFinishing());
        assertEquals(frame, shadowOf(pages).getResultIntent().getStringExtra("original_url"));
    }

    @Test
    public void framesPickedInSeparateVisitsAreRecordedNewestFirst() throws Exception {
        server = FrameServer.start(new File("stubs/frameserver/files"), FrameServer.PORT);
        PIPActivity editor = openEditor();
        String[] picks = {"classic_1", "classic_2", "bright_1"};
        for (int visit = 0; visit < picks.length; visit++) {
            CategoryPIPImagesActivity pages = framePages(download(editor));
            // visit / 2 and visit % 2 give page 0 cell 0, page 0 cell 1, then page 1 cell 0. These
            // are classic_1, classic_2 and bright_1.
            tapFrame(pages, visit / 2, visit % 2);
            waitFor(pages::isFinishing);
        }
        ArrayList<PIPSubCategory> used = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES);
        for (int i = 0; i < picks.length; i++)
            assertEquals("http://localhost:" + FrameServer.PORT + "/" + picks[picks.length - 1 - i] + ".png", used.get(i).getOrigURL());
    }

    @Test
    public void withoutNetworkOrCatalogueItToasts() throws Exception {
        PIPActivity editor = openEditor();
        // No server runs in this test, so reading the catalogue fails and the pages toast and
        // finish.
        CategoryPIPImagesActivity pages = framePages(download(editor));
        assertTrue(pages.isFinishing());
        assertEquals("Problem loading PIP frames", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the download icon toasts instead of opening the pages.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        editor.findViewById(R.id.ivDownload).performClick();
        assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
    }
}
