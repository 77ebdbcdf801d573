package com.lanlelia.nvchuang.discovery;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.model.ActivityListModel;

import java.util.List;

public class ActivityAdapter extends BaseAdapter
{
	private Context context;
	private List<ActivityListModel> items;
	private DisplayImageOptions imageOptions;

	public ActivityAdapter(Context context)
	{
		super();
		this.context = context;
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(
							R.mipmap.defaultpic)
					.showImageOnFail(R.mipmap.defaultpic)
					.cacheInMemory(true) // 缓存控制
					.cacheOnDisk(true)
					.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
					.build();
			// The image loader is one shared instance for the whole app. It is configured here
			// only if nothing else has configured it yet.
			if (!ImageLoader.getInstance().isInited())
			{
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context).build();

				ImageLoader.getInstance().init(config);
			}
	}

	public void setItems(List<ActivityListModel> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		// A null list counts as empty, so the adapter can be attached to a list before any data
		// has arrived.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			if (convertView == null) 
			{
				convertView = View.inflate(context, R.layout.discovery_item, null);
			}
			ImageView iv = (ImageView) ViewHolder.findView(convertView, R.id.discovery_item_iv);
			TextView tvName = (TextView) ViewHolder.findView(convertView, R.id.discovery_item_tv);
			ActivityListModel model = items.get(position);
			ImageLoader.getInstance().displayImage(model.getActivityImg(), iv, imageOptions);
			tvName.setText(model.getActivityName());
			// Rows are recycled, so the click listener is set again on every bind. Otherwise it
			// would keep the position of the row it was first built for.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("type", "0");
					// The item is read at click time, so a list replaced by setItems gives the
					// entry now at that position.
					intent.putExtra("url", items.get(position).getActivityUrl());
					intent.putExtra("name", items.get(position).getActivityName());
					context.startActivity(intent);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

}
