/*
 * Stand-in for libccitpsm_jni, the JNI driver of the security device that
 * com.renlelio.phone.CCITPSM binds. The device is not here, so every entry point
 * that the code calls answers "no device": a non-zero error code, or, where the
 * caller takes the result as a length (CMW_GetCert, CMW_GetErrorDescription,
 * CMW_SymDecrypt, CMW_UnSymEncrypt, CMW_UnSymDecrypt), the CCITPSMException the
 * method declares. Nothing logs in, encrypts or signs; no buffer is written.
 */
#include <jni.h>

#define CMW_ERR_NO_DEVICE (-1)

static jint no_device(JNIEnv *env)
{
	jclass c = (*env)->FindClass(env, "com/renlelio/phone/CCITPSMException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, "no security device");
	return CMW_ERR_NO_DEVICE;
}

#define FN(name) JNIEXPORT jint JNICALL Java_com_renlelio_phone_CCITPSM_##name

FN(CMW_1Initialize)(JNIEnv *env, jclass cls, jstring packageName)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1Finalize)(JNIEnv *env, jclass cls)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1Login)(JNIEnv *env, jclass cls, jbyteArray pin, jint pinLen, jint userType)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1ChangeUserPin)(JNIEnv *env, jclass cls, jbyteArray oldPin, jint oldLen, jbyteArray newPin, jint newLen)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1Logout)(JNIEnv *env, jclass cls)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1GetLastError)(JNIEnv *env, jclass cls)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1GetErrorDescription)(JNIEnv *env, jclass cls, jint errorCode, jbyteArray description)
{ return no_device(env); }

FN(CMW_1GetCert)(JNIEnv *env, jclass cls, jstring containerId, jint certType, jbyteArray cert)
{ return no_device(env); }

FN(CMW_1ImportCertToDevice)(JNIEnv *env, jclass cls, jstring containerId, jbyteArray cert, jint certLen,
		jbyteArray psw, jint pswLen, jboolean exportable)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1PutCert)(JNIEnv *env, jclass cls, jstring containerId, jint certType, jbyteArray cert, jint certLen)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1GetCertItem)(JNIEnv *env, jclass cls, jbyteArray cert, jint certLen, jint itemType, jbyteArray itemValue)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1GenKeyPair)(JNIEnv *env, jclass cls, jstring containerId, jint certType, jbyteArray publicKey)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1SymEncrypt)(JNIEnv *env, jclass cls, jbyteArray key, jint algId, jint padding,
		jbyteArray plain, jint plainLen, jbyteArray cipher)
{ return CMW_ERR_NO_DEVICE; }

FN(CMW_1SymDecrypt)(JNIEnv *env, jclass cls, jbyteArray key, jint algId, jint padding,
		jbyteArray cipher, jint cipherLen, jbyteArray plain)
{ return no_device(env); }

FN(CMW_1UnSymEncrypt)(JNIEnv *env, jclass cls, jbyteArray publicKey, jint publicKeyLen, jint algId,
		jbyteArray plain, jint plainLen, jbyteArray cipher)
{ return no_device(env); }

FN(CMW_1UnSymDecrypt)(JNIEnv *env, jclass cls, jstring containerId, jint algId, jint padding,
		jbyteArray cipher, jint cipherLen, jbyteArray plain)
{ return no_device(env); }
