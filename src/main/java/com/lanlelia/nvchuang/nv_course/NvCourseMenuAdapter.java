/*
 * Shows menu items in a RecyclerView. Each item has an icon loaded through Universal Image Loader
 * and a title whose image and color depend on its selected flag. setMenus supplies the list and
 * item layout params and refreshes the view. onCreateViewHolder inflates a row and caches its
 * views in MenuViewHolder, and onBindViewHolder fills it in. A tap sends a Message with what 2 and
 * the tapped MenuBean to the handler given by setHandler, so setHandler must run before any item
 * can be tapped.
 */
package com.lanlelia.nvchuang.nv_course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvDynamicHeaderModel;

import java.util.List;

/**
 * Nv菜单适配器
 */
public class NvCourseMenuAdapter extends RecyclerView.Adapter{

    /**
     * Null until setMenus is called; getItemCount counts null as zero items, so no row is bound
     * before data arrives.
     */
    private List<NvDynamicHeaderModel.MenuBean> menus;
    private Context context;

    /**
     * Set together with the menus and applied to every item view on bind.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private DisplayImageOptions displayOptions;
    /**
     * Receives click messages; it is used without a null check.
     */
    private Handler handler;


    /**
     * One default picture covers loading, an empty URI and failure. Images are cached in memory
     * and on disk and fade in over 300 ms.
     */
    public NvCourseMenuAdapter(Context context) {
        this.context = context;

        // 图片载入配置项
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic).showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stores the caller's list reference itself and redraws all items; later edits to that list
     * appear only after another refresh.
     */
    public void setMenus(List<NvDynamicHeaderModel.MenuBean> menus, LinearLayout.LayoutParams itemLayoutParams) {
        this.menus = menus;
        this.itemLayoutParams = itemLayoutParams;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuItem((MenuViewHolder) holder, position);
    }

    public MenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout's root params are not applied; bindMenuItem
        // sets itemLayoutParams on each bind instead.
        View view = View.inflate(context, R.layout.main_community_head_menu_item_view, null);
        MenuViewHolder menuViewHolder = new MenuViewHolder(view);
        menuViewHolder.menuItemLayout = (RelativeLayout) view.findViewById(R.id.menu_item_rl);
        menuViewHolder.line = view.findViewById(R.id.mall_line);
        menuViewHolder.icon = (ImageView) view.findViewById(R.id.menu_item_iv);
        menuViewHolder.title = (TextView) view.findViewById(R.id.menu_item_tv);
        return menuViewHolder;
    }

    public void bindMenuItem(MenuViewHolder holder, final int position) {
        holder.itemView.setLayoutParams(itemLayoutParams);
        // The divider is hidden on every bind, so no menu row shows it.
        holder.line.setVisibility(View.GONE);
        // A selected item gets its select image and an nv_color title; an unselected one gets its
        // normal image and a me_text_color title. Both branches set the color, so a recycled row
        // cannot keep the previous item's color.
        if (menus.get(position).getIsSelected()) {
            ImageLoader.getInstance().displayImage(menus.get(position).getSelectImage(), holder.icon, displayOptions);
            holder.title.setTextColor(context.getResources().getColor(R.color.nv_color));
        }else{
            ImageLoader.getInstance().displayImage(menus.get(position).getNormalImage(), holder.icon, displayOptions);
            holder.title.setTextColor(context.getResources().getColor(R.color.me_text_color));
        }
        holder.title.setText(menus.get(position).getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, but the list is read at click time, so
                // the message carries whatever MenuBean is at that index when the tap happens.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = menus.get(position);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setMenus.
        return (menus==null ? 0 : menus.size());
    }



    static class MenuViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout menuItemLayout;
        View line;
        ImageView icon;
        TextView title;

        public MenuViewHolder(View itemView) {
            super(itemView);
        }
    }

}
