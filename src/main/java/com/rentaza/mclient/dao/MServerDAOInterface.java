/*
 * Declares the server-data operations that MServerDAO and MServerCacheDAO both implement, so
 * callers can use either through one type. The Async methods report through a DAOAsyncListener
 * with onSuccess, onError and setProgressMessage. The few synchronous getters return a
 * DAOReturnObject or null.
 */
package com.rentaza.mclient.dao;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * M-Client应用中，请求服务器数据的服务接口。
 */
public interface MServerDAOInterface {
	
	public void loginAsync(String partyId, String userId, String pwd, String openudid, String imsi,String authCode,
		DAOAsyncListener listener);
	
	public void logout(DAOAsyncListener listener);
	
	/**
	 * MServerCacheDAO returns the cached menu with code 0, or null on a miss, while MServerDAO
	 * always returns null. getSubMenu, getListConfig, getFormConfig and getReportConfig follow the
	 * same pattern.
	 */
	public DAOReturnObject getMenuOfApp(String menuId);

	/**
	 * MServerDAO answers from the cache when it can, and otherwise fetches the menu and caches it.
	 */
	public void getMenuOfAppAsync(String id, DAOAsyncListener listener);

	public DAOReturnObject getSubMenu(String menuId);

	public void getSubMenuAsync(String id, DAOAsyncListener listener);

	public DAOReturnObject getListConfig(String dto, String layout);

	/**
	 * Only dto and layout form the cache key; the two authorization strings are sent to the server
	 * only on a miss.
	 */
	public void getListConfigAsync(final String dto, final String layout,
		final String authCode, String authId, DAOAsyncListener listener);

	public void getListDataAsync(String dto, String layout, List filter,
		int startRow, DAOAsyncListener listener);

	public DAOReturnObject getFormConfig(String dto, String layout, String formConfigType);

	public void getFormConfigAsync(String dto, String layout, String formConfigType,
		String authKey, String authId, DAOAsyncListener listener);

	/**
	 * This is the only synchronous getter that MServerDAO fetches from the server; MServerCacheDAO
	 * always returns null.
	 */
	public DAOReturnObject getFormData(String dto, String layout, String id, String authId);

	/**
	 * MServerDAO passes these four strings on in order as dto, layout, id and authId, whatever
	 * they are named here.
	 */
	public void getFormDataAsync(final String viewId, final String formId, final String partKey,
		final String formviewId, final DAOAsyncListener listener);

	public void deleteDataAsync(String dto, String layout, String bizProcessKey,
			String authId, List deletedRows, final DAOAsyncListener listener);

	public void saveFormDataAsync(String dto, String layout, String bizProcessKey,
		String authId, Map formData, DAOAsyncListener listener);

	public void doServiceByRecordAsync(String dto, String layout, String bizProcessKey,
			String authId, List recordList, String serviceName, DAOAsyncListener listener);

	public void downloadAsync(String dto, String layout, Map record,
		final DAOAsyncListener listener);

	public void uploadAsync(String data, final DAOAsyncListener listener);
	
	public DAOReturnObject getReportConfig(String menuId);

	public void getReportConfigAsync(String id, DAOAsyncListener listener);

	public void getTreeAsync(String TreeDTOID, List filter, String type, String authId,
		DAOAsyncListener listener);
	
	public void getNodeAsync(String dto, String layout, List filter, Map rowData,
		DAOAsyncListener listener);

	public void getFileListAsync(final String viewId, final String listviewId, Map rowData,
		final DAOAsyncListener listener);

	public void getHDFileListAsync(String fileName, String filePath, DAOAsyncListener listener);

	public void uploadHDFileAsync(String fileName, String filePath, DAOAsyncListener listener);

	public void createFolderAsync(String folderName, DAOAsyncListener listener);

	public void deleteHDFileAsync(String filePath, DAOAsyncListener listener);
	
	public void modifyPasswordAsync(String oldPwd, String pwd, DAOAsyncListener listener);

	public void authcodeAsync(String filename, DAOAsyncListener listener);
	
	public void downloadFileAsync(String path, String name, String dlPage, String authCode,
			String filenm, String type, DAOAsyncListener listener);

	public void getUploadFileNameAsync(final DAOAsyncListener listener);

	/**
	 * MServerDAO also offers an overload without the listener that returns true or false.
	 */
	public void uploadFileAsync(final String viewId, final String listviewId, long part,
		File file, long reconnectTime, int fPos, final DAOAsyncListener listener);

	public void getCustomFormAsync(String dto, String layout, List filter, 
	        String authKey, String authId, DAOAsyncListener listener);

	/**
	 * 定制化处理
	 */
	public void getCustomListAsync(final String type, List filter, int pageNum,
		String viewId, String formviewId, final DAOAsyncListener listener);

	public void getAuthentication(boolean isFrist, String p12CerPIN, DAOAsyncListener listener);

	/**
	 * Takes no listener, so callers receive no result or error.
	 */
	public void sendLoginInfoAsync(String partyId, String userId, String url, String imei,
		String imsi, String version);

	public void getListSizeAsync(String dto, String layout, List filter,
		final DAOAsyncListener listener);
	
	public void getAuthCodeAsync(String code, String filename,
			DAOAsyncListener listener);
	public void getLoginAuthCodeAsync(String partyId, DAOAsyncListener listener);
	
	// 获取回填公式列表
	public void getFormulaBackfillAsync(String bizProcessKey, String viewId, String subViewId, List<Map> mapList, DAOAsyncListener listener);
	
}
