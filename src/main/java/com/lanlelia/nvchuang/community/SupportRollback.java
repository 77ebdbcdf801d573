package com.lanlelia.nvchuang.community;

import android.widget.BaseAdapter;

import com.lanlelia.nvchuang.community.used.CommunityTopicModel;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import org.json.JSONObject;

import http.AjaxCallBack;

/**
 * The answer to a like or unlike, shared by the community home, its fragment and the child
 * community. The screen's own support callback still gets the answer; when the server refuses the
 * change or the request fails, the topic's like state and count are put back as they were before
 * the tap (oldStatus 1 = liked).
 */
class SupportRollback extends AjaxCallBack<String> {

    private final AjaxCallBack<String> callback;
    private final CommunityTopicModel topic;
    private final int oldStatus;
    private final BaseAdapter adapter;

    SupportRollback(AjaxCallBack<String> callback, CommunityTopicModel topic, int oldStatus, BaseAdapter adapter) {
        this.callback = callback;
        this.topic = topic;
        this.oldStatus = oldStatus;
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(String result) {
        callback.onSuccess(result);
        try {
            if (!"0".equals(new JSONObject(ResponseDecoder.decode(result)).getString("result"))) {
                restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        callback.onFailure(t, errorNo, strMsg);
        restore();
    }

    private void restore() {
        int count = Integer.valueOf(topic.getSupportCount());
        topic.setSupportStatus(oldStatus == 1 ? "1" : "0");
        topic.setSupportCount((oldStatus == 1 ? count + 1 : count - 1) + "");
        adapter.notifyDataSetChanged();
    }
}
