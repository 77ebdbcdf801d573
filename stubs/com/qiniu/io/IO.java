// Stand-in for the Qiniu Android SDK 6.x uploader (com.qiniu.io.IO). Instead
// of Qiniu's servers, the file goes to the backend replacement: one HTTP POST to
// ApiRequest.baseUrl + "upload" (the app's one server setting, read at each upload) whose
// body is the file's bytes (Content-Type application/octet-stream) and whose query string carries
// token (from com.qiniu.token.Token), key (left out when UNDEFINED_KEY: the server picks it) and
// the PutExtra "x:" variables. The server answers, like Qiniu's form upload, a JSON object with
// "hash" and "key" (plus the x: variables), and serves the file at http://<imageDomain>/<key>
// (key = hash when none was given). Runs on a background thread; the JSONObjectRet is called on
// the main looper (onProcess per 64 KB sent, then onSuccess, or onFailure with a QiniuException).
package com.qiniu.io;

import android.os.Handler;
import android.os.Looper;

import com.lanlelia.nvchuang.utils.ApiRequest;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IO {

	/** No key given: the server names the file (by its hash). */
	public static String UNDEFINED_KEY = null;

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public static void putFile(final String uptoken, final String key, final File file, final PutExtra extra,
			final JSONObjectRet ret) {
		Thread t = new Thread(() -> {
			HttpURLConnection conn = null;
			try {
				Map<String, String> query = new LinkedHashMap<String, String>();
				query.put("token", uptoken);
				if (key != null) {
					query.put("key", key);
				}
				if (extra != null) {
					putAll(query, extra.params);
				}
				StringBuilder url = new StringBuilder(ApiRequest.baseUrl + "upload");
				char sep = '?';
				for (Map.Entry<String, String> e : query.entrySet()) {
					url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					sep = '&';
				}
				final long total = file.length();
				conn = (HttpURLConnection) new URL(url.toString()).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setFixedLengthStreamingMode(total);
				long sent = 0;
				byte[] buf = new byte[64 * 1024];
				try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						sent += n;
						final long current = sent;
						HANDLER.post(() -> ret.onProcess(current, total));
					}
				}
				int status = conn.getResponseCode();
				InputStream body = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				if (body != null) {
					try (InputStream in = body) {
						for (int n; (n = in.read(buf)) != -1;) {
							reply.write(buf, 0, n);
						}
					}
				}
				String text = new String(reply.toByteArray(), "UTF-8");
				if (status < 200 || status >= 300) {
					throw new IOException("upload failed, status " + status + ": " + text);
				}
				final JSONObject obj = new JSONObject(text);
				HANDLER.post(() -> ret.onSuccess(obj));
			} catch (Exception e) {
				final QiniuException ex = new QiniuException(e.getMessage(), e);
				HANDLER.post(() -> ret.onFailure(ex));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}, "QiniuIO");
		t.setDaemon(true);
		t.start();
	}

	private static void putAll(Map<String, String> query, HashMap<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					query.put(e.getKey(), e.getValue());
				}
			}
		}
	}
}
