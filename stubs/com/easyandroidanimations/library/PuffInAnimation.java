// Stand-in for the outside animations library, which no registry serves: the puff-in animation.
package com.easyandroidanimations.library;

import android.view.View;

public class PuffInAnimation {

    private static final float START_SCALE = 2;
    private static final long DURATION = 500;
    private final View view;

    public PuffInAnimation(View view) {
        this.view = view;
    }

    /** The view scales down from twice its size to its size while it fades in. */
    public void animate() {
        view.setScaleX(START_SCALE);
        view.setScaleY(START_SCALE);
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1).scaleY(1).alpha(1).setDuration(DURATION);
    }
}
