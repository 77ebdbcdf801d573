/*
 * Feeds a grid of square post images. The constructor copies the URL list, fixes the cell size and
 * prepares the shared ImageLoader; getView loads each URL at that size, and a tap opens
 * ImagePagerActivity at that position with the whole list.
 */
package com.lanlelia.nvchuang.community.used;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情的图片网格适配器
 */
public class DynamicDetailsGridviewAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams param;
	private int dipw;

	public DynamicDetailsGridviewAdapter(Context context, List<String> list,int dipWidth) {
		this.context = context;
		dipw = dipWidth;
		// Copies into a new ArrayList so the caller's later changes are not seen and the ArrayList
		// cast in the click handler holds; list must be non-null.
		this.list = new ArrayList<String>();
		for (int index = 0; index < list.size(); index++) {
			this.list.add(list.get(index));
		}
		
		// 默认图片与缓存设置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.defaultpic)
				.showImageOnFail(R.mipmap.defaultpic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// Initializes the singleton with defaults only when no other code has done so.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(configuration);
		}
		// One shared params object makes every image a dipw by dipw square.
		param = new RelativeLayout.LayoutParams(dipw,dipw);

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoledr holdView;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.griditem_dynamic_picture, null);
			holdView = new ViewHoledr();
			holdView.imageView = (ImageView) convertView
					.findViewById(R.id.dynamic_picture_imageview);
			convertView.setTag(holdView);
		} else {
			holdView = (ViewHoledr) convertView.getTag();
		}
		// The URL gets a resize query: for example a.jpg with dipw 200 loads
		// a.jpg?imageView/2/w/200/q/100.
		holdView.imageView.setLayoutParams(param);
		// 网络图片地址
		ImageLoader.getInstance().displayImage(list.get(position) + "?imageView/2/w/"+dipw+"/q/100",
				holdView.imageView, options);
		// Set on every bind so a recycled cell opens the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be an Activity, since the transition call after startActivity
				// casts it.
				Intent intent = new Intent(context,ImagePagerActivity.class);
				intent.putStringArrayListExtra("images", (ArrayList<String>) list);
				intent.putExtra("position", position);
				intent.putExtra("image_width", dipw);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.scale_in, R.anim.no_change);
			}
		});

		return convertView;
	}

	static class ViewHoledr {
		ImageView imageView;
	}
}
