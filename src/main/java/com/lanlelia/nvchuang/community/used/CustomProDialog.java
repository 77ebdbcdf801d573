/*
 * Shows a loading dialog with one message line. The constructor inflates its layout and stops a
 * touch outside from cancelling it, and showLoading sets the text and shows it. Every other show
 * or set method routes to showLoading, so setMessage also shows the dialog.
 */
package com.lanlelia.nvchuang.community.used;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;

public class CustomProDialog extends Dialog {

    public View view;
    private Context context;

    public CustomProDialog(Context context, int theme) {
        super(context, theme);
        view = View.inflate(context, R.layout.customprodialog, null);
        setContentView(view);
        this.context = context;
        this.setCanceledOnTouchOutside(false);

    }

    @Override
    public void cancel() {
        if (isShowing()) {
            super.cancel();
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * A null or empty mess shows a built-in waiting text instead; calling again while open only
     * updates the text, because show skips an already visible dialog.
     */
    public void showLoading(String mess) {
        TextView _txtMsg = (TextView) view.findViewById(R.id._txtMsg);
        if (!"".equals(mess) && mess != null) {
            _txtMsg.setText(mess);
        } else {
            _txtMsg.setText("请稍候...");
        }
        show();
    }

    // Other names callers use for showLoading.
    public void show(String mess) {
        showLoading(mess);
    }

    public void setMessage(String mess) {
        showLoading(mess);
    }

    public void showMessage(String mess) {
        showLoading(mess);
    }

    public void showText(String mess) {
        showLoading(mess);
    }

    public void showWithMessage(String mess) {
        showLoading(mess);
    }
}
