// Stand-in for the Tencent IM SDK (in-process, no server): receives the messages sent to the logged-in user.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
