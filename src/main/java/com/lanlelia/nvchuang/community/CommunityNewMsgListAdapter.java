/*
 * Supplies rows for a list of new messages, each inflated from the new_msg_list_item layout.
 * getView uses the view-holder pattern: the first time a row view is made, its seven child views
 * are looked up once and stored in a ViewHolder set as the view's tag, and a recycled view gets
 * them back from that tag.
 */
package com.lanlelia.nvchuang.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;

public class CommunityNewMsgListAdapter extends BaseAdapter {

    /**
     * Used as the inflation context in getView, so it must be set before any row is inflated.
     */
    private Context context;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context,R.layout.new_msg_list_item,null);

            holder.new_msg_list_item_icon_iv=(ImageView)view.findViewById(R.id.new_msg_list_item_icon_iv);
            holder.new_msg_list_item_name_tv=(TextView)view.findViewById(R.id.new_msg_list_item_name_tv);
            holder.new_msg_list_item_content_tv=(TextView)view.findViewById(R.id.new_msg_list_item_content_tv);
            holder.new_msg_list_item_content_iv=(ImageView)view.findViewById(R.id.new_msg_list_item_content_iv);
            holder.new_msg_list_item_time_tv=(TextView)view.findViewById(R.id.new_msg_list_item_time_tv);
            holder.new_msg_list_item_img_iv=(ImageView)view.findViewById(R.id.new_msg_list_item_img_iv);
            holder.new_msg_list_item_text_tv=(TextView)view.findViewById(R.id.new_msg_list_item_text_tv);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        return view;
    }

    /**
     * Static nested class, so each holder holds no reference to the adapter.
     */
    static class ViewHolder{
        ImageView new_msg_list_item_icon_iv;
        TextView new_msg_list_item_name_tv;
        TextView new_msg_list_item_content_tv;
        ImageView new_msg_list_item_content_iv;
        TextView new_msg_list_item_time_tv;
        ImageView new_msg_list_item_img_iv;
        TextView new_msg_list_item_text_tv;
    }
}
