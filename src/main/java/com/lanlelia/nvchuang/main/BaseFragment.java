package com.lanlelia.nvchuang.main;

import android.support.v4.app.Fragment;

import com.lanlelia.nvchuang.utils.ApiRequest;

import http.AjaxCallBack;

/**
 * Base for the older tab fragments: posts requests to the server like the activities do.
 */
public class BaseFragment extends Fragment {

    /** Posts the request JSON to the base URL plus path; the callback gets the raw reply. */
    protected void postRequest(String path, String params, AjaxCallBack<String> callback) {
        ApiRequest.postToPath(path, params, callback);
    }
}
