/*
 * Supplies emoji icons to a list view from a list of names, mapping each name to a drawable
 * through EmojiManager's shared emojiMap. The name "EMOJI_DELETE_NAME" shows a delete icon, an
 * empty name shows a blank cell, and any other name is looked up in the map. Row views are
 * recycled through a ViewHolder stored as each row's tag.
 */
package com.lanlelia.nvchuang.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlelia.nvchuang.R;

import java.util.List;
import java.util.Map;

public class EmojiAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int count = 0;
	private List<String> emojiNames;

	public EmojiAdapter(Context context, List<String> emojiNames){
		inflater = LayoutInflater.from(context);
		this.emojiNames = emojiNames;
		// The count is captured once; later changes to the list do not change getCount, although
		// getItem and getView read the list directly.
		count = emojiNames.size();

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return emojiNames.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		final String emojiName = emojiNames.get(position);	

		// A new row is inflated only when no recycled view is offered; otherwise its cached holder
		// is reused and no findViewById call is needed.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_face, null);
			viewHolder.iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (emojiName.equals("EMOJI_DELETE_NAME")) {
			viewHolder.iv_face.setImageResource(R.mipmap.qb_tenpay_del);
		} else if (TextUtils.isEmpty(emojiName)) {						
			// Clearing the drawable keeps a recycled view from still showing the icon it held
			// before.
			viewHolder.iv_face.setImageDrawable(null);			
		} else {			
			int iconId = 0;
			// Stores the emoji name as the ImageView's own tag, separate from the ViewHolder tag
			// on the row.
			viewHolder.iv_face.setTag(emojiName);
			Map<String, Integer>  emojiMap = EmojiManager.getInstance().emojiMap;
			iconId = emojiMap.get(emojiName);  // here may trigger runtime error
			viewHolder.iv_face.setImageResource(iconId);	
		} 

		return convertView;
	}


	class ViewHolder{
		public ImageView iv_face;
	}
}
