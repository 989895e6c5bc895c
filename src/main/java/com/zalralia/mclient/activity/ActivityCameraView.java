/*
 * Full-screen landscape camera screen. The surface callbacks open the camera, set up the preview
 * and release the camera. The snap button takes a picture only while the preview runs.
 * pictureCallback writes the picture as a JPEG into the cache directory and then signals handler,
 * which shows the save and drop controls. Save returns the file name and path as the activity
 * result; drop deletes the file and restarts the preview.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照Activity
 */
public class ActivityCameraView extends ActivityBase implements SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private ImageButton snap;
	private TextView saveText;
	private TextView dropText;
	private ImageButton snapSave;
	private ImageButton snapDrop;
	
	/**
	 * Gates the snap button. It is set once the preview is configured, and cleared after a capture
	 * and when the surface is destroyed.
	 */
	private boolean mPreviewRunning = false;
	/**
	 * Set after the first picture is saved and never cleared; the back key recycles the bitmap
	 * only when it is set.
	 */
	private boolean isSnapFlag = false;
	
	/**
	 * Set before each write, then used by save and drop to locate the file in the cache directory.
	 */
	private String tempFileName;
	
	/**
	 * A static field, so the latest bitmap is shared by every instance of this activity.
	 */
	private static Bitmap bm = null;

	/**
	 * Runs only after the file has been written. The snap button stays hidden from the moment it
	 * was clicked until drop shows it again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isSnapFlag = true;
			mPreviewRunning = false;
			snapSave.setVisibility(View.VISIBLE);
			snapDrop.setVisibility(View.VISIBLE);
			saveText.setVisibility(View.VISIBLE);
			dropText.setVisibility(View.VISIBLE);
		};
	};
	/**
	 * The shutter callback and raw callback do nothing; only pictureCallback handles the image.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {

		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {

		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
			try {
				bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);

				File myCaptureFile = getCacheDir();
				// The name is "snap" plus the current time in milliseconds, so pictures taken at
				// different moments get different files.
				String fileName = "snap" + System.currentTimeMillis() + ".jpg";
				tempFileName = fileName;
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile + "/" + fileName));
					try {
						// The decoded bitmap is re-encoded as JPEG at quality 80, not saved as the
						// camera's original bytes.
						ActivityCameraView.bm.compress(Bitmap.CompressFormat.JPEG, 80,
								bos);
						bos.flush();
					} finally {
						bos.close();
					}
				} catch (Exception e) {
					// A write failure is logged, the partial file is removed and the error is
					// passed to the outer catch, which shows the error dialog.
					Log.e("Take Picture Error", e.getMessage());
					new File(myCaptureFile, fileName).delete();
					throw e;
				}
				// The save and drop controls appear only when the write succeeded.
				handler.sendEmptyMessage(0);

			} catch (Exception e) {
				e.printStackTrace();
				new AlertDialog.Builder(ActivityCameraView.this).setTitle(
						"错误信息").setMessage(e.toString())
						.setNeutralButton("关闭",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dlg,
											int sumthin) {
										ActivityCameraView.this.finish();
									}
								}).show();
			}
		}
	};

	/**
	 * All setup runs inside one try block; any failure shows a dialog whose button finishes the
	 * activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			// requestWindowFeature must come before setContentView; Android does not allow the
			// feature to be requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.camera_surface);
			mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
			mSurfaceHolder = mSurfaceView.getHolder();

			snap = (ImageButton) findViewById(R.id.snap);
			snapSave = (ImageButton) findViewById(R.id.snap_save);
			snapDrop = (ImageButton) findViewById(R.id.snap_drop);
			saveText = (TextView) findViewById(R.id.save_text);
			dropText = (TextView) findViewById(R.id.drop_text);

			snap.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Clicks are ignored until the preview runs, and the button is hidden so only
					// one capture is pending at a time.
					if (mPreviewRunning) {
						mCamera.takePicture(shutterCallback, rawCallback,
								pictureCallback);
						snap.setVisibility(View.INVISIBLE);
					}
				}
			});

			snapSave.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The result carries "fileName" and "fileLocation", the cache path plus "/"
					// plus the name. The bitmap is then recycled because only the file is passed
					// on.
					bundle.putString("fileName", tempFileName);
					String fileLocation = getCacheDir().toString();
					bundle.putString("fileLocation", fileLocation + "/" + tempFileName);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					if (null != bm && !bm.isRecycled()) {
						bm.recycle(); // 回收图片所占的内存
					}
					finish();
				}
			});

			snapDrop.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Drop removes the file, restores the snap-only controls and restarts the
					// preview on the same camera.
					File tempFile =new File(getCacheDir() + "/" + tempFileName);
					if (tempFile.exists() && tempFile.isFile()) {
						tempFile.delete();
					}
					snapSave.setVisibility(View.INVISIBLE);
					snapDrop.setVisibility(View.INVISIBLE);
					saveText.setVisibility(View.INVISIBLE);
					dropText.setVisibility(View.INVISIBLE);
					snap.setVisibility(View.VISIBLE);
					mCamera.startPreview();
					mPreviewRunning = true;
					if (null != bm && !bm.isRecycled()) {
						bm.recycle(); // 回收图片所占的内存
					}
				}
			});

			// Registers this activity so that surface creation, change and destruction drive the
			// camera.
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityCameraView.this).setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							ActivityCameraView.this.finish();
						}
					}).show();
		}
	}

	/**
	 * Back finishes the activity at once and returns true to consume the key; all other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSnapFlag && null != bm && !bm.isRecycled()) {
				bm.recycle(); // 回收图片所占的内存
			}
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	/**
	 * Opens the camera and looks the controls up again, so that at first only the snap button
	 * shows.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera = Camera.open();
		ImageButton snap = (ImageButton) findViewById(R.id.snap);
		ImageButton snapSave = (ImageButton) findViewById(R.id.snap_save);
		ImageButton snapDrop = (ImageButton) findViewById(R.id.snap_drop);
		TextView saveText = (TextView) findViewById(R.id.save_text);
		TextView dropText = (TextView) findViewById(R.id.drop_text);
		snapSave.setVisibility(View.INVISIBLE);
		snapDrop.setVisibility(View.INVISIBLE);
		saveText.setVisibility(View.INVISIBLE);
		dropText.setVisibility(View.INVISIBLE);
		snap.setVisibility(View.VISIBLE);
	}

	/**
	 * The camera is configured only while the preview is not running; a later surface change just
	 * keeps the flag set.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			if (!mPreviewRunning) {
				Camera.Parameters p = mCamera.getParameters(); // 获取相机参数

				p.set("rotation",90);
				// 相机不支持surface的尺寸时，使用它支持的第一个预览尺寸
				Camera.Size size = p.getSupportedPreviewSizes().get(0);
				for (Camera.Size s : p.getSupportedPreviewSizes()) {
					if (s.width == w && s.height == h) {
						size = s;
					}
				}
				p.setPreviewSize(size.width, size.height);
				// The picture size is fixed at 1024x768, whatever sizes the camera reports.
				p.setPictureSize(1024, 768);
				mCamera.setParameters(p);

				try {
					mCamera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
					// The IOException is rethrown to the outer catch, which shows the error dialog
					// and skips startPreview.
					throw e;
				}
				mCamera.startPreview();
			}
			mPreviewRunning = true;
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityCameraView.this).setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							ActivityCameraView.this.finish();
						}
					}).show();
		}
	}

	/**
	 * Clearing the flag makes the next surfaceChanged configure the camera again after
	 * surfaceCreated reopens it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.stopPreview();
		mCamera.release();
		mPreviewRunning = false;
	}
}
