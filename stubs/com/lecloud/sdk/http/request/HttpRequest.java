// Stand-in for the LeCloud player SDK's request base (com.lecloud.sdk.http.request): a request
// runs its work on a pool thread and hands its result (or null) to the listener on the main
// thread.
package com.lecloud.sdk.http.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpRequest {

	public interface OnResultListener {
		void OnRequestResult(HttpRequest request, Object result);
	}

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private OnResultListener listener;

	public void setOnResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/** The request's work, off the main thread; its answer, or null when there is none. */
	protected abstract Object doRequest();

	public void executeOnPoolExecutor() {
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doRequest();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.OnRequestResult(HttpRequest.this, result);
						}
					}
				});
			}
		});
	}
}
