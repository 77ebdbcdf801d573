/*
 * Shows up to nine picked local pictures in a grid, followed by an add tile while fewer than nine
 * are picked. setData supplies two path lists. The first one's size decides the cell count and
 * which cells hold pictures. The second gives the file path shown at each picture position, so it
 * must be at least as long. Taps and long presses are not acted on here: each calls the
 * constructor's handler, with what 0 for a tap and what 1 plus position and view for a long press.
 */
package com.lanlelia.nvchuang.community.used;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;

import java.util.ArrayList;

public class PickPicGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;
    private DisplayImageOptions options;
    /**
     * Applied to the image view only when a cell is inflated; recycled cells keep the params they
     * already have.
     */
    private RelativeLayout.LayoutParams param;
    private ArrayList<String> horPath_list_two;
    private ArrayList<String> horPath_list;

    /**
     * Fades each loaded picture in over 300 ms, showing the default picture while loading, for an
     * empty URL and on failure.
     */
    public PickPicGridViewAdapter(Context context, Handler mHandler, RelativeLayout.LayoutParams param) {
        this.mContext = context;
        this.mHandler = mHandler;
        this.param = param;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The shared loader is configured only when its isInited() check is false.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Stores both references as given. This must run before the grid first calls getCount, which
     * reads the first list's size with no null check. Callers refresh the grid themselves.
     */
    public void setData(ArrayList<String> horPath_list_two, ArrayList<String> horPath_list) {
        this.horPath_list_two = horPath_list_two;
        this.horPath_list = horPath_list;
    }

    @Override
    public int getCount() {
        // Example: 3 picked paths give 4 cells, with index 3 as the add tile, while 9 give exactly
        // 9 cells and no add tile.
        int count = horPath_list_two.size();
        // 最多 9 张，未满时多出一格“添加”
        if (count == 9) {
            return count;
        }
        return horPath_list_two.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.griditem_dynamic_picture, null);
            holder = new ViewHolder();
            holder.iv1 = (ImageView) convertView.findViewById(R.id.dynamic_picture_imageview);
            holder.iv1.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < horPath_list_two.size()) {
            ImageLoader.getInstance().displayImage("file://" + horPath_list.get(position), holder.iv1,
                    options);
            // The tag marks the cell kind: "1" for a picture and "0" for the add tile.
            holder.iv1.setTag("1");
        } else {
            // Calling the loader with an empty URI drops any load still pending for a recycled
            // view's earlier picture, so that load cannot later cover the add icon set next.
            ImageLoader.getInstance().displayImage("", holder.iv1,
                    options);
            holder.iv1.setImageResource(R.drawable.compose_pic_add);
            holder.iv1.setTag("0");
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 0;
                // handleMessage is called directly rather than sendMessage, so the handler runs
                // synchronously inside this tap and nothing is queued. The tap carries no
                // position.
                mHandler.handleMessage(msg);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = position;
                msg.obj = v;
                // A long press on the add tile arrives here as well, with arg1 equal to the number
                // of picked pictures.
                mHandler.handleMessage(msg);
                // Returning true consumes the long press, so no tap is delivered when the
                // finger lifts.
                return true;
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView iv1;
    }

}
