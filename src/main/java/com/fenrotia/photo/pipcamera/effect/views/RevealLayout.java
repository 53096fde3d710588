package com.fenrotia.photo.pipcamera.effect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one of its children at a time; next() hides the shown child and reveals the following
 * one, and after the last child the first one again.
 */
public class RevealLayout extends FrameLayout {

    private static final int REVEAL_DURATION = 300;
    /**
     * Index of the visible child. It starts at the first child.
     */
    private int shownChild = 0;

    public RevealLayout(Context context) {
        super(context);
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Only children present after inflation are set up here. Children added later keep
            // their own visibility.
            getChildAt(i).setVisibility(i == shownChild ? VISIBLE : GONE);
        }
    }

    public void next() {
        // Needs at least one child, otherwise getChildAt returns null.
        getChildAt(shownChild).setVisibility(GONE);
        // Example: with 3 children, index 2 wraps to 0.
        shownChild = (shownChild + 1) % getChildCount();
        View shown = getChildAt(shownChild);
        // Resetting alpha makes every reveal fade in from transparent.
        shown.setAlpha(0);
        shown.setVisibility(VISIBLE);
        shown.animate().alpha(1).setDuration(REVEAL_DURATION);
    }
}
