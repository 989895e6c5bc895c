/*
 * Runs a certificate handshake on a background thread and stores the symmetric key that later
 * encrypted requests use. If the client certificate is not yet on the secure device, it is
 * imported with the PIN. The fixed word "auth" is then encrypted with the server certificate's
 * public key and posted with the device's client certificate in a header. The reply is decrypted
 * with the client private key, and a 16-byte result goes to MClientFunction.setPbSymmKey, which
 * AsyncJsonTask reads in certificate mode. The HTTP cookie store is shared with other requests
 * through MServerJsonDAO.
 */
package com.rentaza.mclient.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.MClientException;
import com.rentaza.mclient.common.MClientFunction;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AsyncAuthTask extends AsyncTask<Map<String, Object>, String, DAOReturnObject>{
	/**
	 * Package-private and called without a null check by onProgressUpdate and onPostExecute, so it
	 * must be assigned before execute.
	 */
	DAOAsyncListener listener ;			//事件监听者
	@Override
	protected DAOReturnObject doInBackground(Map<String, Object>... params) {
		DAOReturnObject ret = null;
		try {
			
			byte[] pbReq =null;
			byte[] pbRsp = null;
			byte[] pbClientCert = null;
			byte[] pbServerCert = null;
			String url = MServerSettingInfoDAO.getInstance().getUrl();	//获取服务路径
			// Only params[0] is read, and it must hold "pin" and "hasImportCert"; a missing
			// hasImportCert unboxes null, throws, and ends as code 99.
			Map<String, Object> initMap = params[0];	//获取初始化验证证书参数
			String pin = (String)initMap.get("pin");
			boolean hasImportCert = (Boolean)initMap.get("hasImportCert");
			// The file copy of the client certificate is only used for the import, because it is
			// replaced by the device copy before the request is built.
			pbClientCert = CCITUtil.readCertFile(CCITUtil.clientCertName);		//读取客户端证书
			pbServerCert = CCITUtil.readCertFile(CCITUtil.serverCertName);		//读取服务端证书
			
			//检查客户端证书是否已导入安全设备
			if(!hasImportCert){
				//提示
				this.publishProgress("初始化证书信息...");
				//导入客户端证书
				if(!CCITUtil.ImportCertToDevice(pbClientCert, pin.getBytes(), CCITUtil.clientP12Label, true)){
					// Returns code 1 before any network call, so the second progress message is
					// never published.
					return new DAOReturnObject(1, "客户端证书保护PIN码错误!");	//客户端证书导入失败
				}
				
				Log.d("M-Client", "importCertToDevice");
			}
			
			//提示
			this.publishProgress("处理中...");
			
			//读取安全设备上的客户端证书
			pbClientCert = CCITUtil.readCert(2, CCITUtil.clientP12Label);
			// From here pbClientCert holds the certificate read back from the device, which is
			// what the SSL-CA header sends.
			if(pbClientCert==null){
				ret = new DAOReturnObject(1, "读取客户端证书失败");
			}else{	
				//获取服务器证书公钥
				pbServerCert = CCITUtil.getCertPubkey(pbServerCert);
				// The same variable now holds only the server public key, not the whole
				// certificate.
				if(pbServerCert==null){
					ret = new DAOReturnObject(1, "读取服务器证书工要失败");
				}else{
					//使用服务器公钥对数据进行非对称加密
					pbReq = CCITUtil.UnSymEncrypt(pbServerCert, "auth".getBytes());
					// This is the same servlet path AsyncJsonTask uses when digitalCert is "1".
					HttpPost httpPost = new HttpPost(url + "/beapp/SSLMobileCommunicationServlet");
					Log.i("URL", url + "/beapp/SSLMobileCommunicationServlet");
					byte[] bf = pbReq;
					ByteArrayEntity bae = new ByteArrayEntity(bf);
					//设置数据流处理类
					MServerSettingInfoDAO.getInstance().setStreamInfo(MClientFunction.getFileDir(), bf.length, "req");
					//设置客户端发出的流量(单位：byte)
					MClientFunction.setReqCurrentStream(bf.length);
					
					//设置如何从服务端解析数据
					httpPost.setHeader("Accept", "application/json");
					//设置如何将数据压包到服务端
					httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
					// The certificate is Base64-encoded so its binary bytes can travel as header
					// text.
					httpPost.setHeader("SSL-CA", new String(Base64.encodeBase64(pbClientCert)));
					//设置数据流
					httpPost.setEntity(bae);
					
					try {
						DefaultHttpClient httpclient = new DefaultHttpClient();					
						HttpContext localContext = new BasicHttpContext();	//建立HTTPContext
						
						// 从单例工具类中再获得cookieStore
						if (MServerJsonDAO.getCookieStore() != null) {
							// Reusing the stored cookies keeps the handshake in the same server
							// session as other requests.
							localContext.setAttribute(ClientContext.COOKIE_STORE, MServerJsonDAO.getCookieStore());
						}
						
						HttpResponse response = httpclient.execute(httpPost, localContext);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							pbRsp = EntityUtils.toByteArray(response.getEntity());
							//设置数据流处理类
							MServerSettingInfoDAO.getInstance().setStreamInfo(MClientFunction.getFileDir(), pbRsp.length, "res");
							//设置客户端接收的流量(单位：byte)
							MClientFunction.setResCurrentStream(pbRsp.length);
							//将cookieStore放置到单例工具类中
							if (MServerJsonDAO.getCookieStore() == null) {
								// Only the first successful response seeds the shared store; later
								// calls keep the existing one.
								MServerJsonDAO.setCookieStore(httpclient.getCookieStore());
							}
						} else {
							// A non-200 status becomes an MClientException, which the outer catch
							// turns into code 99 carrying the status line.
							throw new MClientException("接收数据出错:" + response.getStatusLine().toString());
						}
					} catch (ClientProtocolException e) {
						Log.e("M-Client", "接收数据出错!",e);
						throw new MClientException("接收数据出错:" + e.getMessage(), e);
					} catch (IOException e) {
						Log.e("M-Client", "接收数据出错!",e);
						throw new MClientException("接收数据出错:" + e.getMessage(), e);
					}
					Log.d("M-Client", "response JSON:\n" + new String(pbRsp));
					if(pbRsp == null || pbRsp.length == 0){
						ret = new DAOReturnObject(1, "证书验证失败");
					}else{
						//使用客户端证书私钥对返回数据进行非对称解密
						pbRsp = CCITUtil.UnSymDecrypt(CCITUtil.clientP12Label, pbRsp);
						// Only a 16-byte decrypted reply is accepted as the key; a null or 32-byte
						// result gives code 1 and leaves the stored key unchanged.
						if(pbRsp != null && pbRsp.length == 16){
							MClientFunction.setPbSymmKey(pbRsp);	//设置对称加密因子
							ret = new DAOReturnObject(0, "证书验证成功");
						}else{
							ret = new DAOReturnObject(1, "证书验证失败");
						}
					}
				}			
			}
		} catch (Exception e) {
			// Every thrown exception, wrapped or not, becomes code 99 with its message and null
			// data, so onPostExecute routes it to onError.
			ret = new DAOReturnObject(99, e.getMessage(), null);
		}
		return ret;
	}
	@Override
	protected void onProgressUpdate(String... values) {
		listener.setProgressMessage(values[0]);
	}
	protected void onPostExecute(DAOReturnObject result) {
		//如果是成功调用
		if(result.getReturnCode()==0){
			this.listener.onSuccess(result);
		}else{
			//如果是错误调用
			listener.onError(result);
		}
	}

}
