/*
 * Fills an adapter view with JiangTopModel items, each showing a 16:9 picture, a title, a
 * presenter line and a VIP or free label picked from the item's isOpe flag. setItems replaces the
 * list and triggers a redraw, and getView reads it by position. Picture sizes come from the screen
 * metrics passed to the constructor, combined with JiangFragment's dp2px and px2dp. The
 * ImageLoader singleton is initialized with defaults here if no other code has done so.
 */
package com.lanlelia.nvchuang.jiang;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.responseModel.JiangTopModel;

import java.util.List;

public class JiangTopAdapter extends BaseAdapter {
	private List<JiangTopModel> items;
	private Context context;
	private DisplayImageOptions displayOptions;
	private DisplayMetrics displayMetrics;

	public JiangTopAdapter(Context context,DisplayMetrics displayMetrics) {
		this.context = context;
		this.displayMetrics = displayMetrics;
		
        // Unlike the course adapter, no loading placeholder or fade-in is set; empty URIs and
        // failures still show defaultpic.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.defaultpic).showImageOnFail(R.mipmap.defaultpic).cacheInMemory(true)
        		.cacheOnDisk(true).considerExifParams(true).build();
        
        if (!ImageLoader.getInstance().isInited()) {
        	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
    		ImageLoader.getInstance().init(config);
        }
	}

	public void setItems(List<JiangTopModel> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty, so getView is not reached before setItems.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.jiang_item, null);
			}

			ImageView iv = (ImageView) ViewHolder.get(convertView,
					R.id.jiang_item_iv);
			TextView titleTv = (TextView) ViewHolder.get(convertView,
					R.id.jiang_item_title_tv);
			TextView nameTv = (TextView) ViewHolder.get(convertView,
					R.id.jiang_item_name_tv);
			TextView typeTv = (TextView) ViewHolder.get(convertView,
					R.id.jiang_item_type_tv);
			
			JiangTopModel item = items.get(position);
			
			// The width is half of the screen width left after subtracting
			// JiangFragment.dp2px(context, 30), and the height is 9/16 of that width.
			iv.setLayoutParams(new LinearLayout.LayoutParams((displayMetrics.widthPixels - JiangFragment.dp2px(context, 30))/2,(displayMetrics.widthPixels - JiangFragment.dp2px(context, 30))/2*9/16));
			// The requested image size is computed separately: half of the screen width less
			// JiangFragment.dp2px(context, 20), passed through px2dp and doubled, with the height
			// at 9/16 before doubling.
			ImageLoader.getInstance().displayImage(item.getPic()+"?imageView2/1/w/"+JiangFragment.px2dp(context,(displayMetrics.widthPixels - JiangFragment.dp2px(context, 20))/2)*2+"/h/"+JiangFragment.px2dp(context,(displayMetrics.widthPixels - JiangFragment.dp2px(context, 20))/2)*9/16*2, iv, displayOptions);
			titleTv.setText(item.getName());
			// String concatenation turns a null teacher name into the text "null" after the label.
			nameTv.setText("主讲: "+item.getTeacherName());
			
			// Only "1" gets the VIP text and color; every other value, null included, is shown as
			// free.
			if(item.getIsOpe() != null && "1".equals(item.getIsOpe())) {
				typeTv.setText(R.string.jiang_vip);
				typeTv.setBackgroundColor(context.getResources().getColor(R.color.jiang_vip));
			} else {
				typeTv.setText(R.string.jiang_free);
				typeTv.setBackgroundColor(context.getResources().getColor(R.color.jiang_free));				
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
