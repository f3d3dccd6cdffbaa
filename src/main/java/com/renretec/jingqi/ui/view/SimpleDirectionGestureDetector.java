package com.renretec.jingqi.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * <br>
 * 1. new SimpleDirectionGestureDetector(context,
 * 		new SimpleDirectionGestureDetector.OnDirectionListener()).
 * <br>
 * 2. and in the view's onTouchEvent and onInterceptTouchEvent, 
 * it need call the SimpleDirectionGestureDetector.onTouchEvent(event).
 * <br>
 * 3. if the view's parent is a ScrollView, add the function upper.
 * 
 */
public class SimpleDirectionGestureDetector extends GestureDetector {
	
	public SimpleDirectionGestureDetector(OnDirectionListener listener) {
		super(new DirectionGestureListener(listener));
	}
	
	public SimpleDirectionGestureDetector(Context context, OnDirectionListener listener) {
		super(context, new DirectionGestureListener(listener));
	}
	
	public static interface OnDirectionListener {
		/**
		 * 
		 * @return <li>true: indicate the gesture has consumed.
		 * <li>false: the gesture is still active.
		 */
		public boolean onUp();
		/**
		 * 
		 * @return <li>true: indicate the gesture has consumed.
		 * <li>false: the gesture is still active.
		 */
		public boolean onDown();
		/**
		 * 
		 * @return <li>true: indicate the gesture has consumed.
		 * <li>false: the gesture is still active.
		 */
		public boolean onLeft();
		/**
		 * 
		 * @return <li>true: indicate the gesture has consumed.
		 * <li>false: the gesture is still active.
		 */
		public boolean onRight();
	}

	/**
	 * Classifies a fling by the faster axis. Along that axis it needs more than 100 px of travel,
	 * more travel than on the other axis, and more than 200 px/s of speed. A 150 px drag right
	 * with 20 px down at 800 px/s calls onRight().
	 */
	private static class DirectionGestureListener extends SimpleOnGestureListener {

		private int FLING_MIN_DISTANCE;
		private int FLING_MIN_VELOCITY;

		private OnDirectionListener mListener;

		public DirectionGestureListener(OnDirectionListener listener) {
			FLING_MIN_DISTANCE = 100;
			FLING_MIN_VELOCITY = 200;
			mListener = listener;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isHandled = false;
			int distanceX = (int)Math.abs(e1.getX() - e2.getX());
			int distanceY = (int)Math.abs(e1.getY() - e2.getY());
			// A positive velocityX means the finger moved right. A positive velocityY means it
			// moved down.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (distanceX > FLING_MIN_DISTANCE && distanceX > distanceY
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					// 左右
					if (velocityX > 0) {
						// 向右
						if (mListener!=null) {
							isHandled = mListener.onRight();
						}
					} else {
						// 向左
						if (mListener!=null) {
							isHandled = mListener.onLeft();
						}
					}
				}
			} else {
				if (distanceY > FLING_MIN_DISTANCE && distanceY > distanceX
						&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					// 上下
					if (velocityY > 0) {
						// 向下
						if (mListener!=null) {
							isHandled = mListener.onDown();
						}
					} else {
						// 向上
						if (mListener!=null) {
							isHandled = mListener.onUp();
						}
					}
				}
			}
			// Returns false when no listener is set, no threshold is met, or the listener
			// declines. The event then continues to normal handling.
			return isHandled;
		}
		
	}

}
