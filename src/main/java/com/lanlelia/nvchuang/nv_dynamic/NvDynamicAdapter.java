/*
 * Shows a list of feed entries in a list view, with one row layout for pinned entries and another
 * for normal ones, and opens a detail screen when a row is tapped. setData stores the list and
 * triggers a redraw. The list view then calls getCount, getItemViewType and getView. getView
 * inflates the row through createItemView, caches its child views in a ViewHolder and fills them.
 * Normal rows go through bindCommonViews and then either bindActivityItem or bindArticleItem,
 * depending on the entry's type field. Every method reads the same models list, and images load
 * through the app-wide ImageLoader singleton.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvDynamicModel;
import com.lanlelia.nvchuang.utils.ScreenLayoutUtil;

import java.util.List;

public class NvDynamicAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setData is called, so getCount reports 0 until then; every other method
     * indexes this list by adapter position.
     */
    private List<NvDynamicModel> models;
    private Handler handler;
    /**
     * When set to true, getView logs each model it binds under the "dbg" tag.
     */
    private boolean debug = false;

    //图片操作
    private DisplayImageOptions picOptions;     //图片设置
    /**
     * Avatars use their own default image and are drawn as circles, while feed pictures in
     * picOptions fade in over 300 ms; both options cache in memory and on disk.
     */
    private DisplayImageOptions headOptions;    //头像设置

    /**
     * Builds both display option sets, and initialises the shared ImageLoader if nothing else has,
     * so images can load before any row is bound.
     */
    public NvDynamicAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        // 初始化图片工具配置
        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 0))
                .build();

        //初始化ImageLoader配置信息, 这部分如果已经在项目中配置过就可以不需要了
        if(!ImageLoader.getInstance().isInited()){
            // The check above guards this init so an existing app-wide configuration is kept and
            // not replaced.
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                    .Builder(context)
                    .build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear only
     * after another notifyDataSetChanged call.
     */
    public void setData(List<NvDynamicModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows before the first setData.
        return models == null ? 0 : models.size();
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
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1), so the list view only hands
        // getView a recycled row built from the same layout.
        return 2;
    }


    // 1: top item, 0: normal item
    @Override
    public int getItemViewType(int position) {
        // An entry is pinned only when its isTop field is exactly "1". Any exception here, such as
        // a null list or a position out of range, is logged and the row is treated as a normal
        // item.
        try {
            if("1".equals(models.get(position).getIsTop())) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Picks the layout from the view type: normal rows use nv_dynamic_item and pinned rows use
     * community_topic_item_top. If that check throws, the normal layout is used.
     */
    private View createItemView(int position) {
        View view = null;
        try {
            if(getItemViewType(position) == 0) {
                view = View.inflate(context, R.layout.nv_dynamic_item, null);
            } else {
                view = View.inflate(context, R.layout.community_topic_item_top, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            view = View.inflate(context, R.layout.nv_dynamic_item, null);
        }
        return view;
    }


    /**
     * The findViewById lookups happen only when a row is first created, and the ViewHolder kept in
     * the tag spares recycled rows from repeating them. Exceptions anywhere in binding are logged,
     * and whatever view exists at that point is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;

        try {
            // a. create convertView
            if (convertView != null) {
                // A recycled row always has the same view type as this position, because of
                // getViewTypeCount, so its holder fits the layout.
                view = convertView;
                // 初始化holder
                viewHolder = (ViewHolder) view.getTag();
            } else {
                // 初始化holder
                viewHolder = new ViewHolder();

                // 创建一个itemview
                view = createItemView(position);

                // findview
                viewHolder.community_topic_item_head_iv = (ImageView) view.findViewById(R.id.community_topic_item_head_iv);
                viewHolder.community_topic_item_name_tv = (TextView) view.findViewById(R.id.community_topic_item_name_tv);

                viewHolder.community_topic_item_title_tv = (TextView) view.findViewById(R.id.community_topic_item_title_tv);
                viewHolder.community_topic_item_time_tv = (TextView) view.findViewById(R.id.community_topic_item_time_tv);
                viewHolder.community_topic_item_read_number_tv = (TextView) view.findViewById(R.id.community_topic_item_read_number_tv);
                viewHolder.community_topic_item_delete_tv = (TextView) view.findViewById(R.id.community_topic_item_delete_tv);
                viewHolder.community_topic_item_comment_count_tv = (TextView) view.findViewById(R.id.community_topic_item_comment_count_tv);
                viewHolder.community_topic_item_top_sign_iv = (ImageView) view.findViewById(R.id.community_topic_item_top_sign_iv);

                // - 赞相关控件
                viewHolder.community_topic_item_praise_linearlayout = (LinearLayout) view.findViewById(R.id.community_topic_item_praise_linearlayout);
                viewHolder.community_topic_item_praise_imageview = (ImageView) view.findViewById(R.id.community_topic_item_praise_imageview);
                viewHolder.community_topic_item_praise_textview_count = (TextView) view.findViewById(R.id.community_topic_item_praise_textview_count);

                // - hd item => include
                viewHolder.community_topic_item_activity_layout = (RelativeLayout) view.findViewById(R.id.community_topic_item_activity_rl);
                viewHolder.community_topic_item_activity_time_tv = (TextView) view.findViewById(R.id.community_topic_item_activity_time_tv);
                viewHolder.community_topic_item_activity_place_tv = (TextView) view.findViewById(R.id.community_topic_item_activity_place_tv);
                viewHolder.community_topic_item_activity_type_tv = (TextView) view.findViewById(R.id.community_topic_item_activity_type_tv);
                viewHolder.community_topic_item_activity_apply_tv = (TextView) view.findViewById(R.id.community_topic_item_activity_apply_tv);
                viewHolder.community_topic_item_activity_pic_iv = (ImageView) view.findViewById(R.id.community_topic_item_activity_pic_iv);
                viewHolder.community_topic_item_activity_apply_counts_tv = (TextView) view.findViewById(R.id.community_topic_item_activity_apply_counts_tv);


                // - article item
                viewHolder.community_topic_item_article_pic_iv = (ImageView) view.findViewById(R.id.community_topic_item_article_pic_iv);
                viewHolder.community_topic_item_essence_tv = (TextView) view.findViewById(R.id.community_topic_item_essence_tv);

                // types
                viewHolder.community_topic_item_type_activity_tv = (TextView) view.findViewById(R.id.community_topic_item_type_activity_tv);
                viewHolder.community_topic_item_type_article_tv = (TextView) view.findViewById(R.id.community_topic_item_type_article_tv);

                // top item
                viewHolder.community_topic_item_top_name_tv = (TextView) view.findViewById(R.id.community_topic_item_top_name_tv);


                // set view holder
                view.setTag(viewHolder);
            }

            // b. bind data
            // 获得position所指向的数据
            NvDynamicModel cv = models.get(position);
            // Binding has to fill or reset every field on each call, because a recycled row still
            // shows the previous entry's values.
            if(debug) {
                Log.e("dbg", "model : " + models.get(position));
            }


            // Normal rows with type "1" are shown as activities, and every other type value is
            // shown as an article. Pinned rows fill only their name text with the title.
            if(getItemViewType(position) == 0) {
                //bind => item
                bindCommonViews(viewHolder, cv);
                if("1".equals(models.get(position).getType())) {
                    bindActivityItem(position, viewHolder);
                } else {
                    bindArticleItem(position, viewHolder);
                }
            } else {
                viewHolder.community_topic_item_top_name_tv.setText(models.get(position).getTitle());
            }

            // open detail on title click
            viewHolder.community_topic_item_title_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, and openDetail looks it up
                    // in the current list only when the tap happens.
                    openDetail(position);
                }
            });

            // open detail on item click
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Copies the entry's id, title, detail info (sent as the URL extra), praise and comment
     * counts, and its detail-extra value into the intent extras, then starts
     * NvDynamicDetailActivity from the adapter's context.
     */
    private void openDetail(int position) {
        Intent intent = new Intent();
        intent.setClass(context, NvDynamicDetailActivity.class);
        intent.putExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_ID, models.get(position).getId());
        intent.putExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_TITLE, models.get(position).getTitle());
        intent.putExtra(NvDynamicDetailActivity.EXTRA_DYNAMIC_URL, models.get(position).getDetailInfo());
        intent.putExtra(NvDynamicDetailActivity.EXTRA_PRAISE_COUNTS, models.get(position).getPraiseCount());
        intent.putExtra(NvDynamicDetailActivity.EXTRA_COMMENTS_COUNTS, models.get(position).getCommentCount());
        intent.putExtra(NvDynamicDetailActivity.EXTRA_COLLECT_COUNTS, models.get(position).getDetailExtra());
        context.startActivity(intent);
    }

    /**
     * Fills the fields that both activity and article rows share: avatar, nickname, title, time,
     * read count, comment count and praise count.
     */
    private void bindCommonViews(ViewHolder viewHolder, NvDynamicModel model) {
        // set bind 头像
        if("".equals(model.getHeadUrl())) {
            // An empty avatar URL is passed through unchanged, so the loader shows the default
            // icon set for empty URIs.
            ImageLoader.getInstance().displayImage(model.getHeadUrl(), viewHolder.community_topic_item_head_iv, headOptions);
        } else {
            // A non-empty avatar URL gets a query suffix requesting width 80 and height 80 before
            // loading.
            ImageLoader.getInstance().displayImage(model.getHeadUrl() + "?imageView2/1/w/80/h/80", viewHolder.community_topic_item_head_iv, headOptions);
        }

        // set 网名
        viewHolder.community_topic_item_name_tv.setText(model.getNickName());
        // set subject
        if(model.getTitle() == null || "".equals(model.getTitle())) {
            // An empty or null title hides the title view completely rather than leaving a blank
            // line.
            viewHolder.community_topic_item_title_tv.setVisibility(View.GONE);
        } else {
            // Visibility is set back to VISIBLE here because a recycled row may still be hidden
            // from an earlier entry with no title.
            viewHolder.community_topic_item_title_tv.setVisibility(View.VISIBLE);
            viewHolder.community_topic_item_title_tv.setText(model.getTitle());
        }
        // set time
        viewHolder.community_topic_item_time_tv.setText(model.getTime());
        // set 阅读数
        viewHolder.community_topic_item_read_number_tv.setText("阅读数: " + model.getReadCount());
        // set 评论数
        viewHolder.community_topic_item_comment_count_tv.setText(model.getCommentCount());
        // set 赞的人数
        viewHolder.community_topic_item_praise_textview_count.setText(model.getPraiseCount());
    }


    /**
     * Activity and article entries share one layout, so this switches the type labels and the
     * picture areas before filling the activity block with the time range, place, picture and
     * sign-up count.
     */
    private void bindActivityItem(final int position, ViewHolder viewHolder) {
        // set type visibility
        viewHolder.community_topic_item_type_article_tv.setVisibility(View.GONE);
        viewHolder.community_topic_item_type_activity_tv.setVisibility(View.VISIBLE);
        // show hd img
        // init visibiliy
        viewHolder.community_topic_item_activity_layout.setVisibility(View.VISIBLE);
        // The article picture is hidden so that only the activity block shows, even in a row last
        // used for an article.
        viewHolder.community_topic_item_article_pic_iv.setVisibility(View.GONE);

        // - init time
        if(models.get(position) != null && models.get(position).getStartTime() != null && models.get(position).getEndTime() != null) {
            // Shows a range only when both start and end are non-null and non-empty. For example,
            // start "09:00" and end "11:00" give "09:00 至 11:00"; otherwise the text is cleared.
            if(!"".equals(models.get(position).getStartTime())
                    && !"".equals(models.get(position).getEndTime())) {
                viewHolder.community_topic_item_activity_time_tv.setText(
                        models.get(position).getStartTime()
                                + " 至 "
                                + models.get(position).getEndTime()
                );
            } else {
                viewHolder.community_topic_item_activity_time_tv.setText("");
            }
        } else {
            viewHolder.community_topic_item_activity_time_tv.setText("");
        }

        // - init place
        viewHolder.community_topic_item_activity_place_tv.setText(models.get(position).getPlace());

        // - init type
        viewHolder.community_topic_item_activity_type_tv.setText("");

        // - init apply
        viewHolder.community_topic_item_activity_apply_tv.setText("");

        // - init pic
        if(models.get(position) != null && models.get(position).getPicUrl() != null) {
            if("".equals(models.get(position).getPicUrl())) {
                ImageLoader.getInstance().displayImage("drawable://" + getActivityDefaultPic(models.get(position).getId()),
                        viewHolder.community_topic_item_activity_pic_iv, picOptions);
            } else {
                // A real picture URL gets a query suffix requesting a 204 by 142 image.
                ImageLoader.getInstance().displayImage(models.get(position).getPicUrl() + "?imageView2/1/w/204/h/142",
                        viewHolder.community_topic_item_activity_pic_iv, picOptions);
            }
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + getActivityDefaultPic(models.get(position).getId()),
                    viewHolder.community_topic_item_activity_pic_iv, picOptions);
        }

        // - init apply number
        viewHolder.community_topic_item_activity_apply_counts_tv.setText(models.get(position).getApplyCount() + "人报名");

    }


    /**
     * Mirrors bindActivityItem: it shows the article label and picture, hides the activity block,
     * sizes the picture to the screen width and loads it.
     */
    private void bindArticleItem(final int position, ViewHolder viewHolder) {
        // set type visibility
        viewHolder.community_topic_item_type_article_tv.setVisibility(View.VISIBLE);
        viewHolder.community_topic_item_type_activity_tv.setVisibility(View.GONE);
        // show article img
        // init visibiliy
        viewHolder.community_topic_item_activity_layout.setVisibility(View.GONE);
        viewHolder.community_topic_item_article_pic_iv.setVisibility(View.VISIBLE);

        // The width is the screen width minus 20 dp, and the height is the full screen width times
        // 5/14 in integer math. On a 1080 px screen at density 3, that gives 1080 - 60 = 1020 px
        // wide and 5400 / 14 = 385 px high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenLayoutUtil.getScreenWidth(context) - dpToPx(context, 20),
                ScreenLayoutUtil.getScreenWidth(context) * 5/14);
        viewHolder.community_topic_item_article_pic_iv.setLayoutParams(params);

        // - init pic
        if(models.get(position) != null && models.get(position).getPicUrl() != null) {
            // An empty URL uses the id-based default article image, the same as a null URL below.
            // Only a non-empty URL is requested with a size suffix.
            if("".equals(models.get(position).getPicUrl())) {
                ImageLoader.getInstance().displayImage("drawable://" + getArticleDefaultPic(models.get(position).getId()),
                        viewHolder.community_topic_item_article_pic_iv, picOptions);
            } else {
                // Integer math, evaluated left to right. On a 1080 px screen at density 3, w =
                // pxToDp(1020) * 2 = 340 * 2 = 680 and h = pxToDp(1020) * 5 / 14 * 2 = 340 * 5 / 14 * 2 = 121
                // * 2 = 242.
                ImageLoader.getInstance().displayImage(models.get(position).getPicUrl() + "?imageView2/1/w/" + pxToDp(context, ScreenLayoutUtil.getScreenWidth(context) - dpToPx(context, 20)) * 2 + "/h/" + pxToDp(context, ScreenLayoutUtil.getScreenWidth(context) - dpToPx(context, 20)) * 5/14 * 2, viewHolder.community_topic_item_article_pic_iv, picOptions);
            }
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + getArticleDefaultPic(models.get(position).getId()),
                    viewHolder.community_topic_item_article_pic_iv, picOptions);
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue)
    {
        // Density is the scale from dp to px, for example 3.0 on a screen with three pixels per
        // dp.
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 20 dp at density 3 gives 60.5, which is cast to 60.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse rounding. For example, 1020 px at density 3 gives 340 + 0.5, which
        // is cast to 340.
        return (int) (pxValue / scale + 0.5f);
    }



    /**
     * Maps an entry id to one of five activity placeholder drawables, so the same id always gets
     * the same image.
     */
    private int getActivityDefaultPic(String id) {
        int defaultPic = R.drawable.dynamic_default_activity_pic_01;
        try {
            // The remainder picks the image. For example, id "12" gives 12 % 5 = 2, which selects
            // pic_03. A negative id gives a negative remainder that matches no case, so pic_01 is
            // kept.
            switch (Integer.parseInt(id) % 5) {
                case 0:
                    defaultPic = R.drawable.dynamic_default_activity_pic_01;
                    break;
                case 1:
                    defaultPic = R.drawable.dynamic_default_activity_pic_02;
                    break;
                case 2:
                    defaultPic = R.drawable.dynamic_default_activity_pic_03;
                    break;
                case 3:
                    defaultPic = R.drawable.dynamic_default_activity_pic_04;
                    break;
                case 4:
                    defaultPic = R.drawable.dynamic_default_activity_pic_05;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or non-numeric id makes parseInt throw, and the exception is caught, so the first
        // image is returned.
        return defaultPic;
    }


    /**
     * Uses the same id-modulo-5 choice as getActivityDefaultPic, but over the five article
     * placeholder drawables. Negative, null or non-numeric ids also end up with pic_01.
     */
    private int getArticleDefaultPic(String id) {
        int defaultPic = R.drawable.dynamic_default_article_pic_01;
        try {
            switch (Integer.parseInt(id) % 5) {
                case 0:
                    defaultPic = R.drawable.dynamic_default_article_pic_01;
                    break;
                case 1:
                    defaultPic = R.drawable.dynamic_default_article_pic_02;
                    break;
                case 2:
                    defaultPic = R.drawable.dynamic_default_article_pic_03;
                    break;
                case 3:
                    defaultPic = R.drawable.dynamic_default_article_pic_04;
                    break;
                case 4:
                    defaultPic = R.drawable.dynamic_default_article_pic_05;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultPic;
    }


    /**
     * Holds the child views that getView finds once per inflated row and keeps in the row's tag. A
     * field stays null when the inflated layout has no view with that id.
     */
    static class ViewHolder {
        // top item
        TextView community_topic_item_top_name_tv;

        // common
        ImageView community_topic_item_head_iv;
        TextView community_topic_item_name_tv;

        /**
         * Tapping the title opens the detail screen, the same as tapping the whole row.
         */
        TextView community_topic_item_title_tv;
        TextView community_topic_item_time_tv;
        TextView community_topic_item_read_number_tv;
        TextView community_topic_item_delete_tv;
        TextView community_topic_item_comment_count_tv;
        ImageView community_topic_item_top_sign_iv;

        // - 赞相关控件
        LinearLayout community_topic_item_praise_linearlayout;
        ImageView community_topic_item_praise_imageview;
        TextView community_topic_item_praise_textview_count;

        // - hd item => include
        RelativeLayout community_topic_item_activity_layout;
        /**
         * These fields belong to the activity block, which bindArticleItem hides and
         * bindActivityItem shows and fills.
         */
        TextView community_topic_item_activity_time_tv;
        TextView community_topic_item_activity_place_tv;
        TextView community_topic_item_activity_type_tv;
        TextView community_topic_item_activity_apply_tv;
        ImageView community_topic_item_activity_pic_iv;
        TextView community_topic_item_activity_apply_counts_tv;

        // - article item
        ImageView community_topic_item_article_pic_iv;
        TextView community_topic_item_essence_tv;

        // types
        TextView community_topic_item_type_activity_tv;
        TextView community_topic_item_type_article_tv;
    }
}
