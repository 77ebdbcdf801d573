// Stand-in for the afinal-style HTTP client (afinal's AjaxCallBack) that the code calls under the
// package name `http`. Both name sets are kept: WiseHttp calls the real names, whose bodies call
// the ProGuard-named twins, so either override style runs and super calls don't loop.
package http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
		a();
	}

	public void onLoading(long count, long current) {
		a(count, current);
	}

	public void onSuccess(T t) {
		a(t);
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
		a(t, errorNo, strMsg);
	}

	/** onStart */
	public void a() {
	}

	/** onLoading */
	public void a(long count, long current) {
	}

	/** onSuccess */
	public void a(T t) {
	}

	/** onFailure */
	public void a(Throwable t, int errorNo, String strMsg) {
	}

	/** isProgress: whether onLoading is called */
	public boolean b() {
		return true;
	}

	/** getRate: least milliseconds between two onLoading calls */
	public int c() {
		return 1000;
	}
}
