/*
 * Lets the user edit an activity's rich-text body and save it back. When the fragment is created,
 * the HTML body and its image URLs arrive through the activity intent. A background task then
 * walks the URLs one by one, reusing an MD5-named local copy or downloading one. It rewrites each
 * URL in the content to the local path, and a handler message then loads the content into the
 * editor behind a loading dialog. On submit, images that are still only local are uploaded one
 * after another, their paths in the HTML are swapped for remote URLs, and the result is posted as
 * an article edit. imageUrlMap links local paths to remote URLs across both phases, so unchanged
 * images are not uploaded again.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTMedia;
import com.onegravity.rteditor.spans.MediaSpan;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.token.Token;
import com.qiniu.utils.QiniuException;

import http.AjaxCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.tls.tools.MD5;

public class ModifyActivityContentFragment extends AnimatedFragment implements View.OnClickListener {
  private View rootView;
  private RTManager rtManager;
  private RTEditText editText;
  private RTToolbar toolbar;
  private TextView tipText;
  private Intent intent;
  private Bundle extras;
  /**
   * Read from the "key" extra and handed back unchanged as the result code to the calling activity
   * after a successful save.
   */
  private int resultCode;
  /**
   * content holds the incoming HTML; during image sync its remote URLs are rewritten to local file
   * paths before it is shown in the editor.
   */
  private String content, title;
  /**
   * HTML taken from the editor on submit, with local image paths replaced by remote URLs before it
   * is posted.
   */
  private String htmlContent;
  /**
   * uploadedCount counts images already handled in a submit (reused from the map or uploaded), and
   * imageTotal counts all images; together they form the "n/total" progress text.
   */
  private int uploadedCount;
  private int imageTotal;
  private String firstImage;
  /**
   * Index into pendingImages of the next file to upload; uploadImage advances it before each
   * upload.
   */
  private int pendingIndex;
  private ArrayList<String> pendingImages;
  /**
   * Position in imageUrls of the image being synced; each cached, downloaded or failed image
   * advances it by one.
   */
  private int imageIndex;
  private ArrayList<String> imageUrls;
  /**
   * Maps a local absolute file path to its remote URL. It is filled both by downloads at start and
   * by uploads, so submit can swap paths back without uploading again.
   */
  private Map<String, String> imageUrlMap;
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        switch (msg.what) {
          // Sent when image sync reaches the end or there are no images: closes the loading dialog
          // and loads the rewritten content into the editor as rich text.
          case 0:
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            editText.setRichTextEditing(true, content);
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  public CustomProDialog progressDialog;
  private TextView progressText;
  private ActivityDetailModel detailModel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.modify_content_fragment, null, false);
    // RTApi ties the editor to this activity and to a media factory for inserted images; RTManager
    // restores its state from savedInstanceState.
    RTApi rtApi = new RTApi(getActivity(), new RTProxyImpl(getActivity()), new RTMediaFactoryImpl(getActivity(), true));
    rtManager = new RTManager(rtApi, savedInstanceState);
    initViews();
    // Sync starts only after initViews, because it reads imageUrls and content taken from the
    // intent there.
    new ImageSyncTask().execute(new String[0]);
    return rootView;
  }

  private void initViews() {
    try {
      // Downloads are written into this cache folder, so it is created before any sync runs.
      File files = new File(Constants.ACTIVITY_FILES);
      if (!files.exists()) {
        files.mkdirs();
      }
      // The dialog theme is looked up by name at run time; the loading dialog shown here stays up
      // until sync sends message 0.
      int resouceId = getResources().getIdentifier("Theme_dialog", "style", getActivity().getPackageName());
      progressDialog = new CustomProDialog(getContext(), resouceId);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressText = (TextView) progressDialog.findViewById(R.id._txtMsg);
      progressDialog.showLoading("");
      imageUrlMap = new HashMap<>();
      pendingImages = new ArrayList<String>();
      // 文件上传相关
      uploadedCount = 0;
      imageTotal = 0;
      pendingIndex = 0;
      imageIndex = 0;
      firstImage = "";
      Button leftBtn = (Button) rootView.findViewById(R.id.left_btn);
      TextView middleTv = (TextView) rootView.findViewById(R.id.middle_tv);
      Button rightBtn = (Button) rootView.findViewById(R.id.right_btn);
      tipText = (TextView) rootView.findViewById(R.id.editor_tip_tv);
      ViewGroup toolbarContainer = (ViewGroup) rootView.findViewById(R.id.rte_toolbar_container);
      toolbar = (RTToolbar) rootView.findViewById(R.id.rte_toolbar);
      if (toolbar != null) {
        rtManager.registerToolbar(toolbarContainer, toolbar);
      }
      editText = (RTEditText) rootView.findViewById(R.id.rtEditText_1);
      rtManager.registerEditor(editText, true);
      // 从上一个activity接收参数
      intent = getActivity().getIntent();
      extras = intent.getExtras();
      // Extras from the launching activity: result code, HTML body, title, the image URLs in the
      // body, and the model whose other fields are sent back unchanged on save.
      resultCode = extras.getInt("key", 0);
      content = extras.getString("value", "");
      title = extras.getString("title", "");
      imageUrls = extras.getStringArrayList("images");
      detailModel = (ActivityDetailModel) extras.getSerializable("model");
      // 点击事件监听
      leftBtn.setOnClickListener(this);
      rightBtn.setOnClickListener(this);
      leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
      // The icon button is hidden; the text button labelled submit is the one that triggers
      // submitContent.
      rightBtn.setVisibility(View.GONE);
      Button rightTextBtn = (Button) rootView.findViewById(R.id.right_text_btn);
      rightTextBtn.setVisibility(View.VISIBLE);
      rightTextBtn.setText(R.string.add_exp_submit);
      rightTextBtn.setOnClickListener(this);
      rightBtn.setOnClickListener(this);
      middleTv.setText("修改内容");
      rightBtn.setBackgroundResource(R.mipmap.ic_action_save);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {
    try {
      switch (v.getId()) {
        case R.id.left_btn:
          getActivity().finish();
          break;
        case R.id.right_text_btn:
          submitContent();
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 提交内容
  private void submitContent() {
    try {
      // Empty HTML means nothing was entered, so a hint is shown and nothing is sent.
      htmlContent = editText.getText(RTFormat.HTML);
      DebugLog.trace("resultHtmlStr", htmlContent);
      if ("".equals(htmlContent)) {
        showTextWithAnimation(editText, tipText, "您还没有填写活动详情");
      } else {
        progressDialog.showLoading("");
        // pendingImages lives across submits, so it is cleared here; otherwise paths queued by an
        // earlier attempt would stay ahead of this one's.
        pendingImages.clear();
        firstImage = "";
        pendingIndex = 0;
        uploadedCount = 0;
        imageTotal = 0;
        Spannable spans = editText.getText();
        // Each image in the editor is a MediaSpan whose file path is what appears in the HTML, so
        // it can be matched against the keys of imageUrlMap.
        MediaSpan[] mediaSpans = spans.getSpans(0, spans.length(), MediaSpan.class);
        for (MediaSpan span : mediaSpans) {
          RTMedia media = span.getMedia();
          if (media instanceof RTImage) {
            imageTotal++;
            String path = media.getFilePath(RTFormat.SPANNED);
            // A mapped path was downloaded or uploaded before, so its remote URL goes straight
            // into the HTML and counts as done. For example, with three images of which one is
            // mapped, imageTotal is 3, uploadedCount is 1 and two paths wait for upload.
            if (imageUrlMap.containsKey(path)) {
              if (htmlContent.contains(path)) {
                uploadedCount++;
                htmlContent = htmlContent.replace(path, imageUrlMap.get(path));
              }
            } else { // 不存在则添加到列表中,等待处理
              pendingImages.add(path);
            }
          }
        }
        // Uploads are chained: the first starts here and each success starts the next; with
        // nothing pending, the article is saved at once.
        if (pendingImages.size() > 0) {
          uploadImage(pendingImages.get(0));
        } else {
          saveArticle();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 以图片地址的MD5值加后缀名作为本地缓存文件名,已缓存则替换内容中的地址,否则下载
  private void loadCachedImage(String imgUrl) {
    try {
      String fileName = MD5.toMD5(imgUrl) + (imgUrl.substring(imgUrl.lastIndexOf("/")).contains(".") ? imgUrl.substring(imgUrl.lastIndexOf(".")) : ".jpg");
      File files = new File(Constants.ACTIVITY_FILES + fileName);
      if (files.exists()) {
        // Only URLs actually present in content are mapped and replaced.
        if (content.contains(imgUrl)) {
          imageUrlMap.put(files.getAbsolutePath(), imgUrl);
          content = content.replace(imgUrl, files.getAbsolutePath());
        }
        // Recursion walks imageUrls in order; after the last one, message 0 is sent to show the
        // content.
        imageIndex++;
        if (imageIndex < imageUrls.size()) {
          loadCachedImage(imageUrls.get(imageIndex));
        } else {
          handler.sendEmptyMessage(0);
        }
      } else {
        downloadToFile(imgUrl, fileName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 下载网络图片到SDCard中
  private void downloadToFile(final String url, String fileName) {
    try {
      // The download runs asynchronously, and its callbacks continue the walk of imageUrls:
      // success and failure both advance imageIndex, and both send message 0 after the last URL.
      ApiRequest.download(url, Constants.ACTIVITY_FILES + fileName, new AjaxCallBack<File>() {
        @Override
        public void onSuccess(final File f) {
          super.onSuccess(f);
          if (content.contains(url)) {
            imageUrlMap.put(f.getAbsolutePath(), url);
            content = content.replace(url, f.getAbsolutePath());
          }
          imageIndex++;
          if (imageIndex < imageUrls.size()) {
            loadCachedImage(imageUrls.get(imageIndex));
          } else {
            handler.sendEmptyMessage(0);
          }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
          super.onFailure(t, errorNo, strMsg);
          // A failed download leaves the remote URL in content and moves on to the next image.
          imageIndex++;
          if (imageIndex < imageUrls.size()) {
            loadCachedImage(imageUrls.get(imageIndex));
          } else {
            handler.sendEmptyMessage(0);
          }
        }
      });
      if (imageIndex == imageUrls.size()) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // If starting the download throws, the walk still moves to the next URL or ends with message
      // 0.
      imageIndex++;
      if (imageIndex < imageUrls.size()) {
        loadCachedImage(imageUrls.get(imageIndex));
      } else {
        handler.sendEmptyMessage(0);
      }
    }
  }

  /**
   * doInBackground only starts the chain: cached images are resolved on the worker thread,
   * downloads continue through their callbacks, and the returned result is null.
   */
  private class ImageSyncTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
      return startImageSync((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      onSyncFinished((String) result);
    }

    protected String startImageSync(String... params) {
      // With no image URLs, the content is shown at once.
      if (imageUrls != null && imageUrls.size() > 0) {
        loadCachedImage(imageUrls.get(0));
      } else {
        handler.sendEmptyMessage(0);
      }
      return null;
    }

    /**
     * Nothing is done with the result beyond the base call.
     */
    protected void onSyncFinished(String resultstr) {
      super.onPostExecute(resultstr);
    }
  }

  // 依次上传本地图片到七牛,上传完成后替换内容中的图片路径
  private void uploadImage(final String filePath) {
    try {
      // Both counters move first, so the text shows the image now being sent: in the three-image
      // example, the first upload shows "2/3".
      uploadedCount++;
      pendingIndex++;
      if (imageTotal == 1) {
        progressText.setText("正在上传 2%");
      } else {
        progressText.setText("正在上传 " + uploadedCount + "/" + imageTotal);
      }
      // The object key is the file name after the last slash, with spaces removed.
      String key = filePath.substring(filePath.lastIndexOf("/") + 1).replace(" ", "").trim();
      // A fresh upload token is built from the stored auth for every file.
      MyApplication.uploadToken = Token.getUploadToken(MyApplication.qiniuAuth);
      PutExtra putExtra = new PutExtra();
      putExtra.params = new HashMap<String, String>();
      putExtra.params.put("x:a", "测试中文信息");
      // 调用put接口上传
      IO.putFile(MyApplication.uploadToken, key, new File(filePath), putExtra, new JSONObjectRet() {
        @Override
        public void onProcess(long progress, long total) {
          super.onProcess(progress, total);
          if (imageTotal == 1) {
            // Percent of the current file: 512 of 1024 bytes gives 512*100/1024 = 50, and *100/100
            // keeps it at 50.
            progressText.setText("正在上传 " + progress * 100 / total * 100 / 100 + "%");
          } else {
            progressText.setText("正在上传 " + uploadedCount + "/" + imageTotal + "   " + progress * 100 / total * 100 / 100 + "%");
          }
        }

        @Override
        public void onSuccess(JSONObject responseObject) {
          // The remote URL is built from the configured image domain and the key the server
          // returned.
          String key = responseObject.optString("key", "");
          String qiniuImgUrl = "http://" + MyApplication.imageDomain + "/" + key;
          if (htmlContent.contains(filePath)) {// 判断图片路径是否包含在在内容中
            htmlContent = htmlContent.replace(filePath, qiniuImgUrl);
          }
          imageUrlMap.put(filePath, qiniuImgUrl);// 记录已上传的图片,避免重复上传
          // 如果操作索引没有到达文件的尽头,继续上传文件,使用递归调用方式
          if (pendingImages.size() > 1 && pendingIndex < pendingImages.size()) {
            // The chain goes on only while pendingIndex is inside the list; with a single pending
            // file the condition fails and the article is saved straight away.
            uploadImage(pendingImages.get(pendingIndex));
          } else { // 上传文件结束,并且上传文件所有任务完成,构建JSON提交数据
            uploadedCount = 0;
            saveArticle();
          }
        }

        @Override
        public void onFailure(QiniuException exception) {
          // A failed upload resets uploadedCount, closes the dialog and shows the failure; the
          // other counters are reset by the next submitContent.
          uploadedCount = 0;
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          showTextWithAnimation(null, tipText, "网络错误");
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      uploadedCount = 0;
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      showTextWithAnimation(null, tipText, "网络错误");
    }
  }

  // 保存文章
  private void saveArticle() {
    try {
      // 获取第一张图片的地址
      Spanned html = Html.fromHtml(htmlContent);
      // The HTML is parsed again only to find the first image source, which is sent as imgurl and
      // returned to the caller.
      ImageSpan[] imgSpans = html.getSpans(0, html.length(), ImageSpan.class);// 获得其中的所有图
      if (imgSpans.length > 0) {
        firstImage = imgSpans[0].getSource();// 获取图片地址
      } else {
        firstImage = "";// 首页图片为空
      }
      AjaxCallBack<String> saveCallBack = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String t) {
          super.onSuccess(t);
          try {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            JSONObject resultObject = new JSONObject(ResponseDecoder.decode(t));
            // A result of "0" means success: the plain text, first image and HTML go back to the
            // caller, and the activity closes after the success message. Any other result only
            // closes the dialog.
            if ("0".equals(resultObject.getString("result"))) {
              Intent intent = new Intent();
              intent.putExtra("value", editText.getText().toString());
              intent.putExtra("first_image", firstImage);
              intent.putExtra("html_value", htmlContent);
              getActivity().setResult(resultCode, intent);
              showTextWithCallback(tipText, "修改成功", new Callback() {
                @Override
                public void onFinished() {
                  getActivity().finish();
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
          }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
          super.onFailure(t, errorNo, strMsg);
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }
      };
      // 封装参数
      JSONObject paramsObject = new JSONObject();
      // Every field except content and imgurl comes unchanged from the passed-in model, so only
      // the body and the cover image change.
      paramsObject.put("action", "articleEdit");
      paramsObject.put("save", "edit");
      paramsObject.put("user_id", MyApplication.getCurrentUserId());
      paramsObject.put("id", detailModel.getId());
      paramsObject.put("title", detailModel.getTitle());
      paramsObject.put("type", detailModel.getType());
      paramsObject.put("start_time", detailModel.getStartTime());
      paramsObject.put("end_time", detailModel.getEndTime());
      paramsObject.put("content", htmlContent);
      paramsObject.put("site", detailModel.getSite());
      paramsObject.put("imgurl", firstImage);
      paramsObject.put("is_issue", detailModel.getIsIssue());
      // 发送请求
      ApiRequest.post(paramsObject.toString(), saveCallBack);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The editor and toolbar are unregistered before the manager itself is destroyed.
    if (rtManager != null) {
      rtManager.unregisterEditor(editText);
      rtManager.unregisterToolbar(toolbar);
      rtManager.onDestroy(true);
    }
    if (rootView != null) {
      rootView = null;
    }
  }
}
