/*
 * Lists friend search results with avatar, real name, company and job. When a keyword is set, its
 * first occurrence in the name and in the company is coloured with welcome_bg, and a company wider
 * than 16 display units is cut and ends with "...". textWidth measures the width and, as a side
 * effect, stores the cut point in truncateIndex, which getView reads straight after. Without a
 * keyword the full name and company are shown. Tapping a row opens ContactDetailActivity with the
 * friend's user id. setKeyword does not rebind on its own, so a new keyword shows only after
 * setFriends or another refresh.
 */
package com.lanlelia.nvchuang.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.lanlelia.nvchuang.responseModel.FriendsModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter {

    private Context context;
    private DisplayImageOptions displayOptions;
    private List<FriendsModel> friends;
    private ImageLoadingListener imageListener = new ImageFadeListener();
    /**
     * Null selects the plain display mode in getView; any non-null value, even an empty one,
     * selects the highlighting and truncation path.
     */
    private String keyword;
    /**
     * Written only by textWidth and read right after a call that returned more than 16. It keeps
     * its value between calls, starting at -1.
     */
    private int truncateIndex = -1;

    public SearchFriendsAdapter(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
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
        return friends == null ? 0 : friends.size();
    }

    /**
     * Rows appear in the order of the given list, which is stored by reference.
     */
    public void setFriends(List<FriendsModel> sortedList) {
        this.friends = sortedList;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
                view = View.inflate(context, R.layout.search_friends_item, null);
            }
            // The views for avatar, name, telephone, company, job and the info block are looked up
            // inside the recycled row; telTV is looked up but not set here.
            ImageView headIV = (ImageView) ViewHolder.find(view, R.id.new_friend_item_head_iv);
            TextView nameTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_name_tv);
            TextView telTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_tel_tv);
            TextView companyTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_company_tv);
            TextView jobTV = (TextView) ViewHolder.find(view, R.id.new_friend_item_job_tv);
            LinearLayout infoLL = (LinearLayout) ViewHolder.find(view, R.id.new_friend_item_info_ll);

            FriendsModel model = friends.get(position);
            // Avatar URLs get the same fixed query suffix as the other list, so the fade record is
            // keyed on the suffixed string.
            ImageLoader.getInstance().displayImage(model.getIcon()+"?imageView2/1/w/80/h/80", headIV, displayOptions, imageListener);
            if (keyword != null) {
                // Only the first occurrence is coloured: for the name "Anna" and keyword "nn",
                // indexOf gives 1 and the span covers 1 to 1 + 2 = 3. The span end uses the
                // trimmed keyword's length.
                if (model.getRealName().contains(keyword)) {
                    int keywordLocation = model.getRealName().indexOf(keyword);
                    String result = model.getRealName();
                    SpannableString sp = new SpannableString(result);
                    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.welcome_bg));
                    sp.setSpan(span, keywordLocation, keywordLocation+keyword.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameTV.setText(sp);
                } else {
                    nameTV.setText(model.getRealName());
                }

                // The info block and the company line are hidden only when both the trimmed
                // company and the trimmed job are empty. A null company or job throws here, and
                // the exception is caught with the row partly bound.
                if ("".equals(model.getCompany().trim()) && "".equals(model.getJob().trim())) {
                    infoLL.setVisibility(View.GONE);
                    companyTV.setVisibility(View.GONE);
                } else {
                    infoLL.setVisibility(View.VISIBLE);
                    companyTV.setVisibility(View.VISIBLE);
                    if (model.getCompany().contains(keyword)) {
                        int keywordLocation = model.getCompany().indexOf(keyword);
                        String result = model.getCompany();
                        SpannableString sp = new SpannableString(result);
                        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.welcome_bg));
                        sp.setSpan(span, keywordLocation, keywordLocation + keyword.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Example: a company of 17 non-ASCII characters measures 17, which is more
                        // than 16. textWidth set truncateIndex to 15, so characters 0 to 14 are
                        // kept and "..." is appended. TextUtils.concat keeps the colour span in
                        // the shortened text.
                        if (textWidth(sp) > 16) {
                            companyTV.setText(TextUtils.concat(sp.subSequence(0, truncateIndex), "..."));
                        }else {
                            companyTV.setText(sp);
                        }
                    } else {
                        // Same cut without a span. Here the company does not contain the keyword.
                        if (textWidth(model.getCompany()) > 16) {
                            companyTV.setText(model.getCompany().subSequence(0, truncateIndex) + "...");
                        }else {
                            companyTV.setText(model.getCompany());
                        }
                    }
                }
            } else {
                // Plain mode: only an exactly empty company hides the company line, there is no
                // truncation, and the info block's visibility is not changed here.
                nameTV.setText(model.getRealName());

                if ("".equals(model.getCompany())) {
                    companyTV.setVisibility(View.GONE);
                } else {
                    companyTV.setVisibility(View.VISIBLE);
                    companyTV.setText(model.getCompany());
                }
            }
            // The job is set in both modes, including when its block is hidden.
            jobTV.setText(model.getJob());

            // The listener is on the whole row, and the friend is looked up at click time from the
            // current list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ContactDetailActivity.class);
                    intent.putExtra("friend_id", friends.get(position).getUserId());
                    context.startActivity(intent);
                }
            });
            return view;
        } catch (Exception ee) {
            // Failures are logged and the row is returned as far as it was bound.
            ee.printStackTrace();
        }
        return view;
    }

    // Display width with ASCII counted as half a character; remembers the index where the width reaches 16.
    private long textWidth(CharSequence str) {
        // Adds 0.5 for character codes 1 to 126 and 1 for any other code. Totals are multiples of
        // 0.5 and rise by at most 1 per step, so any string whose rounded width exceeds 16 passes
        // 15.5 or 16.0 on the way, and both round to 16. truncateIndex is therefore always set by
        // the same call that returns more than 16. For an all-ASCII string, i = 30 gives 15.5 and
        // i = 31 gives 16.0, so the last match, 31, is kept. A null argument throws inside the try
        // and yields 0.
        double result = 0;
        try {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c > 0 && c < 127) {
                    result += 0.5;
                } else {
                    result += 1;
                }
                if (16 == Math.round(result)) {
                    truncateIndex = i;
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return Math.round(result);
    }

    // Fades an image in the first time its URL is shown.
    private static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so one record is shared by every instance of this listener
         * class.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A completion without a bitmap leaves the URL unrecorded.
            if(loadedImage != null) {
                try {
                    ImageView imageView = (ImageView)view;
                    // The fade plays only on the first successful completion of a URL; a wrong
                    // view type is caught.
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
