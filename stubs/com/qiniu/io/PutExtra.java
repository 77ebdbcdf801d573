// Stand-in for the Qiniu Android SDK 6.x upload options (com.qiniu.io.PutExtra): the custom
// "x:" variables sent with an upload, in the field `params`, which com.qiniu.io.IO sends.
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {

	public HashMap<String, String> params;
}
