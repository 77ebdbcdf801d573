// Stand-in for the afinal-style HTTP client (afinal's FinalHttp) that the code calls under the
// package name `http`. Requests run on a small thread pool over java.net.HttpURLConnection; the
// callbacks are delivered on the main looper.
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WiseHttp {

	private static final int TIMEOUT = 10 * 1000; // afinal's default socket timeout

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "WiseHttp");
		t.setDaemon(true);
		return t;
	});

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		request(url, null, null, false, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params == null ? new AjaxParams() : params, null, false, callBack);
	}

	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		request(url, null, new File(target), isResume, callBack);
	}

	/** Sends a GET (or a form POST when params is given); the body goes to target, or into a String. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void request(final String url, final AjaxParams params, final File target,
			final boolean isResume, final AjaxCallBack callBack) {
		handler.post(() -> callBack.onStart());
		// Each request is tried only once here: a failed connection or read goes straight to
		// onFailure, whereas afinal's FinalHttp retries failed requests through its retry handler
		// before reporting failure.
		POOL.execute(() -> {
			HttpURLConnection conn = null;
			int status = 0;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				long existing = 0;
				if (target != null) {
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					existing = isResume && target.exists() ? target.length() : 0;
					if (existing > 0) {
						conn.setRequestProperty("Range", "bytes=" + existing + "-");
					}
				}
				if (params != null) {
					byte[] body = params.formBody().getBytes("UTF-8");
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				status = conn.getResponseCode();
				if (status < 200 || status >= 300) {
					throw new IOException("response status error code:" + status);
				}
				Object result;
				if (target != null) {
					boolean append = existing > 0 && status == 206; // a plain 200 resends the whole file
					try (OutputStream out = new FileOutputStream(target, append)) {
						copy(conn.getInputStream(), out, append ? existing : 0, conn.getContentLength(), callBack);
					}
					result = target;
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(conn.getInputStream(), out, 0, conn.getContentLength(), callBack);
					result = new String(out.toByteArray(), "UTF-8");
				}
				handler.post(() -> callBack.onSuccess(result));
			} catch (Throwable t) {
				final int errorNo = status;
				handler.post(() -> callBack.onFailure(t, errorNo, t.getMessage()));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	/** Copies the body; if isProgress(), reports progress at most every getRate() ms and at the end. */
	private void copy(InputStream in, OutputStream out, long done, long length, AjaxCallBack<?> callBack)
			throws IOException {
		boolean progress = callBack.isProgress();
		long total = length < 0 ? -1 : done + length;
		long last = System.currentTimeMillis();
		byte[] buf = new byte[8192];
		try (InputStream body = in) {
			for (int n; (n = body.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				if (progress && System.currentTimeMillis() - last >= callBack.getRate()) {
					last = System.currentTimeMillis();
					loading(callBack, total, done);
				}
			}
		}
		if (progress) {
			loading(callBack, total < 0 ? done : total, done);
		}
	}

	private void loading(AjaxCallBack<?> callBack, long count, long current) {
		handler.post(() -> callBack.onLoading(count, current));
	}
}
