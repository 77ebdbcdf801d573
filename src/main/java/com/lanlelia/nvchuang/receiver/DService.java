/*
 * Loads the current user's friend list and course records from the server in the background,
 * stores them locally, then broadcasts and stops itself. onCreate starts friendsThread and
 * classesThread, and each sends one JSON request through ApiRequest.postToServer; the parsing
 * happens in the request's callback. Course results are written straight into MyApplication, while
 * a successful friends result is handed to SaveFriendsTask, which fills LocalDataManager and saves
 * letter positions away from the callback. Each outcome of the friends and classes callbacks sets
 * its done flag, directly or through the task's finally block, and then calls finishIfDone.
 * finishIfDone sends the refresh and class-tip broadcasts and calls stopSelf once both flags are
 * set.
 */
package com.lanlelia.nvchuang.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.model.LetterPosModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.responseModel.MyClassesModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台加载好友列表和课程数据，完成后发送广播并停止自身
 */

public class DService extends Service {

    /**
     * Keys that SaveFriendsTask reads from the friends "data" object, in this order; index 0 is
     * skipped, so the array order fixes both the group order in the stored list and each group's
     * start position.
     */
    private static final String[] indexLetters = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private boolean debug = false;
    /**
     * Written from callback threads and from the AsyncTask background thread, and read inside the
     * synchronized finishIfDone, which checks only friendsDone and classesDone.
     */
    private boolean friendsDone, classesDone, topDone, listDone;
    /**
     * Set inside finishIfDone so that the broadcasts and stopSelf happen at most once, even though
     * each completion path calls finishIfDone.
     */
    private boolean finished;

    /**
     * Shared by the classes callback and SaveFriendsTask to parse the list data.
     */
    private Gson gson;
    private int pendingCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        if (debug) Log.d("llh", "DService onCreate");
        // Assigned before the threads start, because their callbacks and the save task read gson.
        gson = new Gson();

        // The threads only build and send their requests; completion arrives later through the
        // AjaxCallBack methods, and the two requests may finish in either order.
        friendsThread.start();
        classesThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (debug) Log.d("llh", "DService onBind");
        return null;
    }

    /**
     * Returns the default result and starts no work, because the loading is started only in
     * onCreate; extra startService calls on a running instance do not send new requests.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debug) Log.d("llh", "DService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 请求好友列表
     */
    private Thread friendsThread = new Thread() {
        // Posts current_uid with action "friend" and an empty keyword; the callback decides
        // whether SaveFriendsTask runs.
        @Override
        public void run() {
            super.run();
            AjaxCallBack callBack;

            try {
                callBack = new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (debug) Log.d("llh", errorNo + " : " + strMsg);
                        // The friends step counts as done on this path too, so the service can
                        // still stop. On the success path, the flag is set after
                        // SaveFriendsTask finishes, or at once if no task is started.
                        friendsDone = true;
                        finishIfDone();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            // The raw response goes through ResponseDecoder before being parsed,
                            // and only a "result" of "0" counts as success. A missing "result" or
                            // "data" key makes getString throw, which the catch below absorbs so
                            // the flag is still set.
                            JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                            if (debug) Log.e("llh", "setFriendsDataThread json : " + json);
                            if ("0".equals(json.getString("result"))) {
                                if (!"".equals(json.getString("data")) && json.getString("data") != null) {
                                    // 在后台线程中解析并保存好友数据
                                    SaveFriendsTask task = new SaveFriendsTask();
                                    // Returning leaves friendsDone false until the task has
                                    // written the database, so the refresh broadcast cannot go out
                                    // before the friends are stored.
                                    task.execute(json);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when the result is not "0", when "data" is empty, or when
                        // decoding or parsing threw.
                        friendsDone = true;
                        finishIfDone();
                    }
                };
                JSONObject postJson = new JSONObject();
                postJson.put("current_uid", MyApplication.getCurrentUid());
                postJson.put("action", "friend");
                postJson.put("keyword", "");

                ApiRequest.postToServer(postJson.toString(), callBack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 请求 djtTop 数据并保存
     */
    private Thread topThread = new Thread() {
        @Override
        public void run() {
            super.run();
            AjaxCallBack callBack;

            try {
                callBack = new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (debug) Log.d("llh", errorNo + " : " + strMsg);
                        topDone = true;
                        finishIfDone();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                            if (debug) Log.e("llh", "setJiangTopDataThread json : " + json);
                            if ("0".equals(json.getString("result"))) {
                                if (!"".equals(json.getString("data")) && json.getString("data") != null && json != null) {
                                    MyApplication.saveTopData(json.getString("data"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            topDone = true;
                            finishIfDone();
                        }
                    }
                };

                JSONObject postJson = new JSONObject();
                postJson.put("current_uid", MyApplication.getCurrentUid());

                postJson.put("action", "djtTop");

                ApiRequest.postToServer(postJson.toString(), callBack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 请求 djt 数据并保存
     */
    private Thread listThread = new Thread() {
        @Override
        public void run() {
            super.run();
            AjaxCallBack callBack;

            try {
                callBack = new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (debug) Log.d("llh", errorNo + " : " + strMsg);
                        listDone = true;
                        finishIfDone();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                            if (debug) Log.e("llh", "setJiangListDataThread json : " + json);
                            if ("0".equals(json.getString("result"))) {
                                if (!"".equals(json.getString("data")) && json.getString("data") != null && json != null) {
                                    MyApplication.saveListData(json.getString("data"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            listDone = true;
                            finishIfDone();
                        }
                    }
                };

                JSONObject postJson = new JSONObject();

                postJson.put("current_uid", MyApplication.getCurrentUid());

                postJson.put("action", "djt");

                ApiRequest.postToServer(postJson.toString(), callBack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 请求用户的课程数据
     */
    private Thread classesThread = new Thread() {
        // Posts is_auth "1", current_uid and action "userEducation"; each outcome stores a class
        // count and the classes JSON in MyApplication.
        @Override
        public void run() {
            super.run();
            AjaxCallBack callBack;

            try {
                callBack = new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (debug) Log.d("llh", errorNo + " : " + strMsg);
                        classesDone = true;
                        // The pair of "-1" and an empty JSON string is stored on every path that
                        // yields no parsed list: network failure, a non-"0" result, empty data,
                        // and a parse exception.
                        MyApplication.saveClassCount("-1");
                        MyApplication.saveClassesJson("");
                        finishIfDone();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            JSONObject json = new JSONObject(ResponseDecoder.decode(t));
                            if (debug) Log.e("llh", "setMyClassesListDataThread json : " + json);
                            if ("0".equals(json.getString("result"))) {
                                // An empty data string gives "-1", which stays distinct from a
                                // parsed list with no active courses, which gives "0".
                                if ("".equals(json.getString("data")) || json.getString("data") == null) {
                                    MyApplication.saveClassCount("-1");
                                    MyApplication.saveClassesJson("");
                                } else if (json != null) {
                                    // Parses the data string into MyClassesModel entries;
                                    // malformed data throws into the catch below, which stores
                                    // "-1".
                                    List<MyClassesModel> datas = gson.fromJson(json.getString("data"), new TypeToken<List<MyClassesModel>>() {
                                    }.getType());
                                    // Counts entries whose status is not "0"; for statuses "1",
                                    // "0" and "2" the count is 2, stored as "2". A null status is
                                    // also counted, because "0".equals(null) is false.
                                    int size = 0;
                                    for (int i = 0; i < datas.size(); i++) {
                                        // 只统计状态不为"0"的课程
                                        if (!"0".equals(datas.get(i).getStatus())) {
                                            size++;
                                        }
                                    }
                                    MyApplication.saveClassCount("" + size);
                                    // Stores the raw data string as received rather than
                                    // re-serializing the parsed list.
                                    MyApplication.saveClassesJson(json.getString("data"));
                                } else {
                                    MyApplication.saveClassCount("-1");
                                    MyApplication.saveClassesJson("");
                                }
                            } else {
                                MyApplication.saveClassCount("-1");
                                MyApplication.saveClassesJson("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyApplication.saveClassCount("-1");
                            MyApplication.saveClassesJson("");
                        } finally {
                            // Runs after every success branch, including the catch, so a completed
                            // classes request always allows the service to finish.
                            classesDone = true;
                            finishIfDone();
                        }
                    }
                };

                JSONObject postJson = new JSONObject();
                postJson.put("is_auth", "1");
                postJson.put("current_uid", MyApplication.getCurrentUid());
                postJson.put("action", "userEducation");
                ApiRequest.postToServer(postJson.toString(), callBack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the AsyncTask background thread. It flattens the per-letter friend arrays into one
     * list in letter order, records a LetterPosModel for each non-empty letter, replaces the
     * stored friends, and then saves the positions. The result is always null, and no post-execute
     * step is defined.
     */
    private class SaveFriendsTask extends AsyncTask<JSONObject, Void, String> {
        @Override
        protected String doInBackground(JSONObject... params) {
            LocalDataManager manager;
            try {
                // Opened with the application context and closed after the positions are saved.
                manager = new LocalDataManager();
                manager.open(getApplicationContext());
                // The "data" value is itself a JSON object string, keyed by the letters in
                // indexLetters.
                JSONObject temp = new JSONObject(params[0].getString("data"));
                List<UserModel> friendsAll = new ArrayList<>();
                List<LetterPosModel> mLetterPosModels = new ArrayList<>();

                long start = System.currentTimeMillis();
                for (int i = 0; i < indexLetters.length; i++) {
                    if (i == 0) {
                        // 跳过 ↑
                        continue;
                    } else {
                        // temp.get throws a JSONException when a letter key is absent, which ends
                        // the task before replaceFriends, so nothing is written for any letter.
                        List<FriendsModel> datas = gson.fromJson(temp.get(indexLetters[i]).toString(), new TypeToken<List<FriendsModel>>() {
                        }.getType());

                        if (datas.size() > 0) {
                            // Start positions are indexes into friendsAll. If "A" has 3 friends
                            // and "B" has 2, A gets start 0 and count 3, and B gets start 3 and
                            // count 2. Empty letters get no entry.
                            LetterPosModel model = new LetterPosModel();
                            model.setLetter(indexLetters[i]);
                            model.setStartPos("" + friendsAll.size());
                            model.setCount("" + datas.size());
                            mLetterPosModels.add(model);

                            for (FriendsModel friendsModel : datas) {
                                UserModel tmpModel = new UserModel();
                                tmpModel.setUid(friendsModel.getUid());
                                tmpModel.setName(friendsModel.getName());
                                tmpModel.setHeadImg(friendsModel.getHeadImg());
                                tmpModel.setCompany(friendsModel.getCompany());
                                tmpModel.setPosition(friendsModel.getPosition());
                                tmpModel.setPhone(friendsModel.getPhone());
                                tmpModel.setPinyin(friendsModel.getPinyin());
                                // The group letter, by which LocalDataManager.getFriends sorts
                                // the stored friends into the same groups.
                                tmpModel.setLetter(indexLetters[i]);
                                tmpModel.setFriendType("1");

                                // Each stored friend is tagged with the current user's uid as
                                // owner and with friend type "1".
                                tmpModel.setOwnerUid(MyApplication.getCurrentUid());

                                friendsAll.add(tmpModel);
                            }
                        }
                    }
                }

                // Called once with the full list, after every letter has been parsed.
                manager.replaceFriends(friendsAll);

                if (DService.this.debug)
                    Log.d("llh", "db over : " + friendsAll.size() + " items " + (System.currentTimeMillis() - start) + " ms");

                // Saved after the database write, so the stored positions match the rows just
                // replaced.
                MyApplication.saveLetterPosModels(gson, mLetterPosModels);
                if (DService.this.debug)
                    Log.e("llh", "letter PosModels 1 : " + mLetterPosModels);

                manager.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Once this task is started, this is the only place the friends flag is set, so it
                // must stay in finally.
                friendsDone = true;
                finishIfDone();
            }

            return null;
        }
    }

    /**
     * 当数据加载完毕结束任务
     */
    private synchronized void finishIfDone() {
        // Synchronized because callers run on different threads. If friends finish first, the
        // flags are true and false and nothing happens; when classes then finish, both are true,
        // and this call broadcasts and stops. Any later call sees finished already set.
        try {
            if (friendsDone && classesDone && !finished) {
                finished = true;
                // Both broadcasts use action strings held in MyApplication and are sent through
                // the application context before stopSelf.
                Intent intent = new Intent(MyApplication.refreshDataAction);
                getApplicationContext().sendBroadcast(intent);
                Intent intent2 = new Intent(MyApplication.joinClassTipAction);
                getApplicationContext().sendBroadcast(intent2);
                stopSelf();
            }
        } catch (Exception e) {
            // finished was set before the broadcasts, so an exception here does not lead to a
            // retry on a later call.
            e.printStackTrace();
        }
    }
}
