/*
 * Binds a list of community models to rows that show each community's logo and name. Logos load
 * through the shared ImageLoader singleton, which the constructor initializes with default
 * settings if nothing has done so yet. Rows have no click handling.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.community.used.CloudCommnunityModel;

import java.util.List;

public class MyCommunitiesAdapter extends BaseAdapter {

    // 变量
    private Context context;
    /**
     * Null until setData is called; getCount then reports zero rows.
     */
    private List<CloudCommnunityModel> communities;
    /**
     * Edge length put into the logo URL suffix; with 80, each logo is requested as its URL
     * followed by "?imageView2/1/w/80/h/80".
     */
    private static int imageSize = 80;

    // 图片加载
    private DisplayImageOptions imageOptions;

    public MyCommunitiesAdapter(Context context) {
        this.context = context;
        // 图片加载
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        if (!ImageLoader.getInstance().isInited()) {
            // ImageLoader单例配置参数
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(configuration);
        }
    }

    public void setData(List<CloudCommnunityModel> data) {
        this.communities = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return communities == null ? 0 : communities.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both the logo and the name are set on every bind, so no
        // earlier content remains.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_communities_item, null);
        }

        ImageView iv_img = ViewHolder.get(convertView, R.id.my_communities_item_img_iv);
        TextView tv_name = ViewHolder.get(convertView, R.id.my_communities_item_name_tv);

        ImageLoader.getInstance().displayImage(communities.get(position).getLogoImg() + "?imageView2/1/w/" + imageSize + "/h/" + imageSize,
                iv_img, imageOptions);
        tv_name.setText(communities.get(position).getCommunityName());

        return convertView;
    }
}
