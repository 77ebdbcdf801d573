/*
 * ListView adapter for course comments. Each row shows avatar, name, content, time and praise
 * state, plus a hot or latest label wherever the hot flag changes from the row before. Taps do no
 * work here; they become Messages to the supplied Handler. what 0 is a praise tap, with arg1 set
 * to 1 if the comment is already praised and obj holding the comment id. what 1 is a delete
 * request, sent only for the current user's own comments. setItems swaps the list and refreshes
 * the rows.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvDynamicCommonCommentModel;
import com.lanlelia.nvchuang.utils.MyApplication;

import java.util.List;

public class NvCourseCommentsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Receives every praise and delete Message built in the row listeners.
     */
    private Handler handler;
    /**
     * Null until setItems is called; getCount then returns 0.
     */
    private List<NvDynamicCommonCommentModel> items;
    private DisplayImageOptions imageOptions;


    public NvCourseCommentsAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Circular avatars with a white border of width 0, the default icon for loading, empty and
        // failed images, and memory plus disk caching.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_icon)
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer(Color.WHITE, 0f))
                .build();
        // The ImageLoader singleton is initialised with a default configuration only if nothing
        // has set it up yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration imageLoaderConfiguration
                    = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(imageLoaderConfiguration);
        }
    }

    public void setItems(List<NvDynamicCommonCommentModel> items) {
        // The list is kept by reference, so later changes to it need another setItems or
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through the adapter API: getItem always returns null and getItemId
        // always 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows carry their ViewHolder in the tag, so views are looked up only on first
        // inflation.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.nv_course_comments_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while filling a row is caught, and that row is cleared and left without
        // click handling.
        try {
            final NvDynamicCommonCommentModel item = items.get(position);
            //头像
            ImageLoader.getInstance().displayImage(item.getIcon() + "?imageView2/1/w/70/h/70",
                    holder.nvCourseCommentsItemHeadIv, imageOptions);
            //姓名
            holder.nvCourseCommentsItemNameTv.setText(item.getRealName());
            //评论内容
            holder.nvCourseCommentsItemContentTv.setText(item.getContent());
            //时间
            holder.nvCourseCommentsItemTimeTv.setText(item.getCreateTime());
            //点赞
            holder.nvCourseCommentsItemPraiseCountsTv.setText(item.getPraiseNum());
            // Only "1" counts as praised; null and any other value show the gray icon and color.
            if (null != item.getIsPraise() && "1".equals(item.getIsPraise())) {
                holder.nvCourseCommentsItemPraiseIv.setBackgroundResource(R.mipmap.nv_praise_red_icon);
                holder.nvCourseCommentsItemPraiseCountsTv.setTextColor(context.getResources().getColor(R.color.nv_color));
            } else {
                holder.nvCourseCommentsItemPraiseIv.setBackgroundResource(R.mipmap.nv_praise_gray_icon);
                holder.nvCourseCommentsItemPraiseCountsTv.setTextColor(context.getResources().getColor(R.color.my_info_text_color));
            }
            //如果是分组再显示最新、最热标签
            if (position == 0) {
                holder.nvCourseCommentsItemTypeTv.setVisibility(View.VISIBLE);
                if ("1".equals(item.getIsHot())) {
                    holder.nvCourseCommentsItemTypeTv.setText(R.string.nv_comment_hot);
                } else {
                    holder.nvCourseCommentsItemTypeTv.setText(R.string.nv_comment_latest);
                }
            } else {
                // A null isHot counts as not hot, as at position 0.
                if ("1".equals(items.get(position - 1).getIsHot()) != "1".equals(item.getIsHot())) {
                    holder.nvCourseCommentsItemTypeTv.setVisibility(View.VISIBLE);
                    if ("1".equals(item.getIsHot())) {
                        holder.nvCourseCommentsItemTypeTv.setText(R.string.nv_comment_hot);
                    } else {
                        holder.nvCourseCommentsItemTypeTv.setText(R.string.nv_comment_latest);
                    }
                } else {
                    holder.nvCourseCommentsItemTypeTv.setVisibility(View.GONE);
                }
            }
            //点赞监听
            holder.nvCourseCommentsItemPraiseLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 0;
                    if (null != items.get(position).getIsPraise() && "1".equals(items.get(position).getIsPraise())) {
                        // arg1 carries the praise state at tap time, so the handler can tell
                        // praise from unpraise.
                        message.arg1 = 1;
                    } else {
                        message.arg1 = 0;
                    }
                    message.obj = items.get(position).getId();
                    handler.sendMessage(message);
                }
            });
            //删除该条评论监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on other users' comments do nothing.
                    if ( MyApplication.getCurrentUserId().equals(items.get(position).getUserId())) { //自己发表的需要删除
                        Message message = new Message();
                        message.what = 1;
                        message.obj = items.get(position).getId();
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            holder.nvCourseCommentsItemNameTv.setText("");
            holder.nvCourseCommentsItemContentTv.setText("");
            holder.nvCourseCommentsItemTimeTv.setText("");
            holder.nvCourseCommentsItemPraiseCountsTv.setText("");
            holder.nvCourseCommentsItemTypeTv.setVisibility(View.GONE);
            holder.nvCourseCommentsItemPraiseLl.setOnClickListener(null);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Row views are bound by id through Butter Knife in the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.nv_course_comments_item_head_iv)
        ImageView nvCourseCommentsItemHeadIv;
        @BindView(R.id.nv_course_comments_item_name_tv)
        TextView nvCourseCommentsItemNameTv;
        @BindView(R.id.nv_course_comments_item_content_tv)
        TextView nvCourseCommentsItemContentTv;
        @BindView(R.id.nv_course_comments_item_time_tv)
        TextView nvCourseCommentsItemTimeTv;
        @BindView(R.id.nv_course_comments_item_praise_iv)
        ImageView nvCourseCommentsItemPraiseIv;
        @BindView(R.id.nv_course_comments_item_praise_counts_tv)
        TextView nvCourseCommentsItemPraiseCountsTv;
        @BindView(R.id.nv_course_comments_item_praise_ll)
        LinearLayout nvCourseCommentsItemPraiseLl;
        @BindView(R.id.nv_course_comments_item_type_tv)
        TextView nvCourseCommentsItemTypeTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
