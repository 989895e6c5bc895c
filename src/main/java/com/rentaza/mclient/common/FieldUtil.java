package com.rentaza.mclient.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.ActivityRarAttachList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 布局字段配置读取工具
 *
 * A layout item (a list "item" entry or a form section "item" entry) carries its field in "fld" or
 * "rfld" (获取配置的时候，fld或rfld必有一项为空), its label in "lbl" and its own settings (qmode,
 * lbls, style...). A record's "data" maps each field name to {value, lbl, fi, df, style, v}. Style
 * values are strings; -1 (or null for a font style) means "not set" to every caller.
 */
public class FieldUtil {

	/**
	 * The field map of a layout item: "fld", or "rfld" when "fld" is empty.
	 */
	private static Map getField(Map item) {
		Map field = (Map) item.get("fld");
		if (field == null)
			field = (Map) item.get("rfld");
		return field;
	}

	// 字段类型（单个字符，调用方按字面字符比较）
	public static String getFieldType(Map item) {
		return (String) getField(item).get("type");
	}

	// 字段名
	public static String getFieldName(Map item) {
		return (String) getField(item).get("name");
	}

	// 字段标签，没有时为空串
	public static String getFieldLabel(Map item) {
		String label = (String) item.get("lbl");
		return label == null ? "" : label;
	}

	/**
	 * 表单字段标签宽度. The forms leave the value screen width minus 103/105 beside a 100 px
	 * label; with "lbls" "1" the label sits above the value and takes the row, with "lbls" "2"
	 * the value takes the full row and the label none.
	 */
	public static int getFieldLabelWidth(Map item) {
		if (item.containsKey("lbls")) {
			if (item.get("lbls").equals("1"))
				return MClientFunction.getWidthPixels() - 5;
			if (item.get("lbls").equals("2"))
				return 0;
		}
		return 100;
	}

	// 字段所属数据对象
	public static String getFieldDto(Map item) {
		return (String) getField(item).get("dto");
	}

	// 字段设定的数据长度（列表按它计算栏宽），没有设定时为0
	public static int getFieldLength(Map item) {
		Object length = getField(item).get("len");
		if (length == null)
			return 0;
		if (length instanceof Number)
			return ((Number) length).intValue();
		return Integer.parseInt(length.toString());
	}

	/**
	 * "1" when the layout's csty marks it as an advanced list, else "0".
	 */
	public static String isAdvancedList(Map layout) {
		Map csty = (Map) layout.get("csty");
		if (csty != null && "1".equals(csty.get("advanced_list")))
			return "1";
		return "0";
	}

	/**
	 * True when an item has a query mode other than null, empty or "0" (the items that
	 * ActivityQueryForm turns into rows).
	 */
	public static boolean hasQueryField(List fields) {
		for (Object obj : fields) {
			String queryMode = (String) ((Map) obj).get("qmode");
			if (queryMode == null || queryMode.length() == 0)
				continue;
			if (Integer.parseInt(queryMode) == 0)
				continue;
			return true;
		}
		return false;
	}

	/**
	 * 只保留可见的列表字段，顺序不变. An item is hidden when its "v" is present and parses to
	 * false, the rule ActivityViewForm applies to a field's "v".
	 */
	public static List<Map<String, Object>> getVisibleListFields(List<Map<String, Object>> listFields) {
		List<Map<String, Object>> visibleFields = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> listField : listFields) {
			if (listField.get("v") != null && !Boolean.parseBoolean(listField.get("v").toString()))
				continue;
			visibleFields.add(listField);
		}
		return visibleFields;
	}

	// 记录中该字段数据的style中的一项
	private static String getListFieldStyle(Map data, Map field, String key) {
		if (data == null)
			return null;
		Map fieldData = (Map) data.get(getFieldName(field));
		if (fieldData == null)
			return null;
		return getStyleValue((Map) fieldData.get("style"), key);
	}

	// 行项或按钮的style中的一项
	private static String getItemStyle(Map item, String key) {
		return getStyleValue((Map) item.get("style"), key);
	}

	private static String getStyleValue(Map style, String key) {
		if (style == null || style.get(key) == null)
			return null;
		return style.get(key).toString();
	}

	// 十六进制RGB加上不透明度，例如"FF0000"为0xFFFF0000；未设定为-1
	private static int toColor(String color) {
		if (color == null)
			return -1;
		return 0xFF000000 + Integer.parseInt(color, 16);
	}

	private static float toSize(String size) {
		if (size == null)
			return -1;
		return Float.parseFloat(size);
	}

	private static int toInt(String value) {
		if (value == null)
			return -1;
		return Integer.parseInt(value);
	}

	// 列表字段字体颜色（记录数据的style）
	public static int getListFieldFontColor(Map data, Map field) {
		return toColor(getListFieldStyle(data, field, "font_color"));
	}

	public static float getListFieldFontSize(Map data, Map field) {
		return toSize(getListFieldStyle(data, field, "font_size"));
	}

	public static String getListFieldFontStyle(Map data, Map field) {
		return getListFieldStyle(data, field, "font_style");
	}

	// 列表字段内容最多显示的行数
	public static int getListFieldRow(Map data, Map field) {
		return toInt(getListFieldStyle(data, field, "row"));
	}

	// 列表字段显示宽度（屏幕宽度的百分比）
	public static int getListFieldWidth(Map data, Map field) {
		return toInt(getListFieldStyle(data, field, "width"));
	}

	// 表单字段字体（行项的style）
	public static int getFormFieldFontColor(Map item) {
		return toColor(getItemStyle(item, "font_color"));
	}

	public static float getFormFieldFontSize(Map item) {
		return toSize(getItemStyle(item, "font_size"));
	}

	public static String getFormFieldFontStyle(Map item) {
		return getItemStyle(item, "font_style");
	}

	public static int getFormFieldLabelColor(Map item) {
		return toColor(getItemStyle(item, "label_color"));
	}

	public static float getFormFieldLabelSize(Map item) {
		return toSize(getItemStyle(item, "label_size"));
	}

	public static String getFormFieldLabelStyle(Map item) {
		return getItemStyle(item, "label_style");
	}

	// 列表页按钮字体（按钮的style）
	public static float getPageBtnFontSize(Map button) {
		return toSize(getItemStyle(button, "font_size"));
	}

	public static int getPageBtnFontColor(Map button) {
		return toColor(getItemStyle(button, "font_color"));
	}

	/**
	 * 下拉选项配置: the "so" map of "rfld" when the item has one, otherwise of "fld".
	 */
	public static Map<String, Object> getFieldSelectOption(Map item) {
		Map relationField = (Map) item.get("rfld");
		if (relationField != null)
			return (Map<String, Object>) relationField.get("so");
		return (Map<String, Object>) ((Map) item.get("fld")).get("so");
	}

	// 选项列表；没有"so"或"list"时为空列表
	private static List<Map<String, Object>> getSelectItems(Map<String, Object> options) {
		if (options != null && options.get("list") != null)
			return (List<Map<String, Object>>) options.get("list");
		return new ArrayList<Map<String, Object>>();
	}

	// 选项值v -> 显示文字t
	public static Map<String, String> splitSelectItems2Map(Map<String, Object> options) {
		Map<String, String> itemMap = new HashMap<String, String>();
		for (Map<String, Object> item : getSelectItems(options))
			itemMap.put((String) item.get("v"), (String) item.get("t"));
		return itemMap;
	}

	// 选项值v -> 图标icon
	public static Map<String, String> splitSelectIcons2Map(Map<String, Object> options) {
		Map<String, String> iconMap = new HashMap<String, String>();
		for (Map<String, Object> item : getSelectItems(options))
			iconMap.put((String) item.get("v"), (String) item.get("icon"));
		return iconMap;
	}

	/**
	 * 逗号分隔的选项值换成显示文字，例如"a,b"为"甲,乙"; empty parts are dropped and a value
	 * without a text is shown as is.
	 */
	public static String replaceMultItemLable(String value, Map<String, String> itemMap) {
		String label = "";
		for (String item : value.split(",")) {
			if (item.length() == 0)
				continue;
			String text = itemMap.get(item);
			if (label.length() > 0)
				label += ",";
			label += text == null ? item : text;
		}
		return label;
	}

	/**
	 * 逗号分隔的选项值换成图标名列表, one entry per value; a value without an icon gives null.
	 */
	public static List<String> replaceMultIconsIndex(String value, Map<String, String> iconMap) {
		List<String> iconList = new ArrayList<String>();
		for (String item : value.split(",")) {
			if (item.length() == 0)
				continue;
			iconList.add(iconMap.get(item));
		}
		return iconList;
	}

	/**
	 * 选项显示方式: 0 shows the text; otherwise the number of icon places, 1 for the
	 * single-select types H and K, the option count for the multi-select ones. Icons are used when
	 * any option has an "icon".
	 */
	public static int getFieldOptionsType(Map item) {
		List<Map<String, Object>> itemList = getSelectItems(getFieldSelectOption(item));
		boolean hasIcon = false;
		for (Map<String, Object> option : itemList) {
			if (option.get("icon") != null)
				hasIcon = true;
		}
		if (!hasIcon)
			return 0;
		String fieldType = getFieldType(item);
		if (fieldType.equals("H") || fieldType.equals("K"))
			return 1;
		return itemList.size();
	}

	// 列表字段显示内容
	public static void setListFieldData(TextView view, String value) {
		view.setText(value);
	}

	/**
	 * 报表查询参数名: the field name, with "_from" / "_to" for the two halves of a range query
	 * (modes 3 and 4, both on the same field).
	 */
	public static String getQueryName(String fieldName, int queryMode) {
		switch (queryMode) {
		case 3:
			return fieldName + "_from";
		case 4:
			return fieldName + "_to";
		default:
			return fieldName;
		}
	}

	/**
	 * 打开附件文件: rar/zip files go to ActivityRarAttachList; a local file opens at once; any
	 * other is downloaded into the cache directory on a worker thread and then opened.
	 */
	public static void openAttatchFile(Activity activity, String actionType, String dataFrom,
			String fileName, String location, boolean isLocalFile) {
		MClientProgressDialog.show(activity, "数据初始化", false, null);
		if (fileName.endsWith("rar") || fileName.endsWith("zip")) {
			MClientProgressDialog.dismiss();
			// 如果是rar包（压缩文件）
			Intent intent = new Intent(activity, ActivityRarAttachList.class);
			Bundle bundle = new Bundle();
			bundle.putString("dataFrom", dataFrom);
			bundle.putString("fileName", fileName);
			bundle.putString("fileLocation", location);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			return;
		}
		if (isLocalFile) {
			MClientProgressDialog.dismiss();
			openFile(activity, new File(location));
			return;
		}
		downloadAttatchFile(activity, actionType, dataFrom, fileName, location, activity.getCacheDir().toString(), false);
	}

	/**
	 * 保存附件文件: downloads into saveLocation on a worker thread, then asks whether to open it.
	 */
	public static void saveAttatchFile(Activity activity, String actionType, String dataFrom,
			String fileName, String location, String saveLocation) {
		MClientProgressDialog.show(activity, "文件下载中", false, null);
		downloadAttatchFile(activity, actionType, dataFrom, fileName, location, saveLocation, true);
	}

	// 用系统的查看程序打开文件
	private static void openFile(Activity activity, File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file), MClientFunction.getMIMEType(file));
		activity.startActivity(intent);
	}

	/**
	 * 下载附件到saveDir/fileName（工作线程），关闭进度框后打开文件（askToOpen时先询问）；
	 * 失败时显示错误信息。
	 */
	private static void downloadAttatchFile(final Activity activity, final String actionType, final String dataFrom,
			final String fileName, final String location, final String saveDir, final boolean askToOpen) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					MClientProgressDialog.dismiss();
					final File tempFile = (File) msg.obj;
					if (askToOpen) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle("下载成功");
						builder.setMessage("是否打开文件？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openFile(activity, tempFile);
							}
						});
						builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						builder.create().show();
					} else {
						openFile(activity, tempFile);
					}
					break;
				case 1:
					MClientProgressDialog.dismiss();
					new AlertDialog.Builder(activity)
					.setTitle("错误信息")
					.setMessage((String) msg.obj)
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
		final DAOAsyncListener listener = new DAOAsyncListener() {
			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				Message msgSuccess = new Message();
				try {
					// The file is saveDir/fileName, the folder and name given to the download.
					File tempFile = new File(saveDir, fileName);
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

		new Thread() {
			@Override
			public void run() {
				try {
					MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName, saveDir, "", listener);
					// 下载结束数据处理结束
					listener.onSuccess(new DAOReturnObject(0, ""));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError(new DAOReturnObject(1, e.getMessage()));
				}
			}
		}.start();
	}
}
