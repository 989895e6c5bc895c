/*
 * Request format (the server, and its stand-in in stubs/mserver, read it like this).
 *
 * Every request is a POST through AsyncJsonTask to {url}/beapp/MobileCommunicationServletV4 whose body is one
 * JSON object: {"op": <MServerDAOInterface method name without "Async">, <each argument under the interface's
 * parameter name>}. Listeners are not sent; Lists/Maps go as JSON arrays/objects (JsonUtil.object2Json), null as
 * JSON null, int/long as numbers. Headers: "<authKey>: <authId>" when both are set, "pid: <partyId>" once logged in
 * (MClientFunction.getCurrentPartyId()). Reply: {"code": "<int>", "msg": "...", "res": ...}, code "0" = success.
 * Binary data travels in res as base64 strings.
 *
 * op                 fields, in order (what the callers put there)                      res the callers read
 * login              partyId, userId, pwd, openudid (IMEI), imsi, authCode              {nck, ldt, app: [menu], sct: [{icon, label, url}]}
 * logout             -                                                                  nothing
 * getMenuOfApp       id                                                                 [menu]
 * getSubMenu         id                                                                 [menu]
 * getListConfig      dto, layout, authCode (the authKey), authId                        {lbl, layout, item, qft, msel, csty, btn, dbtn}
 * getListData        dto, layout, filter ([filter item]), startRow (page, from 1)       {rl, tp, btn}
 * getListSize        dto, layout, filter                                                the count as a String
 * getFormConfig      dto, layout, formConfigType ("0" view, "1" edit), authKey, authId  {lbl, stn, slc, btn}
 * getFormData        dto, layout, id (the key), authId                                  async: {key, data, sdata, so, btn};
 *                    (getFormData, sync, and getFormDataAsync share this op and these   sync: {desc, data}
 *                    fields; the sync call sends layout "" and authId "1")
 * deleteData         dto (button id), layout (button type), bizProcessKey (authKey),
 *                    authId (data object name), deletedRows ([key])                     {msg, url}
 * saveFormData       dto (button id), layout (button type), bizProcessKey (authKey),
 *                    authId (data object name), formData                                {msg, url}
 * doServiceByRecord  dto (button id), layout (button type), bizProcessKey (authKey),
 *                    authId (data object name), recordList, serviceName (sid)           {msg, url}
 * getReportConfig    id (rptid)                                                         a query layout {item, ...}
 * getTree            TreeDTOID (tree id), filter, type (authKey), authId                {lbl, ns}
 * getNode            dto (node nid), layout (node id), filter (ft), rowData (param)     {lbl, ns}
 * getCustomForm      dto (pkey, "" when none), layout (id), filter (qflt), authKey, authId   formInfo
 * getCustomList      type (id), filter, pageNum, viewId (authKey), formviewId (authId)  {lbl, item, rl, tp, msel, qft, btn, csty}
 * getFormulaBackfill bizProcessKey, viewId, subViewId, mapList                          the backfill formulas
 * getFileList        viewId ("download"), listviewId (dataFrom), rowData ({lcn, fname}) [{fname, lcn, size}]
 * download           dto ("download"), layout (dataFrom), record ({lcn: archive location, fname: entry})   {data: base64}
 * upload             data                                                               nothing
 * getHDFileList      fileName (area "1"/"2"), filePath (folder)                         [{fname, isfod, size, ctime}]
 * uploadHDFile       fileName, filePath                                                 nothing
 * createFolder       folderName                                                         nothing
 * deleteHDFile       filePath                                                           nothing
 * modifyPassword     oldPwd, pwd                                                        nothing
 * authcode           filename (the code from the SMS)                                   nothing
 * getAuthCode        code (dto), filename (field name)                                  image as a base64 string (callers get byte[])
 * getLoginAuthCode   partyId                                                            image as a base64 string (callers get byte[])
 * getUploadFileName  -                                                                  the server-side file name (String)
 * downloadFile       path ("download"/"disk_down"), name (dataFrom), dlPage (location on the server),
 *                    authCode (file name), filenm (local folder), type (disk area or "") {data: base64}, written to <filenm>/<authCode>
 * uploadFile         viewId ("upload"/"disk_upload"), listviewId (location on the server), part (offset of the
 *                    chunk), file (base64 of the chunk: at most 64 KiB, the last may be empty),
 *                    reconnectTime (length of the chunk), fPos (retry count, 0)          nothing
 * previewAttach      actionType ("preview"), dataFrom, location, fileName, saveDir, type, page (from 1)
 *                                                                                        {tp: page count, data: base64 of the page image}
 *
 * Not in this format: getAuthentication (AsyncAuthTask, the certificate handshake) and sendLoginInfoAsync
 * (AsyncLoginInfoTask POSTs the text {"op": "sendLoginInfo", partyId, userId, url, imei, imsi, version} to the
 * statistics address).
 */
package com.rentaza.mclient.dao;

import com.rentaza.mclient.common.JsonUtil;
import com.rentaza.mclient.common.MClientException;
import com.rentaza.mclient.common.MClientFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * M-Client应用中，通过JSON请求服务器数据的服务类（MServerDAO的网络部分）。
 */
public class MServerJsonDAO {
	private static MServerJsonDAO instance = null;
	// 第一次应答的cookieStore，之后的所有请求（及消息轮询、WebView）共用
	private static CookieStore cookieStore = null;

	public synchronized static MServerJsonDAO getInstance() {
		if (instance == null) {
			instance = new MServerJsonDAO();
		}
		return instance;
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	public static void setCookieStore(CookieStore cookieStore) {
		MServerJsonDAO.cookieStore = cookieStore;
	}

	/**
	 * 生成请求JSON：{"op": op, 参数名1: 参数值1, ...}
	 */
	private JSONObject request(String op, Object... nameValues) {
		JSONObject req = new JSONObject();
		try {
			req.put("op", op);
			for (int i = 0; i < nameValues.length; i += 2) {
				req.put((String) nameValues[i], JsonUtil.object2Json(nameValues[i + 1]));
			}
		} catch (JSONException e) {
			throw new MClientException("数据打包出错!", e);
		}
		return req;
	}

	private AsyncJsonTask createTask(DAOAsyncListener listener, String authKey, String authId) {
		AsyncJsonTask task = new AsyncJsonTask();
		task.listener = listener;
		task.authKey = authKey;
		task.authId = authId;
		// 登录成功后所有请求都带上partyId
		task.partyId = MClientFunction.getCurrentPartyId();
		return task;
	}

	/**
	 * 异步请求：结果交给listener（onSuccess/onError）
	 */
	private void execute(JSONObject req, String authKey, String authId, DAOAsyncListener listener) {
		createTask(listener, authKey, authId).execute(req);
	}

	/**
	 * 同步请求：在调用者的线程内执行，返回应答
	 */
	private DAOReturnObject send(JSONObject req, DAOAsyncListener listener) {
		// 进度信息仍交给listener，所以不能为null
		if (listener == null) {
			listener = new DAOAsyncListener();
		}
		return createTask(listener, null, null).doInBackground(req);
	}

	/**
	 * 同步请求，失败时抛出异常（工作线程中的文件传输用）
	 */
	private Object sendOrThrow(JSONObject req, DAOAsyncListener listener) {
		DAOReturnObject ret = send(req, listener);
		if (ret.getReturnCode() != 0) {
			throw new MClientException(ret.getReturnMessage());
		}
		return ret.getReturnObject();
	}

	// 应答中以base64字符串传送的二进制数据
	private static byte[] decode(Object base64) {
		return Base64.decodeBase64(((String) base64).getBytes());
	}

	/**
	 * 把应答中的base64图片解码为byte[]后交给listener
	 */
	private DAOAsyncListener imageListener(final DAOAsyncListener listener) {
		return new DAOAsyncListener() {
			public void onSuccess(DAOReturnObject rsp) {
				byte[] image = decode(rsp.getReturnObject());
				listener.onSuccess(new DAOReturnObject(rsp.getReturnCode(), rsp.getReturnMessage(), image));
			}

			public void onError(DAOReturnObject rsp) {
				listener.onError(rsp);
			}

			public void setProgressMessage(String msg) {
				listener.setProgressMessage(msg);
			}
		};
	}

	public void loginAsync(String partyId, String userId, String pwd, String openudid, String imsi,
			String authCode, DAOAsyncListener listener) {
		execute(request("login", "partyId", partyId, "userId", userId, "pwd", pwd, "openudid", openudid,
				"imsi", imsi, "authCode", authCode), null, null, listener);
	}

	public void logout(DAOAsyncListener listener) {
		execute(request("logout"), null, null, listener);
	}

	public void getMenuOfAppAsync(String id, DAOAsyncListener listener) {
		execute(request("getMenuOfApp", "id", id), null, null, listener);
	}

	public void getSubMenuAsync(String id, DAOAsyncListener listener) {
		execute(request("getSubMenu", "id", id), null, null, listener);
	}

	public void getListConfigAsync(String dto, String layout, String authKey, String authId,
			DAOAsyncListener listener) {
		execute(request("getListConfig", "dto", dto, "layout", layout, "authCode", authKey, "authId", authId),
				authKey, authId, listener);
	}

	public void getListDataAsync(String dto, String layout, List filter, int startRow,
			DAOAsyncListener listener) {
		execute(request("getListData", "dto", dto, "layout", layout, "filter", filter, "startRow", startRow),
				null, null, listener);
	}

	public void getFormConfigAsync(String dto, String layout, String formConfigType, String authKey,
			String authId, DAOAsyncListener listener) {
		execute(request("getFormConfig", "dto", dto, "layout", layout, "formConfigType", formConfigType,
				"authKey", authKey, "authId", authId), authKey, authId, listener);
	}

	// getFormData与getFormDataAsync共用的请求
	private JSONObject formDataRequest(String dto, String layout, String id, String authId) {
		return request("getFormData", "dto", dto, "layout", layout, "id", id, "authId", authId);
	}

	/**
	 * 同步取得表单数据：在调用者的线程内执行
	 */
	public DAOReturnObject getFormData(String dto, String layout, String id, String authId) {
		return send(formDataRequest(dto, layout, id, authId), null);
	}

	public void getFormDataAsync(String dto, String layout, String id, String authId,
			DAOAsyncListener listener) {
		execute(formDataRequest(dto, layout, id, authId), null, null, listener);
	}

	/*
	 * deleteData/saveFormData/doServiceByRecord：调用者（UrlAction）依次传入按钮id、按钮类型、authKey、数据对象名，
	 * 头与其他请求一样为 <authKey>: <按钮id>。
	 */
	public void deleteDataAsync(String buttonId, String buttonType, String authKey, String dto,
			List deletedRows, DAOAsyncListener listener) {
		execute(request("deleteData", "dto", buttonId, "layout", buttonType, "bizProcessKey", authKey,
				"authId", dto, "deletedRows", deletedRows), authKey, buttonId, listener);
	}

	public void saveFormDataAsync(String buttonId, String buttonType, String authKey, String dto,
			Map formData, DAOAsyncListener listener) {
		execute(request("saveFormData", "dto", buttonId, "layout", buttonType, "bizProcessKey", authKey,
				"authId", dto, "formData", formData), authKey, buttonId, listener);
	}

	public void doServiceByRecordAsync(String buttonId, String buttonType, String authKey, String dto,
			List recordList, String serviceName, DAOAsyncListener listener) {
		execute(request("doServiceByRecord", "dto", buttonId, "layout", buttonType, "bizProcessKey", authKey,
				"authId", dto, "recordList", recordList, "serviceName", serviceName), authKey, buttonId, listener);
	}

	public void downloadAsync(String dto, String layout, Map record, DAOAsyncListener listener) {
		execute(request("download", "dto", dto, "layout", layout, "record", record), null, null, listener);
	}

	public void uploadAsync(String data, DAOAsyncListener listener) {
		execute(request("upload", "data", data), null, null, listener);
	}

	public void getReportConfigAsync(String id, DAOAsyncListener listener) {
		execute(request("getReportConfig", "id", id), null, null, listener);
	}

	public void getTreeAsync(String treeId, List filter, String authKey, String authId,
			DAOAsyncListener listener) {
		execute(request("getTree", "TreeDTOID", treeId, "filter", filter, "type", authKey, "authId", authId),
				authKey, authId, listener);
	}

	public void getNodeAsync(String dto, String layout, List filter, Map rowData,
			DAOAsyncListener listener) {
		execute(request("getNode", "dto", dto, "layout", layout, "filter", filter, "rowData", rowData),
				null, null, listener);
	}

	public void getFileListAsync(String actionType, String dataFrom, Map rowData, DAOAsyncListener listener) {
		execute(request("getFileList", "viewId", actionType, "listviewId", dataFrom, "rowData", rowData),
				null, null, listener);
	}

	public void getHDFileListAsync(String fileName, String filePath, DAOAsyncListener listener) {
		execute(request("getHDFileList", "fileName", fileName, "filePath", filePath), null, null, listener);
	}

	public void uploadHDFileAsync(String fileName, String filePath, DAOAsyncListener listener) {
		execute(request("uploadHDFile", "fileName", fileName, "filePath", filePath), null, null, listener);
	}

	public void createFolderAsync(String folderName, DAOAsyncListener listener) {
		execute(request("createFolder", "folderName", folderName), null, null, listener);
	}

	public void deleteHDFileAsync(String filePath, DAOAsyncListener listener) {
		execute(request("deleteHDFile", "filePath", filePath), null, null, listener);
	}

	public void modifyPasswordAsync(String oldPwd, String pwd, DAOAsyncListener listener) {
		execute(request("modifyPassword", "oldPwd", oldPwd, "pwd", pwd), null, null, listener);
	}

	public void authcodeAsync(String code, DAOAsyncListener listener) {
		execute(request("authcode", "filename", code), null, null, listener);
	}

	/**
	 * 下载文件到 saveDir/fileName：在调用者的线程（工作线程）内执行，失败时抛出异常。
	 * 成功的通知由调用者在返回后自行发出，listener只接收进度信息。
	 */
	public void downloadFileAsync(String actionType, String dataFrom, String location, String fileName,
			String saveDir, String type, DAOAsyncListener listener) {
		Map res = (Map) sendOrThrow(request("downloadFile", "path", actionType, "name", dataFrom,
				"dlPage", location, "authCode", fileName, "filenm", saveDir, "type", type), listener);
		byte[] data = decode(res.get("data"));
		try {
			FileOutputStream fos = new FileOutputStream(new File(saveDir, fileName));
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			throw new MClientException("保存文件出错:" + e.getMessage(), e);
		}
	}

	public void getUploadFileNameAsync(DAOAsyncListener listener) {
		execute(request("getUploadFileName"), null, null, listener);
	}

	/**
	 * 上传文件中从pos起的length个字节：在调用者的线程（工作线程）内执行，失败时抛出异常。
	 * 成功的通知由调用者在最后一块之后自行发出，listener只接收进度信息。
	 */
	public void uploadFileAsync(String actionType, String location, long pos, File file, long length,
			int reconnect, DAOAsyncListener listener) {
		byte[] data = new byte[(int) length];
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(pos);
				raf.readFully(data);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			throw new MClientException("读取文件出错:" + e.getMessage(), e);
		}
		sendOrThrow(request("uploadFile", "viewId", actionType, "listviewId", location, "part", pos,
				"file", new String(Base64.encodeBase64(data)), "reconnectTime", length, "fPos", reconnect), listener);
	}

	/**
	 * 同上，成功返回true，失败返回false（后台上传服务用）
	 */
	public boolean uploadFileAsync(String actionType, String location, long pos, File file, long length,
			int reconnect) {
		try {
			uploadFileAsync(actionType, location, pos, file, length, reconnect, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 附件预览：在调用者的线程内取得第page页的图片，以byte[]交给listener.onSuccess，返回总页数；失败时抛出异常。
	 */
	public int previewAttach(String actionType, String dataFrom, String location, String fileName,
			String saveDir, String type, int page, DAOAsyncListener listener) {
		Map res = (Map) sendOrThrow(request("previewAttach", "actionType", actionType, "dataFrom", dataFrom,
				"location", location, "fileName", fileName, "saveDir", saveDir, "type", type, "page", page),
				listener);
		byte[] image = decode(res.get("data"));
		listener.onSuccess(new DAOReturnObject(0, "", image));
		return (Integer) res.get("tp");
	}

	public void getCustomFormAsync(String dto, String layout, List filter, String authKey, String authId,
			DAOAsyncListener listener) {
		execute(request("getCustomForm", "dto", dto, "layout", layout, "filter", filter, "authKey", authKey,
				"authId", authId), authKey, authId, listener);
	}

	public void getCustomListAsync(String id, List filter, int pageNum, String authKey, String authId,
			DAOAsyncListener listener) {
		execute(request("getCustomList", "type", id, "filter", filter, "pageNum", pageNum, "viewId", authKey,
				"formviewId", authId), authKey, authId, listener);
	}

	/**
	 * 数字证书验证（证书握手，不经JSON请求）
	 */
	@SuppressWarnings("unchecked")
	public void getAuthentication(boolean hasImportCert, String p12CerPIN, DAOAsyncListener listener) {
		Map<String, Object> initMap = new HashMap<String, Object>();
		initMap.put("pin", p12CerPIN);
		initMap.put("hasImportCert", hasImportCert);
		AsyncAuthTask task = new AsyncAuthTask();
		task.listener = listener;
		task.execute(initMap);
	}

	/**
	 * 提交登录统计信息（无应答处理）
	 */
	public void sendLoginInfoAsync(String partyId, String userId, String url, String imei, String imsi,
			String version) {
		new AsyncLoginInfoTask().execute(request("sendLoginInfo", "partyId", partyId, "userId", userId,
				"url", url, "imei", imei, "imsi", imsi, "version", version).toString());
	}

	public void getListSizeAsync(String dto, String layout, List filter, DAOAsyncListener listener) {
		execute(request("getListSize", "dto", dto, "layout", layout, "filter", filter), null, null, listener);
	}

	public void getAuthCodeAsync(String dto, String fieldName, DAOAsyncListener listener) {
		execute(request("getAuthCode", "code", dto, "filename", fieldName), null, null, imageListener(listener));
	}

	public void getLoginAuthCodeAsync(String partyId, DAOAsyncListener listener) {
		execute(request("getLoginAuthCode", "partyId", partyId), null, null, imageListener(listener));
	}

	public void getFormulaBackfillAsync(String bizProcessKey, String viewId, String subViewId, List<Map> mapList,
			DAOAsyncListener listener) {
		execute(request("getFormulaBackfill", "bizProcessKey", bizProcessKey, "viewId", viewId, "subViewId",
				subViewId, "mapList", mapList), null, null, listener);
	}
}
