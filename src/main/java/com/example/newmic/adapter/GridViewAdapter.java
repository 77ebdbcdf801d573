/*
 * Shows a four-column grid of image paths, each cell an image thumbnail with a toggle button over
 * it, and reports toggles to a listener. getView loads thumbnails through the shared ImageManager
 * and sets each toggle's checked state from the selectedImages list. The adapter never changes
 * selectedImages itself, so the listener must update that list for the state to survive scrolling
 * and view recycling.
 */
package com.example.newmic.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.example.newmic.R;
import com.example.newmic.util.ImageManager;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private ArrayList<String> images;
    private ArrayList<String> selectedImages;
    
	private RelativeLayout.LayoutParams layoutParams;
	private ImageManager imageManager;

	/**
	 * Optional; toggles are ignored until setOnItemListener is called.
	 */
	private OnItemListener listener;
 
	public GridViewAdapter(Context context, ArrayList<String> images, ArrayList<String> selectedImages,
			ImageManager imageManager) {
		super();
		this.context = context;
		this.images = images;
		this.imageManager = imageManager;
        this.selectedImages = selectedImages;
		// 根据屏幕像素得到大小
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// Integer division of the screen width, less 42 pixels, into four columns: a 1080-pixel
		// width gives (1080 - 42) / 4 = 259.
		int size = (dm.widthPixels - 15 - 27) / 4;

		// One params object is shared by every cell's image and toggle, so all cells are the same
		// square size.
		layoutParams = new RelativeLayout.LayoutParams(size, size);// 配置显示图片的参数
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View currentView = null;

		if (null == convertView) {
			holder = new ViewHolder();
			// 导入布局并赋值给convertview
			currentView = LayoutInflater.from(context).inflate(R.layout.select_imageview, parent, false);
			holder.imageView = (ImageView) currentView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) currentView.findViewById(R.id.toggle_button);
			currentView.setTag(holder);
		} else {
            currentView = convertView;
			holder = (ViewHolder) currentView.getTag();
		}
        
		// A position past the end of the list falls back to this name, which the check below
		// treats as a default entry.
		String image = "camera_default";
		if (images != null && images.size() > position) {
			image = images.get(position);
		}
        
        // Paths containing "default" are not loaded; others are requested as 100x100 thumbnails
        // with placeholder 0, so display clears the old image first.
        if (!image.contains("default")) {
            imageManager.display(holder.imageView, image, 0, 100, 100);
        }
        
		// 设置图片参数
        holder.imageView.setLayoutParams(layoutParams);
        holder.toggleButton.setLayoutParams(layoutParams);

        // The position travels on the tag so the single shared click handler knows which cell was
        // toggled.
        holder.toggleButton.setTag(position);
		holder.toggleButton.setOnClickListener(this);
        if (isSelected(image)) {
            holder.toggleButton.setChecked(true);
        } else {
            holder.toggleButton.setChecked(false);
        }

		return currentView;
	}

    private boolean isSelected(String path) {
        boolean isSelected = false;
        for (int i = 0; i < selectedImages.size(); i++) {
            String selectPath = selectedImages.get(i);
            if (selectPath.equals(path)) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }
    
	@Override
	public void onClick(View v) {
        if (v instanceof ToggleButton) {
            ToggleButton button = (ToggleButton)v;
            // ToggleButton has already flipped its state when the click reaches here, so
            // isChecked() is the new state; the size check skips a stale position after setImages
            // shrinks the list.
            int position = (Integer)button.getTag();
            if (images != null && listener != null && position < images.size()) {
                listener.onItemToggled(button, position, images.get(position), button.isChecked());
            }
        }
	}

	/**
	 * 创建一个viewholder来优化listview
	 */
	private class ViewHolder {
		public ImageView imageView;
		public ToggleButton toggleButton;
	}
    
    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }
    
    public interface OnItemListener {
        void onItemToggled(ToggleButton button, int position, String path, boolean isChecked);
    }
}
