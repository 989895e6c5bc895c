/*
 * Browses the device file system from "/". It either returns a picked file to the caller or, when
 * a downloadFlag extra is present, returns the folder the user navigated to as saveLocation,
 * together with the passed-through dataFrom, fileName and location extras. getFileDir lists one
 * directory and rebuilds the whole screen for it. List taps, the back key and the "home" and "up"
 * rows all call it again with a new path. filePath holds the directory shown, while saveLocation
 * tracks the target folder: callers set it before navigating, and getFileDir resets it to the
 * shown path when the target can't be listed. With fieldType "S", only image files and directories
 * are shown.
 */
package com.zalralia.mclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.adapter.MClientFileChoiceAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityFileChoice extends ActivityBase {
	/**
	 * Set on the first call to getFileDir even if that directory can't be listed, so it is
	 * non-null from then on.
	 */
	private String filePath;
	private List<String> filePathList = null;
	/**
	 * Top of browsing: the "home" and "up" rows are left out here, and the back key finishes
	 * instead of going up.
	 */
	private String rootPath = "/";
	private String fieldType;
	/**
	 * Null means pick-a-file mode; any value switches to choose-a-folder mode with a save button.
	 */
	private String downloadFlag;
	private ListView listView;

	private String dataFrom = "";
	private String fileName = "";
	private String location = "";
	private String saveLocation = rootPath;
	private TextView currentPathText;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Extras must be present and carry fieldType, since getFileDir calls equalsIgnoreCase on
		// it for each entry; dataFrom, fileName and location stay empty strings when absent.
		Bundle bundle = this.getIntent().getExtras();
		fieldType = bundle.getString("fieldType");
		downloadFlag = bundle.getString("downloadFlag");
		if (bundle.containsKey("dataFrom")) {
			dataFrom = bundle.getString("dataFrom");
		}
		if (bundle.containsKey("fileName")) {
			fileName = bundle.getString("fileName");
		}
		if (bundle.containsKey("location")) {
			location = bundle.getString("location");
		}

		getFileDir(rootPath);

	}

	/**
	 * Lists filePath and rebuilds the content view for it; listFiles returns null for a path that
	 * is not a readable directory.
	 */
	private void getFileDir(String filePath) {
		File dir = new File(filePath);
		File[] files = dir.listFiles();
		// If the target can't be listed after a directory is already shown, the current listing
		// and filePath stay, and saveLocation is pulled back to the shown directory, undoing the
		// value the caller set before navigating.
		if (files == null && this.filePath != null) {
			saveLocation = this.filePath;
			return;
		}
		this.filePath = filePath;
		filePathList = new ArrayList<String>();
		// On a first call whose root can't be listed, filePath is set but no content view is
		// built.
		if (files != null) {
			// "home" and "up" are plain strings in the same list as real paths; the click handler
			// tells them apart by exact text.
			if (!filePath.equals(rootPath)) {
				filePathList.add("home");
				filePathList.add("up");
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (fieldType.equalsIgnoreCase("S")) {// 图片
					if (file.isFile()) {
						// The extension is the text after the last dot, lowercased: "photo.JPG"
						// gives "jpg" and is kept, while "a.tar.gz" gives "gz" and is dropped.
						// Files without a dot are skipped, but directories are always kept so the
						// user can go into them.
						if (file.getName().contains(".")) {
							String end = file
									.getName()
									.substring(
											file.getName().lastIndexOf(".") + 1,
											file.getName().length()).toLowerCase();
							if (end.equals("jpg") || end.equals("gif")
									|| end.equals("png") || end.equals("jpeg")
									|| end.equals("bmp") || end.equals("ico")) {// 判断是否是图片文件
								filePathList.add(file.getPath());
							}
						}
					} else {
						filePathList.add(file.getPath());
					}
				} else {
					filePathList.add(file.getPath());
				}
			}

			RelativeLayout relativeLayout = new RelativeLayout(this);

			// The path header is 30 pixels high at the top, and the list is placed below view id
			// 1.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					30);

			// the path header gets view id 1 so the list can be placed below it
			currentPathText = UICreator.createFilePathHeadText(this,
					1, "当前路径："
							+ filePath);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relativeLayout.addView(currentPathText, layoutParams);

			OnItemClickListener itemClickListener = new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					String mPath = (String) adapterView
							.getItemAtPosition(position);
					if (mPath.equals("home")) {
						saveLocation = rootPath;
						getFileDir(rootPath);
					} else if (mPath.equals("up")) {
						// Going up sets saveLocation to the parent first; getFileDir resets it if
						// the parent can't be listed. Example: from "/sdcard/DCIM", the parent is
						// "/sdcard".
						if (!getFilePath().equals(rootPath)) {
							File file = new File(getFilePath());
							saveLocation = file.getParent();
							getFileDir(file.getParent());
						} else {
							finish();
						}
					} else {
						File file = new File(mPath);
						// A directory tap both navigates and becomes the save location. A file tap
						// returns a result only in pick mode, where downloadFlag is null, and is
						// otherwise ignored.
						if (file.isDirectory()) {
							saveLocation = mPath;
							getFileDir(mPath);
						}

						if (downloadFlag == null && file.isFile()) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("fileName", file.getName());
							bundle.putString("fileLocation", mPath);
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					// Runs on every tap, after navigation or finish has been requested.
					MClientFunction.notifyClicked(ActivityFileChoice.this);
				}
			};

			listView = UICreator.createListView(this,
					new MClientFileChoiceAdapter(this, filePathList),
					itemClickListener);

			LayoutParams layoutParams1 = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams1.addRule(RelativeLayout.BELOW, 1);
			relativeLayout.addView(listView, layoutParams1);

			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);

			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) layoutInflater.inflate(
					R.layout.title, null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 48);
			linealayout.addView(titleView, lp);

			linealayout.addView(relativeLayout);

			setContentView(linealayout);

			// Pick mode gets a plain title; folder mode adds a save button that returns
			// saveLocation along with the extras received in onCreate.
			if (downloadFlag == null) {
				UICreator.setTitleView(this, "文件目录", true, null, null);
			} else {
				OnClickListener onClickListener = new OnClickListener() {

					public void onClick(View view) {

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("downloadFlag", downloadFlag);
						bundle.putString("dataFrom", dataFrom);
						bundle.putString("fileName", fileName);
						bundle.putString("location", location);
						bundle.putString("saveLocation", saveLocation);

						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						MClientFunction.notifyClicked(ActivityFileChoice.this);
						ActivityFileChoice.this.finish();

					}
				};

				UICreator.setTitleView(this, "文件目录", true, "保存", onClickListener);
			}
		}
	}

	/**
	 * Back goes up one directory until the root is reached, where it finishes instead; returning
	 * true consumes the key so the default back handling never runs. Other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!filePath.equals(rootPath)) {
				File file = new File(filePath);
				saveLocation = file.getParent();
				getFileDir(file.getParent());
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
