package com.lanlelia.nvchuang.community.used;

import android.content.Context;

import com.lanlelia.nvchuang.utils.MyApplication;

import java.text.SimpleDateFormat;

/**
 * Broadcast action names and extra keys shared by the chat service and its pages. Sender and
 * receiver must read the same constant. Names built from MyApplication.actionPrefix differ when
 * the prefix differs; the bare names do not.
 */
public class ChatUtils {
   /**
    * Never assigned or read in this class.
    */
   private static ChatUtils myInstance;
   private Context context;
    /**
     * 动态 消息 接收最新消息的 广播action
     */
    public static final String DYNAMIC_NEW_MSG_ACTION = "dynamic_new_msg_action";

    /**
     *   未读消息数
     */
    public static final String FOUND_UNREADCOUNT = MyApplication.actionPrefix + "found_unReadCount";

    /**
     * 我关联的活动 消息 接收最新消息的 广播action
     */
    public static final String ACTIVITY_NEW_MSG_ACTION = "activity_new_msg_action";




        /**
     * 底部导航  话题页面  未读消息提示
     */
    public static final String COMMUNITY_COUNT =MyApplication.actionPrefix+"community_count";



    /**
     * 话题 消息 接收最新消息的 广播action
     */
    public static final String COMMUNITY_NEW_MSG_ACTION = "community_new_msg_action";

    /**
     * singleSignOn
     */
    public static String SINGLESIGNON = "SingleSignOn";

    /**
     *未读消息总数
     */
    public static String UNREADCOUNT = "UnReadCount";
    /**
     *未读好友消息数
     */
    public static String FRIEND_UNREADCOUNT = "Friend_UnReadCount";
    /**
     * 动态
     */
    public static final String DYNAMIC_ACTION = "7";

    /**
     * 我关联的活动
     */
    public static final String ACTIVITY_ACTION = "9";

    /**
     * 话题
     */
    public static final String COMMUNITY_ACTION = "12";

    /**
     * 动态的角标数值
     */
    public static final String DYNAMIC_COUNT = "dynamic_count";

    /**
     * 我关联的活动角标数值
     */
    public static final String ACTIVITY_COUNT = "activity_count";

    /**
     * 接收 推送来的消息 关键字 用于 请求网络获取聊天记录成功的 广播标识
     */
    public static String MESSAGE_RESULT = "message_result";

    /**
     * 接收到 最新消息 后，页面传递给服务 需要的  跟当前 位置对话的 id 数据
     */
    public static String TO_ID = "to_id";

    /**
     * 接收到 最新消息 后，页面传递给服务 需要的  自身 信息
     */
    public static String FromInfo = "FromInfo";
    /**
     * 接收到 最新消息 后，页面传递给服务 需要的  to信息
     */
    public static String ToInfo = "ToInfo";


    /**
     * 服务发给页面 私聊最新消息的数据  key
     */
    public static String PRIVATE_NEW_MESSAGE_ACTION =
            "private_new_message_action";

    /**
     * 服务发给页面 是否是本条消息广播关键字 key
     */
    public static String RESULT_KEY = "result_key";

    /**
     * 消息id
     */
    public static String MSG_ID = "msg_id";
    /**
     * 消息实体类
     */
    public static String MSG_KEY = "msg";

    /**
     * 分页每页多少条
     */
    public static int page = 20;



    /**
     * 发送给服务的显示 通知 广播的 关键字  key
     */
    public static String NOTIFICATION_KEY = "notificatin_key";

    /**
     * Extra key for the user id that goes with a notification request.
     */
    public static String NOTIFICATION_USERID = "notificatin_userId";
    /**
     * Extra key for the action that goes with a notification request.
     */
    public static String NOTIFICATION_ACTION = "notificatin_action";

    /**
     * Not final, so any code can reassign it. Every broadcaster and receiver then sees the new
     * value.
     */
    public static   String PUSHACTIONUSERFRIENDSMESSAGE = "pushActionUserFriendsMessage";
    /**关联成功发生广播*/
    public static String ISCONNECTIONSTATE = "isConnectionState";
    /**
     * Kept apart from PUSHACTIONUSERFRIENDSMESSAGE so a receiver can tell a refresh request from a
     * new-message push.
     */
    public static String REFRESHPUSHACTIONUSERFRIENDSMESSAGE = "refreshPushActionUserFriendsMessage";

    /**
     * 分享 到   号长聊天的标题
     */
    public static final String FRIENDS = "Friends";
    /**
     * Title for a share into a topic chat, next to FRIENDS.
     */
    public final static String TOPIC = "Topic";
    /**
     * Title for a share into a group chat.
     */
    public final static String GROUP = "Group";
    /**
     * Title for a share into a helper chat.
     */
    public final static String HELPER = "Helper";
    /**
     * 分享 到   号长聊天的 GROUPID
     */
    public static final String GROUPID = "groupId";
    /**
     * 分享 到   号长聊天的 GROUPNAME
     */
    public static final String GROUPNAME = "groupName";
    /**
     * 分享 到   号长聊天的 GROUPAVATAR
     */
    public static final String GROUPAVATAR = "groupAvatar";
    /**
     * 我的好友信息
     */
    public static String FROM_USER_NAME = "fromUserName";
    /**
     * Avatar counterpart of FROM_USER_NAME.
     */
    public static String FROM_USER_AVATAR = "fromUserAvatar";
    /**
     * The "To_" names cover the other party of the chat, and the "FROM_" names cover the current
     * user.
     */
    public static String To_USER_NAME = "toUserName";
    /**
     * Avatar counterpart of To_USER_NAME.
     */
    public static String To_USER_AVATAR = "toUserAvatar";

    //广播 撤回消息 通知其他页面刷新
    public static final String RECALL_MESSAGE_ACTION = "recall_Message";
    /**
     * 我撤回 了一条消息
     */
    public static final String RECALL_MESSAGE = "你撤回了一条消息";
    /**
     * 对方撤回 了一条消息
     */
    public static final String RECALL_MESSAGE_BY_EXTERNAL = "撤回了一条消息";
    //重发

    public static final String REVIEW = "reView";
    /**
     * The value is spelled "viewTag"; only the constant name differs, so any code using it must
     * refer to VIEW_TGA.
     */
    public static final String VIEW_TGA = "viewTag";
    /***
     * 重发 请求 来自于 首页
     */
    public static final String REVIEW_CHATRECORD_VIEW = "review_chatrecord_view";
    /***
     * 重发 from id
     */
    public static final String REVIEW_FORMID = "reView_from_id";
    /***
     * 重发 头像
     */
    public static final String REVIEW_ICON = "reView_icon";
    /***
     * 重发 昵称
     */
    public static final String REVIEW_NAME = "reView_name";

    // 重发到最后一条位置
    public static final String REVIEW_TO_LAST = "reViewToLast";
    /**
     * A 24-hour pattern using the default locale and time zone. Text parsed with it must follow
     * the same layout exactly.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
