/*
 * Turns every fling into a single step, so a swipe never carries the gallery past more than one
 * item.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Horizontal gallery of an adapter's views that moves one page per swipe.
 */
public class SidesLipGallery extends Gallery {

    public SidesLipGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX is a swipe to the right, which moves to the previous item, just as
        // pressing left on a D-pad does.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
