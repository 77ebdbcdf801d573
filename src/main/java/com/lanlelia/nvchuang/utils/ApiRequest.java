/*
 * Static helpers that send JSON requests to the server as HTTP POSTs and fetch files. Each request
 * string is encoded by ResponseDecoder and sent as the single form field "para". requestApi then
 * decodes the reply, parses it as JSON and routes the outcome to a ResultCallback, together with
 * the caller's action code. The target URL is always the shared baseUrl, optionally followed by a
 * path, so changing baseUrl redirects every later call.
 */
package com.lanlelia.nvchuang.utils;

import android.util.Log;

import http.AjaxCallBack;
import http.AjaxParams;
import http.WiseHttp;

import java.io.File;

import org.json.JSONObject;

public class ApiRequest {
	
	/**
	 * When true, requestApi logs the raw reply, the parsed JSON and any errors at error level
	 * under the tag "llh".
	 */
	private static boolean debugEnabled = false;

	/** The server every request is posted to; tests and the start point it at this machine. */
	public static String baseUrl = "http://interface.example/";
	
	/**
	 * If encoding throws, the error is printed and the params come back without a "para" field, so
	 * the request is still sent but empty.
	 */
	public static AjaxParams buildParams(String jsonString) {
		AjaxParams params = new AjaxParams();
        try {
            params.put("para", ResponseDecoder.encode(jsonString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
	}
	
	public static void postToServer(String jsonString, AjaxCallBack<String> callback){
        WiseHttp httpUtil = new WiseHttp();
        String requestUrl = baseUrl;
        AjaxParams params = buildParams(jsonString);
        httpUtil.post(requestUrl, params, callback);
	}
	
	public static void post(String jsonString, AjaxCallBack<String> callback){
        postToServer(jsonString, callback);
	}
	
	public static void postToPath(String path, String jsonString, AjaxCallBack<String> callback){
        WiseHttp httpUtil = new WiseHttp();
        String requestUrl = baseUrl + path;
        AjaxParams params = buildParams(jsonString);
        httpUtil.post(requestUrl, params, callback);
	}
	
	public static void download(String url, String target, AjaxCallBack<File> callBack){
		WiseHttp httpUtil = new WiseHttp();
		httpUtil.download(url, target, true, callBack);
	}

	/**
	 * onSuccess gets the "data" string of a reply whose "result" is "0", and onError is called on
	 * transport failure. openPermissionSettings receives every other outcome, and the action code
	 * is passed through unchanged.
	 */
	public interface ResultCallback<T> {
		public void onSuccess(int action, T data);
		public void onError(int action);
        void openPermissionSettings(int action);
    }
	
	/**
	 * Uses action 0 and posts to baseUrl itself, with no path.
	 */
	public static void requestData(String jsonString, ResultCallback<String> result) {
		requestApi(0, "", jsonString, result);
	}
	
	public static void requestDataWithCode(final int action, String jsonString, ResultCallback<String> result){
		requestApi(action, "", jsonString, result);
	}
	
	public static void requestApi(final int action, String path, String jsonString, final ResultCallback<String> result){
        WiseHttp httpUtil = new WiseHttp();
        String requestUrl = baseUrl + path;
        AjaxParams params = buildParams(jsonString);
        httpUtil.post(requestUrl, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
            	if(debugEnabled){
            		Log.e("llh", "t : " + t);
            	}
                super.onSuccess(t);
                try {
                	// Any exception from here on, including one thrown by result.onSuccess itself,
                	// lands in the catch below and is reported through openPermissionSettings.
                	t = ResponseDecoder.decode(t);
                	JSONObject json = new JSONObject(t);
                	if(debugEnabled){
                		Log.e("llh", "json" + json);
                	}
                	// For example, {"result":"0","data":"x"} yields onSuccess(action, "x"), while
                	// {"result":"1"} or a reply without "result" goes to openPermissionSettings.
                	if(json.has("result")){
                        if("0".equals(json.getString("result"))){
                        	if(json.has("data") && json.getString("data") != null){
                        		String data = json.getString("data");
                        		result.onSuccess(action, data);
                        	}else{
                                result.openPermissionSettings(action);
                        	}
                        }else{
                            result.openPermissionSettings(action);
                        }
                	}else{
                        result.openPermissionSettings(action);
                	}
                } catch (Exception e) {
                	e.printStackTrace();
                	if(debugEnabled){
                		Log.e("llh", "e : " + e.getMessage());
                	}
                    result.openPermissionSettings(action);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            	if(debugEnabled){
            		Log.e("llh", "errorNo : " + errorNo + ", strMsg : " + strMsg);
            	}
                result.onError(action);
            }
        });
	}
}
