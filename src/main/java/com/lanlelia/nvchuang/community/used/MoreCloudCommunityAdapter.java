/*
 * Binds a list of CloudCommnunityModel rows to list items that show a round icon, a name and a
 * join button, which a progress bar can replace. A tap on the button does no network work here. It
 * only sends the handler from the constructor a message with the row position, the button and that
 * row's progress bar. The static mPosition, which this class only reads, marks the row whose join
 * is running. While it is set, rebound rows show the spinner on that row and disable the other
 * apply buttons. A tap on the row itself either opens the community screen or reports the row back
 * and closes the screen, chosen by setIsChild.
 */
package com.lanlelia.nvchuang.community.used;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.lanlelia.nvchuang.utils.MyApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多云社区列表适配器
 */
public class MoreCloudCommunityAdapter extends BaseAdapter {

    /**
     * Rows to show. Null is allowed and gives an empty list. setMList does not notify the view, so
     * callers must call notifyDataSetChanged after it.
     */
    private List<CloudCommnunityModel> mList;
    private Context mContext;
    private Handler mHandler;
    private DisplayImageOptions options;
    /**
     * Position of the row whose join is running, or -1 for none. Being static, it is one value
     * shared by every instance of this class. Rows only reflect a change when they are bound
     * again, for example after notifyDataSetChanged.
     */
    public static int mPosition = -1;
    /**
     * Maps each position to the ProgressBar of the view that last displayed it. Because views are
     * recycled, one ProgressBar can sit under several positions, and an entry keeps pointing at
     * its view after that view moves to another row.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Object> map = new HashMap<Integer, Object>();
    /**
     * Checked on a row tap. "1" opens NewMainCommunityActivity; null or any other value broadcasts
     * the row and finishes the hosting activity.
     */
    private String isChild;
    /**
     * Sent unchanged as the join extra, and only on the "1" path of isChild.
     */
    private String isJoin;

    /**
     * One set of options serves every row: the default picture while loading, for an empty URL and
     * on failure, memory and disk caching, EXIF orientation, and a circle-cropped display.
     */
    public MoreCloudCommunityAdapter(Context context, Handler mHandler) {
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
        // The shared ImageLoader instance is configured only when isInited() is false, so a
        // later adapter never replaces an existing configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public void setIsChild(String isChild) {
        this.isChild = isChild;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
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
        // getItem returns null and getItemId returns 0. getView and the click handlers index mList
        // directly instead.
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

        // Both branches set both views because a recycled view may still show another row's
        // spinner. Example: with mPosition 2, row 2 shows only the progress bar and rows 0, 1 and
        // 3 show only the button; with -1 every row shows the button.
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
        // Recorded before the listeners are attached so that the button handler can look up this
        // row's progress bar by position.
        map.put(position, mHolder.more_cloud_community_list_item_join_progress);
        ImageLoader.getInstance().displayImage(mList.get(position).getIconUrl() + "?imageView2/1/w/80/h/80", mHolder.more_cloud_community_list_item_img, options);
        mHolder.more_cloud_community_list_item_name.setText(mList.get(position).getName());
        // For status "0" the apply button works only while mPosition is -1, so no second join can
        // start while one is running. For status "1" the button shows the joined label, grey and
        // disabled. For any other status neither branch runs, so the button keeps whatever a
        // recycled view last had.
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
        } else if ("1".equals(mList.get(position).getJoinStatus())) {
            mHolder.more_cloud_community_list_item_join_btn.setEnabled(false);
            mHolder.more_cloud_community_list_item_join_btn.setClickable(false);
            mHolder.more_cloud_community_list_item_join_btn.setText(R.string.cloud_community_joined);
            mHolder.more_cloud_community_list_item_join_btn.setBackgroundResource(R.drawable.gray_round_button);
        }

        // Listeners are replaced on every bind so that they capture this call's position, not the
        // one the recycled view held before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if ("1".equals(isChild)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewMainCommunityActivity.class);
                    intent.putExtra(NewMainCommunityActivity.joinExtraKey, isJoin);
                    intent.putExtra(NewMainCommunityActivity.modelExtraKey, (Serializable) mList.get(position));
                    mContext.startActivity(intent);
                } else {
                    // This path casts mContext to Activity, so the adapter must be built with an
                    // Activity context here, or the cast throws ClassCastException.
                    Intent intent = new Intent((MyApplication.actionPrefix + "my.community.data"));
                    intent.putExtra("model", (Serializable) mList.get(position));
                    mContext.sendBroadcast(intent);
                    ((Activity) mContext).finish();
                }
            }
        });

        mHolder.more_cloud_community_list_item_join_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The message has what 0 and the position in arg1. Under the bundle key "model" it
                // carries a JoinBtnAndProgressBarModel with the tapped button and the progress bar
                // stored for that position. sendMessage queues it, so the handler runs later on
                // its looper's thread.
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
     * Caches the row's child views in the view's tag so that rebinding skips findViewById.
     */
    static class ViewHolder {
        ImageView more_cloud_community_list_item_img;
        TextView more_cloud_community_list_item_name;
        Button more_cloud_community_list_item_join_btn;
        ProgressBar more_cloud_community_list_item_join_progress;
    }

}
