package com.lanlelia.nvchuang.model;

import android.content.Context;

/**
 * 当前用户信息, bound to the context it was made in.
 */
public class UserInfo {
    private Context context;

    public UserInfo(Context context) {
        this.context = context;
    }
}
