package com.fenrotia.photo.pipcamera.effect.pip.adapter;

import android.view.View;
import android.widget.ImageView;

import com.fenrotia.photo.pipcamera.R;

/**
 * Holds the image of one grid cell (layout row_grid).
 */
public class CompleteListViewHolder {
    public ImageView mImageView;

    /**
     * base must be an inflated row_grid view, otherwise mImageView is null.
     */
    public CompleteListViewHolder(View base) {
        mImageView = (ImageView) base.findViewById(R.id.ivGridImage);
    }
}
