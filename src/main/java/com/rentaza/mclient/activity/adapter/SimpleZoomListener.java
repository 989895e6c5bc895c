/*
 * Turns touches on an ImageZoomView into ZoomState changes: one finger pans and two fingers
 * pinch-zoom. Between events it keeps the last touch point and the last finger spacing. Each
 * change is written to the state, then notifyObservers makes the observing view redraw. With no
 * state set it returns false and consumes nothing.
 */
package com.rentaza.mclient.activity.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * ImageZoomView的触屏监听：单指拖动图片，双指张合缩放
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private ZoomState mState;
	// 上次触点位置
	private float mX;
	private float mY;
	// 上次两指间距，0表示不在缩放
	private float mSpacing;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			mSpacing = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指从当前位置继续拖动
			mSpacing = 0;
			// Index of the lifted finger; the other of pointers 0 and 1 continues the drag, which
			// avoids a jump.
			int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int other = index == 0 ? 1 : 0;
			mX = event.getX(other);
			mY = event.getY(other);
			break;
		case MotionEvent.ACTION_MOVE:
			// mSpacing > 0 means a pinch began at POINTER_DOWN. Zoom scales by the spacing ratio:
			// at zoom 1, going from 100 to 150 gives 1.5. The new spacing is then stored, so the
			// next move is relative to it.
			if (event.getPointerCount() >= 2 && mSpacing > 0) {
				float spacing = spacing(event);
				// Zero spacing is skipped, since it would later be the divisor.
				if (spacing > 0) {
					mState.setZoom(mState.getZoom() * spacing / mSpacing);
					mState.notifyObservers();
					mSpacing = spacing;
				}
			} else if (event.getPointerCount() == 1) {
				float dx = event.getX() - mX;
				float dy = event.getY() - mY;
				// The cast requires this listener to be attached to an ImageZoomView.
				ImageZoomView view = (ImageZoomView) v;
				float width = view.getScaledWidth();
				float height = view.getScaledHeight();
				if (width > 0 && height > 0) {
					// 图片跟着手指移动，中心点反向移动
					mState.setPanX(mState.getPanX() - dx / width);
					mState.setPanY(mState.getPanY() - dy / height);
					mState.notifyObservers();
				}
				// The last point updates even when nothing was drawn.
				mX = event.getX();
				mY = event.getY();
			}
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	// 两指间距
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
