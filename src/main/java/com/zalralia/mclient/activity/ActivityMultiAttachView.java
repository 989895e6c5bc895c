/*
 * Shows a list of attachments passed in through the launching Intent, lets the user open or save
 * them, and, when editing is allowed, add files taken by the camera or picked from a file chooser.
 * Each attachment is kept twice: fileNameList holds the name and location pairs shown by the
 * adapter, and fileInfoList holds the full records keyed by position. New files are uploaded in
 * two steps: a server-side name is requested first, then a worker thread sends the file in 64 KiB
 * chunks. Worker-thread results go back through a Handler so dialogs and list updates run on the
 * UI thread. Pressing the title button returns every record to the caller as the activity result.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientMultiAttachViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 附件列表展示
 */
public class ActivityMultiAttachView extends ActivityBase{
	private ListView listView;// 附件列表
	/**
	 * Backs the list adapter; each element is {fileName, location}, and rows are added here only
	 * for records whose flag is "normal" or "add".
	 */
	private List<String[]> fileNameList = null;// 文件名列表
	/**
	 * Full attachment records keyed by the extras key ("0", "1", ...); index 0 is the name, 1 the
	 * location, 2 the flag, and records added here also carry 3 the server path and 4 the source.
	 */
	private Map<String, ArrayList<String>> fileInfoList = null;
	/**
	 * Passed unchanged to the server download calls; it stays empty when the extras carry no
	 * "dataFrom" key.
	 */
	private String dataFrom = "";
	/**
	 * "0" means the list can be edited, so the menu and the title "确定" button appear; any other
	 * value makes it view-only.
	 */
	private String isRead = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 隐藏标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 初始化附件文件列表
			this.fileNameList = new ArrayList<String[]>();
			this.fileInfoList = new HashMap<String, ArrayList<String>>();
			Bundle bundle = getIntent().getExtras();
			// Every extra except "dataFrom" and "isRead" must be an ArrayList<String> with at
			// least three entries, or the cast or get(2) throws and the catch below shows the
			// error dialog.
			Iterator<String> fileIterator = bundle.keySet().iterator();
			while (fileIterator.hasNext()) {
				String index = fileIterator.next();
				if (index.equals("dataFrom")) {
					dataFrom = (String) bundle.get(index);
					continue;
				}
				if (index.equals("isRead")) {
					isRead = (String) bundle.get(index);
					continue;
				}
				ArrayList<String> fileInfo = (ArrayList<String>) bundle.get(index);
				String fileName = fileInfo.get(0);
				String location = fileInfo.get(1);
				String flag = fileInfo.get(2);
				String[] fileNameLocation = new String[2];
				// Records with any other flag are still kept in fileInfoList and returned to the
				// caller, but get no row in the list.
				if(flag.equals("normal") || flag.equals("add")) {
					fileNameLocation[0] = fileName;
					fileNameLocation[1] = location;
					this.fileNameList.add(fileNameLocation);
				}
				this.fileInfoList.put(index, fileInfo);
			}

			// 设置listView点击事件侦听器
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MClientFunction.notifyClicked(ActivityMultiAttachView.this);

					// The adapter item is the same String[] stored in fileNameList, so [0] is the
					// name and [1] the location.
					final String[] fileNameLocation = (String[])parent.getItemAtPosition(position);
					CharSequence[] items;
					// 文件操作选项
					if (isRead.equals("0")) {
						items = new CharSequence[]{"查阅文件", "下载文件", "删除文件"};
					} else {
						items = new CharSequence[]{"查阅文件", "下载文件"};
					}
					// Rows with an empty name or location do nothing when clicked.
					if (!fileNameLocation[0].equals("") && !fileNameLocation[1].equals("")) {
						new AlertDialog.Builder(ActivityMultiAttachView.this).setTitle("请选择操作").setItems(items,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MClientFunction.notifyClicked(ActivityMultiAttachView.this);
								if (which == 1) {
									// 选择保存目录, onActivityResult (2) 保存文件
									Intent intent = new Intent(ActivityMultiAttachView.this, ActivityFileChoice.class);
									Bundle bundle = new Bundle();
									bundle.putString("fieldType", "J");
									bundle.putString("downloadFlag", "download");
									bundle.putString("dataFrom", dataFrom);
									bundle.putString("fileName", fileNameLocation[0]);
									bundle.putString("location", fileNameLocation[1]);
									intent.putExtras(bundle);
									startActivityForResult(intent, 2);
									return;
								}
								Iterator<String> fileIterator = fileInfoList.keySet().iterator();
								while (fileIterator.hasNext()) {
									ArrayList<String> fileInfo = fileInfoList.get(fileIterator.next());
									// Records are matched by both name and location; only records added in
									// this screen have a fifth field, and a "camera" one ends the click
									// before any open is attempted.
									if (fileInfo.get(0).equals(fileNameLocation[0]) && fileInfo.get(1).equals(fileNameLocation[1])) {
										// 删除文件: the record stays in the result under the flag "delete", which
										// gives it no row
										if (which == 2) {
											fileInfo.set(2, "delete");
											fileNameList.remove(fileNameLocation);
											((MClientMultiAttachViewAdapter) listView.getAdapter()).notifyDataSetChanged();
											return;
										}
										// 拍照上传的文件不打开
										if (fileInfo.size() > 4) {
											if (fileInfo.get(4).equals("camera")) {
												return;
											}
										}
									}
								}
								// The "download" action type is passed through openAttatchFile to
								// downloadFileAsync for server-held files.
								openAttatchFile("download", dataFrom, fileNameLocation[0], fileNameLocation[1]);
							}
						}).show();
					}
				}
			};
			// 创建listview,并设置监听事件
			listView = UICreator.createListView(this,
					new MClientMultiAttachViewAdapter(this, fileNameList),
					itemClickListener);

			// 添加标题栏
			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflate = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout)inflate.inflate(R.layout.title, null);
			// The title row is fixed at 48 pixels high and fills the width; the list takes the
			// rest of the vertical layout.
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
																			ViewGroup.LayoutParams.FILL_PARENT,
																			48);
			linealayout.addView(titleView, layoutParams);
			linealayout.addView(listView);
			// 显示view
			setContentView(linealayout);

			// 设置title
			View.OnClickListener onClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					MClientFunction.notifyClicked(ActivityMultiAttachView.this);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Rebuilds the result from keys "0" to size-1, so a record stored under any
					// other key is not returned; for example, with three records only the keys
					// "0", "1" and "2" are read.
					for (int i = 0; i < fileInfoList.size(); i++) {
						bundle.putStringArrayList(String.valueOf(i), fileInfoList.get(String.valueOf(i)));
					}
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			};

			// Only the editable mode gets a confirm button that returns the result; in view-only
			// mode leaving the screen sets no result here.
			if (isRead.equals("0")) {
				UICreator.setTitleView(this, "文件管理", true, "确定", onClickListener);
			} else {
				UICreator.setTitleView(this, "文件管理", true, null, null);					
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityMultiAttachView.this)
			.setTitle("错误信息")
			.setMessage(e.toString())
			.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {finish();}
			})
			.show();			
		}
	}
	
	// 初始化选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The camera and file-library items use ids 0 and 1, which double as the request codes in
		// onOptionsItemSelected.
		if (isRead.equals("0")) {
			menu.add(Menu.NONE, 0, 0, "拍照上传").setIcon(android.R.drawable.ic_menu_camera);
			menu.add(Menu.NONE, 1, 1, "从文件库添加").setIcon(android.R.drawable.ic_menu_add);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// 选项菜单选择事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(ActivityMultiAttachView.this);
		// In view-only mode no menu items exist, so any selection falls through to the superclass.
		if (isRead.equals("0")) {
			switch (item.getItemId()) {
			case 0:
				// 拍照
				Intent intent1 = new Intent(ActivityMultiAttachView.this, ActivityCameraView.class);
				startActivityForResult(intent1, 0);
				break;
			case 1:
				// 从文件管理器中添加
				Intent intent2 = new Intent(ActivityMultiAttachView.this, ActivityFileChoice.class);					
				Bundle bundle = new Bundle();
				// The chooser receives fieldType "Y"; its result, like the camera's, must include
				// "fileName" and "fileLocation" for onActivityResult.
				bundle.putString("fieldType", "Y");
				intent2.putExtras(bundle);
				startActivityForResult(intent2, 1);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	// 拍照、选择文件及选择保存路径后的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
		// The camera result (0) and the file chooser result (1) share one upload path; requestCode
		// is kept only to tag the new record's source.
		case 1:
			if(resultCode == RESULT_OK) {
				try {
					Bundle bundle = data.getExtras();
					String fileName = bundle.getString("fileName");
					final String fileLocation = bundle.getString("fileLocation");
					final String[] fileNameLocation = new String[]{fileName, fileLocation};
					// 上传到服务器
					final File file = new File(fileLocation);
					// 临时保存上传服务器端文件的完整路径
					final List<String> tempLocation = new ArrayList<String>();
					
					// The progress dialog stays up across both asynchronous steps and is dismissed
					// only by the handler or by uploadFileNameListener's error path.
					MClientProgressDialog.show(ActivityMultiAttachView.this, "文件上传中", false, null);
					
					// Created here on the UI thread, so handleMessage runs there even though the
					// listener callbacks come from the upload thread.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								// 上传完毕，刷新附件列表
								MClientProgressDialog.dismiss();
								
								Toast.makeText(ActivityMultiAttachView.this, "上传成功", Toast.LENGTH_SHORT).show();

								// The row is added only after the upload reports success, then the
								// adapter is told to redraw.
								fileNameList.add(fileNameLocation);
								MClientMultiAttachViewAdapter mmad = (MClientMultiAttachViewAdapter)listView.getAdapter();
								mmad.notifyDataSetChanged();
								String tempFileLocation = tempLocation.get(0);
								// 文件信息列表
								ArrayList<String> addFileInfo = new ArrayList<String>();
								addFileInfo.add(fileName);
								addFileInfo.add(fileLocation);
								addFileInfo.add("add");
								addFileInfo.add(tempFileLocation);
								// A record from the camera gets source "camera", which later stops
								// a click from opening it.
								if (requestCode == 0) {
									addFileInfo.add("camera");	
								} else {
									addFileInfo.add("fileChoice");
								}
								// The new key is the current size; with keys "0" to "2" already
								// present the record goes under "3", keeping the keys contiguous
								// for the confirm button's loop.
								fileInfoList.put(String.valueOf(fileInfoList.size()), addFileInfo);
								break;
							case 1:
								MClientProgressDialog.dismiss();
								new AlertDialog.Builder(ActivityMultiAttachView.this)
								.setTitle("错误信息")
								.setMessage((String)msg.obj)
								.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {}
								})
								.show();
								break;
							}
						}
					};
					
					// 访问数据过程异常处理监听器
					final DAOAsyncListener listener = new DAOAsyncListener(){
						@Override
						public void onSuccess(DAOReturnObject returnObject) {
							// Both outcomes are turned into messages for the handler, because this
							// may be called off the UI thread.
							handler.sendEmptyMessage(0);
						}
						@Override
						public void onError(DAOReturnObject returnObject) {
							Message msgError = new Message();
							msgError.what = 1;
							msgError.obj = returnObject.getReturnMessage();
							handler.sendMessage(msgError);
						}
						@Override
						public void setProgressMessage(String message) {
							MClientProgressDialog.setMessage(message);
						}
					};

					// 分块上传文件，每次上传的数据块大小为PER_UPLOAD_BYTES
					final Thread uploadThread = new Thread() {
						// Chunk size of 64 * 1024 = 65536 bytes.
						final long PER_UPLOAD_BYTES = 64 * 1024L;
						@Override
						public void run() {	
							try {
								long fSize = file.length();
								long pos = 0L;
								while(true) {
									// For a 150000-byte file: chunks of 65536 at offsets 0 and
									// 65536, then at 131072 the test 196608 > 150000 holds, so
									// 18464 bytes are sent and success is reported. A file whose
									// size is an exact multiple, such as 131072 bytes, ends with a
									// zero-length call; an empty file makes one zero-length call.
									if (pos + PER_UPLOAD_BYTES > fSize) {
										// tempLocation.get(0) is the server-side path filled in by
										// uploadFileNameListener before this thread was started.
										MServerDAO.getInstance().uploadFileAsync("upload", tempLocation.get(0), pos, file, fSize - pos, 0, listener);
										// 上传结束数据处理结束
										listener.onSuccess(new DAOReturnObject(0, ""));
										break;				
									} else {
										MServerDAO.getInstance().uploadFileAsync("upload", tempLocation.get(0), pos, file, PER_UPLOAD_BYTES, 0, listener);
									}
									pos += PER_UPLOAD_BYTES;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// This one message is passed on unchanged; any other failure is
								// shown as a generic upload-failed message.
								if ("不能对系统文件进行操作！".equals(e.getMessage())) {
									listener.onError(new DAOReturnObject(1, e.getMessage()));
								} else {
									listener.onError(new DAOReturnObject(1, "上传文件失败！"));
								}
							}
						}
					};

					DAOAsyncListener uploadFileNameListener = new DAOAsyncListener() {
						@Override
						public void onSuccess(DAOReturnObject returnObject) {
							// The server name must be stored before the thread starts, since every
							// chunk call reads it; the one-element list serves as a mutable holder
							// the anonymous classes can share.
							tempLocation.add(returnObject.getReturnObject().toString());
							uploadThread.start();
						}
						@Override
						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							new AlertDialog.Builder(ActivityMultiAttachView.this)
							.setTitle("错误信息")
							.setMessage(returnObject.getReturnMessage())
							.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							})
							.show();
						}
						@Override
						public void setProgressMessage(String message) {
							MClientProgressDialog.setMessage(message);
						}
					};
					
					// First step of the upload: the upload thread only starts once the server
					// returns a file name.
					MServerDAO.getInstance().getUploadFileNameAsync(uploadFileNameListener);		
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(ActivityMultiAttachView.this)
					.setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {finish();}
					})
					.show();				
				}
			}
			break;
		// Result code 2 supplies the download parameters and target folder, which are passed
		// straight to saveAttatchFile.
		case 2:
			if(resultCode == RESULT_OK) {
				try {
					Bundle bundle = data.getExtras();
					String downloadFlag = bundle.getString("downloadFlag");
					String dataFrom = bundle.getString("dataFrom");
					String fileName = bundle.getString("fileName");
					String location = bundle.getString("location");
					String saveLocation = bundle.getString("saveLocation");
					saveAttatchFile(downloadFlag, dataFrom, fileName, location, saveLocation);
				} catch (Exception e) {
					e.printStackTrace();
					new AlertDialog.Builder(ActivityMultiAttachView.this)
					.setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {finish();}
					})
					.show();					
				}
			}
			break;
		}
	}

	// 打开附件文件
	private void openAttatchFile(final String actionType, final String dataFrom, final String fileName, final String location) {
		MClientProgressDialog.show(ActivityMultiAttachView.this, "数据初始化", false, null);
		// The test checks only the last characters of the name, with no dot; matching files are
		// handed to ActivityRarAttachList instead of being downloaded here.
		if (fileName.endsWith("rar") || fileName.endsWith("zip")) {
			MClientProgressDialog.dismiss();
			// 如果是rar包（压缩文件）
			Intent intent = new Intent(ActivityMultiAttachView.this, ActivityRarAttachList.class);
			Bundle bundle = new Bundle();
			bundle.putString("dataFrom", dataFrom);
			bundle.putString("fileName", fileName);
			bundle.putString("fileLocation", location);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						MClientProgressDialog.dismiss();
						File tempFile = (File)msg.obj;
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The viewer is chosen by the system from the file URI and the MIME type
						// worked out from the file.
						intent.setDataAndType(Uri.fromFile(tempFile), MClientFunction.getMIMEType(tempFile));
						startActivity(intent);				
						break;
					case 1:
						MClientProgressDialog.dismiss();
						new AlertDialog.Builder(ActivityMultiAttachView.this)
						.setTitle("错误信息")
						.setMessage((String)msg.obj)
						.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.show();
						break;
					}
				}
			};
			
			// 访问数据过程异常处理监听器
			final DAOAsyncListener listener = new DAOAsyncListener(){
				@Override
				public void onSuccess(DAOReturnObject returnObject) {
					Message msgSuccess = new Message();
					try {
						// Rebuilds the path the download was written to: the cache directory plus
						// the file name, matching the folder passed to downloadFileAsync.
						File tempFile = new File(getCacheDir(), fileName);
						msgSuccess.what = 0;
						msgSuccess.obj = tempFile;
						handler.sendMessage(msgSuccess);
					} catch (Exception e) {
						msgSuccess.what = 1;
						msgSuccess.obj = e.toString();
						handler.sendMessage(msgSuccess);
					}
				}
				@Override
				public void onError(DAOReturnObject returnObject) {
					Message msgError = new Message();
					msgError.what = 1;
					msgError.obj = returnObject.getReturnMessage();
					handler.sendMessage(msgError);
				}
				@Override
				public void setProgressMessage(String message) {
					MClientProgressDialog.setMessage(message);
				}
			};
			
			// Looks up the record with the same name and location to decide whether the file must
			// be fetched from the server or already exists on the device.
			Iterator<String> fileIterator = fileInfoList.keySet().iterator();
			while (fileIterator.hasNext()) {
				ArrayList<String> fileInfo = fileInfoList.get(fileIterator.next());
				if (fileInfo.get(0).equals(fileName) && fileInfo.get(1).equals(location)) {
					// "normal" records come from the server and are downloaded to the cache on a
					// worker thread; success is reported after downloadFileAsync returns.
					if (fileInfo.get(2).equals("normal")) {
						new Thread() {
							@Override
							public void run() {
								try {
									MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName, getCacheDir().toString(), "", listener);
									// 下载结束数据处理结束
									listener.onSuccess(new DAOReturnObject(0, ""));
								} catch (Exception e) {
									e.printStackTrace();
									listener.onError(new DAOReturnObject(1, e.getMessage()));
								}
							}	
						}.start();					
					} else if (fileInfo.get(2).equals("add")) {
						// "add" records point to a local file, so it is opened directly with no
						// download.
						MClientProgressDialog.dismiss();
						File tempFile = new File(location);
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(tempFile), MClientFunction.getMIMEType(tempFile));
						startActivity(intent);						
					} else {
						return;
					}
				}
			}		
		}
	}
	
	// 保存附件文件
	private void saveAttatchFile(final String actionType, final String dataFrom, final String fileName, final String location, final String saveLocation) {
		// Works like openAttatchFile, but writes into the chosen saveLocation and asks before
		// opening the file.
		MClientProgressDialog.show(ActivityMultiAttachView.this, "文件下载中", false, null);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					MClientProgressDialog.dismiss();
					// The user decides whether to open the saved file; "返回" just closes the
					// dialog.
					final File tempFile = (File)msg.obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiAttachView.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("下载成功");
					builder.setMessage("是否打开文件？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setDataAndType(Uri.fromFile(tempFile), MClientFunction.getMIMEType(tempFile));
							startActivity(intent);	
						}
					});
					builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					builder.create().show();
					break;
				case 1:
					MClientProgressDialog.dismiss();
					new AlertDialog.Builder(ActivityMultiAttachView.this)
					.setTitle("错误信息")
					.setMessage((String)msg.obj)
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();
					break;
				}
			}
		};
		
		// 访问数据过程异常处理监听器
		final DAOAsyncListener listener = new DAOAsyncListener(){
			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				Message msgSuccess = new Message();
				try {
					// The saved file is expected at saveLocation/fileName, the folder and name
					// passed to downloadFileAsync.
					File tempFile = new File(saveLocation, fileName);
					msgSuccess.what = 0;
					msgSuccess.obj = tempFile;
					handler.sendMessage(msgSuccess);
				} catch (Exception e) {
					msgSuccess.what = 1;
					msgSuccess.obj = e.toString();
					handler.sendMessage(msgSuccess);
				}
			}
			@Override
			public void onError(DAOReturnObject returnObject) {
				Message msgError = new Message();
				msgError.what = 1;
				msgError.obj = returnObject.getReturnMessage();
				handler.sendMessage(msgError);
			}
			@Override
			public void setProgressMessage(String message) {
				MClientProgressDialog.setMessage(message);
			}
		};
		
		Iterator<String> fileIterator = fileInfoList.keySet().iterator();
		while (fileIterator.hasNext()) {
			ArrayList<String> fileInfo = fileInfoList.get(fileIterator.next());
			if (fileInfo.get(0).equals(fileName) && fileInfo.get(1).equals(location)) {
				// Only server-held "normal" records are downloaded.
				if (fileInfo.get(2).equals("normal")) {
					new Thread() {
						@Override
						public void run() {
							try {
								MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName, saveLocation, "", listener);
								// 下载结束数据处理结束
								listener.onSuccess(new DAOReturnObject(0, ""));
							} catch (Exception e) {
								e.printStackTrace();
								listener.onError(new DAOReturnObject(1, e.getMessage()));
							}
						}	
					}.start();				
				} else {
					// For other records nothing is downloaded: the dialog is dismissed and the
					// search stops at the first match.
					MClientProgressDialog.dismiss();
					break;
				}
			}
		}					
	}
}
