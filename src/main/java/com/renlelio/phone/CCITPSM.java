/*
 * Declares the JNI bridge to the native library ccitpsm_jni, covering PIN login and change, random
 * numbers, hashing, certificate storage and parsing, signing, symmetric and public-key encryption,
 * and envelopes. It also holds integer selector constants for the PIN type, certificate item,
 * certificate type and algorithm arguments those calls take. Every method is static and native,
 * and each returns an int. The static block loads the library when the class initializes, so the
 * library must be present before the first call succeeds.
 */
package com.renlelio.phone;

public final class CCITPSM
{
	/**
	 * Values for the UserType argument of CMW_Login.
	 */
	public final static int SO_PIN = 0;
	public final static int USER_PIN = 1;

	/**
	 * Values for the ItemType argument of CMW_GetCertItem.
	 */
	public final static int SGD_GET_CERT_VERSION = 1;
	public final static int SGD_GET_CERT_SERIAL= 2;
	public static final int SGD_GET_CERT_VALID_TIME = 6;
	public static final int SGD_GET_CERT_SUBJECT = 7;
	public final static int SGD_GET_CERT_DER_PUBLIC_KEY = 8;
	public final static int SGD_GET_CERT_NOT_BEFORE_TIME = 35;

	/**
	 * Values for the CertType argument of CMW_GetCert, CMW_Signature, CMW_PutCert and
	 * CMW_GenKeyPair.
	 */
	public final static int SIGN_TYPE = 1;
	public final static int ENCRYPT_TYPE = 2;
	public final static int SIGN_AND_ENCRYPT_TYPE = 3;

	/**
	 * Values for the algorithm arguments, such as AlgorithmID of CMW_Hash or AlgID of the cipher
	 * and signature calls.
	 */
	public final static int ALGID_DES = 1;
	public final static int ALGID_SSF33 = 2;
	public final static int ALGID_SHA1 = 3;
	public final static int ALGID_MD5 = 4;
	public final static int ALGID_SCB2 = 5;
	public static int ALGID_RSA1024 = 6;
	
	public native static int CMW_Initialize(String PackageName);
	public native static int CMW_Finalize();
	/**
	 * Besides its int result, this declares the checked CCITPSMException, so Java callers must
	 * catch or rethrow it; methods without the clause report only through the int.
	 */
	public native static int CMW_Login(byte[] UserPIN, int UserPINLen, int UserType) throws CCITPSMException;
	public native static int CMW_ChangeUserPin(byte[] OldPin, int OldPinLen, byte[] NewPin, int NewPinLen);
	public native static int CMW_UnLockUserPin(byte[] SOPIN, int SOPinLen, byte[] NewPin, int NewPinLen) throws CCITPSMException;
	public native static int CMW_Logout();
	public native static int CMW_GenRandom(int Len, byte[] Random) throws CCITPSMException;
	public native static int CMW_Hash(int AlgorithmID, byte[] Data, int DataLen, byte[] HashValue) throws CCITPSMException;
	public native static int CMW_GetErrorDescription(int ErrorCode, byte[] Description) throws CCITPSMException;
	public native static int CMW_GetCert(String ContainerID, int CertType, byte[] Cert) throws CCITPSMException;
	/*
	 * @nSdPswLen 证书密钥保护密码的长度
	 * @nSdCertLen Cert数组中p12证书的长度
	 */
	public native static int CMW_ImportCertToDevice(String ContainerID, byte[] Cert, int nSdCertLen, byte[] SdPsw, int nSdPswLen, boolean bExportable);
	public native static int CMW_GetCertItem(byte[] Cert, int CertLen, int ItemType, byte[] ItemValue) throws CCITPSMException;
	public native static int CMW_VerifySignature(byte[] Cert, int CertLen, int AlgID, byte[] SignedData, int SignedDataLen, byte[] Data, int DataLen);
	public native static int CMW_Signature(String ContainerID, int CertType, int AlgID, byte[] Data, int DataLen, byte[] SignedData) throws CCITPSMException;
	public native static int CMW_SymEncrypt(byte[] SymmKey, int AlgID, int Padding, byte[] Plaintext, int PlaintextLen, byte[] Ciphertext) throws CCITPSMException;
	public native static int CMW_SymDecrypt(byte[] SymmKey, int AlgID, int Padding, byte[] Ciphertext, int CiphertextLen, byte[] Plaintext) throws CCITPSMException;
	public native static int CMW_UnSymEncrypt(byte[] PublicKey, int PublicKeyLen, int AlgID, byte[] Plaintext, int PlaintextLen, byte[] Ciphertext) throws CCITPSMException;
	public native static int CMW_UnSymDecrypt(String ContainerID, int AlgID, int Padding, byte[] Ciphertext, int CiphertextLen, byte[] Plaintext) throws CCITPSMException;
	public native static int CMW_PutCert(String ContainerID, int CertType, byte[] Cert, int CertLen);
	public native static int CMW_GenKeyPair(String ContainerID, int CertType, byte[] PublicKey) throws CCITPSMException;
	public native static int CMW_GetLastError();

	public native static int CMW_MakeEnvelop(String ContainerID, int SignAlgID, byte[] PublicKey, int PublicKeyLen, int ParamID, int CryptAlgID, byte[] Data, int DataLen, byte[] EnvelopedData) throws CCITPSMException;
	public native static int CMW_OpenEnvelop(String ContainerID, int SignAlgID, int ParamID, byte[] EnvelopedData, int EnvelopedDataLen, byte[] Data) throws CCITPSMException;

	static{
	    // Runs once at class initialization, before any native method can be bound; if the library
	    // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
	    // initialize.
	    System.loadLibrary("ccitpsm_jni");
	}
}
