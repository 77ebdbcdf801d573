/*
 * Runs the screen for writing and publishing an activity with a title, start and end time, place,
 * rich-text body and sign-up fields. initData picks a source and a mode: an ActivityDetailModel
 * passed in the launching Intent (mode "1"), a saved draft (mode "2"), or nothing (mode "0").
 * initViews fills the form, and for mode "1" walks the body's image URLs through cacheImage and
 * downloadImage so remote images become local files before the handler loads the HTML into the
 * editor. On publish, local images are uploaded one at a time with IO.putFile, their paths in
 * editorHtml are swapped for remote URLs, and submitArticle posts the result. onPause stores
 * unpublished input as a draft JSON string.
 */
package com.lanlelia.nvchuang.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.lanlelia.nvchuang.model.CustomActivityApplyModel;
import com.lanlelia.nvchuang.model.EditorImageUrlModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.tls.tools.MD5;

/**
 * 编辑活动Fragment
 *
 */
public class EditActivityFragment extends AnimatedFragment implements
		View.OnClickListener, OnDateSetListener {
	/**
	 * Sent to ApplySetActivity both as the request code and in an extra, and matched again in
	 * onActivityResult.
	 */
	private static final int applySetRequestCode = 10911;

	private View rootView;// 缓存Fragment view

	private RTManager rtManager;
	private RTEditText editor;
	private RTToolbar toolbar;
	private EditText titleEditText;
	private LinearLayout startTimeLayout;
	private TextView startTimeText;
	private LinearLayout endTimeLayout;
	private TextView endTimeText;
	private LinearLayout placeLayout;
	private EditText placeEditText;
	private SwitchButton issueSwitch;
	private String contentHtml; // 本地保存的内容
	private String editorHtml; // 替换标签后的内容
	private ActivityDetailModel activityDetail;
	private String detailMode;// 模式1：详情模式（有数据）；模式2：草稿模式（有草稿）；模式0：发布模式（无数据）
	private ArrayList<String> imageSpanUrls;// 图片标签url数组
	private int imageIndex;// 遍历标签数组的索引
	private ArrayList<EditorImageUrlModel> uploadedImages; // 对应本地路径和远程url的键值对
	private EditorImageUrlModel imageUrlModel; // 编辑中上传的单个图片数据

	private ArrayList<String> localImagePaths; // 本地图片路径数组
	private String coverImageUrl;
	private TextView tipText;
	private int uploadIndex;// 上传队列遍历索引
	private int uploadDoneCount;// 上传成功的数量
	private int uploadTotal;// 上传总数

	private TextView applyStatusText;
	private ArrayList<String> applyIds;// 报名id数组
	private int applyCount;// 报名字段的总数，用于构造报名的本地id

	public CustomProDialog progressDialog;
	private TextView progressMsgText;
	private TimePickerDialog.Builder timePickerBuilder;
	/**
	 * Both held in milliseconds; 0 means not chosen yet. The server fields and draft store
	 * seconds, so they are divided or multiplied by 1000 at those points.
	 */
	private long startTime, endTime;
	private int pickerTarget; // 时间选择的目标，0为startTime，1为endTime
	private SimpleDateFormat dateFormat;

	/**
	 * Sent as the "type" field in the publish request and passed on to DeliverSuccessActivity.
	 */
	private static String activityType = "1";

	/**
	 * Set only after the server accepts the post, so onPause stops writing a draft once the
	 * activity is published.
	 */
	private boolean published = false;

	private LinearLayout titleLayout;

	/**
	 * Loads the final contentHtml into the editor and closes the progress dialog. Message 0 is
	 * sent when the image-caching chain finishes, or at once when there is nothing to download.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 图片下载缓存完成的提示
				editor.setRichTextEditing(true, contentHtml);
				progressDialog.dismiss();
				break;

			default:
				break;
			}

		}
	};

	public EditActivityFragment() {

	}

	/**
	 * The inflated view is kept in rootView and reused if the view is created again. A new
	 * RTManager is built on each call from savedInstanceState.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.edit_activity_fragment, null,
					false);
		}

		RTApi rtApi = new RTApi(getActivity(),
				new RTProxyImpl(getActivity()),
				new RTMediaFactoryImpl(getActivity(), true));
		rtManager = new RTManager(rtApi, savedInstanceState);

		// initData must run first: initViews uses the progress dialog, dateFormat, applyIds and
		// activityDetail that it sets up.
		initData();
		initViews();

		return rootView;
	}

	private void initData() {
		try {
			// Creates the local folder that cacheImage and downloadImage write image files into.
			File saveFile = new File(Constants.ACTIVITY_FILES);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}

			applyCount = 0;

			Intent intent = getActivity().getIntent();
			// An Intent extra takes priority over any saved draft. A draft is used only when the
			// stored draft string is not empty.
			if (intent.getSerializableExtra(NewActivityDetailActivity.modelExtra) != null) {
				// 模式1：详情模式（有数据）；
				detailMode = "1";
				// 从详情传递来的数据，包括原始内容、附件组等
				activityDetail = (ActivityDetailModel) intent
						.getSerializableExtra(NewActivityDetailActivity.modelExtra);

				fillApplyNames();

			} else {
				if (!"".equals(MyApplication.getDraft())) {// 模式2：草稿模式（有草稿）；
					detailMode = "2";
					// 从草稿序列化恢复的对象
					activityDetail = GsonHelper.fromJson(
							MyApplication.getDraft(), ActivityDetailModel.class);
				} else {// 模式0：发布模式（无数据）；
					detailMode = "0";
					activityDetail = null;
				}
			}

			timePickerBuilder = new TimePickerDialog.Builder();
			timePickerBuilder.setCallBack(this);
			timePickerBuilder.setCancelStringId("取消");
			timePickerBuilder.setSureStringId("确认");
			timePickerBuilder.setTitleStringId("选择时间");
			timePickerBuilder.setCyclic(false);
			timePickerBuilder.setCurrentMillseconds(System.currentTimeMillis());
			timePickerBuilder
					.setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg));
			timePickerBuilder.setType(Type.ALL);
			timePickerBuilder.setWheelItemTextNormalColor(getResources().getColor(
					R.color.timetimepicker_default_text_color));
			timePickerBuilder.setWheelItemTextSelectorColor(getResources().getColor(
					R.color.timepicker_toolbar_bg));
			timePickerBuilder.setWheelItemTextSize(12);

			// Only used to show times in the two time fields. Parsing of stored times uses the
			// numeric seconds values instead.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);

			startTime = 0;
			endTime = 0;
			pickerTarget = 0;

			progressDialog = new CustomProDialog(getActivity(),
					getResources().getIdentifier("Theme_dialog", "style",
							getActivity().getPackageName()));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			localImagePaths = new ArrayList<String>();
			uploadIndex = 0;
			uploadDoneCount = 0;
			uploadTotal = 0;

			coverImageUrl = "";
			editorHtml = "";

			// The existing sign-up ids are reused when the model has them. Otherwise an empty list
			// keeps applyIds.size() in initViews from failing.
			if (activityDetail != null && activityDetail.getApplyIds() != null) {
				applyIds = activityDetail.getApplyIds();
			} else {
				applyIds = new ArrayList<String>();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 为每个报名字段生成本地id（"N"加序号），并将状态置为0
	 */
	private void fillApplyNames() {
		// Gives each incoming sign-up field a local id in sequence, for example three fields
		// become "N1", "N2" and "N3", and applyCount ends at 3. applyCount is later passed to
		// ApplySetActivity so new fields keep counting from there. buildApplyJson treats ids
		// starting with "N" as new fields.
		if (activityDetail.getFrom() != null
				&& activityDetail.getFrom().size() > 0) {
			for (CustomActivityApplyModel model : activityDetail
					.getFrom()) {
				applyCount++;
				model.setId("N" + applyCount)
						;
				model.setStatus("0");
			}
		}

		DebugLog.trace("from", "" + activityDetail.getFrom());

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initViews() {
		try {
			// The dialog stays up while existing content is prepared. It is closed in the else
			// branch when there is no data, or by the handler once the editor is loaded.
			progressDialog.showWithMessage("");
			progressMsgText = (TextView) progressDialog
					.findViewById(R.id._txtMsg);

			// 左右按钮
			Button leftBtn = (Button) rootView.findViewById(R.id.left_btn);
			TextView middleTv = (TextView) rootView.findViewById(R.id.middle_tv);
			Button rightBtn = (Button) rootView.findViewById(R.id.right_btn);
			Button rightTextBtn = (Button) rootView
					.findViewById(R.id.right_text_btn);

			tipText = (TextView) rootView.findViewById(R.id.editor_tip_tv);
			titleLayout = (LinearLayout) rootView.findViewById(R.id.activity_title_ll);
			titleEditText = (EditText) rootView
					.findViewById(R.id.activity_title_et);
			startTimeLayout = (LinearLayout) rootView
					.findViewById(R.id.activity_start_time_ll);
			startTimeText = (TextView) rootView
					.findViewById(R.id.activity_start_time_tv);
			endTimeLayout = (LinearLayout) rootView
					.findViewById(R.id.activity_end_time_ll);
			endTimeText = (TextView) rootView
					.findViewById(R.id.activity_end_time_tv);
			placeLayout = (LinearLayout) rootView
					.findViewById(R.id.activity_place_ll);
			placeEditText = (EditText) rootView
					.findViewById(R.id.activity_place_et);
			issueSwitch = (SwitchButton) rootView
					.findViewById(R.id.nv_edit_activity_switch);

			ViewGroup toolbarContainer = (ViewGroup) rootView
					.findViewById(R.id.rte_toolbar_container);
			toolbar = (RTToolbar) rootView.findViewById(R.id.rte_toolbar);
			if (toolbar != null) {
				// add toolbar either to the Activity or a dedicated container
				rtManager.registerToolbar(toolbarContainer, toolbar);
			}
			// editor
			editor = (RTEditText) rootView.findViewById(R.id.rtEditText_1);
			rtManager.registerEditor(editor, true);

			LinearLayout applySetLayout = (LinearLayout) rootView
					.findViewById(R.id.activity_apply_set_ll);

			applyStatusText = (TextView) rootView
					.findViewById(R.id.activity_apply_set_status_tv);

			leftBtn.setOnClickListener(this);
			rightBtn.setOnClickListener(this);
			startTimeText.setOnClickListener(this);
			endTimeText.setOnClickListener(this);
			applySetLayout.setOnClickListener(this);

			leftBtn.setBackgroundResource(R.drawable.nv_back_selector);
			rightBtn.setBackgroundResource(R.mipmap.ic_action_publish);
			rightBtn.setVisibility(View.GONE);
			rightTextBtn.setVisibility(View.VISIBLE);
			rightTextBtn.setText(R.string.publish_topic);
			rightTextBtn.setOnClickListener(this);

			rightBtn.setOnClickListener(this);
			middleTv.setText("发布活动");

			uploadedImages = new ArrayList<EditorImageUrlModel>();
			imageUrlModel = new EditorImageUrlModel();

			// Only a model with a title is treated as existing content. A model created only by
			// onActivityResult for sign-up fields has no title and falls through to the blank
			// form.
			if (activityDetail != null
					&& activityDetail.getTitle() != null) {
				imageSpanUrls = new ArrayList<String>();
				imageIndex = 0;

				titleEditText.setText(activityDetail.getTitle());
				CharSequence text = titleEditText.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					// Moves the cursor to the end of the restored title.
					Selection.setSelection(spanText, text.length());
				}
				// Stored times are seconds as text. For example "1500000000" becomes 1500000000000
				// ms. A stored "0" keeps the field empty.
				startTime = 1000 * Long
						.parseLong(activityDetail.getStartTime());
				if (0 == startTime) {
					startTimeText.setText("");
				} else {
					startTimeText
							.setText(dateFormat.format(new Date(startTime)));
				}
				endTime = 1000 * Long
						.parseLong(activityDetail.getEndTime());
				if (0 == endTime) {
					endTimeText.setText("");
				} else {
					endTimeText.setText(dateFormat.format(new Date(endTime)));
				}

				editorHtml = activityDetail.getContent();
				coverImageUrl = activityDetail
						.getImgurl();

				placeEditText
						.setText(activityDetail.getSite());

				contentHtml = activityDetail.getContent();

				// A draft body already points at local files, so it is loaded as is. Detail mode
				// first gathers each img src from the HTML so remote images can be cached locally.
				if ("2".equals(detailMode)) {
					handler.sendEmptyMessage(0);
				} else if ("1".equals(detailMode)) {
					Spanned spanned = Html.fromHtml(activityDetail.getContent());
					ImageSpan[] imageSpans = spanned.getSpans(0,
							spanned.length(), ImageSpan.class);
					for (ImageSpan imageSpan : imageSpans) {
						imageSpanUrls.add(imageSpan.getSource());
					}
					// With no images, the editor is loaded at once. Otherwise the caching chain
					// starts with the first URL and ends by sending message 0 itself.
					if (imageSpanUrls != null && imageSpanUrls.size() > 0) {
						new ImageDownloadTask().execute();
					} else {
						handler.sendEmptyMessage(0);
					}
				}

				if (applyIds.size() > 0) {
					applyStatusText.setVisibility(View.VISIBLE);
				} else {
					applyStatusText.setVisibility(View.GONE);
				}

			} else {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the image chain away from the UI thread. Its result is always null, and the editor is
	 * loaded by the handler message at the end of the chain, not in onPostExecute.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls) {
			return downloadFirstImage(urls);
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloadResult(result);
		}

		/**
		 * Only the first URL is passed in. cacheImage moves on to the later ones through
		 * imageIndex, in its own recursion and in the download callbacks.
		 */
		protected String downloadFirstImage(String... urls) {
			cacheImage(imageSpanUrls.get(0));
			return null;
		}

		protected void onDownloadResult(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * 图片缓存，编辑本地：如果有本地文件则不下载；如果没有，则下载并缓存到本地并且存储本地路径和远程URL的键值对
	 *
	 * @param imgUrl 图片的远程URL
	 */
	private void cacheImage(final String imgUrl) {
		try {
			// The local file name is the MD5 of the URL plus the extension of its last path
			// segment. For example ".../a/pic.png" gives "<md5>.png", and ".../a/pic" with no dot
			// gives "<md5>.jpg". So the same URL always maps to the same cached file.
			String dirName = MD5.toMD5(imgUrl);
			String sub = imgUrl.substring(imgUrl.lastIndexOf("/"));
			if (sub.contains(".")) {
				dirName += sub.substring(sub.lastIndexOf("."));
			} else {
				dirName += ".jpg";
			}
			File imageFile = new File(Constants.ACTIVITY_FILES + dirName);
			if (imageFile.exists()) {
				// A local path is recorded only when the URL still appears in contentHtml. Each
				// match is replaced with the local file path, and the local/remote pair is added
				// to uploadedImages so publish can map the path back without uploading again.
				if (contentHtml.contains(imgUrl)) {
					imageUrlModel = new EditorImageUrlModel();
					imageUrlModel.setLocalPath(imageFile
							.getAbsolutePath());
					imageUrlModel.setRemoteUrl(imgUrl);
					uploadedImages.add(imageUrlModel);
					contentHtml = contentHtml.replace(imgUrl,
							imageFile.getAbsolutePath());
				}
				// Steps to the next URL, or ends the chain with message 0 after the last one. The
				// same step is repeated in each download callback and in the catch block so every
				// path reaches the handler.
				imageIndex++;
				if (imageIndex < imageSpanUrls.size()) {
					cacheImage(imageSpanUrls.get(imageIndex));
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				downloadImage(imgUrl, dirName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads into the same file name cacheImage checked, so a later edit of the same content
	 * finds it and skips the download.
	 */
	private void downloadImage(final String imgUrl, String dirName) {
		try {
			ApiRequest.download(imgUrl,
					Constants.ACTIVITY_FILES + dirName,
					new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// Mirrors the cached branch of cacheImage. The downloaded file's path
							// replaces the URL in contentHtml and is recorded in uploadedImages.
							if (contentHtml.contains(imgUrl)) {
								imageUrlModel = new EditorImageUrlModel();
								imageUrlModel.setLocalPath(t
										.getAbsolutePath());
								imageUrlModel.setRemoteUrl(imgUrl);
								uploadedImages.add(imageUrlModel);
								contentHtml = contentHtml.replace(imgUrl,
										t.getAbsolutePath());
							}
							imageIndex++;
							if (imageIndex < imageSpanUrls.size()) {
								cacheImage(imageSpanUrls.get(imageIndex));
							} else {
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failed download is skipped. Its remote URL stays in contentHtml,
							// so that image keeps pointing at the server.
							imageIndex++;
							if (imageIndex < imageSpanUrls.size()) {
								cacheImage(imageSpanUrls.get(imageIndex));
							} else {
								handler.sendEmptyMessage(0);
							}
						}

					});

			if (imageIndex == imageSpanUrls.size()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			imageIndex++;
			if (imageIndex < imageSpanUrls.size()) {
				cacheImage(imageSpanUrls.get(imageIndex));
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 点击发布按钮触发上传队列，开始上传第一张图，上传时百分比显示
	 */
	private void publish() {
		try {

			String title = titleEditText.getText().toString().trim();
			String startTime = startTimeText.getText().toString().trim();
			String endTime = endTimeText.getText().toString().trim();
			String site = placeEditText.getText().toString().trim();
			editorHtml = editor.getText(RTFormat.HTML);

			if ("".equals(title)) {
				showTextWithAnimation(titleLayout, tipText, "您还没有填写标题");
			} else if ("".equals(startTime)) {
				showTextWithAnimation(startTimeLayout, tipText, "您还没有选择开始时间");
			} else if ("".equals(endTime)) {
				showTextWithAnimation(endTimeLayout, tipText, "您还没有选择结束时间");
			} else if ("".equals(site)) {
				showTextWithAnimation(placeLayout, tipText, "您还没有填写地点");
			} else if (this.endTime < this.startTime) {
				showTextWithAnimation(endTimeLayout, tipText,
						"结束时间不能早于开始时间");
			} else if ("".equals(editorHtml)) {
				showTextWithAnimation(editor, tipText, "您还没有填写活动详情");
			} else {
				progressDialog.showWithMessage("");
				coverImageUrl = "";

				// Resets the upload queue and counters so a second press of publish starts clean.
				localImagePaths.clear();
				uploadIndex = 0;
				uploadDoneCount = 0;
				uploadTotal = 0;

				Spannable spanText = editor.getText();
				MediaSpan[] mediaSpans = spanText.getSpans(0,
						spanText.length(), MediaSpan.class);
				// Counts every image in the editor toward uploadTotal and decides, image by image,
				// whether it still needs uploading.
				for (MediaSpan mediaSpan : mediaSpans) {
					RTMedia media = mediaSpan.getMedia();
					if (media instanceof RTImage) {
						uploadTotal++;
						String currentImageUrl = media.getFilePath(RTFormat.SPANNED);
						// In edit mode, an image already listed in uploadedImages, whether
						// downloaded or uploaded earlier, has its local path replaced by the known
						// remote URL and counts as done. For example, with three images of which
						// one is known, uploadDoneCount is 1 and two paths are queued.
						if (activityDetail != null && activityDetail.getTitle() != null) {// 编辑模式
							int flag = 0;
							for (EditorImageUrlModel imageModel : uploadedImages) {
								if (imageModel.getLocalPath().equals(
										currentImageUrl)) {
									flag++;
									if (editorHtml.contains(currentImageUrl)) {
										uploadDoneCount++;
										editorHtml = editorHtml.replace(
												currentImageUrl,
												imageModel.getRemoteUrl());									}
								}
							}
							if (flag == 0) {
								localImagePaths.add(currentImageUrl);
							}
						} else { // 发布模式
							localImagePaths.add(currentImageUrl);
						}
					}
				}

				// Uploads start with the first queued path, and uploadImage moves through the
				// rest. With nothing to upload, the post is sent at once.
				if (localImagePaths.size() > 0) {
					uploadImage(localImagePaths.get(0));
				} else {
					submitArticle();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片上传 单线程上传
	 *
	 * @param imagePath 本地图片路径
	 */
	private void uploadImage(final String imagePath) {
		try {
			// The counters go up before the upload starts, so the label shows the image now in
			// progress. Continuing the example above, the first upload shows "2/3", and
			// uploadIndex then points at the next queued path.
			uploadDoneCount++;
			uploadIndex++;

			// With a single image, a percentage is shown instead of a count, starting from a fixed
			// small value until progress arrives.
			if (this.uploadTotal == 1) {
				progressMsgText.setText("正在上传 " + 2 + "%");
			} else {
				progressMsgText.setText("正在上传 " + uploadDoneCount + "/"
						+ uploadTotal);
			}

			// The storage key is the file name with spaces removed. For example "/x/my pic.jpg"
			// gives "mypic.jpg".
			String key = imagePath.substring(imagePath.lastIndexOf("/") + 1)
					.replace(" ", "").trim();
			MyApplication.uploadToken = Token
					.getUploadToken(MyApplication.bucketName);

			PutExtra extra = new PutExtra();
			extra.params = new HashMap<String, String>();
			extra.params.put("x:a", "测试中文信息");
			IO.putFile(MyApplication.uploadToken, key, new File(imagePath),
					extra, new JSONObjectRet() {
						@Override
						public void onProcess(long current, long total) {
							// The upload progress

							super.onProcess(current, total);
							// Integer percent, for example 512 of 2048 bytes gives 25. The extra
							// multiply and divide by 100 leave the value unchanged.
							if (uploadTotal == 1) {
								progressMsgText.setText("正在上传 "
										+ ((current * 100 / total) * 100) / 100
										+ "%");
							} else {
								progressMsgText.setText("正在上传 "
										+ uploadDoneCount
										+ "/"
										+ uploadTotal
										+ "   "
										+ (((current * 100 / total) * 100) / 100)
										+ "%");
							}

						}

						@Override
						public void onSuccess(JSONObject response) {
							// The public URL is built from the key returned by the server and
							// MyApplication.imageDomain, and it replaces the local path in
							// editorHtml. It is also recorded so a later publish in the same
							// session can skip this file.
							String fileName = response.optString("key", "");
							String url = "http://"
									+ MyApplication.imageDomain
									+ "/" + fileName;
							if (editorHtml.contains(imagePath)) {
								editorHtml = editorHtml.replace(imagePath, url);
							}
							imageUrlModel = new EditorImageUrlModel();
							imageUrlModel.setLocalPath(imagePath);
							imageUrlModel.setRemoteUrl(url);
							uploadedImages.add(imageUrlModel);

							// Moves to the next queued path while uploadIndex is still inside the
							// list. After the last one, the post is submitted.
							if (localImagePaths.size() > 1
									&& uploadIndex < localImagePaths.size()) {
								uploadImage(localImagePaths.get(uploadIndex));
							} else {
								uploadIndex = 0;
								submitArticle();// 所有图片上传完成应调用文章发布接口
							}

						}

						@Override
						public void onFailure(QiniuException e) {
							// A failed upload stops the queue and closes the dialog, and the post
							// is not sent. Pressing publish again rebuilds the queue, and finished
							// uploads are matched through uploadedImages.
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

	private void submitArticle() {
		try {
			if (!progressDialog.isShowing()) {
				progressDialog.showWithMessage("");
			}
			// The cover image is the src of the first img in the final HTML, by then a remote URL,
			// or empty when the body has no image.
			Spanned spanned = Html.fromHtml(editorHtml);
			ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
					ImageSpan.class);
			if (imageSpans.length > 0) {
				coverImageUrl = imageSpans[0].getSource();
			} else {
				coverImageUrl = "";
			}

			AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					try {
						JSONObject json = new JSONObject(
								ResponseDecoder.decode(t));
						DebugLog.trace("json", "" + json);
						// Result "0" means accepted. The draft is cleared and published is set so
						// onPause does not save it again. The success screen then gets the new id
						// and URL from "data" together with the local form values.
						if ("0".equals(json.getString("result"))) {
							published = true;
							MyApplication.setDraft("");
							if (json.getString("data") != null) {
								JSONObject dataObj = new JSONObject(
										json.getString("data"));
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										DeliverSuccessActivity.class);

								intent.putExtra(DeliverSuccessActivity.extraId,
										dataObj.getString("id"));
								intent.putExtra(
										DeliverSuccessActivity.extraTitle,
										titleEditText.getText().toString());
								// The summary is the body as plain text with newlines removed.
								String summary = Html.fromHtml(editorHtml)
										.toString();
								summary = summary.trim().replace("\n", "");
								intent.putExtra(
										DeliverSuccessActivity.extraContent,
										summary);
								intent.putExtra(
										DeliverSuccessActivity.extraImage,
										coverImageUrl);
								intent.putExtra(
										DeliverSuccessActivity.extraType,
										activityType);
								intent.putExtra(DeliverSuccessActivity.extraUrl,
										dataObj.getString("url"));
								intent.putExtra(
										DeliverSuccessActivity.extraStartTime, ""
												+ startTime/1000);
								intent.putExtra(
										DeliverSuccessActivity.extraEndTime,
										"" + endTime/1000);
								intent.putExtra(
										DeliverSuccessActivity.extraSite,
										placeEditText.getText().toString().trim());

								getActivity().startActivity(intent);
								getActivity().finish();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(getContext(), "网络错误 :(",
							Toast.LENGTH_SHORT).show();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			};

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "articleEdit");
			jsonObject.put("save", "add");
			jsonObject.put("user_id", MyApplication.getCurrentUserId());
			jsonObject.put("id", "0");
			jsonObject.put("title", titleEditText.getText().toString().trim());
			jsonObject.put("type", activityType);
			// Milliseconds go back to seconds with integer division, for example 1500000000999
			// becomes "1500000000".
			jsonObject.put("start_time", "" + startTime/1000);
			jsonObject.put("end_time", "" + endTime/1000);
			jsonObject.put("content", editorHtml);
			jsonObject.put("site", placeEditText.getText().toString().trim());
			jsonObject.put("imgurl", coverImageUrl);
			// Only new sign-up fields go in, as a JSON array string built by buildApplyJson.
			jsonObject.put("froms", buildApplyJson());
			jsonObject.put("is_issue", issueSwitch.isChecked() ? "1" : "0");

			ApiRequest.postToServer(jsonObject.toString(), ajaxCallBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造新增加的报名字段
	 *
	 * @return 新增报名字段的JSON数组字符串
	 */
	private String buildApplyJson() {
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		try {

			if (activityDetail != null && activityDetail.getFrom() != null) {
				for (CustomActivityApplyModel model : activityDetail
						.getFrom()) {
					// An entry is sent when its status is not "1" and its id is missing, empty or
					// a local "N…" id. Each one goes with an empty "id". If nothing qualifies, the
					// result is "[]".
					if (!"1".equals(model.getStatus())) {
						if (model.getId() == null
								|| "".equals(model.getId())
								|| model.getId()
										.startsWith("N")) { // 新建字段，send
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("id", "");
							jsonObject.put("input_name", model.getInputName());
							jsonObject.put("status", model.getStatus());
							jsonObjects.add(jsonObject);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// List.toString joins the JSONObject strings inside brackets, for example "[{...},
		// {...}]".
		return jsonObjects.toString();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.left_btn:
				getActivity().finish();
				break;
			case R.id.activity_start_time_tv:
				pickerTarget = 0;
				// The picker opens on the current time if no later start is set. This includes the
				// unset value 0.
				if (System.currentTimeMillis() > startTime) {
					startTime = System.currentTimeMillis();
				}
				timePickerBuilder.setCurrentMillseconds(startTime);
				showTimePicker();
				break;
			case R.id.activity_end_time_tv:
				pickerTarget = 1;
				// The end picker opens on the current time, or on the start time if the start is
				// in the future. For example, with the start two hours ahead and no end set, it
				// opens at the start time.
				if (System.currentTimeMillis() > endTime) {
					if (0 == startTime) {
						endTime = System.currentTimeMillis();
					} else if (System.currentTimeMillis() > startTime) {
						endTime = System.currentTimeMillis();
					} else {
						endTime = startTime;
					}
				}

				timePickerBuilder.setCurrentMillseconds(endTime);
				showTimePicker();
				break;
			// Sends the current model, the request code and applyCount to ApplySetActivity so new
			// fields get local ids after the existing ones. The edited fields come back through
			// onActivityResult.
			case R.id.activity_apply_set_ll:
				Intent applySetIntent = new Intent();
				applySetIntent.setClass(getActivity(), ApplySetActivity.class);
				applySetIntent.putExtra(ApplySetActivity.extraModel,
						activityDetail);
				applySetIntent.putExtra(ApplySetActivity.extraKey,
						applySetRequestCode);
				applySetIntent.putExtra(ApplySetActivity.extraLocalId,
						applyCount);
				applySetIntent.putExtra(ApplySetActivity.extraIsEdit,
						ApplySetActivity.defaultIsEdit);
				startActivityForResult(applySetIntent, applySetRequestCode);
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
	 * A new dialog is built each time, so it picks up the latest setCurrentMillseconds value.
	 */
	private void showTimePicker() {
		TimePickerDialog timePickerDialog = timePickerBuilder.build();
		timePickerDialog
				.show(getActivity().getSupportFragmentManager(), "all");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the editor and toolbar from RTManager before destroying it.
		if (rtManager != null) {
			rtManager.unregisterEditor(editor);
			rtManager.unregisterToolbar(toolbar);
			rtManager.onDestroy(true);
		}

		if (rootView != null) {
			rootView = null;
		}

		if (uploadedImages != null) {
			uploadedImages.clear();
		}
		if (imageUrlModel != null) {
			imageUrlModel = null;
		}

	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
		try {
			// pickerTarget, set in onClick, decides which time the chosen value goes to.
			if (pickerTarget == 0) {
				startTime = millseconds;
				startTimeText.setText(dateFormat.format(new Date(startTime)));
			} else {
				endTime = millseconds;
				endTimeText.setText(dateFormat.format(new Date(endTime)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null && data.getExtras() != null) {
			switch (resultCode) {
			// Creates a model if none exists so the returned sign-up fields have somewhere to
			// live. Only the fields list is copied from the returned model.
			case applySetRequestCode:
				ActivityDetailModel returnModel = (ActivityDetailModel) data
						.getExtras().getSerializable(
								ApplySetActivity.extraModel);
				if (activityDetail == null) {
					activityDetail = new ActivityDetailModel();
				}

				activityDetail.setFrom(returnModel
						.getFrom());

				DebugLog.trace(ApplySetActivity.extraModel, ""
						+ activityDetail.getFrom().toString());
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Saves everything except the cover URL as a draft. Times are stored in seconds, and
			// unset times stay "0" so initViews shows empty fields when the draft is restored.
			if (!published) {
				ActivityDetailModel draftModel = new ActivityDetailModel();
				draftModel
						.setTitle(titleEditText
								.getText().toString());

				if (0 < startTime) {
					draftModel
							.setStartTime("" + startTime/1000);
				} else {
					draftModel
							.setStartTime("" + startTime);
				}

				if (0 < endTime) {
					draftModel
							.setEndTime("" + endTime/1000);
				} else {
					draftModel
							.setEndTime(endTime + "");
				}

				draftModel.setSite(placeEditText.getText().toString());

				draftModel
						.setImgurl("");

				// The draft body is the editor's HTML, so its image sources are local paths. This
				// is why draft mode loads it without downloading anything.
				draftModel.setContent(editor.getText(RTFormat.HTML));

				if (activityDetail != null) {
					draftModel.setFrom(activityDetail
									.getFrom());
				} else {
					draftModel
							.setFrom(new ArrayList<CustomActivityApplyModel>());
				}

				// Serialized with GsonHelper. initData reads this back as mode "2" whenever the
				// stored string is not empty.
				MyApplication.setDraft(GsonHelper.toJson(draftModel));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
