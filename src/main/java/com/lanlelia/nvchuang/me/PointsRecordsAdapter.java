/*
 * Shows points records one row at a time, putting each record's message and creation date into the
 * my_points_records_item layout. setRecords swaps in a new list and refreshes the view. Before it
 * is first called, the list has no rows.
 */
package com.lanlelia.nvchuang.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.ViewHolder;
import com.lanlelia.nvchuang.model.PointsRecordsModel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class PointsRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<PointsRecordsModel> records;

    public PointsRecordsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row before records are set.
        return records == null ? 0 : records.size();
    }

    public void setRecords(List<PointsRecordsModel> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the PointsRecordsModel at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A failure while binding is printed rather than thrown, and the row view is still
        // returned.
        try {
            if (view == null)
                view = View.inflate(context, R.layout.my_points_records_item, null);

            TextView recordValueTv = ViewHolder.get(view, R.id.my_points_records_item_value_tv);
            TextView recordTimeTv = ViewHolder.get(view, R.id.my_points_records_item_date_tv);

            PointsRecordsModel record = records.get(position);
            recordValueTv.setText(record.getMsg());
            recordTimeTv.setText(record.getCreateDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
