/*
 * Keeps process-wide static state (traffic counters, download directory, vibration length, screen
 * size, logged-in party id, communication key) next to stateless helpers for file types, sizes,
 * dates, string resources and form buttons. Values stored by the setters are read by later calls,
 * so notifyClicked vibrates for whatever setVibrateTime last stored, or 0 if it was never set. The
 * two traffic setters add instead of replace, so totals grow until clearCurrentStream zeroes both.
 * buttonForwardAction turns a button description plus form data into a parameter map and passes it
 * to UrlAction.doAction.
 */
package com.rentaza.mclient.common;

import android.app.Activity;
import android.app.Service;
import android.content.ContextWrapper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;

import com.rentaza.mclient.common.MClientUtil.ButtonActionType;
import com.zalralia.mclient.activity.R;
import com.zalralia.mclient.activity.UrlAction;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MClientFunction {
	public static final boolean BBS_MODE = false;
	private static int reqCurrentStream = 0;// 当前上送流量
	private static int resCurrentStream = 0;// 当前下载流量
	/**
	 * Entries are lowercase because getMIMEType lowercases the extension before calling contains
	 * on these lists.
	 */
	private static List<String> audioType= new ArrayList<String>();//音频类型
	private static List<String> imageType= new ArrayList<String>();//图片类型
	public static final String DATE_TIME = "date_time";
	public static final String DATE = "date";
	public static byte[] pbSymmKey;// 通信密钥

	static {
		audioType.add("mp3");
		audioType.add("aac");
		audioType.add("amr");
		audioType.add("mpeg");
		audioType.add("mp4");
		imageType.add("jpg");
		imageType.add("gif");
		imageType.add("png");
		imageType.add("jpeg");
	}

	private static File fileDir; // 下载文件保存的目录
	private static long vibrateTime = 0; // 震动时间
	private static int widthPixels;// 手机屏幕宽度
	private static int heightPixels;// 手机屏幕高度
	private static String currentPartyId;// 当前登录的partyId

	public static byte[] getPbSymmKey() {
		return pbSymmKey;
	}

	public static void setPbSymmKey(byte[] pbSymmKey) {
		MClientFunction.pbSymmKey = pbSymmKey;
	}

	/**
	 * 跳转页码（已检查全为数字）：超出int范围的数字串不是存在的页，返回0，由调用者的页码范围检查提示
	 */
	public static int parsePageNumber(String digits) {
		try {
			// The caller has already checked that the string is all digits, so only overflow
			// reaches the catch: "2147483648" is one past Integer.MAX_VALUE, parseInt throws, and
			// 0 comes back.
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int getReqCurrentStream() {
		return reqCurrentStream;
	}

	/**
	 * Adds to the running total rather than setting it: calls with 100 and then 50 leave 150. Past
	 * Integer.MAX_VALUE the sum wraps negative, as int addition does.
	 */
	public static void setReqCurrentStream(int bytes) {
		reqCurrentStream += bytes;
	}

	public static int getResCurrentStream() {
		return resCurrentStream;
	}

	/**
	 * Accumulates the same way as setReqCurrentStream.
	 */
	public static void setResCurrentStream(int bytes) {
		resCurrentStream += bytes;
	}

	/**
	 * Resets both directions together, so the two counters always cover the same period.
	 */
	public static void clearCurrentStream() {
		reqCurrentStream = 0;
		resCurrentStream = 0;
	}

	public static File getFileDir() {
		return fileDir;
	}

	public static void setFileDir(File fileDir) {
		MClientFunction.fileDir = fileDir;
	}

	public static long getVibrateTime() {
		return vibrateTime;
	}

	public static void setVibrateTime(long vibrateTime) {
		MClientFunction.vibrateTime = vibrateTime;
	}

	public static int getWidthPixels() {
		return widthPixels;
	}

	public static void setWidthPixels(int widthPixels) {
		MClientFunction.widthPixels = widthPixels;
	}

	public static int getHeightPixels() {
		return heightPixels;
	}

	public static void setHeightPixels(int heightPixels) {
		MClientFunction.heightPixels = heightPixels;
	}

	public static String getCurrentPartyId() {
		return currentPartyId;
	}

	public static void setCurrentPartyId(String currentPartyId) {
		MClientFunction.currentPartyId = currentPartyId;
	}

	/**
	 * 当点击通知时震动
	 * 
	 * @param activity
	 */
	public static void notifyClicked(Activity activity) {
		Vibrator vibrator = (Vibrator) activity.getApplication()
				.getSystemService(Service.VIBRATOR_SERVICE);
		// Uses the static vibrateTime, which stays 0 until setVibrateTime is called.
		vibrator.vibrate(vibrateTime);
	}

	/**
	 * 根据file类型获取mime类型
	 * 
	 * @param file
	 * @return
	 */
	public static String getMIMEType(File file) {
		String type = "*";
		String fileType=file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length()).toLowerCase();
		if(audioType.contains(fileType)) {
			type = "audio";
		}else if (imageType.contains(fileType)) {
			type = "image";
		}
		type += "/*";
		return type;
	}
	
	/**
	 * 根据文件的扩展名设置ImageView的drawable
	 * @param imageView
	 * @param fileType
	 */
	public static void setImageViewDrawable(ImageView imageView,String fileType) {
		// Matching is exact and case-sensitive, so "PDF" or "gif" falls through to the unknown
		// icon. A null fileType throws NullPointerException at the first equals call.
		if(fileType.equals("doc")) {
			imageView.setImageResource(R.drawable.file_doc);
		}else if (fileType.equals("docx")) {
			imageView.setImageResource(R.drawable.file_docx);
		}else if (fileType.equals("ppt")) {
			imageView.setImageResource(R.drawable.file_ppt);
		}else if (fileType.equals("pptx")) {
			imageView.setImageResource(R.drawable.file_pptx);
		}else if (fileType.equals("xls")) {
			imageView.setImageResource(R.drawable.file_xls);
		}else if (fileType.equals("xlsx")) {
			imageView.setImageResource(R.drawable.file_xlsx);
		}else if (fileType.equals("pdf")) {
			imageView.setImageResource(R.drawable.file_pdf);
		}else if (fileType.equals("txt")) {
			imageView.setImageResource(R.drawable.file_txt);
		}else if (fileType.equals("jpg")) {
			imageView.setImageResource(R.drawable.file_jpg);
		}else if (fileType.equals("png")) {
			imageView.setImageResource(R.drawable.file_png);
		}else if (fileType.equals("jpeg")) {
			imageView.setImageResource(R.drawable.file_jpeg);
		}else if (fileType.equals("rtf")) {
			imageView.setImageResource(R.drawable.file_rtf);
		}else if (fileType.equals("tiff")) {
			imageView.setImageResource(R.drawable.file_tiff);
		}else if (fileType.equals("zip")) {
			imageView.setImageResource(R.drawable.file_zip);
		}else {
			imageView.setImageResource(R.drawable.file_unknown);
		}
	}

	/**
	 * 把应用id转换为应用图标和应用汉字，只适合移动应用
	 * 
	 * @param demoId
	 * @param strValue
	 * @return
	 */
	public static Map<String, Object> convertIdToDemoName(String demoId, String strValue) {
		Map<String, Object> map = null;
		String urlParam = strValue;
		// The input must hold partyId, userId and password separated by commas. String.split drops
		// trailing empty fields, so "p1,u1," splits into two parts and the method returns null.
		// Extra fields after the third are ignored.
		String[] param = urlParam.split(",");
		if (param.length < 3) {
			return null;
		} else {
			map = new HashMap<String, Object>();
			if (demoId.equals("ydbg")) {
				map.put("itemTitle", "移动办公");
				map.put("icon", R.drawable.icon_ydbg);
			} else if (demoId.equals("ydds")) {
				map.put("itemTitle", "移动定损");
				map.put("icon", R.drawable.icon_ydds);
			} else if (demoId.equals("ydcrm")) {
				map.put("itemTitle", "移动CRM");
				map.put("icon", R.drawable.icon_ydcrm);
			} else if (demoId.equals("ydsw")) {
				map.put("itemTitle", "移动税务");
				map.put("icon", R.drawable.icon_ydsw);
			} else if (demoId.equals("ydhg")) {
				map.put("itemTitle", "移动海关");
				map.put("icon", R.drawable.icon_ydhg);
			} else if (demoId.equals("ydsp")) {
				map.put("itemTitle", "移动审批");
				map.put("icon", R.drawable.icon_ydsp);
			} else if (demoId.equals("cwt")) {
				map.put("itemTitle", "车务通");
				map.put("icon", R.drawable.icon_cwt);
			} else if (demoId.equals("cgt")) {
				map.put("itemTitle", "城管通");
				map.put("icon", R.drawable.icon_cgt);
			} else if (demoId.equals("ydkxt")) {
				map.put("itemTitle", "移动快销通");
				map.put("icon", R.drawable.icon_ydkxt);
			} else if (demoId.equals("kqgl")) {
				map.put("itemTitle", "考勤管理");
				map.put("icon", R.drawable.icon_kqgl);
			} else if (demoId.equals("wygl")) {
				map.put("itemTitle", "物业管理");
				map.put("icon", R.drawable.icon_wygl);
			} else if (demoId.equals("fczj")) {
				map.put("itemTitle", "房产中介");
				map.put("icon", R.drawable.icon_fczj);
			} else if (demoId.equals("cygl")) {
				map.put("itemTitle", "餐饮管理");
				map.put("icon", R.drawable.icon_cygl);
			} else if (demoId.equals("dhxt")) {
				map.put("itemTitle", "订货系统");
				map.put("icon", R.drawable.icon_dhxt);
			} else if (demoId.equals("sjyh")) {
				map.put("itemTitle", "手机银行");
				map.put("icon", R.drawable.icon_sjyh);
			}
			// These three keys are set for every demoId. An id with no match in the chain gives a
			// map with credentials but no itemTitle or icon.
			map.put("partyId", param[0]);
			map.put("userId", param[1]);
			map.put("password", param[2]);
		}
		return map;
	}

	public static String convertByte2String(int size) {
		String resString = "";
		DecimalFormat df = new DecimalFormat("###.##");
		// 1023 gives "1023字节". 1536 gives 1.5, shown as "1.5KB". 2048 gives "2KB", because the
		// "###.##" pattern keeps at most two decimals and drops trailing zeros. Negative sizes
		// also take this first branch.
		if (size < 1024) {
			resString = String.valueOf(size) + "字节";
		} else if (size >= 1024 && size < 1048576) {
			float f = size / (float) 1024;
			resString = String.valueOf(df.format(new Float(f).doubleValue()))
					+ "KB";
		} else {
			float f = size / (float) 1048576;
			resString = String.valueOf(df.format(new Float(f).doubleValue()))
					+ "MB";
		}
		return resString;
	}

	public static Object copyListOrMap(Object object) {
		// Round-trips the value through JsonUtil's JSON conversion and back. Any type other than
		// List or Map returns null, and so does a JSONException, after its stack trace is printed.
		Object result = null;
		try {
			if (object instanceof List) {
				JSONArray jsonArray = (JSONArray) JsonUtil.object2Json(object);
				result = JsonUtil.json2Object(jsonArray);
			}

			if (object instanceof Map) {
				JSONObject jsonObject = (JSONObject) JsonUtil
						.object2Json(object);
				result = JsonUtil.json2Object(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Calendar getFormatCalendar(String calendarStr,
			SimpleDateFormat format) {
		Calendar calendar = Calendar.getInstance();
		// Starts as the current time, so a string that fails to parse still leaves the calendar at
		// now instead of throwing.
		Date date = new Date();
		// A null or empty string skips setTime entirely and returns Calendar.getInstance(), i.e.
		// the current time.
		if (calendarStr != null && !calendarStr.equals("")) {

			try {
				date = format.parse(String.valueOf(calendarStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.setTime(date);
		}
		return calendar;
	}

	/**
	 * 获取时间的格式
	 * 
	 * @param type
	 * @return
	 */
	public static SimpleDateFormat getFormatPatternByType(String type) {
		SimpleDateFormat format = new SimpleDateFormat();
		// The constants are the receivers, so a null type is safe here. Any other type keeps
		// SimpleDateFormat's default locale pattern.
		if (DATE_TIME.equals(type)) {
			format.applyPattern("yyyy-MM-dd HH:mm:ss");
		} else if (DATE.equals(type)) {
			format.applyPattern("yyyy-MM-dd");
		}
		return format;
	}
	/**
	 * 将资源字符串从R文件中提取 出来
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getStrResById(ContextWrapper context, int id) {
		String text = context.getResources().getString(id);
		// An empty resource string is returned as null, so callers have a single value to test. An
		// unknown id makes getResources().getString throw Resources.NotFoundException before this
		// check.
		if ("".equals(text))
			text = null;
		return text;
	}

    /**
     * listform，editform按钮动作client端转发
     *
     * @param ctx
     * @param currentFormButton
     * @param buttonType
     * @param dataObjectName
     * @param formData
     */
    public static void buttonForwardAction(Activity ctx, Map<String, Object> currentFormButton, String buttonType,
                                           String dataObjectName, Map<String, Object> formData) {
        // A null button does nothing at all.
        if (currentFormButton != null) {
            String comfirm = (String) currentFormButton.get("cfmi");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("buttonId", currentFormButton.get("id"));
            params.put("buttonType", buttonType);
            params.put("dataObjectName", dataObjectName);
            // authKey and authId repeat buttonType and the button's id under separate keys.
            params.put("authKey", buttonType);
            Log.d("btntype", buttonType);
            params.put("authId", currentFormButton.get("id"));
            if (formData != null) {
                params.put("formData", formData);
                // List-form buttons act on the whole list, so they get no primaryKey. Every other
                // type copies formData's "key" entry. A null buttonType throws
                // NullPointerException here once formData is non-null.
                if (!buttonType.equals(ButtonActionType.BUTTON_LIST_FORM))
                    params.put("primaryKey", formData.get("key"));
            }

            // A non-empty "cfmi" value selects the four-argument doAction overload with that text.
            // Null or empty selects the three-argument one.
            if (comfirm == null || comfirm.length() == 0)
                UrlAction.doAction(ctx, (Map<String, Object>) currentFormButton.get("url"), params);
            else
                UrlAction.doAction(ctx, (Map<String, Object>) currentFormButton.get("url"), params, comfirm);
        }
    }
}
