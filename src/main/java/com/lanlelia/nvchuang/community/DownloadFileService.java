/*
 * Background service that downloads files into Constants.SAVE_ORG_IMG_PATH and shows progress as a
 * notification. Each start command carries a file_url and a doc_id. A URL already in
 * pendingDownloads is ignored; otherwise it is recorded and downloaded, with the numeric doc id
 * used as the notification id. When a download ends, onDownloadResult posts the final notification
 * and a download-finish broadcast. One second later, the handler cancels the notification, drops
 * the URL, and stops the service once no downloads remain.
 */
package com.lanlelia.nvchuang.community;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;

import http.AjaxCallBack;

import java.io.File;
import java.util.HashMap;

public class DownloadFileService extends Service {
	public ApiRequest httpClient;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Notification id of the most recently started download; each download callback keeps its own
	 * final copy, so later starts do not change earlier notifications.
	 */
	private int docId;

	/**
	 * Maps file URL to doc id for downloads still running or awaiting cleanup; its keys are what
	 * block duplicate downloads of the same URL.
	 */
	private HashMap<String, String> pendingDownloads;
	
	private boolean debugEnabled = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handles the delayed what=0 message from onDownloadResult, where arg1 is the notification id
	 * and obj is the URL key.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					notificationManager.cancel(msg.arg1);
					pendingDownloads.remove(msg.obj);

					if (pendingDownloads.keySet().size() == 0) {
						stopSelf();
					}
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

		pendingDownloads = new HashMap<String, String>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			httpClient = new ApiRequest();

			notificationBuilder.setContentTitle("正在下载");
			notificationBuilder.setContentText("2%");
			notificationBuilder.setProgress(100, 2, false);
			notificationBuilder.setTicker("开始下载...");
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setSmallIcon(R.mipmap.notification_icon);
			Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icon);
			notificationBuilder.setLargeIcon(icon);
			Notification notification = notificationBuilder.build();
			// The notification is dismissed when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			if (null != intent.getStringExtra("file_url")
					&& null != intent.getStringExtra("doc_id")
					&& null != pendingDownloads && !pendingDownloads.containsKey(intent.getStringExtra("file_url"))) {
				
				pendingDownloads.put(intent.getStringExtra("file_url"), intent.getStringExtra("doc_id"));

				// An empty doc_id maps to notification id 0; any other value must parse as an int.
				if ("".equals(intent.getStringExtra("doc_id"))) {
					docId = 0;
				} else {
					docId = Integer.parseInt(intent.getStringExtra("doc_id"));
				}

				startDownload(docId, intent.getStringExtra("file_url"));

				notificationManager.notify(docId, notification);

				if (pendingDownloads.keySet().size() == 0) {
					stopSelf();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startDownload(final int docId, final String url) {
		try {
			// The saved name is the URL's last path segment with spaces removed, e.g.
			// ".../files/my report.pdf" becomes "myreport.pdf".
			final String fileName = url.substring(url.lastIndexOf("/") + 1).replace(" ", "").trim();

			String path = Constants.SAVE_ORG_IMG_PATH + fileName;

			// find a free "name(n).ext" variant when the file already exists
			if (new File(path).exists()) {
				// Counts up from 1, e.g. with report.pdf and report(1).pdf already present, the
				// file is saved as report(2).pdf.
				int i = 0;
				do{
					i++;
					String name = fileName;
					String name0 = name.substring(0,name.lastIndexOf("."));
					String name1 = name.substring(name.lastIndexOf("."));
					File f = new File(Constants.SAVE_ORG_IMG_PATH, name0 + "(" + i + ")" + name1);
					if(!f.exists()){
						path = Constants.SAVE_ORG_IMG_PATH + name0 + "(" + i + ")" + name1;
						break;
					}
				}while(true);
			}

			final String tempPath = path.replace(" ", "");
			
			httpClient.download(url, tempPath.trim(), new AjaxCallBack<File>() {

				@Override
				public boolean isProgress() {
					return super.isProgress();
				}

				@Override
				public int getRate() {
					return super.getRate();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					
					if(debugEnabled){
						Log.e("DownloadFileService", "loading : " + current + " / " + count);
					}
					
					
					notificationBuilder.setContentTitle("正在下载: " +fileName);
					// Percent done, e.g. 512 of 2048 bytes gives 512*10000/2048 = 2500, then /100
					// = 25; the long goes through a string to become an int.
					notificationBuilder.setContentText(""+ (Integer.parseInt("" + current * 100 * 100 / count / 100)) + "%");
					notificationBuilder.setProgress(100,Integer.parseInt("" + current * 100 * 100/ count / 100), false);

					notificationManager.notify(docId, notificationBuilder.build());
				}

				@Override
				public void onSuccess(File t) {
					super.onSuccess(t);
					if(debugEnabled){
						Log.e("DownloadFileService", "file : " + t.getAbsolutePath());
					}
					
					// Passes tempPath, the de-duplicated path, so the result notification shows
					// the name actually written.
					onDownloadResult("0",String.valueOf(docId), url, tempPath);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onDownloadResult("1", String.valueOf(docId), url, tempPath);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			// Here the URL itself is passed as the path, so the failure notification is titled
			// with the URL's last segment.
			onDownloadResult("1", String.valueOf(docId), url, url);
		}
	}

	/**
	 * Result "0" means success and "1" means failure; docId must be numeric text because it is
	 * parsed back into the notification id.
	 */
	private void onDownloadResult(String result, String docId, String url,
			String path) {
		try {
			if ("0".equals(result)) {
				notificationBuilder.setTicker("下载成功");
				
				// On success, the media scanner is asked to index the new file so it shows up in
				// other apps.
				Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		    	Uri uri = Uri.fromFile(new File(path));
		    	intent.setData(uri);
				DownloadFileService.this.sendBroadcast(intent);
			} else {
				notificationBuilder.setTicker("下载失败了 :(");
			}
			notificationBuilder.setContentTitle(new File(path).getName());
			notificationBuilder.setContentText("0".equals(result) ? "下载成功" : "下载失败了 :(");
			// A maximum and progress of zero remove the progress bar from the final notification.
			notificationBuilder.setProgress(0, 0, false);
			
			notificationManager.notify(Integer.parseInt(docId), notificationBuilder.build());

			// Listeners receive doc_id and result extras under the app-wide download-finish
			// action.
			Intent intent = new Intent(MyApplication.actionDownloadFinish);
			intent.putExtra("doc_id", docId);
			intent.putExtra("result", result);
			sendBroadcast(intent);

			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = Integer.parseInt(docId);
			msg.obj = url;
			// The one-second delay keeps the final notification visible briefly before the handler
			// cancels it and frees the URL.
			handler.sendMessageDelayed(msg, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
