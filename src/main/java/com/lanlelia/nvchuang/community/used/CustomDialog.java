/*
 * Shows a confirm dialog built from one inflated layout: the constructor installs it, and
 * showConfirm fills the title, message and button labels, hides or shows the cancel area, then
 * shows the dialog. The buttons are looked up inside showConfirm, so the button getters return
 * null until it has run once, and callers attach click listeners after that call. The show,
 * showDialog, showMessage and showPrompt overloads all route to showConfirm.
 */
package com.lanlelia.nvchuang.community.used;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;

public class CustomDialog extends Dialog {

    /**
     * Root of the inflated layout; every child lookup goes through it.
     */
    public View view;
    private Context context;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        view = View.inflate(context, R.layout.customdialog, null);
        setContentView(view);
        this.context = context;
    }

    /**
     * Cancels only while showing, so a repeated cancel, or one before show, does nothing.
     */
    @Override
    public void cancel() {
        if (isShowing()) {
            super.cancel();
        }
    }

    /**
     * Skips super.show when already visible, so showConfirm can refresh the text of an open
     * dialog.
     */
    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * Assigned on each showConfirm call and null before the first one.
     */
    private Button sureBtn, cancelBtn;

    public void showConfirm(String txtTitle, String txtMsg, String btnName,
                            String btnCancel, boolean isShowCancel) {
        TextView txtTitle2 = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtMsg2 = (TextView) view.findViewById(R.id.txtMsg);
        sureBtn = (Button) view.findViewById(R.id.btnSure);
        cancelBtn = (Button) view.findViewById(R.id.btnCancel);
        txtTitle2.setText(txtTitle);
        txtMsg2.setText(txtMsg);
        // A null or empty label falls back to a built-in default; the cancel label below follows
        // the same rule.
        if ("".equals(btnName) || btnName == null) {
            sureBtn.setText("确定");
        } else {
            sureBtn.setText(btnName);
        }
        if ("".equals(btnCancel) || btnCancel == null) {
            cancelBtn.setText("取消");
        } else {
            cancelBtn.setText(btnCancel);
        }
        RelativeLayout cancelLayout = (RelativeLayout) findViewById(R.id.cancelLayout);
        // False makes the whole cancel area GONE, leaving the confirm button alone.
        if (isShowCancel) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }
        show();
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    public Button getCancelBtn() {
        return cancelBtn;
    }

    // Other names callers use for showConfirm and the two buttons.
    public void show(String txtTitle, String txtMsg, String btnName, String btnCancel, boolean isShowCancel) {
        showConfirm(txtTitle, txtMsg, btnName, btnCancel, isShowCancel);
    }

    public void showDialog(String txtTitle, String txtMsg, String btnName, String btnCancel, boolean isShowCancel) {
        showConfirm(txtTitle, txtMsg, btnName, btnCancel, isShowCancel);
    }

    public void showMessage(String txtTitle, String txtMsg, String btnName, String btnCancel, boolean isShowCancel) {
        showConfirm(txtTitle, txtMsg, btnName, btnCancel, isShowCancel);
    }

    public void showPrompt(String txtTitle, String txtMsg, String btnName, String btnCancel, boolean isShowCancel) {
        showConfirm(txtTitle, txtMsg, btnName, btnCancel, isShowCancel);
    }

    public Button getConfirmButton() {
        return sureBtn;
    }

    public Button getCancelButton() {
        return cancelBtn;
    }
}
