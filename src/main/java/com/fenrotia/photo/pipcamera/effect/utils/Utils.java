package com.fenrotia.photo.pipcamera.effect.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenrotia.photo.pipcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shared keys, preferences, the bundled frames, logging, ads and the network check.
 */
public class Utils {

    /**
     * Intent extra that carries the path of the photo to put in a frame.
     */
    public static final String PIP_IMAGE_PATH = "pip_image_path";
    private static final String TAG = "Utils";
    /**
     * The one preferences file behind getValue and saveValue.
     */
    private static final String PREFERENCES = "pip_camera";
    private static final String INSTALLED = "installed";

    /**
     * The bundled frames; maskImageResource[i] is the mask of originalImageResource[i].
     */
    public static final int[] originalImageResource = {R.drawable.frame_1, R.drawable.frame_2,
            R.drawable.frame_3};
    public static final int[] maskImageResource = {R.drawable.frame_1_mask, R.drawable.frame_2_mask,
            R.drawable.frame_3_mask};

    /**
     * Keys of the Paper storage.
     */
    public static class MyPaper {
        /**
         * Holds the used frames as an ArrayList of PIPSubCategory, newest first.
         */
        public static final String USED_PIP_IMAGES = "used_pip_images";
    }

    public static boolean getValue(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * apply() writes to disk in the background, but getValue sees the new value at once.
     */
    public static void saveValue(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * On the first start of an installation, records that start and sets the flag that asks the
     * user to choose a new PIP.
     */
    public static boolean newInstallationFound(Context context) {
        // On every later start this returns false and writes nothing.
        if (getValue(context, INSTALLED, false)) {
            return false;
        }
        saveValue(context, INSTALLED, true);
        // The chooser clears this flag when PIP is tapped.
        saveValue(context, "choose_new_pip", true);
        return true;
    }

    /**
     * Events go to the log; there is no analytics service.
     */
    public static void trackEvent(String category, String action) {
        Log.d(TAG, category + ": " + action);
    }

    public static void printLogException(Exception e) {
        // getMessage() may be null, and String.valueOf turns that into "null". The exception
        // argument keeps the stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Loads a full screen ad into the given interstitial; a null one is left alone.
     */
    public static void initAds(Activity activity, InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void displayFullScreenAds(InterstitialAd interstitialAd) {
        // An ad that has not loaded yet is skipped, with no retry.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means there is no active network. Connected means a link is up, not that the frame
        // server can be reached.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
