/*
 * Shows an article's read and share counts and offers share, preview, edit and community-post
 * actions for it. The article and its link arrive through a broadcast, registered when the view is
 * first built. Each broadcast stores them, refreshes the counts and starts a background thread
 * that downloads a thumbnail for the WeChat share card. The click handlers then read the stored
 * article, link and thumbnail bytes. The fragment's own monitor guards latestDownload, so only the
 * newest thread may set imageBytes.
 */
package com.lanlelia.nvchuang.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.WeChatShare;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageArticleFragment extends AnimatedFragment implements View.OnClickListener {

    public static ManageArticleFragment newInstance() {
        return new ManageArticleFragment();
    }

    /**
     * Kept, so the inflated view is reused by every onCreateView call of this instance until
     * onDestroy clears it; initViews, and with it the receiver registration, runs only when this is null.
     */
    private View rootView;

    /**
     * Starts as an empty model from initViews and is replaced by every broadcast that carries a
     * model extra.
     */
    private ActivityDetailModel article;
    /**
     * Base article URL, "" until a broadcast supplies it; preview appends the current user id to
     * it.
     */
    private String link;
    /**
     * Fixed to false, so the debug logging in the receiver and the download thread does not run.
     */
    private boolean logEnabled = false;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NewActivityDetailActivity.detailDataAction.equals(intent.getAction())) {
                    // Broadcasts without the model extra leave the previous article, link and
                    // thumbnail unchanged.
                    if (intent.getSerializableExtra(NewActivityDetailActivity.modelExtra) != null) {
                        article = (ActivityDetailModel) intent.getSerializableExtra(NewActivityDetailActivity.modelExtra);

                        Bundle bundle = intent.getExtras();
                        // The bundle exists because the model extra was found in it; a missing
                        // link falls back to "".
                        link = bundle.getString(NewActivityDetailActivity.linkExtra, "");

                        if (logEnabled) {
                            Log.e("dbg", "\nmanage \nlink : " + link + "\nmodel : " + article);
                        }

                        // The thread is recorded as latestDownload before start() so its own
                        // result is accepted. If it started first, it could finish and call
                        // setImageBytes while an older thread was still latest, and its bytes
                        // would be dropped.
                        ImageDownloadThread download = new ImageDownloadThread();
                        synchronized (ManageArticleFragment.this) {
                            // With broadcasts A then B, latestDownload becomes B; if A's download
                            // finishes last, setImageBytes ignores it, so the thumbnail always
                            // matches the newest article.
                            latestDownload = download;
                        }
                        download.start();

                        updateCounts();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private TextView readCountsView;
    private TextView shareCountsView;
    /**
     * Volatile so the share path sees bytes written by the download thread; null means sharing
     * goes ahead with no thumbnail.
     */
    private volatile byte[] imageBytes = null;
    /**
     * Read and written only inside synchronized blocks on this fragment.
     */
    private ImageDownloadThread latestDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView on this instance returns the same view without registering the
        // receiver again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.manage_article_fragment, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        try {
            // Defaults so the click handlers have a model and link before the first broadcast
            // arrives.
            link = "";
            article = new ActivityDetailModel();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NewActivityDetailActivity.detailDataAction);
            MyApplication.registerNotExported(getActivity(), updateReceiver, intentFilter);

            readCountsView = (TextView) rootView.findViewById(R.id.manage_read_counts_tv);
            shareCountsView = (TextView) rootView.findViewById(R.id.manage_share_counts_tv);

            LinearLayout shareLayout = (LinearLayout) rootView.findViewById(R.id.manage_share_ll);
            LinearLayout previewLayout = (LinearLayout) rootView.findViewById(R.id.manage_preview_ll);
            LinearLayout newLayout = (LinearLayout) rootView.findViewById(R.id.manage_new_ll);
            LinearLayout communityMoveLayout = (LinearLayout) rootView.findViewById(R.id.manage_community_layout_ll);
            LinearLayout communityLayout = (LinearLayout) rootView.findViewById(R.id.manage_community_ll);
            shareLayout.setOnClickListener(this);
            previewLayout.setOnClickListener(this);
            newLayout.setOnClickListener(this);
            communityLayout.setOnClickListener(this);
            // Only the move layout is hidden; the community button inside the layout still
            // receives clicks.
            communityMoveLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCounts() {
        // Failures are caught and printed so a bad value cannot break the broadcast handler that
        // calls this.
        try {
            readCountsView.setText(article.getReadNum());
            shareCountsView.setText(article.getShareNum());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the view makes a later onCreateView inflate again and re-register the receiver.
        rootView = null;
        try {
            // Wrapped in try because unregistering throws if registration never happened, for
            // example when initViews failed; the exception is printed and ignored.
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.manage_share_ll:
                    // Sharing opens a dialog in place of an activity, so the intent is nulled to
                    // skip startActivity below.
                    intent = null;
                    showShareDialog(article.getTitle(), link);
                    break;
                case R.id.manage_preview_ll:
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_TYPE, DeliverSuccessActivity.defaultWebMode);
                    // With user id 42 the preview URL becomes the link followed by "/user_id/42".
                    intent.putExtra(WebViewActivity.EXTRA_URL, link + "/user_id/" + MyApplication.getCurrentUserId());
                    intent.putExtra(WebViewActivity.EXTRA_NAME, article.getTitle());
                    break;
                case R.id.manage_new_ll:
                    intent.setClass(getActivity(), EditArticleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(NewActivityDetailActivity.modelExtra, article);
                    intent.putExtras(bundle);
                    break;
                case R.id.manage_community_ll:
                    intent.setClass(getActivity(), MyCommunitiesActivity.class);
                    intent.putExtra(DeliverSuccessActivity.extraUrl, link);
                    intent.putExtra(DeliverSuccessActivity.extraTitle, article.getTitle());
                    // The community screen gets the same JSON summary buildShareJson builds, plus
                    // the raw link and image URL.
                    intent.putExtra(DeliverSuccessActivity.extraContent, buildShareJson());
                    intent.putExtra(DeliverSuccessActivity.extraImage, article.getImgurl());
                    intent.putExtra(DeliverSuccessActivity.extraType, "2");
                    break;
            }

            if (intent != null) {
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the community-post summary: the title, image URL and link, empty time and site
     * fields, and the HTML-stripped content.
     */
    private String buildShareJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", article.getTitle());
            json.put("start_time", "");
            json.put("end_time", "");
            json.put("site", "");

            String content = Html.fromHtml(article.getContent()).toString();
            // Text over 50 characters is cut to its first 50 plus "...", so an 80-character body
            // becomes 53 characters; 50 or fewer are kept whole.
            json.put("content", content.length() > 50 ? content.substring(0, 50) + "..." : content);

            json.put("imgurl", article.getImgurl());
            json.put("url", link);
        } catch (JSONException e) {
            // On a JSONException the fields put so far are still returned.
            e.printStackTrace();
        }

        return json.toString();
    }

    private AlertDialog shareDialog2;

    protected void showShareDialog(final String title, final String url) {
        // A new dialog is built on every call. It is shown before its window gets the custom
        // layout, gravity, animation and width below.
        shareDialog2 = new AlertDialog.Builder(getContext()).create();
        if (!shareDialog2.isShowing()) {
            shareDialog2.show();
        }

        Window window = shareDialog2.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.mystyle);
        window.setContentView(R.layout.dialog_delete_details_dynamic);

        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // The width is set to the full screen width in pixels, so the bottom sheet spans the
        // display.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        Button weixinButton = (Button) window.findViewById(R.id.share_wechat_dynamic_button);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog2.dismiss();
                // The WeChat button passes type 0 and the circle button passes type 1 to
                // shareArticle, which hands the type to WeChatShare.
                shareArticle(0, title, url);
            }
        });
        Button friendButton = (Button) window.findViewById(R.id.share_wechat_circle_dynamic_button);
        friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog2.dismiss();
                shareArticle(1, title, url);
            }
        });
        Button deletButton = (Button) window.findViewById(R.id.delete_dynamic_button);
        // The shared layout also holds a delete button, which is hidden because this dialog only
        // shares.
        deletButton.setVisibility(View.GONE);
        Button cancelButton = (Button) window.findViewById(R.id.delete_dynamic_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog2.dismiss();
            }
        });
    }

    /**
     * Shares the page with the full HTML-stripped content as description and whatever thumbnail is
     * present. The thumbnail is null if the download has not finished, failed or was skipped.
     */
    private void shareArticle(int type, String title, String url) {
        String description = Html.fromHtml(article.getContent()).toString();
        String result = WeChatShare.shareWebpage(getContext(), type, 0, url, title, description, imageBytes);

        // "-1" and "-2" show toasts, and "1" reports the share to MyApplication only when the
        // article has an id; any other result does nothing.
        if (result.equals("-1")) {
            Toast.makeText(getContext(), "您的微信版本不支持分享!", Toast.LENGTH_SHORT).show();
        } else if (result.equals("-2")) {
            Toast.makeText(getContext(), "您没有安装微信无法进行微信分享!", Toast.LENGTH_SHORT).show();
        } else if (result.equals("1")) {
            if (article.getId() != null) {
                MyApplication.onShareSuccess(article.getId());
            }
        }
    }

    // Downloads a small thumbnail of the article image for the share card.
    private class ImageDownloadThread extends Thread {
        /**
         * Threads that a newer broadcast has replaced discard their result here, so a slow older
         * download cannot overwrite a newer thumbnail.
         */
        private void setImageBytes(byte[] bytes) {
            synchronized (ManageArticleFragment.this) {
                if (latestDownload == this) {
                    imageBytes = bytes;
                }
            }
        }

        @Override
        public void run() {
            super.run();
            try {
                if (article != null) {
                    if (article.getImgurl() != null) {
                        // Empty URLs and GIF URLs clear the thumbnail without making a request.
                        if ("".equals(article.getImgurl())) {
                            setImageBytes(null);
                            return;
                        }

                        if (article.getImgurl().endsWith(".gif")) {
                            setImageBytes(null);
                            return;
                        }

                        // The fixed suffix is appended to the image URL as its query string.
                        URL url = new URL(article.getImgurl() + "?imageView2/1/w/100/q/100");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        InputStream inStream = null;
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        try {
                            inStream = conn.getInputStream();
                            // Reads in 1024-byte chunks until read returns -1, collecting the
                            // whole body in memory.
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inStream.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                            outStream.close();
                        } finally {
                            if (inStream != null) {
                                inStream.close();
                            }
                            conn.disconnect();
                        }
                        setImageBytes(outStream.toByteArray());

                        if (logEnabled) {
                            // This logs the array reference, not its contents.
                            Log.e("dbg", "\nmanage \nimg : " + imageBytes);
                        }
                    } else {
                        setImageBytes(null);
                    }
                } else {
                    setImageBytes(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a bad URL or an HTTP error, clears the thumbnail so
                // sharing proceeds without one.
                setImageBytes(null);
            }
        }
    }
}
