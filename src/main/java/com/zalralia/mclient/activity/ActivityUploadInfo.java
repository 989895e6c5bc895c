/*
 * Shows the upload tasks saved under "uploadFileInfo.cfg" and keeps their progress bars current.
 * onCreate reads the stored map through MServerSettingInfoDAO, builds one task view per entry with
 * one progress row per file, and wires the title's re-upload button to start AsyncUploadServer.
 * Live updates arrive as Messages on MHandler, which finds views by the ids assigned while
 * building, so the task and file ids in the saved data must match the taskId and progressId each
 * message carries. onDestroy detaches the handler and drops its pending messages.
 */
package com.zalralia.mclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：上传任务详情类
 * 
 * 
 */
public class ActivityUploadInfo extends ActivityBase {

	/**
	 * 上传任务详情页面的布局文件
	 */
	private  LinearLayout mMainView;

	/**
	 * 任务上传成功
	 */
	public final static int UPLOAD_SUCCES = 101;

	/**
	 * 任务上传失败
	 */
	public static final int UPLOAD_FAILED = 102;
	/**
	 * 上传任务等待上传
	 */
	public static final int UPLOAD_WAIT = 103;

	/**
	 * 上传任务文件不存在
	 */
	public static final int FILE_NOT_FOUND = 200;

	/**
	 * 正在上传
	 */
	public static final int UPLOADING = 50;
	/**
	 * 布局填充类，用于加载并设置上传任务的文件的布局
	 */
	private LayoutInflater inflater;
	/**
	 * Cleared when there are no tasks, which makes MHandler ignore every message.
	 */
	private boolean isUploadTask = true;
	private final String TAG = "ActivityUploadInfo";

	private final String uploadFileInfo = "uploadFileInfo.cfg";


	/**
	 * Task key to task map; each task holds "id", "state", "jsonMessage" and an "uploadFiles" map
	 * of per-file maps.
	 */
	private Map<String, Object> uploadList;

	private android.view.View.OnClickListener reUploadListener;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.uploadinfo, null);
		// Never null here, because getUploadFileList substitutes an empty map.
		uploadList = getUploadFileList(uploadFileInfo);
		Log.i(TAG, "********uploadList:" + uploadList);
			
		Log.i(TAG, "50,uploadFileList.size:" + uploadList.size());
		mMainView = showUploadFileInfo(this, uploadList, mainView);
		setContentView(mMainView);
		reUploadListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only starts the service with the "reupload" flag; the screen is not rebuilt, and
				// progress comes back through MHandler.
				Intent uploadIntent = new Intent(ActivityUploadInfo.this, AsyncUploadServer.class);
				uploadIntent.putExtra("reupload", true);
				startService(uploadIntent);
			}
		};
		UICreator.setTitleView(ActivityUploadInfo.this, "上传任务详情", true, "重传",reUploadListener);
		// MHandler is stored in a static field of MServerSettingInfoDAO and is replaced on every
		// onCreate; it is cleared when this activity is destroyed.
		MServerSettingInfoDAO.handler = new MHandler();
		handler = MServerSettingInfoDAO.handler;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		// Clears the shared field only if it still holds this instance's handler, so a newer
		// instance's handler is left in place.
		if (MServerSettingInfoDAO.handler == handler) {
			MServerSettingInfoDAO.handler = null;
		}
		if (handler != null) {
			// A null token removes every pending callback and message, so none reach the views of
			// a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 功能描述：获取上传文件列表
	 * 
	 * 
	 */
	private Map<String, Object> getUploadFileList(String saveName) {
			Log.i(TAG, "getUploadFileList");
			Map<String, Object> uploadFileList = (Map<String, Object>) MServerSettingInfoDAO.getInstance().readObject(saveName);
			// A null read becomes an empty map, so callers can call size() on the result at once.
			if(uploadFileList == null){
				uploadFileList = new HashMap<String, Object>();
			}
			Log.i(TAG, "uploadFileList=====" + uploadFileList.size());
			return uploadFileList;
	}

	/**
	 * 
	 * 功能描述：显示上传文件信息
	 * 
	 * @param uploadFileList
	 */
	@SuppressWarnings("unchecked")
	private LinearLayout showUploadFileInfo(Context context, Map<String, Object> uploadFileList, LinearLayout mainView) {
			Log.i(TAG, "showUploadFileInfo");
			// No tasks: a single notice stands in for the list and live updates are turned off.
			if (uploadFileList == null || uploadFileList.size() == 0) {
				final TextView noUploadInfo = new TextView(context);
				noUploadInfo.setTextSize(20);
				isUploadTask = false;
				noUploadInfo.setText("当前没有上传任务");
				mainView.addView(noUploadInfo);
				return mainView;
			}
			// 获取需要上传的任务
			for (String key : uploadFileList.keySet()) {
				LinearLayout upLoadTaskView = (LinearLayout) inflater.inflate(R.layout.upload_task, null);
				TextView taskNameView = (TextView) upLoadTaskView.findViewById(R.id.task_name);
				HashMap<String, Object> uploadInfo = (HashMap<String, Object>) uploadFileList.get(key);
				Log.i(TAG, "uploadFileList:" + uploadFileList);
				Log.i(TAG, "uploadFileList.get(0):" + uploadFileList.get(0));
				// A task without "id" keeps view id 0.
				int upLoadTaskViewId = 0;
				Log.i(TAG, "uploadInfo:" + uploadInfo);
				if (uploadInfo.containsKey("id")) {
					upLoadTaskViewId = Integer.parseInt(String.valueOf(uploadInfo.get("id")));
				}
				Log.i(TAG, "line:141," + "upLoadTaskViewId:" + upLoadTaskViewId);
				upLoadTaskView.setId(upLoadTaskViewId);
				Log.i(TAG, "141," + "upLoadTaskViewId:" + upLoadTaskViewId);
				HashMap<String, Object> jsonMessage = (HashMap<String, Object>) uploadInfo.get("jsonMessage");
				
				// The task's state picks its heading; FILE_NOT_FOUND and unknown codes fall to
				// default and leave the layout's own text.
				int uploadState = Integer.parseInt(String.valueOf(uploadInfo.get("state")));
				switch (uploadState) {
				// 上传中
				case UPLOADING:
					taskNameView.setText("正在上传");
					break;
				// 文件上传成功
				case UPLOAD_SUCCES:
					taskNameView.setText("上传成功");
					break;
				// 文件上传失败
				case UPLOAD_FAILED:
					taskNameView.setText("上传失败");
					break;
				case UPLOAD_WAIT:
					taskNameView.setText("等待上传");
					break;
				default:
					break;
				}
				HashMap<String, Object> uploadFiles = (HashMap<String, Object>) uploadInfo.get("uploadFiles");
				for (String mkey : uploadFiles.keySet()) {
					Log.i(TAG, "mKey:" + mkey + "," + "uploadFiles:" + uploadFiles);
					HashMap<String, Object> uploadFile = new HashMap<String, Object>();
					uploadFile = (HashMap<String, Object>) uploadFiles.get(mkey);
					// Null or empty file entries are skipped and get no row.
					if (uploadFile == null || uploadFile.size() == 0) {
						continue;
					}
					String fileName = (String) uploadFile.get("fileName");
					String fileNamePath = (String) uploadFile.get("fileNamePath");
					Log.i(TAG, "line:162," + "uploadFile:" + uploadFile);

					int progressViewId = Integer.parseInt(String.valueOf(uploadFile.get("id")));
					int state = Integer.parseInt(String.valueOf(uploadFile.get("state")));
					int progress = Integer.parseInt(String.valueOf(uploadFile.get("progress")));
					LinearLayout uploadFileView = (LinearLayout) inflater.inflate(R.layout.progress, null);
					TextView fileNameView = (TextView) uploadFileView.findViewById(R.id.fileName);
					ProgressBar progressView = (ProgressBar) uploadFileView.findViewById(R.id.fileprogress);
					// The file's "id" becomes this ProgressBar's view id, which MHandler later
					// looks up as progressId.
					progressView.setId(progressViewId);
					fileNameView.setText(fileName);
					// A failed task shows every file bar at 0, whatever progress was saved.
					if (uploadState == UPLOAD_FAILED) {
						progressView.setProgress(0);
					} else {
						progressView.setProgress(progress);
					}

					upLoadTaskView.addView(uploadFileView);

				}
				mainView.addView(upLoadTaskView);
			}

			return mainView;
	}

	/**
	 * Applies progress messages from the upload side, reading the bundle keys "isOver",
	 * "progressId", "taskId" and "progress".
	 */
	public class MHandler extends Handler {

		public MHandler() {
			super();
		}
		public MHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			if (isUploadTask) {
				android.os.Bundle bundle = msg.getData();
				boolean isOver = bundle.getBoolean("isOver");
				int progressId = bundle.getInt("progressId");
				int taskViewId = bundle.getInt("taskId");
				int progress = bundle.getInt("progress");
				Log.i(TAG, "line:212:" + "progress:" + progress + "," + "progressId" + progressId + ","
						+ "progressId:" + progressId);
				Log.i(TAG, "line:212," + "taskViewId:" + taskViewId);
				// Messages for a task with no view on screen are dropped.
				LinearLayout taskVIew = (LinearLayout) mMainView.findViewById(taskViewId);
				if (taskVIew != null) {
					Log.i(TAG, "taskView is not null");
					TextView taskName = (TextView) taskVIew.findViewById(R.id.task_name);
					// Looked up across the whole activity, not only inside the task view.
					ProgressBar progressView = (ProgressBar) findViewById(progressId);
					// isOver marks the task successful and fills the bar to 100, ignoring the
					// progress value sent.
					if (isOver) {
						taskName.setText("上传成功");
						if (progressView != null) {
							progressView.setProgress(100);
						}
					} else {
						taskName.setText("正在上传");
						if (progressView != null) {
							progressView.setProgress(progress);
						}
					}

				}

			}

		}

	}

}
