// Stand-in for the Qiniu Android SDK 6.x (com.qiniu.utils.QiniuException): the failure handed to
// JSONObjectRet when an upload by com.qiniu.io.IO does not succeed.
package com.qiniu.utils;

public class QiniuException extends Exception {

	public QiniuException(String message, Throwable cause) {
		super(message, cause);
	}
}
