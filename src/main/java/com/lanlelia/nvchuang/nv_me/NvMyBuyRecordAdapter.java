/*
 * Feeds purchase records to a list view. setItems replaces the whole list and asks the list to
 * redraw. getView reuses a recycled row when one is given, inflates one otherwise, and fills three
 * texts: the title, the price with the payment method, and the creation time. Until setItems is
 * called the count is zero, so no row is built.
 */
package com.lanlelia.nvchuang.nv_me;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvMyBuyRecordModel;
import com.lanlelia.nvchuang.utils.ViewFinder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of the purchase records: the course, what was paid and how, and when.
 */
public class NvMyBuyRecordAdapter extends BaseAdapter {
    private Context context;
    private List<NvMyBuyRecordModel> items;
    /**
     * Always prints two decimals and at least one integer digit. For example, a fee of 1990 gives
     * 19.9, shown as "19.90". A fee of 5 gives 0.05, shown as "0.05".
     */
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");

    // The rows take no taps, so the screen's handler is not kept.
    public NvMyBuyRecordAdapter(Context context, Handler handler) {
        this.context = context;
    }

    public void setItems(List<NvMyBuyRecordModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView never runs before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and getItemId gives 0, so a click listener cannot fetch the record
        // through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // applied from the list.
            convertView = View.inflate(context, R.layout.nv_my_buy_record_item_view, null);
        }
        // The fee must be a numeric string. Double.parseDouble throws on null and on text that is
        // not a number.
        NvMyBuyRecordModel record = items.get(position);
        ((TextView) ViewFinder.findView(convertView, R.id.nv_my_buy_record_item_title_tv)).setText(record.getTitle());
        // The fee is in fen; "1" paid from the balance, otherwise by WeChat Pay.
        ((TextView) ViewFinder.findView(convertView, R.id.nv_my_buy_record_item_price_tv)).setText("￥ "
                + priceFormat.format(Double.parseDouble(record.getFee()) / 100) + " "
                + context.getString("1".equals(record.getPayType()) ? R.string.nv_pay_type_balance : R.string.nv_pay_type_wx));
        ((TextView) ViewFinder.findView(convertView, R.id.nv_my_buy_record_item_time_tv)).setText(record.getCreateTime());
        return convertView;
    }
}
