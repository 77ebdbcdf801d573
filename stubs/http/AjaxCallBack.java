// Stand-in for the afinal-style HTTP client (afinal's AjaxCallBack) that the code calls under the
// package name `http`. WiseHttp calls these on the main looper.
package http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/** Whether onLoading is called. */
	public boolean isProgress() {
		return true;
	}

	/** Least milliseconds between two onLoading calls. */
	public int getRate() {
		return 1000;
	}
}
