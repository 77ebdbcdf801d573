// Stand-in for the Tencent IM SDK (in-process, no server): the logged-in user's conversation with one peer.
package com.tencent;

import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() { return peer; }
    public TIMConversationType getType() { return type; }
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { TIMManager.getInstance().send(this, msg, cb); }

    /** Up to count messages older than last (or the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) { TIMManager.getInstance().history(this, count, last, cb); }

    /** No unread counts are kept (nothing asks for them), so there is nothing to mark. */
    public void setReadMessage() { }
    public void setReadMessage(TIMMessage lastRead) { }
}
