/*
 * Draws a bitmap zoomed and panned according to a ZoomState, and redraws whenever that state
 * notifies its observers. onDraw turns the scaled size and the pan fractions into a destination
 * rectangle. SimpleZoomListener reads getScaledWidth and getScaledHeight to convert finger
 * movement into pan fractions.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 可缩放、拖动的图片View
 * <p>Draws the bitmap scaled and moved as its ZoomState says and redraws whenever the state
 * notifies. Without a state the whole bitmap is drawn fitted and centred.
 */
public class ImageZoomView extends View implements Observer {
	private Bitmap mBitmap;
	private ZoomState mState;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();

	public ImageZoomView(Context context) {
		super(context);
	}

	/**
	 * 设置显示的图片
	 */
	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	/**
	 * 设置缩放状态，并观察它的变化
	 */
	public void setZoomState(ZoomState state) {
		// Unregisters from the old state so its notifications stop invalidating this view. The new
		// state must not be null, since addObserver is called on it.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	/**
	 * Any notifyObservers on the state only schedules onDraw; data is ignored.
	 */
	public void update(Observable observable, Object data) {
		invalidate();
	}

	/**
	 * 图片在当前缩放下的显示宽度（像素）
	 */
	float getScaledWidth() {
		// Gives 0 with no bitmap, so callers can test width > 0 before dividing by it.
		return mBitmap == null ? 0 : mBitmap.getWidth() * getScale();
	}

	/**
	 * 图片在当前缩放下的显示高度（像素）
	 */
	float getScaledHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight() * getScale();
	}

	// 缩放1时整张图片刚好放进View
	private float getScale() {
		// The smaller ratio keeps the whole bitmap inside the view. For a 400x300 view and an
		// 800x400 bitmap, min(0.5, 0.75) = 0.5, so zoom 2 draws it at 800x400. Callers must ensure
		// a non-null bitmap of nonzero size.
		float fit = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		return mState == null ? fit : fit * mState.getZoom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A zero-sized bitmap would make the fit ratio divide by zero.
		if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
			return;
		}
		float panX = mState == null ? 0.5f : mState.getPanX();
		float panY = mState == null ? 0.5f : mState.getPanY();
		float width = getScaledWidth();
		float height = getScaledHeight();
		// 图片上(panX, panY)处的点画在View中心
		mRectDst.left = getWidth() / 2f - panX * width;
		mRectDst.top = getHeight() / 2f - panY * height;
		mRectDst.right = mRectDst.left + width;
		mRectDst.bottom = mRectDst.top + height;
		// A null source rectangle stretches the whole bitmap into mRectDst.
		canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
	}
}
