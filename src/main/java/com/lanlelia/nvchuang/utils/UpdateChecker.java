/*
 * Checks the server for a newer app version and offers the download. checkUpdate stores the
 * Context and mode, reads the installed versionName and posts a version request; a reply with
 * result "0" becomes a CheckUpdateModel passed to the handler, which compares versions, records
 * the latest version in MyApplication and shows the update dialog or, for a manual check, a toast.
 * The one shared instance holds context, mode, current version and model between these steps, so a
 * second check before the first reply arrives replaces them. The handler is created with the
 * instance, so getInstance must first run on a thread that has a Looper.
 */
package com.lanlelia.nvchuang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.model.CheckUpdateModel;

import http.AjaxCallBack;

import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Created lazily by getInstance and then reused by every later call.
     */
    private static UpdateChecker instance;

    /**
     * Set by each checkUpdate and used later by the handler, the dialog and openUrl, so it must
     * still be usable when the reply arrives.
     */
    private Context context;
    /**
     * Filled by the handler from the parsed reply; the dialog text and the download button read
     * it.
     */
    private CheckUpdateModel updateModel;
    private CustomCommitDialog updateDialog;
    private String currentVersionName = "";
    private int checkMode;//0：非手动   1：手动
    /**
     * When true, the installed version, the decoded reply and failures are written to the log.
     */
    private boolean debug = false;

    public static UpdateChecker getInstance()
    {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * @param mode 0：非手动   1：手动
     */
    public void checkUpdate(Context context, int mode)
    {
        this.context = context;
        this.checkMode = mode;
        requestUpdateInfo();
    }

    private void requestUpdateInfo()
    {
        try {
            // The installed versionName is kept in a field because the comparison happens later in
            // the handler; if it cannot be read, the exception is printed and no request is sent.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionName = packageInfo.versionName;
            if (debug) Log.d("UpdateChecker", "curVersionName : " + currentVersionName);
            AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        // The raw reply goes through ResponseDecoder.decode first; undecodable
                        // text or a missing key lands in the catch below, so neither dialog nor
                        // toast appears.
                        JSONObject json = new JSONObject(ResponseDecoder.decode(s));
                        if (debug) Log.d("UpdateChecker", "json : " + json);
                        // Only a result of "0" counts as success; any other value is dropped, even
                        // for a manual check.
                        if ("0".equals(json.getString("result"))) {
                            JSONObject dataJson = json.getJSONObject("data");
                            String versionCode = dataJson.getString("version_code");
                            String versionName = dataJson.getString("version_name");
                            String downloadUrl = dataJson.getString("download_url");
                            String updateLog = dataJson.getString("update_log");
                            CheckUpdateModel updateModel = new CheckUpdateModel();
                            updateModel.setVersionCode(versionCode);
                            updateModel.setVersionName(versionName);
                            updateModel.setDownloadUrl(downloadUrl);
                            updateModel.setUpdateLog(updateLog);

                            // Passing the model through a Message makes the dialog and toast run
                            // on the handler's thread rather than inside the network callback.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = updateModel;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, int i, String s) {
                    super.onFailure(throwable, i, s);

                    // Failures are only logged, and only in debug mode; the user sees nothing.
                    if (debug) Log.d("UpdateChecker", i + " : " + s);
                }
            };
            JSONObject json = new JSONObject();
            // The request names the current user, asks for the "version" action and sends type
            // "1".
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("action", "version");
            json.put("type", "1");
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * created this instance.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateModel = (CheckUpdateModel) msg.obj;
                if (updateModel != null)
                {
                    // The installed versionName is compared with the server's version_code field,
                    // so both must follow the same dotted or whole-number format.
                    if (isNewerVersion(currentVersionName, updateModel.getVersionCode()))
                    {
                        MyApplication.setLatestVersionCode(updateModel.getVersionCode());
                        showUpdateDialog();
                    } else
                    {
                        // "0" is recorded when no update exists, replacing any latest version
                        // stored by an earlier check.
                        MyApplication.setLatestVersionCode("0");
                        if (1 == checkMode)
                        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    };

    private void showUpdateDialog()
    {
        if (context != null) {
            // The dialog theme is found by its resource name "Theme_dialog" at run time;
            // getIdentifier returns 0 if no such style exists.
            updateDialog = new CustomCommitDialog(context, context.getResources().getIdentifier("Theme_dialog", "style", context.getPackageName()));
            String message = null;
            // The text names the new version when it is known and adds the update log when one was
            // sent.
            if (updateModel.getVersionName() != null) {
                if (updateModel.getUpdateLog() != null) {
                    message = "发现新版本 V" + updateModel.getVersionName() + " :\n" + updateModel.getUpdateLog() + "\n";
                } else {
                    message = "发现新版本 V" + updateModel.getVersionName() + "\n";
                }
            } else {
                message = "发现新版本\n";
            }
            updateDialog.showMessage("提示", message, "立即更新", "下次再说", true);
            updateDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
            updateDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the download URL in whichever app handles ACTION_VIEW for it, then
                    // closes the dialog.
                    openUrl(updateModel.getDownloadUrl());
                    updateDialog.dismiss();
                }
            });
        }
    }

    public void openUrl(String url)
    {
        // Uses the Context stored by the most recent checkUpdate call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Compares up to three dot-separated integer parts in order: "1.2.3" against "1.3" gives true
     * because 2 < 3 after equal first parts, while "1.2" against "1.2.0" gives false since a
     * missing part counts as 0. Parts beyond the third are ignored.
     */
    private boolean isNewerVersion(final String curVersion, final String newVersion)
    {
        boolean result = false;
        // The dotted path runs only when both strings contain a dot; otherwise both are parsed as
        // whole integers, so "1.2" against "5" throws NumberFormatException, as does any
        // non-numeric part, and handleMessage does not catch it.
        if(curVersion.contains(".")&&newVersion.contains(".")){
            String[] sysStrs = curVersion.split("\\.");
            int sysV1 = 0, sysV2 = 0, sysV3 = 0, count = 0;
            for (String s : sysStrs) {
                if (count == 0)
                    sysV1 = Integer.parseInt(s);
                else if (count == 1)
                    sysV2 = Integer.parseInt(s);
                else if (count == 2)
                    sysV3 = Integer.parseInt(s);
                count++;
            }

            String[] newStrs = newVersion.split("\\.");
            count = 0;
            int newV1 = 0, newV2 = 0, newV3 = 0;
            for (String s : newStrs) {
                if (count == 0)
                    newV1 = Integer.parseInt(s);
                else if (count == 1)
                    newV2 = Integer.parseInt(s);
                else if (count == 2)
                    newV3 = Integer.parseInt(s);
                count++;
            }

            if(sysV1 < newV1)
                result =  true;
            else if ((sysV1 == newV1) && (sysV2 < newV2))
                result = true;
            else if ((sysV1 == newV1) && (sysV2 == newV2) && (sysV3 < newV3))
                result =  true;
            return result;
        }else{
            int sysV1 = Integer.parseInt(curVersion);
            int newV1 = Integer.parseInt(newVersion);
            // Whole numbers compare directly: "12" against "13" gives true.
            result = sysV1 < newV1;
            return result;
        }
    }
}
