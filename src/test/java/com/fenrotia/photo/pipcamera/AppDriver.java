package com.fenrotia.photo.pipcamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fenrotia.photo.pipcamera.effect.pip.PIPActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Drives the app the way a user does, for the tests. */
public class AppDriver {

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds, checking every 20 ms. The condition is checked before each
        // idle.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the queued main-thread tasks, such as AsyncTask results and posted view
            // updates.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A PNG photo, a black and white checkerboard of 10 pixel squares, or one solid colour. */
    public static byte[] photo(int solidColor) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                bitmap.setPixel(x, y, solidColor != 0 ? solidColor
                        : (x / 10 + y / 10) % 2 == 0 ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the pixels read back exactly. The quality value is ignored for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The editor's blurred layer: the blurred photo with the frame's window cleared. */
    public static Bitmap blurLayer(PIPActivity editor) {
        // Assumes the view holds a BitmapDrawable, otherwise the cast throws.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageview_id)).getDrawable()).getBitmap();
    }

    /** Opens the editor with a checkerboard photo, as the launcher does with the "PIP" extra. */
    public static PIPActivity openEditor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo(0));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooserActivity.class).putExtra("PIP", file.getPath());
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, intent).setup().get();
        // The editor is built from the intent the chooser started, so it gets exactly the extras
        // the chooser set.
        return Robolectric.buildActivity(PIPActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }
}
