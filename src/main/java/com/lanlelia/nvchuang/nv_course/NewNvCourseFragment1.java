/*
 * Shows a fixed web page in a WebView, with a title bar whose right button opens a bottom sheet
 * for sharing the page to WeChat (friend or moments), reloading it or cancelling. Each navigation
 * passes through shouldOverrideUrlLoading, which records currentUrl and calls exposeBridges to
 * attach or remove the JsBridge ("local_obj") and WebJsInterface (appTag) objects by host. The
 * back key posts message 1 to messageHandler. Its goBack re-checks the bridges for the previous
 * history entry, then navigates back. Long-pressed images are saved by saveImage on a worker
 * thread, and the context-menu path uses SaveImageTask. JsBridge.showSource parses page HTML with
 * Jsoup into pageTitle and imageUrl, and imageDownloadThread fills imageBytes.
 */
package com.lanlelia.nvchuang.nv_course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.StringUtils;
import com.lanlelia.nvchuang.jiang.WebJsInterface;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewNvCourseFragment1
  extends AnimatedFragment
{
  /**
   * Used both as the script-facing name of WebJsInterface and as a suffix on the WebView user
   * agent.
   */
  private static String appTag = "nvchuang";
  /**
   * Created on the first getInstance call and never reset, so all callers share that one fragment.
   */
  private static NewNvCourseFragment1 instance;
  @BindView(2131756201)
  TextView failTxt;
  @BindView(2131756200)
  LinearLayout loadingFailLayout;
  @BindView(2131755427)
  LinearLayout loadingLayout;
  @BindView(2131756202)
  TextView reloadTxt;
  /**
   * Static and reassigned on each onCreateView, so every instance and the anonymous listeners work
   * on the most recently created WebView.
   */
  static WebView webView;
  private Context appContext;
  private AlertDialog shareDialog;
  private View rootView;
  /**
   * Set by imageDownloadThread. It becomes null when showSource finds no usable image URL or when
   * the download fails.
   */
  private byte[] imageBytes = null;
  private String pageTitle;
  /**
   * Starts empty rather than null, so the endsWith and contains checks in showSource never meet
   * null.
   */
  private String imageUrl = "";
  /**
   * While true, showSource does not overwrite pageTitle from the page's title element.
   */
  private boolean firstLoad = true;
  /**
   * Loaded first. Its host is the reference that exposeBridges compares every URL against.
   */
  private String homeUrl = "http://app.example/app.php?s=/index/index";
  /**
   * Updated on each intercepted navigation; JsBridge.showMenuBar shares this value.
   */
  private String currentUrl = homeUrl;
  /**
   * Written by onCreateContextMenu and read later by SaveImageTask on its worker thread.
   */
  private String pendingImageUrl;
  private String longPressUrl;
  /**
   * Message what == 1 triggers goBack on this handler's thread. The same handler is passed to
   * every WebJsInterface.
   */
  private Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 1:
        goBack();
        break;
      default:
        break;
      }
    }
  };
  private Button rightButton;
  
  public static NewNvCourseFragment1 getInstance()
  {
    if (instance == null) {
      instance = new NewNvCourseFragment1();
    }
    return instance;
  }
  
  private void hideLoading()
  {
    try
    {
      loadingLayout.setVisibility(View.GONE);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void goBack()
  {
    // The entry at currentIndex - 1 is the page goBack will show. Its bridges are set first
    // because a back navigation does not pass through shouldOverrideUrlLoading. The caller must
    // have checked canGoBack: at index 0 the lookup gives no item and throws.
    WebBackForwardList history = webView.copyBackForwardList();
    exposeBridges(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
    webView.goBack();
  }
  
  // The page scripts get the bridges only on pages of the home page's host
  private void exposeBridges(String url)
  {
    if (Uri.parse(homeUrl).getHost().equals(Uri.parse(url).getHost()))
    {
      webView.addJavascriptInterface(new JsBridge(), "local_obj");
      webView.addJavascriptInterface(new WebJsInterface(appContext, messageHandler), appTag);
    }
    else
    {
      webView.removeJavascriptInterface("local_obj");
      webView.removeJavascriptInterface(appTag);
    }
  }
  
  /**
   * Rejects names that escape dir. With dir /sdcard/d, the name "../x.jpg" resolves to
   * /sdcard/x.jpg and throws. The added separator also rejects a sibling such as /sdcard/d2/x, and
   * an empty name, which resolves to dir itself.
   */
  private static File resolveInside(File dir, String name)
    throws IOException
  {
    File file = new File(dir, name);
    String dirPath = dir.getCanonicalPath();
    if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
      throw new IOException("Invalid file name: " + name);
    }
    return file;
  }
  
  private void scanSavedFile(final File file)
  {
    // saveImage runs off the main thread, so the broadcast and toast are posted to the UI thread.
    // The broadcast asks the media scanner to index the new file.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
      }
    });
  }
  
  /**
   * flag is 0 from the friend button and 1 from the moments button. A result of "-1" shows the
   * unsupported-version toast and "-2" the not-installed toast. Any other result shows nothing.
   */
  private void shareToWechat(int flag, String title, String url)
  {
    String result = WeChatShare.shareWebpage(getActivity(), flag, 0, url, title, "分享网页", null);
    if (result.equals("-1")) {
      Toast.makeText(getActivity(), "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
    }
    if (!result.equals("-2")) {
      return;
    }
    Toast.makeText(getActivity(), "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (rootView == null) {
      rootView = View.inflate(getContext(), R.layout.new_nv_course_view1, null);
    }
    ButterKnife.bind(this, rootView);
    // Runs on every onCreateView, even when rootView is reused, so the settings, clients and
    // bridges are reapplied and homeUrl is loaded again.
    webView = (WebView)rootView.findViewById(R.id.wv);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setSaveFormData(true);
    // For example, a default agent ending in "Safari/537.36" becomes "... Safari/537.36 nvchuang",
    // which lets the server recognise the app.
    settings.setUserAgentString(settings.getUserAgentString() + " " + appTag);
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setAllowFileAccess(false);
    settings.setDatabaseEnabled(true);
    webView.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            result.confirm();
          }
        });
        builder.setCancelable(false);
        builder.create().show();
        return true;
      }
    });
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // Recorded before the scheme check, so even a swallowed intent or youku URL becomes the
        // URL that showMenuBar shares.
        currentUrl = url;
        if ((url.startsWith("intent")) || (url.startsWith("youku"))) {
          // Returning true means the WebView does not load these URLs, and nothing else handles
          // them here.
          return true;
        }
        // The bridges must match the target host before the page loads, so its scripts see the
        // right objects from the start.
        exposeBridges(url);
        // The base implementation returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    // Registered before loadUrl, because the home page needs the bridges on its first load and no
    // navigation callback runs for loadUrl.
    webView.addJavascriptInterface(new JsBridge(), "local_obj");
    Handler handler = new Handler();
    appContext = MyApplication.getInstance();
    // WebJsInterface is registered here on the next main-loop pass and also directly below. Both
    // use the same name, so one object ends up bound under appTag.
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        NewNvCourseFragment1.webView.addJavascriptInterface(new WebJsInterface(appContext, messageHandler), NewNvCourseFragment1.appTag);
      }
    });
    webView.addJavascriptInterface(new WebJsInterface(appContext, messageHandler), appTag);
    webView.loadUrl(homeUrl);
    webView.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        // Back key navigates inside the page history first
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (NewNvCourseFragment1.webView.canGoBack()))
        {
          // Back-navigation is sent through messageHandler, the same path WebJsInterface receives.
          // Returning true consumes the key, so the fragment's host does not also handle back.
          messageHandler.sendEmptyMessage(1);
          return true;
        }
        return false;
      }
    });
    webView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        Log.d("xlh", "OnLongClickListener");
        final WebView.HitTestResult hitTestResult = NewNvCourseFragment1.webView.getHitTestResult();
        // SRC_IMAGE_ANCHOR_TYPE covers an image wrapped in a link. For both types getExtra holds
        // the image URL.
        if ((hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) || (hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage("要保存图片到本地吗？");
          builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              longPressUrl = hitTestResult.getExtra();
              // The download uses HttpURLConnection, which cannot run on the main thread, so it
              // goes to a new thread.
              new Thread(new Runnable()
              {
                @Override
                public void run()
                {
                  saveImage(longPressUrl);
                }
              }).start();
            }
          });
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
          });
          builder.create().show();
          // Consuming the long press stops the default long-click handling for images. Other hit
          // types return false and fall through.
          return true;
        }
        return false;
      }
    });
    ((TextView)rootView.findViewById(R.id.middle_tv)).setText("女创FEMBA");
    rightButton = ((Button)rootView.findViewById(R.id.right_btn));
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setBackgroundResource(R.drawable.navigationbar_more);
    rightButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Shares webView.getUrl(), the URL currently shown. The page-triggered share uses
        // currentUrl instead.
        showShareDialog("女创FEMBA", webView.getUrl());
      }
    });
    hideLoading();
    return rootView;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuItem.OnMenuItemClickListener saveListener = new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        if (item.getTitle() == "保存到手机")
        {
          // Passes no parameters. The task reads pendingImageUrl, which was set below when this
          // menu was built.
          new SaveImageTask().execute(new String[0]);
          return true;
        }
        return false;
      }
    };
    if ((v instanceof WebView))
    {
      WebView.HitTestResult hitTestResult = ((WebView)v).getHitTestResult();
      if (hitTestResult != null)
      {
        int i = hitTestResult.getType();
        if ((i == WebView.HitTestResult.IMAGE_TYPE) || (i == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
        {
          // The menu item's listener runs later, so the URL is kept in a field rather than
          // captured here.
          pendingImageUrl = hitTestResult.getExtra();
          menu.setHeaderTitle("提示");
          menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(saveListener);
        }
      }
    }
  }
  
  public void saveImage(String url)
  {
    Log.d("xlh", url);
    try
    {
      File dir = new File(Environment.getExternalStorageDirectory(), "女创");
      if (!dir.exists()) {
        // mkdir creates only this one level, since external storage already exists.
        dir.mkdir();
      }
      String[] urlParts = url.split("/");
      Log.d("xlh", urlParts[(urlParts.length - 1)]);
      String fileName = urlParts[(urlParts.length - 1)].split("[?]")[0];
      Log.d("xlh", fileName);
      File imageFile = resolveInside(dir, fileName);
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(20000);
      InputStream input = null;
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        input = connection.getInputStream();
      }
      byte[] buffer = new byte[4096];
      FileOutputStream output = new FileOutputStream(imageFile);
      for (;;)
      {
        int i = input.read(buffer);
        if (i == -1) {
          break;
        }
        output.write(buffer, 0, i);
      }
      output.close();
      scanSavedFile(imageFile);
      return;
    }
    catch (Exception e)
    {
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        }
      });
      e.printStackTrace();
    }
  }
  
  protected void showShareDialog(final String title, final String url)
  {
    // A new dialog is built on every call and stored in shareDialog, so the button handlers
    // dismiss the one they belong to.
    shareDialog = new AlertDialog.Builder(getActivity()).create();
    if (!shareDialog.isShowing()) {
      // An AlertDialog installs its own content when first shown. Showing it before
      // window.setContentView lets the custom layout replace that content instead of being
      // overwritten.
      shareDialog.show();
    }
    Window window = shareDialog.getWindow();
    window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    window.setWindowAnimations(R.style.mystyle);
    window.setContentView(R.layout.dialog_delete_details_dynamic);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // The dialog width is set to the full screen width in pixels. Together with the bottom
    // gravity, this makes the dialog a full-width bottom sheet.
    layoutParams.width = getResources().getDisplayMetrics().widthPixels;
    window.setAttributes(layoutParams);
    ((Button)window.findViewById(R.id.share_wechat_dynamic_button)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        shareDialog.dismiss();
        shareToWechat(0, title, url);
      }
    });
    ((Button)window.findViewById(R.id.share_wechat_circle_dynamic_button)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        shareDialog.dismiss();
        shareToWechat(1, title, url);
      }
    });
    // This reused layout has a refresh button that is normally hidden, so it is made visible here.
    // Its delete button is hidden below.
    Button refreshButton = (Button)window.findViewById(R.id.refresh_dynamic_button);
    refreshButton.setVisibility(View.VISIBLE);
    refreshButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        shareDialog.dismiss();
        webView.reload();
      }
    });
    ((Button)window.findViewById(R.id.delete_dynamic_button)).setVisibility(View.GONE);
    ((Button)window.findViewById(R.id.delete_dynamic_cancel_button)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        shareDialog.dismiss();
      }
    });
  }
  
  // Exposed to page scripts as "local_obj"
  final class JsBridge
  {
    JsBridge() {}
    
    /**
     * Script calls arrive on a WebView background thread, so the dialog is shown through
     * runOnUiThread.
     */
    @JavascriptInterface
    public void showMenuBar()
    {
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          showShareDialog("女创FEMBA", currentUrl);
        }
      });
    }
    
    @JavascriptInterface
    public void showSource(String html)
    {
      DebugLog.trace("html", html);
      if (!StringUtils.isEmpty(html))
      {
        Document document = Jsoup.parse(html);
        if ((document.head() != null) && (document.head().select("title") != null))
        {
          String title = document.head().select("title").text();
          if (!"".equals(title))
          {
            if (!firstLoad) {
              pageTitle = title;
            }
          }
          else if (!firstLoad) {
            pageTitle = "链接详情";
          }
        }
        if (document.select("img[src]") != null)
        {
          Elements imageElements = document.select("img[src]");
          if ((imageElements != null) && (imageElements.size() > 0))
          {
            Element firstImage = imageElements.first();
            if (firstImage != null) {
              imageUrl = firstImage.attr("src");
            }
          }
        }
        // The image is fetched only for a non-gif absolute URL. For example, "/img/a.png" has no
        // "http", so imageBytes is cleared instead.
        if ((!imageUrl.endsWith(".gif")) && (imageUrl.contains("http"))) {
          new imageDownloadThread().start();
        } else {
          imageBytes = null;
        }
        DebugLog.trace("llh", "imageUrl : " + imageUrl + " byte[] : " + imageUrl.getBytes());
        Elements metaElements = document.select("meta[content]");
        if ((metaElements != null) && (metaElements.size() > 0))
        {
          for (int i = 0; i < metaElements.size(); i++)
          {
            Element meta = metaElements.get(i);
            String name = meta.attr("name");
            if ((!StringUtils.isEmpty(name)) && ("description".equals(name)))
            {
              meta.attr("content");
              break;
            }
          }
        }
        // A null pageTitle is left null, because "".equals(null) is false.
        if ("".equals(pageTitle)) {
          pageTitle = "链接详情";
        }
      }
    }
  }
  
  /**
   * Saves pendingImageUrl into the external Download folder, creating it if needed. The file is
   * named by the current time in milliseconds plus the extension after the last ".", for example
   * "<millis>.png". It returns a message holding the path or the error.
   */
  private class SaveImageTask
    extends AsyncTask<String, Void, String>
  {
    private SaveImageTask() {}
    
    @Override
    protected String doInBackground(String... params)
    {
      return downloadImage(params);
    }
    
    protected String downloadImage(String... params)
    {
      try
      {
        String storagePath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(storagePath + "/Download");
        if (!dir.exists()) {
          dir.mkdirs();
        }
        // A URL without "." gives -1, and substring(-1) throws. That exception is caught and
        // becomes the failure message.
        int i = pendingImageUrl.lastIndexOf(".");
        String extension = pendingImageUrl.substring(i);
        File imageFile = resolveInside(dir, new Date().getTime() + extension);
        HttpURLConnection connection = (HttpURLConnection)new URL(pendingImageUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(20000);
        InputStream input = null;
        // On a non-200 reply input stays null. The first read then throws, and the catch returns
        // the failure text.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          input = connection.getInputStream();
        }
        byte[] buffer = new byte[4096];
        FileOutputStream output = new FileOutputStream(imageFile);
        for (;;)
        {
          i = input.read(buffer);
          if (i == -1) {
            break;
          }
          output.write(buffer, 0, i);
        }
        output.close();
        return "图片已保存至：" + imageFile.getAbsolutePath();
      }
      catch (Exception e)
      {
        return "保存失败！" + e.getLocalizedMessage();
      }
    }
  }
  
  /**
   * Downloads imageUrl fully into memory in 1 KB chunks and publishes the bytes to imageBytes. Any
   * error sets imageBytes to null. It does not check the response status.
   */
  private class imageDownloadThread
    extends Thread
  {
    private imageDownloadThread() {}
    
    @Override
    public void run()
    {
      super.run();
      try
      {
        URL url = new URL(imageUrl);
        InputStream input = ((HttpURLConnection)url.openConnection()).getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (;;)
        {
          int i = input.read(buffer);
          if (i == -1) {
            break;
          }
          output.write(buffer, 0, i);
        }
        output.close();
        input.close();
        imageBytes = output.toByteArray();
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        imageBytes = null;
      }
    }
  }
}
