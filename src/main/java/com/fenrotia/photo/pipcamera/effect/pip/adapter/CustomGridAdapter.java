/*
 * Backs a grid of picture-in-picture images for one category and turns a tap into an activity
 * result. getView shows each sample image at a quarter of the screen width and tags the view with
 * its three URLs. A tap copies them into shared fields and calls loadAndSaveOriginalImage. If the
 * original is not yet in the disk cache, it is downloaded, then the thumb, then the tapped entry
 * is added to a persisted recently-used list before the activity finishes with OK. If it is
 * cached, the activity finishes at once. The callbacks read the URLs from the fields, so onClick
 * must set them first.
 */
package com.fenrotia.photo.pipcamera.effect.pip.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrotia.photo.pipcamera.R;
import com.fenrotia.photo.pipcamera.effect.pip.CategoryPIPImagesActivity;
import com.fenrotia.photo.pipcamera.effect.pip.PIPActivity;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPCategory;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPSubCategory;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collections;

public class CustomGridAdapter extends BaseAdapter {

    private static final String TAG = "CustomGridAdapter";
    private Activity mContext;
    PIPSubCategory pipSubCategory;
    /**
     * URLs of the last tapped image; set in onClick and read later by the loader callbacks, the
     * result intents and saveImagesIfAlreadyNotSaved.
     */
    String savedOriginalURI, savedThumbURI, savedSampleURI;
    /**
     * Recently used images, kept oldest first in memory while the stored copy is newest first.
     */
    ArrayList<PIPSubCategory> arrayListUsedPIPImages;
    private PIPCategory mList;
    /**
     * Downloads are kept on disk so a later tap can skip loading; RGB_565 uses two bytes per
     * pixel, half of ARGB_8888.
     */
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(100))
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private LayoutInflater mLayoutInflater = null;
    private int width = 0;
    ImageLoader imageLoader;
    ImageSize imageSize;

    public CustomGridAdapter(Activity context, PIPCategory list) {
        this.mContext = context;
        this.mList = list;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single thread runs the loads, so samples and the tapped image are fetched one at a
        // time.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).defaultDisplayImageOptions(defaultOptions).threadPoolSize(1).build();
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // Decode target for grid samples; on a screen 1080 pixels wide this is 270 by 270.
        imageSize = new ImageSize(width / 4, width / 4);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Paper returns null when nothing has been stored under the key yet, hence the empty-list
        // fallback.
        arrayListUsedPIPImages = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES);
        if (arrayListUsedPIPImages == null) {
            arrayListUsedPIPImages = new ArrayList<>();
        }
        // The stored list is newest first; it is turned back to oldest first, the order that
        // saveImagesIfAlreadyNotSaved appends to before writing it reversed.
        Collections.reverse(arrayListUsedPIPImages);
    }

    private void loadAndSaveOriginalImage(final String origURL, final String thumbURL) {
        // The disk cache file is looked up by the original URL; whether it exists decides between
        // downloading and returning at once.
        if (!imageLoader.getDiskCache().get(origURL).exists()) {
            /**
             * If original image is NOT already saved in imageLoader cache
             */
            final ProgressDialog pDialog = ProgressDialog.show(mContext, "Please wait...", "Fetching data from server...");
            imageLoader.loadImage(origURL, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only the disk copy is needed, so the decoded original is recycled right away
                    // to free its memory.
                    try {
                        if (loadedImage != null && !loadedImage.isRecycled()) {
                            loadedImage.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog is handed on so the thumb step can dismiss it once it finishes.
                    loadAndSaveThumbImageThenSaveResult(thumbURL, pDialog);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            });
        } else {
            /**
             * If original image is already saved in imageLoader cache
             */
            /**
             * Just send image path + thumbURL + origURL
             */
            Intent returnIntent = new Intent(mContext, PIPActivity.class);
            // Requires the adapter's activity to be a CategoryPIPImagesActivity; any other
            // activity gives a ClassCastException here.
            returnIntent.putExtra(Utils.PIP_IMAGE_PATH, ((CategoryPIPImagesActivity) mContext).cameraOrGalleryImagePath);
            returnIntent.putExtra("original_url", savedOriginalURI);
            returnIntent.putExtra("thumb_url", savedThumbURI);
            mContext.setResult(mContext.RESULT_OK, returnIntent);
            mContext.finish();
        }
    }

    private void loadAndSaveThumbImageThenSaveResult(String thumbURL, final ProgressDialog pDialog) {
        /**
         * Thumb url is loaded, the used image is recorded and the thumb is saved to the disk cache
         */
        imageLoader.loadImage(thumbURL, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    // The used list is written before the thumb is saved, so it is recorded even
                    // if a later step throws and is caught below.
                    saveImagesIfAlreadyNotSaved();

                    // The thumb bitmap is written to the disk cache under its URL, then recycled
                    // since only the file is kept.
                    imageLoader.getDiskCache().save(imageUri, loadedImage);
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        loadedImage.recycle();
                    }
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Intent returnIntent = new Intent(mContext, PIPActivity.class);
                    returnIntent.putExtra("original_url", savedOriginalURI);
                    returnIntent.putExtra("thumb_url", savedThumbURI);
                    mContext.setResult(mContext.RESULT_OK, returnIntent);
                    mContext.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Scans by original URL so a repeat tap adds nothing; otherwise appends the entry and writes a
     * reversed copy. For example, memory [A, B] plus C becomes [A, B, C] and is stored as [C, B,
     * A], newest first.
     */
    private void saveImagesIfAlreadyNotSaved() {
        boolean imagesAlreadySaved = false;
        for (PIPSubCategory subCat : arrayListUsedPIPImages) {
            if (subCat.getOrigURL().equals(savedOriginalURI)) {
                imagesAlreadySaved = true;
                break;
            }
        }
        if (!imagesAlreadySaved) {
            arrayListUsedPIPImages.add(new PIPSubCategory(savedSampleURI, savedThumbURI, savedOriginalURI));
            ArrayList<PIPSubCategory> reverseListPIPCategory = new ArrayList<>();
            for (int i = arrayListUsedPIPImages.size() - 1; i >= 0; i--) {
                reverseListPIPCategory.add(arrayListUsedPIPImages.get(i));
            }
            Paper.book().write(Utils.MyPaper.USED_PIP_IMAGES, reverseListPIPCategory);
        }
    }

    private void showLoaderDuringLoadThumbImage(CompleteListViewHolder holder, String sampleUri) {
        // Passing false stops ImageViewAware from measuring the view, so the sample is decoded at
        // imageSize instead.
        ImageViewAware aware = new ImageViewAware(holder.mImageView, false);
        imageLoader.displayImage(sampleUri, aware, null, imageSize, null, null);
    }

    @Override
    public int getCount() {
        // The count follows the category's live list.
        return mList.getPipImages().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompleteListViewHolder holder = null;
        // Recycled rows keep their holder in the view tag, so inflation and view lookup happen
        // once per row view.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.row_grid, null);
            holder = new CompleteListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompleteListViewHolder) convertView.getTag();
        }
        /**
         * Initialize layout views with index / position
         */
        final ArrayList<PIPSubCategory> pipImages = mList.getPipImages();
        String sampleURL = pipImages.get(position).getSampleURL();
        String origURL = pipImages.get(position).getOrigURL();
        String thumbURL = pipImages.get(position).getThumbURL();
        /**
         * Save the image URLs as tag
         */
        holder.mImageView.setTag(new PIPSubCategory(sampleURL, thumbURL, origURL));
        /**
         * Load the SampleURI first to display it
         */
        showLoaderDuringLoadThumbImage(holder, sampleURL);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PIPSubCategory currentImageData = (PIPSubCategory) v.getTag();
                // Copied into fields because the loader callbacks and saveImagesIfAlreadyNotSaved
                // read them from there, not from arguments.
                savedThumbURI = currentImageData.getThumbURL();
                savedOriginalURI = currentImageData.getOrigURL();
                savedSampleURI = currentImageData.getSampleURL();
                loadAndSaveOriginalImage(currentImageData.getOrigURL(), currentImageData.getThumbURL());

            }
        });
        /**
         * Return the row layout after initializing the index / position
         */
        return convertView;
    }
}
