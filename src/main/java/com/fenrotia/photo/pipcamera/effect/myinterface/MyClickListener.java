package com.fenrotia.photo.pipcamera.effect.myinterface;

import android.view.View;

/**
 * Told which item of the horizontal frame list was tapped.
 */
public interface MyClickListener {

    /**
     * pos is the tapped item's adapter position in the strip.
     */
    void onHorizontalListItemClick(View view, int pos);
}
