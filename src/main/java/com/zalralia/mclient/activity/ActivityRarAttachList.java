/*
 * Lists the entries of a compressed archive held on the server and lets the user view or save any
 * one of them. onCreate reads the intent extras and asks the server for the entry list
 * asynchronously. It shows an empty list at once and swaps in a new adapter when the reply
 * arrives. Tapping an entry opens a two-item menu. "View" downloads the entry into the cache
 * directory and hands it to a viewer app. "Download" first starts ActivityFileChoice with request
 * code 1 and, when it returns, writes the entry into the chosen directory.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientRarAttachListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 文件压缩包列表
 */
public class ActivityRarAttachList extends ActivityBase {

	/**
	 * Rows of the archive listing, replaced as a whole when the server reply arrives; each map is
	 * read for "fname" (used to name the local copy) and "lcn" (the entry's location inside the
	 * archive).
	 */
	private List<Map<String, Object>> fileNameList = null; // 附件文件名集合

	/**
	 * Assigned later in onCreate than the list request is issued, so the success callback relies
	 * on the reply being delivered after onCreate has finished building the view.
	 */
	private ListView listView;

	/**
	 * Sent as the dataFrom argument with every entry download and passed on to ActivityFileChoice.
	 */
	private String dataFrom = "";
	
	/**
	 * Archive path from the "fileLocation" extra; it is sent as "lcn" with every entry download,
	 * and when it is null or empty both menu actions return without doing anything.
	 */
	private String fileLocation;

	/**
	 * 活动创建处理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			fileNameList = new ArrayList<Map<String, Object>>();

			// 获得跳转过来的参数
			Bundle extras = getIntent().getExtras();
			// The listing request uses this extra directly as its dataFrom argument.
			String action = extras.getString("dataFrom");
			dataFrom = action;
			String fileName = extras.getString("fileName");
			String location = extras.getString("fileLocation");  
			fileLocation = location;

			// For the listing, "lcn" carries the archive's location and "fname" its file name.
			Map<String, String> params = new HashMap<String, String>();
			params.put("lcn", location);
			params.put("fname", fileName);
			
			// The progress dialog is not cancelable and stays up until one of the callbacks
			// dismisses it.
			MClientProgressDialog.show(this, "数据初始化", false, null);
			MServerDAO.getInstance().getFileListAsync(
				"download", action, params, new DAOAsyncListener() {
					/**
					 * 本处理在主线程内运行，可实现刷新View等与UI相关处理
					 * @param returnObj 异步返回的共通对象
					 */
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(DAOReturnObject returnObj) {
						MClientProgressDialog.dismiss();
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						// A null reply leaves an empty list instead of failing; a non-null reply
						// is cast unchecked, so its return object must be a list of maps.
						if (returnObj != null) {
							list = (List<Map<String, Object>>)returnObj.getReturnObject();
						}
				
						// 用于绑定到界面的数据准备好
						fileNameList = list;

						// 重新设置适配器（会自动刷新界面）
						listView.setAdapter(new MClientRarAttachListAdapter(ActivityRarAttachList.this, fileNameList));
					}

					/**
					 * 本处理在主线程内运行，可实现弹出错误提示对话框等与UI相关操作
					 * @param returnObj 异步返回的共通对象
					 */
					@Override
					public void onError(DAOReturnObject returnObj) {
						MClientProgressDialog.dismiss();
						new AlertDialog.Builder(ActivityRarAttachList.this)
						.setTitle("错误信息").setMessage(returnObj.getReturnMessage())
						.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int arg1) {

							}
						}).show();
					}

					/**
					 * 设置进度条内的提示消息
					 * @param progressMessage 进度条内的提示消息
					 */
					@Override
					public void setProgressMessage(String progressMessage) {
						MClientProgressDialog.setMessage(progressMessage);
					}
			});

			// ListView的Item点击事件监听器(显示菜单)
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				// Each tap builds a fresh menu dialog bound to the tapped row's map, so the two
				// actions always act on the row that was selected.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// 连打处理
					MClientFunction.notifyClicked(ActivityRarAttachList.this);

					// 获取选中文件的信息
					final Map<String, Object> fileInfo = (Map<String, Object>) parent.getItemAtPosition(position);

					// 菜单内容
					CharSequence[] items = new CharSequence[] { "查阅文件", "下载文件" };
					// Item 0 views the entry and item 1 saves it; the negative button only closes
					// the menu.
					new AlertDialog.Builder(ActivityRarAttachList.this)
							.setTitle("请选择操作").setItems(items, new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// 连打处理
									MClientFunction.notifyClicked(ActivityRarAttachList.this);

									// 查阅
									if (which == 0) {
										// A missing "fname" becomes "", and the action still goes
										// ahead; only a missing entry location or archive path
										// cancels it silently.
										String fileName = "";
										if (fileInfo.get("fname") == null) {
											fileName = "";
										} else {
											fileName = (String)fileInfo.get("fname");
										}
										String location = "";
										if (fileInfo.get("lcn") == null) {
											location = "";
										} else {
											location = (String)fileInfo.get("lcn");
										}
										if (location.equals("") || fileLocation == null
												|| fileLocation.equals("")) {
											return;
										}
										// Viewing skips the chooser and writes straight into the
										// cache directory.
										openAttatchFile("download",
												dataFrom, fileName, location, fileLocation);
									}
									// 下载
									if (which == 1) {
										String fileName = "";
										if (fileInfo.get("fname") == null) {
											fileName = "";
										} else {
											fileName = (String)fileInfo.get("fname");
										}
										String location = "";
										if (fileInfo.get("lcn") == null) {
											location = "";
										} else {
											location = (String)fileInfo.get("lcn");
										}
										if (location.equals("") || fileLocation == null
												|| fileLocation.equals("")) {
											return;
										}
										// The chooser is given the entry's name and location;
										// onActivityResult expects them back together with
										// "saveLocation".
										Intent mIntent = new Intent(ActivityRarAttachList.this,
												ActivityFileChoice.class);
										Bundle cartParams = new Bundle();
										cartParams.putString("fieldType", "J");
										cartParams.putString("downloadFlag",
												"download");
										cartParams.putString("dataFrom",
												dataFrom);
										cartParams.putString("fileName",
												fileName);
										cartParams.putString("location", location);
										mIntent.putExtras(cartParams);
										// Request code 1 is the only one onActivityResult handles.
										startActivityForResult(mIntent, 1);
									}
								}
							}).setNegativeButton("取消", new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// 连打处理
									MClientFunction.notifyClicked(ActivityRarAttachList.this);
									dialog.dismiss();
								}
							}).show();
				}
			};

			// 创建带滚动条的ListView，并绑定数据和OnItemClickListener
			listView = UICreator.createListView(ActivityRarAttachList.this, 
					new MClientRarAttachListAdapter(ActivityRarAttachList.this, fileNameList), listener);
			
			// 自定义的布局对象
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			// 自作的标题View
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) inflater.inflate(R.layout.title, null);
			// The title bar spans the full width and is fixed at 48 pixels high; the list is added
			// below it with default layout params.
			LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 48);

			ll.addView(titleView, childParam);
			ll.addView(listView);
			
			// 设置画面内容
			setContentView(ll);

			// 画面Title的设定
			UICreator.setTitleView(this, "压缩文件管理", true, null, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup shows its text, and closing the dialog finishes the
			// activity rather than leaving a half-built screen.
			new AlertDialog.Builder(ActivityRarAttachList.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int arg1) {
							ActivityRarAttachList.this.finish();
						}
					}).show();
		}
	}
	
	/**
     * 从FileChoice返回后的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the file-chooser result (request code 1) is handled; a canceled chooser saves
        // nothing.
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                // 获取返回的各项参数
                Bundle cartNumBack = data.getExtras();
                // The returned flag and dataFrom are read and discarded; the save request uses
                // this activity's own dataFrom and fileLocation fields instead.
                cartNumBack.getString("downloadFlag");
                cartNumBack.getString("dataFrom");
                String fileName = cartNumBack.getString("fileName");
                String location = cartNumBack.getString("location");
                // saveLocation is the directory chosen in ActivityFileChoice, and the entry is
                // written into it under fileName.
                String saveLocation = cartNumBack.getString("saveLocation");
                // 保存附件到所选目录
                saveAttatchFile("download", this.dataFrom, fileName, location, fileLocation, saveLocation);
            }
            break;
        default:
        }
    }

	/**
	 * 打开附件文件(查阅)
	 * 
	 * @param actionType
	 * @param dataFrom
	 * @param fileName
	 * @param location
	 * @param rarLocation
	 */
	private void openAttatchFile(final String actionType, String dataFrom,
			final String fileName, String location, String rarLocation) {

		// Shown before the request starts; both callbacks dismiss it.
		MClientProgressDialog.show(this, "数据初始化", false, null);

		DAOAsyncListener listener = new DAOAsyncListener() {

			/**
			 * @param returnObj
			 *            返回对象
			 */
			@Override
			public void onSuccess(DAOReturnObject returnObj) {

				// 进度条Dialog消失
				MClientProgressDialog.dismiss();

				// 附件内容（Base64）
				@SuppressWarnings("unchecked")
				Map<String, String> resultObj = (Map<String, String>) returnObj.getReturnObject();
				// The reply is a map whose "data" value holds the entry's content as Base64 text.
				String data = resultObj.get("data");

				// 经过Base64转码的附件字节码
				byte[] attachBytes = Base64.decodeBase64(data.getBytes());
				// Content that decodes to zero bytes produces a message instead of an empty file.
				if (attachBytes.length == 0 || attachBytes == null) {
					new AlertDialog.Builder(ActivityRarAttachList.this)
							.setTitle("错误信息").setMessage("此文件为空文件")
							.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int arg1) {

								}
							}).show();
					return;
				}

				// 临时创建的的存储文件（存放于Cach文件夹内）
				File fileTemp = new File(getCacheDir(), fileName);
				// The cached copy is only marked for deletion when the VM exits, so it stays
				// available to the viewer app after this method returns.
				fileTemp.deleteOnExit();
				FileOutputStream fos;
				try {
					// Rejects a name such as "../x" that resolves outside the cache directory, and
					// does so before any stream is opened.
					if (!isWithinDirectory(getCacheDir(), fileTemp)) {
						throw new IOException("无效的文件名: " + fileName);
					}
					fos = new FileOutputStream(fileTemp);
					try {
						fos.write(attachBytes);
					} finally {
						fos.close();
					}
					
					// Makes the file readable and writable by everyone so the viewer app can read
					// it from this app's private cache; waitFor blocks until chmod has finished,
					// so the permission is in place before the viewer starts.
					java.lang.Process process  = java.lang.Runtime.getRuntime().exec("chmod 666 "+fileTemp.getAbsolutePath() );
					process.waitFor();
				} catch (Exception e) {
					new AlertDialog.Builder(ActivityRarAttachList.this).setTitle("错误信息")
							.setMessage(e.toString()).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int arg1) {

								}
							}).show();
					// On a write failure no viewer is launched.
					return;
				}
				// 通知系统寻找可以查阅此文件的应用软件
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);

				// The MIME type comes from MClientFunction.getMIMEType for this file, and
				// Uri.fromFile produces a file: URI to the cached copy.
				intent.setDataAndType(Uri.fromFile(fileTemp),
						MClientFunction.getMIMEType(fileTemp));
				startActivity(intent);
			}

			/**
			 * 本处理在主线程内运行，可实现弹出错误提示对话框等与UI相关操作
			 * @param returnObj 异步返回的共通对象
			 */
			@Override
			public void onError(DAOReturnObject returnObj) {
				MClientProgressDialog.dismiss();
				new AlertDialog.Builder(ActivityRarAttachList.this).setTitle("错误信息")
						.setMessage(returnObj.getReturnMessage())
						.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int arg1) {

							}
						}).show();
			}

			/**
			 * 设置进度条内的提示消息
			 * 
			 * @param progressMessage
			 */
			@Override
			public void setProgressMessage(String progressMessage) {
				MClientProgressDialog.setMessage(progressMessage);
			}
		};
		
		// 从服务器下载附件
		Map<String, String> params = new HashMap<String, String>();
		// The archive path goes under "lcn" and the entry's location under "fname"; fileName is
		// used only to name the local file.
		params.put("lcn", rarLocation);
		params.put("fname", location);
		
		MServerDAO.getInstance().downloadAsync(actionType, dataFrom,
				params, listener);
	}
	
	/**
     * 将附件文件保存同到手机
     * 
     * @param actionType
     * @param dataFrom
     * @param fileName
     * @param location
     * @param rarLocation
     * @param saveLocation
     */
    private void saveAttatchFile(final String actionType, String dataFrom,
            final String fileName, String location, String rarLocation, final String saveLocation) {

        // Follows the same download, decode and empty-check path as openAttatchFile, but writes to
        // the chosen directory and asks before opening.
        MClientProgressDialog.show(this, "文件下载中", false, null);

        DAOAsyncListener listener = new DAOAsyncListener() {

            /**
             * @param returnObj 返回对象
             */
            @Override
            public void onSuccess(DAOReturnObject returnObj) {
                // 进度条Dialog消失
                MClientProgressDialog.dismiss();

                // 附件内容（Base64）
                @SuppressWarnings("unchecked")
                Map<String, String> resultObj = (Map<String, String>) returnObj.getReturnObject();
                String data = (String)resultObj.get("data");

                // 经过Base64转码的附件字节码
                byte[] attachBytes = Base64.decodeBase64(data.getBytes());
                if (attachBytes.length == 0 || attachBytes == null) {
                    new AlertDialog.Builder(ActivityRarAttachList.this)
                            .setTitle("错误信息").setMessage("此文件为空文件")
                            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int arg1) {

                                }
                            }).show();
                    return;
                }

                // 存放于选择了的保存路径
                final File fileTemp = new File(saveLocation, fileName);
                FileOutputStream fos;
                try {

                    // new File(saveLocation, "") resolves to saveLocation itself, so the same
                    // containment check applies to the chosen directory as the cache check does in
                    // openAttatchFile.
                    if (!isWithinDirectory(new File(saveLocation, ""), fileTemp)) {
                        throw new IOException("无效的文件名: " + fileName);
                    }
                    // A FileNotFoundException from opening the stream, for example when the
                    // directory cannot be written, is reported separately as "cannot save to a
                    // system folder".
                    fos = new FileOutputStream(fileTemp);
                    try {
                        fos.write(attachBytes);
                    } finally {
                        fos.close();
                    }
                    
                    // Permissions are widened so that the viewer offered next can read the saved
                    // file.
                    java.lang.Process process  = java.lang.Runtime.getRuntime().exec("chmod 666 "+fileTemp.getAbsolutePath() );
                    process.waitFor();

                    // The open-file prompt is shown only after a successful write; fileTemp is
                    // final so the click handler can build the view intent from it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRarAttachList.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("下载成功");
                    builder.setMessage("是否打开文件？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        // 打开文件
                        public void onClick(DialogInterface dialog, int arg1) {
                            // 通知系统寻找可以查阅此文件的应用软件
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(fileTemp), MClientFunction.getMIMEType(fileTemp));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                } catch (FileNotFoundException e) {
                    // This dialog and the generic one below only report the failure; no partial
                    // cleanup is done.
                    new AlertDialog.Builder(ActivityRarAttachList.this)
                            .setTitle("提示").setMessage("不能保存在系统文件夹下！")
                            .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int arg1) {

                                }
                            }).show();
                } catch (Exception e) {
                    new AlertDialog.Builder(ActivityRarAttachList.this)
                            .setTitle("错误信息").setMessage(e.toString())
                            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int arg1) {

                                }
                            }).show();
                }
            }

            /**
             * 本处理在主线程内运行，可实现弹出错误提示对话框等与UI相关操作
             * @param returnObj 异步返回的共通对象
             */
            @Override
            public void onError(DAOReturnObject returnObj) {
                MClientProgressDialog.dismiss();
                new AlertDialog.Builder(ActivityRarAttachList.this)
                        .setTitle("错误信息").setMessage(returnObj.getReturnMessage())
                        .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int arg1) {

                            }
                        }).show();
            }

            /**
             * 设置进度条内的提示消息
             * @param progressMessage
             */
            @Override
            public void setProgressMessage(String progressMessage) {
                MClientProgressDialog.setMessage(progressMessage);
            }
        };
        
        // 从压缩文件中下载附件
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same parameter layout as viewing: archive path under "lcn", entry location
        // under "fname".
        params.put("lcn", rarLocation);
        params.put("fname", location);
        
        MServerDAO.getInstance().downloadAsync(actionType, dataFrom, params, listener);
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        // Comparing canonical paths resolves "..", "." and symbolic links before the prefix test
        // is made.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            // The trailing separator stops sibling prefixes from matching; with dir "/data/cache",
            // base becomes "/data/cache/", so "/data/cachex/f" fails while "/data/cache/f" passes.
            base += File.separator;
        }
        // A file equal to the directory itself has no trailing separator and so returns false.
        return file.getCanonicalPath().startsWith(base);
    }
}
