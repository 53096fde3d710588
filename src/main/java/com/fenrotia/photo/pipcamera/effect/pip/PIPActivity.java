/*
 * An Android screen that builds a picture-in-picture photo from one chosen image. The image goes
 * into a movable foreground view. A blurred copy of it, with a frame mask cut out, sits behind a
 * frame overlay. A horizontal strip offers frames saved in Paper storage, followed by bundled
 * frames, and each makeMaskImage overload rebuilds the masked background into the shared result,
 * blurBitmap and bitmapFromGalleryOrCamera bitmaps. Save and Share draw the capture layout into a
 * JPEG on external storage. onCreate must measure the screen width before any image loads, because
 * every decode size comes from it.
 */
package com.fenrotia.photo.pipcamera.effect.pip;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;
import com.fenrotia.photo.pipcamera.R;
import com.fenrotia.photo.pipcamera.effect.myinterface.MyClickListener;
import com.fenrotia.photo.pipcamera.effect.pip.adapter.HorizontalAdapter;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPSubCategory;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.myandroid.views.MultiTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Purpose:Showing selected image
 */
public class PIPActivity extends AppCompatActivity implements View.OnClickListener, MyClickListener {

    /**
     * Values for TASK: onActivityResult checks TASK against BACKGOUND_TASK to decide whether a
     * returned image replaces the blurred background or the movable foreground.
     */
    public static final int BACKGOUND_TASK = 30;
    public static final int FOREGROUND_TASK = 40;
    /**
     * Request code for CategoryPIPImagesActivity; its result carries original_url and thumb_url
     * extras, which name a downloaded frame and its mask.
     */
    public static final int CHANGE_FRAME = 98;
    private static final String TAG = PIPActivity.class.getSimpleName(),
            API_SECRET = "YOUR_API_SECRET", BILLING_API = "your billing key here";
    /**
     * Request codes matched in onActivityResult: 99 for the gallery chooser, 100 for the feather
     * result.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_FEATHER = 100;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
    RecyclerView horizontalRecyclerView;
    /**
     * Frames read from Paper under USED_PIP_IMAGES; the strip lists them at positions 0 up to
     * visitedImagesListSize - 1.
     */
    ArrayList<PIPSubCategory> pipSubCategoriesList;
    ImageSize imageSize;
    /**
     * ARGB_8888 bitmap shown in ivBlur: the blurred photo with the opaque parts of the mask
     * cleared, so the frame and foreground show through there.
     */
    Bitmap result;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Decoded copy of the photo that is blurred; it is decoded once and reused, except that
     * makeMaskImage(boolean) replaces it with a new background.
     */
    Bitmap bitmapFromGalleryOrCamera;
    boolean isItFromGallery = false;
    /**
     * Count of persisted frames, which splits strip positions between pipSubCategoriesList and the
     * bundled Utils arrays.
     */
    int visitedImagesListSize = 0;
    InterstitialAd mInterstitialAd = null;
    /**
     * Blur of bitmapFromGalleryOrCamera at radius 25, drawn first into result before the mask cuts
     * it.
     */
    Bitmap blurBitmap;
    /**
     * Resource ids of the bundled frame and mask now shown. Both are 0 while a downloaded frame is
     * shown, and makeMaskImage(boolean) reloads these ids.
     */
    int selectedFrameImage, selectedMaskImage;
    Typeface tf;
    private int TASK;
    private InterstitialAd interstitial;
    private ImageView ivBlur, ivDownload, ivFrame, ivMove;

    private String mImageFromGalleryOrCamera = "", FG_IMAGE_PATH, BG_IMAGE_PATH;
    private File mGalleryFolder;
    private String mOutputFilePath;
    private RelativeLayout rlCaptureView;
    private TextView btnBack, btnSave, btnShare, tvChangeFGImage, tvChangeFGEffect;
    private Uri mImageEditBGPath, mImageEditFGPath, mImageUri;

    private int userClickedImagePosition = -1;
    /**
     * Screen width in pixels, set in onCreate. It gives decode sizes: full width for imageSize,
     * half for the foreground, a fifth for strip thumbnails (1080 gives 540 and 216).
     */
    private int width = 0;

    /**
     * Renders rlCaptureView as it now looks into an RGB_565 bitmap and writes it as a quality-100
     * JPEG to <external root>/<app_name>/pip_<millis>.jpg. It returns the file, or null on any
     * failure or when the write permission is missing. It draws views, so callers run it on the UI
     * thread.
     */
    private File captureImage() {
        File imagePath = null;
        boolean permissionMissing = (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        if (permissionMissing) {
            Log.d("TAG", " if ");
            // From API 23 the permission is asked at runtime with code 102. This call still
            // returns null, so the caller shows its error toast, and onRequestPermissionsResult
            // tells the user to tap Save again.
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(PIPActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        } else { //Permission is granted
            try {
                Calendar now = Calendar.getInstance();
                RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rlCaptureView);
                // Before the layout has been measured its width or height is 0, createBitmap
                // throws, and the catch below turns that into a null result.
                Bitmap bitmap = Bitmap.createBitmap(
                        mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                mainLayout.draw(canvas);
                // Use the filesystem root to address the image file.
                File root;
                root = Environment.getExternalStorageDirectory();

                File fileFolder = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name)
                        + "/");
                // The mkdirs result is not checked; if the folder cannot be made, the
                // FileOutputStream constructor throws and the method returns null.
                fileFolder.mkdirs();
                String mPath = "pip_" + now.getTimeInMillis() + ".jpg";
                imagePath = new File(fileFolder, mPath);
                OutputStream fout = new FileOutputStream(imagePath);
                // The finally block closes the stream even when compress or flush throws; the
                // exception still reaches the outer catch.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    fout.flush();
                } finally {
                    fout.close();
                }
                // Scanned once the file is written, so the gallery finds the finished picture.
                MediaScannerConnection.scanFile(PIPActivity.this, new String[]{imagePath.getPath()}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Resets to null because the File object may already exist even though writing
                // failed.
                imagePath = null;
            }
        }
        return imagePath;
    }

    /**
     * Picks Pictures/<app_name>/temp for getNextFileName. It falls back to the external storage
     * root when the public directory is null or the folder cannot be created.
     */
    private File createAppFolders() {
        File baseFileFolder;
        // getExternalStoragePublicDirectory needs API 8, so older versions use the storage root
        // directly.
        if (Build.VERSION.SDK_INT < 8) {
            baseFileFolder = Environment.getExternalStorageDirectory();
        } else {
            baseFileFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        File folder = null;
        if (baseFileFolder == null) {
            folder = Environment.getExternalStorageDirectory();
        } else {

            File appFolder = new File(baseFileFolder, getResources().getString(R.string.app_name) + File.separator + "temp");
            folder = appFolder;
            // An existing folder is reused as is; mkdirs is only tried when it is absent.
            if (!appFolder.exists()) {
                if (!appFolder.mkdirs()) {

                    folder = Environment.getExternalStorageDirectory();
                }
            }
        }
        return folder;
    }

    /**
     * Reads the photo path from the Utils.PIP_IMAGE_PATH extra and uses the same file for the
     * background and foreground URIs. It loads the foreground at half the screen width, then
     * builds the background. It uses the downloaded frame when both URL extras are non-empty;
     * otherwise it uses bundled frame_1 with a fresh blur. When the path extra is empty, nothing
     * is loaded.
     */
    private void getIntentDataFromPreviouseActivity() {
        Intent intent = getIntent();
        mImageFromGalleryOrCamera = intent.getStringExtra(Utils.PIP_IMAGE_PATH);
        if (mImageFromGalleryOrCamera != null && !mImageFromGalleryOrCamera.equals("")) {

            mImageFromGalleryOrCamera = mImageFromGalleryOrCamera.replace("file://", "");
            mImageEditBGPath = Uri.parse("file://" + mImageFromGalleryOrCamera);
            mImageEditFGPath = Uri.parse("file://" + mImageFromGalleryOrCamera);
            ivMove.setImageBitmap(imageLoader.loadImageSync("file://" + mImageFromGalleryOrCamera,
                    new ImageSize(width / 2, width / 2)));
            String origUrl = "", thumbUrl = "";

            origUrl = intent.getStringExtra("original_url");
            thumbUrl = intent.getStringExtra("thumb_url");
            if (origUrl != null && thumbUrl != null && !origUrl.equals("") && !thumbUrl.equals(""))
                makeMaskImage(origUrl, thumbUrl);
            else {
                makeMaskImage(R.drawable.frame_1_mask, R.drawable.frame_1, true);
            }
        }
    }

    /**
     * Returns null when mGalleryFolder is null or no longer exists; startFeather reports that null
     * as an alert.
     */
    private File getNextFileName() {
        File nextFile = null;
        // File name is the app name followed by the current time in milliseconds
        if (mGalleryFolder != null && mGalleryFolder.exists()) {
            nextFile = new File(
                    mGalleryFolder,
                    getResources().getString(R.string.app_name) + "_"
                            + System.currentTimeMillis() + ".jpg");
        }
        return nextFile;
    }

    /**
     * Binds views and routes their clicks to onClick. It must run after setContentView, and after
     * tf is created, since the typefaces come from tf.
     */
    private void initViews() {
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontalRecyclerView);
        ivBlur = (ImageView) findViewById(R.id.imageview_id);
        ivDownload = (ImageView) findViewById(R.id.ivDownload);
        ivMove = (ImageView) findViewById(R.id.iv_mov);
        ivFrame = (ImageView) findViewById(R.id.mFrameIv);
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnShare = (TextView) findViewById(R.id.btnShare);
        tvChangeFGImage = (TextView) findViewById(R.id.tvChangeFG);
        tvChangeFGEffect = (TextView) findViewById(R.id.tvEffectFG);
        rlCaptureView = (RelativeLayout) findViewById(R.id.rlCaptureView);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        tvChangeFGImage.setOnClickListener(this);
        tvChangeFGEffect.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        btnSave.setTypeface(tf, Typeface.NORMAL);
        btnShare.setTypeface(tf, Typeface.NORMAL);
        tvChangeFGImage.setTypeface(tf, Typeface.NORMAL);
        tvChangeFGEffect.setTypeface(tf, Typeface.NORMAL);

        ivMove.setOnTouchListener(new MultiTouchListener());
    }

    /**
     * Check if the external storage is available for write
     *
     * @return Whether the external storage is available for write
     */
    private boolean isExternalStorageAvailable() {
        // If the storage state is available for read and write, return true.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        // In all other cases return false
        return false;
    }

    private void openGallery() {
        isItFromGallery = true;
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Choose a Picture");
        startActivityForResult(chooserIntent, ACTION_REQUEST_GALLERY);
    }

    /**
     * Rebuilds the frame strip from Paper each time it is called, which is why onActivityResult
     * calls it again after a frame download. visitedImagesListSize is refreshed here too, so
     * onHorizontalListItemClick maps positions against the current list.
     */
    private void setUpHorizontalPIPImages() {
        horizontalRecyclerView.setHasFixedSize(true);

        // use a linear LinearLayoutManager
        int orientation = LinearLayoutManager.HORIZONTAL;
        boolean reverseLayout = false;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, orientation, reverseLayout);
        horizontalRecyclerView.setLayoutManager(mLayoutManager);

        // Paper returns null when nothing has been stored yet, which is replaced by an empty list
        // so the size and adapter work.
        pipSubCategoriesList = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES);
        if (pipSubCategoriesList == null)
            pipSubCategoriesList = new ArrayList<>();
        visitedImagesListSize = pipSubCategoriesList.size();

        // specify an adapter
        HorizontalAdapter mAdapter = new HorizontalAdapter(pipSubCategoriesList, this, new
                ImageSize(width / 5, width / 5));
        horizontalRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Checks that storage is writable and reserves an output path in mOutputFilePath. It shows the
     * EXTERNAL_STORAGE_UNAVAILABLE dialog when storage is missing, or an alert when no file name
     * can be made.
     */
    private void startFeather() {
        isItFromGallery = false;
        if (!isExternalStorageAvailable()) {

            showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
        } else {

            File nextFile = getNextFileName();
            if (nextFile != null) {

                mOutputFilePath = nextFile.getAbsolutePath();
                if (TASK == BACKGOUND_TASK) {
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage("Failed to create a new File")
                        .show();
            }
        }
    }

    /**
     * Applies a bundled frame. It shows the frame in ivFrame and decodes the mask. It draws the
     * blurred photo into a new result the size of the mask, then punches the mask out of it. With
     * isFromLocal true the blur is computed afresh from the photo; with false, as from strip taps,
     * the existing blurBitmap is reused.
     */
    public void makeMaskImage(int maskID, int frameID, boolean isFromLocal) {

        // Tapping the frame already shown does nothing, because both ids match.
        if (selectedMaskImage != maskID || selectedFrameImage != frameID) {
            try {
                selectedMaskImage = maskID;
                selectedFrameImage = frameID;

                // displayImage loads the frame asynchronously, while loadImageSync blocks the UI
                // thread until the mask is decoded.
                imageLoader.displayImage("drawable://" + frameID, ivFrame, imageSize);
                Bitmap imgMask = imageLoader.loadImageSync("drawable://" + maskID, imageSize);
                if (result != null && result.isRecycled()) {
                    result.recycle();
                }
                // result takes the mask's decoded size, so the mask drawn at 0,0 covers it
                // exactly; any part of the blur outside that size is clipped.
                result = Bitmap.createBitmap(imgMask.getWidth(), imgMask.getHeight(), Bitmap.Config.ARGB_8888);

                // With no photo path there is nothing to blur; ivBlur keeps its old image and only
                // the frame changes.
                if (!mImageFromGalleryOrCamera.equals("")) {
                    Canvas mCanvas = new Canvas(result);
                    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_OUT scales each existing pixel's alpha by one minus the mask's alpha: a
                    // mask alpha of 255 clears the blur, 0 keeps it, and 128 leaves it about half
                    // transparent.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


                    if (bitmapFromGalleryOrCamera == null)
                        bitmapFromGalleryOrCamera = imageLoader.
                                loadImageSync("file://" + mImageFromGalleryOrCamera, imageSize);

                    if (isFromLocal) {
                        if (blurBitmap != null && !blurBitmap.isRecycled()) {
                            blurBitmap.recycle();
                        }
                        blurBitmap = NativeStackBlur.process(bitmapFromGalleryOrCamera, 25);
                    }

                    mCanvas.drawBitmap(blurBitmap, 0, 0, null);
                    mCanvas.drawBitmap(imgMask, 0, 0, mPaint);
                    mPaint.setXfermode(null);
                    ivBlur.setImageBitmap(result);
                    ivBlur.invalidate();
                    // FIT_XY stretches result to ivBlur's bounds whatever its own aspect ratio.
                    ivBlur.setScaleType(ScaleType.FIT_XY);
                }
                // The mask's pixels are already in result, so it is recycled right after drawing.
                imgMask.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a downloaded frame, taking the frame and mask files from the image loader's disk
     * cache by URL. It always re-blurs the photo. Any exception while loading or drawing ends in a
     * toast and leaves the previous images on screen.
     */
    public void makeMaskImage(String origURL, String thumbURL) {
        try {
            // No bundled frame is shown now, so tapping one in the strip applies it again.
            selectedMaskImage = selectedFrameImage = 0;
            imageLoader.displayImage("file://" + imageLoader.getDiskCache().get
                    (origURL).getAbsolutePath(), ivFrame, imageSize);
            Bitmap imgMask = imageLoader.loadImageSync("file://" + imageLoader.getDiskCache().get
                    (thumbURL).getAbsolutePath(), imageSize);
            if (result != null && result.isRecycled()) {
                result.recycle();
            }
            result = Bitmap.createBitmap(imgMask.getWidth(), imgMask.getHeight(), Bitmap.Config.ARGB_8888);

            if (!mImageFromGalleryOrCamera.equals("")) {
                Canvas mCanvas = new Canvas(result);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


                if (bitmapFromGalleryOrCamera == null)
                    bitmapFromGalleryOrCamera = imageLoader.
                            loadImageSync("file://" + mImageFromGalleryOrCamera, imageSize);

                blurBitmap = NativeStackBlur.process(bitmapFromGalleryOrCamera, 25);

                mCanvas.drawBitmap(blurBitmap, 0, 0, null);
                mCanvas.drawBitmap(imgMask, 0, 0, mPaint);
                mPaint.setXfermode(null);
                ivBlur.setImageBitmap(result);

                // CENTER_INSIDE keeps the aspect ratio of result, unlike the FIT_XY used for
                // bundled frames.
                ivBlur.setScaleType(ScaleType.CENTER_INSIDE);
                ivBlur.invalidate();
                if (imgMask != null && !imgMask.isRecycled())
                    imgMask.recycle();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Problem with this PIP Image", Toast.LENGTH_SHORT).show();
        }
    }

    public void makeMaskImage(boolean isFromLocal) {

        try {
            imageLoader.displayImage("drawable://" + selectedFrameImage, ivFrame, imageSize);
            Bitmap imgMask = imageLoader.loadImageSync("drawable://" + selectedMaskImage, imageSize);
            if (result != null && result.isRecycled()) {
                result.recycle();
            }
            result = Bitmap.createBitmap(imgMask.getWidth(), imgMask.getHeight(), Bitmap.Config.ARGB_8888);

            if (!mImageEditBGPath.equals("")) {
                Canvas mCanvas = new Canvas(result);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


                if (bitmapFromGalleryOrCamera != null && !bitmapFromGalleryOrCamera.isRecycled())
                    bitmapFromGalleryOrCamera.recycle();
                if (isFromLocal)
                    bitmapFromGalleryOrCamera = imageLoader.
                            loadImageSync("file://" + mImageEditBGPath, imageSize);
                else
                    bitmapFromGalleryOrCamera = imageLoader.
                            loadImageSync(String.valueOf(mImageEditBGPath), imageSize);


                if (blurBitmap != null) {
                    if (blurBitmap != null && !blurBitmap.isRecycled())
                        blurBitmap.recycle();
                    blurBitmap = NativeStackBlur.process(bitmapFromGalleryOrCamera, 25);
                    mCanvas.drawBitmap(blurBitmap, 0, 0, null);
                    mCanvas.drawBitmap(imgMask, 0, 0, mPaint);
                    mPaint.setXfermode(null);
                    ivBlur.setImageBitmap(result);
                    ivBlur.invalidate();

                    ivBlur.setScaleType(ScaleType.FIT_XY);
                }
            }
            imgMask.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only RESULT_OK results; a cancelled picker leaves every image as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The strip is reloaded before the frame is applied, so a frame just downloaded
                // and saved to Paper appears in the list.
                case CHANGE_FRAME: {
                    setUpHorizontalPIPImages();
                    makeMaskImage(data.getStringExtra("original_url"), data.getStringExtra("thumb_url"));
                }
                break;
                case ACTION_REQUEST_GALLERY:
                    if (TASK == BACKGOUND_TASK) {
                        mImageEditBGPath = data.getData();
                        makeMaskImage(false);
                        makeMaskImage(false);
                    } else {
                        mImageEditFGPath = data.getData();
                        if (isItFromGallery)
                            ivMove.setImageBitmap(imageLoader.loadImageSync(String.valueOf(mImageEditFGPath),
                                    imageSize));
                        else
                            ivMove.setImageBitmap(imageLoader.loadImageSync("file://" + mImageEditFGPath,
                                    imageSize));
                    }

                    // The interstitial is created in onCreate before any result can arrive, and is
                    // shown only once it has finished loading.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    break;
                case ACTION_REQUEST_FEATHER:

                    if (TASK == BACKGOUND_TASK) {
                        mImageEditBGPath = data.getData();
                        makeMaskImage(true);
                    }

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    break;

                // Code 101 applies a downloaded frame like CHANGE_FRAME but does not rebuild the
                // strip.
                case 101:
                    makeMaskImage(data.getStringExtra("original_url"), data.getStringExtra
                            ("thumb_url"));

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on view identity. Save and Share run tasks whose capture happens in onPreExecute.
     * Download opens the frame catalogue only when a connection exists and passes the photo path
     * along. Its result returns under CHANGE_FRAME.
     */
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnSave) {

            new CaptureImage().execute();
            Utils.trackEvent(TAG, "PIP_Save");

        } else if (v == btnShare) {

            new ShareImage().execute();
            Utils.trackEvent(TAG, "PIP_Share");

        } else if (v == tvChangeFGImage) {
            // TASK is set before the picker opens, so onActivityResult treats the returned image
            // as the foreground.
            TASK = FOREGROUND_TASK;
            openGallery();
            Utils.trackEvent(TAG, "Change_FG");
        } else if (v == tvChangeFGEffect) {
            TASK = FOREGROUND_TASK;
            startFeather();
            Utils.trackEvent(TAG, "Effect_FG");
        } else if (v == ivDownload) {
            if (Utils.isInternetAvailable(this)) {
                Intent showPIPimagesIntent = new Intent(PIPActivity.this, CategoryPIPImagesActivity
                        .class);
                showPIPimagesIntent.putExtra(Utils.PIP_IMAGE_PATH, mImageFromGalleryOrCamera);
                startActivityForResult(showPIPimagesIntent, CHANGE_FRAME);
                Utils.trackEvent(TAG, "PIP_Download");
            } else
                Toast.makeText(this, "No internet connection found", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Order matters here. The width and imageSize must exist before any image loads, tf before
     * initViews, and initViews before getIntentDataFromPreviouseActivity, which writes into
     * ivMove. mInterstitialAd is also set before any result handler uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // A square width by width target, such as 1080 by 1080, used when decoding frames, masks
        // and the photo.
        imageSize = new ImageSize(width, width);
        tf = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
        initViews();
        mInterstitialAd = new InterstitialAd(this);
        Utils.initAds(this, mInterstitialAd);

        getIntentDataFromPreviouseActivity();

        setUpHorizontalPIPImages();

        mGalleryFolder = createAppFolders();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialog that startFeather requests through showDialog when external storage is
        // not mounted.
        if (id == EXTERNAL_STORAGE_UNAVAILABLE) {
            return new AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.external_storage_unavailable)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Views are cleared first so none of them draws a bitmap after it is recycled. Then the three
     * bitmaps this screen created are freed.
     */
    @Override
    protected void onDestroy() {
        ivBlur.setImageBitmap(null);
        ivFrame.setImageBitmap(null);
        ivMove.setImageBitmap(null);
        if (blurBitmap != null && !blurBitmap.isRecycled())
            blurBitmap.recycle();
        if (result != null && !result.isRecycled())
            result.recycle();
        if (bitmapFromGalleryOrCamera != null && !bitmapFromGalleryOrCamera.isRecycled()) {
            bitmapFromGalleryOrCamera.recycle();
            bitmapFromGalleryOrCamera = null;
        }
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Positions below visitedImagesListSize pick a persisted downloaded frame, and the rest index
     * the bundled arrays. With 3 persisted frames, position 1 picks list item 1, and position 4
     * picks bundled index 1, without a new blur.
     */
    @Override
    public void onHorizontalListItemClick(View view, int pos) {

        if (visitedImagesListSize > pos)
            makeMaskImage(pipSubCategoriesList.get(pos).getOrigURL(), pipSubCategoriesList
                    .get(pos).getThumbURL());
        else
            makeMaskImage(Utils.maskImageResource[pos - visitedImagesListSize], Utils
                    .originalImageResource[pos - visitedImagesListSize], false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // 102 is the request code used in captureImage. A grant does not retry the save, so
            // the user is asked to tap Save again.
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(), "Click Save button again to download the image.", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(getApplicationContext(), "Please provide the permission to Save the image", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Captures the composition in onPreExecute, then in onPostExecute offers the JPEG through an
     * ACTION_SEND chooser as a file URI. It shows an error toast when the capture returned null,
     * and after that the interstitial if it has loaded.
     */
    class ShareImage extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        File imageFile = null;

        /**
         * The capture draws the Activity's views, so it runs on the UI thread in onPreExecute and
         * nothing is left for the background.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (imageFile != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(imageFile);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            } else
                Toast.makeText(PIPActivity.this, "An error occured while sharing, please try again", Toast.LENGTH_SHORT).show();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PIPActivity.this, "Please wait...", "Create Image for share...");
            // The capture finishes before the progress dialog is first drawn, because both happen
            // in the same UI-thread call.
            imageFile = captureImage();

        }
    }

    /**
     * Runs the same capture as ShareImage but only reports the saved path, or an error, in a
     * toast; no interstitial is shown.
     */
    class CaptureImage extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        File imageFile = null;

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (imageFile != null) {
                Toast.makeText(PIPActivity.this, "Image Saved at " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(PIPActivity.this, "An error occured while saving an Image, please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PIPActivity.this, "Please wait...", "Saving Image...");
            imageFile = captureImage();

        }
    }
}
