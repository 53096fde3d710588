/*
 * Lets the user start a picture-in-picture edit from a photo, either taken with the camera or
 * picked from the gallery through EasyImage, or handed in by the launching intent. Tapping the PIP
 * label resets the static mode flags, turns on PIP mode and reveals the camera and gallery buttons
 * with a delayed puff-in. A button tap records the source in selectType and launches the picker.
 * The result comes back through onActivityResult to defaultCallBack, which sends the first picked
 * file's path to PIPActivity and then shows an interstitial ad. The mode flags are static, so
 * every instance of this activity in the process shares them.
 */
package com.fenrotia.photo.pipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotia.photo.pipcamera.effect.pip.PIPActivity;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.fenrotia.photo.pipcamera.effect.views.CenterDrawableButton;
import com.fenrotia.photo.pipcamera.effect.views.RevealLayout;
import com.fenrotia.photo.pipcamera.pl.aprilapps.easyphotopicker.DefaultCallback;
import com.fenrotia.photo.pipcamera.pl.aprilapps.easyphotopicker.EasyImage;
import com.easyandroidanimations.library.PuffInAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChooserActivity extends Activity implements View.OnClickListener {


	public static final int REQUEST_FOR_AVIARY = 501;
	public static final int REQUEST_CODE_FOR_BLENDER = 2809;
	public static final int REQUEST_CODE_FOR_OVERLAY = 2989;
	private static final int PLUS_ONE_REQUEST_CODE = 8;

	/**
	 * Static, so the chosen source is kept if this activity is recreated in the same process;
	 * onImagesPicked compares it against the constants below.
	 */
	private static int selectType = 0;
	private static boolean isPIP = false;
	private static boolean isAviary = false;
	private static boolean isMirror = false;
	private static boolean isShape = false;
	private static boolean isMixer = false;
	private static boolean isBlender = false;
	private static boolean isOverlay = false;

	private static boolean isNotification = false;
	/**
	 * True once the camera and gallery options have been revealed or used; onBackPressed then
	 * spends one back press on the reveal layout instead of finishing.
	 */
	private static boolean revelAnimationClick = false;
	/**
	 * The camera and gallery PIP codes (0 and 1) are the values onImagesPicked routes to
	 * PIPActivity.
	 */
	private static int CAMERA_WITH_PIP = 0;
	private static int GALLERY_WITH_PIP = 1;
	private static int CAMERA_WITH_AVIARY = 3;
	private static int GALLERY_WITH_AVIARY = 4;

	boolean isGallery;
	boolean isCamera;
	String mOutputFilePath;
	boolean inRevelLayout = false;

	RevealLayout mRevealLayout;
	private CenterDrawableButton cameraCDButton, galleryCDButton;
	com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	ImageView ivPIP;
	TextView tvPIP;
	/**
	 * Receives the results that onActivityResult hands to EasyImage.handleActivityResult.
	 */
	DefaultCallback defaultCallBack = new DefaultCallback() {
		@Override
		public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
			
		}

		@Override
		public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
			// Only the first file is used even if several come back, and an empty list does
			// nothing.
			if (imageFiles != null && imageFiles.size() > 0) {
				File file = imageFiles.get(0);
				if (selectType == CAMERA_WITH_PIP || selectType == GALLERY_WITH_PIP) {
					openPIP(file);
					Utils.displayFullScreenAds(mInterstitialAd);
				} else if (selectType == CAMERA_WITH_AVIARY) {				
				} else if (selectType == GALLERY_WITH_AVIARY) {
					
				}
			}
		}

		@Override
		public void onCanceled(EasyImage.ImageSource source, int type) {
			// remove the taken photo if it was canceled
			if (source == EasyImage.ImageSource.CAMERA) {
				File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ChooserActivity.this);
				if (photoFile != null) photoFile.delete();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chooser_menu);

		Intent intent = getIntent();
		// Any exception during view lookup or intent handling is printed and swallowed, leaving
		// the activity open with whatever was set up before it.
		try {
			mRevealLayout = (RevealLayout) findViewById(R.id.revelLayout);
			cameraCDButton = (CenterDrawableButton) findViewById(R.id.cameraCDButton);
			galleryCDButton = (CenterDrawableButton) findViewById(R.id.galleryCDButton);
			tvPIP = (TextView) findViewById(R.id.tvPIP);
			ivPIP = (ImageView) findViewById(R.id.ivPIP);


			cameraCDButton = (CenterDrawableButton) findViewById(R.id.cameraCDButton);
			galleryCDButton = (CenterDrawableButton) findViewById(R.id.galleryCDButton);
			cameraCDButton.setOnClickListener(this);
			galleryCDButton.setOnClickListener(this);
			// Only these three views get click handling, and onClick dispatches on their ids.
			tvPIP.setOnClickListener(this);

			
			mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
			Utils.initAds(this,null);

			// Its own try block, so a failure reading the network country, such as a null
			// telephony service, is only logged and the intent handling below still runs.
			try {
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String countryCodeValue = manager.getNetworkCountryIso();
				Utils.trackEvent("Country",countryCodeValue);
			}catch(Exception e) {
				Utils.printLogException(e);
			}

			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (intent != null)
			{
				Uri data = intent.getData();
				// Shared Google Photos content URIs are copied into a local cache file, which
				// PIPActivity then opens.
				if (data != null && data.toString()!=null && data.toString().startsWith("content://com.google.android.apps.photos.content"))
				{
					// Null when the content can't be opened or copied, in which case nothing is
					// opened.
					Uri copiedUri = convertInputStreamToUri(intent);
					if (copiedUri != null) openPIP(copiedUri.getPath());
				}
				// The key is CollegeApplication's PIP field, so a caller can pass an image path as
				// a string extra under "PIP" and go straight to the editor; a failed cast lands in
				// the outer catch.
				if (getIntent().getStringExtra(((CollegeApplication) getApplication()).PIP) != null) {
					openPIP(getIntent().getStringExtra(((CollegeApplication) getApplication()).PIP));
				}
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}


	}

	// Copies the shared content into a cache file and returns its path, or null on failure
	private Uri convertInputStreamToUri(Intent intent) throws IOException {

			// Reset to null on a failed open or write, so the caller gets null instead of a
			// half-written copy.
			File streamFile = null;
			try {
			InputStream inStream = getContentResolver().openInputStream(intent.getData());

			if (inStream != null) {
				try {
					// Fixed name in the cache directory, so each shared image overwrites the
					// previous copy.
					streamFile = new File(this.getCacheDir(), "temp.jpg");
					FileOutputStream fileOutStream = new FileOutputStream(streamFile);
					try {
						// Copies in 4 KB chunks until read returns -1, writing only count bytes
						// from each chunk; a 10,000-byte image takes reads of 4096, 4096 and 1808.
						byte[] buffer = new byte[4096];
						int count;
						try {
							while ((count = inStream.read(buffer)) != -1) {
								fileOutStream.write(buffer, 0, count);
							}
							fileOutStream.flush();
						} finally {
							fileOutStream.close();
						}
					} catch (Exception e) {
						Utils.printLogException(e);
						streamFile = null;
					}
				} finally {
					// The input is closed whether or not the copy succeeded, and an IOException
					// from closing is not caught here but passed to the caller.
					inStream.close();
				}
			}
			} catch (FileNotFoundException e) {
			Utils.printLogException(e);
			streamFile = null;
			}
		// Parsing a bare absolute path gives a Uri with no scheme, so getPath() in onCreate
		// returns that same file path.
		return (streamFile != null) ? Uri.parse(streamFile.getAbsolutePath()) : null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Always advances the reveal layout, but launches the gallery only when PIP mode was chosen
	 * from the PIP label first.
	 */
	private void onGalleryClick() {
		isGallery = true;
		isCamera = false;
		inRevelLayout = false;
		mRevealLayout.next();
		if (isPIP) {
			Utils.trackEvent("ChooserActivity","PIP_GALLERY_OPEN");
			selectType = GALLERY_WITH_PIP;
			openGallery();
		}
	}

	private void onCameraClick() {
		isGallery = false;
		isCamera = true;
		inRevelLayout = false;
		mRevealLayout.next();
		if (isPIP) {
			Utils.trackEvent("ChooserActivity","PIP_CAMERA_OPEN");
			selectType = CAMERA_WITH_PIP;
			EasyImage.openCamera(this, 0);
		}
	}

	private void openGallery() {
		Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Needs both an app that handles ACTION_PICK on external images and EasyImage's own
		// gallery check; otherwise only a toast is shown.
		if (gallery.resolveActivity(this.getPackageManager()) != null && EasyImage.canDeviceHandleGallery(this)) {
			EasyImage.openGallery(this, 0);
		} else {
			Toast.makeText(this, "Please doownload Gallery app from playstore", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Entry point from the PIP label: clears every mode flag so that only isPIP ends up set, then
	 * shows the camera and gallery choices.
	 */
	private void openPIP() {
		reset();
		// Clears the stored choose_new_pip preference if it is set; a missing value reads as
		// false.
		if (Utils.getValue(this, "choose_new_pip", false)) {
			Utils.saveValue(this, "choose_new_pip", false);
		}

		isPIP = true;
		revelAnimationClick = true;
		showGalleryORCameraAnimatedOption();
	}

	/**
	 * Both overloads start PIPActivity with the image path in the Utils.PIP_IMAGE_PATH extra.
	 */
	private void openPIP(File file) {
		Intent pipIntent = new Intent(this, PIPActivity.class);
		pipIntent.putExtra(Utils.PIP_IMAGE_PATH, file.getAbsolutePath());
		startActivity(pipIntent);		
	}

	private void openPIP(String filepath) {
		Intent pipIntent = new Intent(this, PIPActivity.class);
		pipIntent.putExtra(Utils.PIP_IMAGE_PATH, filepath);
		startActivity(pipIntent);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tvPIP:
				openPIP();

				break;
			case R.id.galleryCDButton:
				onGalleryClick();
				// Set after the click handler, so the next back press goes to the reveal layout.
				revelAnimationClick = true;
				break;
			case R.id.cameraCDButton:
				onCameraClick();
				revelAnimationClick = true;
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// request codes used by EasyImage
		if (requestCode == 9068 || requestCode == 4972 || requestCode == 2924) {
			EasyImage.handleActivityResult(requestCode, resultCode, intent, this, defaultCallBack);

		}
	}

	@Override
	public void onBackPressed() {
		// The first back press after the options were shown calls next() on the reveal layout and
		// clears the flag; the one after that finishes the activity as usual.
		if (revelAnimationClick) {
			revelAnimationClick = false;
			mRevealLayout.next();
		} else {
			super.onBackPressed();
		}
	}

	void showGalleryORCameraAnimatedOption() {
		inRevelLayout = true;
		mRevealLayout.next();
		// Hidden until the puff-in animation runs.
		galleryCDButton.setAlpha(0);
		cameraCDButton.setAlpha(0);

		// A background thread waits 500 ms without blocking the UI thread, then posts the
		// animations back with runOnUiThread because views must be changed on the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(500);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new PuffInAnimation(cameraCDButton)
								.animate();
						new PuffInAnimation(galleryCDButton).animate();
					}
				});
			}
		});
		thread.start();

	}

	/**
	 * Clears all mode flags; openPIP() then sets isPIP, so only one mode is active at a time.
	 */
	void reset() {
		isPIP = false;
		isMirror = false;
		isShape = false;
		isMixer = false;
		isOverlay = false;
		isBlender = false;
		isAviary = false;
	}

}
