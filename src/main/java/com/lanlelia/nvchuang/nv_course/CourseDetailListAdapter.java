package com.lanlelia.nvchuang.nv_course;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.model.NvChuangCourseDetailListModel;
import com.lanlelia.nvchuang.utils.DebugLog;
import com.lanlelia.nvchuang.utils.ViewFinder;

import java.util.List;

/**
 * One row per model in the list given to setModels. The click listeners change the a(), b() and
 * c() flags on those same model objects, so the caller's list sees the changes.
 */
public class CourseDetailListAdapter extends BaseAdapter {

    private Context context;

    // 数据源
    private List<NvChuangCourseDetailListModel> models;

    /**
     * Read only when a click happens. Changing it does not redraw the list, which is why
     * setPlayMode below does not call notifyDataSetChanged.
     */
    private int playMode;

    // Handler
    private Handler messageHandler;

    // 构造器
    public CourseDetailListAdapter(Context context) {
        this.context = context;
    }

    // setters
    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Keeps the caller's list itself, not a copy. Passing null shows zero rows.
     */
    public void setModels(List<NvChuangCourseDetailListModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setPlayMode(int playMode){
        this.playMode = playMode;
    }

    // 重写
    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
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
            convertView = View.inflate(context, R.layout.nv_chuang_course_detail_list_item_view, null);
        }

        // 播放按钮
        ImageButton playIb = (ImageButton) ViewFinder.findView(convertView, R.id.detail_list_item_play_ib);

        // 标题
        TextView titleTv = (TextView) ViewFinder.findView(convertView, R.id.detail_list_item_title_tv);

        // 时间
        TextView timeTv = (TextView) ViewFinder.findView(convertView, R.id.detail_list_item_time_tv);

        // 语音标识
        ImageView audioIv = (ImageView) ViewFinder.findView(convertView, R.id.detail_list_item_audio_iv);

        // 视频标识
        ImageView videoIv = (ImageView) ViewFinder.findView(convertView, R.id.detail_list_item_video_iv);

        // 类型图片
        ImageView typeIv = (ImageView) ViewFinder.findView(convertView, R.id.detail_list_item_type_iv);

        // 数据绑定
        titleTv.setText(models.get(position).e());
        // getView is only called for positions below getCount, so models cannot be null here. The
        // g(), f() and h() fields compared with "1" below must not be null.
        timeTv.setText(models.get(position).i());

        // 播放按钮与语音图片
        if (models.get(position).a()) {
            playIb.setBackgroundResource(R.mipmap.pause642);

        } else {
            playIb.setBackgroundResource(R.mipmap.play64);
        }

        // Only the exact string "1" shows the icon. Any other value hides it.
        if (models.get(position).g().equals("1")) {
            audioIv.setVisibility(View.VISIBLE);
            if (models.get(position).b()) {
                audioIv.setBackgroundResource(R.mipmap.audioed);
            } else {
                audioIv.setBackgroundResource(R.mipmap.audio);
            }

        } else {
            audioIv.setVisibility(View.GONE);

        }

        // 视频图片
        if (models.get(position).f().equals("1")) {
            videoIv.setVisibility(View.VISIBLE);
            if (models.get(position).c()) {
                videoIv.setBackgroundResource(R.mipmap.videoed);
            } else {
                videoIv.setBackgroundResource(R.mipmap.video);
            }

        } else {
            videoIv.setVisibility(View.GONE);
        }

        // 类型图片
        if (models.get(position).h().equals("1")) {
            typeIv.setVisibility(View.VISIBLE);
        } else {
            typeIv.setVisibility(View.GONE);
        }

        // 方法绑定
        audioIv.setOnClickListener(new View.OnClickListener() {
            // A new listener is attached on every bind, so a recycled row always acts on the
            // position it currently shows.
            @Override
            public void onClick(View v) {
                // When neither condition holds, no flags change and the click is only forwarded.
                if (models.get(position).h().equals("1") || playMode == 1) {
                    // Rows whose d() equals this row's d() keep their a() and b() flags. All rows,
                    // this one included, get c() cleared.
                    for (NvChuangCourseDetailListModel model : models) {
                        model.c(false);
                        if (!models.get(position).d().equals(model.d())) {
                            model.a(false);
                            model.b(false);
                        }
                    }

                    // On the first audio click a() is set. On later clicks a() toggles, because
                    // b() is already set.
                    if (!models.get(position).b()) {
                        models.get(position).a(true);
                    } else {
                        if (models.get(position).a()) {
                            models.get(position).a(false);
                        } else {
                            models.get(position).a(true);
                        }
                    }
                    models.get(position).b(true);

                    notifyDataSetChanged();
                }

                // 语音按钮
                Message message = new Message();
                // The code must match the 1044482 case in CourseDetailFragment's handler. The
                // message is sent even when no flags changed. messageHandler must be set before
                // any click.
                message.what = 1044482;
                message.obj = models.get(position);
                messageHandler.sendMessage(message);
            }
        });

        videoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the audio listener with b() and c() swapped. It forwards code
                // 1044483.
                if (models.get(position).h().equals("1") || playMode == 1) {
                    for (NvChuangCourseDetailListModel model : models) {
                        model.b(false);
                        if (!models.get(position).d().equals(model.d())) {
                            model.a(false);
                            model.c(false);
                        }
                    }

                    if (!models.get(position).c()) {
                        models.get(position).a(true);
                    } else {
                        if (models.get(position).a()) {
                            models.get(position).a(false);
                        } else {
                            models.get(position).a(true);
                        }
                    }
                    models.get(position).c(true);

                    notifyDataSetChanged();
                }


                // 视频按钮
                Message message = new Message();
                message.what = 1044483;
                message.obj = models.get(position);
                messageHandler.sendMessage(message);
            }
        });


        // The row click forwards code 1044481 in both branches, except when both g() and f() are
        // "0".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (models.get(position).h().equals("1") || playMode == 1) {
                    // 无音频和视频时不处理
                    if (models.get(position).g().equals("0") && models.get(position).f().equals("0")) {
                        return;
                    }

                    // Unlike the icon listeners, this loop leaves all flags unchanged on rows with
                    // the same d().
                    for (NvChuangCourseDetailListModel model : models) {
                        if (!models.get(position).d().equals(model.d())) {
                            model.a(false);
                            model.b(false);
                            model.c(false);
                        }
                    }

                    // 播放标识
                    if (!models.get(position).a()) {

                        // 播放的是视频
                        if (models.get(position).c()) {
                            models.get(position).b(false);
                            models.get(position).c(true);

                        } else {

                            // 播放的是语音
                            if (models.get(position).g().equals("1")) {
                                models.get(position).b(true);
                                models.get(position).c(false);
                            } else {
                                models.get(position).b(false);
                                models.get(position).c(true);
                            }
                        }

                    } else {
                        models.get(position).b(models.get(position).b());
                        models.get(position).c(models.get(position).c());
                    }

                    // 按钮操作传递
                    Message message = new Message();
                    // obj is the model reference, and the Handler delivers the message later on
                    // its looper. So the receiver sees a() after the toggle below, not before it.
                    message.what = 1044481;
                    message.obj = models.get(position);
                    messageHandler.sendMessage(message);

                    // a() is flipped on every row click that passes the checks above.
                    if (models.get(position).a()) {
                        models.get(position).a(false);
                    } else {
                        models.get(position).a(true);
                    }

                    DebugLog.trace("is playing", models.get(position).a() + "");

                    notifyDataSetChanged();
                } else {
                    // 不可直接播放时仅传递点击
                    Message message = new Message();
                    message.what = 1044481;
                    message.obj = models.get(position);
                    messageHandler.sendMessage(message);
                }
            }
        });

        return convertView;
    }
}
