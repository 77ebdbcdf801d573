/*
 * Base ad implementation holding the ad context and the event listener. Its init and getAdData do
 * nothing, so subclasses supply the real loading.
 */
package com.lecloud.sdk.api.ad.impl;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.ad.IAd;
import com.lecloud.sdk.api.ad.IAdContext;
import com.lecloud.sdk.api.ad.listener.AdEventListener;

public class BaseAd implements IAd {
	/**
	 * Set to true by LeTvAdImpl.init once all required ad assets are present, and shared by every
	 * instance.
	 */
	public static boolean assetsFound;
	
	private IAdContext adContext;
	/**
	 * Subclasses report results through this without a null check, so setAdListener has to be
	 * called before any request completes.
	 */
	public AdEventListener adListener;
	
	static {
        BaseAd.assetsFound = false;
    }
	
	public BaseAd(IAdContext context) {
        super();
        this.adContext = context;
    }
	
	@Override
	public void init(final Context context, final Bundle parameters) throws Exception {
    }
	
	@Override
	public void getAdData(final Bundle arg) { }
    
    @Override
    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }
}
