/*
 * Shows a list of banners as ViewPager pages, each one screen-wide and a third as tall, with
 * pictures loaded through the Universal Image Loader singleton. setBanners swaps the list and
 * forces all pages to be rebuilt; instantiateItem inflates a page, starts its image load and adds
 * it to the container, and destroyItem removes it. A tap posts a Message with what 1 and the
 * tapped banner to the Handler given at construction.
 */
package com.lanlelia.nvchuang.nv_course;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvDynamicHeaderModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter
{
    private Context context;
    private int screenWidth;
    private List<NvDynamicHeaderModel.BannerBean> banners;
    private Handler handler;

    /**
     * Used by every page: the default picture shows while loading, for an empty URL and on
     * failure, and bitmaps are cached in memory and on disk and fade in over 300 ms.
     */
    private DisplayImageOptions displayOptions;


    public BannerPagerAdapter(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;

        //获取UIL读取图片的选项对象实例
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();         //创建配置对象实例
        // The loader is a process-wide singleton, so it gets a default configuration only if
        // nothing has initialised it yet; displayImage needs an initialised instance.
        if(!ImageLoader.getInstance().isInited())
        {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(configuration);
        }

        // The context is cast to Activity to read the display width, so the adapter must be built
        // with an Activity or the cast throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    public void setBanners(List<NvDynamicHeaderModel.BannerBean> banners)
    {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list, as before the first setBanners, gives zero pages.
        return null == banners ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Pages are rebuilt after setBanners so they show the current images.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        LinearLayout item = (LinearLayout) LayoutInflater.from(
                container.getContext()).inflate(
                R.layout.auto_view_pager_item, null);
        ImageView imageView = (ImageView) item
                .findViewById(R.id.auto_view_pager_item_iv);

        // On a 1080-pixel-wide screen each image is 1080 by 360.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 3));

        ImageLoader.getInstance().displayImage(banners.get(position).getImageUrl(), imageView, displayOptions);

        container.addView(item);

        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.what = 1;
                // The list is read at tap time, so the banner sent is whatever is at this index
                // then.
                msg.obj = banners.get(position);

                handler.sendMessage(msg);
            }
        });

        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((LinearLayout) object);
    }
}
