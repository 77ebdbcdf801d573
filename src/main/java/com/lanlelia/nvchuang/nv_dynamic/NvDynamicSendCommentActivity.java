/*
 * Shows a comment entry screen over a dimmed backdrop. onCreate registers with the app's activity
 * list and binds views. initViews starts the backdrop fully transparent, and a handler message 400
 * ms later darkens it. Tapping the backdrop or the back button clears the dim, then finishes with
 * a slide animation.
 */
package com.lanlelia.nvchuang.nv_dynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.utils.MyApplication;

public class NvDynamicSendCommentActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.nv_dynamic_send_comment_main_rl)
    RelativeLayout nvDynamicSendCommentMainRl;
    @BindView(R.id.nv_dynamic_send_comment_et)
    EditText nvDynamicSendCommentEt;
    @BindView(R.id.nv_bottom_toolbar_back_btn)
    Button nvBottomToolbarBackBtn;
    @BindView(R.id.nv_bottom_toolbar_send_comment_btn)
    Button nvBottomToolbarSendCommentBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.nv_dynamic_send_comment_view);
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        // Starts fully transparent so the backdrop does not appear before the delayed fade-in.
        nvDynamicSendCommentMainRl.getBackground().setAlpha(0);
        nvDynamicSendCommentMainRl.setOnClickListener(this);
        nvBottomToolbarBackBtn.setOnClickListener(this);
        nvBottomToolbarSendCommentBtn.setOnClickListener(this);

        // 400毫秒后设置背景透明度
        handler.sendEmptyMessageDelayed(0, 400);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nv_bottom_toolbar_back_btn:
                // The dim is cleared before finishing so the dark backdrop does not show during
                // the exit animation.
                nvDynamicSendCommentMainRl.getBackground().setAlpha(0);
                finish();
                // Called right after finish so this pair of animations replaces the default exit
                // transition.
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.nv_dynamic_send_comment_main_rl:
                nvDynamicSendCommentMainRl.getBackground().setAlpha(0);
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Drawable alpha runs from 0 to 255, so 200 leaves the backdrop about 78%
                    // opaque.
                    nvDynamicSendCommentMainRl.getBackground().setAlpha(200);
                    break;
            }
        }
    };
}
