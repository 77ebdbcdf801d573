/*
 * Shows friend requests as rows, each with an avatar, the requester's name, the request message
 * and a status control. For a pending record, status "0", the control is an enabled button.
 * Clicking it posts a Message with what 0 and that record to the Handler given to the constructor,
 * so the handler's owner carries out the action. Records arrive through setRecords, which rebinds
 * the list. Avatars load through the shared image loader with a query suffix appended, and a fade
 * listener animates each URL the first time it completes.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.ApplyRecordModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter {

    private Context context;
    /**
     * There is no loading placeholder here, only the default_icon image for an empty URI or a
     * failed load.
     */
    private DisplayImageOptions displayOptions;
    private List<ApplyRecordModel> records;
    /**
     * Receives the status-button messages and must be non-null by the time a pending row is
     * clicked.
     */
    private Handler handler;
    /**
     * Passed to every displayImage call in getView, so avatar fades are tracked by URL.
     */
    private ImageLoadingListener imageListener = new ImageFadeListener();

    public NewFriendAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Integer.valueOf(-1), 0.0F))
                .build();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public int getCount() {
        // Zero rows until setRecords supplies a list.
        return records == null ? 0 : records.size();
    }

    /**
     * Stores the caller's list by reference and rebinds. Clicks read from this field, so they see
     * whichever list is current.
     */
    public void setRecords(List<ApplyRecordModel> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null) {
                view = View.inflate(context, R.layout.new_friend_list_item, null);
            }
            LinearLayout itemLL = (LinearLayout) ViewHolder.find(view, R.id.new_friend_item_ll);
            ImageView headIV = (ImageView) ViewHolder.find(view, R.id.new_friend_item_head_iv);
            TextView nameTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_name_tv);
            TextView desTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_des_tv);
            TextView statusTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_status_tv);

            ApplyRecordModel model = records.get(position);
            // A fixed query suffix is appended to every icon URL, so caching and the fade
            // listener's first-display record are keyed on the suffixed string.
            ImageLoader.getInstance().displayImage(model.getFriendIcon()+"?imageView2/1/w/80/h/80", headIV, displayOptions, imageListener);
            nameTV.setText(model.getFriendName());
            desTV.setText(model.getApplyMessage());
            // Only an exact "0" counts as pending; any other value, including null, shows the
            // disabled label. Text, colour, background and enabled state are all set in both
            // branches so that a recycled row carries nothing over from its previous record.
            if ("0".equals(model.getApplyStatus())) {
                statusTV.setText("同意");
                statusTV.setTextColor(Color.parseColor("#ffffff"));
                statusTV.setBackgroundResource(R.drawable.round_button_selector);
                statusTV.setEnabled(true);
            } else {
                statusTV.setText("已同意");
                statusTV.setTextColor(Color.parseColor("#c5c5c5"));
                statusTV.setBackgroundResource(android.R.color.transparent);
                // A disabled view does not fire its click listener, so only pending rows post a
                // message.
                statusTV.setEnabled(false);
            }

            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Position is captured as final, and the record is fetched when the click happens. If
            // records has been replaced by then, the message carries whatever now sits at that
            // position.
            statusTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    // Zero is the only message code this adapter sends, so the handler can tell
                    // these messages apart by what.
                    message.what = 0;
                    message.obj = records.get(position);
                    handler.sendMessage(message);
                }
            });

            return view;
        } catch (Exception ee) {
            // Binding failures are logged, and the recycled or newly inflated view is still
            // returned.
            ee.printStackTrace();
        }

        return view;
    }

    // Fades an image in the first time its URL is shown.
    private static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener of this class shares one thread-safe record
         * of faded URLs.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Null bitmaps are skipped and never recorded, so a later successful load of that URL
            // still fades in.
            if(loadedImage != null) {
                try {
                    ImageView imageView = (ImageView)view;
                    // The fade runs only the first time a URL completes with a bitmap. The check
                    // and the add are separate calls on the synchronized list.
                    boolean firstDisplay = !loadedUrls.contains(imageUri);
                    if(firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        loadedUrls.add(imageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
