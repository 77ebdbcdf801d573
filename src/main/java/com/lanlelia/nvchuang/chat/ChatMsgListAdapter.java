/*
 * Binds a list of chat messages to rows of a ListView, choosing a layout per message from its
 * element type (text, image, file, sound, custom link) and whether the current user sent it.
 * getView builds or reuses a ViewHolder, shows a time separator and the sender avatar, then hands
 * the row to a bind method for its type. Image thumbnails and voice clips are fetched through
 * element callbacks and cached as files before they are shown or played. Voice playback state (the
 * static player, the playing flag and the animated icon) is shared by all rows, so only one clip
 * plays at a time.
 */
package com.lanlelia.nvchuang.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.community.used.Constants;
import com.lanlelia.nvchuang.community.used.CustomProDialog;
import com.lanlelia.nvchuang.contact.ContactDetailActivity;
import com.lanlelia.nvchuang.jiang.WebViewActivity;
import com.lanlelia.nvchuang.model.CustomModel;
import com.lanlelia.nvchuang.model.LinkInfoModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.google.gson.Gson;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Row view types come in pairs per message kind: the even value of each pair is the current user's
 * message (right-hand layout) and the odd value is the other party's (left-hand layout), except
 * links, which use 9 and 10.
 */
public class ChatMsgListAdapter extends BaseAdapter {

    private static String logTag = ChatMsgListAdapter.class.getSimpleName();

    private ImageView pttIcon;// 语音播放图标
    /**
     * Animation running on pttIcon while a clip plays; stopPtt stops it and resets the icon to its
     * resting frame.
     */
    private AnimationDrawable pttAnimation;
    private Context context;
    /**
     * Link previews fade in over 300 ms with a placeholder on empty URI or failure; avatars are
     * drawn as circles with the default icon as fallback.
     */
    private DisplayImageOptions linkPicOptions,avatarOptions;

    private LayoutInflater inflater;
    /**
     * The caller's list is held directly, so changes to it appear after notifyDataSetChanged; time
     * separators compare each row with the element before it.
     */
    private List<ChatMessage> messages = null;
    /**
     * Loaded with a fixed size query appended in getView for every message the current user sent.
     */
    private String selfAvatarUrl;
    private String remoteAvatarUrl;
    /**
     * Used to start the menu and picture activities and to post voice playback to the UI thread.
     */
    private Activity activity;
    public CustomProDialog loadingDialog;
    /**
     * Parses custom element payloads as JSON in both getItemViewType and getView, so it must be
     * set before any custom row is drawn.
     */
    private Gson gson;

    /**
     * The context must be an Activity; the cast comes before the try block, so any other context
     * throws ClassCastException out of the constructor.
     */
    public ChatMsgListAdapter(Context context, List<ChatMessage> messages,String remoteAvatarUrl) {
        this.messages = messages;
        this.context = context;
        this.activity = (Activity)context;
        inflater = LayoutInflater.from(context);
        linkPicOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300)) // 设置成渐显的效果
                .considerExifParams(true).build(); // 创建配置过得DisplayImageOption对象

        avatarOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_icon)
                .showImageOnFail(R.mipmap.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 0)) // 设置成圆形图片
                .considerExifParams(true).build(); // 创建配置过得DisplayImageOption对象

        // The image loader is a process-wide singleton; it is initialised with defaults only if no
        // other code has done so, and display calls below require it to be initialised.
        if(!ImageLoader.getInstance().isInited())
        {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                    context).build();
            ImageLoader.getInstance().init(configuration);
        }

        try {

            this.remoteAvatarUrl = remoteAvatarUrl;

            this.selfAvatarUrl = MyApplication.getImageDomain();

            // The dialog theme is looked up by resource name at run time; getIdentifier returns 0
            // when no style of that name exists in the package.
            loadingDialog = new CustomProDialog(context, context.getResources().getIdentifier("Theme_dialog", "style", context.getPackageName()));

            gson = new Gson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws every row so avatars of the other party pick up the new URL.
     */
    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null message list is shown as an empty list rather than failing.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // -1 is left for kinds without a layout of their own (for example non-link custom
        // payloads); it equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so those rows are not recycled.
        int ret = -1;

        ChatMessage msg = messages.get(position);

        if (msg.getElem().getType() == TIMElemType.Text) {

            ret = msg.isSelf() ? 0 : 1;
        } else if (msg.getElem().getType() == TIMElemType.Image) {

            ret = msg.isSelf() ? 2 : 3;
        } else if (msg.getElem().getType() == TIMElemType.File) {

            ret = msg.isSelf() ? 4 : 5;
        } else if (msg.getElem().getType() == TIMElemType.Sound) {

            ret = msg.isSelf() ? 6 : 7;
        }else if (msg.getElem().getType() == TIMElemType.Custom) {

            // Custom payloads are read from the row's element as JSON. Only the link
            // type gets its own layout.
            String customMsg = new String(((TIMCustomElem) msg.getElem()).getData());
            // The payload is parsed on every call, including each layout pass; a link payload sent
            // by the current user gives type 9, otherwise 10.
            CustomModel customModel = gson.fromJson(customMsg,CustomModel.class);
            if(CService.linkType.equals(customModel.getType())){
                ret =  msg.isSelf() ? 9 : 10 ;
            }

        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        // Covers the values 0 to 10 that getItemViewType and createItemView use.
        return 11;
    }

    /**
     * Each layout is inflated without a parent; the choice follows getItemViewType, so a recycled
     * view always has the layout this row needs.
     */
    private View createItemView(int position) {
        View view;
        switch (getItemViewType(position)) {
            case 0:

                view = inflater.inflate(R.layout.chat_item_text_right, null);
                break;
            case 1:

                view = inflater.inflate(R.layout.chat_item_text_left, null);
                break;
            case 2:

                view = inflater.inflate(R.layout.chat_item_pic_right, null);
                break;
            case 3:

                view = inflater.inflate(R.layout.chat_item_pic_left, null);
                break;
            case 4:

                view = inflater.inflate(R.layout.chat_item_file_right, null);
                break;
            case 5:

                view = inflater.inflate(R.layout.chat_item_file_left, null);
                break;
            case 6:

                view = inflater.inflate(R.layout.chat_item_ptt_right, null);
                break;
            case 7:

                view = inflater.inflate(R.layout.chat_item_ptt_left, null);
                break;
            case 8:

                view = inflater.inflate(R.layout.chat_item_group_tips, null);
                break;
            case 9:

                view = inflater.inflate(R.layout.chat_item_link_right, null);
                break;
            case 10:

                view = inflater.inflate(R.layout.chat_item_link_left, null);
                break;
            // Rows of type -1 fall back to the right-hand text layout.
            default:

                view = inflater.inflate(R.layout.chat_item_text_right, null);
                break;
        }

        return view;
    }

    /**
     * Caches the child views of one row; which fields are filled depends on the row's layout, and
     * the rest stay null.
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public TextView tvFileSize;
        public TextView tvSaveState;
        public RelativeLayout rl_file_content;
        public RelativeLayout rl_pic_new_content;
        public TextView rlTotalLength;
        public LinearLayout rlPttContent;
        public ImageView avatar;
        public ImageView ivContent;
        public ImageView ivMsgStatus;
        public ProgressBar pbSending;

        public LinearLayout linkLinearLayout;
        public TextView linkTitleTv;
        public ImageView linkPicIv;
        public TextView linkContentTv;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        try {

            ChatMessage msg = messages.get(position);

            TIMElem elem = msg.getElem();

            if (view != null) {

                viewHolder = (ViewHolder) view.getTag();
            } else {

                view = createItemView(position);

                viewHolder = new ViewHolder();

                viewHolder.tvSendTime = (TextView) view.findViewById(R.id.tv_sendtime);

                // Group tips rows only carry content text, with no avatar, name or status views.
                if (elem.getType() == TIMElemType.GroupTips) {

                    viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_msg_content);
                } else {

                    viewHolder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);

                    viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_username);

                    viewHolder.pbSending = (ProgressBar) view.findViewById(R.id.pb_status);

                    // Only outgoing layouts have a failure marker, so ivMsgStatus stays null for
                    // incoming rows and later code checks it before use.
                    if (msg.isSelf()) {

                        viewHolder.ivMsgStatus = (ImageView) view.findViewById(R.id.iv_msg_status);
                    }

                    if (elem.getType() == TIMElemType.Text) {

                        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
                    } else if (elem.getType() == TIMElemType.Image) {

                        viewHolder.ivContent = (ImageView) view.findViewById(R.id.iv_chat_item_content);
                        viewHolder.rl_pic_new_content = (RelativeLayout) view.findViewById(R.id.rl_pic_new_content);
                    } else if (elem.getType() == TIMElemType.File) {

                        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_file_name);
                        viewHolder.tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
                        viewHolder.rl_file_content = (RelativeLayout) view.findViewById(R.id.rl_chat_item_content);

                        // Only incoming file rows carry a save-state label.
                        if (!msg.isSelf()) {

                            viewHolder.tvSaveState = (TextView) view.findViewById(R.id.tv_state);
                        }
                    } else if (elem.getType() == TIMElemType.Sound) {

                        viewHolder.rlTotalLength = (TextView) view.findViewById(R.id.tv_total_length);
                        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_total_time);
                        viewHolder.ivContent = (ImageView) view.findViewById(R.id.iv_chat_item_content);
                        viewHolder.rlPttContent = (LinearLayout) view.findViewById(R.id.rl_chat_item_content);
                    } else if (elem.getType() == TIMElemType.SNSTips) {

                        viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
                    } else if (elem.getType() == TIMElemType.Custom) {

                        // Payload is parsed again here, as in getItemViewType; the link views are
                        // looked up only when the type matches the link type.
                        String customMsg = new String(((TIMCustomElem) msg.getElem()).getData());
                        CustomModel customModel = gson.fromJson(customMsg,CustomModel.class);
                        if(CService.linkType.equals(customModel.getType())){
                            viewHolder.linkLinearLayout = (LinearLayout) view.findViewById(R.id.link_ll);
                            viewHolder.linkTitleTv = (TextView) view.findViewById(R.id.chat_item_link_title_tv);
                            viewHolder.linkPicIv = (ImageView) view.findViewById(R.id.chat_item_link_pic_iv);
                            viewHolder.linkContentTv = (TextView) view.findViewById(R.id.chat_item_link_content_tv);
                        }

                    }
                }

                view.setTag(viewHolder);
            }

            // The first row always shows its time; later rows show it only when ChatTimeUtils
            // decides the gap from the previous message's timestamp needs a separator, and
            // otherwise hide it so a recycled view does not keep an old time.
            if (position == 0) {

                viewHolder.tvSendTime.setText(ChatTimeUtils.formatSeconds(msg.getTimestamp()));
                viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            } else {

                if (ChatTimeUtils.needsTimeSeparator(msg.getTimestamp(), messages.get(position - 1).getTimestamp())) {

                    viewHolder.tvSendTime.setText(ChatTimeUtils.formatSeconds(msg.getTimestamp()));

                    viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.tvSendTime.setVisibility(View.GONE);
                }
            }

            if (elem.getType() == TIMElemType.GroupTips) {

            } else {

                String username;

                // Names appear only in group conversations: the current user is shown by user id,
                // others by cached display name, falling back to the raw sender id when the cache
                // has no entry.
                if (msg.getConversationType() == TIMConversationType.Group) {

                    if (msg.isSelf()) {

                        username = FriendCache.getInstance().getCurrentUserId();
                    } else {

                        UserInfo2 userInfo = FriendCache.getInstance().getUserInfos().get(msg.getSender());
                        if (userInfo != null) {

                            username = userInfo.getDisplayName();
                        } else {

                            username = msg.getSender();
                        }
                    }

                    viewHolder.tvUserName.setText(username);
                } else {

                    viewHolder.tvUserName.setVisibility(View.GONE);
                }

                if (msg.isSelf()) {

                    // Appends a fixed image query with width and height 80 to the avatar URL;
                    // outgoing rows use the current user's URL and incoming rows the remote one.
                    ImageLoader.getInstance().displayImage(selfAvatarUrl + "?imageView2/1/w/80/h/80",viewHolder.avatar,avatarOptions);
                } else {

                    ImageLoader.getInstance().displayImage(remoteAvatarUrl + "?imageView2/1/w/80/h/80",viewHolder.avatar,avatarOptions);
                }
            }

            // The failure marker is shown only for outgoing messages whose send failed and is
            // hidden on every other bind, since the view may be reused.
            if (viewHolder.ivMsgStatus != null && msg.getStatus() == TIMMessageStatus.SendFail) {
                viewHolder.ivMsgStatus.setVisibility(View.VISIBLE);
            } else if (viewHolder.ivMsgStatus != null) {
                viewHolder.ivMsgStatus.setVisibility(View.GONE);
            }

            // File, group tips and SNS tips rows get no content binding beyond what was done
            // above.
            if (elem.getType() == TIMElemType.Text) {
                bindTextMessage(elem, viewHolder, position, msg.getStatus());
            } else if (elem.getType() == TIMElemType.Image) {
                bindImageMessage(elem, msg.isSelf(), msg.getStatus(), viewHolder, position);
            } else if (elem.getType() == TIMElemType.File) {

            } else if (elem.getType() == TIMElemType.Sound) {
                bindSoundMessage(elem, msg.isSelf(), viewHolder, position, msg.getStatus());
            } else if (elem.getType() == TIMElemType.GroupTips) {

            } else if (elem.getType() == TIMElemType.SNSTips) {

            } else if (elem.getType() == TIMElemType.Custom) {

                String customMsg = new String(((TIMCustomElem) msg.getElem()).getData());
                CustomModel customModel = gson.fromJson(customMsg,CustomModel.class);
                if(CService.linkType.equals(customModel.getType())){
                    // The link's title, image and content fill the card, and a tap opens the
                    // in-app web view with type "0", the link URL and its title.
                    final LinkInfoModel linkInfo = customModel.getLinkInfoData();
                    viewHolder.linkTitleTv.setText(linkInfo.getTitle());
                    ImageLoader.getInstance().displayImage(linkInfo.getImage(), viewHolder.linkPicIv, linkPicOptions);
                    viewHolder.linkContentTv.setText(linkInfo.getContent());
                    viewHolder.linkLinearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(context, WebViewActivity.class);
                            i.putExtra("type", "0");
                            i.putExtra("url", linkInfo.getUrl());
                            i.putExtra("name", linkInfo.getTitle());
                            context.startActivity(i);
                        }
                    });
                }
            }

            // Tapping an avatar opens the sender's contact details; the listener reads the sender
            // of the message bound at this moment.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent();
                    i.setClass(context, ContactDetailActivity.class);
                    i.putExtra("friend_id", msg.getSender());
                    i.putExtra("is_send_broadcast", "1");
                    context.startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Shows the text with emoji expressions parsed into spans and sets the long-press menu
     * according to send status.
     */
    private void bindTextMessage(TIMElem elem, final ViewHolder viewHolder, final int position, final TIMMessageStatus status) {
        try {

            TIMTextElem txtElem = (TIMTextElem) elem;

            SpannableString spannableString = EmojiManager.getInstance().parseExpressions(context, txtElem.getText());

            viewHolder.tvContent.setText(spannableString);

            // While sending, the spinner shows and long-press is cleared so a reused view does not
            // keep a menu listener from another message.
            if (status == TIMMessageStatus.Sending) {
                viewHolder.pbSending.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setOnLongClickListener(null);
            } else {
                viewHolder.pbSending.setVisibility(View.GONE);
                viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // The menu activity gets the row position and type 5 and returns its
                        // result to the activity under request code 5; needReSend is true only for
                        // failed sends.
                        Intent intent = new Intent(activity,
                                ChatMenuActivity.class);
                        intent.putExtra("item", position);
                        intent.putExtra("type", 5);
                        if (status == TIMMessageStatus.SendFail) {
                            intent.putExtra("needReSend", true);
                        } else {
                            intent.putExtra("needReSend", false);
                        }
                        activity.startActivityForResult(intent, 5);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bytes to filePath, creating missing parent directories first; an IOException is
     * printed and not passed on, so the caller cannot tell whether the file exists afterwards.
     */
    private void saveFile(String filePath, byte[] data) {

        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(data);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes an image file and turns it upright from its EXIF orientation; for example a 640x480
     * file tagged ORIENTATION_ROTATE_90 comes back as 480x640. A file that cannot be read returns
     * whatever decodeFile produced, which may be null.
     */
    public static Bitmap decodeRotatedBitmap(String filePath) {

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }

        try {

            ExifInterface exif = null;

            try {
                exif = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                return bitmap;
            }

            int degree = 0;

            if (exif != null) {

                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the three rotation tags change the angle; flip, transpose, normal and
                // undefined orientations leave degree at 0 and the bitmap untouched.
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }

            if (degree != 0) {

                // 旋转图片
                Matrix m = new Matrix();
                m.postRotate(degree);

                // Filtering is on, so the rotated copy is smoothed; if decoding gave null, this
                // throws, is caught below and null is returned.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The image view is first hidden and its click cleared, because the holder may still show
     * another message's picture. Sending and failed messages get the default picture; delivered
     * ones show the thumbnail and open a full-size viewer on tap.
     */
    private void bindImageMessage(TIMElem elem, final boolean isSelf, TIMMessageStatus status, final ViewHolder viewHolder, final int position) {
        final TIMImageElem imgElem = (TIMImageElem) elem;

        try {

            viewHolder.ivContent.setVisibility(View.GONE);
            viewHolder.ivContent.setOnClickListener(null);

            if (status == TIMMessageStatus.Sending) {
                viewHolder.ivContent.setVisibility(View.VISIBLE);
                viewHolder.ivContent.setImageResource(R.mipmap.defaultpic);
                viewHolder.pbSending.setVisibility(View.VISIBLE);
            } else if (status == TIMMessageStatus.SendFail) {
                viewHolder.ivContent.setVisibility(View.VISIBLE);
                viewHolder.ivContent.setImageResource(R.mipmap.defaultpic);
                viewHolder.pbSending.setVisibility(View.GONE);
            } else {
                viewHolder.pbSending.setVisibility(View.GONE);

                String thFile = "";
                String origFile = "";
                String imgUrl = "";

                // Thumbnail and original paths are built from each image's uuid under separate
                // cache directories, with a .jpg suffix.
                for (TIMImage img : imgElem.getImageList()) {
                    if (img.getType() == TIMImageType.Thumb) {
                        thFile = Constants.TH_IMG_CACHE_DIR + img.getUuid() + ".jpg";

                        // A cached thumbnail is decoded from disk at once; otherwise its bytes are
                        // fetched, saved to that path, then decoded.
                        if (new File(thFile).exists()) {

                            viewHolder.ivContent.setVisibility(View.VISIBLE);
                            viewHolder.ivContent.setImageBitmap(decodeRotatedBitmap(thFile));
                        } else {

                            final String thFileTmp = thFile;

                            img.getImage(new TIMValueCallBack<byte[]>() {
                                @Override
                                public void onSuccess(byte[] imgBytes) {
                                    saveFile(thFileTmp, imgBytes);

                                    viewHolder.ivContent.setVisibility(View.VISIBLE);
                                    viewHolder.ivContent.setImageBitmap(decodeRotatedBitmap(thFileTmp));
                                    // Rebinding the list makes the row read the thumbnail that is
                                    // now cached on disk.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    viewHolder.ivContent.setVisibility(View.VISIBLE);
                                    // A failed fetch leaves the default picture visible.
                                    viewHolder.ivContent.setImageResource(R.mipmap.defaultpic);
                                }
                            });
                        }
                    } else if (img.getType() == TIMImageType.Original) {
                        // The original is not fetched here; its cache path and URL are kept for
                        // the viewer opened on tap.
                        origFile = Constants.ORG_IMG_CACHE_DIR + img.getUuid() + ".jpg";
                        imgUrl = img.getUrl();
                    }

                    // The listener is replaced on each pass of the loop with the values found so
                    // far, so the one left after the loop sees every thumbnail and original path
                    // in the list.
                    viewHolder.ivContent.setClickable(true);

                    final String orgFile = origFile;
                    final String thumbFile = thFile;
                    final String orgUrl = imgUrl;

                    viewHolder.ivContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent intent = new Intent(activity, DisplayOrgPicActivity.class);

                            File fileTmp = new File(orgFile);
                            // is_show is 0 for the current user's own pictures and 1 for received
                            // ones.
                            if (isSelf) {
                                intent.putExtra("is_show", 0);
                            } else {
                                intent.putExtra("is_show", 1);
                            }

                            // When the original is cached the viewer gets only its path; otherwise
                            // it gets the thumbnail to show, the path to store the original at and
                            // the URL to load it from, and the original's directory is created
                            // first.
                            if (fileTmp.exists()) {
                                //大图预览
                                intent.putExtra("filePath", orgFile);
                                intent.putExtra("image_path", "");
                                intent.putExtra("image_url", "");
                            } else {
                                if (!fileTmp.getParentFile().exists()) {
                                    fileTmp.getParentFile().mkdirs();
                                }

                                intent.putExtra("filePath", thumbFile);
                                intent.putExtra("image_path", orgFile);
                                intent.putExtra("image_url", orgUrl);
                            }

                            activity.startActivity(intent);

                            // The viewer opens with a scale-in animation while the chat screen
                            // stays still.
                            activity.overridePendingTransition(R.anim.scale_in,R.anim.no_change);
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 播放语音记录 */
    public static MediaPlayer player = null;

    /**
     * True from a successful start until stopPtt or the completion listener clears it.
     */
    private boolean pttPlaying = false;

    /**
     * Records which side the playing row is on so stopPtt can reset its icon with the matching
     * resting image.
     */
    private boolean pttIconSelf = false;

    /**
     * Stops and releases the shared player, stops the icon animation and shows the resting image
     * for the given side. Callers invoke it only while pttPlaying is true, when pttIcon and
     * pttAnimation have been set.
     */
    private void stopPtt(boolean isSelf) {

        try {
            if (player != null) {

                player.stop();
                player.release();
                player = null;
            }

            pttAnimation.stop();
            if (isSelf) {
                pttIcon.setImageResource(R.mipmap.skin_aio_ptt_action_r_3);
            } else {
                pttIcon.setImageResource(R.mipmap.skin_aio_ptt_action_l_3);
            }

            pttPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the clip's length and sets the tap handler that toggles playback; the spinner follows
     * send status.
     */
    private void bindSoundMessage(TIMElem elem, final boolean isSelf, ViewHolder viewHolder, final int position, final TIMMessageStatus status) {

        try {
            final TIMSoundElem soundElem = (TIMSoundElem) elem;

            // The duration passes through a string to become an int; a value outside int range
            // throws and is caught below, leaving the row unbound.
            int time = Integer.parseInt(soundElem.getDuration() + "");

            String str = "a";

            // The label text grows by one character per second: a 3-second clip gives "aaaa", four
            // characters.
            for (int i = 0; i < time; i++) {
                str += "a";
            }

            viewHolder.rlTotalLength.setText(str);

            viewHolder.tvContent.setText(time + "\"");

            final ImageView iconView = viewHolder.ivContent;

            viewHolder.rlPttContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap on the icon that is currently animating stops playback; any other tap
                    // fetches the clip and plays it, first stopping whatever else was playing.
                    if (pttIcon == iconView && pttPlaying) {
                        stopPtt(isSelf);
                    } else {
                        // The sound bytes arrive in a callback, so file writing and playback are
                        // posted to the UI thread, where the shared state is also read.
                        soundElem.getSound(new TIMValueCallBack<byte[]>() {
                            @Override
                            public void onSuccess(byte[] dataObjects) {
                                final byte[] soundBytes = dataObjects;

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Every clip is written to the same temporary file,
                                            // overwriting the previous one before it is played.
                                            String strFileName = Constants.CHAT_FILE_PATH + "/ptt/tmp_ptt.amr";

                                            File file = new File(strFileName);
                                            if (!file.getParentFile().exists()) {
                                                file.getParentFile().mkdirs();
                                            }

                                            FileOutputStream outputStream = new FileOutputStream(file);
                                            try {
                                                outputStream.write(soundBytes);
                                                outputStream.flush();
                                            } finally {
                                                outputStream.close();
                                            }

                                            // The earlier clip is stopped with its own side flag,
                                            // so its icon returns to the correct resting image
                                            // before this row takes over.
                                            if (pttPlaying) {
                                                stopPtt(pttIconSelf);
                                            }

                                            player = new MediaPlayer();
                                            player.setDataSource(strFileName);

                                            // prepare is synchronous; it reads the local file
                                            // before start is called.
                                            player.prepare();
                                            player.start();

                                            pttPlaying = true;

                                            // Outgoing and incoming rows use different animation
                                            // resources; the drawable is started on this row's
                                            // icon and remembered for stopPtt.
                                            int pic = isSelf ? R.anim.mystop : R.anim.stop;

                                            final AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(pic);//获得动画资源

                                            pttIcon = iconView;
                                            pttIconSelf = isSelf;
                                            pttAnimation = drawable;

                                            iconView.setImageDrawable(drawable);

                                            drawable.start();

                                            // On natural completion the player is released and the
                                            // icon reset to the resting image for its side.
                                            player.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    pttPlaying = false;
                                                    if (player != null) {
                                                        player.release();
                                                        player = null;
                                                    }
                                                    drawable.stop();

                                                    if (isSelf) {
                                                        iconView.setImageResource(R.mipmap.skin_aio_ptt_action_r_3);
                                                    } else {
                                                        iconView.setImageResource(R.mipmap.skin_aio_ptt_action_l_3);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // If a step failed before playback began, the new
                                            // player is released so it is not left open.
                                            if (!pttPlaying && player != null) {
                                                player.release();
                                                player = null;
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        });
                    }
                }
            });

            // The spinner is visible only while the clip is still sending and hidden otherwise,
            // since the view may be reused.
            if (status == TIMMessageStatus.Sending) {
                viewHolder.pbSending.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pbSending.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
