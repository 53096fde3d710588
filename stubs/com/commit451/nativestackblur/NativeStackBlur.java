// Stand-in for the outside native blur library, which no registry serves: the same call, blurring
// in plain Java with two box passes (rows, then columns) over the bitmap's pixels.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    /** Returns a new bitmap of the same size, blurred with the radius; the given one stays as it is. */
    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h], rowsBlurred = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, rowsBlurred, w, h, radius, 1, w);
        blur(rowsBlurred, pixels, h, w, radius, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /** Averages each pixel of each line with its neighbours up to radius away along that line. */
    private static void blur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                long[] sum = new long[4];
                for (int k = from; k <= to; k++) {
                    int color = in[line * lineStep + k * step];
                    for (int c = 0; c < 4; c++) sum[c] += (color >>> (c * 8)) & 0xff;
                }
                int blurred = 0;
                for (int c = 0; c < 4; c++) blurred |= (int) (sum[c] / (to - from + 1)) << (c * 8);
                out[line * lineStep + i * step] = blurred;
            }
        }
    }
}
