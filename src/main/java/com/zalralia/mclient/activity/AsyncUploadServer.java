/*
 * Runs queued upload tasks in the background; each task holds a map of files plus a jsonMessage. A
 * task is done once every file has gone to the server in 65536-byte pieces and the button action
 * described in jsonMessage has been submitted. onCreate loads the saved task map, puts each task
 * back to waiting and starts one worker thread, and onStart adds tasks from intents or resets them
 * for a retry. The worker walks the shared static map, removes finished tasks and marks the others
 * failed, and saves the whole map after each such change. Progress and completion go as messages
 * to MServerSettingInfoDAO.handler when it is set, and onDestroy stops the loops through the
 * volatile flag and saves the map.
 */
package com.zalralia.mclient.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.Unique;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 异步上传后台服务
 */
public class AsyncUploadServer extends Service {

	private static final String TAG = "AsyncUploadServer";

	// 上传结果标识常量
	/** 上传中 */
	public static final int UPLOADING = 50;
	/** 文件未找到 */
	public static final int FILE_NOT_FOUND = 200;

	/** 上传成功 */
	public static final int UPLOAD_SUCCES = 101;
	/** 上传失败 */
	public static final int UPLOAD_FAILED = 102;
	/** 等待上传 */
	public static final int UPLOAD_WAIT = 103;

	/**
	 * Chunk size for each upload call: 2 * 1024 * 32 = 65536 bytes. A file of 150000 bytes is sent
	 * as 65536, 65536 and a last piece of 18928.
	 */
	private static long PER_UPLOAD_BYTES = 2 * 1024 * 32;

	/** 需要上传的任务列表 */
	private static Map<String, Object> uploadList;

	/** 需要上传的任务 */
	private HashMap<String, Object> uploadInfo;

	/**
	 * Static, so it holds the worker started by the latest onCreate. onDestroy interrupts it to
	 * wake it from a sleep between passes or from the wait in submitJsonMessage.
	 */
	private static Thread mThread = null;

	/**
	 * Name under which MServerSettingInfoDAO reads and writes the whole task map. onCreate
	 * restores from it, and additions, removals and failures are written back under it.
	 */
	private final String uploadFileSaveName = "uploadFileInfo.cfg";

	private NotificationManager mNotManager;
	/**
	 * One notification object, filled in by showNotifiaction and shown under NOTIFICATION_ID.
	 */
	private Notification mNotification;

	/**
	 * Outcome of the latest submitJsonMessage call. The DAO listener callbacks write it, and the
	 * worker reads it after the latch wait releases it.
	 */
	private boolean result = false;

	/**
	 * Written in onDestroy and read by the worker loop and the chunk loop, which run on another
	 * thread; volatile makes the write visible to them without other locking.
	 */
	private volatile boolean isStop = false;

	/**
	 * The same id is used for notify in showNotifiaction and for cancel in onDestroy, so
	 * destroying the service removes the notification it showed.
	 */
	private static final int NOTIFICATION_ID = 100;

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Order matters here: the map must exist before setUploadListState walks it and before the
	 * worker's first pass, and the notification manager must be fetched before showNotifiaction
	 * calls notify on it.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// The saved list is loaded before the worker thread starts, because the thread reads the
		// static uploadList from its first pass on. onStart adds tasks while the thread goes
		// through the list, so the list is a concurrent one.
		uploadList = new ConcurrentHashMap<String, Object>(getUploadFileList(uploadFileSaveName));
		// Every restored task, whether it was saved as failed or as waiting, is put back to
		// waiting, so the worker tries it again on its first pass.
		setUploadListState();

		mNotManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification();
		Context context = getApplicationContext();
		showNotifiaction(context, NOTIFICATION_ID);

		// The running loops read the field, so setting it in onDestroy stops the thread.
		mThread = upLoadThread(isStop);
		mThread.start();

	}

	/**
	 * The flag is set first so both loops end at their next check. The map is saved before its
	 * static reference is cleared, because saveUploadFileList writes nothing for a null map.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		isStop = true;
		saveUploadFileList(uploadList, uploadFileSaveName);
		uploadList = null;
		try {
			// Wakes the worker if it is sleeping or blocked in the latch wait. Each of those
			// catches the InterruptedException, and the loops then see isStop.
			mThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mNotManager.cancel(NOTIFICATION_ID);

	}

	/**
	 * The default onStartCommand of Service hands each start request to this method. A request
	 * with neither the reupload flag nor an uploadInfo extra changes nothing.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent carries no task, so nothing is queued.
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		boolean reUpload = intent.getBooleanExtra("reupload", false);
		if (reUpload) {
			// A reset is enough for a retry, because the worker acts on any task in the waiting
			// state on its next pass.
			setUploadListState();
		} else {
			Log.i(TAG, "onStart: bundle:" + bundle);
			if (bundle != null) {
				if (bundle.containsKey("uploadInfo")) {
					// The extra must be a serializable HashMap holding the nested uploadFiles and
					// jsonMessage maps that the worker reads.
					uploadInfo = (java.util.HashMap<String, Object>) bundle.getSerializable("uploadInfo");
				} else {
					uploadInfo = null;
				}
				if (uploadInfo != null) {
					// "HH" is the 24-hour clock, so morning and afternoon times stay distinct.
					uploadInfo.put("creatTime", getCurrentTime("yyyy年MM月dd日HH:mm:ss"));
					// Waiting is the only state the worker acts on.
					uploadInfo.put("state", UPLOAD_WAIT);
					// The key is a fresh unique value, so two identical requests stay as separate
					// tasks. The map is saved at once so the task survives a restart of the
					// service.
					uploadList.put(String.valueOf(Unique.getUniqueValue()), uploadInfo);
					Log.i(TAG, "onstart========uploadInfo:" + uploadInfo);
					saveUploadFileList(uploadList, uploadFileSaveName);
				}
			}
		}

	}

	/**
	 * 上传线程
	 * 
	 * @param isStop  是否停止线程
	 * @return  返回上传线程
	 */
	private Thread upLoadThread(final boolean isStop) {
		// Each pass tries every waiting task once, in the map's iteration order, and then sleeps
		// two seconds. An empty map only sleeps. The isStop parameter holds the flag's value at
		// creation and is only handed on to uploadTask.
		Thread uploadThread = new Thread() {
			public void run() {
				try {
					// Checked before each pass. A stop during a pass takes effect when that pass
					// ends, or sooner inside uploadFiles, which reads the same field between
					// chunks.
					while (!AsyncUploadServer.this.isStop) {
						Log.i(TAG, "upLoadThread.run");
						Log.i(TAG, "uploadList.size:" + uploadList.size());
						if (uploadList.size() == 0) {
							try {
								// Idle wait while nothing is queued. An interrupt is only logged,
								// and the loop goes back to its isStop check.
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						if (uploadList.size() > 0) {
							// The ConcurrentHashMap iterator tolerates onStart adding tasks during
							// the walk. A task added meanwhile may or may not be reached in this
							// pass.
							Iterator<String> keyIterator = uploadList.keySet().iterator();
							while (keyIterator.hasNext()) {
								String key = keyIterator.next();
								HashMap<String, Object> uploadTask = (HashMap<String, Object>) uploadList.get(key);
								if (uploadTask != null) {
									// Failed tasks are skipped until setUploadListState resets
									// them, so the worker never retries a failure on its own.
									if (Integer.parseInt(String.valueOf(uploadTask.get("state"))) == UPLOAD_WAIT) {
										if (uploadTask(uploadTask,
												Integer.parseInt(String.valueOf(uploadTask.get("id"))), isStop)) {
											Log.i(TAG, "upLoadThread upload Files  success");
											// Completion message with isOver true and the task id.
											// It is sent only while a handler is registered.
											if (MServerSettingInfoDAO.handler != null) {
												Bundle bundle = new Bundle();
												Message msg = MServerSettingInfoDAO.handler.obtainMessage();
												bundle.putBoolean("isOver", true);
												bundle.putInt("taskId",
														Integer.parseInt(String.valueOf(uploadTask.get("id"))));
												msg.setData(bundle);
												MServerSettingInfoDAO.handler.sendMessage(msg);

											}
											// Removing through the iterator drops the finished
											// task from the shared map, and then the shorter map
											// is saved.
											keyIterator.remove();
											saveUploadFileList(uploadList, uploadFileSaveName);
										} else {
											Log.i(TAG, "upLoadThread upload uploadTask  failed");
											// uploadTask sets this state on most failure paths,
											// but not when jsonMessage has no button, so it is set
											// here for every failure.
											uploadTask.put("state", UPLOAD_FAILED);
											// The failed state is also written into every file entry
											// of the nested uploadFiles map (whose values are all
											// file maps). The reset in setUploadListState looks for
											// these entries one level down.
											for (String mkey : uploadTask.keySet()) {
												if (mkey.equals("uploadFiles")) {
													Map<String, Object> mTask = (Map<String, Object>) uploadTask
															.get(mkey);
													for (String fileKey : mTask.keySet()) {
														Map<String, Object> file = (Map<String, Object>) mTask
																.get(fileKey);
														file.put("state", UPLOAD_FAILED);
													}
												}
											}
											// 上传任务详情界面从保存的列表读取状态
											saveUploadFileList(uploadList, uploadFileSaveName);

										}
									}
								} else {
									Log.i(TAG, "uploadTask is null");
								}
							}
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			};
		};
		return uploadThread;
	}

	/**
	 * 上传任务
	 * 
	 * @param uploadTask 任务
	 * @param taskId 任务ID
	 * @param isStop 线程是否停止
	 * @return boolean
	 */
	private boolean uploadTask(HashMap<String, Object> uploadTask, int taskId, boolean isStop) {
		// Sends the files first, and submits the button action only after all of them went up. The
		// outcome also sets the task's state to succeeded or failed, except when there is no
		// button.
		Log.i(TAG, "uploadTask");
		HashMap<String, Object> uploadFiles = null;
		HashMap<String, Object> jsonMessage = null;
		if (uploadTask.containsKey("state")) {
			Integer.parseInt(String.valueOf(uploadTask.get("state")));
		}
		if (uploadTask.containsKey("uploadFiles")) {
			uploadFiles = (HashMap<String, Object>) uploadTask.get("uploadFiles");
		}
		if (uploadTask.containsKey("jsonMessage")) {
			jsonMessage = (HashMap<String, Object>) uploadTask.get("jsonMessage");
		}
		Log.i(TAG, "uploadTask,uploadFiles:" + uploadFiles + "taskId:" + taskId + ",isStop:" + isStop);
		if (uploadFiles(uploadFiles, taskId, isStop)) {
			Log.i(TAG, "uploadTask,line:248");
			Log.i(TAG, "uploadFiles success");
			// The button map supplies the id and, under url, the action description that
			// submitJsonMessage dispatches on.
			Map<String, Object> button = (Map<String, Object>) jsonMessage.get("button");
			String buttonType = (String) jsonMessage.get("buttonActionType");
			String dataObjectName = (String) jsonMessage.get("dataObjectName");
			Map<String, Object> formData = (Map<String, Object>) jsonMessage.get("formData");
			if (button == null) {
				return false;
			} else {
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("buttonId", button.get("id"));
				parameters.put("buttonType", buttonType);
				parameters.put("dataObjectName", dataObjectName);
				// authKey is the button action type and authId is the button id. The DAO calls in
				// submitJsonMessage receive them under those names.
				parameters.put("authKey", buttonType);
				Log.d("btntype", buttonType);
				parameters.put("authId", button.get("id"));
				if (formData != null) {
					parameters.put("formData", formData);
					// For list_form no primaryKey is set, so a delete then takes its keys only
					// from formData's records.
					if (!buttonType.equals("list_form")) {
						parameters.put("primaryKey", formData.get("key"));
					}
				}
				Log.i(TAG, "before sendJsonMessage");
				// The button's url entry must be a HashMap. Its actionType decides which server
				// call is made.
				if (!submitJsonMessage((HashMap<String, Object>) button.get("url"), parameters)) {
					Log.i(TAG, "sendJsonMessage failed");
					uploadTask.put("state", UPLOAD_FAILED);
					return false;
				} else {
					Log.i(TAG, "sendJsonMessage success");
					// This state, together with the true result, is what lets the worker remove
					// the task.
					uploadTask.put("state", UPLOAD_SUCCES);
					return true;
				}
			}
		} else {
			Log.i(TAG, "uploadFiles failed");
			uploadTask.put("state", UPLOAD_FAILED);
			return false;
		}

	}

	/**
	 * 上传文件
	 * 
	 * @param  uploadFiles
	 * @param  taskId
	 * @param  isStop
	 * @return boolean
	 */
	private boolean uploadFiles(HashMap<String, Object> uploadFiles, int taskId, boolean isStop) {
		// Files are sent one after another. The first failed chunk, an exception or a stop ends
		// the call with false. An empty map, or entries without a path, count as success.
		Log.i(TAG, "uploadFiles");

		if (uploadFiles.size() > 0) {
			for (String key : uploadFiles.keySet()) {
				HashMap<String, Object> uploadFile = (HashMap<String, Object>) uploadFiles.get(key);
				// An entry without a path keeps the empty default, is skipped, and does not affect
				// the result.
				String fileNamePath = "";
				String location = "";
				if (uploadFile.containsKey("fileNamePath")) {
					fileNamePath = (String) uploadFile.get("fileNamePath");
				}
				if (uploadFile.containsKey("lcn")) {
					// The lcn value is passed to every upload call for this file as its location
					// argument.
					location = (String) uploadFile.get("lcn");
				}
				if (fileNamePath != null && !fileNamePath.equals("")) {
					File file = null;
					try {
						file = new File(fileNamePath);
					} catch (Exception e) {
						uploadFile.put("state", FILE_NOT_FOUND);
						e.printStackTrace();
					}
					long pos = 0;

					long fSize = 0;
					try {
						Log.i(TAG, "uploadFiles.try");
						// length() is read once, so the chunking follows the size of the file at
						// this moment.
						fSize = file.length();
						pos = 0;
						while (!this.isStop) {
							Log.i(TAG, "uploadFiles.while");
							int reconnect_number = 0;
							// The last piece is whatever remains. With fSize 150000 and pos
							// 131072, the sum 196608 exceeds fSize and 18928 bytes are sent. When
							// fSize is an exact multiple of the chunk size, the full chunks cover
							// it and the last call carries 0 bytes.
							if (PER_UPLOAD_BYTES + pos > fSize) {
								if (!MServerDAO.getInstance().uploadFileAsync("upload", location, pos, file,
										fSize - pos, reconnect_number)) {
									return false;
								}
								break;
							}
							if (!MServerDAO.getInstance().uploadFileAsync("upload", location, pos, file,
									PER_UPLOAD_BYTES, reconnect_number)) {
								return false;
							}
							pos += PER_UPLOAD_BYTES;
							Log.i(TAG, "pos:" + pos + ",fSize:" + fSize);
							// Progress counts the bytes sent so far: 65536 of 150000 rounds to 44,
							// and 131072 of 150000 to 87. The last piece sends no message here;
							// the 100 sent below covers it.
							int progress = getProgress(pos, fSize);
							// 设置进度条
							if (MServerSettingInfoDAO.handler != null) {
								Message msg = MServerSettingInfoDAO.handler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putBoolean("isOver", false);
								bundle.putInt("progress", progress);
								bundle.putInt("progressId", Integer.parseInt(String.valueOf(uploadFile.get("id"))));
								bundle.putInt("taskId", taskId);
								msg.setData(bundle);
								MServerSettingInfoDAO.handler.sendMessage(msg);
							}
							Log.i(TAG, "fileNamePath:" + fileNamePath + "progress:" + progress);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					// A stop ends the chunk loop through its while condition rather than through
					// break, so it has to be told apart from completion here.
					if (this.isStop) {
						return false;
					}

					// This runs once the chunk loop has ended. It marks the file done and reports
					// 100 for this file's progressId.
					changeState(uploadFile, "state", UPLOAD_SUCCES);
					if (MServerSettingInfoDAO.handler != null) {
						Message msg = MServerSettingInfoDAO.handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isOver", false);
						bundle.putInt("progress", 100);
						bundle.putInt("progressId", Integer.parseInt(String.valueOf(uploadFile.get("id"))));
						bundle.putInt("taskId", taskId);
						msg.setData(bundle);
						MServerSettingInfoDAO.handler.sendMessage(msg);
					}
					Log.i(TAG, "progress:100");
				}
			}
		}
		return true;
	}

	/**
	 * 将uploadList里的上传状态置为103，表示开始上传、阻塞、中断
	 * 
	 */
	private void setUploadListState() {
		// Every task goes back to waiting whatever its state. Only tasks that were failed also get
		// their nested maps reset. The maps are changed in place, and the list is not saved here.
		for (String key : uploadList.keySet()) {
			int state = 0;
			HashMap<String, Object> uploadTask = (HashMap<String, Object>) uploadList.get(key);
			if (uploadTask != null) {
				// The old state is read before it is overwritten, so that the failed case can
				// still be detected.
				state = Integer.parseInt(String.valueOf(uploadTask.get("state")));
				uploadTask.put("state", UPLOAD_WAIT);
				Log.i(TAG, "uploadTask.state:" + uploadTask.get("state"));
				if (state == UPLOAD_FAILED) {
					for (String mkey : uploadTask.keySet()) {
						Log.i(TAG, "mkey:" + mkey);
						Log.i(TAG, "uploadTask:" + uploadTask);
						// Both nested maps are handled alike. Their own state, if present, and the
						// state of each entry that is itself a map move from failed to waiting;
						// other states are kept.
						if (mkey.equals("uploadFiles") || mkey.equals("jsonMessage")) {
							Map<String, Object> mTask = (Map<String, Object>) uploadTask.get(mkey);
							int mState = 0;
							if (mTask.containsKey("state")) {
								mState = Integer.parseInt(String.valueOf(mTask.get("state")));
							}
							if (mState == UPLOAD_FAILED) {
								mTask.put("state", UPLOAD_WAIT);
							}
							for (String fileKey : mTask.keySet()) {
								Log.i(TAG, "fileKey:" + fileKey);
								Log.i(TAG, "mTask:" + mTask);
								int fileState = 0;
								Object entry = mTask.get(fileKey);
								// Plain values such as the strings in jsonMessage are skipped, so
								// they can sit next to maps without causing a ClassCastException.
								if (!(entry instanceof Map)) {
									continue;
								}
								Map<String, Object> file = (Map<String, Object>) entry;
								if (file.containsKey("state")) {
									fileState = Integer.parseInt(String.valueOf(file.get("state")));
								}
								if (fileState == UPLOAD_FAILED) {
									file.put("state", UPLOAD_WAIT);
								}
							}
						}
					}
				}
			}
			Log.i(TAG, "line:103,uploadTask" + uploadTask);
		}
	}

	/**
	 * 获取上传列表文件
	 * 
	 * @param  saveName
	 * @return
	 */
	private Map getUploadFileList(String saveName) {
		// A missing saved file yields an empty map instead of null, so the ConcurrentHashMap copy
		// in onCreate has a map to start from.
		Log.i(TAG, "getUploadFileList");
		Map uploadFileList = MServerSettingInfoDAO.getInstance().readObject(saveName);
		if (uploadFileList == null) {
			uploadFileList = new HashMap<String, Object>();
		}
		return uploadFileList;
	}

	/**
	 * 保存上传列表文件
	 * 
	 * @param  uploadFileList
	 * @param  saveName
	 */
	private void saveUploadFileList(Map uploadFileList, String saveName) {
		// The whole map is written on each call. A null map, as left after onDestroy clears the
		// list, is not written.
		Log.i(TAG, "saveUploadFileList");
		if (uploadFileList == null) {
			return;
		}
		MServerSettingInfoDAO.getInstance().writeObject(saveName, uploadFileList);
	}

	@SuppressWarnings("deprecation")
	private void showNotifiaction(Context context, int NOTIFICATION_ID) {
		// Tapping the notification opens ActivityUploadInfo in a new task and clears the
		// activities above it. The parameter shadows the field, but onCreate passes the same
		// value.
		Log.i(TAG, "showNotifiaction");
		Intent intent = new Intent(context, ActivityUploadInfo.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);

		contentView.setTextViewText(R.id.uploadinfo, "后台上传任务");
		contentView.setImageViewResource(R.id.image, R.drawable.mclient_about);

		mNotification.icon = R.drawable.mclient_about;
		mNotification.contentView = contentView;
		mNotification.contentIntent = contentIntent;
		mNotManager.notify(NOTIFICATION_ID, mNotification);

	}

	/**
	 * 获取进度
	 * 
	 * @param  smaller
	 * @param  larger
	 * @return
	 */
	private int getProgress(double smaller, double larger) {
		// Returns -1 for a zero total instead of dividing by zero. Otherwise it returns the ratio
		// as a whole percent, rounded half up by Math.round: 65536 of 150000 is 43.69, which gives
		// 44.
		int progress = 0;
		if (larger == 0) {
			return -1;
		}
		double result = smaller / larger;

		progress = (int) Math.round(result * 100);
		return progress;
	}

	/**
	 * 改变状态
	 * 
	 * @param  uploadFile  上传文件信息
	 * @param  key   要设置的键
	 * @param  state    当前状态
	 */
	private void changeState(HashMap<String, Object> uploadFile, String key, int state) {
		Log.i(TAG, "changeState");
		uploadFile.put(key, state);
	}

	private boolean submitJsonMessage(HashMap<String, Object> url, HashMap<String, Object> parameters) {
		// result starts as true and is changed only by the listener callbacks or by the catch
		// block below. An actionType that matches no branch therefore returns true. The request
		// runs in the background: this thread waits for its answer.
		result = true;
		// The count of one is released once, either by the callback or, for actions that get no
		// listener answer, by the dispatching code. Its countDown and await pair also makes the
		// callback's write to result visible to this thread.
		final CountDownLatch answered = new CountDownLatch(1);
		DAOAsyncListener listener = new DAOAsyncListener() {
			@Override
			public void onError(DAOReturnObject returnObject) {
				result = false;
				Log.i(TAG, "line:741,onError");
				answered.countDown();
			}

			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				Log.i(TAG, "line:746,onSuccess");
				result = true;
				answered.countDown();
			}
		};

		try {
			// A missing actionType throws here, and the catch returns false. Most types match
			// ignoring case, but the two custom types must match exactly.
			String actionType = (String) url.get("actionType");
			if (actionType.equalsIgnoreCase(ACTION_FORWARD_LIST)) {
				String dataObjectName = (String) url.get("dto");
				String layoutName = (String) url.get("lytn");
				ArrayList list = (ArrayList) url.get("qflt");
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				MServerDAO.getInstance().getListConfigAsync(dataObjectName, layoutName, authKey, authId, listener);
			} else if (actionType.equalsIgnoreCase(ACTION_FORWARD_VIEW)) {
				String dataObjectName = (String) url.get("dto");
				String layoutName = (String) url.get("lytn");
				ArrayList list = (ArrayList) url.get("qflt");
				String keyValue = (String) url.get("pkey");
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				// View and edit make the same call and differ only in the third argument, which is
				// 0 for view and 1 for edit.
				MServerDAO.getInstance().getFormConfigAsync(dataObjectName, layoutName, "0", authKey, authId, listener);
			} else if (actionType.equalsIgnoreCase(ACTION_FORWARD_EDIT)) {
				String dataObjectName = (String) url.get("dto");
				String layoutName = (String) url.get("lytn");
				ArrayList list = (ArrayList) url.get("qflt");
				String keyValue = (String) url.get("pkey");
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				MServerDAO.getInstance().getFormConfigAsync(dataObjectName, layoutName, "1", authKey, authId, listener);
			} else if (actionType.equalsIgnoreCase(ACTION_DELETE)) {
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				String dataObjectName = (String) url.get("dto");
				// An empty or missing dto in url falls back to the task's dataObjectName from
				// parameters.
				if (dataObjectName == null || dataObjectName.length() == 0) {
					dataObjectName = (String) parameters.get("dataObjectName");
				}
				String buttonId = (String) parameters.get("buttonId");
				String buttonType = (String) parameters.get("buttonType");
				String keyValue = (String) url.get("pkey");
				List<Map> records = new ArrayList<Map>();
				// Keys to delete come from the url's pkey when it has one. Otherwise they come
				// from formData's records, so records with keys k1 and k2 give [k1, k2]. Only when
				// there are no records is the primaryKey used, and a null primaryKey leaves the
				// list empty.
				if (keyValue == null || keyValue.length() == 0) {
					keyValue = (String) parameters.get("primaryKey");
					Map formData = (Map) parameters.get("formData");
					if (formData != null && formData.containsKey("records")) {
						records = (List<Map>) formData.get("records");
					}
				}
				List<String> keys = new ArrayList<String>();
				if (records != null && records.size() > 0) {
					for (int i = 0; i < records.size(); i++) {
						Map record0 = records.get(i);
						String key = (String) record0.get("key");
						keys.add(key);
					}
				} else if (keyValue != null) {
					keys.add(keyValue);
				}
				MServerDAO.getInstance().deleteDataAsync(buttonId, buttonType, authKey, dataObjectName, keys, listener);
			} else if (actionType.equalsIgnoreCase(ACTION_SAVE)) {
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				String dataObjectName = (String) url.get("dto");
				if (dataObjectName == null || dataObjectName.equals("")) {
					dataObjectName = (String) parameters.get("dataObjectName");
				}
				String buttonId = (String) parameters.get("buttonId");
				String buttonType = (String) parameters.get("buttonType");
				Map formData = (Map) parameters.get("formData");

				MServerDAO.getInstance().saveFormDataAsync(buttonId, buttonType, authKey, dataObjectName, formData,
						listener);
			} else if (actionType.equalsIgnoreCase(ACTION_BIZ_SERVICE)) {

				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				String dataObjectName = (String) url.get("dto");
				String serviceDefId = (String) url.get("sid");
				if (url.containsKey("uv")) {
					boolean useValuesAs3rdClient = (Boolean) url.get("uv");
				}
				if (dataObjectName == null || dataObjectName.equals("")) {
					dataObjectName = (String) parameters.get("dataObjectName");
				}
				String buttonId = (String) parameters.get("buttonId");
				String buttonType = (String) parameters.get("buttonType");
				Map formData = (Map) parameters.get("formData");
				// Records to send are formData's records list when it has entries, otherwise a
				// one-element list holding formData itself. When formData is null the list stays
				// empty.
				List<Map> meslRecords = new ArrayList<Map>();
				List<Map> records = new ArrayList<Map>();
				if (formData != null && formData.containsKey("records")) {
					meslRecords = (List<Map>) formData.get("records");
				}
				if (meslRecords != null && meslRecords.size() > 0) {
					records = meslRecords;
				} else if (formData != null) {
					records.add(formData);
				}
				MServerDAO.getInstance().doServiceByRecordAsync(buttonId, buttonType, authKey, dataObjectName, records,
						serviceDefId, listener);
			} else if (actionType.equalsIgnoreCase(ACTION_REPORT_QUERY)) {

				String reportDefId = (String) url.get("rptid");
				ArrayList list = (ArrayList) url.get("qflt");
				// 报表查询不回答listener，无需等待
				answered.countDown();

				// This call uses its own listener, whose callbacks only pass progress text to
				// MClientProgressDialog, so the result stays true.
				MServerDAO.getInstance().getReportConfigAsync(reportDefId, new DAOAsyncListener() {

					@Override
					public void setProgressMessage(String message) {
						MClientProgressDialog.setMessage(message);
					}

					@Override
					public void onSuccess(DAOReturnObject returnObject) {

					}

					@Override
					public void onError(DAOReturnObject returnObject) {

					}
				});
			} else if (actionType.equalsIgnoreCase(ACTION_FORWARD_TREE)) {

				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				String treeId = (String) url.get("id");

				// The tree request sends an empty filter list.
				ArrayList queryFilter = new ArrayList();
				MServerDAO.getInstance().getTreeAsync(treeId, queryFilter, authKey, authId, listener);
			} else if (actionType.equals(ACTION_FORWARD_CASTOM_FORM)) {

				String id = (String) url.get("id");
				ArrayList initialValues = (ArrayList) url.get("qflt");
				String keyValue = (String) url.get("pkey");
				// A missing pkey is sent as an empty string.
				if (keyValue == null)
					keyValue = "";
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				MServerDAO.getInstance().getCustomFormAsync(keyValue, id, initialValues, authKey, authId, listener);
			} else if (actionType.equals(ACTION_FORWARD_CASTOM_LIST)) {
				ArrayList queryFilter = (ArrayList) url.get("qflt");
				String layoutName = (String) url.get("id");
				String authKey = null;
				String authId = null;
				if (parameters != null) {
					authKey = (String) parameters.get("authKey");
					authId = (String) parameters.get("authId");
				}
				MServerDAO.getInstance().getCustomListAsync(layoutName, queryFilter, 1, authKey, authId, listener);

			} else {
				// Without this release, await would block forever, since no listener was handed to
				// any DAO call.
				answered.countDown();
			}
			// Blocks the worker until the latch is released. An interrupt from onDestroy ends the
			// wait with InterruptedException, which the catch turns into false.
			answered.await();
		} catch (Exception e) {
			result = false;
			Log.i(TAG, "Exception");
			e.printStackTrace();
		}
		Log.i(TAG, "result:" + result);
		return result;
	}

	private String getCurrentTime(String dateStyle) {
		// A null or empty pattern falls back to the pattern onStart passes. A new SimpleDateFormat
		// is built on each call, so no formatter instance is shared between threads.
		Date date = new Date();
		if (dateStyle == null || dateStyle.equals("")) {
			dateStyle = "yyyy年MM月dd日HH:mm:ss";
		}
		SimpleDateFormat dFormate = new SimpleDateFormat(dateStyle);
		String currentTime = dFormate.format(date);
		return currentTime;

	}

	/**
	 * These values are compared with the url's actionType in submitJsonMessage to choose the
	 * server call.
	 */
	private static final String ACTION_FORWARD_CASTOM_FORM = "forward_custom_form";
	private static final String ACTION_FORWARD_CASTOM_LIST = "forward_custom_list";
	private static final String ACTION_FORWARD_TREE = "forward_tree";
	private static final String ACTION_REPORT_QUERY = "report_query";
	private static final String ACTION_BIZ_SERVICE = "biz_service";

	private static final String ACTION_FORWARD_LIST = "forward_list";
	private static final String ACTION_FORWARD_VIEW = "forward_view";
	private static final String ACTION_FORWARD_EDIT = "forward_edit";
	private static final String ACTION_SAVE = "save";
	private static final String ACTION_DELETE = "delete";
}
