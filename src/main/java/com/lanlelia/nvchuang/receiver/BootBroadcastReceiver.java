/*
 * Starts CService with an explicit intent whenever a broadcast reaches this receiver; the intent's
 * action is not examined.
 */
package com.lanlelia.nvchuang.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收启动完成的广播，启动CService服务
 */

public class BootBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mBootIntent = new Intent(context, CService.class);
        context.startService(mBootIntent);
    }
}
