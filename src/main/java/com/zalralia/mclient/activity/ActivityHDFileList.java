/*
 * Shows a remote directory tree as a tappable list and lets the user browse it, open files,
 * download them, and, when `type` is "1", upload files, create folders and delete entries. All
 * navigation state lives in `name`, the slash-joined path of the current directory relative to the
 * root, with "" meaning the root. Every action works the same way: update `name` or send a server
 * request through `MServerDAO`, show the progress dialog, then re-request
 * `getHDFileListAsync(type, name, …)`. A listener then stores the result in `fileNameList`, adds
 * the synthetic "root" and "up" rows, and installs a fresh adapter on `listView`. Uploads and
 * downloads run on plain worker threads and report back through `Handler`s created on the UI
 * thread, so all dialogs and list changes happen on the main thread.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientHDFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityHDFileList extends ActivityBase {

    /**
     * Created once in onCreate; listing results never mutate the existing adapter, they replace it
     * with a new `MClientHDFileListAdapter` via setAdapter.
     */
    private ListView listView = null;
    /**
     * Each row is a map with "fname" (display or server name) and "isfod" (Boolean, true for a
     * folder); synthetic navigation rows also carry "flag" set to "home" or "up". The list object
     * returned by the server call is adopted as-is and the synthetic rows are inserted into it, so
     * this field is swapped wholesale on every refresh.
     */
    private List<Map<String, Object>> fileNameList = new ArrayList<Map<String, Object>>();
    /**
     * Current directory relative to the root, with segments joined by "/" and no leading slash,
     * for example "docs/img". The empty string is the root. Code throughout calls name.equals(""),
     * so this must never be null.
     */
    private String name = "";
    /**
     * Replaced in onCreate by the "type" intent extra and passed to every listing and download
     * call. The value "1" unlocks the upload and create-folder menu items and the delete actions;
     * any other value gives download-only access.
     */
    private String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Read before any listener or menu code runs, because all of them branch on `type`. If
            // the intent carries no extras, getExtras() returns null, the call throws, and the
            // catch block below shows the error and finishes the activity.
            type = getIntent().getExtras().getString("type");

            // 初始化异步监听器
            final DAOAsyncListener listener = new DAOAsyncListener() {
                public void setProgressMessage(String message) {
                    MClientProgressDialog.setMessage(message);
                }

                // Runs when a listing request completes. It dismisses the progress dialog that
                // every caller shows before sending the request.
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(DAOReturnObject returnObject) {
                    // 切断进度条
                    MClientProgressDialog.dismiss();
                    // Starts with an empty list, so a null payload still installs an adapter with
                    // zero rows instead of leaving the old listing on screen.
                    List<Map<String, Object>> listFileName = new ArrayList<Map<String, Object>>();
                    if (returnObject.getReturnObject() != null) {
                        listFileName = (List<Map<String, Object>>) returnObject.getReturnObject();
                    }

                    Map<String, Object> map = new HashMap<String, Object>();
                    // The server's list itself becomes the model, and the navigation rows below
                    // are inserted into it in place.
                    fileNameList = listFileName;

                    // At the root neither synthetic row is added. Below the root the list becomes
                    // [root, up, server entries…]; for example, with name "a" and entries x and y
                    // it is [[根目录], [向上..], x, y]. Both rows have "isfod" false so click code can
                    // treat them like files if their flag were missing.
                    if (!name.equals("")) {
                        map.put("flag", "home");
                        map.put("fname", "[根目录]");
                        map.put("isfod", false);
                        fileNameList.add(0, map);
                        Map<String, Object> map1 = new HashMap<String, Object>();
                        map1.put("flag", "up");
                        map1.put("fname", "[向上..]");
                        map1.put("isfod", false);
                        fileNameList.add(1, map1);
                    }
                    
                    // 刷新列表
                    listView.setAdapter(new MClientHDFileListAdapter(ActivityHDFileList.this, fileNameList));
                }

                // On failure the progress dialog is dismissed and the server's message is shown;
                // the Close button does nothing, so the previous listing stays. Entering a folder
                // sets `name` and the header back first; the root and up rows leave them changed.
                @Override
                public void onError(DAOReturnObject returnObject) {
                    // 切断进度条
                    MClientProgressDialog.dismiss();
                    new AlertDialog.Builder(ActivityHDFileList.this).setTitle("错误信息").setMessage(
                            returnObject.getReturnMessage()).setNeutralButton("关闭",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int which) {
                                }
                            }).show();
                }
            };

            // Root container: the path header sits pinned at the top at a fixed height of 40
            // pixels, and the list is placed below it further down.
            RelativeLayout relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, 40);
            // The header starts at "/" because `name` is reset to "" before the first listing
            // request; every navigation step rewrites it as "当前路径：/" + name.
            final TextView currentPathText = UICreator.createFilePathHeadText(this, 1, "当前路径：/");
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(currentPathText, params);

            // Tap handling picks exactly one of four cases in this order: root row, up row,
            // folder, plain file. The flag checks come first because synthetic rows have "isfod"
            // false and would otherwise fall into the file branch.
            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MClientFunction.notifyClicked(ActivityHDFileList.this);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> fileInfo = (Map<String, Object>) parent.getItemAtPosition(position);
                    // Jumps straight to the root by clearing `name`, updates the header, and
                    // re-lists.
                    if (fileInfo.get("flag") != null && fileInfo.get("flag").equals("home")) {
                        name = "";
                        currentPathText.setText("当前路径：/" + name);
                        MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                        MServerDAO.getInstance().getHDFileListAsync(type, name, listener);
                    } else if (fileInfo.get("flag") != null && fileInfo.get("flag").equals("up")) {
                        // Drops the last path segment: "a/b/c" becomes "a/b", and "a" (no slash)
                        // becomes "". The up row only exists below the root, so `name` is
                        // non-empty here.
                        if (name.lastIndexOf("/") != -1) {
                            name = name.substring(0, name.lastIndexOf("/"));
                        } else {
                            name = "";
                        }

                        currentPathText.setText("当前路径：/" + name);
                        MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                        MServerDAO.getInstance().getHDFileListAsync(type, name, listener);
                    } else if ((Boolean) fileInfo.get("isfod")) {
                        // Descends one level: at the root, folder "c" gives name "c"; inside "a",
                        // it gives "a/c". The separator is added only when `name` is non-empty,
                        // which keeps paths free of a leading slash.
                        final String prevName = name;
                        if (name.equals("")) {
                            name = (String) fileInfo.get("fname");
                        } else {
                            name = name + "/" + (String) fileInfo.get("fname");
                        }

                        currentPathText.setText("当前路径：/" + name);
                        MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                        MServerDAO.getInstance().getHDFileListAsync(type, name, new DAOAsyncListener() {
                            public void setProgressMessage(String message) {
                                listener.setProgressMessage(message);
                            }

                            public void onSuccess(DAOReturnObject returnObject) {
                                listener.onSuccess(returnObject);
                            }

                            public void onError(DAOReturnObject returnObject) {
                                name = prevName;
                                currentPathText.setText("当前路径：/" + name);
                                listener.onError(returnObject);
                            }
                        });
                    } else {
                        // A plain file is opened, not listed. Its server path joins the current
                        // directory and the file name, for example "a/report.txt", or just
                        // "report.txt" at the root. openAttatchFile downloads it into the cache
                        // directory and hands it to a viewer.
                        String fileName = (String) fileInfo.get("fname");
                        if (null != fileName) {
                            String location = fileName;
                            if (!name.equals("")) {
                                location = name + "/" + location;
                            }
                            // 打开文件
                            openAttatchFile("disk_down", "", fileName, location);
                        }
                    }
                }
            };

            // The list is built around the still-empty `fileNameList`; real rows arrive only when
            // the first listing request below completes.
            listView = UICreator.createListView(this, new MClientHDFileListAdapter(this, fileNameList), itemClickListener);
            // Long press offers a per-row action menu. Returning false for synthetic rows means
            // the event is not consumed and no menu appears.
            AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    MClientFunction.notifyClicked(ActivityHDFileList.this);
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> fileInfo = (Map<String, Object>) parent.getItemAtPosition(position);
                    if (fileInfo.get("flag") != null && fileInfo.get("flag").equals("home")) {
                        return false;
                    } else if (fileInfo.get("flag") != null && fileInfo.get("flag").equals("up")) {
                        return false;
                    }

                    // Which menu to show: if type is "1", a file gets [download, delete] and a
                    // folder gets [delete] only. For any other type, a file gets [download], and a
                    // folder gets no menu at all (return false). Because of this, index 0 means
                    // delete for a folder and download for a file, which the branches below rely
                    // on.
                    CharSequence[] items;
                    if (type.equals("1")) {
                        items = new CharSequence[] { "下载文件", "删除文件" };
                        if ((Boolean) fileInfo.get("isfod")) {
                            items = new CharSequence[] { "删除文件" };
                        }
                    } else {
                        items = new CharSequence[] { "下载文件" };
                        if ((Boolean) fileInfo.get("isfod")) {
                            return false;
                        }
                    }

                    new AlertDialog.Builder(ActivityHDFileList.this).setTitle("请选择操作").setItems(items,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MClientFunction.notifyClicked(ActivityHDFileList.this);
                                    String fileName = (String) fileInfo.get("fname");
                                    if (null != fileName) {
                                        // Index 0 on a file means download. A save location is
                                        // picked first in ActivityFileChoice under request code 1.
                                        // The same keys are read back in onActivityResult, which
                                        // adds "saveLocation" before calling saveAttatchFile.
                                        if (which == 0 && !(Boolean) fileInfo.get("isfod")) {
                                            String location = fileName;
                                            if (!name.equals("")) {
                                                location = name + "/" + location;
                                            }
                                            Intent intent = new Intent(ActivityHDFileList.this, ActivityFileChoice.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("fieldType", "J");
                                            bundle.putString("downloadFlag", "disk_down");
                                            bundle.putString("dataFrom", "");
                                            bundle.putString("fileName", fileName);
                                            bundle.putString("location", location);
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 1);
                                        } else if (which == 0 && (Boolean) fileInfo.get("isfod")) {
                                            String location = fileName;
                                            if (!name.equals("")) {
                                                location = name + "/" + location;
                                            }

                                            // 数据初始化
                                            MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                                            // The list is refreshed only after the user taps OK on
                                            // the success dialog. The refresh uses the shared
                                            // listener and the current `name`, so the view stays
                                            // in the same directory.
                                            MServerDAO.getInstance().deleteHDFileAsync(location,
                                                    new DAOAsyncListener() {
                                                        public void setProgressMessage(String message) {
                                                            MClientProgressDialog.setMessage(message);
                                                        }

                                                        public void onSuccess(DAOReturnObject returnObject) {
                                                            // 切断进度条
                                                            MClientProgressDialog.dismiss();
                                                            new AlertDialog.Builder(ActivityHDFileList.this)
                                                                    .setTitle("操作成功").setMessage("文件删除成功")
                                                                    .setNeutralButton(
                                                                            "确定",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dlg,
                                                                                        int which) {
                                                                                    MClientProgressDialog.show(
                                                                                            ActivityHDFileList.this,
                                                                                            "数据初始化", false, null);
                                                                                    MServerDAO.getInstance()
                                                                                            .getHDFileListAsync(type,
                                                                                                    name, listener);
                                                                                }
                                                                            }).show();
                                                        }

                                                        public void onError(DAOReturnObject returnObject) {
                                                            // 切断进度条
                                                            MClientProgressDialog.dismiss();
                                                            new AlertDialog.Builder(ActivityHDFileList.this)
                                                                    .setTitle("错误信息").setMessage(
                                                                            returnObject.getReturnMessage())
                                                                    .setNeutralButton("关闭",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dlg,
                                                                                        int which) {
                                                                                }
                                                                            }).show();
                                                        }
                                                    });
                                        } else if (which == 1) {
                                            String location = fileName;
                                            if (!name.equals("")) {
                                                location = name + "/" + location;
                                            }

                                            // 数据初始化
                                            MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                                            // Same delete-then-confirm-then-refresh sequence as
                                            // the folder branch, but for a file path such as
                                            // "a/old.txt".
                                            MServerDAO.getInstance().deleteHDFileAsync(location,
                                                    new DAOAsyncListener() {
                                                        public void setProgressMessage(String message) {
                                                            MClientProgressDialog.setMessage(message);
                                                        }

                                                        public void onSuccess(DAOReturnObject returnObject) {
                                                            // 切断进度条
                                                            MClientProgressDialog.dismiss();
                                                            new AlertDialog.Builder(ActivityHDFileList.this)
                                                                    .setTitle("操作成功").setMessage("文件删除成功")
                                                                    .setNeutralButton(
                                                                            "确定",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dlg,
                                                                                        int which) {
                                                                                    MClientProgressDialog.show(
                                                                                            ActivityHDFileList.this,
                                                                                            "数据初始化", false, null);
                                                                                    MServerDAO.getInstance()
                                                                                            .getHDFileListAsync(type,
                                                                                                    name, listener);
                                                                                }
                                                                            }).show();
                                                        }

                                                        public void onError(DAOReturnObject returnObject) {
                                                            // 切断进度条
                                                            MClientProgressDialog.dismiss();
                                                            new AlertDialog.Builder(ActivityHDFileList.this).setTitle(
                                                                    "错误信息").setMessage(returnObject.getReturnMessage())
                                                                    .setNeutralButton("关闭",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dlg,
                                                                                        int which) {
                                                                                }
                                                                            }).show();
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // Cancel only closes the menu; nothing was sent to the server yet.
                        public void onClick(DialogInterface dialog, int which) {
                            MClientFunction.notifyClicked(ActivityHDFileList.this);
                            dialog.dismiss();
                        }
                    }).show();

                    // Returning true consumes the long press, so the ordinary tap handler does not
                    // fire for the same touch.
                    return true;
                }
            };

            // Attached after the list exists; the tap listener was passed in through
            // createListView.
            listView.setOnItemLongClickListener(itemLongClickListener);

            // 初始化文件目录
            name = "";
            // 数据初始化
            MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
            // The result fills the list asynchronously through the shared listener, which
            // dismisses the progress dialog shown just above.
            MServerDAO.getInstance().getHDFileListAsync(type, name, listener);
            // 设置列表控件参数
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            // Places the list under the view whose id is 1, the same number passed when the header
            // was created. onKeyDown also looks the header up by id 1.
            params1.addRule(RelativeLayout.BELOW, 1);
            // 添加控件
            relativeLayout.addView(listView, params1);

            setContentView(relativeLayout);
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this).setTitle("错误信息").setMessage(e.toString()).setNeutralButton("关闭",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            ActivityHDFileList.this.finish();
                        }
                    }).show();
        }
    }

    /**
     * The item ids 0 (upload) and 1 (create folder) must match the cases in onOptionsItemSelected.
     * For any type other than "1", no items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (type.equals("1")) {
            menu.add(0, 0, 0, "上传文件").setIcon(android.R.drawable.ic_menu_upload);
            menu.add(0, 1, 1, "创建文件夹").setIcon(android.R.drawable.ic_menu_add);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked again here so that menu ids from any other source do nothing unless write access
        // applies.
        if (type.equals("1")) {
            MClientFunction.notifyClicked(this);
            switch (item.getItemId()) {
            case 0:
                // Request code 0 opens the chooser with only "fieldType". The result is handled in
                // the case-0 upload branch of onActivityResult, which reads "fileName" and
                // "fileLocation".
                Intent intent = new Intent(this, ActivityFileChoice.class);
                Bundle bundle = new Bundle();
                bundle.putString("fieldType", "J");
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            case 1:
                // The activity builds dialog 1 once, through onCreateDialog, and reuses it on
                // later calls. That is why both buttons clear the text field.
                showDialog(1);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only id 1 (create folder) is built here; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            LinearLayout linearLayout = new LinearLayout(this); // 布局
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            // Margins and text sizes are raw numbers passed directly to the layout and TextView
            // APIs.
            layoutParams.setMargins(20, 5, 0, 5);
            // 初始化文件夹名标签
            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(20.0F);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setText("文件夹名");
            linearLayout.addView(textView, layoutParams);
            // 初始化文件夹名输入
            final EditText editText = new EditText(this);
            editText.setTextSize(18.0F);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            linearParams.setMargins(10, 0, 10, 5);
            linearLayout.addView(editText, linearParams);
            dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("创建文件夹")
                    .setView(linearLayout)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The text is captured and then cleared right away, so the reused
                            // dialog opens empty next time. A name that is empty or only
                            // whitespace is silently ignored; a non-blank name is sent untrimmed.
                            String folderName = editText.getText().toString();
                            editText.setText("");
                            if (null != folderName && !folderName.trim().equals("")) {
                                // The new folder is created under the current directory, for
                                // example "a/new", or just "new" at the root.
                                if (!name.equals("")) {
                                    folderName = name + "/" + folderName;
                                }
                                // 数据初始化
                                MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                                MServerDAO.getInstance().createFolderAsync(folderName, new DAOAsyncListener() {
                                    public void setProgressMessage(String message) {
                                        MClientProgressDialog.setMessage(message);
                                    }

                                    public void onSuccess(DAOReturnObject returnObject) {
                                        // 切断进度条
                                        MClientProgressDialog.dismiss();
                                        new AlertDialog.Builder(ActivityHDFileList.this).setTitle("操作成功").setMessage(
                                                "文件夹创建成功").setNeutralButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dlg, int which) {
                                                        MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化",
                                                                false, null);
                                                        // The refresh after creating a folder uses its own
                                                        // listener, not the shared one, and its synthetic
                                                        // rows differ. The root row is always inserted and
                                                        // the up row only below the root: at the root the
                                                        // list is [[根目录], entries…], and in "a" it is
                                                        // [[根目录], [向上..], entries…].
                                                        MServerDAO.getInstance().getHDFileListAsync(type, name,
                                                                new DAOAsyncListener() {
                                                                    public void setProgressMessage(String message) {
                                                                        MClientProgressDialog.setMessage(message);
                                                                    }

                                                                    @SuppressWarnings("unchecked")
                                                                    @Override
                                                                    public void onSuccess(DAOReturnObject returnObject) {
                                                                        // 切断进度条
                                                                        MClientProgressDialog.dismiss();
                                                                        List<Map<String, Object>> listFileName = new ArrayList<Map<String, Object>>();
                                                                        if (returnObject.getReturnObject() != null) {
                                                                            listFileName = (List<Map<String, Object>>) returnObject
                                                                                    .getReturnObject();
                                                                        }

                                                                        Map<String, Object> map = new HashMap<String, Object>();
                                                                        fileNameList = listFileName;
                                                                        // The map is inserted before its keys are filled;
                                                                        // the list holds the same map object, so the later
                                                                        // puts still show in the row.
                                                                        fileNameList.add(0, map);
                                                                        map.put("flag", "home");
                                                                        map.put("fname", "[根目录]");
                                                                        map.put("isfod", false);
                                                                        if (!name.equals("")) {
                                                                            Map<String, Object> map1 = new HashMap<String, Object>();
                                                                            map1.put("flag", "up");
                                                                            map1.put("fname", "[向上..]");
                                                                            map1.put("isfod", false);
                                                                            fileNameList.add(1, map1);
                                                                        }
                                                                        // 刷新列表
                                                                        listView.setAdapter(new MClientHDFileListAdapter(
                                                                                ActivityHDFileList.this, fileNameList));
                                                                    }

                                                                    @Override
                                                                    public void onError(DAOReturnObject returnObject) {
                                                                        // 切断进度条
                                                                        MClientProgressDialog.dismiss();
                                                                        new AlertDialog.Builder(ActivityHDFileList.this)
                                                                                .setTitle("错误信息")
                                                                                .setMessage(
                                                                                        returnObject.getReturnMessage())
                                                                                .setNeutralButton("关闭",
                                                                                        new DialogInterface.OnClickListener() {
                                                                                            public void onClick(
                                                                                                    DialogInterface dlg,
                                                                                                    int which) {
                                                                                            }
                                                                                        }).show();
                                                                    }
                                                                });
                                                    }
                                                }).show();
                                    }

                                    // Creation failed: the message is shown and the listing is
                                    // left as it was.
                                    public void onError(DAOReturnObject returnObject) {
                                        // 切断进度条
                                        MClientProgressDialog.dismiss();
                                        new AlertDialog.Builder(ActivityHDFileList.this).setTitle("错误信息").setMessage(
                                                returnObject.getReturnMessage()).setNeutralButton("关闭",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dlg, int which) {
                                                    }
                                                }).show();
                                    }
                                });
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            editText.setText("");
                        }
                    }).create();

            break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 0 returns from the upload chooser and request code 1 from the download
            // save-location chooser. Any other code, or a result other than RESULT_OK, is ignored.
            switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK reply must carry extras; otherwise the exception reaches the
                    // catch below, which finishes the activity after the dialog.
                    Bundle bundle = data.getExtras();
                    final String fileName = bundle.getString("fileName");
                    String fileLocation = bundle.getString("fileLocation");
                    final String[] temp = { fileName, fileLocation };

                    // The local file picked for upload; its length decides how it is split into
                    // chunks.
                    final File file = new File(fileLocation);
                    MClientProgressDialog.show(this, "文件上传中", false, null);
                    // 初始化Handler
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                            case 0:
                                // 文件上传成功
                                MClientProgressDialog.dismiss();
                                new AlertDialog.Builder(ActivityHDFileList.this).setTitle("操作成功").setMessage("文件上传成功")
                                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                            // The listing is refreshed only after the success
                                            // dialog is confirmed, so the new file appears in the
                                            // current directory.
                                            public void onClick(DialogInterface dlg, int which) {
                                                MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                                                MServerDAO.getInstance().getHDFileListAsync(type, name,
                                                        new DAOAsyncListener() {
                                                            public void setProgressMessage(String message) {
                                                                MClientProgressDialog.setMessage(message);
                                                            }

                                                            @SuppressWarnings("unchecked")
                                                            @Override
                                                            public void onSuccess(DAOReturnObject returnObject) {
                                                                // 切断进度条
                                                                MClientProgressDialog.dismiss();
                                                                List<Map<String, Object>> listFileName = new ArrayList<Map<String, Object>>();
                                                                if (returnObject.getReturnObject() != null) {
                                                                    listFileName = (List<Map<String, Object>>) returnObject
                                                                            .getReturnObject();
                                                                }

                                                                Map<String, Object> map = new HashMap<String, Object>();
                                                                fileNameList = listFileName;

                                                                // This refresh matches the shared listener: no
                                                                // synthetic rows at the root, and both root and up
                                                                // below it.
                                                                if (!name.equals("")) {
                                                                    map.put("flag", "home");
                                                                    map.put("fname", "[根目录]");
                                                                    map.put("isfod", false);
                                                                    fileNameList.add(0, map);
                                                                    Map<String, Object> map1 = new HashMap<String, Object>();
                                                                    map1.put("flag", "up");
                                                                    map1.put("fname", "[向上..]");
                                                                    map1.put("isfod", false);
                                                                    fileNameList.add(1, map1);
                                                                }

                                                                // 刷新列表
                                                                listView.setAdapter(new MClientHDFileListAdapter(
                                                                        ActivityHDFileList.this, fileNameList));
                                                            }

                                                            @Override
                                                            public void onError(DAOReturnObject returnObject) {
                                                                // 切断进度条
                                                                MClientProgressDialog.dismiss();
                                                                new AlertDialog.Builder(ActivityHDFileList.this)
                                                                        .setTitle("错误信息")
                                                                        .setMessage(returnObject.getReturnMessage())
                                                                        .setNeutralButton("关闭",
                                                                                new DialogInterface.OnClickListener() {
                                                                                    public void onClick(
                                                                                            DialogInterface dlg,
                                                                                            int which) {
                                                                                    }
                                                                                }).show();
                                                            }
                                                        });
                                            }
                                        }).show();
                                break;
                            case 1:
                                MClientProgressDialog.dismiss();
                                // Failure: the text set by the upload thread, either the server's
                                // own message or a generic one, is shown as is.
                                new AlertDialog.Builder(ActivityHDFileList.this).setTitle("错误信息").setMessage(
                                        (String) msg.obj).setNeutralButton("关闭",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dlg, int which) {
                                            }
                                        }).show();
                                break;
                            }
                        }
                    };

                    // Bridges the worker thread to the handler. Neither callback touches views
                    // directly, and onSuccess ignores its argument.
                    final DAOAsyncListener listener = new DAOAsyncListener() {
                        public void setProgressMessage(String message) {
                            MClientProgressDialog.setMessage(message);
                        }

                        public void onSuccess(DAOReturnObject returnObject) {
                            handler.sendEmptyMessage(0);
                        }

                        public void onError(DAOReturnObject returnObject) {
                            Message msgError = new Message();
                            msgError.what = 1;
                            msgError.obj = returnObject.getReturnMessage();
                            handler.sendMessage(msgError);
                        }
                    };

                    // Upload worker. It sends the file in fixed 64 KiB slices (65536 bytes) and
                    // reports once at the end.
                    new Thread() {
                        final long PER_UPLOAD_BYTES = 64 * 1024;

                        @Override
                        public void run() {
                            try {
                                // The remote path is the current directory plus the chosen file
                                // name, for example "a/photo.jpg". `name` is read when the thread
                                // starts, not when the chooser opened.
                                String location = fileName;
                                if (!name.equals("")) {
                                    location = name + "/" + fileName;
                                }

                                long fSize = file.length();
                                long fStartPos = 0;
                                // Sends full slices while a whole one still fits. For a
                                // 150000-byte file, offsets 0 and 65536 are sent; then 131072 +
                                // 65536 = 196608 > 150000 ends the loop, and the final call sends
                                // 18928 bytes at offset 131072. For a file of exactly 131072
                                // bytes, the final call gets length 0. For an empty file, the loop
                                // is skipped and a single zero-length call is made at offset 0.
                                while ((fStartPos + PER_UPLOAD_BYTES) <= fSize) {
                                    MServerDAO.getInstance().uploadFileAsync("disk_upload", location,
                                            fStartPos, file, PER_UPLOAD_BYTES, 0, listener);
                                    fStartPos = fStartPos + PER_UPLOAD_BYTES;
                                }

                                // 最后不足一块的部分
                                MServerDAO.getInstance().uploadFileAsync("disk_upload", location,
                                        fStartPos, file, fSize - fStartPos, 0, listener);
                                // 切断进度条
                                listener.onSuccess(new DAOReturnObject(0, ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 切断进度条
                                if ("不能对系统文件进行操作！".equals(e.getMessage())) {
                                    listener.onError(new DAOReturnObject(1, e.getMessage()));
                                } else {
                                    listener.onError(new DAOReturnObject(1, "上传文件失败！"));
                                }
                            }
                        }
                    }.start();
                }
                break;
            case 1:
                // The extras echo what the long-press download action put into the chooser's
                // bundle, plus the "saveLocation" the chooser added.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String downloadFlag = bundle.getString("downloadFlag");
                    String dataFrom = bundle.getString("dataFrom");
                    String fileName = bundle.getString("fileName");
                    String location = bundle.getString("location");
                    String saveLocation = bundle.getString("saveLocation");
                    // 保存文件
                    saveAttatchFile(downloadFlag, dataFrom, fileName, location, saveLocation);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new AlertDialog.Builder(this).setTitle("错误信息").setMessage(e.toString()).setNeutralButton("关闭",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            ActivityHDFileList.this.finish();
                        }
                    }).show();
        }
    }

    /**
     * Downloads a remote file into the app's cache directory and opens it with whatever viewer
     * handles its MIME type. The download runs on a worker thread, and the results come back
     * through a UI-thread handler.
     */
    private void openAttatchFile(final String actionType, final String dataFrom, final String fileName,
            final String location) {
        MClientProgressDialog.show(this, "数据初始化", false, null);
        // 初始化Handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    // 文件下载成功
                    MClientProgressDialog.dismiss();
                    // 打开文件
                    File tempFile = (File) msg.obj;
                    // ACTION_VIEW with a file Uri and a MIME type chosen by
                    // MClientFunction.getMIMEType. If no app can handle that type, startActivity
                    // throws here on the UI thread.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(tempFile), MClientFunction.getMIMEType(tempFile));
                    startActivity(intent);
                    break;
                case 1:
                    MClientProgressDialog.dismiss();
                    // 提示消息
                    new AlertDialog.Builder(ActivityHDFileList.this).setTitle("错误信息").setMessage((String) msg.obj)
                            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int which) {
                                }
                            }).show();
                    break;
                }
            }
        };

        // On success the code does not read the returned object. It rebuilds the target as
        // cacheDir/fileName, the same directory that was passed to the download call, so the name
        // must match the file the download wrote.
        final DAOAsyncListener listener = new DAOAsyncListener() {
            public void setProgressMessage(String message) {
                MClientProgressDialog.setMessage(message);
            }

            public void onSuccess(DAOReturnObject returnObject) {
                File tempFile;
                Message msgSuccess = new Message();
                try {
                    tempFile = new File(getCacheDir(), fileName);
                    msgSuccess.what = 0;
                    msgSuccess.obj = tempFile;
                    handler.sendMessage(msgSuccess);
                } catch (Exception e) {
                    msgSuccess.what = 1;
                    msgSuccess.obj = e.toString();
                    handler.sendMessage(msgSuccess);
                }
            }

            public void onError(DAOReturnObject returnObject) {
                Message msgError = new Message();
                msgError.what = 1;
                msgError.obj = returnObject.getReturnMessage();
                handler.sendMessage(msgError);

            }
        };

        // Calls the download with the cache directory as its target and the current `type`, then
        // reports success directly once the call returns without throwing.
        new Thread() {
            @Override
            public void run() {
                try {
                    MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName,
                            getCacheDir().toString(), type, listener);
                    // 切断进度条
                    listener.onSuccess(new DAOReturnObject(0, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message, which may be null, becomes the dialog text.
                    listener.onError(new DAOReturnObject(1, e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Same download pattern as openAttatchFile, but writes to the user-chosen saveLocation and
     * asks before opening the file.
     */
    private void saveAttatchFile(final String actionType, final String dataFrom, final String fileName,
            final String location, final String saveLocation) {
        MClientProgressDialog.show(this, "文件下载中", false, null);
        // 初始化Handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    // 文件下载成功
                    MClientProgressDialog.dismiss();
                    // 询问是否打开文件
                    final File tempFile = (File) msg.obj;
                    // After the download, the user decides whether to open the file; either way it
                    // stays at saveLocation.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHDFileList.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("下载成功");
                    builder.setMessage("是否打开文件？");

                    // Opens the saved file with the viewer matching its MIME type.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(tempFile), MClientFunction.getMIMEType(tempFile));
                            startActivity(intent);
                        }
                    });

                    // Dismisses the dialog and keeps the saved file without opening it.
                    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.create().show();
                    break;
                case 1:
                    MClientProgressDialog.dismiss();
                    // 提示消息
                    new AlertDialog.Builder(ActivityHDFileList.this).setTitle("错误信息").setMessage((String) msg.obj)
                            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int which) {
                                }
                            }).show();
                    break;
                }
            }
        };

        final DAOAsyncListener listener = new DAOAsyncListener() {
            public void setProgressMessage(String message) {
                MClientProgressDialog.setMessage(message);
            }

            public void onSuccess(DAOReturnObject returnObject) {
                File tempFile;
                Message msgSuccess = new Message();
                try {
                    // The saved file's path is rebuilt as saveLocation/fileName; it is not read
                    // from the server response.
                    tempFile = new File(saveLocation, fileName);
                    msgSuccess.what = 0;
                    msgSuccess.obj = tempFile;
                    handler.sendMessage(msgSuccess);
                } catch (Exception e) {
                    msgSuccess.what = 1;
                    msgSuccess.obj = e.toString();
                    handler.sendMessage(msgSuccess);
                }
            }

            public void onError(DAOReturnObject returnObject) {
                Message msgError = new Message();
                msgError.what = 1;
                msgError.obj = returnObject.getReturnMessage();
                handler.sendMessage(msgError);

            }
        };

        // The download targets saveLocation and passes the current `type`; success is reported
        // directly once the call returns without throwing.
        new Thread() {
            @Override
            public void run() {
                try {
                    MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName, saveLocation,
                            type, listener);
                    // 切断进度条
                    listener.onSuccess(new DAOReturnObject(0, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(new DAOReturnObject(1, e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Back moves up one directory instead of leaving, until the root is reached, and then finishes
     * the activity. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retFlag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!name.equals("")) {
                // Same trimming as the up row: "a/b" becomes "a", and "a" becomes "".
                if (name.lastIndexOf("/") != -1) {
                    name = name.substring(0, name.lastIndexOf("/"));
                } else {
                    name = "";
                }

                // Finds the header through id 1, the id the layout code also uses to place the
                // list below it.
                TextView currentPathText = (TextView) this.findViewById(1);
                currentPathText.setText("当前路径：/" + name);
                // Like the create-folder refresh, this listener always inserts the root row and
                // adds the up row only below the root. After backing up to the root, the list
                // starts with a single [根目录] row.
                final DAOAsyncListener listener = new DAOAsyncListener() {
                    public void setProgressMessage(String message) {
                        MClientProgressDialog.setMessage(message);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(DAOReturnObject returnObject) {
                        // 切断进度条
                        MClientProgressDialog.dismiss();
                        List<Map<String, Object>> listFileName = new ArrayList<Map<String, Object>>();
                        if (returnObject.getReturnObject() != null) {
                            listFileName = (List<Map<String, Object>>) returnObject.getReturnObject();
                        }

                        Map<String, Object> map = new HashMap<String, Object>();
                        fileNameList = listFileName;
                        fileNameList.add(0, map);
                        map.put("flag", "home");
                        map.put("fname", "[根目录]");
                        map.put("isfod", false);
                        if (!name.equals("")) {
                            Map<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("flag", "up");
                            map1.put("fname", "[向上..]");
                            map1.put("isfod", false);
                            fileNameList.add(1, map1);
                        }

                        // 刷新列表
                        listView.setAdapter(new MClientHDFileListAdapter(ActivityHDFileList.this, fileNameList));
                    }

                    @Override
                    public void onError(DAOReturnObject returnObject) {
                        // 切断进度条
                        MClientProgressDialog.dismiss();
                        new AlertDialog.Builder(ActivityHDFileList.this).setTitle("错误信息").setMessage(
                                returnObject.getReturnMessage()).setNeutralButton("关闭",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int which) {
                                    }
                                }).show();
                    }
                };

                // The header is updated before the request, so it already shows the parent path
                // while the listing loads.
                MClientProgressDialog.show(ActivityHDFileList.this, "数据初始化", false, null);
                MServerDAO.getInstance().getHDFileListAsync(type, name, listener);
            } else {
                // At the root there is nowhere left to go up, so Back closes the screen.
                finish();
            }
        } else {
            retFlag = super.onKeyDown(keyCode, event);
        }

        // True for Back, in both branches, so the system does not also apply its default back
        // behaviour.
        return retFlag;
    }
}
