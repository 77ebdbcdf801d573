package com.lanlelia.nvchuang.nv_course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvChuangPayModel;
import com.lanlelia.nvchuang.utils.ViewFinder;

import java.util.List;

/**
 * Selection is held in each model's isChecked(). This adapter only shows it and never changes it.
 */
public class PayListAdapter extends BaseAdapter {

    private Context context;

    // 数据源
    private List<NvChuangPayModel> payModels;

    // Handler
    private Handler messageHandler;

    // 构造器
    public PayListAdapter(Context context) {
        this.context = context;
    }

    // setters
    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * The list is kept as given. After changing isChecked(), the caller must call this again or notify so
     * rows redraw.
     */
    public void setPayModels(List<NvChuangPayModel> payModels) {
        this.payModels = payModels;
        notifyDataSetChanged();
    }

    // 重写
    @Override
    public int getCount() {
        return payModels == null ? 0 : payModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 获取视图
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 视图属性绑定
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.nv_chuang_pay_item_view, null);
        }

        // 名称TextView
        TextView nameTv = (TextView) ViewFinder.findView(convertView, R.id.pay_name_tv);

        // 选择框CheckBox
        CheckBox selectCb = (CheckBox) ViewFinder.findView(convertView, R.id.pay_name_cb);

        // 支付描述TextView
        TextView infoTv = (TextView) ViewFinder.findView(convertView, R.id.pay_info_tv);

        // 数据绑定
        nameTv.setText(payModels.get(position).getTitlePrice());
        selectCb.setChecked(payModels.get(position).isChecked());
        // The description must not be null. "\r\n" becomes "\n\n", so "A\r\nB" shows a blank line between A
        // and B.
        String info = payModels.get(position).getDescription().replace("\r", "\n");

        // The description is shown only on rows that are checked.
        if (payModels.get(position).isChecked()) {
            infoTv.setVisibility(View.VISIBLE);
            infoTv.setText(info);
        } else {
            infoTv.setVisibility(View.GONE);
        }

        // 方法绑定
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message message = new Message();
                // Code 0 with arg1 set to the row index. The receiver looks the model up by
                // position, and messageHandler must be set before any click.
                message.what = 0;
                message.arg1 = position;
                messageHandler.sendMessage(message);
            }
        });

        return convertView;
    }
}
