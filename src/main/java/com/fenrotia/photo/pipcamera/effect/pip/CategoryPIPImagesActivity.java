/*
 * Fetches a JSON catalogue of frames from the frames_url string resource and shows each category
 * as one page of a ViewPager. onCreate keeps the photo path from the intent and starts
 * LoadCategories. Its background step calls readCategories. Its main-thread step then sets a
 * CategoryPagerAdapter on mViewPager, or, on a null result, toasts and finishes. Until then the
 * pager has no adapter, which is what callers can wait on. Each page is a SuperAwesomeCardFragment
 * built from one PIPCategory passed in its arguments.
 */
package com.fenrotia.photo.pipcamera.effect.pip;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fenrotia.photo.pipcamera.R;
import com.fenrotia.photo.pipcamera.effect.pip.adapter.SuperAwesomeCardFragment;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPCategory;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPSubCategory;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Purpose: showing the frame server's categories, one page of frames each
 */
public class CategoryPIPImagesActivity extends AppCompatActivity {

    /**
     * The photo being framed; CustomGridAdapter hands it back with a frame that is already cached.
     */
    public String cameraOrGalleryImagePath;
    /**
     * Stays without an adapter until the catalogue has loaded, and gets none if loading fails.
     */
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_pip_images);
        cameraOrGalleryImagePath = getIntent().getStringExtra(Utils.PIP_IMAGE_PATH);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The load runs off the main thread, so onCreate returns before any category is known.
        new LoadCategories().execute(getString(R.string.frames_url));
    }

    /**
     * Reads the catalogue: a list of categories, each a name and its images, each image three
     * URLs relative to the catalogue's own.
     */
    private ArrayList<PIPCategory> readCategories(URL catalogueURL) throws Exception {
        InputStream inStream = catalogueURL.openStream();
        String json;
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty stream makes next() throw, which doInBackground turns
            // into a null result.
            json = new Scanner(inStream, "UTF-8").useDelimiter("\\A").next();
        } finally {
            inStream.close();
        }
        JSONArray categories = new JSONObject(json).getJSONArray("categories");
        ArrayList<PIPCategory> pipCategories = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray images = category.getJSONArray("images");
            ArrayList<PIPSubCategory> pipImages = new ArrayList<>();
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.getJSONObject(j);
                pipImages.add(new PIPSubCategory(new URL(catalogueURL, image.getString("sample")).toString(),
                        new URL(catalogueURL, image.getString("thumb")).toString(),
                        new URL(catalogueURL, image.getString("original")).toString()));
            }
            pipCategories.add(new PIPCategory(category.getString("name"), pipImages));
        }
        return pipCategories;
    }

    class LoadCategories extends AsyncTask<String, Void, ArrayList<PIPCategory>> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(CategoryPIPImagesActivity.this, "Please wait...", "Fetching data from server...");
        }

        @Override
        protected ArrayList<PIPCategory> doInBackground(String... urls) {
            try {
                // Every failure is logged and reported as null rather than thrown: the connection,
                // a missing JSON key or a malformed URL. That leaves onPostExecute a single
                // failure case.
                return readCategories(new URL(urls[0]));
            } catch (Exception e) {
                Utils.printLogException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PIPCategory> pipCategories) {
            super.onPostExecute(pipCategories);
            // The dialog is dismissed before either outcome is handled, so it closes on success
            // and on failure alike.
            progressDialog.dismiss();
            if (pipCategories == null) {
                Toast.makeText(CategoryPIPImagesActivity.this, "Problem loading PIP frames", Toast.LENGTH_SHORT).show();
                // The activity closes rather than show an empty pager.
                finish();
            } else
                mViewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), pipCategories));
        }
    }

    class CategoryPagerAdapter extends FragmentPagerAdapter {
        ArrayList<PIPCategory> pipCategories;

        CategoryPagerAdapter(FragmentManager fragmentManager, ArrayList<PIPCategory> pipCategories) {
            super(fragmentManager);
            this.pipCategories = pipCategories;
        }

        @Override
        public Fragment getItem(int position) {
            // The keys are the ones SuperAwesomeCardFragment reads.
            Bundle arguments = new Bundle();
            // FragmentPagerAdapter asks for a page's fragment only when it has none yet for that
            // position. The category therefore goes in through the fragment's arguments, as a
            // Serializable.
            arguments.putSerializable("pipCateogry", pipCategories.get(position));
            arguments.putInt("position", position);
            SuperAwesomeCardFragment fragment = new SuperAwesomeCardFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per category. A catalogue with an empty list gives a pager with no pages,
            // not the failure toast.
            return pipCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The category name serves as the page title.
            return pipCategories.get(position).getName();
        }
    }
}
