// Stand-in for the Qiniu upload-token builder (com.qiniu.token.Token). The
// real one signed a put policy with keys kept in the app; this one builds the same put policy
// (scope = bucket, deadline one hour ahead) as plain JSON text, unsigned and without keys. The
// backend replacement reads the bucket from it.
package com.qiniu.token;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

	/** Upload token for the given bucket. */
	public static String getUploadToken(String bucket) {
		try {
			JSONObject policy = new JSONObject();
			policy.put("scope", bucket);
			policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
			return policy.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
