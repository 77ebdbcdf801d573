/*
 * Loads the ads for a video, merges them into one stream and reports playback of each ad.
 * getAdData requests the ad list, and combineAds sends the ad URLs to the combine service. The ads
 * it accepts, their total duration and the merged URL go to the listener as event 7003. The player
 * then feeds adTime with its position in the merged stream. adTime maps that position to an ad and
 * sends start, completion and per-ad progress through an AdMessageSender bound to that ad. init
 * has to succeed first, since it checks the bundled ad assets and sets up AdManager in the
 * background.
 */
package com.lecloud.sdk.api.ad.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.ad.ILeTvAd;
import com.lecloud.sdk.api.ad.ILeTvAdContext;
import com.lecloud.sdk.api.ad.entity.AdCombineInfo;
import com.lecloud.sdk.api.ad.request.AdCombineRequest;
import com.lecloud.sdk.api.ad.request.AdDataRequest;
import com.lecloud.sdk.api.ad.util.CuidUtils;
import com.lecloud.sdk.api.ad.util.DeviceUtils;
import com.lecloud.sdk.http.request.HttpRequest;
import com.letv.ads.AdManager;
import com.letv.ads.callback.AdDataCallback;
import com.letv.ads.entity.AdDataResult;
import com.letv.ads.entity.AdElementInfo;
import com.letv.ads.jars.JarLoader;

import java.util.ArrayList;
import java.util.HashMap;

public final class LeTvAdImpl extends BaseAd implements ILeTvAd {
	private final String tag;
	private int adDuration;
	private ILeTvAdContext adContext2;
	private AdMessageSender messenger;
	/**
	 * Starts at -1, so the first adTime call always counts as a change and sends a start event.
	 */
	private int currentIndex;
	private String mark;
	/**
	 * Only the ads the combine service accepted, in stream order; their durations lay out the
	 * merged timeline.
	 */
	private ArrayList<AdElementInfo> adElements;
	private ArrayList<String> adNames;

	/**
	 * Error events carry status 80001, while success in combineAds carries 80000.
	 */
	private void sendNoAdError(int what) {
		Bundle bundle = new Bundle();
		bundle.putInt("status_code", 80001);
		bundle.putString("error_msg", "NO AD EXISTS");
		this.adListener.onAdEvent(what, bundle);
	}

	// Index of the ad playing at the given time, or the ad count when past the end
	private int findAdIndex(int currentTime) {
		// Durations are summed until the time fits, and the bound is inclusive. Example: durations
		// 15, 30, 10 map time 15 to index 0, time 20 to 1 and time 60 to 3.
		int total = 0;
		int res = 0;
		if (this.adElements == null) {
			res = 0;
		} else {
			res = this.adElements.size();
			int index = 0;
			while (index < this.adElements.size()) {
				total += this.adElements.get(index).duration;
				if (currentTime <= total) {
					res = index;
					break;
				}
				index++;
			}
		}
		return res;
	}

	public final void combineAds(final ArrayList<AdElementInfo> adList) {
		AdCombineRequest adCombineRequest = new AdCombineRequest();
		adCombineRequest.setMark(this.mark);
		StringBuilder builder = new StringBuilder();
		int size = adList.size();
		for (int i = 0; i < size; i++) {
			AdElementInfo adInfo = adList.get(i);
			// Example with two ads a and b: "a&m3v=1&tss=ios|b&m3v=1&tss=ios".
			builder.append(new StringBuilder(String.valueOf(adInfo.url)).toString());
			builder.append("&m3v=1&tss=ios");
			if (i < adList.size() - 1) {
				builder.append("|");
			}
		}
		adCombineRequest.setAdUrls(builder.toString());
		adCombineRequest.prepare();
		adCombineRequest.setVideoUrl(this.adContext2.getVideoUrl());
		adCombineRequest.setRequestMethod(1);
		adCombineRequest.setOnResultListener(new HttpRequest.OnResultListener() {
			@Override
			public final void OnRequestResult(HttpRequest httpRequest, Object object) {
				if (object != null) {
					AdCombineInfo adCombineInfo = (AdCombineInfo) object;
					String ahs = adCombineInfo.ahs;
					if (!TextUtils.isEmpty(ahs)) {
						// The entries of ahs line up with adList by position. An entry of zero or
						// less drops that ad, and the rest are kept in order.
						String[] ahsArray = ahs.split(",");
						adElements = new ArrayList<AdElementInfo>();
						adNames = new ArrayList<String>();
						int num = 0;
						int i = 0;
						while (i < ahsArray.length) {
							if (ahsArray[i] == null || Integer.valueOf(ahsArray[i]) <= 0) {
								String errMsg = "Ad Combine failed" + adList.get(i).getDescription();
							} else {
								adElements.add(adList.get(i));
								adNames.add(adList.get(i).getName());
								num += 1;
								// Accumulates onto adDuration, which getAdData resets to 0 before
								// each request.
								adDuration += adList.get(i).duration;
							}
							i += 1;
						}
						if (num > 0) {
							Bundle bundle = new Bundle();
							bundle.putInt("status_code", 80000);
							bundle.putString("error_msg", "");
							bundle.putInt("adDuration", adDuration);
							bundle.putSerializable("adElements", adElements);
							bundle.putString("adUrl", adCombineInfo.muri);
							adListener.onAdEvent(7003, bundle);
						} else {
							sendNoAdError(7003);
						}
					} else {
						sendNoAdError(7003);
					}
				} else {
					sendNoAdError(7003);
				}
			}
		});
		adCombineRequest.executeOnPoolExecutor();
	}

	@Override
	public final void adTime(int time) {
		int res;
		if (this.adElements != null) {
			// findAdIndex is recomputed on every call, and the chain of events runs only when the
			// index changes.
			if (this.currentIndex != findAdIndex(time)) {
				this.currentIndex = findAdIndex(time);
				if (this.messenger != null) {
					// Completion goes out on the current sender. For an index strictly between the
					// first and the last, that sender is first rebuilt for the ad just before the
					// new index.
					if (this.currentIndex > 0 && this.currentIndex < this.adElements.size() - 1) {
						this.messenger = new AdMessageSender(this.adContext2.getContext(), this.adElements
								.get(this.currentIndex - 1));
					}
					onAdPlayComplete();
				}
				// Past the last ad the index equals the count, so no sender is made and no start
				// event goes out.
				if (this.currentIndex < this.adElements.size()) {
					this.messenger = new AdMessageSender(this.adContext2.getContext(), this.adElements
							.get(this.currentIndex));
					onAdPlayStart();
				}
			}
			// Progress is sent relative to the start of the current ad. Example: durations 15, 30,
			// 10 and time 20 give index 1 and progress 20 - 15 = 5.
			if (time > 0 && this.currentIndex < this.adElements.size()) {
				res = this.currentIndex;
				if (this.adElements != null && this.adElements.size() > 0 && res > 0) {
					int count = 0;
					res = 0;
					while (res < this.currentIndex) {
						count += this.adElements.get(res).duration;
						res++;
					}
					time -= count;
				}
				onAdPlayProgress(time);
			}
		}
	}

	@Override
	public final void clickAd() {
		// A click is reported only while an ad is playing, with code 102.
		if (this.adElements != null && this.currentIndex < this.adElements.size()) {
			this.adContext2.getContext();
			if (this.messenger != null) {
				this.messenger.sendMessage(102, null);
			}
		}

	}

	@Override
	public final void getAdData(Bundle bundle) {
		// Reset here because combineAds adds each accepted ad's duration to it.
		this.adDuration = 0;
		if (this.adContext2 == null) {
			sendNoAdError(7001);
		} else {
			if (bundle != null) {
				// The mark is kept for the combine request that follows a successful load.
				this.mark = bundle.getString("mark");
			}
			AdDataRequest adDataRequest = new AdDataRequest();
			adDataRequest.setAdContext(this.adContext2);
			adDataRequest.setAdDataCallback(new AdDataCallback() {
				public final void onAdDataReturn(String adKey, String specKey, long currentDuration, String adUrl) {
				}
			});
			adDataRequest.setOnResultListener(new HttpRequest.OnResultListener() {
				@Override
				public final void OnRequestResult(HttpRequest httpRequest, Object object) {
					// Anything other than an AdDataResult with at least one ad ends in event 7000.
					if (object != null && object instanceof AdDataResult) {
						ArrayList<AdElementInfo> adList = ((AdDataResult) object).adList;
						if (adList.size() > 0) {
							combineAds(adList);
						} else {
							sendNoAdError(7000);
						}
					} else {
						sendNoAdError(7000);
					}
				}
			});
			adDataRequest.executeOnPoolExecutor();
		}
	}

	@Override
	public final void init(final Context context, final Bundle bundle) throws Exception {
		AssetManager assets = context.getAssets();
		boolean found = false;
		// The labelled search needs arkapsconf.json, sdkconfig.xml and an ad_jars folder at the
		// asset root. That folder must contain ad_jarsconfig.xml and Letv_Ads.apk. The first full
		// match stops every loop.
		String[] array = assets.list("");
		// All ad plugin assets must be present
		search:
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals("arkapsconf.json")) {
				for (int j = 0; j < array.length; j++) {
					if (array[j].equals("sdkconfig.xml")) {
						for (int k = 0; k < array.length; k++) {
							if (array[k].equals("ad_jars")) {
								String[] adArray = assets.list(array[k]);
								for (int m = 0; m < adArray.length; m++) {
									if (adArray[m].equals("ad_jarsconfig.xml")) {
										for (int n = 0; n < adArray.length; n++) {
											if (adArray[n].equals("Letv_Ads.apk")) {
												assetsFound = true;
												found = true;
												break search;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Without every asset present, init throws and no AdManager setup is started.
		if (!found) {
			throw new Exception("there're no assets files arkapsconf.json and sdkconfig.xml");
		}
		AsyncTask initAdjarsTask = new AsyncTask() {
			@Override
			protected final Object doInBackground(Object... params) {
				// Any exception in the background task, including one from a null bundle, is
				// caught and dropped, and the steps after it are skipped without a report.
				try {
					JarLoader.listJars(context);
					String verName = bundle.getString("version_name");
					HashMap<String, String> adParams = new HashMap<String, String>();
					adParams.put("cuid", CuidUtils.getCuid(context));
					adParams.put("p1", "3");
					adParams.put("p2", "32");
					adParams.put("p3", "322");
					adParams.put("pv", verName);
					adParams.put("pcode", "010510000");
					adParams.put("isTest", "0");
					adParams.put("isDebug", "1");
					adParams.put("mac", DeviceUtils.getMacAddress(context));
					adParams.put("wmac", DeviceUtils.getMacAddress(context));
					adParams.put("im", DeviceUtils.getImei(context));
					adParams.put("imsi", DeviceUtils.getImsi(context));
					// The parameter map carries the device id, the MAC, IMEI and IMSI values and
					// the app version read from the bundle's "version_name".
					AdManager.getInstance(context).init(context, adParams);
					AdManager.getInstance(context).setLogEnabled(true);
					AdManager.getInstance(context).setTestMode(false);
				} catch (Exception e) {
				}
				return null;
			}
		};
		initAdjarsTask.execute(new String[0]);
	}

	@Override
	public final void onAdLoadError() {
		if (this.messenger != null) {
			this.messenger.sendMessage(213, null);
		}
	}

	@Override
	public final void onAdPaused() {
		if (this.messenger != null) {
			this.messenger.sendMessage(202, null);
		}
	}

	@Override
	public final void onAdPlayComplete() {
		if (this.messenger != null) {
			this.messenger.sendMessage(204, null);
		}
	}

	/**
	 * Progress is sent as code 217 with the time under "key_ad_current_play_progress".
	 */
	@Override
	public final void onAdPlayProgress(int time) {
		if (this.messenger != null) {
			new StringBuilder(String.valueOf(time)).toString();
			AdMessageSender adMessageSender = this.messenger;
			Bundle bundle = new Bundle();
			bundle.putInt("key_ad_current_play_progress", time);
			adMessageSender.sendMessage(217, bundle);
		}
	}

	@Override
	public final void onAdPlayStart() {
		if (this.messenger != null) {
			this.messenger.sendMessage(201, null);
		}
	}

	@Override
	public final void onAdResumed() {
		if (this.messenger != null) {
			this.messenger.sendMessage(203, null);
		}
	}

	public LeTvAdImpl(ILeTvAdContext adContext) {
		super(adContext);
		this.tag = "LeTvAd";
		this.adDuration = 0;
		this.currentIndex = -1;
		this.adContext2 = adContext;
	}
}
