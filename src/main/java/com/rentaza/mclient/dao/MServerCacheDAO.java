/*
 * Keeps a per-user, on-disk cache of server configuration as one serialized Map, and answers the
 * synchronous configuration lookups from it. loadCacheFromStore must run first. It sets the
 * directory, the file name and the in-memory map that every lookup and addConfig read. It also
 * discards the stored entries when the deploy time or server URL has changed. addConfig merges one
 * entry into the map and rewrites the whole file through writeObject, and readObject turns any
 * read failure into an empty map. The asynchronous interface methods here return at once without
 * calling their listener.
 */
package com.rentaza.mclient.dao;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * M-Client应用中，服务器配置数据的本地缓存。
 * 
 */
public class MServerCacheDAO implements MServerDAOInterface {
	private static MServerCacheDAO instance = null;
	private File dir;
	private String fileName;
	/**
	 * Holds the header keys "lastDeployTime" and "url" plus entries under the prefixes
	 * "MenuOfApp:", "SubMenu:", "ListConfig:", "FormConfig:" and "ReportConfig:". It stays null
	 * until loadCacheFromStore runs.
	 */
	private Map mclientConfigs;

	public synchronized static MServerCacheDAO getInstance() {
		if (instance == null) {
			instance = new MServerCacheDAO();
		}
		return instance;
	}

	/**
	 * A missing root is left alone. For a directory, a direct delete is tried first, which works
	 * only when it is empty; if that fails, the children are listed, subdirectories are recursed
	 * into, files are deleted and the directory delete is retried. A plain file is removed only by
	 * the final exists check, which also retries a directory that survived.
	 */
	public void deleteAllFiles(File root) {
		if (root.exists()) {
			if (root.isDirectory()) {
				if (!root.delete()) {
					File files[] = root.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							deleteAllFiles(files[i]);
						} else {
							files[i].delete();
						}
					}
					root.delete();
				}
			}

		}
		if (root.exists()) {
			root.delete();
		}
	}

	/**
	 * url, partyId and userId are lowercased, so "P1"/"U7" and "p1"/"u7" share the file
	 * "p1__u7.dat" in dir, while lastDeployTime is compared exactly as given. A null argument
	 * fails at toLowerCase.
	 */
	public void loadCacheFromStore(File dir, String lastDeployTime, String url, String partyId,
			String userId) {
		this.dir = dir;
		url = url.toLowerCase();
		partyId = partyId.toLowerCase();
		userId = userId.toLowerCase();
		fileName = partyId + "__" + userId + ".dat";
		mclientConfigs = readObject(fileName);
		// readObject gives an empty map for a missing or unreadable file, so a first run and a
		// corrupt file both start a map holding only the two header keys.
		if (mclientConfigs == null || mclientConfigs.size() == 0) {
			Log.d("M-Client", "add:" + url + "__" + partyId + "__" + userId + "__" + lastDeployTime);
			mclientConfigs = new HashMap();
			mclientConfigs.put("lastDeployTime", lastDeployTime);
			mclientConfigs.put("url", url);
			writeObject(fileName, mclientConfigs);
		} else if (!mclientConfigs.get("lastDeployTime").equals(lastDeployTime)
				|| !mclientConfigs.get("url").equals(url)) {
			// Reached when the stored lastDeployTime or url differs from the current one, e.g.
			// stored "t1" against "t2". Every cached configuration for this user is dropped, so
			// later lookups miss and MServerDAO fetches them again.
			Log.d("M-Client", "reset:" + url + "__" + partyId + "__" + userId + "__" + lastDeployTime
					+ "->lastStore:" + mclientConfigs.get("lastDeployTime"));
			// Names the same file as fileName, so the stale cache is removed before the reset map
			// is written.
			File f = new File(dir, partyId + "__" + userId + ".dat");
			if (f.exists()) {
				f.delete();
			}
			mclientConfigs = new HashMap();
			mclientConfigs.put("lastDeployTime", lastDeployTime);
			mclientConfigs.put("url", url);
			writeObject(fileName, mclientConfigs);
		} else {
			Log.d("M-Client", "load:" + url + "__" + partyId + "__" + userId + "__" + lastDeployTime);
		}
	}

	public void addConfig(String configKey, Object configValue) {
		// Reloads from disk before putting; an empty read keeps the in-memory entries, so the
		// lastDeployTime and url keys are written back.
		Map stored = readObject(fileName);
		if (stored.size() > 0) {
			mclientConfigs = stored;
		}
		// Keys must use the prefixes the lookup methods build, such as "ListConfig:d1:l2", or the
		// entry is stored but never found. Each call rewrites the whole map to the file.
		mclientConfigs.put(configKey, configValue);
		writeObject(fileName, mclientConfigs);
	}

	/**
	 * Never returns null: any failure, including a missing file or a ClassCastException, gives a
	 * fresh empty HashMap. The file stream is closed before returning.
	 */
	private Map readObject(String fileName) {
		Map map = null;
		InputStream in = null;
		try {
			in = new FileInputStream(new File(dir, fileName));
			ObjectInputStream s = new ObjectInputStream(in);
			// Only writeObject writes these files, and it is given mclientConfigs each time, so a
			// file it completed holds a Map.
			map = (Map) s.readObject();
		} catch (Exception e) {
			map = new HashMap();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * 将对象保存到文件中
	 * 
	 * @param fileName
	 *            文件名称
	 * @param object
	 *            保存的对象
	 */
	private void writeObject(String fileName, Object object) {
		// The old file is deleted before a fresh stream is written. Every value in the map must be
		// Serializable, or ObjectOutputStream throws NotSerializableException, an IOException
		// caught below. Errors are only printed, so the in-memory map can hold entries the file
		// lacks, and a half-written file reads back as an empty map.
		File file = new File(dir, fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			// Closing the ObjectOutputStream flushes the data and closes fos as well, so the
			// following fos.close has no further effect.
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without calling the listener, so a caller waiting on it gets no callback; the other
	 * Async methods here do the same.
	 */
	public void loginAsync(String partyId, String userId, String pwd, String openudid, String imsi,
			String authCode, DAOAsyncListener listener) {
		return;
	}

	public void logout(DAOAsyncListener listener) {
		return;
	}

	/**
	 * A hit is wrapped with code 0 and an empty message around the stored value; a miss gives
	 * null, which MServerDAO answers by fetching from the server.
	 */
	public DAOReturnObject getMenuOfApp(String menuId) {
		Object ret = mclientConfigs.get("MenuOfApp:" + menuId);
		if (ret == null) {
			return null;
		}
		DAOReturnObject daoReturnObject = new DAOReturnObject(0, "", ret);
		return daoReturnObject;
	}

	public void getMenuOfAppAsync(final String menuId, final DAOAsyncListener listener) {
		return;
	}

	public DAOReturnObject getSubMenu(String menuId) {
		Object ret = mclientConfigs.get("SubMenu:" + menuId);
		if (ret == null) {
			return null;
		}
		DAOReturnObject daoReturnObject = new DAOReturnObject(0, "", ret);
		return daoReturnObject;
	}

	public void getSubMenuAsync(final String menuId, final DAOAsyncListener listener) {
		return;
	}

	/**
	 * Joins both parts with colons: menuId "d1" and id "l2" give "ListConfig:d1:l2", the same
	 * string MServerDAO stores after a server fetch.
	 */
	public DAOReturnObject getListConfig(String menuId, String id) {
		Object ret = mclientConfigs.get("ListConfig:" + menuId + ":" + id);
		if (ret == null) {
			return null;
		}
		DAOReturnObject daoReturnObject = new DAOReturnObject(0, "", ret);
		return daoReturnObject;
	}

	public void getListConfigAsync(final String menuId, final String id, String mobileDriver,
			String createdBy, final DAOAsyncListener listener) {
		return;
	}

	public void getListDataAsync(final String viewId, final String listviewId, List index, int pagenum,
			final DAOAsyncListener listener) {
		return;
	}

	/**
	 * Uses a three-part key, e.g. "FormConfig:d1:l2:edit", so each formConfigType is a separate
	 * entry.
	 */
	public DAOReturnObject getFormConfig(String menuId, String layout, String formConfigType) {
		Object ret = mclientConfigs.get("FormConfig:" + menuId + ":" + layout + ":" + formConfigType);
		if (ret == null) {
			return null;
		}
		DAOReturnObject daoReturnObject = new DAOReturnObject(0, "", ret);
		return daoReturnObject;
	}

	public void getFormConfigAsync(final String menuId, final String id, final String viewId, String authKey,
			String mobileDriver, final DAOAsyncListener listener) {
		return;
	}

	/**
	 * Form data is never cached here, so this always returns null.
	 */
	public DAOReturnObject getFormData(String menuId, String id, String key, String viewId) {
		return null;
	}

	public void getFormDataAsync(final String menuId, final String id, final String key,
			final String viewId, final DAOAsyncListener listener) {
		return;
	}

	public void deleteDataAsync(final String viewId, final String listviewId, final String result,
			String dto, List keys, final DAOAsyncListener listener) {
		return;
	}

	public void saveFormDataAsync(final String viewId, final String formviewId, final String result,
			String dto, Map rowData, final DAOAsyncListener listener) {
		return;
	}

	public void downloadAsync(String viewId, String listviewId, Map rowData,
			final DAOAsyncListener listener) {
		return;
	}

	public void uploadAsync(String name, final DAOAsyncListener listener) {
		return;
	}

	public DAOReturnObject getReportConfig(String menuId) {
		Object ret = mclientConfigs.get("ReportConfig:" + menuId);
		if (ret == null) {
			return null;
		}
		DAOReturnObject daoReturnObject = new DAOReturnObject(0, "", ret);
		return daoReturnObject;
	}

	public void getReportConfigAsync(final String menuId, final DAOAsyncListener listener) {
		return;
	}

	public void getTreeAsync(String id, List filter, final String type, String authId,
			DAOAsyncListener listener) {
		return;
	}

	public void getNodeAsync(final String treedata, final String id, List filter, Map param,
			final DAOAsyncListener listener) {
		return;
	}

	public void getFileListAsync(final String viewId, final String listviewId, Map rowData,
			final DAOAsyncListener listener) {
		return;
	}

	public void getHDFileListAsync(final String fileName, final String filePath,
			final DAOAsyncListener listener) {
		return;
	}

	public void uploadHDFileAsync(final String name, final String filePath,
			final DAOAsyncListener listener) {
		return;
	}

	public void createFolderAsync(final String folderName, final DAOAsyncListener listener) {
		return;
	}

	public void deleteHDFileAsync(final String fileName, final DAOAsyncListener listener) {
		return;
	}

	public void modifyPasswordAsync(String oldPwd, String newPwd,final DAOAsyncListener listener) {
		return;
	}

	public void authcodeAsync(String filename, DAOAsyncListener listener) {
		return;
	}

	public void downloadFileAsync(String viewId, String listviewId, String path, String name,
			String dlPage, String authCode,final DAOAsyncListener listener) {
		return;
	}

	public void getUploadFileNameAsync(final DAOAsyncListener listener) {
		return;
	}

	public void uploadFileAsync(final String viewId, final String listviewId, long part,
			File file, long reconnectTime, int fPos, final DAOAsyncListener listener) {
		return;
	}

	@Override
	public void getCustomFormAsync(String viewId, String type, List filter, String authKey, String formviewId,
			DAOAsyncListener listener) {
		return;
	}

	/**
	 * 定制化处理
	 */
	public void getCustomListAsync(final String type, List filter, int pageNum, String viewId, String formviewId,
			final DAOAsyncListener listener) {
		return;
	}

	@Override
	public void getAuthentication(boolean isFirst, String p12CerPIN, DAOAsyncListener listener) {
		return;

	}

	@Override
	public void sendLoginInfoAsync(String partyId, String userId, String url, String imei, String imsi,String version) {
		return;
	}

	@Override
	public void getListSizeAsync(String dto, String layout, List filter, DAOAsyncListener listener) {
		return;
	}

	@Override
	public void getAuthCodeAsync(String dto, String fname, DAOAsyncListener listener) {
		return;
	}

    @Override
    public void getLoginAuthCodeAsync(String partyId, DAOAsyncListener listener) {
        return;
    }

    @Override
    public void doServiceByRecordAsync(String bid, String bty, String authKey, String dto, List recordList,
            String serviceDefId, DAOAsyncListener listener) {
        return;
    }

    @Override
    public void getFormulaBackfillAsync(String sid, String dto, String lub,
            List<Map> recordList, DAOAsyncListener listener) {
        return;
    }
}
