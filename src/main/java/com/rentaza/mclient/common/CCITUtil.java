package com.rentaza.mclient.common;

import android.os.Environment;
import android.util.Log;

import com.renlelio.phone.CCITPSM;
import com.renlelio.phone.CCITPSMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 数字证书工具类
 */
public class CCITUtil {
	private static final int PUB_KEY_LEN = 140;
	public static String clientP12Label = "clientP12Lib";// 容器标识
	/**
	 * 客户端证书
	 */
	public static String clientCertName = "send.p12";
	/**
	 * 服务器端公钥证书
	 */
	public static String serverCertName = "receive.cer";
	
	public static boolean Initialize(String PackageName) {
		return (CCITPSM.CMW_Initialize(PackageName) == 0) ? true : false;
	}

	public static boolean Finalize() {
		Log.d("Finalize", "Finalize");
		return (CCITPSM.CMW_Finalize() == 0) ? true : false;
	}

	public static boolean Login(String userPin) {
		int res = -1;
		try {
			byte[] userPinByte = userPin.getBytes();
			res = CCITPSM.CMW_Login(userPinByte, userPinByte.length,
					CCITPSM.USER_PIN);
		} catch (CCITPSMException e) {
			e.printStackTrace();
		}
		return res == 0 ? true : false;
	}

	public static boolean ChangeUserPin(byte[] OldPin, byte[] NewPin) {
		// Null PINs throw a NullPointerException before the native call is made.
		return CCITPSM.CMW_ChangeUserPin(OldPin, OldPin.length, NewPin,
				NewPin.length) == 0 ? true : false;
	}

	public static boolean ImportCertToDevice(byte[] certP12, byte[] pin,
			String containerId, boolean isExportable) {
		// The isExportable parameter is passed through to the native call.
		return CCITPSM.CMW_ImportCertToDevice(containerId, certP12,
				certP12.length, pin, pin.length, isExportable) == 0 ? true : false;
	}

	/**
	 * The certType parameter is ignored; ENCRYPT_TYPE is always read.
	 */
	public static byte[] readCert(int certType, String containerId) {
		byte[] cert = null;
		// Fixed 2048-byte buffer. The returned length is used as the size of the copy, so it must
		// not exceed 2048.
		byte[] buff = new byte[2048];
		try {
			cert = new byte[CCITPSM.CMW_GetCert(containerId,
					CCITPSM.ENCRYPT_TYPE, buff)];
			System.arraycopy(buff, 0, cert, 0, cert.length);
		} catch (CCITPSMException e) {
			e.printStackTrace();
		}
		return cert;
	}
	
	/**
	 * 将证书写入指定容器
	 * @param containerId
	 */
	public static boolean putCert(byte[] cert, String containerId) {
		return CCITPSM.CMW_PutCert(containerId, CCITPSM.ENCRYPT_TYPE,
				cert, cert.length) == 0 ? true : false;
		
	}

	public static String getErrorMsg() {
		String errDescription = "";
		try {
			int errCode = CCITPSM.CMW_GetLastError();
			// One mebibyte buffer, allocated on every call.
			byte[] description = new byte[1024 * 1024];
			int descrLen = CCITPSM.CMW_GetErrorDescription(errCode, description);// 错误信息使用GBK编码
			// Decodes only the first descrLen bytes. The native side reports them as GBK, and they
			// are decoded here with the GBK charset.
			errDescription = new String(description, 0, descrLen, "GBK");
		} catch (CCITPSMException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return errDescription;
	}

	/**
	 * do 生成密钥对，公钥写入pbPublicKey
	 * 
	 * @param pbPublicKey
	 *            公钥
	 * @param containerId
	 *            String 容器id
	 * @return 成功返回true，失败返回false
	 */

	public static boolean GenKeyPair(byte[] pbPublicKey, String containerId) {

		try {
			int res = CCITPSM.CMW_GenKeyPair(containerId, CCITPSM.ENCRYPT_TYPE,
					pbPublicKey);
			// The key is in the caller's array only when the native call returns 0.
			if (pbPublicKey == null || res != 0) {
				throw new CCITPSMException("获得公钥失败!");
			}
			return true;
		} catch (CCITPSMException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * do 获得证书的公钥
	 * 
	 * @param pbCert
	 *            从容器中读取的二进制证书
	 * @return pbPublicKey 获得的证书公钥
	 */
	public static byte[] getCertPubkey(byte[] pbCert) {
		// Fixed at PUB_KEY_LEN (140) bytes and returned whole. Bytes the native call does not fill
		// stay zero; on an exception null is returned.
		byte[] pbPublicKey = new byte[PUB_KEY_LEN];
		try {
			CCITPSM.CMW_GetCertItem(pbCert, pbCert.length,
					CCITPSM.SGD_GET_CERT_DER_PUBLIC_KEY, pbPublicKey);
		} catch (CCITPSMException e) {
			e.printStackTrace();
			return null;
		}

		return pbPublicKey;
	}

	/**
	 * do 用容器中的私钥解密
	 * 
	 * @param containerId
	 *            String ContainerID,容器标识
	 * @param pbCiphertext
	 *            密文
	 * 
	 * @return pbPlaintext 解密后明文
	 */
	public static byte[] UnSymDecrypt(String containerId, byte[] pbCiphertext) {
		// Output buffer with 1024 bytes of headroom beyond the ciphertext length. The returned len
		// decides how much is copied out.
		byte[] buff = new byte[pbCiphertext.length + 1024];
		byte[] pbPlaintext = null;
		try {
			int len = CCITPSM.CMW_UnSymDecrypt(containerId, CCITPSM.ALGID_RSA1024,
					CCITPSM.ENCRYPT_TYPE, pbCiphertext, pbCiphertext.length, buff);
			pbPlaintext = new byte[len];
			System.arraycopy(buff, 0, pbPlaintext, 0, pbPlaintext.length);
		} catch (CCITPSMException e) {
			e.printStackTrace();
		}
		return pbPlaintext;
	}

	/**
	 * do 用公钥加密
	 * 
	 * @param pbPublicKey
	 * 			公钥
	 * @param pbPlaintext
	 * 			明文
	 * @return pbCiphertext  加密数据
	 */
	public static byte[] UnSymEncrypt(byte[] pbPublicKey, byte[] pbPlaintext) {
		// Same headroom scheme as UnSymDecrypt. For example, a 100-byte plaintext gets a 1124-byte
		// buffer.
		byte[] buff = new byte[pbPlaintext.length + 1024];
		byte[] pbCiphertext = null;
		try {
			int lenCiphertext = CCITPSM.CMW_UnSymEncrypt(pbPublicKey,
					pbPublicKey.length, CCITPSM.ALGID_RSA1024, pbPlaintext,
					pbPlaintext.length, buff);
			pbCiphertext = new byte[lenCiphertext];
			System.arraycopy(buff, 0, pbCiphertext, 0, pbCiphertext.length);
		} catch (CCITPSMException e) {
			e.printStackTrace();
		}

		return pbCiphertext;
	}

	/**
	 * do 用于对称密钥加密进行加密
	 * 
	 * @param pbSymmKey
	 *            用于对称密钥加密的密钥字节流
	 * @param pbPlaintext
	 *            明文
	 * @return pbCiphertext  对称密钥加密数据
	 */
	public static byte[] SymEncrypt(byte[] pbSymmKey, byte[] pbPlaintext) {
		// 补齐到8字节的整数倍，已对齐时再多补一整块
		int lenPlaintext = pbPlaintext.length
				+ (8 - pbPlaintext.length % 8);

		// For example, lengths 5 and 8 give 8 and 16 bytes, because an already aligned input still
		// gets a full extra block. The native return value is ignored, so the whole array is
		// returned as is.
		byte[] pbCiphertext = new byte[lenPlaintext];
		try {
			// Passes 16 and 1 as AlgID and Padding, neither of which matches the ALGID_ constants.
			// SymDecrypt must use the same pair.
			CCITPSM.CMW_SymEncrypt(pbSymmKey, 16,
					1, pbPlaintext, pbPlaintext.length,
					pbCiphertext);
		} catch (CCITPSMException e) {
			e.printStackTrace();
			return null;
		}
		return pbCiphertext;
	}

	/**
	 * do 用于对称密钥加密进行解密
	 * 
	 * @param pbSymmKey,用于对称密钥加密的密钥字节流
	 * @param pbCiphertext,对称密钥加密数据
	 * @return pbPlaintext,明文
	 */
	public static byte[] SymDecrypt(byte[] pbSymmKey, byte[] pbCiphertext) {
		// The plaintext is assumed to be no longer than the ciphertext. Only the first len bytes
		// returned by the native call are kept.
		byte[] buff = new byte[pbCiphertext.length];
		byte[] pbPlaintext = null;
		try {
			int len = CCITPSM.CMW_SymDecrypt(pbSymmKey, 16,
					1, pbCiphertext, pbCiphertext.length,
					buff);
			pbPlaintext = new byte[len];
			System.arraycopy(buff, 0, pbPlaintext, 0, pbPlaintext.length);
		} catch (CCITPSMException e) {
			e.printStackTrace();
		}
		return pbPlaintext;
	}

	/**
	 * do 从SD卡读取证书
	 * 
	 * @param  fileName,文件路径
	 * @return 返回二进制证书
	 */
	public static byte[] readCertFile(String fileName) {
		byte[] cert = null;
		FileInputStream fis = null;
		try {
			// The file is read from the cert folder of external storage. A missing file returns
			// null.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/cert", fileName);    // SD卡路径
			Log.d("M-CLient", "CertPath:\n" + file.getPath());
			if (file.exists()) {
				fis = new FileInputStream(file);
				// The whole file is read with a single read call into a buffer sized by
				// available().
				cert = new byte[fis.available()];
				fis.read(cert);
				fis.close();

				return cert;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cert;
	}

}
