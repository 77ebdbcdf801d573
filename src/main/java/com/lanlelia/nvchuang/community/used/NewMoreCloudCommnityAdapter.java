/*
 * List adapter for CloudCommnunityModel rows, each showing a round icon, a name and a join button
 * that a spinner replaces while a join runs. A row tap always opens NewMainCommunityActivity with
 * the row. A button tap only queues a message to the constructor's handler, carrying the position,
 * the button and that row's progress bar. The static mPosition, read in getView, picks the row
 * that shows the spinner and locks the other apply buttons until it returns to -1.
 */
package com.lanlelia.nvchuang.community.used;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.NewMainCommunityActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多云社区列表适配器
 */
public class NewMoreCloudCommnityAdapter extends BaseAdapter {

    /**
     * Null gives an empty list. setMList does not notify the view, so callers call
     * notifyDataSetChanged afterwards.
     */
    private List<CloudCommnunityModel> mList;
    private Context mContext;
    private Handler mHandler;
    private DisplayImageOptions options;
    /**
     * -1 means no join is running. It is shared by all instances of this class but is separate
     * from the same-named field of any other adapter class. Rows show a change only once they are
     * bound again.
     */
    public static int mPosition = -1;
    /**
     * Position to the ProgressBar last bound there. Recycling can leave one ProgressBar under
     * several positions.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object> map = new HashMap<Integer, Object>();

    /**
     * Shared by all rows: the default picture while loading, for an empty URL and on failure;
     * memory and disk caching; EXIF orientation; and circle-cropped display.
     */
    public NewMoreCloudCommnityAdapter(Context context, Handler mHandler) {
        this.mContext = context;
        this.mHandler = mHandler;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(-1, 0))
                .build();
        // Configures the shared loader only when its isInited() check is false, so an existing
        // configuration is kept.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public void setMList(List<CloudCommnunityModel> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Unused by the rest of the class, which reads mList by position. getItemId likewise
        // returns 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.more_cloud_community_list_item, null);
            mHolder.more_cloud_community_list_item_img = (ImageView) convertView.findViewById(R.id.more_cloud_community_list_item_img);
            mHolder.more_cloud_community_list_item_name = (TextView) convertView.findViewById(R.id.more_cloud_community_list_item_name);
            mHolder.more_cloud_community_list_item_join_btn = (Button) convertView.findViewById(R.id.more_cloud_community_list_item_join_btn);
            mHolder.more_cloud_community_list_item_join_progress = (ProgressBar) convertView.findViewById(R.id.more_cloud_community_list_item_join_progress);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Both views are set on every path because a recycled view may still show another row's
        // state. Example: with mPosition 1, row 1 shows the progress bar and all others show the
        // button.
        if (mPosition != -1) {
            if (mPosition == position) {
                mHolder.more_cloud_community_list_item_join_btn.setVisibility(View.GONE);
                mHolder.more_cloud_community_list_item_join_progress.setVisibility(View.VISIBLE);
            } else {
                mHolder.more_cloud_community_list_item_join_btn.setVisibility(View.VISIBLE);
                mHolder.more_cloud_community_list_item_join_progress.setVisibility(View.GONE);
            }
        } else {
            mHolder.more_cloud_community_list_item_join_btn.setVisibility(View.VISIBLE);
            mHolder.more_cloud_community_list_item_join_progress.setVisibility(View.GONE);
        }
        // Stored before the button listener is set so that a tap can fetch this row's progress bar
        // by position.
        map.put(position, mHolder.more_cloud_community_list_item_join_progress);
        ImageLoader.getInstance().displayImage(mList.get(position).getIconUrl() + "?imageView2/1/w/80/h/80", mHolder.more_cloud_community_list_item_img, options);
        mHolder.more_cloud_community_list_item_name.setText(mList.get(position).getName());
        // "0" gives the apply label, enabled only while mPosition is -1. "2" gives the applied
        // label on a grey disabled button. Every other value, including "1" and null, falls to the
        // joined label, also grey and disabled.
        if ("0".equals(mList.get(position).getJoinStatus())) {
            if (mPosition != -1) {
                mHolder.more_cloud_community_list_item_join_btn.setEnabled(false);
                mHolder.more_cloud_community_list_item_join_btn.setClickable(false);
            } else {
                mHolder.more_cloud_community_list_item_join_btn.setEnabled(true);
                mHolder.more_cloud_community_list_item_join_btn.setClickable(true);
            }
            mHolder.more_cloud_community_list_item_join_btn.setText(R.string.cloud_community_application);
            mHolder.more_cloud_community_list_item_join_btn.setBackgroundResource(R.drawable.round_button_selector);
        } else if ("2".equals(mList.get(position).getJoinStatus())) {
            mHolder.more_cloud_community_list_item_join_btn.setEnabled(false);
            mHolder.more_cloud_community_list_item_join_btn.setClickable(false);
            mHolder.more_cloud_community_list_item_join_btn.setText(R.string.cloud_community_applied);
            mHolder.more_cloud_community_list_item_join_btn.setBackgroundResource(R.drawable.gray_round_button);
        } else {
            mHolder.more_cloud_community_list_item_join_btn.setEnabled(false);
            mHolder.more_cloud_community_list_item_join_btn.setClickable(false);
            mHolder.more_cloud_community_list_item_join_btn.setText(R.string.cloud_community_joined);
            mHolder.more_cloud_community_list_item_join_btn.setBackgroundResource(R.drawable.gray_round_button);
        }

        // Replaced on each bind so that it captures this call's position. The row goes under extra
        // key "model" and must be Serializable, or the cast throws ClassCastException.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mContext, NewMainCommunityActivity.class);
                intent.putExtra("model", (Serializable) mList.get(position));
                mContext.startActivity(intent);
            }
        });

        mHolder.more_cloud_community_list_item_join_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Message what 0 with arg1 set to the position. The bundle key "model" holds the
                // tapped button and the stored progress bar. sendMessage queues it for the
                // handler's looper instead of running it inside the click.
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = position;
                Bundle bundle = new Bundle();
                JoinBtnAndProgressBarModel model = new JoinBtnAndProgressBarModel();
                model.setBtn(arg0);
                model.setProgressBar(map.get(position));
                bundle.putSerializable("model", model);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, kept in the row view's tag to avoid repeated findViewById.
     */
    static class ViewHolder {
        ImageView more_cloud_community_list_item_img;
        TextView more_cloud_community_list_item_name;
        Button more_cloud_community_list_item_join_btn;
        ProgressBar more_cloud_community_list_item_join_progress;
    }

}
