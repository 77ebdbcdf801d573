// Stand-in for the Qiniu Android SDK 6.x upload callback (com.qiniu.auth.JSONObjectRet). Callers
// override onSuccess/onFailure/onProcess; com.qiniu.io.IO calls them on the main looper.
package com.qiniu.auth;

import com.qiniu.utils.QiniuException;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	/** The upload's reply (hash, key). */
	public void onSuccess(JSONObject obj) {
	}

	public void onFailure(QiniuException ex) {
	}

	/** Bytes sent so far of total. */
	public void onProcess(long current, long total) {
	}
}
