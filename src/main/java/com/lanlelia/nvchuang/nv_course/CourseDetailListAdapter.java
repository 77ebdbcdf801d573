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
 * One row per model in the list given to setModels. The click listeners change the playing, audio-on and
 * video-on flags on those same model objects, so the caller's list sees the changes.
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
        titleTv.setText(models.get(position).getTitle());
        // getView is only called for positions below getCount, so models cannot be null here. The
        // have_audio, have_video and is_free fields compared with "1" below must not be null.
        timeTv.setText(models.get(position).getTimestr());

        // 播放按钮与语音图片
        if (models.get(position).isPlaying()) {
            playIb.setBackgroundResource(R.mipmap.pause642);

        } else {
            playIb.setBackgroundResource(R.mipmap.play64);
        }

        // Only the exact string "1" shows the icon. Any other value hides it.
        if (models.get(position).getHaveAudio().equals("1")) {
            audioIv.setVisibility(View.VISIBLE);
            if (models.get(position).isAudioOn()) {
                audioIv.setBackgroundResource(R.mipmap.audioed);
            } else {
                audioIv.setBackgroundResource(R.mipmap.audio);
            }

        } else {
            audioIv.setVisibility(View.GONE);

        }

        // 视频图片
        if (models.get(position).getHaveVideo().equals("1")) {
            videoIv.setVisibility(View.VISIBLE);
            if (models.get(position).isVideoOn()) {
                videoIv.setBackgroundResource(R.mipmap.videoed);
            } else {
                videoIv.setBackgroundResource(R.mipmap.video);
            }

        } else {
            videoIv.setVisibility(View.GONE);
        }

        // 类型图片
        if (models.get(position).getIsFree().equals("1")) {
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
                if (models.get(position).getIsFree().equals("1") || playMode == 1) {
                    // Rows whose id equals this row's id keep their playing and audio-on flags. All
                    // rows, this one included, get video-on cleared.
                    for (NvChuangCourseDetailListModel model : models) {
                        model.setVideoOn(false);
                        if (!models.get(position).getId().equals(model.getId())) {
                            model.setPlaying(false);
                            model.setAudioOn(false);
                        }
                    }

                    // On the first audio click playing is set. On later clicks it toggles, because
                    // audio-on is already set.
                    if (!models.get(position).isAudioOn()) {
                        models.get(position).setPlaying(true);
                    } else {
                        if (models.get(position).isPlaying()) {
                            models.get(position).setPlaying(false);
                        } else {
                            models.get(position).setPlaying(true);
                        }
                    }
                    models.get(position).setAudioOn(true);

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
                // This mirrors the audio listener with audio-on and video-on swapped. It forwards code
                // 1044483.
                if (models.get(position).getIsFree().equals("1") || playMode == 1) {
                    for (NvChuangCourseDetailListModel model : models) {
                        model.setAudioOn(false);
                        if (!models.get(position).getId().equals(model.getId())) {
                            model.setPlaying(false);
                            model.setVideoOn(false);
                        }
                    }

                    if (!models.get(position).isVideoOn()) {
                        models.get(position).setPlaying(true);
                    } else {
                        if (models.get(position).isPlaying()) {
                            models.get(position).setPlaying(false);
                        } else {
                            models.get(position).setPlaying(true);
                        }
                    }
                    models.get(position).setVideoOn(true);

                    notifyDataSetChanged();
                }


                // 视频按钮
                Message message = new Message();
                message.what = 1044483;
                message.obj = models.get(position);
                messageHandler.sendMessage(message);
            }
        });


        // The row click forwards code 1044481 in both branches, except when both have_audio and have_video are
        // "0".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (models.get(position).getIsFree().equals("1") || playMode == 1) {
                    // 无音频和视频时不处理
                    if (models.get(position).getHaveAudio().equals("0") && models.get(position).getHaveVideo().equals("0")) {
                        return;
                    }

                    // Unlike the icon listeners, this loop leaves all flags unchanged on rows with
                    // the same id.
                    for (NvChuangCourseDetailListModel model : models) {
                        if (!models.get(position).getId().equals(model.getId())) {
                            model.setPlaying(false);
                            model.setAudioOn(false);
                            model.setVideoOn(false);
                        }
                    }

                    // 播放标识
                    if (!models.get(position).isPlaying()) {

                        // 播放的是视频
                        if (models.get(position).isVideoOn()) {
                            models.get(position).setAudioOn(false);
                            models.get(position).setVideoOn(true);

                        } else {

                            // 播放的是语音
                            if (models.get(position).getHaveAudio().equals("1")) {
                                models.get(position).setAudioOn(true);
                                models.get(position).setVideoOn(false);
                            } else {
                                models.get(position).setAudioOn(false);
                                models.get(position).setVideoOn(true);
                            }
                        }

                    } else {
                        models.get(position).setAudioOn(models.get(position).isAudioOn());
                        models.get(position).setVideoOn(models.get(position).isVideoOn());
                    }

                    // 按钮操作传递
                    Message message = new Message();
                    // obj is the model reference, and the Handler delivers the message later on
                    // its looper. So the receiver sees playing after the toggle below, not before it.
                    message.what = 1044481;
                    message.obj = models.get(position);
                    messageHandler.sendMessage(message);

                    // playing is flipped on every row click that passes the checks above.
                    if (models.get(position).isPlaying()) {
                        models.get(position).setPlaying(false);
                    } else {
                        models.get(position).setPlaying(true);
                    }

                    DebugLog.trace("is playing", models.get(position).isPlaying() + "");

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
