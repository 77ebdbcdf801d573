/*
 * Grid adapter that shows a list of image paths as square cells, itemSize pixels wide. Tapping a
 * cell opens ImagePagerActivity on the whole list at that position. setItemSize must be called
 * before cells are drawn, because getView applies the layout params built there. Entries
 * containing "http" load as remote images with a width query; all others are treated as local file
 * paths.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.utils.ImagePagerActivity;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter{
    private boolean debugEnabled = false;
    private Context context;
    private List<String> urls;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private DisplayImageOptions options;
    private int itemSize;

    /**
     * Stores the list as given without notifyDataSetChanged, so the caller must refresh. A tap
     * casts it to ArrayList, so it has to be one.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
    /**
     * Builds square layout params, so a size of 200 gives 200x200 cells. The same size goes into
     * remote image URLs and to the pager as image_width.
     */
    public void setItemSize(int size){
        itemSize = size;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemSize,itemSize);
    }

    public PictureAdapter(Context context){
        this.context = context;
        //开启默认options
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Initializes the shared ImageLoader only when no other component already has.
        if (!ImageLoader.getInstance().isInited()) {
            // 创建配置ImageLoader
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).build();
            // 初始化ImageLoader
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public int getCount() {
        return urls!=null?urls.size():0;
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureViewHolder viewHolder = null;
        try {
            // The holder is stored in the tag, so recycled cells skip findViewById.
            if(convertView == null){
                convertView = View.inflate(context,R.layout.griditem_dynamic_picture,null);
                viewHolder = new PictureViewHolder();
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.dynamic_picture_imageview);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (PictureViewHolder) convertView.getTag();
            }
            viewHolder.imageView.setLayoutParams(itemLayoutParams);
            if(urls.get(position).contains("http")){
                ImageLoader.getInstance().displayImage(urls.get(position)+"?imageView/2/w/"+itemSize+"/q/100"
                        ,viewHolder.imageView,options);
            }else{
                ImageLoader.getInstance().displayImage("file://"+urls.get(position),viewHolder.imageView);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (debugEnabled) {
                        Log.d("picture", "onClick: "+ "?imageView/2/w/"+itemSize+"/q/100");
                    }
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    // The pager receives the whole list plus the tapped position, so it can page
                    // through every image.
                    intent.putStringArrayListExtra("images",(ArrayList<String>) urls);
                    intent.putExtra("position",position);
                    intent.putExtra("image_width",itemSize);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work when context isn't an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
           // Errors while binding are swallowed and the cell is returned as it stands.
           e.printStackTrace();
        }
        return convertView;
    }

    static class PictureViewHolder{
        ImageView imageView;
    }
}
