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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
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
  private static String appTag = "nvchuang";
  private static NewNvCourseFragment1 instance;
  @BindView(2131756201)
  TextView failTxt;
  @BindView(2131756200)
  LinearLayout loadingFailLayout;
  @BindView(2131755427)
  LinearLayout loadingLayout;
  @BindView(2131756202)
  TextView reloadTxt;
  static WebView webView;
  private Context appContext;
  private AlertDialog shareDialog;
  private View rootView;
  private byte[] imageBytes = null;
  private String pageTitle;
  private String imageUrl;
  private boolean firstLoad = true;
  private String homeUrl = "http://app.example/app.php?s=/index/index";
  private String currentUrl = homeUrl;
  private String pendingImageUrl;
  private String longPressUrl;
  private Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message paramAnonymousMessage)
    {
      switch (paramAnonymousMessage.what)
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
      loadingLayout.setVisibility(8);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  private void goBack()
  {
    webView.goBack();
  }
  
  private static File resolveInside(File paramDir, String paramName)
    throws IOException
  {
    File localFile = new File(paramDir, paramName);
    String str = paramDir.getCanonicalPath();
    if (!localFile.getCanonicalPath().startsWith(str + File.separator)) {
      throw new IOException("Invalid file name: " + paramName);
    }
    return localFile;
  }
  
  private void scanSavedFile(final File paramFile)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(paramFile)));
        Toast.makeText(getActivity(), "保存成功", 0).show();
      }
    });
  }
  
  private void shareToWechat(int paramInt, String paramString1, String paramString2)
  {
    paramString1 = WeChatShare.shareWebpage(getActivity(), paramInt, 0, paramString2, paramString1, "分享网页", null);
    if (paramString1.equals("-1")) {
      Toast.makeText(getActivity(), "您的微信版本不支持分享!", 0).show();
    }
    while (!paramString1.equals("-2")) {
      return;
    }
    Toast.makeText(getActivity(), "您没有安装微信无法进行微信分享!", 0).show();
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    if (rootView == null) {
      rootView = View.inflate(getContext(), R.layout.new_nv_course_view1, null);
    }
    ButterKnife.bind(this, rootView);
    webView = (WebView)rootView.findViewById(R.id.wv);
    webView.setScrollBarStyle(0);
    WebSettings localWebSettings = webView.getSettings();
    localWebSettings.setJavaScriptEnabled(true);
    localWebSettings.setSupportZoom(false);
    localWebSettings.setBuiltInZoomControls(false);
    localWebSettings.setPluginState(WebSettings.PluginState.ON);
    localWebSettings.setUseWideViewPort(true);
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setSaveFormData(true);
    localWebSettings.setUserAgentString(localWebSettings.getUserAgentString() + " " + appTag);
    localWebSettings.setDomStorageEnabled(true);
    localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    localWebSettings.setAllowFileAccess(true);
    localWebSettings.setDatabaseEnabled(true);
    webView.setWebChromeClient(new WebChromeClient()
    {
      @Override
      public boolean onJsAlert(WebView paramAnonymousWebView, String paramAnonymousString1, String paramAnonymousString2, final JsResult paramAnonymousJsResult)
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(getContext());
        localBuilder.setMessage(paramAnonymousString2);
        localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
            paramAnonymousJsResult.confirm();
          }
        });
        localBuilder.setCancelable(false);
        localBuilder.create().show();
        return true;
      }
    });
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString)
      {
        currentUrl = paramAnonymousString;
        if ((paramAnonymousString.startsWith("intent")) || (paramAnonymousString.startsWith("youku"))) {
          return true;
        }
        return super.shouldOverrideUrlLoading(paramAnonymousWebView, paramAnonymousString);
      }
    });
    webView.addJavascriptInterface(new JsBridge(), "local_obj");
    Handler localHandler = new Handler();
    appContext = MyApplication.getInstance();
    localHandler.post(new Runnable()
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
      public boolean onKey(View paramAnonymousView, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent)
      {
        // Back key navigates inside the page history first
        if ((paramAnonymousInt == 4) && (NewNvCourseFragment1.webView.canGoBack()))
        {
          messageHandler.sendEmptyMessage(1);
          return true;
        }
        return false;
      }
    });
    webView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View paramAnonymousView)
      {
        Log.d("xlh", "OnLongClickListener");
        final WebView.HitTestResult localHitTestResult = NewNvCourseFragment1.webView.getHitTestResult();
        if ((localHitTestResult.getType() == 5) || (localHitTestResult.getType() == 8))
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
          localBuilder.setMessage("要保存图片到本地吗？");
          localBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
            {
              longPressUrl = localHitTestResult.getExtra();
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
          localBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {}
          });
          localBuilder.create().show();
          return true;
        }
        return false;
      }
    });
    ((TextView)rootView.findViewById(R.id.middle_tv)).setText("女创FEMBA");
    rightButton = ((Button)rootView.findViewById(R.id.right_btn));
    rightButton.setVisibility(0);
    rightButton.setBackgroundResource(R.drawable.navigationbar_more);
    rightButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        showShareDialog("女创FEMBA", webView.getUrl());
      }
    });
    hideLoading();
    return rootView;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    MenuItem.OnMenuItemClickListener localOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem)
      {
        if (paramAnonymousMenuItem.getTitle() == "保存到手机")
        {
          new SaveImageTask().execute(new String[0]);
          return true;
        }
        return false;
      }
    };
    if ((paramView instanceof WebView))
    {
      WebView.HitTestResult localHitTestResult = ((WebView)paramView).getHitTestResult();
      if (localHitTestResult != null)
      {
        int i = localHitTestResult.getType();
        if ((i == 5) || (i == 8))
        {
          pendingImageUrl = localHitTestResult.getExtra();
          paramContextMenu.setHeaderTitle("提示");
          paramContextMenu.add(0, paramView.getId(), 0, "保存到手机").setOnMenuItemClickListener(localOnMenuItemClickListener);
        }
      }
    }
  }
  
  public void saveImage(String paramString)
  {
    Log.d("xlh", paramString);
    try
    {
      File localFile1 = new File(Environment.getExternalStorageDirectory(), "女创");
      if (!localFile1.exists()) {
        localFile1.mkdir();
      }
      String[] arrayOfString = paramString.split("/");
      Log.d("xlh", arrayOfString[(arrayOfString.length - 1)]);
      String str = arrayOfString[(arrayOfString.length - 1)].split("[?]")[0];
      Log.d("xlh", str);
      File localFile2 = resolveInside(localFile1, str);
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
      localHttpURLConnection.setRequestMethod("GET");
      localHttpURLConnection.setConnectTimeout(20000);
      InputStream localInputStream = null;
      if (localHttpURLConnection.getResponseCode() == 200) {
        localInputStream = localHttpURLConnection.getInputStream();
      }
      byte[] arrayOfByte = new byte['က'];
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile2);
      for (;;)
      {
        int i = localInputStream.read(arrayOfByte);
        if (i == -1) {
          break;
        }
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
      localFileOutputStream.close();
      scanSavedFile(localFile2);
      return;
    }
    catch (Exception localException)
    {
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          Toast.makeText(getActivity(), "保存失败", 0).show();
        }
      });
      localException.printStackTrace();
    }
  }
  
  protected void showShareDialog(final String paramString1, final String paramString2)
  {
    shareDialog = new AlertDialog.Builder(getActivity()).create();
    if (!shareDialog.isShowing()) {
      shareDialog.show();
    }
    Window localWindow = shareDialog.getWindow();
    localWindow.setGravity(87);
    localWindow.setWindowAnimations(R.style.mystyle);
    localWindow.setContentView(R.layout.dialog_delete_details_dynamic);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    new DisplayMetrics();
    localLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
    localWindow.setAttributes(localLayoutParams);
    ((Button)localWindow.findViewById(R.id.share_wechat_dynamic_button)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        shareDialog.dismiss();
        shareToWechat(0, paramString1, paramString2);
      }
    });
    ((Button)localWindow.findViewById(R.id.share_wechat_circle_dynamic_button)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        shareDialog.dismiss();
        shareToWechat(1, paramString1, paramString2);
      }
    });
    Button localButton = (Button)localWindow.findViewById(R.id.refresh_dynamic_button);
    localButton.setVisibility(0);
    localButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        shareDialog.dismiss();
        webView.reload();
      }
    });
    ((Button)localWindow.findViewById(R.id.delete_dynamic_button)).setVisibility(8);
    ((Button)localWindow.findViewById(R.id.delete_dynamic_cancel_button)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        shareDialog.dismiss();
      }
    });
  }
  
  // Exposed to page scripts as "local_obj"
  final class JsBridge
  {
    JsBridge() {}
    
    @JavascriptInterface
    public void showMenuBar()
    {
      showShareDialog("女创FEMBA", currentUrl);
    }
    
    @JavascriptInterface
    public void showSource(String paramString)
    {
      DebugLog.trace("html", paramString);
      if (!StringUtils.isEmpty(paramString))
      {
        Document localDocument = Jsoup.parse(paramString);
        if ((localDocument.head() != null) && (localDocument.head().select("title") != null))
        {
          String str1 = localDocument.head().select("title").text();
          if (!"".equals(str1))
          {
            if (!firstLoad) {
              pageTitle = str1;
            }
          }
          else if (!firstLoad) {
            pageTitle = "链接详情";
          }
        }
        if (localDocument.select("img[src]") != null)
        {
          Elements localElements1 = localDocument.select("img[src]");
          if ((localElements1 != null) && (localElements1.size() > 0))
          {
            Element localElement1 = localElements1.first();
            if (localElement1 != null) {
              imageUrl = localElement1.attr("src");
            }
          }
        }
        if ((!imageUrl.endsWith(".gif")) && (imageUrl.contains("http"))) {
          new imageDownloadThread().start();
        } else {
          imageBytes = null;
        }
        DebugLog.trace("llh", "imageUrl : " + imageUrl + " byte[] : " + imageUrl.getBytes());
        Elements localElements2 = localDocument.select("meta[content]");
        if ((localElements2 != null) && (localElements2.size() > 0))
        {
          for (int i = 0; i < localElements2.size(); i++)
          {
            Element localElement2 = localElements2.get(i);
            String str2 = localElement2.attr("name");
            if ((!StringUtils.isEmpty(str2)) && ("description".equals(str2)))
            {
              localElement2.attr("content");
              break;
            }
          }
        }
        if ("".equals(pageTitle)) {
          pageTitle = "链接详情";
        }
      }
    }
  }
  
  private class SaveImageTask
    extends AsyncTask<String, Void, String>
  {
    private SaveImageTask() {}
    
    @Override
    protected String doInBackground(String... paramVarArgs)
    {
      return downloadImage(paramVarArgs);
    }
    
    protected String downloadImage(String... paramVarArgs)
    {
      try
      {
        String str1 = Environment.getExternalStorageDirectory().toString();
        File localFile1 = new File(str1 + "/Download");
        if (!localFile1.exists()) {
          localFile1.mkdirs();
        }
        int i = pendingImageUrl.lastIndexOf(".");
        String str2 = pendingImageUrl.substring(i);
        File localFile2 = resolveInside(localFile1, new Date().getTime() + str2);
        HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(pendingImageUrl).openConnection();
        localHttpURLConnection.setRequestMethod("GET");
        localHttpURLConnection.setConnectTimeout(20000);
        InputStream localInputStream = null;
        if (localHttpURLConnection.getResponseCode() == 200) {
          localInputStream = localHttpURLConnection.getInputStream();
        }
        byte[] arrayOfByte = new byte['က'];
        FileOutputStream localFileOutputStream = new FileOutputStream(localFile2);
        for (;;)
        {
          i = localInputStream.read(arrayOfByte);
          if (i == -1) {
            break;
          }
          localFileOutputStream.write(arrayOfByte, 0, i);
        }
        localFileOutputStream.close();
        return "图片已保存至：" + localFile2.getAbsolutePath();
      }
      catch (Exception localException)
      {
        return "保存失败！" + localException.getLocalizedMessage();
      }
    }
  }
  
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
        Object localObject1 = new URL(imageUrl);
        localObject1 = (InputStream)((HttpURLConnection)((URL)localObject1).openConnection()).getInputStream();
        Object localObject2 = new ByteArrayOutputStream();
        byte[] arrayOfByte = new byte['Ѐ'];
        for (;;)
        {
          int i = ((InputStream)localObject1).read(arrayOfByte);
          if (i == -1) {
            break;
          }
          ((ByteArrayOutputStream)localObject2).write(arrayOfByte, 0, i);
        }
        ((ByteArrayOutputStream)localObject2).close();
        ((InputStream)localObject1).close();
        imageBytes = ((ByteArrayOutputStream)localObject2).toByteArray();
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        imageBytes = null;
      }
    }
  }
}
