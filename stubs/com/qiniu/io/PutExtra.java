// Stand-in for the Qiniu Android SDK 6.x upload options (com.qiniu.io.PutExtra): the custom
// "x:" variables sent with an upload. Callers fill either the real field `params` or its ProGuard
// name `a`; com.qiniu.io.IO sends both.
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {

	public HashMap<String, String> params;

	/** params */
	public HashMap<String, String> a;
}
