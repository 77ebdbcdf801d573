// Stand-in for the Tencent IM SDK (in-process, no server): one process-wide manager that logs one user in
// at a time, keeps every C2C message in memory per pair of users and hands each sent message to the
// listeners registered while the peer was logged in: at once if the peer is the logged-in user, else at
// the peer's next login (as the SDK hands over messages that came while offline). A message to an
// identifier that never logged in fails with 6011 and stays in the sender's history as failed until a
// resend succeeds. loginElsewhere stands for the same identifier logging in on another device: the
// logged-in identifier is logged out here and the user status listener hears onForceOffline. Callbacks
// run on the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    /** Messages of each unordered pair of identifiers, oldest first. */
    private static final Map<String, List<TIMMessage>> store = new HashMap<String, List<TIMMessage>>();

    /** Identifier -> its listeners; key "" holds those added while nobody was logged in, until the next login. */
    private final Map<String, List<TIMMessageListener>> listeners = new HashMap<String, List<TIMMessageListener>>();

    /** Identifiers that have logged in at least once: the accounts a message can reach. */
    private final Set<String> accounts = new HashSet<String>();

    /** Identifier -> copies of the messages sent to it while it was not logged in, oldest first. */
    private final Map<String, List<TIMMessage>> offline = new HashMap<String, List<TIMMessage>>();
    private Context context;
    private TIMConnListener connListener;
    private TIMUserStatusListener statusListener;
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
        accounts.add(id);
        List<TIMMessageListener> waiting = listeners.remove("");
        if (waiting != null) listenersOf(id).addAll(waiting);
        final TIMConnListener conn = connListener;
        final List<TIMMessage> missed = offline.remove(id);
        post(() -> {
            if (conn != null) conn.onConnected();
            cb.onSuccess();
            if (missed != null) {
                for (TIMMessage m : missed) deliver(id, m);
            }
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

    /** l hears onForceOffline when the logged-in identifier logs in elsewhere; signatures never expire here. */
    public void setUserStatusListener(TIMUserStatusListener l) { statusListener = l; }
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

    /**
     * Stamps and stores a new msg, or takes up the stored message of the same id (a resend). A new or
     * failed message is then handed on to the peer (see the top); one already sent is not handed on again.
     */
    void send(final TIMConversation conv, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final String me = current;
        if (me == null) {
            post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        final String peer = conv.getPeer();
        List<TIMMessage> pair = pair(me, peer);
        TIMMessage stored = null;
        for (TIMMessage m : pair) {
            if (m.msgId.equals(msg.msgId)) stored = m;
        }
        if (stored == null) {
            stored = msg;
            msg.sender = me;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.status = TIMMessageStatus.SendFail;
            msg.self = true;
            msg.conversation = conv;
            pair.add(msg);
        }
        if (stored.status == TIMMessageStatus.SendFail && accounts.contains(peer)) {
            stored.status = TIMMessageStatus.SendSucc;
            TIMMessage copy = stored.copy(new TIMConversation(conv.getType(), me), peer);
            if (peer.equals(current)) {
                final TIMMessage now = copy;
                post(() -> deliver(peer, now));
            } else {
                List<TIMMessage> waiting = offline.get(peer);
                if (waiting == null) offline.put(peer, waiting = new ArrayList<TIMMessage>());
                waiting.add(copy);
            }
        }
        msg.status = stored.status;
        post(() -> {
            if (msg.status == TIMMessageStatus.SendSucc) cb.onSuccess(msg);
            else cb.onError(6011, "to account invalid");
        });
    }

    /**
     * The IM service's own send, which the app's server uses (through the service's REST interface) to
     * push custom messages: msg goes from identifier from, which need not log in, to identifier to, and is
     * handed on as in send (see the top). It runs on the main looper, so the server's threads may call it.
     */
    public void sendFromServer(final String from, final String to, final TIMMessage msg) {
        post(() -> {
            msg.sender = from;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.status = TIMMessageStatus.SendSucc;
            TIMMessage copy = msg.copy(new TIMConversation(TIMConversationType.C2C, from), to);
            if (to.equals(current)) {
                deliver(to, copy);
            } else {
                List<TIMMessage> waiting = offline.get(to);
                if (waiting == null) offline.put(to, waiting = new ArrayList<TIMMessage>());
                waiting.add(copy);
            }
        });
    }

    /**
     * The IM service's answer to identifier logging in on another device: if it is logged in here, it is
     * logged out and the user status listener hears onForceOffline. Runs on the main looper, as sendFromServer.
     */
    public void loginElsewhere(final String identifier) {
        post(() -> {
            if (!identifier.equals(current)) return;
            current = null;
            if (statusListener != null) statusListener.onForceOffline();
        });
    }

    private void deliver(String id, TIMMessage m) {
        List<TIMMessageListener> ls = listeners.get(id);
        if (ls == null) return;
        for (TIMMessageListener l : new ArrayList<TIMMessageListener>(ls)) {
            l.onNewMessages(new ArrayList<TIMMessage>(Collections.singletonList(m)));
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
            TIMMessage m = all.get(i);
            // A failed message exists only on its sender's side.
            if (m.removedBy.contains(me) || (m.status == TIMMessageStatus.SendFail && !me.equals(m.sender))) continue;
            out.add(m.copy(conv, me));
        }
        post(() -> cb.onSuccess(out));
    }
}
