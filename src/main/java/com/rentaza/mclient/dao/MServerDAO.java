/*
 * Fronts the server for the app: every call goes to the MServerJsonDAO singleton, except that five
 * configuration reads first consult the MServerCacheDAO singleton. These are menu, submenu, list
 * config, form config and report config. For them, a cache hit calls listener.onSuccess before the
 * method returns. A miss asks MServerJsonDAO and, on success, stores the returned object under the
 * same key the cache lookup builds before passing the result on. List data, form data, file, login
 * and write calls never use the cache, and cache hits depend on MServerCacheDAO.loadCacheFromStore
 * having already run for the current user.
 */
package com.rentaza.mclient.dao;

import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * M-Client应用中，请求服务器数据的服务类。
 *
 */
public class MServerDAO implements MServerDAOInterface {
	private static MServerDAO instance = null;

	public synchronized static MServerDAO getInstance() {
		if (instance == null) {
			instance = new MServerDAO();
		}
		return instance;
	}

	public void loginAsync(String partyId, String userId, String pwd, String openudid, String imsi,String authCode,
			DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().loginAsync(partyId, userId, pwd, openudid, imsi, authCode,listener);
	}

	public void logout(DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().logout(listener);
	}

	/**
	 * The synchronous config getters here always return null; cached configuration is reached only
	 * through the Async variants.
	 */
	public DAOReturnObject getMenuOfApp(String menuId) {
		return null;
	}

	/**
	 * Reads and writes use the same key, "MenuOfApp:" plus id, so a menu fetched once is found by
	 * the next call.
	 */
	public void getMenuOfAppAsync(final String id, final DAOAsyncListener listener) {
		final DAOAsyncListener mclientListener = listener;

		// 读取缓存
		DAOReturnObject daoReturnObject = MServerCacheDAO.getInstance().getMenuOfApp(id);

		if (null != daoReturnObject) {
			Log.d("M-Client", "cached:getMenuOfApp()");
			// On a hit the callback runs on the caller's thread before this method returns, and
			// setProgressMessage is never called.
			listener.onSuccess(daoReturnObject);
		} else {
			// 缓存未命中，从服务器获取并写入缓存
			MServerJsonDAO.getInstance().getMenuOfAppAsync(id, new DAOAsyncListener() {

				public void onSuccess(DAOReturnObject daoReturnObject) {
					// The entry is stored before the caller is notified, so a repeat request made
					// from inside the caller's onSuccess already hits the cache.
					MServerCacheDAO.getInstance().addConfig("MenuOfApp:" + id,
							daoReturnObject.getReturnObject());
					mclientListener.onSuccess(daoReturnObject);
				}

				public void onError(DAOReturnObject daoReturnObject) {
					// Errors are not cached, so the next call for this id goes to the server
					// again.
					mclientListener.onError(daoReturnObject);
				}

				public void setProgressMessage(String msg) {
					mclientListener.setProgressMessage(msg);
				}
			});
		}
	}

	public DAOReturnObject getSubMenu(String menuId) {
		return null;
	}

	/**
	 * Follows the same cache-then-server flow as getMenuOfAppAsync, keyed by "SubMenu:" plus id.
	 */
	public void getSubMenuAsync(final String id, final DAOAsyncListener listener) {
		final DAOAsyncListener mclientListener = listener;

		// 读取缓存
		DAOReturnObject daoReturnObject = MServerCacheDAO.getInstance().getSubMenu(id);

		if (null != daoReturnObject) {
			Log.d("M-Client", "cached:getSubMenu()");
			listener.onSuccess(daoReturnObject);

		} else {
			// 缓存未命中，从服务器获取并写入缓存
			MServerJsonDAO.getInstance().getSubMenuAsync(id, new DAOAsyncListener() {

				public void onSuccess(DAOReturnObject daoReturnObject) {
					MServerCacheDAO.getInstance().addConfig("SubMenu:" + id,
							daoReturnObject.getReturnObject());
					mclientListener.onSuccess(daoReturnObject);
				}

				public void onError(DAOReturnObject daoReturnObject) {
					mclientListener.onError(daoReturnObject);
				}

				public void setProgressMessage(String msg) {
					mclientListener.setProgressMessage(msg);
				}
			});
		}
	}

	public DAOReturnObject getListConfig(String dto, String layout) {
		return null;
	}

	/**
	 * authKey and authId go to the server but are not part of the cache key. Once dto "d1" and
	 * layout "l2" are cached under "ListConfig:d1:l2", later calls get that entry whatever authKey
	 * or authId they pass.
	 */
	public void getListConfigAsync(final String dto, final String layout, String authKey, String authId,
			final DAOAsyncListener listener) {
		final DAOAsyncListener mclientListener = listener;

		// 读取缓存
		DAOReturnObject daoReturnObject = MServerCacheDAO.getInstance().getListConfig(dto, layout);

		if (null != daoReturnObject) {
			Log.d("M-Client", "cached:getListConfig()");
			listener.onSuccess(daoReturnObject);
		} else {
			// 缓存未命中，从服务器获取并写入缓存
			MServerJsonDAO.getInstance().getListConfigAsync(dto, layout, authKey, authId,
					new DAOAsyncListener() {

						public void onSuccess(DAOReturnObject daoReturnObject) {
							// This key must match the one MServerCacheDAO.getListConfig builds
							// from the same two arguments, or cache hits never occur.
							MServerCacheDAO.getInstance().addConfig(
									"ListConfig:" + dto + ":"
											+ layout, daoReturnObject
											.getReturnObject());
							mclientListener.onSuccess(daoReturnObject);
						}

						public void onError(DAOReturnObject daoReturnObject) {
							mclientListener.onError(daoReturnObject);
						}

						public void setProgressMessage(String msg) {
							mclientListener.setProgressMessage(msg);
						}
					});
		}
	}

	/**
	 * List data is paged by startRow and never cached, so each call reaches the server.
	 */
	public void getListDataAsync(final String dto, final String layout, List filter,
			int startRow, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getListDataAsync(dto, layout, filter,
				startRow, listener);
	}

	public DAOReturnObject getFormConfig(String dto, String layout, String formConfigType) {
		return null;
	}

	/**
	 * formConfigType is part of the key, e.g. "FormConfig:d1:l2:edit", so each type for the same
	 * dto and layout is fetched and cached once. authKey and authId are not part of the key.
	 */
	public void getFormConfigAsync(final String dto, final String layout, final String formConfigType,
			String authKey, String authId, final DAOAsyncListener listener) {
		final DAOAsyncListener mclientListener = listener;
		// 读取缓存
		DAOReturnObject daoReturnObject = MServerCacheDAO.getInstance()
				.getFormConfig(dto, layout, formConfigType);
		if (null != daoReturnObject) {
			Log.d("M-Client", "cached:getFormConfig()");
			listener.onSuccess(daoReturnObject);

		} else {
			// 缓存未命中，从服务器获取并写入缓存
			MServerJsonDAO.getInstance().getFormConfigAsync(dto, layout, formConfigType, authKey,
					authId, new DAOAsyncListener() {

						public void onSuccess(DAOReturnObject daoReturnObject) {
							MServerCacheDAO.getInstance().addConfig("FormConfig:" +
									dto + ":" + layout + ":" + formConfigType,
									daoReturnObject.getReturnObject());
							mclientListener.onSuccess(daoReturnObject);
						}

						public void onError(DAOReturnObject daoReturnObject) {
							mclientListener.onError(daoReturnObject);
						}

						public void setProgressMessage(String msg) {
							mclientListener.setProgressMessage(msg);
						}
					});
		}
	}

	/**
	 * Unlike the other synchronous getters here, this one fetches through MServerJsonDAO and
	 * returns its result.
	 */
	public DAOReturnObject getFormData(String dto, String layout, String id, String authId) {
		return
		MServerJsonDAO.getInstance().getFormData(dto, layout, id,authId);
	}

	public void getFormDataAsync(final String dto, final String layout, final String id,
			final String authId, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getFormDataAsync(dto, layout, id, authId, listener);
	}

	/**
	 * Deletes, saves and service calls go straight to the server and leave the cached
	 * configuration untouched.
	 */
	public void deleteDataAsync(final String dto, final String layout, final String bizProcessKey,
			String authId, List deletedRows, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().deleteDataAsync(dto, layout, bizProcessKey,
				authId, deletedRows, listener);
	}

	public void saveFormDataAsync(final String dto, final String layout, final String bizProcessKey,
			String authId, Map formData, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().saveFormDataAsync(dto, layout, bizProcessKey, authId,
				formData,listener);
	}

	public void doServiceByRecordAsync(final String dto, final String layout, final String bizProcessKey,String authId,
			List recordList, final String serviceName, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().doServiceByRecordAsync(dto, layout, bizProcessKey,authId,
				recordList, serviceName, listener);
	}

	public void downloadAsync(final String dto, final String layout, Map record,
			final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().downloadAsync(dto, layout, record, listener);

	}

	public void uploadAsync(String name, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().uploadAsync(name, listener);
	}

	public DAOReturnObject getReportConfig(String menuId) {
		return null;
	}

	/**
	 * Follows the same cache-then-server flow, keyed by "ReportConfig:" plus id.
	 */
	public void getReportConfigAsync(final String id, final DAOAsyncListener listener) {
		final DAOAsyncListener mclientListener = listener;

		// 读取缓存
		DAOReturnObject daoReturnObject = MServerCacheDAO.getInstance().getReportConfig(id);

		if (null != daoReturnObject) {
			Log.d("M-Client", "cached:getReportConfig()");
			listener.onSuccess(daoReturnObject);
			return;
		} else {
			// 缓存未命中，从服务器获取并写入缓存
			MServerJsonDAO.getInstance().getReportConfigAsync(id, new DAOAsyncListener() {

				public void onSuccess(DAOReturnObject daoReturnObject) {
					MServerCacheDAO.getInstance().addConfig("ReportConfig:" + id,
							daoReturnObject.getReturnObject());
					mclientListener.onSuccess(daoReturnObject);
				}

				public void onError(DAOReturnObject daoReturnObject) {
					mclientListener.onError(daoReturnObject);
				}

				public void setProgressMessage(String msg) {
					mclientListener.setProgressMessage(msg);
				}
			});
		}
	}

	/**
	 * Tree and node data are fetched on every call and never cached.
	 */
	public void getTreeAsync(String treeDTOName, List filter, final String bizProcessKey,
			String authId, DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getTreeAsync(treeDTOName, filter,
				bizProcessKey, authId, listener);
	}

	public void getNodeAsync(final String dto, final String layout, List filter,
			Map rowData, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getNodeAsync(dto, layout, filter, rowData, listener);
	}

	public void getFileListAsync(final String nodeType, final String dlPage, Map rowData,
			final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getFileListAsync(nodeType, dlPage, rowData, listener);
	}

	public void getHDFileListAsync(final String fileName, final String fileType,
			final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getHDFileListAsync(fileName, fileType, listener);
	}

	public void uploadHDFileAsync(final String serverName, final String filePath,
			final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().uploadHDFileAsync(serverName, filePath, listener);
	}

	public void createFolderAsync(final String folderName, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().createFolderAsync(folderName, listener);
	}

	public void deleteHDFileAsync(final String filePath, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().deleteHDFileAsync(filePath, listener);
	}

	public void modifyPasswordAsync(String oldPwd, String pwd, DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().modifyPasswordAsync(oldPwd, pwd, listener);
	}

	public void authcodeAsync(String code, DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().authcodeAsync(code, listener);
	}

	/**
	 * The arguments are passed on in the same order; only their names differ from the interface's.
	 */
	public void downloadFileAsync(String type, String path, String id, String fileName,
			String lub, String pwd, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().downloadFileAsync(type, path, id, fileName,
				lub, pwd, listener);
	}

	public void getUploadFileNameAsync(final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getUploadFileNameAsync(listener);
	}

	/**
	 * This listener form is the one the interface requires; the overload below returns its outcome
	 * directly instead.
	 */
	public void uploadFileAsync(final String path, final String serverFileName, long step,
			File saveFile,long fSize, int fPos, final DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().uploadFileAsync(path, serverFileName, step, saveFile,
				fSize, fPos, listener);

	}

	/**
	 * 上传文件的一块（后台上传服务用）：在调用者的线程内执行，成功返回true，失败返回false。
	 */
	public boolean uploadFileAsync(final String path, final String serverFileName, long step,
			File saveFile, long fSize, int fPos) {
		return MServerJsonDAO.getInstance().uploadFileAsync(path, serverFileName, step, saveFile,
				fSize, fPos);
	}

	/**
	 * 附件预览：在调用者的线程内取得第page页的图片，交给listener.onSuccess（byte[]），返回总页数；失败时抛出异常。
	 */
	public int previewAttach(String actionType, String dataFrom, String location, String fileName,
			String saveDir, String type, int page, DAOAsyncListener listener) {
		return MServerJsonDAO.getInstance().previewAttach(actionType, dataFrom, location, fileName,
				saveDir, type, page, listener);
	}

	@Override
	public void getCustomFormAsync(String dto, String layout, List filter, String authKey, String authId,
			DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getCustomFormAsync(dto, layout,
				filter, authKey, authId, listener);
	}

	public void getCustomListAsync(final String dto, List filter, int startRow, String authKey, String authId,
			final DAOAsyncListener listener) {

		MServerJsonDAO.getInstance().getCustomListAsync(dto, filter, startRow, authKey, authId, listener);
	}

	@Override
	public void getAuthentication(boolean isFirst, String p12CerPIN, DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getAuthentication(isFirst, p12CerPIN, listener);

	}

	/**
	 * Takes no listener, so the caller learns nothing about the outcome.
	 */
	@Override
	public void sendLoginInfoAsync(String partyId, String userId, String url, String imei, String imsi,String version) {
		MServerJsonDAO.getInstance().sendLoginInfoAsync(partyId, userId, url, imei, imsi,version);

	}

	@Override
	public void getListSizeAsync(String dto, String layout, List filter, DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getListSizeAsync(dto,layout,filter,listener);

	}

	@Override
	public void getAuthCodeAsync(String dto, String fname, DAOAsyncListener listener) {
		MServerJsonDAO.getInstance().getAuthCodeAsync(dto,fname,listener);

	}

    @Override
    public void getLoginAuthCodeAsync(String partyId, DAOAsyncListener listener) {
        MServerJsonDAO.getInstance().getLoginAuthCodeAsync(partyId, listener);
        
    }

    /**
     * Backfill results are not cached.
     */
    @Override
    public void getFormulaBackfillAsync(String sid, String dto, String lub,
            List<Map> recordList, DAOAsyncListener listener) {
        MServerJsonDAO.getInstance().getFormulaBackfillAsync(sid, dto, lub, recordList, listener); 
        
    }
}
