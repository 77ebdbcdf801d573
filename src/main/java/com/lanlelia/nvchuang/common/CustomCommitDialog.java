package com.lanlelia.nvchuang.common;

import android.content.Context;

import com.lanlelia.nvchuang.community.used.CustomDialog;

/**
 * The confirm dialog (title, message, confirm and optional cancel button) under the name the
 * common screens use; showMessage, getSureBtn and getCancelBtn come from CustomDialog.
 */
public class CustomCommitDialog extends CustomDialog {

    public CustomCommitDialog(Context context, int theme) {
        super(context, theme);
    }
}
