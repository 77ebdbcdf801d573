/*
 * Binds a list of the user's activities and articles to list rows and forwards taps to the owner's
 * Handler. Each row shows a title, an image, a count and tip text. An item of type "0" is shown as
 * an article with its read count; any other type is shown as an activity whose badge depends on
 * its status and state fields. A tap sends a Message with what 0 and a long press one with what 1,
 * each carrying the item's model as obj. The constructor also initializes the shared ImageLoader
 * singleton if nothing has done so yet.
 */
package com.lanlelia.nvchuang.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.ActivityModel;

import java.util.List;

/**
 * 我的活动
 */
public class MyActivitiesAdapter extends BaseAdapter {

    // 变量
    private Context context;
    /**
     * Null until setData is called, which getCount reports as zero rows.
     */
    private List<ActivityModel> activities;
    /**
     * Receives the click and long-click messages; the adapter does no navigation itself.
     */
    private Handler handler;

    // 图片加载
    private DisplayImageOptions imageOptions;

    public MyActivitiesAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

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

        // ImageLoader is a process-wide singleton, so only the first adapter created before any
        // other setup configures it, and it uses default settings.
        if (!ImageLoader.getInstance().isInited()) {
            // ImageLoader单例配置参数
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .build();
            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(configuration);
        }
    }

    public void setData(List<ActivityModel> data) {
        this.activities = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; callers get the model through the handler messages instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and every branch below sets the visibility of all four buttons, so a
        // reused row never keeps the previous item's badges.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_activities_item, null);
        }
        try {
            TextView tv_title = ViewHolder.get(convertView, R.id.my_activities_item_title_tv);
            TextView tv_time = ViewHolder.get(convertView, R.id.my_activities_item_time_tv);
            ImageView iv_header = ViewHolder.get(convertView, R.id.my_activities_item_img_iv);
            Button bn_type = ViewHolder.get(convertView, R.id.my_activities_item_type_btn);
            Button bn_status = ViewHolder.get(convertView, R.id.my_activities_item_status_btn);
            TextView tv_counts = ViewHolder.get(convertView, R.id.my_activities_item_counts_tv);
            TextView tv_type = ViewHolder.get(convertView, R.id.my_activities_item_type_tv);
            Button bt_apple_over = ViewHolder.get(convertView, R.id.my_activities_item_apply_over);
            Button bt_apply_disable = ViewHolder.get(convertView, R.id.my_activities_item_apply_disable);

            ActivityModel activityModel = activities.get(position);
            tv_title.setText(activityModel.getTitle());
            String flag;
            // Type "0" is an article: only the article label shows, and the count is reads rather
            // than enrollments.
            if ("0".equals(activityModel.getType())) {
                flag = "发表了该文章";
                bn_type.setVisibility(View.GONE);
                bn_status.setVisibility(View.VISIBLE);
                bn_status.setText(context.getResources().getString(R.string.activity_type_article));
                bt_apple_over.setVisibility(View.GONE);
                bt_apply_disable.setVisibility(View.GONE);

                tv_counts.setText(activityModel.getReadNum());
                tv_type.setText(context.getResources().getString(R.string.activity_read));
            } else {
                flag = "发布了该活动";
                bn_type.setVisibility(View.VISIBLE);
                bn_status.setText(context.getResources().getString(R.string.activity_applying));

                tv_counts.setText(activityModel.getEnrollNum());
                // Status "0" with state "0" shows the applying badge, status "0" with any other
                // state shows the disabled badge, and any other status shows the ended badge;
                // exactly one of the three is visible.
                if ("0".equals(activityModel.getStatus())) { // 未结束
                    if ("0".equals(activityModel.getState())) { // 上线
                        bn_status.setVisibility(View.VISIBLE);
                        bt_apple_over.setVisibility(View.GONE);
                        bt_apply_disable.setVisibility(View.GONE);
                    } else { // 下线
                        bn_status.setVisibility(View.GONE);
                        bt_apple_over.setVisibility(View.GONE);
                        bt_apply_disable.setVisibility(View.VISIBLE);
                    }
                } else { // 已结束
                    bn_status.setVisibility(View.GONE);
                    bt_apple_over.setVisibility(View.VISIBLE);
                    bt_apply_disable.setVisibility(View.GONE);
                }
                tv_type.setText(context.getResources().getString(R.string.activity_apply));
            }
            // The tip text is followed directly by the type phrase, with no separator.
            tv_time.setText(activityModel.getTip() + flag);

            // Only an exact empty string hides the image, and the load is still requested with
            // that empty URI; any other URL gets a fixed size suffix appended.
            if ("".equals(activityModel.getImgurl())) {
                iv_header.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(activityModel.getImgurl(), iv_header, imageOptions);
            } else {
                iv_header.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(activityModel.getImgurl()
                        + "?imageView2/1/w/100/h/100", iv_header, imageOptions);
            }

            // Listeners are replaced on each bind and look the item up by position when they fire,
            // so they report whatever the list holds at that position at that time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = activities.get(position);
                    handler.sendMessage(msg);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = activities.get(position);
                    handler.sendMessage(msg);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
