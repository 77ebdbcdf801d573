/*
 * Adapts a list of menu labels to ListView rows and reports taps through a Handler rather than a
 * listener interface. getView inflates or reuses a row and writes the label at that position. It
 * then attaches a click listener that posts a message to the handler supplied at construction,
 * with what 0 and the row position in arg1.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;

import java.util.List;

public class NvDynamicMenuAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<String> menuItems;

    public NvDynamicMenuAdapter(Context context, Handler handler, List<String> menuItems) {
        this.context = context;
        this.handler = handler;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        // A null list yields an empty menu instead of an exception.
        return this.menuItems == null ? 0 : this.menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here, so the receiver learns which label was chosen only from the
        // position carried in the message.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.nv_dynamic_menu_item, null);
        }
        TextView menuMenuTextView = (TextView) ViewHolder.get(convertView, R.id.nv_dynamic_menu_item_value_tv);
        menuMenuTextView.setText(menuItems.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                message.what = 0;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }
}
