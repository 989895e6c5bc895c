/*
 * Shows an image in an ImageZoomView with pinch and pan handled by a shared ZoomState and
 * SimpleZoomListener. The image comes either from a "file" extra, decoded at once, or, when the
 * "tag" extra is "file", from MServerDAO.previewAttach run on a background thread for one page.
 * The listener's callbacks post to mHandler: message 1 carries image bytes to decode and show with
 * a fresh zoom state, message 0 carries an error text shown in a dialog that closes the activity.
 * The options menu steps currentPage between 1 and totalPage and downloads that page again.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentaza.mclient.activity.adapter.ImageZoomView;
import com.rentaza.mclient.activity.adapter.SimpleZoomListener;
import com.rentaza.mclient.activity.adapter.ZoomState;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

import java.io.File;

/**
 * this activity is view a image.
 */
public class ActivityImage extends ActivityBase{

	private static final String TAG = "ActivityImage";
	private ImageZoomView zoomView;
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
	/**
	 * Stays 0 until a preview returns a positive page count; written from the download thread.
	 */
	private int totalPage = 0;
	/**
	 * One-based page number sent to previewAttach.
	 */
	private int currentPage = 1;
	private String fileName = "";
	private String filePath = "";
	private String dataFrom = "";
	private String tag = "";
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		File file = null;
		Bundle bundle = this.getIntent().getExtras();
		Log.i(TAG, "bundle:"+bundle);
		if(bundle!=null)
		{	
			fileName = bundle.getString("fileName");
			filePath = bundle.getString("fileLocation");
			dataFrom = bundle.getString("dataFrom");
			tag = bundle.getString("tag");
			if(bundle.containsKey("file"))file = (File)bundle.get("file");
		}
		// Must come before setContentView below, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout linealayout = new LinearLayout(this);
		linealayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		zoomView = new ImageZoomView(this);
		zoomView.setBackgroundColor(Color.BLACK);
		zoomView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		
		linealayout.addView(zoomView,layoutParams);
		
		setContentView(linealayout);
		
		// Created in onCreate on the UI thread, so handleMessage runs there even though the
		// listener is called from the download thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what == 1)
				{
					Log.i(TAG,"updata ui");

					BitmapFactory bm = new BitmapFactory();
					byte[] imgByteArray = (byte[])msg.obj;
					Bitmap bm1= BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length);
					zoomView.setImage(bm1);
					
					mZoomState = new ZoomState();
					zoomView.setZoomState(mZoomState);
					
					mZoomListener = new SimpleZoomListener();
					mZoomListener.setZoomState(mZoomState);
					zoomView.setOnTouchListener(mZoomListener);
					// Each new image gets a new ZoomState, centred at zoom 1.
					resetZoomState();
				}
				if(msg.what == 0)
				{
					new AlertDialog.Builder(ActivityImage.this)
					  .setTitle("提示信息")
					  .setMessage((String)msg.obj)
					  .setNegativeButton("关闭",
					    new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog,int which) {
					    dialog.dismiss();
						ActivityImage.this.finish();
					   }
					  })
					  .show();
				}
			}
		};
		// 图片在mHandler设置之后加载：加载的结果交给mHandler显示
		if(file!=null)
		{
			zoomView.setImage(BitmapFactory.decodeFile(file.getPath()));
			mZoomState = new ZoomState();
			zoomView.setZoomState(mZoomState);
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
			zoomView.setOnTouchListener(mZoomListener);
			resetZoomState();
		}else
		{
			// Only this tag starts a download; any other tag leaves the view empty.
			if(tag != null && !tag.equals("") && tag.equals("file"))
			{
				filePreiew(dataFrom, fileName, filePath, 1);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0,0,0,"上一页");
		menu.add(0,1,1,"下一页");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		Log.i(TAG,"totalPage:"+totalPage);
		switch(item.getItemId())
		{
			case 0:
				// At page 1 only a toast is shown and no download starts.
				if(currentPage == 1)
				{
					Toast.makeText(ActivityImage.this,"当前已是第一页",Toast.LENGTH_SHORT).show();
				}
				if(currentPage > 1)
				{
					currentPage--;
					filePreiew(dataFrom, fileName, filePath, currentPage);
				}
				break;
				
			case 1:
				Log.i(TAG, "totalPage:"+totalPage+"currentPage:"+currentPage);
				// While totalPage is still 0, page 1 is neither equal to nor below it, so "next"
				// does nothing.
				if(currentPage == totalPage)
				{
					Toast.makeText(ActivityImage.this,"当前已是最后一页",Toast.LENGTH_SHORT).show();
				}
				if(currentPage < totalPage)
				{
					currentPage++;
					filePreiew(dataFrom, fileName, filePath, currentPage);
				}
				break;
				
		}
		return super.onMenuItemSelected(featureId, item);
	}
	//view file
	private void filePreiew(final String dataFrom, final String fileName,final String filePath,final int currentPage)
	{
		if(filePath != null && !filePath.equals(""))
		{
			MClientProgressDialog.show(this, "图片下载中", false, null);
			new Thread()
			{
				@Override
				public void run() 
				{
					try {
						// The cache directory and the listener are passed to the DAO; the return
						// value is the page count, and 0 or less is reported as an error with an
						// empty message.
						int tPage = MServerDAO.getInstance().previewAttach("preview", dataFrom, filePath, fileName,getCacheDir().toString(),"",currentPage,listener);
						if(tPage>0)
						{
							totalPage = tPage;
						}else
						{
							listener.onError(new DAOReturnObject(0,"", null));
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
						// Exceptions become error code 1 carrying the exception message, which the
						// handler shows in its dialog.
						listener.onError(new DAOReturnObject(1,e.getMessage()));
					}
				}
			}.start();
		}else
		{
			Log.i(TAG, "line:166;"+filePath);
			// An empty or null path is reported the same way, so the dialog closes the activity.
			listener.onError(new DAOReturnObject(0,"",null));
		}
	}
	
	final DAOAsyncListener listener = new DAOAsyncListener(){
		// Dismisses the progress dialog and hands the message text to mHandler as message 0.
		public void onError(DAOReturnObject returnObject) {
			MClientProgressDialog.dismiss();
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = returnObject.getReturnMessage();
			mHandler.sendMessage(msg);
		}
		public void onSuccess(DAOReturnObject returnObject) {
			Log.i(TAG, "onSuccess");
			MClientProgressDialog.dismiss();
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			// The handler casts this object to byte[] and decodes it as a bitmap.
			msg.obj = returnObject.getReturnObject();
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	* Resets the ImageView's ZoomState
	*/

	private void resetZoomState(){
		// Pan values of 0.5 on both axes centre the image.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}
}
