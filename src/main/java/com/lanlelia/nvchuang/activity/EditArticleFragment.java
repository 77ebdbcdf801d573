/*
 * Hosts a rich-text editor for writing an article and publishing it to the server. Setup picks one
 * of three modes: an article passed in the intent ("1"), a saved draft ("2") or a blank article
 * ("0"). In mode "1", each image URL in the HTML is downloaded one at a time into a local cache.
 * Each URL is swapped for its local path in htmlContent, and urlReplacements records local path →
 * remote URL. Handler message 0 then loads the HTML into the editor. Publishing turns image paths
 * back into remote URLs, reusing known ones and uploading the rest one by one, then posts the
 * article. onPause saves a draft until publishing succeeds.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.SwitchButton;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.model.ActivityDetailModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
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

public class EditArticleFragment extends AnimatedFragment implements View.OnClickListener {

	private View rootView;
	private RTManager rtManager = null;
	private RTEditText editText;
	private RTToolbar toolbar;

	private String editMode;
	private ActivityDetailModel activityDetail;

	private TextView progressText;

	private TextView TV_tips;
	private LinearLayout llTitle;

	/**
	 * Sent as the "type" request parameter and passed to the success screen; nothing here changes
	 * it from "0".
	 */
	private static String articleType = "0";
	private EditText etTitle;
	private SwitchButton nv_article_switch;

	public CustomProDialog progressDialog;

	private String content;

	private String coverImageUrl;

	/**
	 * Maps a local file path to its remote URL. Image downloads and uploads both add entries, so
	 * publish can skip uploading an image whose path is already known.
	 */
	private Map<String, String> urlReplacements;

	/**
	 * Remote image sources found in an edited article, downloaded in order; imageIndex is the
	 * cursor into this list during the download chain.
	 */
	private ArrayList<String> imageUrls;
	private String htmlContent;
	private int imageIndex;

	private boolean published = false;

	private ArrayList<String> pendingImagePaths;
	/**
	 * uploadIndex is the position of the next pending path to upload. uploadedCount includes
	 * reused images and drives the progress text. totalImageCount counts every image span in the
	 * editor.
	 */
	private int uploadIndex, uploadedCount, totalImageCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_article_fragment, null,
				false);

		RTApi rtApi = new RTApi(getActivity(), new RTProxyImpl(getActivity()),
				new RTMediaFactoryImpl(getActivity(), true));
		// savedInstanceState is handed to RTManager so the editor manager can restore its own
		// state.
		rtManager = new RTManager(rtApi, savedInstanceState);

		// Must run before initViews, which uses progressDialog, editMode and activityDetail.
		initData();

		initViews();

		return rootView;
	}

	private void initData() {
		try {

			// Downloaded images are written into this directory, so it has to exist first.
			File file = new File(Constants.ACTIVITY_FILES);
			if (!file.exists()) {
				file.mkdirs();
			}

			// 获取传递过来的话题的内容
			Intent intent = getActivity().getIntent();
			// 检测是不是从话题列表中点击进入编辑页面的
			if (intent.getSerializableExtra(NewActivityDetailActivity.modelExtra) != null) {
				editMode = "1";// 编辑内容

				activityDetail = (ActivityDetailModel) intent
						.getSerializableExtra(NewActivityDetailActivity.modelExtra);
			} else if (!"".equals(MyApplication.getArticleDraft())) {
				editMode = "2";
				activityDetail = GsonHelper.fromJson(
						MyApplication.getArticleDraft(), ActivityDetailModel.class);
			} else {
				editMode = "0";
				activityDetail = null;
			}

			// The dialog theme is looked up by resource name at runtime.
			progressDialog = new CustomProDialog(
					getContext(),
					getResources().getIdentifier("Theme_dialog", "style",
							getActivity().getPackageName()));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			pendingImagePaths = new ArrayList<String>();
			uploadIndex = 0;
			uploadedCount = 0;
			totalImageCount = 0;
			coverImageUrl = "";
			content = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		try {

			// Shown at once; it is dismissed in the else branch below when there is nothing to
			// load, or by handler message 0 once the content is in the editor.
			progressDialog.showLoading("");

			// The dialog's message view; the upload callbacks write progress text into it.
			progressText = (TextView) progressDialog.findViewById(R.id._txtMsg);

			Button leftButton = (Button) rootView.findViewById(R.id.left_btn);
			TextView middletv = (TextView) rootView.findViewById(R.id.middle_tv);
			Button rightButton = (Button) rootView.findViewById(R.id.right_btn);

			TV_tips = (TextView) rootView.findViewById(R.id.editor_tip_tv);

			llTitle = (LinearLayout) rootView
					.findViewById(R.id.activity_title_ll);
			etTitle = (EditText) rootView.findViewById(R.id.activity_title_et);
			nv_article_switch = (SwitchButton) rootView
					.findViewById(R.id.nv_edit_article_switch);

			ViewGroup toolbarContainer = (ViewGroup) rootView
					.findViewById(R.id.rte_toolbar_container);
			toolbar = (RTToolbar) rootView.findViewById(R.id.rte_toolbar);
			if (toolbar != null) {
				rtManager.registerToolbar(toolbarContainer, toolbar);
			}

			editText = (RTEditText) rootView.findViewById(R.id.rtEditText_1);
			rtManager.registerEditor(editText, true);

			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);

			leftButton.setBackgroundResource(R.drawable.nv_back_selector);

			// Publishing goes through right_text_btn; onClick has no case for right_btn.
			rightButton.setVisibility(View.GONE);

			TextView publishTextButton = (Button) rootView
					.findViewById(R.id.right_text_btn);
			publishTextButton.setVisibility(View.VISIBLE);
			publishTextButton.setText(R.string.publish_topic);
			publishTextButton.setOnClickListener(this);

			rightButton.setOnClickListener(this);

			middletv.setText("发表文章");
			rightButton.setBackgroundResource(R.mipmap.ic_action_publish);

			urlReplacements = new HashMap<String, String>();

			// A model whose title is null is handled like a blank article.
			if (activityDetail != null && activityDetail.getTitle() != null) {
				imageUrls = new ArrayList<String>();
				imageIndex = 0;

				if ("".equals(activityDetail.getTitle())) {
					middletv.setText("发表文章");
				} else {
					middletv.setText(activityDetail.getTitle());
				}

				etTitle.setText(activityDetail.getTitle());
				CharSequence text = etTitle.getText();
				// Moves the cursor to the end of the restored title.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}

				content = activityDetail.getContent();
				coverImageUrl = activityDetail.getImgurl();
				htmlContent = activityDetail.getContent();

				// Draft HTML is loaded as is, without fetching its images.
				if ("2".equals(editMode)) {
					handler.sendEmptyMessage(0);
				} else if ("1".equals(editMode)) {
					// Each <img> becomes an ImageSpan whose source is the src attribute, which
					// collects the remote image URLs.
					Spanned spanned = Html
							.fromHtml(activityDetail.getContent());
					ImageSpan[] spans = spanned.getSpans(0, spanned.length(),
							ImageSpan.class);
					for (ImageSpan span : spans) {
						imageUrls.add(span.getSource());
					}
					if (imageUrls != null && imageUrls.size() > 0) {
						new LoadImagesTask().execute();
					} else {
						handler.sendEmptyMessage(0);
					}

				}

			} else {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cache file name is the URL's MD5 plus an extension. If the last path segment contains a
	 * dot, the text from the URL's last "." is used, so ".../a/pic.png" gives md5 + ".png".
	 * Otherwise ".jpg" is appended, so ".../a/pic" gives md5 + ".jpg".
	 */
	private void loadImage(final String url) {
		try {
			String newName = MD5.toMD5(url)
					+ (url.substring(url.lastIndexOf("/")).contains(".") ? url
							.substring(url.lastIndexOf(".")) : ".jpg");

			final String filePath = Constants.ACTIVITY_FILES + newName;
			File file = new File(filePath);

			// A cached file is used directly and the chain moves on synchronously; otherwise the
			// download callbacks continue the chain.
			if (file.exists()) {
				// replace swaps every occurrence of the URL for the local path, so the editor
				// shows the cached file.
				if (htmlContent.contains(url)) {
					urlReplacements.put(file.getAbsolutePath(), url);
					htmlContent = htmlContent.replace(url,
							file.getAbsolutePath());
				}
				// After the last URL, message 0 loads the rewritten HTML.
				imageIndex += 1;
				if (imageIndex < imageUrls.size()) {
					loadImage(imageUrls.get(imageIndex));
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				downloadImage(url, newName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Message 0 loads the (locally rewritten) HTML into the editor
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Loads the HTML into the editor as rich text.
				editText.setRichTextEditing(true, htmlContent);
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only starts the chain with the first URL; the later images are reached from loadImage and
	 * the download callbacks. The result is always null, and onPostExecute does nothing beyond the
	 * base call.
	 */
	private class LoadImagesTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return loadImagesInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishLoading(result);
		}

		protected String loadImagesInBackground(String... params) {
			loadImage(imageUrls.get(0));
			return null;
		}

		protected void finishLoading(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Success, failure and a thrown exception all advance imageIndex and either continue or send
	 * message 0, so one bad image does not stop the chain. An image that fails to download keeps
	 * its remote URL in htmlContent.
	 */
	private void downloadImage(final String url, String fileName) {
		try {

			ApiRequest.download(url, Constants.ACTIVITY_FILES + fileName,
					new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// The downloaded file's absolute path replaces the URL, and the pair
							// is stored for the reverse swap at publish time.
							if (htmlContent.contains(url)) {
								urlReplacements.put(t.getAbsolutePath(), url);
								htmlContent = htmlContent.replace(url,
										t.getAbsolutePath());
							}

							imageIndex += 1;
							if (imageIndex < imageUrls.size()) {
								loadImage(imageUrls.get(imageIndex));
							} else {
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							imageIndex += 1;
							if (imageIndex < imageUrls.size()) {
								loadImage(imageUrls.get(imageIndex));
							} else {
								handler.sendEmptyMessage(0);
							}
						}

					});
			// Checked right after the asynchronous download starts, before its callback has run.
			if (imageIndex == imageUrls.size()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			imageIndex += 1;
			if (imageIndex < imageUrls.size()) {
				loadImage(imageUrls.get(imageIndex));
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	private void publish() {

		try {

			String title = etTitle.getText().toString().trim();
			// The HTML is read here and rewritten below as image paths are resolved.
			content = editText.getText(RTFormat.HTML);
			if ("".equals(title)) {
				showTextWithAnimation(llTitle, TV_tips, "您还没有填写主题");
			} else if ("".equals(content)) {
				showTextWithAnimation(editText, TV_tips, "您还没有填写内容");
			} else {

				progressDialog.showLoading("");

				// Counters and the pending list are reset so that a second tap on publish starts
				// fresh.
				uploadIndex = 0;
				uploadedCount = 0;
				totalImageCount = 0;
				coverImageUrl = "";

				pendingImagePaths.clear();

				Spannable text = editText.getText();
				MediaSpan[] spans = text.getSpans(0, text.length(),
						MediaSpan.class);
				for (MediaSpan span : spans) {
					RTMedia media = span.getMedia();
					if (media instanceof RTImage) {
						totalImageCount += 1;
						String path = media.getFilePath(RTFormat.SPANNED);
						// 检测是否编辑话题
						if (activityDetail == null
								|| activityDetail.getTitle() == null) {
							pendingImagePaths.add(path);
						} else {
							// 检测是不是已经有已上传的图片路径，如果有就跳过这个步骤，如果没有就上传
							if (urlReplacements.containsKey(path)) {
								if (content.contains(path)) {
									uploadedCount += 1;
									content = content.replace(path,
											urlReplacements.get(path));
								}
							} else {
								pendingImagePaths.add(path);
							}
						}

					}
				}

				// Uploads run one after another: each success starts the next, and the last one
				// calls submitArticle.
				if (pendingImagePaths.size() > 0) {
					uploadImage(pendingImagePaths.get(0));
				} else {
					submitArticle();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * uploadIndex is increased before the upload starts, so inside the callbacks it already points
	 * at the next path. For pending [a, b]: a sets it to 1, then success uploads b and sets it to
	 * 2; after b, 2 < 2 is false, so the article is submitted.
	 */
	private void uploadImage(final String path) {
		try {

			uploadIndex += 1;
			uploadedCount += 1;

			// With a single image, progress is shown as a percentage; otherwise as "done/total".
			if (totalImageCount == 1) {
				progressText.setText("正在上传 2%");

			} else {
				progressText.setText("正在上传 " + uploadedCount + "/"
						+ totalImageCount);
			}
			// The upload key is the file name without spaces.
			final String imageName = path.substring(path.lastIndexOf("/") + 1)
					.replace(" ", "");

			imageName.trim();

			// A new upload token is fetched for every image and kept in MyApplication.uploadToken.
			MyApplication.uploadToken = Token
					.getUploadToken(MyApplication.bucketName);

			PutExtra extra = new PutExtra();

			extra.params = new HashMap<String, String>();
			extra.params.put("x:a", "测试中文信息");
			IO.putFile(MyApplication.uploadToken, imageName, new File(path),
					extra, new JSONObjectRet() {

						@Override
						public void onProcess(long progress, long total) {
							super.onProcess(progress, total);
							if (totalImageCount == 1) {
								// Integer arithmetic: 512 of 1024 bytes gives 512*100/1024 = 50,
								// and the *100/100 leaves 50 unchanged.
								progressText.setText("正在上传 "
										+ (progress * 100 / total) * 100 / 100
										+ "%");
							} else {
								progressText.setText("正在上传 " + uploadedCount
										+ "/" + totalImageCount + "   "
										+ (progress * 100 / total) * 100 / 100
										+ "%");
							}
						}

						@Override
						public void onSuccess(JSONObject res) {
							String key = "";
							key = res.optString("key", "");

							// The public URL is the configured image domain plus the key returned
							// by the upload.
							String imageURL = "http://"
									+ MyApplication.imageDomain
									+ "/" + key;

							if (content.contains(path)) {
								// 替换为网络地址
								content = content.replace(path, imageURL);
							}

							// Recorded so that a later publish, for example after a failed submit,
							// reuses the URL instead of uploading again.
							urlReplacements.put(path, imageURL);

							if (pendingImagePaths.size() > 1
									&& uploadIndex < pendingImagePaths.size()) {
								uploadImage(pendingImagePaths.get(uploadIndex));
							} else {
								uploadIndex = 0;
								submitArticle();
							}

						}

						@Override
						public void onFailure(QiniuException e) {
							// The chain stops here. The dialog closes, and tapping publish again
							// rebuilds the queue from the start.
							uploadIndex = 0;
							Toast.makeText(getContext(), "网络错误",
									Toast.LENGTH_SHORT).show();
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			uploadIndex = 0;
		}
	}

	/**
	 * The cover image is the first <img> in the final content; when there is none, the empty
	 * string is sent.
	 */
	private void submitArticle() {

		try {

			Spanned spanned = Html.fromHtml(content);
			ImageSpan[] spans = spanned.getSpans(0, spanned.length(),
					ImageSpan.class);
			if (spans.length > 0) {
				coverImageUrl = spans[0].getSource();
			} else {
				coverImageUrl = "";
			}

			AjaxCallBack<String> json = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);

					try {

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The response body goes through ResponseDecoder before JSON parsing; a
						// "result" of "0" means success.
						JSONObject allRead = new JSONObject(ResponseDecoder
								.decode(t));
						if ("0".equals(allRead.getString("result"))) {

							// Setting published keeps onPause from saving this article as a new
							// draft, and the stored draft is cleared.
							published = true;

							MyApplication.setArticleDraft("");

							if (allRead.getString("data") != null) {
								JSONObject data = new JSONObject(allRead
										.getString("data"));
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										DeliverSuccessActivity.class);

								intent.putExtra(
										DeliverSuccessActivity.extraId,
										data.getString("id"));
								intent.putExtra(
										DeliverSuccessActivity.extraTitle,
										etTitle.getText().toString());

								// The summary for the success screen is the plain text of the
								// HTML, cut to its first 50 characters.
								String textContent = Html.fromHtml(content)
										.toString().trim();
								if (textContent.length() > 50) {
									textContent = "" + textContent.substring(0,
											50);
								}

								intent.putExtra(
										DeliverSuccessActivity.extraContent,
										textContent);
								intent.putExtra(
										DeliverSuccessActivity.extraImage,
										coverImageUrl);
								intent.putExtra(
										DeliverSuccessActivity.extraType,
										articleType);
								intent.putExtra(DeliverSuccessActivity.extraUrl,
										data.getString("url"));
								getActivity().startActivity(intent);
								getActivity().finish();
							}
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
					Toast.makeText(getContext(), "网络错误",
							Toast.LENGTH_SHORT).show();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			};

			// The request always has action "articleEdit", save "add" and id "0"; is_issue is "1"
			// when the switch is on.
			JSONObject params = new JSONObject();
			params.put("action", "articleEdit");
			params.put("save", "add");
			params.put("user_id", MyApplication.getCurrentUserId());
			params.put("id", "0");
			params.put("title", etTitle.getText().toString().trim());
			params.put("type", articleType);
			params.put("start_time", "");
			params.put("end_time", "");
			params.put("content", content);
			params.put("site", "");
			params.put("imgurl", coverImageUrl);
			params.put("is_issue", nv_article_switch.isChecked() ? "1" : "0");
			ApiRequest.postToServer(params.toString(), json);

		} catch (JSONException e) {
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
				publish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Editor and toolbar are unregistered before RTManager is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (rtManager != null) {
			rtManager.unregisterEditor(editText);
			rtManager.unregisterToolbar(toolbar);
			rtManager.onDestroy(true);
		}
		if (rootView != null) {
			rootView = null;
		}
	}

	/**
	 * Until publishing succeeds, the title and editor HTML are saved as a JSON draft with a blank
	 * image URL. initData restores it as mode "2" when no model is passed in.
	 */
	@Override
	public void onPause() {
		super.onPause();

		try {
			if (!published) {
				ActivityDetailModel activityModel = new ActivityDetailModel();

				activityModel.setTitle(etTitle.getText().toString());
				activityModel.setImgurl("");

				activityModel.setContent(editText.getText(RTFormat.HTML));

				String articleJson = GsonHelper.toJson(activityModel);
				MyApplication.setArticleDraft(articleJson);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
