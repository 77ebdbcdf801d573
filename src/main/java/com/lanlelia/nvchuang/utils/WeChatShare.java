/*
 * Sends requests to the WeChat client through its open SDK: sharing a web page link and asking for
 * login authorisation. Each call creates and registers a fresh API object, checks that the client
 * is installed and supports the needed API level, and reports the outcome as a string code.
 */
package com.lanlelia.nvchuang.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.lanlelia.nvchuang.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {
	
	public static int SCENE_SESSION = 0;//对话
	public static int SCENE_TIMELINE = 1;//朋友圈

	/**
	 * @param flag 分享场景，SCENE_SESSION 为对话，其余为朋友圈
	 * @param appThumb 缩略图，为空或不小于32768字节时使用默认图标
	 * @return "1" 已发起请求，"-1" 微信不支持，"-2" 未安装微信
	 */
	public static String shareWebpage(Context context, int flag, int scene, String webpageUrl, String title, String description, byte[] appThumb) {
		String result = "-1";
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Titles over 30 characters are cut to 30 and given "...", so a 40-character title becomes
		// 33 characters; a null title throws NullPointerException.
		if (title.length() > 30) {
			title = title.substring(0, 30) + "...";
		}
		// U+FFFC, the object replacement character, is removed before the empty check, so a
		// description holding only such characters falls back to the default text.
		if (description.contains("\ufffc")) {
			description = description.replace("\ufffc", "");
		}
		if (description.equals("")) {
			// The default text credits the current user's name, or the app name when no user name
			// is set.
			if (MyApplication.getUserName()!= null) {
				description = "来自" + MyApplication.getUserName() + "的分享";
			}
			else {
				description = "来自" + context.getResources().getString(R.string.app_name) + "的分享";
			}
		}
		else if (description.length() > 30) {
			description = description.substring(0, 30) + "...";
		}
		
		if (api.isWXAppInstalled()) {
			// Below this SDK support level nothing is sent and "-1" is returned.
			if (api.getWXAppSupportAPI() >= 0x21020001) {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					// A null or empty URL falls back to the fixed default page.
					if (webpageUrl != null) {
						if ("".equals(webpageUrl)) {
							webpage.webpageUrl = "http://share.example/";
                        } else {
                            webpage.webpageUrl = webpageUrl;
                        }
                    } else {
                        webpage.webpageUrl = "http://share.example/";
                    }
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = description; 

					if (appThumb == null) {
						msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon_share));
					} else if (appThumb.length >= 32768) {
						msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon_share));
					} else {
						msg.thumbData = appThumb;
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());//设置唯一的标识符
					req.message = msg;
					// Only SCENE_SESSION maps to 0; every other flag value is sent as 1.
					req.scene = (flag == SCENE_SESSION) ? 0 : 1;

					api.sendReq(req);//发起向微信客户端的请求
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				result = "1";
			}else{
				result = "-1";
			}
		}else{
			result = "-2";
		}
		
		return result;
	}
	
	public static String sendAuthRequest(Context context) {
		String result = "-1";
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		if (api.isWXAppInstalled()) {//判断微信客户端是否已安装
			if (api.getWXAppSupportAPI() >= 0x21020001) {//判断微信是否支持该API
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks for access to the user's profile, and the state string
				// comes back with the client's reply.
				req.scope = "snsapi_userinfo";
			    req.state = "wechat_sdk_demo_test";
			    api.sendReq(req);
			    
			    // "1" means the request was handed to the client, not that the user approved it.
			    result = "1";
			}else{
				result = "-1";
			}
		}else{
			result = "-2";
		}
		return result;
	}

}
