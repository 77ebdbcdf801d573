package com.example.newmic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Process-wide image loader: memory cache first, then one background thread that decodes local
 * files or downloads over HTTP. Requests and results are handled on the UI thread, and only one
 * load runs at a time.
 */
public class ImageManager {
	private static ImageManager instance;

	/** Application context. */
	public static Context appContext;

	// Handler of the background loader thread.
	private Handler loaderHandler;

	/** Handler parameters. */
	class ImageRef {
		ImageView view;
		String url;
		String localPath;
		int placeholderRes;
		int width = 0;
		int height = 0;

		ImageRef(ImageView view, String url, String localPath, int placeholderRes, int width, int height) {
			this.view = view;
			this.url = url;
			this.localPath = localPath;
			this.placeholderRes = placeholderRes;
			this.width = width;
			this.height = height;
		}
	}

	/** Pooled queue. */
	private Stack<ImageRef> pendingRefs = new Stack<ImageRef>();

	/** Loading queue. */
	private Queue<ImageRef> loadingQueue = new LinkedList<ImageRef>();

	/** The system is idle. */
	private boolean idle = true;
	
	/** Cache parameters. */
	public LruCache<String, Bitmap> memoryCache;
	public DiskLruCache diskCache;

	/**
	 * <code>if(fadeIn)</code> will fade the image view in one time (when overwriting old image).
	 */
	private boolean fadeIn = true;

	private ImageManager(Context context) {

		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/5th of the available memory for this memory cache. limit if > 32mb
		final int cacheSize = 1024 * 1024 * (memClass > 32 ? 32 : memClass) / 5;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measure item size in bytes.
				return sizeOfEntry(key, bitmap);
			}

			protected int sizeOfEntry(String key, Bitmap bitmap) {
				// Entries are weighed in bytes, so the limit above is a byte budget.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		/** diskCache initialize. */
		diskCache = DiskLruCache.open(context, DiskLruCache.getCacheFile(context,"thumbnails"), 1024 * 1024 * 40);
	}

	/** Simple static factory method. Only allow instantiation on UI thread. */
	public static ImageManager getInstance(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		// appContext is replaced on every call, while the singleton keeps the application context
		// it was first built with.
		ImageManager.appContext = context; 

		if (instance == null)
			instance = new ImageManager(context.getApplicationContext());

		return instance;
	}
 
	/**
	 * 
	 * @param view view to show image
	 * @param url image url
	 * @param placeholderRes show image at loading stage
	 * @param width with non-zero width and height a thumbnail of that size is created;
     * if set to zero, then won't create thumbnail.
	 * @param height
	 */
	public void display(ImageView view, String url, int placeholderRes, int width, int height) {

		if (view == null)
			return;

		// Set placeholder.
		if (placeholderRes >= 0) {
			if (view.getBackground() == null) {
				view.setBackgroundResource(placeholderRes);
			}
			view.setImageDrawable(null);
		}

		if (url == null || url.equals(""))
			return;

		// Put in the TAG attribute of the view = URL.
		view.setTag(url);

		// Attempt to load the bitmap from memcache.
		Bitmap bitmap = memoryCache.get(width != 0 && height != 0 ? url + width + height : url);

		if (bitmap != null) {
			// Load synchronously from mem.
			showBitmap(view, bitmap, false);
		} else {
			// Load asynchronously: enqueue the request and immediately return.

			// Build the encoded local filename for caching
			String localPath = this.getLocalPath(url);

			// If the localpath isnt null.. push to background
			if (localPath != null) {
				// push the loading of the bitmap to a background thread
				ImageRef ref = new ImageRef(view, url, localPath, placeholderRes, width, height);
				enqueue(ref);
			}
		}
	}

	/**
	 * Only the latest request per view is kept. The stack makes the newest request load first.
	 */
	public void enqueue(ImageRef ref) {
		// Ensure that we haven't pushed the request yet, update
		// that requests view to the last set view
		Iterator<ImageRef> iterator = pendingRefs.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().view == ref.view)
				iterator.remove();
		}
		// push the new data on the requested stack
		this.pendingRefs.push(ref);
		// kick the queue to process the event
		processQueue();
	}

	private void processQueue() {

		if (loaderHandler == null) {
			HandlerThread loaderThread = new HandlerThread("image_loader");
			loaderThread.start();
			// The loader thread starts on first use and is reused afterwards.
			loaderHandler = new ImageLoaderHandler(loaderThread.getLooper());
		}

		// While idle is false one job is in flight, so loadingQueue holds at most one ref and the
		// UI reply matches it.
		if (idle && pendingRefs.size() > 0) {
			// get and remove the last item in the stack
			ImageRef ref = pendingRefs.pop();
			Message msg = loaderHandler.obtainMessage(1, ref);
			loaderHandler.sendMessage(msg);
			// the loader is busy now
			idle = false;
			loadingQueue.add(ref);
		}
	}

	/**
	 * Bound to the looper of the constructing thread, the main one given getInstance's check.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 2: // Create bitmap
					// Reply from the loader, with a null obj when loading failed; afterwards idle
					// is set and the next pending request starts.
					ImageRef ref = loadingQueue.remove();
					if (ref != null && ref.view != null && ref.view.getTag() != null
							&& ref.url != null) {
						if (msg.obj instanceof Bitmap && msg.obj != null) {
							Bitmap bitmap = (Bitmap) msg.obj;
							if (ref.url.equals((String) ref.view.getTag())) {
								// 需要检查一下，如果在线程运行中切换了View，则暂时不显示
								showBitmap(ref.view, bitmap, fadeIn);
								// Only the first bitmap after a load that set fadeIn is faded;
								// later ones appear directly.
								fadeIn = false;
							}
						}
					}
					break;
				default:
					break;
				}
			}
			// The loading thread is no longer working.
			idle = true;
			if (loaderHandler != null)
				processQueue();
		}
	};

	/**
	 * Display bitmap in the UI thread when download complete.
	 * 
	 * @param view
	 * @param bitmap
	 * @param fadeIn
	 */
	private void showBitmap(ImageView view, Bitmap bitmap, boolean fadeIn) {
		if (fadeIn) {
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(bitmap) });
			drawable.setCrossFadeEnabled(true);
			view.setImageDrawable(drawable);
			// 300 ms cross-fade from transparent to the bitmap.
			drawable.startTransition(300);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	/** App image loading implementation. This handler decodes the image from the file system
     * and falls back to downloading it over HTTP, caching the result.
     * It runs on a non-ui thread.
     */
	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1: { // New JOB
					Bitmap bitmap = null;
					if (msg.obj != null && msg.obj instanceof ImageRef) {
						ImageRef ref = (ImageRef) msg.obj;
						String url = ref.url;
						if (url == null)
							break;

						// Step1. Read only the image bounds.
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						opts.inJustDecodeBounds = true;
						// The url is first read as a local file path. Only the bounds are filled
						// in, no pixels.
						BitmapFactory.decodeFile(url, opts);
						// Step2. Calculate an appropriate zoom ratio.
						opts.inSampleSize = opts.outHeight * opts.outWidth * 4 / 2000000;
						// Step3. Decode the image itself.
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(url, opts);
						
						if (ref.width != 0 && ref.height != 0) {
							// OPTIONS_RECYCLE_INPUT recycles the full-size bitmap, so only the
							// thumbnail may be used after this.
							bitmap = ThumbnailUtils.extractThumbnail(bitmap, ref.width, ref.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							fadeIn = true;
						}

						// Success return
						if (bitmap != null) {
							// A locally decoded image goes only to the memory cache; a downloaded
							// one is also written to disk.
							if (ref.width != 0 && ref.height != 0) {
								if (memoryCache.get(url + ref.width + ref.height) == null) {
									memoryCache.put(url + ref.width + ref.height, bitmap);
								}
							} else {
								if (memoryCache.get(url) == null) {
									memoryCache.put(url, bitmap);
								}
							}
						} else {
							// Not decodable from the file system: download it,
							// then put it in the disk and memory caches.
							try {
								// Download as bytes first, so the bounds can be
								// checked before decoding to avoid OOM.
								byte[] bytes = downloadBytes(url);
								if (bytes != null) {
									BitmapFactory.Options opts2 = new BitmapFactory.Options();
									opts2.inSampleSize = 1;
									opts2.inJustDecodeBounds = true;
									BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts2);
									// More than 300,000 pixels is decoded at half size: 640 x 480
									// = 307,200 is halved.
									if (opts2.outHeight * opts2.outWidth * 4 > 1200000) {
										opts2.inSampleSize = 2;
									}
									opts2.inJustDecodeBounds = false;
									
									Bitmap bitmapTemp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts2);
									//may be null
									if (ref.width != 0 && ref.height != 0) {
										bitmapTemp = ThumbnailUtils.extractThumbnail(bitmapTemp, ref.width, ref.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
									}
									bitmap = bitmapTemp;
									if (bitmap != null && url != null) {
										// retry to get bitmap success
										if (ref.width != 0 && ref.height != 0) {
											diskCache.put(url + ref.width + ref.height, bitmap);
											memoryCache.put(url + ref.width + ref.height, bitmap);
										} else {
											diskCache.put(url, bitmap);
											memoryCache.put(url, bitmap);
										}
										fadeIn = true;
									}
								}
							} catch (OutOfMemoryError ex) {
							}
						}
					}
					// Sent whether or not the job produced a bitmap; an OutOfMemoryError above is
					// swallowed so this still runs.
					if (uiHandler != null) {
						Message msg2 = uiHandler.obtainMessage(2, bitmap);
						uiHandler.sendMessage(msg2);
					}
					break;
				}
				case 3: { // Exit thread.
					// Ends the loader thread, then falls through to default, which does nothing.
					Looper.myLooper().quit();
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Make a HTTP get request to download the bitmap content.
	 */
	private byte[] downloadBytes(String url) {
		// Any failure, including a timeout, yields null.
		byte[] data = null;
		HttpClient httpClient = null;
		try {
			HttpGet request = new HttpGet(url);

			// Get a new http client
			httpClient = newHttpClient();

			// Make the http get call
			HttpResponse response = httpClient.execute(request);

			// Flush the http response to a byte array that will be used to create a bitmap
			data = EntityUtils.toByteArray(response.getEntity());
		} catch (Exception ex) {
			// Return null to signal error
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		// null signals error
		return data;
	}

	private HttpClient newHttpClient() {
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(basicHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(basicHttpParams, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(basicHttpParams, true);

		// Connect and read each time out after 20 seconds; a new client is built for every
		// download.
		HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
		HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
		HttpConnectionParams.setSocketBufferSize(basicHttpParams, 8192);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(basicHttpParams,
				registry);
		return new DefaultHttpClient(manager, basicHttpParams);
	}

	/**
	 * Convert a url to the local cached path. Note: this is encoded to
	 * MD5<name> + original extension in the same cached directory.
	 */
	public String getLocalPath(String url) {
		String ret = null;
		int pos = url.lastIndexOf('.');
		if (pos == -1) {
			// No extension on file.
			return ret;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(appContext.getApplicationContext().getCacheDir().toString()).append('/');
		sb.append(MD5.hash(url)).append(url.substring(pos));
		ret = sb.toString();

		return ret;
	}
}
