/*
 * Shows a two-item drop-down menu under an anchor view and relays the chosen position to the
 * caller's Handler. The class extends PopupWindow, but it displays an inner PopupWindow it builds
 * itself, and its dismiss() and isShowing() overrides forward to that inner window. Row taps
 * arrive at eventHandler, which forwards them and closes the menu. Any dismissal schedules a
 * delayed reset of menuVisible, the flag toggle() uses to choose between opening and closing.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanlelia.nvchuang.R;

import java.util.ArrayList;
import java.util.List;

public class NvDynamicMenuPopup extends PopupWindow {
    private View anchorView;
    /**
     * Records whether toggle() last opened the menu. It is cleared 100 ms after any dismissal,
     * through message 2.
     */
    private boolean menuVisible;
    private int menuWidth = 0;
    private int verticalOffset;
    private Handler itemClickHandler;
    private PopupWindow popupWindow;
    private ListView menuListView;
    private Handler eventHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A row tap carries its position in arg1. The position is copied into a fresh
                // Message because the one being handled is still in use by the Looper and cannot
                // be sent again.
                case 0:
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = msg.arg1;
                    itemClickHandler.sendMessage(message);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 1:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    toggle();
                    break;
                case 2:
                    menuVisible = false;
                    break;
            }
        }
    };

    public NvDynamicMenuPopup(Context context, View anchor, Handler handler, int screenWidth) {
        itemClickHandler = handler;
        View menuView = View.inflate(context, R.layout.nv_dynamic_pop_menu, null);
        menuListView = (ListView) menuView.findViewById(R.id.nv_dynamic_menu_lv);
        List<String> menuItems = new ArrayList<String>();
        // Label order fixes the positions reported to itemClickHandler: 0 for the first string and
        // 1 for the second.
        menuItems.add(context.getResources().getString(R.string.nv_dynamic_menu_activity));
        menuItems.add(context.getResources().getString(R.string.nv_dynamic_menu_contact));
        menuListView.setAdapter(new NvDynamicMenuAdapter(context, eventHandler, menuItems));
        // The conversion rounds to the nearest pixel. At density 1.5 the width is 150 × 1.5 + 0.5
        // = 225.5, truncated to 225, and the offset is 5 × 1.5 + 0.5 = 8.
        menuWidth = dpToPx(context, 150);
        verticalOffset = dpToPx(context, 5);
        popupWindow = new PopupWindow(menuView, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        anchorView = anchor;
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets outside touches dismiss the window on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Because the reset is delayed, a toggle() call arriving within 100 ms of a
                // dismissal still sees menuVisible true. That call only dismisses instead of
                // reopening the menu.
                eventHandler.sendEmptyMessageDelayed(2, 100);
            }
        });
    }

    public static int dpToPx(Context context, float dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void toggle() {
        if (menuVisible) {
            dismiss();
            menuVisible = false;
        } else {
            popupWindow.getContentView().setVisibility(View.VISIBLE);
            popupWindow.showAsDropDown(anchorView, 0, verticalOffset);
            menuVisible = true;
        }
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
