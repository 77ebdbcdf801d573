// Stand-in for the Tencent IM SDK (in-process, no server): a message of elements; sending stamps it (see TIMManager).
package com.tencent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TIMMessage {
    List<TIMElem> elems = new ArrayList<TIMElem>();
    String msgId = UUID.randomUUID().toString();
    String sender;
    long timestamp;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean self = true;
    TIMConversation conversation;
    /** Identifiers that removed this message from their history; shared by the stored message and its copies. */
    Set<String> removedBy = new HashSet<String>();

    /** Returns 0 when added, 1 for a null element. */
    public int addElement(TIMElem e) {
        if (e == null) return 1;
        elems.add(e);
        return 0;
    }

    public TIMElem getElement(int i) { return i >= 0 && i < elems.size() ? elems.get(i) : null; }
    public long getElementCount() { return elems.size(); }
    public String getMsgId() { return msgId; }
    public String getSender() { return sender; }
    public boolean isSelf() { return self; }

    /** Seconds since the epoch, set when sent. */
    public long timestamp() { return timestamp; }
    public TIMMessageStatus status() { return status; }
    public TIMConversation getConversation() { return conversation; }

    /** Drops the message from the logged-in user's history (the peer keeps it); false if it was never sent or nobody is logged in. */
    public boolean remove() {
        String me = TIMManager.getInstance().current;
        if (sender == null || me == null) return false;
        removedBy.add(me);
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    /** The same message as seen through conversation; isSelf from viewer's side. */
    TIMMessage copy(TIMConversation conversation, String viewer) {
        TIMMessage m = new TIMMessage();
        m.elems = elems;
        m.msgId = msgId;
        m.sender = sender;
        m.timestamp = timestamp;
        m.status = removedBy.contains(viewer) ? TIMMessageStatus.HasDeleted : status;
        m.self = sender.equals(viewer);
        m.conversation = conversation;
        m.removedBy = removedBy;
        return m;
    }
}
