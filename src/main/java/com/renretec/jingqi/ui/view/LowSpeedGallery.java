/*
 * Replaces Gallery's momentum fling with a single step: a horizontal drag longer than 20 pixels
 * moves one item, as a D-pad key press would.
 */
package com.renretec.jingqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class LowSpeedGallery extends Gallery {

	public LowSpeedGallery(Context context) {
		super(context);
	}

	public LowSpeedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LowSpeedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean ret = false;
		// Example: a drag from x=100 to x=150 gives 50, sends KEYCODE_DPAD_LEFT and selects the
		// previous item. A drag that ends within 20 pixels of its start returns false and does
		// nothing.
		float distance = e2.getX() - e1.getX();
		if (distance > 20) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			ret = true;
		} else if (distance < -20) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			ret = true;
		}
		return ret;
	}

}
