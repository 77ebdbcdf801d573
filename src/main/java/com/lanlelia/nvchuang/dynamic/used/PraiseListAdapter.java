/*
 * List adapter for the users who praised a dynamic, keeping at most one entry per praise ID. The
 * constructor, addPraises and mergePraises all append only those IDs that are not yet present.
 * addPraiseFirst puts a new praise at the top, and removePraise deletes one by ID. updatePraise
 * picks between these two from the current like state. Each row shows the user's round avatar and
 * name.
 */
package com.lanlelia.nvchuang.dynamic.used;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.PraiseModel;

import java.util.ArrayList;
import java.util.List;

public class PraiseListAdapter extends BaseAdapter {
	private Context context;
	private List<PraiseModel> praises;
	private DisplayImageOptions options;

	/**
	 * Written by updatePraise together with currentPraise.
	 */
	private Boolean selected = false;
	private PraiseModel currentPraise = new PraiseModel();

	public PraiseListAdapter(Context context,
			List<PraiseModel> dynamicPraiseList) {
		// Builds its own list instead of keeping the caller's, so later changes to the argument do
		// not reach the adapter.
		this.context = context;
		praises = new ArrayList<PraiseModel>();
		for (int i = 0; i < dynamicPraiseList.size(); i++) {
			int count = praises.size();
			// canAdd becomes true when a duplicate is found, and the item is added only if it
			// stays false. Because count is read again on each outer pass, duplicates inside the
			// input are also caught. For example, existing [a, b] plus input [b, c, c] gives [a,
			// b, c].
			Boolean canAdd = false;
			for (int j = 0; j < count; j++) {
				// Calls equals on the stored item's ID, so every stored praise needs a non-null
				// ID.
				String id = praises.get(j).getId();
				if (id.equals(dynamicPraiseList.get(i).getId())) {
					canAdd = true;
					break;
				}
			}

			if (canAdd == false) {
				praises.add(dynamicPraiseList.get(i));
			}
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_icon) // resource or drawable
				.showImageForEmptyUri(R.mipmap.default_icon) // resource or drawable
				.showImageOnFail(R.mipmap.default_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 0)).build();

		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Appends new praises to the end, skipping any ID already present, by the same scan as the
	 * constructor.
	 */
	public void addPraises(List<PraiseModel> newdynamicPraiseList) {
		for (int i = 0; i < newdynamicPraiseList.size(); i++) {
			int count = praises.size();
			Boolean canAdd = false;
			for (int j = 0; j < count; j++) {
				String id = praises.get(j).getId();
				if (id.equals(newdynamicPraiseList.get(i).getId())) {
					canAdd = true;
					break;
				}
			}

			if (canAdd == false) {
				praises.add(newdynamicPraiseList.get(i));
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Inserts at index 0 only when the ID is absent, but refreshes the list either way.
	 */
	public void addPraiseFirst(PraiseModel praise) {
		Boolean canAdd = false;
		int count = praises.size();
		for (int i = 0; i < count; i++) {
			String id = praises.get(i).getId();
			if (id.equals(praise.getId())) {
				canAdd = true;
				break;
			}
		}

		if (canAdd == false) {
			praises.add(0, praise);
		}
		notifyDataSetChanged();
	}

	/**
	 * Same append-and-skip-duplicates logic as addPraises.
	 */
	public void mergePraises(List<PraiseModel> dynamicPraiseList) {
		for (int i = 0; i < dynamicPraiseList.size(); i++) {
			int count = praises.size();
			Boolean canAdd = false;
			for (int j = 0; j < count; j++) {
				String id = praises.get(j).getId();
				if (id.equals(dynamicPraiseList.get(i).getId())) {
					canAdd = true;
					break;
				}
			}

			if (canAdd == false) {
				praises.add(dynamicPraiseList.get(i));
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Removes only the first match and stops at once, so the index shift caused by remove is never
	 * met.
	 */
	public void removePraise(PraiseModel praise) {
		for (int i = 0; i < praises.size(); i++) {
			String id = praises.get(i).getId();
			if (id.equals(praise.getId())) {
				praises.remove(i);
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * If the ID is present and is_praise is false, the praise is removed. If it is absent and
	 * is_praise is true, it is prepended. Present-and-true and absent-and-false leave the list as
	 * it is. Helper calls already notify, so a change can refresh the list twice.
	 */
	public void updatePraise(PraiseModel praise, Boolean is_praise) {
		Boolean exist = false;
		int count = praises.size();
		for (int i = 0; i < count; i++) {
			String id = praises.get(i).getId();
			if (id.equals(praise.getId())) {
				exist = true;
				break;
			}
		}

		currentPraise = praise;
		selected = is_praise;
		if (exist == true) {
			if (is_praise == false) {
				removePraise(praise);
			}
		} else {
			if (is_praise == true) {
				addPraiseFirst(praise);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return praises != null ? praises.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {

		return praises.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// Positions double as row IDs, so an ID is not stable when items are inserted at the
		// front.
		return arg0;
	}

	@Override
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		PraiseViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listitem_dynamic_praise, null);
			holder = new PraiseViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.dynamic_praise_head_imageview);
			holder.name = (TextView) convertView
					.findViewById(R.id.dynamic_praise_name_textview);

			convertView.setTag(holder);
		} else {
			holder = (PraiseViewHolder) convertView.getTag();
		}

		// icon
		PraiseModel praise = new PraiseModel();
		praise = praises.get(arg0);
		ImageLoader.getInstance().displayImage(praise.getUserIcon(), holder.icon, options);
		// 用户名
		holder.name.setText(praise.getUserName());

		return convertView;
	}

	static class PraiseViewHolder {
		ImageView icon;
		TextView name;
	}
}
