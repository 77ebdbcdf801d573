/*
 * Shows the paged list of sign-ups for one activity, lets a row be marked as arrived, and exports
 * the list as a spreadsheet file. The activity id and title come from the host activity's intent
 * extras. loadApplyList posts a page request, and its callback replaces or extends applyList,
 * which is then handed to ApplyListAdapter. A tap on a row's sign button reaches this fragment
 * through handler, which records selectedPosition, asks for confirmation and then sends a sign
 * request; its success callback marks that same row signed. Export asks the server for a download
 * URL, then saves the file under Constants.ACTIVITY_APPLY while progressDialog stays open.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.ApplyModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ApplyFragment extends AnimatedFragment implements View.OnClickListener, XListView.IXListViewListener, ApiRequest.ResultCallback{
    private View rootView;
    private TextView noDataView;
    private XListView listView;
    private LinearLayout exportLayout;
    
    private SimpleDateFormat dateFormat;
    
    private ApplyListAdapter applyAdapter;
    /**
     * The models currently shown. A first-page reply replaces this list, later pages are appended
     * to it, and markSigned edits its elements in place.
     */
    private List<ApplyModel> applyList;
    /**
     * pageIndex is the 1-based page being requested or last loaded. It is raised before a
     * load-more request and lowered again if that request fails, so the next load-more retries the
     * same page. selectedPosition is the row whose sign button was tapped last; it is -1 until the
     * first tap.
     */
    private int pageIndex, selectedPosition;
    
    private java.lang.String activityId;
    private java.lang.String activityTitle;
    public CustomProDialog progressDialog;
    
    public static ApplyFragment newInstance() {
        ApplyFragment fragment = new ApplyFragment();
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        // The inflated view is kept in rootView, so when the fragment's view is created again the
        // same view, list and loaded pages are returned without reloading; onDestroy clears it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.apply_fragment, container, false);  
            initViews();
        }  

        return rootView;  
    }
    
    private void initViews() {
        try {
            // Exported files are written under this folder, so it is created up front for
            // downloadFile.
            File exFileFolder = new File(Constants.ACTIVITY_APPLY);
            if (!exFileFolder.exists()) {
                exFileFolder.mkdirs();
            }
            
            // Stamps each export file name down to the second, so repeated exports do not
            // overwrite each other.
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
            progressDialog = new CustomProDialog(getContext(), 
                    getResources().getIdentifier("Theme_dialog", "style", getActivity().getPackageName()));

            pageIndex = 1;
            
            listView = (XListView) rootView.findViewById(R.id.apply_lv);
            noDataView = (TextView) rootView.findViewById(R.id.apply_no_data_tv);
            exportLayout = (LinearLayout) rootView.findViewById(R.id.apply_export_ll);
            
            listView.setCanRefresh(true);
            listView.setCanLoadMore(true);
            listView.setXListViewListener(this);

            exportLayout.setOnClickListener(this);
            
            // The adapter gets the handler so its sign buttons can report a row index back here.
            // handler is a field initializer, so it already exists at this point.
            applyAdapter = new ApplyListAdapter(getContext(), handler);
            listView.setAdapter(applyAdapter);
            selectedPosition = -1;
            
            // The id and title are read with NewActivityDetailActivity's extra keys, and missing
            // keys fall back to id "0" and a default title. If the intent has no extras at all,
            // the bundle is null, the call throws, and the catch below leaves the list unloaded.
            Bundle bundle = getActivity().getIntent().getExtras();
            activityId = bundle.getString(NewActivityDetailActivity.idExtra, "0");
            activityTitle = bundle.getString(NewActivityDetailActivity.titleExtra, "活动详情");
            loadApplyList(activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1 and re-enables load-more, which a short page may
        // have turned off.
        pageIndex = 1;
        listView.setCanLoadMore(true);
        loadApplyList(activityId);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; the callbacks lower it again if the page
        // fails.
        pageIndex++;
        loadApplyList(activityId);
    }
    
    /**
     * Posts the articleApplyList action for the current pageIndex and the given id. The callback
     * reads pageIndex only when the response arrives, so it assumes no other load changed the page
     * number in between.
     */
    private void loadApplyList(final java.lang.String articleId) {
        try {
            AjaxCallBack<java.lang.String> callBack = new AjaxCallBack<java.lang.String>() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(java.lang.String response) {
                    super.onSuccess(response);
                    // Page 1 is the initial load or a refresh, and any later page is a load-more.
                    // The matching list spinner is stopped before parsing, so it stops even if
                    // parsing fails.
                    if (1 == pageIndex) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                    
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(response));
                        DebugLog.trace("json", "" + json);
                        // Only a result of "0" carries rows; the data field is a JSON array that
                        // Gson turns into ApplyModel objects.
                        if ("0".equals(json.getString("result"))) {
                            List<ApplyModel> items = new Gson().fromJson(json.getString("data"), 
                                    new TypeToken<List<ApplyModel>>() {}.getType());
                            
                            // The first page replaces the list and decides whether the empty-state
                            // view shows; for example, zero items shows it. Later pages are
                            // appended to the same list object, which the adapter also holds.
                            if (1 == pageIndex) {
                                applyList = items;
                                if (0 == applyList.size()) {
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                }
                            } else {
                                applyList.addAll(items);
                            }
                            
                            applyAdapter.updateData(applyList);
                            
                            // a short page means there is nothing more to load
                            if (20 > items.size()) {
                                // For example, a page of 12 rows ends paging. A page of exactly 20
                                // keeps load-more on, and if the next page then comes back empty,
                                // load-more is switched off at that point.
                                listView.setCanLoadMore(false);
                            }
                        } else {
                            // A non-zero result on a later page rolls pageIndex back so the next
                            // load-more asks for that page again. On page 1 it shows the
                            // empty-state view with its current text.
                            if (1 < pageIndex) {
                                pageIndex--;
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // A parse error is handled the same way, except that on page 1 the
                        // empty-state view also gets the error text.
                        if (1 < pageIndex) {
                            pageIndex--;
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            noDataView.setText("出错了 :(");
                        }
                    }
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, java.lang.String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    
                    // The first-page check is taken before the rollback. If page 2 fails,
                    // pageIndex drops to 1, and checking afterwards would stop the refresh spinner
                    // and show the network error instead of stopping load-more.
                    boolean firstPage = 1 == pageIndex;
                    if (1 < pageIndex) {
                        pageIndex--;
                    }
                    
                    if (firstPage) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("网络错误 :(");
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                }
            };
            
            JSONObject object = new JSONObject();
            object.put("action", "articleApplyList");
            // The page number is sent as a string, for example "3" for the third page.
            object.put("p", java.lang.String.valueOf(pageIndex));
            object.put("id", articleId);
            ApiRequest.postToServer(object.toString(), callBack);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
		case R.id.apply_export_ll:
			exportApplyList();
			break;

		default:
			break;
		}
    }
    
    /**
     * Requests an export link for this activity under the current user. progressDialog is shown
     * here and stays up through the download; it is dismissed when the request fails or yields no
     * link, or when the download ends.
     */
    private void exportApplyList() {
        try {
            progressDialog.showLoading("");
            AjaxCallBack<java.lang.String > callBack = new AjaxCallBack<java.lang.String>() {
                @Override
                public void onSuccess(java.lang.String response) {
                    super.onSuccess(response);
                    
                    try {
                        JSONObject json = new JSONObject(ResponseDecoder.decode(response));
                        if ("0".equals(json.getString("result"))) {
                            // No link, an empty link and a non-zero result all end the same way:
                            // the dialog closes and a no-data toast appears.
                            if (json.isNull("downloadurl")) {
                            	progressDialog.dismiss();
                            	Toast.makeText(getContext(), "暂无报名数据", Toast.LENGTH_SHORT).show();
                            } else {
                                java.lang.String url = json.getString("downloadurl");
                                if (!"".equals(url)) {
                                	// The title is cut to its first 20 characters plus "..."
                                	// before it becomes part of the file name, so a 30-character
                                	// title becomes 23 characters. The field itself is
                                	// overwritten, and a cut title is 23 long, so later exports
                                	// cut it to the same text again.
                                	if (activityTitle.length() > 20) {
                                		activityTitle = activityTitle.substring(0,20) + "...";
                                	}
                                    downloadFile(url, activityTitle + "_报名表_"
                                    		+ dateFormat.format(new Date(System.currentTimeMillis())) + ".xls");
                                } else {
                                	progressDialog.dismiss();
                                	Toast.makeText(getContext(), "暂无报名数据", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                        	progressDialog.dismiss();
                        	Toast.makeText(getContext(), "暂无报名数据", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, java.lang.String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                }
            };
            
            JSONObject object = new JSONObject();
            object.put("action", "articleExportV2");
            object.put("user_id", MyApplication.getCurrentUserId());
            object.put("id", activityId);
            ApiRequest.postToServer(object.toString(), callBack);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Saves the file at Constants.ACTIVITY_APPLY joined directly with fileName; both callbacks
     * close the dialog and report the outcome in a toast.
     */
    private void downloadFile(java.lang.String url, final java.lang.String fileName) {
        try {
            ApiRequest.download(url, Constants.ACTIVITY_APPLY + fileName, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File t) {
                    super.onSuccess(t);
                    progressDialog.dismiss();
                    // Asks the system media scanner to index the new file so it shows up in other
                    // apps' file listings.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(Constants.ACTIVITY_APPLY + fileName)));
                    getActivity().sendBroadcast(intent);
                    Toast.makeText(getContext(), "文件已下载至NvChuang文件夹", Toast.LENGTH_SHORT).show();
                }
                
                @Override
                public void onFailure(Throwable t, int errorNo, java.lang.String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "文件下载失败了:( " + strMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Shows customDialog with the name of the applicant at position. Confirm closes it and calls
     * signApply; cancel only closes it. The listeners are set again on each call, replacing those
     * set for an earlier row.
     */
    private void confirmSign(final int position) {
        try {
            customDialog.showDialog("提示", "确定 “" + applyList.get(position).getName() + "” 已经到了?", "确定", "取消", true);
            customDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    signApply(position);
                }
            });
            
            customDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Sends articleApplySign for the applicant's id through requestApi with tag 0 and this
     * fragment as callback, so the reply arrives in onSuccess or onError below. Nothing is sent
     * before any sign button has been tapped, or when the row's id is empty.
     */
    private void signApply(int position) {
        try {
            if (-1 != selectedPosition) {
                if (null != applyList.get(position) && !"".equals(applyList.get(position).getId())) {
                    JSONObject object = new JSONObject();
                    object.put("action", "articleApplySign");
                    object.put("id", applyList.get(position).getId());
                    requestApi(0, object.toString(), this);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Updates only the local list: isSign becomes "1", which the adapter draws as a disabled,
     * already-signed button.
     */
    private void markSigned(int position) {
        applyList.get(position).setIsSign("1");
        applyAdapter.notifyDataSetChanged();
    }
    
    /**
     * Receives what 0 from the adapter's sign buttons, with the row index in arg1. It is built
     * with the no-argument constructor, so it runs on the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The row is stored before the dialog opens because the sign reply in
                    // onSuccess uses selectedPosition, not the position passed along.
                    selectedPosition = msg.arg1;
                    DebugLog.trace("position", "" + msg.arg1);
                    confirmSign(msg.arg1);
                    break;
            }
        };
    };

    @Override
    public void onSuccess(int tag, Object result) {
        DebugLog.trace("apply", "" + result);
        markSigned(selectedPosition);
    }

    @Override
    public void openPermissionSettings(int tag) {
        
    }

    @Override
    public void onError(int tag) {
        // A failed sign request leaves the row unchanged and only shows a toast.
        Toast.makeText(getContext(), "网络错误 :( ", Toast.LENGTH_SHORT).show();
    }
}
