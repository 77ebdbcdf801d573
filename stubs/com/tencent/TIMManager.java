// Stand-in for the Tencent IM SDK (in-process, no server): one process-wide manager that logs a user in,
// keeps every C2C message in memory per pair of users and hands each sent message to the listeners
// registered while the peer was logged in: at once when the peer is the logged-in user, otherwise
// (the peer is offline here, as the sender is the one logged in) at the peer's next login, as the
// SDK hands over offline messages. Callbacks run on the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    /** Messages of each unordered pair of identifiers, oldest first. */
    private static final Map<String, List<TIMMessage>> store = new HashMap<String, List<TIMMessage>>();

    /** Identifier -> copies of messages sent to it while it was not logged in, oldest first. */
    private final Map<String, List<TIMMessage>> offline = new HashMap<String, List<TIMMessage>>();

    /** Identifier -> its listeners; key "" holds those added while nobody was logged in, until the next login. */
    private final Map<String, List<TIMMessageListener>> listeners = new HashMap<String, List<TIMMessageListener>>();
    private Context context;
    private TIMConnListener connListener;
    String current;

    public static TIMManager getInstance() { return instance; }
    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
    public void init(Context context) { this.context = context; }

    /** Makes user's identifier the current one; the signature is not checked. */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb) {
        final String id = user.identifier;
        if (id == null || id.isEmpty()) {
            post(() -> cb.onError(6017, "empty identifier"));
            return;
        }
        current = id;
        List<TIMMessageListener> waiting = listeners.remove("");
        if (waiting != null) listenersOf(id).addAll(waiting);
        final TIMConnListener conn = connListener;
        final List<TIMMessage> held = offline.remove(id);
        post(() -> {
            if (conn != null) conn.onConnected();
            cb.onSuccess();
            if (held != null) deliver(id, held);
        });
    }

    public void logout(final TIMCallBack cb) {
        final boolean wasIn = current != null;
        current = null;
        post(() -> {
            if (wasIn) cb.onSuccess();
            else cb.onError(6014, "not logged in");
        });
    }

    public void addMessageListener(TIMMessageListener l) { listenersOf(current == null ? "" : current).add(l); }
    public void removeMessageListener(TIMMessageListener l) { for (List<TIMMessageListener> ls : listeners.values()) ls.remove(l); }
    public void setConnectionListener(TIMConnListener l) { connListener = l; }

    /** No other device can take the login over and signatures never expire here, so l is never called. */
    public void setUserStatusListener(TIMUserStatusListener l) { }
    public void disableCrashReport() { }
    public TIMConversation getConversation(TIMConversationType type, String peer) { return new TIMConversation(type, peer); }

    private List<TIMMessageListener> listenersOf(String id) {
        List<TIMMessageListener> ls = listeners.get(id);
        if (ls == null) listeners.put(id, ls = new ArrayList<TIMMessageListener>());
        return ls;
    }

    private static List<TIMMessage> pair(String a, String b) {
        String key = a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
        List<TIMMessage> list = store.get(key);
        if (list == null) store.put(key, list = new ArrayList<TIMMessage>());
        return list;
    }

    /** Stamps and stores msg once (a resend of a stored message is not delivered again), then hands a copy to the peer: now when logged in, else at its next login. */
    void send(final TIMConversation conv, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String me = current;
        if (me == null) {
            post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        final boolean fresh = msg.sender == null;
        if (fresh) {
            msg.sender = me;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.status = TIMMessageStatus.SendSucc;
            msg.self = true;
            msg.conversation = conv;
            pair(me, conv.getPeer()).add(msg);
        }
        final TIMMessage copy = msg.copy(new TIMConversation(conv.getType(), me), conv.getPeer());
        post(() -> {
            cb.onSuccess(msg);
            if (!fresh) return;
            if (conv.getPeer().equals(current)) {
                deliver(conv.getPeer(), Collections.singletonList(copy));
            } else {
                List<TIMMessage> held = offline.get(conv.getPeer());
                if (held == null) offline.put(conv.getPeer(), held = new ArrayList<TIMMessage>());
                held.add(copy);
            }
        });
    }

    private void deliver(String id, List<TIMMessage> msgs) {
        List<TIMMessageListener> ls = listeners.get(id);
        if (ls == null) return;
        for (TIMMessageListener l : new ArrayList<TIMMessageListener>(ls)) {
            l.onNewMessages(new ArrayList<TIMMessage>(msgs));
        }
    }

    void history(TIMConversation conv, int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final String me = current;
        if (me == null) {
            post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        List<TIMMessage> all = pair(me, conv.getPeer());
        int end = all.size();
        for (int i = 0; last != null && i < all.size(); i++) {
            if (all.get(i).msgId.equals(last.msgId)) end = i;
        }
        final List<TIMMessage> out = new ArrayList<TIMMessage>();
        for (int i = end - 1; i >= 0 && out.size() < count; i--) {
            if (!all.get(i).removedBy.contains(me)) out.add(all.get(i).copy(conv, me));
        }
        post(() -> cb.onSuccess(out));
    }
}
