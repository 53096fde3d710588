/*
 * A TextView button that, after each layout that changes its size or position, moves its compound
 * drawables so each sits beside the text with the pair centered in the content area. It measures
 * the text with the paint, then recomputes the left, right, top and bottom drawable offsets from
 * the content size, the drawable size and the compound padding.
 */
package com.fenrotia.photo.pipcamera.effect.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterDrawableButton extends TextView {
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    /**
     * Reused across layouts so onLayout allocates no rects.
     */
    private Rect textBounds = new Rect();
    private Rect drawableBounds = new Rect();

    public CenterDrawableButton(Context context) {
        this(context, null);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs) {
        // Uses the platform button style so it is styled like a Button.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            CharSequence text = getText();
            // With no text the bounds are empty, so each drawable is centered on its own.
            if (!TextUtils.isEmpty(text)) {
                TextPaint textPaint = getPaint();
                textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            } else {
                textBounds.setEmpty();
            }

            // Shift each compound drawable so it sits next to the centered text
            int drawableWidth, drawableHeight;
            int contentWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
            int contentHeight = getHeight() - (getPaddingBottom() + getPaddingTop());
            Drawable[] drawables = getCompoundDrawables();

            if (drawables[LEFT] != null) {
                drawables[LEFT].copyBounds(drawableBounds);
                drawableWidth = drawableBounds.width();
                // Example: content width 200, text 80, drawable 24, offset 0, padding 8 gives (200
                // - 104) / 2 - 8 = 40.
                int shiftLeft = (contentWidth - (textBounds.width() + drawableWidth) + getRightPaddingOffset()) / 2 - getCompoundDrawablePadding();
                drawableBounds.offsetTo(shiftLeft, drawableBounds.top);
                drawables[LEFT].setBounds(drawableBounds);
            }

            if (drawables[RIGHT] != null) {
                drawables[RIGHT].copyBounds(drawableBounds);
                drawableWidth = drawableBounds.width();
                // The same numbers give (80 + 24 - 200) / 2 + 8 = -40; a negative value moves the
                // right drawable toward the text.
                int shiftLeft = (textBounds.width() + drawableWidth - contentWidth + getLeftPaddingOffset()) / 2 + getCompoundDrawablePadding();
                drawableBounds.offsetTo(shiftLeft, drawableBounds.top);
                drawables[RIGHT].setBounds(drawableBounds);
            }

            if (drawables[TOP] != null) {
                drawables[TOP].copyBounds(drawableBounds);
                drawableHeight = drawableBounds.height();
                // Vertical form of the left case; integer division drops any half pixel.
                int shiftUp = (contentHeight - (textBounds.height() + drawableHeight) + getTopPaddingOffset()) / 2 - getCompoundDrawablePadding();
                drawableBounds.offsetTo(drawableBounds.left, shiftUp);
                drawables[TOP].setBounds(drawableBounds);
            }

            if (drawables[BOTTOM] != null) {
                drawables[BOTTOM].copyBounds(drawableBounds);
                drawableHeight = drawableBounds.height();
                int shiftUp = (textBounds.height() + drawableHeight - contentHeight + getBottomPaddingOffset()) / 2 + getCompoundDrawablePadding();
                drawableBounds.offsetTo(drawableBounds.left, shiftUp);
                drawables[BOTTOM].setBounds(drawableBounds);
            }
        }
    }
}
