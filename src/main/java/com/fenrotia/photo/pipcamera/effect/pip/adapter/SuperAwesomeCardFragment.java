/*
 * Shows one PIP category as a grid: onCreate reads the category from the fragment arguments and
 * onCreateView sets a new CustomGridAdapter on the inflated GridView.
 */
package com.fenrotia.photo.pipcamera.effect.pip.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenrotia.photo.pipcamera.R;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPCategory;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class SuperAwesomeCardFragment extends Fragment {

    private static final String PIP_CATEGORY = "pipCateogry";
    private static final String ARG_POSITION = "position";

    private PIPCategory pipCateogry;
    private int position;
    private ImageSize imageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a serializable PIPCategory under this key; without arguments
        // getArguments returns null and this throws.
        pipCateogry = (PIPCategory) this.getArguments().getSerializable(PIP_CATEGORY);
        position = this.getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid_item_pip, container, false);
        GridView gridView = (GridView) v.findViewById(R.id.gridview);
        // A new adapter, and with it a new loader setup and a fresh read of the used list, is made
        // each time the view is created.
        gridView.setAdapter(new CustomGridAdapter(getActivity(), pipCateogry));
        return v;
    }

}
