// Stand-in for the Qiniu Android SDK 6.x upload callback (com.qiniu.auth.JSONObjectRet). Callers
// override either the real names (onSuccess/onFailure/onProcess) or the ProGuard names (a(...));
// com.qiniu.io.IO calls the real names on the main looper, and each real name hands on to its
// ProGuard twin unless overridden.
package com.qiniu.auth;

import com.qiniu.utils.QiniuException;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/** The upload's reply (hash, key). */
	public void onSuccess(JSONObject obj) {
		a(obj);
	}

	public void onFailure(QiniuException ex) {
		a(ex);
	}

	/** Bytes sent so far of total. */
	public void onProcess(long current, long total) {
		a(current, total);
	}

	/** onSuccess */
	public void a(JSONObject obj) {
	}

	/** onFailure */
	public void a(QiniuException ex) {
	}

	/** onProcess */
	public void a(long current, long total) {
	}
}
