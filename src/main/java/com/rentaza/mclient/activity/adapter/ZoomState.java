package com.rentaza.mclient.activity.adapter;

import java.util.Observable;

/**
 * 图片缩放状态
 * <p>panX and panY are the point of the image shown at the centre of the view, as fractions of
 * the image width and height (0.5 = the middle). zoom 1 fits the whole image into the view; 2
 * shows it twice as large. Each setter marks the state changed; notifyObservers then redraws the
 * observing ImageZoomView.
 */
public class ZoomState extends Observable {
	private float panX;
	private float panY;
	private float zoom;

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getZoom() {
		return zoom;
	}

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}
}
