/*
 * Robolectric tests of the chooser screen: its start-up set-up, and the PIP entry unfolding into
 * camera and gallery buttons and folding back. They also cover the three ways a photo reaches the
 * editor: a gallery pick, a camera capture, and a given path or shared photo. Each test launches
 * its own chooser, reads the intents it starts through the Robolectric shadow, and feeds results
 * back with receiveResult. The editor launch is checked by class name and photo path extra, and
 * copied photos by comparing bytes with PHOTO.
 */
package com.fenrotia.photo.pipcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.fenrotia.photo.pipcamera.effect.pip.PIPActivity;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class ChooserActivityTest {

    /**
     * Compared byte for byte with the files the chooser writes, so its content needs no image
     * format.
     */
    private static final byte[] PHOTO = "photo bytes".getBytes();

    @After
    public void tearDown() {
        // The loader is a process-wide singleton that launch initialises, so it is destroyed after
        // each test to let the next one start fresh.
        ImageLoader.getInstance().destroy();
    }

    private ChooserActivity launch() {
        // The device's media provider, which the platform asks when a capture goes to a file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // setup() runs create, start and resume, so the screen is ready to be tapped.
        return Robolectric.buildActivity(ChooserActivity.class).setup().get();
    }

    /** Taps PIP, then the given button, and returns what the app asked another app for. */
    private IntentForResult pick(ChooserActivity chooser, int button) {
        chooser.findViewById(R.id.tvPIP).performClick();
        chooser.findViewById(button).performClick();
        // Takes the request recorded for startActivityForResult. Its intent is what receiveResult
        // later needs to route the answer back.
        return shadowOf(chooser).getNextStartedActivityForResult();
    }

    private String openedPhoto(ChooserActivity chooser) {
        Intent opened = shadowOf(chooser).getNextStartedActivity();
        // Fails unless the started activity is the editor.
        assertEquals(PIPActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra(Utils.PIP_IMAGE_PATH);
    }

    @Test
    public void startSetsUpTheAppAndShowsThePipEntry() {
        ChooserActivity chooser = launch();
        assertTrue(ImageLoader.getInstance().isInited());
        Paper.book().write("key", "value");
        assertEquals("value", Paper.book().read("key"));
        // A test starts with empty preferences, so the launch counts as a new install, which sets
        // this flag.
        assertTrue(Utils.getValue(chooser, "choose_new_pip", false));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.tvPIP).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ivPIP).getVisibility());
    }

    @Test
    public void pipRevealsCameraAndGalleryThenBackCollapsesAndLeaves() throws Exception {
        ChooserActivity chooser = launch();
        TextView camera = (TextView) chooser.findViewById(R.id.cameraCDButton);
        chooser.findViewById(R.id.tvPIP).performClick();
        // Tapping PIP clears the new-install flag and swaps the entry for the camera and gallery
        // buttons.
        assertFalse(Utils.getValue(chooser, "choose_new_pip", true));
        assertFalse(chooser.findViewById(R.id.tvPIP).isShown());
        assertTrue(camera.isShown());
        // The buttons puff in after the reveal has played.
        AppDriver.waitFor(() -> {
            // Each round moves the main looper's clock on by 100 ms so the running animations
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return camera.getAlpha() == 1f;
        });
        // A scale back at 1 means the puff has ended.
        assertEquals(1f, camera.getScaleX(), 0.01f);
        // The icon is moved in from the button's left edge to sit beside the centred word.
        assertTrue(camera.getCompoundDrawables()[0].getBounds().left > camera.getWidth() / 8);
        // Laid out again at another place, the icon stays beside the word.
        Rect icon = camera.getCompoundDrawables()[0].copyBounds();
        camera.layout(camera.getLeft() + 1, camera.getTop(), camera.getRight() + 1, camera.getBottom());
        assertEquals(icon, camera.getCompoundDrawables()[0].getBounds());

        // The first back press folds the buttons back into the PIP entry without leaving; only the
        // second finishes.
        chooser.onBackPressed();
        assertTrue(chooser.findViewById(R.id.tvPIP).isShown());
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void galleryPickOpensTheEditorWithACopyOrToastsWithoutAGalleryApp() throws Exception {
        ChooserActivity chooser = launch();
        chooser.findViewById(R.id.tvPIP).performClick();
        chooser.findViewById(R.id.galleryCDButton).performClick();
        // No activity resolves the pick intent yet, so the chooser toasts instead of starting one.
        assertEquals("Please doownload Gallery app from playstore", ShadowToast.getTextOfLatestToast());

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        // Registering an activity for ACTION_PICK on the external images URI makes the pick intent
        // resolve.
        shadowOf(chooser.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        IntentForResult request = pick(chooser, R.id.galleryCDButton);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(chooser.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
        // The picked photo comes back as the data URI, whose stream the resolver registered above
        // serves.
        shadowOf(chooser).receiveResult(request.intent, ChooserActivity.RESULT_OK, new Intent().setData(picked));
        // The editor gets a path to a file holding the same bytes, so the content was copied out
        // of the content URI.
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(openedPhoto(chooser)).toPath()));
    }

    @Test
    public void cameraCaptureOpensTheEditorAndACancelledCaptureIsDeleted() throws Exception {
        ChooserActivity chooser = launch();
        IntentForResult request = pick(chooser, R.id.cameraCDButton);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The test acts as the camera app: it writes the photo into the file named by the
        // EXTRA_OUTPUT URI.
        File output = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(output);
        out.write(PHOTO);
        out.close();
        // The capture returns no data intent, since the photo is in the file the chooser named.
        shadowOf(chooser).receiveResult(request.intent, ChooserActivity.RESULT_OK, null);
        assertEquals(output.getPath(), openedPhoto(chooser));

        request = pick(chooser, R.id.cameraCDButton);
        File cancelled = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file already exists before the capture returns, so a cancel would leave it
        // behind unless it is deleted.
        assertTrue(cancelled.exists());
        shadowOf(chooser).receiveResult(request.intent, ChooserActivity.RESULT_CANCELED, null);
        assertFalse(cancelled.exists());
        // Only the cancelled capture's file goes; the earlier capture's stays.
        assertTrue(output.exists());
    }

    @Test
    public void aGivenPathOrASharedPhotoOpensTheEditor() throws Exception {
        Intent withPath = new Intent(RuntimeEnvironment.getApplication(), ChooserActivity.class).putExtra("PIP", "/photos/a.jpg");
        // A path in the PIP extra is passed on to the editor unchanged.
        assertEquals("/photos/a.jpg", openedPhoto(Robolectric.buildActivity(ChooserActivity.class, withPath).setup().get()));

        Uri shared = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/photo");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(PHOTO));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "image/jpeg");
        // The manifest makes the chooser a handler for viewing JPEG images.
        assertEquals(ChooserActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, view).setup().get();
        // A shared content URI is copied into a file, as with a gallery pick.
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(openedPhoto(chooser)).toPath()));
    }
}
