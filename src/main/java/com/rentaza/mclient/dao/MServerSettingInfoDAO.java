/*
 * Persists the client's settings as Java-serialized maps in three files under a shared directory:
 * saved logins grouped by server URL, global flags and the server URL, and request/response byte
 * totals. Certificate PINs and an import flag go to a private SharedPreferences file instead.
 * Every file access goes through readObject and writeObject, which resolve names against the
 * static dir, so each caller must set dir before reading or writing. Flag getters share
 * settingInfoTmp as a cache, which setInitInfo, setDefUserId and setDefPartyId refresh from disk
 * before they write.
 */
package com.rentaza.mclient.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.rentaza.mclient.common.MClientFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MServerSettingInfoDAO {
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still get one
	 * shared object.
	 */
	private static MServerSettingInfoDAO instance = null;
	/**
	 * Cache of the initFile map; getInitInfo loads it only while it is null, so the getters see
	 * on-disk changes only after a setter reloads it.
	 */
	public static Map<String, String> settingInfoTmp;
	public static Handler handler;	//上传进度的接收者（ActivityUploadInfo）
	
	/**
	 * Keys inside the initFile map; their values are strings, with "1"/"0" for the boolean-style
	 * flags.
	 */
	public static final String URL_DIRECTORY = "url";
	public static final String DEF_PARTY_ID = "defPartyId";
	public static final String DEF_USER_ID_DIRECTORY = "defUserId";
	public static final String SAVE_USER_INFO_DIRECTORY = "isSaveUserInfo";
	public static final String SAVE_PSD_DIRECTORY = "isSavepsd";
	public static final String AUTO_LOGIN_DIRECTORY = "isAutoLogin";
	public static final String HD_DIRECTORY = "isHD";
	public static final String VIBRATED_DIRECTORY = "isVibrated";
	public static final String LBS_DIRECTORY = "isLbs";
	public static final String DIGITAL_CERT_DIRECTORY = "isDigitalCert";
	public static final String GRID_MENU_DIRECTORY = "isGridMenu";
	public static final String SKIN_STYLE_DIRECTORY = "skin";
	public static final String MSG_INTERVAL_DIRECTORY = "msgInterval";
	/**
	 * File names resolved against dir by readObject and writeObject.
	 */
	public static final String initFile = "initInfo.cfg";
	public static final String settingInfoFile = "settingInfo.cfg";
	public static final String streamFile = "stream.info";
	
	/**
	 * Static, so whichever method set it last decides where readObject and writeObject look.
	 */
	private static File dir;
	
	/**
	 * Fallbacks used by setInitInfo when an argument is null and the stored map has no value for
	 * that key.
	 */
	private static final String DEFAULT_MSG_INTERVAL = "0";
	private static final String DEFAULT_SAVE_USER_INFO = "1";
	private static final String DEFAULT_SAVE_PSD = "0";
	private static final String DEFAULT_AUTO_LOGIN = "0";
	private static final String DEFAULT_HD = "0";
	private static final String DEFAULT_VIBRATED = "0";
	private static final String DEFAULT_LBS = "0";
	private static final String DEFAULT_GRID_MENU = "1";
	private static final String DEFAULT_DIGITAL_CERT = "0";
	private static final String DEFAULT_SKIN_STYLE = "0";
	public final static String DEFAULT_URL = "http://demo.server.example";

	
	/**
	 * Keys inside the SharedPreferences file named by PREF_CERT_INFO_DIRECTORY.
	 */
	private static final String PREF_USER_PIN = "user_pin_code";
	private static final String PREF_IMPORT_CERT = "import_cert";
	private static final String PREF_P12_CERT_PIN = "p12_pin_code";
	private static final String PREF_CERT_INFO_DIRECTORY = "cert_info_directory";
	
	public static synchronized MServerSettingInfoDAO getInstance(){
		if(instance == null){
			instance = new MServerSettingInfoDAO();
		}
		return instance;
	}
	
	/**
	 * 添加用户信息（用户名、密码、上次设置标识等）
	 * @param dir
	 * @param url
	 * @param partyId
	 * @param userId
	 * @param pwd
	 * @param isSavepsd
	 * @param isLastSetting
	 */
	@SuppressWarnings("unchecked")
	public void addUserInfo(File dir, String url, String partyId, String userId, String pwd, String isSavepsd,
				String isLastSetting){
		// Lowercasing makes the later match against stored entries case-insensitive; a null url,
		// partyId or userId throws a NullPointerException here.
		url = url.toLowerCase();
		partyId = partyId.toLowerCase();
        userId = userId.toLowerCase();

		// Must precede readObject, which resolves the file name against this directory.
		MServerSettingInfoDAO.dir = dir;
		Map<String, List<Map<String, Object>>> userInfo = readObject(settingInfoFile);
		// Marks every saved login as not-last ("1") first, so after the update at most the entry
		// written below carries "0", the marker getLastUserInfo looks for.
		if(userInfo.size() > 0){
			Iterator<String> iter = userInfo.keySet().iterator();
			while(iter.hasNext()){
				String _url = iter.next();
				List<Map<String, Object>> infoList = userInfo.get(_url);
				for (int i = 0; i < infoList.size(); i++) {
					Map<String, Object> infoMap = infoList.get(i);
					infoMap.put("isLastSetting", "1");
				}
			}
		}
		
		// The candidate entry; the password is kept only when isSavepsd is exactly "1", otherwise
		// an empty string is stored.
		Map<String, Object> infoMap =  new HashMap<String, Object>();
		infoMap.put("partyId", partyId);
		infoMap.put("userId", userId);
		infoMap.put("isLastSetting", isLastSetting);
		if(isSavepsd.equals("1")){
			infoMap.put("password", pwd);
		}else{
			infoMap.put("password", "");
		}
		
		List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
		
		// Under a known URL an existing partyId/userId pair is updated in place; otherwise the
		// entry is appended, or a new list is created for a new URL.
		if(userInfo.containsKey(url)){
			infoList = userInfo.get(url);
			boolean addNew = true;
			for (int i = 0; i < infoList.size(); i++) {
				Map<String, Object> _infoMap = infoList.get(i);
				String _partyId = (String) _infoMap.get("partyId");
				String _userId = (String) _infoMap.get("userId");
				// Stored ids were lowercased when saved, so comparing with the lowercased
				// arguments matches regardless of input case.
				if(_partyId.equals(partyId) && _userId.equals(userId)){
					_infoMap.put("password", infoMap.get("password"));
					_infoMap.put("isLastSetting", isLastSetting);
					addNew = false;
					break;
				}
			}
			if(addNew){
				infoList.add(infoMap);
			}
		}else{
			infoList.add(infoMap);
			userInfo.put(url, infoList);
		}

		// The whole map is rewritten, including the isLastSetting changes made to other URLs
		// above.
		writeObject(settingInfoFile, userInfo);
	}
	
	/**
	 * 写入用户信息
	 * @param dir
	 * @param userInfoList
	 */
	@SuppressWarnings("unchecked")
	public void writeUserInfo(File dir, List<Map<String, Object>> userInfoList){
		// Replaces the saved logins with the flat list that getExistUserInfo builds, possibly
		// edited by the caller.
		MServerSettingInfoDAO.dir = dir;
		Map<String, List<Map<String, Object>>> sysUserInfo = readObject(settingInfoFile);
		// Clearing the map just read means the result depends only on userInfoList.
		sysUserInfo.clear();
		
		for (int i = 0; i < userInfoList.size(); i++) {
			Map<String, Object> tmp = userInfoList.get(i);
			// Only entries flagged "data" that carry a "url" are kept; the "url" header rows and
			// entries without a URL are dropped.
			if(tmp.containsKey("flag") && tmp.get("flag").equals("data")){
				if(tmp.containsKey("url")){
					String url = (String) tmp.get("url");
					List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
					
					// Groups entries by their url value, keeping their list order; each map is
					// stored as passed, including its url, flag and selected keys.
					if(sysUserInfo.containsKey(url)){
						infoList = sysUserInfo.get(url);
						infoList.add(tmp);
						sysUserInfo.put(url, infoList);
					}else{
						infoList.add(tmp);
						sysUserInfo.put(url, infoList);
					}
				}
			}
		}
		
		writeObject(settingInfoFile, sysUserInfo);
	}
	
	/**
	 * 获取上次设置的用户信息
	 * @param dir
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map getLastUserInfo(File dir){
		// Returns the first entry, in the map's iteration order, whose isLastSetting is "0", with
		// its URL added under "url".
		MServerSettingInfoDAO.dir = dir;
		Map<String, List<Map<String, Object>>> userInfo = readObject(settingInfoFile);
		if(userInfo.size() > 0){
			Iterator<String> iter = userInfo.keySet().iterator();
			while(iter.hasNext()){
				String url = iter.next();
				List<Map<String, Object>> infoList = userInfo.get(url);
				for (int i = 0; i < infoList.size(); i++) {
					Map<String, Object> _infoMap = infoList.get(i);
					// The "url" key is written into the stored map itself, so the caller receives
					// the same object that was read, not a copy.
					if(_infoMap.get("isLastSetting").equals("0")){
						_infoMap.put("url", url);
						return _infoMap;
					}
				}
			}
		}
		// An empty map means no file, no saved login, or no entry marked as last.
		Map<String, Object> response = new HashMap<String, Object>();
		return response;
	}
	
	/**
	 * 获取已存在的所有用户信息
	 * @param dir
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getExistUserInfo(File dir){
		// Flattens the saved logins into a list: for each URL, one header map {url, flag="url"}
		// followed by its entries, each given url, flag="data" and selected=false.
		MServerSettingInfoDAO.dir = dir;
		List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
		Map<String, List<Map<String, Object>>> sysUserInfo = readObject(settingInfoFile);
		if(sysUserInfo.size() > 0){
			Iterator<String> iter = sysUserInfo.keySet().iterator();
			while(iter.hasNext()){
				String url = iter.next();
				List<Map<String, Object>> infoList = sysUserInfo.get(url);
				for (int i = 0; i < infoList.size(); i++) {
					Map<String, Object> userInfo = infoList.get(i);
					// These keys are added only in memory; writeUserInfo later relies on flag and
					// url to regroup the list.
					userInfo.put("url", url);
					userInfo.put("flag", "data");
					userInfo.put("selected", false);
				}
				Map<String, Object> urlMap = new HashMap<String, Object>();
				urlMap.put("url", url);
				urlMap.put("flag", "url");
				userList.add(urlMap);
				userList.addAll(infoList);
			}
			return userList;
		}
		return userList;
	}

	/**
	 * 设置全局配置信息
	 * @param dir
	 * @param isSaveUserInfo
	 * @param isSavepsd
	 * @param isAutoLogin
	 * @param isHD
	 * @param isVibrated
	 * @param isLbs
	 * @param isGridMenu
	 * @param isDigitalCert
	 * @param skin
	 * @param msgInterval
	 * @param url
	 */
	public void setInitInfo(File dir, String isSaveUserInfo, String isSavepsd, String isAutoLogin,
			String isHD, String isVibrated, String isLbs, String isGridMenu, String isDigitalCert,
			String skin, String msgInterval, String url){
		MServerSettingInfoDAO.dir = dir;
		// Reloading from disk rather than using the cache both merges with the saved values and
		// refreshes settingInfoTmp for the getters.
		settingInfoTmp = readObject(initFile);
		
		// Each null argument means keep the stored value, or use the matching DEFAULT_ constant if
		// none is stored; non-null arguments replace it.
		if(isSaveUserInfo == null){
			if(settingInfoTmp.get(SAVE_USER_INFO_DIRECTORY) == null){
				isSaveUserInfo = DEFAULT_SAVE_USER_INFO;
			}else{
				isSaveUserInfo = settingInfoTmp.get(SAVE_USER_INFO_DIRECTORY);
			}
		}
		if(isSavepsd == null){
			if(settingInfoTmp.get(SAVE_PSD_DIRECTORY) == null){
				isSavepsd = DEFAULT_SAVE_PSD;
			}else{
				isSavepsd = settingInfoTmp.get(SAVE_PSD_DIRECTORY);
			}
		}
		if(isAutoLogin == null){
			if(settingInfoTmp.get(AUTO_LOGIN_DIRECTORY) == null){
				isAutoLogin = DEFAULT_AUTO_LOGIN;
			}else{
				isAutoLogin = settingInfoTmp.get(AUTO_LOGIN_DIRECTORY);
			}
		}
		if(isHD == null){
			if(settingInfoTmp.get(HD_DIRECTORY) == null){
				isHD = DEFAULT_HD;
			}else{
				isHD = settingInfoTmp.get(HD_DIRECTORY);
			}
		}
		if(isVibrated == null){
			if(settingInfoTmp.get(VIBRATED_DIRECTORY) == null){
				isVibrated = DEFAULT_VIBRATED;
			}else{
				isVibrated = settingInfoTmp.get(VIBRATED_DIRECTORY);
			}
		}
		if(isLbs == null){
			if(settingInfoTmp.get(LBS_DIRECTORY) == null){
				isLbs = DEFAULT_LBS;
			}else{
				isLbs = settingInfoTmp.get(LBS_DIRECTORY);
			}
		}
		if(isGridMenu == null){
			if(settingInfoTmp.get(GRID_MENU_DIRECTORY) == null){
				isGridMenu = DEFAULT_GRID_MENU;
			}else{
				isGridMenu = settingInfoTmp.get(GRID_MENU_DIRECTORY);
			}
		}
		if(isDigitalCert == null){
			if(settingInfoTmp.get(DIGITAL_CERT_DIRECTORY) == null){
				isDigitalCert = DEFAULT_DIGITAL_CERT;
			}else{
				isDigitalCert = settingInfoTmp.get(DIGITAL_CERT_DIRECTORY);
			}
		}
		if(skin == null){
			if(settingInfoTmp.get(SKIN_STYLE_DIRECTORY) == null){
				skin = DEFAULT_SKIN_STYLE;
			}else{
				skin = settingInfoTmp.get(SKIN_STYLE_DIRECTORY);
			}
		}
		if(msgInterval == null){
			if (settingInfoTmp.get(MSG_INTERVAL_DIRECTORY) == null) {
				msgInterval = DEFAULT_MSG_INTERVAL;
			}else{
				msgInterval = settingInfoTmp.get(MSG_INTERVAL_DIRECTORY);
			}
		}
		// A null url falls back to the stored URL, then to DEFAULT_URL; stored values are not
		// trimmed again.
		if (url == null) {
			if (settingInfoTmp.get(URL_DIRECTORY) == null) {
				url = DEFAULT_URL;
			}else{
				url = settingInfoTmp.get(URL_DIRECTORY);
			}
		}else{
			if(url.endsWith("/")){
				url = url.substring(0, url.length()-1);
			}
		}
		
		
		settingInfoTmp.put(SAVE_USER_INFO_DIRECTORY, isSaveUserInfo);
		settingInfoTmp.put(SAVE_PSD_DIRECTORY, isSavepsd);
		settingInfoTmp.put(AUTO_LOGIN_DIRECTORY, isAutoLogin);
		settingInfoTmp.put(HD_DIRECTORY, isHD);
		settingInfoTmp.put(VIBRATED_DIRECTORY, isVibrated);
		settingInfoTmp.put(LBS_DIRECTORY, isLbs);
		settingInfoTmp.put(GRID_MENU_DIRECTORY, isGridMenu);
		settingInfoTmp.put(DIGITAL_CERT_DIRECTORY, isDigitalCert);
		settingInfoTmp.put(SKIN_STYLE_DIRECTORY, skin);
		settingInfoTmp.put(MSG_INTERVAL_DIRECTORY, msgInterval);
		settingInfoTmp.put(URL_DIRECTORY, url);
		
		// Every key is written on each call, so the file always holds all eleven settings after
		// this.
		writeObject(initFile, settingInfoTmp);
	}
	
	public void setDefUserId(File dir, String defUserId) {
		// A null defUserId keeps the stored value, or stores an empty string if none exists.
		this.dir = dir;
		settingInfoTmp = readObject(initFile);
		
		if(null == defUserId) {
			if(null == settingInfoTmp.get(DEF_USER_ID_DIRECTORY)) {
				defUserId = "";
			} else {
				defUserId = settingInfoTmp.get(DEF_USER_ID_DIRECTORY);
			}
		}
		settingInfoTmp.put(DEF_USER_ID_DIRECTORY, defUserId);
		writeObject(initFile, settingInfoTmp);
	}
	
	public String getDefUserId() {
		// Served from the cache, so a value written to the file by other means is not seen until a
		// setter reloads it.
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(DEF_USER_ID_DIRECTORY);
	}
	
	public void setDefPartyId(Context context, String partyId) {
		// Assigns dir to itself, so the file is read from and written to whichever directory the
		// last call set.
		this.dir = MServerSettingInfoDAO.dir;
		settingInfoTmp = readObject(initFile);
		
		settingInfoTmp.put(DEF_PARTY_ID, partyId);
		writeObject(initFile, settingInfoTmp);
	}
	
	public String getDefPartyId(Context context) {
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(DEF_PARTY_ID);
	}
	
	public String getSaveUserInfo(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(SAVE_USER_INFO_DIRECTORY);
	}
	
	public String getSavePsd(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(SAVE_PSD_DIRECTORY);
	}
	
	public String getAutoLogin(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(AUTO_LOGIN_DIRECTORY);
	}
	
	public String getHD(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(HD_DIRECTORY);
	}
	
	public String getVibrated(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(VIBRATED_DIRECTORY);
	}
	
	public String getLbs(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(LBS_DIRECTORY);
	}
	
	public String getGridMenu(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(GRID_MENU_DIRECTORY);
	}
	
	public String getUrl(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(URL_DIRECTORY);
	}
	
	public String getDigitalCert(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(DIGITAL_CERT_DIRECTORY);
	}
	
	public String getSkinStyle(){
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(SKIN_STYLE_DIRECTORY);
	}
	
	public String getMsgInterval() {
		settingInfoTmp = getInitInfo(MClientFunction.getFileDir());
		return settingInfoTmp.get(MSG_INTERVAL_DIRECTORY);
	}
	
	public String getUserPIN(Context context) {
		// All certificate values live in one private preferences file; getUserPIN returns "" when
		// no PIN has been stored.
		SharedPreferences sp = context.getSharedPreferences(PREF_CERT_INFO_DIRECTORY, Context.MODE_PRIVATE);
		String ret = "";
		if(null != sp) {
			ret = sp.getString(PREF_USER_PIN, "");
		}
		return ret;
	}
	
	public boolean setUserPIN(Context context, String userPIN) {
		// Returns the result of commit, which is false if the write to storage failed.
		SharedPreferences.Editor edit = context.getSharedPreferences(PREF_CERT_INFO_DIRECTORY, Context.MODE_PRIVATE).edit();
		edit.putString(PREF_USER_PIN, userPIN);
		return edit.commit();
	}
	
	public boolean hasImportCert(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CERT_INFO_DIRECTORY, Context.MODE_PRIVATE);
		boolean ret = false;
		if(null != sp) {
			ret = sp.getBoolean(PREF_IMPORT_CERT, false);
		}
		return ret;
	}
	
	public boolean setImportCert(Context context, boolean _import) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREF_CERT_INFO_DIRECTORY, Context.MODE_PRIVATE).edit();
		edit.putBoolean(PREF_IMPORT_CERT, _import);
		return edit.commit();
	}
	
	public void setP12PIN(Context context, String p12PIN) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREF_CERT_INFO_DIRECTORY, Context.MODE_PRIVATE).edit();
		edit.putString(PREF_P12_CERT_PIN, p12PIN);
		edit.commit();
	}
	
	public String getP12PIN(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_CERT_INFO_DIRECTORY, Context.MODE_PRIVATE);
		// The literal here is returned both when nothing has been stored and when sp is null.
		String ret = "11111111";
		if (null != sp) {
			ret = sp.getString(PREF_P12_CERT_PIN, "11111111");
		}
		return ret;
	}
	
	/**
	 * 获取全局配置信息
	 * @param dir
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getInitInfo(File dir){
		// Updates dir, but once settingInfoTmp is set the file is not read again, whatever
		// directory is passed.
		MServerSettingInfoDAO.dir = dir;
		if(settingInfoTmp == null){
			settingInfoTmp = readObject(initFile);
		}
		return settingInfoTmp;
	}

	/**
	 * 设置请求（响应）流量
	 * @param dir
	 * @param byetLength
	 * @param flag
	 */
	@SuppressWarnings("unchecked")
	public void setStreamInfo(File dir, int byetLength, String flag){
		MServerSettingInfoDAO.dir = dir;
		Map<String, Integer> streamMap = readObject(streamFile);
		// Any flag other than "req" adds to the "res" total.
		if(flag.equals("req")){
			int reqStreamLen = 0;
			if(streamMap.containsKey("req")){
				reqStreamLen = streamMap.get("req");
			}
			// Totals accumulate across calls: a stored req of 100 plus byetLength 50 saves 150.
			streamMap.put("req", reqStreamLen + byetLength);
		}else{
			int resStreamLen = 0;
			if(streamMap.containsKey("res")){
				resStreamLen = streamMap.get("res");
			}
			streamMap.put("res", resStreamLen + byetLength);
		}
		writeObject(streamFile, streamMap);
	}
	
	/**
	 * 获取请求（响应）流量
	 * @param dir
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> getStreamInfo(File dir){
		MServerSettingInfoDAO.dir = dir;
		// Returns an empty map when no traffic has been recorded, so callers get no "req" or "res"
		// keys, not zeros.
		return (Map<String, Integer>) readObject(streamFile);
	}
	
	/**
	 * 读取文件
	 * @param filename
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map readObject(String filename){
		Map object;
		InputStream iStream = null;
		try {
			// Any failure, such as a missing file, unreadable data or a non-Map object, is caught
			// below and yields an empty HashMap, so callers never receive null.
			iStream = new FileInputStream(new File(dir, filename));
			ObjectInputStream oInputStream = new ObjectInputStream(iStream);
			object = (Map) oInputStream.readObject();
		} catch (Exception e) {
			// The new empty map is unsaved; a caller that changes it and then calls writeObject
			// creates the file.
			object = new HashMap();
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}
	
	/**
	 * 写入文件
	 * @param filename
	 * @param object
	 */
	public void writeObject(String filename, Object object){
		File fileSave = new File(dir, filename);
		// The old file is deleted before writing, replacing it with a complete new serialization
		// of the object.
		if(fileSave.exists()) fileSave.delete();
		try {
			// I/O failures are printed and not thrown, so callers cannot tell whether the file was
			// written.
			FileOutputStream fos = new FileOutputStream(fileSave);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.close();
			fos.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
