/*
 * Robolectric tests that open PIPActivity through the AppDriver helpers and check it through its
 * views, shadows and toasts. They cover the blurred layer cut by a frame's window, dragging and
 * pinching the sharp photo with synthetic touches, and switching frames from the strip. They also
 * cover saving and sharing with and without the storage permission, replacing the photo from a
 * picked content URI, and the dialog shown when external storage is unmounted. The save and share
 * tests make AsyncTask work run inline, then idle the main looper before reading toasts or started
 * intents.
 */
package com.fenrotia.photo.pipcamera.effect.pip;

import static com.fenrotia.photo.pipcamera.AppDriver.blurLayer;
import static com.fenrotia.photo.pipcamera.AppDriver.openEditor;
import static com.fenrotia.photo.pipcamera.AppDriver.photo;
import static com.fenrotia.photo.pipcamera.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotia.photo.pipcamera.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PIPActivityTest {

    @After
    public void tearDown() {
        // ImageLoader.getInstance() returns one instance for the whole process, so destroying it
        // after each test keeps a loader set up in one test from carrying its configuration and
        // cache into the next.
        ImageLoader.getInstance().destroy();
    }

    /**
     * A result of 0 means the pixel is fully transparent and 255 means it is fully opaque; the
     * colour channels are ignored.
     */
    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    /**
     * The varargs are read as (x, y) pairs, each one a pointer with ids 0, 1, … in order, so "40,
     * 30, 80, 30" makes two pointers at (40,30) and (80,30); an odd trailing value is dropped by
     * the integer division.
     */
    private static void touch(View view, int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, and meta state, buttons, device, edge
        // flags, source and flags are all 0. The event goes through dispatchTouchEvent, so the
        // view's touch listener receives it as it would a real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void composesTheBlurredPhotoAroundTheFirstFrameAndMovesTheSharpPhoto() throws Exception {
        PIPActivity editor = openEditor();
        Bitmap blur = blurLayer(editor);
        int size = blur.getWidth();
        // frame_1's window is the middle half: cleared there, so the sharp photo shows through.
        assertEquals(0, alpha(blur, size / 2, size / 2));
        assertEquals(255, alpha(blur, size / 10, size / 10));
        // Around the window the black and white squares are blurred to greys.
        int grey = Color.red(blur.getPixel(size / 10, size / 10));
        // A red channel strictly between 60 and 195 means black (0) and white (255) have been
        // averaged together, not left at either extreme.
        assertTrue(grey > 60 && grey < 195);

        View sharp = editor.findViewById(R.id.iv_mov);
        assertTrue(((ImageView) sharp).getDrawable() != null);
        touch(sharp, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sharp, MotionEvent.ACTION_MOVE, 40, 30);
        // The finger moved from (10,10) to (40,30), so the expected translation is 40−10 = 30
        // across and 30−10 = 20 down.
        assertEquals(30, sharp.getTranslationX(), 0.1);
        assertEquals(20, sharp.getTranslationY(), 0.1);
        // The pointer index 1 sits in the action's index bits, so getActionMasked still reads
        // ACTION_POINTER_DOWN; the two fingers start 80−40 = 40 apart.
        touch(sharp, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 30, 80, 30);
        touch(sharp, MotionEvent.ACTION_MOVE, 40, 30, 120, 30);
        // The spacing grows from 40 to 120−40 = 80, which doubles it, so a scale of 1 at the
        // second finger's down is expected to become 2.
        assertEquals(2, sharp.getScaleX(), 0.01);
    }

    @Test
    public void tappingABundledFrameInTheStripAppliesItsFrameAndMask() throws Exception {
        PIPActivity editor = openEditor();
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.horizontalRecyclerView);
        // Position 2 is the last of the three items, the one whose window the later checks expect
        // on the left.
        assertEquals(3, strip.getAdapter().getItemCount());
        ImageView frame = (ImageView) editor.findViewById(R.id.mFrameIv);
        // The condition is passed as a lambda so that waitFor can evaluate it again rather than
        // once, because the frame image may not yet be a BitmapDrawable when the editor opens.
        waitFor(() -> frame.getDrawable() instanceof BitmapDrawable);
        // The first bitmap is kept so that the wait below needs a different object, and sameAs
        // then proves the pixels differ as well.
        Bitmap frame1 = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> frame.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) frame.getDrawable()).getBitmap() != frame1);
        assertFalse(frame1.sameAs(((BitmapDrawable) frame.getDrawable()).getBitmap()));
        Bitmap blur = blurLayer(editor);
        int size = blur.getWidth();
        // frame_3's window is on the left: cleared there, kept where frame_1's window was.
        assertEquals(0, alpha(blur, size / 5, size / 2));
        // With size 100 these probe (20,50) and (60,50); size * 6 / 10 multiplies first, so small
        // sizes don't truncate to 0.
        assertEquals(255, alpha(blur, size * 6 / 10, size / 2));
    }

    @Test
    public void saveAndShareAskForThePermissionAndToastWithoutIt() throws Exception {
        // AsyncTask work now runs on the calling thread, so the result is posted by the time the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PIPActivity editor = openEditor();
        editor.findViewById(R.id.btnSave).performClick();
        // Idling runs the main-looper work queued by the click, which includes the permission
        // request and the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is never granted here, so the save ends in this error toast; a share
        // click also ends in a toast, and the assertion below reads whichever toast came last.
        assertEquals("An error occured while saving an Image, please try again", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("An error occured while sharing, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheComposedPictureAndShareSendsIt() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PIPActivity editor = openEditor();
        // The permission is granted before the click so that the save goes ahead instead of ending
        // in the error toast.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Image Saved at "));
        // The saved path is read back from the toast text that follows the fixed prefix.
        File saved = new File(toast.substring("Image Saved at ".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIP Camera"), saved.getParentFile());
        assertTrue(saved.getName().matches("pip_\\d+\\.jpg"));

        View capture = editor.findViewById(R.id.rlCaptureView);
        // The expected image is the capture view drawn at its own size, which the written JPEG
        // must match in size and roughly in colour.
        Bitmap expected = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888);
        capture.draw(new Canvas(expected));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap written = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(expected.getWidth(), written.getWidth());
        assertEquals(expected.getHeight(), written.getHeight());
        // This samples a grid from (5,5) in steps of 37 and 41 pixels. Shifts 0, 8 and 16 compare
        // blue, green and red and skip alpha, which JPEG doesn't keep, so 0xFF808080 gives 0x80 at
        // each shift. A tolerance of 24 allows for JPEG loss.
        for (int x = 5; x < written.getWidth(); x += 37)
            for (int y = 5; y < written.getHeight(); y += 41)
                for (int shift = 0; shift < 24; shift += 8)
                    assertEquals((expected.getPixel(x, y) >> shift) & 0xff, (written.getPixel(x, y) >> shift) & 0xff, 24);

        editor.findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.length() > 0);
    }

    @Test
    public void changeReplacesTheSharpPhotoWithAPickedPicture() throws Exception {
        PIPActivity editor = openEditor();
        editor.findViewById(R.id.tvChangeFG).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The started intent is itself a wrapper, so the pick request is read from its
        // EXTRA_INTENT.
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://pictures/red");
        // The shadow content resolver serves the bytes of photo(Color.RED) when this URI is
        // opened, and a new stream is made for each open.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(photo(Color.RED)));
        // Passing the started intent back lets the shadow deliver onActivityResult with the
        // request code the activity used.
        shadowOf(editor).receiveResult(request.intent, PIPActivity.RESULT_OK, new Intent().setData(picked));
        Bitmap sharp = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_mov)).getDrawable()).getBitmap();
        assertEquals(Color.RED, sharp.getPixel(sharp.getWidth() / 2, sharp.getHeight() / 2));
    }

    @Test
    public void effectWithoutExternalStorageShowsTheDialogAndBackCloses() throws Exception {
        PIPActivity editor = openEditor();
        // Storage is unmounted only after the editor has opened, so only the effect click sees the
        // unavailable state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        editor.findViewById(R.id.tvEffectFG).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("External storage is unavailable",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        editor.findViewById(R.id.btnBack).performClick();
        assertTrue(editor.isFinishing());
    }
}
