/*
 * Shows one row per class entry, with a round school icon, the class name, the school name and an
 * apply button that is replaced by a progress bar for the row being applied to. The static
 * joiningPosition drives that swap on every bind, and while it is not -1 every other row's apply
 * button is disabled. A click sends a Message (what 1, arg1 the position, obj the model) to the
 * handler given to the constructor. The Bundle holds the clicked button and that row's progress
 * bar, so the handler can change them itself. Rows appear only after setModels has been called.
 */
package com.lanlelia.nvchuang.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.community.used.JoinBtnAndProgressBarModel;
import com.lanlelia.nvchuang.model.AddClassTipModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddClassTipAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Receives the apply messages built in getView's click listener; it may be null only if no
	 * button is ever clicked.
	 */
	private Handler handler;
	private List<AddClassTipModel> models;
	// 定义一个显示图片的实例
	private DisplayImageOptions imageOptions;
	// 正在申请的条目位置，-1表示没有正在申请的条目
	public static int joiningPosition = -1;

	// 每个位置对应的progressBar
	private Map<Integer, Object> progressBars = new HashMap<Integer, Object>();

	/**
	 * Builds the image options once per adapter and initialises the ImageLoader singleton when
	 * needed, because displayImage in getView needs an initialised loader.
	 */
	public AddClassTipAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;

		// 定义一个显示图片的实例
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.defaultpic)
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0))
				.build();

		// Only the first adapter to be built initialises the loader; later instances reuse the
		// global configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config2 = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(config2);
		}
	}

	public void setModels(List<AddClassTipModel> models) {
		this.models = models;

		// Makes the list re-query getCount and rebind visible rows with the new data.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setModels runs, or when it is given null, the list shows no rows.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; the click listener reads the model straight from models
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A recycled row keeps the state of the row it last showed, so every visibility and
			// enabled flag below is set in both branches.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.add_class_tip_item, null);
			}

			LinearLayout allLl = (LinearLayout) ViewHolder.get(convertView,
					R.id.add_class_tip_item_ll);
			ImageView headIv = (ImageView) ViewHolder.get(convertView,
					R.id.add_class_tip_item_head_iv);
			TextView nameTv = (TextView) ViewHolder.get(convertView,
					R.id.add_class_tip_item_name_tv);
			TextView desTv = (TextView) ViewHolder.get(convertView,
					R.id.add_class_tip_item_des_tv);
			TextView statusBtn = (TextView) ViewHolder.get(convertView,
					R.id.add_class_tip_item_status_btn);
			final ProgressBar progressbar = (ProgressBar) ViewHolder.get(
					convertView, R.id.add_class_tip_item_status_progress);

			// 根据是否正在申请，决定当前的操作按钮和图标是显示progressbar还是显示applybtn
			if (joiningPosition != -1) {
				// Example: with joiningPosition 3, row 3 shows only the progress bar and every
				// other row shows only its button.
				if (joiningPosition == position) {
					statusBtn.setVisibility(View.GONE);
					progressbar.setVisibility(View.VISIBLE);
				} else {
					statusBtn.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
				}
			} else {
				statusBtn.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
			}
			// Overwritten on each bind; since rows are recycled, one ProgressBar may sit under
			// several positions, and the latest bind of a position wins.
			progressBars.put(position, progressbar);

			// Throws if models is null or shorter than position; the catch below then returns the
			// row only partly filled.
			AddClassTipModel model = models.get(position);

			// 图片
			ImageLoader.getInstance().displayImage(
					model.getSchoolIcon() + "?imageView2/1/w/80/h/80", headIv, imageOptions);

			nameTv.setText(model.getClassName());

			desTv.setText(model.getSchoolName());

			// 未申请时显示申请按钮，否则显示已申请
			if (model.getAppStatus() == null) {
				if (joiningPosition != -1) {
					statusBtn.setEnabled(false);
					statusBtn.setClickable(false);
				} else {
					statusBtn.setEnabled(true);
					statusBtn.setClickable(true);
				}

				statusBtn.setText(R.string.cloud_community_application);
				statusBtn.setTextColor(Color.parseColor("#ffffff"));
				statusBtn.setBackgroundResource(R.drawable.round_button_selector);
				statusBtn.setEnabled(joiningPosition == -1);
			} else {
				// Already applied: grey label on a clear background, and disabled, so it sends no
				// click message.
				statusBtn.setText(R.string.cloud_community_applied);
				statusBtn.setTextColor(Color.parseColor("#c5c5c5"));
				statusBtn.setBackgroundResource(android.R.color.transparent);
				statusBtn.setEnabled(false);
			}

			// The listener is set again on every bind so that the captured position always matches
			// the row now shown.
			statusBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					msg.obj = models.get(position);

					Bundle bundle = new Bundle();
					JoinBtnAndProgressBarModel jbapModel = new JoinBtnAndProgressBarModel();
					jbapModel.setBtn(v);
					// The progress bar is looked up at click time, so it is whichever view was
					// last bound at this position.
					jbapModel.setProgressBar(progressBars.get(position));
					bundle.putSerializable("model", jbapModel);
					msg.setData(bundle);

					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
